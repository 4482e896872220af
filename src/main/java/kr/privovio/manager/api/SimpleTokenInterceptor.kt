/*
 * Stamps every request with the stored access token as a bearer Authorization header, plus app
 * type, version name and version code headers. It does not check whether a token exists or is the
 * guest token. TokenAuthenticator puts it on the client that calls the refresh endpoint.
 */
package kr.privovio.manager.api

import android.content.Context
import android.content.pm.PackageManager

import okhttp3.Interceptor
import okhttp3.Response

class SimpleTokenInterceptor(val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var appVersion: String? = null
        var appBuild: String? = null
        // If the package is not found, the exception is printed and both version headers are sent
        // empty.
        try {
            appVersion = context?.applicationContext?.packageManager?.getPackageInfo(context.applicationContext.packageName, 0)?.versionName
            appBuild = context?.applicationContext?.packageManager?.getPackageInfo(context.applicationContext.packageName, 0)?.versionCode.toString()
        } catch(e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val newRequest = chain.request().newBuilder()
                .addHeader("Authorization", "Bearer ${TokenInterceptor.TokenManager(context).getToken()}")
                .addHeader("AppType", "A")
                .addHeader("AppVersion", appVersion ?: "")
                .addHeader("AppBuild", appBuild ?: "")
                .build()

        return chain.proceed(newRequest)
    }
}
