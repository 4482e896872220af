/*
 * One page of history entries with optional pagination links and meta, plus per-status counts read
 * from the kind key.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class HistoryResponse(
    @SerializedName("data")
    val data: ArrayList<History>,
    @SerializedName("links")
    val links: Response.Links?,
    @SerializedName("meta")
    val meta: Response.Meta?,
    @SerializedName("kind")
    val kind: HistorySummary?,
)
