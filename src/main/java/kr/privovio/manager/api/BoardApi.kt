/*
 * Declares the Retrofit endpoints for staff notifications, studio boards with their comments and
 * attachments, and service notices. Reads take optional filters as query parameters. Retrofit
 * leaves out any query whose value is null, so callers can pass null to skip a filter. Writes send
 * a JsonObject body or a multipart image. Every call except the first returns an Observable of the
 * raw Response.
 */
package kr.privovio.manager.api

import com.google.gson.JsonObject
import io.reactivex.Observable
import kr.privovio.manager.data.response.Board
import kr.privovio.manager.data.response.BoardListResponse
import kr.privovio.manager.data.response.NotificationResponse
import kr.privovio.manager.data.response.SaveImageData
import kr.privovio.manager.data.response.ServiceNotice
import kr.privovio.manager.data.response.ServiceNoticeResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface BoardApi {
    /**
     * This overload returns a plain Call with no paging or type filter, for callers that execute
     * or enqueue it themselves.
     */
    @GET("/v2/staff/staffNotices")
    fun requestNotificationList(): Call<NotificationResponse>

    @GET("/v2/staff/staffNotices")
    fun requestNotificationList(
            @Query("limit") limit: Int?,
            @Query("page") page: Int?,
            @Query("type") type: String?
    ): Observable<Response<NotificationResponse>>

    @GET("/v2/staff/board/{board_id}")
    fun requestBoardInfo(
            @Path("board_id") board_id: Int?
    ): Observable<Response<Board>>

    @GET("/v2/staff/board")
    fun requestBoardList(
            @Query("studio_id") studio_id: Int?,
            @Query("title") search: String?,
            @Query("type") type: String?,
            @Query("limit") limit: Int?,
            @Query("page") page: Int?
    ): Observable<Response<BoardListResponse>>

    @GET("/v2/staff/notice")
    fun requestServiceNoticeList(
            @Query("search") search: String?,
            @Query("limit") limit: Int?,
            @Query("page") page: Int?,
            @Query("all") all: Int?,
            @Query("targetDate") targetDate: String?
    ): Observable<Response<ServiceNoticeResponse>>

    /**
     * Uses the same path as the list above, but sends the date as target_date rather than
     * targetDate. It expects a bare array instead of a paged wrapper.
     */
    @GET("/v2/staff/notice")
    fun requestHomeServiceNoticeList(
            @Query("target_date") target_date: String?
    ): Observable<Response<ArrayList<ServiceNotice>>>

    /**
     * Uploads one image part as multipart form data, and the server answers with a list of saved
     * attachment entries.
     */
    @Multipart
    @POST("/v2/staff/attachment")
    fun requestAddImage(
            @Part image: MultipartBody.Part?
    ): Observable<Response<List<SaveImageData>>>

    @POST("/v2/staff/board")
    fun requestAddBoard(
            @Body body: JsonObject
    ): Observable<Response<Void>>

    /**
     * The comment text travels in the query string rather than in a body, so Retrofit URL-encodes
     * it.
     */
    @POST("/v2/staff/comment")
    fun requestAddComment(
            @Query("board_id") board_id: Int?,
            @Query("studio_id") studio_id: Int?,
            @Query("contents") contents: String?
    ): Observable<Response<Void>>

    @PATCH("/v2/staff/board/{board_id}")
    fun requestEditBoard(
            @Path("board_id") board_id: Int?,
            @Body body: JsonObject
    ): Observable<Response<Void>>

    @PATCH("/v2/staff/comment/{comment_id}")
    fun requestEditComment(
            @Path("comment_id") comment_id: Int?,
            @Body body: JsonObject
    ): Observable<Response<Void>>

    @DELETE("/v2/staff/board/{board_id}")
    fun requestDeleteBoard(
            @Path("board_id") board_id: Int?
    ): Observable<Response<Void>>

    @DELETE("/v2/staff/comment/{comment_id}")
    fun requestDeleteComment(
            @Path("comment_id") comment_id: Int?
    ): Observable<Response<Void>>
}
