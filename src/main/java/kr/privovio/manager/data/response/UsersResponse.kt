/*
 * Gson-mapped API response carrying one page of users with pagination links, metadata and counts.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * Each property binds to the JSON key named in its SerializedName annotation.
 */
data class UsersResponse(
    @SerializedName("data") val data: List<User>,
    @SerializedName("links") val links: Response.Links,
    @SerializedName("meta") val meta: Response.Meta,
    @SerializedName("count") val count: UserCount,
)
