/*
 * Counts of history entries by status, as read under the kind key of HistoryResponse. Every count
 * is nullable, so a field missing from the JSON stays null rather than becoming zero.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class HistorySummary(
    @SerializedName("total_count")
    val total_count: Int?,
    @SerializedName("booked_count")
    val booked_count: Int?,
    @SerializedName("booking_waiting_count")
    val booking_waiting_count: Int?,
    @SerializedName("attendance_count")
    val attendance_count: Int?,
    @SerializedName("absence_count")
    val absence_count: Int?,
    @SerializedName("noshow_count")
    val noshow_count: Int?,
    @SerializedName("cancel_count")
    val cancel_count: Int?
)
