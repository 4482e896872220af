/*
 * Wraps the list of Staff objects that Gson reads from the staffs key.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class LectureManagersResponse(
    @SerializedName("staffs") val staffs: List<Staff>,
)
