package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * weekday runs from 0 (Sunday) to 6; times are "HH:mm:ss" strings.
 */
data class Schedule(
    @SerializedName("weekday")
    val weekday: Int,
    @SerializedName("start_time")
    val start_time: String,
    @SerializedName("end_time")
    val end_time: String,
)
