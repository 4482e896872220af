/*
 * Builds an editable panel of class booking limits on top of a ClassLimit. setMenuList clones the
 * given ClassLimit into a companion field that every row shares, then adds one or two LimitMenuUI
 * rows chosen by the menu index. Each row shows a sentence built from a string resource filled
 * with picker values, a collapsible strip of NumberPickers and, for reservation and cancel rows, a
 * rule selector. Each picker change writes values back into the shared clone through setLimitData
 * and redraws the sentence, and getLimit returns that clone. createView must run before
 * setMenuList, because setMenuList adds rows to the layout that createView creates.
 */
package kr.privovio.manager.anko.custom

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import java.util.Calendar

import kr.privovio.manager.R
import kr.privovio.manager.data.ClassLimit
import kr.privovio.manager.data.StudioInfo
import kr.privovio.manager.widget.BottomSelectDialog
import kr.privovio.manager.widget.ColoredUnderlineSpan

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.numberPicker
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Outer component that only hosts the rows; all edited data lives in the companion object, so it
 * is shared by every instance of this class and by every row.
 */
class ClassLimitPickerUI: AnkoComponent<Context> {

    companion object {
        /**
         * Menu indexes passed to setMenuList and to each LimitMenuUI; RESERVATION, CHANGE and
         * ENTER each choose a row set, while CANCEL and DELETE only appear as the second row of
         * the first two sets.
         */
        const val RESERVATION_LIMIT_INDEX = 1
        const val CANCEL_LIMIT_INDEX = 2
        const val CHANGE_LIMIT_INDEX = 3
        const val DELETE_LIMIT_INDEX = 4
        const val ENTER_LIMIT_INDEX = 5

        /**
         * Working clone that each row reads its initial picker values from and writes edits into;
         * it is null until setMenuList runs.
         */
        private var mCurrentClassLimitData: ClassLimit? = null

        /**
         * Picker strip that was opened last, across all rows, so opening another strip can hide
         * it.
         */
        private var mPrevPicker: View? = null
    }

    /**
     * Filled by setMenuList; it is lateinit, so setMenuList fails if createView has not run first.
     */
    private lateinit var mMenuLayout: LinearLayout

    override fun createView(ui: AnkoContext<Context>): View {
        with(ui) {
            return verticalLayout {

                mMenuLayout = verticalLayout {
                    layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                }
            }
        }
    }

    /**
     * Returns the clone with all picker edits applied, or null if setMenuList was never called.
     */
    fun getLimit(): ClassLimit? {
        return mCurrentClassLimitData
    }

    /**
     * The shared data is replaced even when contex is null or selectMenu matches no branch; rows
     * are only added, never removed, so a second call appends a second set below the first.
     */
    fun setMenuList(contex: Context?, classLimitData: ClassLimit , selectMenu: Int) {
        mCurrentClassLimitData = classLimitData.clone()

        when(selectMenu) {
            RESERVATION_LIMIT_INDEX -> {
                contex?.let {
                    // Rows are added in order, so the first row of each pair sits above the
                    // second.
                    mMenuLayout.addView(LimitMenuUI(contex, RESERVATION_LIMIT_INDEX).createView(AnkoContext.create(contex)))
                    mMenuLayout.addView(LimitMenuUI(contex, CANCEL_LIMIT_INDEX).createView(AnkoContext.create(contex)))
                }
            }
            CHANGE_LIMIT_INDEX -> {
                contex?.let {
                    mMenuLayout.addView(LimitMenuUI(contex, CHANGE_LIMIT_INDEX).createView(AnkoContext.create(contex)))
                    mMenuLayout.addView(LimitMenuUI(contex, DELETE_LIMIT_INDEX).createView(AnkoContext.create(contex)))
                }
            }
            ENTER_LIMIT_INDEX -> {
                contex?.let {
                    mMenuLayout.addView(LimitMenuUI(contex, ENTER_LIMIT_INDEX).createView(AnkoContext.create(contex)))
                }
            }
        }
    }

    // Inside this enum the entry R shadows the resource class, so resources are fully qualified.
    enum class Rule(val value: String, val pickerCount: Int, val stringRes1: Int, val stringRes2: Int, val spanValue: Array<IntArray>) {
        /**
         * value is the key passed to StudioInfo.getRuleTypeString, pickerCount is how many
         * NumberPickers the rule needs, stringRes1 and stringRes2 are the sentence formats for the
         * reservation and cancel rows, and spanValue lists underline ranges as start and end
         * character offsets. Going by setLimitData, R uses an hours and minutes pair, A uses days,
         * hour and minute, and the doubled rules RR and AR hold a start group followed by an end
         * group.
         */
        R("R", 2, kr.privovio.manager.R.string.group_rule_r_input1, kr.privovio.manager.R.string.group_rule_r_input2, arrayOf(intArrayOf(0, 4), intArrayOf(6, 10))),
        RR("RR", 4, kr.privovio.manager.R.string.group_rule_rr_input1, kr.privovio.manager.R.string.group_rule_rr_input2, arrayOf(intArrayOf(0, 4), intArrayOf(6, 10), intArrayOf(15, 19), intArrayOf(21, 25))),
        A("A", 3, kr.privovio.manager.R.string.group_rule_a_input1, kr.privovio.manager.R.string.group_rule_a_input2, arrayOf(intArrayOf(0, 4), intArrayOf(7, 14))),
        AR("AR", 6, kr.privovio.manager.R.string.group_rule_ar_input1, kr.privovio.manager.R.string.group_rule_ar_input2, arrayOf(intArrayOf(0, 4), intArrayOf(7, 14), intArrayOf(16, 20), intArrayOf(23, 30))),
    }

    /**
     * One row of the panel, tied to a single menuIndex; it keeps its own pickers but reads and
     * writes the shared companion ClassLimit.
     */
    class LimitMenuUI(val ctx: Context, private val menuIndex: Int): AnkoComponent<Context> {

        /**
         * Container for the picker strip; setPicker empties and refills it, so it must be assigned
         * before setPicker is first called.
         */
        lateinit private var pickerLayout: LinearLayout

        /**
         * Pickers in on-screen order; setLimitData and setMenuString read them by position, so
         * their order must match getInitValue's list.
         */
        private val pickers = ArrayList<NumberPicker>()

        override fun createView(ui: AnkoContext<Context>): View {
            with(ui) {
                return frameLayout {


                    verticalLayout {

                        var menuText: TextView? = null

                        // getRuleType is null for every row except reservation and cancel, and
                        // also when the stored rule is null, so only those rows with a rule get
                        // this selector.
                        getRuleType()?.let { type ->
                            linearLayout {

                                val ruleText: TextView
                                backgroundResource = R.drawable.button_background_grey_thin

                                ruleText = textView {
                                    textResource = StudioInfo.getRuleTypeString(type.value)
                                    textSize = 12f
                                    textColor = Color.rgb(138, 138, 138)
                                    setSingleLine()
                                }.lparams(0, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    weight = 1f
                                    leftMargin = dip(4)
                                }

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    imageResource = R.drawable.down_triangle
                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(1)
                                }

                                // Opens a bottom dialog listing the four rules; the chosen index
                                // is kept in this layout's tag so the dialog reopens on the last
                                // choice.
                                setOnClickListener {

                                    if (context != null) {
                                        // tag is null until the first choice, so the initial
                                        // highlight falls back to the ordinal of the rule read at
                                        // build time.
                                        val mSelectRule = tag as Int?

                                        val titleList = listOf(R.string.group_rule_r_label, R.string.group_rule_rr_label,
                                                R.string.group_rule_a_label, R.string.group_rule_ar_label)
                                        // Must stay in the same order as titleList and as the enum
                                        // entries, because both the selected index and
                                        // type.ordinal index into it.
                                        val optionType = listOf(Rule.R, Rule.RR, Rule.A, Rule.AR)
                                        val dialog = BottomSelectDialog(context, null, titleList,  (mSelectRule?: type.ordinal),
                                                object : BottomSelectDialog.OnSelectListener {
                                                    override fun onSelect(dialog: Dialog, selectIndex: Int) {

                                                        // The order of the following steps matters: the rule
                                                        // is stored first so that setPicker and getInitValue
                                                        // see it, then the pickers are rebuilt from the
                                                        // stored values, written back, and the sentence is
                                                        // redrawn with the new format.
                                                        tag = selectIndex

                                                        val mRule = optionType[selectIndex]

                                                        ruleText.textResource = StudioInfo.getRuleTypeString(mRule.value)

                                                        setRuleType(mRule)
                                                        // menuText is assigned further down, but this lambda
                                                        // only reads it when a rule is picked, by which time
                                                        // it holds the sentence view.
                                                        setPicker(context, menuText)
                                                        setLimitData()
                                                        setMenuString(menuText)

                                                        // Closes the dialog after the selection has been
                                                        // applied.
                                                        dialog.onBackPressed()
                                                    }
                                                })
                                        dialog.show()
                                    }

                                }

                            }.lparams(matchParent, dip(26)) {
                                leftMargin = dip(16)
                                rightMargin = dip(16)
                                topMargin = dip(8)
                                bottomMargin = dip(8)
                            }
                        }

                        // Sentence that shows the current limit; tapping it opens or closes the
                        // picker strip.
                        menuText = textView {

                            textSize = 16f
                            textColor = Color.rgb(52, 52, 52)
                            setLineSpacing(dip(5).toFloat(), 1.8f)

                        }.lparams(matchParent, wrapContent) {
                            setMargins(dip(16), dip(18), dip(16), dip(9))
                        }



                        // Shown only on the delete row, and it toggles the strip the same way
                        // menuText does.
                        val descText = textView {

                            visibility = if (menuIndex == DELETE_LIMIT_INDEX) View.VISIBLE else View.GONE
                            textSize = 10f
                            textColor = Color.rgb(52, 52, 52)
                            text = context.getString(R.string.group_class_autoclose_limit_desc)

                        }.lparams(matchParent, wrapContent) {
                            setMargins(dip(23), 0, dip(23), dip(9))
                        }

                        // Starts hidden; the listener below opens it.
                        pickerLayout = verticalLayout() {
                            visibility = View.GONE

                            // Only one picker stays open: hide the previously opened one and toggle this one.
                            val EventListener = View.OnClickListener {
                                if (mPrevPicker != null) {
                                    if (pickerLayout != mPrevPicker) {
                                        mPrevPicker?.visibility = View.GONE
                                    }
                                }
                                // visibility here belongs to pickerLayout, the receiver of this
                                // block. Tapping the same row twice closes it, because mPrevPicker
                                // already equals pickerLayout and is not hidden first.
                                visibility = if (visibility != View.VISIBLE) View.VISIBLE else View.GONE
                                mPrevPicker = pickerLayout
                            }

                            menuText?.setOnClickListener(EventListener)
                            descText.setOnClickListener(EventListener)
                        }.lparams(matchParent, wrapContent) {
                            topMargin = dip(10)
                        }

                        // Called only after pickerLayout is assigned, because setPicker clears and
                        // fills it.
                        setPicker(context, menuText)

                        view {
                            backgroundColor = Color.rgb(235, 235, 235)
                        }.lparams(matchParent, dip(1f)) {
                            topMargin = dip(9)
                        }


                        // Posted to the view's message queue, so the first sentence is set after
                        // this hierarchy is built, from the pickers that setPicker just created.
                        post {
                            setMenuString(menuText)
                        }

                    }.lparams(matchParent, wrapContent)

                }
            }
        }

        /**
         * Rule for this row: the booking rule for reservation, the cancel rule for cancel, and
         * null for every other row.
         */
        private fun getRuleType(): Rule? {

            var rule: Rule? = null
            when(menuIndex) {
                RESERVATION_LIMIT_INDEX -> {
                    rule = mCurrentClassLimitData?.bookingRuleType
                }
                CANCEL_LIMIT_INDEX -> {
                    rule = mCurrentClassLimitData?.cancelRuleType
                }
            }

            return rule
        }

        /**
         * Has no effect on rows other than reservation and cancel.
         */
        internal fun setRuleType(rule: Rule) {
            when(menuIndex) {
                RESERVATION_LIMIT_INDEX -> {
                    mCurrentClassLimitData?.bookingRuleType = rule
                }
                CANCEL_LIMIT_INDEX -> {
                    mCurrentClassLimitData?.cancelRuleType = rule
                }
            }
        }

        /**
         * Writes picker positions back into the shared ClassLimit. Hour and minute pairs are
         * stored as total minutes: for example, hours 2 and minutes 30 become 2*60+30 = 150.
         * Because each picker's values are 0..max, a picker's position equals its value.
         */
        internal fun setLimitData() {
            when (menuIndex) {
                CHANGE_LIMIT_INDEX -> {
                    mCurrentClassLimitData?.bookingChangeDeadline = pickers[0].value * 60 + pickers[1].value
                }
                DELETE_LIMIT_INDEX -> {
                    mCurrentClassLimitData?.autocloseDeadline = pickers[0].value * 60 + pickers[1].value
                }
                ENTER_LIMIT_INDEX -> {
                    // The enter row holds two pairs, the first for enterStartline and the second
                    // for enterDeadline.
                    mCurrentClassLimitData?.enterStartline = pickers[0].value * 60 + pickers[1].value
                    mCurrentClassLimitData?.enterDeadline = pickers[2].value * 60 + pickers[3].value
                }
                else -> {
                    val size = pickers.size
                    // Values are written only when the number of pickers equals the rule's
                    // pickerCount, so fixed positions are never read from a strip built for
                    // another rule. With a null rule, the Int size never equals null, so nothing
                    // is written.
                    when (size) {
                        getRuleType()?.pickerCount -> {

                            when (getRuleType()) {
                                Rule.R -> {
                                    if (menuIndex == RESERVATION_LIMIT_INDEX) {
                                        mCurrentClassLimitData?.bookingDeadline = pickers[0].value * 60 + pickers[1].value
                                    } else if (menuIndex == CANCEL_LIMIT_INDEX) {
                                        mCurrentClassLimitData?.bookingCancelDeadline = pickers[0].value * 60 + pickers[1].value
                                    }

                                }
                                Rule.RR -> {
                                    if (menuIndex == RESERVATION_LIMIT_INDEX) {
                                        mCurrentClassLimitData?.bookingStartline = pickers[0].value * 60 + pickers[1].value
                                        mCurrentClassLimitData?.bookingDeadline = pickers[2].value * 60 + pickers[3].value

                                    } else if (menuIndex == CANCEL_LIMIT_INDEX) {
                                        mCurrentClassLimitData?.bookingCancelStartline = pickers[0].value * 60 + pickers[1].value
                                        mCurrentClassLimitData?.bookingCancelDeadline = pickers[2].value * 60 + pickers[3].value
                                    }
                                }
                                Rule.A -> {
                                    if (menuIndex == RESERVATION_LIMIT_INDEX) {
                                        mCurrentClassLimitData?.bookingEndDays = pickers[0].value
                                        // Days are stored as they stand, and the time goes to
                                        // StudioInfo.getTimeCalendar as a zero-padded "HH:mm:00"
                                        // string; for example, hour 9 and minute 5 give
                                        // "09:05:00".
                                        mCurrentClassLimitData?.bookingEndTime = StudioInfo.getTimeCalendar(pickers[0].value, String.format("%02d:%02d:00", pickers[1].value, pickers[2].value))
                                    } else if (menuIndex == CANCEL_LIMIT_INDEX) {
                                        mCurrentClassLimitData?.bookingCancelEndDays = pickers[0].value
                                        mCurrentClassLimitData?.bookingCancelEndTime = StudioInfo.getTimeCalendar(pickers[0].value, String.format("%02d:%02d:00", pickers[1].value, pickers[2].value))
                                    }

                                }
                                Rule.AR -> {
                                    if (menuIndex == RESERVATION_LIMIT_INDEX) {

                                        // For AR, positions 0 to 2 are the start days, hour and
                                        // minute and positions 3 to 5 are the end ones.
                                        mCurrentClassLimitData?.bookingStartDays = pickers[0].value
                                        mCurrentClassLimitData?.bookingStartTime = StudioInfo.getTimeCalendar(pickers[0].value, String.format("%02d:%02d:00", pickers[1].value, pickers[2].value))
                                        mCurrentClassLimitData?.bookingEndDays = pickers[3].value
                                        mCurrentClassLimitData?.bookingEndTime = StudioInfo.getTimeCalendar(pickers[3].value, String.format("%02d:%02d:00", pickers[4].value, pickers[5].value))

                                    } else if (menuIndex == CANCEL_LIMIT_INDEX) {
                                        mCurrentClassLimitData?.bookingCancelStartDays = pickers[0].value
                                        mCurrentClassLimitData?.bookingCancelStartTime = StudioInfo.getTimeCalendar(pickers[0].value, String.format("%02d:%02d:00", pickers[1].value, pickers[2].value))
                                        mCurrentClassLimitData?.bookingCancelEndDays = pickers[3].value
                                        mCurrentClassLimitData?.bookingCancelEndTime = StudioInfo.getTimeCalendar(pickers[3].value, String.format("%02d:%02d:00", pickers[4].value, pickers[5].value))
                                    }
                                }
                                null -> {}
                            }
                        }
                    }
                }
            }
        }

        /**
         * Builds the row's sentence by choosing a format resource, filling it with picker values,
         * and then underlining and bolding fixed character ranges.
         */
        internal fun setMenuString(view: TextView?) {

            var format: Int? = null

            when (menuIndex) {
                RESERVATION_LIMIT_INDEX -> {
                    format = getRuleType()?.stringRes1
                }
                CANCEL_LIMIT_INDEX -> {
                    format = getRuleType()?.stringRes2
                }
                CHANGE_LIMIT_INDEX -> {
                    format = R.string.group_rule_change
                }
                DELETE_LIMIT_INDEX -> {
                    format = R.string.group_rule_delete
                }
                else -> {
                    format = R.string.group_rule_enter
                }
            }

            // Reached when a reservation or cancel row has no rule, so the R reservation format is
            // used.
            if (format == null) format = R.string.group_rule_r_input1

            var valueList: List<Int> = arrayListOf()

            pickers.forEach { numberPicker ->

                if (numberPicker.displayedValues.size == 2) {
                    val mValueStr = numberPicker.displayedValues[numberPicker.value]
                    val mValue = Integer.parseInt(mValueStr)
                    valueList += mValue
                } else {
                    valueList += numberPicker.value
                }
            }

            val span = SpannableStringBuilder()

            // Picker values become the format arguments in on-screen order; for example, an R
            // reservation row at 2 and 30 calls getString with 2 and 30.
            val mFormat = ctx.getString(format, *valueList.toTypedArray())
            span.append(String.format(mFormat))

            var spanValue: Array<IntArray>? = null
            // The change and delete rows reuse the R underline ranges, the enter row has its own
            // ranges, and the other rows use their rule's ranges; a null rule means no underline.
            if (menuIndex == CHANGE_LIMIT_INDEX || menuIndex == DELETE_LIMIT_INDEX) {
                spanValue = Rule.R.spanValue
            } else if (menuIndex == ENTER_LIMIT_INDEX) {
                spanValue = arrayOf(intArrayOf(5, 9), intArrayOf(11, 15), intArrayOf(26, 30), intArrayOf(32, 36))
            } else {
                spanValue = getRuleType()?.spanValue
            }

            spanValue?.let {
                for (valueArray in it) {
                    span.setSpan(ColoredUnderlineSpan(Color.rgb(100, 174, 255), 3.5f), valueArray[0], valueArray[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }


            // A single bold range with fixed offsets into the formatted text for each row and
            // rule; setSpan throws if a range runs past the text, so these offsets must be kept in
            // step with the string resources and the widths of the values.
            var boldSpanValue: Array<Int>

            when(menuIndex) {
                CHANGE_LIMIT_INDEX -> {
                    boldSpanValue = arrayOf(16, 24)
                }
                DELETE_LIMIT_INDEX -> {
                    boldSpanValue = arrayOf(15, 17)
                }
                ENTER_LIMIT_INDEX -> {
                    boldSpanValue = arrayOf(42,45)
                }
                else -> {
                    when(getRuleType()) {
                        Rule.R -> {
                            if (menuIndex == RESERVATION_LIMIT_INDEX) {
                                boldSpanValue = arrayOf(16, 18)
                            } else if (menuIndex == CANCEL_LIMIT_INDEX) {
                                boldSpanValue = arrayOf(16, 21)
                            } else {
                                boldSpanValue = arrayOf(15, 17)
                            }
                        }
                        Rule.RR -> {
                            if (menuIndex == RESERVATION_LIMIT_INDEX) {
                                boldSpanValue = arrayOf(31, 33)
                            } else if (menuIndex == CANCEL_LIMIT_INDEX) {
                                boldSpanValue = arrayOf(31, 36)
                            } else {
                                boldSpanValue = arrayOf(15, 17)
                            }
                        }
                        Rule.A -> {
                            if (menuIndex == RESERVATION_LIMIT_INDEX) {
                                boldSpanValue = arrayOf(18, 20)
                            } else if (menuIndex == CANCEL_LIMIT_INDEX) {
                                boldSpanValue = arrayOf(18, 23)
                            } else {
                                boldSpanValue = arrayOf(15, 17)
                            }
                        }
                        Rule.AR -> {
                            if (menuIndex == RESERVATION_LIMIT_INDEX) {
                                boldSpanValue = arrayOf(34, 36)
                            } else if (menuIndex == CANCEL_LIMIT_INDEX) {
                                boldSpanValue = arrayOf(34, 39)
                            } else {
                                boldSpanValue = arrayOf(15, 17)
                            }
                        }
                        else -> {
                            boldSpanValue = arrayOf(15, 17)
                        }
                    }
                }
            }

            // Exactly one bold span is applied; every branch above assigns boldSpanValue, so it is
            // always set here.
            span.setSpan(StyleSpan(Typeface.BOLD), boldSpanValue[0], boldSpanValue[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            view?.text = span
        }

        /**
         * Builds one LimitMenuData per picker from the stored limits, in the same order
         * setLimitData reads them. Stored minutes are split back into hours and minutes: 150 gives
         * 150/60 = 2 and 150%60 = 30. Null fields count as 0, and for reservation and cancel rows
         * with no rule the list is empty.
         */
        private fun getInitValue(index: Int): ArrayList<LimitMenuData> {

            val mInitArrayList: ArrayList<LimitMenuData> = ArrayList()

            when(index) {
                CHANGE_LIMIT_INDEX -> {
                    mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.bookingChangeDeadline?: 0) / 60, 99))
                    mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.bookingChangeDeadline?: 0) % 60, 59))
                }
                DELETE_LIMIT_INDEX -> {
                    mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.autocloseDeadline?: 0) / 60, 99))
                    mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.autocloseDeadline?: 0) % 60, 59))
                }
                ENTER_LIMIT_INDEX -> {
                    // Enter hours run 0..5, while the other hour-count pickers run 0..99.
                    mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.enterStartline?: 0) / 60, 5))
                    mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.enterStartline?: 0) % 60, 59))
                    mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.enterDeadline?: 0) / 60, 5))
                    mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.enterDeadline?: 0) % 60, 59))
                }
                else -> {
                    when(getRuleType()) {
                        Rule.R -> {
                            if (index == RESERVATION_LIMIT_INDEX) {
                                mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.bookingDeadline?: 0) / 60, 99))
                                mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.bookingDeadline?: 0) % 60, 59))
                            } else if (index == CANCEL_LIMIT_INDEX) {
                                mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.bookingCancelDeadline?: 0) / 60, 99))
                                mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.bookingCancelDeadline?: 0) % 60, 59))
                            }
                        }
                        Rule.RR -> {
                            if (index == RESERVATION_LIMIT_INDEX) {
                                mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.bookingStartline?: 0) / 60, 99))
                                mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.bookingStartline?: 0) % 60, 59))
                                mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.bookingDeadline?: 0) / 60, 99))
                                mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.bookingDeadline?: 0) % 60, 59))
                            } else if (index == CANCEL_LIMIT_INDEX) {
                                mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.bookingCancelStartline?: 0) / 60, 99))
                                mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.bookingCancelStartline?: 0) % 60, 59))
                                mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.bookingCancelDeadline?: 0) / 60, 99))
                                mInitArrayList.add(getLimitMenuData((mCurrentClassLimitData?.bookingCancelDeadline?: 0) % 60, 59))

                            }
                        }
                        Rule.A -> {
                            if (index == RESERVATION_LIMIT_INDEX) {
                                // For A and AR rules, day counts run 0..99 and the time is read
                                // from the stored Calendar's hour of day (0..23) and minute
                                // (0..59).
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingEndDays?: 0, 99))
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingEndTime?.get(Calendar.HOUR_OF_DAY)?: 0, 23))
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingEndTime?.get(Calendar.MINUTE)?: 0, 59))
                            } else if (index == CANCEL_LIMIT_INDEX) {
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingCancelEndDays?: 0, 99))
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingCancelEndTime?.get(Calendar.HOUR_OF_DAY)?: 0, 23))
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingCancelEndTime?.get(Calendar.MINUTE)?: 0, 59))
                            }
                        }
                        Rule.AR -> {
                            if (index == RESERVATION_LIMIT_INDEX) {
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingStartDays?: 0, 99))
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingStartTime?.get(Calendar.HOUR_OF_DAY)?: 0, 23))
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingStartTime?.get(Calendar.MINUTE)?: 0, 59))
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingEndDays?: 0, 99))
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingEndTime?.get(Calendar.HOUR_OF_DAY)?: 0, 23))
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingEndTime?.get(Calendar.MINUTE)?: 0, 59))
                            } else if (index == CANCEL_LIMIT_INDEX) {
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingCancelStartDays?: 0, 99))
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingCancelStartTime?.get(Calendar.HOUR_OF_DAY)?: 0, 23))
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingCancelStartTime?.get(Calendar.MINUTE)?: 0, 59))
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingCancelEndDays?: 0, 99))
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingCancelEndTime?.get(Calendar.HOUR_OF_DAY)?: 0, 23))
                                mInitArrayList.add(getLimitMenuData(mCurrentClassLimitData?.bookingCancelEndTime?.get(Calendar.MINUTE)?: 0, 59))
                            }
                        }
                        null -> {}
                    }
                }
            }

            return mInitArrayList
        }

        /**
         * One picker's setup; values and displayedValues are parallel lists, and initValue is the
         * value to select.
         */
        data class LimitMenuData(
                val initValue: Int,
                val values: List<Int>,
                val displayedValues: List<String>
        )

        /**
         * Produces values 0..max with two-digit labels; on reservation or cancel rows under an A
         * or AR rule, a max of 99 marks a day picker, and its labels get a suffix. For example, 7
         * becomes "07". A negative max gives empty lists.
         */
        private fun getLimitMenuData(initValue: Int, max: Int): LimitMenuData {

            val valueList = ArrayList<Int>()
            val displayedList = ArrayList<String>()

            if (max >= 0) {
                for (i in 0..max) {
                    valueList.add(i)
                    if ((getRuleType() == Rule.A || getRuleType() == Rule.AR) && (max == 99)
                            && menuIndex != DELETE_LIMIT_INDEX && menuIndex != CHANGE_LIMIT_INDEX) {
                        displayedList.add(String.format("%02d일", i))
                    } else {
                        displayedList.add(String.format("%02d", i))
                    }
                }
            }


            return LimitMenuData(initValue, valueList, displayedList)
        }

        /**
         * Rebuilds the picker strip for the current row and rule. separatorIndex puts a vertical
         * divider before that picker, between the start and end groups, and timeIndex lists the
         * pickers that get a ":" in front of them. For example, AR's six pickers (days, hour,
         * minute, days, hour, minute) get a divider before 3 and colons before 2 and 5; -1 matches
         * no picker.
         */
        fun setPicker(contex: Context?, menuText: TextView?) {

            val pickerMenuData = getInitValue(menuIndex)

            var separatorIndex = -1

            when {
                getRuleType() == Rule.RR -> separatorIndex = 2
                getRuleType() == Rule.AR -> separatorIndex = 3
                menuIndex == ENTER_LIMIT_INDEX -> separatorIndex = 2
            }

            var timeIndex: Array<Int>? = null

            when {
                menuIndex == CHANGE_LIMIT_INDEX -> timeIndex = arrayOf(1, -1)
                menuIndex == DELETE_LIMIT_INDEX -> timeIndex = arrayOf(1, -1)
                menuIndex == ENTER_LIMIT_INDEX -> timeIndex = arrayOf(1, 3)
                getRuleType() == Rule.RR -> timeIndex = arrayOf(1, 3)
                getRuleType() == Rule.AR -> timeIndex = arrayOf(2, 5)
                getRuleType() == Rule.A -> timeIndex = arrayOf(2, -1)
                else -> timeIndex = arrayOf(1, -1)
            }

            // The old pickers are dropped before the new ones are built, so the list only ever
            // holds the current strip; with a null contex the list stays empty.
            pickerLayout.removeAllViews()
            pickers.clear()
            contex?.let {
                pickerLayout.addView(
                        ClassPickerUI(menuIndex, pickers, pickerMenuData, separatorIndex, timeIndex, NumberPicker.OnValueChangeListener { numberPicker, i, i2 ->
                            setLimitData()
                            setMenuString(menuText)
                        },
                        getRuleType()).createView(AnkoContext.create(contex))
                )
            }
        }

        /**
         * Lays out the pickers in one horizontal row and appends each one to the caller's list;
         * data must hold at least as many entries as the picker count chosen below.
         */
        class ClassPickerUI(
                private val menuIndex: Int,
                private val pickers: ArrayList<NumberPicker>,
                private val data: ArrayList<LimitMenuData>,
                private val divideIndex: Int,
                private val timeDivide: Array<Int>,
                private val listener: NumberPicker.OnValueChangeListener,
                private val ruleType: Rule?
        ): AnkoComponent<Context> {

            override fun createView(ui: AnkoContext<Context>): View {
                with(ui) {
                    return frameLayout {

                        linearLayout {

                            val count: Int

                            // The count depends on the row (2 for change and delete, 4 for enter)
                            // or else on the rule, and is 0 when there is no rule.
                            if (menuIndex == CHANGE_LIMIT_INDEX || menuIndex == DELETE_LIMIT_INDEX) {
                                count = 2
                            } else if (menuIndex == ENTER_LIMIT_INDEX) {
                                count = 4
                            } else {
                                count = ruleType?.pickerCount ?: 0
                            }


                            for (i in 0 until count) {

                                // Divider between the start group and the end group.
                                if (divideIndex == i) {
                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(dip(1), matchParent) {
                                        setMargins(dip(8), dip(8), 0, dip(8))
                                    }
                                }

                                // Pickers listed in timeDivide get a colon before them; every
                                // other picker gets an 8 dp spacer.
                                if(timeDivide.get(0) == i || timeDivide.get(1) == i) {
                                    textView {
                                        textSize = 24f
                                        textColor = Color.BLACK
                                        setGravity(Gravity.CENTER_VERTICAL)
                                        text = ":"
                                    }.lparams(wrapContent, matchParent) {
                                        rightMargin = dip(1)
                                        leftMargin = dip(1)
                                    }
                                } else {
                                    view().lparams(dip(8), matchParent)
                                }
                                // maxValue is set from the labels' size before displayedValues, so
                                // the label array always covers the range 0..maxValue.
                                numberPicker(R.style.AppTheme_LimitPicker) {

                                    maxValue = data[i].values.size - 1
                                    minValue = 0
                                    wrapSelectorWheel = false
                                    displayedValues = data[i].displayedValues.toTypedArray()

                                    setOnValueChangedListener(listener)

                                    // Selects the position of the stored value; since values are
                                    // 0..max, that position equals the value.
                                    value = data[i].values.indexOf(data[i].initValue)
                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                }.also {
                                    // Appended in loop order, so the list order matches data and
                                    // setLimitData's positions.
                                    pickers.add(it)
                                }
                            }



                        }.lparams(matchParent, wrapContent) {
                            // Right margin only; the left edge starts with a divider, colon or
                            // spacer from the loop.
                            setMargins(0, 0, dip(8), 0)
                        }
                    }
                }
            }


        }
    }
}
