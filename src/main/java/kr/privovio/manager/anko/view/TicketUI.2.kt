package kr.privovio.manager.anko.view

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.TimePicker
import org.jetbrains.anko.AnkoComponent

/**
 * Holds the late-initialized view references used by the ticket layout, each exposed as a property.
 */
class TicketUI : AnkoComponent<Context> {
    /**
     * Each lateinit reference throws UninitializedPropertyAccessException if read before it is
     * assigned, so read these only after the layout has been built.
     */
    lateinit var mOrderDatePicker : DatePicker
    lateinit var mOrderTimePicker : TimePicker
    lateinit var mOrderTime : TextView
    lateinit var mOrderDay : TextView
    lateinit var mOrderDateTitle: TextView
    lateinit var mPrice: TextView
    lateinit var mCard: EditText
    lateinit var mTransper: EditText
    lateinit var mCash: EditText
    lateinit var mUnpaid: EditText
    lateinit var mActualPrice: TextView

    lateinit var mCardCheck: CheckBox
    lateinit var mTransperCheck : CheckBox

    lateinit var mCardTitle : TextView
    lateinit var mCardSub : TextView
    lateinit var mCardExpand : ImageView
    /**
     * Typed as plain View, so only View members are reachable here without a cast.
     */
    lateinit var mCardPeriod : View
    lateinit var mCardOption1 : RadioButton
    lateinit var mCardOption2 : RadioButton

    lateinit var mTransperTitle : TextView
    lateinit var mTransperSub : TextView

    lateinit var mCashSub : TextView
    lateinit var mOrderDateLayout: View
}
