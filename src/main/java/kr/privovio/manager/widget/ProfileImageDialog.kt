/*
 * Shows a profile-picture menu over a transparent window, letting the user take a photo, pick an
 * image or, when enabled, go back to the default picture. Screen metrics and the target ImageView
 * go to the Anko UI, and chosen actions go to a listener set through setOnButtonClickListener. The
 * listener is called with safe access, so it may be left unset. Each action, and a tap on the
 * content area, closes through onBackPressed.
 */
package kr.privovio.manager.widget

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import kr.privovio.manager.anko.custom.ProfileImageDialogUI

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.windowManager

class ProfileImageDialog(val ctx: Context, val parent : ImageView, private val isDefault : Boolean, private val isShowDefaultMenu : Boolean) : AlertDialog(ctx, android.R.style.Theme_Material_Light_Dialog_Alert) {

    private lateinit var mAnkoUI  : ProfileImageDialogUI
    /**
     * When null, the buttons still close the dialog but notify no one.
     */
    private var mButtonClickListener : OnButtonClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The display metrics are read here so that the UI is built with the current screen size.
        val displayMetrics = DisplayMetrics()
        ctx.windowManager.defaultDisplay.getMetrics(displayMetrics)

        mAnkoUI = ProfileImageDialogUI(displayMetrics, parent, isShowDefaultMenu)

        setContentView(mAnkoUI.createView(AnkoContext.create(context)))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        mAnkoUI.mContent.setOnClickListener{
            onBackPressed()
        }

        mAnkoUI.mSelectImage.setOnClickListener{
            mButtonClickListener?.onSelectImage()
            onBackPressed()
        }

        mAnkoUI.mTakePicture.setOnClickListener{
            mButtonClickListener?.onTakePicture()
            onBackPressed()
        }

        // When the picture is already the default, that option is dimmed to 0.3 alpha and tapping
        // it does nothing, not even closing the dialog. With isShowDefaultMenu false, the option
        // is removed from the layout entirely.
        if (isShowDefaultMenu) {
            if (isDefault) {
                mAnkoUI.mDefault.alpha = 0.3f
            } else {
                mAnkoUI.mDefault.alpha = 1f
            }

            mAnkoUI.mDefault.setOnClickListener {
                if (!isDefault) {
                    mButtonClickListener?.onDefault()
                    onBackPressed()
                }
            }
        } else {
            mAnkoUI.mDefault.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        mAnkoUI.hidePopup(this)
    }

    fun setOnButtonClickListener(listener : OnButtonClickListener) {
        mButtonClickListener = listener
    }

    interface OnButtonClickListener {
        fun onTakePicture()
        fun onSelectImage()
        fun onDefault()
    }
}
