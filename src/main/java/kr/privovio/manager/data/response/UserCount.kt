package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * Member counts per filter, shown on the member list's filter labels.
 */
data class UserCount(
    @SerializedName("total_count")
    val total_count: Int,
    @SerializedName("active_count")
    val active_count: Int,
    @SerializedName("holding_count")
    val holding_count: Int,
    @SerializedName("inactive_count")
    val inactive_count: Int,
    @SerializedName("unpaid_count")
    val unpaid_count: Int,
)
