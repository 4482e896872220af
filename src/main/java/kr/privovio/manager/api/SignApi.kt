/*
 * Declares the Retrofit endpoints for staff login, phone validation, signup and recovery of a
 * forgotten identity or password. Each one returns an Observable of the raw Response, so callers
 * read the status code and body themselves.
 */
package kr.privovio.manager.api

import com.google.gson.JsonObject

import io.reactivex.Observable

import kr.privovio.manager.data.response.IdResponse
import kr.privovio.manager.data.response.SignResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SignApi {
    @FormUrlEncoded
    @POST("/staff/login")
    fun requestLogin(@Query("subdomain") subDomain: String?,
                     @Query("identity") id: String?,
                     @Field("password") password: String?,
                     @Query("fcm_token") fcmToken: String?,
                     @Query("app_type") osType: String,
                     @Query("app_version") appVersion: String?): Observable<Response<SignResponse>>

    @POST("/staff/staff/validation_code")
    fun requestPhoneValidation(@Query("mobile") mobile: String): Observable<Response<SignResponse>>

    @POST("/public/account")
    fun requestSignup(@Body body: JsonObject): Observable<Response<Void>>

    /**
     * encoded = true stops Retrofit from percent-encoding name, so the caller must pass it already
     * URL-encoded.
     */
    @GET("/public/staff_account")
    fun requestFindId(
            @Query("studio_id") studio_id:Int?,
            @Query(value = "name", encoded = true) name:String?
    ): Observable<Response<IdResponse>>

    @GET("/studios/{studio_id}/staff/{mobile}/identity/link")
    fun requestSendMobile(
            @Path("studio_id") studio_id:Int?,
            @Path("mobile") mobile:String?
    ):Observable<Response<Void>>

    @POST("/studios/{studio_id}/staff/{account}/password/link")
    fun requestFindPassword(
            @Path("studio_id") studio_id:Int?,
            @Path("account") account:String?
    ):Observable<Response<Void>>
}
