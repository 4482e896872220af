/*
 * Builds a full-screen white page with Anko in which users pick a lecture limit. A vertical column
 * stacks a 40dp top bar (a back arrow that fades in, plus a title) above a scroll area that fills
 * the remaining height and holds the LectureLimitPicker. A confirm button sits on top of the outer
 * frame, pinned to its bottom edge. The picker, back arrow and confirm button are exposed as
 * fields so the caller can read the chosen value and attach click handling once createView has
 * run.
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

class LectureLimitUI : AnkoComponent<Context> {
    /**
     * These lateinit fields are set only while createView runs, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mLectureLimitPicker: LectureLimitPicker
    lateinit var mConfirm: View
    lateinit var mCancel: View

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE
            verticalLayout {
                /* 상단바 설정 */
                frameLayout {
                    backgroundColor = Color.WHITE
                    // The elevation draws a shadow under the bar, separating it from content
                    // scrolling beneath.
                    elevation = dip(5).toFloat()
                    frameLayout {
                        backgroundColor = Color.WHITE

                        mCancel = imageView {
                            setPadding(dip(16), dip(8), dip(10), dip(8))
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            // The arrow starts fully transparent (alpha 0 above), waits 400 ms,
                            // then fades to opaque over 200 ms while sliding 5dp left, speeding up
                            // toward the end.
                            animate().setDuration(200).setStartDelay(400).alpha(1f).translationXBy(-dip(5).toFloat())
                                    .setInterpolator(AccelerateInterpolator()).start()
                            setImageResource(R.drawable.left)
                        }.lparams(width = dip(65), height = matchParent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        textView {
                            textColor = Color.BLACK
                            textSize = 18f
                            typeface = BaseUtil.boldTypeface
                            gravity = Gravity.CENTER_VERTICAL

                            setText(R.string.group_limit_label)
                        }.lparams(width = wrapContent, height = wrapContent) {
                            gravity = Gravity.CENTER
                        }
                    }.lparams(width = matchParent, height = dip(40))
                }

                verticalLayout {
                    scrollView {
                        // Stretches the child to the viewport's height when the picker is shorter
                        // than the screen.
                        isFillViewport = true
                        isVerticalScrollBarEnabled = false
                        verticalLayout {
                            verticalLayout {
                                mLectureLimitPicker = ankoView({ LectureLimitPicker(it) }, theme = 0) {}
                                        .lparams(width = matchParent, height = wrapContent)
                            }
                        }
                    }.lparams(width = matchParent, height = matchParent)
                }.lparams(width = matchParent, height = 0) {
                    weight = 1f
                }
            }.lparams(width = matchParent, height = matchParent) {
                // 72dp = 40dp button + 16dp bottom margin + 16dp gap, so the last content never
                // sits under the button.
                bottomMargin = dip(72)
            }

            mConfirm = textView {
                backgroundResource = R.drawable.button_background_blue_fill
                textColor = Color.WHITE
                textSize = 16f
                typeface = BaseUtil.boldTypeface
                gravity = Gravity.CENTER
                setText(R.string.label_ok)
            }.lparams(width = matchParent, height = dip(40)) {
                // In a FrameLayout, bottom gravity overlays the button on the column's lower edge
                // instead of stacking it below.
                gravity = Gravity.BOTTOM
                leftMargin = dip(16)
                rightMargin = dip(16)
                bottomMargin = dip(16)
            }
        }
    }
}
