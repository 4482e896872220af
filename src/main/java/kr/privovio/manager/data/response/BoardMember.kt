/*
 * Parses a board member's name and optional avatar image with Gson.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class BoardMember(
    @SerializedName("name")
    val name: String,
    @SerializedName("avatars")
    val avatars: Response.Image?,
)
