/*
 * Turns arguments about lectures, courses, bookings, rooms and staff into calls on the injected
 * LectureApi. It hands back each call's Observable of a Retrofit Response untouched, so
 * subscribing, threading and error handling stay with the caller. Read requests pass their
 * arguments straight through. Write requests first build a Gson JsonObject: lecture and course
 * edits and creations nest their fields under a "lecture" or "course" key, while status, booking,
 * waiting and cancel calls send a flat object. No state is kept between calls, every body is built
 * afresh, and a null argument given to addProperty becomes a JSON null in the body.
 */
package kr.privovio.manager.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.Observable

import java.util.Calendar

import javax.inject.Inject

import kr.privovio.manager.data.ClassLimit
import kr.privovio.manager.data.LectureLimit
import kr.privovio.manager.data.LectureTime
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.data.WeekDayScheduleInfo
import kr.privovio.manager.data.response.CourseResponse
import kr.privovio.manager.data.response.Division
import kr.privovio.manager.data.response.LectureCreateResponse
import kr.privovio.manager.data.response.LectureManagersResponse
import kr.privovio.manager.data.response.LectureSchemeResponse
import kr.privovio.manager.data.response.LectureV2
import kr.privovio.manager.data.response.Room
import kr.privovio.manager.data.response.ServerResponse
import kr.privovio.manager.data.response.UserTicketV2
import kr.privovio.manager.util.BaseUtil

import retrofit2.Response

/**
 * LectureApi arrives by constructor injection and is the only field, so instances can be shared
 * freely between screens.
 */
class LectureConnector @Inject constructor(private val api: LectureApi)
{
    fun requestLectureSchemes(startDate:String, endDate:String): Observable<Response<LectureSchemeResponse>>
    {
        return api.requestLectureSchemes(startDate, endDate)
    }

    fun requestLectureList(date:String): Observable<Response<List<LectureV2>>>
    {
        // The one date is passed as both of the api call's date arguments, so callers ask for a
        // single day with a single value.
        return api.requestLectureList(date, date)
    }

    fun requestChangeBookingStatus(info: UserTicketInfo): Observable<Response<Void>>
    {
        // Only the status key goes in the body; the booking itself is named by info.bookingId as a
        // separate argument, and a null info.status leaves a JSON null under "status".
        val obj = JsonObject()
        obj.addProperty("status", info.status?.statusKey)
        return api.requestChangeBookingStatus(info.bookingId, obj)
    }

    fun requestLectureInfo(lectureId:Int?): Observable<Response<LectureV2>>
    {
        return api.requestLectureInfo(lectureId)
    }

    fun requestCourseInfo(courseId:Int?):Observable<Response<CourseResponse>>
    {
        return api.requestCourseInfo(courseId)
    }

    fun requestChangeLecture(lectureId:Int?,
                             staffId:Int?,//교강사id
                             title:String?,//강의명
                             start:String?,
                             end:String?,
                             wait:Int?,//대기열수
                             max:Int?,//최대교육생수
                             min:Int?,//최소교육생수
                             roomId:Int?,
                             isBookingOnly:Int?,
                             limit:LectureLimit?
                     ): Observable<Response<Void>>
    {
        // Every field is written whether or not the caller changed it, so a null argument goes out
        // as an explicit JSON null. The lecture id appears twice, as the api call's first argument
        // and as "id" inside the body.
        val lectureJson = JsonObject()
        lectureJson.addProperty("id", lectureId)
        lectureJson.addProperty("instructor_id", staffId)
        lectureJson.addProperty("title", title)
        lectureJson.addProperty("start_on", start) // 수업 시작일시
        lectureJson.addProperty("end_on", end) // 수업 종료일시
        lectureJson.addProperty("waiting_trainee_limit", wait) // 대기열 최대수
        lectureJson.addProperty("max_trainee", max) //최대 교육생수
        lectureJson.addProperty("min_trainee", min) // 최소수강생 인원수
        lectureJson.addProperty("room_id", roomId) // 강의실
        lectureJson.addProperty("is_booking_only", isBookingOnly) // 사전 예약 여부
        // Each limit instant uses the pattern yyyy-MM-dd HH:mm:ss with a 24-hour clock, so a limit
        // at 9:30 p.m. ends in "21:30:00". When limit itself is null, every one of these eight
        // formatting calls receives null.
        lectureJson.addProperty("booking_start_at",BaseUtil.getDateFormatString(limit?.bookingStartDate, "yyyy-MM-dd HH:mm:ss"))// 예약 시작일시
        lectureJson.addProperty("booking_end_at",BaseUtil.getDateFormatString(limit?.bookingEndDate, "yyyy-MM-dd HH:mm:ss")) // 예약 종료일시
        lectureJson.addProperty("booking_cancel_start_at",BaseUtil.getDateFormatString(limit?.cancelStartDate, "yyyy-MM-dd HH:mm:ss")) // 예약 취소 시작 일시
        lectureJson.addProperty("booking_cancel_end_at",BaseUtil.getDateFormatString(limit?.cancelEndDate, "yyyy-MM-dd HH:mm:ss")) //예약 취소 종료 일시
        lectureJson.addProperty("daily_change_booking_end_at",BaseUtil.getDateFormatString(limit?.changeDate, "yyyy-MM-dd HH:mm:ss"))
        lectureJson.addProperty("autoclose_at", BaseUtil.getDateFormatString(limit?.autocloseDate, "yyyy-MM-dd HH:mm:ss"))// 자동 대기열 접수 시작 일시
        lectureJson.addProperty("enter_start_at", BaseUtil.getDateFormatString(limit?.enterStartDate, "yyyy-MM-dd HH:mm:ss")) // 출석(입장확인) 시작일시
        lectureJson.addProperty("enter_end_at", BaseUtil.getDateFormatString(limit?.enterEndDate, "yyyy-MM-dd HH:mm:ss")) // 출석(입장확인) 종료일시

        val body = JsonObject()
        // The finished body has the shape {"lecture": {...}}, with lectureJson as its only member.
        body.add("lecture",lectureJson)
        return api.requestChangeLecture(lectureId, body)
    }

    fun requestChangeCourse(
            courseId :Int?,
            title : String?,
            staffId:Int?,//교강사id
            description : String?,
            roomId : Int?,
            wait : Int?, //대기열 최대수
            max: Int?, // 최대 교육생 수
            min: Int?, // 최소 교육생 수
            divisionId : Int?, //반
            classLimit:ClassLimit?,
            isBookingOnly: Boolean?

    ): Observable<Response<Void>>
    {
        // The fields are the same restriction set that requestCreateGroupLecture sends, without
        // dates or schedules. Rule kinds go as their value, and relative limits go as a day count
        // paired with a time of day.
        val courseJson = JsonObject()
        courseJson.addProperty("id", courseId) //course_id
        courseJson.addProperty("title", title) // 수업명
        courseJson.addProperty("instructor_id", staffId) // instructor_id
        courseJson.addProperty("description", description) // 강의 설명
        courseJson.addProperty("room_id", roomId) // room_id
        courseJson.addProperty("waiting_trainee_limit", wait) // 접수 대기 수
        courseJson.addProperty("max_trainee", max) // 최대 교육생 수
        courseJson.addProperty("min_trainee", min) // 최소 교육생 수
        courseJson.addProperty("division_id", divisionId)//division_id
        // bookingRuleType and cancelRuleType contribute their value property rather than the enum
        // name; a null classLimit or a null rule type sends null.
        courseJson.addProperty("group_booking_rule_type", classLimit?.bookingRuleType?.value) // 그룹 수업 예약 제한 분류
        courseJson.addProperty("group_booking_cancel_rule_type", classLimit?.cancelRuleType?.value) // 그룹 수업 예약 제한 해제 분류
        courseJson.addProperty("autoclose_deadline", classLimit?.autocloseDeadline) // 자동 마감 접수 제한 마감
        courseJson.addProperty("group_booking_startline", classLimit?.bookingStartline)// 그룹 수업 예약 제한 시작
        courseJson.addProperty("group_booking_cancel_startline", classLimit?.bookingCancelStartline)// 그룹 수업 예약 제한 해제 시작
        courseJson.addProperty("group_booking_deadline", classLimit?.bookingDeadline)// 그룹 수업 예약 제한 마감
        courseJson.addProperty("group_booking_cancel_deadline", classLimit?.bookingCancelDeadline) // 그룹 수업 예약 제한 해제 마감
        courseJson.addProperty("group_booking_start_days", classLimit?.bookingStartDays) // 기간식 예약접수 날 타입: 상대일 수(bookingStartDate)
        // Only the time of day survives, because the pattern HH:mm:ss drops the date part of
        // bookingStartTime's time. A time of 6:05 p.m. on any day sends "18:05:00", paired with
        // the day count written on the line above.
        courseJson.addProperty("group_booking_start_time", BaseUtil.getDateFormatString(classLimit?.bookingStartTime?.time,"HH:mm:ss")) // 기간식 예약 접수 날 타입: 상대일 시각(bookingStartDate)
        courseJson.addProperty("group_booking_end_days", classLimit?.bookingEndDays) // 기간식 예약 접수 마감 날 타입 : 상대일 수 (bookingEndDate)
        courseJson.addProperty("group_booking_end_time", BaseUtil.getDateFormatString(classLimit?.bookingEndTime?.time, "HH:mm:ss")) //기간식 예약 접수 마감 날 타입: 상대일 시각 (bookingEndDate)
        courseJson.addProperty("group_booking_cancel_start_days", classLimit?.bookingCancelStartDays ) // 기간식 예약 취소 접수 날 타입 : 상대일 수 (bookingCancelStartDate)
        courseJson.addProperty("group_booking_cancel_start_time", BaseUtil.getDateFormatString(classLimit?.bookingCancelStartTime?.time, "HH:mm:ss")) //기간식 예약 취소 접수 시작 시각: 상대일 시각(bookingCancelStartDate)
        courseJson.addProperty("group_booking_cancel_end_days", classLimit?.bookingCancelEndDays ) // 기간식 예약 취소 접수 마감 날 타입 : 상대일 수(bookingCancelEndDate)
        courseJson.addProperty("group_booking_cancel_end_time", BaseUtil.getDateFormatString(classLimit?.bookingCancelEndTime?.time, "HH:mm:ss")) // 기간식 예약 취소 접수 마감 시각:상대일 시각(bookingCancelEndDate)
        courseJson.addProperty("daily_booking_change_deadline", classLimit?.bookingChangeDeadline)// 일정 변경 접수 마감
        courseJson.addProperty("enter_start_deadline",classLimit?.enterStartline)  // 수업 시작 기준
        courseJson.addProperty("enter_end_deadline",classLimit?.enterDeadline)   // 수업 종료 기준
        // isBookingOnly is a Boolean here, so it is written as JSON true or false, whereas the
        // lecture edit and group creation write is_booking_only as a number.
        courseJson.addProperty("is_booking_only", isBookingOnly) // 사전 예약 여부

        val body = JsonObject()
        body.add("course",courseJson)
        return api.requestChangeCourse(courseId, body)
    }

    fun requestDeleteLecture(lectureId:Int):Observable<Response<Void>>
    {
        return api.requestDeleteLecture(lectureId)
    }

    fun requestGroupUserList(//그룹대상자 조회
            classType: String?,
            date : String?,
            divisionId: Int?,
            maxTrainee : Int?): Observable<Response<ArrayList<UserTicketV2>>>
    {
        return api.requestGroupUserList(classType, date, divisionId, maxTrainee)
    }

    fun requestCreatePrivateLecture(//프라이빗강의 등록하기
            id: Int?,
            type: String,
            title: String?,
            max_trainee: Int?,
            min_trainee: Int?,
            start_date: String?,
            end_date: String?,
            booking_deadline: Int?,
            cancel_deadline: Int?,
            times: List<LectureTime>,
            ticketIds : List<UserTicketInfo>?,
            roomId: Int?): Observable<Response<LectureCreateResponse>>
    {
        // Each LectureTime becomes one {start_on, end_on} object in the lectures array, in list
        // order; an empty times list sends an empty array.
        val array = JsonArray()
        for(time in times)
        {
            val obj = JsonObject()
            obj.addProperty("start_on", time.start)
            obj.addProperty("end_on", time.end)
            array.add(obj)
        }
        val courseJson = JsonObject()
        courseJson.addProperty("instructor_id", id)
        courseJson.addProperty("type", type)
        courseJson.addProperty("title", title)
        courseJson.addProperty("max_trainee", max_trainee)
        courseJson.addProperty("min_trainee", min_trainee)
        // coupon_deduction and active are fixed at 1 for every private course and cannot be set by
        // the caller.
        courseJson.addProperty("coupon_deduction", 1)
        courseJson.addProperty("active", 1)
        courseJson.addProperty("start_date", start_date)
        courseJson.addProperty("end_date", end_date)
        courseJson.addProperty("booking_deadline", booking_deadline)
        courseJson.addProperty("cancel_deadline", cancel_deadline)
        courseJson.addProperty("room_id", roomId)
        courseJson.add("lectures", array)

        val body = JsonObject()
        body.add("course",courseJson)

        // ticketIds의 ticket_id를 쉼표로 이어 전달
        var ids = ""
        // For tickets with ticketId 5, 12 and 40 the loop builds "5,12,40". A comma is added
        // before every item except index 0, so no comma trails, and null or empty ticketIds sends
        // an empty ids string.
        if(ticketIds != null) {
            for ((i,ticket) in ticketIds.withIndex()) {
                if (i > 0) {
                    ids += ","
                }
                ids += ticket.ticketId
            }
        }

        // The joined ids travel as a separate argument outside the JSON body, which holds only the
        // course and its lectures.
        return api.requestCreatePrivateLecture(ids, body)
    }

    fun requestCreateGroupLecture(//그룹강의등록하기
            id: Int?,
            type: String,
            title: String?,
            waiting_trainee_limit: Int?,
            max_trainee: Int?,
            min_trainee: Int?,
            start_date: String?,
            end_date: String?,
            description: String?,
            divisionId : Int?,
            classLimit:ClassLimit?,
            schedules: ArrayList<WeekDayScheduleInfo>?,
            roomId: Int?,
            isBookingOnly: Int?): Observable<Response<LectureCreateResponse>>
    {
        val array = JsonArray()
        // A null schedules list is treated as empty, so the course is sent with an empty schedules
        // array instead of failing. Unlike private creation, it sends weekly schedules rather than
        // explicit lecture slots.
        for(info in schedules ?: ArrayList<WeekDayScheduleInfo>())
        {
            val obj = JsonObject()
            obj.addProperty("weekday", info.weekdayIndex)
            // Times are zero-padded, 24-hour HH:mm with no seconds: a start at 9:05 gives "09:05"
            // and one at 21:30 gives "21:30". Only hour and minute are read, so the Calendar's
            // date is ignored, unlike the HH:mm:ss times used for the booking limits below.
            val startTime = String.format("%02d:%02d", info.start.get(Calendar.HOUR_OF_DAY), info.start.get(Calendar.MINUTE))
            obj.addProperty("start_time", startTime)
            val endTime = String.format("%02d:%02d", info.end.get(Calendar.HOUR_OF_DAY), info.end.get(Calendar.MINUTE))
            obj.addProperty("end_time", endTime)
            array.add(obj)
        }
        val courseJson = JsonObject()
        // As in private creation, active and coupon_deduction are fixed at 1 and are not taken
        // from the caller.
        courseJson.addProperty("active", 1)
        courseJson.addProperty("coupon_deduction", 1)
        courseJson.addProperty("type", type)
        courseJson.addProperty("title", title)
        courseJson.addProperty("instructor_id", id)
        courseJson.addProperty("room_id", roomId)
        courseJson.addProperty("description", description)
        courseJson.addProperty("waiting_trainee_limit", waiting_trainee_limit)
        courseJson.addProperty("max_trainee", max_trainee)
        courseJson.addProperty("min_trainee", min_trainee)
        courseJson.addProperty("division_id", divisionId) //division_id
        courseJson.addProperty("group_booking_rule_type", classLimit?.bookingRuleType?.value) // 그룹 수업 예약 제한 분류
        courseJson.addProperty("group_booking_cancel_rule_type", classLimit?.cancelRuleType?.value) // 그룹 수업 예약 제한 해제 분류
        courseJson.addProperty("autoclose_deadline", classLimit?.autocloseDeadline) // 자동 마감 접수 제한 마감
        courseJson.addProperty("group_booking_startline", classLimit?.bookingStartline)// 그룹 수업 예약 제한 시작
        courseJson.addProperty("group_booking_cancel_startline", classLimit?.bookingCancelStartline)// 그룹 수업 예약 제한 해제 시작
        courseJson.addProperty("group_booking_deadline", classLimit?.bookingDeadline)// 그룹 수업 예약 제한 마감
        courseJson.addProperty("group_booking_cancel_deadline", classLimit?.bookingCancelDeadline) // 그룹 수업 예약 제한 해제 마감
        courseJson.addProperty("group_booking_start_days", classLimit?.bookingStartDays) // 기간식 예약접수 날 타입: 상대일 수(bookingStartDate)
        courseJson.addProperty("enter_start_deadline", classLimit?.enterStartline)
        courseJson.addProperty("enter_end_deadline", classLimit?.enterDeadline)
        courseJson.addProperty("is_booking_only", isBookingOnly) // 사전 예약 여부
        courseJson.addProperty("group_booking_start_time", BaseUtil.getDateFormatString(classLimit?.bookingStartTime?.time,"HH:mm:ss")) // 기간식 예약 접수 날 타입: 상대일 시각(bookingStartDate)
        courseJson.addProperty("group_booking_end_days", classLimit?.bookingEndDays) // 기간식 예약 접수 마감 날 타입 : 상대일 수 (bookingEndDate)
        courseJson.addProperty("group_booking_end_time", BaseUtil.getDateFormatString(classLimit?.bookingEndTime?.time, "HH:mm:ss")) //기간식 예약 접수 마감 날 타입: 상대일 시각 (bookingEndDate)
        courseJson.addProperty("group_booking_cancel_start_days", classLimit?.bookingCancelStartDays ) // 기간식 예약 취소 접수 날 타입 : 상대일 수 (bookingCancelStartDate)
        courseJson.addProperty("group_booking_cancel_start_time", BaseUtil.getDateFormatString(classLimit?.bookingCancelStartTime?.time, "HH:mm:ss")) //기간식 예약 취소 접수 시작 시각: 상대일 시각(bookingCancelStartDate)
        courseJson.addProperty("group_booking_cancel_end_days", classLimit?.bookingCancelEndDays ) // 기간식 예약 취소 접수 마감 날 타입 : 상대일 수(bookingCancelEndDate)
        courseJson.addProperty("group_booking_cancel_end_time", BaseUtil.getDateFormatString(classLimit?.bookingCancelEndTime?.time, "HH:mm:ss")) // 기간식 예약 취소 접수 마감 시각:상대일 시각(bookingCancelEndDate)
        courseJson.addProperty("daily_booking_change_deadline", classLimit?.bookingChangeDeadline)// 일정 변경 접수 마감
        courseJson.addProperty("start_date", start_date)
        courseJson.addProperty("end_date", end_date)
        courseJson.add("schedules", array)

        val body = JsonObject()
        body.add("course",courseJson)
        // Unlike requestChangeCourse, no course id is passed alongside the body, since the course
        // does not exist yet.
        return api.requestCreateGroupLecture(body)
    }

    fun requestCheckDuplicateLecture(
            start_date: String?,
            end_date: String?,
            week_day: Int?,
            period_time: String?,
            staff_room_id: String?
    ): Observable<Response<List<LectureV2>>>
    {
        // All five filters are forwarded unchanged, so any formatting of period_time and
        // staff_room_id must already be done by the caller.
        return api.requestCheckDuplicateLecture(start_date, end_date, week_day, period_time, staff_room_id)
    }

    fun requestBookingLecture(lecture_id:Int?, user_ticket_id:Long?):Observable<Response<Void>>
    {
        // Booking and waiting requests build the identical flat body of lecture_id and
        // user_ticket_id; only the api method they call differs.
        val body = JsonObject()
        body.addProperty("lecture_id", lecture_id)
        body.addProperty("user_ticket_id", user_ticket_id)
        return api.requestBookingLecture(body)
    }

    fun requestWaitingLecture(lecture_id:Int?, user_ticket_id:Long?):Observable<Response<Void>>
    {
        val body = JsonObject()
        body.addProperty("lecture_id", lecture_id)
        body.addProperty("user_ticket_id", user_ticket_id)
        // Same body as requestBookingLecture, sent through requestWaitingLecture instead.
        return api.requestWaitingLecture(body)
    }

    fun requestCancelLecture(booking_id:Int?, user_ticket_id:Long?, lecture_id:Int?):Observable<Response<Void>>
    {
        // The booking is named by booking_id as the api call's first argument. The body carries
        // the single lecture_id under the plural key "lecture_ids", together with user_ticket_id.
        val body = JsonObject()
        body.addProperty("lecture_ids", lecture_id)
        body.addProperty("user_ticket_id", user_ticket_id)
        return api.requestCancelLecture(booking_id, body)
    }

    fun requestManagerList(): Observable<Response<LectureManagersResponse>>
    {
        return api.requestManagerList()
    }

    fun requestRoomList(startDate:String?, endDate:String?):Observable<Response<ArrayList<Room>>>
    {
        // Both bounds may be null and are forwarded as given; requestAllRoomList below takes no
        // bounds at all.
        return api.requestRoomList(startDate, endDate)
    }

    fun requestAllRoomList():Observable<Response<ArrayList<Room>>>
    {
        return api.requestAllRoomList()
    }

    fun requestTagList():Observable<Response<ArrayList<Division>>>
    {
        return api.requestTagList()
    }

    fun requestServerInfo():Observable<Response<ServerResponse>>
    {
        return api.requestServerInfo()
    }
}
