/*
 * Lets staff pick members for a new lecture booking, or change who is booked on an existing
 * private or group lecture, depending on the page type stored in the fragment's arguments.
 * onCreate gets the LectureViewModel. onActivityCreated then copies studio and account info, wires
 * the UI, starts observers and, in Create mode only, loads the member list. Tapping a member runs
 * a permission check and then checkLimit, which leads to either a local selection (Create) or a
 * booking or waiting request through the view model. mSelectUserInfos is the working selection:
 * selectUserInfos emissions replace it, addUser and removals change it, and the confirm button
 * posts it back. allUserTicketList keeps the unfiltered list that came from myUsers, so search
 * filtering always starts from the full set.
 */
package kr.privovio.manager.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import java.util.Calendar
import java.util.Locale
import kr.privovio.manager.R
import kr.privovio.manager.adapter.BaseAdapter
import kr.privovio.manager.adapter.GuidePagerAdapter
import kr.privovio.manager.adapter.UserTicketAdapter
import kr.privovio.manager.anko.view.LectureUserUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.data.TicketInfo
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.GuideDialog
import org.jetbrains.anko.alert
import org.jetbrains.anko.setTextResource

class LectureUserFragment : BaseFragment() {

  // 페이지 타입별 구분
  enum class PageType {
    Create, // 회원예약
    Private, // 1:1 수업 변경
    Group, // 그룹 수업 변경
    Etc, // 선택된 종류외 분기처리
  }

  /**
   * 화면 구성 Anko UI.
   */
  private var mAnkoUI: LectureUserUI = setAnko(LectureUserUI()) as LectureUserUI

  /**
   * 선택 회원 목록 갱신시 스크롤을 내릴지 정하는 flag value.
   */
  private var isScrollDown = false

  /**
   * 선택된 회원들을 담고 있을 객체.
   */
  private var mSelectUserInfos = ArrayList<UserTicketInfo>()

  /**
   * Anko UI 회원 리스트 아이템 객체.
   */
  private var allUserTicketList = emptyList<UserTicketInfo>()

  /**
   * 수업중 유저 권한 제어를 위한 권한값.
   */
  private var isHaveUserPermission = false

  /**
   * 수업 예약 취소 권한 제어를 위한 값.
   */
  private var isHaveCancelPermission = false

  /**
   * 선택된 페이지 타입.
   */
  private val mType: PageType? get() = arguments?.getSerializable(ARG_PAGE_TYPE) as PageType?

  /**
   * Shared preference work.
   */
  private val mPref by lazy {
    // Lazy, so requireActivity runs on first use inside initUI, after the fragment is attached,
    // rather than at construction.
    requireActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
  }

  companion object {
    /**
     * Lecture User fragment set pref key code.
     */
    const val PREF_CREATE_USER_GUIDE_SHOW_FLAG = "pref_create_user_guide_show_code_key"

    private const val ARG_PAGE_TYPE = "arg_page_type"

    /**
     * 페이지 타입을 set 하고 fragment 를 생성하는 함수.
     * @param type: 선택된 페이지 타입.
     * @return 전환 적용된 fragment 객체.
     */
    fun newInstance(type: LectureUserFragment.PageType): LectureUserFragment {
      // The page type goes in the fragment's own arguments, so each instance keeps its own.
      val fragment = LectureUserFragment()
      // The page type goes into the arguments Bundle as a Serializable enum, so mType can read it
      // back with getSerializable.
      fragment.arguments = Bundle().apply { putSerializable(ARG_PAGE_TYPE, type) }
      // transition
      fragment.enterTransition = createTransitionAnimation(Slide(Gravity.END))
      fragment.exitTransition = createTransitionAnimation(Slide(Gravity.START))
      return fragment
    }
  }

  /**
   * LectureUserFragment On Create.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    initViewModel()
  }

  /**
   * LectureUserFragment On Create View.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return mView
  }

  /**
   * LectureUserFragment On Activity Created.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Values are copied into mViewModel before initUI, because initUI reads accountInfo for the
    // permission choice and checkLimit later reads studioInfo.
    val lectureViewModel = ViewModelProviders.of(this, ViewModelFactory(this))
      .get(LectureViewModel::class.java)
    mViewModel?.studioInfo?.value = lectureViewModel.studioInfo.value
    mViewModel?.accountInfo?.value = lectureViewModel.accountInfo.value
    initUI()
    observeData()
    // Only Create loads members here. The other page types load from the selectEvent observer set
    // up in observeData.
    if (mType == PageType.Create) {
      loadUserList()
    }
  }

  /**
   * LectureUserFragment On Detach.
   * mViewModel 의 observer 들을 해제한다.
   */
  override fun onDetach() {
    (mViewModel as LectureViewModel).myUsers.removeObservers(this)
    (mViewModel as LectureViewModel).selectEvent.removeObservers(this)
    (mViewModel as LectureViewModel).selectUserInfos.removeObservers(this)
    // The three observers are removed before the superclass detach runs.
    super.onDetach()
  }

  /**
   * Init ViewModel.
   */
  private fun initViewModel() {
    // Scoped to this fragment through ViewModelFactory; later code casts mViewModel to
    // LectureViewModel everywhere.
    mViewModel = ViewModelProviders.of(this, ViewModelFactory(this))
      .get(LectureViewModel::class.java)
    // Registering the view model as a lifecycle observer lets it receive this fragment's lifecycle
    // events.
    mViewModel?.let { lifecycle.addObserver(it) }
  }

  /**
   * 기능을 사용할 UI 들의 리스너 callback들을 설정하는 함수.
   */
  private fun initUI() {

    (mViewModel as LectureViewModel).selectEvent.value?.let {

      // The lecture counts as mine when the account id equals the event's staffId. For a group
      // lecture run by another staff member, this picks GroupUser and GroupCancel; types other
      // than Private and Group fall back to the MyGroup pair.
      val isMyLecture =
        BaseUtil.equal((mViewModel as LectureViewModel).accountInfo.value?.id, it.staffId)
      val userPermission: AccountInfo.StaffPermission
      val cancelPermission: AccountInfo.StaffPermission
      when (it.type) {
        EventInfo.Type.Private -> {
          if (isMyLecture) {
            userPermission = AccountInfo.StaffPermission.MyPrivateUser
            cancelPermission = AccountInfo.StaffPermission.MyPrivateCancel
          } else {
            userPermission = AccountInfo.StaffPermission.PrivateUser
            cancelPermission = AccountInfo.StaffPermission.PrivateCancel
          }
        }
        EventInfo.Type.Group -> {
          if (isMyLecture) {
            userPermission = AccountInfo.StaffPermission.MyGroupUser
            cancelPermission = AccountInfo.StaffPermission.MyGroupCancel
          } else {
            userPermission = AccountInfo.StaffPermission.GroupUser
            cancelPermission = AccountInfo.StaffPermission.GroupCancel
          }
        }
        else -> {
          userPermission = AccountInfo.StaffPermission.MyGroupUser
          cancelPermission = AccountInfo.StaffPermission.MyGroupCancel
        }
      }
      isHaveUserPermission = (mViewModel as LectureViewModel).havePermission(userPermission)
      isHaveCancelPermission = (mViewModel as LectureViewModel).havePermission(cancelPermission)
    }

    // Outside Create, the screen edits existing bookings, so the title changes and confirm becomes
    // a close button.
    if (mType != PageType.Create) {
      mAnkoUI.mTitle.setTextResource(R.string.modify_user_label)
      mAnkoUI.mConfirm.setTextResource(R.string.close_label)
    }

    mAnkoUI.apply {
      mCancel.setOnClickListener {
        activity?.onBackPressed()
        hideKeyboard()
      }
      // Confirm goes back first and then posts the working selection; postValue delivers it
      // asynchronously on the main thread.
      mConfirm.setOnClickListener {
        activity?.onBackPressed()
        hideKeyboard()

        (mViewModel as LectureViewModel).apply {
          selectUserInfos.postValue(mSelectUserInfos)
        }
      }
      // Returning false leaves the default editor action handling in place after the keyboard is
      // hidden.
      mSearch.setOnEditorActionListener { view, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          hideKeyboard()
        }
        false
      }
      mSearch.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(edit: Editable?) {
          // Filters on every text change, so the list follows each keystroke.
          filterUser(edit.toString())
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
      })
    }

    context?.let { ctx ->
      mAnkoUI.mList.apply {
        adapter = UserTicketAdapter(ctx).apply {
          setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClickListener(data: Any) {
              // Create mode ignores the user permission; the other modes need the permission
              // chosen in initUI.
              if (isHaveUserPermission || mType == PageType.Create) {
                val item: UserTicketInfo = data as UserTicketInfo

                when (mType) {
                  PageType.Create -> {
                    // 예약 등록
                    checkLimit(item, false) {
                      addUser(item)
                    }
                  }
                  PageType.Private -> {
                    // 1:1 수업 변경
                    val maxCount = (mViewModel as LectureViewModel).selectCount.value ?: 1
                    if (mSelectUserInfos.size < maxCount) {
                      checkLimit(item, false) {
                        bookingLecture(item)
                      }
                    } else {
                      BaseUtil.showAlertDialog(activity, null, R.string.error_full_user_desc)
                    }
                  }
                  PageType.Group -> {
                    // 그룹 수업 변경
                    val maxCount = (mViewModel as LectureViewModel).selectCount.value ?: 1
                    // Only Reservation, Confirm and Done count toward capacity, so waiting entries
                    // do not fill the class. With a capacity of 5, three reserved and four waiting
                    // give a count of 3, and the tap books directly.
                    var bookedCount = 0
                    mSelectUserInfos.forEach { user ->
                      if (user.status == UserTicketInfo.Status.Reservation
                        || user.status == UserTicketInfo.Status.Confirm
                        || user.status == UserTicketInfo.Status.Done) {
                        bookedCount++
                      }
                    }
                    if (bookedCount < maxCount) {
                      checkLimit(item, false) {
                        bookingLecture(item)
                      }
                    } else {
                      // The class is full here. A lecture that starts after the server time offers
                      // waiting booking as well as booking over capacity; otherwise only booking
                      // and cancel are offered.
                      this@apply.context.alert {
                        titleResource = R.string.lecture_alert_book_title_label
                        val todayDate = BaseUtil.getServerTime(ctx)
                        // When no event or start date exists, the fallback equals todayDate, so
                        // before() is false and the waiting option is not offered.
                        val lectureDate = (mViewModel as LectureViewModel).selectEvent.value?.startDate ?: todayDate
                        if (todayDate.before(lectureDate)) {
                          messageResource = R.string.lecture_alert_book_desc1_label
                          positiveButton(R.string.lecture_alert_wait_label) {
                            checkLimit(item, true) {
                              waitingLecture(item)
                            }
                          }
                        } else {
                          messageResource = R.string.lecture_alert_book_desc2_label
                        }
                        negativeButton(R.string.lecture_alert_book_label) {
                          checkLimit(item, false) {
                            bookingLecture(item)
                          }
                        }
                        neutralPressed(R.string.label_cancel){
                          it.dismiss()
                        }
                      }.show()
                    }
                  }
                  PageType.Etc -> {
                    // Etc has no list behaviour and just leaves the screen.
                    activity?.onBackPressed()
                  }
                  else -> {}
                }
              }
            }
          })
        }
      }
    }

    // 회원 예약 화면 첫 진입시 가이드 표시
    if(mType == PageType.Create) {
      // Defaults to true, so the guide appears on the first Create entry only.
      val isFirst = mPref.getBoolean(PREF_CREATE_USER_GUIDE_SHOW_FLAG, true)
      // The flag is cleared before the dialog is shown, so the guide is not offered again even
      // when context is null and nothing appears.
      mPref.edit()?.putBoolean(PREF_CREATE_USER_GUIDE_SHOW_FLAG, false)?.apply()
      if(isFirst) {
        context?.let {
          GuideDialog(it, GuidePagerAdapter.Guide.CREATE_USER).show()
        }
      }
    }
  }

  /**
   * 예약.
   * @param data 유저 정보.
   */
  fun bookingLecture(data: UserTicketInfo) {
    (mViewModel as LectureViewModel).requestBookingLecture(activity, data.ticketId, object : BaseViewModel.OnRequestProccesListener {
      // After a successful booking, the lecture info is requested again and the next selection
      // list refresh scrolls down.
      override fun onDone(value: Any?) {
        // 스크롤 다운
        isScrollDown = true
        (mViewModel as LectureViewModel).requestLectureInfo(activity, null)
      }
    })
  }

  /**
   * 대기예약.
   * @param data 유저 정보.
   */
  fun waitingLecture(data: UserTicketInfo) {
    (mViewModel as LectureViewModel).requestWaitingLecture(activity, data.ticketId, object : BaseViewModel.OnRequestProccesListener {
      // Same success path as booking, but for a waiting reservation.
      override fun onDone(value: Any?) {
        // 스크롤 다운
        isScrollDown = true
        (mViewModel as LectureViewModel).requestLectureInfo(activity, null)
      }
    })
  }

  /**
   * 예약 취소.
   * @param data 유저 정보.
   */
  fun cancelLecture(data: UserTicketInfo) {
    (mViewModel as LectureViewModel).requestCancelLecture(activity, data.bookingId, data.ticketId, object : BaseViewModel.OnRequestProccesListener {
      // Uses the booking id and ticket id from the selected entry rather than the member list
      // entry.
      override fun onDone(value: Any?) {
        // 스크롤 포커스 처리 하지않음
        isScrollDown = false
        // 1:1 수업변경 예약이 한명일 경우 화면을 닫고,
        // 그 외에는 수업 정보를 다시 조회
        if (mType == PageType.Private && mSelectUserInfos.size <= 1) {
          activity?.onBackPressed()
          activity?.onBackPressed()
        } else {
          (mViewModel as LectureViewModel).requestLectureInfo(activity, null)
        }
      }
    })
  }

  /**
   * 회원 전체 조회.
   */
  private fun loadUserList() {
    // In each case Calendar.MONTH is zero-based, hence the +1. Month index 2 and day 5 format as
    // month 3 and day 5, without zero padding.
    when (mType) {
      PageType.Create -> {
        (mViewModel as LectureViewModel).apply {
          // The first selected manager's id is sent, or null when none is selected.
          val managerId = selectManagerInfos.value?.getOrNull(0)?.id
          val maxCount = selectCount.value ?: 1
          val startDate = String.format("%d-%d-%d", startTime?.get(Calendar.YEAR), (startTime?.get(Calendar.MONTH)
              ?: 0) + 1,
              startTime?.get(Calendar.DAY_OF_MONTH))
          // Create checks the PrivateCreate permission for the last argument, while Private checks
          // PrivateUser.
          requestMyUserList(activity, managerId, maxCount, startDate, true,false,
              havePermission(AccountInfo.StaffPermission.PrivateCreate))
        }
      }
      PageType.Private -> {
        (mViewModel as LectureViewModel).apply {
          val managerId = selectManagerInfos.value?.getOrNull(0)?.id
          val maxCount = selectCount.value ?: 1
          val startDate = String.format("%d-%d-%d", startTime?.get(Calendar.YEAR), (startTime?.get(Calendar.MONTH)
              ?: 0) + 1,
              startTime?.get(Calendar.DAY_OF_MONTH))
          requestMyUserList(activity, managerId, maxCount, startDate, true,false,
              havePermission(AccountInfo.StaffPermission.PrivateUser))
        }
      }
      PageType.Group -> {
        (mViewModel as LectureViewModel).apply {
          val startDate = String.format("%d-%d-%d", startTime?.get(Calendar.YEAR), (startTime?.get(Calendar.MONTH)
              ?: 0) + 1,
              startTime?.get(Calendar.DAY_OF_MONTH))
          // Group lectures request their list by date only, without a manager or count.
          requestGroupUserList(activity, startDate)
        }
      }
      PageType.Etc -> {
        // Etc has no list to load and leaves the screen.
        activity?.onBackPressed()
      }
      else -> {}
    }
  }

  /**
   * 유저 선택.
   * @param data.
   */
  fun addUser(data: UserTicketInfo) {
    // Same capacity rule as Private taps. The list is redrawn even when the add is refused.
    val maxCount = (mViewModel as LectureViewModel).selectCount.value ?: 1
    if (mSelectUserInfos.size < maxCount) {
      mSelectUserInfos.add(data)
      (mViewModel as LectureViewModel).addUser(data)
    } else {
      BaseUtil.showAlertDialog(activity, null, R.string.error_full_user_desc)
    }
    updateSelectUser()
  }

  /**
   * 사용자 리스트 필터링.
   * @param1: filterString: 필터링을 위한 값. (String)
   */
  private fun filterUser(filterString: String) {
    // An empty query shows the full list. Otherwise it keeps entries whose name contains the
    // query, ignoring case in the default locale; entries with null names never match.
    val userListItem: List<UserTicketInfo> = if (filterString.isEmpty()) {
      allUserTicketList
    } else {
      val items = ArrayList<UserTicketInfo>()
      allUserTicketList.forEach {
        if (it.name?.lowercase(Locale.getDefault())?.contains(filterString.lowercase(Locale.getDefault())) == true) {
          items.add(it)
        }
      }
      items
    }
    (mAnkoUI.mList.adapter as UserTicketAdapter).updateListItems(userListItem)
  }

  /**
   * 데이터 설정.
   */
  private fun observeData() {
    // Local flag captured by the myUsers observer. The first emission skips the empty-state
    // update; later emissions show the empty state only when both the member list and the
    // selection are empty.
    var isInitObserver = true
    (mViewModel as LectureViewModel).apply {
      // 전체 사용자 리스트
      myUsers.observe(viewLifecycleOwner) {
        it?.let {
          allUserTicketList = it
          (mAnkoUI.mList.adapter as UserTicketAdapter).updateListItems(it)
          filterUser(mAnkoUI.mSearch.text.toString())
          if(!isInitObserver){
            mAnkoUI.setListEmptyUI(it.isEmpty() && mSelectUserInfos.isEmpty())
          } else {
            isInitObserver = false
          }
        }
      }
      // 선택된 유저 리스트
      selectUserInfos.observe(viewLifecycleOwner) {
        // Clears the selection before copying, so the local list always matches the latest
        // emission.
        mSelectUserInfos.clear()
        it?.let {
          mSelectUserInfos.addAll(it)
          updateSelectUser()
        }
      }
      // 수업 정보 업데이트시 관련 정보 업데이트.
      if(mType != PageType.Create) {
        // In modify modes, each change of the selected event refreshes the modify UI and reloads
        // the member list.
        selectEvent.observe(viewLifecycleOwner) {
          initModifyLecture()
          loadUserList()
        }
      }
    }
  }

  /**
   * 선택된 사용자의 상태에 따라 화면 업데이트.
   */
  private fun updateSelectUser() {
    // Redraws the selected members with a remove handler. Removal is enabled with the cancel
    // permission or in Create mode.
    mAnkoUI.setUserList(context, mSelectUserInfos, object : LectureUserUI.LectureSelectUserUI.OnItemRemoveListener {
      override fun onItemRemove(data: UserTicketInfo) {
        // 제거하는 사용처에 따랄 분기 처리
        when (mType) {
          PageType.Create -> {
            // In Create mode nothing is booked yet, so removal only changes the local list and the
            // view model.
            mSelectUserInfos.remove(data)
            (mViewModel as LectureViewModel).removeUser(data)
            updateSelectUser()
          }
          PageType.Private -> {
            // 1:1 수업 변경
            if (mSelectUserInfos.size <= 1) {
              // 예약이 한개인 상태일 경우 선택 취소가 일어나면 팝업을 띄워주고 예약이 하나가 아닐 경우 바로 결과 처리
              context?.alert {
                messageResource = R.string.modify_cancel_alert_label
                positiveButton(android.R.string.ok) {
                  cancelLecture(data)
                }
                negativeButton(android.R.string.cancel) {
                  it.dismiss()
                }
              }?.show()
            } else {
              cancelLecture(data)
            }
          }
          PageType.Group -> {
            // 그룹수업 변경
            cancelLecture(data)
          }
          PageType.Etc -> {
            activity?.onBackPressed()
          }
          else -> {}
        }
      }
    }, isScrollDown, isHaveCancelPermission || mType == PageType.Create)
  }

  /**
   * check ticket limit
   * @param data UserTicket data
   * @param isWait wait booking flag
   * @param procAction() -> call booking or wait function
   */
  fun checkLimit(data: UserTicketInfo, isWait: Boolean, procAction: () -> Unit) {
    // 다회권 공유 회원권의 경우 체크 하지않음
    val ticketInfo: TicketInfo? = data.tickets?.firstOrNull()

      // Shared tickets skip all limit checks. Only the first ticket of the member is inspected.
      if (ticketInfo?.isShare == true) {
      // 함수호출
      procAction()
    } else {
      //  1. 일일예약
      //      1-1. 일일예약 (1일 예약) : dailyDayBookingCount  >= (이상) dailyBookingLimit
      //      1-2. 일일예약 (1회권 예약) : dailyTicketBookingCount  >= (이상) dailyBookingLimit
      //      1-3. 일일예약 제한 안 함 : isDailyBookingLimit != true
      //  2. 주간예약 : isWeekLimit == true
      //  3. 월간예약 : isMonthLimit == true

      // 일일예약
      var isDailyBookingLimit: Boolean = false
        // A limit of 0 or less, or a flag that is not true, disables the daily check.
        val dailyBookingLimit: Int = mViewModel?.studioInfo?.value?.dailyBookingLimit ?: 0
        val rawIsDailyBookingLimit = mViewModel?.studioInfo?.value?.isDailyBookingLimit
        // 유효한 제한값
        if (rawIsDailyBookingLimit == true && dailyBookingLimit > 0) {

          // When dailyBookingLimitBy is "daily", bookings per day are counted; any other value
          // counts bookings on the one-time ticket. With a limit of 2 and a count of 2, the limit
          // is reached.
          val dailyDayBookingLimit = mViewModel?.studioInfo?.value?.dailyBookingLimitBy == "daily"
          if (dailyDayBookingLimit) {
            // 1-1. 일일예약
            val nowReservationDailyWeekDayBookingCount = data.dailyDayBookingCount ?: 0
            if (nowReservationDailyWeekDayBookingCount >= dailyBookingLimit) {
              isDailyBookingLimit = true
            }
          } else {
            // 1-2. 1회권예약
            val nowReservationDailyTicketBookingCount = data.dailyTicketBookingCount ?: 0
            if (nowReservationDailyTicketBookingCount >= dailyBookingLimit) {
              isDailyBookingLimit = true
            }
          }
        }


      // When the daily limit is hit, the week and month flags only choose the message wording.
      // Each popup still lets staff go ahead, so the limits warn but never block.
      if (isDailyBookingLimit) {

        val stringId = if (data.isWeekLimit) {
          if (isWait) R.string.error_limit_dailyweek_wait else R.string.error_limit_dailyweek_default
        } else if (data.isMonthLimit) {
          if (isWait) R.string.error_limit_dailymonth_wait else R.string.error_limit_dailymonth_default
        } else {
          if (isWait) R.string.error_limit_daily_wait else R.string.error_limit_daily_default
        }
        showLimitPopup(stringId, procAction)
      } else if (data.isWeekLimit) {
        // 트레이니 주간예약 제한 걸려있음
        val stringId = if (isWait) {
          R.string.error_limit_week_wait
        } else {
          R.string.error_limit_week_default
        }
        showLimitPopup(stringId, procAction)
      } else if (data.isMonthLimit) {
        // 트레이니 월간예약 제한 걸려있음
        val stringId = if (isWait) {
          R.string.error_limit_month_wait
        } else {
          R.string.error_limit_month_default
        }
        showLimitPopup(stringId, procAction)
      } else {
        // 함수호출
        procAction()
      }
    }
  }

  /**
   * OK runs the booking or waiting action and Cancel only dismisses. With no context, nothing is
   * shown and the action does not run.
   */
  private fun showLimitPopup(messageRes: Int, procAction: () -> Unit) {
    context?.alert {
      messageResource = messageRes
      positiveButton(R.string.label_ok) {
        // 함수호출
        procAction()
      }
      negativeButton(R.string.label_cancel) {
        it.dismiss()
      }
    }?.show()
  }

}
