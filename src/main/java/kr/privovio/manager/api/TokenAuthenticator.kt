/*
 * Answers 401 responses for OkHttp by trading the stored token for a new one and replaying the
 * failed request, or by signing the user out when the refresh itself is rejected. authenticate
 * first caps retries through responseCount. It then calls the refresh endpoint on a separately
 * built client that has no authenticator. It reads and writes the token through TokenManager,
 * which shares its preference file with both interceptors.
 */
package kr.privovio.manager.api

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.widget.Toast

import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.GsonBuilder

import javax.inject.Inject

import kotlin.concurrent.thread

import kr.privovio.manager.R
import kr.privovio.manager.activity.IntroActivity
import kr.privovio.manager.data.response.ResponseState
import kr.privovio.manager.data.response.SignResponse

import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import org.jetbrains.anko.runOnUiThread

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.POST

class TokenAuthenticator @Inject constructor(val context: Context, private val domain: String) : Authenticator {

    interface TokenApi {
        @POST("/staff/refresh")
        fun refreshToken(): Call<SignResponse>
    }

    override fun authenticate(route: Route?, response: Response): Request? {

        // Gives up after three attempts: a response with three prior responses counts 4 and
        // returns null, handing the 401 to the caller.
        if (responseCount(response) > 3) return null

        // With no stored token there is nothing to refresh, so the 401 passes through unchanged.
        if (TokenInterceptor.TokenManager(context).getToken() == null)
            return null

        val okHttpClient = OkHttpClient.Builder().addInterceptor(SimpleTokenInterceptor(context)).build()
        val retrofit = Retrofit.Builder()
                .baseUrl(domain)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()

        // Runs synchronously, because authenticate must return the retry request directly.
        val tokenResponse = retrofit.create(TokenApi::class.java).refreshToken().execute()

        val newRequest: Request? = when {
            tokenResponse.isSuccessful -> {
                TokenInterceptor.TokenManager(context).setToken(tokenResponse.body()!!.token)
                var appVersion: String? = null
                var appBuild: String? = null
                try {
                    appVersion = context?.applicationContext?.packageManager?.getPackageInfo(context.applicationContext.packageName, 0)?.versionName
                    appBuild = context?.applicationContext?.packageManager?.getPackageInfo(context.applicationContext.packageName, 0)?.versionCode.toString()
                } catch(e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }

                // header() replaces the old Authorization value instead of adding a second one, so
                // the retried request carries only the new token.
                response.request.newBuilder().header("Authorization", "Bearer ${tokenResponse.body()!!.token}")
                        .header("AppType", "A")
                        .header("AppVersion", appVersion ?: "")
                        .header("AppBuild", appBuild ?: "")
                        .build()
            }
            // A rejected refresh ends the session. The FCM token is deleted in the background, the
            // stored token is removed, two preferences are reset, the first app task is closed, a
            // toast is shown on the UI thread and IntroActivity starts in a new task. Returning
            // null lets the original 401 reach the caller.
            ResponseState.equal(tokenResponse.code(), ResponseState.UNAUTHORIZED) -> {
                val pref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)

                thread {
                    FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener {
                        Log.d("TokenAuthenticator", "FCM 토큰 제거")
                    }
                }
                TokenInterceptor.TokenManager(context).removeToken()
                pref?.edit()?.putBoolean("pref_show_sign_guide_code_key", false)?.apply()
                pref?.edit()?.putLong("pref_entertime_notification_code_key", 0)?.apply()
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                manager.getAppTasks().get(0).finishAndRemoveTask()
                context.runOnUiThread {
                    val toast = Toast.makeText(this@TokenAuthenticator.context, R.string.error_unathorized_desc, Toast.LENGTH_SHORT)
                    toast.show()
                }
                context.startActivity(Intent(context, IntroActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                null
            } else -> null
        }

        return newRequest
    }

    /**
     * Counts this response plus every prior response in its chain, so a first 401 gives 1 and one
     * that follows a single retry gives 2.
     */
    private fun responseCount(response: Response?): Int {
        var result = 1

        var priorResponse = response?.priorResponse
        while (priorResponse != null) {
            result++
            priorResponse = priorResponse.priorResponse
        }

        return result
    }
}
