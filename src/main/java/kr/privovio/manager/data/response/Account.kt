/*
 * Describes one account record as Gson reads it from a JSON response, with each property bound to
 * the snake_case key named in its annotation.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * Only id, created_at and updated_at are non-nullable, so any other key may be absent or null;
 * Gson does not check Kotlin nullability itself.
 */
data class Account (
    @SerializedName("id")
    val id: Int,
    @SerializedName("studio_id")
    val studio_id: Int?,
    @SerializedName("identity")
    val identity: String?,
    @SerializedName("fcm_token")
    val fcm_token: String?,
    @SerializedName("web_token")
    val web_token: String?,
    @SerializedName("app_type")
    val app_type: String?,
    @SerializedName("app_version")
    val app_version: String?,
    @SerializedName("recent_password_changed_at")
    val recent_password_changed_at: String?,
    @SerializedName("created_at")
    val created_at: String,
    @SerializedName("updated_at")
    val updated_at: String,
    @SerializedName("deleted_at")
    val deleted_at: String?,
)
