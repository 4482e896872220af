/*
 * Serves user-list tabs to a ViewPager, choosing between two fixed tab sets with showAllUserTap.
 * When the flag is true there are three tabs, starting with the all-users tab. When it is false,
 * that tab is dropped and the other two move down one position. Every method checks the same flag,
 * so titles, count, fragments and the exposed holders always come from the same set. Fragments are
 * built lazily, once per set, and getItem gives each one the listener, which must be set first.
 */
package kr.privovio.manager.adapter

import android.content.res.Resources
import androidx.collection.SparseArrayCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import kr.privovio.manager.R
import kr.privovio.manager.fragment.AllUserFragment
import kr.privovio.manager.fragment.CounselUserFragment
import kr.privovio.manager.fragment.MyUserFragment
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolder
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolderFragment

class UserPagerAdapter(
    fm: FragmentManager,
    resources: Resources,
    private val showAllUserTap: Boolean
) : FragmentPagerAdapter(fm) {

    private val mScrollTabHolders1 by lazy {
        SparseArrayCompat<ScrollTabHolder>().apply {
            put(0, AllUserFragment.newInstance(0))
            put(1, MyUserFragment.newInstance(1))
            put(2, CounselUserFragment.newInstance(2))
        }
    }

    private val titles1 = arrayOf(
        resources.getString(R.string.mypage_tab1_title),
        resources.getString(R.string.mypage_tab2_title),
        resources.getString(R.string.mypage_tab3_title)
    )

    /**
     * The indexes here shift down: MyUserFragment is at 0 and CounselUserFragment is at 1,
     * compared with 1 and 2 in the three-tab set.
     */
    private val mScrollTabHolders2 by lazy {
        SparseArrayCompat<ScrollTabHolder>().apply {
            put(0, MyUserFragment.newInstance(0))
            put(1, CounselUserFragment.newInstance(1))
        }
    }

    private val titles2 = arrayOf(
        resources.getString(R.string.mypage_tab2_title),
        resources.getString(R.string.mypage_tab3_title)
    )

    private lateinit var mListener: ScrollTabHolder


    fun setTabHolderScrollingContent(listener: ScrollTabHolder) {
        mListener = listener
    }

    /**
     * For example, position 1 gives the tab2 title when the flag is true and the tab3 title when
     * it is false.
     */
    override fun getPageTitle(position: Int): String {
        return if (showAllUserTap) titles1[position] else titles2[position]
    }

    override fun getCount(): Int {
        return if (showAllUserTap) titles1.size else titles2.size
    }

    override fun getItem(position: Int): ScrollTabHolderFragment {
        val fragment = if (showAllUserTap) {
            mScrollTabHolders1[position] as ScrollTabHolderFragment
        } else {
            mScrollTabHolders2[position] as ScrollTabHolderFragment
        }

        with(fragment) {
            setScrollTabHolder(mListener)
        }
        return fragment
    }

    /**
     * This returns the set that getItem uses, so callers reach the same fragment instances the
     * pager shows.
     */
    fun getScrollTabHolders(): SparseArrayCompat<ScrollTabHolder> {
        return if (showAllUserTap) {
            mScrollTabHolders1
        } else {
            mScrollTabHolders2
        }
    }

}
