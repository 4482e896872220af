/*
 * Holds one entry of the counts_by_date list; every field is nullable, so callers must handle null
 * for each.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class LectureScheme(
    @SerializedName("date") val date: String?,
    @SerializedName("lecture") val lecture: Int?,
    @SerializedName("counseling") val counseling: Int?,
    @SerializedName("lectures_count") val lectures_count: Int?,
)
