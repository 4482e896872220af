package kr.privovio.manager.anko.view

import android.content.Context
import android.view.View
import android.widget.Switch
import android.widget.TextView
import org.jetbrains.anko.AnkoComponent

/**
 * Each field is lateinit with no default, so it must be assigned before its first read. Reading
 * one earlier throws UninitializedPropertyAccessException rather than returning null.
 */
class GroupLectureUI : AnkoComponent<Context> {
    lateinit var mClass : TextView

    lateinit var mAutocloseLectureLimitTitle : TextView
    lateinit var mAutocloseLectureLimit : TextView
    lateinit var mAutocloseLectureLayout : View
    lateinit var mChangeLectureLimitTitle : TextView
    lateinit var mChangeLectureLimit : TextView
    lateinit var mChangeLectureLimitLayout : View
    lateinit var mCancelLectureLimitTitle : TextView
    lateinit var mCancelLectureLimit : TextView
    lateinit var mBookingLectureLimit : TextView
    lateinit var mAutocloseClassLimitTitle : TextView
    lateinit var mAutocloseClassLimit : TextView
    lateinit var mChangeClassLimitTitle : TextView
    lateinit var mChangeClassLimit : TextView
    lateinit var mCancelClassLimitTitle : TextView
    lateinit var mCancelClassLimit : TextView
    lateinit var mBookingClassLimitTitle : TextView
    lateinit var mBookingClassLimit : TextView

    lateinit var mCheckinTitle : TextView
    /**
     * This is the only field typed as Switch. The rest are TextView or plain View, so only this
     * one exposes a checked state to callers.
     */
    lateinit var mCheckin : Switch

    lateinit var mCheckinTimeTitle : TextView
    lateinit var mCheckinTime : TextView
    lateinit var mCheckinTimeButton: View
    lateinit var mCheckinTimeNext: View
    lateinit var mCheckinTimeWarn : TextView

    lateinit var mLectureLimitWarn : TextView
    lateinit var mLectureLimitNext: View
    lateinit var mClassLimitNext: View

    lateinit var mClassButton : View
    lateinit var mClassNext : View
    lateinit var mClassLimitButton: View
    lateinit var mClassTimeButton : View
    lateinit var mMobileButton : View
    lateinit var mLectureTimeButton : View
    lateinit var mLectureTimeNext : View
    lateinit var mLectureTimeWarn : TextView
    lateinit var mCheckinButton : View
}
