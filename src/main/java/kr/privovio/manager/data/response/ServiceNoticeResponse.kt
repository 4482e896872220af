package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * Unlike the other lists, the paging numbers stand at the top level rather than in meta.
 */
data class ServiceNoticeResponse(
    @SerializedName("current_page")
    val current_page: Int?,
    @SerializedName("last_page")
    val last_page: Int?,
    @SerializedName("data")
    val data: List<ServiceNotice>,
)
