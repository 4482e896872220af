/*
 * Maps the JSON key counts_by_date onto the schemes property, a list of LectureScheme entries.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class LectureSchemeResponse(
    @SerializedName("counts_by_date") val schemes: List<LectureScheme>,
)
