/*
 * Wraps one rest period in WorkInfo's event shape.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class RestInfo(
    @SerializedName("event")
    val event: WorkInfo.Event,
)
