package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * Holds the shapes many responses share: an image location and the paging blocks of a list.
 */
class Response {

    /**
     * name must contain a dot, since the sized file name is built from the parts around it.
     */
    data class Image(
        @SerializedName("name")
        val name: String,
        @SerializedName("host")
        val host: String,
        @SerializedName("path")
        val path: String,
    )

    // No field of the links block is read.
    class Links

    data class Meta(
        @SerializedName("current_page")
        val current_page: Int?,
        @SerializedName("last_page")
        val last_page: Int?,
    )
}
