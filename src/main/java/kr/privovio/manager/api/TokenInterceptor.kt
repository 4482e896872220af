/*
 * Adds auth and app headers to outgoing requests and records server error details in preferences
 * for later reading. intercept clears the stored error entries, sends the request, and on a failed
 * response with a JSON body saves its message with a numeric or string error code. TokenManager
 * keeps the access token in that same preference file, so every instance, here or in the
 * authenticator, sees the same token.
 */
package kr.privovio.manager.api

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager

import javax.inject.Singleton

import kr.privovio.manager.R

import okhttp3.Interceptor
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class TokenInterceptor(val context: Context) : Interceptor {

    companion object {
        /**
         * Both code constants hold the same key, so the integer and string codes share one
         * preference entry and the later write in intercept wins.
         */
        const val PREF_ERROR_CODE_STRING_KEY = "pref_error_code_key"
        const val PREF_ERROR_CODE_INT_KEY = "pref_error_code_key"
        const val PREF_ERROR_MESSAGE_KEY = "pref_error_message_key"
    }

    /**
     * Each instance opens the same preference file, so a fresh instance created per call, as the
     * interceptors do, still reads the current token.
     */
    @Singleton class TokenManager(val context: Context) {

        companion object {
            private const val PREF_ACCESSIBLE_KEY = "pref_accesstoken_code_key"
            const val GUEST_TOKEN = "token_guest"
        }

        private var pref: SharedPreferences = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)

        fun getToken(): String? {
            return pref.getString(PREF_ACCESSIBLE_KEY, null)
        }

        fun setToken(token: String) {
            pref.edit().putString(PREF_ACCESSIBLE_KEY, token).apply()
        }

        fun removeToken() {
            pref.edit().remove(PREF_ACCESSIBLE_KEY).apply()
        }

        private fun isHaveToken(): Boolean {
            val token = getToken()
            return !(token == null || token.isEmpty())
        }

        /**
         * True only for a non-empty token that is not GUEST_TOKEN; a guest or missing token fails.
         */
        fun isValidToken(): Boolean {
            return isHaveToken() and !isGuest()
        }

        private fun isGuest(): Boolean {
            val token = getToken()
            return token != null && token == GUEST_TOKEN
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()

        var appVersion: String? = null
        var appBuild: String? = null

        val token = TokenManager(context).getToken()
        // Headers are added only for a valid token, so a guest session sends requests with no
        // Authorization or app headers.
        if (token != null && TokenManager(context).isValidToken()) {
            requestBuilder.addHeader("Authorization", "Bearer $token")
            requestBuilder.addHeader("AppType", "A")
            try {
                appVersion = context?.applicationContext?.packageManager?.getPackageInfo(context.applicationContext.packageName, 0)?.versionName
                appBuild = context?.applicationContext?.packageManager?.getPackageInfo(context.applicationContext.packageName, 0)?.versionCode.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            requestBuilder.addHeader("AppVersion", appVersion ?: "")
            requestBuilder.addHeader("AppBuild", appBuild ?: "")
        }

        // Cleared before every call, so any error stored afterwards came from this response.
        val pref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        pref.edit()
                .remove(TokenInterceptor.PREF_ERROR_CODE_STRING_KEY)
                .remove(TokenInterceptor.PREF_ERROR_CODE_INT_KEY)
                .remove(TokenInterceptor.PREF_ERROR_MESSAGE_KEY)
                .apply()

        val response = chain.proceed(requestBuilder.build())

        if (!response.isSuccessful) {
            val body = response.body
            if (body != null) {
                val jsonObject = try {
                    JSONObject(body.source().readUtf8())
                } catch (e: JSONException) {
                    // A body that is not JSON returns the response with nothing recorded.
                    return response
                }

                if (!jsonObject.isNull("code") && jsonObject.get("code") is Int) {
                    val errorCode = jsonObject.get("code") as Int

                    // Only codes of 10,000 and above are stored: {"code": 10003, "message": "x"}
                    // is saved, while {"code": 401} is ignored.
                    if (errorCode >= 10_000)
                        pref.edit()
                            .putString(TokenInterceptor.PREF_ERROR_MESSAGE_KEY, jsonObject.opt("message") as? String)
                            .putInt(TokenInterceptor.PREF_ERROR_CODE_INT_KEY, errorCode)
                            .apply()
                }

                // A non-empty error string is stored along with the message, after any numeric
                // code handled above.
                if (!jsonObject.isNull("error")) {
                    val errorCode = jsonObject.get("error") as String

                    if (errorCode.isNotEmpty())
                        pref.edit()
                            .putString(TokenInterceptor.PREF_ERROR_MESSAGE_KEY, jsonObject.opt("message") as? String)
                            .putString(TokenInterceptor.PREF_ERROR_CODE_STRING_KEY, errorCode )
                            .apply()
                }
            }
        }

        return response
    }

}
