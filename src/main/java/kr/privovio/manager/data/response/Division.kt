/*
 * Gson-mapped division record: id and both timestamps are declared non-null, while studio link,
 * title, updated_for and deleted_at may be absent.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class Division(
    @SerializedName("id")
    val id: Int,
    @SerializedName("studio_id")
    val studio_id: Int?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("updated_for")
    val updated_for: Int?,
    @SerializedName("created_at")
    val created_at: String,
    @SerializedName("updated_at")
    val updated_at: String,
    @SerializedName("deleted_at")
    val deleted_at: String?,
)
