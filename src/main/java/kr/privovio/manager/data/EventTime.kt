/*
 * Pairs start and end time strings with a weekday number.
 */
package kr.privovio.manager.data

data class EventTime(
        val startTime: String,
        val endTime: String,
        val dayOfWeek: Int
)
