package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * policy is read without null checks, so the server must always send it.
 */
data class StudioResponse(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("subdomain")
    val subdomain: String,
    @SerializedName("logo_img")
    val logo_img: Response.Image?,
    @SerializedName("policy")
    val policy: PolicyInfo,
)
