/*
 * Gson decodes one board post from JSON into this record, with an optional staff object, a
 * required member object, and lists of attachments and comments nested inside it.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * The is_secret, is_notice and is_comment flags are nullable integers rather than booleans.
 * Besides id, only member, attachments and comments are non-null, so callers can iterate both
 * lists without null checks.
 */
data class Board(
    @SerializedName("id")
    val id: Int,
    @SerializedName("user_id")
    val user_id: Int?,
    @SerializedName("studio_id")
    val studio_id: Int?,
    @SerializedName("parent_id")
    val parent_id: Int?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("contents")
    val contents: String?,
    @SerializedName("is_secret")
    val is_secret: Int?,
    @SerializedName("is_notice")
    val is_notice: Int?,
    @SerializedName("is_comment")
    val is_comment: Int?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("user_type")
    val user_type: String?,
    @SerializedName("staff")
    val staff: BoardStaff?,
    @SerializedName("member")
    val member: BoardMember,
    @SerializedName("attachments")
    val attachments: ArrayList<Attachment>,
    @SerializedName("comments")
    val comments: ArrayList<Comment>,
    @SerializedName("created_at")
    val created_at: String?,
    @SerializedName("updated_at")
    val updated_at: String?
)
