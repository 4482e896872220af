package kr.privovio.manager.anko.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import org.jetbrains.anko.AnkoComponent

// View references for the ticket screen; the hosting activity is passed in.
class TicketUI(val activity: Activity) : AnkoComponent<Context> {

    /**
     * Each lateinit view must be assigned before it is first read; an earlier read throws
     * UninitializedPropertyAccessException, so touch these only once the layout has set them.
     */
    lateinit var mTitle : TextView
    lateinit var mBack: View
    lateinit var mDone : TextView

    lateinit var mTicketImage : ImageView
    lateinit var mTicketName: TextView
    lateinit var mTicketCount: TextView

    private lateinit var mTicket1Layout: View

    lateinit var mCardExpand: ImageView
    lateinit var mCardTitle: TextView
    lateinit var mCardSub : TextView
    lateinit var mCardPeriod: View
    lateinit var mCard: EditText

    lateinit var mCash: EditText
    lateinit var mCashTitle: TextView
    lateinit var mCashSub: TextView

    lateinit var mTransper: EditText
    lateinit var mTransperTitle: TextView
    lateinit var mTransperSub: TextView

    lateinit var mUnpaid: EditText
    private lateinit var mUnpaidTitle: TextView
    private lateinit var mUnpaidSub: TextView

    lateinit var mDiscount: EditText
    lateinit var mDiscountTitle: TextView
    lateinit var mDiscountSub: TextView

    lateinit var mActualPrice : TextView
    lateinit var mPrice: TextView
    private lateinit var mPriceTitle: TextView

    lateinit var mTicketInfo: TextView

    /**
     * Unlike the views, this flag needs no assignment before use and starts as false.
     */
    private var isAnimation = false
    lateinit var mTicket2Layout : View
    lateinit var mTicket2Scroll: ScrollView

    lateinit var mManager: TextView
    lateinit var mManagerButton: View

    private lateinit var mCardPeriodMinus: ImageView
    private lateinit var mCardPeriodValue: TextView
    private lateinit var mCardPeriodPlus: ImageView

    lateinit var mFamily: Switch
    lateinit var mFamilyTitle: TextView

    lateinit var mOrderDay: TextView
    lateinit var mOrderTime: TextView

    lateinit var mOrderDateLayout: View
    lateinit var mOrderDateTitle: TextView
    /**
     * DatePicker months are zero-based, so March reads back as 2. The same applies to the start
     * and end pickers below.
     */
    lateinit var mOrderDatePicker: DatePicker
    /**
     * TimePicker reports hours as 0–23 even when it shows a 12-hour clock.
     */
    lateinit var mOrderTimePicker: TimePicker

    lateinit var mDateLayout: View
    lateinit var mDateSeparate: TextView

    lateinit var mStartDate: TextView
    lateinit var mStartDatePicker: DatePicker

    lateinit var mEndDate: TextView
    lateinit var mEndDatePicker: DatePicker

    lateinit var mMaxCountLayout: View
    lateinit var mMaxCountTitle: TextView
    lateinit var mMaxCount: EditText

    lateinit var mRemainCountLayout: View
    lateinit var mRemainCountTitle: TextView
    lateinit var mRemainCount: EditText

    lateinit var mCancelCountLayout: View
    lateinit var mCancelCountTitle: TextView
    lateinit var mCancelCount: EditText

    lateinit var mCardOption1: RadioButton
    private lateinit var mCardOption1Title: TextView

    lateinit var mCardOption2: RadioButton
    private lateinit var mCardOption2Title: TextView

    /**
     * Each CheckBox holds its own checked state, so several payment boxes can be checked at once.
     */
    lateinit var mCashCheck: CheckBox
    lateinit var mTransperCheck: CheckBox
    lateinit var mCardCheck: CheckBox

}
