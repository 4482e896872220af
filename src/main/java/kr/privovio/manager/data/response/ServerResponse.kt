package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * The server's clock, used to keep the offset between server and device time.
 */
data class ServerResponse(
    @SerializedName("timestamp")
    val timestamp: Timestamp,
) {
    /**
     * date is "yyyy-MM-dd HH:mm:ss.SSS" with exactly three millisecond digits.
     */
    data class Timestamp(
        @SerializedName("date")
        val date: String,
    )
}
