package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * Weekly working hours. Each event's times are "HH:mm:ss" strings, and recurring_pattern is read
 * without a null check.
 */
data class WorkInfo(
    @SerializedName("events")
    val events: List<Event>,
) {
    data class Event(
        @SerializedName("start_time")
        val start_time: String,
        @SerializedName("end_time")
        val end_time: String,
        @SerializedName("recurring_pattern")
        val recurring_pattern: RecurringPattern,
    )

    /**
     * day_of_week runs from 0 (Sunday) to 6.
     */
    data class RecurringPattern(
        @SerializedName("day_of_week")
        val day_of_week: Int,
    )
}
