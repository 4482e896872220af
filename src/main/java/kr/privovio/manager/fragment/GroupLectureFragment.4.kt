package kr.privovio.manager.fragment

import android.graphics.Color
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kr.privovio.manager.R
import kr.privovio.manager.anko.view.GroupLectureUI
import kr.privovio.manager.data.ClassLimit
import kr.privovio.manager.data.LectureLimit
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.LectureViewModel
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource

class GroupLectureFragment : BaseFragment(), CalendarView.OnMonthChangeListener, CalendarView.OnCalendarSelectListener {

    enum class PageType {
        Create, LectureModify, ClassModify, Etc
    }

    companion object {
        /**
         * Companion fields are shared by every instance of this fragment, so the last assigned
         * page type and calendar apply to all of them.
         */
        private var mSelectedCalendar: Calendar? = null
        private var mType: PageType? = null

        // Observers that refresh the views when the view model's data changes
        private fun onTagsChanged(fragment: GroupLectureFragment, data: ArrayList<SimpleInfo>?) {
            // A null value is ignored, so the views keep their last state.
            data?.let {
                fragment.apply {
                    if (it.size > 0) {
                        mAnkoUI.mTag.textColor = Color.rgb(52, 52, 52)
                        // Starting from "" rather than null keeps "null" out of the text; ["a",
                        // "b"] gives "a, b".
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
        }

        private fun onSaveEnabledChanged(fragment: GroupLectureFragment, data: Boolean?) {
            data?.let {
                fragment.apply {
                    if (it)
                        mAnkoUI.mSave.backgroundResource = R.drawable.button_background_blue_fill
                    else
                        mAnkoUI.mSave.backgroundResource = R.drawable.button_background_grey_fill
                }
            }
        }

        private fun onClassLimitChanged(fragment: GroupLectureFragment, data: ClassLimit?) {
            data?.let {
                fragment.apply {
                    setClassLimitString(it, Color.rgb(52, 52, 52))
                    if (mType == PageType.ClassModify)
                        checkClass()
                }
            }
        }

        private fun onLectureLimitChanged(fragment: GroupLectureFragment, data: LectureLimit?) {
            data?.let {
                fragment.apply {
                    var textColor = Color.rgb(52, 52, 52)
                    if (PageType.LectureModify == mType) {
                        // Null when there is no selected event or start date; only a start date
                        // not after server time (false) greys the text.
                        val isToday = (mViewModel as LectureViewModel).selectEvent.value?.startDate?.after(BaseUtil.getServerTime(context)) ?: null
                        if (isToday == false)
                            textColor = Color.rgb(138, 138, 138)
                    }

                    setLectureLimitString(it, textColor)

                    if (mType == PageType.LectureModify)
                        checkModify()
                }
            }
        }

        private fun onClassScheduleChanged(fragment: GroupLectureFragment, data: ArrayList<Calendar>?) {
            data?.let {
                fragment.apply {
                    val textColor: Int
                    if (mType == PageType.Create) {
                        checkCreate()
                        textColor = Color.rgb(52, 52, 52)
                    } else
                        textColor = Color.rgb(138, 138, 138)

                    // The schedule is drawn only while a context is available.
                    context?.let { context ->
                        mAnkoUI.setClassSchedule(context, it, textColor)
                    }
                }
            }
        }

        private fun onRangeChanged(fragment: GroupLectureFragment, data: List<Calendar>?) {
            data?.let {
                fragment.apply {
                    // An empty list leaves the old text in place but still sets the colour.
                    if (it.isNotEmpty())
                        // The first and last entries are taken as the range ends, so list order
                        // decides the label.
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
        }
    }

    var mAnkoUI = setAnko(GroupLectureUI()) as GroupLectureUI

    fun updateHomeData() {
        mAnkoUI.mCalendar.apply {
            // A java.util.Calendar gives the real month length, so February 2024 asks for
            // "2024-2-1" to "2024-2-29"; %d adds no zero padding.
            java.util.Calendar.getInstance().apply { timeInMillis = selectedCalendar.timeInMillis }.let {
                (mViewModel as LectureViewModel).requestLectureSchemes(
                        String.format("%d-%d-%d", selectedCalendar.year, selectedCalendar.month, it.getActualMinimum(java.util.Calendar.DATE))
                        , String.format("%d-%d-%d", selectedCalendar.year, selectedCalendar.month, it.getActualMaximum(java.util.Calendar.DATE)))
            }
        }

        // Only the create page clears minCount; modify pages keep it.
        if (mType == PageType.Create)
            (mViewModel as LectureViewModel).minCount.value = null

        // The month request is already sent before leaving the page.
        activity?.onBackPressed()

        hideKeyboard()

        // The event list is reloaded only when the stored date still matches the calendar's
        // selected date.
        if (mSelectedCalendar?.equals(mAnkoUI.mCalendar.selectedCalendar) == true)
            (mViewModel as LectureViewModel).requestEventList(activity, "${mSelectedCalendar}", false)
    }

    private fun updateTime(isInit: Boolean) {
        (mViewModel as LectureViewModel).isAvailableTime(activity, isInit)

        mAnkoUI.mStartTime.text = BaseUtil.getDateFormatString((mViewModel as LectureViewModel).startTime?.time
                , "HH:mm")
        mAnkoUI.mEndTime.text = BaseUtil.getDateFormatString((mViewModel as LectureViewModel).endTime?.time
                , "HH:mm")

        if (mType == PageType.LectureModify)
            checkModify()
    }
}
