/*
 * Loads and edits members, their tickets, visit history, reservations, memos, grades and counsel
 * entries through UserConnector, and publishes the converted results in MutableLiveData fields.
 * Every request runs on the io scheduler and delivers on the main thread, and most wrap the call
 * in showLoading/hideLoading unless an isPull flag says a pull-to-refresh is running. The
 * transform and change functions turn server responses into TicketInfo, Ticket, HistoryInfo,
 * UserTicketInfo, MemoInfo and EventInfo. Shared state ties the calls together: selectUserInfo
 * supplies the member id for most requests, nextPage is one paging cursor for the history, member
 * and counsel lists, and addUserId passes a newly created member from requestAddUser to
 * requestUserInfo. accountTickets holds editable Ticket copies of the selected member's tickets,
 * and requestAddUser submits them for the new member.
 */
package kr.privovio.manager.viewmodel

import android.content.Context
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import kotlin.math.floor
import kr.privovio.manager.App
import kr.privovio.manager.api.UserConnector
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.data.HistoryInfo
import kr.privovio.manager.data.ManagerInfo
import kr.privovio.manager.data.MemoInfo
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.data.StudioType
import kr.privovio.manager.data.Ticket
import kr.privovio.manager.data.TicketInfo
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.data.response.Attachment
import kr.privovio.manager.data.response.Counsel
import kr.privovio.manager.data.response.CounselListResponse
import kr.privovio.manager.data.response.HistoryResponse
import kr.privovio.manager.data.response.HistorySummary
import kr.privovio.manager.data.response.Memo
import kr.privovio.manager.data.response.StaffV2
import kr.privovio.manager.data.response.TicketsResponse
import kr.privovio.manager.data.response.User
import kr.privovio.manager.data.response.UserCount
import kr.privovio.manager.data.response.UserGrade
import kr.privovio.manager.data.response.UserTicketV2
import kr.privovio.manager.data.response.UsersResponse
import kr.privovio.manager.util.BaseUtil
import okhttp3.MultipartBody
import retrofit2.Response

/**
 * Screens observe the LiveData fields and call the request methods. No request returns its data
 * directly, except the ones that return a LiveData of the raw Response.
 */
class UserViewModel: BaseViewModel() {
    /**
     * Set to the id parsed from a successful add-user response. requestUserInfo loads this id in
     * preference to the selected member, and its success callback clears it.
     */
    var addUserId: Int? = null
    /**
     * One paging cursor shared by the history, member list and counsel list loaders. Null means
     * the next response starts a fresh list instead of appending. Requests with isPull true reset
     * it before sending, and each paged response sets it from its meta block.
     */
    var nextPage: Int? = null

    /**
     * Filled by the injection in init, so it is ready before any request method runs.
     */
    @Inject
    lateinit var userConnector: UserConnector

    /**
     * The member the detail screens work on. requestEditUser, requestUserTickets,
     * requestReservation, requestHistory and the public requestAddTicket do nothing while it is
     * null.
     */
    var selectUserInfo = MutableLiveData<UserTicketInfo>()
    /**
     * Every ticket of the selected member, including expired and used-up ones. transformTickets
     * fills it in place.
     */
    var selectUserAllTickets = MutableLiveData<ArrayList<TicketInfo>>()
    /**
     * Only the selected member's tickets that are active, have coupons left and are not expired.
     */
    var selectUserTickets: MutableLiveData<ArrayList<TicketInfo>> = MutableLiveData()
    /**
     * Reservation rows. Each successful reservation response replaces this list.
     */
    var selectUserReservations: MutableLiveData<ArrayList<HistoryInfo>> = MutableLiveData()
    /**
     * History rows, appended page by page while nextPage is set.
     */
    var selectUserHistorys: MutableLiveData<ArrayList<HistoryInfo>> = MutableLiveData()
    /**
     * Memos of the selected member, rebuilt from each memo list response.
     */
    var selectMemos: MutableLiveData<ArrayList<MemoInfo>> = MutableLiveData()
    /**
     * Editable Ticket objects. They are built from the selected member's usable tickets, and
     * requestAddUser sends each one for a new member.
     */
    var accountTickets: MutableLiveData<ArrayList<Ticket>> = MutableLiveData()
    /**
     * Members derived from a staff member's tickets, sorted by name. Depending on isAllowDuplicate
     * there is one entry per ticket or one per member.
     */
    var myUsers: MutableLiveData<ArrayList<UserTicketInfo>> = MutableLiveData()
    /**
     * Member list pages, accumulated until a request with nextPage null starts over.
     */
    var allUsers: MutableLiveData<ArrayList<UserTicketInfo>> = MutableLiveData()
    /**
     * Goods catalogue converted into Ticket templates with default dates and payment values.
     */
    var allTickets: MutableLiveData<ArrayList<Ticket>> = MutableLiveData()
    /**
     * Counsel entries, accumulated per page and filtered by permission.
     */
    var eventInfos: MutableLiveData<ArrayList<EventInfo>> = MutableLiveData()
    /**
     * Set with value rather than postValue, so it changes as soon as the member list response
     * arrives on the main thread.
     */
    var userCount = MutableLiveData<UserCount>()
    /**
     * Receives the kind block of every reservation or history response, including pages with no
     * rows.
     */
    var historySummary = MutableLiveData<HistorySummary>()
    /**
     * Grade choices as id/name pairs.
     */
    var manageGrades: MutableLiveData<ArrayList<SimpleInfo>> = MutableLiveData()
    var modifyFlag: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Injection must run before any use of userConnector. Each request method dereferences that
     * lateinit field.
     */
    init {
        App.appComponent.inject(this)
    }

    /**
     * Runs the unsubscribe hook before the base class cleanup.
     */
    override fun onCleared() {
        unSubscribeViewModel()
        super.onCleared()
    }

    /**
     * Creates a member and then adds every ticket currently in accountTickets for the new id.
     * listener.onDone fires only when the member has no tickets, or when the last ticket request
     * succeeds. Optional text fields that are null are sent as empty strings, and the register
     * date is formatted with date and time.
     */
    fun requestAddUser(activity: FragmentActivity?, phone: String? = null, gradeId: Int? = null, name: String?, gender: String? = null, birthday: String? = null, resisterDate: Date?, address: String? = null, addressDetail: String? = null, image: MultipartBody.Part?, listener: OnRequestProccesListener) {
        showLoading(activity)
        userConnector.requestAddUser(mobile = phone?: "",
                                     gradeId = gradeId,
                                     name = name,
                                     gender = gender?: "",
                                     birthday = birthday?: "",
                                     registered_at = BaseUtil.getDateFormatString(resisterDate, "yyyy-MM-dd HH:mm:ss"),
                                     address = address?: "",
                                     detail_address = addressDetail?: "",
                                     image = image)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An unsuccessful response hides the loading state and never calls listener,
                    // so the caller sees no completion.
                    if (it.isSuccessful) {
                        // The body is expected to be the new member id as plain text; the id is
                        // read with string() and toInt().
                        val userId: Int = it.body()!!.string().toInt()
                        // Stored so the following requestUserInfo call fetches the member just
                        // created instead of the selected one.
                        addUserId = userId
                        (accountTickets.value ?: arrayListOf()).let { tickets ->
                            if (tickets.size > 0) {
                                // All ticket calls start at once with isLoading false, so none of
                                // them shows loading again over the one already shown. They are
                                // not chained, so the last call's response can arrive before the
                                // earlier ones.
                                tickets.forEachIndexed { index, ticket ->
                                    when(index < tickets.size - 1) {
                                        // No listener is passed, and private requestAddTicket then
                                        // skips hideLoading, so only the last ticket call ends the
                                        // loading state.
                                        true -> requestAddTicket(activity, userId, ticket, null, false)
                                        // the last ticket finishes the whole add-user request
                                        else -> requestAddTicket(activity, userId, ticket, object : OnRequestProccesListener {
                                            // Reached only when the last ticket call succeeds. A
                                            // failing earlier ticket does not stop this call.
                                            override fun onDone(item: Any?) {
                                                listener.onDone(null)
                                            }
                                        }, false)
                                    }
                                }
                            } else {
                                // No tickets to add, so the member request itself closes the
                                // loading state and completes.
                                hideLoading(activity, it)
                                listener.onDone(null)
                            }
                        }
                    } else
                        hideLoading(activity, it)
                }, {
                    // A network or conversion error ends loading with the throwable and never
                    // calls listener.
                    it.printStackTrace()
                    hideLoading(activity, throwable = it)
                })
    }

    /**
     * Sends the current selectUserInfo value as the new member data, so callers must write their
     * edits into that object first. Nothing happens when no member is selected. A missing grade is
     * sent as -1, and a null birthday as an empty string. Passing imageDeleting sends -1 as the
     * delete flag; otherwise the flag is null.
     */
    fun requestEditUser(activity: FragmentActivity?, image: MultipartBody.Part?, imageDeleting: Boolean, listener: OnRequestProccesListener) {
        selectUserInfo.value?.let {
            showLoading(activity)
            userConnector.requestEditUser(memberId = it.id,
                                          studioId = it.studioId,
                                          studioUserId = it.studioUserId,
                                          mobile = it.phone?: "",
                                          gradeId = it.grade?.id?: -1,
                                          name = it.name,
                                          gender = it.gender?: "",
                                          birthday = if (it.birthday == null) "" else BaseUtil.getDateFormatString(it.birthday, "yyyy-MM-dd"),
                                          registered_at = BaseUtil.getDateFormatString(it.resisterDate, "yyyy-MM-dd HH:mm:ss"),
                                          address = it.address?: "",
                                          detail_address = it.addressDetail?: "",
                                          imageDeleteFlag = if (imageDeleting) -1 else null,
                                          image = image)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response->
                        if(response.isSuccessful)
                            // Called before hideLoading, and only on success. Failures and errors
                            // only end the loading state.
                            listener.onDone(null)
                        hideLoading(activity, response)
                    }, {
                        it.printStackTrace()
                        hideLoading(activity, throwable = it)
                    })
        }
    }

    /**
     * Sends the selected member's id with the number, or null when no member is selected, as
     * during creation. The returned LiveData comes from requestApi with the shown true argument.
     */
    fun requestCheckPhonenumber(activity: FragmentActivity?, phoneNumber: String): MutableLiveData<Response<*>> {
        return requestApi(activity, true, userConnector.requestCheckPhonenumber(phoneNumber, selectUserInfo.value?.id))
    }

    /**
     * Adds a ticket to the selected member with its own loading state. Nothing is sent when no
     * member is selected.
     */
    fun requestAddTicket(activity: FragmentActivity?, ticket: Ticket, listener: OnRequestProccesListener?) {
        selectUserInfo.value?.let {
            requestAddTicket(activity, it.id, ticket, listener, true)
        }
    }

    /**
     * @param isLoading loading 상태 변환 유무
     */
    private fun requestAddTicket(activity: FragmentActivity?, memberId: Int, ticket: Ticket, listener: OnRequestProccesListener?, isLoading: Boolean) {
        // isLoading false is used by requestAddUser, where the caller already showed loading for
        // the whole batch.
        if (isLoading)
            showLoading(activity)
        // The goods id is the ticket's Long id narrowed to Int. For templates from transformGoods
        // this is the goods id from the catalogue. Dates go out with date and time.
        userConnector.requestAddTicket(memberId          = memberId,
                                       goodsId          = ticket.id.toInt(),
                                       startDate        = BaseUtil.getDateFormatString(ticket.startDate, "yyyy-MM-dd HH:mm:ss"),
                                       endDate          = BaseUtil.getDateFormatString(ticket.endDate, "yyyy-MM-dd HH:mm:ss"),
                                       currentCount     = ticket.currentCount,
                                       maxCount         = ticket.maxCount,
                                       cancelCount      = ticket.cancelCount,
                                       isShared         = ticket.isShared,
                                       isShowCancel     = ticket.isShowCancel,
                                       staffs           = ticket.staffs,
                                       cash             = ticket.cash,
                                       card             = ticket.card,
                                       unpaid           = ticket.unpaid,
                                       transper         = ticket.transper,
                                       orderMethod = ticket.orderMethod,
                                       cardPeriod       = ticket.cardPeriod,
                                       orderDate        = BaseUtil.getDateFormatString(ticket.orderDate, "yyyy-MM-dd HH:mm:ss"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // listener may be null for batch calls, and then success is silent.
                    if (it.isSuccessful) {
                        listener?.onDone(null)
                    }
                    // Loading ends if this call showed it or if it carries a listener. In
                    // requestAddUser that is the last ticket call only.
                    if (isLoading || listener != null)
                        hideLoading(activity, it)
                }, {
                    it.printStackTrace()
                    if (isLoading || listener != null)
                        hideLoading(activity, throwable = it)
                })
    }

    /**
     * Updates an existing ticket. currentCount is sent as both the usable and the remaining coupon
     * count. amount is cash plus card plus wire transfer, leaving out unpaid: for example 50000
     * cash, 30000 card, 0 transfer and 20000 unpaid send amount 80000. Start and expiry dates go
     * as date only, while the settlement date keeps the time.
     */
    fun requestEditTicket(activity: FragmentActivity?, ticket: Ticket, listener: OnRequestProccesListener) {
        showLoading(activity)
        userConnector.requestEditTicket(ticketId = ticket.id.toInt(),
                                        maxCoupon = ticket.maxCount,
                                        usableCoupon = ticket.currentCount,
                                        remainingCoupon = ticket.currentCount,
                                        remainingCancel = ticket.cancelCount,
                                        availabilityStartAt = BaseUtil.getDateFormatString(ticket.startDate, "yyyy-MM-dd"),
                                        expireAt = BaseUtil.getDateFormatString(ticket.endDate, "yyyy-MM-dd"),
                                        isShared = if (ticket.isShared == true) 1 else 0,
                                        amount = (ticket.cash?: 0) + (ticket.card?: 0) + (ticket.transper?: 0),
                                        cashAmount = ticket.cash,
                                        cardAmount = ticket.card,
                                        wiretransferAmount = ticket.transper,
                                        unpaidAmount = ticket.unpaid,
                                        method = ticket.orderMethod,
                                        installmentPeriod = ticket.cardPeriod,
                                        staffs = ticket.staffs.map { it.id },
                                        settlementAt = BaseUtil.getDateFormatString(ticket.orderDate, "yyyy-MM-dd HH:mm:ss"),
                                        isShowCancelCount = ticket.isShowCancel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Logs only whether the edit succeeded.
                        Log.d(klass, "edit ticket -> ${it.isSuccessful}")
                        if (it.isSuccessful) {
                            listener.onDone(null)
                        }
                        hideLoading(activity, it)
                    }, {
                        it.printStackTrace()
                        hideLoading(activity, throwable = it)
                    })
    }

    /**
     * Loads the goods catalogue into allTickets. isPull skips both showing and hiding the loading
     * state.
     */
    fun requestGoods(activity: FragmentActivity?, isPull: Boolean) {
        if (!isPull)
            showLoading(activity)

        userConnector.requestGoods()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if(it.isSuccessful) {
                        // A null body is ignored by transformGoods, leaving allTickets unchanged.
                        transformGoods(it.body())
                    }
                    if (!isPull)
                        hideLoading(activity, it)
                }, {
                    it.printStackTrace()
                    if (!isPull)
                        hideLoading(activity, throwable = it)
                })
    }

    /**
     * Loads the selected member's tickets into selectUserAllTickets and selectUserTickets. It also
     * rebuilds accountTickets when that list already exists.
     */
    fun requestUserTickets(activity: FragmentActivity?) {
        selectUserInfo.value?.let {
            showLoading(activity)
            userConnector.requestUserTickets(it.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if(it.isSuccessful) {
                            // The activity is passed as the Context that getTicket uses for server
                            // time.
                            transformTickets(activity, it.body())
                        }
                        hideLoading(activity, it)
                    }, {
                        it.printStackTrace()
                        hideLoading(activity, throwable = it)
                    })
        }
    }

    /**
     * Loads the selected member's reservations. There is no page parameter, and the list is always
     * replaced.
     */
    fun requestReservation(activity: FragmentActivity?) {
        selectUserInfo.value?.let {
            showLoading(activity)
            userConnector.requestReservation(memberId = it.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if(it.isSuccessful) {
                            // Cleared before transformHistorys so it builds a fresh list; it then
                            // sets nextPage from this response's meta.
                            nextPage = null
                            transformHistorys(selectUserReservations, it.body())
                        }
                        hideLoading(activity, it)
                    }, {
                        it.printStackTrace()
                        hideLoading(activity, throwable = it)
                    })
        }
    }

    /**
     * Loads history in pages of 30. A pull resets nextPage and so starts from the first page. A
     * non-pull call sends the current nextPage, loading the following page and appending it. When
     * nextPage is already null, the first page is requested and replaces the list.
     */
    fun requestHistory(activity: FragmentActivity?, status: String? = null, userTicketId: Int? = null, orderBy: String? = null, isPull: Boolean) {
        selectUserInfo.value?.let {
            if (!isPull)
                showLoading(activity)
            else
                nextPage = null

            userConnector.requestHistory(memberId = it.id, status = status, userTicketId = userTicketId, orderBy = orderBy, page = nextPage, limit = 30)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if(it.isSuccessful) {
                            transformHistorys(selectUserHistorys, it.body())
                        }
                        if (!isPull)
                            hideLoading(activity, it)
                    }, {
                        it.printStackTrace()
                        if (!isPull)
                            hideLoading(activity, throwable = it)
                    })
        }
    }

    /**
     * addUserId wins over the selection, so the call after requestAddUser shows the new member.
     * Only the success callback clears addUserId; the error callback leaves it set for the next
     * call.
     */
    fun requestUserInfo(activity: FragmentActivity?) {
        val targetId: Int? = addUserId ?: selectUserInfo.value?.id
        showLoading(activity)
        userConnector.requestUserInfo(memberId = targetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    addUserId = null
                    if(it.isSuccessful)
                        // On success, selectUserInfo is replaced by a newly built UserTicketInfo.
                        transformUser(activity, it.body())
                    hideLoading(activity, it)
                }, {
                    it.printStackTrace()
                    hideLoading(activity, throwable = it)
                })
    }

    /**
     * Searches members in pages of 30. keywordType decides which one of the three keyword
     * parameters carries the keyword, and the rest are sent as null. type sets exactly one of the
     * four status flags to true, and the rest are null. For example keywordType "search_addr" with
     * keyword "Kim" sends null, "Kim", null.
     */
    fun requestUserList(activity: FragmentActivity?, keyword: String?, keywordType: String?, userGradeId: String? = null, sortDate: String? = null, sortName: String ? = null, count: String? = null, day: String? = null, expire: String? = null, courseType: String? = null, type: String?, isPull: Boolean) {
        if(!isPull)
            showLoading(activity)
        else
            nextPage = null

        // With sortDate null or empty and sortName null, the name sort is forced to "asc". An
        // empty sortDate is still sent as given.
        userConnector.requestUserList(
            when (keywordType == "search_name") { true -> keyword   false -> null },
            when (keywordType == "search_addr") { true -> keyword   false -> null },
            when (keywordType == "search_memo") { true -> keyword   false -> null },
            userGradeId,
            sortDate,
            // without any sort option the list is sorted by name ascending
            if (sortDate.isNullOrEmpty() && sortName == null) "asc" else sortName,
            count,
            day,
            expire,
            courseType,
            when (type == "active") { true -> true    false -> null },
            when (type == "inHolding") { true -> true    false -> null },
            when (type == "inactive") { true -> true    false -> null },
            when (type == "unpaid") { true -> true    false -> null },
            nextPage,
            30
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if(it.isSuccessful)
                        // transformUsers appends or replaces according to nextPage, which this
                        // response then advances.
                        transformUsers(activity, it.body())
                    if (!isPull)
                        hideLoading(activity, it)
                }, {
                    it.printStackTrace()
                    if (!isPull)
                        hideLoading(activity, throwable = it)
                })
    }

    /**
     * Loads the tickets tied to a staff member and groups them into myUsers. Without staffId, the
     * logged-in account id from accountInfo is used. There is no paging.
     */
    fun requestMyUserList(activity: FragmentActivity?, staffId: Int? = null, isAllowDuplicate: Boolean, isPull: Boolean) {
        if (!isPull)
            showLoading(activity)

        userConnector.requestMyUserList(id = staffId?: accountInfo.value?.id,
                                        maxTrainee = null,
                                        date = null)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            if(it.isSuccessful)
                // isAllowDuplicate decides whether a member with several tickets appears once or
                // once per ticket.
                transformTicketList(activity, it.body(), isAllowDuplicate)
            if (!isPull)
                hideLoading(activity, it)
        }, {
            it.printStackTrace()
            if (!isPull)
               hideLoading(activity, throwable = it)
        })
    }

    /**
     * Loads counsel entries in pages of 30 and shares nextPage with the other paged lists. A pull
     * restarts from the first page.
     */
    fun requestCounselList(activity: FragmentActivity?, keyword: String? = null, channel: String? = null, isPull: Boolean) {
        if (!isPull)
            showLoading(activity)
        else
            nextPage = null

        userConnector.requestCounselList(keyword = keyword, channel = channel, page = nextPage, limit = 30)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if(it.isSuccessful)
                        // transformCounsels keeps only the entries the account may see, so a page
                        // can add fewer than 30 rows.
                        transformCounsels(it.body())
                    if (!isPull)
                        hideLoading(activity, it)
                }, {
                    it.printStackTrace()
                    if (!isPull)
                        hideLoading(activity, throwable = it)
                })
    }

    /**
     * Loads memos for the selected member. With no selection the request is still sent, with a
     * null id.
     */
    fun requestUserMemoList(activity: FragmentActivity?, isPull: Boolean) {
        if (!isPull)
            showLoading(activity)

        val userId: Int? = selectUserInfo.value?.id
        // The reference type "member" ties the memos to the member record.
        userConnector.requestMemoList(refType = "member", id = userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if(it.isSuccessful)
                        transformMemos(it.body())
                    if (!isPull)
                        hideLoading(activity, it)
                }, {
                    it.printStackTrace()
                    if (!isPull)
                        hideLoading(activity, throwable = it)
                })
    }

    /**
     * Returns the Response LiveData from requestApiOnLoading. A null memoId and the image ids from
     * requestAddImage go through unchanged.
     */
    fun requestAddMemo(activity: FragmentActivity?, memoId: Int?, memo: String?, imageIds: ArrayList<Int>?): MutableLiveData<Response<*>> {
        return requestApiOnLoading(activity, userConnector.requestAddMemo(refType = "member", memoId = memoId, memo = memo, imageIds = imageIds))
    }

    /**
     * Replaces the text and image ids of an existing memo. The caller observes the returned
     * LiveData for the outcome.
     */
    fun requestChangeMemo(activity: FragmentActivity?, memoId: Int, memo: String?, imageIds: ArrayList<Int>?): MutableLiveData<Response<*>> {
        return requestApiOnLoading(activity, userConnector.requestChangeMemo(memoId = memoId, memo = memo, imageIds = imageIds))
    }

    /**
     * Deletes by memo id. selectMemos is not reloaded here.
     */
    fun requestDeleteMemo(activity: FragmentActivity?, memoId: Int): MutableLiveData<Response<*>> {
        return requestApiOnLoading(activity, userConnector.requestDeleteMemo(memoId = memoId))
    }

    /**
     * Cancels a booking. listener.onDone fires only on a successful response, and hideLoading runs
     * in every case.
     */
    fun requestCancelLecture(activity: FragmentActivity?, bookingId: Int?, ticketId: Long?, lectureId: Int?, listener: OnRequestProccesListener) {
        showLoading(activity)
        userConnector.requestCancelLecture(booking_id = bookingId, user_ticket_id = ticketId, lecture_id = lectureId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if(it.isSuccessful) {
                        listener.onDone(null)
                    }
                    hideLoading(activity, it)
                }, {
                    it.printStackTrace()
                    hideLoading(activity, throwable = it)
                })

    }

    /**
     * Loads member grades into manageGrades with the loading state shown.
     */
    fun requestGradeList(activity: FragmentActivity?) {
        showLoading(activity)
        userConnector.requestGradeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if(it.isSuccessful) {
                        transformGrades(it.body())
                    }
                    hideLoading(activity, it)
                }, {
                    it.printStackTrace()
                    hideLoading(activity, throwable = it)
                })

    }

    /**
     * Uploads one image part and returns the raw Response LiveData. The caller can then pass the
     * returned id to the memo calls.
     */
    fun requestAddImage(activity: FragmentActivity?, image: MultipartBody.Part?): MutableLiveData<Response<*>> {
        return requestApiOnLoading(activity, userConnector.requestAddImage(image))
    }

    /**
     * Maps each grade to a SimpleInfo of id and name. A null list leaves manageGrades unchanged,
     * and an empty list posts an empty one.
     */
    private fun transformGrades(memos: List<UserGrade>?) {
        memos?.let {
            val simpleInfo: ArrayList<SimpleInfo> = arrayListOf()

            it.forEach { update ->
                simpleInfo.add(SimpleInfo(update.id, update.name))
            }

            manageGrades.postValue(simpleInfo)
        }
    }

    /**
     * Converts each memo into a MemoInfo, with attachment images turned into full URLs. A null
     * list posts nothing.
     */
    private fun transformMemos(memos: List<Memo>?) {
        memos?.let {
            val infos: ArrayList<MemoInfo> = arrayListOf()

            it.forEach { memo ->
                val simples: ArrayList<SimpleInfo> = arrayListOf()
                (memo.attachments?: arrayListOf<Attachment>()).forEach { attachment ->
                    simples.add(SimpleInfo(attachment.id, BaseUtil.getInputImageUrl(attachment.image)))
                }

                // Created and updated times are parsed with date and time, and staff id and name
                // stay null when the memo has no staff.
                infos.add(MemoInfo(id = memo.id,
                                    createDate = BaseUtil.getDateTime(memo.created_at),
                                    updateDate = BaseUtil.getDateTime(memo.updated_at),
                                    staffId = memo.staff?.id,
                                    staffName = memo.staff?.name,
                                    memo = memo.memo,
                                    images = simples,
                                    roles = memo.roles))
            }
            // Posted, so observers receive it on a later main-loop pass rather than immediately.
            selectMemos.postValue(infos)
        }
    }

    /**
     * 예약/이용 데이터 변경
     */
    private fun transformHistorys(livedatas: MutableLiveData<ArrayList<HistoryInfo>>, container: HistoryResponse?) {
        // A null body changes nothing, not even historySummary or nextPage.
        container?.let {
            // The summary updates before the rows, on every page.
            historySummary.postValue(it.kind)

            // Starts from the list already shown, so later pages append to it.
            var histories: ArrayList<HistoryInfo> = livedatas.value?: arrayListOf()
            // pullToRefresh 진행중이면 기존 데이터삭제
            if (nextPage == null)
                // nextPage null means a first page or a refresh, so earlier rows are dropped.
                histories = arrayListOf()

            // Missing meta counts as page 1 of 1, so nextPage becomes null and no further page is
            // asked for. With current_page 2 and last_page 3, nextPage becomes 3; with 3 of 3 it
            // becomes null.
            val currentPage: Int = it.meta?.current_page?: 1
            val lastPage: Int = it.meta?.last_page?: 1
            nextPage = if (currentPage >= lastPage) null else (it.meta?.current_page?: 1) + 1

            // Any missing lecture, course, staff or ticket part leaves the matching field null
            // instead of failing.
            it.data.forEach { history ->
                histories.add(
                    HistoryInfo(
                        id = history.id,
                        studioId = history.lecture?.course?.studio_id,
                        lectureId = history.lecture?.id,
                        ticketId = history.userTicket?.id,
                        courseId = history.lecture?.course_id,
                        staffId = history.lecture?.staff?.id,
                        ticketName = history.userTicket?.ticket?.title,
                        title = history.lecture?.title,
                        startDate = BaseUtil.getDateTime(history.lecture?.start_on),
                        endDate = BaseUtil.getDateTime(history.lecture?.end_on),
                        updateDate = BaseUtil.getDateTime(history.updated_at),
                        staffName = history.lecture?.staff?.name,
                        staffPhotoUrl = BaseUtil.getProfileImageUrl(history.lecture?.staff?.image),
                        maxCount = history.lecture?.max_trainee,
                        minCount = history.lecture?.min_trainee,
                        currentCount = history.lecture?.current_trainee_count,
                        lectureType = EventInfo.getType(history.lecture?.course?.type),
                        status= UserTicketInfo.getStatus(history.status)
                    )
                )
            }
            // Because postValue is deferred, livedatas.value still holds the old list until the
            // main loop runs the post.
            livedatas.postValue(histories)
        }
    }

    /**
     * Model 수강권 데이터 변환
     */
    private fun transformGoods(container: TicketsResponse?) {
        // Turns each catalogue item into a Ticket template that starts now, with price and coupon
        // counts taken from the item.
        container?.let {
            val tickets: ArrayList<Ticket> = arrayListOf()
            container.data.forEach {
                // Expiry is today plus available_period minus one day, at 23:59, keeping the
                // current seconds. For example, available_period 30 on a Monday gives 23:59 on the
                // Tuesday four weeks later, and 1 gives today at 23:59.
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DAY_OF_YEAR, it.available_period - 1)
                calendar.set(Calendar.HOUR_OF_DAY, 23)
                calendar.set(Calendar.MINUTE, 59)
                // The second argument is -1, max_coupon fills three coupon positions, and
                // actual_price appears twice. The remaining dates default to now, with 1 and
                // "card" as fixed values.
                tickets.add(Ticket(it.id.toLong(),
                                    -1,
                                    it.title,
                                    it.type,
                                    it.available_class_type,
                                    it.max_trainee,
                                    it.available_period,
                                    it.max_coupon,
                                    it.max_coupon,
                                    it.max_coupon,
                                    it.max_cancel,
                                    it.use_weekly_auto_coupon_balance,
                                    it.daily_booking_change_limit,
                                    it.booking_limit_per_week,
                                    it.booking_limit_per_month,
                                    listOf(),
                                    Date(),
                                    calendar.time,
                                    false,
                                    Date(),
                                    Date(),
                                    false,
                                    it.is_show_cancel_count,
                                    it.actual_price.toInt(),
                                    0,
                                    0,
                                    it.actual_price.toInt(),
                                    0,
                                    0,
                                    1,
                                    "card",
                                    Date(),
                                    null))
            }
            // Replaces the whole catalogue list each time. There is no paging.
            allTickets.postValue(tickets)
        }
    }

    /**
     * Model 수강권 데이터 변환
     */
    private fun transformTickets(ctx: Context?, container: ArrayList<UserTicketV2>?) {
        // Fills both ticket lists for the selected member. A null body changes nothing.
        container?.let {
            val tickets: ArrayList<TicketInfo> = arrayListOf()

            // Set synchronously to a new empty list, and then filled in place by add. Observers
            // are notified once, with the empty list, and should read value again after this
            // method returns.
            selectUserAllTickets.value = arrayListOf()
            it.forEach { ticket ->
                val ticketInfo = getTicket(ctx, ticket)
                selectUserAllTickets.value?.add(ticketInfo)

                // Only active tickets that have coupons left and are not expired are listed as
                // usable. Since isExpire already covers a count of zero, the coupon check repeats
                // part of it.
                if (ticket.active && ticket.remaining_coupon > 0 && !ticketInfo.isExpire) {
                    tickets.add(ticketInfo)
                }
            }

            // Posted after the loop, so it reaches observers after the synchronous update of
            // selectUserAllTickets.
            selectUserTickets.postValue(tickets)

            // accountTickets is rebuilt only once some earlier call has created it; otherwise
            // callers build it with the public changeTicketInfos.
            if (accountTickets.value != null) {
                changeTicketInfos(tickets)
            }
        }
    }

    /**
     *특정 user 데이터 변환
     *
     */
    private fun transformUser(ctx: Context?, container: User?) {
        container?.let {
            selectUserInfo.postValue(getUser(ctx, container))
        }
    }

    /**
     * With nextPage null, the page replaces allUsers; otherwise it is appended. userCount is set
     * even when the body is null, which sets it to null.
     */
    private fun transformUsers(ctx: Context?, container: UsersResponse?) {
        var users: ArrayList<UserTicketInfo> = allUsers.value?: arrayListOf()

        if (nextPage == null)
            users = arrayListOf()

        userCount.value = container?.count
        container?.data?.let {
            // With current_page 1 and last_page 4, nextPage becomes 2; on page 4 of 4 it becomes
            // null. A missing page number counts as 1.
            container.meta.let { meta ->
                val currentPage: Int = meta.current_page?: 1
                val lastPage: Int = meta.last_page?: 1
                nextPage = if (currentPage < lastPage) (meta.current_page?: 1) + 1 else null
            }

            // Each member goes through getUser, so its tickets are converted with the same expiry
            // rules as the detail screen.
            it.forEach { user ->
                users.add(getUser(ctx, user))
            }
            // Posted only when data is present. A body without data keeps the old list and the old
            // nextPage.
            allUsers.postValue(users)
        }
    }

    /**
     * Builds editable Ticket copies from TicketInfo, taking payment values from the last payment
     * entry. The discount percent is 100 minus the paid share, rounded half up, and counts unpaid
     * as paid. For example price 30000 with 20000 paid gives 33.33, and floor(33.83) is 33; 10000
     * paid gives 66.67, rounded to 67. A price of 0, or payments at or above the price, give 0.
     */
    private fun changeTicketInfos(ticketInfos: ArrayList<TicketInfo>) {
        val tickets: ArrayList<Ticket> = arrayListOf()

        ticketInfos.forEach {
            // A missing price becomes 0, which turns off the discount calculation.
            val price: Int = it.data?.ticket?.actual_price?.toInt() ?: 0
            val cash: Int = it.data?.payments?.lastOrNull()?.cash_amount?: 0
            val card: Int = it.data?.payments?.lastOrNull()?.card_amount?: 0
            val unpaid: Int = it.data?.payments?.lastOrNull()?.unpaid_amount?: 0
            val transper: Int = it.data?.payments?.lastOrNull()?.wiretransfer_amount?: 0

            val paySum = cash + card + unpaid + transper
            var sale = 0f

            // Without the price check, a price of 0 would divide by zero in the float division.
            if (price != 0 && paySum < price) {
                sale = 100f - ((paySum.toFloat() / price) * 100f)
            }

            // A missing ticket id becomes -1. The TicketInfo itself is passed last, so the Ticket
            // keeps its source.
            tickets.add(Ticket(it.data?.id?: -1L,
                               it.data?.payments?.lastOrNull()?.id,
                               it.data?.ticket?.title,
                               it.data?.ticket?.type,
                               it.data?.ticket?.available_class_type,
                               it.data?.ticket?.max_trainee,
                               it.data?.ticket?.available_period,
                               it.data?.max_coupon,
                               it.data?.remaining_coupon,
                               it.data?.usable_coupon,
                               it.data?.remaining_cancel,
                               it.data?.ticket?.use_weekly_auto_coupon_balance,
                               it.data?.ticket?.daily_booking_change_limit,
                               it.data?.booking_limit_per_week,
                               it.data?.booking_limit_per_month,
                               changeManagerInfos(it.data?.staffs),
                               BaseUtil.getDateTime(it.data?.availability_start_at),
                               BaseUtil.getDateTime(it.data?.expire_at),
                               it.data?.is_holding,
                               BaseUtil.getDateTime(it.data?.now_holding?.start_on),
                               BaseUtil.getDate(it.data?.now_holding?.end_on)?.apply { time += 86399999 },
                               it.data?.is_shared == 1,
                               it.data?.is_show_cancel_count == true,
                               price,
                               floor(sale + 0.5f).toInt(),
                               cash,
                               card,
                               unpaid,
                               transper,
                               it.data?.payments?.lastOrNull()?.installment_period,
                               it.data?.payments?.lastOrNull()?.method,
                               BaseUtil.getDateTime(it.data?.payments?.lastOrNull()?.settlement_at),
                               it))
        }

        // Replaces accountTickets as a whole. The Ticket objects are new each time, so edits made
        // on earlier objects are lost.
        accountTickets.postValue(tickets)
    }

    /**
     * 매니저 리스트 변환
     */
    private fun changeManagerInfos(staffs: List<StaffV2>?): List<ManagerInfo> {
        // Null and empty lists both give an empty list. Each staff image becomes a profile URL.
        return if (staffs.isNullOrEmpty())
            listOf()
        else {
            mutableListOf<ManagerInfo>().apply {
                staffs.forEach {
                    add(ManagerInfo(id = it.id, name = it.name, photoUrl = BaseUtil.getProfileImageUrl(it.image)))
                }
            }
        }
    }

    /**
     * ViewModel 수강권 데이터 변환
     */
    fun changeTicketInfos() {
        // Rebuilds accountTickets from selectUserTickets with the same mapping and rounding as the
        // private overload. Holding start is read with getDate here, not getDateTime. Nothing
        // happens while selectUserTickets has no value.
        selectUserTickets.value?.let { ticketInfos ->
            val tickets: ArrayList<Ticket> = arrayListOf()
            ticketInfos.forEach {
                val price: Int = it.data?.ticket?.actual_price?.toInt() ?: 0
                val cash: Int = it.data?.payments?.lastOrNull()?.cash_amount?: 0
                val card: Int = it.data?.payments?.lastOrNull()?.card_amount?: 0
                val unpaid: Int = it.data?.payments?.lastOrNull()?.unpaid_amount?: 0
                val transper: Int = it.data?.payments?.lastOrNull()?.wiretransfer_amount?: 0

                val paySum = cash + card + unpaid + transper
                var sale = 0f

                if (price != 0 && paySum < price) {
                    sale = 100f - ((paySum.toFloat() / price) * 100f)
                }

                // The holding end gets 86399999 ms, one day less one millisecond, so a date at
                // 00:00 moves to 23:59:59.999 of that day.
                tickets.add(Ticket(it.data?.id?: -1L,
                                    it.data?.payments?.lastOrNull()?.id,
                                    it.data?.ticket?.title,
                                    it.data?.ticket?.type,
                                    it.data?.ticket?.available_class_type,
                                    it.data?.ticket?.max_trainee,
                                    it.data?.ticket?.available_period,
                                    it.data?.max_coupon,
                                    it.data?.remaining_coupon,
                                    it.data?.usable_coupon,
                                    it.data?.remaining_cancel,
                                    it.data?.ticket?.use_weekly_auto_coupon_balance,
                                    it.data?.ticket?.daily_booking_change_limit,
                                    it.data?.booking_limit_per_week,
                                    it.data?.booking_limit_per_month,
                                    changeManagerInfos(it.data?.staffs),
                                    BaseUtil.getDateTime(it.data?.availability_start_at),
                                    BaseUtil.getDateTime(it.data?.expire_at),
                                    it.data?.is_holding,
                                    BaseUtil.getDate(it.data?.now_holding?.start_on),
                                    BaseUtil.getDate(it.data?.now_holding?.end_on)?.apply { time += 86399999 },
                                    it.data?.is_shared == 1,
                                    it.data?.is_show_cancel_count == true,
                                    price,
                                    floor(sale + 0.5f).toInt(),
                                    cash,
                                    card,
                                    unpaid,
                                    transper,
                                    it.data?.payments?.lastOrNull()?.installment_period,
                                    it.data?.payments?.lastOrNull()?.method,
                                    BaseUtil.getDateTime(it.data?.payments?.lastOrNull()?.settlement_at),
                                    it))
            }

            accountTickets.postValue(tickets)
        }
    }

    /**
     * Converts one server ticket into a TicketInfo, mixing ticket fields with studio settings from
     * studioInfo. It is expired when no coupons remain or when server time is past the end of the
     * expire day.
     */
    private fun getTicket(ctx: Context?, data: UserTicketV2): TicketInfo {
        // Server time is used instead of the device clock for the expiry comparison.
        val serverCal = BaseUtil.getServerTime(ctx)
        // the ticket stays valid until the end of its expire day
        val expireCal = BaseUtil.getDate(data.expire_at)?.apply { time += 86399999 }
        // For example, remaining_coupon 0 marks the ticket expired even before its end date.
        val expire = data.remaining_coupon <= 0 || serverCal.after(expireCal)
        // The class type is resolved once because it also selects the studio class limit below.
        val classType = TicketInfo.getClassType(data.ticket?.available_class_type)

        // Studio name, booking interval, limit term and limit date come from studioInfo and are
        // null while no studio is loaded. The studio type is always Pilates, and the raw ticket is
        // passed last.
        return TicketInfo(data.id.toInt(),
                            data.studio_id,
                            studioInfo.value?.name,
                            data.ticket?.title,
                            data.remaining_coupon,
                            data.usable_coupon,
                            data.remaining_cancel,
                            data.max_coupon,
                            data.max_cancel,
                            data.ticket?.max_trainee,
                            data.booking_limit_per_week,
                            data.booking_limit_per_month,
                            data.ticket?.daily_booking_change_limit?: 0,
                            data.change_daily_booking_count,
                            data.ticket?.use_weekly_auto_coupon_balance?: 0,
                            studioInfo.value?.privateInterval,
                            studioInfo.value?.bookingLimitDayTerm,
                            data.ticket?.available_period,
                            data.is_shared == 1,
                            BaseUtil.getDate(studioInfo.value?.bookingLimitDate),
                            BaseUtil.getDate(data.availability_start_at),
                            expireCal,
                            data.is_holding,
                            BaseUtil.getDate(data.now_holding?.start_on),
                            BaseUtil.getDate(data.now_holding?.end_on)?.apply { time += 86399999 },
                            data.active,
                            expire,
                            data.is_show_cancel_count == true,
                            TicketInfo.getType(data.ticket?.type),
                            classType,
                            studioInfo.value?.getClassLimit(classType),
                            StudioType.Pilates,
                            data)
    }

    /**
     * Builds a UserTicketInfo for a member with all of its tickets converted. ticketId ends as the
     * id of the last ticket in the list, or -1 when there are none. member.id fills several id
     * positions, and the fifth argument is the id only when has_user_account is true.
     */
    private fun getUser(ctx: Context?, member:  User): UserTicketInfo {
        var ticketId = -1L
        val tickets: ArrayList<TicketInfo> = arrayListOf()

        (member.userTickets?: arrayListOf<UserTicketV2>()).forEach { ticket ->
            ticketId = ticket.id
            tickets.add(getTicket(ctx, ticket))
        }

        // The memo position is an empty string, and the booking counts are null with both limit
        // flags false. This differs from the entries built in transformTicketList.
        return UserTicketInfo(member.id, ticketId, member.id, member.id, if (member.has_user_account == true) member.id else null, member.name, member.mobile, member.email,
            member.user_grade?.let { grade -> SimpleInfo(grade.id, grade.name) },
            tickets, BaseUtil.getProfileImageUrl(member.avatars), null,
            UserTicketInfo.Status.Etc, null, BaseUtil.getDateTime(member.registered_at), member.gender,
            BaseUtil.getDate(member.birthday), member.address, member.detail_address, "", null, null, false, false
        ).apply {
            // The priority is set after construction, on every member built here.
            setPriority(UserTicketInfo.Priority.User)
        }
    }

    /**
     * Model 상담 목록 데이터 변환
     */
    private fun transformCounsels(container: CounselListResponse?) {
        // Appends counsel pages unless nextPage is null, which starts over. Paging is decided from
        // meta before filtering, so the filter never changes nextPage.
        container?.let {
            var events: ArrayList<EventInfo> = eventInfos.value?: arrayListOf()
            if (nextPage == null)
                events = arrayListOf()

            val currentPage: Int = it.meta.current_page?: 1
            val lastPage: Int = it.meta.last_page?: 1
            nextPage = if (currentPage >= lastPage) null else (it.meta.current_page?: 1) + 1

            it.data.forEach { counsel ->
                // without the permission only the own counsels are shown
                val equal = BaseUtil.equal(accountInfo.value?.id, counsel.staff?.id)
                // With the CounselShow permission every counsel is kept. Without it, only counsels
                // whose staff id matches the logged-in account are kept, compared with
                // BaseUtil.equal.
                if (havePermission(AccountInfo.StaffPermission.CounselShow) || equal) {
                    events.add(transformCounsel(counsel))
                }
            }
            // Posted even when filtering removed every row of the page.
            eventInfos.postValue(events)
        }
    }

    /**
     * Model 상담 데이터 변환
     */
    private fun transformCounsel(container: Counsel?): EventInfo {
        // A null counsel still gives an EventInfo, with id -1, an empty phone and null for every
        // other field. The type is always Counsel.
        return EventInfo(container?.id?: -1,
            container?.member_id,
            container?.staff?.id,
            container?.staff?.name,
            container?.name,
            BaseUtil.getProfileImageUrl(container?.staff?.image),
            BaseUtil.getDateTime(container?.start_on),
            BaseUtil.getDateTime(container?.end_on),
            null,
            null,
            null,
            null,
            null,
            container?.contents,
            container?.channel,
            container?.phone?: "",
            null,
            null,
            null,
            EventInfo.Type.Counsel,
            null,
            null,
            null)
    }

    /**
     * Model to ViewModel
     */
    private fun transformTicketList(ctx: Context?, container: List<UserTicketV2>?, isAllowDuplicated: Boolean) {
        // Turns a staff member's tickets into member entries. Each entry starts with the member
        // data from its first ticket. A null list posts nothing, and an empty list posts an empty
        // one.
        val users: ArrayList<UserTicketInfo> = arrayListOf()

        container?.let {
            it.forEach { ticket ->
                val grade = ticket.member.user_grade?.let { user -> SimpleInfo(user.id, user.name) }
                // Duplicates allowed: every ticket becomes its own entry, even for the same
                // member.
                if (isAllowDuplicated) {
                    users.add(
                        UserTicketInfo(ticket.member.id,
                            ticket.id,
                            ticket.studio_id,
                            ticket.member.id,
                            null,
                            ticket.member.name,
                            ticket.member.mobile,
                            ticket.member.email,
                            grade,
                            arrayListOf(getTicket(ctx, ticket)),
                            BaseUtil.getProfileImageUrl(ticket.member.avatars),
                            null,
                            UserTicketInfo.Status.Etc,
                            null,
                            BaseUtil.getDateTime(ticket.member.registered_at),
                            ticket.member.gender,
                            BaseUtil.getDate(ticket.member.birthday),
                            ticket.member.address,
                            ticket.member.detail_address,
                            ticket.member.memo,
                            ticket.member_daily_booking_count,
                            ticket.ticket_daily_booking_count,
                            if (ticket.booking_limit_per_week > 0)    ticket.ticket_week_booking_count >= ticket.booking_limit_per_week   else false,
                            if (ticket.booking_limit_per_month > 0)    ticket.ticket_month_booking_count >= ticket.booking_limit_per_month   else false))
                } else {
                    // The lazy delegate runs the linear search once, when user is first read in
                    // the check below, and reuses it in the else branch.
                    val user: UserTicketInfo? by lazy { users.find { duplicated -> duplicated.id == ticket.member.id } }
                    // The weekly and monthly flags are true only when the limit is above zero and
                    // the count has reached it. For example a weekly limit of 3 with 3 bookings
                    // gives true, and a limit of 0 always gives false.
                    if (user == null) {
                        users.add(
                            UserTicketInfo(ticket.member.id,
                                ticket.id,
                                ticket.studio_id,
                                ticket.member.id,
                                null,
                                ticket.member.name,
                                ticket.member.mobile,
                                ticket.member.email,
                                grade,
                                arrayListOf(getTicket(ctx, ticket)),
                                BaseUtil.getProfileImageUrl(ticket.member.avatars),
                                null,
                                UserTicketInfo.Status.Etc,
                                null,
                                BaseUtil.getDateTime(ticket.member.registered_at),
                                ticket.member.gender,
                                BaseUtil.getDate(ticket.member.birthday),
                                ticket.member.address,
                                ticket.member.detail_address,
                                ticket.member.memo,
                                ticket.member_daily_booking_count,
                                ticket.ticket_daily_booking_count,
                                if (ticket.booking_limit_per_week > 0)        ticket.ticket_week_booking_count >= ticket.booking_limit_per_week   else false,
                                if (ticket.booking_limit_per_month > 0)    ticket.ticket_month_booking_count >= ticket.booking_limit_per_month   else false))

                    } else {
                        // Later tickets of the same member only add to its ticket list. The id,
                        // studio and booking counts of the entry stay those of the first ticket.
                        user?.tickets?.add(getTicket(ctx, ticket))
                    }
                }
            }

            // compareBy puts entries with a null name before named ones.
            if (users.size > 1) {
                users.sortWith(compareBy { user -> user.name })
            }

            // The grouped and sorted list replaces myUsers as a whole. There is no paging.
            myUsers.postValue(users)
        }
    }

    /**
     * Reached from onCleared, and also on ON_DESTROY when this object is registered as an observer
     * of a lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun unSubscribeViewModel() {
    }
}
