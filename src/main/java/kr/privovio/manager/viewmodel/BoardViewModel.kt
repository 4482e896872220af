/*
 * Loads paged board data (Q&A and notice posts, notifications and service notices) through
 * BoardConnector with RxJava and publishes the results as LiveData lists for the screens to
 * observe. Each list request runs on the IO scheduler, returns to the main thread, and passes
 * successful bodies to a transform method. The transform either replaces or appends to the list,
 * depending on whether that list's next-page field is null. The select* LiveData fields hold the
 * ticket, board and comment the screens chose, and the request methods read their ids from them.
 * Stored "enter time" stamps from SharedPreferences are copied onto every item built, and each
 * successful mutation writes a fresh stamp through initEnterTime.
 */
package kr.privovio.manager.viewmodel

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kr.privovio.manager.App
import kr.privovio.manager.R
import kr.privovio.manager.api.BoardConnector
import kr.privovio.manager.data.BoardInfo
import kr.privovio.manager.data.CommentInfo
import kr.privovio.manager.data.NotificationInfo
import kr.privovio.manager.data.ServiceNoticeInfo
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.data.TicketInfo
import kr.privovio.manager.data.response.BoardListResponse
import kr.privovio.manager.data.response.BoardMember
import kr.privovio.manager.data.response.BoardStaff
import kr.privovio.manager.data.response.Board
import kr.privovio.manager.data.response.NotificationResponse
import kr.privovio.manager.data.response.ServiceNotice
import kr.privovio.manager.data.response.ServiceNoticeResponse
import kr.privovio.manager.util.BaseUtil
import okhttp3.MultipartBody
import retrofit2.Response

class BoardViewModel : BaseViewModel() {
    @Inject
    lateinit var boardConnector: BoardConnector

    // Member Variable
    var noticeNextPage: Int? = null; var qaNextPage: Int? = null
    /**
     * Next page to request for each list. Null means the first page: a pull-to-refresh sets it to
     * null, and so does a response for the last page. The transform that receives the following
     * response then starts a new list instead of appending to the old one.
     */
    var notificationNextPage: Int? = null
    var serviceNoticeNextPage: Int? = null

    // Used Live Data
    var notificationList = MutableLiveData<ArrayList<NotificationInfo>>()
    /**
     * Each of these lists is posted either as a brand-new ArrayList, on a first page, or as the
     * same ArrayList with the new page appended, so observers may get the same instance twice.
     */
    var qaList = MutableLiveData<ArrayList<BoardInfo>>()
    var noticeList = MutableLiveData<ArrayList<BoardInfo>>()
    var serviceNoticeList = MutableLiveData<ArrayList<ServiceNoticeInfo>>()

    /**
     * Selection state shared between screens. selectTicket must hold a studio before the Q&A and
     * notice requests or comment writes, selectBoard before requestBoardInfo, requestEditBoard or
     * the comment calls, and selectComment before requestEditComment; otherwise null ids are sent.
     */
    var selectTicket = MutableLiveData<TicketInfo>()
    var selectBoard = MutableLiveData<BoardInfo>()
    var selectComment = MutableLiveData<CommentInfo>()
    var selectServiceNotice = MutableLiveData<ServiceNoticeInfo>()

    override fun onCleared() {
        unSubscribeViewModel()
        super.onCleared()
    }

    /**
     * Fills boardConnector from the app-wide component at construction; every request method below
     * needs it.
     */
    init {
        App.appComponent.inject(this)
    }

    /**
     * With isPull false the loading indicator is shown and later hidden, and paging continues from
     * notificationNextPage. With isPull true no indicator is used and paging restarts from the
     * first page.
     */
    fun loadNotificationList(activity: FragmentActivity?, isPull: Boolean, type: String?) {
        if (!isPull) {
            showLoading(activity)
        } else {
            notificationNextPage = null
        }
        // With a null activity, no preferences are read and enterTime falls back to 0.
        val sp = activity?.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        val enterTime = sp?.getLong("pref_entertime_notification_code_key", 0) ?: 0
        boardConnector.requestNotificationList(notificationNextPage, type).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it.isSuccessful) {
                    // Only successful responses change the list; an unsuccessful response or an
                    // error leaves it as it was.
                    transformNotifications(enterTime, notificationList, it.body() as NotificationResponse)
                }
                if (!isPull) hideLoading(activity, it, null)
            }, {
                it.printStackTrace()
                if (!isPull) hideLoading(activity, null, it)
            })
    }

    /**
     * Reloads the selected board by id and writes the result back into selectBoard. The previous
     * item's diffTime is passed on as the enter time, so the stamp survives the refresh.
     */
    fun requestBoardInfo(activity: FragmentActivity?) {
        showLoading(activity)
        boardConnector.requestBoardInfo(selectBoard.value?.id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it.isSuccessful) {
                    selectBoard.value = transformBoard(it.body() as Board, selectBoard.value?.diffTime)
                }
                hideLoading(activity, it, null)
            }, {
                it.printStackTrace()
                hideLoading(activity, null, it)
            })
    }

    fun requestQaList(activity: FragmentActivity?, search: String?, isPull: Boolean) {
        if (!isPull) {
            showLoading(activity)
        } else {
            qaNextPage = null
        }
        val sp = activity?.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        // The stamp is scoped per studio by suffixing the studio id. A null studio appends the
        // text "null", and initEnterTime builds the same key the same way, so reads and writes
        // still match.
        val key = "pref_entertime_board_qa_code_key" + selectTicket.value?.studioId
        val enterTime = sp?.getLong(key, 0) ?: 0
        boardConnector.requestQaList(selectTicket.value?.studioId, search, qaNextPage)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it.isSuccessful) {
                    transformBoardList(enterTime, qaList, it.body() as BoardListResponse)
                }
                if (!isPull) hideLoading(activity, it, null)
            }, {
                it.printStackTrace()
                if (!isPull) hideLoading(activity, null, it)
            })
    }

    fun requestNoticeList(activity: FragmentActivity?, search: String?, isPull: Boolean) {
        if (!isPull) {
            showLoading(activity)
        } else {
            noticeNextPage = null
        }
        val sp = activity?.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        val key = "pref_entertime_board_notice_code_key" + selectTicket.value?.studioId
        val enterTime = sp?.getLong(key, 0) ?: 0
        boardConnector.requestNoticeList(selectTicket.value?.studioId, search, noticeNextPage)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it.isSuccessful) {
                    transformBoardList(enterTime, noticeList, it.body() as BoardListResponse)
                }
                if (!isPull) hideLoading(activity, it, null)
            }, {
                it.printStackTrace()
                if (!isPull) hideLoading(activity, null, it)
            })
    }

    /**
     * Service notices are not scoped to a studio, so the enter-time key has no suffix and no
     * studio id is sent.
     */
    fun requestServiceNoticeList(activity: FragmentActivity?, search: String?, isPull: Boolean) {
        if (!isPull) {
            showLoading(activity)
        } else {
            serviceNoticeNextPage = null
        }
        val sp = activity?.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        val enterTime = sp?.getLong("pref_entertime_service_notice_code_key", 0) ?: 0
        boardConnector.requestServiceNoticeList(search, serviceNoticeNextPage, null)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it.isSuccessful) {
                    transformServiceNoticeList(enterTime, serviceNoticeList, it.body() as ServiceNoticeResponse)
                }
                if (!isPull) hideLoading(activity, it, null)
            }, {
                it.printStackTrace()
                if (!isPull) hideLoading(activity, null, it)
            })
    }

    // add Image
    fun requestAddImage(activity: FragmentActivity?, image: MultipartBody.Part?): MutableLiveData<Response<*>> {
        // The image upload goes through the shared loading helper, which returns the LiveData that
        // receives the response.
        return requestApiOnLoading(activity, boardConnector.requestAddImage(image))
    }

    // add Board
    fun requestAddBoard(activity: FragmentActivity?, title: String?, content: String?, imageIds: ArrayList<Int>?): MutableLiveData<Response<*>> {
        // Returns a new LiveData on every call, set once on the main thread with the response. On
        // a network error it is never set, so callers only see successful or failed HTTP
        // responses. A successful write restamps the studio's notice enter time.
        showLoading(activity)
        val liveData = MutableLiveData<Response<*>>()
        boardConnector.requestAddBoard(title, content, imageIds).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                liveData.value = it
                if (it.isSuccessful && activity != null) initEnterTime(activity, "pref_entertime_board_notice_code_key", true)
                hideLoading(activity, it, null)
            }, {
                it.printStackTrace()
                hideLoading(activity, null, it)
            })
        return liveData
    }

    // edit Board
    fun requestEditBoard(activity: FragmentActivity?, title: String?, content: String?, imageIds: ArrayList<Int>?): MutableLiveData<Response<*>> {
        // Edits the board currently held in selectBoard; the id is not passed in by the caller.
        showLoading(activity)
        val liveData = MutableLiveData<Response<*>>()
        boardConnector.requestEditBoard(selectBoard.value?.id, title, content, imageIds)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                liveData.value = it
                if (it.isSuccessful && activity != null) initEnterTime(activity, "pref_entertime_board_notice_code_key", true)
                hideLoading(activity, it, null)
            }, {
                it.printStackTrace()
                hideLoading(activity, null, it)
            })
        return liveData
    }

    // delete Board
    fun requestDeleteBoard(activity: FragmentActivity?, id: Int?): MutableLiveData<Response<*>> {
        // Unlike edit, the id is given by the caller, so this can delete a board other than the
        // selected one.
        showLoading(activity)
        val liveData = MutableLiveData<Response<*>>()
        boardConnector.requestDeleteBoard(id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                liveData.value = it
                if (it.isSuccessful && activity != null) initEnterTime(activity, "pref_entertime_board_notice_code_key", true)
                hideLoading(activity, it, null)
            }, {
                it.printStackTrace()
                hideLoading(activity, null, it)
            })
        return liveData
    }

    // add Board Comment
    fun requestAddComment(activity: FragmentActivity?, content: String?): MutableLiveData<Response<*>> {
        // Comment writes restamp the Q&A enter-time key for the selected studio instead of the
        // notice key.
        showLoading(activity)
        val liveData = MutableLiveData<Response<*>>()
        boardConnector.requestAddComment(selectBoard.value?.id, selectTicket.value?.studioId, content)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                liveData.value = it
                if (it.isSuccessful && activity != null) initEnterTime(activity, "pref_entertime_board_qa_code_key", true)
                hideLoading(activity, it, null)
            }, {
                it.printStackTrace()
                hideLoading(activity, null, it)
            })
        return liveData
    }

    // edit Board Comment
    fun requestEditComment(activity: FragmentActivity?, content: String?): MutableLiveData<Response<*>> {
        showLoading(activity)
        val liveData = MutableLiveData<Response<*>>()
        // Needs three selections at once: the comment's id, the studio from selectTicket and the
        // board from selectBoard.
        boardConnector.requestEditComment(selectComment.value?.id, selectTicket.value?.studioId, selectBoard.value?.id, content)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                liveData.value = it
                if (it.isSuccessful && activity != null) initEnterTime(activity, "pref_entertime_board_qa_code_key", true)
                hideLoading(activity, it, null)
            }, {
                it.printStackTrace()
                hideLoading(activity, null, it)
            })
        return liveData
    }

    // delete Board Comment
    fun requestDeleteComment(activity: FragmentActivity?, id: Int?): MutableLiveData<Response<*>> {
        showLoading(activity)
        val liveData = MutableLiveData<Response<*>>()
        boardConnector.requestDeleteComment(id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                liveData.value = it
                if (it.isSuccessful && activity != null) initEnterTime(activity, "pref_entertime_board_qa_code_key", true)
                hideLoading(activity, it, null)
            }, {
                it.printStackTrace()
                hideLoading(activity, null, it)
            })
        return liveData
    }

    /**
     * Appends to the current list unless notificationNextPage was null before this response; then
     * it starts a new list. It always posts to notificationList itself, whatever list is passed
     * in.
     */
    private fun transformNotifications(enterTime: Long, list: MutableLiveData<ArrayList<NotificationInfo>>, body: NotificationResponse) {
        val isInit = notificationNextPage == null
        val dataList = if (!isInit) list.value ?: ArrayList() else ArrayList()
        // Example: current_page 2 and last_page 5 give a next page of 3; current_page 5 and
        // last_page 5 give null. Missing values both become -1, and since -1 >= -1, paging stops.
        val nextPage = if ((body.meta.current_page ?: -1) >= (body.meta.last_page ?: -1)) null else (body.meta.current_page ?: -1) + 1
        notificationNextPage = nextPage
        body.data.forEach {
            dataList.add(NotificationInfo(it.id, it.ref_type, it.label, it.message, BaseUtil.getDateTime(it.created_at), enterTime))
        }
        // postValue hands the list to observers on the main thread. Because it is asynchronous, a
        // read of list.value just afterwards may still see the old list.
        notificationList.postValue(dataList)
    }

    private fun transformServiceNoticeList(enterTime: Long, list: MutableLiveData<ArrayList<ServiceNoticeInfo>>, body: ServiceNoticeResponse) {
        val isInit = serviceNoticeNextPage == null
        val dataList = if (!isInit) list.value ?: ArrayList() else ArrayList()
        // The page numbers sit at the top level of this response rather than under meta, but the
        // next-page rule is the same as for notifications.
        val nextPage = if ((body.current_page ?: -1) >= (body.last_page ?: -1)) null else (body.current_page ?: -1) + 1
        serviceNoticeNextPage = nextPage
        body.data.forEach { dataList.add(transformServiceNotice(it, enterTime)) }
        list.postValue(dataList)
    }

    private fun transformServiceNotice(data: ServiceNotice, enterTime: Long): ServiceNoticeInfo {
        // Unparseable or missing dates become null here instead of failing the whole conversion.
        return ServiceNoticeInfo(data.id, data.title, data.context, data.created_by, BaseUtil.getDateTimeOrNull(data.created_at), BaseUtil.getDateTimeOrNull(data.updated_at), enterTime)
    }

    private fun transformBoardList(enterTime: Long, list: MutableLiveData<ArrayList<BoardInfo>>, body: BoardListResponse) {
        // The two board lists share this method, so it tells which page field to read and update
        // by checking whether the target is qaList; any other list is treated as the notice list.
        val isInit = (if (list == qaList) qaNextPage else noticeNextPage) == null
        val dataList = if (!isInit) list.value ?: ArrayList() else ArrayList()
        val nextPage = if ((body.meta.current_page ?: -1) >= (body.meta.last_page ?: -1)) null else (body.meta.current_page ?: -1) + 1
        if (list == qaList) qaNextPage = nextPage else noticeNextPage = nextPage
        body.data.forEach { dataList.add(transformBoard(it, enterTime)) }
        list.postValue(dataList)
    }

    /**
     * Builds attachment and comment view objects first, then the board. A null enterTime, as can
     * come from requestBoardInfo, is stored as 0.
     */
    private fun transformBoard(data: Board, enterTime: Long?): BoardInfo {
        val attachments = ArrayList<SimpleInfo>()
        data.attachments.forEach {
            attachments.add(SimpleInfo(it.id, BaseUtil.getInputImageUrl(it.image)))
        }
        val comments = ArrayList<CommentInfo>()
        data.comments.forEach {
            // The comment's user id comes only from staff, so comments written by members get -1.
            // The board id is taken from the parent board, not from the comment.
            comments.add(CommentInfo(
                it.id, getUserId(it.staff), data.id, it.contents, it.is_secret == 1, getUserName(it.member, it.staff), getUserNameSub(it.member, it.staff),
                getUserImage(it.member, it.staff), BaseUtil.getDateTimeOrNull(it.updated_at)))
        }
        // The server's integer flags become booleans only when they equal exactly 1; any other
        // value, such as 0 or 2, counts as false.
        return BoardInfo(data.id, data.user_id, data.studio_id, data.parent_id, data.title, data.contents, data.is_secret == 1,
            data.is_notice == 1, data.is_comment == 1, data.type, data.user_type, getUserName(data.member, data.staff),
            getUserNameSub(data.member, data.staff), getUserImage(data.member, data.staff), attachments, comments,
            BaseUtil.getDateTimeOrNull(data.created_at), BaseUtil.getDateTimeOrNull(data.updated_at), enterTime ?: 0L)
    }

    /**
     * A member takes precedence over staff when both are present; with neither, the name is empty
     * rather than null.
     */
    private fun getUserName(member: BoardMember?, staff: BoardStaff?): String {
        return when {
            member != null -> {
                member.name
            }
            staff != null -> {
                staff.name
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Members get a fixed label. Staff get the display name of their first role, or null when they
     * have no roles. With neither, the result is an empty string.
     */
    private fun getUserNameSub(member: BoardMember?, staff: BoardStaff?): String? {
        return when {
            member != null -> {
                "회원"
            }
            staff != null -> {
                staff.roles.getOrNull(0)?.display_name
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Uses the same member-before-staff order as the name, so the name and the avatar always come
     * from the same person.
     */
    private fun getUserImage(member: BoardMember?, staff: BoardStaff?): String {
        return when {
            member != null -> {
                BaseUtil.getInputImageUrl(member.avatars)
            }
            staff != null -> {
                BaseUtil.getInputImageUrl(staff.avatars)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Returns -1 for anything not posted by staff, which is the value the comment conversion
     * stores for members.
     */
    private fun getUserId(staff: BoardStaff?): Int {
        return when {
            staff != null -> {
                staff.id
            }
            else -> {
                -1
            }
        }
    }

    /**
     * Stores the current server time under the key, optionally suffixed with the selected studio
     * id. The list requests read these same keys back as their enterTime.
     */
    fun initEnterTime(context: Context, key: String, isAddStudioId: Boolean) {
        val sp = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        sp?.edit()?.putLong(if (isAddStudioId) key + selectTicket.value?.studioId else key, BaseUtil.getServerTime(context).time)?.apply()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun unSubscribeViewModel() {
    }
}
