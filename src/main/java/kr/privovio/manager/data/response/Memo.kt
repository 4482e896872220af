/*
 * Holds one memo decoded by Gson, with its attachments and the staff member as nested objects.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * id, ref_id, memo and both timestamps are declared non-null; attachments, deleted_at, staff and
 * roles may be null.
 */
data class Memo(
    @SerializedName("id")
    val id : Int,
    @SerializedName("ref_id")
    val ref_id : Int,
    @SerializedName("memo")
    val memo : String,
    @SerializedName("attachments")
    val attachments : ArrayList<Attachment>?,
    @SerializedName("created_at")
    val created_at : String,
    @SerializedName("updated_at")
    val updated_at : String,
    @SerializedName("deleted_at")
    val deleted_at : String?,
    @SerializedName("staff")
    val staff : StaffV2?,
    @SerializedName("roles")
    val roles : String?
)
