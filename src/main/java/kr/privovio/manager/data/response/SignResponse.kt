package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * token is read on login and refresh; validationId only after a phone validation request.
 */
data class SignResponse(
    @SerializedName("token")
    val token: String,
    @SerializedName("user_id")
    val user_id: Int?,
    @SerializedName("studio_name")
    val studio_name: String?,
    @SerializedName("validationId")
    val validationId: String?,
)
