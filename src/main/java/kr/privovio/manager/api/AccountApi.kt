/*
 * Declares the Retrofit endpoints for the signed-in staff member's account and studio data,
 * logout, and profile edits. Each call returns an RxJava Observable that wraps the raw Response.
 * HTTP error codes therefore arrive as emitted items rather than as errors, and callers must check
 * the status themselves.
 */
package kr.privovio.manager.api

import com.google.gson.JsonObject
import io.reactivex.Observable
import kr.privovio.manager.data.response.AccountResponse
import kr.privovio.manager.data.response.StudioResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface AccountApi {
    /**
     * The with query is fixed in the path. It lists the nested relations the server embeds in the
     * reply, such as roles with their permissions.
     */
    @GET("/me/profile?with=representativeAvatar;contactInfos;profile;careers;workingHour.events.recurringPattern;restHours.event.recurringPattern;roles.permissions;account")
    fun requestAccountInfo(): Observable<Response<AccountResponse>>

    /**
     * Unlike the overload below, this one also asks for each studio's policy.
     */
    @GET("/studios?with=policy")
    fun requestStudioInfo(): Observable<Response<StudioResponse>>

    @GET("/studios/{studio_id}")
    fun requestStudioInfo(@Path("studio_id") studio_id: String?): Observable<Response<StudioResponse>>

    @POST("/staff/logout")
    fun requestLogout(): Observable<Response<Void>>

    @Multipart
    @POST("/staff/staff/{id}/avatar")
    fun requestChangePhoto(@Path("id") id: Int?, @Part file: MultipartBody.Part?): Observable<Response<Void>>

    @PATCH("/staff/staff/{id}/profile")
    fun requestChangeName(@Path("id") id: Int?, @Body body: JsonObject): Observable<Response<Void>>

    @PATCH("/staff/staff/account/password")
    fun requestResetPassword(@Body body: JsonObject): Observable<Response<Void>>

    @PATCH("/staff/staff/{id}/mobile")
    fun requestResetPhone(@Path("id") id: Int?, @Body body: JsonObject): Observable<Response<Void>>
}
