/*
 * Declares the staff-side HTTP endpoints as a Retrofit interface, covering members, their user
 * tickets and payments, bookings, counsels, memos and image attachments. Every method returns an
 * RxJava Observable that wraps the raw Retrofit Response, so callers can read the HTTP status and
 * error body themselves. The request is only made once the Observable is subscribed. Endpoints
 * under /v2 take query parameters or JSON bodies, while member creation and editing post multipart
 * forms to unversioned paths. UserConnector, the class below, builds the RequestBody parts and
 * JsonObject bodies these methods expect.
 */
package kr.privovio.manager.api

import com.google.gson.JsonObject
import io.reactivex.Observable
import kr.privovio.manager.data.response.CheckPhoneResponse
import kr.privovio.manager.data.response.Counsel
import kr.privovio.manager.data.response.CounselInfoResponse
import kr.privovio.manager.data.response.CounselListResponse
import kr.privovio.manager.data.response.HistoryResponse
import kr.privovio.manager.data.response.Memo
import kr.privovio.manager.data.response.SaveImageData
import kr.privovio.manager.data.response.TicketsResponse
import kr.privovio.manager.data.response.User
import kr.privovio.manager.data.response.UserGrade
import kr.privovio.manager.data.response.UserTicketV2
import kr.privovio.manager.data.response.UsersResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface UserApi {

    /**
     * The fixed query asks for up to 999 items in one page, newest first, limited to those flagged
     * as selling now, so callers make no paging calls here.
     */
    @GET("/v2/staff/ticket?limit=999&orderBy=desc&is_selling_now=1")
    fun requestGoods() : Observable<Response<TicketsResponse>>

    @GET("/v2/staff/user-grade")
    fun requestGradeList() : Observable<Response<List<UserGrade>>>

    @GET("/v2/staff/members/{member_id}?all_ticket=1")
    fun requestUserInfo(
        @Path("member_id") member_id: Int?
    ) : Observable<Response<User>>

    @GET("/v2/staff/userTickets")
    fun requestUserTickets(
        @Query("member_id") member_id: Int?, @Query("is_all") is_all: Boolean
    ) : Observable<Response<ArrayList<UserTicketV2>>>

    /**
     * Looks up user tickets by staff and date instead of by member; null filters are left out of
     * the URL.
     */
    @GET("/v2/staff/userTickets")
    fun requestMyUserList(
        @Query("staff_id") staff_id: Int?, @Query("max_trainee") max_trainee: Int?, @Query("date") date: String?
    ) : Observable<Response<List<UserTicketV2>>>

    /**
     * The with list names related records to embed, separated by semicolons; status is likewise a
     * semicolon-joined list built in UserConnector.
     */
    @GET("/v2/staff/booking?with=lecture.course;lecture.staff.profile;lecture.staff.avatars;userTicket.ticket")
    fun requestReservation(
        @Query("member_id") member_id: Int, @Query("status") status: String?
    ) : Observable<Response<HistoryResponse>>

    /**
     * Same endpoint and embeds as requestReservation, plus ticket, ordering and paging filters;
     * each null argument is simply absent from the query string.
     */
    @GET("/v2/staff/booking?with=lecture.course;lecture.staff.profile;lecture.staff.avatars;userTicket.ticket")
    fun requestHistory(
        @Query("member_id") member_id: Int, @Query("user_ticket") user_ticket: Int?, @Query("status") status: String?, @Query("orderBy") orderBy: String?, @Query("page") page: Int?, @Query("limit") limit: Int?
    ) : Observable<Response<HistoryResponse>>

    @GET("/v2/staff/members?with=profile;account;memos;tickets.ticket;avatars")
    fun requestUserList(
        @Query("search_name") search_name: String?, @Query("search_addr") search_addr: String?, @Query("search_memo") search_memo: String?,
        @Query("user_grade") user_grade: String?, @Query("sort_date") sort_date: String?, @Query("sort_name") sort_name: String?,
        @Query("remaining_coupon") remaining_coupon: String?, @Query("remaining_day") remaining_day: String?, @Query("last_attendance_day") last_attendance_day: String?,
        @Query("course_type") course_type: String?, @Query("active") active: Boolean?, @Query("in_holding") in_holding: Boolean?,
        @Query("inactive") inactive: Boolean?, @Query("unpaid") unpaid: Boolean?, @Query("page") page: Int?, @Query("limit") limit: Int?
    ) : Observable<Response<UsersResponse>>

    /**
     * Part names in brackets, such as profile[name], give the server nested form fields; null
     * parts are skipped, and the image part carries its own field name from the
     * MultipartBody.Part.
     */
    @POST("/staff/member")
    @Multipart
    fun requestAddUser(
        @Part("mobile") mobile: RequestBody?, @Part("user_grade") user_grade: RequestBody?, @Part("profile[name]") name: RequestBody?, @Part("profile[gender]") gender: RequestBody?,
        @Part("profile[birthday]") birthday: RequestBody?, @Part("profile[registered_at]") registered_at: RequestBody?, @Part("address[address]") address: RequestBody?,
        @Part("address[detail_address]") detail_address: RequestBody?, @Part image: MultipartBody.Part?
    ) : Observable<Response<ResponseBody>>

    /**
     * Same form as requestAddUser, plus profile and studio ids and the representativeAvatar flag;
     * the Void response means only the status code tells the caller whether it worked.
     */
    @POST("/staff/member/{member_id}")
    @Multipart
    fun requestEditUser(
        @Path("member_id") member_id: Int,
        @Part("mobile") mobile: RequestBody?, @Part("user_grade") user_grade: RequestBody?, @Part("profile[id]") id: RequestBody?,
        @Part("profile[studio_id]") studio_id: RequestBody?, @Part("profile[studio_user_id]") studio_user_id: RequestBody?, @Part("profile[name]") name: RequestBody?,
        @Part("profile[gender]") gender: RequestBody?, @Part("profile[birthday]") birthday: RequestBody?, @Part("profile[registered_at]") registered_at: RequestBody?,
        @Part("address[address]") address: RequestBody?, @Part("address[detail_address]") detail_address: RequestBody?, @Part("representativeAvatar") imageDeleteFlag: RequestBody?, @Part image: MultipartBody.Part?
    ) : Observable<Response<Void>>

    /**
     * The phone number travels in the path, so it is non-null here; member_id is optional and left
     * out when null.
     */
    @GET("/v2/staff/members/phone/{phone_number}")
    fun requestCheckPhonenumber(
        @Path("phone_number") phone_number: String, @Query("member_id") member_id: Int?
    ) : Observable<Response<CheckPhoneResponse>>

    /**
     * Shares its path with requestCounselList; this variant filters by a date range instead of
     * keyword and paging.
     */
    @GET("/v2/staff/counsel")
    fun requestCounselListByDate(
        @Query("start_date") start_date: String?, @Query("end_date") end_date: String?, @Query("has_member") has_member: Boolean
    ) : Observable<Response<List<Counsel>>>

    @GET("/v2/staff/counsel")
    fun requestCounselList(
        @Query("keyword") keyword: String?, @Query("channel") channel: String?, @Query("page") page: Int?, @Query("limit") limit: Int?, @Query("has_member") has_member: Boolean
    ) : Observable<Response<CounselListResponse>>

    @POST("/staff/counsel")
    fun requestCreateCounsel(
        @Body body: JsonObject?
    ) : Observable<Response<CounselInfoResponse>>

    @PATCH("/staff/counsel/{counsel_id}")
    fun requestChangeCounsel(
        @Path("counsel_id") counsel_id: Int?, @Body body: JsonObject?
    ) : Observable<Response<Void>>

    @DELETE("/staff/counsel/{counsel_id}")
    fun requestDeleteCounsel(
        @Path("counsel_id") counsel_id: Int
    ) : Observable<Response<Void>>

    @POST("/v2/staff/userTickets")
    fun requestAddTicket(
        @Body body: JsonObject?
    ) : Observable<Response<Void>>

    @PATCH("/v2/staff/userTickets/{ticket_id}")
    fun requestEditTicket(
        @Path("ticket_id") ticket_id: Int?, @Body body: JsonObject?
    ) : Observable<Response<Void>>

    @PATCH("/v2/staff/payment/{payment_id}")
    fun requestEditTicketPayment(
        @Path("payment_id") payment_id: Int?, @Body body: JsonObject?
    ) : Observable<Response<Void>>

    @GET("/v2/staff/memo")
    fun requestUserMemoList(
        @Query("ref_type") ref_type: String?, @Query("ref_id") ref_id: Int?
    ) : Observable<Response<List<Memo>>>

    @POST("/v2/staff/memo")
    fun requestAddMemo(
        @Body body: JsonObject?
    ) : Observable<Response<Void>>

    @PATCH("/v2/staff/memo/{memo_id}")
    fun requestChangeMemo(
        @Path("memo_id") memo_id: Int?, @Body body: JsonObject?
    ) : Observable<Response<Void>>

    @DELETE("/v2/staff/memo/{memo_id}")
    fun requestDeleteMemo(
        @Path("memo_id") memo_id: Int
    ) : Observable<Response<Void>>

    @Multipart
    @POST("/v2/staff/attachment")
    fun requestAddImage(
        @Part image: MultipartBody.Part?
    ) : Observable<Response<List<SaveImageData>>>

    @HTTP(method = "DELETE", path = "/staff/booking/{booking_id}", hasBody = true)
    fun requestCancelLecture(
        @Path("booking_id") booking_id: Int?, @Body body: JsonObject?
    ) : Observable<Response<Void>>

}
