package kr.privovio.manager.fragment

import android.view.Gravity
import androidx.transition.Slide
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kr.privovio.manager.R
import kr.privovio.manager.anko.custom.LectureLimitPickerUI
import kr.privovio.manager.anko.view.GroupLectureUI
import kr.privovio.manager.data.LectureLimit
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.textColor

/**
 * Shows a group lecture's booking, cancel, auto-close, change and check-in limits, and listens for
 * calendar month changes and date selection.
 */
class GroupLectureFragment : BaseFragment(),
    CalendarView.OnMonthChangeListener,
    CalendarView.OnCalendarSelectListener
{
    // Colors every limit title and value alike, then fills in the value texts from the given
    // limits.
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

        // getString needs an attached context; without one only the colors change and the previous
        // texts stay.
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
                null -> TODO()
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
                null -> TODO()
            }

            // Auto-close and change limits are single dates, but auto-close uses the default
            // format and change uses the end-date format.
            mAnkoUI.mAutocloseLectureLimit.text = BaseUtil.getDateFormatString(
                data.autocloseDate,
                getString(R.string.lecture_limit_default_date_format)
            )
            mAnkoUI.mChangeLectureLimit.text = BaseUtil.getDateFormatString(
                data.changeDate,
                getString(R.string.lecture_limit_end_date_format)
            )

            // The check-in window is always shown as a "start ~ end" range.
            mAnkoUI.mCheckinTime.text = "${BaseUtil.getDateFormatString(
                data.enterStartDate,
                getString(R.string.lecture_limit_default_date_format)
            )} ~ ${BaseUtil.getDateFormatString(
                data.enterEndDate,
                getString(R.string.lecture_limit_default_date_format)
            )}"
        }
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {

    }

    // The UI is built when the fragment is constructed, and setAnko's result is cast back to
    // GroupLectureUI.
    private val mAnkoUI: GroupLectureUI = setAnko(GroupLectureUI()) as GroupLectureUI

    enum class PageType {
        Create,
        LectureModify,
        ClassModify,
        Etc
    }

    companion object {
        /**
         * These live in the companion, so every instance shares them; each newInstance call
         * overwrites both values.
         */
        var mSelectedCalendar : Calendar? = null
        var mType : PageType? = null

        /**
         * Enters sliding from the end edge and exits sliding toward the start edge.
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

    // Returns the type passed to the most recent newInstance call, which may not be the one that
    // created this instance.
    fun getPageType() : PageType? {
        return mType
    }
}
