/*
 * Wraps the Course object found under the JSON key course.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class CourseResponse(
    @SerializedName("course")
    val course: Course
)
