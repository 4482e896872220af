/*
 * Builds the board screen's tab pages once, in the constructor, and chooses which fragments to
 * include from the permission flags. Fragments and titles are stored at the same positions, so
 * getCount, getPageTitle and getItem read matching entries. getItem also hands each fragment the
 * scroll listener set through setTabHolderScrollingContent, which must be set before the pager
 * asks for pages.
 */
package kr.privovio.manager.adapter

import android.content.res.Resources
import androidx.collection.SparseArrayCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import kr.privovio.manager.R
import kr.privovio.manager.fragment.BoardNoticeFragment
import kr.privovio.manager.fragment.BoardQaFragment
import kr.privovio.manager.fragment.NotificationFragment
import kr.privovio.manager.fragment.ServiceNoticeFragment
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolder
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolderFragment

class BoardPagerAdapter(fm: FragmentManager, resources: Resources, noticePermission: Boolean?, qaPermission: Boolean?, useQA: Boolean?) : FragmentPagerAdapter(fm) {
    private val mScrollTabHolders = SparseArrayCompat<ScrollTabHolder>()
    private val titles = ArrayList<String>()
    private lateinit var mListener: ScrollTabHolder

    init {
        // Post-increment gives each fragment the same index as its map key and as its title's list
        // position. With only noticePermission true, the tabs are notification 0, notice 1 and
        // service 2, for a count of 3.
        var index = 0
        mScrollTabHolders.put(index, NotificationFragment.newInstance(index++))
        titles.add(resources.getString(R.string.board_tab1_title))
        // A null flag counts as false, because only true passes these checks.
        if (noticePermission == true) {
            mScrollTabHolders.put(index, BoardNoticeFragment.newInstance(index++))
            titles.add(resources.getString(R.string.board_tab2_title))
        }
        if (useQA == true && qaPermission == true) {
            mScrollTabHolders.put(index, BoardQaFragment.newInstance(index++))
            titles.add(resources.getString(R.string.board_tab3_title))
        }
        mScrollTabHolders.put(index, ServiceNoticeFragment.newInstance(index++))
        titles.add(resources.getString(R.string.board_tab4_title))
    }

    fun setTabHolderScrollingContent(listener: ScrollTabHolder) {
        this.mListener = listener
    }

    override fun getPageTitle(position: Int): String {
        return titles[position]
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): ScrollTabHolderFragment {
        val fragment = mScrollTabHolders.get(position) as ScrollTabHolderFragment
        fragment.setScrollTabHolder(mListener)
        return fragment
    }

    fun getScrollTabHolders(): SparseArrayCompat<ScrollTabHolder> {
        return mScrollTabHolders
    }
}
