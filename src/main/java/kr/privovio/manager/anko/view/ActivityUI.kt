/*
 * Builds an activity layout in code with Anko, with two layers in an outer frame. The first is a
 * coordinator layout that fills all height, holding a content frame and a hidden bottom navigation
 * bar pinned to the bottom. The second is a full-screen loading overlay on top. createView stores
 * the overlay in mLoading, so showLoading, hideLoading and isLoading only work after createView
 * has run. showLoading fades the overlay in, and hideLoading fades it out and then removes it from
 * layout.
 */
package kr.privovio.manager.anko.view

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout

import kr.privovio.manager.R

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class ActivityUI: AnkoComponent<AppCompatActivity> {

    /**
     * Set only inside createView; while null, the show and hide calls do nothing and isLoading
     * returns false.
     */
    private var mLoading: View? = null

    override fun createView(ui: AnkoContext<AppCompatActivity>) = with(ui) {
        frameLayout {
            verticalLayout {

                xCoordinatorLayout {
                    frameLayout {
                        id = R.id.activity_framelayout_content
                    }.layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent)

                    aHBottomNavigation {
                        id = R.id.main_bottomnavigationview_navigation
                        backgroundColor = Color.WHITE

                        leftPadding = context.dip(10)
                        rightPadding = context.dip(10)
                        // Starts as GONE; nothing in this class makes it visible.
                        visibility = View.GONE
                    }.layoutParams = CoordinatorLayout.LayoutParams(matchParent, wrapContent).apply {
                        gravity = Gravity.BOTTOM
                    }
                }.layoutParams = LinearLayout.LayoutParams(matchParent, 0).apply {
                    weight = 1.toFloat()
                }
            }

            // Added after the vertical layout, so the outer frame draws it above the content.
            mLoading = frameLayout {
                visibility = View.GONE
                // set semi transparent background
                backgroundColor = Color.argb(51, 0, 0, 0)
                // swallow clicks so the content underneath can't be touched
                setOnClickListener {
                }

                aVLoadingIndicatorView {
                    setIndicator("LineScaleIndicator")
                    setIndicatorColor(Color.WHITE)

                }.layoutParams = FrameLayout.LayoutParams(context.dip(55), context.dip(105)).apply {
                    gravity = Gravity.CENTER
                    topMargin = context.dip(50)
                }
            }.apply {
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            }
        }
    }

    fun showLoading() {
        mLoading?.apply {
            // Alpha is reset to 0 before the view is shown, so each call fades in from fully
            // transparent over 200 ms.
            alpha = 0F
            visibility = View.VISIBLE

            animate().apply {
                duration = 200L
                alpha(1F)
                interpolator = AccelerateInterpolator()
                start()
            }
        }
    }

    fun hideLoading() {
        mLoading?.apply {
            animate().apply {
                duration = 200L
                alpha(0F)
                interpolator = AccelerateInterpolator()
                // GONE is set only when the fade ends, so isLoading stays true during the 200 ms
                // fade-out.
                withEndAction {
                    visibility = View.GONE
                }
                start()
            }
        }
    }

    /**
     * True from showLoading until hideLoading's fade has finished.
     */
    fun isLoading(): Boolean = mLoading?.visibility == View.VISIBLE


}
