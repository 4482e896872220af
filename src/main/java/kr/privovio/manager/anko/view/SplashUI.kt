/*
 * Builds the splash layout with Anko: a red frame holding a centered gradient view behind a
 * centered 225dp wide logo. The logo starts transparent and begins a chained animation as soon as
 * createView builds it. It fades in, waits, fades out and is finally removed from layout. mLogo
 * exposes that view once createView has run.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import kr.privovio.manager.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class SplashUI : AnkoComponent<Context>
{
    lateinit var mLogo : View

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            backgroundColor = Color.rgb(249, 84, 84)
            view {
                backgroundResource = R.drawable.page_gradation_blue
            }.lparams {
                gravity = Gravity.CENTER
            }
            mLogo = imageView {
                imageResource = R.drawable.splash
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                alpha = 0f
                // Fade the logo in, then fade it out again and hide it
                animate().apply {
                    duration = 500
                    // The fade-in runs from 500ms to 1000ms after start(), and the chained
                    // fade-out then runs from 1900ms to 2100ms.
                    startDelay = 500
                    alpha(1f)
                    interpolator = AccelerateInterpolator()
                    withEndAction {
                        // This animator is built only in the first one's end action, so its 900ms
                        // delay counts from the end of the fade-in.
                        animate().apply {
                            duration = 200
                            startDelay = 900
                            alpha(0f)
                            interpolator = AccelerateInterpolator()
                            withEndAction {
                                // GONE removes the logo from layout instead of leaving a
                                // transparent view in place.
                                visibility = View.GONE
                            }
                        }.start()
                    }
                }.start()
            }.lparams(width = dip(225), height = wrapContent) {
                gravity = Gravity.CENTER
            }
        }
    }
}
