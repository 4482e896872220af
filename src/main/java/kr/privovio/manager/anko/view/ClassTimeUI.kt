/*
 * Builds a full-screen white page with a 40dp header holding a fading-in back icon and a centered
 * title, a scrollable area hosting a ClassLimitPicker, and an OK button pinned to the bottom. The
 * back icon, picker and button are stored in lateinit fields while createView builds them, so they
 * can be read only after createView has run; reading one earlier throws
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

class ClassTimeUI : AnkoComponent<Context> {
    lateinit var mCancel: View
    lateinit var mConfirm: View
    lateinit var mClassLimitPicker: ClassLimitPicker
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE

            verticalLayout {
                frameLayout {
                    backgroundColor = Color.WHITE
                    elevation = dip(5).toFloat()
                    frameLayout {
                        backgroundColor = Color.WHITE
                        imageView(R.drawable.left) {
                            mCancel = this
                            setPadding(dip(16), dip(8), dip(10), dip(8))
                            // Starting fully transparent is what the delayed animation below fades
                            // up from; an alpha of 0 hides the icon but does not stop it from
                            // receiving touches.
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            // Fade in while sliding slightly to the left
                            animate()
                                    .setDuration(200)
                                    .setStartDelay(400)
                                    .alpha(1f)
                                    .translationXBy((-dip(5)).toFloat())
                                    .setInterpolator(AccelerateInterpolator())
                                    .start()
                        }.lparams(dip(65), matchParent) {
                            // The 65dp width minus 16dp and 10dp of horizontal padding leaves 39dp
                            // for the drawable, which CENTER_INSIDE shrinks to fit but never
                            // enlarges.
                            gravity = Gravity.CENTER_VERTICAL
                        }
                        textView(R.string.group_time_label) {
                            textColor = Color.BLACK
                            textSize = 18f
                            typeface = BaseUtil.getBoldTypeface()
                            gravity = Gravity.CENTER_VERTICAL
                        }.lparams(wrapContent, wrapContent) {
                            // Centered in the full-width header frame rather than placed beside
                            // the icon, so the title sits at the screen's middle whatever the
                            // icon's width.
                            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                        }


                    }.lparams(matchParent, dip(40))
                }

                verticalLayout {
                    scrollView{
                        // Stretches the picker's column to at least the viewport height when the
                        // picker is shorter than the visible area.
                        isFillViewport = true
                        isVerticalScrollBarEnabled = false

                        verticalLayout {
                            verticalLayout {
                                // A theme of 0 builds the picker with the surrounding context
                                // unchanged.
                                mClassLimitPicker = ankoView({ ClassLimitPicker(it) }, theme = 0) {

                                }.lparams(matchParent, wrapContent)
                            }
                        }
                    }.lparams(matchParent, matchParent)
                }.lparams(width= matchParent, height = dip(0)) {
                    // Zero height plus weight 1 lets this block take all the height left below the
                    // 40dp header.
                    weight = 1f
                }

            }.lparams(matchParent, matchParent) {
                // Reserves room for the OK button: its 40dp height plus 16dp bottom margin use
                // 56dp of these 72dp, leaving a 16dp gap above it.
                bottomMargin = dip(72)
            }

            // Added after the vertical layout, so the frame draws the button on top of it at the
            // bottom edge.
            mConfirm = textView(R.string.label_ok) {
                setBackgroundResource(R.drawable.button_background_blue_fill)
                textColor = Color.WHITE
                textSize = 16f
                typeface = BaseUtil.getBoldTypeface()
                gravity = Gravity.CENTER
            }.lparams(width= matchParent, height = dip(40)) {
                gravity = Gravity.BOTTOM
                leftMargin = dip(16)
                rightMargin = dip(16)
                bottomMargin = dip(16)
            }

        }
    }
}
