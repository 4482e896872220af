/*
 * Builds the screen for creating a private lesson or changing an existing one, with the choice
 * between the two read from the static mType set by newInstance. onCreate gets the
 * LectureViewModel. onActivityCreated then calls initUI and observeData in that order, so the
 * widgets hold their starting values before any observer redraws them. User actions on the
 * calendar, the time pickers and the name field write into the ViewModel's startTime, endTime and
 * LiveData fields. The observers redraw labels from those fields and, in change mode, call
 * checkModify to recompute modifyFlag. The save button checks the collected selections in a fixed
 * order, then calls saveAction, which sends the create or change request and returns through
 * updateHomeData.
 */
package kr.privovio.manager.fragment

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import androidx.transition.Transition

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

import java.util.ArrayList
import java.util.Date

import kr.privovio.manager.R
import kr.privovio.manager.adapter.GuidePagerAdapter
import kr.privovio.manager.anko.custom.LectureLimitPickerUI
import kr.privovio.manager.anko.view.PrivateLectureUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.LectureLimit
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.GuideDialog

import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.noButton
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.yesButton

/**
 * 개인레슨 생성화면 Fragments
 */
class PrivateLectureFragment : BaseFragment(),
    CalendarView.OnMonthChangeListener,
    CalendarView.OnCalendarSelectListener {

    /**
     * The fields here are static, so the last newInstance call decides the date and mode for every
     * instance of this fragment until it is called again.
     */
    companion object {

        /**
         * Preference key for the one-time guide dialog; a missing value reads as true, so the
         * guide shows on the first Create visit only.
         */
        const val PREF_CREATE_MAIN_GUIDE_SHOW_FLAG = "pref_create_main_guide_show_code_key"

        /**
         * Date chosen on the calling screen; initUI selects it on the calendar and, in change
         * mode, overwrites its year, month and day with the lesson's start. checkModify and
         * updateHomeData compare the calendar selection against it.
         */
        var mSelectedCalendar : Calendar? = null
        /**
         * Create or LectureModify steers every branch in this class; any other value makes initUI
         * and saveAction go back.
         */
        var mType : GroupLectureFragment.PageType? = null

        /**
         * Stores both arguments in the companion before building the fragment, so they must be
         * passed on every call, not only the first.
         */
        fun newInstance(selectedCalendar : Calendar, type : GroupLectureFragment.PageType) : PrivateLectureFragment {
            mType = type
            mSelectedCalendar = selectedCalendar
            val instance = PrivateLectureFragment()
            
            // The fragment slides in from the end edge and leaves towards the start edge;
            // createTransitionAnimation is assumed to come from BaseFragment.
            instance.enterTransition = createTransitionAnimation(Slide(Gravity.END) as Transition)
            instance.exitTransition = createTransitionAnimation(Slide(Gravity.START) as Transition)

            return instance
        }
    }

    /**
     * Last date handed to onCalendarSelect; it stays null until the first callback, so that first
     * selection never clears users or runs the availability check.
     */
    private var prevCalendar : Calendar? = null
    /**
     * The UI object is built when the fragment is constructed, and onCreateView only returns mView
     * instead of inflating a layout.
     */
    private val mAnkoUI = setAnko(PrivateLectureUI()) as PrivateLectureUI
    /**
     * Lazy because requireActivity throws before the fragment is attached; the first read happens
     * in initUI, well after attach.
     */
    private val mPref : SharedPreferences by lazy {
        requireActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
    }

    /**
     * Fragment 생성 시 ViewModel 초기화
     * @param savedInstanceState Bundle? : <p>재사용 기록들 Bundle</p> <p>To use 필요 시 사용</p>
     */
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        // The ViewModel must exist before onActivityCreated, because initUI and observeData cast
        // mViewModel on almost every line.
        initViewModel()
    }

    /**
     * On Create View
     * @param inflater LayoutInflater : 해당 Fragment 에 inflate 옵져버
     * @param container ViewGroup? : 해당 Fragment 를 붙일 Parent 객체
     * @param savedInstanceState Bundle? : <p>재사용 기록들 Bundle</p> <p>To use 필요 시 사용</p>
     * @return View? : 해당 Fragment 화면
     */
    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? = mView

    /**
     * Activity Creation
     * @param savedInstanceState Bundle? : <p>재사용 기록들 Bundle</p> <p>To use 필요 시 사용</p>
     */
    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initUI must run before observeData: it seeds the ViewModel (initCreateData or
        // initModifyLecture), and the observers then render that state.
        initUI()
        observeData()
    }

    /**
     * Removes this fragment's observers from the selection LiveData and posts null into each one,
     * so a later screen that uses the same ViewModel starts with nothing selected. postValue is
     * applied on the main thread after this method returns.
     */
    override fun onDetach() {
        with(mViewModel as LectureViewModel) {
            selectCount.removeObservers(this@PrivateLectureFragment)
            selectCount.postValue(null)
            selectUserInfos.removeObservers(this@PrivateLectureFragment)
            selectUserInfos.postValue(null)
            myUsers.removeObservers(this@PrivateLectureFragment)
            myUsers.postValue(null)
            selectRoom.removeObservers(this@PrivateLectureFragment)
            selectRoom.postValue(null)
            selectManagerInfos.removeObservers(this@PrivateLectureFragment)
            selectManagerInfos.postValue(null)
            selectLectureLimit.removeObservers(this@PrivateLectureFragment)
            selectLectureLimit.postValue(null)
        }

        super.onDetach()
    }

    /**
     * ViewModel 초기화
     */
    private fun initViewModel() {

        // ViewModelProviders.of(this, ...) scopes the ViewModel to this fragment; the factory
        // receives the fragment as well.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this))[LectureViewModel::class.java]
        // Registers the ViewModel as an observer of the fragment's lifecycle, so any lifecycle
        // callbacks it declares fire with this screen.
        mViewModel?.run { lifecycle.addObserver(this) }
    }

    /**
     * UI 초기화
     * @see observeData
     */
    private fun initUI() {

        // Each mode sets up different rows; the shared calendar and listener setup below runs
        // afterwards for both.
        when (mType) {
            GroupLectureFragment.PageType.Create -> {

                // ViewModel instance 초기화
                (mViewModel as LectureViewModel).initCreateData(BaseUtil.getServerTime(context), mAnkoUI.mStartPicker, mAnkoUI.mEndPicker)

                // 매니저 권한 체크 상태 false(없음) 시
                // 매니저 변경 Button 비활성화
                if ((mViewModel as LectureViewModel).havePermission(AccountInfo.StaffPermission.PrivateCreate))
                    // Only staff with the PrivateCreate permission see the manager row; the save
                    // and user buttons later check this visibility before they require a chosen
                    // manager.
                    mAnkoUI.mManagerButton.visibility = View.VISIBLE
                else mAnkoUI.mManagerButton.visibility = View.GONE

                mAnkoUI.mLectureLimitButton.visibility = View.GONE
                // The limit row and the check-in row are both hidden in Create. The studio block
                // further down still writes the check-in label, splitting each deadline with /60
                // and %60, so 90 gives 1 and 30 in the format string.
                mAnkoUI.mCheckinTimeButton.visibility = View.GONE

                /**
                 * 개인레슨 생성 스튜디오 세팅 > 개인레슨 세팅 가이드 표시 플래그 확인
                 * 해당 화면 최초 실행 시에만 가이드 Dialog 표시 (guide 참조.)
                 */
                val isShowGuide = mPref.getBoolean(PREF_CREATE_MAIN_GUIDE_SHOW_FLAG, true)

                // The flag is written as false before the dialog is shown, so the guide appears
                // once even if the dialog is closed at once or the app stops.
                with(mPref.edit()) {
                    this?.putBoolean(PREF_CREATE_MAIN_GUIDE_SHOW_FLAG, false)?.apply()
                }

                // Uses the value read before the write above, so this first visit still shows the
                // guide.
                if (isShowGuide) {
                    context?.let { GuideDialog(it, GuidePagerAdapter.Guide.CREATE_MAIN).show() }
                }

                // 기타 버튼 UI 초기화
                mAnkoUI.mMoreCheckLayout.visibility = View.VISIBLE

                // ViewModel 로 부터 StudioInfo 데이터 획득
                //      - UseEnter : 입장 제한 표시 on/off
                //      - EnterStartDeadline : 출석인증 시작제한
                //      - EnterEndDeadline : 출석인증 마감제한
                //      - UseRoom : 공간관리
                mViewModel?.studioInfo?.value?.let {

                    //////////////////////////////////////////
                    //      기타 > 출석인증하기 횟수 제한        //
                    //////////////////////////////////////////
                    if (!it.isUseEnter) mAnkoUI.mCheckinTimeButton.visibility = View.GONE
                    else mAnkoUI.mCheckinTime.text = getString(R.string.group_class_checkin_limit_label).format(it.enterStartDeadline / 60, it.enterStartDeadline % 60, it.enterEndtDeadline / 60, it.enterEndtDeadline % 60)

                    //////////////////////////////////////////
                    //      기타 > 공간관리                   //
                    //////////////////////////////////////////
                    if (!it.isUseRoom) mAnkoUI.mRoomButton.visibility = View.GONE
                }

            }

            // Change mode: initModifyLecture loads the chosen lesson into the ViewModel, and
            // modifyFlag is posted as false, so saving is refused until checkModify finds a
            // difference.
            GroupLectureFragment.PageType.LectureModify -> {

                // ViewModel 로 전송받은 intent 데이터 초기화
                (mViewModel as LectureViewModel).initModifyLecture()

                // 개인레슨 정보 (=> 캘린더 데이터 일정정보)
                val eventInfo = (mViewModel as LectureViewModel).selectEvent.value

                // Modify 여부 false(아니오)
                (mViewModel as LectureViewModel).modifyFlag.postValue(false)

                // Calendar View 에 표시될 수강신청탭 > 주개인레슨 데이터 획득
                val startDate = (mViewModel as LectureViewModel).startTime ?: java.util.Calendar.getInstance()
                // If the ViewModel has no start or end, the current device time is used for
                // display only, and the listeners that edit startTime and endTime then do nothing.
                val endDate = (mViewModel as LectureViewModel).endTime ?: java.util.Calendar.getInstance()

                // Calendar View selected 데이터 초기화
                // : 현재 표시된 주 데이터와 싱크를 맞춘다..? ~.~a
                mSelectedCalendar?.run { year = startDate.get(java.util.Calendar.YEAR) }
                // CalendarView months start at 1 while java.util.Calendar MONTH starts at 0; index
                // 2 becomes month 3.
                mSelectedCalendar?.run { month = (startDate.get(java.util.Calendar.MONTH) + 1) }
                mSelectedCalendar?.run { day = startDate.get(java.util.Calendar.DATE) }

                // 화면셋팅
                mAnkoUI.mCountButton.visibility = View.GONE

                // The count and user rows are hidden in change mode, so only the date, time,
                // manager, room and limits can be edited.
                mAnkoUI.mUserButton.visibility = View.GONE

                // A room already on the lesson is shown in dark text even when the studio does not
                // use rooms; it is disabled just below but stays visible.
                if ((mViewModel as LectureViewModel).selectRoom.value != null) {
                    mAnkoUI.mRoom.text = (mViewModel as LectureViewModel).selectRoom.value?.data
                    mAnkoUI.mRoom.textColor = Color.rgb(52, 52, 52)
                } else {
                    // `!= true` also hides the room row while studioInfo is still null.
                    if ((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom != true)
                        mAnkoUI.mRoomButton.visibility = View.GONE
                }

                // Keeps an existing room visible but not clickable when the studio has room
                // management off or unknown.
                if ((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom != true)
                    mAnkoUI.mRoomButton.isEnabled = false

                // Dark grey (52,52,52) is the normal label colour; light grey (138,138,138) marks
                // a lesson that can no longer be edited.
                var labelTextColor = Color.rgb(52, 52, 52)

                // 수강신청탭 > 개인레슨변경 화면, 금일 지난 스케줄 비활성화 상태 처리
                if (GroupLectureFragment.PageType.LectureModify == mType) {

                    // `after(now) == false` holds only when a start date exists and is not in the
                    // future; a null event gives null and keeps the normal colour.
                    if (eventInfo?.startDate?.after(BaseUtil.getServerTime(context)) == false) {
                        labelTextColor = Color.rgb(138, 138, 138)
                        mAnkoUI.mLectureWarn.visibility = View.VISIBLE
                        mAnkoUI.mLectureLimitWarn.visibility = View.VISIBLE
                        mAnkoUI.mCheckinTimeWarn.visibility = View.VISIBLE
                        mAnkoUI.mLectureLimitNext.visibility = View.GONE
                        mAnkoUI.mCheckinTimeNext.visibility = View.GONE
                    }
                }

                // 화면 제목 표시 + 제목 텍스트 기입
                mAnkoUI.mTitle.textResource = R.string.modify_private_title_label
                // Setting the text fires the TextWatcher added later in initUI only if it is
                // already attached; here it is not, so lectureName is not written back.
                mAnkoUI.mName.setText((mViewModel as LectureViewModel).lectureName.value
                        ?: "")

                // 저장하기 버튼 처리
                mAnkoUI.mSave.textResource = R.string.modify_private_title_label

                // 지난 스케줄 비활성화 시 텍스트 처리
                mAnkoUI.mDate.textColor = labelTextColor
                // All time labels share labelTextColor so a past lesson reads as greyed; a picker
                // change turns them dark again.
                mAnkoUI.mStartTime.textColor = labelTextColor
                mAnkoUI.mTimeDivider.textColor = labelTextColor
                mAnkoUI.mEndTime.textColor = labelTextColor

                // 시간 설정
                mAnkoUI.mStartPicker.currentHour = startDate.get(java.util.Calendar.HOUR_OF_DAY)
                // Pickers hold minutes as a 5-minute step index: 10:37 sets index 7, which shows
                // 35, and checkModify later multiplies by 5 to compare.
                mAnkoUI.mStartPicker.currentMinute = startDate.get(java.util.Calendar.MINUTE) / 5
                mAnkoUI.mEndPicker.currentHour = endDate.get(java.util.Calendar.HOUR_OF_DAY)
                // The end picker uses the same step index, so an end minute of 50 becomes index
                // 10.
                mAnkoUI.mEndPicker.currentMinute = endDate.get(java.util.Calendar.MINUTE) / 5

                // 기타 버튼 미노출
                mAnkoUI.mMoreCheckLayout.visibility = View.GONE

                // The check-in row is only shown when the studio uses entry limits; its text comes
                // from the lesson's own limit, not from the studio defaults used in Create.
                mViewModel?.studioInfo?.value?.let {

                    // 출석인증가능시간 제한 (=> 기타버튼 할성화 시 동작)
                    if (it.isUseEnter) {

                        mAnkoUI.mCheckinTimeTitle.textColor = labelTextColor
                        mAnkoUI.mCheckinTime.textColor = labelTextColor

                        // Either value may be null when the lesson has no limit;
                        // BaseUtil.getDateFormatString receives it as is.
                        val start = eventInfo?.limit?.enterStartDate
                        val end = eventInfo?.limit?.enterEndDate
                        val startStr = BaseUtil.getDateFormatString(start, getString(R.string.lecture_limit_default_date_format))
                        val endStr = BaseUtil.getDateFormatString(end, getString(R.string.lecture_limit_default_date_format))

                        // Produces "start ~ end" in the lesson-limit date format.
                        mAnkoUI.mCheckinTime.text = "$startStr ~ $endStr"
                    }
                    else mAnkoUI.mCheckinTimeButton.visibility = View.GONE
                }
            }

            else -> activity?.onBackPressed() // 히스토리 정보 없을 시 => 뒤로가기
        }

        //////////////////////////////////////////
        //      Calendar View 초기화 및 동작처리    //
        //////////////////////////////////////////

        val now = java.util.Calendar.getInstance()
        // Server time, not the device clock, decides today on the calendar, so a wrong device
        // clock does not shift the selectable range.
        now.time = BaseUtil.getServerTime(context)

        // 캘린더 View 마감, 시작날짜 셋팅
        mAnkoUI.mCalendar.updateCurrentDate(now.time)
        // This class handles both calendar callbacks; onCalendarSelect copies the picked day into
        // startTime and endTime.
        mAnkoUI.mCalendar.setOnMonthChangeListener(this) // @see onMonthChange
        mAnkoUI.mCalendar.setOnCalendarSelectListener(this) // @see onCalendarSelect
        // Single mode keeps one selected day, matching the single date held in startTime and
        // endTime.
        mAnkoUI.mCalendar.setSelectSingleMode() // 복수선택 불가 처리

        // With no saved date an empty Calendar is passed and the CalendarView decides what, if
        // anything, to select.
        mAnkoUI.mCalendar.setSelectedCalendar(mSelectedCalendar ?: Calendar())

        // The range runs from server today up to one year later, so dates before today cannot be
        // picked.
        val rangeEnd = now.clone() as java.util.Calendar
        rangeEnd.add(java.util.Calendar.YEAR, 1)
        // Month indexes from java.util.Calendar get +1, because setRange takes 1-based months.
        mAnkoUI.mCalendar.setRange(
                now[java.util.Calendar.YEAR], now[java.util.Calendar.MONTH] + 1, now[java.util.Calendar.DATE],
                rangeEnd[java.util.Calendar.YEAR], rangeEnd[java.util.Calendar.MONTH] + 1, rangeEnd[java.util.Calendar.DATE]
        )

        // 취소 클릭 시
        // 전달한 개인레슨 데이터 초기화 후 뒤로가기 (fragment manager 에서 pop)
        mAnkoUI.mCancel.setOnClickListener {
            (mViewModel as LectureViewModel).selectCount.postValue(null)
            // Only selectCount is cleared here; the other selections are reset in onDetach when
            // the fragment leaves.
            activity?.onBackPressed()
            // The keyboard is hidden after the back press, so it is not left open over the
            // previous screen.
            hideKeyboard()
        }

        // Checks run in this order and stop at the first failure with an alert: manager, user
        // count, change made, time available, lesson limit, entry limit, then a confirm when rooms
        // are used but none is chosen.
        mAnkoUI.mSave.setOnClickListener {

            // 저장하기 버튼 클릭 시
            // 필수데이터 체크 및 => 화면 전환이나 => 알럿메시지 표시 등 동작 처리

            val selectCount = (mViewModel as LectureViewModel).selectCount.value
            // Values are read once per click, so each check sees the same snapshot.
            val userInfos = (mViewModel as LectureViewModel).selectUserInfos.value
            val managerInfos = (mViewModel as LectureViewModel).selectManagerInfos.value
            val limit = (mViewModel as LectureViewModel).selectLectureLimit.value
            val eventInfo = (mViewModel as LectureViewModel).selectEvent.value

            // 매니저설정 권한 체크
            if (mAnkoUI.mManagerButton.visibility == View.VISIBLE) {

                // Applies only when the manager row is visible (PrivateCreate permission); a null
                // or empty list stops the save.
                if ((managerInfos?.size ?: 0) <= 0) {
                    BaseUtil.showAlertDialog(activity, null, R.string.create_private_alert_manager)
                    return@setOnClickListener
                } // 체크 끝
            }

            // The number of users must equal the chosen count, with 1 when no count is set: a
            // count of 2 with one user alerts, and so does a null list.
            if (userInfos?.size == null || userInfos.size != (selectCount ?: 1)) {
                BaseUtil.showAlertDialog(activity, null, R.string.create_private_alert_user)
                return@setOnClickListener
            } else if ((mViewModel as LectureViewModel).modifyFlag.value == false && (mType == GroupLectureFragment.PageType.LectureModify)) {
                BaseUtil.showAlertDialog(activity, null, R.string.modify_private_alert_same)
                return@setOnClickListener
            } else if (!(mViewModel as LectureViewModel).isAvailableTime(activity, false)) {
                BaseUtil.showAlertDialog(activity, null, R.string.error_limit_time_error)
                return@setOnClickListener
            } else if ((mType == GroupLectureFragment.PageType.LectureModify) && (limit?.checkLimit() == false)) {
                BaseUtil.showAlertDialog(activity, null, R.string.error_limit_lecture_limit_error)
                return@setOnClickListener
            } else if ((mType == GroupLectureFragment.PageType.LectureModify) && (eventInfo?.checkEnter(limit) == false)) {
                BaseUtil.showAlertDialog(activity, null, R.string.error_limit_lecture_enter_error)
                return@setOnClickListener
            } else if ((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom == true && (mViewModel as LectureViewModel).selectRoom.value == null) {

                // 공간 미선택 시 확인 후 저장
                context?.alert {
                    // The title asks the user to confirm saving without a room; yes saves and no
                    // leaves the screen as it is.
                    titleResource = R.string.create_room_label
                    yesButton { saveAction() }
                    noButton { }
                }?.show()
                // Returns so that saveAction runs only from the dialog's yes button, not a second
                // time below.
                return@setOnClickListener
            }

            // Reached only when every check above passed.
            saveAction()
        }

        ///////////////////////////////////////////
        //     달력, 시간설정 UI 표시, 시간변경 동작처리     //
        ///////////////////////////////////////////

        mAnkoUI.mCalendarButton.setOnClickListener {

            // 캘린더 주버튼
            // 캘린더 View 표시

            val eventInfo = (mViewModel as LectureViewModel).selectEvent.value

            // Opens the calendar in Create, or in change mode when the lesson start is not before
            // server time. With no event in change mode the comparison is null and the tap does
            // nothing.
            if ((eventInfo?.startDate?.before(BaseUtil.getServerTime(context)) == false) || (mType == GroupLectureFragment.PageType.Create)) {

                // Opening the calendar closes the time panel, so only one editor is open at a
                // time; a second tap closes it.
                if (mAnkoUI.mCalendarLayout.visibility == View.GONE) {
                    mAnkoUI.mCalendarLayout.visibility = View.VISIBLE
                    mAnkoUI.mTimeLayout.visibility = View.GONE
                } else
                    mAnkoUI.mCalendarLayout.visibility = View.GONE
            }
        }

        mAnkoUI.mTimeButton.setOnClickListener {

            // 시간설정 주버튼
            // 시간설정 View 표시

            val eventInfo = (mViewModel as LectureViewModel).selectEvent.value

            // Uses the same rule as the calendar button, so a lesson that has already started
            // cannot have its time edited.
            if ((eventInfo?.startDate?.before(BaseUtil.getServerTime(context)) == false) || (mType == GroupLectureFragment.PageType.Create)) {

                if (mAnkoUI.mTimeLayout.visibility == View.GONE) {
                    mAnkoUI.mTimeLayout.visibility = View.VISIBLE
                    mAnkoUI.mCalendarLayout.visibility = View.GONE
                } else
                    mAnkoUI.mTimeLayout.visibility = View.GONE
            }
        }

        // 개인레슨 생성 시작시간
        mAnkoUI.mStartPicker.setOnTimeChangedListener { _, hour, minute ->

            mAnkoUI.mStartTime.textColor = Color.rgb(52, 52, 52)
            // Touching a picker clears the grey past-lesson colour from all three time labels.
            mAnkoUI.mTimeDivider.textColor = Color.rgb(52, 52, 52)
            mAnkoUI.mEndTime.textColor = Color.rgb(52, 52, 52)

            (mViewModel as LectureViewModel).startTime?.run { set(java.util.Calendar.HOUR_OF_DAY, hour) }
            (mViewModel as LectureViewModel).startTime?.run { set(java.util.Calendar.MINUTE, minute * 5) }

            // Picker minute index times 5 gives real minutes (index 9 gives 45). updateTime(true)
            // then runs the availability check and, in change mode, recomputes modifyFlag.
            updateTime(true)
        }

        // 개인레슨 생성 마지막시간
        mAnkoUI.mEndPicker.setOnTimeChangedListener { _, hour, minute ->

            mAnkoUI.mStartTime.textColor = Color.rgb(52, 52, 52)
            mAnkoUI.mTimeDivider.textColor = Color.rgb(52, 52, 52)
            mAnkoUI.mEndTime.textColor = Color.rgb(52, 52, 52)

            (mViewModel as LectureViewModel).endTime?.run { set(java.util.Calendar.HOUR_OF_DAY, hour) }
            (mViewModel as LectureViewModel).endTime?.run { set(java.util.Calendar.MINUTE, minute * 5) }

            // The end picker writes into endTime the same way; start and end are checked together
            // inside isAvailableTime.
            updateTime(true)
        }

        // The first render passes false, so labels show the seeded times without an availability
        // check.
        updateTime(false)

        ///////////////////////////////////////////
        //    Button Click Callback 설정 및 화면전환   //
        ///////////////////////////////////////////

        setOnClick(mAnkoUI.mCountButton) {

            // 참여인원 주버튼
            // => 화면전환

            hideKeyboard()
            // Opens the count screen; the chosen count comes back through the selectCount observer
            // in observeData.
            addFragment(fragmentManager, R.id.activity_framelayout_content, LectureCountFragment.newInstance(), LectureCountFragment::class.java.name)
        }

        // A manager must be chosen first when the manager row is visible, because choosing a
        // different manager clears the selected users.
        setOnClick(mAnkoUI.mUserButton) {

            // 참여회원 주버튼
            // => 화면전환

            hideKeyboard()

            // Same manager rule as the save button, so users are never picked before a manager.
            val managerInfos = (mViewModel as LectureViewModel).selectManagerInfos.value

            if (mAnkoUI.mManagerButton.visibility == View.VISIBLE) {

                if ((managerInfos?.size ?: 0) <= 0) {
                    BaseUtil.showAlertDialog(activity, null, R.string.create_private_alert_manager)
                    return@setOnClick
                }
            }

            // The user screen is always opened as Create; the user row is hidden in change mode
            // anyway.
            addFragment(fragmentManager, R.id.activity_framelayout_content, LectureUserFragment.newInstance(LectureUserFragment.PageType.Create), LectureUserFragment::class.java.name)
        }

        setOnClick(mAnkoUI.mManagerButton) {

            // 담당강사 주버튼
            // => 화면전환

            hideKeyboard()

            // Maps this screen's mode to the manager screen's page type; any mode other than the
            // two shown becomes Etc.
            val pageType: LectureManagerFragment.PageType = when (mType) {
                GroupLectureFragment.PageType.Create -> LectureManagerFragment.PageType.PrivateLectureCreate
                GroupLectureFragment.PageType.LectureModify -> LectureManagerFragment.PageType.PrivateLectureModify
                else -> LectureManagerFragment.PageType.Etc
            }

            // The result comes back through selectManagerInfos, which in Create also clears the
            // users when the manager changes.
            addFragment(fragmentManager, R.id.activity_framelayout_content, LectureManagerFragment.newInstance(pageType, null), LectureManagerFragment::class.java.name)
        }

        setOnClick(mAnkoUI.mRoomButton) {

            // 공간관리 주버튼
            // => 화면전환

            hideKeyboard()
            // The room result comes back through the selectRoom observer.
            addFragment(fragmentManager, R.id.activity_framelayout_content, LectureRoomFragment.newInstance(LectureRoomFragment.PageType.Private), LectureRoomFragment::class.java.name)
        }

        // Hidden in Create, so in practice only change mode reaches this.
        setOnClick(mAnkoUI.mLectureLimitButton) {
            hideKeyboard()

            val eventInfo = (mViewModel as LectureViewModel).selectEvent.value

            // Opens only when the lesson start is not before server time; a null event leaves the
            // tap without effect.
            if ((eventInfo?.startDate?.before(BaseUtil.getServerTime(context)) == false)) {
                addFragment(fragmentManager, R.id.activity_framelayout_content, LectureLimitFragment.newInstance(mType), LectureLimitFragment::class.java.name)
            }
        }

        // Keeps lectureName in the ViewModel equal to the field on each edit.
        mAnkoUI.mName.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence : CharSequence?, start : Int, count : Int, after : Int) = Unit
            override fun onTextChanged(charSequence : CharSequence?, start : Int, before : Int, count : Int) = Unit
            // In change mode each edit also recomputes modifyFlag, so renaming alone enables
            // saving.
            override fun afterTextChanged(editable : Editable) {

                (mViewModel as LectureViewModel).lectureName.value = editable.toString()

                // Create mode does not track changes, so no comparison is needed there.
                if (mType == GroupLectureFragment.PageType.LectureModify) checkModify()
            }
        })

        // Same start-time rule as the limit button, for the check-in window screen.
        setOnClick(mAnkoUI.mCheckinTimeButton) {
            hideKeyboard()

            val eventInfo = (mViewModel as LectureViewModel).selectEvent.value

            // A past or missing lesson makes this tap do nothing.
            if ((eventInfo?.startDate?.before(BaseUtil.getServerTime(context)) == false)) {
                addFragment(fragmentManager, R.id.activity_framelayout_content, CheckinTimeFragment.newInstance(mType), CheckinTimeFragment::class.java.name)
            }
        }
    }

    /**
     * 상태 업데이트 및 생성전 데이터로 되돌리는 동작 처리
     * @see saveAction
     */
    private fun updateHomeData() {

        // Runs after a successful save: it refreshes the month, clears the count in Create, leaves
        // the screen, and in some cases reloads the day's events.
        val select = java.util.Calendar.getInstance()
        // Copies the selected date into a java.util.Calendar so the month length can be taken from
        // it.
        select.timeInMillis = mAnkoUI.mCalendar.selectedCalendar.timeInMillis

        val year = mAnkoUI.mCalendar.selectedCalendar.year
        val month = mAnkoUI.mCalendar.selectedCalendar.month
        // Day-of-month bounds: month 2 of a non-leap year gives 1 and 28, so the request covers
        // "Y-2-1" to "Y-2-28" with no zero padding.
        val startDate = select.getActualMinimum(java.util.Calendar.DAY_OF_MONTH)
        val endDate = select.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)

        // 수강 날짜 업데이트
        (mViewModel as LectureViewModel).requestLectureSchemes(String.format("%d-%d-%d", year, month, startDate), String.format("%d-%d-%d", year, month, endDate))

        // The count is reset only after a create; in change mode the count row is hidden and never
        // set here.
        if (mType == GroupLectureFragment.PageType.Create) {
            // 개인레슨 생성 / 1:1 강습 배정 취소
            (mViewModel as LectureViewModel).selectCount.value = null
        }

        // 현재화면 pop
        // 이후 화면으로 redirect
        activity?.onBackPressed()
        // The event list reload runs after the back press and only when the calendar still shows
        // the date from newInstance (in change mode, the lesson's original day).
        hideKeyboard()

        // ************ 확인하기
        if (mSelectedCalendar?.equals(mAnkoUI.mCalendar.selectedCalendar) == true) {
            (mViewModel as LectureViewModel).requestEventList(
                activity,
                mAnkoUI.mCalendar.selectedCalendar.toString(),
                false
            )
        }
    }

    /**
     * @param isCheck Boolean : 자유 설정 시간 변경에 따른 가능여부 체크 플래그
     * @see initUI
     */
    private fun updateTime(isCheck : Boolean) {

        // The return value is ignored here; isAvailableTime is run for what it does itself, and
        // the save button repeats the check before saving.
        if (isCheck) (mViewModel as LectureViewModel).isAvailableTime(activity, !mAnkoUI.mMoreCheck.isChecked)

        // Both labels show HH:mm; a null time is passed through to BaseUtil.getDateFormatString.
        mAnkoUI.mStartTime.text = BaseUtil.getDateFormatString((mViewModel as LectureViewModel).startTime?.time, "HH:mm")
        mAnkoUI.mEndTime.text = BaseUtil.getDateFormatString((mViewModel as LectureViewModel).endTime?.time, "HH:mm")

        // Change mode recomputes modifyFlag on each time update, including the first call from
        // initUI.
        if (mType == GroupLectureFragment.PageType.LectureModify) checkModify()
    }

    /**
     * 수강 > 강습관리 > 개인레슨 변경하기
     * @see updateTime
     */
    private fun checkModify() {

        // Each value below is true when the current input matches the stored lesson; modifyFlag
        // becomes true as soon as any one is false.
        val eventInfo = (mViewModel as LectureViewModel).selectEvent.value
        // Compares the stored title with the name field, so clearing the name counts as a change
        // when the title was set.
        val titleModify = BaseUtil.equal(eventInfo?.title, (mViewModel as LectureViewModel).lectureName.value)
        val managerModify = BaseUtil.equal(eventInfo?.staffId, (mViewModel as LectureViewModel).selectManagerInfos.value?.firstOrNull()?.id)
        // Compares against mSelectedCalendar, which initUI moved to the lesson start day in change
        // mode.
        val dateModify = mAnkoUI.mCalendar.selectedCalendar == mSelectedCalendar

        val start = java.util.Calendar.getInstance()
        // A missing start or end falls back to now, so with no event the times almost surely
        // differ and a change is reported.
        start.time = eventInfo?.startDate ?: Date()
        val end = java.util.Calendar.getInstance()
        end.time = eventInfo?.endDate ?: Date()

        // All four parts must match for the time to count as unchanged: a start of 10:35 with
        // picker 10 and index 7 matches because 7*5 = 35.
        val timeModify =
                (mAnkoUI.mStartPicker.currentHour == start[java.util.Calendar.HOUR_OF_DAY]) && (mAnkoUI.mStartPicker.currentMinute * 5 == start[java.util.Calendar.MINUTE]) &&
                        (mAnkoUI.mEndPicker.currentHour == end[java.util.Calendar.HOUR_OF_DAY]) && (mAnkoUI.mEndPicker.currentMinute * 5 == end[java.util.Calendar.MINUTE])

        // The count is compared even though its row is hidden in change mode.
        val countModify = BaseUtil.equal(eventInfo?.maxCount, (mViewModel as LectureViewModel).selectCount.value)
        val roomModify = BaseUtil.equal(eventInfo?.roomId, (mViewModel as LectureViewModel).selectRoom.value?.id)
        // The limit is compared with BaseUtil.equal on whole objects. The result is posted, so the
        // modifyFlag observer and the save check see it only after the main thread handles the
        // post.
        val limitModify = BaseUtil.equal(eventInfo?.limit, (mViewModel as LectureViewModel).selectLectureLimit.value)

        (mViewModel as LectureViewModel).modifyFlag.postValue(!managerModify || !dateModify || !limitModify || !timeModify || !countModify || !roomModify || !titleModify)
    }

    /**
     * 개인레슨 생성 API 호출
     */
    internal fun saveAction() {
        // Create waits on the returned LiveData; change mode uses a callback. Any other mode just
        // goes back.
        when (mType) {
            // The observer is tied to viewLifecycleOwner, so a result that arrives after the view
            // is gone is dropped.
            GroupLectureFragment.PageType.Create -> {

                (mViewModel as LectureViewModel).requestCreatePrivateLecture(activity).observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                    // A failed or null response does nothing here, and the user stays on the
                    // screen.
                    if (it?.isSuccessful == true) {

                        // With "more" checked the screen stays open after saving and a toast shows
                        // the saved range, such as "yyyy. M. d. 10:00~11:00", so another lesson
                        // can be added.
                        if (mAnkoUI.mMoreCheck.isChecked) {

                            // The start pattern ends in "~" and the end is added as HH:mm to form
                            // one range string.
                            var s = BaseUtil.getDateFormatString((mViewModel as LectureViewModel).startTime?.time, "yyyy. M. d. HH:mm~")
                            s += BaseUtil.getDateFormatString((mViewModel as LectureViewModel).endTime?.time, "HH:mm")
                            context?.let { Toast.makeText(it, getString(R.string.create_private_more_toast_label).format(s), Toast.LENGTH_SHORT).show() }

                        } else updateHomeData()
                    }
                })
            }
            // A missing room is sent as -1 and a missing isBookingOnly as 0; the three null
            // arguments are passed as they are to requestChangeLecture.
            GroupLectureFragment.PageType.LectureModify -> {
                (mViewModel as LectureViewModel).requestChangeLecture(activity, null, null, null, (mViewModel as LectureViewModel).selectRoom.value?.id
                        ?: -1, (mViewModel as LectureViewModel).isBookingOnly.value
                        ?: 0, object : BaseViewModel.OnRequestProccesListener {

                    // On completion the screen refreshes and goes back through updateHomeData,
                    // then asks for the lesson info again.
                    override fun onDone(`object` : Any?) {
                        // updateHomeData calls onBackPressed, so the requestLectureInfo call below
                        // runs after this fragment has been popped.
                        updateHomeData()
                        (mViewModel as LectureViewModel).requestLectureInfo(activity, null)
                    }
                })
            }
            else -> activity?.onBackPressed() // 히스토리 정보 없을 시 => 뒤로가기
        }
    }

    /**
     * @param data LectureLimit : 수강 제한 설정 일반화 정보
     * @param color Int : 설정된 수강제한 데이터 표시색상
     * @see observeData
     */
    private fun setLectureLimitString(data : LectureLimit, color : Int) {

        // Titles and values share one colour, so a past lesson greys its limit rows the same way
        // as its time labels.
        mAnkoUI.mBookingLectureLimitTitle.textColor = color
        mAnkoUI.mCancelLectureLimitTitle.textColor = color

        mAnkoUI.mBookingLectureLimit.textColor = color
        mAnkoUI.mCancelLectureLimit.textColor = color

        mAnkoUI.mCheckinTimeTitle.textColor = color
        mAnkoUI.mCheckinTime.textColor = color

        // The labels are filled only while a context exists.
        context?.let {

            // R and A show only the booking end in the end-date format; RR and AR show "start ~
            // end" in the default format.
            when (data.bookingRuleType) {

                // 예약규칙
                // R , A 경우 예약하기
                LectureLimitPickerUI.Rule.R, LectureLimitPickerUI.Rule.A -> mAnkoUI.mBookingLectureLimit.text = BaseUtil.getDateFormatString(data.bookingEndDate, getString(R.string.lecture_limit_end_date_format))

                // 예약규칙
                // RR , AR 경우 예약하기
                LectureLimitPickerUI.Rule.RR, LectureLimitPickerUI.Rule.AR -> mAnkoUI.mBookingLectureLimit.text = BaseUtil.getDateFormatString(data.bookingStartDate, getString(R.string.lecture_limit_default_date_format)) + " ~ " + BaseUtil.getDateFormatString(data.bookingEndDate, getString(R.string.lecture_limit_default_date_format))

                // 규칙 정보 없음
                null -> TODO()
            }

            // Cancel rules follow the same mapping as booking rules, using the cancel dates.
            when (data.cancelRuleType) {

                // 취소규칙
                // R , A 경우 취소하기
                LectureLimitPickerUI.Rule.R, LectureLimitPickerUI.Rule.A -> mAnkoUI.mCancelLectureLimit.text = BaseUtil.getDateFormatString(data.cancelEndDate, getString(R.string.lecture_limit_end_date_format))

                // 취소규칙
                // RR , AR 경우 취소하기
                LectureLimitPickerUI.Rule.RR, LectureLimitPickerUI.Rule.AR -> mAnkoUI.mCancelLectureLimit.text = BaseUtil.getDateFormatString(data.cancelStartDate, getString(R.string.lecture_limit_default_date_format)) + " ~ " + BaseUtil.getDateFormatString(data.cancelEndDate, getString(R.string.lecture_limit_default_date_format))

                // 규칙 정보 없음
                null -> TODO()
            }

            // 입장제한
            mAnkoUI.mCheckinTime.text = BaseUtil.getDateFormatString(data.enterStartDate, getString(R.string.lecture_limit_default_date_format)) + " ~ " + BaseUtil.getDateFormatString(data.enterEndDate, getString(R.string.lecture_limit_default_date_format))
        }
    }

    /**
     * Exposes the shared static mode to other classes; it reads the companion field, not a
     * per-instance value.
     */
    val pageType : GroupLectureFragment.PageType?

        get() {
            return mType
        }

    ////////////////////////////////////////////
    //           CalendarView Delegate        //
    ////////////////////////////////////////////

    /**
     * @param year Int : 변경된 달력 정보에서의 연도정보
     * @param month Int : 변경된 달력 정보에서의 월 정보
     * @see OnMonthChangeListener implement
     */
    override fun onMonthChange(year : Int, month : Int) {
        // Called by the CalendarView with a 1-based month, filled into the calendar_title format.
        mAnkoUI.mCalendarTitle.text = getString(R.string.calendar_title).format(year, month)
    }

    /**
     * @param calendar Calendar : 선택된 날짜 정보
     * @param isClick Boolean : 클릭 동작 시 처리 (=> 그렇지 않은 경우 = 화면 초기화 시)
     * @see OnCalendarSelectListener implement
     */
    override fun onCalendarSelect(calendar : Calendar?, isClick : Boolean) {

        // Only a user tap turns the date label dark; a selection made by code keeps a grey
        // past-lesson colour.
        if (isClick) mAnkoUI.mDate.textColor = Color.rgb(52, 52, 52)
        // timeInMillis becomes a Date for formatting; a null calendar passes null into the
        // formatter.
        mAnkoUI.mDate.text = BaseUtil.getDateFormatString(calendar?.timeInMillis?.let { Date(it) }, "yyyy. M. d.")

        // Only year, month and day are copied into both times, so the chosen hours and minutes
        // stay. The -1 converts the 1-based CalendarView month to java.util.Calendar.
        calendar?.run {

            (mViewModel as LectureViewModel).startTime?.run { set(java.util.Calendar.YEAR, year) }
            (mViewModel as LectureViewModel).startTime?.run { set(java.util.Calendar.MONTH, month - 1) }
            (mViewModel as LectureViewModel).startTime?.set(java.util.Calendar.DATE, day)

            (mViewModel as LectureViewModel).endTime?.run { set(java.util.Calendar.YEAR, year) }
            (mViewModel as LectureViewModel).endTime?.run { set(java.util.Calendar.MONTH, month - 1) }
            (mViewModel as LectureViewModel).endTime?.set(java.util.Calendar.DATE, day)
        }

        // In Create, moving to another day clears the chosen users and the user list unless "more"
        // is checked, since the earlier picks applied to the old day.
        if (mType == GroupLectureFragment.PageType.Create) {

            // `!=` on the CalendarView Calendar uses its equals, so tapping the same day again
            // clears nothing.
            if (prevCalendar != null && prevCalendar != calendar && !mAnkoUI.mMoreCheck.isChecked) {
                (mViewModel as LectureViewModel).selectUserInfos.postValue(ArrayList())
                (mViewModel as LectureViewModel).myUsers.postValue(ArrayList())
            }
        }

        // A date change in change mode updates modifyFlag through the dateModify comparison.
        if (mType == GroupLectureFragment.PageType.LectureModify) checkModify()

        // This check only runs when "more" is unchecked, so the flag passed is always true here;
        // the first callback is skipped because prevCalendar is null.
        if (prevCalendar != null && prevCalendar != calendar && !mAnkoUI.mMoreCheck.isChecked) (mViewModel as LectureViewModel).isAvailableTime(
            activity,
            !mAnkoUI.mMoreCheck.isChecked
        )

        // Stored last, so the comparisons above see the previous day.
        prevCalendar = calendar
    }

    /**
     * Taps outside the range set in initUI are ignored.
     */
    override fun onCalendarOutOfRange(calendar : Calendar?) = Unit

    ////////////////////////////////////////////
    //              View Model data           //
    ////////////////////////////////////////////

    /**
     * ViewModel 데이터 Observe 초기화
     * @see initUI
     */
    private fun observeData() {

        (mViewModel as LectureViewModel).selectRoom.observe(viewLifecycleOwner, Observer {

            // A null room shows the grey placeholder; onDetach posts null, which leads to the same
            // state.
            if (it == null) {
                mAnkoUI.mRoom.textColor = Color.rgb(138, 138, 138)
                mAnkoUI.mRoom.textResource = R.string.create_room_label

            } else {
                mAnkoUI.mRoom.textColor = Color.rgb(52, 52, 52)
                mAnkoUI.mRoom.text = it.data
            }

            if (mType == GroupLectureFragment.PageType.LectureModify) checkModify()

            // Runs last so that, with room management off or unknown, even a selected room is
            // shown grey.
            if ((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom != true) mAnkoUI.mRoom.textColor = Color.rgb(138, 138, 138)
        })

        (mViewModel as LectureViewModel).selectCount.observe(viewLifecycleOwner, Observer {

            // A null count is ignored, so the display keeps its last value after the cancel button
            // posts null.
            if (it != null) {
                mAnkoUI.mCount.textColor = Color.rgb(52, 52, 52)
                // Counts above 3 share the last array entry: 1 gives index 0, 2 gives index 1, and
                // 5 gives index 2.
                mAnkoUI.mCount.text = resources.getStringArray(R.array.private_count)[(if (it <= 3) it else 3) - 1]
                mAnkoUI.mCountDefault.visibility = View.GONE
                if (mType == GroupLectureFragment.PageType.LectureModify) checkModify()
            }
        })

        (mViewModel as LectureViewModel).selectUserInfos.observe(viewLifecycleOwner, Observer {

            // Null is ignored; an empty list resets the hint and the user row to their
            // placeholders.
            if (it != null) {

                // With no count chosen the expected number of users is 1, the same default the
                // save check uses.
                val maxMan = (mViewModel as LectureViewModel).selectCount.value ?: 1

                if (it.size > 0) {

                    // The hint starts with the first user's name plus label_name_sub; without an
                    // activity the literal "null" is appended.
                    var name = it[0].name + (activity?.getString( R.string.label_name_sub) ?: "null")

                    if (maxMan > 1) {

                        // For a count of 3 the format receives 2, the number of other
                        // participants. The count comes from selectCount, not from the list size.
                        val nameSubTitle = activity?.getString(R.string.label_manager_filter_title) ?: " 외 %d명"
                        name += String.format(nameSubTitle, maxMan - 1)
                    }

                    mAnkoUI.mName.hint = name
                    // The generated name goes into lectureName only when the field is empty; the
                    // visible field stays empty and shows it as a hint.
                    if (mAnkoUI.mName.text?.isEmpty() != false) {
                        (mViewModel as LectureViewModel).lectureName.value = name
                    }
                    mAnkoUI.mUser.textColor = Color.rgb(52, 52, 52)

                    var tString = ""

                    // Joins every user name with ", "; for A and B this gives "A, B".
                    for ((index, value) in it.withIndex()) {
                        if (0 < index) tString += ", "
                        tString += value.name
                    }

                    mAnkoUI.mUser.text = tString
                } else {

                    mAnkoUI.mName.hintResource = R.string.create_private_name_hint_label
                    mAnkoUI.mUser.textColor = Color.rgb(138, 138, 138)
                    mAnkoUI.mUser.textResource = R.string.create_private_user_label
                }

                // In Create the save button turns blue only when the list size equals the expected
                // count; otherwise it stays grey.
                if (mType == GroupLectureFragment.PageType.Create) {

                    val s = (mViewModel as LectureViewModel).selectUserInfos.value?.size

                    // The size is read again from the LiveData, so it matches the latest value set
                    // on the ViewModel, not only the list this observer received.
                    if (s == null || s != maxMan) mAnkoUI.mSave.backgroundResource = R.drawable.button_background_grey_fill
                    else mAnkoUI.mSave.backgroundResource = R.drawable.button_background_blue_fill
                }
            }
        })

        (mViewModel as LectureViewModel).selectManagerInfos.observe(viewLifecycleOwner, Observer {

            // A null list is ignored; an empty one restores the placeholder.
            if (it != null) {

                if (it.size > 0) {
                    mAnkoUI.mManager.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mManager.text = getString(R.string.notification_private).format(it[0].name)
                } else {
                    mAnkoUI.mManager.textColor = Color.rgb(138, 138, 138)
                    mAnkoUI.mManager.textResource = R.string.lecture_create_manager_label
                }

                // In Create there is often no selected event, so the staffId here can be null.
                val staffId = (mViewModel as LectureViewModel).selectEvent.value?.staffId

                // Outside change mode, a first manager whose id BaseUtil.equal finds different
                // from the event's staffId clears the users. Users tied to the old manager are
                // thereby dropped.
                if (!BaseUtil.equal(staffId, it.getOrNull(0)?.id) && mType != GroupLectureFragment.PageType.LectureModify) {
                    (mViewModel as LectureViewModel).selectUserInfos.postValue(ArrayList())
                    (mViewModel as LectureViewModel).myUsers.postValue(ArrayList())
                }

                if (mType == GroupLectureFragment.PageType.LectureModify) checkModify()
            }
        })

        // These two observers exist only in change mode; Create never observes modifyFlag or the
        // selected limit.
        if (mType == GroupLectureFragment.PageType.LectureModify) {

            (mViewModel as LectureViewModel).modifyFlag.observe(viewLifecycleOwner, Observer { t ->

                if (t != null) if (t) mAnkoUI.mSave.backgroundResource = R.drawable.button_background_blue_fill
                else mAnkoUI.mSave.backgroundResource = R.drawable.button_background_grey_fill
            })

            (mViewModel as LectureViewModel).selectLectureLimit.observe(viewLifecycleOwner, Observer {

                // Null, as posted by onDetach, leaves the labels as they are.
                if (it != null) {

                    var labelTextColor = Color.rgb(52, 52, 52)

                    if (GroupLectureFragment.PageType.LectureModify == mType) {

                        // Uses the same past-lesson rule as initUI, based on server time.
                        if ((mViewModel as LectureViewModel).selectEvent.value?.startDate?.after(BaseUtil.getServerTime(context)) == false) {

                            labelTextColor = Color.rgb(138, 138, 138)
                            mAnkoUI.mLectureWarn.visibility = View.VISIBLE
                            mAnkoUI.mLectureLimitWarn.visibility = View.VISIBLE
                            mAnkoUI.mLectureLimitNext.visibility = View.GONE
                        }
                    }

                    // Fills the booking, cancel and check-in labels from the new limit in the
                    // chosen colour, then recomputes modifyFlag.
                    setLectureLimitString(it, labelTextColor)

                    if (mType == GroupLectureFragment.PageType.LectureModify) checkModify()
                }
            })
        }
    }
}
