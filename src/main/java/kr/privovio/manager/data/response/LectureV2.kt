/*
 * Response model that Gson fills from a lecture JSON object, with each property bound to its key
 * through SerializedName. It nests the course, room, staff and booking list as their own response
 * types and keeps every schedule, booking-window, entry and deletion time as an unparsed string.
 * Gson sets fields by reflection without Kotlin's null checks. So a missing start_on or end_on key
 * can leave null in a non-null String, and missing Int or Boolean keys read as 0 or false.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * Generated equals and hashCode compare every property, including the nested bookings list, so two
 * instances with the same id but different bookings are not equal.
 */
data class LectureV2(
    @SerializedName("id")
    val id: Int,
    @SerializedName("course")
    val course: CourseV2?,
    @SerializedName("course_id")
    val course_id: Int,
    @SerializedName("title")
    val title: String?,
    @SerializedName("booking_rule_type")
    val booking_rule_type: String?,
    @SerializedName("booking_cancel_rule_type")
    val booking_cancel_rule_type: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("max_trainee")
    val max_trainee: Int,
    @SerializedName("min_trainee")
    val min_trainee: Int,
    @SerializedName("booking_start_at")
    val booking_start_at: String?,
    @SerializedName("booking_end_at")
    val booking_end_at: String?,
    @SerializedName("booking_cancel_start_at")
    val booking_cancel_start_at: String?,
    @SerializedName("booking_cancel_end_at")
    val booking_cancel_end_at: String?,
    @SerializedName("daily_change_booking_end_at")
    val daily_change_booking_end_at: String?,
    @SerializedName("autoclose_at")
    val autoclose_at: String?,
    @SerializedName("hasMemo")
    val hasMemo: Boolean,
    @SerializedName("waiting_trainee_limit")
    val waiting_trainee_limit: Int,
    @SerializedName("current_trainee_count")
    val current_trainee_count: Int,
    @SerializedName("room")
    val room: Room?,
    @SerializedName("start_on")
    val start_on: String,
    @SerializedName("end_on")
    val end_on: String,
    @SerializedName("enter_start_at")
    val enter_start_at: String?,
    @SerializedName("enter_end_at")
    val enter_end_at: String?,
    @SerializedName("is_booking_only")
    val is_booking_only: Boolean?,
    @SerializedName("bookings")
    val bookings: List<BookingV2>?,
    @SerializedName("staff")
    val staff: StaffV2?,
    @SerializedName("deleted_at")
    val deleted_at: String?,
    @SerializedName("deleted_by")
    val deleted_by: String?,
    @SerializedName("deleted_for")
    val deleted_for: String?
)
