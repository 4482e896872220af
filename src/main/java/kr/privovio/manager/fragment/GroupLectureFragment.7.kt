package kr.privovio.manager.fragment

import com.haibin.calendarview.CalendarView
import java.util.Calendar
import kr.privovio.manager.R
import kr.privovio.manager.anko.custom.ClassLimitPickerUI
import kr.privovio.manager.anko.view.GroupLectureUI
import kr.privovio.manager.data.ClassLimit
import org.jetbrains.anko.textColor

/**
 * Listens for month changes and date selections on the calendar, and shows the class-limit
 * settings of a group lecture.
 */
class GroupLectureFragment : BaseFragment(),
        CalendarView.OnMonthChangeListener, CalendarView.OnCalendarSelectListener {

    /**
     * The UI is built once with the fragment, so every label written below belongs to this one
     * layout instance.
     */
    val mAnkoUI = setAnko(GroupLectureUI()) as GroupLectureUI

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

            // When the fragment has no context, no label text is set, but the colors above are
            // still applied.
            context?.let {
                // Any booking rule not listed keeps the label's previous text, since the else
                // branch does nothing.
                when (data.bookingRuleType) {
                    // The value is split into the quotient and remainder of 60, so 90 gives 1 and
                    // 30, and a missing value gives 0 and 0. A negative value keeps its sign in
                    // both parts, so -90 gives -1 and -30.
                    ClassLimitPickerUI.Rule.TIME -> {
                        it.getString(R.string.group_class_limit1_label).let { msg ->
                            mBookingClassLimit.text =
                                    String.format(
                                            msg,
                                            (data.bookingDeadline ?: 0) / 60,
                                            (data.bookingDeadline ?: 0) % 60
                                    )
                        }
                    }

                    // Both values go in the same way, start first, so the format string must take
                    // four numbers in this order.
                    ClassLimitPickerUI.Rule.TIMELINE -> {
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

                    // The day count is passed as is. The time of day comes from the Calendar, with
                    // HOUR_OF_DAY in the range 0–23.
                    ClassLimitPickerUI.Rule.DAYS -> {
                        it.getString(R.string.group_class_limit3_label).let { msg ->
                            mBookingClassLimit.text =
                                    String.format(
                                            msg,
                                            data.bookingEndDays ?: 0,
                                            data.bookingEndTime.get(Calendar.HOUR_OF_DAY),
                                            data.bookingEndTime.get(Calendar.MINUTE)
                                    )
                        }
                    }

                    // The six arguments are the start day, hour and minute, then the end day, hour
                    // and minute, in the order the format string expects.
                    ClassLimitPickerUI.Rule.DAYLINE -> {
                        it.getString(R.string.group_class_limit4_label).let { msg ->
                            mBookingClassLimit.text =
                                    String.format(
                                            msg,
                                            data.bookingStartDays ?: 0,
                                            data.bookingStartTime.get(Calendar.HOUR_OF_DAY),
                                            data.bookingStartTime.get(Calendar.MINUTE),
                                            data.bookingEndDays ?: 0,
                                            data.bookingEndTime.get(Calendar.HOUR_OF_DAY),
                                            data.bookingEndTime.get(Calendar.MINUTE)
                                    )
                        }
                    }

                    null -> TODO()

                    else -> {
                    }
                }

                // The cancel label reuses the four booking format strings with the cancel fields.
                // A rule not listed keeps the previous text here as well.
                when (data.cancelRuleType) {
                    ClassLimitPickerUI.Rule.TIME -> {
                        it.getString(R.string.group_class_limit1_label).let { msg ->
                            mCancelClassLimit.text =
                                    String.format(
                                            msg,
                                            (data.bookingCancelDeadline ?: 0) / 60,
                                            (data.bookingCancelDeadline ?: 0) % 60
                                    )
                        }
                    }

                    ClassLimitPickerUI.Rule.TIMELINE -> {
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

                    ClassLimitPickerUI.Rule.DAYS -> {
                        it.getString(R.string.group_class_limit3_label).let { msg ->
                            mCancelClassLimit.text =
                                    String.format(
                                            msg,
                                            data.bookingCancelEndDays ?: 0,
                                            data.bookingCancelEndTime.get(Calendar.HOUR_OF_DAY),
                                            data.bookingCancelEndTime.get(Calendar.MINUTE)
                                    )
                        }
                    }

                    ClassLimitPickerUI.Rule.DAYLINE -> {
                        it.getString(R.string.group_class_limit4_label).let { msg ->
                            mCancelClassLimit.text =
                                    String.format(
                                            msg,
                                            data.bookingCancelStartDays ?: 0,
                                            data.bookingCancelStartTime.get(Calendar.HOUR_OF_DAY),
                                            data.bookingCancelStartTime.get(Calendar.MINUTE),
                                            data.bookingCancelEndDays ?: 0,
                                            data.bookingCancelEndTime.get(Calendar.HOUR_OF_DAY),
                                            data.bookingCancelEndTime.get(Calendar.MINUTE)
                                    )
                        }
                    }

                    null -> TODO()

                    else -> {
                    }
                }

                // The autoclose value uses the same split by 60 as the booking deadline, so 125
                // gives 2 and 5.
                it.getString(R.string.group_class_delete_limit_label).let { msg ->
                    mAutocloseClassLimit.text =
                            String.format(
                                    msg,
                                    (data.autocloseDeadline ?: 0) / 60,
                                    (data.autocloseDeadline ?: 0) % 60
                            )
                }

                // The change limit always uses the first format string, whatever booking or cancel
                // rule is set.
                it.getString(R.string.group_class_limit1_label).let { msg ->
                    mChangeClassLimit.text =
                            String.format(
                                    msg,
                                    (data.bookingChangeDeadline ?: 0) / 60,
                                    (data.bookingChangeDeadline ?: 0) % 60
                            )
                }

                // The check-in label gets four numbers, start hours and minutes and then deadline
                // hours and minutes, each split by 60.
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

}
