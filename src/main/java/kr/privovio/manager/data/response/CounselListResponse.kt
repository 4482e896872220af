/*
 * Maps one page of counsels: the rows sit under data, and the paging details under links and meta.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class CounselListResponse(
    @SerializedName("data")
    val data: List<Counsel>,
    @SerializedName("links")
    val links: Response.Links,
    @SerializedName("meta")
    val meta: Response.Meta
)
