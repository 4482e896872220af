/*
 * Holds one notice from ServiceNoticeResponse's data list. Every field but id may be null, and the
 * dates stay unparsed strings.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class ServiceNotice(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String?,
    @SerializedName("context")
    val context: String?,
    @SerializedName("created_by")
    val created_by: String?,
    @SerializedName("created_at")
    val created_at: String?,
    @SerializedName("updated_at")
    val updated_at: String?,
)
