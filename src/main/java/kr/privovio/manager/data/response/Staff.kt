package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * Only the first avatar's image is shown.
 */
data class Staff(
    @SerializedName("id")
    val id: Int,
    @SerializedName("profile")
    val profile: StaffProfile?,
    @SerializedName("avatars")
    val avatars: List<Avatar>?,
)
