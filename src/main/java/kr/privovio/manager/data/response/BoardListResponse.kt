/*
 * Gson decodes the Board list under the data key together with the Response.Links and
 * Response.Meta objects.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BoardListResponse(
    @SerializedName("data")
    val data: ArrayList<Board>,
    @SerializedName("links")
    val links: Response.Links,
    @SerializedName("meta")
    val meta: Response.Meta
)
