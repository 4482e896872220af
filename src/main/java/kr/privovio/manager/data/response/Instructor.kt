/*
 * Models an instructor record that Gson parses from JSON, with an optional nested StaffProfile and
 * an optional list of Avatar objects.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * mobile, deleted_at, profile and avatars are nullable, so callers must handle null for each.
 */
data class Instructor(
    @SerializedName("id") val id: Int,
    @SerializedName("account_type") val account_type: String,
    @SerializedName("account_id") val account_id: Int,
    @SerializedName("mobile") val mobile: String?,
    @SerializedName("created_at") val created_at: String,
    @SerializedName("updated_at") val updated_at: String,
    @SerializedName("deleted_at") val deleted_at: String?,
    @SerializedName("profile") val profile: StaffProfile?,
    @SerializedName("avatars") val avatars: List<Avatar>?,
)
