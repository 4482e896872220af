/*
 * Builds a notification detail screen as a white frame holding a scroll view of title, time and
 * body text, with a 60dp toolbar of a back image and a fixed title laid over its top. The toolbar
 * is added after the scroll view, so it draws above it. The four lateinit views are assigned only
 * inside createView, so createView must run before any caller fills their text or attaches click
 * handlers to the back image.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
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
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class NotificationDetailUI: AnkoComponent<Context> {
    /**
     * Reading any of these before createView has run throws, because they are set only while the
     * view tree is built.
     */
    lateinit var mBack: ImageView
    lateinit var mTitle: TextView
    lateinit var mTime: TextView
    lateinit var mDesc: TextView

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE

            scrollView {
                // A short body still stretches the inner layout to the full scroll viewport, so
                // the white background covers the whole area.
                isFillViewport = true
                isVerticalScrollBarEnabled = false
                verticalLayout {
                    backgroundColor = Color.WHITE

                    //제목
                    mTitle = textView {
                        textSize = 14f
                        textColor = Color.rgb(52, 58, 64)
                        // A long title stops at two lines and ends in an ellipsis.
                        maxLines = 2
                        typeface = BaseUtil.boldTypeface
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(width = matchParent, height = wrapContent) {
                        bottomMargin = dip(24)
                    }
                    //시간
                    mTime = textView {
                        textSize = 12f
                        textColor = Color.rgb(52, 58, 64)
                        // Puts the time at the end edge of the row, opposite the start-aligned
                        // title and body.
                        gravity = Gravity.END
                    }.lparams(width = matchParent, height = wrapContent) {
                        bottomMargin = dip(24)
                    }
                    //내용
                    mDesc = textView {
                        textSize = 14f
                        textColor = Color.rgb(52, 58, 64)
                        ellipsize = TextUtils.TruncateAt.END
                        // Bit flags that set which text patterns in the body become tappable
                        // links.
                        autoLinkMask = 15
                    }
                }.lparams(width = matchParent, height = matchParent) {
                    setMargins(dip(30), dip(32), dip(30), dip(32))
                }
            }.lparams(width = matchParent, height = matchParent) {
                // This margin equals the toolbar's 60dp height, so the scrolled content starts
                // just below the toolbar.
                topMargin = dip(60)
            }
            //툴바
            frameLayout {
                //뒤로가기버튼
                mBack = imageView {
                    imageResource = R.drawable.left
                    alpha = 0f
                    // The image starts invisible and 5dp past its resting spot, so the animation
                    // below has somewhere to slide back from.
                    translationX += dip(5).toFloat()
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    // After a 400ms delay it fades in over 200ms while moving back by 5dp, so it
                    // ends at full opacity with a net shift of zero.
                    animate().setDuration(200).setStartDelay(400).alpha(1f).translationXBy(-dip(5).toFloat()).setInterpolator(AccelerateInterpolator()).start()
                }.lparams(width = dip(24), height = matchParent) {
                    gravity = Gravity.CENTER_VERTICAL
                    leftMargin = dip(24)
                }
                //toolbar text
                textView {
                    textColor = Color.rgb(52, 58, 64)
                    textSize = 19f
                    gravity = Gravity.CENTER_VERTICAL
                    setText(R.string.notification_detail_title)
                }.lparams(width = wrapContent, height = wrapContent) {
                    gravity = Gravity.CENTER
                }
            }.lparams(width = matchParent, height = dip(60))

        }
    }
}
