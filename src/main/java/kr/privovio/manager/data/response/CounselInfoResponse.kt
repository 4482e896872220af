/*
 * Unwraps the JSON object whose counsel key holds one Counsel.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class CounselInfoResponse(
    @SerializedName("counsel")
    val counsel: Counsel
)
