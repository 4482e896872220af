/*
 * Hosts the board screen: a view pager of board pages under a parallax header, with a write button
 * shown only to staff who may post notices. onCreate creates the BoardViewModel. onActivityCreated
 * copies studio and account info into it from a LectureViewModel, builds the pager adapter and
 * loads notifications from their first page. Each page change detaches the page that was showing,
 * then attaches the new one. When the view is destroyed, the current page is stopped and the board
 * lists are cleared.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import androidx.viewpager.widget.ViewPager

import kr.privovio.manager.R
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.adapter.BoardPagerAdapter
import kr.privovio.manager.anko.view.BoardUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.viewmodel.BoardViewModel
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolder

class BoardFragment : BaseFragment() , ScrollTabHolder, ViewPager.OnPageChangeListener {

    private lateinit var mPagerAdapter: BoardPagerAdapter
    private var mCurrentPosition: Int = 0
    var mAnkoUI: BoardUI = setAnko(BoardUI()) as BoardUI

    companion object {
        /**
         * The same Slide edge is used for entering and exiting, so the screen slides in and out on
         * one side.
         */
        fun newInstance(enter: Int): BoardFragment {
            return BoardFragment().apply {
                enterTransition = createTransitionAnimation(Slide(enter))
                exitTransition = createTransitionAnimation(Slide(enter))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is created here so that it exists before onActivityCreated and
        // onPageSelected read mViewModel.
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 이전 Fragment와 데이터 옵져버를 공유한다.
        ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java).run {
            // This copies the current values once; later changes in the LectureViewModel are not
            // followed.
            mViewModel?.let {
                it.studioInfo.value = studioInfo.value
                it.accountInfo.value = accountInfo.value
            }
        }
        // The adapter reads studioInfo.isUseQA, so the copy above must run first.
        initUI()

        // A new board screen starts the notifications from their first page.
        (mViewModel as BoardViewModel).notificationNextPage = null
        (mViewModel as BoardViewModel)
                .loadNotificationList(activity, false, null)
    }

    override fun onDestroy() {
        mViewModel?.let {
            (it as BoardViewModel).noticeList.removeObservers(this)
        }
        super.onDestroy()
    }

    override fun onPageScrollStateChanged(state: Int) { }
    /**
     * positionOffsetPixels is above zero only while a swipe is in progress.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (positionOffsetPixels > 0) {
            val currentHolder: ScrollTabHolder

            // position is the left page of the pair being shown. If currentItem is 2 and the user
            // drags back, position is 1, which is less than 2, so holder 1 is used. If the user
            // drags forward, position is 2, so holder 3 is used.
            if (position < mAnkoUI.mViewPager.currentItem) {
                currentHolder = mPagerAdapter.getScrollTabHolders().valueAt(position) as ScrollTabHolder
            } else {
                currentHolder = mPagerAdapter.getScrollTabHolders().valueAt(position + 1) as ScrollTabHolder
            }

            // we make the fixed header (toolbar + tabs) always visible!
            currentHolder.adjustScroll((mAnkoUI.mHeader.height + mAnkoUI.mHeader.translationY).toInt())
        }
    }

    override fun onPageSelected(position: Int) {
        // This runs before mCurrentPosition changes, so the page that is stopped is the one being
        // left.
        stopViewPagerFragment()
        mCurrentPosition = position

        // 새로운 데이터 로드가 필요한 경우 attachFragment 호출을 통해 데이터 로드를 요청한다.
        mPagerAdapter.getItem(position)
                .run {
                    // A page with no view model yet is flagged so that it can attach later.
                    if (mViewModel == null) isAttachFragment = true
                    else attachFragment()
                }
        
        // 공지사항 리스트 화면의 경우 컨텐츠 작성 버튼 노출.
        if (position == 1) {
            // The return skips the hide at the end, so the button is shown only on page 1 with
            // BoardNotice permission.
            mViewModel?.let { viewModel ->
                if (viewModel.havePermission(AccountInfo.StaffPermission.BoardNotice) == true) {
                    mAnkoUI.mWrite.visibility = View.VISIBLE
                    return
                }
            }
        }
        mAnkoUI.mWrite.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()

        // 계정 정보 다시 로드
        mViewModel?.requestAccountInfo(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopViewPagerFragment()
        (mViewModel as BoardViewModel).let {
            // Posting null clears the lists, so the next board view does not show stale entries.
            it.notificationList.postValue(null)
            it.qaList.postValue(null)
            it.noticeList.postValue(null)
            it.selectTicket.postValue(null)
        }
    }

    /**
     * These do nothing; the fragment only acts as the scroll content given to the adapter.
     */
    override fun adjustScroll(scrollHeight: Int) { }
    override fun onScroll(view: View, pagePosition: Int): Float {
        return 0f
    }

    private fun stopViewPagerFragment() {
        (mPagerAdapter.getItem(mCurrentPosition)).detachFragment()
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(BoardViewModel::class.java).also {
            lifecycle.addObserver(it)
        }
    }

    private fun initUI() {
        childFragmentManager?.let { fragmentManager ->
            mPagerAdapter = BoardPagerAdapter(fragmentManager, resources,
                    mViewModel?.havePermission(AccountInfo.StaffPermission.BoardNoticeShow),
                    mViewModel?.havePermission(AccountInfo.StaffPermission.BoardQAShow),
                    mViewModel?.studioInfo?.value?.isUseQA)
        }

        mPagerAdapter.setTabHolderScrollingContent(this)

        mAnkoUI.mViewPager.adapter = mPagerAdapter
        // A generated id gives this pager a unique view id.
        mAnkoUI.mViewPager.id = View.generateViewId()

        mAnkoUI.mPagerStrip.setViewPager(mAnkoUI.mViewPager)
        mAnkoUI.mPagerStrip.setOnPageChangeListener(this)

        mViewModel?.let {
            if (it.havePermission(AccountInfo.StaffPermission.BoardNotice)) {
                // Without BoardNotice permission, the write button gets no click listener.
                mAnkoUI.mWrite.setOnClickListener {
                    (activity as MainActivity).hideBottomNavigation(true)
                    (activity as MainActivity).setBehaviorTranslationEnabled(false)
                    addFragment(fragmentManager, R.id.activity_framelayout_content, BoardEditFragment.newInstance(), BoardEditFragment::class.java.name)
                }
            }
        }
    }
}
