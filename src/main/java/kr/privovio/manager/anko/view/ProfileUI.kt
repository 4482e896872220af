/*
 * Builds a white, vertical profile screen with the Anko DSL. From top to bottom it has a 40dp
 * header with an animated back arrow and a centered title, an 80dp row with name and phone text
 * beside a 48dp image, a 1dp divider, and a scroll view with four titled text sections. createView
 * only lays out views and stores the ones callers need in the lateinit fields. It attaches no
 * click listener to mCancel and sets no text on the value views.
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
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class ProfileUI : AnkoComponent<Context> {

    /**
     * Each handle is assigned through let right after its lparams call, so it holds the laid-out
     * view. Reading any of them before createView runs throws
     * UninitializedPropertyAccessException, and a second createView on the same instance
     * overwrites them with the newer views.
     */
    lateinit var mCancel: View
    lateinit var mIntroduction: TextView
    lateinit var mCareer: TextView
    lateinit var mWork: TextView
    lateinit var mRest: TextView
    lateinit var mProfileImage: ImageView
    lateinit var mProfileName: TextView
    lateinit var mProfilePhone: TextView

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        verticalLayout {
            backgroundColor = Color.WHITE
            frameLayout {
                frameLayout {
                    imageView {
                        // padding sets all four sides to 14dp, and the next three lines override
                        // three of them, leaving 14dp left, 8dp top, 10dp right and 8dp bottom;
                        // swapping the order would lose the overrides.
                        padding = dip(14)
                        topPadding = dip(8)
                        rightPadding = dip(10)
                        bottomPadding = dip(8)
                        // Starting fully transparent is what lets the animation below show a fade,
                        // since animating alpha from 1 to 1 would change nothing.
                        alpha = 0f
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        // Fade the back arrow in while sliding it slightly to the left
                        animate().apply {
                            duration = 200
                            // The arrow waits 400ms and then animates for 200ms, so it is fully
                            // shown about 600ms after the animation starts.
                            startDelay = 400
                            alpha(1f)
                            // translationXBy is relative to the current translation; dip returns
                            // an Int in pixels, so at a density of 2 this moves the arrow 10px
                            // left.
                            translationXBy(-dip(5).toFloat())
                            interpolator = AccelerateInterpolator()
                            start()
                        }
                        imageResource = R.drawable.left
                    }.lparams (dip(65), matchParent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }.let { mCancel = it }
                    textView(R.string.profile_title_label) {
                        textColor = Color.rgb(26, 26, 26)
                        textSize = 18f
                        typeface = BaseUtil.mediumTypeface
                        gravity = Gravity.CENTER_VERTICAL
                    }.lparams {
                        // FrameLayout overlaps its children, so the title is centered on the full
                        // header width regardless of the arrow beside it.
                        gravity = Gravity.CENTER
                    }
                }.lparams (matchParent, dip(40))
            }
            linearLayout {
                verticalLayout {
                    textView {
                        textSize = 18f
                        textColor = Color.rgb(52, 52, 52)
                        typeface = BaseUtil.boldTypeface
                    }.lparams (wrapContent, 0) {
                        topMargin = dip(16)
                        weight = 1f
                    }.let { mProfileName = it }
                    textView {
                        textSize = 14f
                        textColor = Color.rgb(100, 100, 100)
                    }.lparams (wrapContent, wrapContent) {
                        bottomMargin = dip(16)
                    }.let { mProfilePhone = it }
                }.lparams (0, matchParent) {
                    weight = 1f
                }
                imageView {
                    BaseUtil.setProfileImage(context, this, null)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }.lparams (dip(48), dip(48)) {
                    gravity = Gravity.CENTER_VERTICAL
                }.let { mProfileImage = it }
            }.lparams (matchParent, dip(80)) {
                leftMargin = dip(24)
                rightMargin = dip(24)
            }
            view {
                backgroundColor = Color.rgb(235, 235, 235)
            }.lparams (matchParent, dip(1f))
            scrollView {
                // Fill-viewport stretches the content to at least the scroll view's height, so the
                // matchParent child below still fills the screen when its text is short.
                isFillViewport = true
                isVerticalScrollBarEnabled = false
                // ScrollView holds a single direct child, so this wrapper contains the inner
                // layout that carries the margins.
                verticalLayout {
                    verticalLayout {
                        // This first heading has no lparams and so no top margin; the inner
                        // layout's 16dp topMargin spaces it. Each section is a bold heading
                        // followed by a value view 8dp below it, and the later headings sit 24dp
                        // under the previous value.
                        textView {
                            textSize = 14f
                            textColor = Color.rgb(26, 26, 26)
                            typeface = BaseUtil.boldTypeface
                            setText(R.string.mypage_tab1_introduction_title)
                        }
                        textView {
                            textSize = 14f
                            textColor = Color.rgb(78, 78, 78)
                        }.lparams (wrapContent, wrapContent) {
                            topMargin = dip(8)
                        }.let { mIntroduction = it }
                        textView {
                            textSize = 14f
                            textColor = Color.rgb(26, 26, 26)
                            typeface = BaseUtil.boldTypeface
                            setText(R.string.mypage_tab1_career_title)
                        }.lparams (wrapContent, wrapContent) {
                            topMargin = dip(24)
                        }
                        textView {
                            textSize = 14f
                            textColor = Color.rgb(78, 78, 78)
                        }.lparams (wrapContent, wrapContent) {
                            topMargin = dip(8)
                        }.let { mCareer = it }
                        textView {
                            textSize = 14f
                            textColor = Color.rgb(26, 26, 26)
                            typeface = BaseUtil.boldTypeface
                            setText(R.string.mypage_tab1_work_title)
                        }.lparams (wrapContent, wrapContent) {
                            topMargin = dip(24)
                        }
                        textView {
                            textSize = 14f
                            textColor = Color.rgb(78, 78, 78)
                        }.lparams (wrapContent, wrapContent) {
                            topMargin = dip(8)
                        }.let { mWork = it }
                        textView {
                            textSize = 14f
                            textColor = Color.rgb(26, 26, 26)
                            typeface = BaseUtil.boldTypeface
                            setText(R.string.mypage_tab1_rest_title)
                        }.lparams (wrapContent, wrapContent) {
                            topMargin = dip(24)
                        }
                        textView {
                            textSize = 14f
                            textColor = Color.rgb(78, 78, 78)
                        }.lparams (wrapContent, wrapContent) {
                            topMargin = dip(8)
                        }.let { mRest = it }
                    }.lparams (matchParent, matchParent) {
                        topMargin = dip(16)
                        leftMargin = dip(24)
                        rightMargin = dip(24)
                        bottomMargin = dip(24)
                    }
                }
            }.lparams (matchParent, matchParent)
        }
    }
}
