/*
 * A themed AlertDialog that shows a list of accounts through an Anko-built UI and reports add or
 * select actions to an optional listener.
 */
package kr.privovio.manager.widget

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import java.util.ArrayList
import kr.privovio.manager.R
import kr.privovio.manager.anko.custom.AccountListDialogUI
import kr.privovio.manager.data.AccountListInfo
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.windowManager

class AccountListDialog(val ctx: Context, private val accountList: ArrayList<AccountListInfo>, val listener: OnButtonClickListener?) : AlertDialog(ctx, R.style.AccountListDialog) {
    private lateinit var mAnkoUI : AccountListDialogUI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val metrics = DisplayMetrics()
        ctx.windowManager.defaultDisplay.getMetrics(metrics)

        // The UI is built from the screen metrics, the account list, the listener and this dialog,
        // and its view becomes the dialog content; mAnkoUI must be set here before onBackPressed
        // can run.
        this.also { mAnkoUI =  AccountListDialogUI(metrics, accountList, listener, this) }.also { setContentView(mAnkoUI.createView(AnkoContext.create(context))) }
        // Removing the dim and clearing the window background leaves only the custom UI visible.
        this.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        this.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // A tap on the content area follows the same path as the back button.
        mAnkoUI.mContent.setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        // Back presses do not call super; closing is left to the UI's hidePopup.
        mAnkoUI.hidePopup(this)
    }

    interface OnButtonClickListener{
        fun onAddAccount()
        fun onSelectAccount(account : AccountListInfo)
    }
}
