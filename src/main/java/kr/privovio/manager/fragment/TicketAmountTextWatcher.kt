/*
 * Keeps the payment amounts of the ticket being edited in step with their text boxes. After each
 * edit, the value returned by TicketFragment's setEditTextValue goes into the matching field of
 * the class-level TicketFragment.mTicket. The price display is then refreshed, and the unpaid box
 * is rewritten from mTicket unless it was the box being edited.
 */
package kr.privovio.manager.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import kr.privovio.manager.util.BaseUtil

class TicketAmountTextWatcher(private val et: EditText, private val fragment: TicketFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        // The when compares views by equality, so a box that is none of the four leaves mTicket
        // unchanged but still refreshes the price.
        when (et) {
            fragment.mAnkoUI.mCash -> TicketFragment.mTicket.cash = fragment.setEditTextValue(et, s, true)
            fragment.mAnkoUI.mCard -> TicketFragment.mTicket.card = fragment.setEditTextValue(et, s, true)
            fragment.mAnkoUI.mTransper -> TicketFragment.mTicket.transper = fragment.setEditTextValue(et, s, true)
            fragment.mAnkoUI.mUnpaid -> TicketFragment.mTicket.unpaid = fragment.setEditTextValue(et, s, true)
        }

        fragment.mAnkoUI.updatePrice(TicketFragment.mTicket, et != fragment.mAnkoUI.mUnpaid)

        // Calling setText on the box that triggered this callback would fire its text watcher
        // again.
        if (et != fragment.mAnkoUI.mUnpaid) {
            fragment.mAnkoUI.mUnpaid.setText(BaseUtil.getDecimalString(TicketFragment.mTicket.unpaid))
        }
    }
}
