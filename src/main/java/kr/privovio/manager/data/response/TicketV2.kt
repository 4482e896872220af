/*
 * Holds one ticket record as Gson reads it from JSON, with each property bound to the snake_case
 * key named in its annotation. Properties typed with a question mark may come back absent or null;
 * the others are declared as always present.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * Gson creates this class without calling its constructor, so Kotlin's null checks do not run. A
 * missing key leaves Int, Long and Boolean fields at 0 or false, and leaves non-null references
 * such as created_at or divisions at null. Prices are whole Long numbers, and timestamps stay raw
 * strings.
 */
data class TicketV2(
    @SerializedName("id")
    val id: Long,
    @SerializedName("type")
    val type: String?,
    @SerializedName("favorite_stamp")
    val favorite_stamp: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("available_class_type")
    val available_class_type: String?,
    @SerializedName("available_period")
    val available_period: Int,
    @SerializedName("description")
    val description: String?,
    @SerializedName("max_coupon")
    val max_coupon: Int,
    @SerializedName("max_cancel")
    val max_cancel: Int,
    @SerializedName("max_trainee")
    val max_trainee: Int,
    @SerializedName("min_trainee")
    val min_trainee: Int,
    @SerializedName("is_show_cancel_count")
    val is_show_cancel_count: Boolean,
    @SerializedName("booking_start_deadline")
    val booking_start_deadline: Int?,
    @SerializedName("booking_end_deadline")
    val booking_end_deadline: Int?,
    @SerializedName("is_selling")
    val is_selling: Boolean?,
    @SerializedName("original_price")
    val original_price: Long,
    @SerializedName("actual_price")
    val actual_price: Long,
    @SerializedName("use_weekly_auto_coupon_balance")
    val use_weekly_auto_coupon_balance: Int,
    @SerializedName("booking_limit_per_week")
    val booking_limit_per_week: Int,
    @SerializedName("booking_limit_per_month")
    val booking_limit_per_month: Int,
    @SerializedName("daily_booking_change_limit")
    val daily_booking_change_limit: Int?,
    @SerializedName("class_period")
    val class_period: Int,
    @SerializedName("divisions")
    val divisions: List<Division>,
    @SerializedName("created_at")
    val created_at: String,
    @SerializedName("updated_at")
    val updated_at: String,
    @SerializedName("deleted_at")
    val deleted_at: String?
)
