/*
 * Builds a white vertical screen with a 40dp header row holding a back image and a centered title.
 * Below it, a frame stacks a WebView under a centered progress bar. The public lateinit fields are
 * assigned only in createView; reading one earlier throws. Only the lower frame has a weight, so
 * it takes all the height the header and its margins leave.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.webkit.WebView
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
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.webView

class WebUI : AnkoComponent<Context> {
    private var mHeader: View? = null
    lateinit var mWeb: WebView
    lateinit var mTitle: TextView
    lateinit var mLoading: View
    lateinit var mPrevButton: ImageView
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        verticalLayout {
            backgroundColor = Color.WHITE

            mHeader = frameLayout {
                elevation = dip(5).toFloat()
                // The image starts fully transparent and 5dp to the right. After 400ms it fades in
                // while sliding 5dp left over 200ms, ending at its layout position.
                mPrevButton = imageView {

                    imageResource = R.drawable.left
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    padding = dip(5)

                    alpha = 0f
                    translationX = dip(5).toFloat()

                    animate().apply{
                        duration = 200
                        startDelay = 400
                        alpha(1f)
                        translationXBy(-dip(5).toFloat())
                        interpolator = AccelerateInterpolator()
                        start()
                    }

                }.lparams(width = dip(34), height = dip(34))

                // With no size given, lparams keeps wrap-content size. CENTER gravity then centers
                // the title in the whole header, not in the space beside the back image.
                mTitle = textView {
                    textSize = 18f
                    typeface = BaseUtil.boldTypeface
                    textColor = Color.rgb(26 , 26 , 26)
                }.lparams {
                    gravity = Gravity.CENTER
                }


            }.lparams(width = matchParent, height = dip(40)) {
                leftMargin = dip(11)
                rightMargin = dip(16)
                bottomMargin = dip(10)
            }

            frameLayout {

                // The scroll bar and fading edges are turned off, so nothing is drawn over the
                // page at its edges.
                mWeb = webView{
                    isVerticalScrollBarEnabled = false
                    isVerticalFadingEdgeEnabled = false
                    isHorizontalFadingEdgeEnabled = false
                    setFadingEdgeLength(0)

                    backgroundColor = Color.WHITE
                }.lparams(width = matchParent, height = matchParent)

                // Added after the WebView in the same frame, so the progress bar is drawn on top
                // of the page, centered.
                mLoading = progressBar().lparams {
                    gravity = Gravity.CENTER
                }

            }.lparams(width = matchParent, height = 0) {
                weight = 1f
            }
        }
    }
}
