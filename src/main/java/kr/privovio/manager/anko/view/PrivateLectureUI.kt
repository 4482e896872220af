/*
 * Builds a form screen for creating a private lecture using the Anko layout DSL and keeps
 * references to its key views in lateinit fields so the owning screen can fill in text, attach
 * listeners and toggle visibility afterwards. createView stacks two layers in a white root
 * FrameLayout. The first is a fixed 40dp header above a scrolling column of rows: name entry,
 * manager, date and time, a hidden calendar and hidden pair of time pickers, room, booking and
 * cancel limits, check-in time, count and user. The second is a bottom panel with a switch and the
 * save button. No field is usable until createView has run, because every one of them is assigned
 * only inside that call.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker

import com.haibin.calendarview.CalendarView

import java.util.Calendar
import java.util.Date

import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.widget.CustomMonthView
import kr.privovio.manager.widget.CustomWeekBar
import kr.privovio.manager.widget.CustomWeekView

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.switch
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.timePicker
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Anko component whose fields act as the contract with the caller. The TextView fields receive
 * text. The fields typed as plain View are whole rows, icons or containers that are mainly useful
 * for click handling or visibility changes. Reading any field before createView throws
 * UninitializedPropertyAccessException. Calling createView again rebinds every field to the newest
 * views.
 */
class PrivateLectureUI : AnkoComponent<Context> {
    /**
     * Text-bearing views the caller updates. mName is the only free-text input. The others start
     * with a label resource, a formatted date or empty text.
     */
    lateinit var mTitle: TextView
    lateinit var mName: EditText
    lateinit var mStartTime: TextView
    lateinit var mEndTime: TextView
    lateinit var mManager: TextView
    lateinit var mDate: TextView
    lateinit var mRoom: TextView
    lateinit var mSave: TextView
    /**
     * Tap targets and containers. mCancel is the animated back arrow. Each *Button field is an
     * entire row, so a listener on it covers the icon, label and arrow together.
     */
    lateinit var mCancel: View
    lateinit var mNameButton: View
    lateinit var mCalendarButton: View
    lateinit var mTimeButton: View
    lateinit var mRoomButton: View
    lateinit var mManagerButton: View
    /**
     * Date and time selectors. They live inside mCalendarLayout and mTimeLayout, which both start
     * GONE, so they take no space until shown.
     */
    lateinit var mCalendar: CalendarView
    lateinit var mStartPicker: TimePicker
    lateinit var mEndPicker: TimePicker
    lateinit var mLectureWarn: View

    /**
     * mCalendarLayout and mTimeLayout are siblings in one FrameLayout and would draw on top of
     * each other if both were VISIBLE. mCalendarTitle is the header line above the calendar.
     * mTimeDivider is the "~" between the start and end times.
     */
    lateinit var mCalendarLayout: View
    lateinit var mTimeLayout: View
    lateinit var mMoreCheckLayout: View
    lateinit var mTimeDivider: TextView
    lateinit var mCalendarTitle: TextView

    /**
     * Views of the booking/cancel limit row. mLectureLimitWarn starts GONE and is the only red
     * text in that row. mLectureLimitNext is the right arrow, kept separately so it can be hidden
     * apart from the row.
     */
    lateinit var mLectureLimitWarn: View
    lateinit var mLectureLimitNext: View
    lateinit var mLectureLimitButton: View
    lateinit var mBookingLectureLimitTitle: TextView
    lateinit var mBookingLectureLimit: TextView
    lateinit var mCancelLectureLimitTitle: TextView
    lateinit var mCancelLectureLimit: TextView

    /**
     * Check-in time row views. mCheckinTimeWarn is a red warning that starts GONE, and
     * mCheckinTimeNext is that row's right arrow.
     */
    lateinit var mCheckinTimeWarn: TextView
    lateinit var mCheckinTimeNext: View
    lateinit var mCheckinTimeButton: View
    lateinit var mCheckinTimeTitle: TextView
    lateinit var mCheckinTime: TextView

    /**
     * Count and user rows. mCountDefault shows the first entry of R.array.private_count next to
     * the count label.
     */
    lateinit var mCount: TextView
    lateinit var mCountDefault: View
    lateinit var mCountButton: View
    lateinit var mUser: TextView
    lateinit var mUserButton: View

    /**
     * Toggle in the fixed bottom panel, outside the scroll area, so it stays on screen while the
     * form scrolls.
     */
    lateinit var mMoreCheck: Switch

    /**
     * Returns the root FrameLayout, because it is the last expression inside with(ui). Every
     * lateinit field is assigned as a side effect while the tree is built, in top-to-bottom order.
     */
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE

            // Main column: the fixed header, then the scroll view, which takes all remaining
            // height through weight 1 and height 0.
            verticalLayout {

                frameLayout {
                    backgroundColor = Color.WHITE
                    // The 5dp elevation lets the header cast a shadow over the scrolling rows
                    // beneath it.
                    elevation = dip(5).toFloat()

                    frameLayout {
                        backgroundColor = Color.WHITE

                        // Back arrow, 65dp wide, filling the header height. It starts fully
                        // transparent.
                        mCancel = imageView {
                            setPadding(dip(14), dip(8), dip(10), dip(8))
                            alpha = 0f
                            scaleType =ImageView.ScaleType.CENTER_INSIDE
                            // The animation starts while the view is still being built. After a
                            // 400ms delay it fades from alpha 0 to 1 over 200ms and moves 5dp to
                            // the left, speeding up as it goes, so the arrow slides in shortly
                            // after the screen appears.
                            animate().apply {
                                duration = 200
                                startDelay = 400
                                alpha(1f)
                                translationXBy(-dip(5).toFloat())
                                interpolator = AccelerateInterpolator()
                                start()
                            }
                            setImageResource(R.drawable.left)
                        }.lparams(dip(65), matchParent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        // The title is centered on the whole 40dp header, not on the space left of
                        // the arrow, so it stays visually centered whatever the arrow's width.
                        mTitle = textView() {
                            textColor = Color.rgb(26, 26, 26)
                            textSize = 18f
                            typeface = BaseUtil.getMediumTypeface()
                            gravity = Gravity.CENTER_VERTICAL
                            // The save button at the bottom is given the same string resource.
                            setText(R.string.create_private_title_label)
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER
                        }
                    }.lparams(matchParent, dip(40))
                }

                // Hiding the scrollbar and filling the viewport lets a short form still stretch to
                // the full scroll height.
                scrollView {
                    isVerticalScrollBarEnabled = false
                    isFillViewport = true

                    verticalLayout {
                        // Name row: a 56dp line plus a 1dp divider. The caller gets the outer
                        // vertical layout, so the divider is part of the tap area.
                        mNameButton = verticalLayout {
                            linearLayout {
                                // The 24dp left padding, 18dp icon and 16dp icon margin put the
                                // text start at 58dp from the edge. The warning texts further down
                                // reuse this 58dp value as their left margin so they line up with
                                // the labels.
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView() {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.lesson_name)
                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                // Width 0 with weight 1 gives the field all the width left after
                                // the icon. singleLine with IME_ACTION_DONE makes the keyboard
                                // show a done action instead of inserting new lines. Long names
                                // are ellipsized at the end.
                                mName = editText() {
                                    textSize = 16f
                                    textColor = Color.rgb(52, 52, 52)
                                    hintResource = R.string.create_private_name_hint_label
                                    hintTextColor = Color.rgb(138, 138, 138)
                                    // A transparent background removes the EditText's default
                                    // underline, so the row's own 1dp divider is the only line.
                                    backgroundColor = Color.TRANSPARENT
                                    inputType = InputType.TYPE_CLASS_TEXT
                                    imeOptions = EditorInfo.IME_ACTION_DONE
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                }.lparams(0, matchParent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    weight = 1f
                                }

                            }.lparams(matchParent, dip(56))

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }

                        // Manager row. The grey label text is a placeholder string until the
                        // caller replaces it.
                        mManagerButton = linearLayout {
                            leftPadding = dip(24)
                            rightPadding = dip(16)

                            imageView() {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.staff)
                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }

                            mManager = textView() {
                                textSize = 16f
                                textColor = Color.rgb(138, 138, 138)
                                setText(R.string.lecture_create_manager_label)
                            }.lparams(0, wrapContent) {
                                weight = 1f
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            imageView() {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.right)
                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                            }

                        }.lparams(matchParent, dip(56))

                        view {
                            backgroundColor = Color.rgb(235, 235, 235)
                        }.lparams(matchParent, dip(1))

                        // Date and time block. Its top part is a 46dp row split in two, and its
                        // bottom part is the FrameLayout holding the hidden calendar and hidden
                        // pickers.
                        verticalLayout() {
                            verticalLayout() {
                                linearLayout() {
                                    // Both halves use width 0 and weight 1, so the date and the
                                    // time range each take exactly half the row width.
                                    mCalendarButton = linearLayout {
                                        leftPadding = dip(24)

                                        linearLayout {
                                            // Content sits 18dp from the top of the 46dp row
                                            // instead of being centered vertically.
                                            topPadding = dip(18)

                                            imageView {
                                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                                setImageResource(R.drawable.clock)
                                            }.lparams(dip(18), dip(18)) {
                                                rightMargin = dip(16)
                                            }

                                            mDate = textView {
                                                textSize = 16f
                                                // The initial date comes from the device clock
                                                // through Date(). The pickers below are seeded from
                                                // BaseUtil.getServerTime instead, so the two can
                                                // differ if the device and server clocks disagree.
                                                text = BaseUtil.getDateFormatString(Date(), "yyyy. M. d.")
                                                textColor = Color.rgb(138, 138, 138)
                                            }.lparams(wrapContent, wrapContent)
                                        }
                                    }.lparams(0, matchParent) {
                                        weight = 1f
                                    }

                                    mTimeButton = frameLayout {
                                        linearLayout() {
                                            topPadding = dip(18)

                                            // mStartTime and mEndTime have no initial text. Only
                                            // the "~" divider is visible until the caller sets the
                                            // times.
                                            mStartTime = textView() {
                                                textSize = 16f
                                                textColor = Color.rgb(138, 138, 138)
                                            }.lparams(wrapContent, wrapContent)

                                            mTimeDivider = textView {
                                                text = "~"
                                                textSize = 16f
                                                textColor = Color.rgb(138, 138, 138)
                                            }.lparams(wrapContent, wrapContent) {
                                                leftMargin = dip(16)
                                                rightMargin = dip(16)
                                            }

                                            mEndTime = textView() {
                                                textSize = 16f
                                                textColor = Color.rgb(138, 138, 138)
                                            }.lparams(wrapContent, wrapContent)
                                        }
                                    }.lparams(0, matchParent) {
                                        weight = 1f
                                    }
                                }.lparams(matchParent, dip(46))

                                // Red past-lecture warning, GONE by default, so it takes no space.
                                // Its 58dp left margin aligns it with the row labels described
                                // above.
                                mLectureWarn = textView {
                                    visibility = View.GONE
                                    textSize = 11f
                                    textColor = Color.rgb(249, 84, 84)
                                    setText(R.string.group_past_lecture_warn_label)
                                }.lparams(matchParent, wrapContent) {
                                    leftMargin = dip(58)
                                    rightMargin = dip(24)
                                    bottomMargin = dip(8)
                                }
                            }.lparams(matchParent, wrapContent) {
                                bottomMargin = dip(9)
                            }

                            frameLayout {
                                // Calendar panel: a 40dp title line above the calendar. Hidden
                                // until the caller makes it visible.
                                mCalendarLayout = verticalLayout() {
                                    visibility = View.GONE
                                    linearLayout() {
                                        mCalendarTitle = textView() {
                                            textSize = 18f
                                            textColor = Color.rgb(52, 58, 64)
                                            singleLine = true
                                            ellipsize = TextUtils.TruncateAt.END
                                        }.lparams(0, wrapContent) {
                                            gravity = Gravity.CENTER_VERTICAL
                                            weight = 1f
                                        }
                                    }.lparams(matchParent, dip(40)) {
                                        leftMargin = dip(26)
                                        rightMargin = dip(18)
                                    }

                                    // theme = 0 means Anko creates the CalendarView without
                                    // wrapping the context in another theme.
                                    mCalendar = ankoView({ CalendarView(it) }, theme = 0) {
                                        // The week starts on Sunday, the week bar, month view and
                                        // week view are the app's custom classes, each date cell
                                        // is 40dp tall, and fix mode is set. These setters are
                                        // applied once here at creation.
                                        setWeekStarWithSun()
                                        setWeekBar(CustomWeekBar::class.java)
                                        setMonthView(CustomMonthView::class.java)
                                        setWeekView(CustomWeekView::class.java)
                                        setCalendarItemHeight(dip(40))
                                        setFixMode()
                                    }.lparams(matchParent, wrapContent) {
                                        leftMargin = dip(12)
                                        rightMargin = dip(12)
                                    }

                                }

                                // Time panel: two equal-width header labels above two side-by-side
                                // pickers, 208dp tall in total. Hidden until shown.
                                mTimeLayout = verticalLayout() {
                                    visibility = View.GONE
                                    linearLayout() {
                                        textView() {
                                            textSize = 18f
                                            textColor = Color.BLACK
                                            gravity = Gravity.CENTER
                                            setText(R.string.create_private_starttime_label)
                                        }.lparams(0, dip(40)) {
                                            weight = 1f
                                        }
                                        textView() {
                                            textSize = 18f
                                            textColor = Color.BLACK
                                            gravity = Gravity.CENTER
                                            setText(R.string.create_private_endtime_label)
                                        }.lparams(0, dip(40)) {
                                            weight = 1f
                                        }
                                    }

                                    linearLayout() {
                                        // Both pickers start from the current server hour: start +1h, end +2h
                                        val calendar = Calendar.getInstance()
                                        // Both pickers read this single Calendar instance, which
                                        // is filled once, so their initial hours always come from
                                        // the same server time reading.
                                        calendar.time = BaseUtil.getServerTime(context)

                                        // Each picker takes half the width. The 1dp grey view
                                        // between them is a vertical separator inset 8dp at the
                                        // top and bottom.
                                        mStartPicker = timePicker(android.R.style.Theme_Holo_Light) {
                                            // BaseUtil.setTimePickerMinuteInterval runs before the
                                            // hour and minute are assigned, so the minute value 0
                                            // below is set after that call has configured the
                                            // picker.
                                            BaseUtil.setTimePickerMinuteInterval(this)

                                            setIs24HourView(true)
                                            // The modulo keeps the hour in 0..23. For example, at
                                            // a server time of 14:37 the start shows 15:00, and at
                                            // 23:10 it wraps to 0:00.
                                            val hour: Int = (calendar.get(Calendar.HOUR_OF_DAY) + 1) % 24
                                            this.hour = hour
                                            this.minute = 0
                                        }.lparams(0, matchParent) {
                                            weight = 1f
                                        }

                                        view() {
                                            backgroundColor = Color.rgb(235, 235, 235)
                                        }.lparams(dip(1), matchParent) {
                                            topMargin = dip(8)
                                            bottomMargin = dip(8)
                                        }

                                        mEndPicker = timePicker(android.R.style.Theme_Holo_Light) {
                                            BaseUtil.setTimePickerMinuteInterval(this)

                                            setIs24HourView(true)
                                            // The end is seeded one hour after the start. At 14:37
                                            // it shows 16:00. At 22:10 the start is 23:00 and the
                                            // end wraps to 0:00.
                                            val hour: Int = (calendar.get(Calendar.HOUR_OF_DAY) + 2) % 24
                                            this.hour = hour
                                            this.minute = 0
                                        }.lparams(0, matchParent) {
                                            weight = 1f
                                        }
                                    }.lparams(matchParent, dip(208))

                                }

                            }
                        }

                        view {
                            backgroundColor = Color.rgb(235, 235, 235)
                        }.lparams(matchParent, dip(1))

                        // Room row. The label is single-line and ellipsized, so a long room name
                        // cannot push the right arrow off the row.
                        mRoomButton = verticalLayout() {
                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView() {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.room)
                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                mRoom = textView() {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                    setText(R.string.create_room_label)
                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                imageView() {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)
                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                            }.lparams(matchParent, dip(56))

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }

                        // Limit row. Instead of a horizontal layout, the icon, the text column and
                        // the arrow overlap in one FrameLayout and are placed with margins. This
                        // lets the row grow to fit two label pairs and an optional warning.
                        mLectureLimitButton = verticalLayout() {
                            frameLayout {
                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.clock)
                                }.lparams(dip(18), dip(18)) {
                                    leftMargin = dip(24)
                                    rightMargin = dip(16)
                                    // Top margins of 19dp for the icon and arrow against 18dp for
                                    // the first title keep the 18dp icons roughly level with the
                                    // first 16sp line.
                                    topMargin = dip(19)
                                }

                                // The text column starts 58dp from the left, matching the other
                                // rows' label position. Its 16dp bottom margin provides the space
                                // before the row's divider.
                                verticalLayout() {
                                    mBookingLectureLimitTitle = textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        setText(R.string.group_class_booking_limit_label)
                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(18)
                                    }

                                    // mBookingLectureLimit and mCancelLectureLimit start empty.
                                    // Only their titles have text until the caller fills them.
                                    mBookingLectureLimit = textView() {
                                        textSize = 14f
                                        textColor = Color.rgb(138, 138, 138)
                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                        bottomMargin = dip(16)
                                    }

                                    // This inner divider separates the booking limit from the
                                    // cancel limit inside one row. It starts at the 58dp text
                                    // column, not at the screen edge.
                                    view() {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(matchParent, dip(1))

                                    mCancelLectureLimitTitle = textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        setText(R.string.group_class_cancel_limit_label)
                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(18)
                                    }

                                    mCancelLectureLimit = textView() {
                                        textSize = 14f
                                        textColor = Color.rgb(138, 138, 138)
                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                    }

                                    // Red warning, GONE by default. Its 24dp right margin keeps it
                                    // clear of the arrow, which uses 16dp of margin plus 18dp of
                                    // width at the right edge.
                                    mLectureLimitWarn = textView {
                                        visibility = View.GONE
                                        textSize = 11f
                                        textColor = Color.rgb(249, 84, 84)
                                        setText(R.string.group_past_lecture_limit_warn_label)
                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                        rightMargin = dip(24)
                                    }
                                }.lparams(matchParent, wrapContent) {
                                    leftMargin = dip(58)
                                    bottomMargin = dip(16)
                                }

                                // Gravity RIGHT inside the FrameLayout pins the arrow to the right
                                // edge while the text column spans the full width beneath it.
                                mLectureLimitNext = imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)
                                }.lparams(dip(18), dip(18)) {
                                    topMargin = dip(19)
                                    rightMargin = dip(16)
                                    gravity = Gravity.RIGHT
                                }
                            }.lparams(matchParent, wrapContent)

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }

                        // Check-in time row, built the same way as the limit row with an
                        // overlapping icon, text column and arrow. It has a single title and value
                        // pair and a 17dp bottom margin.
                        mCheckinTimeButton = verticalLayout() {

                            frameLayout {
                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.checkin)
                                }.lparams(dip(18), dip(18)) {
                                    leftMargin = dip(24)
                                    rightMargin = dip(16)
                                    topMargin = dip(19)
                                }

                                verticalLayout() {
                                    verticalLayout() {
                                        mCheckinTimeTitle = textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                            setText(R.string.group_class_checkin_time_label)
                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(18)
                                        }

                                        mCheckinTime = textView() {
                                            textSize = 14f
                                            textColor = Color.rgb(138, 138, 138)
                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(8)
                                        }

                                        // Red warning, GONE until the caller shows it. The inner
                                        // layout's 17dp bottom margin still applies, so the row
                                        // keeps its spacing whether the warning shows or not.
                                        mCheckinTimeWarn = textView {
                                            visibility = View.GONE
                                            textSize = 11f
                                            textColor = Color.rgb(249, 84, 84)
                                            setText(R.string.group_past_checkin_time_warn_label)
                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(8)
                                            rightMargin = dip(24)
                                        }

                                    }.lparams(matchParent, wrapContent) {
                                        bottomMargin = dip(17)
                                    }
                                }.lparams(matchParent, wrapContent) {
                                    leftMargin = dip(58)
                                }

                                mCheckinTimeNext = imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)
                                }.lparams(dip(18), dip(18)) {
                                    topMargin = dip(19)
                                    rightMargin = dip(16)
                                    gravity = Gravity.RIGHT
                                }
                            }.lparams(matchParent, wrapContent)

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }

                        // Count row: the label on the left, a default value 24dp before the right
                        // arrow, and the arrow itself.
                        mCountButton = verticalLayout() {
                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView() {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.number_of_class)
                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                mCount = textView() {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_private_count_label)
                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                mCountDefault = textView() {
                                    // Uses the first entry of R.array.private_count. If that array
                                    // were empty, get(0) would throw
                                    // ArrayIndexOutOfBoundsException while the view is built.
                                    text = context.resources.getStringArray(R.array.private_count).get(0)
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(24)
                                }

                                imageView() {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)
                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                            }.lparams(matchParent, dip(56))

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }

                        // User row, the last row inside the scroll view. It follows the same 56dp
                        // line plus 1dp divider pattern as the other simple rows.
                        mUserButton = verticalLayout() {
                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView() {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.user)
                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                mUser = textView() {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_private_user_label)
                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                imageView() {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)
                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                            }.lparams(matchParent, dip(56))

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }

                    }
                }.lparams(matchParent, 0) {
                    weight = 1f
                }
            }.lparams(matchParent, matchParent) {
                // The 119dp bottom margin matches the fixed bottom panel's height. That is a 1dp
                // divider, the 46dp switch row, the 40dp save button and the button's 16dp margin
                // above and below it: 1+46+40+16+16 = 119. This keeps the last rows from being
                // hidden behind the panel, so changing the panel's size requires changing this
                // margin too.
                bottomMargin = dip(119)
            }

            // Bottom panel, anchored with Gravity.BOTTOM in the root FrameLayout and drawn over
            // the main column, which is why the margin above is needed.
            verticalLayout {
                view {
                    backgroundColor = Color.rgb(235, 235, 235)
                }.lparams(matchParent, dip(1))

                mMoreCheckLayout = linearLayout() {
                    backgroundColor = Color.WHITE

                    textView {
                        textColor = Color.rgb(52, 52, 52)
                        textSize = 16f
                        setText(R.string.create_private_more_title_label)
                    }.lparams(0, wrapContent) {
                        weight = 1f
                        leftMargin = dip(24)
                        topMargin = dip(18)
                    }

                    // The field is assigned inside the builder lambda instead of from its return
                    // value. The effect is the same, and the reference is available before lparams
                    // runs.
                    switch() {
                        mMoreCheck = this
                    }.lparams(wrapContent, dip(24)) {
                        rightMargin = dip(18)
                        topMargin = dip(17)
                    }
                }.lparams(matchParent, dip(46))

                // Save button. It is a TextView with a grey filled background drawable rather than
                // a Button, so any pressed or disabled look comes only from that drawable and from
                // what the caller changes.
                textView() {
                    mSave = this
                    setBackgroundResource(R.drawable.button_background_grey_fill)
                    textColor = Color.WHITE
                    textSize = 16f
                    typeface = BaseUtil.getDefaultTypeface()
                    gravity = Gravity.CENTER
                    setText(R.string.create_private_title_label)
                }.lparams(matchParent, dip(40)) {
                    // margin sets all four sides to 16dp, which contributes the 32dp of vertical
                    // space counted in the 119dp figure.
                    margin = dip(16)
                }
            }.lparams(matchParent, wrapContent) {
                gravity = Gravity.BOTTOM
            }
        }
    }
}
