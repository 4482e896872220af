/*
 * Carries the course_id and first_lecture_id values that Gson reads from a JSON response.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class LectureCreateResponse(
    @SerializedName("course_id") val course_id: Int,
    @SerializedName("first_lecture_id") val first_lecture_id: Int
)
