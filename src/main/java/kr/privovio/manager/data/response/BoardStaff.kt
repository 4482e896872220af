package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * avatars is a single image here, not a list. roles must be an array; the first role names the
 * author.
 */
data class BoardStaff(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("avatars")
    val avatars: Response.Image?,
    @SerializedName("roles")
    val roles: List<Role>,
)
