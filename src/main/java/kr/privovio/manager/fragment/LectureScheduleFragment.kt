/*
 * Lets the user pick a date range on a calendar and confirm it together with schedule entries
 * gathered by LectureScheduleUI, storing both in a LectureViewModel. The view model is created in
 * onCreate, and once the activity exists initUI wires the calendar and buttons before observeData
 * subscribes to the view model's two LiveData values. Range taps update startDate, endDate and the
 * date label. Confirm posts the schedule list and range to the view model and goes back, and the
 * observers redraw the label and calendar selection whenever those values are set.
 */
package kr.privovio.manager.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

import kr.privovio.manager.R
import kr.privovio.manager.anko.view.LectureScheduleUI
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

class LectureScheduleFragment : BaseFragment(), CalendarView.OnMonthChangeListener {

    private val mAnkoUI: LectureScheduleUI = setAnko(LectureScheduleUI())

    //region init
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // No layout is inflated here; the fragment returns the view held in mView.
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
        observeData()
    }

    override fun onDetach() {
        (mViewModel as LectureViewModel).scheduleInfos.removeObservers(this)
        (mViewModel as LectureViewModel).scheduleRange.removeObservers(this)
        super.onDetach()
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
        // Registering the view model with the fragment's lifecycle lets it receive this fragment's
        // lifecycle events.
        mViewModel?.let { lifecycle.addObserver(it) }
    }
    //endregion

    //region Custom Method
    var startDate: Calendar? = null
    /**
     * Only the range-select callback writes these fields; the same-named locals in initUI shadow
     * them, so both stay null until the user taps a day.
     */
    var endDate: Calendar? = null

    private fun initUI() {
        mAnkoUI.mCalendar.setSelectRangeMode()

        val currentCal = java.util.Calendar.getInstance()
        // All dates are based on the time from BaseUtil.getServerTime, not the device clock.
        currentCal.time = BaseUtil.getServerTime(context)

        val nextCal = currentCal.clone() as java.util.Calendar
        // The cloned calendar is one year later and becomes the last selectable day, so the later
        // change to currentCal does not move it.
        nextCal.add(java.util.Calendar.YEAR, 1)

        // java.util.Calendar months are zero-based and the calendar view's are one-based, so MONTH
        // 0 (January) is passed as 1.
        mAnkoUI.mCalendar.setRange(
            currentCal.get(java.util.Calendar.YEAR),
            currentCal.get(java.util.Calendar.MONTH) + 1,
            currentCal.get(java.util.Calendar.DATE),
            nextCal.get(java.util.Calendar.YEAR),
            nextCal.get(java.util.Calendar.MONTH) + 1,
            nextCal.get(java.util.Calendar.DATE)
        )

        val startDate = Calendar()
        startDate.year = currentCal.get(java.util.Calendar.YEAR)
        startDate.month = currentCal.get(java.util.Calendar.MONTH) + 1
        startDate.day = currentCal.get(java.util.Calendar.DATE)

        // The default selection ends three months after today. Month 11 plus 3 rolls into the next
        // year as MONTH 2, shown as 3, and a day missing in the target month is clamped to that
        // month's last day.
        currentCal.add(java.util.Calendar.MONTH, 3)
        val endDate = Calendar()
        endDate.year = currentCal.get(java.util.Calendar.YEAR)
        endDate.month = currentCal.get(java.util.Calendar.MONTH) + 1
        endDate.day = currentCal.get(java.util.Calendar.DATE)

        // The label format takes six values: start year, month and day, then end year, month and
        // day.
        mAnkoUI.mDate.text = String.format(getString(R.string.group_schedule_text_label),
            startDate.year, startDate.month, startDate.day,
            endDate.year, endDate.month, endDate.day)

        mAnkoUI.mCalendar.scrollToCalendar(startDate.year, startDate.month, startDate.day)

        mAnkoUI.mCalendar.setSelectCalendarRange(listOf(startDate, endDate))

        mAnkoUI.mCalendar.setOnMonthChangeListener(this)
        mAnkoUI.mCalendar.setOnCalendarRangeSelectListener(object : CalendarView.OnCalendarRangeSelectListener {
            override fun onCalendarRangeSelect(calendar: Calendar?, isEnd: Boolean) {
                // On the closing tap the start stays as the earlier tap stored it in the field.
                if (isEnd) {
                    this@LectureScheduleFragment.endDate = calendar
                    mAnkoUI.mDate.text = String.format(getString(R.string.group_schedule_text_label),
                        this@LectureScheduleFragment.startDate?.year, this@LectureScheduleFragment.startDate?.month, this@LectureScheduleFragment.startDate?.day,
                        calendar?.year, calendar?.month, calendar?.day)
                } else {
                    // On the first tap start and end are the same day, so the label shows a
                    // one-day range until an end is picked.
                    this@LectureScheduleFragment.startDate = calendar
                    this@LectureScheduleFragment.endDate = calendar
                    mAnkoUI.mDate.text = String.format(getString(R.string.group_schedule_text_label),
                        calendar?.year, calendar?.month, calendar?.day,
                        calendar?.year, calendar?.month, calendar?.day)
                }

                // The label switches to dark grey once the user has made a selection.
                mAnkoUI.mDate.setTextColor(Color.rgb(52, 52, 52))
            }

            override fun onCalendarSelectOutOfRange(calendar: Calendar?) {
            }

            override fun onSelectOutOfRange(calendar: Calendar?, isOutOfMinRange: Boolean) {
            }
        })

        mAnkoUI.mTodayButton.setOnClickListener {
            mAnkoUI.mCalendar.scrollToCurrent(true)
        }

        mAnkoUI.mCancel.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
        }

        mAnkoUI.mConfirm.setOnClickListener {
            val scheduleInfos = LectureScheduleUI.getScheduleData()
            var scheduleRange = mAnkoUI.mCalendar.selectCalendarRange
            // When no range is selected, the single selected day is wrapped in a one-element list
            // and used as the range.
            if (scheduleRange.size <= 0) scheduleRange = listOf(mAnkoUI.mCalendar.selectedCalendar)

            // Without schedule entries the user gets an alert and stays on this screen; otherwise
            // both values are posted and the screen closes.
            if (scheduleInfos.size <= 0) {
                BaseUtil.showAlertDialog(activity, null, R.string.create_group_alert_schedule)
            } else {
                (mViewModel as LectureViewModel).scheduleInfos.postValue(LectureScheduleUI.getScheduleData())
                (mViewModel as LectureViewModel).scheduleRange.postValue(scheduleRange)

                activity?.onBackPressed()
                hideKeyboard()
            }
        }
    }

    private fun observeData() {
        (mViewModel as LectureViewModel).scheduleInfos.observe(viewLifecycleOwner, Observer {
            // Checking context first keeps requireContext from throwing when the fragment is
            // detached.
            if (it != null && context != null) {
                mAnkoUI.setScheduleData(requireContext(), it)
            }
        })

        (mViewModel as LectureViewModel).scheduleRange.observe(viewLifecycleOwner, Observer {
            // The first and last elements are the range ends; with one element the label shows the
            // same day twice.
            if (it != null && it.isNotEmpty()) {
                mAnkoUI.mDate.text = String.format(getString(R.string.group_schedule_text_label),
                    it[0].year, it[0].month, it[0].day,
                    it[it.size - 1].year, it[it.size - 1].month, it[it.size - 1].day)

                mAnkoUI.mDate.setTextColor(Color.rgb(52, 52, 52))

                // Scrolls to the range start before applying the selection.
                mAnkoUI.mCalendar.scrollToCalendar(it[0].year, it[0].month, it[0].day)
                mAnkoUI.mCalendar.setSelectCalendarRange(it)
            }
        })
    }
    //endregion

    override fun onMonthChange(year: Int, month: Int) {
        // Month changes can arrive while the fragment is not added, and then the title is left
        // unchanged.
        if (isAdded) {
            context?.let {
                mAnkoUI.mCalendarTitle.text = String.format(it.getString(R.string.calendar_title), year, month)
            }
        }
    }

    companion object {
        fun newInstance(): LectureScheduleFragment {
            return LectureScheduleFragment().also {
                // The screen slides in from the end edge and slides out toward the start edge.
                it.enterTransition = createTransitionAnimation(Slide(Gravity.END))
                it.exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }
}
