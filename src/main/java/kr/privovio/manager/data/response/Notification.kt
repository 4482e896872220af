/*
 * Holds one notification decoded by Gson, the element type of the data list in
 * NotificationResponse.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * is_checked arrives as a nullable integer, not a Boolean, and every field except id may be null.
 */
data class Notification(
    @SerializedName("id")
    val id: Int,
    @SerializedName("staff_id")
    val staff_id: Int?,
    @SerializedName("label")
    val label: String?,
    @SerializedName("msg_type")
    val msg_type: String?,
    @SerializedName("ref_type")
    val ref_type: String?,
    @SerializedName("ref_id")
    val ref_id: Int?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("is_checked")
    val is_checked: Int?,
    @SerializedName("checked_at")
    val checked_at: String?,
    @SerializedName("created_at")
    val created_at: String?
)
