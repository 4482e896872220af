/*
 * Builds a full-screen overlay that holds a small card with three text rows for choosing a profile
 * image, and animates that card in and out. createView sizes the root to the display and places
 * the card near the container of the given ImageView. The card's offsets depend on
 * showDefaultMenu. The card scales up from its top-left corner as soon as it is built. hidePopup
 * reverses that scale and dismisses the dialog only after the animation ends, so createView must
 * run before hidePopup.
 */
package kr.privovio.manager.anko.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.cardview.widget.CardView

import kr.privovio.manager.R

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class ProfileImageDialogUI constructor(
        private val metrics : DisplayMetrics,
        private val parentView : ImageView,
        private val showDefaultMenu : Boolean
) : AnkoComponent<Context> {
    /**
     * All lateinit views are assigned inside createView and throw if read before it has run; only
     * mChooser stays private, while the three rows are exposed to callers.
     */
    lateinit var mContent: View
    private lateinit var mChooser: View
    lateinit var mSelectImage: View
    lateinit var mTakePicture: View
    lateinit var mDefault: View

    override fun createView(ui: AnkoContext<Context>): View {
        return with(ui) {
            frameLayout {
                mContent = this
                // The root takes the display's pixel size, so the card's margins act as offsets
                // within a screen-sized area.
                lparams(metrics.widthPixels, metrics.heightPixels)
                mChooser = ankoView({ CardView(it) }, theme = 0) {

                    radius = dip(4).toFloat()

                    /* The popup is placed differently depending on whether the default menu is shown */
                    if(showDefaultMenu) {
                        lparams(dip(169), dip(160)) {
                            // The offsets come from the left and top of the ImageView's parent, in
                            // that parent's own container coordinates. For example, a parent left
                            // of 100 px on a density-2 screen gives 100 + 60 = 160 px.
                            leftMargin = (parentView.parent as View).left + dip(30)
                            topMargin = (parentView.parent as View).top - dip(30)
                        }
                    } else {
                        // Without the default menu, the width wraps the rows and the left margin
                        // is a fixed 40 dp, so only the vertical position follows the parent.
                        lparams(wrapContent, dip(112)) {
                            leftMargin = dip(40)
                            topMargin = (parentView.parent as View).top + dip(20)
                        }
                    }

                    // With scale zero and pivot at (0, 0), the card grows out of its top-left
                    // corner over 200 ms, decelerating toward full size.
                    scaleX = 0f
                    scaleY = 0f
                    pivotX = 0f
                    pivotY = 0f
                    animate()
                            .setDuration(200)
                            .scaleY(1f)
                            .scaleX(1f)
                            .setInterpolator(DecelerateInterpolator())
                            .start()

                    verticalLayout {

                        /*
                        ** Select a profile image.
                        */
                        mSelectImage = textView {
                            textSize = 16f
                            textColor = Color.rgb(52, 58, 64)
                            gravity = Gravity.CENTER_VERTICAL
                            setPadding(dip(17), 0, dip(17), 0)
                            setText(R.string.profile_select_image)
                        }.lparams(matchParent, dip(48))

                        /*
                        ** Take a profile image by camera.
                        */
                        mTakePicture = textView {
                            textSize = 16f
                            textColor = Color.rgb(52, 58, 64)
                            gravity = Gravity.CENTER_VERTICAL
                            setPadding(dip(17), 0, dip(17), 0)
                            setText(R.string.profile_take_picture)
                        }.lparams(matchParent, dip(48))

                        /*
                        ** Set default profile image.
                        */
                        mDefault = textView {
                            textSize = 16f
                            textColor = Color.rgb(52, 58, 64)
                            // This row is always drawn at 30% opacity, whichever layout mode was
                            // chosen.
                            alpha = 0.3f
                            gravity = Gravity.CENTER_VERTICAL
                            setPadding(dip(17), 0, dip(17), 0)
                            setText(R.string.profile_default_image)
                        }.lparams(matchParent, dip(48))
                    }.lparams(wrapContent, wrapContent) {
                        /*
                        ** Align this view center to vertical.
                        */
                        gravity = Gravity.CENTER_VERTICAL
                    }
                }
            }
        }
    }

    /**
     * The dismissal runs in the end action, so the 200 ms shrink toward the top-left pivot
     * finishes first; dismissing right away would cut the animation off.
     */
    fun hidePopup(dialog: Dialog) {
        mChooser.apply {
            animate()
                    .setDuration(200)
                    .scaleX(0f)
                    .scaleY(0f)
                    .setInterpolator(DecelerateInterpolator())
                    .withEndAction {
                        dialog.dismiss()
                    }
                    .start()
        }
    }
}
