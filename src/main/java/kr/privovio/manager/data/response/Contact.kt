/*
 * Maps one contact entry from JSON via Gson.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * is_representative expects a JSON boolean, unlike the integer is_secret flag in Comment.
 */
data class Contact(
    @SerializedName("id")
    val id: Int,
    @SerializedName("type_id")
    val type_id: Int,
    @SerializedName("contact")
    val contact: String,
    @SerializedName("is_representative")
    val is_representative: Boolean,
    @SerializedName("created_at")
    val created_at: String,
    @SerializedName("updated_at")
    val updated_at: String
)
