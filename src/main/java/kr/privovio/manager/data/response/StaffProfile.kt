/*
 * Holds a staff member's name and optional self-introduction for Staff.profile.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class StaffProfile(
    @SerializedName("name")
    val name: String,
    @SerializedName("self_introduction")
    val self_introduction: String?,
)
