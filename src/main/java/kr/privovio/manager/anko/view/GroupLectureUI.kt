/*
 * Builds, with the Anko layout DSL, a form for a group lecture inside a root FrameLayout: a fixed
 * header with a fading back image and a title, a weighted scroll view of setting rows, and a save
 * button pinned to the bottom. Every view reference is a lateinit property that is assigned only
 * while createView builds the layout, so createView must run before any field is read, or the read
 * throws UninitializedPropertyAccessException. Callers then show the hidden rows (date and time,
 * calendar, pickers, warnings) and fill in texts through these fields. setClassSchedule later
 * fills mClassLayout with one ClassScheduleUI row per WeekDayScheduleInfo. The three count fields
 * pass their focus events to shared function values in the companion object.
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
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import com.haibin.calendarview.CalendarView
import java.util.Calendar
import java.util.Date
import kr.privovio.manager.R
import kr.privovio.manager.data.WeekDayScheduleInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.widget.CustomMonthView
import kr.privovio.manager.widget.CustomWeekBar
import kr.privovio.manager.widget.CustomWeekView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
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

// Builds the group lecture screen.
// It holds the view references that the layout fills in, each exposed as a late-initialized property.
class GroupLectureUI() : AnkoComponent<Context> {
    /**
     * Header title, centered in the 40dp top bar. It starts from
     * R.string.create_group_title_label, the same resource as the save button, and nothing in this
     * class changes it afterwards.
     */
    lateinit var mTitle: TextView

    /**
     * Back image at the header's left edge. It starts fully transparent and becomes visible only
     * through the animation started in createView. No click handler is set here, so any click
     * handling is attached by whoever holds the field.
     */
    lateinit var mCancel: View
    /**
     * Save button, built as a TextView on a grey fill drawable. It is placed in the root
     * FrameLayout outside the scroll view, so it stays visible while the rows scroll.
     */
    lateinit var mSave: TextView

    /**
     * Single-line name input with a Done IME action. It is the only free-text EditText on the
     * screen; the other inputs are the three numeric count fields.
     */
    lateinit var mName: EditText
    /**
     * Wrapper that holds the name row and its divider. Because it is private, outside code reaches
     * the name only through mName.
     */
    private lateinit var mNameButton: View

    /**
     * Introduction row. mIntroduce is a single-line TextView that only shows a hint or an
     * ellipsized value and cannot be typed into, so any editing starts from taps on
     * mIntroduceButton, which wraps the row together with its divider.
     */
    lateinit var mIntroduce: TextView
    lateinit var mIntroduceButton: View

    /**
     * Arrow image at the right of the class row. It is kept as a field so it can be hidden or
     * shown without touching the row.
     */
    lateinit var mClassNext: View
    /**
     * Container for the weekly schedule lines. It is empty after createView and is rebuilt from
     * scratch by setClassSchedule, which is the only shown code that adds to it.
     */
    private lateinit var mClassLayout: LinearLayout
    /**
     * mClass shows a summary text, and mClassButton wraps that row, the schedule list and a
     * divider. mClassTimeButton is a separate block that holds the class change and auto-close
     * limit texts.
     */
    lateinit var mClass: TextView
    lateinit var mClassButton: View
    lateinit var mClassTimeButton: View

    /**
     * Manager row. mManagerButton is the 56dp row itself, while its divider is a separate sibling
     * in the scroll column, so hiding the row leaves that divider in place.
     */
    lateinit var mManager: TextView
    lateinit var mManagerButton: View

    /**
     * Calendar panel, GONE at build time. It shares one FrameLayout with mTimeLayout, so both
     * occupy the same slot under the date and time row and would overlap if both were shown.
     */
    lateinit var mCalendarLayout: View
    lateinit var mCalendarTitle: TextView
    /**
     * The date text starts with today's date from the device clock. mCalendarButton is the left
     * half of the date and time row that holds it.
     */
    lateinit var mDate: TextView
    lateinit var mCalendarButton: View
    lateinit var mCalendar: CalendarView

    /**
     * Time picker panel, GONE at build time. It holds the start and end pickers side by side under
     * their two 40dp headings.
     */
    lateinit var mTimeLayout: View
    /**
     * The start and end texts start empty, with "~" between them, and mTimeButton is the right
     * half of the date and time row. The pickers take their initial hours from the server time,
     * and nothing here links the pickers to these texts.
     */
    lateinit var mTimeDivider: TextView
    lateinit var mEndTime: TextView
    lateinit var mStartTime: TextView
    lateinit var mTimeButton: View
    lateinit var mEndPicker: TimePicker
    lateinit var mStartPicker: TimePicker

    /**
     * Room row. mRoomButton is the wrapper that includes the divider, and mRoom shows a
     * placeholder label until the owner sets its text.
     */
    lateinit var mRoom: TextView
    lateinit var mRoomButton: View

    /**
     * Minimum count fields: a label, the numeric EditText, a unit text after it, and the wrapper,
     * which also holds a red note and a divider. The maximum and waiting groups below follow the
     * same pattern.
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

    /**
     * Tag row. mTag is a single-line TextView with a placeholder, and mTagButton is the fixed
     * 108dp block with a note underneath.
     */
    lateinit var mTag: TextView
    lateinit var mTagButton: View

    /**
     * Check-in toggle row. The switch is a plain Switch with no listener set here, and
     * mCheckinButton is the wrapper that includes the divider.
     */
    lateinit var mCheckinTitle: TextView
    lateinit var mCheckin: Switch
    lateinit var mCheckinButton: View

    /**
     * Check-in time block: a title, a value text and a red warning that starts GONE.
     * mCheckinTimeNext is its right arrow, kept as a field so it can be hidden on its own.
     */
    lateinit var mCheckinTimeNext: View
    lateinit var mCheckinTimeTitle: TextView
    lateinit var mCheckinTimeWarn: TextView
    lateinit var mCheckinTime: TextView
    lateinit var mCheckinTimeButton: View

    /**
     * Lecture block, GONE at build time. It holds the date and time row, the past-lecture warning
     * and the stacked calendar and picker panels, so hiding it hides all of them.
     */
    lateinit var mLectureButton: View
    lateinit var mLectureWarn: TextView
    /**
     * Change and auto-close limit block for the lecture. Its warning starts GONE, and the arrow is
     * kept as a field so it can be shown or hidden separately.
     */
    lateinit var mLectureTimeNext: View
    lateinit var mLectureTimeWarn: TextView
    lateinit var mLectureTimeButton: View

    /**
     * Booking and cancel limit block for the lecture, with a GONE warning under the cancel value
     * and its own arrow.
     */
    lateinit var mLectureLimitNext: View
    lateinit var mLectureLimitWarn: TextView
    lateinit var mLectureLimitButton: View

    /**
     * Auto-close section inside mLectureTimeButton. It contains the divider above its own title,
     * so hiding mAutocloseLectureLayout also removes that divider. mChangeLectureLimitLayout can
     * be hidden independently.
     */
    lateinit var mAutocloseLectureLayout: View
    lateinit var mAutocloseLectureLimitTitle: TextView
    lateinit var mAutocloseLectureLimit: TextView

    /**
     * Limit title and value pairs. The ...LectureLimit texts sit in mLectureLimitButton and
     * mLectureTimeButton, and the ...ClassLimit texts sit in mClassLimitButton and
     * mClassTimeButton. Every value text starts empty, and every title starts from a fixed string
     * resource.
     */
    lateinit var mBookingLectureLimitTitle: TextView
    lateinit var mBookingLectureLimit: TextView

    lateinit var mCancelLectureLimitTitle: TextView
    lateinit var mCancelLectureLimit: TextView

    lateinit var mChangeLectureLimitLayout: View
    lateinit var mChangeLectureLimitTitle: TextView
    lateinit var mChangeLectureLimit: TextView

    lateinit var mAutocloseClassLimitTitle: TextView
    lateinit var mAutocloseClassLimit: TextView

    lateinit var mBookingClassLimitTitle: TextView
    lateinit var mBookingClassLimit: TextView

    lateinit var mCancelClassLimitTitle: TextView
    lateinit var mCancelClassLimit: TextView

    lateinit var mChangeClassLimitTitle: TextView
    lateinit var mChangeClassLimit: TextView
    /**
     * Booking and cancel limit block for the class. Unlike the lecture one, it has no arrow field
     * and no warning text.
     */
    lateinit var mClassLimitButton: View

    /**
     * Views that are needed after construction are assigned to their m… fields, mClassLayout and
     * mNameButton among them. Layout params are set on the built view before it is handed over.
     */
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        // Root FrameLayout with two children that overlap: the header-plus-scroll column and the
        // save button. The column's 72dp bottom margin keeps the last row from sitting under the
        // button.
        frameLayout {
            backgroundColor = Color.WHITE

            // Column with the header on top and the scroll view below. The scroll view has zero
            // height with weight 1, so it takes all the height the header leaves.
            verticalLayout {
                frameLayout {
                    backgroundColor = Color.WHITE
                    // An elevation of 5dp lets the header cast a shadow over the content that
                    // scrolls below it.
                    elevation = dip(5).toFloat()

                    frameLayout {
                        backgroundColor = Color.WHITE

                        // The padding (14dp start, 8dp top, 10dp end, 8dp bottom) keeps the arrow
                        // image inside a touch area 65dp wide that spans the full header height.
                        mCancel = imageView {
                            val start = dip(14)
                            val top = dip(8)
                            val end = dip(10)
                            val bottom = dip(8)
                            setPadding(start, top, end, bottom)
                            // The animation starts right away. After a 400 ms delay, the image
                            // fades from 0 to 1 over 200 ms while moving 5dp to the left with an
                            // accelerating speed, so its final translationX is minus 5dp. Without
                            // the alpha line, the image would show at once and only slide.
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            animate().setDuration(200).setStartDelay(400).alpha(1f).translationXBy(-dip(5).toFloat()).setInterpolator(AccelerateInterpolator()).start()
                            setImageResource(R.drawable.left)
                        }.lparams(dip(65), matchParent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        mTitle = textView {
                            textColor = Color.rgb(26, 26, 26)
                            textSize = 18f
                            typeface = BaseUtil.getMediumTypeface()
                            gravity = Gravity.CENTER_VERTICAL
                            // Same string resource as the save button at the bottom, so changing
                            // the resource changes both.
                            setText(R.string.create_group_title_label)

                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER
                        }
                    }.lparams(matchParent, dip(40))
                }

                // The scroll view holds one vertical column with every settings row.
                // isFillViewport stretches that column to the viewport height when the rows are
                // shorter than the screen, and the scroll bar is hidden.
                scrollView {
                    isFillViewport = true
                    isVerticalScrollBarEnabled = false

                    verticalLayout {

                        // Name row. The 24dp left padding, the 18dp icon and the 16dp icon margin
                        // put the field at 58dp from the left, the same indent used by all the
                        // notes and limit texts below.
                        mNameButton = verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.lesson_name)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                mName = editText {
                                    textSize = 16f
                                    textColor = Color.rgb(52, 52, 52)
                                    hintResource = R.string.create_private_name_hint_label
                                    hintTextColor = Color.rgb(138, 138, 138)
                                    // Zero is a fully transparent color, which removes the
                                    // EditText's default background. The three count fields do the
                                    // same.
                                    backgroundColor = 0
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

                        // This row has no wrapper, and its divider follows as a sibling in the
                        // column.
                        mManagerButton = linearLayout {
                            leftPadding = dip(24)
                            rightPadding = dip(16)

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.staff)

                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }

                            // Grey placeholder text. This is a TextView, so choosing a manager
                            // happens outside this class.
                            mManager = textView {
                                textSize = 16f
                                textColor = Color.rgb(138, 138, 138)
                                setText(R.string.lecture_create_manager_label)

                            }.lparams(0, wrapContent) {
                                weight = 1f
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.right)

                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                            }

                        }.lparams(matchParent, dip(56))

                        view {
                            backgroundColor = Color.rgb(235, 235, 235)
                        }.lparams(matchParent, dip(1))

                        // Introduction wrapper. The row and its divider are inside it together, so
                        // hiding mIntroduceButton also hides the divider.
                        mIntroduceButton = verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.edit)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                mIntroduce = textView {
                                    textSize = 16f
                                    textColor = Color.rgb(52, 52, 52)
                                    hintResource = R.string.group_introduce_label
                                    hintTextColor = Color.rgb(138, 138, 138)
                                    // singleLine with END ellipsizing cuts a long introduction
                                    // down to one line that ends in an ellipsis.
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                            }.lparams(matchParent, dip(56))

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }.lparams(matchParent, wrapContent)

                        // While this wrapper stays GONE, everything down to the divider at the end
                        // of the block is hidden.
                        mLectureButton = verticalLayout {
                            visibility = View.GONE

                            verticalLayout {

                                // The 46dp row splits its width evenly between the date half and
                                // the time half, since each has zero width and weight 1.
                                linearLayout {

                                    mCalendarButton = linearLayout {
                                        leftPadding = dip(24)

                                        linearLayout {
                                            // An 18dp top padding here and in the time half places
                                            // both texts near the top of the 46dp row rather than
                                            // centering them.
                                            topPadding = dip(18)

                                            imageView {
                                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                                setImageResource(R.drawable.clock)

                                            }.lparams(dip(18), dip(18)) {
                                                rightMargin = dip(16)
                                            }

                                            mDate = textView {
                                                textSize = 16f
                                                // The date starts from Date(), the device clock,
                                                // while the pickers below start from
                                                // BaseUtil.getServerTime, so the two can differ if
                                                // the clocks differ.
                                                text = BaseUtil.getDateFormatString(Date(), "yyyy. M. d.")
                                                textColor = Color.rgb(138, 138, 138)
                                            }.lparams(wrapContent, wrapContent)

                                        }

                                    }.lparams(0, matchParent) {
                                        weight = 1f
                                    }

                                    mTimeButton = frameLayout {
                                        linearLayout {
                                            topPadding = dip(18)

                                            mStartTime = textView {
                                                textSize = 16f
                                                textColor = Color.rgb(138, 138, 138)

                                            }.lparams(wrapContent, wrapContent)

                                            // Fixed "~" separator with 16dp on each side. The
                                            // start and end texts around it stay empty until set.
                                            mTimeDivider = textView {
                                                textSize = 16f
                                                textColor = Color.rgb(138, 138, 138)
                                                text = "~"

                                            }.lparams(wrapContent, wrapContent) {
                                                leftMargin = dip(16)
                                                rightMargin = dip(16)
                                            }

                                            mEndTime = textView {
                                                textSize = 16f
                                                textColor = Color.rgb(138, 138, 138)

                                            }.lparams(wrapContent, wrapContent)

                                        }

                                    }.lparams(0, matchParent) {
                                        weight = 1f
                                    }

                                }.lparams(matchParent, dip(46))

                                // Red warning under the date and time row, GONE at first. Its 58dp
                                // left margin equals the 24dp padding plus the 18dp icon plus the
                                // 16dp icon margin, which lines it up with the date text.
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
                                // The 9dp bottom margin separates the row from the panels below
                                // once one of them is shown.
                                bottomMargin = dip(9)
                            }

                            // Both panels sit in this one FrameLayout and start GONE. If both were
                            // VISIBLE, they would draw on top of each other.
                            frameLayout {

                                mCalendarLayout = verticalLayout {
                                    visibility = View.GONE

                                    linearLayout {

                                        // Month title above the calendar, kept to one line and
                                        // ellipsized. It starts empty.
                                        mCalendarTitle = textView {
                                            textSize = 18f
                                            textColor = Color.rgb(52, 58, 64)
                                            singleLine = true
                                            ellipsize = TextUtils.TruncateAt.END

                                        }.lparams(0, wrapContent) {
                                            weight = 1f
                                            gravity = Gravity.CENTER_VERTICAL
                                        }

                                    }.lparams(matchParent, dip(40)) {
                                        leftMargin = dip(26)
                                        rightMargin = dip(18)
                                    }

                                    // CalendarView from com.haibin.calendarview, created through
                                    // ankoView so it joins the DSL tree; theme 0 adds no extra
                                    // theme. It is set to start weeks on Sunday, to use the custom
                                    // week bar, month view and week view classes, to give each
                                    // item 40dp of height, and to use its fix mode.
                                    mCalendar = ankoView({ CalendarView(it) }, theme = 0) {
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

                                mTimeLayout = verticalLayout {
                                    visibility = View.GONE

                                    linearLayout {

                                        // Headings over the two pickers, each half the width and
                                        // 40dp tall, in the same order as the pickers: start on
                                        // the left, end on the right.
                                        textView {
                                            textSize = 18f
                                            textColor = Color.BLACK
                                            gravity = Gravity.CENTER
                                            setText(R.string.create_private_starttime_label)

                                        }.lparams(0, dip(40)) { weight = 1f }

                                        textView {
                                            textSize = 18f
                                            textColor = Color.BLACK
                                            gravity = Gravity.CENTER
                                            setText(R.string.create_private_endtime_label)

                                        }.lparams(0, dip(40)) { weight = 1f }

                                    }

                                    linearLayout {
                                        // One Calendar set to the server time is shared by both
                                        // pickers, so their initial hours come from the same
                                        // instant.
                                        val calendar = Calendar.getInstance()
                                        calendar.time = BaseUtil.getServerTime(context)

                                        // Holo Light themed picker.
                                        // BaseUtil.setTimePickerMinuteInterval runs first, then
                                        // 24-hour display is turned on, then the hour and a minute
                                        // of 0 are set.
                                        mStartPicker = timePicker(android.R.style.Theme_Holo_Light) {
                                            BaseUtil.setTimePickerMinuteInterval(this)
                                            setIs24HourView(true)
                                            // The start hour is the next full hour on the server
                                            // clock, wrapped at midnight. At 14:37 it gives 15,
                                            // and at 23:10 it gives (23 + 1) % 24 = 0. Only the
                                            // hour wraps; no date is moved.
                                            hour = (calendar[Calendar.HOUR_OF_DAY] + 1) % 24
                                            minute = 0
                                        }.lparams(0, matchParent) { weight = 1f }

                                        // A 1dp vertical divider between the pickers, inset 8dp at
                                        // the top and bottom.
                                        view {
                                            backgroundColor = Color.rgb(235, 235, 235)
                                        }.lparams(dip(1), matchParent) {
                                            topMargin = dip(8)
                                            bottomMargin = dip(8)
                                        }

                                        mEndPicker = timePicker(android.R.style.Theme_Holo_Light) {
                                            BaseUtil.setTimePickerMinuteInterval(this)
                                            setIs24HourView(true)
                                            // The end hour is two hours ahead. 14:37 gives 16 and
                                            // 23:10 gives 1. At 22:50 the start is 23 and the end
                                            // is (22 + 2) % 24 = 0, so the end hour is smaller
                                            // than the start hour.
                                            hour = (calendar[Calendar.HOUR_OF_DAY] + 2) % 24
                                            minute = 0
                                        }.lparams(0, matchParent) { weight = 1f }

                                    }.lparams(matchParent, dip(208))

                                }

                            }

                            // This divider belongs to mLectureButton, so it disappears with the
                            // block.
                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }

                        // Room wrapper holding the row and its divider.
                        mRoomButton = verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.room)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                mRoom = textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                    // Placeholder label shown until the owner sets the room text.
                                    setText(R.string.create_room_label)

                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                imageView {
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

                        // Lecture booking and cancel block. The FrameLayout layers three children:
                        // the clock icon at 24dp from the left and 19dp from the top, the text
                        // column pushed right by a 58dp margin, and the arrow aligned right with a
                        // 16dp margin. Their positions come only from these margins.
                        mLectureLimitButton = verticalLayout {

                            frameLayout {

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.clock)

                                }.lparams(dip(18), dip(18)) {
                                    leftMargin = dip(24)
                                    rightMargin = dip(16)
                                    topMargin = dip(19)
                                }

                                verticalLayout {

                                    // The title sits 18dp from the top, with its value 8dp below.
                                    // The value stays empty until set.
                                    mBookingLectureLimitTitle = textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        setText(R.string.group_class_booking_limit_label)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(18)
                                    }

                                    mBookingLectureLimit = textView {
                                        textSize = 14f
                                        textColor = Color.rgb(138, 138, 138)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                        bottomMargin = dip(16)
                                    }

                                    // Divider between the booking and cancel limits. It spans only
                                    // the text column, because the column starts 58dp in.
                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(matchParent, dip(1))

                                    mCancelLectureLimitTitle = textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        setText(R.string.group_class_cancel_limit_label)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(18)
                                    }

                                    mCancelLectureLimit = textView {
                                        textSize = 14f
                                        textColor = Color.rgb(138, 138, 138)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                    }

                                    // Red warning under the cancel value, GONE at first. When
                                    // shown, it adds its own height plus its 8dp top margin.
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
                                    // The 16dp bottom margin gives the block its bottom spacing,
                                    // since the frame itself wraps its content.
                                    bottomMargin = dip(16)
                                }

                                // Right arrow, kept as a field so it can be shown or hidden apart
                                // from the block.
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

                        // Lecture change and auto-close block, built like the booking block with
                        // the same icon and arrow offsets.
                        mLectureTimeButton = verticalLayout {

                            frameLayout {

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.clock)

                                }.lparams(dip(18), dip(18)) {
                                    leftMargin = dip(24)
                                    rightMargin = dip(16)
                                    topMargin = dip(19)
                                }

                                verticalLayout {

                                    // Inner section for the change limit. As its own field, it can
                                    // be hidden without touching the auto-close section, and its
                                    // 17dp bottom margin goes away with it.
                                    mChangeLectureLimitLayout = verticalLayout {

                                        mChangeLectureLimitTitle = textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                            setText(R.string.group_class_change_limit_label)

                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(18)
                                        }

                                        mChangeLectureLimit = textView {
                                            textSize = 14f
                                            textColor = Color.rgb(138, 138, 138)

                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(8)
                                        }

                                        // Red warning under the change limit value, GONE at first.
                                        mLectureTimeWarn = textView {
                                            visibility = View.GONE
                                            textSize = 11f
                                            textColor = Color.rgb(249, 84, 84)
                                            setText(R.string.group_past_change_lecture_limit_warn_label)

                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(8)
                                            rightMargin = dip(24)
                                        }

                                    }.lparams(matchParent, wrapContent) {
                                        bottomMargin = dip(17)
                                    }

                                    // The auto-close section starts with its own divider, so that
                                    // divider appears only when this section is visible.
                                    mAutocloseLectureLayout = verticalLayout {

                                        view {
                                            backgroundColor = Color.rgb(235, 235, 235)
                                        }.lparams(matchParent, dip(1))

                                        mAutocloseLectureLimitTitle = textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                            setText(R.string.group_class_autoclose_limit_label)
                                        }.lparams(matchParent, wrapContent) { topMargin = dip(18) }

                                        mAutocloseLectureLimit = textView {
                                            textSize = 14f
                                            textColor = Color.rgb(138, 138, 138)

                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(8)
                                            bottomMargin = dip(16)
                                        }

                                    }.lparams(matchParent, wrapContent)

                                }.lparams(matchParent, wrapContent) {
                                    leftMargin = dip(58)
                                }

                                // Arrow for this block, kept as a field so it can be shown or
                                // hidden.
                                mLectureTimeNext = imageView {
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

                        // The maximum count block comes before the minimum count on screen,
                        // although the fields are declared the other way round.
                        mMaxCountButton = verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.max)

                                }.lparams(dip(18), dip(18)) {
                                    // This icon is placed by an 18dp top margin rather than by
                                    // vertical centering, unlike the minimum and waiting icons.
                                    topMargin = dip(18)
                                    rightMargin = dip(16)
                                }

                                mMaxCountName = textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_group_max_count_label)

                                }.lparams(0, wrapContent) {
                                    // The label takes the free width, so the number and its unit
                                    // stay at the right end of the row.
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                // Numeric EditText, sized to its content so the digits sit right
                                // before the unit text. The cursor is hidden and the default
                                // background is removed.
                                mMaxCount = editText {
                                    textSize = 16f
                                    isCursorVisible = false
                                    textColor = Color.rgb(52, 52, 52)
                                    backgroundColor = 0
                                    inputType = InputType.TYPE_CLASS_NUMBER
                                    imeOptions = EditorInfo.IME_ACTION_DONE
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                    // Focus changes are passed to the companion's
                                    // onMaxCountFocusChange together with this EditText. The
                                    // property is read at each event, so assigning a new function
                                    // to it changes the behaviour of fields already built.
                                    setOnFocusChangeListener { focusedView, hasFocus ->
                                        onMaxCountFocusChange(this, focusedView, hasFocus)
                                    }

                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                mMaxCountValue = textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_group_count_value_label)

                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(5)

                                }

                            }.lparams(matchParent, dip(56))

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }

                        // Minimum count block: a row with a 6dp top margin, a red note and a
                        // divider. Its height comes from its content.
                        mMinCountButton = verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.min)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                mMinCountName = textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_group_min_count_label)

                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                mMinCount = editText {
                                    textSize = 16f
                                    isCursorVisible = false
                                    textColor = Color.rgb(52, 52, 52)
                                    backgroundColor = 0
                                    inputType = InputType.TYPE_CLASS_NUMBER
                                    imeOptions = EditorInfo.IME_ACTION_DONE
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                    setOnFocusChangeListener { focusedView, hasFocus ->
                                        onMinCountFocusChange(this, focusedView, hasFocus)
                                    }

                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                mMinCountValue = textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_group_count_value_label)

                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(5)
                                }

                            }.lparams(matchParent, wrapContent) {
                                // A 6dp top margin here, and in the waiting row, takes the place
                                // of the fixed 56dp height the maximum row uses.
                                topMargin = dip(6)
                            }

                            // Red note under the minimum row. It is indented 58dp to line up with
                            // the label and sits 17dp above the divider.
                            textView {
                                textSize = 11f
                                textColor = Color.rgb(249, 84, 84)
                                setText(R.string.create_group_min_limit_label)

                            }.lparams(matchParent, 0) {
                                weight = 1f
                                leftMargin = dip(58)
                                rightMargin = dip(24)
                                bottomMargin = dip(17)
                            }

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }.lparams(matchParent, wrapContent)

                        // Waiting count block with a fixed height of 78dp.
                        mWaitCountButton = verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.waiting)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                mWaitCountName = textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_group_wait_count_label)

                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                // Waiting count input. It has the same setup as the other count
                                // fields, with focus sent to onWaitCountFocusChange.
                                mWaitCount = editText {
                                    textSize = 16f
                                    isCursorVisible = false
                                    textColor = Color.rgb(52, 52, 52)
                                    backgroundColor = 0
                                    inputType = InputType.TYPE_CLASS_NUMBER
                                    imeOptions = EditorInfo.IME_ACTION_DONE
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                    setOnFocusChangeListener { focusedView, hasFocus ->
                                        onWaitCountFocusChange(this, focusedView, hasFocus)
                                    }

                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                mWaitCountValue = textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_group_count_value_label)

                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(5)
                                }

                            }.lparams(matchParent, wrapContent) {
                                topMargin = dip(6)
                            }

                            // Blue note. With zero height and weight 1 inside the fixed 78dp
                            // parent, it gets whatever height is left after the row (its content
                            // plus 6dp) and the 1dp divider.
                            textView {
                                textSize = 11f
                                textColor = Color.rgb(100, 174, 255)
                                setText(R.string.create_group_wait_limit_label)

                            }.lparams(matchParent, 0) {
                                weight = 1f
                                leftMargin = dip(58)
                            }

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }.lparams(matchParent, dip(78))

                        // Tag block with a fixed height of 108dp: the row with a 13dp top margin,
                        // a note with a 4dp top margin that takes the remaining height by weight,
                        // and a divider.
                        mTagButton = verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.tag)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                mTag = textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                    setText(R.string.create_group_tag_value_label)

                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                            }.lparams(matchParent, wrapContent) {
                                topMargin = dip(13)
                            }

                            textView {
                                textSize = 11f
                                textColor = Color.rgb(52, 52, 52)
                                // Dark note under the tag row. Its height comes from the weight.
                                setText(R.string.create_group_tag_limit_label)

                            }.lparams(matchParent, 0) {
                                weight = 1f
                                topMargin = dip(4)
                                leftMargin = dip(58)
                            }

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }.lparams(matchParent, dip(108))

                        // Same layout as the booking and cancel limit block above. Its views go to
                        // the ...ClassLimit fields instead of the ...LectureLimit ones.
                        mClassLimitButton = verticalLayout {

                            frameLayout {

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.clock)

                                }.lparams(dip(18), dip(18)) {
                                    leftMargin = dip(24)
                                    rightMargin = dip(16)
                                    topMargin = dip(19)
                                }

                                verticalLayout {

                                    mBookingClassLimitTitle = textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        setText(R.string.group_class_booking_limit_label)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(18)
                                    }

                                    mBookingClassLimit = textView {
                                        textSize = 14f
                                        textColor = Color.rgb(138, 138, 138)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                        bottomMargin = dip(16)
                                    }

                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(matchParent, dip(1))

                                    mCancelClassLimitTitle = textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        setText(R.string.group_class_cancel_limit_label)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(18)
                                    }

                                    // Unlike mCancelLectureLimit, this value has a 16dp bottom
                                    // margin and no warning follows it.
                                    mCancelClassLimit = textView {
                                        textSize = 14f
                                        textColor = Color.rgb(138, 138, 138)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                        bottomMargin = dip(16)
                                    }

                                }.lparams(matchParent, wrapContent) {
                                    // The column is pushed 58dp from the left to clear the icon.
                                    leftMargin = dip(58)
                                }

                                // This arrow is not kept in a field, so this code gives no way to
                                // hide it.
                                imageView {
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

                        // Class change and auto-close block. Unlike the lecture version, it has no
                        // separately hideable section and no warning, and a divider always
                        // separates the two limits.
                        mClassTimeButton = verticalLayout {

                            frameLayout {

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.clock)

                                }.lparams(dip(18), dip(18)) {
                                    leftMargin = dip(24)
                                    rightMargin = dip(16)
                                    topMargin = dip(19)
                                }

                                verticalLayout {

                                    mChangeClassLimitTitle = textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        setText(R.string.group_class_change_limit_label)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(18)
                                    }

                                    mChangeClassLimit = textView {
                                        textSize = 14f
                                        textColor = Color.rgb(138, 138, 138)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                        bottomMargin = dip(16)
                                    }

                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(matchParent, dip(1))

                                    mAutocloseClassLimitTitle = textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        setText(R.string.group_class_autoclose_limit_label)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(18)
                                    }

                                    mAutocloseClassLimit = textView {
                                        textSize = 14f
                                        textColor = Color.rgb(138, 138, 138)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                        // The 17dp bottom margin sets the space between the
                                        // auto-close value and the block's bottom divider.
                                        bottomMargin = dip(17)
                                    }

                                }.lparams(matchParent, wrapContent) {
                                    leftMargin = dip(58)
                                }

                                imageView {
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

                        // Class block: a 56dp header row, the mClassLayout list indented 58dp, and
                        // a divider. Its height grows with the number of schedule rows.
                        mClassButton = verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.clock)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                mClass = textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    // Placeholder shown until the owner sets a summary.
                                    setText(R.string.create_group_class_value_label)

                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                mClassNext = imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                            }.lparams(matchParent, dip(56))

                            // Starts with no children; setClassSchedule adds the rows here.
                            mClassLayout = verticalLayout {

                            }.lparams(matchParent, wrapContent) {
                                leftMargin = dip(58)
                            }

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }

                        // Check-in time block, laid out like the limit blocks: icon at 24dp, text
                        // column at 58dp, arrow on the right.
                        mCheckinTimeButton = verticalLayout {

                            frameLayout {

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.checkin)

                                }.lparams(dip(18), dip(18)) {
                                    leftMargin = dip(24)
                                    rightMargin = dip(16)
                                    topMargin = dip(19)
                                }

                                verticalLayout {

                                    // The inner column carries the 17dp bottom margin. Showing or
                                    // hiding the warning therefore changes the height only by the
                                    // warning plus its 8dp top margin.
                                    verticalLayout {

                                        mCheckinTimeTitle = textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                            setText(R.string.group_class_checkin_time_label)

                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(18)
                                        }

                                        // Value text, empty until set.
                                        mCheckinTime = textView {
                                            textSize = 14f
                                            textColor = Color.rgb(138, 138, 138)

                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(8)
                                        }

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

                        // Check-in switch row: icon, label and switch in a 56dp row, followed by a
                        // divider.
                        mCheckinButton = verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.checkin)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                mCheckinTitle = textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.group_class_checkin_label)

                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                // Default Switch, 24dp tall and vertically centered. No listener
                                // or initial state is set here.
                                mCheckin = switch {

                                }.lparams(wrapContent, dip(24)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                            }.lparams(matchParent, dip(56))

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }

                    }

                }.lparams(matchParent, 0) { weight = 1f }

            }.lparams(matchParent, matchParent) {
                // 72dp equals the save button's 40dp height plus its 16dp margin above and below,
                // so the column ends just above the button.
                bottomMargin = dip(72)
            }

            // Save button in the root FrameLayout. It is added after the column, so it draws on
            // top of it.
            mSave = textView {
                backgroundResource = R.drawable.button_background_grey_fill
                textColor = Color.WHITE
                textSize = 16f
                typeface = BaseUtil.getDefaultTypeface()
                gravity = Gravity.CENTER
                setText(R.string.create_group_title_label)

            }.lparams(matchParent, dip(40)) {
                // A 16dp margin on all sides plus BOTTOM gravity anchors the button to the bottom
                // edge.
                margin = dip(16)
                gravity = Gravity.BOTTOM
            }
        }
    }

    // Focus handlers that move the cursor to the end of an edit field when it gains focus.
    companion object {
        /**
         * These are vars holding function values, and the listeners look them up at each focus
         * change, so reassigning one affects every instance, not just the next one built. Gaining
         * focus moves the caret to the end: with "20" shown, focus sets the selection to 2, so
         * typing 5 gives "205". Losing focus does nothing.
         */
        var onMaxCountFocusChange = fun(editText: EditText, view: View, hasFocus: Boolean)  {
            if (hasFocus) editText.setSelection(editText.text.length)
        }

        /**
         * Same behaviour for the minimum count field. It is a separate var, so it can be replaced
         * without affecting the other two.
         */
        var onMinCountFocusChange = fun(editText: EditText, view: View, hasFocus: Boolean)  {
            if (hasFocus) editText.setSelection(editText.text.length)
        }

        /**
         * Same behaviour for the waiting count field. It is also a separate var.
         */
        var onWaitCountFocusChange = fun(editText: EditText, view: View, hasFocus: Boolean)  {
            if (hasFocus) editText.setSelection(editText.text.length)
        }
    }

    /**
     * setClassSchedule = 그룹 수업 스케줄 정보를 표시 하기 위해 호출하는 메서드
     * @param ctx = 그룹 수업 정보를 표시할 뷰의 context
     * @param infos = 그룹 수업 스케줄 정보가 담긴 리스트
     * @param color = 스케줄을 표시할 텍스트 색상
     * */
    fun setClassSchedule(ctx: Context, infos: ArrayList<WeekDayScheduleInfo>, color: Int) {
        // Clearing first makes each call replace the list instead of adding to it. An empty list
        // leaves only the class header row and divider. mClassLayout is lateinit, so createView
        // must have run, or this throws.
        mClassLayout.removeAllViews()
        // Rows are added in list order, and the index is ignored.
        infos.forEachIndexed { _, schedule ->
            val view = ClassScheduleUI(schedule, color).createView(AnkoContext.create(ctx))
            // Each row is the FrameLayout returned by ClassScheduleUI.createView, built with the
            // caller's context.
            mClassLayout.addView(view)
        }
    }

    /**
     * Anko DSL 기반으로 그룹 수업 스케줄 정보를 표시하는 하위 레이아웃 클레스
     * @param data = 특정 요일의 그룹 수업 스케줄 정보가 담긴 객체
     * @param color = 스케줄을 표시할 텍스트 색상
     * */
    class ClassScheduleUI(private val data: WeekDayScheduleInfo, private val color: Int) : AnkoComponent<Context> {
        /**
         * Returns a FrameLayout holding one text line with the formatted schedule. The frame
         * itself gets no layout params here.
         */
        override fun createView(ui: AnkoContext<Context>): View = with(ui) {
            frameLayout {
                // weekdayIndex is used directly as an index into day_of_week_string_array, so a
                // value outside the array's bounds throws.
                val weekDayStringList = ctx.resources.getStringArray(R.array.day_of_week_string_array)
                // Five arguments are passed in this order: weekday name, start hour, start minute,
                // end hour, end minute, with hours in 24-hour form from HOUR_OF_DAY. For 14:05 to
                // 15:30, the call passes the name, 14, 5, 15 and 30. Any zero padding comes from
                // the format string, which must use the arguments in this order or by position.
                val schedule = String.format(ctx.getString(R.string.group_class_schedule_label),
                        weekDayStringList[data.weekdayIndex],
                        data.start.get(Calendar.HOUR_OF_DAY), data.start.get(Calendar.MINUTE),
                        data.end.get(Calendar.HOUR_OF_DAY), data.end.get(Calendar.MINUTE))

                // textView(schedule) sets the text, and the color is the value the caller passed
                // in.
                textView(schedule) {
                    textSize = 16f
                    textColor = color
                }.lparams(wrapContent, wrapContent) {
                    // The 18dp bottom margin spaces consecutive rows in mClassLayout.
                    bottomMargin = dip(18)
                }
            }
        }

    }
}
