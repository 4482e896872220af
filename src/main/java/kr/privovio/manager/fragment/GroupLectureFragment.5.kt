package kr.privovio.manager.fragment

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import java.util.Date
import kr.privovio.manager.R
import kr.privovio.manager.anko.view.GroupLectureUI
import kr.privovio.manager.data.ClassLimit
import kr.privovio.manager.data.response.Course
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.LectureViewModel

class GroupLectureFragment : BaseFragment(),
    CalendarView.OnMonthChangeListener,
    CalendarView.OnCalendarSelectListener{

    companion object {
        /**
         * Kept in the companion object, so every instance of this fragment shares one reference
         * date, and it outlives any single fragment.
         */
        private var mSelectedCalendar: Calendar? = null
    }

    private var mCourse: Course?= null
    private var mOriginLimit: ClassLimit?= null
    internal var mAnkoUI: GroupLectureUI = setAnko(GroupLectureUI()) as GroupLectureUI

    // Flags the form as modified when any field differs from the selected event.
    private fun checkModify() {
        val equalLectureName = BaseUtil.equal((mViewModel as LectureViewModel).selectEvent.value?.title, (mViewModel as LectureViewModel).lectureName.value)
        // Only the first selected manager is compared, so adding a second manager does not count
        // as a change.
        val equalManager = BaseUtil.equal((mViewModel as LectureViewModel).selectEvent.value?.staffId, (mViewModel as LectureViewModel).selectManagerInfos.value?.getOrNull(0)?.id)
        val equalScheduleRange = mAnkoUI.mCalendar.selectedCalendar == mSelectedCalendar

        val eventInfo = (mViewModel as LectureViewModel).selectEvent.value
        // With no selected event, both reference times fall back to the current time.
        val originStartTime = java.util.Calendar.getInstance().apply { time = eventInfo?.startDate ?: Date() }
        // Picker minute index 3 matches a stored minute of 15, while a stored minute of 17 never
        // matches any index.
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
        // A missing event counts as not booking-only, so it matches a false toggle.
        val isBooking = (mViewModel as LectureViewModel).selectEvent.value?.isBookingOnly ?: false
        val equalBooking = BaseUtil.equal(isBooking, (mViewModel as LectureViewModel).isBookingOnly.value)

        (mViewModel as LectureViewModel).modifyFlag.postValue(
            !(equalManager && equalScheduleRange &&
                    equalScheduleInfo && equalMinCount && equalMaxCount && equalRoom && equalLectureName && equalWaitCount && equalClassLimit && equalBooking)
        )
    }

    // Highlights the save button once all required fields are filled in.
    private fun checkCreate() {
        // A null name counts as empty.
        val nameIsNotEmpty = ((mViewModel as LectureViewModel).lectureName.value?.isNotEmpty() == true) == true
        // Null lists count as size 0, so a missing value fails the check just like an empty one.
        val managerIsNotEmpty = ((mViewModel as LectureViewModel).selectManagerInfos.value?.size ?: 0) > 0
        // A null or zero maximum fails, so at least one trainee slot is required.
        val maxCountIsNotEmpty = ((mViewModel as LectureViewModel).maxCount.value ?: 0) > 0
        val rangeIsNotEmpty = ((mViewModel as LectureViewModel).scheduleRange.value?.size ?: 0) > 0
        val infoIsNotEmpty = ((mViewModel as LectureViewModel).scheduleInfos.value?.size ?: 0) > 0

        // The introduction, room and limits are not required for the save button to turn blue.
        if (nameIsNotEmpty && managerIsNotEmpty && maxCountIsNotEmpty && rangeIsNotEmpty && infoIsNotEmpty) {
            mAnkoUI.mSave.setBackgroundResource(R.drawable.button_background_blue_fill)
        } else {
            mAnkoUI.mSave.setBackgroundResource(R.drawable.button_background_grey_fill)
        }
    }

    // Flags the form as modified when any field differs from the loaded course.
    internal fun checkClass() {
        val equalLectureName = BaseUtil.equal(mCourse?.title, (mViewModel as LectureViewModel).lectureName.value)
        val equalManager = BaseUtil.equal(mCourse?.instructor_id, (mViewModel as LectureViewModel).selectManagerInfos.value?.getOrNull(0)?.id)
        // A null description is compared as an empty string, so a blank field stays unmodified.
        val equalIntroduce = BaseUtil.equal(mCourse?.description ?: "", mAnkoUI.mIntroduce.text)
        val equalRoom = BaseUtil.equal(mCourse?.room_id, (mViewModel as LectureViewModel).selectRoom.value?.id)
        val equalWaitCount = BaseUtil.equal(mCourse?.waiting_trainee_limit, (mViewModel as LectureViewModel).waitCount.value)
        val equalMaxCount = BaseUtil.equal(mCourse?.max_trainee, (mViewModel as LectureViewModel).maxCount.value)
        val equalMinCount = BaseUtil.equal(mCourse?.min_trainee, (mViewModel as LectureViewModel).minCount.value)
        // Only the first selected division is compared.
        val equalDivision =
            BaseUtil.equal(mCourse?.division?.id, (mViewModel as LectureViewModel).selectDivision.value?.getOrNull(0)?.id)
        // Compared against the stored snapshot in mOriginLimit, not a field of mCourse.
        val equalLimit =
            BaseUtil.equal(mOriginLimit, (mViewModel as LectureViewModel).selectClassLimit.value)
        val equalBooking = BaseUtil.equal(
            mCourse?.is_booking_only == true,
            (mViewModel as LectureViewModel).isBookingOnly.value
        )

        (mViewModel as LectureViewModel).modifyFlag.postValue(
            !(equalLectureName && equalManager && equalIntroduce &&
                    equalRoom && equalWaitCount && equalMaxCount && equalMinCount && equalDivision && equalLimit && equalBooking)
        )
    }

}
