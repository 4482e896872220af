/*
 * Full-screen white dialog that pages through the guide screens of one guide type. The Anko UI
 * object is built at construction, but the pager, indicators and close button are wired in
 * onCreate, after createView. Each page change updates the guide content and indicator, and shows
 * the close button only on the last page.
 */
package kr.privovio.manager.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import kr.privovio.manager.adapter.GuidePagerAdapter
import kr.privovio.manager.anko.custom.GuideDialogUI
import org.jetbrains.anko.AnkoContext

class GuideDialog(val ctx: Context, val type: GuidePagerAdapter.Guide) : AlertDialog(ctx, android.R.style.Theme_Material_Light_NoActionBar) {

    var mAnkoUI: GuideDialogUI

    init {
        mAnkoUI = GuideDialogUI(ctx, type)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = context

        setContentView(mAnkoUI.createView(AnkoContext.create(context,false)))
        window?.setBackgroundDrawableResource(android.R.color.white)

        mAnkoUI.mViewPager.adapter = GuidePagerAdapter(ctx, type)
        mAnkoUI.mViewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {}

            override fun onPageSelected(index: Int) {
                mAnkoUI.setGuide(index)

                // With three pages, the close button appears only at index 2.
                if (index == type.pages.size - 1) {
                    mAnkoUI.mClose.visibility = View.VISIBLE
                } else {
                    mAnkoUI.mClose.visibility = View.GONE
                }

                mAnkoUI.selectIndicator(index)
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

        })

        // With one page there is nothing to swipe to, so the lone indicator is hidden and the
        // close button is shown up front.
        if (type.pages.size <= 1) {
            (mAnkoUI.mIndicators[0] as ImageView).visibility = View.GONE
            mAnkoUI.mClose.visibility = View.VISIBLE
        }

        mAnkoUI.setContent(context, type)

        mAnkoUI.mClose.setOnClickListener {
            dismiss()
        }
    }

}
