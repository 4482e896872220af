/*
 * Wraps one career entry whose text may be null.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class Career(
    @SerializedName("career")
    val career: String?,
)
