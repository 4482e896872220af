/*
 * Builds the service notice detail layout with Anko: a white root holding a vertical stack of a
 * 40dp header (back arrow and centered label), a notice title, a divider, a date row, a second
 * divider and a web view filling the rest. The title, back arrow, date and content views are
 * stored in lateinit fields so other code can fill and wire them once createView has run. Reading
 * those fields before then throws UninitializedPropertyAccessException.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ScrollView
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
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent

class ServiceNoticeDetailUI : AnkoComponent<Context>
{
    lateinit var mContentTitle  : TextView
    lateinit var mBack          : ImageView
    lateinit var mDate          : TextView
    lateinit var mContent       : WebView
    lateinit var mContentScroll : ScrollView

    /**
     * Each builder call inside with(ui) adds its view to the AnkoContext, and the outer
     * frameLayout becomes the returned root.
     */
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE
            verticalLayout {
                frameLayout {
                    mBack = imageView {
                        // Padding is 16dp on the left and 10dp elsewhere, so the 50dp by 40dp slot
                        // leaves a 24dp by 20dp area that CENTER_INSIDE fits the arrow into.
                        setPadding(dip(16), dip(10), dip(10), dip(10))
                        imageResource = R.drawable.back_arrow
                        alpha = 0f
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        // Fade in the back button while sliding it slightly to the left
                        animate().apply {
                            duration = 200
                            // The arrow stays invisible for 400ms and then animates for 200ms, so
                            // it is fully shown about 600ms after start().
                            startDelay = 400
                            alpha(1f)
                            // translationXBy is relative, so the arrow ends 5dp left of its
                            // starting offset; at density 2 that is -10 px.
                            translationXBy(-dip(5).toFloat())
                            interpolator = AccelerateInterpolator()
                        }.start()
                    }.lparams(width = dip(50), height = matchParent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                    textView(R.string.service_notice_detail_label) {
                        textColor = Color.rgb(26, 26, 26)
                        textSize = 18f
                        typeface = BaseUtil.boldTypeface
                    }.lparams(width = wrapContent, height = wrapContent) {
                        gravity = Gravity.CENTER
                    }
                }.lparams(width = matchParent, height = dip(40))
                mContentTitle = textView {
                    textSize = 16f
                    typeface = BaseUtil.boldTypeface
                    textColor = Color.rgb(52, 58, 64)
                }.lparams(width = matchParent, height = wrapContent) {
                    margin = dip(16)
                }
                // Black at alpha 40 of 255, roughly 16 percent, draws this 1dp line as a light
                // gray divider.
                view { backgroundColor = Color.argb(40, 0, 0, 0) }.lparams(width = matchParent, height = dip(1))
                frameLayout {
                    mDate = textView {
                        textSize = 12f
                        textColor = Color.rgb(100, 100, 100)
                    }.lparams {
                        // END keeps the date on the trailing edge, which is the left side in
                        // right-to-left layouts.
                        gravity = Gravity.CENTER_VERTICAL or Gravity.END
                    }
                }.lparams(width = matchParent, height = wrapContent) {
                    topMargin = dip(18)
                    bottomMargin = dip(18)
                    leftMargin = dip(16)
                    rightMargin = dip(16)
                }
                view { backgroundColor = Color.argb(40, 0, 0, 0) }.lparams(width = matchParent, height = dip(1))
                mContent = webView {
                }.lparams(width = matchParent, height = 0) {
                    weight = 1f
                    topMargin = dip(16)
                    bottomMargin = dip(16)
                    leftMargin = dip(8)
                    rightMargin = dip(8)
                }
            }.lparams(width = matchParent, height = matchParent)
        }
    }
}
