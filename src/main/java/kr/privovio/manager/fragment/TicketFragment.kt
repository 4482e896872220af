/*
 * Runs a two-step screen that creates or edits a ticket. The ticket and the page mode sit in
 * static companion fields, so newInstance must run before the fragment's view is built. initUI
 * copies that ticket into the TicketUI views and then attaches listeners, and each listener writes
 * the user's edits straight back into the same Ticket object. The first press of Done reveals the
 * payment page. The second press either updates the UserViewModel's local ticket list or sends an
 * add or edit request, depending on whether a user is selected. Grey text marks an untouched
 * placeholder, and dark text marks a value that has been set.
 */
package kr.privovio.manager.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kr.privovio.manager.R
import kr.privovio.manager.anko.view.TicketUI
import kr.privovio.manager.data.ManagerInfo
import kr.privovio.manager.data.Ticket
import kr.privovio.manager.data.TicketInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource

/**
 * Every view is read and written through mAnkoUI, and every edit is stored into the shared
 * companion mTicket rather than into a field of this instance.
 */
class TicketFragment : BaseFragment() {
    companion object {
        /**
         * Decides between hints and real values and picks the Done behaviour; a null value takes
         * the same branches as Modify, because every check compares against Create.
         */
        var mType: PageType? = null
        /**
         * Static, so it outlives any single fragment instance; initUI reads it without a null
         * check, which means newInstance has to set it first.
         */
        lateinit var mTicket: Ticket

        /**
         * Stores a clone of the ticket, so the caller's object is not edited until Done hands the
         * clone back. The fragment enters sliding from the end edge and exits toward the start
         * edge.
         */
        fun newInstance(ticket: Ticket, type: PageType): TicketFragment {
            mTicket = ticket.clone()
            mType = type

            return TicketFragment().apply {
                enterTransition = BaseFragment.createTransitionAnimation(Slide(Gravity.END))
                exitTransition = BaseFragment.createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    /**
     * Create shows the ticket's dates as hints in grey placeholder text, while Modify shows them
     * as real values and swaps in the modify titles.
     */
    enum class PageType {
        Create,
        Modify
    }

    lateinit var mAnkoUI : TicketUI
    /**
     * initUI replaces this list with mTicket.staffs itself by cast, not by copy, so changes to one
     * are seen by the other.
     */
    var mManagerInfos = arrayListOf<ManagerInfo>()
    /**
     * Read by the discount watcher; whenever it is false, the next discount change is only
     * normalised and does not reset the payment amounts.
     */
    var mIsInputDiscount = true

    /**
     * The view model is created before the Anko UI is built, and the finished UI is kept in
     * mAnkoUI.
     */
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()

        mAnkoUI = setAnko(TicketUI(requireActivity())) as TicketUI
    }

    /**
     * Inflates nothing and returns the base class's mView.
     */
    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?): View? {
        return mView
    }

    /**
     * initUI runs here, after onCreate has built mAnkoUI and the fragment is attached to its
     * activity.
     */
    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initUI()
    }

    /**
     * The UserViewModel is obtained with this fragment as owner, and it also holds the lists that
     * Done edits.
     */
    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(UserViewModel::class.java)
        mViewModel?.let {
            // Registered as a lifecycle observer, so the view model receives this fragment's
            // lifecycle events.
            lifecycle.addObserver(it)
        }
    }

    /**
     * Fills every view from mTicket first and only then attaches the listeners. Because of that
     * order, the setText and isChecked calls made during filling do not fire the watchers that
     * reset payments or recompute prices.
     */
    private fun initUI() {
        context?.let { ctx ->
            // 이용권 정보 초기화

            val type = TicketInfo.getType(mTicket.type)
            val classType = TicketInfo.getClassType(mTicket.classType)

            // The header image, type summary, name and sub-info come from TicketInfo helpers, with
            // a 0 passed for each nullable count or limit that is missing.
            mAnkoUI.mTicketImage.imageResource = TicketInfo.getMinicardImageRes(classType)
            mAnkoUI.mTicketInfo.text = TicketInfo.getTypeString(ctx, type, classType, mTicket.maxTrainee, mTicket.autoCoupon ?: 0, mTicket.weekLimit ?: 0, mTicket.monthLimit ?: 0)
            mAnkoUI.mTicketName.text = mTicket.title
            mAnkoUI.mTicketCount.text = TicketInfo.getSubInfoString(ctx, type, mTicket.availableCount ?: 0, mTicket.changeLimit ?: 0, 0, mTicket.maxCount ?: 0, mTicket.period)

            // Only runs when the ticket has a start date; without one the start picker is never
            // initialised and has no listener.
            mTicket.startDate?.let { date ->
                val calendar = Calendar.getInstance()
                calendar.time = date
                if (mType == PageType.Create) {
                    mAnkoUI.mStartDate.hint = BaseUtil.getDateFormatString(calendar.time, "yyyy. M. d.")
                } else {
                    updateDate(mAnkoUI.mStartDate, calendar.time)
                }

                // The picker's month is zero-based like Calendar.MONTH, so values pass through
                // unchanged. Each pick mutates the captured calendar, stores the new startDate and
                // then recomputes the end date.
                mAnkoUI.mStartDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) { _, year, month, day ->
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, month)
                    calendar.set(Calendar.DAY_OF_MONTH, day)

                    mTicket.startDate = calendar.time
                    mAnkoUI.mDateSeparate.textColor = Color.rgb(52, 52, 52)

                    updateDate(mAnkoUI.mStartDate, calendar.time)

                    // The end date is the start date plus period minus one day, so that both ends
                    // are counted. For example, a start of 1 March with a period of 30 gives 30
                    // March. The end picker is moved to match the new end date.
                    val endDate = Calendar.getInstance()
                    endDate.set(Calendar.YEAR, year)
                    endDate.set(Calendar.MONTH, month)
                    endDate.set(Calendar.DAY_OF_MONTH, day)
                    endDate.add(Calendar.DAY_OF_YEAR, (mTicket.period ?: 0) - 1)
                    mTicket.endDate = endDate.time
                    // mTicket.endDate has just been set, so the start picker's upper bound becomes
                    // the computed end date.
                    mAnkoUI.mStartDatePicker.maxDate = mTicket.endDate?.time ?: BaseUtil.getServerTime(context).time
                    updateDate(mAnkoUI.mEndDate, endDate.time)
                    mAnkoUI.mEndDatePicker.updateDate(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH))
                }
            }

            // Same pattern as the start date; picking a new end date does not move the start date.
            mTicket.endDate?.let { date ->
                val calendar = Calendar.getInstance()
                calendar.time = date
                if (mType == PageType.Create) {
                    mAnkoUI.mEndDate.hint = BaseUtil.getDateFormatString(calendar.time, "yyyy. M. d.")
                } else {
                    updateDate(mAnkoUI.mEndDate, calendar.time)
                }

                mAnkoUI.mEndDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) { _, year, month, day ->
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, month)
                    calendar.set(Calendar.DAY_OF_MONTH, day)

                    mTicket.endDate = calendar.time
                    mAnkoUI.mDateSeparate.textColor = Color.rgb(52, 52, 52)

                    updateDate(mAnkoUI.mEndDate, calendar.time)
                    // Keeps the end picker from going before the start date, or before the server
                    // time when no start date is set.
                    mAnkoUI.mEndDatePicker.minDate = mTicket.startDate?.time ?: BaseUtil.getServerTime(context).time
                }
            }

            mTicket.orderDate?.let { date ->
                val calendar = Calendar.getInstance()
                calendar.time = date
                if (mType == PageType.Create) {
                    mAnkoUI.mOrderDay.hint = BaseUtil.getDateFormatString(calendar.time, "yyyy. M. d.")
                    mAnkoUI.mOrderTime.hint = BaseUtil.getDateFormatString(calendar.time, "HH:mm")
                } else {
                    mAnkoUI.mOrderDateTitle.textResource = R.string.user_account_ticket_orderdate_title_label
                    updateDate(mAnkoUI.mOrderDay, calendar.time)
                    mAnkoUI.mOrderTime.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mOrderTime.text = BaseUtil.getDateFormatString(calendar.time, "HH:mm")
                }

                // The date listener here and the time listener below capture the same calendar. A
                // date picked after a time keeps that hour and minute, and a time picked after a
                // date keeps that day.
                mAnkoUI.mOrderDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) { _, year, month, day ->
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, month)
                    calendar.set(Calendar.DAY_OF_MONTH, day)

                    mTicket.orderDate = calendar.time
                    updateDate(mAnkoUI.mOrderDay, calendar.time)
                }

                // The time picker is preset to the stored order time before its listener is
                // attached.
                mAnkoUI.mOrderTimePicker.currentHour = calendar.get(Calendar.HOUR_OF_DAY)
                mAnkoUI.mOrderTimePicker.currentMinute = calendar.get(Calendar.MINUTE)

                // The label is formatted from the picker's current values, while hour and minute
                // are written into the shared calendar that becomes orderDate.
                mAnkoUI.mOrderTimePicker.setOnTimeChangedListener { _, hour, minute ->
                    mAnkoUI.mOrderTime.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mOrderTime.text = String.format(getString(R.string.user_account_time_format), mAnkoUI.mOrderTimePicker.currentHour, mAnkoUI.mOrderTimePicker.currentMinute)
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    calendar.set(Calendar.MINUTE, minute)

                    mTicket.orderDate = calendar.time
                }
            }

            // In Create mode the counts are shown in grey as placeholders. The count watchers turn
            // them dark once they are edited.
            if (mType == PageType.Create) {
                mAnkoUI.mRemainCount.setText((mTicket.currentCount ?: 0).toString())
                mAnkoUI.mRemainCount.textColor = Color.rgb(138, 138, 138)
                mAnkoUI.mMaxCount.setText((mTicket.maxCount ?: 0).toString())
                mAnkoUI.mMaxCount.textColor = Color.rgb(138, 138, 138)
                mAnkoUI.mCancelCount.setText((mTicket.cancelCount ?: 0).toString())
                mAnkoUI.mCancelCount.textColor = Color.rgb(138, 138, 138)
            } else {
                // In Modify mode the titles switch to their modify strings, the values are shown
                // in dark text and the shared flag becomes visible.
                mAnkoUI.mTitle.textResource = R.string.user_account_ticket_modify_title_label

                mAnkoUI.mDateSeparate.textColor = Color.rgb(52, 52, 52)

                mAnkoUI.mRemainCountTitle.textResource = R.string.user_account_ticket_remain_title_label
                mAnkoUI.mMaxCountTitle.textResource = R.string.user_account_ticket_max_title_label
                mAnkoUI.mCancelCountTitle.textResource = R.string.user_account_ticket_cancel_title_label
                mAnkoUI.mRemainCount.setText((mTicket.currentCount ?: 0).toString())
                mAnkoUI.mMaxCount.setText((mTicket.maxCount ?: 0).toString())
                mAnkoUI.mCancelCount.setText((mTicket.cancelCount ?: 0).toString())

                mAnkoUI.mFamilyTitle.textResource = R.string.user_account_ticket_family_title_label
                mAnkoUI.mFamily.isChecked = mTicket.isShared ?: false
            }

            // Count-based types (Times, Etc) show the three count rows, Period hides them, and any
            // other type leaves them as the layout built them.
            when (type) {
                TicketInfo.Type.Times, TicketInfo.Type.Etc -> {
                    mAnkoUI.mMaxCountLayout.visibility = View.VISIBLE
                    mAnkoUI.mRemainCountLayout.visibility = View.VISIBLE
                    mAnkoUI.mCancelCountLayout.visibility = View.VISIBLE
                }

                TicketInfo.Type.Period -> {
                    mAnkoUI.mMaxCountLayout.visibility = View.GONE
                    mAnkoUI.mRemainCountLayout.visibility = View.GONE
                    mAnkoUI.mCancelCountLayout.visibility = View.GONE
                }

                else -> {
                }
            }

            // Builds the staff label by formatting each name with a string resource and joining
            // them with ", ". With two staff members that gives "fmt(A), fmt(B)". An empty list
            // leaves the label unchanged.
            if (mTicket.staffs.isNotEmpty()) {
                var managerText = ""
                mManagerInfos = mTicket.staffs as ArrayList<ManagerInfo>
                mManagerInfos.forEachIndexed { index, staff ->
                    if (index > 0) {
                        managerText += ", "
                    }
                    managerText += String.format(getString(R.string.user_detail_history_staff_label), staff.name)
                }

                mAnkoUI.mManager.text = managerText
            }

            // Card payment covers both "card" and "mixed". The amount is shown, and clicking a
            // radio option selects lump-sum or installment.
            if (mTicket.orderMethod?.contentEquals("card") == true || mTicket.orderMethod?.contentEquals("mixed") == true) {
                mAnkoUI.mCardCheck.isChecked = true
                mAnkoUI.mCardPeriod.visibility = View.VISIBLE
                mAnkoUI.mCardExpand.imageResource = R.drawable.down
                mAnkoUI.mCardTitle.textColor = Color.rgb(52, 52, 52)
                mAnkoUI.mCardSub.textColor = Color.rgb(52, 52, 52)
                mAnkoUI.mCard.textColor = Color.rgb(52, 52, 52)
                mAnkoUI.mCard.setText(BaseUtil.getDecimalString(mTicket.card))

                // A missing cardPeriod counts as 1, so it selects lump-sum. Installment is chosen
                // only for 2 or more, and that number is copied into the UI's cardPeriod.
                if ((mTicket.cardPeriod ?: 1) > 1) {
                    mAnkoUI.mCardOption2.performClick()
                    mAnkoUI.cardPeriod = mTicket.cardPeriod ?: 2
                } else {
                    mAnkoUI.mCardOption1.performClick()
                }
            }

            // For "cash" or "mixed", cash and transfer are ticked separately, and each only when
            // its stored amount is above zero.
            if (mTicket.orderMethod?.contentEquals("cash") == true || mTicket.orderMethod?.contentEquals("mixed") == true) {
                if ((mTicket.cash ?: 0) > 0) {
                    mAnkoUI.mCashCheck.isChecked = true
                    mAnkoUI.mCashTitle.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mCashSub.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mCash.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mCash.setText(BaseUtil.getDecimalString(mTicket.cash))
                }

                if ((mTicket.transper ?: 0) > 0) {
                    mAnkoUI.mTransperCheck.isChecked = true
                    mAnkoUI.mTransperTitle.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mTransperSub.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mTransper.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mTransper.setText(BaseUtil.getDecimalString(mTicket.transper))
                }
            }

            // The discount text is set before its watcher exists, so loading the ticket does not
            // overwrite the card, cash, transfer or unpaid amounts.
            mAnkoUI.mDiscount.setText(BaseUtil.getDecimalString(mTicket.discount))
            mAnkoUI.mPrice.tag = mTicket.price
            mAnkoUI.mActualPrice.text = ctx.getString(R.string.user_account_ticket_price_label).format(BaseUtil.getDecimalString(mTicket.price))
            // The original price is kept in the price view's tag. The unpaid field is redrawn
            // after updatePrice has run.
            mAnkoUI.updatePrice(mTicket, false)
            mAnkoUI.mUnpaid.setText(BaseUtil.getDecimalString(mTicket.unpaid))

            // 이벤트 리스너 설정

            mAnkoUI.mCardCheck.setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked) {
                    mAnkoUI.mCardPeriod.visibility = View.GONE
                    mAnkoUI.mCardExpand.imageResource = R.drawable.up
                    mAnkoUI.mCash.clearFocus()
                    mAnkoUI.mTransper.clearFocus()

                    mAnkoUI.mCardTitle.textColor = Color.rgb(138, 138, 138)
                    mAnkoUI.mCardSub.textColor = Color.rgb(138, 138, 138)
                    mAnkoUI.mCard.textColor = Color.rgb(138, 138, 138)
                } else {
                    mAnkoUI.mCardPeriod.visibility = View.VISIBLE
                    mAnkoUI.mCardExpand.imageResource = R.drawable.down

                    if (mAnkoUI.mTicket2Layout.visibility == View.VISIBLE) {
                        mAnkoUI.mCard.requestFocus()
                    }

                    mAnkoUI.mCardTitle.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mCardSub.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mCard.textColor = Color.rgb(52, 52, 52)
                }

                // Every card toggle recomputes prices through updatePrice and then redraws unpaid
                // from mTicket.unpaid. The cash and transfer listeners below end the same way.
                mAnkoUI.updatePrice(mTicket)
                mAnkoUI.mUnpaid.setText(BaseUtil.getDecimalString(mTicket.unpaid))
            }

            // Unticking clears focus from the cash and transfer fields and greys the cash row.
            // Ticking focuses the cash field only while the payment page is visible.
            mAnkoUI.mCashCheck.setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked) {
                    mAnkoUI.mCash.clearFocus()
                    mAnkoUI.mTransper.clearFocus()

                    mAnkoUI.mCashTitle.textColor = Color.rgb(138, 138, 138)
                    mAnkoUI.mCashSub.textColor = Color.rgb(138, 138, 138)
                    mAnkoUI.mCash.textColor = Color.rgb(138, 138, 138)
                } else {
                    if (mAnkoUI.mTicket2Layout.visibility == View.VISIBLE) {
                        mAnkoUI.mCash.requestFocus()
                    }

                    mAnkoUI.mCashTitle.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mCashSub.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mCash.textColor = Color.rgb(52, 52, 52)
                }

                mAnkoUI.updatePrice(mTicket)
                mAnkoUI.mUnpaid.setText(BaseUtil.getDecimalString(mTicket.unpaid))
            }

            // Same pattern for bank transfer; focus is requested only when the payment page is
            // visible.
            mAnkoUI.mTransperCheck.setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked) {
                    mAnkoUI.mTransper.clearFocus()
                    mAnkoUI.mTransper.clearFocus()

                    mAnkoUI.mTransperTitle.textColor = Color.rgb(138, 138, 138)
                    mAnkoUI.mTransperSub.textColor = Color.rgb(138, 138, 138)
                    mAnkoUI.mTransper.textColor = Color.rgb(138, 138, 138)
                } else {
                    if (mAnkoUI.mTicket2Layout.visibility == View.VISIBLE) {
                        mAnkoUI.mTransper.requestFocus()
                    }

                    mAnkoUI.mTransperTitle.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mTransperSub.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mTransper.textColor = Color.rgb(52, 52, 52)
                }

                mAnkoUI.updatePrice(mTicket)
                mAnkoUI.mUnpaid.setText(BaseUtil.getDecimalString(mTicket.unpaid))
            }
        }

        // Each tap cycles the date area. When it is hidden, the start picker opens; when the end
        // picker is showing, the view switches to the start picker; when the start picker is
        // already showing, the area closes.
        setOnClick(mAnkoUI.mStartDate) {
            hideKeyboard()
            when {
                mAnkoUI.mDateLayout.visibility == View.GONE -> {
                    mAnkoUI.mDateLayout.visibility = View.VISIBLE
                    mAnkoUI.mStartDatePicker.visibility = View.VISIBLE
                    mAnkoUI.mEndDatePicker.visibility = View.GONE
                }

                mAnkoUI.mEndDatePicker.visibility == View.VISIBLE -> {
                    mAnkoUI.mStartDatePicker.visibility = View.VISIBLE
                    mAnkoUI.mEndDatePicker.visibility = View.GONE
                }

                else -> {
                    mAnkoUI.mDateLayout.visibility = View.GONE
                }
            }

            // In Create mode, opening the start picker turns the hint into a real value, using the
            // ticket's start date or now if none is set.
            if (mType == PageType.Create && mAnkoUI.mStartDatePicker.visibility == View.VISIBLE) {
                mAnkoUI.mDateSeparate.textColor = Color.rgb(52, 52, 52)
                updateDate(mAnkoUI.mStartDate, mTicket.startDate ?: Date())
            }
        }

        // Mirror of the start-date cycle, with the end picker in the start picker's place.
        setOnClick(mAnkoUI.mEndDate) {
            hideKeyboard()
            when {
                mAnkoUI.mDateLayout.visibility == View.GONE -> {
                    mAnkoUI.mDateLayout.visibility = View.VISIBLE
                    mAnkoUI.mStartDatePicker.visibility = View.GONE
                    mAnkoUI.mEndDatePicker.visibility = View.VISIBLE
                }

                mAnkoUI.mStartDatePicker.visibility == View.VISIBLE -> {
                    mAnkoUI.mStartDatePicker.visibility = View.GONE
                    mAnkoUI.mEndDatePicker.visibility = View.VISIBLE
                }

                else -> {
                    mAnkoUI.mDateLayout.visibility = View.GONE
                }
            }

            if (mType == PageType.Create && mAnkoUI.mEndDatePicker.visibility == View.VISIBLE) {
                mAnkoUI.mDateSeparate.textColor = Color.rgb(52, 52, 52)
                updateDate(mAnkoUI.mEndDate, mTicket.endDate ?: Date())
            }
        }

        // Posting the selection lets it run after the framework has placed the cursor for the
        // focus change, so the cursor ends up after the last character.
        val onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.post {
                    (v as EditText).setSelection(v.text.length)
                }
            }
        }

        // Same cursor-to-end move for taps on a field that already has focus.
        val onClickListener = View.OnClickListener { v : View ->
            v.post {
                (v as EditText).setSelection(v.text.length)
            }
        }

        // 이용회수

        // 현재 이용회수
        mAnkoUI.mRemainCount.onFocusChangeListener = onFocusChangeListener
        // The remaining, max and cancel count fields share these two listeners.
        mAnkoUI.mRemainCount.setOnClickListener(onClickListener)

        // Only afterTextChanged does work, and it relies on setEditTextValue to normalise the text
        // and return the parsed count.
        mAnkoUI.mRemainCount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {

            }

            override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {

            }

            override fun afterTextChanged(s : Editable) {
                mAnkoUI.mRemainCount.textColor = Color.rgb(52, 52, 52)
                // Each title view's tag must hold an Int string resource id, because the title is
                // reset from it on every edit.
                mAnkoUI.mRemainCountTitle.textResource = mAnkoUI.mRemainCountTitle.tag as Int
                mTicket.currentCount = setEditTextValue(mAnkoUI.mRemainCount, s, false)

                // Raising the remaining count above the max copies the same text into the max
                // field, and when that rewrites the max field its own watcher stores maxCount. For
                // example, with a max of 10, typing 12 here makes the max 12 as well.
                if ((mTicket.currentCount ?: 0) > (mTicket.maxCount ?: 0)) {
                    setEditTextValue(mAnkoUI.mMaxCount, s, false)
                }
            }
        })

        // 최대 이용회수
        mAnkoUI.mMaxCount.onFocusChangeListener = onFocusChangeListener
        mAnkoUI.mMaxCount.setOnClickListener(onClickListener)

        mAnkoUI.mMaxCount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {
            }

            override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {
            }

            override fun afterTextChanged(s : Editable) {
                mAnkoUI.mMaxCount.textColor = Color.rgb(52, 52, 52)
                mAnkoUI.mMaxCountTitle.textResource = mAnkoUI.mMaxCountTitle.tag as Int
                mTicket.maxCount = setEditTextValue(mAnkoUI.mMaxCount, s, false)

                // The reverse rule: lowering the max below the remaining count pulls the remaining
                // count down. With a remaining count of 8, setting the max to 5 makes both 5.
                if ((mTicket.currentCount ?: 0) > (mTicket.maxCount ?: 0)) {
                    setEditTextValue(mAnkoUI.mRemainCount, s, false)
                }
            }
        })

        // 취소 수
        mAnkoUI.mCancelCount.onFocusChangeListener = onFocusChangeListener
        mAnkoUI.mCancelCount.setOnClickListener(onClickListener)

        // The cancel count has no cross-field rule and is only stored.
        mAnkoUI.mCancelCount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {

            }

            override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {

            }

            override fun afterTextChanged(s : Editable) {
                mAnkoUI.mCancelCount.textColor = Color.rgb(52, 52, 52)
                mAnkoUI.mCancelCountTitle.textResource = mAnkoUI.mCancelCountTitle.tag as Int
                mTicket.cancelCount = setEditTextValue(mAnkoUI.mCancelCount, s, false)
            }
        })

        // Restores the title from its tag and stores the shared flag directly on the ticket.
        mAnkoUI.mFamily.setOnCheckedChangeListener { _, isChecked ->
            mAnkoUI.mFamilyTitle.textResource = mAnkoUI.mFamilyTitle.tag as Int
            mTicket.isShared = isChecked
        }

        // Opens staff selection. The current selection is passed through a LectureViewModel
        // obtained with this fragment as owner, and TicketStaffSelectListener receives the result.
        setOnClick(mAnkoUI.mManagerButton) {
            val lectureViewModel = ViewModelProviders.of(this@TicketFragment, ViewModelFactory(this@TicketFragment)).get(LectureViewModel::class.java)
            lectureViewModel.selectManagerInfos.postValue(mManagerInfos)

            addFragment(fragmentManager, R.id.activity_framelayout_content, LectureManagerFragment.newInstance(LectureManagerFragment.PageType.Ticket, TicketStaffSelectListener(this@TicketFragment)), LectureManagerFragment::class.java.name)
        }

        // 할인

        mAnkoUI.mDiscount.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // Alongside the cursor move, focusing the discount field turns its row dark.
                view.post {
                    (view as EditText).setSelection(view.text.length)

                    mAnkoUI.mDiscountTitle.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mDiscountSub.textColor = Color.rgb(52, 52, 52)
                    mAnkoUI.mDiscount.textColor = Color.rgb(52, 52, 52)
                }
            }
        }

        // 할인
        mAnkoUI.mDiscount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {
            }

            override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {

            }

            // A discount of d percent sets the card amount to price minus the truncated product
            // price × d / 100 and zeroes cash, transfer and unpaid. For example, a price of 50000
            // with 10 gives 45000.
            override fun afterTextChanged(s : Editable) {
                if (mIsInputDiscount) {
                    val discount = setEditTextValue(mAnkoUI.mDiscount, s, true)
                    val originalPrice = mTicket.price ?: 0
                    val actualPrice = originalPrice - (originalPrice * (discount / 100f)).toInt()

                    mTicket.discount = discount
                    mTicket.card = actualPrice
                    mTicket.cash = 0
                    mTicket.transper = 0
                    mTicket.unpaid = 0

                    // mTicket is updated before the cash and transfer boxes are unticked. Their
                    // listeners then run updatePrice against the amounts that were just reset.
                    mAnkoUI.mCard.setText(BaseUtil.getDecimalString(mTicket.card))
                    mAnkoUI.mCashCheck.isChecked = false
                    mAnkoUI.mCash.setText(BaseUtil.getDecimalString(mTicket.cash))
                    mAnkoUI.mTransperCheck.isChecked = false
                    mAnkoUI.mTransper.setText(BaseUtil.getDecimalString(mTicket.transper))
                    mAnkoUI.mUnpaid.setText(BaseUtil.getDecimalString(mTicket.unpaid))
                } else {
                    // When the flag is false, the text is only normalised, and the flag is then
                    // set back to true so that only this one change skips the recalculation.
                    setEditTextValue(mAnkoUI.mDiscount, s, true)
                    mIsInputDiscount = true
                }
            }
        })

        // 금액
        mAnkoUI.mCash.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // Focusing the cash field ticks the cash box, which fires its listener. The card
                // and transfer fields below do the same for their own boxes.
                view.post {
                    (view as EditText).setSelection(view.text.length)
                    mAnkoUI.mCashCheck.isChecked = true
                }
            }
        }

        // The cash, card, transfer and unpaid fields each get a TicketAmountTextWatcher, which
        // holds a reference to this fragment.
        addTextWatcher(mAnkoUI.mCash)

        // 금액
        mAnkoUI.mCard.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                view.post {
                    (view as EditText).setSelection(view.text.length)
                    mAnkoUI.mCardCheck.isChecked = true
                }
            }
        }

        addTextWatcher(mAnkoUI.mCard)

        // 금액
        mAnkoUI.mTransper.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                view.post {
                    (view as EditText).setSelection(view.text.length)
                    mAnkoUI.mTransperCheck.isChecked = true
                }
            }
        }

        addTextWatcher(mAnkoUI.mTransper)

        // Unpaid has no checkbox, so it uses only the shared cursor-to-end focus listener.
        mAnkoUI.mUnpaid.onFocusChangeListener = onFocusChangeListener
        addTextWatcher(mAnkoUI.mUnpaid)

        // Same three-state cycle as the dates, shared between the order date and order time
        // pickers.
        setOnClick(mAnkoUI.mOrderDay) {
            hideKeyboard()
            if (mAnkoUI.mOrderDateLayout.visibility == View.GONE) {
                mAnkoUI.mOrderDateLayout.visibility = View.VISIBLE
                mAnkoUI.mOrderDatePicker.visibility = View.VISIBLE
                mAnkoUI.mOrderTimePicker.visibility = View.GONE

                // The 100 ms delay lets the pickers that have just become visible be laid out
                // before the scroll jumps to the bottom.
                mAnkoUI.mTicket2Scroll.postDelayed({
                    mAnkoUI.mTicket2Scroll.fullScroll(View.FOCUS_DOWN)
                }, 100)
            } else {
                if (mAnkoUI.mOrderTimePicker.visibility == View.VISIBLE) {
                    mAnkoUI.mOrderDatePicker.visibility = View.VISIBLE
                    mAnkoUI.mOrderTimePicker.visibility = View.GONE
                } else {
                    mAnkoUI.mOrderDateLayout.visibility = View.GONE
                }
            }

            // In Create mode, opening the date picker fills the order day with the ticket's order
            // date or now, and switches the title label.
            if (mType == PageType.Create && mAnkoUI.mOrderDatePicker.visibility == View.VISIBLE) {
                mAnkoUI.mOrderDateTitle.textResource = R.string.user_account_ticket_orderdate_title_label
                updateDate(mAnkoUI.mOrderDay, mTicket.orderDate ?: Date())
            }
        }

        // Mirror of the order-day cycle. Opening the time picker in Create mode writes the
        // picker's current time into the label.
        setOnClick(mAnkoUI.mOrderTime) {
            hideKeyboard()
            if (mAnkoUI.mOrderDateLayout.visibility == View.GONE) {
                mAnkoUI.mOrderDateLayout.visibility = View.VISIBLE
                mAnkoUI.mOrderDatePicker.visibility = View.GONE
                mAnkoUI.mOrderTimePicker.visibility = View.VISIBLE

                mAnkoUI.mTicket2Scroll.postDelayed({
                    mAnkoUI.mTicket2Scroll.fullScroll(View.FOCUS_DOWN)
                }, 100)
            } else {
                if (mAnkoUI.mOrderDatePicker.visibility == View.VISIBLE) {
                    mAnkoUI.mOrderDatePicker.visibility = View.GONE
                    mAnkoUI.mOrderTimePicker.visibility = View.VISIBLE
                } else {
                    mAnkoUI.mOrderDateLayout.visibility = View.GONE
                }
            }

            if (mType == PageType.Create && mAnkoUI.mOrderTimePicker.visibility == View.VISIBLE) {
                mAnkoUI.mOrderDateTitle.textResource = R.string.user_account_ticket_orderdate_title_label
                mAnkoUI.mOrderTime.textColor = Color.rgb(52, 52, 52)
                mAnkoUI.mOrderTime.text = String.format(getString(R.string.user_account_time_format), mAnkoUI.mOrderTimePicker.currentHour, mAnkoUI.mOrderTimePicker.currentMinute)
            }
        }

        // Two-step action. While the payment page is hidden it is revealed; once it is visible,
        // the payment choices are written to mTicket and the ticket is committed.
        setOnClick(mAnkoUI.mDone) {
            hideKeyboard()

            logd("click done")
            if (mAnkoUI.mTicket2Layout.visibility == View.VISIBLE) {
                // Cash or transfer together with card gives "mixed", cash or transfer alone gives
                // "cash", and anything else gives "card", including no box ticked at all.
                mTicket.orderMethod = when {
                    (mAnkoUI.mCashCheck.isChecked || mAnkoUI.mTransperCheck.isChecked) && mAnkoUI.mCardCheck.isChecked -> "mixed"
                    mAnkoUI.mCashCheck.isChecked || mAnkoUI.mTransperCheck.isChecked -> "cash"
                    else -> "card"
                }

                when {
                    // If neither card option is selected, cardPeriod keeps its stored value.
                    mAnkoUI.mCardOption1.isChecked -> { // 일시불
                        mTicket.cardPeriod = 1
                    }

                    mAnkoUI.mCardOption2.isChecked -> { // 할부
                        mTicket.cardPeriod = mAnkoUI.cardPeriod
                    }
                }

                // With no selected user, the ticket is written into the view model's
                // accountTickets list in place and the same list is posted again. Create appends
                // the ticket; Modify replaces the entry with a matching id and leaves the list
                // unchanged when no id matches.
                if ((mViewModel as UserViewModel).selectUserInfo.value == null) {
                    val tickets = (mViewModel as UserViewModel).accountTickets.value as ArrayList<Ticket>?
                    if (mType == PageType.Create) {
                        // On this Create path onBackPressed is called here and once more after the
                        // post below.
                        tickets?.add(mTicket)
                        activity?.onBackPressed()
                    } else {
                        // The lazy property only defers the search. An index of -1, whether from
                        // no match or a null list, skips the replacement.
                        val ticketIndex by lazy {
                            tickets?.indexOfFirst { it.id == mTicket.id } ?: -1
                        }

                        if (ticketIndex >= 0) {
                            tickets?.set(ticketIndex, mTicket)
                        }
                    }

                    (mViewModel as UserViewModel).accountTickets.postValue(tickets)
                    activity?.onBackPressed()
                } else {
                    // With a selected user the ticket goes to the server. Create and Modify each
                    // use their own completion listener, and both listeners receive this fragment.
                    if (mType == PageType.Create) {
                        (mViewModel as UserViewModel).requestAddTicket(activity, mTicket, TicketDoneTwoBackListener(this@TicketFragment))
                    } else {
                        (mViewModel as UserViewModel).requestEditTicket(activity, mTicket, TicketDoneOneBackListener(this@TicketFragment))
                    }
                }
            } else {
                // Before the payment page is shown, focus is cleared from each amount field in a
                // posted call, and the button text switches to the completion label.
                mAnkoUI.mDiscount.post { mAnkoUI.mDiscount.clearFocus() }
                mAnkoUI.mCash.post { mAnkoUI.mCash.clearFocus() }
                mAnkoUI.mCard.post { mAnkoUI.mCard.clearFocus() }
                mAnkoUI.mTransper.post { mAnkoUI.mTransper.clearFocus() }

                mAnkoUI.mDone.textResource = R.string.label_complete
                mAnkoUI.menuEnterAnimation(mAnkoUI.mTicket2Layout)
            }
        }
    }

    /**
     * The amount-field watcher lives in its own class and receives the field and this fragment.
     */
    private fun addTextWatcher(et: EditText) {
        et.addTextChangedListener(TicketAmountTextWatcher(et, this))
    }

    /**
     * Commas are removed before parsing. Empty text gives 0, and any other unparseable text,
     * including numbers beyond Int range, gives Int.MAX_VALUE, which setEditTextValue then clamps.
     */
    private fun getSafeInt(value: String): Int {
        return try {
            value.replace(",", "").toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            if (value.isEmpty()) 0 else Int.MAX_VALUE
        }
    }

    /**
     * Normalises the field's text and returns its integer value. Calling setText here re-enters
     * the same watcher. The tag holds the last accepted value, so the second pass sees value ==
     * tag and stops. Decimal mode formats with BaseUtil.getDecimalString, while count fields show
     * plain digits.
     */
    fun setEditTextValue(editText: EditText, s: Editable, isDecimal: Boolean): Int {
        val valueString = s.toString()
        var value = getSafeInt(valueString)

        if (s.isNotEmpty()) {
            when {
                // The cap is 1,000,000,000. "3000000000" does not fit in an Int, so getSafeInt
                // gives Int.MAX_VALUE and the field is rewritten to the capped value.
                value > 1000000000 -> {
                    editText.setText(BaseUtil.getDecimalString(1000000000))
                    editText.setSelection(editText.text.length)
                    editText.tag = 1000000000
                    value = 1000000000
                }

                // A leading zero is dropped. "05" becomes the display text for 5, and the cursor
                // moves only when the text without the zero is shorter than the display text. The
                // tag is not updated here, so the re-entered pass takes the next branch.
                s.startsWith("0") && s.length > 1 -> {
                    val displayText = BaseUtil.getDecimalString(value)
                    val cursorOffset = displayText?.length ?: 0

                    val result = s.subSequence(1, s.length)
                    val oldTextLength = result.toString().length

                    editText.setText(displayText)
                    if (oldTextLength < cursorOffset) {
                        editText.setSelection(oldTextLength)
                    }
                }

                // Zero is left as typed. Any other value that differs from the tag is stored in
                // the tag and rewritten in its display form, with the cursor at the end.
                value != 0 && (editText.tag != value) -> {
                    editText.tag = value

                    if (isDecimal) {
                        val displayText = BaseUtil.getDecimalString(value)
                        editText.setText(displayText)
                        if (displayText != null) {
                            editText.setSelection(displayText.length)
                        }
                    } else {
                        editText.setText(value.toString())
                        editText.setSelection(value.toString().length)
                    }
                }
            }
        } else {
            // An empty field becomes 0, so the next digit typed produces a leading-zero string
            // that the branch above handles.
            editText.setText(BaseUtil.getDecimalString(0))
            editText.setSelection(1)
            value = 0
        }

        return value
    }

    /**
     * Dark text marks the date as set, and every date field uses the same "yyyy. M. d." pattern.
     */
    private fun updateDate(tv : TextView, date : Date) {
        tv.textColor = Color.rgb(52, 52, 52)
        tv.text = BaseUtil.getDateFormatString(date, "yyyy. M. d.")
    }
}
