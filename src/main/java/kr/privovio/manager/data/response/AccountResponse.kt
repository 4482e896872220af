/*
 * Holds one account entry from a JSON response, with its own fields followed by nested objects
 * that Gson builds from the same payload.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * contact_infos, careers and profile are non-nullable, so code reading them expects the JSON to
 * carry them. working_hour, rest_hours, roles, account and representative_avatar are nullable and
 * need null checks before use.
 */
data class AccountResponse (
    @SerializedName("id")
    val id: Int,
    @SerializedName("account_type")
    val account_type: String,
    @SerializedName("account_id")
    val account_id: Int,
    @SerializedName("mobile")
    val mobile: String?,
    @SerializedName("created_at")
    val created_at: String,
    @SerializedName("updated_at")
    val updated_at: String,
    @SerializedName("deleted_at")
    val deleted_at: String?,


    @SerializedName("representative_avatar")
    val representative_avatar: Avatar?,
    @SerializedName("contact_infos")
    val contact_infos: List<Contact>,
    @SerializedName("profile")
    val profile: StaffProfile,
    @SerializedName("careers")
    val careers: List<Career>,
    @SerializedName("working_hour")
    val working_hour: WorkInfo?,
    @SerializedName("rest_hours")
    val rest_hours: List<RestInfo>?,
    @SerializedName("roles")
    val roles: List<Role>?,
    @SerializedName("account")
    val account: Account?,
)
