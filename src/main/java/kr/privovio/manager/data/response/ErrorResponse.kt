/*
 * Turns a failed Retrofit response's error body into a message and an optional code. It returns
 * null instead of throwing whenever the body is missing, is not a JSON object, or lacks a message.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

data class ErrorResponse(
    @SerializedName("message")
    val message: String,

    @SerializedName("code")
    var code: String?,
) {
    companion object {
        fun parseAsError(response: retrofit2.Response<*>): ErrorResponse? {

            if (response.errorBody() == null) {
                return null
            }

            // string() reads the body stream to its end, so the error body can be read only once
            // per response.
            val body = response.errorBody()!!.string()

            val jsonObject: JSONObject

            try {
                jsonObject = JSONObject(body)
            } catch (e: Throwable) {
                // Any parse failure, including text that is not a JSON object, yields null rather
                // than a partial ErrorResponse.
                return null
            }

            val message: String
            var code: String?

            try {
                message = jsonObject.getString("message")
            } catch (e: JSONException) {
                // Without a message the body is treated as unparseable.
                return null
            }

            // "code" is optional in the error body
            try {
                code = jsonObject.getString("code")
            } catch (e: JSONException) {
                code = null
            }

            return ErrorResponse(message, code)
        }
    }
}
