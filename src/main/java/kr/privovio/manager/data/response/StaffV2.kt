/*
 * Holds a staff member's id with an optional name and one optional image.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class StaffV2(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("image")
    val image: Response.Image?,
)
