/*
 * Shows a form for creating a counsel entry or editing an existing one, covering inbound channel,
 * manager, name, phone, date, start and end time, and memo. Text sits in the CounselUI views, with
 * view tags holding the raw phone number and channel code, while the date and the times are
 * written into LectureViewModel's startTime and endTime calendars. Save checks the fields in a
 * fixed order, then calls requestCreateCounsel or requestChangeCounsel and refreshes the screen
 * behind it. In Modify mode every edit calls checkModify, which compares the form with the cached
 * selectEvent and posts modifyFlag; an observer turns that flag into the save button's colour, and
 * save refuses while the flag is false. The view model must exist (onCreate) before initUI and
 * observeData run in onActivityCreated.
 */
package kr.privovio.manager.fragment

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

import java.util.Date
import java.util.Locale

import kr.privovio.manager.R
import kr.privovio.manager.anko.view.CounselUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.data.MemoInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.BottomSelectDialog

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource

/**
 * Implements the calendar listeners so the embedded CalendarView reports month changes and day
 * picks straight to this fragment.
 */
class CounselFragment : BaseFragment(),
        CalendarView.OnMonthChangeListener,
        CalendarView.OnCalendarSelectListener {
    /**
     * Modify prefills the form from the selected event and turns on change tracking through
     * checkModify; Create starts from initCreateData's defaults.
     */
    enum class PageType {
        Create,
        Modify
    }

    /**
     * The UI object whose views every method here reads and writes.
     */
    private var mAnkoUI = setAnko(CounselUI())

    // Read throughout initUI and the listeners; kept in the arguments, so it survives recreation.
    private val mType: PageType get() = arguments?.getSerializable(ARG_PAGE_TYPE) as PageType

    /**
     * The date is static, so every instance shares it, and a later newInstance call overwrites
     * the value an open instance reads.
     */
    companion object {
        /**
         * In Modify mode, initUI overwrites its year, month and day with the event's start date.
         * checkModify then compares the calendar view's selection against it, and updateHomeData
         * passes its string form to requestEventList.
         */
        var mSelectedCalendar: Calendar? = null
        private const val ARG_PAGE_TYPE = "arg_page_type"

        // Sets the shared date before the fragment is built, so it must be set before any
        // lifecycle callback reads it. The mode goes in the fragment's own arguments.
        fun newInstance(selectedCalendar: Calendar, type: PageType): CounselFragment {
            mSelectedCalendar = selectedCalendar
            return CounselFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_PAGE_TYPE, type) }
                // The page slides in from the end edge and leaves toward the start edge.
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here so the view model exists before onActivityCreated and onDetach cast and use
        // it.
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns the already built mView instead of inflating a layout.
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initUI fills the views and posts the initial modifyFlag; observeData then registers
        // observers on viewLifecycleOwner, which exists by this point.
        initUI()
        observeData()
    }

    /**
     * Stops observing and resets the picked managers to null; observeData's observer skips null,
     * and save treats a null list as size 0.
     */
    override fun onDetach() {
        (mViewModel as LectureViewModel).selectManagerInfos.removeObservers(this)
        (mViewModel as LectureViewModel).selectManagerInfos.postValue(null)

        super.onDetach()
    }

    private fun initViewModel() {
        // Passing this fragment as the owner scopes the model to it; registering it as a lifecycle
        // observer lets the model follow this fragment's lifecycle events.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
        mViewModel?.let { lifecycle.addObserver(it) }
    }

    private fun initUI() {
        when (mType) {
            // Create gets start and end times seeded from server time through the two pickers, and
            // the save button starts blue because there is no earlier state to compare with.
            PageType.Create -> {
                (mViewModel as LectureViewModel).initCreateData(BaseUtil.getServerTime(context), mAnkoUI.mStartPicker, mAnkoUI.mEndPicker)
                mAnkoUI.mSave.backgroundResource = R.drawable.button_background_blue_fill
            }
            // Loads the event to edit and clears modifyFlag, so save starts grey until something
            // differs.
            PageType.Modify -> {
                (mViewModel as LectureViewModel).initModifyCounsel()
                (mViewModel as LectureViewModel).modifyFlag.postValue(false)

                // When the view model has no time, the current time is used; that fallback is only
                // read here and is not stored back.
                var startTime = (mViewModel as LectureViewModel).startTime ?: java.util.Calendar.getInstance()
                var endTime = (mViewModel as LectureViewModel).endTime ?: java.util.Calendar.getInstance()

                mSelectedCalendar?.year = startTime.get(java.util.Calendar.YEAR)
                // The calendar library counts months from 1 and java.util.Calendar from 0, so
                // MONTH 2 becomes month 3; onCalendarSelect reverses this with month - 1.
                mSelectedCalendar?.month = startTime.get(java.util.Calendar.MONTH) + 1
                mSelectedCalendar?.day = startTime.get(java.util.Calendar.DAY_OF_MONTH)

                // The tag keeps the channel code that save and checkModify use, and the text shows
                // its label from EventInfo.getCounselString.
                mAnkoUI.mInbound.tag = (mViewModel as LectureViewModel).selectEvent.value?.channel
                mAnkoUI.mInbound.textResource = EventInfo.getCounselString(mAnkoUI.mInbound.tag as String?)

                mAnkoUI.mName.setText((mViewModel as LectureViewModel).selectEvent.value?.title)

                // Only an explicit false hides the phone row; otherwise the row shows a formatted
                // number and its tag keeps the raw value.
                if(mViewModel?.havePermission(AccountInfo.StaffPermission.UserShowPhone) == false) {
                    mAnkoUI.mPhoneButton.visibility = View.GONE
                } else {
                    var phone = (mViewModel as LectureViewModel).selectEvent.value?.phone
                    mAnkoUI.mPhone.text = BaseUtil.getPhoneString(phone)
                    mAnkoUI.mPhone.tag = phone
                }

                // Sets the date and time labels to the same dark grey the pickers apply once a
                // value is chosen.
                mAnkoUI.mDate.textColor = Color.rgb(52, 52, 52)
                mAnkoUI.mStartTime.textColor = Color.rgb(52, 52, 52)
                mAnkoUI.mTimeDivider.textColor = Color.rgb(52, 52, 52)
                mAnkoUI.mEndTime.textColor = Color.rgb(52, 52, 52)

                // For example, a 14:35 start gives hour 14 and a minute picker value of 35 / 5 =
                // 7, which checkModify reads back as 7 * 5 = 35.
                var shour = startTime.get(java.util.Calendar.HOUR_OF_DAY)
                var sminute = startTime.get(java.util.Calendar.MINUTE)
                var ehour = endTime.get(java.util.Calendar.HOUR_OF_DAY)
                var eminute = endTime.get(java.util.Calendar.MINUTE)

                // The minute pickers hold 5-minute steps (BaseUtil.setTimePickerMinuteInterval).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mAnkoUI.mStartPicker.hour = shour
                    mAnkoUI.mStartPicker.minute = sminute / 5
                    mAnkoUI.mEndPicker.hour = ehour
                    mAnkoUI.mEndPicker.minute = eminute / 5
                } else {
                    // Devices below API 23 have no hour and minute properties, so the deprecated
                    // currentHour and currentMinute are used instead.
                    mAnkoUI.mStartPicker.currentHour = shour
                    mAnkoUI.mStartPicker.currentMinute = sminute / 5
                    mAnkoUI.mEndPicker.currentHour = ehour
                    mAnkoUI.mEndPicker.currentMinute = eminute / 5
                }

                mAnkoUI.mMemo.text = (mViewModel as LectureViewModel).selectEvent.value?.memo

                // This watcher is registered only in Modify mode, so edits to the name refresh
                // modifyFlag.
                mAnkoUI.mName.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        if (mType == PageType.Modify) checkModify()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
            }
        }

        // The calendar marks server time as today, and an unset shared date falls back to an empty
        // library Calendar.
        mAnkoUI.mCalendar.updateCurrentDate(BaseUtil.getServerTime(context))
        mAnkoUI.mCalendar.setOnMonthChangeListener(this)
        mAnkoUI.mCalendar.setOnCalendarSelectListener(this)
        mAnkoUI.mCalendar.setSelectSingleMode()
        mAnkoUI.mCalendar.setSelectedCalendar(mSelectedCalendar ?: Calendar())

        // Back and cancel both leave through the activity's back press and close the keyboard.
        mAnkoUI.mBack.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
        }

        mAnkoUI.mCancel.setOnClickListener{
            activity?.onBackPressed()
            hideKeyboard()
        }

        // Checks run in order: inbound, picked managers (only while the manager button is
        // visible), manager label, name, memo, modifyFlag, then isAvailableTime. The first failure
        // shows its alert and stops the save. Only an explicit false in modifyFlag blocks, so a
        // null value passes.
        mAnkoUI.mSave.setOnClickListener{
            val managerInfos = (mViewModel as LectureViewModel).selectManagerInfos.value

            if (mAnkoUI.mInbound.text.isNullOrBlank()) BaseUtil.showAlertDialog(activity, null, R.string.counsel_alert_inbound)
            else if (mAnkoUI.mManagerButton.visibility == View.VISIBLE && (managerInfos?.size ?: 0) <= 0) BaseUtil.showAlertDialog(activity, null, R.string.create_private_alert_manager)
            else if (mAnkoUI.mManager.text.isNullOrBlank()) BaseUtil.showAlertDialog(activity, null, R.string.counsel_alert_manager)
            else if (mAnkoUI.mName.text.isNullOrBlank()) BaseUtil.showAlertDialog(activity, null, R.string.counsel_alert_name)
            else if (mAnkoUI.mMemo.text.isNullOrBlank()) BaseUtil.showAlertDialog(activity, null, R.string.counsel_alert_memo)
            else if ((mViewModel as LectureViewModel).modifyFlag.value == false) BaseUtil.showAlertDialog(activity, null, R.string.modify_private_alert_same)
            else if ((mViewModel as LectureViewModel).isAvailableTime(activity, true) == false) BaseUtil.showAlertDialog(activity, null, R.string.error_limit_counsel_time_error)
            else {
                when(mType) {
                    PageType.Create -> {
                        // After a create succeeds, updateUserData refreshes the user screen's
                        // counsel list and leaves this page.
                        hideKeyboard()
                        (mViewModel as LectureViewModel).requestCreateCounsel(
                                activity,
                                mAnkoUI.mName.text.toString(),
                                mAnkoUI.mPhone.tag as String?,
                                mAnkoUI.mInbound.tag.toString(),
                                mAnkoUI.mMemo.text.toString(), object : BaseViewModel.OnRequestProccesListener {
                            override fun onDone(item: Any?) {
                                updateUserData()
                            }
                        })
                    }
                    PageType.Modify -> {
                        hideKeyboard()
                        (mViewModel as LectureViewModel).requestChangeCounsel(
                                activity,
                                mAnkoUI.mName.text.toString(),
                                mAnkoUI.mPhone.tag as String?,
                                mAnkoUI.mInbound.tag.toString(),
                                mAnkoUI.mMemo.text.toString(), object : BaseViewModel.OnRequestProccesListener {
                            // Copies the saved values back into the cached event and reposts it with
                            // the saved time and manager, so observers and checkModify compare against
                            // the new state.
                            override fun onDone(item: Any?) {
                                (mViewModel as LectureViewModel).selectEvent.value?.title = mAnkoUI.mName.text.toString()
                                (mViewModel as LectureViewModel).selectEvent.value?.phone = mAnkoUI.mPhone.tag as String?
                                (mViewModel as LectureViewModel).selectEvent.value?.channel = mAnkoUI.mInbound.tag as String?
                                (mViewModel as LectureViewModel).selectEvent.value?.memo = mAnkoUI.mMemo.text.toString()
                                // The first picked manager, if any, replaces staffId and name in
                                // the copy; with none picked, the event keeps its own values. The
                                // dates come from the view model's edited times.
                                val manager = (mViewModel as LectureViewModel).selectManagerInfos.value?.getOrNull(0)
                                (mViewModel as LectureViewModel).selectEvent.postValue((mViewModel as LectureViewModel).selectEvent.value?.run {
                                    copy(staffId = manager?.id ?: staffId, name = manager?.name ?: name,
                                        startDate = (mViewModel as LectureViewModel).startTime?.time, endDate = (mViewModel as LectureViewModel).endTime?.time)
                                })

                                // Reloads the month's schemes and the day's events, then leaves
                                // the page.
                                updateHomeData()
                            }
                        })
                    }
                }
            }
        }

        // Formats numbers by the device locale's country.
        mAnkoUI.mPhone.addTextChangedListener(object: PhoneNumberFormattingTextWatcher(Locale.getDefault().country) {
            override fun afterTextChanged(s: Editable?) {
                // The tag keeps the digits without hyphens, so "02-123-4567" is stored as
                // "021234567" for save and for the comparison in checkModify.
                mAnkoUI.mPhone.tag = s.toString().replace("-", "")
                super.afterTextChanged(s)
                if (mType == PageType.Modify) checkModify()
            }
        })

        // Opening the calendar closes the time panel, so at most one of the two is open.
        mAnkoUI.mCalendarButton.setOnClickListener {
            hideKeyboard()
            if (mAnkoUI.mCalendarLayout.visibility == View.GONE) {
                mAnkoUI.mCalendarLayout.visibility = View.VISIBLE
                mAnkoUI.mTimeLayout.visibility = View.GONE
            } else mAnkoUI.mCalendarLayout.visibility = View.GONE
        }

        // The same rule as the calendar button: opening the time panel closes the calendar.
        mAnkoUI.mTimeButton.setOnClickListener {
            hideKeyboard()
            if (mAnkoUI.mTimeLayout.visibility == View.GONE) {
                mAnkoUI.mTimeLayout.visibility = View.VISIBLE
                mAnkoUI.mCalendarLayout.visibility = View.GONE
            } else mAnkoUI.mTimeLayout.visibility = View.GONE
        }

        mAnkoUI.mStartPicker.setOnTimeChangedListener { _, hourOfDay, minute ->
            mAnkoUI.mStartTime.textColor = Color.rgb(52, 52, 52)
            mAnkoUI.mTimeDivider.textColor = Color.rgb(52, 52, 52)
            mAnkoUI.mEndTime.textColor = Color.rgb(52, 52, 52)
            // Writes the picked hour and minute into the view model's startTime in place, then
            // redraws the labels.
            var calendar = (mViewModel as LectureViewModel).startTime ?: java.util.Calendar.getInstance()

            calendar[java.util.Calendar.HOUR_OF_DAY] = hourOfDay
            // the picker's minute value counts 5-minute steps
            calendar[java.util.Calendar.MINUTE] = minute * 5

            updateTime()
        }

        mAnkoUI.mEndPicker.setOnTimeChangedListener { _, hourOfDay, minute ->
            mAnkoUI.mStartTime.textColor = Color.rgb(52, 52, 52)
            mAnkoUI.mTimeDivider.textColor = Color.rgb(52, 52, 52)
            mAnkoUI.mEndTime.textColor = Color.rgb(52, 52, 52)
            var calendar = (mViewModel as LectureViewModel).endTime ?: java.util.Calendar.getInstance()

            calendar[java.util.Calendar.HOUR_OF_DAY] = hourOfDay
            // A picker value of 6 stores minute 30 in endTime.
            calendar[java.util.Calendar.MINUTE] = minute * 5

            updateTime()
        }

        // Draws the initial start and end labels, and in Modify mode runs a first comparison.
        updateTime()

        setOnClick(mAnkoUI.mInboundButton) {
            context?.let {
                // Label ids and channel codes are parallel lists, matched by index.
                val inboundNumbers = listOf(
                        R.string.label_counsel_phone,
                        R.string.label_counsel_visit,
                        R.string.label_counsel_chat,
                        R.string.label_counsel_etc
                )

                val inboundStrings = listOf("phone", "visit", "chat", "etc")

                // indexOf preselects the current channel's row; a null or unknown tag gives -1.
                BottomSelectDialog(
                        it,
                        null,
                        inboundNumbers,
                        inboundStrings.indexOf(mAnkoUI.mInbound.tag),
                        object : BottomSelectDialog.OnSelectListener {
                            override fun onSelect(bottomSheetDialog: Dialog, selectIndex: Int) {
                                mAnkoUI.mInbound.tag = inboundStrings[selectIndex]
                                mAnkoUI.mInbound.textResource = EventInfo.getCounselString(inboundStrings[selectIndex])
                                if (mType == PageType.Modify) checkModify()

                                // Closes the sheet through its own back handling once a channel is
                                // stored.
                                bottomSheetDialog.onBackPressed()
                            }
                        }
                ).show()
            }
        }

        // Opens the manager picker in the mode that matches this page; the choice comes back
        // through selectManagerInfos, which observeData watches.
        setOnClick(mAnkoUI.mManagerButton) {
            hideKeyboard()

            val type = when(mType) {
                PageType.Create -> LectureManagerFragment.PageType.CounselCreate
                PageType.Modify -> LectureManagerFragment.PageType.CounselModify
            }

            addFragment(
                    fragmentManager,
                    R.id.activity_framelayout_content,
                    LectureManagerFragment.newInstance(type, null),
                    LectureManagerFragment::class.java.name
            )
        }

        setOnClick(mAnkoUI.mMemoButton) {
            hideKeyboard()

            // The memo editor opens with the current memo, and its listener writes the edited text
            // back to the memo view.
            addFragment(
                    fragmentManager,
                    R.id.activity_framelayout_content,
                    InputFragment.newInstance(InputFragment.InputType.Counsel, object : InputFragment.OnInputChangeListener {
                        override fun onChangeListener(input: String, info: MemoInfo?) {
                            mAnkoUI.mMemo.text = input
                            if (mType == PageType.Modify) checkModify()
                        }
                    }).apply { text = mAnkoUI.mMemo.text.toString() },
                    InputFragment::class.java.name
            )
        }

        // Runs once after all views and listeners are set, so modifyFlag reflects the prefilled
        // form.
        if (mType == PageType.Modify) checkModify()
    }

    override fun onMonthChange(year: Int, month: Int) {
        // Fills the calendar_title format with the shown year and month.
        mAnkoUI.mCalendarTitle.text = String.format(getString(R.string.calendar_title), year, month)
    }

    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        // isClick is true only for a user tap, so only a tap turns the date label dark.
        if (isClick) {
            mAnkoUI.mDate.textColor = Color.rgb(52, 52, 52)
        }

        // The label shows year, month and day separated by dots, for example "2024. 3. 7.".
        mAnkoUI.mDate.text = BaseUtil.getDateFormatString(calendar?.run { Date(timeInMillis) }, "yyyy. M. d.")

        // Copies the picked day into both start and end calendars, converting back to the 0-based
        // month, so a counsel always starts and ends on the same day.
        calendar?.run {
            (mViewModel as LectureViewModel).startTime?.set(java.util.Calendar.YEAR, year)
            (mViewModel as LectureViewModel).startTime?.set(java.util.Calendar.MONTH, month - 1)
            (mViewModel as LectureViewModel).startTime?.set(java.util.Calendar.DAY_OF_MONTH, day)

            (mViewModel as LectureViewModel).endTime?.set(java.util.Calendar.YEAR, year)
            (mViewModel as LectureViewModel).endTime?.set(java.util.Calendar.MONTH, month - 1)
            (mViewModel as LectureViewModel).endTime?.set(java.util.Calendar.DAY_OF_MONTH, day)
        }

        if (mType == PageType.Modify) checkModify()
    }

    /**
     * Days outside the calendar's range are ignored.
     */
    override fun onCalendarOutOfRange(calendar: Calendar?) {

    }

    private fun observeData() {
        (mViewModel as LectureViewModel).selectManagerInfos.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.size > 0) mAnkoUI.mManager.text = String.format(getString(R.string.notification_private), it[0].name)
                if (mType == PageType.Modify) checkModify()
            }
        })

        // The save colour follows modifyFlag only in Modify mode: true makes it blue and false
        // makes it grey.
        if (mType == PageType.Modify) {
            (mViewModel as LectureViewModel).modifyFlag.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    if (it) mAnkoUI.mSave.backgroundResource = R.drawable.button_background_blue_fill
                    else mAnkoUI.mSave.backgroundResource = R.drawable.button_background_grey_fill
                }
            })
        }
    }

    /**
     * Requests the scheme list for the whole selected month, then leaves and reloads the event
     * list for the shared date. For a 30-day month the range runs from day 1 to day 30, with
     * fields not zero-padded.
     */
    fun updateHomeData() {
        val calendarTime = java.util.Calendar.getInstance().apply {
            timeInMillis = mAnkoUI.mCalendar.selectedCalendar.timeInMillis
        }

        val year = mAnkoUI.mCalendar.selectedCalendar.year
        val month = mAnkoUI.mCalendar.selectedCalendar.month
        // getActualMinimum and getActualMaximum give the first and last day of that month; the
        // month value is already 1-based from the library calendar.
        val startDay = calendarTime.getActualMinimum(java.util.Calendar.DAY_OF_MONTH)
        val endDay = calendarTime.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)

        (mViewModel as LectureViewModel).requestLectureSchemes(
                String.format("%d-%d-%d", year, month, startDay),
                String.format("%d-%d-%d", year, month, endDay)
        )

        activity?.onBackPressed()
        hideKeyboard()

        (mViewModel as LectureViewModel).requestEventList(activity, mSelectedCalendar.toString(), false)
    }

    /**
     * Finds the user screen by its class-name tag and refreshes its counsel list if it is on the
     * stack, then leaves this page.
     */
    fun updateUserData() {
        val userFragment = fragmentManager?.findFragmentByTag(UserFragment::class.java.name) as UserFragment?
        userFragment?.updateCounselList()

        activity?.onBackPressed()
        hideKeyboard()
    }

    private fun updateTime() {
        // Both labels read the view model's times in 24-hour HH:mm form.
        mAnkoUI.mStartTime.text = BaseUtil.getDateFormatString((mViewModel as LectureViewModel).startTime?.time, "HH:mm")
        mAnkoUI.mEndTime.text = BaseUtil.getDateFormatString((mViewModel as LectureViewModel).endTime?.time, "HH:mm")

        if (mType == PageType.Modify) checkModify()
    }

    /**
     * Any difference in channel, first manager, name, phone, date, time or memo posts true; only a
     * form that matches the event on all seven posts false.
     */
    fun checkModify() {
        val equalInbound = BaseUtil.equal((mViewModel as LectureViewModel).selectEvent.value?.channel, mAnkoUI.mInbound.tag)
        val equalManager = BaseUtil.equal((mViewModel as LectureViewModel).selectEvent.value?.staffId, (mViewModel as LectureViewModel).selectManagerInfos.value?.getOrNull(0)?.id)
        val equalName = BaseUtil.equal((mViewModel as LectureViewModel).selectEvent.value?.title, mAnkoUI.mName.text.toString())
        val equalPhone = BaseUtil.equal((mViewModel as LectureViewModel).selectEvent.value?.phone, mAnkoUI.mPhone.tag)

        // The date counts as unchanged only when the calendar view's selection equals the shared
        // calendar set in initUI.
        val equalDate = mAnkoUI.mCalendar.selectedCalendar == mSelectedCalendar

        val event = (mViewModel as LectureViewModel).selectEvent.value

        // Without a stored start or end date, the comparison uses the server time.
        val startTime = event?.startDate?.run {
            java.util.Calendar.getInstance().apply { time = this@run }
        } ?: java.util.Calendar.getInstance().apply { time = BaseUtil.getServerTime(context) }

        val endTime = event?.endDate?.run {
            java.util.Calendar.getInstance().apply { time = this@run }
        } ?: java.util.Calendar.getInstance().apply { time = BaseUtil.getServerTime(context) }

        val startHour: Int
        val startMinute: Int
        val endHour: Int
        val endMinute: Int

        // The minute pickers hold 5-minute steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startHour = mAnkoUI.mStartPicker.hour
            startMinute = mAnkoUI.mStartPicker.minute * 5
            endHour = mAnkoUI.mEndPicker.hour
            endMinute = mAnkoUI.mEndPicker.minute * 5
        } else {
            startHour = mAnkoUI.mStartPicker.currentHour
            startMinute = mAnkoUI.mStartPicker.currentMinute * 5
            endHour = mAnkoUI.mEndPicker.currentHour
            endMinute = mAnkoUI.mEndPicker.currentMinute * 5
        }

        // For example, an event starting at 09:30 matches a start picker at hour 9 and minute step
        // 6, because 6 * 5 = 30.
        val equalTime = startHour == startTime.get(java.util.Calendar.HOUR_OF_DAY) &&
                startMinute == startTime.get(java.util.Calendar.MINUTE) &&
                endHour == endTime.get(java.util.Calendar.HOUR_OF_DAY) &&
                endMinute == endTime.get(java.util.Calendar.MINUTE)

        // The memo is compared as text, so any edit made through the input screen counts as a
        // change.
        val equalMemo = BaseUtil.equal((mViewModel as LectureViewModel).selectEvent.value?.memo, mAnkoUI.mMemo.text.toString())

        (mViewModel as LectureViewModel).modifyFlag.postValue(!equalInbound || !equalManager || !equalName || !equalPhone || !equalDate || !equalTime || !equalMemo)
    }

    /**
     * Returns this instance's mode, as newInstance set it.
     */
    fun getPageType(): PageType = mType
}
