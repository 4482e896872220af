package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * The id of an uploaded file, later sent as an attachment id.
 */
data class SaveImageData(
    @SerializedName("id")
    val id: Int,
)
