/*
 * Wraps the list of account strings that Gson reads from the accounts key.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class IdResponse(
    @SerializedName("accounts") val accounts: List<String>,
)
