/*
 * Builds a weekly lecture-schedule editor with Anko. It has an animated back button, a date row
 * that opens a calendar panel, seven weekday toggles, a scrolling list of time slots and a confirm
 * button. Each weekday button keeps its own slots as a mutable ArrayList of WeekDayScheduleInfo in
 * its view tag. Any edit changes those lists and then rebuilds the list view from every tag
 * through updateWeekData, and getScheduleData reads the same tags. The weekday buttons and the
 * open-picker reference live in the companion object, so they are shared by every instance and
 * reset each time createView runs.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.TimePicker
import com.haibin.calendarview.CalendarView
import java.util.Calendar
import kr.privovio.manager.R
import kr.privovio.manager.data.WeekDayScheduleInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.widget.CustomRangeMonthView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.timePicker
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Weekday buttons come from createView, so setScheduleData and getScheduleData only give results
 * after the view has been built.
 */
class LectureScheduleUI : AnkoComponent<Context> {

    /**
     * Uses a FrameLayout root so the confirm button can float over the bottom of the vertical
     * content, which reserves space for it with a bottom margin.
     */
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE

            verticalLayout {

                // toolbar with the back button (mCancel) and the title
                frameLayout {
                    backgroundColor = Color.WHITE
                    elevation = dip(5).toFloat()

                    frameLayout {
                        backgroundColor = Color.WHITE

                        // The back arrow starts fully transparent. After a 400 ms delay it fades
                        // in over 200 ms while sliding 5dp to the left.
                        mCancel = imageView {
                            setPadding(dip(16), dip(8), dip(10), dip(8))
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            animate()
                                    .setDuration(200)
                                    .setStartDelay(400)
                                    .alpha(1f)
                                    .translationXBy(-dip(5).toFloat())
                                    .setInterpolator(AccelerateInterpolator())
                                    .start()

                            imageResource = R.drawable.left

                        }.lparams(dip(65), matchParent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        textView(R.string.group_schedule_label) {
                            textColor = Color.BLACK
                            textSize = 18f
                            typeface = BaseUtil.boldTypeface
                            gravity = Gravity.CENTER_VERTICAL
                        }.lparams {
                            gravity = Gravity.CENTER
                        }
                    }.lparams(matchParent, dip(40))
                }

                // The date row toggles the calendar panel below it. The panel starts GONE and is
                // hidden again whenever a weekday button is pressed.
                mDateButton = verticalLayout {

                    linearLayout {
                        leftPadding = dip(24)
                        rightPadding = dip(24)

                        mDate = textView {
                            textSize = 16f
                            textColor = Color.rgb(138, 138, 138)
                            setSingleLine()
                            ellipsize = TextUtils.TruncateAt.END
                            setText(R.string.group_schedule_default_label)
                        }.lparams(dip(0), wrapContent) {
                            weight = 1f
                            gravity = Gravity.CENTER_VERTICAL
                        }

                    }.lparams(matchParent, dip(56))

                    // The calendar panel: a title row with a today button, followed by the month
                    // view.
                    verticalLayout {
                        setVisibility(View.GONE)

                        linearLayout {

                            mCalendarTitle = textView {
                                textSize = 18f
                                textColor = Color.rgb(52, 58, 64)
                                setSingleLine()
                                ellipsize = TextUtils.TruncateAt.END
                            }.lparams(dip(0), wrapContent) {
                                weight = 1f
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            mTodayButton = imageView {
                                val padding = dip(8)
                                setPadding(padding, padding, padding, padding)
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                cropToPadding = false
                                imageResource = R.drawable.today
                            }.lparams(width = dip(40), height = matchParent) {
                                gravity = Gravity.CENTER_VERTICAL
                            }

                        }.lparams(matchParent, dip(40)) {
                            leftMargin = dip(26)
                            rightMargin = dip(18)
                        }

                        // The CalendarView is built with theme 0, so no extra theme is applied.
                        // Its weeks start on Sunday, it uses CustomRangeMonthView cells and its
                        // items are 40dp tall.
                        mCalendar = ankoView({ CalendarView(it) }, theme = 0) {

                            setWeekStarWithSun()
                            setMonthView(CustomRangeMonthView::class.java)
                            setCalendarItemHeight(dip(40))
                            setFixMode()

                        }.lparams(matchParent) {
                            leftMargin = dip(12)
                            rightMargin = dip(12)
                        }

                    }.also { mCalendarLayout = it }

                    // Each tap on the date text flips the calendar panel between VISIBLE and GONE.
                    mDate.setOnClickListener {
                        if(mCalendarLayout.visibility == View.GONE)
                        {
                            mCalendarLayout.visibility = View.VISIBLE
                        }
                        else
                        {
                            mCalendarLayout.visibility = View.GONE
                        }
                    }

                    view {
                        backgroundColor = Color.rgb(235, 235, 235)
                    }.lparams(matchParent, dip(1))
                }

                // Seven equal-weight cells hold the weekday toggles, ordered like the weeks array
                // with Monday first.
                linearLayout {
                    leftPadding = dip(8)
                    rightPadding = dip(8)

                    linearLayout {
                        // mWeekDays and prevTimeLayout are companion-level statics. Clearing them
                        // here keeps the buttons and open picker of an earlier instance from
                        // leaking into this one.
                        mWeekDays.clear()
                        prevTimeLayout = null

                        var i = 0
                        while (i < 7) {
                            // Copies the loop counter into a val so each click listener keeps its
                            // own weekday index instead of the changing i.
                            val index = i
                            frameLayout {
                                val tv = textView {
                                    text = weeks[index]
                                    textSize = 16f
                                    setBackgroundResource(R.drawable.button_weekdays_unselect)
                                    textColor = Color.rgb(138, 138, 138)
                                    isSelected = false
                                    gravity = Gravity.CENTER
                                }.lparams {
                                    gravity = Gravity.CENTER
                                    width = dip(32)
                                    height = dip(32)
                                }

                                // Tapping a cell toggles its weekday. Deselecting drops the tag,
                                // and with it every slot for that day. Selecting replaces any
                                // earlier tag with one default slot.
                                this.setOnClickListener {
                                    mCalendarLayout.visibility = View.GONE

                                    if (tv.isSelected) {
                                        tv.isSelected = false
                                        tv.textColor = Color.rgb(138, 138, 138)
                                        tv.setBackgroundResource(R.drawable.button_weekdays_unselect)
                                        tv.tag = null
                                    } else {
                                        tv.isSelected = true
                                        tv.textColor = Color.WHITE
                                        tv.setBackgroundResource(R.drawable.button_weekdays_select)

                                        // The default slot runs 09:00–10:00 on the chosen weekday
                                        // in the week of the server time. For example, Wednesday
                                        // is index 2, weeksIndex gives 4, and the slot gets
                                        // weekdayIndex 3. Seconds and milliseconds keep the
                                        // server-time values.
                                        val start = Calendar.getInstance()
                                        start.time = BaseUtil.getServerTime(context)
                                        start.set(Calendar.DAY_OF_WEEK, weeksIndex[index])
                                        start.set(Calendar.HOUR_OF_DAY, 9)
                                        start.set(Calendar.MINUTE, 0)

                                        val end = Calendar.getInstance()
                                        end.time = BaseUtil.getServerTime(context)
                                        end.set(Calendar.DAY_OF_WEEK, weeksIndex[index])
                                        end.set(Calendar.HOUR_OF_DAY, 10)
                                        end.set(Calendar.MINUTE, 0)

                                        val data = WeekDayScheduleInfo(weeksIndex[index] - 1, start, end)
                                        tv.tag = arrayListOf(data)
                                    }

                                    // Rebuilds the whole slot list from all tags, so the new or
                                    // removed day appears at once.
                                    updateWeekData(context, mSchedules, mScroll)
                                }

                                // The button's position in mWeekDays matches its index in weeks
                                // and weeksIndex. setIndexWeekData and setScheduleData depend on
                                // that order.
                                mWeekDays.add(tv)

                            }.lparams(dip(0), matchParent) {
                                weight = 1f
                                gravity = Gravity.CENTER
                            }
                            i++
                        }
                    }.lparams(matchParent, dip(56))

                }.lparams(matchParent, dip(56))

                view {
                    backgroundColor = Color.rgb(235, 235, 235)
                }.lparams(matchParent, dip(1))

                // Height 0 with weight 1 lets the scroll area take whatever height the toolbar,
                // date row and weekday row leave.
                verticalLayout {
                    scrollView {
                        isFillViewport = true
                        isVerticalScrollBarEnabled = false
                        verticalLayout {
                            mSchedules = verticalLayout {
                            }.lparams(matchParent, wrapContent)
                        }
                        // Here this is the ScrollView, kept so rebuilt ScheduleUI rows can hold a
                        // reference to it.
                        mScroll = this
                    }.lparams(matchParent, matchParent)
                }.lparams(matchParent, 0) {
                    weight = 1f
                }
            }.lparams(matchParent, matchParent) {
                // The 72dp bottom margin leaves room for the 40dp confirm button and its 16dp
                // bottom margin.
                bottomMargin = dip(72)
            }

            mConfirm = textView(R.string.label_ok) {
                setBackgroundResource(R.drawable.button_background_blue_fill)
                textColor = Color.WHITE
                textSize = 16f
                typeface = BaseUtil.boldTypeface
                gravity = Gravity.CENTER
            }.lparams(matchParent, dip(40)) {
                gravity = Gravity.BOTTOM
                leftMargin = dip(16)
                rightMargin = dip(16)
                bottomMargin = dip(16)
            }

        }
    }

    /**
     * Renders the slots of one weekday. datas is the same list stored in that weekday button's
     * tag, so edits made here change the data that getScheduleData returns. datas must not be
     * empty, because the add button reads its last element while the view is built.
     */
    class ScheduleUI(private val datas: ArrayList<WeekDayScheduleInfo>,
                     private val parentLayout: LinearLayout,
                     private val parentScroll: ScrollView) : AnkoComponent<Context> {
        override fun createView(ui: AnkoContext<Context>): View = with(ui) {
            frameLayout {
                verticalLayout {
                    // i counts rows so that only the first row of a weekday shows the day name.
                    var i = 0
                    for (item in datas) {
                        val data = item
                        val index = i
                        // lateinit locals let the 50-minute button listener reach the end picker
                        // and time label, which are assigned later in the same row.
                        lateinit var time: TextView
                        lateinit var endPicker: TimePicker

                        verticalLayout {
                            linearLayout {
                                val arr = context.resources.getStringArray(R.array.day_of_week_string_array)
                                textView {
                                    // Later rows use INVISIBLE rather than GONE so the label still
                                    // takes space and the time columns stay aligned.
                                    if (i != 0) {
                                        visibility = View.INVISIBLE
                                    }
                                    textSize = 17f
                                    textColor = Color.rgb(52, 52, 52)
                                    // arr is indexed by weekdayIndex, which is
                                    // Calendar.DAY_OF_WEEK minus one, so 0 is Sunday and 1 is
                                    // Monday.
                                    text = arr[data.weekdayIndex]
                                }.lparams {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(10)
                                }

                                time = textView {
                                    textSize = 17f
                                    textColor = Color.rgb(52, 52, 52)
                                    gravity = Gravity.CENTER
                                    val str = BaseUtil.getDateFormatString(data.start.time, "HH:mm") + " ~ " + BaseUtil.getDateFormatString(data.end.time, "HH:mm")
                                    text = str
                                }.lparams(dip(0), matchParent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                // sets the end time to 50 minutes after the start
                                textView {
                                    setBackgroundResource(R.drawable.button_background_grey_fill)
                                    textSize = 16f
                                    textColor = Color.WHITE
                                    gravity = Gravity.CENTER

                                    setOnClickListener {
                                        // Sets the end to the start's hour and minute and adds 50
                                        // minutes. A 09:30 start gives 10:20, which is shown in
                                        // the picker as hour 10, minute step 4.
                                        data.end.set(Calendar.HOUR_OF_DAY, data.start.get(Calendar.HOUR_OF_DAY))
                                        data.end.set(Calendar.MINUTE, data.start.get(Calendar.MINUTE))
                                        data.end.add(Calendar.MINUTE, 50)
                                        val minute = data.end.get(Calendar.MINUTE)
                                        // The picker's minute value is handled as a count of
                                        // 5-minute steps, so 20 minutes becomes 4.
                                        endPicker.hour = data.end.get(Calendar.HOUR_OF_DAY)
                                        endPicker.minute = minute / 5
                                        updateTimeString(time, data)
                                    }

                                    text = "50 분"

                                }.lparams(width = dip(46), height = dip(26)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                            }.lparams(matchParent, dip(56)) {
                                leftMargin = dip(24)
                                rightMargin = dip(24)
                            }

                            // Holds the start and end pickers for this row. It stays hidden until
                            // the time label is tapped.
                            val timePickerLayout = verticalLayout {
                                visibility = View.GONE

                                linearLayout {

                                    timePicker(theme = android.R.style.Theme_Holo_Light) {
                                        // Both pickers store minutes as value × 5. A stored minute
                                        // that is not a multiple of 5 is rounded down only in the
                                        // picker display, for example 37 shows as step 7.
                                        BaseUtil.setTimePickerMinuteInterval(this)
                                        setIs24HourView(true)
                                        hour = data.start.get(Calendar.HOUR_OF_DAY)
                                        minute = data.start.get(Calendar.MINUTE) / 5
                                        // Writes straight into data.start, which is the object
                                        // held in the weekday tag, then refreshes the label. No
                                        // list rebuild is needed.
                                        setOnTimeChangedListener { _, hour, minute ->
                                            data.start.set(Calendar.HOUR_OF_DAY, hour)
                                            data.start.set(Calendar.MINUTE, minute * 5)
                                            updateTimeString(time, data)
                                        }
                                    }.lparams(dip(0), matchParent) {
                                        weight = 1f
                                    }

                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(width = dip(1), height = matchParent) {
                                        topMargin = dip(8)
                                        bottomMargin = dip(8)
                                    }

                                    // The end picker is kept in endPicker so the 50-minute button
                                    // can move it in step with data.end.
                                    endPicker = timePicker(theme = android.R.style.Theme_Holo_Light) {
                                        BaseUtil.setTimePickerMinuteInterval(this)
                                        setIs24HourView(true)
                                        hour = data.end.get(Calendar.HOUR_OF_DAY)
                                        minute = data.end.get(Calendar.MINUTE) / 5
                                        setOnTimeChangedListener { _, hour, minute ->
                                            data.end.set(Calendar.HOUR_OF_DAY, hour)
                                            data.end.set(Calendar.MINUTE, minute * 5)
                                            updateTimeString(time, data)
                                        }
                                    }.lparams(dip(0), matchParent) {
                                        weight = 1f
                                    }
                                }.lparams(matchParent, dip(208))

                                view {
                                    backgroundColor = Color.rgb(235, 235, 235)
                                }.lparams(matchParent, dip(1)) {
                                    bottomMargin = dip(8)
                                }

                            }

                            // only one time picker layout is open at a time
                            time.setOnClickListener {
                                // prevTimeLayout is shared by every row of every weekday, so
                                // opening one panel closes whichever was open before.
                                if (timePickerLayout.visibility == View.GONE) {
                                    timePickerLayout.visibility = View.VISIBLE
                                    // After a rebuild this can still point at a removed panel.
                                    // Setting it GONE then has no visible effect.
                                    val lt = prevTimeLayout
                                    if (lt != null) {
                                        lt.visibility = View.GONE
                                    }
                                    prevTimeLayout = timePickerLayout
                                } else {
                                    timePickerLayout.visibility = View.GONE
                                    prevTimeLayout = null
                                }
                            }

                            linearLayout {
                                // A zero-size spacer with weight 1 pushes the two buttons to the
                                // right edge.
                                view { }.lparams(dip(0), dip(0)) {
                                    weight = 1f
                                }

                                textView {
                                    setPadding(dip(5), paddingTop, dip(5), paddingBottom)
                                    setBackgroundResource(R.drawable.button_background_grey_thin)
                                    textSize = 12f
                                    textColor = Color.rgb(138, 138, 138)
                                    gravity = Gravity.CENTER
                                    // Copies this slot's times to the slot at the same position on
                                    // every other selected weekday.
                                    setOnClickListener {
                                        setIndexWeekData(context, parentLayout, parentScroll, index, data)
                                    }
                                    setText(R.string.group_schedule_setdata_label)
                                }.lparams(wrapContent, dip(24))

                                textView {
                                    setPadding(dip(5), paddingTop, dip(5), paddingBottom)
                                    setBackgroundResource(R.drawable.button_background_grey_thin)
                                    textSize = 12f
                                    textColor = Color.rgb(138, 138, 138)
                                    gravity = Gravity.CENTER
                                    setOnClickListener {
                                        // ArrayList.remove drops the first element equal to this
                                        // slot. The rebuild then deselects the weekday if its list
                                        // has become empty.
                                        datas.remove(data)
                                        updateWeekData(context, parentLayout, parentScroll)

                                    }
                                    setText(R.string.group_schedule_del_label)
                                }.lparams(wrapContent, dip(24)) {
                                    leftMargin = dip(8)
                                }

                            }.lparams(matchParent, dip(40)) {
                                leftMargin = dip(24)
                                rightMargin = dip(24)
                            }
                        }
                        i++
                    }

                    linearLayout {
                        view {
                        }.lparams(width = dip(0), height = dip(0)) {
                            weight = 1f
                        }
                        textView {
                            setPadding(dip(5), paddingTop, dip(5), paddingBottom)
                            setBackgroundResource(R.drawable.button_background_grey_thin)
                            textSize = 12f
                            textColor = Color.rgb(138, 138, 138)
                            gravity = Gravity.CENTER
                            // Read once while the view is built. It stays valid because every
                            // change to datas is followed by a rebuild that creates a new
                            // ScheduleUI.
                            val lastData = datas[datas.size - 1]
                            // adds a slot of the same length after the last one, if it ends by midnight
                            setOnClickListener {
                                val start = lastData.start
                                val end = lastData.end

                                // New start hour: the end hour if the start minute is not after
                                // the end minute, otherwise the end hour plus one. For 09:00–10:00
                                // this gives 10, so the new slot is 10:00–11:00. For 09:00–10:30
                                // it gives 11, so the new slot is 11:00–12:30, starting on a whole
                                // hour after the old end.
                                val timeDifference = if ((start.get(Calendar.MINUTE) >= end.get(Calendar.MINUTE))) {
                                    end.get(Calendar.HOUR_OF_DAY)
                                } else {
                                    end.get(Calendar.HOUR_OF_DAY) + 1
                                }

                                // Starts from the current device time, not server time, and sets
                                // only weekday, hour and minute.
                                val startTime = Calendar.getInstance()
                                startTime.set(Calendar.DAY_OF_WEEK, lastData.weekdayIndex + 1)
                                startTime.set(Calendar.HOUR_OF_DAY, timeDifference)
                                startTime.set(Calendar.MINUTE, start.get(Calendar.MINUTE))

                                val endTime = Calendar.getInstance()
                                endTime.set(Calendar.DAY_OF_WEEK, lastData.weekdayIndex + 1)
                                endTime.set(Calendar.HOUR_OF_DAY, timeDifference)
                                // Adds the hour span of the old slot before copying its end
                                // minute, so the length is kept. For 09:00–10:30 the new end is 11
                                // + 1 = 12, then :30.
                                endTime.add(Calendar.HOUR_OF_DAY, end.get(Calendar.HOUR_OF_DAY) - start.get(Calendar.HOUR_OF_DAY))
                                endTime.set(Calendar.MINUTE, end.get(Calendar.MINUTE))

                                // Calendar is lenient by default, so hour 24 rolls over to 00:00
                                // of the next day, the end of the slot's weekday.
                                val limitTime = Calendar.getInstance()
                                limitTime.set(Calendar.DAY_OF_WEEK, lastData.weekdayIndex + 1)
                                limitTime.set(Calendar.HOUR_OF_DAY, 24)
                                limitTime.set(Calendar.MINUTE, 0)

                                // The new slot is added only if it starts before that midnight,
                                // ends no later than it and does not end before it starts.
                                // Otherwise the click does nothing.
                                if (startTime.timeInMillis < limitTime.timeInMillis && endTime.timeInMillis <= limitTime.timeInMillis && startTime.timeInMillis <= endTime.timeInMillis) {
                                    datas.add(WeekDayScheduleInfo(lastData.weekdayIndex, startTime, endTime))
                                    updateWeekData(context, parentLayout, parentScroll)
                                }

                            }
                            setText(R.string.group_schedule_add_label)
                        }.lparams(wrapContent, dip(24))

                    }.lparams(matchParent, dip(42)) {
                        leftMargin = dip(24)
                        rightMargin = dip(24)
                    }

                    view {
                        backgroundColor = Color.rgb(235, 235, 235)
                    }.lparams(matchParent, dip(1))

                }.lparams(matchParent, wrapContent)
            }
        }

        /**
         * Shows start and end in 24-hour HH:mm form, for example "09:00 ~ 10:00".
         */
        private fun updateTimeString(time: TextView, data: WeekDayScheduleInfo) {
            time.text = BaseUtil.getDateFormatString(data.start.time, "HH:mm") + " ~ " + BaseUtil.getDateFormatString(data.end.time, "HH:mm")
        }
    }

    /**
     * These public views are assigned in createView. Reading one earlier throws Kotlin's
     * UninitializedPropertyAccessException.
     */
    lateinit var mCancel: View
    private lateinit var mScroll: ScrollView
    lateinit var mConfirm: View
    lateinit var mDate: TextView
    lateinit var mTodayButton: View
    /**
     * Container that updateWeekData and setScheduleData fill with one ScheduleUI view per selected
     * weekday.
     */
    private lateinit var mSchedules: LinearLayout
    private lateinit var mCalendarLayout: View
    lateinit var mCalendar: CalendarView
    lateinit var mCalendarTitle: TextView
    private lateinit var mDateButton: View

    companion object {

        /**
         * Button labels, Monday first. Each one pairs by position with weeksIndex.
         */
        val weeks = arrayOf("월", "화", "수", "목", "금", "토", "일")

        // Calendar.DAY_OF_WEEK values matching weeks
        val weeksIndex = arrayOf(2, 3, 4, 5, 6, 7, 1)

        /**
         * The currently open time-picker panel in any ScheduleUI row, or null if none is open.
         */
        var prevTimeLayout : View? = null

        /**
         * The seven weekday TextViews in weeks order. Their tags hold the schedule lists that
         * every helper here reads and writes.
         */
        private var mWeekDays = ArrayList<TextView>()

        /**
         * Discards every slot view and recreates one ScheduleUI per weekday whose tag has slots,
         * in Monday-to-Sunday order. Any open picker panel is lost.
         */
        private fun updateWeekData(context: Context, layout: LinearLayout, scroll: ScrollView) {
            layout.removeAllViews()

            for (view in mWeekDays) {
                if (view.tag != null) {
                    // The cast holds because every tag written in this code is an ArrayList of
                    // WeekDayScheduleInfo.
                    val data = view.tag as ArrayList<WeekDayScheduleInfo>
                    if (data.size > 0) {
                        val ui = ScheduleUI(data, layout, scroll)
                        val v = ui.createView(AnkoContext.create(context, false))
                        layout.addView(v)
                    } else {
                        // A tag with an empty list appears after a weekday's last slot is deleted.
                        // The button is turned back to its unselected look and the tag cleared, so
                        // getScheduleData skips that day.
                        view.isSelected = false
                        view.textColor = Color.rgb(138, 138, 138)
                        view.setBackgroundResource(R.drawable.button_weekdays_unselect)
                        view.tag = null
                    }
                }

            }
        }

        /**
         * index is the slot's position within its own weekday list. A weekday with fewer slots
         * than index + 1 is left as it is.
         */
        private fun setIndexWeekData(context: Context, layout: LinearLayout, scroll: ScrollView, index: Int, data: WeekDayScheduleInfo) {
            layout.removeAllViews()

            // dIndex follows the button position so each copy is moved onto that button's own
            // weekday through weeksIndex.
            var dIndex = 0
            for (view in mWeekDays) {
                if (view.tag != null) {
                    val allData = view.tag as ArrayList<WeekDayScheduleInfo>
                    if (allData.size > index) {
                        val originData = allData[index]
                        // Clones give each weekday its own Calendar objects, so later picker edits
                        // on one day do not change another. Only DAY_OF_WEEK is reset, so the
                        // copies keep the source's week.
                        originData.start = data.start.clone() as Calendar
                        originData.start.set(Calendar.DAY_OF_WEEK, weeksIndex[dIndex])
                        originData.end = data.end.clone() as Calendar
                        originData.end.set(Calendar.DAY_OF_WEEK, weeksIndex[dIndex])
                        allData[index] = originData
                        view.tag = allData
                    }
                }
                dIndex++
            }

            updateWeekData(context, layout, scroll)
        }

        /**
         * Flattens all selected weekdays' slots in Monday-to-Sunday order. The returned list holds
         * the same WeekDayScheduleInfo objects as the tags.
         */
        fun getScheduleData(): ArrayList<WeekDayScheduleInfo> {
            val ret = ArrayList<WeekDayScheduleInfo>()
            for (view in mWeekDays) {
                val data = view.tag
                if (data != null) {
                    if ((data as ArrayList<WeekDayScheduleInfo>).size > 0) {
                        ret.addAll(data)
                    }
                }
            }
            return ret
        }
    }


    /**
     * Groups the given slots by weekday. Each group becomes its button's tag, the button is marked
     * selected and a ScheduleUI is appended to mSchedules. Existing rows in mSchedules are not
     * removed first. Days with no slots are left untouched.
     */
    fun setScheduleData(context: Context, data: ArrayList<WeekDayScheduleInfo>): Unit {

        var dIndex = 0
        for (view in mWeekDays) {
            val dataIndex = ArrayList<WeekDayScheduleInfo>()
            for (origin in data) {
                // weekdayIndex + 1 converts back to Calendar.DAY_OF_WEEK. A slot with weekdayIndex
                // 1 matches weeksIndex 2, the Monday button.
                if (origin.weekdayIndex + 1 == weeksIndex[dIndex]) {
                    dataIndex.add(origin)
                }
            }

            if (dataIndex.size > 0) {
                view.isSelected = true
                view.textColor = Color.WHITE
                view.setBackgroundResource(R.drawable.button_weekdays_select)
                // The tag list is new here, but its elements are the caller's objects, so later
                // edits change them in place.
                view.tag = dataIndex
                val ui = ScheduleUI(dataIndex, mSchedules, mScroll)
                val v = ui.createView(AnkoContext.create(context, false))
                mSchedules.addView(v)
            }

            dIndex++
        }
    }

}
