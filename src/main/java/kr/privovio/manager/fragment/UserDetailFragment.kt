/*
 * Shows one user's detail screen: a header with profile fields and a tabbed view pager under a
 * parallax header. onCreate gets a UserViewModel and observes selectUserInfo, and
 * onActivityCreated shows loading and asks for the user info. Each value that arrives rebuilds the
 * header and the pager in initUI. Page changes detach the old page fragment, attach the new one
 * and align its scroll with the header. onDestroyView removes the observer, clears the user
 * LiveData values, refreshes the user and lecture screens if they exist and detaches the current
 * page.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import androidx.viewpager.widget.ViewPager
import com.haibin.calendarview.Calendar
import kr.privovio.manager.R
import kr.privovio.manager.activity.BaseActivity
import kr.privovio.manager.adapter.UserDetailPagerAdapter
import kr.privovio.manager.anko.view.UserDetailUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.util.setOnClick
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolder
import org.jetbrains.anko.setTextResource

class UserDetailFragment : BaseFragment(), ScrollTabHolder, ViewPager.OnPageChangeListener {

    /**
     * Null until the first initUI, and replaced on every later one.
     */
    private var mPagerAdapter: UserDetailPagerAdapter? = null
    /**
     * Index of the page selected last. stopViewPagerFragment detaches the page at this index, both
     * when the page changes and on destroy.
     */
    private var mCurrentPosition = 0
    /**
     * Kept in a field so onDestroyView can remove the same instance that addObserver registered
     * during onCreate.
     */
    private lateinit var mObserver: Observer<UserTicketInfo>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs in onCreate, so the observer is in place before onActivityCreated sends the
        // request.
        initViewModel()
    }

    /**
     * Returns mView instead of inflating a layout; mAnkoUI is set up when the fragment is
     * constructed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = mView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The request needs the activity, so it runs here. Its result comes back through the
        // selectUserInfo observer and reaches initUI.
        super.onActivityCreated(savedInstanceState)

        (activity as BaseActivity).showLoading()
        (mViewModel as UserViewModel).requestUserInfo(activity)
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(UserViewModel::class.java)

        // Registers the view model on this fragment's lifecycle so it receives its lifecycle
        // events.
        mViewModel?.let { lifecycle.addObserver(it) }

        addObserver()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Acts only while a page is being dragged. position is the left page of the visible pair.
        if (positionOffsetPixels > 0) {
            var currentHolder: ScrollTabHolder? = null

            // If position is less than currentItem, the incoming page is at position; otherwise it
            // is at position + 1. For example, with currentItem 2, dragging back gives position 1
            // and picks holder 1, while dragging forward gives position 2 and picks holder 3.
            if (position < mAnkoUI.mViewPager.currentItem) { // Scroll to the right
                currentHolder = mPagerAdapter?.getScrollTabHolders()?.valueAt(position)
            } else { // Scroll to the left
                currentHolder = mPagerAdapter?.getScrollTabHolders()?.valueAt(position + 1)
            }

            // Height plus translationY is the visible header height. For example, 600 + (-200) =
            // 400, and the incoming tab is scrolled to match it.
            currentHolder?.let { it.adjustScroll((mAnkoUI.mHeader.height + mAnkoUI.mHeader.translationY).toInt()) }
        }

    }

    override fun onPageSelected(position: Int) {
        // Only the first page gets the 5dp header shadow.
        if (position == 0) {
            mAnkoUI.mHeader.elevation = dipToPixel(5).toFloat()
        } else {
            mAnkoUI.mHeader.elevation = dipToPixel(0).toFloat()
        }

        // Must run before mCurrentPosition is updated, or the old page would not be detached.
        stopViewPagerFragment()
        mCurrentPosition = position

        val current = mPagerAdapter?.getItem(position)
        // If the new page's view model isn't ready yet, it is flagged to attach later; otherwise
        // it attaches now.
        if (current?.mViewModel == null) {
            current?.isAttachFragment = true
        } else {
            current?.attachFragment()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun adjustScroll(scrollHeight: Int) {

    }

    override fun onScroll(view: View, pagePosition: Int): Float = 0f

    /**
     * The observer is removed first so the nulls posted below never reach initUI.
     */
    override fun onDestroyView() {
        (mViewModel as UserViewModel).selectUserInfo.removeObserver(mObserver)
        (mViewModel as UserViewModel).selectUserInfo.postValue(null)
        (mViewModel as UserViewModel).selectUserTickets.postValue(null)
        (mViewModel as UserViewModel).selectUserReservations.postValue(null)
        (mViewModel as UserViewModel).selectUserHistorys.postValue(null)

        // Refreshes the user list if a UserFragment with this tag is present.
        fragmentManager?.findFragmentByTag(UserFragment::class.java.name)?.let {
            (it as UserFragment).updateUserList()
        }

        if (BaseFragment.isHaveFragment(fragmentManager, LectureDetailFragment::class.java.name)) {
            // Reloads the lecture info, passing null, when a LectureDetailFragment exists.
            val model = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
            model.requestLectureInfo(activity, null)
        }
        stopViewPagerFragment()

        super.onDestroyView()
    }

    private fun stopViewPagerFragment() {
        mPagerAdapter?.getItem(mCurrentPosition)?.detachFragment()
    }

    private fun initUI(info: UserTicketInfo?) {
        val ctx = context
        // Skips the update when there is no context or the posted value is null.
        if (ctx != null && info != null) {

            with(mAnkoUI) {
                // Header
                mBack.setOnClick({ activity?.onBackPressed() })

                // The edit button is hidden only when havePermission returns false. A null view
                // model leaves it visible.
                if(mViewModel?.havePermission(AccountInfo.StaffPermission.UserEdit) == false) {
                    mEditButton.visibility = View.GONE
                } else {
                    mEditButton.visibility = View.VISIBLE
                    mEditButton.setOnClick({
                        // Builds today's date in the calendar library's type and passes it to
                        // UserAccountFragment in Modify mode.
                        val calendar = Calendar()
                        val now = java.util.Calendar.getInstance()
                        calendar.year = now.get(java.util.Calendar.YEAR)
                        calendar.month = now.get(java.util.Calendar.MONTH) + 1 // 이 함수는 1월을 0으로 반환한다.
                        calendar.day = now.get(java.util.Calendar.DAY_OF_MONTH)

                        (mViewModel as UserViewModel).changeTicketInfos()

                        addFragment(getFragmentManager(), R.id.activity_framelayout_content, UserAccountFragment.newInstance(calendar, UserAccountFragment.PageType.Modify, null), UserAccountFragment::class.java.name)
                    })
                }

                // Vieawpager
                mPagerAdapter = UserDetailPagerAdapter(childFragmentManager, resources)
                // The fragment passes itself as the ScrollTabHolder to the new adapter.
                mPagerAdapter?.setTabHolderScrollingContent(this@UserDetailFragment)
                // Each rebuild gives the pager a freshly generated view id.
                mViewPager.id = View.generateViewId()
                mViewPager.adapter = mPagerAdapter

                // Pagerstrip
                mPagerStrip.setViewPager(mViewPager)
                // Page change events reach this fragment through the strip.
                mPagerStrip.setOnPageChangeListener(this@UserDetailFragment)

                // The pager does not call onPageSelected for its first page, so this call sets the
                // header shadow and attaches page 0.
                onPageSelected(0)

                // Info
                mName.text = info.name

                // Grade
                if (info.grade != null && mViewModel?.studioInfo?.value?.isUseGrade == true) {
                    // Shown only when the user has a grade and the studio has isUseGrade set to
                    // true.
                    mGrade.visibility = View.VISIBLE
                    mGrade.text = info.grade?.data
                } else {
                    mGrade.visibility = View.GONE
                }

                // Date
                if (info.resisterDate == null) {
                    mDate.visibility = View.GONE
                } else {
                    mDate.visibility = View.VISIBLE
                    mDate.text = BaseUtil.getDateFormatString(info.resisterDate, getString(R.string.user_detail_registerdate_label))
                }

                // Profile
                BaseUtil.setProfileImage(ctx, mProfileImage, info.photoUrl)

                // Phone
                if (info.phone != null && info.phone!!.isNotEmpty()) {
                    mPhone.visibility = View.VISIBLE
                    // The second argument to getPhoneString is true only when the staff has
                    // UserShowPhone permission.
                    mPhone.text = String.format(getString(R.string.user_detail_phone_label), BaseUtil.getPhoneString(info.phone, mViewModel?.havePermission(AccountInfo.StaffPermission.UserShowPhone) == true))
                } else {
                    mPhone.visibility = View.GONE
                }

                // Connect
                if (info.accountId == null) {
                    // Shown only for users linked to an account.
                    mConnect.visibility = View.GONE
                } else {
                    mConnect.visibility = View.VISIBLE
                }

                // Tapping it shows the email in a toast; nothing happens when the email is null.
                mConnect.setOnClickListener {
                    if (info.email != null) {
                        val ctx = context
                        if (ctx != null) {
                            Toast.makeText(ctx, info.email.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // Info
                if (info.gender.isNullOrEmpty()) {
                    mGender.visibility = View.GONE
                } else {
                    mGender.visibility = View.VISIBLE
                    // Only "M" and "F" are shown; any other value hides the label.
                    if (info.gender == "M") {
                        mGender.setTextResource(R.string.user_detail_gender_m_label)
                    } else if (info.gender == "F") {
                        mGender.setTextResource(R.string.user_detail_gender_w_label)
                    } else {
                        mGender.visibility = View.GONE
                    }
                }

                if (info.birthday == null) {
                    mBirthDay.visibility = View.GONE
                } else {
                    mBirthDay.visibility = View.VISIBLE
                    mBirthDay.text = BaseUtil.getDateFormatString(info.birthday, getString(R.string.user_detail_birthday_label))
                }

                // Shown if either part is non-empty, and a missing part becomes an empty string.
                // For example, address "A" with a null detail shows "A " with a trailing space.
                if ((info.address.isNullOrEmpty() == false || info.addressDetail.isNullOrEmpty() == false)) {
                    mAddressLayout.visibility = View.VISIBLE
                    mAddress.text = (info.address ?: "") + ' ' + (info.addressDetail?.toString() ?: "")
                } else {
                    mAddressLayout.visibility = View.GONE
                }
            }
        }
    }

    private fun addObserver() {
        // Every value that arrives reruns initUI, which rebuilds the pager adapter and its
        // listeners.
        mObserver = Observer { info -> initUI(info) }

        (mViewModel as UserViewModel).selectUserInfo.observe(this, mObserver)
    }

    companion object {
        fun newInstance(): UserDetailFragment {
            val fragment = UserDetailFragment()

            // The fragment slides in from the end edge and slides out toward the start edge.
            fragment.enterTransition = createTransitionAnimation(Slide(Gravity.END))
            fragment.exitTransition = createTransitionAnimation(Slide(Gravity.START))

            return fragment
        }
    }

    /**
     * Runs as a property initializer during construction, so mAnkoUI exists before onCreate.
     */
    var mAnkoUI = setAnko(UserDetailUI())
}
