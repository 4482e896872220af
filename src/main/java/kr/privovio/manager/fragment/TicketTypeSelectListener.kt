/*
 * Handles a pick in the class-type bottom sheet. optionType and options are parallel lists, so
 * selectIndex chooses both the type code and the label shown on the button. The ticket list is
 * then refiltered and the sheet is closed.
 */
package kr.privovio.manager.fragment

import android.app.Dialog

import kr.privovio.manager.widget.BottomSelectDialog

class TicketTypeSelectListener(private val fragment: TicketsFragment, private val optionType: List<String?>,
                               private val options: List<Int>) : BottomSelectDialog.OnSelectListener {
    override fun onSelect(dialog: Dialog, selectIndex: Int) {
        fragment.mAnkoUI.setFilterButton(fragment.mAnkoUI.mTypeButton, optionType[selectIndex], fragment.getString(options[selectIndex]))
        fragment.updateFilterLecture()

        dialog.onBackPressed()
    }
}
