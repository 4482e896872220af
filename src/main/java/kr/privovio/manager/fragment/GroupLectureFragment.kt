/*
 * Runs one form for three jobs, picked by the static mType: creating a group lesson, changing one
 * scheduled lecture of it, or changing the whole class. Form values live in LiveData on a
 * LectureViewModel. Text watchers, pickers, calendar callbacks and child fragments write into it,
 * and observers repaint labels and rerun a mode check that colours or flags the save button.
 * newInstance must set the static state first; onCreate builds the view model; onActivityCreated
 * runs initUI and then observeData; onDetach clears it all. saveAction sends each mode to its own
 * request, and success ends in updateHomeData.
 */
package kr.privovio.manager.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.TimePicker
import android.widget.Toast
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import java.util.ArrayList
import java.util.Date
import kr.privovio.manager.R
import kr.privovio.manager.activity.BaseActivity
import kr.privovio.manager.anko.custom.ClassLimitPickerUI
import kr.privovio.manager.anko.custom.LectureLimitPickerUI
import kr.privovio.manager.anko.view.GroupLectureUI
import kr.privovio.manager.data.ClassLimit
import kr.privovio.manager.data.LectureLimit
import kr.privovio.manager.data.ManagerInfo
import kr.privovio.manager.data.MemoInfo
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.data.StudioInfo
import kr.privovio.manager.data.WeekDayScheduleInfo
import kr.privovio.manager.data.response.Course
import kr.privovio.manager.data.response.Schedule
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource

/**
 * Implements the calendar view's month-change and select callbacks. The date grid in the form then
 * updates the title label and moves the start and end dates held in the view model.
 */
class GroupLectureFragment() : BaseFragment(),
    CalendarView.OnMonthChangeListener, CalendarView.OnCalendarSelectListener {

    /**
     * Picks which rows initUI shows, which check (checkCreate, checkModify or checkClass) the
     * listeners run, and which request saveAction sends.
     */
    enum class PageType {
        /**
         * 신규 그룹레슨을 만들 때 사용하는 구분값
         */
        Create,

        /**
         * 그룹 레슨의 수업만 수정하는 경우
         */
        LectureModify,

        /**
         * 그룹 반 전체 수정하는 경우
         */
        ClassModify,

        /**
         * Any mode with no handling of its own. initUI closes the screen with onBackPressed, and
         * saveAction does the same.
         */
        Etc
    }

    /**
     * Kept in the companion, not in arguments, so every instance and every recreated fragment
     * reads the values from the latest newInstance call. initUI and the listeners read mType on
     * each event.
     */
    companion object {
        /**
         * 달력뷰에서 현재 선택된 날짜정보
         */
        var mSelectedCalendar: Calendar? = null

        /**
         * 현재 페이지의 구분값
         */
        var mType: PageType? = null

        /**
         * Must be called before the fragment is shown, because initUI branches on mType. The
         * calendar passed in is stored by reference; in LectureModify mode initUI later writes the
         * event's start date into that same object. The fragment enters sliding from the end edge
         * and exits toward the start edge.
         */
        fun newInstance(selectedCalendar : Calendar, type : PageType) : GroupLectureFragment {
            mType = type
            mSelectedCalendar = selectedCalendar
            val data = GroupLectureFragment()
            data.enterTransition =
                createTransitionAnimation(Slide(Gravity.END))
            data.exitTransition =
                createTransitionAnimation(Slide(Gravity.START))
            return data
        }
    }

    /**
     * 선택된 수업정보
     */
    private var mCourse: Course? = null

    /**
     * 그룹레슨 수업 변경사항 트래킹을 위한 변수
     */
    private var mOriginLimit: ClassLimit? = null

    /**
     * Date from the previous onCalendarSelect call. onCalendarSelect compares against it so the
     * time availability check is skipped on the first selection and when the same date is reported
     * again.
     */
    private var prevCalendar: Calendar? = null

    /**
     * Built when the fragment is constructed and handed to setAnko; onCreateView returns mView
     * instead of inflating a layout.
     */
    var mAnkoUI: GroupLectureUI = setAnko(GroupLectureUI())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model must exist before onActivityCreated, because initUI and observeData cast
        // and read it straight away.
        initViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the view that was prepared in advance; the inflater and container are not used.
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initUI runs first so the mode setup seeds the view model before observeData attaches
        // observers. LiveData observers then receive the values current when they start.
        initUI()
        observeData()
    }

    override fun onDetach() {
        // Each form LiveData loses this fragment's observers and is reset to null with postValue,
        // so the next screen using the same view model does not see this form's values. The count
        // observers in observeData return early on null. modifyFlag, lectureName and isBookingOnly
        // are not reset here.
        with(mViewModel as LectureViewModel) {
            waitCount.removeObservers(this@GroupLectureFragment)
            waitCount.postValue(null)
            maxCount.removeObservers(this@GroupLectureFragment)
            maxCount.postValue(null)
            minCount.removeObservers(this@GroupLectureFragment)
            minCount.postValue(null)
            selectRoom.removeObservers(this@GroupLectureFragment)
            selectRoom.postValue(null)
            selectManagerInfos.removeObservers(this@GroupLectureFragment)
            selectManagerInfos.postValue(null)
            selectDivision.removeObservers(this@GroupLectureFragment)
            selectDivision.postValue(null)
            selectClassLimit.removeObservers(this@GroupLectureFragment)
            selectClassLimit.postValue(null)
            selectLectureLimit.removeObservers(this@GroupLectureFragment)
            selectLectureLimit.postValue(null)
            scheduleInfos.removeObservers(this@GroupLectureFragment)
            scheduleInfos.postValue(null)
            scheduleRange.removeObservers(this@GroupLectureFragment)
            scheduleRange.postValue(null)
        }
        super.onDetach()
    }

    private fun initViewModel() {
        // Gets a LectureViewModel keyed to this fragment through ViewModelFactory.
        mViewModel = ViewModelProviders.of(
            this, ViewModelFactory((this))
        ).get(LectureViewModel::class.java)
        // Registers the view model as a lifecycle observer of this fragment so it receives its
        // lifecycle events. The cast throws if the view model does not implement
        // LifecycleObserver.
        mViewModel?.let {
            this.lifecycle.addObserver(it as LifecycleObserver)
        }
    }

    private fun initUI() {
        // Watches the minimum-count field. The field's tag holds the last confirmed minimum.
        // Example with max 4 and tag 2: typing 3 opens a dialog; Confirm stores 3 in the tag and
        // in minCount, and Cancel writes 2 back. Typing 6 is clamped: the text becomes 4 and
        // minCount becomes 4. That setText runs this watcher again with 4, which then differs from
        // the tag and opens the dialog.
        val minTextWatcher = object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if(s.isNotEmpty()) {
                    // Strips one leading zero, for example "05" becomes "5". It returns at once
                    // because setText runs this watcher again with the stripped text, and that
                    // second pass does the real work.
                    if(s.startsWith("0") && s.length > 1) {
                        mAnkoUI.mMinCount.setText(s.subSequence(1, s.length).toString())
                        return
                    }
                    // Text that is not a number counts as 0.
                    val count = s.toString().toIntOrNull() ?: 0
                    val currentCount = mAnkoUI.mMinCount.tag?: 0
                    // A zero count, or a count equal to the confirmed tag, ends the pass with no
                    // dialog and no mode check. This is how the re-entry after Cancel or after a
                    // confirmed value stops.
                    if(count <= 0 || count == currentCount) {
                        return
                    }
                    // A missing maximum counts as 0, so any positive minimum is clamped to 0. The
                    // re-entry with "0" then returns at the zero test.
                    val maxTrainee = (mViewModel as LectureViewModel).maxCount.value?: 0
                    if(count > maxTrainee) {
                        mAnkoUI.mMinCount.setText(maxTrainee.toString())
                        mAnkoUI.mMinCount.setSelection(maxTrainee.toString().length)
                        (mViewModel as LectureViewModel).minCount.value = maxTrainee
                    }
                    else if(currentCount != count && mAnkoUI.mMinCount.tag != count) {
                        // The dialog is only built while the fragment has a context.
                        context?.let { context ->
                            context.alert {
                                titleResource = R.string.dialog_min_warning_label
                                messageResource = R.string.alert_lec_min
                                positiveButton(R.string.label_confirm) {
                                    // The tag is stored before minCount, so the text change that
                                    // minCount's observers may cause meets an equal tag and stops.
                                    mAnkoUI.mMinCount.tag = count
                                    (mViewModel as LectureViewModel).minCount.value = count
                                    if(mType == PageType.LectureModify) {
                                        checkModify()
                                    }
                                    else if(mType == PageType.ClassModify) {
                                        checkClass()
                                    }
                                }
                                negativeButton(R.string.label_cancel) {
                                    // Restores the last confirmed value. The watcher pass this
                                    // causes sees a count equal to the tag, or zero, and returns.
                                    val previousCount = (mAnkoUI.mMinCount.tag?: 0).toString()
                                    mAnkoUI.mMinCount.setText(previousCount)
                                    mAnkoUI.mMinCount.setSelection(previousCount.length)
                                }
                            }.show()
                        }
                    }
                }
                else {
                    // An emptied field is reset to "0" with the cursor after the digit, and the
                    // tag and minCount are reset to 0. The nested pass with "0" returns at the
                    // zero test.
                    mAnkoUI.mMinCount.setText("0")
                    mAnkoUI.mMinCount.setSelection(1)
                    mAnkoUI.mMinCount.tag = 0
                    (mViewModel as LectureViewModel).minCount.value = 0
                }

                // Runs after the clamp branch, the empty branch, and right after the dialog is
                // shown, before the user answers. Confirm runs the check again.
                if(mType == PageType.LectureModify) {
                    checkModify()
                }
                else if(mType == PageType.ClassModify) {
                    checkClass()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}
        }

        // Mode setup. Text set in these branches goes in before the count watchers are attached
        // further down in initUI, so it does not fire them. The exception is the ClassModify
        // callback, if it arrives after initUI has finished.
        when(mType) {
            //그룹 수업 생성
            PageType.Create -> {
                (mViewModel as LectureViewModel).initGroupCreateData()
                // Creating has no single lecture yet, so the lecture limit and lecture time rows
                // are hidden. The counts start at wait 0, min 0 and max 4 in grey, which marks
                // them as defaults.
                mAnkoUI.mLectureLimitButton.visibility = View.GONE
                mAnkoUI.mLectureTimeButton.visibility = View.GONE
                mAnkoUI.mWaitCount.setText("0")
                (mViewModel as LectureViewModel).waitCount.postValue(0)
                mAnkoUI.mWaitCount.setTextColor(Color.rgb(138, 138, 138))

                mAnkoUI.mMinCount.setText("0")
                (mViewModel as LectureViewModel).minCount.postValue(0)
                mAnkoUI.mMinCount.setTextColor(Color.rgb(138, 138, 138))

                mAnkoUI.mMaxCount.setText("4")
                (mViewModel as LectureViewModel).maxCount.postValue(4)
                mAnkoUI.mMaxCount.setTextColor(Color.rgb(138, 138, 138))

                // Class limit labels come from the studio's defaults in grey. Check-in deadlines
                // are split by 60 into a quotient and a remainder, so 90 is shown as 1 and 30.
                mViewModel?.studioInfo?.let { studioInfo ->
                    studioInfo.value?.let { studio ->
                        setClassLimitString(studio.groupClassLimit, Color.rgb(138, 138, 138))

                        //그룹 수업 체크인 비활성화
                        if(!studio.isUseEnter) {
                            mAnkoUI.mCheckinTimeButton.visibility = View.GONE
                            mAnkoUI.mCheckinButton.visibility = View.GONE
                        }
                        else {
                            mAnkoUI.mCheckinTime.text = requireContext().getString(R.string.group_class_checkin_limit_label).format(
                                    studio.enterStartDeadline / 60, studio.enterStartDeadline % 60,
                                    studio.enterEndtDeadline / 60, studio.enterEndtDeadline % 60
                            )
                        }

                        // The room row is shown only when the studio uses rooms.
                        if(!studio.isUseRoom) {
                            mAnkoUI.mRoomButton.visibility = View.GONE
                        }
                    }
                }
            }
            //정규, 상설 수업 수정
            PageType.LectureModify -> {
                (mViewModel as LectureViewModel).initModifyLecture()
                (mViewModel as LectureViewModel).modifyFlag.postValue(false)
                // With no start or end time in the view model, the current time is used for the
                // pickers.
                val startTime = (mViewModel as LectureViewModel).startTime?: java.util.Calendar.getInstance()
                val endTime = (mViewModel as LectureViewModel).endTime?: java.util.Calendar.getInstance()
                // Moves the shared calendar to the event's start date. The calendar view counts
                // months from 1 and java.util.Calendar counts them from 0, so MONTH 2 becomes
                // month 3. checkModify compares the calendar's selection against this object, and
                // setSelectedCalendar below shows it.
                mSelectedCalendar?.year = startTime.get(java.util.Calendar.YEAR)
                mSelectedCalendar?.month = startTime.get(java.util.Calendar.MONTH) + 1
                mSelectedCalendar?.day = startTime.get(java.util.Calendar.DATE)

                mAnkoUI.mName.setText((mViewModel as LectureViewModel).lectureName.value?: "")
                // A room already set on the event is shown dark. When there is none and the studio
                // does not use rooms, the row is hidden.
                if((mViewModel as LectureViewModel).selectRoom.value != null) {
                    mAnkoUI.mRoom.text = requireContext().getString(R.string.label_room_name).format(
                            (mViewModel as LectureViewModel).selectRoom.value?.data)
                    mAnkoUI.mRoom.setTextColor(Color.rgb(52, 52, 52))
                }
                else if((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom != true) {
                    mAnkoUI.mRoomButton.visibility = View.GONE
                }

                // When rooms are not in use, the button is disabled even if a room is shown, so
                // the room cannot be changed.
                if((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom != true) {
                    mAnkoUI.mRoomButton.isEnabled = false
                }

                // Lecture mode shows the lecture section and hides every class-level row: tag,
                // class limit, class time, schedule and introduction.
                mAnkoUI.mLectureButton.visibility = View.VISIBLE
                mAnkoUI.mTagButton.visibility = View.GONE
                mAnkoUI.mClassLimitButton.visibility = View.GONE
                mAnkoUI.mClassTimeButton.visibility = View.GONE
                mAnkoUI.mClassButton.visibility = View.GONE
                mAnkoUI.mIntroduceButton.visibility = View.GONE

                val selectEvent = (mViewModel as LectureViewModel).selectEvent.value
                // The auto-close row is hidden when the event's minimum is 0 or missing.
                if((selectEvent?.minCount?: 0) <= 0) {
                    mAnkoUI.mAutocloseLectureLayout.visibility = View.GONE
                }

                mAnkoUI.mTitle.textResource = R.string.modify_group_title_label
                mAnkoUI.mSave.textResource = R.string.modify_group_save_label

                //이미 시작된 수업은 날짜, 시간, 제한을 바꿀 수 없음
                var textColor = Color.rgb(52, 52, 52)
                if(PageType.LectureModify == mType) {
                    // The block runs only when the comparison is false, meaning the event starts
                    // at or before server time. A missing event or start date gives null, so the
                    // fields stay editable and dark. A started event greys date and time, shows
                    // the warnings and hides the arrows.
                    if(selectEvent?.startDate?.after(BaseUtil.getServerTime(context)) == false) {
                        textColor = Color.rgb(138, 138, 138)
                        mAnkoUI.mLectureWarn.visibility = View.VISIBLE
                        mAnkoUI.mLectureLimitWarn.visibility = View.VISIBLE
                        mAnkoUI.mLectureTimeWarn.visibility = View.VISIBLE
                        mAnkoUI.mCheckinTimeWarn.visibility = View.VISIBLE
                        mAnkoUI.mLectureLimitNext.visibility = View.GONE
                        mAnkoUI.mLectureTimeNext.visibility = View.GONE
                        mAnkoUI.mCheckinTimeNext.visibility = View.GONE
                    }
                }
                // The date and time labels always take the colour chosen above, so a lecture that
                // has not started shows them dark.
                mAnkoUI.mDate.setTextColor(textColor)
                mAnkoUI.mStartTime.setTextColor(textColor)
                mAnkoUI.mTimeDivider.setTextColor(textColor)
                mAnkoUI.mEndTime.setTextColor(textColor)

                //피커의 분은 5분 단위
                mAnkoUI.mStartPicker.currentHour = startTime.get(java.util.Calendar.HOUR_OF_DAY)
                // For example, 35 minutes sets picker index 7.
                mAnkoUI.mStartPicker.currentMinute = startTime.get(java.util.Calendar.MINUTE) / 5
                mAnkoUI.mEndPicker.currentHour = endTime.get(java.util.Calendar.HOUR_OF_DAY)
                mAnkoUI.mEndPicker.currentMinute = endTime.get(java.util.Calendar.MINUTE) / 5

                // Counts are filled from the event before any watcher is attached, so no dialog or
                // clamp runs on these values.
                mAnkoUI.mMinCount.setText((selectEvent?.minCount).toString())
                mAnkoUI.mMinCount.setTextColor(Color.rgb(52, 52, 52))
                mAnkoUI.mMaxCount.setText((selectEvent?.maxCount).toString())
                mAnkoUI.mMaxCount.setTextColor(Color.rgb(52, 52, 52))
                mAnkoUI.mWaitCount.setText((selectEvent?.waitCount).toString())
                mAnkoUI.mWaitCount.setTextColor(Color.rgb(52, 52, 52))

                // Check-in shows the event's own entry window in the default date format, and the
                // checkbox mirrors the event's booking-only flag. Without check-in in the studio,
                // both check-in rows are hidden.
                mViewModel?.studioInfo?.let { studioInfo ->
                    studioInfo.value?.let { studio ->
                        if(studio.isUseEnter) {
                            mAnkoUI.mCheckinTimeTitle.setTextColor(textColor)
                            mAnkoUI.mCheckinTime.setTextColor(textColor)
                            val enterStart = BaseUtil.getDateFormatString(selectEvent?.limit?.enterStartDate,
                                    getString(R.string.lecture_limit_default_date_format))
                            val enterEnd = BaseUtil.getDateFormatString(selectEvent?.limit?.enterEndDate,
                                    getString(R.string.lecture_limit_default_date_format))
                            mAnkoUI.mCheckinTime.text = "$enterStart ~ $enterEnd"
                            mAnkoUI.mCheckinTitle.setTextColor(Color.rgb(52, 52, 52))
                            mAnkoUI.mCheckin.isChecked = selectEvent?.isBookingOnly?: false
                        }
                        else {
                            mAnkoUI.mCheckinTimeButton.visibility = View.GONE
                            mAnkoUI.mCheckinButton.visibility = View.GONE
                        }
                    }
                }
            }
            //개별 수업 수정
            PageType.ClassModify -> {
                // Class mode edits the whole course, so the rows for a single lecture's limit and
                // time are hidden. Everything else waits for requestCourseInfo.
                mAnkoUI.mTitle.textResource = R.string.modify_group_class_title_label
                mAnkoUI.mSave.textResource = R.string.modify_group_class_save_label
                mAnkoUI.mLectureLimitButton.visibility = View.GONE
                mAnkoUI.mLectureTimeButton.visibility = View.GONE

                (mViewModel as LectureViewModel).requestCourseInfo(activity, object: BaseViewModel.OnRequestProccesListener {
                    override fun onDone(result: Any?) {
                        (mViewModel as LectureViewModel).modifyFlag.postValue(false)
                        // The class schedule row cannot be opened in this mode.
                        mAnkoUI.mClassButton.isClickable = false

                        // Kept as the baseline that checkClass and saveAction compare against.
                        mCourse = result as Course
                        mAnkoUI.mName.setText(mCourse?.title)

                        // One manager entry holds the instructor id (-1 when missing), the name,
                        // and the URL of the first avatar when there is one.
                        val list = mCourse?.instructor?.avatars?: arrayListOf()
                        (mViewModel as LectureViewModel).selectManagerInfos.value = arrayListOf(
                            ManagerInfo(mCourse?.instructor_id?: -1,
                                        mCourse?.instructor?.profile?.name,
                                        if(list.isNotEmpty()) BaseUtil.getProfileImageUrl(mCourse?.instructor?.avatars?.get(0)?.image) else null
                               )
                        )

                        mAnkoUI.mIntroduce.text = mCourse?.description

                        // A course with no division leaves selectDivision and the tag label as
                        // they are.
                        mCourse?.division?.let { division ->
                            (mViewModel as LectureViewModel).selectDivision.value = arrayListOf(
                                SimpleInfo(division.id, division.title)
                            )
                            mAnkoUI.mTag.text = division.title
                            mAnkoUI.mTag.setTextColor(Color.rgb(52, 52, 52))
                        }

                        // Each count is set on both the field and the view model. The view model
                        // stays in step whether or not the field's watcher fires on this setText.
                        mAnkoUI.mWaitCount.setText(mCourse?.waiting_trainee_limit.toString())
                        (mViewModel as LectureViewModel).waitCount.value = mCourse?.waiting_trainee_limit

                        mAnkoUI.mMinCount.setText(mCourse?.min_trainee.toString())
                        // The minimum watcher is attached only after the loaded minimum is in the
                        // field, so filling it cannot open the confirm dialog.
                        mAnkoUI.mMinCount.addTextChangedListener(minTextWatcher)
                        (mViewModel as LectureViewModel).minCount.value = mCourse?.min_trainee

                        mAnkoUI.mMaxCount.setText(mCourse?.max_trainee.toString())
                        (mViewModel as LectureViewModel).maxCount.value = mCourse?.max_trainee

                        // Baseline limit built from the course fields. Day-and-time rules get
                        // their clock times through getTimeCalendar. checkClass compares against
                        // it, and saveAction sends a limit only when the selection differs from
                        // it.
                        mOriginLimit = ClassLimit(StudioInfo.getRule(mCourse?.group_booking_rule_type),
                                                  StudioInfo.getRule(mCourse?.group_booking_cancel_rule_type),
                                                  mCourse?.autoclose_deadline,
                                                  mCourse?.group_booking_deadline,
                                                  mCourse?.group_booking_cancel_deadline,
                                                  mCourse?.group_booking_startline,
                                                  mCourse?.group_booking_cancel_startline,
                                                  mCourse?.group_booking_start_days,
                                                  StudioInfo.getTimeCalendar(mCourse?.group_booking_start_days, mCourse?.group_booking_start_time),
                                                  mCourse?.group_booking_end_days,
                                                  StudioInfo.getTimeCalendar(mCourse?.group_booking_end_days, mCourse?.group_booking_end_time),
                                                  mCourse?.group_booking_cancel_start_days,
                                                  StudioInfo.getTimeCalendar(mCourse?.group_booking_cancel_start_days, mCourse?.group_booking_cancel_start_time),
                                                  mCourse?.group_booking_cancel_end_days,
                                                  StudioInfo.getTimeCalendar(mCourse?.group_booking_cancel_end_days, mCourse?.group_booking_cancel_end_time),
                                                  mCourse?.daily_booking_change_deadline,
                                                  mCourse?.enter_start_deadline,
                                                  mCourse?.enter_end_deadline)

                        (mViewModel as LectureViewModel).selectClassLimit.value = mOriginLimit
                        // A course with a room gets a placeholder entry holding only the id and an
                        // empty name, and then requests the full room list.
                        if(mCourse?.room_id != null) {
                            (mViewModel as LectureViewModel).selectRoom.value = SimpleInfo((mCourse?.room_id?: -1), "")
                            (mViewModel as LectureViewModel).requestAllRoomList(activity, null)
                        }
                        else if((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom != true) {
                            // Without a room and without room use in the studio, the row is
                            // hidden. The button is also disabled below whenever rooms are not
                            // used.
                            mAnkoUI.mRoomButton.visibility = View.GONE
                        }

                        if((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom != true) {
                            mAnkoUI.mRoomButton.isEnabled = false
                        }

                        // Converts each weekday schedule, parsing start and end with the
                        // "HH:mm:ss" pattern. A time that cannot be parsed becomes the current
                        // time.
                        mCourse?.schedules?.let { schedules ->
                            val weekDaySchedules = arrayListOf<WeekDayScheduleInfo>()
                            for(item: Schedule in schedules) {
                                val weekday = item.weekday
                                val startTime = java.util.Calendar.getInstance()
                                startTime.time = BaseUtil.getDateFormat(item.start_time, "HH:mm:ss")?: Date()
                                val endTime = java.util.Calendar.getInstance()
                                endTime.time = BaseUtil.getDateFormat(item.end_time, "HH:mm:ss")?: Date()
                                weekDaySchedules.add(WeekDayScheduleInfo(weekday, startTime, endTime))
                            }

                            (mViewModel as LectureViewModel).scheduleInfos.postValue(weekDaySchedules)

                            // Splits start_date and end_date on "-" into year, month and day for
                            // the range label. A missing date uses the literals in the elvis
                            // fallbacks.
                            val calendars = arrayListOf<com.haibin.calendarview.Calendar>()
                            val startCalendar = com.haibin.calendarview.Calendar()
                            startCalendar.year = (mCourse?.start_date?.split("-")?.get(0)?: "1990").toInt()
                            startCalendar.month = (mCourse?.start_date?.split("-")?.get(1)?: "1").toInt()
                            startCalendar.day = (mCourse?.start_date?.split("-")?.get(2)?: "1").toInt()
                            calendars.add(startCalendar)
                            val endCalendar = com.haibin.calendarview.Calendar()
                            endCalendar.year = (mCourse?.end_date?.split("-")?.get(0)?: "1990").toInt()
                            endCalendar.month = (mCourse?.end_date?.split("-")?.get(1)?: "1").toInt()
                            endCalendar.day = (mCourse?.end_date?.split("-")?.get(2)?: "1").toInt()
                            calendars.add(endCalendar)
                            (mViewModel as LectureViewModel).scheduleRange.postValue(calendars)
                        }

                        // Booking-only is stored as 1 or 0, the same form the checkbox listener
                        // writes and checkClass compares.
                        mAnkoUI.mClassNext.visibility = View.GONE
                        (mViewModel as LectureViewModel).isBookingOnly.value = if(mCourse?.is_booking_only == true) 1 else 0
                        mViewModel?.studioInfo?.value?.let { studio ->
                            //그룹 수업 체크인 비활성화
                            if(!studio.isUseEnter) {
                                mAnkoUI.mCheckinTimeButton.visibility = View.GONE
                                mAnkoUI.mCheckinButton.visibility = View.GONE
                            }
                            else {
                                mAnkoUI.mCheckinTimeTitle.setTextColor(Color.rgb(52, 52, 52))
                                mAnkoUI.mCheckinTime.setTextColor(Color.rgb(52, 52, 52))
                                // The course's entry deadlines are split by 60 as quotient and
                                // remainder, for example 75 gives 1 and 15. A missing value counts
                                // as 0.
                                mAnkoUI.mCheckinTime.text = requireContext().getString(R.string.group_class_checkin_limit_label).format(
                                        (mCourse?.enter_start_deadline?: 0) / 60, (mCourse?.enter_start_deadline?: 0) % 60,
                                        (mCourse?.enter_end_deadline?: 0) / 60, (mCourse?.enter_end_deadline?: 0) % 60
                                )
                                mAnkoUI.mCheckinTitle.setTextColor(Color.rgb(52, 52, 52))
                                mAnkoUI.mCheckin.isChecked = mCourse?.is_booking_only?: false
                            }
                        }
                    }
                })
            }
            else -> {
                // Any other mode leaves the screen at once.
                activity?.onBackPressed()
            }
        }

        // The checked state is inverted only in Create or ClassModify, or when the selected
        // event's start is not before server time. A missing event or start date gives null, which
        // fails the last test.
        mAnkoUI.mCheckin.setOnClickListener {
            if(mType == PageType.Create || mType == PageType.ClassModify || (mViewModel as LectureViewModel).selectEvent.value?.startDate?.before(BaseUtil.getServerTime(context)) == false) {
                mAnkoUI.mCheckin.isChecked = !mAnkoUI.mCheckin.isChecked
            }
        }

        // Every check change writes 1 or 0 into isBookingOnly, and in the modify modes reruns the
        // matching change check.
        mAnkoUI.mCheckin.setOnCheckedChangeListener { buttonView, isChecked ->
            when {
                mType == PageType.Create -> (mViewModel as LectureViewModel).isBookingOnly.value = if(isChecked) 1 else 0
                mType == PageType.ClassModify -> {
                    (mViewModel as LectureViewModel).isBookingOnly.value = if(isChecked) 1 else 0
                    checkClass()
                }
                mType == PageType.LectureModify -> {
                    (mViewModel as LectureViewModel).isBookingOnly.value = if(isChecked) 1 else 0
                    checkModify()
                }
                // Modes other than Create, ClassModify and LectureModify ignore the checkbox
                // state. They write back the stored lecture's isBookingOnly value.
                mViewModel as LectureViewModel != null -> (mViewModel as LectureViewModel).isBookingOnly.value = if((mViewModel as LectureViewModel).selectEvent.value?.isBookingOnly == true) 1 else 0
            }
        }

        // The waiting-count row is shown only when the studio's weeklyWaitingLimit is above 0. A
        // missing studio counts as 0.
        if(((mViewModel as LectureViewModel).studioInfo.value?.weeklyWaitingLimit?: 0) <= 0) {
            mAnkoUI.mWaitCountButton.visibility = View.GONE
        }
        else {
            mAnkoUI.mWaitCountButton.visibility = View.VISIBLE
        }


        // Today comes from server time, not the device clock.
        val currentCalendar = java.util.Calendar.getInstance()
        currentCalendar.time = BaseUtil.getServerTime(context)
        mAnkoUI.mCalendar.updateCurrentDate(currentCalendar.time)
        mAnkoUI.mCalendar.setOnMonthChangeListener(this)
        mAnkoUI.mCalendar.setOnCalendarSelectListener(this)
        // Only one date can be picked. It starts at the shared mSelectedCalendar, or at a blank
        // Calendar when none was set.
        mAnkoUI.mCalendar.setSelectSingleMode()
        mAnkoUI.mCalendar.setSelectedCalendar(mSelectedCalendar?: Calendar())
        // Selectable range runs from today to the same day one year later. Both ends get the +1
        // month shift the calendar view expects, so MONTH 11 is passed as 12.
        val maxCalendar = currentCalendar.clone() as java.util.Calendar
        maxCalendar.add(java.util.Calendar.YEAR, 1)
        mAnkoUI.mCalendar.setRange(currentCalendar.get(java.util.Calendar.YEAR),
                                   (currentCalendar.get(java.util.Calendar.MONTH) + 1),
                                   currentCalendar.get(java.util.Calendar.DATE),
                                   maxCalendar.get(java.util.Calendar.YEAR),
                                   (maxCalendar.get(java.util.Calendar.MONTH) + 1),
                                   maxCalendar.get(java.util.Calendar.DATE))

        // Cancel clears minCount, which its observer ignores, then goes back and hides the
        // keyboard.
        setOnClick(mAnkoUI.mCancel) {
            (mViewModel as LectureViewModel).minCount.postValue(null)
            activity?.onBackPressed()
            hideKeyboard()
        }

        // Save checks in a fixed order. The first failure shows its alert and nothing is sent, so
        // a new lesson with no name reports the name even when the maximum is also 0.
        setOnClick(mAnkoUI.mSave) {
            val managerInfos = (mViewModel as LectureViewModel).selectManagerInfos.value as ArrayList<ManagerInfo>?
            val selectClassLimit = (mViewModel as LectureViewModel).selectClassLimit.value
            val selectLectureLimit = (mViewModel as LectureViewModel).selectLectureLimit.value
            val selectEvent = (mViewModel as LectureViewModel).selectEvent.value

            if(mType == PageType.Create && (mViewModel as LectureViewModel).lectureName.value.isNullOrEmpty()) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.create_private_alert_name)
            }
            else if(mAnkoUI.mManagerButton.visibility == View.VISIBLE && (managerInfos?.size ?: 0) <= 0) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.create_private_alert_manager)
            }
            else if(mType == PageType.Create && (((mViewModel as LectureViewModel).maxCount.value?: 0) <= 0)) {
                //최대 정원 0이면 안됨
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.error_limit_class_max_error)
            }
            else if((mType == PageType.LectureModify || mType == PageType.ClassModify) && (mViewModel as LectureViewModel).modifyFlag.value == false) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.modify_private_alert_same)
            }
            else if(mType == PageType.LectureModify && !(mViewModel as LectureViewModel).isAvailableTime(activity, false)) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.error_limit_time_error)
            }
            else if(mType == PageType.LectureModify && selectLectureLimit?.checkLimit() != true) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.error_limit_lecture_limit_error)
            }
            else if(mType == PageType.LectureModify && selectEvent?.checkEnter(selectLectureLimit) != true) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.error_limit_lecture_enter_error)
            }
            else if(mType == PageType.ClassModify && context?.let { selectClassLimit?.checkLimit(it) } != true) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.error_limit_lecture_limit_error)
            }
            else if(mType == PageType.Create && ((mViewModel as LectureViewModel).scheduleInfos.value as ArrayList<WeekDayScheduleInfo>?)?.size?: 0 <= 0) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.error_limit_schedule_error)
            }
            else if(mType == PageType.Create && (mViewModel as LectureViewModel).checkScheduleTime() != true) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.error_limit_schedule_time_error)
            }
            else if((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom == true && (mViewModel as LectureViewModel).selectRoom.value == null) {
                context?.alert {
                    messageResource = R.string.alert_select_room
                    positiveButton(R.string.label_yes) {
                        saveAction()
                    }
                    negativeButton(R.string.label_select) {
                        hideKeyboard()
                        var type = LectureRoomFragment.PageType.GroupLecture
                        if(mType == PageType.ClassModify || mType == PageType.Create) {
                            type = LectureRoomFragment.PageType.GroupClass
                        }
                        addFragment(fragmentManager, R.id.activity_framelayout_content,
                                    LectureRoomFragment.newInstance(type),
                                    LectureRoomFragment::class.java.name)
                    }
                }?.show()
            }
            else {
                saveAction()
            }
        }

        // Every name edit is stored in lectureName and reruns the check for the current mode.
        mAnkoUI.mName.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                (mViewModel as LectureViewModel).lectureName.value = s.toString()
                if(mType == PageType.LectureModify) {
                    checkModify()
                }
                else if(mType == PageType.Create) {
                    checkCreate()
                }
                else if(mType == PageType.ClassModify) {
                    checkClass()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Opens the text input fragment pre-filled with the current introduction. The result is
        // written back into mIntroduce, which is dark only when it is not empty.
        setOnClick(mAnkoUI.mIntroduceButton) {
            hideKeyboard()
            addFragment(fragmentManager, R.id.activity_framelayout_content,
                    InputFragment.newInstance(InputFragment.InputType.ClassIntroduce, object: InputFragment.OnInputChangeListener {
                        // The checks run before the introduction text is updated from text.
                        override fun onChangeListener(text: String, memoInfo: MemoInfo?) {
                            if(mType == PageType.LectureModify) {
                                checkModify()
                            }
                            else if(mType == PageType.Create) {
                                checkCreate()
                            }
                            else if(mType == PageType.ClassModify) {
                                checkClass()
                            }
                            mAnkoUI.mIntroduce.setText(text)
                            if(text.isNotEmpty()) {
                                mAnkoUI.mIntroduce.setTextColor(Color.rgb(52, 52, 52))
                            }
                        }

                    }).apply {
                        text = mAnkoUI.mIntroduce.text.toString()
                    },
                    InputFragment::class.java.name)
        }

        // Opens the date panel only for an event whose start is not before server time, and closes
        // the time panel so only one is open. Without a selected event or start date, nothing
        // happens.
        setOnClick(mAnkoUI.mCalendarButton) {
            hideKeyboard()
            if((mViewModel as LectureViewModel).selectEvent.value?.startDate?.before(BaseUtil.getServerTime(context)) == false) {
                if(mAnkoUI.mCalendarLayout.visibility == View.GONE) {
                    mAnkoUI.mCalendarLayout.visibility = View.VISIBLE
                    mAnkoUI.mTimeLayout.visibility = View.GONE
                }
                else {
                    mAnkoUI.mCalendarLayout.visibility = View.GONE
                }
            }
        }

        // Same condition as the date panel. Opening the time panel closes the date panel.
        setOnClick(mAnkoUI.mTimeButton) {
            hideKeyboard()
            if((mViewModel as LectureViewModel).selectEvent.value?.startDate?.before(BaseUtil.getServerTime(context)) == false) {
                if(mAnkoUI.mTimeLayout.visibility == View.GONE) {
                    mAnkoUI.mTimeLayout.visibility = View.VISIBLE
                    mAnkoUI.mCalendarLayout.visibility = View.GONE
                }
                else {
                    mAnkoUI.mTimeLayout.visibility = View.GONE
                }
            }
        }

        // The handlers also run the change check, so a new time alone counts as a change.
        mAnkoUI.mStartPicker.setOnTimeChangedListener(::onStartTimeChanged)
        mAnkoUI.mEndPicker.setOnTimeChangedListener(::onEndTimeChanged)

        // The field ignores clicks and long clicks itself; focus and the keyboard come through
        // mMaxCountButton.
        mAnkoUI.mMaxCount.isClickable = false
        mAnkoUI.mMaxCount.isLongClickable = false
        // Normalises the maximum the same way as the minimum, without the dialog. "012" becomes
        // "12" and is then stored as 12. Text that is not a number is stored as 0, and an emptied
        // field is reset to "0". The mode check also runs on the stripping pass.
        mAnkoUI.mMaxCount.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if(s.isNotEmpty()) {
                    mAnkoUI.mMaxCount.setTextColor(Color.rgb(52, 52, 52))
                    val count = s.toString().toIntOrNull()
                    if(s.startsWith("0") && s.length > 1) {
                        mAnkoUI.mMaxCount.setText(s.subSequence(1, s.length).toString())
                        mAnkoUI.mMaxCount.setSelection(s.subSequence(1, s.length).toString().length)
                    }
                    else {
                        (mViewModel as LectureViewModel).maxCount.value = count?: 0
                    }
                }
                else {
                    mAnkoUI.mMaxCount.setText("0")
                    mAnkoUI.mMaxCount.setSelection(1)
                }

                if(mType == PageType.LectureModify) {
                    checkModify()
                }
                else if(mType == PageType.Create) {
                    checkCreate()
                }
                else if(mType == PageType.ClassModify) {
                    checkClass()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        setOnClick(mAnkoUI.mMaxCountButton) {
            mAnkoUI.mCalendarLayout.visibility = View.GONE
            mAnkoUI.mTimeLayout.visibility = View.GONE

            // The keyboard request is posted, so it runs on a later pass of the main loop, after
            // the focus change.
            mAnkoUI.mMaxCount.requestFocus()
            mAnkoUI.mMaxCountButton.post {
                inputMethodManager.showSoftInput(mAnkoUI.mMaxCount, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        mAnkoUI.mMinCount.isClickable = false
        mAnkoUI.mMinCount.isLongClickable = false
        // ClassModify attaches this watcher only after the course is loaded.
        if(mType == PageType.Create || mType == PageType.LectureModify) {
            mAnkoUI.mMinCount.addTextChangedListener(minTextWatcher)
        }
        // Fills the time labels from the view model and runs the availability check once at start.
        if(mType == PageType.LectureModify) {
            updateTime(false)
        }

        setOnClick(mAnkoUI.mMinCountButton) {
            mAnkoUI.mCalendarLayout.visibility = View.GONE
            mAnkoUI.mTimeLayout.visibility = View.GONE

            mAnkoUI.mMinCount.requestFocus()
            mAnkoUI.mMinCountButton.post {
                inputMethodManager.showSoftInput(mAnkoUI.mMinCount, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        // The waiting count is normalised like the maximum. Its changes rerun only the modify
        // checks, because checkCreate does not look at the waiting count.
        mAnkoUI.mWaitCount.isClickable = false
        mAnkoUI.mWaitCount.isLongClickable = false
        mAnkoUI.mWaitCount.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if(s.isNotEmpty()) {
                    mAnkoUI.mWaitCount.setTextColor(Color.rgb(52, 52, 52))
                    val count = s.toString().toIntOrNull()
                    if(s.startsWith("0") && s.length > 1) {
                        mAnkoUI.mWaitCount.setText(s.subSequence(1, s.length).toString())
                        mAnkoUI.mWaitCount.setSelection(s.subSequence(1, s.length).toString().length)
                    }
                    else {
                        (mViewModel as LectureViewModel).waitCount.value = count?: 0
                    }
                }
                else {
                    mAnkoUI.mWaitCount.setText("0")
                    mAnkoUI.mWaitCount.setSelection(1)
                }

                if(mType == PageType.LectureModify) {
                    checkModify()
                }
                else if(mType == PageType.ClassModify) {
                    checkClass()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        setOnClick(mAnkoUI.mWaitCountButton) {
            mAnkoUI.mWaitCount.requestFocus()
            mAnkoUI.mWaitCountButton.post {
                inputMethodManager.showSoftInput(mAnkoUI.mWaitCount, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        // The manager picker gets a matching create or modify type. ClassModify falls through to
        // Etc.
        setOnClick(mAnkoUI.mManagerButton) {
            hideKeyboard()
            addFragment(fragmentManager, R.id.activity_framelayout_content,
                    LectureManagerFragment.newInstance(when(mType) {
                        PageType.Create -> LectureManagerFragment.PageType.GroupLectureCreate
                        PageType.LectureModify -> LectureManagerFragment.PageType.GroupLectureModify
                        else -> LectureManagerFragment.PageType.Etc
                    }, null),
                    LectureManagerFragment::class.java.name)
        }

        setOnClick(mAnkoUI.mRoomButton) {
            hideKeyboard()
            var type = LectureRoomFragment.PageType.GroupLecture
            if(mType == PageType.ClassModify || mType == PageType.Create) {
                type = LectureRoomFragment.PageType.GroupClass
            }
            addFragment(fragmentManager, R.id.activity_framelayout_content,
                        LectureRoomFragment.newInstance(type),
                        LectureRoomFragment::class.java.name)
        }

        setOnClick(mAnkoUI.mTagButton) {
            hideKeyboard()
            addFragment(fragmentManager, R.id.activity_framelayout_content,
                        LectureTagFragment.newInstance(),
                        LectureTagFragment::class.java.name)
        }

        // The lecture limit and lecture time editors open only for an event whose start is not
        // before server time.
        setOnClick(mAnkoUI.mLectureLimitButton) {
            hideKeyboard()
            if((mViewModel as LectureViewModel).selectEvent.value?.startDate?.before(BaseUtil.getServerTime(context)) == false) {
                addFragment(fragmentManager, R.id.activity_framelayout_content,
                        LectureLimitFragment.newInstance(mType),
                        LectureLimitFragment::class.java.name)
            }
        }

        setOnClick(mAnkoUI.mLectureTimeButton) {
            hideKeyboard()
            if((mViewModel as LectureViewModel).selectEvent.value?.startDate?.before(BaseUtil.getServerTime(context)) == false) {
                addFragment(fragmentManager, R.id.activity_framelayout_content,
                        LectureTimeFragment.newInstance(mType),
                        LectureTimeFragment::class.java.name)
            }
        }

        // mType must be set here; the !! throws when it is null.
        setOnClick(mAnkoUI.mClassLimitButton) {
            hideKeyboard()
            addFragment(fragmentManager, R.id.activity_framelayout_content,
                        ClassLimitFragment.newInstance(mType!!),
                        ClassLimitFragment::class.java.name)
        }

        setOnClick(mAnkoUI.mClassTimeButton) {
            hideKeyboard()
            addFragment(fragmentManager, R.id.activity_framelayout_content,
                        ClassTimeFragment.newInstance(mType!!),
                        ClassTimeFragment::class.java.name)
        }

        setOnClick(mAnkoUI.mClassButton) {
            hideKeyboard()
            addFragment(fragmentManager, R.id.activity_framelayout_content,
                        LectureScheduleFragment.newInstance(),
                        LectureScheduleFragment::class.java.name)
        }

        // Same condition as the check-in checkbox: Create, ClassModify, or an event that has not
        // started.
        setOnClick(mAnkoUI.mCheckinTimeButton) {
            hideKeyboard()
            if(mType == PageType.Create || mType == PageType.ClassModify || (mViewModel as LectureViewModel).selectEvent.value?.startDate?.before(BaseUtil.getServerTime(context)) == false) {
                addFragment(fragmentManager, R.id.activity_framelayout_content,
                        CheckinTimeFragment.newInstance(mType),
                        CheckinTimeFragment::class.java.name)
            }
        }
    }

    /**
     * Marks the check-in title dark and reruns the change check for the modify modes. The view
     * argument is not read.
     */
    private fun onCheckinTitleClick(view: View) {
        mAnkoUI.mCheckinTitle?.setTextColor(Color.rgb(52, 52, 52))

        if (mType == PageType.LectureModify)
            checkModify()
        else if (mType == PageType.ClassModify)
            checkClass()
    }

    /**
     * Writes 1 or 0 without running any change check, unlike the listener set in initUI.
     */
    private fun onBookingOnlyChanged(button: CompoundButton, isChecked: Boolean) {
        (mViewModel as LectureViewModel).isBookingOnly.value = if (isChecked) 1 else 0
    }

    // The minute column of the picker counts in 5-minute steps.
    private fun onStartTimeChanged(picker: TimePicker, hour: Int, minuteStep: Int) {
        mAnkoUI.mStartTime?.setTextColor(Color.rgb(52, 52, 52))
        mAnkoUI.mTimeDivider?.setTextColor(Color.rgb(52, 52, 52))
        mAnkoUI.mEndTime?.setTextColor(Color.rgb(52, 52, 52))

        (mViewModel as LectureViewModel).startTime?.set(java.util.Calendar.HOUR_OF_DAY, hour)
        (mViewModel as LectureViewModel).startTime?.set(java.util.Calendar.MINUTE, minuteStep * 5)

        // Passes true, so the labels and the availability check are refreshed for the new time.
        updateTime(true)
    }

    // The minute column of the picker counts in 5-minute steps.
    private fun onEndTimeChanged(picker: TimePicker, hour: Int, minuteStep: Int) {
        mAnkoUI.mStartTime?.setTextColor(Color.rgb(52, 52, 52))
        mAnkoUI.mTimeDivider?.setTextColor(Color.rgb(52, 52, 52))
        mAnkoUI.mEndTime?.setTextColor(Color.rgb(52, 52, 52))

        (mViewModel as LectureViewModel).endTime?.set(java.util.Calendar.HOUR_OF_DAY, hour)
        (mViewModel as LectureViewModel).endTime?.set(java.util.Calendar.MINUTE, minuteStep * 5)

        updateTime(true)
    }

    /**
     * Year and month are shown as the calendar view reports them, with months starting at 1.
     */
    override fun onMonthChange(year: Int, month: Int) {
        mAnkoUI.mCalendarTitle.text = String.format(getString(R.string.calendar_title), year, month)
    }

    /**
     * Called by the calendar view on selection. The date label turns dark only on a user click.
     * Start and end keep their clock times but move to the chosen day; month 3 from the view
     * becomes MONTH 2 in java.util.Calendar.
     */
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        if (isClick) {
            mAnkoUI.mDate?.setTextColor(Color.rgb(52, 52, 52));
        }
        mAnkoUI.mDate?.text = BaseUtil.getDateFormatString(calendar?.timeInMillis?.let { Date(it) }, "yyyy. M. d.")
        calendar?.apply {
            (mViewModel as LectureViewModel).startTime?.set(java.util.Calendar.YEAR, year)
            (mViewModel as LectureViewModel).startTime?.set(java.util.Calendar.MONTH, month - 1)
            (mViewModel as LectureViewModel).startTime?.set(java.util.Calendar.DAY_OF_MONTH, day)

            (mViewModel as LectureViewModel).endTime?.set(java.util.Calendar.YEAR, year)
            (mViewModel as LectureViewModel).endTime?.set(java.util.Calendar.MONTH, month - 1)
            (mViewModel as LectureViewModel).endTime?.set(java.util.Calendar.DAY_OF_MONTH, day)
        }

        if(mType == PageType.LectureModify)
            checkModify()

        // The first call only records the date. Later calls recheck availability when the date
        // differs from the previous one, using the calendar's equals.
        if(prevCalendar != null) {
            if(prevCalendar != calendar) {
                (mViewModel as LectureViewModel).isAvailableTime(activity, true)
            }
        }

        prevCalendar = calendar
    }

    /**
     * Each observer is bound to the view's lifecycle, so it stops when the view is destroyed. The
     * mode-specific observers are registered only for the modes that edit that value.
     */
    private fun observeData() {
        (mViewModel as LectureViewModel).selectRoom.observe(viewLifecycleOwner, Observer { roomInfo ->
            if(roomInfo == null) {
                mAnkoUI.mRoom?.setTextColor(Color.rgb(138, 138, 138));
                mAnkoUI.mRoom?.setText(R.string.create_room_label)
            }else{
                mAnkoUI.mRoom?.setTextColor(Color.rgb(52, 52, 52));
                mAnkoUI.mRoom?.text = String.format(requireContext().getString(R.string.label_room_name), roomInfo?.data)
            }

            if (mType == PageType.LectureModify)
                checkModify()

            if (mType == PageType.ClassModify)
                checkClass()

            if((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom != true) {
                mAnkoUI.mRoom?.setTextColor(Color.rgb(138, 138, 138));
            }
        })

        (mViewModel as LectureViewModel).waitCount.observe(viewLifecycleOwner, Observer { waitCount ->
            if(waitCount == null)
                return@Observer

            mAnkoUI.mWaitCountName?.setTextColor(mAnkoUI.mWaitCount.currentTextColor)
            mAnkoUI.mWaitCountValue?.setTextColor(mAnkoUI.mWaitCount.currentTextColor)

            if(mType == PageType.LectureModify)
                checkModify()

            if(mType == PageType.ClassModify)
                checkClass()
        })

        (mViewModel as LectureViewModel).maxCount.observe(viewLifecycleOwner, Observer { maxCount ->
            if(maxCount == null)
                return@Observer

            mAnkoUI.mMaxCountName?.setTextColor(mAnkoUI.mMaxCount.currentTextColor)
            mAnkoUI.mMaxCountValue?.setTextColor(mAnkoUI.mMaxCount.currentTextColor)

            if(mType == PageType.LectureModify)
                checkModify()

            if(mType == PageType.ClassModify)
                checkClass()
        })

        (mViewModel as LectureViewModel).minCount.observe(viewLifecycleOwner, Observer { minCount ->
            if(minCount == null)
                return@Observer

            mAnkoUI.mMinCountName?.setTextColor(mAnkoUI.mMinCount.currentTextColor)
            mAnkoUI.mMinCountValue?.setTextColor(mAnkoUI.mMinCount.currentTextColor)

            if(mType == PageType.LectureModify)
                checkModify()

            if(mType == PageType.ClassModify)
                checkClass()
        })

        (mViewModel as LectureViewModel).selectManagerInfos.observe(viewLifecycleOwner, Observer { managerInfos ->
            if(managerInfos == null)
                return@Observer

            if(managerInfos.size > 0) {
                mAnkoUI.mManager?.setTextColor(Color.rgb(52, 52, 52));
                mAnkoUI.mManager?.text = String.format(getString(R.string.notification_private), managerInfos[0].name)
            }else{
                mAnkoUI.mManager?.setTextColor(Color.rgb(138, 138, 138));
                mAnkoUI.mManager?.setText(R.string.lecture_create_manager_label)
            }

            if (mType == PageType.LectureModify)
                checkModify()
            else if(mType == PageType.Create)
                checkCreate()
            else if(mType == PageType.ClassModify)
                checkClass()
        })

        if(mType == PageType.Create || mType == PageType.ClassModify) {
            (mViewModel as LectureViewModel).selectDivision.observe(viewLifecycleOwner, Observer { divisionInfos ->
                onSelectDivisionChanged(divisionInfos)
            })
        }

        if(mType == PageType.LectureModify || mType == PageType.ClassModify) {
            (mViewModel as LectureViewModel).modifyFlag.observe(viewLifecycleOwner, Observer { modifyFlag ->
                onModifyFlagChanged(modifyFlag)
            })
        }

        if(mType == PageType.Create || mType == PageType.ClassModify) {
            (mViewModel as LectureViewModel).selectClassLimit.observe(viewLifecycleOwner, Observer { limitDate ->
                onSelectClassLimitChanged(limitDate)
            })
        }

        if(mType == PageType.LectureModify) {
            (mViewModel as LectureViewModel).selectLectureLimit.observe(viewLifecycleOwner, Observer { limitTime ->
                onSelectLectureLimitChanged(limitTime)
            })
        }

        if(mType == PageType.Create || mType == PageType.ClassModify)
        {
            (mViewModel as LectureViewModel).scheduleInfos.observe(viewLifecycleOwner, Observer { scheduleInfos ->
                onScheduleInfosChanged(scheduleInfos)
            })

            (mViewModel as LectureViewModel).scheduleRange.observe(viewLifecycleOwner, Observer { scheduleList ->
                onScheduleRangeChanged(scheduleList)
            })
        }
    }

    // Observers that refresh the views when the view model's data changes
    private fun onSelectDivisionChanged(data: ArrayList<SimpleInfo>?) {
        // Joins the division names with ", ", so two entries A and B become "A, B". An empty list
        // shows the grey placeholder.
        data?.let {
            if (it.size > 0) {
                mAnkoUI.mTag.textColor = Color.rgb(52, 52, 52)
                var tagText: String? = ""
                it.withIndex().forEach { (index, simpleData) ->
                    tagText += "${if (index > 0) ", " else ""}${simpleData.data}"
                }
                mAnkoUI.mTag.text = tagText
            } else {
                mAnkoUI.mTag.textColor = Color.rgb(138, 138, 138)
                mAnkoUI.mTag.textResource = R.string.group_tag_label
            }

            if (mType == PageType.ClassModify)
                checkClass()
        }
    }

    /**
     * Blue means there is something to save and grey means there is not. A null value leaves the
     * button as it is.
     */
    private fun onModifyFlagChanged(data: Boolean?) {
        data?.let {
            if (it)
                mAnkoUI.mSave.backgroundResource = R.drawable.button_background_blue_fill
            else
                mAnkoUI.mSave.backgroundResource = R.drawable.button_background_grey_fill
        }
    }

    /**
     * Limits shown here are always dark, unlike the grey studio defaults shown at creation.
     */
    private fun onSelectClassLimitChanged(data: ClassLimit?) {
        data?.let {
            setClassLimitString(it, Color.rgb(52, 52, 52))
            if (mType == PageType.ClassModify)
                checkClass()
        }
    }

    private fun onSelectLectureLimitChanged(data: LectureLimit?) {
        data?.let {
            var textColor = Color.rgb(52, 52, 52)
            if (PageType.LectureModify == mType) {
                // The result is false only when the event exists and does not start after server
                // time. Only then are the limit labels greyed.
                val isToday = (mViewModel as LectureViewModel).selectEvent.value?.startDate?.after(BaseUtil.getServerTime(context)) ?: null
                if (isToday == false)
                    textColor = Color.rgb(138, 138, 138)
            }

            setLectureLimitString(it, textColor)

            if (mType == PageType.LectureModify)
                checkModify()
        }
    }

    private fun onScheduleInfosChanged(data: ArrayList<WeekDayScheduleInfo>?) {
        data?.let {
            val textColor: Int
            // Only creation edits the schedule here, so only creation shows it dark and reruns
            // checkCreate. The other modes show it grey.
            if (mType == PageType.Create) {
                checkCreate()
                textColor = Color.rgb(52, 52, 52)
            } else
                textColor = Color.rgb(138, 138, 138)

            context?.let { context ->
                mAnkoUI.setClassSchedule(context, it, textColor)
            }
        }
    }

    private fun onScheduleRangeChanged(data: List<Calendar>?) {
        data?.let {
            // Uses the first and last entries as the range ends. A list of one entry shows the
            // same date twice, and an empty list leaves the text unchanged.
            if (it.isNotEmpty())
                mAnkoUI.mClass.text = String.format(getString(R.string.group_schedule_text_label)
                        , it[0].year, it[0].month, it[0].day
                        , it[it.size - 1].year, it[it.size - 1].month, it[it.size - 1].day)

            if (mType == PageType.Create) {
                checkCreate()
                mAnkoUI.mClass.textColor = Color.rgb(52, 52, 52)
            } else
                mAnkoUI.mClass.textColor = Color.rgb(138, 138, 138)
        }
    }

    /**
     * Called after a successful save. It requests the lecture data for the whole selected month,
     * from getActualMinimum to getActualMaximum of its day: month 3 gives days 1 to 31, in
     * "%d-%d-%d" form without zero padding.
     */
    fun updateHomeData() {
        mAnkoUI.mCalendar.apply {
            java.util.Calendar.getInstance().apply { timeInMillis = selectedCalendar.timeInMillis }.let {
                (mViewModel as LectureViewModel).requestLectureSchemes(
                        String.format("%d-%d-%d", selectedCalendar.year, selectedCalendar.month, it.getActualMinimum(java.util.Calendar.DATE))
                        , String.format("%d-%d-%d", selectedCalendar.year, selectedCalendar.month, it.getActualMaximum(java.util.Calendar.DATE)))
            }
        }

        // Creation clears minCount before leaving, so its stale value does not reach the next
        // form.
        if (mType == PageType.Create)
            (mViewModel as LectureViewModel).minCount.value = null

        activity?.onBackPressed()

        hideKeyboard()

        // Refetches the event list for the original date only when the calendar still shows it.
        if (mSelectedCalendar?.equals(mAnkoUI.mCalendar.selectedCalendar) == true)
            (mViewModel as LectureViewModel).requestEventList(activity, "${mSelectedCalendar}", false)
    }

    /**
     * isInit is passed straight to isAvailableTime. The labels are then redrawn as HH:mm from the
     * view model's times.
     */
    private fun updateTime(isInit: Boolean) {
        (mViewModel as LectureViewModel).isAvailableTime(activity, isInit)

        mAnkoUI.mStartTime.text = BaseUtil.getDateFormatString((mViewModel as LectureViewModel).startTime?.time
                , "HH:mm")
        mAnkoUI.mEndTime.text = BaseUtil.getDateFormatString((mViewModel as LectureViewModel).endTime?.time
                , "HH:mm")

        if (mType == PageType.LectureModify)
            checkModify()
    }

    // Flags the form as modified when any field differs from the selected event.
    private fun checkModify() {
        val equalLectureName = BaseUtil.equal((mViewModel as LectureViewModel).selectEvent.value?.title, (mViewModel as LectureViewModel).lectureName.value)
        val equalManager = BaseUtil.equal((mViewModel as LectureViewModel).selectEvent.value?.staffId, (mViewModel as LectureViewModel).selectManagerInfos.value?.getOrNull(0)?.id)
        // Compares the calendar's current selection with the shared calendar, which LectureModify
        // set to the event's start date.
        val equalScheduleRange = mAnkoUI.mCalendar.selectedCalendar == mSelectedCalendar

        val eventInfo = (mViewModel as LectureViewModel).selectEvent.value
        val originStartTime = java.util.Calendar.getInstance().apply { time = eventInfo?.startDate ?: Date() }
        // A missing event uses the current time as its start and end, so the time comparison runs
        // against now.
        val originEndTime = java.util.Calendar.getInstance().apply { time = eventInfo?.endDate ?: Date() }
        // The pickers count minutes in steps of five.
        val equalScheduleInfo =
            mAnkoUI.mStartPicker.currentHour == originStartTime.get(java.util.Calendar.HOUR_OF_DAY) && mAnkoUI.mStartPicker.currentMinute * 5 == originStartTime.get(
                java.util.Calendar.MINUTE
            )
                    && mAnkoUI.mEndPicker.currentHour == originEndTime.get(java.util.Calendar.HOUR_OF_DAY) && mAnkoUI.mEndPicker.currentMinute * 5 == originEndTime.get(
                java.util.Calendar.MINUTE
            )
        val equalMinCount = BaseUtil.equal((mViewModel as LectureViewModel).selectEvent.value?.minCount, (mViewModel as LectureViewModel).minCount.value)
        val equalMaxCount = BaseUtil.equal((mViewModel as LectureViewModel).selectEvent.value?.maxCount, (mViewModel as LectureViewModel).maxCount.value)
        val equalWaitCount = BaseUtil.equal((mViewModel as LectureViewModel).selectEvent.value?.waitCount, (mViewModel as LectureViewModel).waitCount.value)
        val equalRoom = BaseUtil.equal((mViewModel as LectureViewModel).selectEvent.value?.roomId, (mViewModel as LectureViewModel).selectRoom.value?.id)
        val equalClassLimit = BaseUtil.equal((mViewModel as LectureViewModel).selectEvent.value?.limit, (mViewModel as LectureViewModel).selectLectureLimit.value)
        // A missing event counts as not booking-only. The toggle is kept as 1 or 0, so the flag is
        // compared in that form.
        val isBooking = if ((mViewModel as LectureViewModel).selectEvent.value?.isBookingOnly == true) 1 else 0
        val equalBooking = BaseUtil.equal(isBooking, (mViewModel as LectureViewModel).isBookingOnly.value)

        (mViewModel as LectureViewModel).modifyFlag.postValue(
            !(equalManager && equalScheduleRange &&
                    equalScheduleInfo && equalMinCount && equalMaxCount && equalRoom && equalLectureName && equalWaitCount && equalClassLimit && equalBooking)
        )
    }

    // Highlights the save button once all required fields are filled in.
    private fun checkCreate() {
        // All five parts must hold: a non-empty name, at least one manager, a maximum above 0, a
        // schedule range and at least one weekday schedule. The button colour is the only result;
        // saving still runs its own checks.
        val nameIsNotEmpty = ((mViewModel as LectureViewModel).lectureName.value?.isNotEmpty() == true) == true
        val managerIsNotEmpty = ((mViewModel as LectureViewModel).selectManagerInfos.value?.size ?: 0) > 0
        val maxCountIsNotEmpty = ((mViewModel as LectureViewModel).maxCount.value ?: 0) > 0
        val rangeIsNotEmpty = ((mViewModel as LectureViewModel).scheduleRange.value?.size ?: 0) > 0
        val infoIsNotEmpty = ((mViewModel as LectureViewModel).scheduleInfos.value?.size ?: 0) > 0

        if (nameIsNotEmpty && managerIsNotEmpty && maxCountIsNotEmpty && rangeIsNotEmpty && infoIsNotEmpty) {
            mAnkoUI.mSave.setBackgroundResource(R.drawable.button_background_blue_fill)
        } else {
            mAnkoUI.mSave.setBackgroundResource(R.drawable.button_background_grey_fill)
        }
    }

    // Flags the form as modified when any field differs from the loaded course.
    internal fun checkClass() {
        // Every field is compared with the loaded course. Before the course arrives, mCourse is
        // null and each comparison is against null.
        val equalLectureName = BaseUtil.equal(mCourse?.title, (mViewModel as LectureViewModel).lectureName.value)
        val equalManager = BaseUtil.equal(mCourse?.instructor_id, (mViewModel as LectureViewModel).selectManagerInfos.value?.getOrNull(0)?.id)
        val equalIntroduce = BaseUtil.equal(mCourse?.description ?: "", mAnkoUI.mIntroduce.text)
        val equalRoom = BaseUtil.equal(mCourse?.room_id, (mViewModel as LectureViewModel).selectRoom.value?.id)
        val equalWaitCount = BaseUtil.equal(mCourse?.waiting_trainee_limit, (mViewModel as LectureViewModel).waitCount.value)
        val equalMaxCount = BaseUtil.equal(mCourse?.max_trainee, (mViewModel as LectureViewModel).maxCount.value)
        val equalMinCount = BaseUtil.equal(mCourse?.min_trainee, (mViewModel as LectureViewModel).minCount.value)
        val equalDivision =
            BaseUtil.equal(mCourse?.division?.id, (mViewModel as LectureViewModel).selectDivision.value?.getOrNull(0)?.id)
        // The baseline is the limit built when the course loaded.
        val equalLimit =
            BaseUtil.equal(mOriginLimit, (mViewModel as LectureViewModel).selectClassLimit.value)
        val equalBooking = BaseUtil.equal(
            if (mCourse?.is_booking_only == true) 1 else 0,
            (mViewModel as LectureViewModel).isBookingOnly.value
        )

        (mViewModel as LectureViewModel).modifyFlag.postValue(
            !(equalLectureName && equalManager && equalIntroduce &&
                    equalRoom && equalWaitCount && equalMaxCount && equalMinCount && equalDivision && equalLimit && equalBooking)
        )
    }

    /**
     * 저장 버튼을 눌렀을 때
     */
    fun saveAction() {
        when(mType) {
            PageType.Create -> {
                // 중복 일정 체크
                (mViewModel as LectureViewModel).scheduleIndex = 0
                (mViewModel as LectureViewModel).duplicateEventInfos.value = ArrayList()
                (mViewModel as LectureViewModel).requestCheckDuplicateLecture(activity, null, object : BaseViewModel.OnRequestProccesListener {
                    override fun onDone(data: Any?) {
                        // The callback's data must be a Boolean; the cast throws otherwise.
                        data as Boolean
                        // 중복 일정 있을 경우 - 중복 일정 리스트 보기 호출
                        when(data) {
                            // true means a clash was found, so the duplicate list opens in create
                            // mode. false creates the lesson.
                            true -> {
                                hideKeyboard()
                                addFragment(fragmentManager, R.id.activity_framelayout_content, LectureDuplicateFragment.newInstance(LectureDuplicateFragment.PageType.Create), LectureDuplicateFragment::class.java.name)
                            }
                            // 중복 일정 없는 경우
                            else -> createGroupLecture()
                        }
                    }
                })
            }
            PageType.ClassModify -> {
                (activity as BaseActivity).showLoading()
                (mViewModel as LectureViewModel).scheduleIndex = 0
                (mViewModel as LectureViewModel).duplicateEventInfos.value = ArrayList()
                (mViewModel as LectureViewModel).requestCheckDuplicateLecture(activity, mCourse?.id, object : BaseViewModel.OnRequestProccesListener {
                    override fun onDone(data: Any?) {
                        data as Boolean
                        // 중복 일정 있는 경우
                        when(data) {
                            true -> {
                                (getActivity() as BaseActivity).hideLoading()

                                hideKeyboard()
                                addFragment(fragmentManager, R.id.activity_framelayout_content, LectureDuplicateFragment.newInstance(LectureDuplicateFragment.PageType.Modify), LectureDuplicateFragment::class.java.name)
                            }
                            // 중복 일정 없는 경우
                            else -> {
                                val lectureName = (mViewModel as LectureViewModel).lectureName.value
                                val instructor = (mViewModel as LectureViewModel).selectManagerInfos.value?.getOrNull(0)?.id
                                val description = mAnkoUI.mIntroduce.text.toString()
                                val roomId = (mViewModel as LectureViewModel).selectRoom.value?.id

                                val wait = (mViewModel as LectureViewModel).waitCount.value
                                val max = (mViewModel as LectureViewModel).maxCount.value
                                val min = (mViewModel as LectureViewModel).minCount.value
                                // The first selected division is used. With none selected, the id
                                // becomes -1.
                                val did = when((mViewModel as LectureViewModel).selectDivision.value?.size ?: 0 > 0) {
                                    true -> (mViewModel as LectureViewModel).selectDivision.value?.get(0)?.id
                                    else -> -1
                                }

                                // The limit is sent only when it differs from the baseline;
                                // otherwise null.
                                val limit = if(!BaseUtil.equal(mOriginLimit, (mViewModel as LectureViewModel).selectClassLimit.value)) (mViewModel as LectureViewModel).selectClassLimit.value else null
                                (mViewModel as LectureViewModel).requestChangeCourse(mCourse?.id, if(BaseUtil.equal(mCourse?.title, lectureName)) null else lectureName
                                        , if(BaseUtil.equal(mCourse?.instructor_id, instructor)) null else instructor
                                        , if(BaseUtil.equal(mCourse?.description, description)) null else description
                                        , if(BaseUtil.equal(mCourse?.room_id, roomId)) null else if(mCourse?.room_id != null && roomId == null) -1 else roomId
                                        , if(BaseUtil.equal(mCourse?.waiting_trainee_limit, wait)) null else wait
                                        , if(BaseUtil.equal(mCourse?.max_trainee, max)) null else max
                                        , if(BaseUtil.equal(mCourse?.min_trainee, min)) null else min
                                        , if(BaseUtil.equal(mCourse?.division?.id, did)) null else if(mCourse?.division?.id != null && did == null) -1 else did
                                        , limit, mAnkoUI.mCheckin.isChecked, object : BaseViewModel.OnRequestProccesListener {
                                            // On success the home data is refreshed and the screen
                                            // closed, then the lecture details are requested
                                            // again.
                                            override fun onDone(data: Any?) {
                                                (getActivity() as BaseActivity).hideLoading()
                                                updateHomeData()
                                                (mViewModel as LectureViewModel).requestLectureInfo(getActivity(), null)
                                            }
                                        })

                            }
                        }
                    }
                })
            }
            PageType.LectureModify -> {
                hideKeyboard()

                (mViewModel as LectureViewModel).run {
                    // Sends the counts as they are except the minimum, which defaults to 0. A
                    // missing room is sent as -1 and a missing booking flag as 0.
                    requestChangeLecture(activity, waitCount.value, maxCount.value, minCount.value ?: 0, selectRoom.value?.id ?: -1, isBookingOnly.value ?: 0, object : BaseViewModel.OnRequestProccesListener {
                        override fun onDone(data: Any?) {
                            this@GroupLectureFragment.updateHomeData()
                            // 상세 정보 다시 불러오기
                            (mViewModel as LectureViewModel).requestLectureInfo(getActivity(), null)
                        }
                    })
                }
            }
            else -> activity?.onBackPressed()
        }
    }

    /**
     * 그룹 레슨 생성
     */
    private fun createGroupLecture() {
        (mViewModel as LectureViewModel).requestCreateGroupLecture(activity, mAnkoUI.mIntroduce.text as String?).observe(this, Observer { response ->
            when {
                response?.isSuccessful == true -> {
                    context?.let {
                        Toast.makeText(it, R.string.create_group_create_success_title, Toast.LENGTH_SHORT).show()
                    }

                    updateHomeData()
                }
            }
        })
    }

    // Applies the text color to the class-limit labels and fills each label with text built from the class limit data.
    private fun setClassLimitString(data: ClassLimit, color: Int) {
        mAnkoUI.apply {
            mBookingClassLimitTitle.textColor = color
            mCancelClassLimitTitle.textColor = color
            mAutocloseClassLimitTitle.textColor = color
            mChangeClassLimitTitle.textColor = color
            mBookingClassLimit.textColor = color
            mCancelClassLimit.textColor = color
            mAutocloseClassLimit.textColor = color
            mChangeClassLimit.textColor = color
            mCheckinTimeTitle.textColor = color
            mCheckinTime.textColor = color

            // The labels are filled only while a context is attached; only the colours are set
            // without one.
            context?.let {
                // R shows a single deadline, split by 60 into quotient and remainder, so 150 gives
                // 2 and 30. RR shows a start and an end. A shows the end day count and clock time,
                // and AR shows both day and time ends. Any other rule leaves the text unchanged.
                when (data.bookingRuleType) {
                    ClassLimitPickerUI.Rule.R -> {
                        it.getString(R.string.group_class_limit1_label).let { msg ->
                            mBookingClassLimit.text =
                                    String.format(
                                            msg,
                                            (data.bookingDeadline ?: 0) / 60,
                                            (data.bookingDeadline ?: 0) % 60
                                    )
                        }
                    }

                    ClassLimitPickerUI.Rule.RR -> {
                        it.getString(R.string.group_class_limit2_label).let { msg ->
                            mBookingClassLimit.text =
                                    String.format(
                                            msg,
                                            (data.bookingStartline ?: 0) / 60,
                                            (data.bookingStartline ?: 0) % 60,
                                            (data.bookingDeadline ?: 0) / 60,
                                            (data.bookingDeadline ?: 0) % 60
                                    )
                        }
                    }

                    ClassLimitPickerUI.Rule.A -> {
                        it.getString(R.string.group_class_limit3_label).let { msg ->
                            mBookingClassLimit.text =
                                    String.format(
                                            msg,
                                            data.bookingEndDays ?: 0,
                                            data.bookingEndTime.get(java.util.Calendar.HOUR_OF_DAY),
                                            data.bookingEndTime.get(java.util.Calendar.MINUTE)
                                    )
                        }
                    }

                    ClassLimitPickerUI.Rule.AR -> {
                        it.getString(R.string.group_class_limit4_label).let { msg ->
                            mBookingClassLimit.text =
                                    String.format(
                                            msg,
                                            data.bookingStartDays ?: 0,
                                            data.bookingStartTime.get(java.util.Calendar.HOUR_OF_DAY),
                                            data.bookingStartTime.get(java.util.Calendar.MINUTE),
                                            data.bookingEndDays ?: 0,
                                            data.bookingEndTime.get(java.util.Calendar.HOUR_OF_DAY),
                                            data.bookingEndTime.get(java.util.Calendar.MINUTE)
                                    )
                        }
                    }

                    else -> {
                    }
                }

                // Same four layouts as booking, read from the cancel fields.
                when (data.cancelRuleType) {
                    ClassLimitPickerUI.Rule.R -> {
                        it.getString(R.string.group_class_limit1_label).let { msg ->
                            mCancelClassLimit.text =
                                    String.format(
                                            msg,
                                            (data.bookingCancelDeadline ?: 0) / 60,
                                            (data.bookingCancelDeadline ?: 0) % 60
                                    )
                        }
                    }

                    ClassLimitPickerUI.Rule.RR -> {
                        it.getString(R.string.group_class_limit2_label).let { msg ->
                            mCancelClassLimit.text =
                                    String.format(
                                            msg,
                                            (data.bookingCancelStartline ?: 0) / 60,
                                            (data.bookingCancelStartline ?: 0) % 60,
                                            (data.bookingCancelDeadline ?: 0) / 60,
                                            (data.bookingCancelDeadline ?: 0) % 60
                                    )
                        }
                    }

                    ClassLimitPickerUI.Rule.A -> {
                        it.getString(R.string.group_class_limit3_label).let { msg ->
                            mCancelClassLimit.text =
                                    String.format(
                                            msg,
                                            data.bookingCancelEndDays ?: 0,
                                            data.bookingCancelEndTime.get(java.util.Calendar.HOUR_OF_DAY),
                                            data.bookingCancelEndTime.get(java.util.Calendar.MINUTE)
                                    )
                        }
                    }

                    ClassLimitPickerUI.Rule.AR -> {
                        it.getString(R.string.group_class_limit4_label).let { msg ->
                            mCancelClassLimit.text =
                                    String.format(
                                            msg,
                                            data.bookingCancelStartDays ?: 0,
                                            data.bookingCancelStartTime.get(java.util.Calendar.HOUR_OF_DAY),
                                            data.bookingCancelStartTime.get(java.util.Calendar.MINUTE),
                                            data.bookingCancelEndDays ?: 0,
                                            data.bookingCancelEndTime.get(java.util.Calendar.HOUR_OF_DAY),
                                            data.bookingCancelEndTime.get(java.util.Calendar.MINUTE)
                                    )
                        }
                    }

                    else -> {
                    }
                }

                // The auto-close and change deadlines are split by 60 the same way. Missing values
                // count as 0.
                it.getString(R.string.group_class_delete_limit_label).let { msg ->
                    mAutocloseClassLimit.text =
                            String.format(
                                    msg,
                                    (data.autocloseDeadline ?: 0) / 60,
                                    (data.autocloseDeadline ?: 0) % 60
                            )
                }

                it.getString(R.string.group_class_limit1_label).let { msg ->
                    mChangeClassLimit.text =
                            String.format(
                                    msg,
                                    (data.bookingChangeDeadline ?: 0) / 60,
                                    (data.bookingChangeDeadline ?: 0) % 60
                            )
                }

                // The check-in window comes from the class limit's entry start and end, split by
                // 60.
                requireContext().getString(R.string.group_class_checkin_limit_label).let { msg ->
                    mCheckinTime.text =
                            String.format(
                                    msg,
                                    (data.enterStartline ?: 0) / 60,
                                    (data.enterStartline ?: 0) % 60,
                                    (data.enterDeadline ?: 0) / 60,
                                    (data.enterDeadline ?: 0) % 60
                            )
                }
            }
        }
    }

    /**
     * Applies the colour to all limit and check-in labels, then writes the dates only while a
     * context is attached.
     */
    private fun setLectureLimitString(data : LectureLimit, color : Int) {
        with(mAnkoUI) {
             mBookingLectureLimitTitle.textColor = color
             mCancelLectureLimitTitle.textColor = color
             mAutocloseLectureLimitTitle.textColor = color
             mChangeLectureLimitTitle.textColor = color
             mBookingLectureLimit.textColor = color
             mCancelLectureLimit.textColor = color
             mAutocloseLectureLimit.textColor = color
             mChangeLectureLimit.textColor = color
             mCheckinTimeTitle.textColor = color
             mCheckinTime.textColor = color
        }

        context?.let {
            // Single-date rules show only the end date, range rules show "start ~ end"
            when (data.bookingRuleType) {
                LectureLimitPickerUI.Rule.R, LectureLimitPickerUI.Rule.A -> {
                    mAnkoUI.mBookingLectureLimit.text = BaseUtil.getDateFormatString(
                        data.bookingEndDate,
                        getString(R.string.lecture_limit_end_date_format)
                    )
                }
                LectureLimitPickerUI.Rule.RR, LectureLimitPickerUI.Rule.AR -> {
                    mAnkoUI.mBookingLectureLimit.text = "${BaseUtil.getDateFormatString(
                        data.bookingStartDate,
                        getString(R.string.lecture_limit_default_date_format)
                    )} ~ ${BaseUtil.getDateFormatString(
                        data.bookingEndDate,
                        getString(R.string.lecture_limit_default_date_format)
                    )}"
                }
                // A missing rule leaves the booking text unchanged. The cancel rule works the same
                // way.
                null -> {}
            }

            when (data.cancelRuleType) {
                LectureLimitPickerUI.Rule.R, LectureLimitPickerUI.Rule.A -> {
                    mAnkoUI.mCancelLectureLimit.text = BaseUtil.getDateFormatString(
                        data.cancelEndDate,
                        getString(R.string.lecture_limit_end_date_format)
                    )
                }
                LectureLimitPickerUI.Rule.RR, LectureLimitPickerUI.Rule.AR -> {
                    mAnkoUI.mCancelLectureLimit.text = "${BaseUtil.getDateFormatString(
                        data.cancelStartDate,
                        getString(R.string.lecture_limit_default_date_format)
                    )} ~ ${BaseUtil.getDateFormatString(
                        data.cancelEndDate,
                        getString(R.string.lecture_limit_default_date_format)
                    )}"
                }
                null -> {}
            }

            // The auto-close date uses the default format. The change date uses the end-date
            // format, like the single-date rules.
            mAnkoUI.mAutocloseLectureLimit.text = BaseUtil.getDateFormatString(
                data.autocloseDate,
                getString(R.string.lecture_limit_default_date_format)
            )
            mAnkoUI.mChangeLectureLimit.text = BaseUtil.getDateFormatString(
                data.changeDate,
                getString(R.string.lecture_limit_end_date_format)
            )

            // The check-in window is always shown as a "start ~ end" range in the default format.
            mAnkoUI.mCheckinTime.text = "${BaseUtil.getDateFormatString(
                data.enterStartDate,
                getString(R.string.lecture_limit_default_date_format)
            )} ~ ${BaseUtil.getDateFormatString(
                data.enterEndDate,
                getString(R.string.lecture_limit_default_date_format)
            )}"
        }
    }

    /**
     * Required by the select listener. A date outside the range set in initUI changes nothing.
     */
    override fun onCalendarOutOfRange(calendar: Calendar?) {

    }

    /**
     * Reads the companion's mType, so every instance reports the type from the latest newInstance
     * call.
     */
    val pageType: PageType?
        get() = mType
}
