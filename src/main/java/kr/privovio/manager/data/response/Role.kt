package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * Only a staff member's first role is read. is_immutable marks the owner's role.
 */
data class Role(
    @SerializedName("is_immutable")
    val is_immutable: Boolean?,
    @SerializedName("permissions")
    val permissions: List<Permission>?,
    @SerializedName("display_name")
    val display_name: String?,
) {
    /**
     * id is the key AccountInfo.StaffPermission maps to.
     */
    data class Permission(
        @SerializedName("id")
        val id: Int,
        @SerializedName("display_name")
        val display_name: String?,
    )
}
