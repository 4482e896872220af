/*
 * Maps one counsel record from JSON via Gson. CounselInfoResponse wraps a single record and
 * CounselListResponse carries a page of them.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * start_on and end_on stay raw strings, with no date parsing here.
 */
data class Counsel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("channel")
    val channel: String?,
    @SerializedName("contents")
    val contents: String?,
    @SerializedName("start_on")
    val start_on: String,
    @SerializedName("end_on")
    val end_on: String,
    @SerializedName("staff")
    val staff: StaffV2?,
    @SerializedName("created_at")
    val created_at: String,
    @SerializedName("updated_at")
    val updated_at: String,
    @SerializedName("deleted_at")
    val deleted_at: String?,
    @SerializedName("member_id")
    val member_id: Int?
)
