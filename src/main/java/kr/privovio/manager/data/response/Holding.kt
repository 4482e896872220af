/*
 * Holds one holding record that Gson reads from a JSON response, binding each property to the key
 * in its annotation.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class Holding(
    @SerializedName("id") val id: Int,
    @SerializedName("user_ticket_id") val user_ticket_id: Int,
    @SerializedName("start_on") val start_on: String,
    @SerializedName("end_on") val end_on: String,
    @SerializedName("studio_user_id") val studio_user_id: Int,
    @SerializedName("created_at") val created_at: String,
    @SerializedName("updated_at") val updated_at: String,
)
