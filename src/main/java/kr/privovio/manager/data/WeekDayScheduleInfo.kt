/*
 * Pairs a weekday index with a start and end Calendar, and defines equality and hashing from those
 * three values.
 */
package kr.privovio.manager.data

import java.util.Calendar

data class WeekDayScheduleInfo(
    val weekdayIndex: Int,
    var start: Calendar,
    var end: Calendar
) {
    /**
     * Calendar equality also compares time zone and week settings, so the same instant in
     * different zones is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WeekDayScheduleInfo) return false

        if (weekdayIndex != other.weekdayIndex) return false
        if (start != other.start) return false
        if (end != other.end) return false

        return true
    }

    /**
     * start and end are mutable, so changing them after the object is placed in a hash-based
     * collection changes this value.
     */
    override fun hashCode(): Int {
        var result = weekdayIndex.hashCode()
        result = 31 * result + start.hashCode()
        result = 31 * result + end.hashCode()
        return result
    }
}
