/*
 * Holds the shared editing state for the lecture and counsel screens, and turns LectureConnector,
 * UserConnector and BoardConnector responses into lists and selections that fragments observe
 * through MutableLiveData. Every request subscribes on the io scheduler and observes on the main
 * thread; most call showLoading before the request and hideLoading in both the success and the
 * error branch. Create and change requests read fields such as selectEvent, selectManagerInfos,
 * selectRoom, startTime and endTime at call time, so the matching init method and the pickers must
 * fill those fields first. Pick lists such as myUsers, manageManagers, manageRooms and
 * manageDivision are loaded by a request. The add and remove methods then edit those lists in
 * place as items move into or out of the selection.
 */
package kr.privovio.manager.viewmodel

import android.content.Context
import android.widget.TimePicker

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import kr.privovio.manager.App
import kr.privovio.manager.R
import kr.privovio.manager.api.BoardConnector
import kr.privovio.manager.api.LectureConnector
import kr.privovio.manager.api.UserConnector
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.ClassLimit
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.data.LectureLimit
import kr.privovio.manager.data.LectureTime
import kr.privovio.manager.data.ManagerInfo
import kr.privovio.manager.data.MemoInfo
import kr.privovio.manager.data.ServiceNoticeInfo
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.data.StudioInfo
import kr.privovio.manager.data.StudioType
import kr.privovio.manager.data.TicketInfo
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.data.WeekDayScheduleInfo
import kr.privovio.manager.data.response.Counsel
import kr.privovio.manager.data.response.CounselInfoResponse
import kr.privovio.manager.data.response.CourseResponse
import kr.privovio.manager.data.response.Division
import kr.privovio.manager.data.response.LectureManagersResponse
import kr.privovio.manager.data.response.LectureSchemeResponse
import kr.privovio.manager.data.response.LectureV2
import kr.privovio.manager.data.response.Memo
import kr.privovio.manager.data.response.ResponseState
import kr.privovio.manager.data.response.Room
import kr.privovio.manager.data.response.UserTicketV2
import kr.privovio.manager.fragment.LectureManagerFragment
import kr.privovio.manager.fragment.LectureRoomFragment
import kr.privovio.manager.util.BaseUtil

import okhttp3.MultipartBody

import retrofit2.Response

/**
 * The lateinit connectors are injected in init through App.appComponent. accountInfo, studioInfo,
 * accountConnector, havePermission and the loading and requestApi helpers come from BaseViewModel
 * and are used here as given.
 */
class LectureViewModel: BaseViewModel() {
    @Inject
    lateinit var lectureConnector: LectureConnector
    @Inject
    lateinit var userConnector: UserConnector
    @Inject
    lateinit var boardConnector: BoardConnector

    /**
     * Working buffer for one day's events. requestEventList clears it, transformLectures appends
     * the lectures that may be shown, and transformCounsels appends counsels, sorts the buffer and
     * posts this same list instance to eventInfos. A later clear therefore also empties the list
     * an observer already holds.
     */
    private val events: ArrayList<EventInfo> = ArrayList()

    /**
     * Calendar marks per day, keyed by the library Calendar's toString. A lookup with an equal day
     * string finds the entry.
     */
    var lectureSchemes: MutableLiveData<Map<String, com.haibin.calendarview.Calendar>> = MutableLiveData()
    var eventInfos: MutableLiveData<List<EventInfo>> = MutableLiveData()
    var selectEvent: MutableLiveData<EventInfo> = MutableLiveData()
    /**
     * Candidate trainees for selection. It is loaded by the transformManageUserList overloads and
     * changed in place by addUser and removeUser.
     */
    var myUsers: MutableLiveData<ArrayList<UserTicketInfo>> = MutableLiveData()

    var manageManagers: MutableLiveData<ArrayList<ManagerInfo>> = MutableLiveData()
    var filterManagerInfos: MutableLiveData<ArrayList<ManagerInfo>> = MutableLiveData()
    var selectManagerInfos: MutableLiveData<ArrayList<ManagerInfo>> = MutableLiveData()

    var manageRooms: MutableLiveData<ArrayList<SimpleInfo>> = MutableLiveData()
    var selectRoom: MutableLiveData<SimpleInfo> = MutableLiveData()

    var manageDivision: MutableLiveData<ArrayList<SimpleInfo>> = MutableLiveData()
    var selectDivision: MutableLiveData<ArrayList<SimpleInfo>> = MutableLiveData()

    /**
     * For a private lecture this is the trainee count; requestCreatePrivateLecture reads null as
     * 1, and initModifyLecture fills it from the event's maxCount.
     */
    var selectCount: MutableLiveData<Int> = MutableLiveData()
    var waitCount: MutableLiveData<Int> = MutableLiveData()
    var minCount: MutableLiveData<Int> = MutableLiveData()
    var maxCount: MutableLiveData<Int> = MutableLiveData()

    var lectureName: MutableLiveData<String> = MutableLiveData()

    var selectUserInfos: MutableLiveData<ArrayList<UserTicketInfo>> = MutableLiveData()

    var selectClassLimit: MutableLiveData<ClassLimit> = MutableLiveData()
    var selectLectureLimit: MutableLiveData<LectureLimit> = MutableLiveData()
    /**
     * Weekly time slots of a group course. requestCheckDuplicateLecture walks them by
     * scheduleIndex, and checkScheduleTime validates them.
     */
    var scheduleInfos: MutableLiveData<ArrayList<WeekDayScheduleInfo>> = MutableLiveData()
    /**
     * Days covered by a group course. Only the first and last entries are read, as the course
     * start and end dates.
     */
    var scheduleRange: MutableLiveData<List<com.haibin.calendarview.Calendar>> = MutableLiveData()
    /**
     * Collects conflicts across every slot of a duplicate check. transformDuplicateLectures
     * appends to whatever list this already holds, so a caller that wants a fresh result clears it
     * before a new check run.
     */
    var duplicateEventInfos: MutableLiveData<ArrayList<EventInfo>> = MutableLiveData()

    var modifyFlag: MutableLiveData<Boolean> = MutableLiveData()
    var selectMemos: MutableLiveData<ArrayList<MemoInfo>> = MutableLiveData()
    /**
     * Sent to the server as an Int; initModifyLecture writes 1 for a booking-only event and 0
     * otherwise.
     */
    var isBookingOnly: MutableLiveData<Int> = MutableLiveData()

    /**
     * Start and end of the event being edited. The private lecture, change lecture, counsel and
     * room requests all read these fields. transformCourseInfo and initGroupCreateData reset both
     * to null.
     */
    var startTime: Calendar? = null
    var endTime: Calendar? = null
    /**
     * Cursor into scheduleInfos for the duplicate check chain. In this class it is only ever
     * incremented, so a caller sets it back to 0 before starting a new check.
     */
    var scheduleIndex: Int = 0
    /**
     * True while requestEventList has a request in flight, so a second call returns at once
     * instead of clearing events mid-load. Every success, failure and error branch of both nested
     * calls sets it back to false.
     */
    private var lectureRequestFlag = false

    init {
        // Must run before any request method: the lateinit connectors throw if they are read
        // before injection.
        App.appComponent.inject(this)
    }

    override fun onCleared() {
        // Runs the unsubscribe hook before the base class teardown.
        unSubscribeViewModel()
        super.onCleared()
    }

    /**
     * Sends only the first notice of the response to the listener, as a ServiceNoticeInfo with
     * timestamps parsed by getDateTimeOrNull. An empty list, a null body or a failed response
     * reaches no listener. hideLoading still receives the response or the error.
     */
    fun requestServiceNoticeList(
        activity: FragmentActivity?,
        targetDate: String?,
        listener: OnRequestProccesListener?
    ) {
        boardConnector.requestHomeServiceNoticeList(targetDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // getOrNull(0) yields null both for an empty list and for a null body, and
                    // either case skips the listener.
                    val notice = response.body()?.getOrNull(0)
                    if (notice != null) {
                        listener?.onDone(
                            ServiceNoticeInfo(
                                notice.id,
                                notice.title,
                                notice.context,
                                notice.created_by,
                                BaseUtil.getDateTimeOrNull(notice.created_at),
                                BaseUtil.getDateTimeOrNull(notice.updated_at),
                                -1
                            )
                        )
                    }
                }

                hideLoading(activity, response, null)
            }, { e ->
                e.printStackTrace()
                hideLoading(activity, null, e)
            })
    }

    /**
     * Creates a one-off private lecture from the current selection. If lectureName is blank, a
     * title is built from the first selected user's name plus a suffix string. When the count is
     * above 1, a second formatted part with N = count - 1 is appended; a count of 3 formats 2. The
     * title is written back to lectureName and read again below, so the request sends the
     * generated title.
     */
    fun requestCreatePrivateLecture(activity: FragmentActivity?): MutableLiveData<Response<*>> {
        // Trainee count, defaulting to 1 when selectCount is null. It is passed twice to the
        // connector, in both count positions.
        val name = selectCount.value ?: 1
        var title = lectureName.value
        if (title.isNullOrEmpty()) {
            var str = selectUserInfos.value?.getOrNull(0)?.name +
                activity?.getString(R.string.label_name_sub)
            if (name > 1) {
                // Uses the resource format when an activity is present; without one, a fixed
                // fallback format with one %d placeholder is used.
                str += String.format(
                    activity?.getString(R.string.label_manager_filter_title) ?: " 외 %d명",
                    name - 1
                )
            }
            lectureName.value = str
        }
        // The staff is the first picked manager and falls back to the signed-in account when none
        // is picked. The same rule recurs in the other create and change requests.
        val staffId =
            selectManagerInfos.value?.getOrNull(0)?.id ?: (accountInfo.value as AccountInfo?)?.id
        title = lectureName.value

        // Only the calendar day of startTime and endTime goes into the date fields. The full time
        // goes into the single LectureTime entry below, with seconds forced to 00.
        val start = BaseUtil.getDateFormatString(startTime?.time, "yyyy-MM-dd")
        val end = BaseUtil.getDateFormatString(endTime?.time, "yyyy-MM-dd")
        // These two values come from the studio's privateClassLimit deadlines, not from the
        // waitCount and maxCount LiveData. Both are null when studioInfo is unset.
        val waitCount =
            (studioInfo.value as StudioInfo?)?.privateClassLimit?.bookingDeadline
        val maxCount =
            (studioInfo.value as StudioInfo?)?.privateClassLimit?.bookingCancelDeadline
        val schedules = listOf(
            LectureTime(
                BaseUtil.getDateFormatString(startTime?.time, "yyyy-MM-dd HH:mm:00"),
                BaseUtil.getDateFormatString(endTime?.time, "yyyy-MM-dd HH:mm:00")
            )
        )
        val users = selectUserInfos.value
        val roomId = selectRoom.value?.id

        // Returns the LiveData from requestApiOnLoading, which the caller observes for the
        // Response.
        return requestApiOnLoading(
            activity,
            lectureConnector.requestCreatePrivateLecture(
                staffId,
                "P",
                title,
                name,
                name,
                start,
                end,
                waitCount,
                maxCount,
                schedules,
                users,
                roomId
            )
        )
    }

    /**
     * Creates a recurring group course from the group editing state. scheduleRange must hold at
     * least one day: its first and last entries give the start and end dates, and an empty list
     * throws at dates[0].
     */
    fun requestCreateGroupLecture(
        activity: FragmentActivity?,
        introduce: String?
    ): MutableLiveData<Response<*>> {
        val dates = scheduleRange.value ?: emptyList()
        val start = Date(dates[0].timeInMillis)
        val end = Date(dates[dates.size - 1].timeInMillis)
        // When no class limit was chosen, the studio's group default is stored into
        // selectClassLimit before being read into the request, so the LiveData shows the limit
        // that was actually sent.
        if (selectClassLimit.value == null) {
            selectClassLimit.value = (studioInfo.value as StudioInfo?)?.groupClassLimit
        }
        val staffId =
            selectManagerInfos.value?.getOrNull(0)?.id ?: (accountInfo.value as AccountInfo?)?.id
        val title = lectureName.value
        val waitCount = waitCount.value
        val maxCount = maxCount.value
        val minCount = minCount.value
        val startDate = BaseUtil.getDateFormatString(start, "yyyy-MM-dd")
        val endDate = BaseUtil.getDateFormatString(end, "yyyy-MM-dd")
        // Only the first selected division is sent, even when several are selected.
        val divisionId = selectDivision.value?.getOrNull(0)?.id
        val classLimit = selectClassLimit.value
        val schdules = scheduleInfos.value
        val roomId = selectRoom.value?.id
        val isBookingOnly = isBookingOnly.value

        return requestApiOnLoading(
            activity,
            lectureConnector.requestCreateGroupLecture(
                staffId,
                "G",
                title,
                waitCount,
                maxCount,
                minCount,
                startDate,
                endDate,
                introduce,
                divisionId,
                classLimit,
                schdules,
                roomId,
                isBookingOnly
            )
        )
    }

    // Checks the schedules one after another, starting at scheduleIndex.
    fun requestCheckDuplicateLecture(
        activity: FragmentActivity?,
        courseId: Int?,
        listener: OnRequestProccesListener
    ) {
        // With no schedules set, nothing is checked and the listener is never called.
        val schedules = scheduleInfos.value ?: return

        // As in course creation, the whole course date range is sent with each weekly slot, and an
        // empty scheduleRange throws here.
        val dates = scheduleRange.value ?: emptyList()
        val start = Date(dates[0].timeInMillis)
        val end = Date(dates[dates.size - 1].timeInMillis)
        val schdule = schedules[scheduleIndex]
        // Only the hour and minute of a slot are sent. For example, a 9:05 start and a 10:00 end
        // give the time string 09:05,10:00.
        val start_at =
            String.format(
                "%02d:%02d",
                schdule.start.get(Calendar.HOUR_OF_DAY),
                schdule.start.get(Calendar.MINUTE)
            )
        val end_at =
            String.format(
                "%02d:%02d",
                schdule.end.get(Calendar.HOUR_OF_DAY),
                schdule.end.get(Calendar.MINUTE)
            )
        val staffId =
            selectManagerInfos.value?.getOrNull(0)?.id ?: (accountInfo.value as AccountInfo?)?.id
        val startDay = BaseUtil.getDateFormatString(start, "yyyy-MM-dd")
        val endDay = BaseUtil.getDateFormatString(end, "yyyy-MM-dd")
        val days = schdule.weekdayIndex
        val time = "$start_at,$end_at"
        // Staff and room are joined into one comma string. Without a selected room the literal
        // text null is sent, for example 12,null.
        val memberId = "$staffId,${selectRoom.value?.id ?: "null"}"
        // Each reply re-enters this method for the next slot. An error only prints the trace,
        // which ends the chain without calling the listener.
        lectureConnector.requestCheckDuplicateLecture(startDay, endDay, days, time, memberId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // Conflicts found for this slot are appended to duplicateEventInfos. A failed
                    // response adds nothing, but the chain still moves on.
                    transformDuplicateLectures(activity, courseId, response.body())
                }

                // scheduleIndex was already advanced after subscribe, so here it points at the
                // next slot. With two slots: slot 0 is sent and the index becomes 1; that reply
                // sees 1 < 2 and recurses for slot 1, so the index becomes 2; the second reply
                // sees 2 >= 2 and reports whether any conflict was collected.
                if (scheduleIndex >= schedules.size) {
                    listener.onDone((duplicateEventInfos.value?.size ?: 0) > 0)
                } else {
                    requestCheckDuplicateLecture(activity, courseId, listener)
                }
            }, { e ->
                e.printStackTrace()
            })
        // When this method runs on the main thread, the reply is also delivered on the main thread
        // and cannot run before this line. The callback therefore always sees the advanced index.
        scheduleIndex += 1
    }

    /**
     * Books the lecture held in selectEvent with one ticket, so selectEvent must be set first. The
     * listener gets onDone(null) only on a successful response.
     */
    fun requestBookingLecture(
        activity: FragmentActivity?,
        ticketId: Long,
        listener: OnRequestProccesListener
    ) {
        showLoading(activity)
        val lectureId = selectEvent.value?.id

        lectureConnector.requestBookingLecture(lectureId, ticketId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    listener.onDone(null)
                }

                hideLoading(activity, response, null)
            }, { e ->
                e.printStackTrace()
                hideLoading(activity, null, e)
            })
    }

    /**
     * Same flow as requestBookingLecture, but sends the lecture and ticket through
     * requestWaitingLecture.
     */
    fun requestWaitingLecture(
        activity: FragmentActivity?,
        ticketId: Long,
        listener: OnRequestProccesListener
    ) {
        showLoading(activity)
        val lectureId = selectEvent.value?.id

        lectureConnector.requestWaitingLecture(lectureId, ticketId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    listener.onDone(null)
                }

                hideLoading(activity, response, null)
            }, { e ->
                e.printStackTrace()
                hideLoading(activity, null, e)
            })
    }

    /**
     * Cancels the booking given by bookingId and ticket, together with the selected event's id.
     * Only a successful response triggers the listener.
     */
    fun requestCancelLecture(
        activity: FragmentActivity?,
        bookingId: Int?,
        ticketId: Long,
        listener: OnRequestProccesListener
    ) {
        showLoading(activity)
        val lectureId = selectEvent.value?.id

        lectureConnector.requestCancelLecture(bookingId, ticketId, lectureId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    listener.onDone(null)
                }
                hideLoading(activity, response, null)
            }, { e ->
                e.printStackTrace()
                hideLoading(activity, null, e)
            })
    }

    /**
     * Fetches the day entries for the range and posts them as calendar marks. No loading indicator
     * is shown, a failed response posts nothing, and errors are only printed.
     */
    fun requestLectureSchemes(startDate: String, endDate: String) {
        lectureConnector.requestLectureSchemes(startDate, endDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    transformLectureSchemes(response.body())
                }
            }, { e ->
                e.printStackTrace()
            })
    }

    /**
     * Loads a day's agenda in two steps: lectures first, then counsels for the same date. Only the
     * counsel step posts eventInfos, so if either call fails nothing is posted, although events
     * may already hold that day's lectures. Passing false for isShowLoading skips both showing and
     * hiding the loading indicator.
     */
    fun requestEventList(activity: FragmentActivity?, date: String, isShowLoading: Boolean) {
        if (lectureRequestFlag) {
            return
        }

        lectureRequestFlag = true
        // Cleared before the call so that a new day's results do not mix with the previous day's.
        events.clear()
        if (isShowLoading) {
            showLoading(activity)
        }
        lectureConnector.requestLectureList(date)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // Appends the lectures that may be shown to events without posting;
                    // transformCounsels posts the merged list.
                    transformLectures(response.body())

                    userConnector.requestCounselListByDate(date)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response2 ->
                            if (response2.isSuccessful) {
                                transformCounsels(response2.body())
                            }

                            if (isShowLoading) {
                                hideLoading(activity, response2, null)
                            }
                            lectureRequestFlag = false
                        }, { e ->
                            e.printStackTrace()
                            if (isShowLoading) {
                                hideLoading(activity, null, e)
                            }
                            lectureRequestFlag = false
                        })
                } else {
                    if (isShowLoading) {
                        hideLoading(activity, response, null)
                    }
                    lectureRequestFlag = false
                }
            }, { e ->
                e.printStackTrace()
                if (isShowLoading) {
                    hideLoading(activity, null, e)
                }
                lectureRequestFlag = false
            })
    }

    fun requestChangeBookingStatus(
        activity: FragmentActivity?,
        info: UserTicketInfo
    ): MutableLiveData<Response<*>> {
        // Sends the given UserTicketInfo as is and returns the LiveData the caller observes.
        return requestApiOnLoading(activity, lectureConnector.requestChangeBookingStatus(info))
    }

    /**
     * Reloads the selected lecture together with its bookings into selectEvent. A NOTFOUND status
     * is passed to the listener as onDone(null); other failures call no listener.
     */
    fun requestLectureInfo(activity: FragmentActivity?, listener: OnRequestProccesListener?) {
        showLoading(activity)
        val lectureId = selectEvent.value?.id

        lectureConnector.requestLectureInfo(lectureId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    transformLectureInfo(activity, response.body())
                } else if (ResponseState.equal(
                        response.code(),
                        ResponseState.NOTFOUND
                    ) && listener != null
                ) {
                    listener.onDone(null)
                }

                hideLoading(activity, response, null)
            }, { e ->
                e.printStackTrace()
                hideLoading(activity, null, e)
            })
    }

    /**
     * Loads the course behind the selected event using extraId, which transformLectures fills with
     * the lecture's course_id. The course object is handed to the listener.
     */
    fun requestCourseInfo(activity: FragmentActivity?, listener: OnRequestProccesListener?) {
        showLoading(activity)
        val courseId = selectEvent.value?.extraId

        lectureConnector.requestCourseInfo(courseId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    transformCourseInfo(listener, response.body())
                }

                hideLoading(activity, response, null)
            }, { e ->
                e.printStackTrace()
                hideLoading(activity, null, e)
            })
    }

    /**
     * Sends changes for the selected lecture. Title, staff and start and end times come from the
     * editing state; counts, room and the booking-only flag come from the arguments; the booking
     * rules come from selectLectureLimit.
     */
    fun requestChangeLecture(
        activity: FragmentActivity?,
        wait: Int?,
        max: Int?,
        min: Int?,
        roomId: Int?,
        isBookingOnly: Int?,
        listener: OnRequestProccesListener?
    ) {
        showLoading(activity)
        val id = selectEvent.value?.id
        val staffId =
            selectManagerInfos.value?.getOrNull(0)?.id ?: (accountInfo.value as AccountInfo?)?.id
        val title = lectureName.value
        // Unlike private creation, the full date and time, with seconds zeroed, is sent here.
        val start = BaseUtil.getDateFormatString(startTime?.time, "yyyy-MM-dd HH:mm:00")
        val end = BaseUtil.getDateFormatString(endTime?.time, "yyyy-MM-dd HH:mm:00")
        val waitCount = wait
        val maxCount = max
        val minCount = min
        val limit = selectLectureLimit.value

        lectureConnector.requestChangeLecture(
            id,
            staffId,
            title,
            start,
            end,
            waitCount,
            maxCount,
            minCount,
            roomId,
            isBookingOnly,
            limit
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    listener?.onDone(null)
                }
                hideLoading(activity, response, null)
            }, { e ->
                e.printStackTrace()
                hideLoading(activity, null, e)
            })
    }

    /**
     * Updates a course purely from its arguments and shows no loading indicator. A failed response
     * or an error never reaches the listener.
     */
    fun requestChangeCourse(
        id: Int?,
        title: String?,
        staffId: Int?,
        description: String?,
        roomId: Int?,
        wait: Int?,
        max: Int?,
        min: Int?,
        divisionId: Int?,
        classLimit: ClassLimit?,
        isBookingOnly: Boolean?,
        listener: OnRequestProccesListener?
    ) {
        lectureConnector.requestChangeCourse(
            id,
            title,
            staffId,
            description,
            roomId,
            wait,
            max,
            min,
            divisionId,
            classLimit,
            isBookingOnly
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    listener?.onDone(null)
                }
            }, { e ->
                e.printStackTrace()
            })
    }

    /**
     * Creates a counsel for the editing time range. On success, the created counsel replaces
     * selectEvent before the listener runs. A 403 response shows the counsel time conflict alert
     * and skips the listener.
     */
    fun requestCreateCounsel(
        activity: FragmentActivity?,
        name: String?,
        phone: String?,
        channel: String?,
        contents: String?,
        listener: OnRequestProccesListener?
    ) {
        showLoading(activity)
        val staffId =
            selectManagerInfos.value?.getOrNull(0)?.id ?: (accountInfo.value as AccountInfo?)?.id
        val start = BaseUtil.getDateFormatString(startTime?.time, "yyyy-MM-dd HH:mm:00")
        val end = BaseUtil.getDateFormatString(endTime?.time, "yyyy-MM-dd HH:mm:00")

        userConnector.requestCreateCounsel(
            staffId,
            name,
            phone,
            channel,
            contents,
            start,
            end
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // The body is cast to CounselInfoResponse. A null counsel still yields an
                    // EventInfo, with id -1, from transformCounsel.
                    val item = response.body() as CounselInfoResponse?
                    selectEvent.postValue(transformCounsel(item?.counsel))
                    listener?.onDone(null)
                } else if (response.code() == 403) {
                    BaseUtil.showAlertDialog(activity, null, R.string.error_counsel_time_conflict)
                }

                hideLoading(activity, response, null)
            }, { e ->
                e.printStackTrace()
                hideLoading(activity, null, e)
            })
    }

    /**
     * Same flow as requestCreateCounsel, but for the selected counsel's id. selectEvent is left
     * unchanged on success.
     */
    fun requestChangeCounsel(
        activity: FragmentActivity?,
        name: String?,
        phone: String?,
        channel: String?,
        contents: String?,
        listener: OnRequestProccesListener?
    ) {
        showLoading(activity)
        val id = selectEvent.value?.id
        val staffId =
            selectManagerInfos.value?.getOrNull(0)?.id ?: (accountInfo.value as AccountInfo?)?.id
        val start = BaseUtil.getDateFormatString(startTime?.time, "yyyy-MM-dd HH:mm:00")
        val end = BaseUtil.getDateFormatString(endTime?.time, "yyyy-MM-dd HH:mm:00")

        userConnector.requestChangeCounsel(
            id,
            staffId,
            name,
            phone,
            channel,
            contents,
            start,
            end
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    listener?.onDone(null)
                } else if (response.code() == 403) {
                    BaseUtil.showAlertDialog(activity, null, R.string.error_counsel_time_conflict)
                }

                hideLoading(activity, response, null)
            }, { e ->
                e.printStackTrace()
                hideLoading(activity, null, e)
            })
    }

    fun requestDeleteLecture(activity: FragmentActivity?, lectureIdId: Int): MutableLiveData<Response<*>> {
        // Deletes by the given id only; nothing here removes the lecture from events or
        // eventInfos.
        return requestApiOnLoading(activity, lectureConnector.requestDeleteLecture(lectureIdId))
    }

    fun requestDeleteCounsel(activity: FragmentActivity?, counselId: Int): MutableLiveData<Response<*>> {
        return requestApiOnLoading(activity, userConnector.requestDeleteCounsel(counselId))
    }

    /**
     * Loads trainees and their tickets into myUsers. Passing true for isPull skips both showing
     * and hiding the loading indicator.
     */
    fun requestMyUserList(
        activity: FragmentActivity?,
        staffId: Int?,
        count: Int?,
        date: String?,
        isAllowDuplicate: Boolean,
        isPull: Boolean,
        isAllUser: Boolean?
    ) {
        if (!isPull) {
            showLoading(activity)
        }
        // Only an explicit false filters by staff. For example, isAllUser false with a null
        // staffId and a signed-in account id of 7 sends 7; isAllUser true or null sends no staff
        // id.
        val id = if (isAllUser == false) {
            staffId ?: (accountInfo.value as AccountInfo?)?.id
        } else {
            null
        }

        userConnector
            .requestMyUserList(id, count, date)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // This call has five arguments, so it resolves to the overload that handles
                    // the allowDuplicate merging.
                    transformManageUserList(activity, response.body(), count, date, isAllowDuplicate)
                }

                if (!isPull) {
                    hideLoading(activity, response, null)
                }
            }, { e ->
                e.printStackTrace()
                if (!isPull) {
                    hideLoading(activity, null, e)
                }
            })
    }

    /**
     * Loads candidate trainees for the selected group event, filtered by its type value, division
     * and max count. The four-argument call resolves to the overload that keeps one entry per
     * ticket.
     */
    fun requestGroupUserList(
        activity: FragmentActivity?,
        date: String?
    ) {
        showLoading(activity)
        val type = selectEvent.value?.type?.value
        val division = selectEvent.value?.divisionId
        val max = selectEvent.value?.maxCount

        lectureConnector.requestGroupUserList(type, date, division, max)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    transformManageUserList(activity, response.body(), selectEvent.value?.maxCount, date)
                }

                hideLoading(activity, response, null)
            }, { e ->
                e.printStackTrace()
                hideLoading(activity, null, e)
            })
    }

    /**
     * Loads staff into manageManagers. Staff already in mManagerData are left out, and, depending
     * on the page type, so is the signed-in staff.
     */
    fun requestManagersList(
        activity: FragmentActivity?,
        mManagerData: MutableLiveData<ArrayList<ManagerInfo>>?,
        mType: LectureManagerFragment.PageType?
    ) {
        showLoading(activity)
        lectureConnector.requestManagerList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    transformManagerList(response.body(), mManagerData, mType)
                }
                hideLoading(activity, response, null)
            }, { e ->
                e.printStackTrace()
                hideLoading(activity, null, e)
            })
    }

    /**
     * Loads rooms for the editing time range. This request formats its dates as yyyy-M-d HH:mm,
     * without zero padding, unlike the other requests.
     */
    fun requestRoomList(
        activity: FragmentActivity?,
        mType: LectureRoomFragment.PageType?
    ) {
        showLoading(activity)

        val startDate =
            BaseUtil.getDateFormatString(startTime?.time, "yyyy-M-d HH:mm")
        val endDate =
            BaseUtil.getDateFormatString(endTime?.time, "yyyy-M-d HH:mm")

        lectureConnector.requestRoomList(startDate, endDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    transformRoomList(
                        response.body(),
                        mType
                    )
                }
                hideLoading(activity, response, null)
            }, { e ->
                e.printStackTrace()
                hideLoading(activity, null, e)
            })
    }

    /**
     * Loads every room with no time filter, through the same transformation as requestRoomList.
     */
    fun requestAllRoomList(
        activity: FragmentActivity?,
        mType: LectureRoomFragment.PageType?
    ) {
        showLoading(activity)
        lectureConnector.requestAllRoomList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    transformRoomList(
                        response.body(),
                        mType
                    )
                }
                hideLoading(activity, response, null)
            }, { e ->
                e.printStackTrace()
                hideLoading(activity, null, e)
            })
    }

    /**
     * Loads divisions into manageDivision, leaving out those already in selectDivision.
     */
    fun requestTagList(
        activity: FragmentActivity?
    ) {
        showLoading(activity)
        lectureConnector.requestTagList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    transformTagList(response.body())
                }
                hideLoading(activity, response, null)
            }, { e ->
                e.printStackTrace()
                hideLoading(activity, null, e)
            })
    }

    fun requestServerInfo(activity: FragmentActivity?): MutableLiveData<Response<*>> {
        // Goes through requestApi with false as its flag, not through requestApiOnLoading like the
        // other wrappers.
        return requestApi(activity, false, lectureConnector.requestServerInfo())
    }

    fun requestChangeName(activity: FragmentActivity?, name: String?): MutableLiveData<Response<*>> {
        // The id comes from the signed-in account in accountInfo; it is null when accountInfo is
        // unset.
        val staffId = (accountInfo.value as AccountInfo?)?.id
        val connector = accountConnector.requestChangeName(staffId, name)
        return requestApiOnLoading(activity, connector)
    }

    fun requestChangePhoto(activity: FragmentActivity?, body: MultipartBody.Part): MutableLiveData<Response<*>> {
        val staffId = (accountInfo.value as AccountInfo?)?.id
        val connector = accountConnector.requestChangePhoto(staffId, body)
        return requestApiOnLoading(activity, connector)
    }

    fun requestLogout(activity: FragmentActivity?): MutableLiveData<Response<*>> {
        return requestApiOnLoading(activity, accountConnector.requestLogout())
    }

    /**
     * Loads the memos filed under the lectures target for the selected event into selectMemos.
     * Passing true for isPull skips the loading indicator.
     */
    fun requestLectureMemoList(activity: FragmentActivity?, isPull: Boolean) {
        if (!isPull) {
            showLoading(activity)
        }

        val id = selectEvent.value?.id
        userConnector
            .requestMemoList("lectures", id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    transformMemos(response.body())
                }

                if (!isPull) {
                    hideLoading(activity, response, null)
                }
            }, { e ->
                e.printStackTrace()
                if (!isPull) {
                    hideLoading(activity, null, e)
                }
            })
    }

    fun requestAddMemo(
        activity: FragmentActivity?,
        memoId: Int?,
        memo: String?,
        imageIds: ArrayList<Int>?
    ): MutableLiveData<Response<*>> {
        // Uses the same lectures target as requestLectureMemoList, so added memos appear in that
        // list on the next load.
        return requestApiOnLoading(
            activity,
            userConnector.requestAddMemo("lectures", memoId, memo, imageIds)
        )
    }

    fun requestChangeMemo(
        activity: FragmentActivity?,
        memoId: Int,
        memo: String?,
        imageIds: ArrayList<Int>?
    ): MutableLiveData<Response<*>> {
        return requestApiOnLoading(
            activity,
            userConnector.requestChangeMemo(memoId, memo, imageIds)
        )
    }

    fun requestDeleteMemo(activity: FragmentActivity?, memoId: Int): MutableLiveData<Response<*>> {
        return requestApiOnLoading(
            activity,
            userConnector.requestDeleteMemo(memoId)
        )
    }

    /**
     * Maps memos to MemoInfo with parsed times, author staff, image URLs built from the
     * attachments, and roles. A null list leaves selectMemos untouched; an empty list posts an
     * empty one.
     */
    private fun transformMemos(memos: List<Memo>?) {
        if (memos != null) {
            val memoInfos = ArrayList<MemoInfo>()

            for (item in memos) {
                memoInfos.add(
                    MemoInfo(
                        item.id,
                        BaseUtil.getDateTime(item.created_at),
                        BaseUtil.getDateTime(item.updated_at),
                        item.staff?.id,
                        item.staff?.name,
                        item.memo,
                        ArrayList((item.attachments ?: arrayListOf()).map { SimpleInfo(it.id, BaseUtil.getInputImageUrl(it.image)) }),
                        item.roles
                    )
                )
            }

            selectMemos.postValue(memoInfos)
        }
    }

    /**
     * Turns each dash-separated date into a library Calendar whose scheme is set to its own text.
     * Entries with a null date or fewer than three parts are skipped. A null body posts nothing,
     * while an empty schemes list posts an empty map.
     */
    private fun transformLectureSchemes(body: LectureSchemeResponse?) {
        val schemeMap: MutableMap<String, com.haibin.calendarview.Calendar> = HashMap()

        if (body != null) {
            body.schemes.forEach {
                val dates = it.date?.split("-") ?: return@forEach
                if (dates.size < 3) {
                    return@forEach
                }

                val calendar = com.haibin.calendarview.Calendar()
                calendar.year = dates[0].toInt()
                calendar.month = dates[1].toInt()
                calendar.day = dates[2].toInt()
                // The scheme text is the calendar's own toString, the same string used as its map
                // key just below.
                val dot = calendar.run {
                    scheme = this.toString()
                    this
                }

                val calendarKey = calendar.toString()
                schemeMap[calendarKey] = dot
            }

            lectureSchemes.postValue(schemeMap)
        }
    }

    /**
     * Converts lectures to EventInfo and appends them to events, unless the signed-in staff may
     * not see them. Another staff's private lecture needs PrivateShow, and another staff's group
     * lecture needs GroupShow. Own lectures and lectures of any other type are always kept. For
     * example, another staff's group lecture without GroupShow is skipped.
     */
    private fun transformLectures(body: List<LectureV2>?) {
        if (body != null) {
            for (item in body) {
                val isMine =
                    BaseUtil.equal((accountInfo.value as AccountInfo?)?.id, item.staff?.id)
                val status = EventInfo.getType(item.type)
                // cancelDeadline is taken from the studio's private class setting for every
                // lecture type, not from the lecture itself.
                val lectureInfo = EventInfo(
                    id = item.id,
                    extraId = item.course_id,
                    staffId = item.staff?.id,
                    name = item.staff?.name,
                    title = item.title,
                    photoUrl = BaseUtil.getProfileImageUrl(item.staff?.image),
                    startDate = BaseUtil.getDateTime(item.start_on),
                    endDate = BaseUtil.getDateTime(item.end_on),
                    cancelDeadline = (studioInfo.value as StudioInfo?)?.privateClassLimit?.bookingCancelDeadline,
                    waitCount = item.waiting_trainee_limit,
                    maxCount = item.max_trainee,
                    minCount = item.min_trainee,
                    currentCount = item.current_trainee_count,
                    memo = "",
                    roomId = item.room?.id,
                    roomName = item.room?.name,
                    divisionId = item.course?.division_id,
                    type = status,
                    limit = LectureLimit(
                        bookingRuleType = EventInfo.getBookingRule(item),
                        cancelRuleType = EventInfo.getCancelRule(item),
                        autocloseDate = BaseUtil.getDateTime(item.autoclose_at),
                        changeDate = BaseUtil.getDateTime(item.daily_change_booking_end_at),
                        bookingStartDate = BaseUtil.getDateTime(item.booking_start_at),
                        bookingEndDate = BaseUtil.getDateTime(item.booking_end_at),
                        cancelStartDate = BaseUtil.getDateTime(item.booking_cancel_start_at),
                        cancelEndDate = BaseUtil.getDateTime(item.booking_cancel_end_at),
                        enterStartDate = BaseUtil.getDateTime(item.enter_start_at),
                        enterEndDate = BaseUtil.getDateTime(item.enter_end_at)
                    ),
                    isBookingOnly = item.is_booking_only
                )
                val accessProhibited =
                    status == EventInfo.Type.Private && !isMine && !havePermission(AccountInfo.StaffPermission.PrivateShow)
                if (!accessProhibited) {
                    val isUserProhibited =
                        status == EventInfo.Type.Group && !isMine && !havePermission(AccountInfo.StaffPermission.GroupShow)
                    if (isUserProhibited) {
                        continue
                    }

                    events.add(lectureInfo)
                }
            }
        }
    }

    /**
     * Appends one slot's conflicts to duplicateEventInfos. It skips lectures that end before the
     * current server time, and lectures of the course being edited, identified by courseId, so
     * that a course never conflicts with itself.
     */
    private fun transformDuplicateLectures(
        activity: FragmentActivity?,
        courseId: Int?,
        body: List<LectureV2>?
    ) {
        if (body != null) {
            // If a list is already held, it is mutated in place and then posted again, which is
            // how results from several slots add up.
            val lectureInfos = duplicateEventInfos.value ?: ArrayList()

            for (item in body) {
                val status = EventInfo.getType(item.type)
                // The server time is read again for each item; a null time keeps every lecture.
                val now = BaseUtil.getServerTime(activity)
                val endDate = BaseUtil.getDateTime(item.end_on)
                if (now?.after(endDate) == true) {
                    continue
                }

                if (courseId != null && item.course_id == courseId) {
                    continue
                }

                val lectureInfo = EventInfo(
                    id = item.id,
                    extraId = item.course_id,
                    staffId = item.staff?.id,
                    name = item.staff?.name,
                    title = item.title,
                    photoUrl = BaseUtil.getProfileImageUrl(item.staff?.image),
                    startDate = BaseUtil.getDateTime(item.start_on),
                    endDate = endDate,
                    cancelDeadline = (studioInfo.value as StudioInfo?)?.privateClassLimit?.bookingCancelDeadline,
                    waitCount = item.waiting_trainee_limit,
                    maxCount = item.max_trainee,
                    minCount = item.min_trainee,
                    currentCount = item.current_trainee_count,
                    memo = "",
                    roomId = item.room?.id,
                    roomName = item.room?.name,
                    divisionId = item.course?.division_id,
                    type = status,
                    limit = LectureLimit(
                        bookingRuleType = EventInfo.getBookingRule(item),
                        cancelRuleType = EventInfo.getCancelRule(item),
                        autocloseDate = BaseUtil.getDateTime(item.autoclose_at),
                        changeDate = BaseUtil.getDateTime(item.daily_change_booking_end_at),
                        bookingStartDate = BaseUtil.getDateTime(item.booking_start_at),
                        bookingEndDate = BaseUtil.getDateTime(item.booking_end_at),
                        cancelStartDate = BaseUtil.getDateTime(item.booking_cancel_start_at),
                        cancelEndDate = BaseUtil.getDateTime(item.booking_cancel_end_at),
                        enterStartDate = BaseUtil.getDateTime(item.enter_start_at),
                        enterEndDate = BaseUtil.getDateTime(item.enter_end_at)
                    ),
                    isBookingOnly = item.is_booking_only
                )

                lectureInfos.add(lectureInfo)
            }

            duplicateEventInfos.postValue(lectureInfos)
        }
    }

    /**
     * Appends counsels to events and posts the merged list. A counsel is kept only if its channel
     * is visit and the staff either has CounselShow or owns the counsel; every other counsel is
     * skipped. A null body posts nothing, which leaves the day's lectures unposted.
     */
    private fun transformCounsels(body: List<Counsel>?) {
        if (body != null) {
            for (item in body) {
                val isMine =
                    BaseUtil.equal((accountInfo.value as AccountInfo?)?.id, item.staff?.id)
                if (havePermission(AccountInfo.StaffPermission.CounselShow) || isMine) {
                    if (item.channel != "visit") {
                        continue
                    }
                } else {
                    continue
                }
                events.add(transformCounsel(item))
            }

            // Sorted by startDate in ascending order, so lectures and counsels interleave by time.
            if (events.size > 1) {
                events.sortWith { o1, o2 ->

                    val result = o1.startDate?.after(o2.startDate) == true
                    if (result) {
                        1
                    } else {
                        -1
                    }
                }
            }

            eventInfos.postValue(events)
        }
    }

    /**
     * Builds the EventInfo for a counsel. With a null counsel, the id is -1 and the phone an empty
     * string. Here extraId holds the member id, not a course id.
     */
    private fun transformCounsel(body: Counsel?): EventInfo {
        return EventInfo(
            photoUrl = BaseUtil.getProfileImageUrl(body?.staff?.image),
            id = body?.id ?: -1,
            extraId = body?.member_id,
            staffId = body?.staff?.id,
            name = body?.staff?.name,
            title = body?.name,
            startDate = BaseUtil.getDateTime(body?.start_on),
            endDate = BaseUtil.getDateTime(body?.end_on),
            memo = body?.contents,
            channel = body?.channel,
            phone = body?.phone ?: "",
            type = EventInfo.Type.Counsel,
            isBookingOnly = false
        )
    }

    /**
     * Rebuilds the selected lecture from a detail response, turns every booking that is not
     * cancelled into a UserTicketInfo, and posts the result to selectEvent. A null body posts
     * nothing.
     */
    private fun transformLectureInfo(ctx: Context?, body: LectureV2?) {
        if (body != null) {
            val bookings = ArrayList<UserTicketInfo>()
            var waitCount = 0

            // Waiting bookings are numbered 1, 2, 3 in response order. For example, booked,
            // waiting, waiting gives waitNumber null, 1 and 2; cancelled bookings take no number.
            body.bookings?.forEach { booking ->
                val status = UserTicketInfo.getStatus(booking.status)
                if (status != UserTicketInfo.Status.Cancel) {
                    // The week and month limits count as reached only when the limit is above 0
                    // and the booking count has reached it. A weekly limit of 2 with 2 bookings
                    // gives isWeekLimit true; a limit of 0 always gives false.
                    bookings.add(
                        UserTicketInfo(
                            id = booking.member?.id ?: -1,
                            ticketId = booking.userTicket.id,
                            studioId = (studioInfo.value as StudioInfo?)?.id,
                            studioUserId = booking.member?.id,
                            accountId = if (booking.member?.has_user_account == true) {
                                // accountId is set only when the member has a user account;
                                // otherwise it stays null.
                                booking.member.account_id
                            } else {
                                null
                            },
                            name = booking.member?.name,
                            phone = booking.member?.mobile,
                            email = booking.member?.email,
                            grade = booking.member?.user_grade?.run { SimpleInfo(id, name) },
                            tickets = arrayListOf(getTicket(ctx, booking.userTicket)),
                            photoUrl = BaseUtil.getProfileImageUrl(booking.member?.avatars),
                            bookingId = booking.id,
                            status = status,
                            waitNumber = if (status == UserTicketInfo.Status.Waiting) {
                                ++waitCount
                            } else {
                                null
                            },

                            resisterDate = BaseUtil.getDateTime(booking.member?.registered_at),
                            gender = booking.member?.gender,
                            birthday = BaseUtil.getDate(booking.member?.birthday),
                            address = booking.member?.address,
                            addressDetail = booking.member?.detail_address,
                            memo = booking.member?.memo,
                            dailyDayBookingCount = booking.userTicket.member_daily_booking_count,
                            dailyTicketBookingCount = booking.userTicket.ticket_daily_booking_count,
                            isWeekLimit = booking.userTicket.booking_limit_per_week > 0 && booking.userTicket.ticket_week_booking_count >= booking.userTicket.booking_limit_per_week,
                            isMonthLimit = booking.userTicket.booking_limit_per_month > 0 && booking.userTicket.ticket_month_booking_count >= booking.userTicket.booking_limit_per_month
                        )
                    )
                }
            }

            // Uses the same field mapping as transformLectures, plus the filtered bookings.
            val eventInfo = EventInfo(
                id = body.id,
                extraId = body.course_id,
                staffId = body.staff?.id,
                name = body.staff?.name,
                title = body.title,
                photoUrl = BaseUtil.getProfileImageUrl(body.staff?.image),
                startDate = BaseUtil.getDateTime(body.start_on),
                endDate = BaseUtil.getDateTime(body.end_on),
                cancelDeadline = (studioInfo.value as StudioInfo?)?.privateClassLimit?.bookingCancelDeadline,
                waitCount = body.waiting_trainee_limit,
                maxCount = body.max_trainee,
                minCount = body.min_trainee,
                currentCount = body.current_trainee_count,
                memo = "",
                roomId = body.room?.id,
                roomName = body.room?.name,
                divisionId = body.course?.division_id,
                type = EventInfo.getType(body.type),
                bookings = bookings,
                limit = LectureLimit(
                    bookingRuleType = EventInfo.getBookingRule(body),
                    cancelRuleType = EventInfo.getCancelRule(body),
                    autocloseDate = BaseUtil.getDateTime(body.autoclose_at),
                    changeDate = BaseUtil.getDateTime(body.daily_change_booking_end_at),
                    bookingStartDate = BaseUtil.getDateTime(body.booking_start_at),
                    bookingEndDate = BaseUtil.getDateTime(body.booking_end_at),
                    cancelStartDate = BaseUtil.getDateTime(body.booking_cancel_start_at),
                    cancelEndDate = BaseUtil.getDateTime(body.booking_cancel_end_at),
                    enterStartDate = BaseUtil.getDateTime(body.enter_start_at),
                    enterEndDate = BaseUtil.getDateTime(body.enter_end_at)
                ),
                isBookingOnly = body.is_booking_only
            )

            selectEvent.postValue(eventInfo)
        }
    }

    /**
     * Clears the editing start and end before passing the course to the listener, so the next
     * course edit starts without the previous event's times.
     */
    private fun transformCourseInfo(
        listener: OnRequestProccesListener?,
        body: CourseResponse?
    ) {
        startTime = null
        endTime = null

        listener?.onDone(body?.course)
    }

    /**
     * Builds the trainee candidate list for requestMyUserList from ticket rows. A null body leaves
     * myUsers unchanged; an empty body posts an empty list.
     */
    private fun transformManageUserList(
        ctx: Context?,
        body: List<UserTicketV2>?,
        count: Int?,
        date: String?,
        allowDuplicate: Boolean
    ) {
        val memebrs = ArrayList<UserTicketInfo>()

        if (body != null) {
            for (item in body) {
                // The grade is kept only when the member has a user_grade.
                val userRank = if (item.member.user_grade != null) {
                    SimpleInfo(item.member.user_grade.id, item.member.user_grade.name)
                } else {
                    null
                }

                // With allowDuplicate, every ticket row becomes its own entry, so a member with
                // two tickets appears twice.
                if (allowDuplicate) {
                    val dst = UserTicketInfo(
                        item.member.id,
                        item.id,
                        studioId = item.studio_id,
                        studioUserId = item.member.id,
                        accountId = if (item.member.has_user_account == true) {
                            item.member.account_id
                        } else {
                            null
                        },
                        name = item.member.name,
                        phone = item.member.mobile,
                        email = item.member.email,
                        grade = userRank,
                        tickets = arrayListOf(getTicket(ctx, item)),
                        photoUrl = BaseUtil.getProfileImageUrl(item.member.avatars),
                        bookingId = null,
                        status = UserTicketInfo.Status.Etc,
                        waitNumber = null,
                        resisterDate = BaseUtil.getDateTime(item.member.registered_at),
                        gender = item.member.gender,
                        birthday = BaseUtil.getDate(item.member.birthday),
                        address = item.member.address,
                        addressDetail = item.member.detail_address,
                        memo = item.member.memo,
                        dailyDayBookingCount = item.member_daily_booking_count,
                        dailyTicketBookingCount = item.ticket_daily_booking_count,
                        isWeekLimit = item.booking_limit_per_week > 0 && item.ticket_week_booking_count >= item.booking_limit_per_week,
                        isMonthLimit = item.booking_limit_per_month > 0 && item.ticket_month_booking_count >= item.booking_limit_per_month
                    )

                    // When a count or date is given, rows are filtered against selectUserInfos. A
                    // null selection skips the row through the elvis continue, and an already
                    // selected user is dropped unless its first ticket is shared. contains relies
                    // on UserTicketInfo equality.
                    if (count != null || date != null) {
                        val selectUser =
                            selectUserInfos.value?.contains(dst) ?: continue
                        val isShare =
                            dst.tickets?.get(0)?.isShare ?: false
                        // Already selected users stay listed only for shared tickets
                        if (selectUser &&
                            !isShare
                        ) {
                            continue
                        }

                        memebrs.add(dst)
                    } else {
                        memebrs.add(dst)
                    }
                } else {
                    // Without allowDuplicate, rows are merged by member id: the first row creates
                    // the entry, and later rows of the same member add their ticket to it.
                    val dst = memebrs.firstOrNull { user ->
                        user.id == item.member.id
                    }

                    if (dst == null) {
                        val newDst = UserTicketInfo(
                            item.member.id,
                            item.id,
                            studioId = item.studio_id,
                            studioUserId = item.member.id,
                            accountId = if (item.member.has_user_account == true) {
                                item.member.account_id
                            } else {
                                null
                            },
                            name = item.member.name,
                            phone = item.member.mobile,
                            email = item.member.email,
                            grade = userRank,
                            tickets = arrayListOf(getTicket(ctx, item)),
                            photoUrl = BaseUtil.getProfileImageUrl(item.member.avatars),
                            bookingId = null,
                            status = UserTicketInfo.Status.Etc,
                            waitNumber = null,
                            resisterDate = BaseUtil.getDateTime(item.member.registered_at),
                            gender = item.member.gender,
                            birthday = BaseUtil.getDate(item.member.birthday),
                            address = item.member.address,
                            addressDetail = item.member.detail_address,
                            memo = item.member.memo,
                            dailyDayBookingCount = item.member_daily_booking_count,
                            dailyTicketBookingCount = item.ticket_daily_booking_count,
                            isWeekLimit = item.booking_limit_per_week > 0 && item.ticket_week_booking_count >= item.booking_limit_per_week,
                            isMonthLimit = item.booking_limit_per_month > 0 && item.ticket_month_booking_count >= item.booking_limit_per_month
                        )

                        // In this branch a null selection adds nothing, and a selected user is
                        // dropped whether or not its ticket is shared.
                        if (count != null || date != null) {
                            val selectUser = selectUserInfos.value

                            if (selectUser != null && !selectUser.contains(newDst)) {
                                memebrs.add(newDst)
                            }
                        } else {
                            memebrs.add(newDst)
                        }
                    } else if (dst.tickets != null) {
                        // Same member: collect the ticket into the existing entry
                        dst.tickets?.add(getTicket(ctx, item))
                    }
                }
            }

            // Sorted by member id, ascending. Subtracting 1 on both sides does not change the
            // order.
            if (memebrs.size > 1) {
                memebrs.sortWith { o1, o2 ->
                    when {
                        o1.id.minus(1) < o2.id.minus(1) -> -1
                        o1.id.minus(1) == o2.id.minus(1) -> 0
                        else -> 1
                    }
                }
            }

            myUsers.postValue(memebrs)
        }
    }

    /**
     * Variant used for group candidates: one entry per ticket row, with no merging, filtered the
     * same way as the allowDuplicate branch of the other overload.
     */
    private fun transformManageUserList(
        ctx: Context?,
        body: ArrayList<UserTicketV2>?,
        count: Int?,
        date: String?
    ) {
        val memebrs = ArrayList<UserTicketInfo>()

        if (body != null) {
            for (item in body) {
                val userRank = if (item.member.user_grade != null) {
                    SimpleInfo(item.member.user_grade.id, item.member.user_grade.name)
                } else {
                    null
                }

                val dst = UserTicketInfo(
                    item.member.id,
                    item.id,
                    studioId = item.studio_id,
                    studioUserId = item.member.id,
                    accountId = if (item.member.has_user_account == true) {
                        item.member.account_id
                    } else {
                        null
                    },
                    name = item.member.name,
                    phone = item.member.mobile,
                    email = item.member.email,
                    grade = userRank,
                    tickets = arrayListOf(getTicket(ctx, item)),
                    photoUrl = BaseUtil.getProfileImageUrl(item.member.avatars),
                    bookingId = null,
                    status = UserTicketInfo.Status.Etc,
                    waitNumber = null,
                    resisterDate = BaseUtil.getDateTime(item.member.registered_at),
                    gender = item.member.gender,
                    birthday = BaseUtil.getDate(item.member.birthday),
                    address = item.member.address,
                    addressDetail = item.member.detail_address,
                    memo = item.member.memo,
                    dailyDayBookingCount = item.member_daily_booking_count,
                    dailyTicketBookingCount = item.ticket_daily_booking_count,
                    isWeekLimit = item.booking_limit_per_week > 0 && item.ticket_week_booking_count >= item.booking_limit_per_week,
                    isMonthLimit = item.booking_limit_per_month > 0 && item.ticket_month_booking_count >= item.booking_limit_per_month

                )

                if (count != null || date != null) {
                    // A null selection skips the row, and a selected user stays only when its
                    // first ticket is shared.
                    val selectUser =
                        selectUserInfos.value ?: continue
                    val isShare =
                        dst.tickets?.get(0)?.isShare ?: false
                    if (selectUser.contains(dst) &&
                        !isShare
                    ) {
                        continue
                    }

                    memebrs.add(dst)
                } else {
                    memebrs.add(dst)
                }
            }

            if (memebrs.size > 1) {
                // Sorted by memberId, as the other overload; members without an app account have no accountId.
                memebrs.sortWith { o1, o2 ->
                    o1.id.compareTo(o2.id)
                }
            }

            myUsers.postValue(memebrs)
        }
    }

    /**
     * Builds manageManagers from the staff response. A null body posts nothing.
     */
    private fun transformManagerList(
        body: LectureManagersResponse?,
        mManagerData: MutableLiveData<ArrayList<ManagerInfo>>?,
        mType: LectureManagerFragment.PageType?
    ) {
        val items = ArrayList<ManagerInfo>()

        if (body != null) {
            for (item in body.staffs) {
                val manager = ManagerInfo(
                    item.id,
                    item.profile?.name,
                    BaseUtil.getProfileImageUrl(item.avatars?.getOrNull(0)?.image)
                )

                // Staff already in mManagerData are left out, so the list offers only staff who
                // have not been picked.
                val isContainManager = (mManagerData?.value ?: arrayListOf()).any {
                    BaseUtil.equal(it.id, item.id)
                }
                if (isContainManager) {
                    continue
                }

                val isMine =
                    BaseUtil.equal(manager.id, (accountInfo.value as AccountInfo?)?.id)

                // For each create or modify page type, the signed-in staff is hidden when holding
                // the general permission but not the matching My variant. For example,
                // PrivateCreate true with MyPrivateCreate false removes only the signed-in staff's
                // own entry. Other staff are unaffected, and other page types hide no one.
                val isProhibited =
                    when (mType) {
                        LectureManagerFragment.PageType.PrivateLectureCreate -> {
                            val hasPermission =
                                havePermission(AccountInfo.StaffPermission.PrivateCreate)
                            val hasMyPermission =
                                havePermission(AccountInfo.StaffPermission.MyPrivateCreate)
                            isMine && hasPermission && !hasMyPermission
                        }
                        LectureManagerFragment.PageType.PrivateLectureModify -> {
                            val hasPermission =
                                havePermission(AccountInfo.StaffPermission.PrivateModify)
                            val hasMyPermission =
                                havePermission(AccountInfo.StaffPermission.MyPrivateModify)
                            isMine && hasPermission && !hasMyPermission
                        }

                        LectureManagerFragment.PageType.GroupLectureCreate -> {
                            val hasPermission =
                                havePermission(AccountInfo.StaffPermission.GroupCreate)
                            val hasMyPermission =
                                havePermission(AccountInfo.StaffPermission.MyGroupCreate)
                            isMine && hasPermission && !hasMyPermission
                        }

                        LectureManagerFragment.PageType.GroupLectureModify -> {
                            val hasPermission =
                                havePermission(AccountInfo.StaffPermission.GroupModify)
                            val hasMyPermission =
                                havePermission(AccountInfo.StaffPermission.MyGroupModify)
                            isMine && hasPermission && !hasMyPermission
                        }

                        else -> false
                    }

                if (isProhibited) {
                    continue
                }

                items.add(manager)
            }

            if (items.size > 1) {
                // The ids are force-unwrapped, so every ManagerInfo placed in this list needs a
                // non-null id.
                items.sortWith { o1, o2 -> o1.id!!.compareTo(o2.id!!) }
            }

            manageManagers.postValue(items)
        }
    }

    /**
     * Builds manageRooms from the room response; a null body posts nothing.
     */
    private fun transformRoomList(
        body: ArrayList<Room>?,
        mType: LectureRoomFragment.PageType?
    ) {
        val items = ArrayList<SimpleInfo>()

        if (body != null) {
            for (item in body) {
                // The selected room is left out of the list and posted again with the server's
                // name, so the selection shows the current data.
                val selectId = selectRoom.value?.id
                if (selectId != null && selectId == item.id) {
                    selectRoom.postValue(item.run { SimpleInfo(id, name) })
                    continue
                }

                items.add(item.run { SimpleInfo(id, name) })
            }

            // Keep the lecture's current room selectable
            if (mType != LectureRoomFragment.PageType.GroupClass) {
                // The event's room is appended, using its stored roomName, when it is neither the
                // selected room nor among the returned rooms.
                val mItem = selectEvent.value
                if (mItem?.roomId != null) {
                    val selectId = selectRoom.value?.id
                    val equal = selectId == mItem.roomId
                    if (!equal && items.none { it.id == mItem.roomId }) {
                        items.add(mItem.run { SimpleInfo(roomId!!, roomName) })
                    }
                }
            }

            // Sorted by room id in ascending order; subtracting 1 on both sides keeps the same
            // order.
            if (items.size > 1) {
                items.sortWith { o1, o2 ->
                    when {
                        o1.id!!.minus(1) < o2.id!!.minus(1) -> -1
                        o1.id.minus(1) == o2.id.minus(1) -> 0
                        else -> 1
                    }
                }
            }
            manageRooms.postValue(items)
        }
    }

    /**
     * Builds manageDivision from the division response, leaving out ids already in selectDivision,
     * so only unselected divisions are offered.
     */
    private fun transformTagList(body: ArrayList<Division>?) {
        if (body != null) {
            val items = ArrayList<SimpleInfo>()

            for (item in body) {
                val isDuplicated = (selectDivision.value ?: arrayListOf()).any {
                    BaseUtil.equal(it.id, item.id)
                }
                if (isDuplicated) {
                    continue
                }

                items.add(item.run { SimpleInfo(id, title) })
            }

            if (items.size > 1) {
                items.sortWith { o1, o2 ->
                    when {
                        o1.id!!.minus(1) < o2.id!!.minus(1) -> -1
                        o1.id.minus(1) == o2.id.minus(1) -> 0
                        else -> 1
                    }
                }
            }
            manageDivision.postValue(items)
        }
    }

    /**
     * Turns a UserTicketV2 into a TicketInfo. Counts and dates come from the ticket, while
     * studioName, private interval, booking limits and classLimit come from the current
     * studioInfo. The raw row is kept in data.
     */
    private fun getTicket(ctx: Context?, data: UserTicketV2): TicketInfo {
        val nowTime = BaseUtil.getServerTime(ctx)
        // Valid until the last millisecond of the expiry day
        val expireDate = BaseUtil.getDate(data.expire_at)?.apply { time += 86399999 }
        // A ticket is marked expired when no coupons remain or the server time is past the end of
        // its expiry day. For example, remaining_coupon 0 marks it expired even before that day.
        val isDisabled = data.remaining_coupon <= 0 || nowTime.after(expireDate)
        val classType = TicketInfo.getClassType(data.ticket?.available_class_type)

        return TicketInfo(
            id = data.id.toInt(),
            studioId = data.studio_id,
            studioName = (studioInfo.value as StudioInfo?)?.name,
            title = data.ticket?.title,
            availableCnt = data.remaining_coupon,
            reservationCnt = data.usable_coupon,
            availableCancelCnt = data.remaining_cancel,
            maxCnt = data.max_coupon,
            maxCancel = data.max_cancel,
            maxPerson = 0,
            weekLimit = data.booking_limit_per_week,
            monthLimit = data.booking_limit_per_month,
            changeLimit = data.ticket?.daily_booking_change_limit ?: 0,
            changeCount = 0,
            autoLectureCount = data.ticket?.use_weekly_auto_coupon_balance ?: 0,
            privateTimeInterval = (studioInfo.value as StudioInfo?)?.privateInterval,
            reservationLimitDay = (studioInfo.value as StudioInfo?)?.bookingLimitDayTerm,
            classPeriod = 0,
            isShare = data.is_shared == 1,
            bookingLimitDate = BaseUtil.getDate((studioInfo.value as StudioInfo?)?.bookingLimitDate),
            startDate = BaseUtil.getDate(data.availability_start_at),
            endDate = expireDate,
            isHolding = data.is_holding,
            holdStartDate = BaseUtil.getDate(data.now_holding?.start_on),
            holdEndDate = BaseUtil.getDate(data.now_holding?.end_on)?.apply {
                // The holding end also moves forward 86,399,999 ms, which is 24 × 3,600,000 − 1,
                // the last millisecond of that day.
                time += 86399999
            },
            isActive = data.active,
            isExpire = isDisabled,
            isShowCancel = data.is_show_cancel_count == true,
            type = TicketInfo.getType(data.ticket?.type),
            classType = classType,
            classLimit = (studioInfo.value as StudioInfo?)?.getClassLimit(classType),
            stuidoType = StudioType.Pilates,
            data = data
        )
    }

    /**
     * Prepares private lecture or counsel creation. It resets the count, sets startTime and
     * endTime on the day of current using the two pickers' hour and minute, and empties the
     * selected users. Seconds and milliseconds stay those of current.
     */
    fun initCreateData(current: Date, startPicker: TimePicker, endPicker: TimePicker) {
        selectCount.postValue(null)

        startTime = Calendar.getInstance().apply {
            time = current
            set(Calendar.HOUR_OF_DAY, startPicker.currentHour)
            set(Calendar.MINUTE, startPicker.currentMinute)
        }
        endTime = Calendar.getInstance().apply {
            time = current
            set(Calendar.HOUR_OF_DAY, endPicker.currentHour)
            set(Calendar.MINUTE, endPicker.currentMinute)
        }
        selectUserInfos.postValue(ArrayList())
    }

    /**
     * Clears all group course editing state. The selected users and managers are set to empty
     * lists, the schedules to an empty list, and the rest to null, so creation starts from studio
     * defaults.
     */
    fun initGroupCreateData() {
        startTime = null
        endTime = null
        selectUserInfos.postValue(ArrayList())
        waitCount.postValue(null)
        maxCount.postValue(null)
        minCount.postValue(null)
        selectRoom.postValue(null)
        selectManagerInfos.postValue(ArrayList())
        selectDivision.postValue(null)
        selectClassLimit.postValue(null)
        scheduleInfos.postValue(arrayListOf())
        scheduleRange.postValue(null)
    }

    /**
     * Copies the selected lecture into the editing fields before a modify screen. The sole picked
     * manager is the event's staff, or id -1 when it has none, and missing start or end dates fall
     * back to the current time.
     */
    fun initModifyLecture() {
        selectEvent.value?.let {
            selectManagerInfos.postValue(
                arrayListOf(
                    ManagerInfo(it.staffId ?: -1, it.name, it.photoUrl)
                )
            )
            if (it.roomId != null) {
                // Set synchronously with value, unlike the posted fields, so selectRoom can be
                // read right after this call. It is left as it was when the event has no room.
                selectRoom.value = SimpleInfo(it.roomId, it.roomName)
            }
            lectureName.postValue(it.title)
            selectCount.postValue(it.maxCount)
            minCount.postValue(it.minCount)
            maxCount.postValue(it.maxCount)
            waitCount.postValue(it.waitCount)
            selectUserInfos.postValue(it.bookings)
            isBookingOnly.postValue(if (it.isBookingOnly == true) 1 else 0)

            startTime = Calendar.getInstance().apply {
                time = it.startDate ?: Date()
            }
            endTime = Calendar.getInstance().apply {
                time = it.endDate ?: Date()
            }
            selectLectureLimit.postValue(it.limit)
        }
    }

    /**
     * Copies the selected counsel's staff and times into the editing fields. Missing dates fall
     * back to the current time.
     */
    fun initModifyCounsel() {
        selectEvent.value?.let {
            selectManagerInfos.postValue(
                arrayListOf(
                    ManagerInfo(it.staffId ?: -1, it.name, it.photoUrl)
                )
            )

            startTime = Calendar.getInstance().apply {
                time = it.startDate ?: Date()
            }
            endTime = Calendar.getInstance().apply {
                time = it.endDate ?: Date()
            }
        }
    }

    /**
     * Returns true only when endTime is strictly after startTime; a null time or equal times give
     * false. With isInit, a selected room is cleared and the user is told why, since the room was
     * chosen for the old time range.
     */
    fun isAvailableTime(activity: FragmentActivity?, isInit: Boolean): Boolean {
        if (isInit) {
            if (selectRoom.value != null) {
                BaseUtil.showAlertDialog(activity, null, R.string.error_init_room_desc)
                selectRoom.postValue(null)
            }
        }

        if (endTime?.after(startTime) == true) {
            return true
        }

        return false
    }

    /**
     * Moves a user out of the candidate list into the selection. Users with a shared first ticket
     * are never removed, so they stay available for further selection.
     */
    fun addUser(userTicket: UserTicketInfo) {
        val tickets = userTicket.tickets?.firstOrNull()
        if (tickets?.isShare == true) {
            return
        }

        myUsers.value?.remove(userTicket)
        myUsers.postValue(myUsers.value)
    }

    /**
     * Puts a deselected user back into the candidate list. Users with a shared first ticket are
     * skipped, since they were never removed.
     */
    fun removeUser(userTicket: UserTicketInfo) {
        val tickets = userTicket.tickets?.firstOrNull()
        if (tickets?.isShare == true) {
            return
        }

        val myUserInfos = myUsers.value
        myUserInfos?.add(userTicket)
        if (myUserInfos != null) {
            if (myUserInfos.size > 1) {
                // compareValues puts users with a null accountId before the others, so this order
                // differs from the member id order used when loading.
                myUserInfos.sortWith { o1, o2 ->
                    compareValues(o1.accountId, o2.accountId)
                }
            }
        }
        myUsers.postValue(myUserInfos)
    }

    /**
     * Removes the picked manager from the candidates and posts the same list again.
     */
    fun addManager(member: ManagerInfo) {
        val managerInfos = manageManagers.value
        managerInfos?.remove(member)
        manageManagers.postValue(managerInfos)
    }

    /**
     * Returns a manager to the candidates and restores id order; the id is force-unwrapped, so it
     * must be non-null.
     */
    fun removeManager(member: ManagerInfo) {
        val managerInfos = manageManagers.value
        managerInfos?.add(member)
        if (managerInfos != null) {
            if (managerInfos.size > 1) {
                managerInfos.sortWith { o1, o2 ->
                    o1.id!!.compareTo(o2.id!!)
                }
            }
        }
        manageManagers.postValue(managerInfos)
    }

    /**
     * Removes the picked room from the candidates and restores id order. A null room changes
     * nothing.
     */
    fun addRoom(simple: SimpleInfo?) {
        val roomInfos = manageRooms.value
        roomInfos?.remove(simple)
        if (roomInfos != null) {
            if (roomInfos.size > 1) {
                roomInfos.sortWith { o1, o2 ->
                    o1.id!!.compareTo(o2.id!!)
                }
            }
        }
        manageRooms.postValue(roomInfos)
    }

    /**
     * Returns a room to the candidates in id order; a null room leaves the list unposted.
     */
    fun removeRoom(simple: SimpleInfo?) {
        if (simple != null) {
            val roomInfos = manageRooms.value
            roomInfos?.add(simple)
            if (roomInfos != null) {
                if (roomInfos.size > 1) {
                    roomInfos.sortWith { o1, o2 ->
                        o1.id!!.compareTo(o2.id!!)
                    }
                }
            }
            manageRooms.postValue(roomInfos)
        }
    }

    /**
     * Removes the picked division from the candidates and restores id order.
     */
    fun addTag(tag: SimpleInfo?) {
        val tagInfos = manageDivision.value
        tagInfos?.remove(tag)
        if (tagInfos != null) {
            if (tagInfos.size > 1) {
                tagInfos.sortWith { o1, o2 ->
                    o1.id!!.compareTo(o2.id!!)
                }
            }
        }
        manageDivision.postValue(tagInfos)
    }

    /**
     * Returns a division to the candidates. Unlike removeRoom, a null tag still re-sorts and posts
     * the list.
     */
    fun removeTag(tag: SimpleInfo?) {
        val tagInfos = manageDivision.value
        if (tag != null) {
            tagInfos?.add(tag)
        }
        if (tagInfos != null) {
            if (tagInfos.size > 1) {
                tagInfos.sortWith { o1, o2 ->
                    o1.id!!.compareTo(o2.id!!)
                }
            }
        }
        manageDivision.postValue(tagInfos)
    }

    /**
     * Passes only when at least one slot exists and no slot starts after its end. A slot with
     * equal start and end passes.
     */
    fun checkScheduleTime(): Boolean {
        val schedules = scheduleInfos.value ?: arrayListOf()
        var isValied = schedules.size > 0
        for (schdule in schedules) {
            if (schdule.start.after(schdule.end)) {
                isValied = false
            }
        }

        return isValied
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun unSubscribeViewModel() {
    }
}
