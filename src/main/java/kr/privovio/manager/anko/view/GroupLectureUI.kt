package kr.privovio.manager.anko.view

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import com.haibin.calendarview.CalendarView
import org.jetbrains.anko.AnkoComponent

// Builds the group lecture screen.
// It holds the view references that the layout fills in, each exposed as a late-initialized property.
class GroupLectureUI() : AnkoComponent<Context> {
    /**
     * Each property is lateinit, so reading one before the layout assigns it throws
     * UninitializedPropertyAccessException; touch them only after the view is built.
     */
    lateinit var mTitle: TextView

    lateinit var mCancel: View
    lateinit var mSave: TextView

    lateinit var mName: EditText
    /**
     * Private, so only this class can read or assign it, unlike the button views callers can
     * reach.
     */
    private lateinit var mNameButton: View

    lateinit var mIntroduce: TextView
    lateinit var mIntroduceButton: View

    lateinit var mClassNext: View
    /**
     * Private like mNameButton; callers reach the class row only through mClass and its buttons.
     */
    private lateinit var mClassLayout: LinearLayout
    lateinit var mClass: TextView
    lateinit var mClassButton: View
    lateinit var mClassTimeButton: View

    lateinit var mManager: TextView
    lateinit var mManagerButton: View

    lateinit var mCalendarLayout: View
    lateinit var mCalendarTitle: TextView
    lateinit var mDate: TextView
    lateinit var mCalendarButton: View
    lateinit var mCalendar: CalendarView

    lateinit var mTimeLayout: View
    lateinit var mTimeDivider: TextView
    lateinit var mEndTime: TextView
    lateinit var mStartTime: TextView
    lateinit var mTimeButton: View
    lateinit var mEndPicker: TimePicker
    lateinit var mStartPicker: TimePicker

    lateinit var mRoom: TextView
    lateinit var mRoomButton: View

    /**
     * Each count setting has a label, a shown value, a tappable row and an input field; max and
     * wait counts repeat this shape.
     */
    lateinit var mMinCountName: TextView
    lateinit var mMinCountValue: TextView
    lateinit var mMinCountButton: View
    lateinit var mMinCount: EditText

    lateinit var mMaxCountName: TextView
    lateinit var mMaxCountValue: TextView
    lateinit var mMaxCountButton: View
    lateinit var mMaxCount: EditText

    lateinit var mWaitCountName: TextView
    lateinit var mWaitCountValue: TextView
    lateinit var mWaitCountButton: View
    lateinit var mWaitCount: EditText

    lateinit var mTag: TextView
    lateinit var mTagButton: View

    lateinit var mCheckinTitle: TextView
    lateinit var mCheckin: Switch
    lateinit var mCheckinButton: View

    lateinit var mCheckinTimeNext: View
    lateinit var mCheckinTimeTitle: TextView
    lateinit var mCheckinTimeWarn: TextView
    lateinit var mCheckinTime: TextView
    lateinit var mCheckinTimeButton: View

    lateinit var mLectureButton: View
    lateinit var mLectureWarn: TextView
    lateinit var mLectureTimeNext: View
    lateinit var mLectureTimeWarn: TextView
    lateinit var mLectureTimeButton: View

    lateinit var mLectureLimitNext: View
    lateinit var mLectureLimitWarn: TextView
    lateinit var mLectureLimitButton: View

    lateinit var mAutocloseLectureLayout: View
    lateinit var mAutocloseLectureLimitTitle: TextView
    lateinit var mAutocloseLectureLimit: TextView

    lateinit var mBookingLectureLimitTitle: TextView
    lateinit var mBookingLectureLimit: TextView

    lateinit var mCancelLectureLimitTitle: TextView
    lateinit var mCancelLectureLimit: TextView

    lateinit var mChangeLectureLimitLayout: View
    lateinit var mChangeLectureLimitTitle: TextView
    lateinit var mChangeLectureLimit: TextView

    /**
     * Class-level limits mirror the lecture-level ones, one title and value per limit kind, but
     * share the single mClassLimitButton.
     */
    lateinit var mAutocloseClassLimitTitle: TextView
    lateinit var mAutocloseClassLimit: TextView

    lateinit var mBookingClassLimitTitle: TextView
    lateinit var mBookingClassLimit: TextView

    lateinit var mCancelClassLimitTitle: TextView
    lateinit var mCancelClassLimit: TextView

    lateinit var mChangeClassLimitTitle: TextView
    lateinit var mChangeClassLimit: TextView
    lateinit var mClassLimitButton: View
}
