package kr.privovio.manager.anko.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import kr.privovio.manager.R
import kr.privovio.manager.activity.BaseActivity
import kr.privovio.manager.data.Ticket
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource

class TicketUI(private val activity: Activity) : AnkoComponent<Context> {

    private var isAnimation = false

    private lateinit var mTicket1Layout: View
    lateinit var mCard: EditText
    private lateinit var mCardPeriodMinus: ImageView
    private lateinit var mCardPeriodValue: TextView
    private lateinit var mCardPeriodPlus: ImageView
    private lateinit var mCardOption1Title: TextView
    private lateinit var mCardOption2Title: TextView
    private lateinit var mPriceTitle: TextView

    private fun View.onBackClick() {
        backButtonClick()
    }

    private fun View.onCardPeriodMinusClick() {
        var period = mCard.tag as Int
        // With option 2 checked the period never drops below 2; with option 1 the buttons do
        // nothing.
        if (period > 2 && mCardOption2.isChecked) {
            period--
            setCardPeriod(period)
        }
    }

    private fun View.onCardPeriodPlusClick() {
        var period = mCard.tag as Int
        // There is no upper bound on the period.
        if (!mCardOption2.isChecked) return
        period++
        setCardPeriod(period)
    }

    private fun View.onCardOptionSelected() {
        mCardOption1.isChecked = false
        mCardOption2.isChecked = false

        // Callers must be RadioButtons. Both options are cleared first so that only this one ends
        // up checked.
        with(this as RadioButton) {
            isChecked = true
            when (this) {
                mCardOption1 -> {
                    mCard.tag = 1
                    mCardOption1Title.textColor = Color.rgb(52, 52, 52)
                    mCardOption2Title.textColor = Color.rgb(138, 138, 138)
                    mCardPeriodValue.textColor = Color.rgb(138, 138, 138)
                    mCardPeriodMinus.colorFilter = null
                    mCardPeriodPlus.colorFilter = null
                }
                else -> {
                    // Restores the period last set for option 2, since setCardPeriod keeps it in
                    // mCardPeriodValue.tag while option 1 overrides mCard.tag with 1.
                    mCard.tag = mCardPeriodValue.tag
                    mCardOption1Title.textColor = Color.rgb(138, 138, 138)
                    mCardOption2Title.textColor = Color.rgb(52, 52, 52)
                    mCardPeriodValue.textColor = Color.rgb(52, 52, 52)
                    // The period controls are tinted only while option 2 is active.
                    mCardPeriodMinus.setColorFilter(Color.rgb(100, 174, 255))
                    mCardPeriodPlus.setColorFilter(Color.rgb(100, 174, 255))
                }
            }
        }
    }

    private fun View.onCardPeriodToggle() {
        if (mCardPeriod.visibility == View.VISIBLE) {
            mCardPeriod.visibility = View.GONE
            mCardExpand.imageResource = R.drawable.up
        } else {
            mCardPeriod.visibility = View.VISIBLE
            mCardExpand.imageResource = R.drawable.down
        }
    }

    private fun View.onTicket2BackClick() {
        backButtonClick()
    }

    fun updatePrice(data: Ticket?, calculatingUnpaid: Boolean = true) {
        val cash = try {
            // Commas are stripped so that "10,000" parses. Unparseable text counts as 0, and so
            // does an unchecked method.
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
        val price = cash + card + transper

        if (price > 0) {
            mPriceTitle.textColor = Color.rgb(52, 52, 52)
            mPrice.textColor = Color.rgb(52, 52, 52)
        } else {
            mPriceTitle.textColor = Color.rgb(138, 138, 138)
            mPrice.textColor = Color.rgb(138, 138, 138)
        }
        mPrice.text = activity.getString(R.string.user_account_ticket_price_label).format(BaseUtil.getDecimalString(price))

        // With a tag of 100000, a discount of 10 and 50000 paid: 100000 - 10000 - 50000 = 40000
        // unpaid. The discount share is truncated toward zero.
        if (calculatingUnpaid) {
            // Discounted ticket price minus the amount paid, never below zero
            var unpaid = (mPrice.tag as Int) - (mPrice.tag as Int * ((data?.discount ?: 0).toFloat() / 100)).toInt() - price
            if (unpaid < 0) unpaid = 0
            data?.unpaid = unpaid
        }
        // The amounts are stored even when calculatingUnpaid is false; only unpaid is left
        // untouched.
        data?.cash = cash
        data?.card = card
        data?.transper = transper
    }

    fun setCardPeriod(period: Int) {
        mCard.tag = period
        mCardPeriodValue.tag = period
        mCardPeriodValue.text = activity.getString(R.string.user_account_ticket_card_period_value_label).format(period)
    }

    private fun backButtonClick() {
        // When the second page is showing, back returns to the first page and restores the "next"
        // label instead of leaving the activity.
        if (mTicket2Layout.visibility == View.VISIBLE) {
            menuExitAnimation(mTicket2Layout)
            mDone.textResource = R.string.label_next
        } else {
            activity.onBackPressed()
        }
        (activity as BaseActivity).hideKeyboard()
    }

    @Synchronized fun menuEnterAnimation(enterView: View) {
        // Taps during a running transition are dropped. The flag is cleared only in the end action
        // of the incoming view.
        if (isAnimation) return
        isAnimation = true

        mTicket1Layout.animate().apply {
            duration = 300
            translationXBy(-mTicket1Layout.measuredWidth.toFloat())
            interpolator = DecelerateInterpolator()
            start()
        }
        enterView.visibility = View.VISIBLE
        // The view was GONE, so its width is 0 until the next layout pass; posting waits for a
        // real measuredWidth.
        enterView.post {
            enterView.translationX = enterView.measuredWidth.toFloat()
            enterView.animate().apply {
                duration = 300
                translationXBy(-enterView.measuredWidth.toFloat())
                interpolator = DecelerateInterpolator()
                withEndAction {
                    // The first page is hidden only after the slide finishes, so it stays visible
                    // while moving out.
                    mTicket1Layout.visibility = View.GONE
                    isAnimation = false
                }
                start()
            }
        }
    }

    @Synchronized private fun menuExitAnimation(exitView: View) {
        if (isAnimation) return
        isAnimation = true

        exitView.animate().apply {
            duration = 300
            translationXBy(exitView.measuredWidth.toFloat())
            interpolator = DecelerateInterpolator()
            start()
        }

        mTicket1Layout.visibility = View.VISIBLE
        mTicket1Layout.post {
            mTicket1Layout.translationX = -mTicket1Layout.measuredWidth.toFloat()
            mTicket1Layout.animate().apply {
                duration = 300
                translationXBy(mTicket1Layout.measuredWidth.toFloat())
                interpolator = DecelerateInterpolator()
                withEndAction {
                    exitView.visibility = View.GONE
                    isAnimation = false
                }
                start()
            }
        }
    }
}
