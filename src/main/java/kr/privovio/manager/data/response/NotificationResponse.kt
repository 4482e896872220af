/*
 * Wraps one page of notifications with its Links and Meta objects and a nullable unchecked_count.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class NotificationResponse(
    @SerializedName("data")
    val data: ArrayList<Notification>,
    @SerializedName("links")
    val links: Response.Links,
    @SerializedName("meta")
    val meta: Response.Meta,
    @SerializedName("unchecked_count")
    val unchecked_count: Int?
)
