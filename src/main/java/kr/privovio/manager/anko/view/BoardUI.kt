/*
 * Builds a board screen: a ViewPager fills the frame below a 71dp header, and the header stacks a
 * title, a PagerSlidingTabStrip and a 1dp divider. A write button floats at the bottom end of the
 * frame and starts hidden. createView fills the lateinit fields. The tab strip and the pager are
 * exposed as separate fields and are not connected to each other here. Right after the view is
 * built, the tab strip runs a short slide-up animation.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.widget.parallaxheaderviewpager.PagerSlidingTabStrip

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * The lateinit fields are set only during createView, so it must run before any of them is read.
 */
class BoardUI : AnkoComponent<Context> {

    lateinit var mHeader: View
    lateinit var mPagerStrip: PagerSlidingTabStrip
    lateinit var mViewPager: ViewPager
    lateinit var mWrite: ImageView


    override fun createView(ui: AnkoContext<Context>): View {
        return with(ui) {
            frameLayout {
                // The 71dp top margin is the header's height (40 title + 30 strip + 1 divider), so
                // the pager starts right below the header.
                mViewPager = ankoView({ ViewPager(it) }, theme = 0) {
                    backgroundColor = Color.WHITE
                }.lparams {
                    width = matchParent
                    height = matchParent
                    topMargin = dip(71)
                }
                // The header frame is added after the pager, so it draws above it. It is kept in
                // mHeader by also, because lparams returns the header view itself.
                frameLayout() {
                    verticalLayout {
                        textView {
                            textSize = 18f
                            setTextColor(Color.rgb(52,52,52))
                            typeface = BaseUtil.getBoldTypeface()
                            gravity = Gravity.CENTER_VERTICAL
                            setText(R.string.nav_notification)
                        }.lparams {
                            width = wrapContent
                            height = dip(40)
                            leftMargin = dip(16)
                        }
                        mPagerStrip = ankoView({ PagerSlidingTabStrip(it) }, theme = 0) {
                            dividerColor = Color.TRANSPARENT
                            underlineColor = Color.TRANSPARENT
                            // dip(15) converts 15dp to pixels, so the strip receives a pixel value
                            // that depends on screen density rather than a fixed 15.
                            textSize = dip(15)
                            setTextColor(Color.rgb(26, 26, 26))
                            indicatorHeight = dip(2)
                            indicatorColor = Color.rgb(100,174,255)
                            tabPaddingLeftRight = dip(4)
                            setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                            // 애니메이션 효과
                            translationY = dip(30).toFloat()
                            animate().apply {
                                duration = 300
                                startDelay = 500
                                translationYBy(dip(30).toFloat() * -1)
                                interpolator = AccelerateInterpolator()
                            }.start()

                        }.lparams {
                            width = wrapContent
                            height = dip(30)
                            gravity = Gravity.BOTTOM
                            leftMargin = dip(0)
                        }
                        view() {
                            setBackgroundColor(Color.rgb(200,200,200))
                        }.lparams {
                            width = matchParent
                            height = dip(1)
                        }
                    }
                }.lparams {
                    width = matchParent
                    height = dip(71)
                }.also {
                    mHeader = it
                }
                // The button is created as GONE and is shown only if other code changes its
                // visibility. It is placed 63dp (56 + 7) above the bottom edge and 16dp from the
                // end edge.
                mWrite = imageView {
                    visibility = View.GONE
                    setBackgroundResource(R.drawable.button_background_red_fill_radius20)
                    elevation = dip(5).toFloat()
                    padding = dip(8)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    imageResource = R.drawable.write
                }.lparams {
                    width = dip(40)
                    height = dip(40)
                    bottomMargin = dip(56 + 7)
                    rightMargin =  dip(16)
                    gravity = Gravity.BOTTOM or Gravity.END
                }
            }
        }
    }
}
