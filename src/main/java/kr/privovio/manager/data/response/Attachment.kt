/*
 * Describes one attachment record parsed by Gson, tied to another record through the ref_type and
 * ref_id pair.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "path" is bound to the property image, typed as Response.Image, so the Kotlin name
 * differs from the key.
 */
data class Attachment(
    @SerializedName("id")
    val id: Int,
    @SerializedName("ref_type")
    val ref_type: String?,
    @SerializedName("ref_id")
    val ref_id: Int?,
    @SerializedName("path")
    val image: Response.Image?,
    @SerializedName("created_at")
    val created_at: String,
    @SerializedName("updated_at")
    val updated_at: String,
    @SerializedName("deleted_at")
    val deleted_at: String?,
)
