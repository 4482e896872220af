/*
 * A themed AlertDialog that lists menu choices through an Anko-built bottom UI, marks the optional
 * current index, and reports the chosen index to the listener.
 */
package kr.privovio.manager.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import kr.privovio.manager.R
import kr.privovio.manager.anko.custom.BottomSelectDialogUI
import org.jetbrains.anko.AnkoContext

class BottomSelectDialog(val ctx: Context, val title : String?, private val menus: List<Any?>, private val currentIndex: Int?, private val listener : BottomSelectDialog.OnSelectListener) : AlertDialog(ctx, R.style.BottomDialogs) {
    private lateinit var mAnkoUI : BottomSelectDialogUI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The UI gets this dialog, so the listener's onSelect receives the dialog and can dismiss
        // it.
        this.also { mAnkoUI =  BottomSelectDialogUI(this, title, menus, currentIndex, listener) }.also { setContentView(mAnkoUI.createView(AnkoContext.create(context))) }
        this.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // The window is stretched to fill the screen in both directions and the dim is removed, so
        // only the custom UI draws.
        this.window?.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT)

    }

    override fun onBackPressed() {

        // Back presses do not call super; closing goes through the UI's hidePopup.
        mAnkoUI.hidePopup(this)
    }

    interface OnSelectListener{
        fun onSelect(dialog: Dialog, selectIndex : Int)
    }
}
