package kr.privovio.manager.fragment

import android.graphics.Color
import android.view.View
import android.widget.CompoundButton
import android.widget.TimePicker
import androidx.lifecycle.Observer
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import java.util.Date
import kr.privovio.manager.R
import kr.privovio.manager.anko.view.GroupLectureUI
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.LectureViewModel

class GroupLectureFragment : BaseFragment(), CalendarView.OnMonthChangeListener, CalendarView.OnCalendarSelectListener {
    enum class PageType {
        Create, LectureModify, ClassModify, Etc
    }

    companion object {
        /**
         * Held in the companion object, so every instance of this fragment shares one page type
         * and the last value assigned applies to all of them.
         */
        private var mType: PageType? = null
    }

    var mAnkoUI: GroupLectureUI = setAnko(GroupLectureUI())
    private var prevCalendar: Calendar? = null

    private fun onCheckinTitleClick(view: View) {
        mAnkoUI.mCheckinTitle?.setTextColor(Color.rgb(52, 52, 52))

        if (mType == PageType.LectureModify)
            checkModify()
        else if (mType == PageType.ClassModify)
            checkClass()
    }

    private fun onBookingOnlyChanged(button: CompoundButton, isChecked: Boolean) {
        (mViewModel as LectureViewModel).isBookingOnly.value = if (isChecked) 1 else 0
    }

    // The minute column of the picker counts in 5-minute steps.
    private fun onStartTimeChanged(picker: TimePicker, hour: Int, minuteStep: Int) {
        // The 52,52,52 grey marks a field as filled in, and 138,138,138 marks a placeholder.
        // Changing either time recolours the whole time row.
        mAnkoUI.mStartTime?.setTextColor(Color.rgb(52, 52, 52))
        mAnkoUI.mTimeDivider?.setTextColor(Color.rgb(52, 52, 52))
        mAnkoUI.mEndTime?.setTextColor(Color.rgb(52, 52, 52))

        (mViewModel as LectureViewModel).startTime?.set(java.util.Calendar.HOUR_OF_DAY, hour)
        (mViewModel as LectureViewModel).startTime?.set(java.util.Calendar.MINUTE, minuteStep * 5)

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

    override fun onMonthChange(year: Int, month: Int) {
        mAnkoUI.mCalendarTitle.text = String.format(getString(R.string.calendar_title), year, month)
    }

    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        if (isClick) {
            mAnkoUI.mDate?.setTextColor(Color.rgb(52, 52, 52));
        }
        // A null calendar passes a null Date to the formatter and leaves the start and end times
        // unchanged.
        mAnkoUI.mDate?.text = BaseUtil.getDateFormatString(calendar?.timeInMillis?.let { Date(it) }, "yyyy. M. d.")
        // java.util.Calendar months run 0 to 11, so the selected month is shifted down by one;
        // month 3 is stored as MONTH 2. Only the date fields change, and the chosen start and end
        // hours stay as they are.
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

        // The first selection only records the date. The availability check runs only when a later
        // selection differs from the previous one.
        if(prevCalendar != null) {
            if(prevCalendar != calendar) {
                (mViewModel as LectureViewModel).isAvailableTime(activity, true)
            }
        }

        prevCalendar = calendar
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so this must run after the view exists. The
     * observers are dropped when the view is destroyed.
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

            // With rooms unused, or no studio info loaded yet, the room text goes back to the
            // placeholder grey even after a room is chosen.
            if((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom != true) {
                mAnkoUI.mRoom?.setTextColor(Color.rgb(138, 138, 138));
            }
        })

        (mViewModel as LectureViewModel).waitCount.observe(viewLifecycleOwner, Observer { waitCount ->
            if(waitCount == null)
                return@Observer

            // The label copies whatever colour the count view currently has, so both stay in step.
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

            // An empty list shows the placeholder label. Only the first manager's name is
            // displayed.
            if(managerInfos.size > 0) {
                mAnkoUI.mManager?.setTextColor(Color.rgb(52, 52, 52));
                mAnkoUI.mManager?.text = String.format(getString(R.string.notification_private), managerInfos[0].name)
            }else{
                mAnkoUI.mManager?.setTextColor(Color.rgb(138, 138, 138));
                mAnkoUI.mManager?.setText(R.string.lecture_create_manager_label)
            }

            // This is the only observer that runs the create check.
            if (mType == PageType.LectureModify)
                checkModify()
            else if(mType == PageType.Create)
                checkCreate()
            else if(mType == PageType.ClassModify)
                checkClass()
        })

        // Each observer below is registered only for the page types that use its data. For Etc,
        // none of them is registered.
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
}
