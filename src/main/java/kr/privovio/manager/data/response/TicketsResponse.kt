/*
 * Wraps the list of tickets that Gson reads from the top-level data key.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class TicketsResponse(
    @SerializedName("data")
    val data: List<TicketV2>
)
