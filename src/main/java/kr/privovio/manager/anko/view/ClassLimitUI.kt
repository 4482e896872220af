/*
 * Builds a white full-screen form: a header row with a back arrow and a title, a scrollable area
 * holding a ClassLimitPicker, and a confirm button pinned to the bottom. The picker, the back
 * arrow and the confirm button are stored in lateinit fields while createView builds the tree.
 * Callers must run createView before reading those fields. Wiring clicks and reading the picked
 * value is left to whoever holds this component.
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
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class ClassLimitUI : AnkoComponent<Context> {

    /**
     * Each of these three fields is assigned only inside createView, and reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mClassLimitPicker: ClassLimitPicker
    lateinit var mCancel: View
    lateinit var mConfirm: View

    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE

            verticalLayout {

                frameLayout {
                    backgroundColor = Color.WHITE
                    // The 5dp elevation casts a shadow from the header onto the scrolling content
                    // below it.
                    elevation = dip(5).toFloat()

                    frameLayout {
                        backgroundColor = Color.WHITE

                        mCancel = imageView {
                            leftPadding = dip(16)
                            rightPadding = dip(10)
                            topPadding = dip(8)
                            bottomPadding = dip(8)
                            // The arrow starts invisible so the animation below can fade it in.
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE

                            // After a 400ms delay, the arrow fades to full opacity over 200ms and
                            // moves 5dp left.
                            animate().setDuration(200).setStartDelay(400).alpha(1f).translationXBy(-dip(5).toFloat()).setInterpolator(AccelerateInterpolator()).start()

                            imageResource = R.drawable.left
                        }.lparams(width = dip(65), height = matchParent){
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        textView {
                            textColor = Color.BLACK
                            textSize = 18f
                            typeface = BaseUtil.boldTypeface
                            gravity = Gravity.CENTER_VERTICAL
                            setText(R.string.group_limit_label)
                        }.lparams(width = wrapContent, height = wrapContent) {
                            // The title is centered in the 40dp header frame, so the arrow's width
                            // does not shift it.
                            gravity = Gravity.CENTER
                        }
                    }.lparams(width = matchParent, height = dip(40))
                }

                verticalLayout {

                    scrollView {
                        // Fill-viewport stretches the picker's container to at least the scroll
                        // view's height when the content is short.
                        isFillViewport = true
                        isVerticalScrollBarEnabled = false

                        verticalLayout {
                            verticalLayout {
                                // Theme 0 builds the picker with the surrounding context
                                // unwrapped, and the init block is empty.
                                mClassLimitPicker = ankoView({ ClassLimitPicker(it) }, theme = 0) {
                                }.lparams(width = matchParent, height = wrapContent)
                            }
                        }
                    }.lparams(width = matchParent, height = matchParent)
                }.lparams(width = matchParent, height = 0){
                    weight = 1.0f
                }
            }.lparams(width = matchParent, height = matchParent) {
                // 72dp is the button's 40dp height plus its 16dp bottom margin plus a 16dp gap, so
                // the scroll area ends above the button.
                bottomMargin = dip(72)
            }

            // As a later child of the outer FrameLayout, the button is drawn over the layout above
            // it.
            mConfirm = textView {
                backgroundResource = R.drawable.button_background_blue_fill
                textColor = Color.WHITE
                textSize = 16f
                typeface = BaseUtil.boldTypeface
                gravity = Gravity.CENTER
                setText(R.string.label_ok)
            }.lparams(width = matchParent, height = dip(40)){
                gravity = Gravity.BOTTOM
                leftMargin = dip(16)
                rightMargin = dip(16)
                bottomMargin = dip(16)
            }
        }
    }
}
