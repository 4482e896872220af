/*
 * Holds a room's id and its optional name.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class Room(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
)
