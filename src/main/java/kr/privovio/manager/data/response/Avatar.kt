/*
 * Gson decodes one avatar from JSON into this immutable record, matching each property to the
 * snake_case key in its SerializedName annotation.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * Only deleted_at is declared nullable; image nests a Response.Image object.
 */
data class Avatar(@SerializedName("id") val id: Int,
                  @SerializedName("owner_type") val owner_type: String,
                  @SerializedName("owner_id") val owner_id: Int,
                  @SerializedName("is_representative") val is_representative: Boolean,
                  @SerializedName("image") val image: Response.Image,
                  @SerializedName("created_at") val created_at: String,
                  @SerializedName("updated_at") val updated_at: String,
                  @SerializedName("deleted_at") val deleted_at: String?)
