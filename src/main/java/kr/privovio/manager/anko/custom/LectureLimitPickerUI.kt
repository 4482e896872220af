/*
 * Builds a vertical list of editable date and time limits for one lecture limit record.
 * setMenuList stores the result of copy() on the given LectureLimit in the companion object, then
 * adds one LimitMenuUI row per limit field chosen by the menu index. Tapping a row's title or
 * description opens its inline date and time picker, and each picker change writes the chosen
 * moment back into that stored record and redraws the title. getLimit hands back the edited
 * record. createView must run before setMenuList, because setMenuList adds its rows to the layout
 * that createView builds.
 */
package kr.privovio.manager.anko.custom

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import kr.privovio.manager.R
import kr.privovio.manager.data.LectureLimit
import kr.privovio.manager.data.StudioInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.widget.ColoredUnderlineSpan
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.datePicker
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.timePicker
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class LectureLimitPickerUI : AnkoComponent<Context> {

    /**
     * The index constants pick which LectureLimit field a row edits, which text format it shows
     * and which other rows setMenuList adds with it.
     */
    companion object {
        const val RESERVATION_START_LIMIT_INDEX = 1
        const val CANCEL_START_LIMIT_INDEX = 2
        const val RESERVATION_END_LIMIT_INDEX = 3
        const val CANCEL_END_LIMIT_INDEX = 4
        const val CHANGE_LIMIT_INDEX = 5
        const val DELETE_LIMIT_INDEX = 6
        const val ENTER_START_LIMIT_INDEX = 7
        const val ENTER_END_LIMIT_INDEX = 8
        /**
         * Holds the picker panel toggled most recently so that opening another one can hide it. It
         * is weak so a closed screen's views are not held by this static field.
         */
        private var mPrevPicker: WeakReference<View>? = null
        /**
         * The working record shared by every row and by every instance of this class. A later
         * setMenuList call replaces it, and rows built earlier then write into the new record.
         */
        private var mCurrentLectureLimitData: LectureLimit? = null
    }

    /**
     * Each value's string is passed to StudioInfo.getRuleTypeString to pick the header text for a
     * row.
     */
    enum class Rule(val value: String) {
        R("R"),
        RR("RR"),
        A("A"),
        AR("AR")
    }

    /**
     * Filled only by setMenuList. It is lateinit, so calling setMenuList before createView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMenuLayout: LinearLayout

    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        verticalLayout {
            mMenuLayout = verticalLayout {
            }.lparams(matchParent, wrapContent)
        }
    }

    /**
     * Rows are appended and never removed, so a second call on the same instance adds a second
     * set. A null context adds nothing but still replaces the shared record. Only indexes 1, 5 and
     * 7 have branches; any other index adds no rows. Each row's calendar starts at its field's
     * value, or at BaseUtil.getServerTime when that field is null.
     */
    fun setMenuList(contex: Context?, classLimitData: LectureLimit, isPrivate: Boolean, menuIndex: Int, isAutoDelete: Boolean, startDate: Date?) {
        mCurrentLectureLimitData = classLimitData.copy()
        contex?.run {
            when (menuIndex) {

                // Adds up to four rows in this order: booking start (only when set), booking end,
                // cancel start (only when set), cancel end.
                RESERVATION_START_LIMIT_INDEX -> {
                    // 예약 가능 시간은 가능할 때만 표시
                    if (classLimitData.bookingStartDate != null) {
                        mMenuLayout.addView(LimitMenuUI(contex, RESERVATION_START_LIMIT_INDEX, Calendar.getInstance().apply { time = mCurrentLectureLimitData?.bookingStartDate ?: BaseUtil.getServerTime(contex) }, isPrivate, startDate).createView(AnkoContext.create(contex)))
                    }

                    mMenuLayout.addView(LimitMenuUI(contex, RESERVATION_END_LIMIT_INDEX, Calendar.getInstance().apply { time = mCurrentLectureLimitData?.bookingEndDate ?: BaseUtil.getServerTime(contex) }, isPrivate, startDate).createView(AnkoContext.create(contex)))

                    // 취소 가능 옵션이 없을 경우에는 하단 제한 표시하지 않음
                    if (mCurrentLectureLimitData != null && mCurrentLectureLimitData?.cancelStartDate != null) {
                        mMenuLayout.addView(LimitMenuUI(contex, CANCEL_START_LIMIT_INDEX, Calendar.getInstance().apply { time = mCurrentLectureLimitData?.cancelStartDate ?: BaseUtil.getServerTime(contex) }, isPrivate, startDate).createView(AnkoContext.create(contex)))
                    }

                    mMenuLayout.addView(LimitMenuUI(contex, CANCEL_END_LIMIT_INDEX, Calendar.getInstance().apply { time = mCurrentLectureLimitData?.cancelEndDate ?: BaseUtil.getServerTime(contex) }, isPrivate, startDate).createView(AnkoContext.create(contex)))
                }

                // Private lectures get no rows here. Others get a change row, plus an auto-delete
                // row when isAutoDelete is true.
                CHANGE_LIMIT_INDEX -> {
                    if (!isPrivate) {
                        mMenuLayout.addView(LimitMenuUI(contex, CHANGE_LIMIT_INDEX, Calendar.getInstance().apply { time = mCurrentLectureLimitData?.changeDate ?: BaseUtil.getServerTime(contex) }, isPrivate, startDate).createView(AnkoContext.create(contex)))

                        if (isAutoDelete) {
                            mMenuLayout.addView(LimitMenuUI(contex, DELETE_LIMIT_INDEX, Calendar.getInstance().apply { time = mCurrentLectureLimitData?.autocloseDate ?: BaseUtil.getServerTime(contex) }, isPrivate, startDate).createView(AnkoContext.create(contex)))
                        }
                    }
                }

                // Both the enter start and the enter end rows are always added, whether their
                // dates are null or not.
                ENTER_START_LIMIT_INDEX -> {
                    mMenuLayout.addView(LimitMenuUI(contex, ENTER_START_LIMIT_INDEX, Calendar.getInstance().apply { time = mCurrentLectureLimitData?.enterStartDate ?: BaseUtil.getServerTime(contex) }, isPrivate, startDate).createView(AnkoContext.create(contex)))
                    mMenuLayout.addView(LimitMenuUI(contex, ENTER_END_LIMIT_INDEX, Calendar.getInstance().apply { time = mCurrentLectureLimitData?.enterEndDate ?: BaseUtil.getServerTime(contex) }, isPrivate, startDate).createView(AnkoContext.create(contex)))
                }
            }
        }
    }

    /**
     * Returns null until setMenuList has run once. After that it returns the shared record, which
     * holds edits made through any row.
     */
    fun getLimit() = mCurrentLectureLimitData

    /**
     * One row holds an optional rule header, a tappable title, an optional description, a hidden
     * picker panel and, for most rows, a divider. The pickers change calendar in place, so it
     * always holds the row's current choice.
     */
    class LimitMenuUI(val ctx: Context, private val menuIndex: Int, private val calendar: Calendar, private val isPrivate: Boolean, private val startDate: Date?) : AnkoComponent<Context> {

        private var mDatePicker: DatePicker? = null
        private lateinit var pickerLayout: View
        private var mTimePicker: TimePicker? = null

        override fun createView(ui: AnkoContext<Context>): View {

            return with(ui) {

                frameLayout {

                    // Only reservation and cancel rows can have a rule. It is read from the shared
                    // record once, when the row is created.
                    val rule: Rule? = when (menuIndex) {
                        RESERVATION_START_LIMIT_INDEX, RESERVATION_END_LIMIT_INDEX -> mCurrentLectureLimitData?.bookingRuleType
                        CANCEL_START_LIMIT_INDEX, CANCEL_END_LIMIT_INDEX -> mCurrentLectureLimitData?.cancelRuleType
                        else -> null
                    }

                    verticalLayout {

                        // RR / AR rules show no rule header on the end-limit menus
                        if (rule != null && !((rule == Rule.RR || rule == Rule.AR) && (menuIndex == RESERVATION_END_LIMIT_INDEX || menuIndex == CANCEL_END_LIMIT_INDEX))) {
                            linearLayout {
                                backgroundResource = R.drawable.button_background_grey_thin
                                textView {
                                    // The rule's string value is mapped to a string resource id,
                                    // which sets the header text.
                                    textResource = StudioInfo.getRuleTypeString(rule.value)
                                    textSize = 12f
                                    textColor = Color.rgb(138, 138, 138)
                                    singleLine = true
                                }.lparams(width = 0) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    weight = 1f
                                    leftMargin = dip(4)
                                }
                            }.lparams(matchParent, dip(26)) {
                                leftMargin = dip(16)
                                rightMargin = dip(16)
                                topMargin = dip(8)
                                bottomMargin = dip(8)
                            }
                        }

                        val title = textView {
                            textSize = 16f
                            textColor = Color.rgb(52, 52, 52)
                            setLineSpacing(dip(5).toFloat(), 1.8f)

                            if (menuIndex == CHANGE_LIMIT_INDEX) {
                                letterSpacing = -0.04f
                            }
                        }.lparams(matchParent, wrapContent) {

                            // && binds tighter than ||, so this reads as (rule != null && rule ==
                            // RR) || rule == AR || an end index. For example, a cancel start row
                            // with rule R gets an 18dp top margin, while the same row with rule AR
                            // gets none.
                            if (rule != null && rule == Rule.RR || rule == Rule.AR || menuIndex == RESERVATION_END_LIMIT_INDEX || menuIndex == CANCEL_END_LIMIT_INDEX) {
                                setMargins(dip(16), 0, dip(16), dip(9))
                            } else {
                                setMargins(dip(16), dip(18), dip(16), dip(9))
                            }
                        }

                        val description = textView {
                            // Only the auto-delete row shows this text. On other rows it is GONE
                            // and takes no space.
                            visibility = if (menuIndex == DELETE_LIMIT_INDEX) View.VISIBLE else View.GONE
                            textSize = 10f
                            textColor = Color.rgb(52, 52, 52)
                            setText(R.string.group_class_autoclose_limit_desc)
                        }.lparams(matchParent, wrapContent) {
                            setMargins(dip(23), 0, dip(23), dip(9))
                        }

                        // Starts hidden and is shown only through the toggle listener below.
                        pickerLayout = verticalLayout {
                            visibility = View.GONE

                            // Toggles this picker and hides the previously opened one
                            val toggleListener = View.OnClickListener {
                                // Hides the previously opened panel only if it belongs to another
                                // row. If it is this row's panel, the toggle below flips it
                                // instead.
                                mPrevPicker?.get()?.run {
                                    if (this@LimitMenuUI.pickerLayout != this) {
                                        this.visibility = View.GONE
                                    }
                                }
                                pickerLayout.visibility = if (pickerLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE

                                // This row becomes the one to hide when another row is opened
                                // next, whether this tap opened the panel or closed it.
                                mPrevPicker = WeakReference(this@LimitMenuUI.pickerLayout)
                            }
                            title.setOnClickListener(toggleListener)
                            description.setOnClickListener(toggleListener)

                            linearLayout {

                                // calendarViewShown = false removes the calendar grid. The scale
                                // only shrinks the drawing and leaves the measured size unchanged,
                                // so the negative margins below pull the pickers together.
                                mDatePicker = datePicker(android.R.style.Theme_Holo_Light) {
                                    scaleX = 0.8f
                                    scaleY = 0.8f
                                    calendarViewShown = false
                                    // Calendar.MONTH is zero-based, as DatePicker expects, so no
                                    // offset is needed. Each date change updates calendar, copies
                                    // it into the shared record and redraws the title.
                                    init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), { view, year, month, day ->
                                        calendar.set(Calendar.YEAR, year)
                                        calendar.set(Calendar.MONTH, month)
                                        calendar.set(Calendar.DATE, day)

                                        setLimitData(calendar, isPrivate)

                                        setMenuString(title, calendar, ui.ctx)
                                    })

                                    // The date can be no later than the lecture start date, or the
                                    // current server time when startDate is null. Enter rows have
                                    // no upper limit.
                                    if (menuIndex != ENTER_START_LIMIT_INDEX && menuIndex != ENTER_END_LIMIT_INDEX) maxDate = startDate?.time ?: BaseUtil.getServerTime(context).time
                                }.lparams(wrapContent, dip(150)) {
                                    weight = 1f
                                    gravity = Gravity.CENTER
                                    leftMargin = dip(-50)
                                    topMargin = dip(-20)
                                    rightMargin = dip(-50)
                                    bottomMargin = dip(-20)
                                }

                                view {
                                    backgroundColor = Color.rgb(235, 235, 235)
                                }.lparams(dip(1), matchParent) {
                                    setMargins(0, dip(8), dip(5), dip(8))
                                }

                                mTimePicker = timePicker(android.R.style.Theme_Holo_Light) {
                                    scaleX = 0.8f
                                    scaleY = 0.8f
                                    setIs24HourView(true)
                                    // HOUR_OF_DAY matches the 24-hour view set just above.
                                    hour = calendar.get(Calendar.HOUR_OF_DAY)
                                    minute = calendar.get(Calendar.MINUTE)
                                    // Only the hour and minute change here. Seconds and
                                    // milliseconds keep the values the calendar started with.
                                    setOnTimeChangedListener { view, hour, minute ->
                                        calendar.set(Calendar.HOUR_OF_DAY, hour)
                                        calendar.set(Calendar.MINUTE, minute)

                                        setLimitData(calendar, isPrivate)

                                        setMenuString(title, calendar, ui.ctx)
                                    }
                                }.lparams(wrapContent, dip(150)) {
                                    weight = 1f
                                    gravity = Gravity.CENTER
                                    leftMargin = dip(-55)
                                    topMargin = dip(-30)
                                    rightMargin = dip(-50)
                                    bottomMargin = dip(-30)
                                }
                            }.lparams(matchParent, wrapContent)
                        }.lparams(matchParent, wrapContent) {
                            topMargin = dip(10)
                        }

                        // Start rows get no divider, so each start row and the end row that
                        // setMenuList adds right after it read as one block.
                        if (menuIndex != RESERVATION_START_LIMIT_INDEX && menuIndex != CANCEL_START_LIMIT_INDEX) {
                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1f)) {
                                topMargin = dip(9)
                            }
                        }

                        // Runs through the view's message queue, so the title shows the starting
                        // date even before any picker is touched.
                        post {
                            setMenuString(title, calendar, ui.ctx)
                        }
                    }.lparams(matchParent, wrapContent)
                }
            }
        }

        /**
         * Copies the calendar's current moment into the field that matches menuIndex.
         * Calendar.getTime returns a new Date on each call, so later picker changes do not alter a
         * Date already stored. If the shared record is null, the safe calls do nothing.
         */
        private fun setLimitData(calendar: Calendar, isPrivate: Boolean) {
            when (menuIndex) {
                RESERVATION_START_LIMIT_INDEX -> {
                    mCurrentLectureLimitData?.bookingStartDate = calendar.time
                }

                RESERVATION_END_LIMIT_INDEX -> {
                    mCurrentLectureLimitData?.bookingEndDate = calendar.time
                }

                CANCEL_START_LIMIT_INDEX -> {
                    mCurrentLectureLimitData?.cancelStartDate = calendar.time
                }

                CANCEL_END_LIMIT_INDEX -> {
                    mCurrentLectureLimitData?.cancelEndDate = calendar.time
                }

                CHANGE_LIMIT_INDEX -> {
                    // A private lecture stores null here rather than a date.
                    mCurrentLectureLimitData?.changeDate = if (isPrivate) null else calendar.time
                }

                DELETE_LIMIT_INDEX -> {
                    mCurrentLectureLimitData?.autocloseDate = if (isPrivate) null else calendar.time
                }

                ENTER_START_LIMIT_INDEX -> {
                    mCurrentLectureLimitData?.enterStartDate = calendar.time
                }

                ENTER_END_LIMIT_INDEX -> {
                    mCurrentLectureLimitData?.enterEndDate = calendar.time
                }
            }
        }

        /**
         * Chooses a format resource and a bold range by menuIndex, then formats the calendar date
         * through BaseUtil.getDateFormatString using that resource as the pattern. The reservation
         * and cancel start rows keep the default start-date format.
         */
        private fun setMenuString(view: TextView, calendar: Calendar, ctx: Context) {

            var formatStringId = R.string.lecture_limit_text_start_date_format
            var startTextBoldIndex: Array<Int>? = arrayOf<Int>()
            when (menuIndex) {
                RESERVATION_START_LIMIT_INDEX, CANCEL_START_LIMIT_INDEX -> {
                    startTextBoldIndex = null
                }
                CHANGE_LIMIT_INDEX -> {
                    formatStringId = R.string.lecture_limit_text_change_date_format
                    // Bolds characters 24 up to 32 (exclusive), which is 8 characters of the
                    // formatted text.
                    startTextBoldIndex = arrayOf(24, 32)
                }
                DELETE_LIMIT_INDEX -> {
                    formatStringId = R.string.lecture_limit_text_autoclose_date_format
                    startTextBoldIndex = arrayOf(24, 26)
                }
                RESERVATION_END_LIMIT_INDEX -> {
                    formatStringId = R.string.lecture_limit_text_reservation_date_format
                    startTextBoldIndex = arrayOf(24, 26)
                }
                CANCEL_END_LIMIT_INDEX -> {
                    formatStringId = R.string.lecture_limit_text_cancel_date_format
                    startTextBoldIndex = arrayOf(24, 29)
                }
                ENTER_START_LIMIT_INDEX -> {
                    formatStringId = R.string.lecture_limit_text_enter_start_format
                    // A null range means no bold span is applied. Start rows and the enter start
                    // row show only the underline.
                    startTextBoldIndex = null
                }
                ENTER_END_LIMIT_INDEX -> {
                    formatStringId = R.string.lecture_limit_text_enter_end_format
                    startTextBoldIndex = arrayOf(24, 27)
                }
            }

            view.setText(SpannableStringBuilder().also { builder ->
                builder.append(BaseUtil.getDateFormatString(calendar.time, ctx.getString(formatStringId)))
                // The blue underline always covers characters 0 up to 21, whatever the row. The
                // formatted text must therefore be at least 21 characters long, or setSpan throws.
                builder.setSpan(ColoredUnderlineSpan(Color.rgb(100, 174, 255), 3.5f), 0, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The end offset is exclusive. The text must reach that offset, for example at
                // least 29 characters for the cancel end row.
                if (startTextBoldIndex != null) builder.setSpan(StyleSpan(Typeface.BOLD), startTextBoldIndex[0], startTextBoldIndex[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            })
        }
    }
}
