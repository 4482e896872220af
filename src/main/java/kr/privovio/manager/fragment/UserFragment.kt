/*
 * Hosts a tabbed pager of user and counsel pages and opens the matching create screen from a
 * toggle button. The view model is made in onCreate. Once the activity exists, loading is shown
 * and studio info then account info are requested in sequence, and only after both finish is the
 * pager built on the UI thread. mCurrentPosition records which page was last attached. Page
 * changes, teardown, the toggle button and the two refresh methods all read it, and page changes
 * also update it. Scroll offsets from pager swipes are passed to the page being revealed so it can
 * line up with the shared header.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import androidx.viewpager.widget.ViewPager

import com.haibin.calendarview.Calendar

import kr.privovio.manager.R
import kr.privovio.manager.activity.BaseActivity
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.adapter.UserPagerAdapter
import kr.privovio.manager.anko.view.UserUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolder

/**
 * Registered as the adapter's scrolling-content holder and the tab strip's page listener in
 * initUI; its own adjustScroll and onScroll do nothing.
 */
class UserFragment : BaseFragment(), ScrollTabHolder, ViewPager.OnPageChangeListener {


    override fun adjustScroll(scrollHeight: Int) {

    }

    override fun onScroll(view: View, pagePosition: Int): Float {
        return 0.toFloat()
    }

    /**
     * Starts at 0, so initUI attaches the first page; onPageSelected updates it after detaching
     * the old page.
     */
    private var mCurrentPosition = 0

    /**
     * Stays null until initUI runs after both requests finish; every use is a safe call, so page
     * or refresh calls before then do nothing.
     */
    private var mPagerAdapter: UserPagerAdapter? = null

    /**
     * Built with the fragment instance, before any lifecycle callback.
     */
    var mAnkoUI: UserUI = setAnko(UserUI()) as UserUI

    /**
     * Passed to the create-account screen so the all-users page can open the added user's detail.
     */
    interface OnAddUserListener {
        fun onAddUser()
    }

    companion object {

        /** create instance for replace fragment container  */
        fun newInstance(enter: Int): UserFragment {

            val fragment = UserFragment()
            // Enter and exit both slide along the same edge given by enter.
            fragment.enterTransition = createTransitionAnimation(Slide(enter))
            fragment.exitTransition = createTransitionAnimation(Slide(enter))

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as BaseActivity).showLoading()

        // Account info is requested only after studio info is done; initUI is posted with
        // runOnUiThread, and is skipped if the fragment no longer has an activity.
        mViewModel?.requestStudioInfo(object : BaseViewModel.OnRequestProccesListener {
            override fun onDone(value: Any?) {
                mViewModel?.requestAccountInfo(object : BaseViewModel.OnRequestProccesListener {
                    override fun onDone(value: Any?) {
                        activity?.runOnUiThread { initUI() }
                    }
                })
            }
        })
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this))[UserViewModel::class.java]
        // Observing the lifecycle lets the view model follow this fragment's lifecycle events.
        mViewModel?.let { lifecycle.addObserver(it) }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Only mid-swipe offsets count; for example, with currentItem 2, position 1 means page 1
        // is being revealed, while position 2 means page 3 is.
        if (positionOffsetPixels > 0) {

            val currentHolder: ScrollTabHolder?

            if (position < mAnkoUI.mViewPager.currentItem) {
                currentHolder = mPagerAdapter?.getScrollTabHolders()?.valueAt(position)
            } else {
                currentHolder = mPagerAdapter?.getScrollTabHolders()?.valueAt(position + 1)
            }

            // The header's height plus its translation, truncated to Int, is the scroll the
            // revealed page must match.
            currentHolder?.adjustScroll((mAnkoUI.mHeader.height + mAnkoUI.mHeader.translationY).toInt())
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {

        // Detaching must use the old position, so it runs before mCurrentPosition is overwritten.
        stopViewPagerFragment()

        mCurrentPosition = position

        val currentFragment = mPagerAdapter?.getItem(position)
        // a page without a view model yet is attached once it is ready
        if (currentFragment?.mViewModel == null) {
            // The flag lets the page attach itself later instead of now.
            currentFragment?.isAttachFragment = true
        } else {
            currentFragment?.attachFragment()
        }

        hideKeyboard()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaches whichever page is current when the view is torn down.
        stopViewPagerFragment()
    }

    private fun stopViewPagerFragment() {
        val oldFragment = mPagerAdapter?.getItem(mCurrentPosition)
        oldFragment?.detachFragment()
    }

    fun initUI() {
        // The adapter's flag is true only when the view model exists and reports the UserShow
        // permission; a null view model gives false.
        mPagerAdapter = UserPagerAdapter(childFragmentManager, resources, mViewModel?.havePermission(AccountInfo.StaffPermission.UserShow) == true)
        mPagerAdapter?.setTabHolderScrollingContent(this)

        // A generated id gives the pager a unique id for the adapter's child fragments.
        mAnkoUI.mViewPager.id = View.generateViewId()
        mAnkoUI.mViewPager.adapter = mPagerAdapter

        // The first page is attached by hand, since onPageSelected is not sent for the initial
        // page.
        val initFragment = mPagerAdapter?.getItem(mCurrentPosition)
        initFragment?.attachFragment()

        mAnkoUI.mPagerStrip.setViewPager(mAnkoUI.mViewPager)
        mAnkoUI.mPagerStrip.setOnPageChangeListener(this)

        setOnClick(mAnkoUI.mToggleButton) {

            // Tab 0 opens account creation and tabs 1 and 2 open counsel creation; any other
            // position opens nothing, yet navigation is still hidden below.
            when (mCurrentPosition) {
                0 -> {
                    val toDate = Calendar()
                    val today = java.util.Calendar.getInstance()
                    toDate.year = today.get(java.util.Calendar.YEAR)
                    // java.util.Calendar months are zero-based, so January's 0 is stored as 1.
                    toDate.month = today.get(java.util.Calendar.MONTH) + 1
                    toDate.day = today.get(java.util.Calendar.DAY_OF_MONTH)

                    addFragment(fragmentManager, R.id.activity_framelayout_content, UserAccountFragment.newInstance(toDate, UserAccountFragment.PageType.Create, object : OnAddUserListener {
                        override fun onAddUser() {
                            // Reads the page at mCurrentPosition when the callback fires, not when
                            // the button was pressed.
                            val lastFragment = mPagerAdapter?.getItem(mCurrentPosition) as AllUserFragment

                            lastFragment.moveAddUserDetail()
                        }

                    }), UserAccountFragment::class.java.name)
                }

                1, 2 -> {
                    val toDate = Calendar()
                    val today = java.util.Calendar.getInstance()
                    toDate.year = today.get(java.util.Calendar.YEAR)
                    toDate.month = today.get(java.util.Calendar.MONTH) + 1
                    toDate.day = today.get(java.util.Calendar.DAY_OF_MONTH)

                    addFragment(fragmentManager, R.id.activity_framelayout_content, CounselFragment.newInstance(toDate, CounselFragment.PageType.Create), CounselFragment::class.java.name)
                }
            }

            (activity as MainActivity).hideBottomNavigation(true)
            (activity as MainActivity).setBehaviorTranslationEnabled(false)
        }
    }

    fun hideToggleButton() {
        mAnkoUI.mToggleButton.visibility = View.GONE
    }

    fun showToggleButton() {
        mAnkoUI.mToggleButton.visibility = View.VISIBLE
    }

    fun updateCounselList() {
        // Reloads from the first page only when the current page lists counsels; otherwise
        // nothing happens.
        if (mPagerAdapter?.getItem(mCurrentPosition) is CounselUserFragment) {
            val userFragment = mPagerAdapter?.getItem(mCurrentPosition) as CounselUserFragment
            userFragment.loadCounselData(isPull = false, isInit = true)
        }
    }

    fun updateUserList() {
        if (mPagerAdapter?.getItem(mCurrentPosition) is AllUserFragment) {
            val userFragment = mPagerAdapter?.getItem(mCurrentPosition) as AllUserFragment
            // Unlike updateCounselList, this reload passes isInit = false.
            userFragment.loadUserData(isPull = false, isInit = false)
        }
    }

}
