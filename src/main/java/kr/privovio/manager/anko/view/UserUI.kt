/*
 * Builds a screen as one FrameLayout whose children overlap: a full-size ViewPager, a 70dp white
 * header holding a title and a tab strip, and a round 40dp toggle image near the bottom-right
 * corner. Children added later are drawn above earlier ones, so the header covers the top of the
 * pager area and the toggle sits above both. The public lateinit fields are assigned only inside
 * createView and are exposed for use after it runs; reading one before that throws.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.widget.parallaxheaderviewpager.PagerSlidingTabStrip
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class UserUI : AnkoComponent<Context>{
    lateinit var mHeader: View
    private var mContentLayout: LinearLayout? = null
    lateinit var mPagerStrip: PagerSlidingTabStrip
    lateinit var mToggleButton: View
    lateinit var mViewPager: ViewPager
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {

            // The 70dp top margin equals the header height set below, so pages begin right under
            // the header instead of behind it.
            mViewPager = ankoView({ ViewPager(it) }, theme = 0) {

                backgroundColor = Color.WHITE

            }.lparams(width = matchParent, height = matchParent){
                topMargin = dip(70)
            }

            mHeader = frameLayout {

                backgroundColor = Color.WHITE
                // A 5dp elevation casts a shadow onto the pager beneath; the toggle uses 8dp so it
                // stays above the header.
                elevation = dip(5).toFloat()

                mContentLayout = verticalLayout {

                    // The title row is 40dp and the tab strip is 30dp, which together fill the
                    // header's 70dp height exactly.
                    textView(R.string.user_title_label){

                        textSize = 18f
                        textColor = Color.rgb(52, 52, 52)
                        typeface = BaseUtil.boldTypeface
                        gravity = Gravity.CENTER_VERTICAL

                    }.lparams(width = wrapContent, height = dip(40)){
                        leftMargin = dip(16)
                    }

                    // The strip starts 30dp below its layout position. After a 500ms delay it
                    // accelerates up by the same 30dp over 300ms, so it ends exactly where the
                    // layout put it.
                    mPagerStrip = this.pagerSlidingTabStrip {

                        setDividerColor(Color.TRANSPARENT)
                        setUnderlineColor(Color.TRANSPARENT)

                        textSize = dip(15)
                        textColor = Color.rgb(26 , 26 , 26)
                        indicatorHeight = dip(2)
                        indicatorColor = Color.rgb(100, 174, 255)

                        tabPaddingLeftRight = dip(4)
                        tabMargin = 0
                        setTypeface(Typeface.DEFAULT, 0)

                        translationY = dip(30).toFloat()

                        animate().apply{
                            duration = 300
                            startDelay = 500
                            translationYBy(-dip(30).toFloat())
                            interpolator = AccelerateInterpolator()
                            start()
                        }


                    }.lparams(width = wrapContent, height = dip(30)){
                        gravity = Gravity.BOTTOM
                        leftMargin = dip(0)
                    }

                }

            }.lparams(width = matchParent, height = dip(70))

            // Added last, so it is drawn over the pager and the header. Its 65dp bottom margin and
            // 16dp right margin place it near the lower-right corner.
            mToggleButton = imageView{

                backgroundResource =R.drawable.button_background_red_fill_oval
                scaleType = ImageView.ScaleType.CENTER_INSIDE

                elevation = dip(8).toFloat()

                padding = dip(8)

                imageResource = R.drawable.rounded
            }.lparams(width = dip(40), height = dip(40)) {
                gravity = Gravity.END or Gravity.BOTTOM
                bottomMargin = dip(65)
                rightMargin = dip(16)
            }

        }
    }
}
