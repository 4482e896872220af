/*
 * Maps one comment from JSON via Gson, binding each field to its snake_case key.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * The author may arrive as staff or member, and both are nullable.
 */
data class Comment(
    @SerializedName("id")
    val id: Int,
    @SerializedName("contents")
    val contents: String?,
    @SerializedName("is_secret")
    val is_secret: Int?,
    @SerializedName("staff")
    val staff: BoardStaff?,
    @SerializedName("member")
    val member: BoardMember?,
    @SerializedName("updated_at")
    val updated_at: String,
    @SerializedName("created_at")
    val created_at: String
)
