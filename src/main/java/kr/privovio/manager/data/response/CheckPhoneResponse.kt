/*
 * Carries the is_overlap_mobile flag of a phone check; null when absent.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class CheckPhoneResponse(
    @SerializedName("is_overlap_mobile")
    val is_overlap_mobile: Boolean?,
)
