/*
 * Builds a counsel detail screen in code with the Anko layout DSL and returns its root view. The
 * screen has a 40dp header with a back arrow and title, then a block of customer fields, a 1dp
 * divider, and a lower section with a scrolling description above a row of three buttons. As
 * createView creates each child, it stores it in a lateinit field, so an owner must call
 * createView before reading any field. No text values or click listeners are set here; the owner
 * fills the empty text views and wires the buttons through those fields.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class CounselDetailUI: AnkoComponent<Context> {
    /**
     * Only its image and entry animation are set here, so the owner must attach the back action.
     */
    lateinit var mBack: ImageView
    lateinit var mCustomerName: TextView
    lateinit var mChannel: TextView        // 커스텀_인입경로
    lateinit var mDate: TextView           // 커스텀_생성일
    lateinit var mPhone: TextView          // 연락처
    lateinit var mManagerName: TextView
    /**
     * Declared as View rather than TextView, so callers can attach listeners but need a cast to
     * change its label.
     */
    lateinit var mChangeButton: View
    lateinit var mDesc: TextView           // 내용
    /**
     * Also typed as View, unlike the add and show buttons below, which stay TextView so their
     * labels can be replaced.
     */
    lateinit var mDeleteButton: View
    lateinit var mAddButton: TextView
    lateinit var mShowButton: TextView

    /**
     * Inside with(ui), each DSL call adds its view to the current parent block, and the outer
     * frameLayout becomes the returned root.
     */
    override fun createView(ui: AnkoContext<Context>): View {
        return with(ui) {
            frameLayout {
                backgroundColor = Color.WHITE

                verticalLayout() {
                    frameLayout {
                        backgroundColor = Color.WHITE
                        mBack = imageView {
                            imageResource = R.drawable.left
                            // The arrow starts fully transparent and shifted dip(5) to the right,
                            // for example 15px on a density-3 screen, so the animation below can
                            // slide it into place.
                            alpha=0f
                            translationX += dip(5)
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            // After a 400ms delay, a 200ms fade to opaque plays while
                            // translationXBy cancels the earlier offset, leaving translationX at
                            // 0, so the arrow settles about 600ms after the view is built.
                            animate().apply{
                                duration = 200
                                startDelay = 400
                                alpha(1f)
                                translationXBy(-dip(5).toFloat())
                                // The accelerating curve makes the arrow start slowly and speed up
                                // as it arrives.
                                interpolator = AccelerateInterpolator()

                            }.start()
                        }.lparams(dip(24), matchParent) {
                            // A fixed 24dp width plus this 16dp margin keeps the arrow's touch
                            // target at the left edge of the header.
                            leftMargin = dip(16)
                            gravity = Gravity.CENTER_VERTICAL
                        }
                        textView {
                            textColor = Color.rgb(26, 26, 26)
                            textSize = 18f
                            typeface = BaseUtil.boldTypeface
                            gravity = Gravity.CENTER_VERTICAL
                            setText(R.string.counsel_detail_title_label)
                        }.lparams(wrapContent, wrapContent) {
                            // FrameLayout lets children overlap, so the title is centred across
                            // the full header width regardless of the arrow.
                            gravity = Gravity.CENTER
                        }
                    }.lparams(matchParent, dip(40))

                    verticalLayout() {
                        linearLayout {
                            // The name has width 0 and weight 1, so it takes whatever width is
                            // left and pushes the channel badge to the right edge.
                            mCustomerName = textView {
                                textColor = Color.rgb(26, 26, 26)
                                textSize = 18f
                                typeface = BaseUtil.boldTypeface
                                gravity = Gravity.CENTER_VERTICAL
                            }.lparams(0, wrapContent) {
                                weight = 1f
                                gravity = Gravity.CENTER
                            }
                            // The badge wraps its text, so an empty string still shows a small
                            // bordered box from the 3dp padding.
                            mChannel = textView {
                                padding = dip(3)
                                backgroundResource = R.drawable.button_background_grey_thin
                                textColor = Color.rgb(138, 138, 138)
                                textSize = 12f
                                typeface = BaseUtil.defaultTypeface
                                gravity = Gravity.CENTER_VERTICAL
                            }.lparams(wrapContent, wrapContent) {
                                gravity = Gravity.CENTER
                            }
                        }
                        // Date and phone are stacked lines, each spaced 8dp from the row above.
                        mDate = textView {
                            textColor = Color.rgb(100, 100, 100)
                            textSize = 14f
                            typeface = BaseUtil.defaultTypeface
                            gravity = Gravity.CENTER_VERTICAL
                        }.lparams(wrapContent, wrapContent) {
                            topMargin = dip(8)
                        }
                        mPhone = textView {
                            textColor = Color.rgb(100, 100, 100)
                            textSize = 14f
                            typeface = BaseUtil.defaultTypeface
                            gravity = Gravity.CENTER_VERTICAL
                        }.lparams(wrapContent, wrapContent) {
                            topMargin = dip(8)
                        }
                        linearLayout {
                            // This row uses the same weight pattern as the name row, while the
                            // change button keeps a fixed 78dp width.
                            mManagerName = textView {
                                textColor = Color.rgb(100, 100, 100)
                                textSize = 14f
                                typeface = BaseUtil.defaultTypeface
                                gravity = Gravity.CENTER_VERTICAL
                            }.lparams(0, wrapContent) {
                                weight = 1f
                                gravity = Gravity.CENTER
                            }
                            mChangeButton = textView {
                                padding = dip(3)
                                setText(R.string.counsel_detail_change_label)
                                backgroundResource = R.drawable.button_background_blue_fill
                                textColor = Color.WHITE
                                textSize = 12f
                                typeface = BaseUtil.defaultTypeface
                                gravity = Gravity.CENTER
                            }.lparams(dip(78), wrapContent) {
                                gravity = Gravity.CENTER
                            }
                        }.lparams(matchParent, wrapContent) {
                            topMargin = dip(8)
                        }
                    }.lparams(matchParent, wrapContent) {
                        // Margins are left, top, right, bottom, so the bottom gap before the
                        // divider is 12dp rather than 16dp.
                        setMargins(dip(16), dip(16), dip(16), dip(12))
                    }
                    // This 1dp line separates the customer fields from the description section.
                    view {
                        setBackgroundColor(Color.rgb(235, 235, 235))
                    }.lparams(matchParent, dip(1))

                    // Height 0 with weight 1 lets this section take all the height left after the
                    // header, the wrap-content info block and the divider.
                    verticalLayout {
                        textView {
                            textColor = Color.rgb(26, 26, 26)
                            textSize = 14f
                            typeface = BaseUtil.boldTypeface
                            gravity = Gravity.CENTER_VERTICAL
                            setText(R.string.counsel_detail_desc_label)
                        }.lparams(wrapContent, wrapContent) {
                            bottomMargin = dip(8)
                        }
                        // Height 0 and weight 1 stretch the scroll area between the label and the
                        // button row, so long descriptions scroll instead of pushing the buttons
                        // off screen.
                        scrollView {
                            // The scrollbar is hidden, and the fading edge is the only sign that
                            // more text lies above or below.
                            isVerticalScrollBarEnabled = false
                            isVerticalFadingEdgeEnabled = true
                            // The scroll view holds one child column, and the description text
                            // view sits inside it.
                            verticalLayout() {
                                mDesc = textView {
                                    textColor = Color.rgb(52, 52, 52)
                                    textSize = 14f
                                    typeface = BaseUtil.defaultTypeface
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                            }.lparams(matchParent, matchParent)
                        }.lparams(matchParent, 0) {
                            weight = 1f
                            bottomMargin = dip(16)
                        }
                        // The three buttons share equal weights, so space left after the margins
                        // is split evenly; a 328dp row loses 12dp to margins, leaving about
                        // 105.3dp for each button.
                        linearLayout {
                            mDeleteButton = textView {
                                backgroundResource = R.drawable.button_background_blue_thin
                                textColor = Color.rgb(100, 174, 255)
                                textSize = 14f
                                typeface = BaseUtil.boldTypeface
                                gravity = Gravity.CENTER
                                setText(R.string.counsel_detail_delete_label)
                            }.lparams(0, matchParent) {
                                weight = 1f
                                // The delete button's 4dp right margin and the add button's 4dp
                                // left margin give an 8dp gap, while only the show button's 4dp
                                // left margin separates it from add.
                                rightMargin = dip(4)
                            }
                            mAddButton = textView {
                                backgroundResource = R.drawable.button_background_blue_fill
                                textColor = Color.WHITE
                                textSize = 14f
                                typeface = BaseUtil.boldTypeface
                                gravity = Gravity.CENTER
                                setText(R.string.counsel_detail_add_label)
                            }.lparams(0, matchParent) {
                                weight = 1f
                                leftMargin = dip(4)
                            }
                            mShowButton = textView {
                                backgroundResource = R.drawable.button_background_blue_fill
                                textColor = Color.WHITE
                                textSize = 14f
                                typeface = BaseUtil.boldTypeface
                                gravity = Gravity.CENTER
                                setText(R.string.counsel_detail_show_label)
                            }.lparams(0, matchParent) {
                                weight = 1f
                                leftMargin = dip(4)
                            }
                        }.lparams(matchParent, dip(40))
                    }.lparams(matchParent, 0) {
                        weight = 1f
                        // The 16dp margin on every side of this section also sets the gap between
                        // the buttons and the screen bottom.
                        setMargins(dip(16), dip(16), dip(16), dip(16))
                    }
                }.lparams(matchParent, matchParent)
            }
        }
    }
}
