/*
 * Declares the Retrofit endpoints for the schedule: a server ping, per-date lecture counts,
 * lecture and course details, rooms, staff, ticket holders and division tags. It also covers the
 * calls that create, change, book, cancel and delete lectures. Date ranges go as start_date and
 * end_date query strings, and writes that carry a body send a JsonObject built by the caller. Each
 * call returns an Observable of the raw Response, so a failed HTTP status arrives as an emitted
 * item the caller must inspect.
 */
package kr.privovio.manager.api

import com.google.gson.JsonObject
import io.reactivex.Observable
import kr.privovio.manager.data.response.CourseResponse
import kr.privovio.manager.data.response.Division
import kr.privovio.manager.data.response.LectureCreateResponse
import kr.privovio.manager.data.response.LectureManagersResponse
import kr.privovio.manager.data.response.LectureSchemeResponse
import kr.privovio.manager.data.response.LectureV2
import kr.privovio.manager.data.response.Room
import kr.privovio.manager.data.response.ServerResponse
import kr.privovio.manager.data.response.UserTicketV2
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LectureApi {
    @GET("/ping")
    fun requestServerInfo(): Observable<Response<ServerResponse>>

    @GET("/staff/lecture/counts_by_date")
    fun requestLectureSchemes(
        @Query("start_date") start_date: String?,
        @Query("end_date") end_date: String?
    ): Observable<Response<LectureSchemeResponse>>

    /**
     * The fixed with query asks the server to embed each lecture's staff avatars and profile.
     */
    @GET("/v2/staff/lectures?with=staff.avatars;staff.profile")
    fun requestLectureList(
        @Query("start_date") start_date: String?,
        @Query("end_date") end_date: String?
    ): Observable<Response<List<LectureV2>>>

    @GET("/v2/staff/lectures/{lecture_id}")
    fun requestLectureInfo(
            @Path("lecture_id") lecture_id: Int?
    ): Observable<Response<LectureV2>>

    @GET("/staff/course/{course_id}")
    fun requestCourseInfo(
            @Path("course_id") course_id: Int?
    ): Observable<Response<CourseResponse>>

    /**
     * This call takes a non-null id, unlike the other path parameters in this interface.
     */
    @DELETE("/staff/lecture/{lecture_id}")
    fun requestDeleteLecture(@Path("lecture_id") lecture_id: Int): Observable<Response<Void>>

    /**
     * Retrofit's DELETE annotation does not allow a body. The generic HTTP annotation is used here
     * with hasBody set so the cancel details can be sent.
     */
    @HTTP(method = "DELETE", path = "/staff/booking/{booking_id}", hasBody = true)
    fun requestCancelLecture(
            @Path("booking_id") booking_id: Int?,
            @Body body: JsonObject
    ): Observable<Response<Void>>

    @GET("/staff/staff")
    fun requestManagerList(): Observable<Response<LectureManagersResponse>>

    @GET("/staff/room")
    fun requestAllRoomList(): Observable<Response<ArrayList<Room>>>

    /**
     * Unlike requestAllRoomList, this call takes a date range and targets the empty-room path.
     */
    @GET("/staff/room/empty")
    fun requestRoomList(
            @Query("start_date") start_date: String?,
            @Query("end_date") end_date: String?
    ): Observable<Response<ArrayList<Room>>>

    /**
     * Uses the same lectures path as requestLectureList but without the embedded relations. It
     * narrows the results by weekday, time period and room.
     */
    @GET("/v2/staff/lectures")
    fun requestCheckDuplicateLecture(
            @Query("start_date") start_date: String?,
            @Query("end_date") end_date: String?,
            @Query("week_day") week_day: Int?,
            @Query("period_time") period_time: String?,
            @Query("staff_room_id") staff_room_id: String?
    ): Observable<Response<List<LectureV2>>>

    @PATCH("/staff/booking/{booking_id}/status")
    fun requestChangeBookingStatus(
            @Path("booking_id") booking_id: Int?,
            @Body body: JsonObject
    ): Observable<Response<Void>>

    @PATCH("/staff/lecture/{lecture_id}")
    fun requestChangeLecture(
            @Path("lecture_id") lecture_id: Int?,
            @Body body: JsonObject
    ): Observable<Response<Void>>

    @PATCH("/staff/course/{course_id}")
    fun requestChangeCourse(
            @Path("course_id") course_id: Int?,
            @Body body: JsonObject
    ): Observable<Response<Void>>

    @GET("/v2/staff/userTickets")
    fun requestGroupUserList(
        @Query("available_class_type") available_class_type: String?,
        @Query("date") date: String?,
        @Query("division_id") division_id: Int?,
        @Query("max_trainee") max_trainee: Int?
    ): Observable<Response<ArrayList<UserTicketV2>>>

    /**
     * The user ticket id goes in the path as a String, while the group variant below carries
     * everything in its body. Both calls answer with a LectureCreateResponse.
     */
    @POST("/staff/course/booking/{user_ticket_id}")
    fun requestCreatePrivateLecture(
        @Path("user_ticket_id") user_ticket_id: String?,
        @Body body: JsonObject
    ): Observable<Response<LectureCreateResponse>>

    @POST("/staff/course")
    fun requestCreateGroupLecture(
        @Body body: JsonObject
    ): Observable<Response<LectureCreateResponse>>

    @POST("/staff/booking")
    fun requestBookingLecture(
            @Body body: JsonObject
    ): Observable<Response<Void>>

    /**
     * Has the same body-only shape as requestBookingLecture, but is sent to the waiting path.
     */
    @POST("/staff/booking/waiting")
    fun requestWaitingLecture(
            @Body body: JsonObject
    ): Observable<Response<Void>>

    @GET("/v2/staff/division")
    fun requestTagList(): Observable<Response<ArrayList<Division>>>
}
