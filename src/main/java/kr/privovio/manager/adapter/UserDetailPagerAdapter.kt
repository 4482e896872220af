/*
 * Serves three fixed user-detail tabs to a ViewPager, where each page is a fragment that is also a
 * ScrollTabHolder. The fragments are built once, on first use, and kept by tab position. getItem
 * hands out a stored fragment after giving it the shared scroll listener, so
 * setTabHolderScrollingContent must run before the pager asks for any page.
 */
package kr.privovio.manager.adapter

import android.content.res.Resources
import androidx.collection.SparseArrayCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import kr.privovio.manager.R
import kr.privovio.manager.fragment.UserHistoryFragment
import kr.privovio.manager.fragment.UserInfoFragment
import kr.privovio.manager.fragment.UserMemoFragment
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolder
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolderFragment

class UserDetailPagerAdapter(fm: FragmentManager, resources: Resources) : FragmentPagerAdapter(fm) {

    /**
     * Each fragment is given its own tab index, and later calls return these same instances.
     */
    private val mScrollTabHolders by lazy {
        SparseArrayCompat<ScrollTabHolder>().apply {
            put(0, UserInfoFragment.newInstance(0))
            put(1, UserHistoryFragment.newInstance(1))
            put(2, UserMemoFragment.newInstance(2))
        }
    }

    private val titles = arrayOf(
        resources.getString(R.string.user_detail_tab1_title),
        resources.getString(R.string.user_detail_tab2_title),
        resources.getString(R.string.user_detail_tab3_title)
    )

    /**
     * This must be set before getItem runs, or reading the lateinit value throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mListener: ScrollTabHolder


    fun setTabHolderScrollingContent(listener: ScrollTabHolder) {
        mListener = listener
    }

    override fun getPageTitle(position: Int): String {
        return titles[position]
    }

    /**
     * The count comes from titles, so titles and the holder array must list the same tabs in the
     * same order.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): ScrollTabHolderFragment {
        val fragment = mScrollTabHolders[position] as ScrollTabHolderFragment

        with(fragment) {
            setScrollTabHolder(mListener)
        }
        return fragment
    }

    fun getScrollTabHolders(): SparseArrayCompat<ScrollTabHolder> {
        return mScrollTabHolders
    }

}
