/*
 * Builds a screen for choosing check-in time limits with the Anko DSL: an elevated header with a
 * back arrow and a title, a scrolling body with a ClassLimitPicker above a LectureLimitPicker, and
 * a confirm button pinned to the bottom. The arrow, the confirm button and both pickers are kept
 * in lateinit fields so the caller can attach listeners and read the pickers. These fields are set
 * only while createView runs, so it must be called before any of them is read, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView

import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.widget.ClassLimitPicker
import kr.privovio.manager.widget.LectureLimitPicker

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class ChckinTimeUI : AnkoComponent<Context> {

    lateinit var mCancel: View
    lateinit var mConfirm: View

    lateinit var mClassLimitPicker: ClassLimitPicker
    lateinit var mLectureLimitPicker: LectureLimitPicker

    /**
     * Returns the outer frameLayout, whose last child is the confirm button, so the button is
     * drawn over the content column.
     */
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            
            backgroundColor = Color.WHITE

            // The 72dp bottom margin keeps this column clear of the confirm button: 40dp of height
            // plus a 16dp bottom margin is 56dp, which leaves a 16dp gap.
            verticalLayout {

                frameLayout {

                    backgroundColor = Color.WHITE

                    // Elevation casts a shadow under the header, which separates it from the
                    // scrolling body.
                    elevation = dip(5).toFloat()

                    frameLayout {

                        backgroundColor = Color.WHITE

                        mCancel = imageView {
                            setPadding(dip(16), dip(8), dip(10), dip(8))
                            // Starting fully transparent lets the animation below fade the arrow
                            // in.
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            // After a 400ms delay, the arrow reaches full opacity over 200ms while
                            // it moves 5dp to the left and speeds up as it goes.
                            animate().setDuration(200).setStartDelay(400).alpha(1f).translationXBy(-dip(5).toFloat()).setInterpolator(AccelerateInterpolator()).start()
                            setImageResource(R.drawable.left)
                        }.lparams(dip(65), matchParent) { gravity = Gravity.CENTER_VERTICAL }

                        textView {
                            textColor = Color.BLACK
                            textSize = 18f
                            typeface = BaseUtil.boldTypeface
                            gravity = Gravity.CENTER_VERTICAL
                            setText(R.string.group_class_checkin_time_label)
                        }.lparams(wrapContent, wrapContent) { gravity = Gravity.CENTER }

                    }.lparams(matchParent, dip(40))

                }

                // With height 0 and weight 1, this column takes all the height left below the 40dp
                // header.
                verticalLayout {

                    scrollView {

                        // Stretches the inner layout to the scroll view's height when the pickers
                        // are shorter than the viewport.
                        isFillViewport = true

                        isVerticalScrollBarEnabled = false

                        verticalLayout {

                            verticalLayout {

                                mClassLimitPicker = ankoView({ ClassLimitPicker(it) }, 0) {}.lparams(matchParent, wrapContent)

                                mLectureLimitPicker = ankoView({ LectureLimitPicker(it) }, 0) {}.lparams(matchParent, wrapContent)
                            }

                        }

                    }.lparams(matchParent, matchParent)

                }.lparams(matchParent, 0, 1f)

            }.lparams(matchParent, matchParent) { bottomMargin = dip(72) }

            mConfirm = textView {
                setBackgroundResource(R.drawable.button_background_blue_fill)
                textColor = Color.WHITE
                textSize = 16f
                typeface = BaseUtil.boldTypeface
                gravity = Gravity.CENTER
                setText(R.string.label_ok)
            }.lparams(matchParent, dip(40)) {
                gravity = Gravity.BOTTOM
                // The 16dp side and bottom margins inset the button from the screen edges.
                setMargins(dip(16), 0, dip(16), dip(16))
            }

        }
    }
}
