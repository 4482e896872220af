/*
 * Home screen fragment that shows a studio's events on a calendar with a filtered list below it,
 * and lets the user switch between stored staff accounts. On create it records how far the device
 * clock is from the server clock. On every resume it loads the account, then the event list,
 * create permissions and studio info through a LectureViewModel scoped to this fragment. LiveData
 * observers set up in initUI push the results into the calendar marks, the list and the studio
 * header. The type and manager filters live in view tags that updateFilterLecture reads each time
 * it rebuilds the list from allEventList.
 */
package kr.privovio.manager.fragment

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Fade
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import java.util.Date
import java.util.Locale
import kr.privovio.manager.App
import kr.privovio.manager.R
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.adapter.BaseAdapter
import kr.privovio.manager.adapter.EventAdapter
import kr.privovio.manager.adapter.GuidePagerAdapter
import kr.privovio.manager.anko.view.HomeUI
import kr.privovio.manager.api.TokenInterceptor
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.AccountListInfo
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.data.ManagerInfo
import kr.privovio.manager.data.ServiceNoticeInfo
import kr.privovio.manager.data.response.ServerResponse
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.util.setOnClick
import kr.privovio.manager.viewmodel.BoardViewModel
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.AccountListDialog
import kr.privovio.manager.widget.BottomSelectDialog
import kr.privovio.manager.widget.GuideDialog
import kr.privovio.manager.widget.NoticeDialog
import org.jetbrains.anko.AnkoComponent
import retrofit2.Response

class HomeFragment : BaseFragment(),
    CalendarView.OnMonthChangeListener,
    CalendarView.OnViewChangeListener,
    CalendarView.OnWeekChangeListener,
    CalendarView.OnCalendarSelectListener {

    companion object {
        /**
         * Preference key for the one-time main guide; a missing value reads as true, and initUI
         * writes false the first time it runs.
         */
        const val PREF_MAIN_GUIDE_SHOW_FLAG = "pref_main_guide_show_code_key"

        /**
         * Builds the fragment with fade transitions for both entering and leaving.
         */
        fun newInstance(): HomeFragment {
            return HomeFragment().apply {
                enterTransition = createTransitionAnimation(Fade())
                exitTransition = createTransitionAnimation(Fade())
            }
        }
    }
    /**
     * Holds the service notice dialog while it is open; the dismiss listener clears it, and a new
     * notice is shown only while this is null.
     */
    private var mNoticeDialog: NoticeDialog? = null

    /**
     * The HomeUI passed to setAnko is kept under its concrete type so its views (calendar, list,
     * filter buttons) can be reached directly.
     */
    var mAnkoUI = setAnko(HomeUI()) as HomeUI

    /**
     * Year and month from the last onMonthChange, both -1 until the calendar first reports one;
     * onViewChange and account switching reload marks for this month.
     */
    var mCurrentYear = -1
    var mCurrentMonth = -1

    /**
     * Unfiltered result of the last event list request; updateFilterLecture always starts from
     * this so filters can be changed without asking the server again.
     */
    private var allEventList: List<EventInfo> = emptyList()

    /**
     * Lazy because requireActivity only works once the fragment is attached, so this must not be
     * read before then.
     */
    internal val mPref: SharedPreferences by lazy {
        requireActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
    }

    /**
     * Position-matched to the type filter dialog entries (all, group, private, counsel). The type
     * button tag holds an index into this list, and index 0 maps to null, meaning no type filter.
     */
    private val mOptionType = listOf(null, EventInfo.Type.Group, EventInfo.Type.Private, EventInfo.Type.Counsel)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything else here, because every later step casts mViewModel to
        // LectureViewModel.
        initViewModel()

        (mViewModel as LectureViewModel).requestServerInfo(activity).observe(this, object : Observer<Response<*>> {
            override fun onChanged(response: Response<*>?) {
                if (response != null && response.isSuccessful) {
                    response.body()?.apply {
                        // The server's own timestamp minus the device time is stored as an offset;
                        // if the server is 5000 ms ahead of the device, 5000 is saved and
                        // BaseUtil.getServerTime can later add it back.
                        val serverTime: Long = BaseUtil.getServerTimeFormat((this as ServerResponse).timestamp.date).time
                        BaseUtil.setServerTimeDiff(context, serverTime - Date().time)
                    }
                }
            }
        })

        val token = BaseUtil.getFcmTokenLatest(App.getInstance())
        // Logs only whether a push token exists, never the token value.
        Log.d("HomeFragment", if (token == null) "null" else "fcm token loaded")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after the view exists so initUI can attach observers to viewLifecycleOwner; the
        // notice check is started only after that.
        initUI()
        checkServiceNotice()
    }

    /**
     * Also called directly after an account switch, so the whole load chain reruns with the new
     * token. Events, permissions and studio info wait for onDone because they read the account
     * info that this first request fills.
     */
    override fun onResume() {
        super.onResume()

        // 가장 먼저 계정정보를 요청하고
        (mViewModel as LectureViewModel).requestAccountInfo(object : BaseViewModel.OnRequestProccesListener {
            override fun onDone(value: Any?) {
                // 전역적으로 사용될 Staff 의 계정 ID를 저장하고
                (mAnkoUI.mList.adapter as EventAdapter).setAccountId((mViewModel as LectureViewModel).accountInfo.value?.id)

                // 이벤트 리스트를 요청하고
                (mViewModel as LectureViewModel).requestEventList(activity, mAnkoUI.mCalendar.selectedCalendar.toString(), true)

                // 이벤트 생성 권한 설정하고
                setPermission()

                // 스튜디오 정보 요청
                mViewModel?.requestStudioInfo(null)
            }
        })
    }

    /**
     * The manager filter observer skips null values, so posting null here does not trigger a
     * refilter while the fragment is stopped.
     */
    override fun onStop() {
        (mViewModel as LectureViewModel).filterManagerInfos.postValue(null)

        super.onStop()
    }

    private fun initViewModel() {
        // The factory ties the ViewModel to this fragment, and registering it as a lifecycle
        // observer lets it react to this fragment's lifecycle events.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java).apply {
            lifecycle.addObserver(this)
        }
    }

    private fun initUI() {
        mAnkoUI.mCalendar.apply {
            // The calendar's "today" comes from server-adjusted time, so a wrong device clock does
            // not move it.
            updateCurrentDate(BaseUtil.getServerTime(this@HomeFragment.context))
            setOnMonthChangeListener(this@HomeFragment)
            setOnWeekChangeListener(this@HomeFragment)
            setOnCalendarSelectListener(this@HomeFragment)
            setOnViewChangeListener(this@HomeFragment)
            setSelectSingleMode()
        }

        mAnkoUI.mTodayButton.setOnClickListener {
            mAnkoUI.mCalendar.scrollToCurrent(true)
        }

        // Selecting an event hides the bottom navigation, posts the event to the shared ViewModel
        // for the detail screen, and opens the counsel detail for counsel events or the lecture
        // detail for all other types.
        mAnkoUI.mList.adapter = context?.let { context ->
            EventAdapter(context).apply {
                setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                    override fun onItemClickListener(data: Any) {
                        (activity as MainActivity).apply {
                            hideBottomNavigation(true)
                            setBehaviorTranslationEnabled(false)
                        }

                        (mViewModel as LectureViewModel).selectEvent.postValue(data as EventInfo)

                        if (data.type == EventInfo.Type.Counsel) {
                            addFragment(fragmentManager, R.id.activity_framelayout_content, CounselDetailFragment.newInstance(), CounselDetailFragment::class.java.name)
                        } else {
                            addFragment(fragmentManager, R.id.activity_framelayout_content, LectureDetailFragment.newInstance(), LectureDetailFragment::class.java.name)
                        }
                    }
                })
            }
        }

        // 이벤트 리스트 요청 리스너 설정
        (mViewModel as LectureViewModel).eventInfos.observe(viewLifecycleOwner, Observer { eventList ->
            if (eventList != null) {
                // Kept whole so a later filter change can be applied to it again; the visible list
                // is always rebuilt through updateFilterLecture.
                allEventList = eventList

                updateFilterLecture()
            }
        })

        (mViewModel as LectureViewModel).lectureSchemes.observe(viewLifecycleOwner, Observer { scheme ->
            if (scheme != null) {
                // Marks days that have lectures; the range requested comes from loadCalendarScheme
                // or onWeekChange.
                mAnkoUI.mCalendar.setSchemeDate(scheme)
            }
        })

        // 스튜디오 정보 리스너 생성
        (mViewModel as LectureViewModel).studioInfo.observe(viewLifecycleOwner, androidx.lifecycle.Observer { studioInfo ->
            if (studioInfo != null) {
                // Each time studio info arrives, the logged-in account is added to the locally
                // stored account list if it is missing, and the studio header is made to open the
                // account switcher.
                mAnkoUI.mStudioName.text = studioInfo.name

                // 현재 계정정보 확인
                val staffInfo: AccountInfo? = (mViewModel as LectureViewModel).accountInfo.value
                if (staffInfo != null) {
                    // 스튜디오 리스트에 현재 계정정보가 그 전(생성시점 or 로그인 시점) 스튜디오 정보와 비교해서 없으면 추가해준다.
                    val accountIds: Set<String> = mPref.getStringSet("pref_staff_list_ids_key", emptySet<String>()) ?: emptySet()

                    // Compares the string form of the id, because the stored set holds strings.
                    var isHave = false
                    accountIds.forEach {
                        if (BaseUtil.equal(staffInfo.accountId.toString(), it)) {
                            isHave = true
                        }
                    }

                    if (!isHave) {
                        // A new set is filled and saved instead of changing the instance returned
                        // by getStringSet.
                        val accountIdsNew = mutableSetOf<String>().apply {
                            addAll(accountIds)
                        }
                        // 여기 도달한 시점이라면 로그인계정을 스튜디오 리스트에 넣기 위한 시점이다
                        context?.let {
                            accountIdsNew.add(staffInfo.accountId.toString())
                            mPref.edit().putStringSet("pref_staff_list_ids_key", accountIdsNew).apply()
                            mPref.edit().putString("pref_studio_name_prefix_${staffInfo.accountId}", studioInfo.name).apply()
                            mPref.edit().putString("pref_studio_domain_prefix_${staffInfo.accountId}", studioInfo.domain).apply()
                            mPref.edit().putString("pref_accountid_prefix_${staffInfo.accountId}", staffInfo.accountLoginId).apply()
                            // Saves the token in use right now under this account id, so switching
                            // back to it later needs no new login.
                            mPref.edit().putString("pref_studio_token_prefix_${staffInfo.accountId}", TokenInterceptor.TokenManager(it).getToken()).apply()
                        }
                    }

                    // 스튜디오명 TextView의 삼각형 이미지와 스튜디오명을 누르면 스튜디오 리스트 노출할 수 있도록 한다.
                    mAnkoUI.mStudioTriangle.visibility = View.VISIBLE
                    // The dialog lists every stored account except the current one (see
                    // getAccountList).
                    mAnkoUI.mStudioButton.setOnClickListener {
                        context?.let { ctx ->
                            AccountListDialog(ctx, getAccountList(), object : AccountListDialog.OnButtonClickListener {
                                override fun onSelectAccount(account: AccountListInfo) {
                                    // 왠만하면 여기 도달하지 않도록..
                                    if (account.token.isEmpty()) {
                                        (activity as MainActivity).apply {
                                            hideBottomNavigation(true)
                                            setBehaviorTranslationEnabled(false)
                                        }

                                        // An account stored without a token cannot be switched to
                                        // directly, so the login form opens prefilled with that
                                        // account.
                                        addFragment(R.id.activity_framelayout_content, AccountEditFragment.newInstance(AccountEditFragment.PageType.HomeLogin, account, object : AccountEditFragment.OnButtonClickListener {
                                            override fun onClick() {
                                            }
                                        }), AccountEditFragment::class.java.name)
                                    } else {
                                        // 현재 계정 베어링 토큰 저장
                                        (activity as MainActivity).showLoading()
                                        // The token of the account being left is saved first. It
                                        // is then replaced by the chosen account's token, and
                                        // onResume is called so the account, events and studio
                                        // load again with the new token. Month marks are requested
                                        // right away for the month on screen.
                                        mPref.edit().putString("pref_studio_token_prefix_${staffInfo.accountId}", TokenInterceptor.TokenManager(ctx).getToken()).apply()
                                        TokenInterceptor.TokenManager(ctx).setToken(account.token)
                                        onResume()
                                        loadCalendarScheme(mCurrentYear, mCurrentMonth)
                                    }
                                }

                                // Opens the account form in create mode with no account.
                                override fun onAddAccount() {
                                    (activity as MainActivity).apply {
                                        hideBottomNavigation(true)
                                        setBehaviorTranslationEnabled(false)
                                    }

                                    addFragment(R.id.activity_framelayout_content, AccountEditFragment.newInstance(AccountEditFragment.PageType.Create, null, object : AccountEditFragment.OnButtonClickListener {
                                        override fun onClick() {
                                        }
                                    }), AccountEditFragment::class.java.name)
                                }
                            }).show()
                        }
                    }
                }
            }
        })

        context?.let { context ->
            // Toggle 버튼 Press Event
            mAnkoUI.mToggleButton.setOnClick {
                // Either the studio-wide permission or its "My" variant allows that kind of
                // creation.
                val isGroupCreate = (mViewModel as LectureViewModel).havePermission(AccountInfo.StaffPermission.GroupCreate) ||
                        (mViewModel as LectureViewModel).havePermission(AccountInfo.StaffPermission.MyGroupCreate)
                val isPrivateCreate = (mViewModel as LectureViewModel).havePermission(AccountInfo.StaffPermission.PrivateCreate) ||
                        (mViewModel as LectureViewModel).havePermission(AccountInfo.StaffPermission.MyPrivateCreate)
                // With both rights the user chooses in a bottom dialog, where index 0 creates a
                // group class and any other index a private one. With one right that page opens
                // directly, and with neither the button does nothing (setPermission also hides
                // it).
                if (isGroupCreate && isPrivateCreate) {
                    BottomSelectDialog(context,
                            null,
                            listOf(R.string.create_group_title_label, R.string.create_private_title_label),
                            null, object : BottomSelectDialog.OnSelectListener {
                        override fun onSelect(dialog: Dialog, selectIndex: Int) {

                            if (selectIndex <= 0) {
                                createGroup()
                            } else {
                                createPrivate()
                            }

                            // Closes the select dialog after the page has been opened.
                            dialog.onBackPressed()
                        }
                    }).show()
                } else if (isGroupCreate) {
                    createGroup()
                } else if (isPrivateCreate) {
                    createPrivate()
                }
            }

            (mViewModel as LectureViewModel).filterManagerInfos.observe(viewLifecycleOwner, Observer { managerList ->
                if (managerList != null) {
                    // The list is kept on the button so updateFilterLecture can read it without
                    // going back to the ViewModel.
                    mAnkoUI.mFilterManagerButton.tag = managerList

                    // An empty list shows the "all managers" label. Otherwise the first name is
                    // shown and the sub text counts the rest: with 3 managers chosen, the format
                    // gets 2.
                    var filterText = context.getString(R.string.label_manager_all)
                    var filterSubText: String? = null
                    var isAll = true
                    if (managerList.isNotEmpty()) {
                        filterText = managerList[0].name ?: ""
                        if (managerList.size > 1) {
                            filterSubText = String.format(context.getString(R.string.label_manager_filter_title), managerList.size - 1)
                        }

                        isAll = false
                    }

                    mAnkoUI.setFilter(mAnkoUI.mFilterManagerButton, filterText, filterSubText, isAll)
                    updateFilterLecture()
                }
            })

            // 매니저 필터링
            mAnkoUI.mFilterManagerButton.setOnClickListener {
                // The manager picker opens in filter mode; the chosen list comes back through
                // filterManagerInfos.
                addFragment(fragmentManager, R.id.activity_framelayout_content, LectureManagerFragment.newInstance(LectureManagerFragment.PageType.Filter, null), LectureManagerFragment::class.java.name)
                (activity as MainActivity).hideBottomNavigation(true)
                (activity as MainActivity).setBehaviorTranslationEnabled(false)
            }

            // updateFilterLecture casts this tag to Int and indexes mOptionType with it, so it
            // must always hold 0 to 3; 0 means all types.
            mAnkoUI.mFilterTypeButton.tag = 0
            mAnkoUI.mFilterTypeButton.setOnClickListener { view ->
                context.let {
                    val list = listOf(R.string.label_all, R.string.label_group, R.string.label_private, R.string.label_counsel_visit)
                    // The current index is passed so the dialog can show the active choice. The
                    // new index is stored on the button, the button label is redrawn (shown as
                    // unfiltered for index 0), and the list is filtered again.
                    BottomSelectDialog(context, null, list, mAnkoUI.mFilterTypeButton.tag as Int?, object : BottomSelectDialog.OnSelectListener {
                        override fun onSelect(dialog: Dialog, selectIndex: Int) {
                            mAnkoUI.mFilterTypeButton.tag = selectIndex
                            val filterName = it.getString(list[selectIndex])
                            mAnkoUI.setFilter(view, filterName, null, selectIndex == 0)
                            updateFilterLecture()
                            dialog.onBackPressed()
                        }
                    }).show()
                }
            }
        }

        // 가이드 최초 1회 노출
        mPref.getBoolean(PREF_MAIN_GUIDE_SHOW_FLAG, true).apply {
            // The flag is read first and then cleared at once, so the guide appears only the first
            // time initUI runs; the receiver of apply is the value read before the write.
            mPref.edit()?.putBoolean(PREF_MAIN_GUIDE_SHOW_FLAG, false)?.apply()

            if (this) {
                context?.let { GuideDialog(it, GuidePagerAdapter.Guide.MAIN).show() }
            }
        }
    }

    /**
     * Filters by type, then by manager. A manager matches an event when the event's name contains
     * the manager's name, ignoring case. For example, an event named "Pilates Kim" matches a
     * manager named "kim". When a manager filter is active, events with a null name are dropped,
     * and a manager with a null name becomes "", which matches every named event.
     */
    internal fun updateFilterLecture() {
        val eventList = mutableListOf<EventInfo>()
        val typeFilterEventList = mutableListOf<EventInfo>()

        // Null until the first manager list arrives, which counts as no manager filter.
        val managerList = mAnkoUI.mFilterManagerButton.tag as List<*>?

        val type = mOptionType[mAnkoUI.mFilterTypeButton.tag as Int]
        if (type != null) {
            allEventList.forEach { eventInfo ->
                if (eventInfo.type == type) {
                    typeFilterEventList.add(eventInfo)
                }
            }
        } else {
            typeFilterEventList.addAll(allEventList)
        }

        if (managerList.isNullOrEmpty()) {
            eventList.addAll(typeFilterEventList)
        } else {
            typeFilterEventList.forEach {
                it.name?.apply {
                    if (managerList.any { managerData ->
                            this.lowercase(Locale.getDefault()).contains((managerData as ManagerInfo).name?.lowercase(Locale.getDefault()) ?: "")
                        }) {
                        eventList.add(it)
                    }
                }
            }
        }

        (mAnkoUI.mList.adapter as EventAdapter).updateListItems(eventList)
        // Switches between the list and the empty state depending on whether anything survived the
        // filters.
        mAnkoUI.setListUI(eventList.isEmpty())
    }

    /**
     * The isAdded guard drops callbacks that arrive while the fragment is detached. Marks are
     * loaded here only in month view, because week view loads its own range in onWeekChange.
     */
    override fun onMonthChange(year: Int, month: Int) {
        if (isAdded) {
            mCurrentYear = year
            mCurrentMonth = month

            context?.let { mAnkoUI.mCalendarTitle.text = String.format(it.getString(R.string.calendar_title), year, month) }

            mAnkoUI.mCalendar.updateWeekBar()

            if (mAnkoUI.mCalendar.isMonthView) {
                loadCalendarScheme(year, month)
            }
        }
    }

    /**
     * Going back to month view reloads the stored month's marks and shows the navigation bar.
     * Going to week view requests marks for the visible week and hides the bar.
     */
    override fun onViewChange(isMonthView: Boolean) {
        if (isAdded) {
            if (isMonthView) {
                loadCalendarScheme(mCurrentYear, mCurrentMonth)
                (activity as MainActivity).showBottomNavigation(true)
            } else {
                onWeekChange(mAnkoUI.mCalendar.currentWeekCalendars)
                (activity as MainActivity).hideBottomNavigation(true)
            }
        }
    }

    /**
     * The first and last days of the week give the range, formatted as year-month-day without zero
     * padding, so day 5 is written as 5, not 05.
     */
    override fun onWeekChange(weekCalendars: MutableList<Calendar>?) {
        if (isAdded) {
            mAnkoUI.mCalendar.updateWeekBar()
            weekCalendars?.apply {
                val startCalendar = get(0)
                val endCalendar = get(size - 1)

                (mViewModel as LectureViewModel).requestLectureSchemes(
                    String.format("%d-%d-%d", startCalendar.year, startCalendar.month, startCalendar.day),
                    String.format("%d-%d-%d", endCalendar.year, endCalendar.month, endCalendar.day))
            }
        }
    }

    /**
     * Out-of-range dates are ignored.
     */
    override fun onCalendarOutOfRange(calendar: Calendar?) {

    }

    /**
     * Events are requested only once account info is loaded; before that, onResume makes the first
     * request after the account arrives. The calendar's string form is passed as the date.
     */
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        if (isAdded) {
            calendar?.apply {
                (mViewModel?.accountInfo?.value as AccountInfo?)?.apply {
                    (mViewModel as LectureViewModel).requestEventList(activity, calendar.toString(), true)
                }
            }
        }
    }

    /**
     * Builds the switcher list from stored preferences and leaves out the account now logged in.
     * If account info is not loaded yet, every stored account is included. Missing values become
     * empty strings, so a stored account without a token reaches the login branch in the switcher.
     */
    private fun getAccountList(): ArrayList<AccountListInfo> {
        val accountInfo: AccountInfo? = (mViewModel as LectureViewModel).accountInfo.value
        val pref = context?.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        val accouunts: Set<String> = pref?.getStringSet("pref_staff_list_ids_key", emptySet()) ?: emptySet()

        val list = ArrayList<AccountListInfo>()
        accouunts.forEach {
            val token = pref?.getString("pref_studio_token_prefix_$it", "")

            if (accountInfo?.accountId != it.toIntOrNull()) {
                val data = AccountListInfo(
                    staffId = it.toInt(),
                    studioName = pref?.getString("pref_studio_name_prefix_$it", ""),
                    studioDomain = pref?.getString("pref_studio_domain_prefix_$it", ""),
                    accountId = pref?.getString("pref_accountid_prefix_$it", ""),
                    token = token ?: ""
                )

                list.add(data)
            }
        }

        return list
    }

    /**
     * The create button is hidden only when none of the four create permissions is held.
     */
    private fun setPermission() {
        if (!(mViewModel as LectureViewModel).havePermission(AccountInfo.StaffPermission.PrivateCreate) &&
                !(mViewModel as LectureViewModel).havePermission(AccountInfo.StaffPermission.MyPrivateCreate) &&
                !(mViewModel as LectureViewModel).havePermission(AccountInfo.StaffPermission.GroupCreate) &&
                !(mViewModel as LectureViewModel).havePermission(AccountInfo.StaffPermission.MyGroupCreate)) {
            mAnkoUI.mToggleButton.visibility = View.GONE
        } else {
            mAnkoUI.mToggleButton.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the private class create page for the day selected on the calendar, after hiding the
     * bottom navigation.
     */
    internal fun createPrivate() {
        (activity as MainActivity).apply {
            hideBottomNavigation(true)
            setBehaviorTranslationEnabled(false)
        }

        addFragment(fragmentManager, R.id.activity_framelayout_content, PrivateLectureFragment.newInstance(mAnkoUI.mCalendar.selectedCalendar, GroupLectureFragment.PageType.Create), PrivateLectureFragment::class.java.name)
    }

    /**
     * Same as createPrivate but opens the group class create page.
     */
    internal fun createGroup() {
        (activity as MainActivity).apply {
            hideBottomNavigation(true)
            setBehaviorTranslationEnabled(false)
        }

        addFragment(fragmentManager, R.id.activity_framelayout_content, GroupLectureFragment.newInstance(mAnkoUI.mCalendar.selectedCalendar, GroupLectureFragment.PageType.Create), GroupLectureFragment::class.java.name)
    }

    /**
     * Requests lecture marks from the first to the last day of the given month. One is added to
     * java.util.Calendar.MONTH because it counts months from 0.
     */
    internal fun loadCalendarScheme(year: Int, month: Int) {
        val firstCalendar = BaseUtil.getFirstCalendar(year, month)
        val lastCalendar = BaseUtil.getLastCalendar(year, month)

        (mViewModel as LectureViewModel).requestLectureSchemes(
            String.format("%d-%d-%d", firstCalendar.get(java.util.Calendar.YEAR), firstCalendar.get(java.util.Calendar.MONTH) + 1, firstCalendar.get(java.util.Calendar.DAY_OF_MONTH)),
            String.format("%d-%d-%d", lastCalendar.get(java.util.Calendar.YEAR), lastCalendar.get(java.util.Calendar.MONTH) + 1, lastCalendar.get(java.util.Calendar.DAY_OF_MONTH)))
    }

    /**
     * The time of the last notice the user confirmed as read is passed to the request; it is null
     * if none was ever confirmed. At most one notice dialog is shown at a time.
     */
    private fun checkServiceNotice() {
        val lastTimeStamp = activity?.getSharedPreferences(activity?.getString(R.string.preference_file_key), Context.MODE_PRIVATE)?.getString("pref_main_notice_timestamp_code_key", null)

        (mViewModel as LectureViewModel).requestServiceNoticeList(activity, lastTimeStamp, object : BaseViewModel.OnRequestProccesListener {
            override fun onDone(value: Any?) {
                val serviceNotice = value as ServiceNoticeInfo
                if (mNoticeDialog == null && mNoticeDialog?.isShowing != true) {
                    context?.apply {
                        mNoticeDialog = NoticeDialog(this, serviceNotice, object : NoticeDialog.OnSelectListener {
                            override fun onReadCheck() {
                                // Records the read time from server-adjusted time, and this
                                // becomes the timestamp sent with the next request.
                                activity?.getSharedPreferences(activity?.getString(R.string.preference_file_key), Context.MODE_PRIVATE)?.edit()?.putString("pref_main_notice_timestamp_code_key", BaseUtil.getDateFormatString(BaseUtil.getServerTime(this@apply), "yyyy-MM-dd HH:mm:ss"))?.apply()
                            }

                            override fun onShowContent() {
                                // The notice is handed over through a BoardViewModel scoped to
                                // this fragment before the detail page is opened.
                                ViewModelProviders.of(this@HomeFragment, ViewModelFactory(this@HomeFragment)).get(BoardViewModel::class.java).selectServiceNotice.value = serviceNotice
                                (activity as MainActivity).apply {
                                    hideBottomNavigation(true)
                                    setBehaviorTranslationEnabled(false)
                                }
                                addFragment(fragmentManager, R.id.activity_framelayout_content, ServiceNoticeDetailFragment.newInstance(), ServiceNoticeDetailFragment::class.java.name)
                            }
                        })

                        // Clearing the field on dismiss lets a later notice create a new dialog.
                        mNoticeDialog?.setOnDismissListener { mNoticeDialog = null }
                        mNoticeDialog?.show()
                    }
                }
            }
        })
    }
}
