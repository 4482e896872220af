/*
 * Shows a full-screen notice dialog built from an Anko layout for the given notice info, and
 * reports which of its two buttons was tapped to the caller's listener. The view is created in
 * onCreate, so the button wiring and back handling need onCreate to have run first.
 */
package kr.privovio.manager.widget

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

import kr.privovio.manager.R
import kr.privovio.manager.anko.custom.NoticeDialogUI
import kr.privovio.manager.data.ServiceNoticeInfo

import org.jetbrains.anko.AnkoContext

class NoticeDialog(val ctx: Context, val info : ServiceNoticeInfo?, private val listener : OnSelectListener) : AlertDialog(ctx, R.style.BottomDialogs) {
    private lateinit var mAnkoUI : NoticeDialogUI


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mAnkoUI = NoticeDialogUI(this, info)

        setContentView(mAnkoUI.createView(AnkoContext.create(context)))
        // No dimmed backdrop, and the window is stretched to fill the screen in both directions.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)


        // Each button notifies the listener first, then closes through onBackPressed, the same
        // path as the back key.
        mAnkoUI.mReadCheckButton.setOnClickListener {
            listener.onReadCheck()
            onBackPressed()
        }
        mAnkoUI.mShowContentButton.setOnClickListener {
            listener.onShowContent()
            onBackPressed()
        }
    }

    /**
     * Closing is handed to the UI's hidePopup instead of the default dialog handling; mAnkoUI is
     * lateinit, so this throws if called before onCreate.
     */
    override fun onBackPressed() {
        mAnkoUI.hidePopup(this)
    }

    interface OnSelectListener {
        fun onReadCheck()
        fun onShowContent()
    }
}
