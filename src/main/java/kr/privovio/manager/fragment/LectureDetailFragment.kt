/*
 * Shows the detail screen for the lesson held in LectureViewModel's selectEvent and lets staff
 * edit it, cancel it and change attendee statuses. onCreate builds the view model, observes
 * selectEvent and requests the lesson info; each selectEvent change re-runs initUI, which picks
 * permission constants from the event type and from whether the signed-in account is the event's
 * staff, then sets labels, visibilities and click handlers. Attendee status changes go through a
 * bottom select dialog and end in changeStatus or cancelStatus, which reload the lesson or leave
 * the screen on success. onDetach either refreshes UserViewModel data when isHaveFragment finds a
 * UserDetailFragment, or drops this fragment's observers, clears the selection LiveData and
 * requests the event list and monthly schemes around the event's end date.
 */
package kr.privovio.manager.fragment

import android.app.Dialog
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

import kr.privovio.manager.R
import kr.privovio.manager.anko.view.LectureDetailUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.BottomSelectDialog

import org.jetbrains.anko.alert

/**
 * Every (mViewModel as LectureViewModel) cast below relies on initViewModel having assigned a
 * LectureViewModel, which onCreate does before any UI callback or click handler can run.
 */
class LectureDetailFragment : BaseFragment() {
    companion object {
        fun newInstance(): LectureDetailFragment {
            return LectureDetailFragment().apply {
                // The screen slides in from the end edge and slides out toward the start edge.
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }
    /**
     * Built when the fragment is constructed; initUI writes to these widgets directly, and
     * onCreateView returns BaseFragment's mView instead of inflating a layout.
     */
    private val mAnkoUI = setAnko(LectureDetailUI()) as LectureDetailUI

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observer on selectEvent is registered in initViewModel before this request is sent,
        // so a changed event re-runs initUI.
        initViewModel()
        (mViewModel as LectureViewModel).requestLectureInfo(activity, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initUI also runs from the selectEvent observer, so it must stay repeatable: it reassigns
        // every text, visibility and click handler instead of adding to them.
        initUI()
    }

    override fun onDetach() {
        // When a UserDetailFragment is registered under its class name, only that screen's user
        // data is refreshed and the lesson selection is left as it is.
        if (isHaveFragment(fragmentManager, UserDetailFragment::class.java.name)) {
            ViewModelProviders.of(this, ViewModelFactory(this)).get(UserViewModel::class.java).apply {
                requestUserTickets(activity)
                requestReservation(activity)
                nextPage = null
                // The history is requested after nextPage has been cleared in the same view model.
                requestHistory(activity, null, null, null, false)
            }
        } else {
            (mViewModel as LectureViewModel).apply {
                // Only selectEvent's observers are removed; its value is kept because the block
                // below still reads it to decide what to refresh.
                selectEvent.removeObservers(this@LectureDetailFragment)
                selectCount.removeObservers(this@LectureDetailFragment)
                selectCount.postValue(null)
                selectUserInfos.removeObservers(this@LectureDetailFragment)
                selectUserInfos.postValue(null)
                myUsers.removeObservers(this@LectureDetailFragment)
                myUsers.postValue(null)
                selectManagerInfos.removeObservers(this@LectureDetailFragment)
                selectManagerInfos.postValue(null)
            }

            (mViewModel as LectureViewModel).selectEvent.value?.let {
                // The event list for the end date's day is requested only when a formatted day
                // string comes back.
                BaseUtil.getDateFormatString(it.endDate, "yyyy-MM-dd")?.let { targetDate ->
                    (mViewModel as LectureViewModel).requestEventList(activity, targetDate, false)
                }

                val targetDateCalendar = Calendar.getInstance().apply {
                    // Falls back to the server time when the event has no endDate, so a month
                    // range can still be built.
                    time = it.endDate ?: BaseUtil.getServerTime(context)
                }
                val year = targetDateCalendar.get(Calendar.YEAR)
                // Calendar.MONTH is zero-based, so one is added. For an end date in April, MONTH
                // gives 3, month becomes 4, minDate 1 and maxDate 30, and the range strings are
                // "<year>-4-1" and "<year>-4-30", with no zero padding.
                val month = targetDateCalendar.get(Calendar.MONTH) + 1
                val minDate = targetDateCalendar.getActualMinimum(Calendar.DATE)
                val maxDate = targetDateCalendar.getActualMaximum(Calendar.DATE)

                (mViewModel as LectureViewModel).requestLectureSchemes(
                    String.format("%d-%d-%d", year, month, minDate),
                    String.format("%d-%d-%d", year, month, maxDate)
                )
            }
        }

        // Called last, so the work above still has activity and context available.
        super.onDetach()
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java).apply {
            // The view model is itself a lifecycle observer and follows this fragment's lifecycle.
            getLifecycle().addObserver(this)
        }

        (mViewModel as LectureViewModel).selectEvent.observe(this, {
            (mViewModel as LectureViewModel).initModifyLecture()

            // initModifyLecture runs before initUI on every selectEvent change, so the screen is
            // rebuilt after the view model is prepared for the new event.
            initUI()
        })
    }

    private fun initUI() {
        if ((mViewModel as LectureViewModel).selectEvent.value == null)
            // The back press is posted, so it runs after the current callback returns; the rest of
            // initUI still runs, and the event block below is skipped because the value is null.
            Handler().post {
                activity?.onBackPressed()
            }

        setOnClick(mAnkoUI.mBack) {
            activity?.onBackPressed()
        }

        (mViewModel as LectureViewModel).selectEvent.value?.apply info@{
            // True when the signed-in account id matches the event's staffId; it selects the My*
            // permission variants below.
            val equalStaff = BaseUtil.equal((mViewModel as LectureViewModel).accountInfo.value?.id, staffId)
            var permissionModify = AccountInfo.StaffPermission.MyGroupModify
            var permissionDelete = AccountInfo.StaffPermission.MyGroupDelete
            var permissionUser = AccountInfo.StaffPermission.MyGroupUser
            var permissionCancel = AccountInfo.StaffPermission.MyGroupCancel
            val permissionPhone = AccountInfo.StaffPermission.UserShowPhone
            // These defaults are the group set and group label; events that are neither Private
            // nor Group keep them through the empty else branch.
            var lectureTitle = R.string.lecture_group_label

            // Example: a Private event whose staffId differs from the account id uses the Private*
            // permissions and the private label; the phone permission is the same for every type.
            when(type) {
                EventInfo.Type.Private -> {
                    lectureTitle = R.string.lecture_private_label
                    if (equalStaff) {
                        permissionModify = AccountInfo.StaffPermission.MyPrivateModify
                        permissionDelete = AccountInfo.StaffPermission.MyPrivateDelete
                        permissionUser = AccountInfo.StaffPermission.MyPrivateUser
                        permissionCancel = AccountInfo.StaffPermission.MyPrivateCancel
                    } else {
                        permissionModify = AccountInfo.StaffPermission.PrivateModify
                        permissionDelete = AccountInfo.StaffPermission.PrivateDelete
                        permissionUser = AccountInfo.StaffPermission.PrivateUser
                        permissionCancel = AccountInfo.StaffPermission.PrivateCancel
                    }
                }
                EventInfo.Type.Group -> {
                    if (equalStaff) {
                        permissionModify = AccountInfo.StaffPermission.MyGroupModify
                        permissionDelete = AccountInfo.StaffPermission.MyGroupDelete
                        permissionUser = AccountInfo.StaffPermission.MyGroupUser
                        permissionCancel = AccountInfo.StaffPermission.MyGroupCancel
                    } else {
                        permissionModify = AccountInfo.StaffPermission.GroupModify
                        permissionDelete = AccountInfo.StaffPermission.GroupDelete
                        permissionUser = AccountInfo.StaffPermission.GroupUser
                        permissionCancel = AccountInfo.StaffPermission.GroupCancel
                    }
                }
                else -> { }
            }

            mAnkoUI.mTitle.text = title
            mAnkoUI.mLectureType.text = getString(lectureTitle)
            mAnkoUI.mLectureManagerName.text = name

            // The room dot, name and sub label are shown only when roomId is set; otherwise all
            // three are hidden together.
            roomId?.let {
                mAnkoUI.mLectureRoomDot.visibility = View.VISIBLE
                mAnkoUI.mLectureRoomName.visibility = View.VISIBLE
                mAnkoUI.mLectureRoomNameSub.visibility = View.VISIBLE
                mAnkoUI.mLectureRoomName.text = roomName
            } ?: run {
                mAnkoUI.mLectureRoomDot.visibility = View.GONE
                mAnkoUI.mLectureRoomName.visibility = View.GONE
                mAnkoUI.mLectureRoomNameSub.visibility = View.GONE
            }

            if ((mViewModel as LectureViewModel).havePermission(permissionModify)) {
                mAnkoUI.mChangeButton.visibility = View.VISIBLE
                // The class change button is touched only for Group events; for other types its
                // visibility stays as LectureDetailUI set it.
                if (type == EventInfo.Type.Group)
                    mAnkoUI.mClassChangeButton.visibility = View.VISIBLE
            } else {
                mAnkoUI.mChangeButton.visibility = View.GONE
                if (type == EventInfo.Type.Group)
                    mAnkoUI.mClassChangeButton.visibility = View.GONE
            }

            if ((mViewModel as LectureViewModel).havePermission(permissionDelete)) {
                mAnkoUI.mCancelButton.visibility = View.VISIBLE
            } else {
                mAnkoUI.mCancelButton.visibility = View.GONE
            }

            if ((mViewModel as LectureViewModel).havePermission(permissionUser)) {
                mAnkoUI.mUserButton.visibility = View.VISIBLE
            } else {
                mAnkoUI.mUserButton.visibility = View.GONE
            }

            mAnkoUI.mDate.text = BaseUtil.getDateFormatString(startDate, "yyyy. M. d.")
            mAnkoUI.mDayofweek.text = BaseUtil.getDateFormatString(startDate, "EEEE")
            // Start and end times are joined into one text, for example "10:00" and " ~ 10:50"
            // give "10:00 ~ 10:50".
            mAnkoUI.mTime.text = BaseUtil.getDateFormatString(startDate, "HH:mm").plus(BaseUtil.getDateFormatString(endDate, " ~ HH:mm"))
            mAnkoUI.mUserCount.text = String.format(getString(R.string.lecture_count_label), currentCount, maxCount)

            // The waiting row is hidden when the studio info or its weeklyWaitingLimit is missing,
            // or when the limit is zero or below.
            if (((mViewModel as LectureViewModel).studioInfo.value?.weeklyWaitingLimit ?: 0) <= 0)
                mAnkoUI.mWaitLayout.visibility = View.GONE
            else
                // a wait count of 0 means the waiting list is unlimited
                mAnkoUI.mWaitCount.text = if (waitCount == 0)
                        context?.getString(R.string.lecture_userwait_unlimit_label)
                    else
                        waitCount.toString()

            setOnClick(mAnkoUI.mUserButton) {
                // Maps the event type to the attendee list page type; any other type opens the Etc
                // page.
                val pageType: LectureUserFragment.PageType = when (type) {
                    EventInfo.Type.Private -> LectureUserFragment.PageType.Private
                    EventInfo.Type.Group -> LectureUserFragment.PageType.Group
                    else -> LectureUserFragment.PageType.Etc
                }
                addFragment(fragmentManager, R.id.activity_framelayout_content, LectureUserFragment.newInstance(pageType), LectureUserFragment::class.java.name)
            }

            setOnClick(mAnkoUI.mChangeButton) {
                when (type) {
                    EventInfo.Type.Private -> {
                        // Private lessons are edited in PrivateLectureFragment but still pass
                        // GroupLectureFragment's LectureModify page type, together with a fresh
                        // calendar view Calendar.
                        addFragment(fragmentManager, R.id.activity_framelayout_content, PrivateLectureFragment.newInstance(com.haibin.calendarview.Calendar(), GroupLectureFragment.PageType.LectureModify), PrivateLectureFragment::class.java.name)
                    }
                    EventInfo.Type.Group -> {
                        addFragment(fragmentManager, R.id.activity_framelayout_content, GroupLectureFragment.newInstance(com.haibin.calendarview.Calendar(), GroupLectureFragment.PageType.LectureModify), GroupLectureFragment::class.java.name)
                    }
                    else -> {
                        // Types other than Private and Group have no edit screen, so this button
                        // leaves the detail screen.
                        activity?.onBackPressed()
                    }
                }
            }

            setOnClick(mAnkoUI.mClassChangeButton) {
                // Opens the group lesson screen in ClassModify mode instead of LectureModify.
                addFragment(fragmentManager, R.id.activity_framelayout_content, GroupLectureFragment.newInstance(com.haibin.calendarview.Calendar(), GroupLectureFragment.PageType.ClassModify), GroupLectureFragment::class.java.name)
            }

            setOnClick(mAnkoUI.mMemoButton) {
                addFragment(fragmentManager, R.id.activity_framelayout_content, LectureMemoFragment.newInstance(), LectureMemoFragment::class.java.name)
            }

            setOnClick(mAnkoUI.mCancelButton) {
                context?.let { context ->
                    context.alert {
                        val dateText = BaseUtil.getDateFormatString(startDate, "yyyy. M. d. (E) HH:mm")
                        // Inside the alert builder, this is the builder, so the event's title is
                        // reached through the info label.
                        val message = getString(R.string.lecture_cancel_reservation_desc_label).format(dateText, this@info.title)

                        this.message = message
                        positiveButton(android.R.string.yes) {
                            (mViewModel as LectureViewModel).requestDeleteLecture(activity, id).observe(viewLifecycleOwner, {
                                if (it?.isSuccessful == true) {
                                    activity?.onBackPressed()
                                }
                            })
                        }
                        negativeButton(android.R.string.no) {
                            it.dismiss()
                        }
                    }.show()
                }
            }

            // The user, cancel and phone permission results are computed once per initUI run and
            // passed to the list along with this fragment.
            mAnkoUI.setUserList(
                context,
                (mViewModel as LectureViewModel).havePermission(permissionUser),
                (mViewModel as LectureViewModel).havePermission(permissionCancel),
                (mViewModel as LectureViewModel).havePermission(permissionPhone),
                this,
                object : LectureDetailUI.LectureDetailUserUI.OnClickListener {
                    override fun onItemClick(data: UserTicketInfo) {
                        data.apply {
                            // A tapped attendee opens UserDetailFragment only with UserShow
                            // permission. The account and studio LiveData and the selected
                            // attendee are handed to a UserViewModel scoped to this fragment,
                            // which onDetach's first branch refreshes later.
                            if (mViewModel?.havePermission(AccountInfo.StaffPermission.UserShow) == true) {
                                ViewModelProviders.of(this@LectureDetailFragment, ViewModelFactory(this@LectureDetailFragment)).get(UserViewModel::class.java).apply {
                                    accountInfo = (mViewModel as LectureViewModel).accountInfo
                                    studioInfo = (mViewModel as LectureViewModel).studioInfo
                                    selectUserInfo.postValue(data)
                                }

                                addFragment(fragmentManager, R.id.activity_framelayout_content, UserDetailFragment.newInstance(), UserDetailFragment::class.java.name)
                            }
                        }
                    }

                    override fun onStatusClick(data: UserTicketInfo) {
                        data.apply {
                            // Builds the statuses staff may switch to. Reservation offers only
                            // Cancel. Waiting offers Reservation (user permission) and Cancel
                            // (cancel permission). Any other status offers each of Cancel,
                            // Absence, Noshow and Done that differs from the current one. Example:
                            // Done with both permissions gives Cancel, Absence, Noshow.
                            val selectStatusList = mutableListOf<UserTicketInfo.Status>()
                            if (status == UserTicketInfo.Status.Reservation) {
                                if ((mViewModel as LectureViewModel).havePermission(permissionCancel)) {
                                    selectStatusList.add(UserTicketInfo.Status.Cancel)
                                }
                            } else if (status == UserTicketInfo.Status.Waiting) {
                                if ((mViewModel as LectureViewModel).havePermission(permissionUser)) {
                                    selectStatusList.add(UserTicketInfo.Status.Reservation)
                                }

                                if ((mViewModel as LectureViewModel).havePermission(permissionCancel)) {
                                    selectStatusList.add(UserTicketInfo.Status.Cancel)
                                }
                            } else {
                                if (data.status != UserTicketInfo.Status.Cancel) {
                                    if ((mViewModel as LectureViewModel).havePermission(permissionCancel)) {
                                        selectStatusList.add(UserTicketInfo.Status.Cancel)
                                    }
                                }
                                if (data.status != UserTicketInfo.Status.Absence) {
                                    if ((mViewModel as LectureViewModel).havePermission(permissionUser)) {
                                        selectStatusList.add(UserTicketInfo.Status.Absence)
                                    }
                                }
                                if (data.status != UserTicketInfo.Status.Noshow) {
                                    if ((mViewModel as LectureViewModel).havePermission(permissionUser)) {
                                        selectStatusList.add(UserTicketInfo.Status.Noshow)
                                    }
                                }

                                if (data.status != UserTicketInfo.Status.Done) {
                                    if ((mViewModel as LectureViewModel).havePermission(permissionUser)) {
                                        selectStatusList.add(UserTicketInfo.Status.Done)
                                    }
                                }
                            }

                            // Kept in the same order as selectStatusList, so the dialog's
                            // selectIndex maps straight back to a status.
                            val statusStringList = mutableListOf<Int>()
                            selectStatusList.forEach { status ->
                                statusStringList.add(status.statusLongStringId)
                            }

                            context?.let { context ->
                                BottomSelectDialog(context, data.name, statusStringList, null, object : BottomSelectDialog.OnSelectListener {
                                    override fun onSelect(dialog: Dialog, selectIndex: Int) {
                                        // The new status is written into the row before any
                                        // request, and previousStatus lets a refused alert or a
                                        // failed change restore it.
                                        val previousStatus = data.status
                                        data.status = selectStatusList[selectIndex]

                                        if (data.status == UserTicketInfo.Status.Cancel) {
                                            if (this@info.type == EventInfo.Type.Private) {
                                                // A cancel on a Private lesson with a currentCount
                                                // of one or less (null counts as 0) asks for
                                                // confirmation first. The return leaves onSelect, so
                                                // cancelStatus then runs only from the OK button.
                                                if ((this@info.currentCount ?: 0) <= 1) {
                                                    this@LectureDetailFragment.context?.let {
                                                        it.alert {
                                                            messageResource = R.string.modify_cancel_alert_label
                                                            positiveButton(android.R.string.ok) {
                                                                cancelStatus(dialog, data, this@info)
                                                            }

                                                            negativeButton(android.R.string.cancel) {
                                                                data.status = previousStatus
                                                                it.dismiss()
                                                            }
                                                        }.show()
                                                    }

                                                    return
                                                }
                                            }

                                            cancelStatus(dialog, data, this@info)
                                        } else {
                                            changeStatus(dialog, data, previousStatus)
                                        }
                                    }
                                }).show()
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Sends the status change and observes it with the fragment as owner. On success it closes the
     * select dialog and reloads the lesson; on failure it only restores the in-memory status, with
     * no message.
     */
    fun changeStatus(dialog: Dialog, data: UserTicketInfo, previousStatus: UserTicketInfo.Status?) {
        (mViewModel as LectureViewModel).requestChangeBookingStatus(activity, data).observe(this, Observer {
            if (it?.isSuccessful == true) {
                dialog.onBackPressed()
                (mViewModel as LectureViewModel).requestLectureInfo(activity, null)
            } else {
                data.status = previousStatus
            }
        })
    }

    /**
     * Cancels the booking by booking and ticket id. onDone closes the select dialog; for a Private
     * lesson whose count, read from the event captured before the cancel, was one or less, it
     * leaves the screen instead of reloading. Only onDone is handled here.
     */
    fun cancelStatus(dialog: Dialog, data: UserTicketInfo, event: EventInfo) {
        (mViewModel as LectureViewModel).requestCancelLecture(activity, data.bookingId, data.ticketId, object : BaseViewModel.OnRequestProccesListener {
            override fun onDone(data: Any?) {
                dialog.onBackPressed()
                if (event.type == EventInfo.Type.Private) {
                    if ((event.currentCount ?: 0) <= 1) {
                        activity?.onBackPressed()
                        return
                    }
                }

                (mViewModel as LectureViewModel).requestLectureInfo(activity, null)
            }
        })
    }
}
