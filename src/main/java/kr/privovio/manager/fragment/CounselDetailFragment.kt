/*
 * Shows one counsel event in detail and offers edit, delete, customer-create and customer-view
 * actions. The event arrives either through the companion field receiveData or through the
 * LectureViewModel's selectEvent LiveData. onActivityCreated copies the former into the latter,
 * and each non-null selectEvent value rebuilds the screen in initUI. Which action buttons appear
 * depends on staff permissions and on whether the event has an extraId. On detach the screen
 * either asks an open UserFragment to refresh its counsel list or reloads the event list and
 * lecture schemes for the event's month, then clears receiveData.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide

import java.util.Calendar
import java.util.Date

import kr.privovio.manager.R
import kr.privovio.manager.anko.view.CounselDetailUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

import org.jetbrains.anko.alert
import org.jetbrains.anko.textResource

class CounselDetailFragment : BaseFragment() {
    companion object {
        /**
         * Lives in the companion, so it belongs to no single fragment instance and holds only the
         * event from the newest newInstance(data) call until onDetach sets it back to null.
         */
        var receiveData: EventInfo? = null

        /**
         * Both factory paths end here, so every instance slides in from the end edge and slides
         * out toward the start edge.
         */
        fun newInstance(): CounselDetailFragment {
            val fragment = CounselDetailFragment()
            fragment.enterTransition = createTransitionAnimation(Slide(Gravity.END))
            fragment.exitTransition = createTransitionAnimation(Slide(Gravity.START))
            return fragment
        }

        fun newInstance(data: EventInfo): CounselDetailFragment {
            receiveData = data
            return newInstance()
        }
    }

    /**
     * Created once per fragment instance, so each initUI pass reuses the same views and overwrites
     * their text and visibility.
     */
    private val mAnkoUI = setAnko(CounselDetailUI())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model has to exist before onActivityCreated, because later code casts
        // mViewModel to LectureViewModel with no null check, and that cast throws on null.
        initViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the view held by the base class instead of inflating a layout, so inflater and
        // container go unused.
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Set before observing, so the screen is never built from an event shown before.
        if (receiveData != null) {
            (mViewModel as LectureViewModel).selectEvent.value = receiveData
        }

        (mViewModel as LectureViewModel).selectEvent.observe(viewLifecycleOwner, Observer {
            // A null value, such as a cleared selection, leaves the screen as it is.
            if (it != null) {
                initUI()
            }
        })
    }

    override fun onDetach() {
        // When a UserFragment is present, it refreshes its own counsel list. Otherwise this
        // screen's month data is reloaded. receiveData is cleared either way, so a later open from
        // Home shows the event Home selected.
        val target = fragmentManager?.findFragmentByTag(UserFragment::class.java.name)
        // The UserFragment lookup uses its class name as the tag, which is the same tag
        // addFragment gets elsewhere in this class for other screens.
        if (target == null) {
            (mViewModel as LectureViewModel).selectEvent.removeObservers(this)
            // Reads the event still selected when the screen closes; with no selection, no reload
            // is requested.
            val it = (mViewModel as LectureViewModel).selectEvent.value
            if (it != null) {
                // 현재 페이지 기준으로 월 데이터로키 갱신
                val json = BaseUtil.getDateFormatString(it.endDate, "yyyy-MM-dd")
                // The event list is reloaded only when formatting the end date gives a non-null
                // string.
                if (json != null) {
                    (mViewModel as LectureViewModel).requestEventList(activity, json, false)
                }

                val baseDate = Calendar.getInstance()
                // With no end date, the current time picks the month instead.
                baseDate.time = it.endDate ?: Date()

                val year = baseDate[Calendar.YEAR]
                // Calendar.MONTH is zero-based, so a June date gives 5 here and 6 after adding
                // one.
                val month = baseDate[Calendar.MONTH] + 1
                val minDay = baseDate.getActualMinimum(Calendar.DATE)
                // For a 30-day month this gives 1 and 30, so the range strings look like year-6-1
                // and year-6-30, since %d adds no zero padding.
                val maxDay = baseDate.getActualMaximum(Calendar.DATE)

                (mViewModel as LectureViewModel).requestLectureSchemes(
                    String.format("%d-%d-%d", year, month, minDay),
                    String.format("%d-%d-%d", year, month, maxDay)
                )
            }
        }
        else (target as UserFragment).updateCounselList()

        // 수신 데이터 삭제
        receiveData = null

        super.onDetach()
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(
            LectureViewModel::class.java
        )
        // Registering it on this fragment's lifecycle lets the view model react to lifecycle
        // events; addObserver accepts only a LifecycleObserver.
        mViewModel?.let { lifecycle.addObserver(it) }
    }

    private fun initUI() {
        if ((mViewModel as LectureViewModel).selectEvent.value == null) {
            // Posting the back press runs it after the current call has returned instead of in the
            // middle of building the screen.
            Handler().post {
                activity?.onBackPressed()
            }
        }

        setOnClick(mAnkoUI.mBack, {
            activity?.onBackPressed()
        })

        context?.let { context ->
            (mViewModel as LectureViewModel).selectEvent.value?.let {
                val viewModel = mViewModel as LectureViewModel
                // Change and delete visibility are set here and set again further down by the same
                // permissions; for delete, the later check turns INVISIBLE into GONE.
                if (viewModel.havePermission(AccountInfo.StaffPermission.CounselModify)) {
                    mAnkoUI.mChangeButton.visibility = View.VISIBLE
                }
                else mAnkoUI.mChangeButton.visibility = View.GONE
                if (viewModel.havePermission(AccountInfo.StaffPermission.CounselDelete)) {
                    mAnkoUI.mDeleteButton.visibility = View.VISIBLE
                }
                else mAnkoUI.mDeleteButton.visibility = View.INVISIBLE

                mAnkoUI.mCustomerName.text = it.title
                mAnkoUI.mChannel.textResource = EventInfo.getCounselString(it.channel)
                if (it.startDate != null && it.endDate != null) {
                    mAnkoUI.mDate.visibility = View.VISIBLE
                    // The start uses the resource pattern and the end adds only "~HH:mm", so the
                    // text ends in a time range such as "…~15:00".
                    mAnkoUI.mDate.text = BaseUtil.getDateFormatString(
                        it.startDate,
                        getString(R.string.counsel_detail_date_format)
                    ) + BaseUtil.getDateFormatString(it.endDate, "~HH:mm")
                }
                else mAnkoUI.mDate.visibility = View.GONE
                // The boolean tells getPhoneString whether this staff member may see the full
                // phone number.
                mAnkoUI.mPhone.text = String.format(
                    getString(R.string.counsel_detail_phone_format),
                    BaseUtil.getPhoneString(it.phone, mViewModel?.havePermission(AccountInfo.StaffPermission.UserShowPhone) == true)
                )
                // The phone text is filled first and then hidden when the number is null or blank.
                if (it.phone.isNullOrBlank()) {
                    mAnkoUI.mPhone.visibility = View.GONE
                }
                mAnkoUI.mManagerName.text = String.format(
                    context.getString(R.string.counsel_detail_manager_format),
                    it.name
                )
                mAnkoUI.mDesc.text = it.memo
                if (mViewModel?.havePermission(AccountInfo.StaffPermission.CounselModify) == false) {
                    mAnkoUI.mChangeButton.visibility = View.GONE
                }
                else {
                    setOnClick(mAnkoUI.mChangeButton, {
                        addFragment(
                            fragmentManager,
                            R.id.activity_framelayout_content,
                            CounselFragment.newInstance(com.haibin.calendarview.Calendar(), CounselFragment.PageType.Modify),
                            CounselFragment::class.java.name
                        )
                    })
                }

                if (mViewModel?.havePermission(AccountInfo.StaffPermission.UserAdd) == false) {
                    mAnkoUI.mAddButton.visibility = View.GONE
                }
                else {
                    // A non-null extraId counts as a linked customer, so the create button is
                    // hidden and only the show button below can appear.
                    if (it.extraId != null) {
                        mAnkoUI.mAddButton.visibility = View.GONE
                    }
                    else {
                        setOnClick(mAnkoUI.mAddButton, {
                            val currentCalendar = com.haibin.calendarview.Calendar().apply {
                                val serverTime = Calendar.getInstance()
                                serverTime.time =
                                    BaseUtil.getServerTime(this@CounselDetailFragment.context)
                                year = serverTime[Calendar.YEAR]
                                // The create form is dated from the server time, again turning the
                                // zero-based month into 1 to 12.
                                month = serverTime[Calendar.MONTH] + 1
                                day = serverTime[Calendar.DAY_OF_MONTH]
                            }
                            val fragment = UserAccountFragment.newInstance(
                                currentCalendar,
                                UserAccountFragment.PageType.Create,
                                null
                            )
                            // Prefills the new customer form with the counsel's title and phone.
                            fragment.setCounselData(it.title, it.phone)
                            addFragment(
                                fragmentManager,
                                R.id.activity_framelayout_content,
                                fragment,
                                UserAccountFragment::class.java.name
                            )
                        })
                    }
                }

                if (mViewModel?.havePermission(AccountInfo.StaffPermission.UserShow) == false) {
                    mAnkoUI.mShowButton.visibility = View.GONE
                }
                else {
                    // The show button is the opposite case of the add button and needs a linked
                    // extraId.
                    if (it.extraId == null) {
                        mAnkoUI.mShowButton.visibility = View.GONE
                    }
                    else {
                        setOnClick(mAnkoUI.mShowButton, {
                            val viewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(
                                UserViewModel::class.java
                            )
                            // The target user id is stored on the UserViewModel before
                            // UserDetailFragment opens, and the call that opens it takes no
                            // arguments.
                            viewModel.addUserId = it.extraId
                            addFragment(
                                fragmentManager,
                                R.id.activity_framelayout_content,
                                UserDetailFragment.newInstance(),
                                UserDetailFragment::class.java.name
                            )
                        })
                    }
                }

                if (mViewModel?.havePermission(AccountInfo.StaffPermission.CounselDelete) == false) {
                    mAnkoUI.mDeleteButton.visibility = View.GONE
                }
                else {
                    setOnClick(mAnkoUI.mDeleteButton, {
                        // The dialog only asks for confirmation; nothing is deleted until the
                        // positive button is pressed.
                        this@CounselDetailFragment.context?.alert {
                            messageResource = R.string.counsel_detail_delete_desc_label

                            positiveButton(R.string.label_delete) { _ ->
                                val data = (mViewModel as LectureViewModel).requestDeleteCounsel(activity, it.id)
                                data.observe(viewLifecycleOwner, { response ->
                                    if (response != null && response.isSuccessful) {
                                        activity?.onBackPressed()
                                    }
                                })
                            }

                            negativeButton(android.R.string.no) {
                                // Here `it` is the dialog passed to the negative button, which
                                // shadows the event named `it` above.
                                it.dismiss()
                            }
                        }?.show()
                    })
                }
            }
        }
    }
}
