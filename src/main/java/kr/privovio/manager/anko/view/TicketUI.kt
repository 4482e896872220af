/*
 * Builds, with Anko, a ticket screen of two panels that share one frame. The first panel, visible
 * from the start, holds a date range, count fields, a family switch and a manager row. The second
 * panel starts hidden and takes payment entry: discount, cash, card with period options, transfer,
 * total, unpaid amount and order date. Every control is reached through the lateinit fields, which
 * exist only after createView has run. menuEnterAnimation slides a given view in over the first
 * panel, and backButtonClick, reached from both the header arrow and the bottom prev button,
 * either slides the second panel back out or leaves the activity. updatePrice adds up the checked
 * payment fields, shows the sum and writes the amounts and an unpaid balance into a Ticket.
 */
package kr.privovio.manager.anko.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import kr.privovio.manager.R
import kr.privovio.manager.activity.BaseActivity
import kr.privovio.manager.data.Ticket
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.checkBox
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.radioButton
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.switch
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.themedDatePicker
import org.jetbrains.anko.themedTimePicker
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

// View references for the ticket screen; the hosting activity is passed in.
class TicketUI(val activity: Activity) : AnkoComponent<Context> {

    /**
     * Header title and back arrow, both built at the top of createView; the arrow fades in on
     * creation and sends clicks to backButtonClick.
     */
    lateinit var mTitle : TextView
    lateinit var mBack: View
    /**
     * Right-hand bottom button; within this class only its label is changed, set back to the next
     * label whenever backButtonClick closes the second panel.
     */
    lateinit var mDone : TextView

    /**
     * Summary strip above both panels: createView gives these views styling but no content, and
     * each text is single-line with an ellipsis at the end.
     */
    lateinit var mTicketImage : ImageView
    lateinit var mTicketName: TextView
    lateinit var mTicketCount: TextView

    /**
     * First panel, visible from the start; only the two slide animations change its visibility and
     * translation.
     */
    private lateinit var mTicket1Layout: View

    /**
     * Card payment row: mCardExpand toggles mCardPeriod open and shut, and mCard's tag follows the
     * selected card option, 1 for option 1 or the current period for option 2.
     */
    lateinit var mCardExpand: ImageView
    lateinit var mCardTitle: TextView
    lateinit var mCardSub : TextView
    lateinit var mCardPeriod: View
    /**
     * Numeric entry for the card amount, counted in updatePrice only while mCardCheck is checked.
     */
    lateinit var mCard: EditText

    /**
     * Cash amount entry and its labels, counted in updatePrice only while mCashCheck is checked.
     */
    lateinit var mCash: EditText
    lateinit var mCashTitle: TextView
    lateinit var mCashSub: TextView

    /**
     * mTransper amount entry and its labels, counted in updatePrice only while mTransperCheck is
     * checked.
     */
    lateinit var mTransper: EditText
    lateinit var mTransperTitle: TextView
    lateinit var mTransperSub: TextView

    /**
     * Starts at "0" in red; updatePrice works out an unpaid figure but writes it only to the
     * Ticket, never to this field's text.
     */
    lateinit var mUnpaid: EditText
    private lateinit var mUnpaidTitle: TextView
    private lateinit var mUnpaidSub: TextView

    /**
     * Discount entry starting at "0"; updatePrice takes the discount from the Ticket, not from
     * this field.
     */
    lateinit var mDiscount: EditText
    lateinit var mDiscountTitle: TextView
    lateinit var mDiscountSub: TextView

    /**
     * mPrice.tag must hold an Int base amount, read with a cast by updatePrice, while its text
     * shows the sum of the checked payments; mActualPrice starts tagged 0 in the same way.
     */
    lateinit var mActualPrice : TextView
    lateinit var mPrice: TextView
    private lateinit var mPriceTitle: TextView

    /**
     * First line of the summary strip, grey, single-line and cut with an ellipsis.
     */
    lateinit var mTicketInfo: TextView

    /**
     * Set while a slide animation runs so that another call to either animation method returns at
     * once; cleared only in the end action of the incoming view's animation.
     */
    private var isAnimation = false
    /**
     * Second panel and its scroll view; the panel starts GONE and is shown and hidden by the slide
     * animations.
     */
    lateinit var mTicket2Layout : View
    lateinit var mTicket2Scroll: ScrollView

    /**
     * Manager row label and the whole 57dp manager section, which is the tap target around it.
     */
    lateinit var mManager: TextView
    lateinit var mManagerButton: View

    /**
     * Card period stepper; the value view's tag is the backing store of cardPeriod, and the minus
     * and plus icons are tinted only while option 2 is selected.
     */
    private lateinit var mCardPeriodMinus: ImageView
    private lateinit var mCardPeriodValue: TextView
    private lateinit var mCardPeriodPlus: ImageView

    /**
     * Family switch and its label, the last toggle row of the first panel.
     */
    lateinit var mFamily: Switch
    lateinit var mFamilyTitle: TextView

    /**
     * Order date shown as separate day and time texts, plus a hidden 206dp frame holding a date
     * picker and a time picker.
     */
    lateinit var mOrderDay: TextView
    lateinit var mOrderTime: TextView

    lateinit var mOrderDateLayout: View
    lateinit var mOrderDateTitle: TextView
    lateinit var mOrderDatePicker: DatePicker
    lateinit var mOrderTimePicker: TimePicker

    /**
     * Frame holding the start and end date pickers, starting GONE, and the "~" text between the
     * two date texts.
     */
    lateinit var mDateLayout: View
    lateinit var mDateSeparate: TextView

    lateinit var mStartDate: TextView
    lateinit var mStartDatePicker: DatePicker

    lateinit var mEndDate: TextView
    lateinit var mEndDatePicker: DatePicker

    /**
     * Each count section is a 57dp block of a 56dp row and a 1dp divider, kept as a field so the
     * whole block can be reached.
     */
    lateinit var mMaxCountLayout: View
    lateinit var mMaxCountTitle: TextView
    lateinit var mMaxCount: EditText

    lateinit var mRemainCountLayout: View
    lateinit var mRemainCountTitle: TextView
    lateinit var mRemainCount: EditText

    lateinit var mCancelCountLayout: View
    lateinit var mCancelCountTitle: TextView
    lateinit var mCancelCount: EditText

    /**
     * The two card options sit in separate rows rather than in a RadioGroup, so
     * onCardOptionSelected clears and sets their checks by hand.
     */
    lateinit var mCardOption1: RadioButton
    private lateinit var mCardOption1Title: TextView

    lateinit var mCardOption2: RadioButton
    private lateinit var mCardOption2Title: TextView

    /**
     * Only checked boxes count in updatePrice; an unchecked method adds 0 whatever its field
     * shows.
     */
    lateinit var mCashCheck: CheckBox
    lateinit var mTransperCheck: CheckBox
    lateinit var mCardCheck: CheckBox

    /**
     * Builds the whole tree and assigns each view field as it goes. Any listener or setter that
     * reads a field is placed after the view it needs, so moving those steps earlier would hit an
     * unassigned lateinit. The root frame stacks the content column and the bottom button bar.
     */
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            // Lets the root frame itself take focus in touch mode.
            isFocusableInTouchMode = true
            backgroundColor = Color.WHITE

            verticalLayout {
                // Header view
                frameLayout {
                    backgroundColor = Color.WHITE
                    // Raises the header 5dp above the content so it draws over it with a shadow.
                    elevation = dip(5).toFloat()

                    frameLayout {
                        backgroundColor = Color.WHITE
                        imageView {
                            // Extra padding on the left (14dp) and vertical padding of 8dp keep
                            // the arrow centred in its 65dp-wide touch area.
                            setPadding(dip(14), dip(8), dip(10), dip(8))
                            // The arrow starts invisible, then after 400ms fades to full over
                            // 200ms while moving 5dp left, so it comes to rest 5dp left of where
                            // it was laid out.
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            animate().setDuration(200).setStartDelay(400).alpha(1f)
                                    .translationXBy(-dip(5).toFloat()).setInterpolator(AccelerateInterpolator()).start()
                            // The header arrow and the bottom prev button both end in
                            // backButtonClick, so they behave the same.
                            setOnClickListener {
                                it.onBackClick()
                            }

                            imageResource = R.drawable.left
                        }.lparams(dip(65), matchParent) { gravity = Gravity.CENTER_VERTICAL }.let { mBack = it }

                        textView {
                            textColor = Color.rgb(26, 26, 26)
                            textSize = 18f
                            typeface = BaseUtil.mediumTypeface
                            // Centred inside the 40dp header frame by the layout gravity set
                            // below.
                            gravity = Gravity.CENTER_VERTICAL

                            textResource = R.string.user_account_ticket_title_label
                        }.lparams { gravity = Gravity.CENTER }.let { mTitle = it }

                    }.lparams(matchParent, dip(40))
                }

                // Summary strip 78dp tall with 16dp side margins and 8dp above and below: a
                // 46x28dp image, then a text column given zero width and weight 1 so it takes all
                // the remaining width.
                linearLayout {
                    imageView {
                        // Scales the ticket image down to fit the 46x28dp box without cropping.
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }.lparams(dip(46), dip(28)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16) }.let { mTicketImage = it }

                    verticalLayout {
                        textView {
                            textSize = 14f
                            textColor = Color.rgb(100, 100, 100)
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(matchParent, wrapContent) { gravity = Gravity.CENTER_VERTICAL; bottomMargin = dip(6) }.let { mTicketInfo = it }

                        textView {
                            textSize = 16f
                            textColor = Color.BLACK
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(matchParent, wrapContent) { gravity = Gravity.CENTER_VERTICAL; bottomMargin = dip(6) }.let { mTicketName = it }

                        textView {
                            textSize = 14f
                            textColor = Color.rgb(100, 100, 100)
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(matchParent, wrapContent) { gravity = Gravity.CENTER_VERTICAL }.let { mTicketCount = it }
                    }.lparams(0, wrapContent) {
                        weight = 1f
                        gravity = Gravity.CENTER_VERTICAL
                    }

                }.lparams(matchParent, dip(78)) {
                    setMargins(dip(16), dip(8), dip(16), dip(8))
                }

                // 1dp grey divider between the summary strip and the panel frame; the same divider
                // closes each row below.
                view {
                    backgroundColor = Color.rgb(235, 235, 235)
                }.lparams(matchParent, dip(1))

                // Holds both panels in one frame. The second panel is added first, so the first
                // panel, added later, draws on top of it.
                frameLayout {
                    // Starts GONE; menuEnterAnimation makes it visible and menuExitAnimation sets
                    // it back to GONE when its slide-out ends.
                    mTicket2Layout = verticalLayout {
                        visibility = View.GONE
                        mTicket2Scroll = scrollView {
                            // Stretches the content to at least the height of the scroll view and
                            // hides the scroll bar.
                            isFillViewport = true
                            isVerticalScrollBarEnabled = false

                            verticalLayout {
                                // 단가
                                linearLayout {
                                    leftPadding = dip(24)
                                    imageView {
                                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                                        imageResource = R.drawable.price
                                    }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16) }

                                    textView {
                                        textSize = 16f
                                        textResource = R.string.user_account_ticket_actual_price_title_label
                                        textColor = Color.rgb(138, 138, 138)
                                    }.lparams(0, wrapContent) {
                                        weight = 1f
                                        gravity = Gravity.CENTER_VERTICAL
                                        marginEnd = dip(16)
                                    }

                                    textView {
                                        // Starts tagged 0, like mPrice.
                                        tag = 0
                                        textSize = 16f
                                        background = null
                                        textColor = Color.rgb(138, 138, 138)
                                        gravity = Gravity.END
                                    }.lparams {
                                        gravity = Gravity.CENTER_VERTICAL
                                        // The 50dp end margin lines the amount up with the fields
                                        // of the rows below, which end 50dp from the edge.
                                        marginEnd = dip(50)
                                    }.let { mActualPrice = it }

                                }.lparams(matchParent, dip(56))

                                view {
                                    backgroundColor = Color.rgb(235, 235, 235)
                                }.lparams(matchParent, dip(1))

                                // 할인
                                verticalLayout {
                                    // The row has height 0 with weight 1 inside its 57dp section,
                                    // so it gets 56dp once the 1dp divider below takes its share.
                                    linearLayout {
                                        leftPadding = dip(24)
                                        imageView {
                                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                                            imageResource = R.drawable.discount
                                        }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16) }

                                        textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                            isClickable = false
                                            textResource = R.string.user_account_ticket_discount_label
                                        }.lparams {
                                            gravity = Gravity.CENTER_VERTICAL
                                        }.let { mDiscountTitle = it }

                                        editText {
                                            textSize = 16f
                                            // No background or padding, so the entry looks like
                                            // plain text inside the row.
                                            background = null
                                            padding = dip(0)
                                            ellipsize = TextUtils.TruncateAt.END
                                            textColor = Color.rgb(138, 138, 138)
                                            // Number class without the signed or decimal flags
                                            // accepts digits only; the no-suggestions flag keeps
                                            // the keyboard from offering words.
                                            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                            gravity = Gravity.CENTER_VERTICAL or Gravity.END

                                            // Starts at "0"; if emptied, the field still counts as
                                            // 0 in updatePrice through its NumberFormatException
                                            // branch.
                                            setText("0")
                                        }.lparams(0, matchParent) { weight = 1f }.let { mDiscount = it }

                                        textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                            isClickable = false
                                            textResource = R.string.user_account_ticket_discount_sub_label
                                        }.lparams {
                                            rightMargin = dip(50)
                                            gravity = Gravity.CENTER_VERTICAL
                                        }.let { mDiscountSub = it }
                                    }.lparams(matchParent, 0) {
                                        weight = 1f
                                    }

                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(matchParent, dip(1))
                                }.lparams(matchParent, dip(57))

                                // 현금
                                verticalLayout {
                                    linearLayout {
                                        checkBox {
                                            // Shrinks the box to 75% of its size to fit the row.
                                            scaleX = 0.75f
                                            scaleY = 0.75f
                                        }.lparams {
                                            leftMargin = dip(17)
                                            rightMargin = dip(9)
                                            gravity = Gravity.CENTER_VERTICAL
                                            isEnabled = false
                                        }.let { mCashCheck = it }

                                        textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                            isClickable = false
                                            textResource = R.string.user_account_ticket_cash_label
                                        }.lparams {
                                            gravity = Gravity.CENTER_VERTICAL
                                        }.let { mCashTitle = it }

                                        // Same numeric, background-free entry as the discount
                                        // field; its text is read only while mCashCheck is
                                        // checked.
                                        editText {
                                            textSize = 16f
                                            background = null
                                            padding = dip(0)
                                            ellipsize = TextUtils.TruncateAt.END
                                            textColor = Color.rgb(138, 138, 138)
                                            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                            gravity = Gravity.CENTER_VERTICAL or Gravity.END

                                            setText("0")
                                        }.lparams(0, matchParent) { weight = 1f }.let { mCash = it }

                                        textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                            isClickable = false
                                            textResource = R.string.user_account_ticket_cash_sub_label
                                        }.lparams {
                                            rightMargin = dip(50)
                                            gravity = Gravity.CENTER_VERTICAL
                                        }.let { mCashSub = it }

                                    }.lparams(matchParent, 0) {
                                        weight = 1f
                                    }

                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(matchParent, dip(1))
                                }.lparams(matchParent, dip(57))

                                // 카드
                                verticalLayout {
                                    // Card header block, 57dp tall like the other payment
                                    // sections; the period options open below it inside the same
                                    // outer column.
                                    verticalLayout {
                                        linearLayout {
                                            checkBox {
                                                scaleX = 0.75f
                                                scaleY = 0.75f
                                            }.lparams {
                                                leftMargin = dip(17)
                                                rightMargin = dip(9)
                                                gravity = Gravity.CENTER_VERTICAL
                                                isClickable = false
                                            }.let { mCardCheck = it }

                                            textView {
                                                textSize = 16f
                                                textColor = Color.rgb(138, 138, 138)
                                                isClickable = false
                                                textResource = R.string.user_account_ticket_card_label
                                            }.lparams {
                                                gravity = Gravity.CENTER_VERTICAL
                                            }.let { mCardTitle = it }

                                            editText {
                                                // Starts with tag 1; the cardPeriod assignment
                                                // further down in createView sets this tag to 2, and
                                                // choosing a card option sets it again.
                                                tag = 1
                                                textSize = 16f
                                                background = null
                                                padding = dip(0)
                                                ellipsize = TextUtils.TruncateAt.END
                                                textColor = Color.rgb(138, 138, 138)
                                                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                                gravity = Gravity.CENTER_VERTICAL or Gravity.END

                                                setText("0")
                                            }.lparams(0, matchParent) { weight = 1f }.let { mCard = it }

                                            textView {
                                                textSize = 16f
                                                textColor = Color.rgb(138, 138, 138)
                                                isClickable = false
                                                textResource = R.string.user_account_ticket_cash_sub_label
                                            }.lparams {
                                                rightMargin = dip(16)
                                                gravity = Gravity.CENTER_VERTICAL
                                            }.let { mCardSub = it }

                                            // Starts as the up icon while the period block is
                                            // hidden; onCardPeriodToggle swaps it for down when
                                            // the block opens.
                                            imageView {
                                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                                imageResource = R.drawable.up
                                            }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16) }.let { mCardExpand = it }
                                        }.lparams(matchParent, 0) {
                                            weight = 1f
                                        }

                                        view {
                                            backgroundColor = Color.rgb(235, 235, 235)
                                        }.lparams(matchParent, dip(1))
                                    }.lparams(matchParent, dip(57))

                                    // Period block starts GONE and is shown only through the
                                    // expand arrow.
                                    mCardPeriod = verticalLayout {
                                        visibility = View.GONE

                                        linearLayout {
                                            // Option 1 starts checked, with its label dark and the
                                            // period controls grey.
                                            radioButton {
                                                isChecked = true
                                                scaleX = 0.65f
                                                scaleY = 0.65f
                                            }.lparams {
                                                leftMargin = dip(16)
                                                gravity = Gravity.CENTER_VERTICAL
                                                rightMargin = dip(10)
                                            }.let { mCardOption1 = it }

                                            textView {
                                                textSize = 16f
                                                textColor = Color.rgb(52, 52, 52)
                                                textResource = R.string.user_account_ticket_card_once_label
                                            }.lparams {
                                                gravity = Gravity.CENTER_VERTICAL
                                            }.let { mCardOption1Title = it }
                                        }.lparams(matchParent, dip(56))

                                        view {
                                            backgroundColor = Color.rgb(235, 235, 235)
                                        }.lparams(matchParent, dip(1))

                                        linearLayout {

                                            // Option 2 starts unchecked; the period stepper
                                            // affects the card tag only while this button is
                                            // checked.
                                            radioButton {
                                                scaleX = 0.65f
                                                scaleY = 0.65f
                                            }.lparams {
                                                leftMargin = dip(16)
                                                gravity = Gravity.CENTER_VERTICAL
                                                rightMargin = dip(10)
                                            }.let { mCardOption2 = it }

                                            textView {
                                                textSize = 16f
                                                textColor = Color.rgb(138, 138, 138)
                                                textResource = R.string.user_account_ticket_card_period_label
                                            }.lparams(0, wrapContent) {
                                                weight = 1f
                                                gravity = Gravity.CENTER_VERTICAL
                                            }.let { mCardOption2Title = it }

                                            imageView {
                                                // 50dp icons with 16dp padding on every side leave
                                                // an 18dp drawing area, the same size as the row
                                                // icons elsewhere.
                                                padding = dip(16)
                                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                                imageResource = R.drawable.minus
                                            }.lparams(dip(50), dip(50)) {
                                                gravity = Gravity.CENTER_VERTICAL
                                            }.let { mCardPeriodMinus = it }

                                            // The stepper value; its text and tag are set only
                                            // through the cardPeriod setter.
                                            textView {
                                                textSize = 16f
                                                textColor = Color.rgb(138, 138, 138)
                                            }.lparams {
                                                gravity = Gravity.CENTER_VERTICAL
                                            }.let { mCardPeriodValue = it }

                                            imageView {
                                                padding = dip(16)
                                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                                imageResource = R.drawable.plus
                                            }.lparams(dip(50), dip(50)) {
                                                gravity = Gravity.CENTER_VERTICAL
                                            }.let { mCardPeriodPlus = it }

                                            // Attached here, after both icons exist; the handlers
                                            // read mCardOption2, which is created just above.
                                            mCardPeriodMinus.setOnClickListener {
                                                it.onCardPeriodMinusClick()
                                            }
                                            mCardPeriodPlus.setOnClickListener {
                                                it.onCardPeriodPlusClick()
                                            }
                                            // Sets the starting period to 2, the floor the minus
                                            // handler keeps. It must run after mCard and
                                            // mCardPeriodValue are assigned, since the setter
                                            // writes the tag of both.
                                            cardPeriod = 2
                                        }.lparams(matchParent, dip(56))

                                        view {
                                            backgroundColor = Color.rgb(235, 235, 235)
                                        }.lparams(matchParent, dip(1))
                                    }

                                }

                                // 계좌이체
                                verticalLayout {
                                    linearLayout {

                                        // Same 75% checkbox as the cash row; updatePrice reads
                                        // mTransper only while this box is checked.
                                        checkBox {
                                            scaleX = 0.75f
                                            scaleY = 0.75f
                                        }.lparams {
                                            leftMargin = dip(17)
                                            rightMargin = dip(9)
                                            gravity = Gravity.CENTER_VERTICAL
                                            isEnabled = false
                                        }.let { mTransperCheck = it }

                                        textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                            isClickable = false
                                            textResource = R.string.user_account_ticket_transper_label
                                        }.lparams {
                                            gravity = Gravity.CENTER_VERTICAL
                                        }.let { mTransperTitle = it }

                                        // Numeric entry for the mTransper amount, counted in
                                        // updatePrice only while mTransperCheck is checked.
                                        editText {
                                            textSize = 16f
                                            background = null
                                            padding = dip(0)
                                            ellipsize = TextUtils.TruncateAt.END
                                            textColor = Color.rgb(138, 138, 138)
                                            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                            gravity = Gravity.CENTER_VERTICAL or Gravity.END

                                            setText("0")
                                        }.lparams(0, matchParent) { weight = 1f }.let { mTransper = it }

                                        textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                            isClickable = false
                                            textResource = R.string.user_account_ticket_cash_sub_label
                                        }.lparams {
                                            rightMargin = dip(50)
                                            gravity = Gravity.CENTER_VERTICAL
                                        }.let { mTransperSub = it }

                                    }.lparams(matchParent, 0) {
                                        weight = 1f
                                    }

                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(matchParent, dip(1))
                                }.lparams(matchParent, dip(57))

                                // Both card options share one listener
                                val listener = View.OnClickListener {
                                    it.onCardOptionSelected()
                                }
                                // Attached only after both radio buttons are built;
                                // onCardOptionSelected casts the clicked view to RadioButton, so
                                // this listener should stay on these two buttons only.
                                mCardOption1.setOnClickListener(listener)
                                mCardOption2.setOnClickListener(listener)
                                // The arrow opens or closes the card period block below the card
                                // row.
                                mCardExpand.setOnClickListener {
                                    it.onCardPeriodToggle()
                                }

                                // 금액
                                linearLayout {
                                    leftPadding = dip(24)

                                    imageView {
                                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                                        imageResource = R.drawable.price
                                    }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16) }

                                    textView {
                                        textSize = 16f
                                        textResource = R.string.user_account_ticket_price_title_label
                                        // Title and amount turn grey when updatePrice finds a sum
                                        // of 0 and dark when the sum is above 0.
                                        textColor = Color.rgb(52, 52, 52)
                                    }.lparams(0, wrapContent) {
                                        weight = 1f
                                        gravity = Gravity.CENTER_VERTICAL
                                        marginEnd = dip(16)
                                    }.let {
                                        mPriceTitle = it
                                    }

                                    textView {
                                        // Starts tagged 0, so updatePrice's cast to Int succeeds
                                        // from the start and the unpaid amount works out to 0
                                        // until a base amount is stored here.
                                        tag = 0
                                        textSize = 16f
                                        background = null
                                        textColor = Color.rgb(52, 52, 52)
                                        gravity = Gravity.END
                                    }.lparams {
                                        gravity = Gravity.CENTER_VERTICAL
                                        marginEnd = dip(50)
                                    }.let { mPrice = it }

                                }.lparams(matchParent, dip(56))

                                view {
                                    backgroundColor = Color.rgb(235, 235, 235)
                                }.lparams(matchParent, dip(1))


                                // 미납금
                                linearLayout {
                                    leftPadding = dip(24)

                                    imageView {
                                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                                        imageResource = R.drawable.price
                                    }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16) }

                                    textView {
                                        textSize = 16f
                                        textResource = R.string.user_account_ticket_unpaid_title_label
                                        textColor = Color.rgb(52, 52, 52)
                                    }.lparams(0, wrapContent) {
                                        weight = 1f
                                        gravity = Gravity.CENTER_VERTICAL
                                        marginEnd = dip(16)
                                    }.let {
                                        mUnpaidTitle = it
                                    }

                                    editText {
                                        // Tagged 1 like mCard; its red text marks the amount still
                                        // owed.
                                        tag = 1
                                        textSize = 16f
                                        background = null
                                        padding = dip(0)
                                        ellipsize = TextUtils.TruncateAt.END
                                        textColor = Color.rgb(249, 84, 84)
                                        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                        gravity = Gravity.CENTER_VERTICAL or Gravity.END

                                        setText("0")
                                    }.lparams(0, matchParent) { weight = 1f }.let { mUnpaid = it }

                                    textView {
                                        textSize = 16f
                                        textColor = Color.rgb(52, 52, 52)
                                        isClickable = false
                                        textResource = R.string.user_account_ticket_cash_sub_label
                                    }.lparams {
                                        rightMargin = dip(50)
                                        gravity = Gravity.CENTER_VERTICAL
                                    }.let {
                                        mUnpaidSub = it
                                    }


                                }.lparams(matchParent, dip(56))

                                view {
                                    backgroundColor = Color.rgb(235, 235, 235)
                                }.lparams(matchParent, dip(1))

                                // 주문 날짜
                                linearLayout {
                                    leftPadding = dip(24)

                                    imageView {
                                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                                        imageResource = R.drawable.clock
                                    }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16) }

                                    textView {
                                        textSize = 16f
                                        // Shown as a hint until text is set, so the label turns
                                        // dark only once something fills it.
                                        hintResource = R.string.user_account_ticket_orderdate_title_label
                                        hintTextColor = Color.rgb(138, 138, 138)
                                        textColor = Color.rgb(52, 52, 52)
                                    }.lparams(0, wrapContent) {
                                        weight = 1f
                                        gravity = Gravity.CENTER_VERTICAL
                                        marginEnd = dip(16)
                                    }.let { mOrderDateTitle = it }

                                    // The order day and time sit side by side at the end of the
                                    // row, the time keeping the 50dp end margin used by other
                                    // amounts.
                                    textView {
                                        textSize = 16f
                                        background = null
                                        hintTextColor = Color.rgb(138, 138, 138)
                                        textColor = Color.rgb(52, 52, 52)
                                        gravity = Gravity.END
                                    }.lparams {
                                        gravity = Gravity.CENTER_VERTICAL
                                        marginEnd = dip(16)
                                    }.let { mOrderDay = it }

                                    textView {
                                        textSize = 16f
                                        background = null
                                        hintTextColor = Color.rgb(138, 138, 138)
                                        textColor = Color.rgb(52, 52, 52)
                                        gravity = Gravity.END
                                    }.lparams {
                                        gravity = Gravity.CENTER_VERTICAL
                                        marginEnd = dip(50)
                                    }.let { mOrderTime = it }

                                }.lparams(matchParent, dip(56))

                                // Hidden 206dp frame; both pickers fill it fully and overlap, so
                                // which one shows is set by their visibility.
                                frameLayout {
                                    visibility = View.GONE

                                    // Holo light spinners with the side calendar turned off so the
                                    // picker fits in 206dp.
                                    themedDatePicker(android.R.style.Theme_Holo_Light) {
                                        calendarViewShown = false
                                    }.lparams(matchParent, matchParent).let { mOrderDatePicker = it }

                                    themedTimePicker(android.R.style.Theme_Holo_Light) {
                                        // Shows hours 0 to 23 without an AM/PM selector.
                                        setIs24HourView(true)
                                    }.lparams(matchParent, matchParent).let { mOrderTimePicker = it }

                                }.lparams(matchParent, dip(206)).let { mOrderDateLayout = it }


                                view {
                                    backgroundColor = Color.rgb(235, 235, 235)
                                }.lparams(matchParent, dip(1))

                            }
                        }

                    }

                    // No visibility is set, so this panel is visible from the start and covers the
                    // hidden second panel.
                    mTicket1Layout = verticalLayout {
                        scrollView {
                            isFillViewport = true
                            isVerticalScrollBarEnabled = false

                            verticalLayout {
                                // 날짜 범위
                                linearLayout {
                                    leftPadding = dip(24)
                                    rightPadding = dip(16)

                                    imageView {
                                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                                        imageResource = R.drawable.clock
                                    }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16) }

                                    // Start date text with a grey hint colour; the "~" text and
                                    // the end date follow it in the same row.
                                    textView {
                                        textSize = 16f
                                        textColor = Color.rgb(52, 52, 52)
                                        hintTextColor = Color.rgb(138, 138, 138)
                                        singleLine = true
                                        ellipsize = TextUtils.TruncateAt.END
                                    }.lparams(wrapContent, wrapContent) {
                                        gravity = Gravity.CENTER_VERTICAL
                                    }.let { mStartDate = it }

                                    textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        singleLine = true
                                        ellipsize = TextUtils.TruncateAt.END
                                        text = "~"
                                    }.lparams(wrapContent, wrapContent) {
                                        gravity = Gravity.CENTER_VERTICAL
                                        marginStart = dip(16)
                                        marginEnd = dip(16)
                                    }.let { mDateSeparate = it }

                                    textView {
                                        textSize = 16f
                                        textColor = Color.rgb(52, 52, 52)
                                        hintTextColor = Color.rgb(138, 138, 138)
                                        singleLine = true
                                        ellipsize = TextUtils.TruncateAt.END
                                    }.lparams(wrapContent, wrapContent) {
                                        gravity = Gravity.CENTER_VERTICAL
                                    }.let { mEndDate = it }

                                }.lparams(matchParent, dip(56))


                                // Hidden 206dp frame in which the start and end date pickers
                                // overlap, like the order date frame.
                                frameLayout {
                                    visibility = View.GONE

                                    themedDatePicker(android.R.style.Theme_Holo_Light) {
                                        calendarViewShown = false
                                    }.lparams(matchParent, matchParent).let { mStartDatePicker = it }

                                    themedDatePicker(android.R.style.Theme_Holo_Light) {
                                        calendarViewShown = false
                                    }.lparams(matchParent, matchParent).let { mEndDatePicker = it }

                                }.lparams(matchParent, dip(206)).let { mDateLayout = it }


                                view {
                                    backgroundColor = Color.rgb(235, 235, 235)
                                }.lparams(matchParent, dip(1))

                                // 잔여 횟수
                                verticalLayout {
                                    linearLayout {
                                        leftPadding = dip(24)
                                        rightPadding = dip(16)

                                        imageView {
                                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                                            imageResource = R.drawable.remaining_count
                                        }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16) }

                                        textView {
                                            textSize = 16f
                                            textColor = Color.rgb(52, 52, 52)
                                            hintResource = R.string.user_account_ticket_remain_title_label
                                            hintTextColor = Color.rgb(138, 138, 138)
                                            singleLine = true
                                            ellipsize = TextUtils.TruncateAt.END
                                            // Keeps the same string resource id as the hint in the
                                            // tag, so the label's resource id can be read back
                                            // from the view.
                                            tag = R.string.user_account_ticket_remain_title_label
                                        }.lparams(wrapContent, wrapContent) {
                                            gravity = Gravity.CENTER_VERTICAL
                                        }.let { mRemainCountTitle = it }

                                        // Remaining count entry, digits only, in the same
                                        // background-free style as the payment fields.
                                        editText {
                                            textSize = 16f
                                            background = null
                                            padding = dip(0)
                                            ellipsize = TextUtils.TruncateAt.END
                                            textColor = Color.rgb(52, 52, 52)
                                            hintTextColor = Color.rgb(138, 138, 138)
                                            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                            gravity = Gravity.CENTER_VERTICAL or Gravity.END
                                        }.lparams(0, matchParent) { weight = 1f }.let { mRemainCount = it }

                                    }.lparams(matchParent, dip(56))

                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(matchParent, dip(1))
                                }.lparams(matchParent, dip(57)).let { mRemainCountLayout = it }


                                // 최대 횟수
                                verticalLayout {
                                    linearLayout {
                                        leftPadding = dip(24)
                                        rightPadding = dip(16)

                                        imageView {
                                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                                            imageResource = R.drawable.all_count
                                        }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16) }

                                        textView {
                                            textSize = 16f
                                            textColor = Color.rgb(52, 52, 52)
                                            hintResource = R.string.user_account_ticket_max_title_label
                                            hintTextColor = Color.rgb(138, 138, 138)
                                            singleLine = true
                                            ellipsize = TextUtils.TruncateAt.END
                                            tag = R.string.user_account_ticket_max_title_label
                                        }.lparams(wrapContent, wrapContent) {
                                            gravity = Gravity.CENTER_VERTICAL
                                        }.let { mMaxCountTitle = it }

                                        // Maximum count entry, digits only, filling the row after
                                        // its label through weight 1.
                                        editText {
                                            textSize = 16f
                                            background = null
                                            padding = dip(0)
                                            ellipsize = TextUtils.TruncateAt.END
                                            textColor = Color.rgb(52, 52, 52)
                                            hintTextColor = Color.rgb(138, 138, 138)
                                            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                            gravity = Gravity.CENTER_VERTICAL or Gravity.END
                                        }.lparams(0, matchParent) { weight = 1f }.let { mMaxCount = it }

                                    }.lparams(matchParent, dip(56))

                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(matchParent, dip(1))

                                }.lparams(matchParent, dip(57)).let { mMaxCountLayout = it }

                                // 취소 횟수
                                verticalLayout {
                                    linearLayout {
                                        leftPadding = dip(24)
                                        rightPadding = dip(16)

                                        imageView {
                                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                                            imageResource = R.drawable.cancel_count
                                        }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16) }

                                        textView {
                                            textSize = 16f
                                            textColor = Color.rgb(52, 52, 52)
                                            hintResource = R.string.user_account_ticket_cancel_title_label
                                            hintTextColor = Color.rgb(138, 138, 138)
                                            singleLine = true
                                            ellipsize = TextUtils.TruncateAt.END
                                            tag = R.string.user_account_ticket_cancel_title_label
                                        }.lparams(wrapContent, wrapContent) {
                                            gravity = Gravity.CENTER_VERTICAL
                                        }.let { mCancelCountTitle = it }

                                        // Cancel count entry, digits only, the last count field
                                        // before the family row.
                                        editText {
                                            textSize = 16f
                                            background = null
                                            padding = dip(0)
                                            ellipsize = TextUtils.TruncateAt.END
                                            textColor = Color.rgb(52, 52, 52)
                                            hintTextColor = Color.rgb(138, 138, 138)
                                            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                            gravity = Gravity.CENTER_VERTICAL or Gravity.END
                                        }.lparams(0, matchParent) { weight = 1f }.let { mCancelCount = it }

                                    }.lparams(matchParent, dip(56))

                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(matchParent, dip(1))

                                }.lparams(matchParent, dip(57)).let { mCancelCountLayout = it }


                                // 가족
                                linearLayout {
                                    leftPadding = dip(24)
                                    rightPadding = dip(16)

                                    imageView {
                                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                                        imageResource = R.drawable.ticket
                                    }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16) }

                                    textView {
                                        textSize = 16f
                                        textColor = Color.rgb(52, 52, 52)
                                        hintResource = R.string.user_account_ticket_family_title_label
                                        hintTextColor = Color.rgb(138, 138, 138)
                                        singleLine = true
                                        ellipsize = TextUtils.TruncateAt.END
                                        tag = R.string.user_account_ticket_family_title_label
                                    }.lparams(0, wrapContent) {
                                        weight = 1f
                                        gravity = Gravity.CENTER_VERTICAL
                                    }.let { mFamilyTitle = it }

                                    // Switch with default styling, 24dp tall and vertically
                                    // centred at the end of the row.
                                    switch {

                                    }.lparams(wrapContent, dip(24)) { gravity = Gravity.CENTER_VERTICAL }.let { mFamily = it }

                                }.lparams(matchParent, dip(56))

                                view {
                                    backgroundColor = Color.rgb(235, 235, 235)
                                }.lparams(matchParent, dip(1))

                                // 매니저 설정
                                verticalLayout {
                                    // Row of height 0 with weight 1, so it gets 56dp of its 57dp
                                    // section after the divider; the right arrow icon marks it as
                                    // a link row.
                                    linearLayout {
                                        imageView {
                                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                                            imageResource = R.drawable.staff
                                        }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL; leftMargin = dip(24); rightMargin = dip(16) }

                                        textView {
                                            textSize = 16f
                                            textColor = Color.rgb(52, 52, 52)
                                            hintResource = R.string.ticket_manager_label
                                            hintTextColor = Color.rgb(138, 138, 138)
                                            // Tagged with the same string resource id as its hint,
                                            // like the count labels.
                                            tag = R.string.ticket_manager_label
                                        }.lparams(0, wrapContent) {
                                            weight = 1f
                                            gravity = Gravity.CENTER_VERTICAL
                                        }.let { mManager = it }

                                        imageView {
                                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                                            imageResource = R.drawable.right
                                        }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16) }
                                    }.lparams(matchParent, 0) {
                                        weight = 1f
                                    }

                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(matchParent, dip(1))

                                }.lparams(matchParent, dip(57)).let { mManagerButton = it }

                            }
                        }
                    }

                }.lparams(matchParent, 0) {
                    // Zero height with weight 1 gives the panel frame all the height left under
                    // the header and the summary strip.
                    weight = 1.0f

                }

            }.lparams(matchParent, matchParent) {
                // Leaves 72dp free at the bottom: the 40dp button bar plus its 16dp margin above
                // and below.
                bottomMargin = dip(72)
            }


            // Bottom button bar stacked over the root frame; gravity BOTTOM pins it to the lower
            // edge, inside the space the content column leaves free.
            linearLayout {
                textView {
                    backgroundResource = R.drawable.button_background_blue_thin
                    textColor = Color.rgb(100, 174, 255)
                    textSize = 16f
                    typeface = BaseUtil.defaultTypeface
                    gravity = Gravity.CENTER
                    setOnClickListener {
                        // Prev goes through the same backButtonClick as the header arrow.
                        it.onTicket2BackClick()

                    }
                    textResource = R.string.label_prev

                }.lparams(0, matchParent) {
                    weight = 1f
                    // Each button keeps 4.5dp on its inner side, leaving a 9dp gap between them.
                    rightMargin = dip(4.5f)
                }


                textView {
                    backgroundResource = R.drawable.button_background_blue_fill
                    textColor = Color.WHITE
                    textSize = 16f
                    typeface = BaseUtil.defaultTypeface
                    gravity = Gravity.CENTER
                    textResource = R.string.label_next

                }.lparams(0, matchParent) {
                    weight = 1f
                    leftMargin = dip(4.5f)
                }.let { mDone = it }


            }.lparams(matchParent, dip(40)) {
                margin = dip(16)
                gravity = Gravity.BOTTOM
            }

        }

    }

    /**
     * Ignores its receiver and hands over to backButtonClick; onTicket2BackClick does the same.
     */
    private fun View.onBackClick() {
        backButtonClick()
    }

    /**
     * Steps the period down by one only while option 2 is checked, and never below 2. Example: 3
     * goes to 2; at 2, or with option 1 checked, a click changes nothing.
     */
    private fun View.onCardPeriodMinusClick() {
        var period = cardPeriod
        if (period > 2 && mCardOption2.isChecked) {
            period--
            cardPeriod = period
        }
    }

    /**
     * Steps the period up by one while option 2 is checked, with no upper bound. Example: 2 goes
     * to 3 and updates both tags and the shown text through the setter.
     */
    private fun View.onCardPeriodPlusClick() {
        var period = cardPeriod
        if (!mCardOption2.isChecked) return
        period++
        cardPeriod = period
    }

    /**
     * Shared handler for both card options. Both buttons are cleared first and the clicked one is
     * checked again, which keeps exactly one checked without a RadioGroup.
     */
    private fun View.onCardOptionSelected() {
        mCardOption1.isChecked = false
        mCardOption2.isChecked = false

        // The cast holds because this handler is attached only to the two radio buttons.
        with(this as RadioButton) {
            isChecked = true
            // Views use identity for equality, so this branch tells the two buttons apart by
            // instance.
            when (this) {
                mCardOption1 -> {
                    // Option 1 pins the card tag to 1, greys the period controls and removes their
                    // tint.
                    mCard.tag = 1
                    mCardOption1Title.textColor = Color.rgb(52, 52, 52)
                    mCardOption2Title.textColor = Color.rgb(138, 138, 138)
                    mCardPeriodValue.textColor = Color.rgb(138, 138, 138)
                    mCardPeriodMinus.colorFilter = null
                    mCardPeriodPlus.colorFilter = null
                }
                else -> {
                    // Restores the period last set for option 2, since the cardPeriod setter keeps it in
                    // mCardPeriodValue.tag while option 1 overrides mCard.tag with 1.
                    mCard.tag = mCardPeriodValue.tag
                    // Option 2 darkens the period label and value and tints the minus and plus
                    // icons blue.
                    mCardOption1Title.textColor = Color.rgb(138, 138, 138)
                    mCardOption2Title.textColor = Color.rgb(52, 52, 52)
                    mCardPeriodValue.textColor = Color.rgb(52, 52, 52)
                    mCardPeriodMinus.setColorFilter(Color.rgb(100, 174, 255))
                    mCardPeriodPlus.setColorFilter(Color.rgb(100, 174, 255))
                }
            }
        }
    }

    /**
     * Visibility of the period block alone decides the direction; the arrow icon is swapped to
     * match each time.
     */
    private fun View.onCardPeriodToggle() {
        if (mCardPeriod.visibility == View.VISIBLE) {
            mCardPeriod.visibility = View.GONE
            mCardExpand.imageResource = R.drawable.up
        } else {
            mCardPeriod.visibility = View.VISIBLE
            mCardExpand.imageResource = R.drawable.down
        }
    }

    /**
     * Reached from the bottom prev button; same path as the header arrow.
     */
    private fun View.onTicket2BackClick() {
        backButtonClick()
    }

    /**
     * Reads the three payment fields, shows their sum in mPrice and copies the amounts into data.
     * With calculatingUnpaid true it also stores a new unpaid amount on data; a null data still
     * updates the display but stores nothing.
     */
    fun updatePrice(data: Ticket?, calculatingUnpaid: Boolean = true) {
        // Commas are stripped before parsing, so "12,000" reads as 12000. An unchecked box gives
        // 0, and an empty field or one with digits beyond the Int range throws
        // NumberFormatException, which is printed and counted as 0.
        val cash = try {
            if (mCashCheck.isChecked) mCash.text.toString().replace(",", "").toInt() else 0
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            0
        }
        val card = try {
            if (mCardCheck.isChecked) mCard.text.toString().replace(",", "").toInt() else 0
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            0
        }
        val transper = try {
            if (mTransperCheck.isChecked) mTransper.text.toString().replace(",", "").toInt() else 0
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            0
        }
        // Example: cash 10000 checked, card 20000 checked and transfer 5000 unchecked give a price
        // of 30000.
        val price = cash + card + transper

        // Any sum above 0 darkens the total row; a sum of 0 leaves it grey.
        if (price > 0) {
            mPriceTitle.textColor = Color.rgb(52, 52, 52)
            mPrice.textColor = Color.rgb(52, 52, 52)
        } else {
            mPriceTitle.textColor = Color.rgb(138, 138, 138)
            mPrice.textColor = Color.rgb(138, 138, 138)
        }
        // Formats the sum with BaseUtil.getDecimalString and places it into the price label's
        // format string.
        mPrice.text = activity.getString(R.string.user_account_ticket_price_label).format(BaseUtil.getDecimalString(price))

        // With calculatingUnpaid false, data.unpaid keeps whatever value it already had.
        if (calculatingUnpaid) {
            // Discounted ticket price minus the amount paid, never below zero
            var unpaid = (mPrice.tag as Int) - (mPrice.tag as Int * ((data?.discount ?: 0).toFloat() / 100)).toInt() - price
            // Example: tag 50000, discount 10 and payments 30000 give 50000 - 5000 - 30000 =
            // 15000; payments of 60000 would give -15000, set to 0 here. The discount share is
            // truncated, so a tag of 9999 at 15 percent takes off 1499.
            if (unpaid < 0) unpaid = 0
            // Written only to data; the mUnpaid field's text is left as it is.
            data?.unpaid = unpaid
        }
        // The amounts are stored even when a box is unchecked, as 0, so data always matches what
        // was summed.
        data?.cash = cash
        data?.card = card
        data?.transper = transper
    }

    /**
     * Backed by mCardPeriodValue.tag, read with a cast to Int, so it can be read only after
     * createView has assigned it. The setter also copies the period into mCard.tag and shows it
     * through the period label's format string.
     */
    var cardPeriod: Int
        get() = mCardPeriodValue.tag as Int
        set(period) {
            mCard.tag = period
            mCardPeriodValue.tag = period
            mCardPeriodValue.text = activity.getString(R.string.user_account_ticket_card_period_value_label).format(period)
        }

    /**
     * Closes the second panel if it is showing and puts the next label back on mDone; otherwise
     * passes the press to the activity. Either way it then hides the keyboard, which requires the
     * activity to be a BaseActivity.
     */
    private fun backButtonClick() {
        if (mTicket2Layout.visibility == View.VISIBLE) {
            menuExitAnimation(mTicket2Layout)
            mDone.textResource = R.string.label_next
        } else {
            // Reached only when the second panel is not visible, so the first panel's back press
            // leaves the screen.
            activity.onBackPressed()
        }
        (activity as BaseActivity).hideKeyboard()
    }

    /**
     * Slides the first panel out to the left and enterView in from the right, both over 300ms. The
     * lock on this instance and the isAnimation flag make a call made during a running slide
     * return at once; the flag clears only when enterView's slide ends.
     */
    @Synchronized fun menuEnterAnimation(enterView: View) {
        if (isAnimation) return
        isAnimation = true

        // Moves the first panel left by its own width. Example: with a width of 1080px it goes
        // from 0 to -1080.
        mTicket1Layout.animate().apply {
            duration = 300
            translationXBy(-mTicket1Layout.measuredWidth.toFloat())
            interpolator = DecelerateInterpolator()
            start()
        }
        // Made visible before measuring; a view that was GONE can still report a width of 0 at
        // this point.
        enterView.visibility = View.VISIBLE
        // Reads the width in a posted runnable, after the visibility change has had a chance to be
        // laid out. The view starts one width to the right (1080px in the example) and moves back
        // by that width to 0.
        enterView.post {
            enterView.translationX = enterView.measuredWidth.toFloat()
            enterView.animate().apply {
                duration = 300
                translationXBy(-enterView.measuredWidth.toFloat())
                interpolator = DecelerateInterpolator()
                // Only when the incoming slide ends is the first panel hidden and the flag
                // cleared; until then both panels are on screen.
                withEndAction {
                    mTicket1Layout.visibility = View.GONE
                    isAnimation = false
                }
                start()
            }
        }
    }

    /**
     * Reverse of menuEnterAnimation: exitView slides right by its width while the first panel
     * comes back from the left, both over 300ms, guarded by the same lock and flag.
     */
    @Synchronized private fun menuExitAnimation(exitView: View) {
        if (isAnimation) return
        isAnimation = true

        exitView.animate().apply {
            duration = 300
            // Moves exitView right by its width, from 0 to 1080 in the 1080px example.
            translationXBy(exitView.measuredWidth.toFloat())
            interpolator = DecelerateInterpolator()
            start()
        }

        // Shown again before its slide so it can be measured; it was set to GONE at the end of the
        // enter slide.
        mTicket1Layout.visibility = View.VISIBLE
        mTicket1Layout.post {
            // Set explicitly to one width to the left, -1080 in the example, then moved right by
            // the same width back to 0, so it returns to 0 whatever translation it was left with.
            mTicket1Layout.translationX = -mTicket1Layout.measuredWidth.toFloat()
            mTicket1Layout.animate().apply {
                duration = 300
                translationXBy(mTicket1Layout.measuredWidth.toFloat())
                interpolator = DecelerateInterpolator()
                withEndAction {
                    // exitView is hidden and the flag cleared only once the first panel has fully
                    // slid back.
                    exitView.visibility = View.GONE
                    isAnimation = false
                }
                start()
            }
        }
    }
}
