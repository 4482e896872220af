/*
 * Builds, with Anko's DSL, a full-screen white layout for choosing a group-time limit. It has
 * three parts: a 40dp header with an animated back arrow and a bold title, a scrolling area that
 * holds a LectureLimitPicker, and a blue confirm button pinned to the bottom. The three lateinit
 * views are assigned only inside createView, so a caller must call createView before using them,
 * for example to attach click handlers or read the picker.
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
import kr.privovio.manager.widget.LectureLimitPicker
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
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

class LectureTimeUI: AnkoComponent<Context> {

    /*****************************************************************************************
     * anko components
     ****************************************************************************************/

    lateinit var mCancel: View
    /**
     * Reading this, mCancel or mConfirm before createView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mLectureLimitPicker: LectureLimitPicker
    lateinit var mConfirm: View

    override fun createView(ui: AnkoContext<Context>): View = ui.apply {
        frameLayout {
            backgroundColor = Color.WHITE

            verticalLayout {
                frameLayout {
                    backgroundColor = Color.WHITE
                    // A 5dp elevation casts a shadow, so the header stands out above the content
                    // scrolling below it.
                    elevation = dip(5).toFloat()

                    frameLayout {
                        backgroundColor = Color.WHITE

                        mCancel = imageView {
                            setPadding(dip(16), dip(8), dip(10), dip(8))
                            // The arrow starts fully transparent and becomes visible only through
                            // the animation below.
                            alpha = 0F
                            scaleType = ImageView.ScaleType.CENTER_INSIDE

                            // fade in while sliding slightly to the left
                            animate().apply {
                                setDuration(200L)
                                // The arrow stays hidden for 400ms, then animates for 200ms, so it
                                // is fully shown 600ms after creation and ends 5dp left of its
                                // laid-out position.
                                setStartDelay(400L)
                                alpha(1F)
                                translationXBy(-dip(5).toFloat())
                                setInterpolator(AccelerateInterpolator())
                                start()
                            }

                            setImageResource(R.drawable.left)
                        }.lparams(dip(65), matchParent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        textView {
                            textColor = Color.BLACK
                            textSize = 18F
                            typeface = BaseUtil.boldTypeface
                            gravity = Gravity.CENTER_VERTICAL
                            setText(R.string.group_time_label)
                        }.lparams {
                            // Centers the title in the whole header row, independent of the 65dp
                            // arrow slot.
                            gravity = Gravity.CENTER
                        }
                    }.lparams(matchParent, dip(40))
                }

                verticalLayout {
                    scrollView {
                        // Lets the picker stretch to the full viewport height when its content is
                        // shorter than the scroll area.
                        isFillViewport = true
                        isVerticalScrollBarEnabled = false

                        verticalLayout {
                            verticalLayout {
                                mLectureLimitPicker = ankoView({ ctx -> LectureLimitPicker(ctx) }, theme = 0) {}
                                        .lparams(matchParent, wrapContent)
                            }
                        }
                    }.lparams(matchParent, matchParent)
                }.lparams(matchParent, 0) {
                    weight = 1F
                }
            }.lparams(matchParent, matchParent) {
                // Reserves 72dp at the bottom: a 40dp button, its 16dp bottom margin and a 16dp
                // gap above it, so the confirm button never covers the scroll content.
                bottomMargin = dip(72)
            }

            mConfirm = textView {
                backgroundResource = R.drawable.button_background_blue_fill
                textColor = Color.WHITE
                textSize = 16F
                typeface = BaseUtil.boldTypeface
                gravity = Gravity.CENTER
                setText(R.string.label_ok)
            }.lparams(matchParent, dip(40)) {
                // The button is placed in the outer FrameLayout and sits inside the 72dp strip
                // reserved below the content.
                gravity = Gravity.BOTTOM
                leftMargin = dip(16)
                rightMargin = dip(16)
                bottomMargin = dip(16)
            }
        }
    }.view
}
