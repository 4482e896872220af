/*
 * Provides a shared view-model base that runs Retrofit calls through RxJava on the io scheduler,
 * delivers the results on the main thread, and turns failed calls into alert dialogs. The account
 * and studio requests map their response bodies into AccountInfo and StudioInfo, publish them
 * through the two LiveData fields, then notify an optional listener. The generic requestApi and
 * requestApiOnLoading return a fresh LiveData for each call, which is filled later; the loading
 * variant wraps the call between the activity's showLoading and hideLoading. All error reporting
 * goes through checkError, which picks a message from the connectivity state, the exception type,
 * a stored preference or the parsed error body.
 */
package kr.privovio.manager.viewmodel

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.SparseArray

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

import javax.inject.Inject

import kr.privovio.manager.R
import kr.privovio.manager.activity.BaseActivity
import kr.privovio.manager.api.AccountConnector
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.EventTime
import kr.privovio.manager.data.Permission
import kr.privovio.manager.data.StudioInfo
import kr.privovio.manager.data.response.AccountResponse
import kr.privovio.manager.data.response.ErrorResponse
import kr.privovio.manager.data.response.StudioResponse
import kr.privovio.manager.util.BaseUtil

import retrofit2.Response

open class BaseViewModel : ViewModel(), LifecycleObserver {

    /**
     * Must be injected before any request method runs, otherwise reading this lateinit property
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var accountConnector: AccountConnector

    /**
     * Holds the activity passed to showLoading or hideLoading, and is set back to null at the end
     * of every hideLoading call.
     */
    private var mActivity: BaseActivity? = null

    /**
     * Identifies this instance by combining its simple class name with its hash code in hex, so
     * two instances of the same view model get different values.
     */
    protected val klass = "manager " + this.javaClass.simpleName + "@" + Integer.toHexString(hashCode())

    /**
     * Filled by requestStudioInfo and requestAccountInfo; both stay empty until their request
     * succeeds with a body.
     */
    var studioInfo = MutableLiveData<StudioInfo>()
    var accountInfo = MutableLiveData<AccountInfo>()

    /**
     * The listener is called only when the call succeeds and the body is non-null; an HTTP error,
     * an empty body or a thrown error leaves accountInfo unchanged and the listener is never
     * called.
     */
    fun requestAccountInfo(listener: OnRequestProccesListener?) {
        this.accountConnector.requestAccountInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful && response.body() is AccountResponse?) {
                    val accountResponse = response.body()
                    if (accountResponse != null) {
                        val careers = ArrayList<String?>()
                        accountResponse.careers.forEach {
                            // A null career entry is kept as a null element, so the list always
                            // has the same length as the response's career list.
                            careers.add(it?.career)
                        }

                        val workingHours = ArrayList<EventTime>()
                        // A missing working_hour object or a missing rest_hours list gives an
                        // empty list instead of null.
                        accountResponse.working_hour?.let {
                            it.events.forEach { event ->
                                workingHours.add(
                                    EventTime(
                                        event.start_time,
                                        event.end_time,
                                        event.recurring_pattern.day_of_week
                                    )
                                )
                            }
                        }

                        val restHours = ArrayList<EventTime>()
                        accountResponse.rest_hours?.let {
                            it.forEach { event ->
                                restHours.add(
                                    EventTime(
                                        event.event.start_time,
                                        event.event.end_time,
                                        event.event.recurring_pattern.day_of_week
                                    )
                                )
                            }
                        }

                        // Defaults to an empty string when there are no contact infos; only the
                        // first entry is used, and if that entry is null the number becomes null.
                        var phoneNumber: String? = ""
                        accountResponse.contact_infos.let {
                            if (it.isNotEmpty()) {
                                phoneNumber = it[0]?.contact
                            }
                        }

                        // Only the first role's permissions are collected, keyed by permission id;
                        // a repeated id replaces the earlier entry, because SparseArray.append
                        // falls back to put when the key is not larger than the last key.
                        val permissions = SparseArray<Permission>()
                        accountResponse.roles?.getOrNull(0)?.permissions?.let {
                            it.forEach { permission ->
                                permissions.append(
                                    permission.id,
                                    Permission(permission.id, permission.display_name)
                                )
                            }
                        }

                        // Assigned with setValue, which is allowed here because observeOn has
                        // already moved this callback to the main thread.
                        this.accountInfo.value = AccountInfo(
                            accountResponse.id,
                            accountResponse.account_type,
                            accountResponse.account_id,
                            accountResponse.account?.identity,
                            accountResponse.profile.name,
                            phoneNumber,
                            accountResponse.profile.self_introduction,
                            careers,
                            workingHours,
                            restHours,
                            BaseUtil.getProfileImageUrl(accountResponse.representative_avatar?.image),
                            accountResponse.roles?.getOrNull(0)?.is_immutable,
                            permissions
                        )

                        // Passes null because the result is read from accountInfo, not from the
                        // callback argument.
                        listener?.onDone(null)
                    }
                }
            }, {
                it.printStackTrace()
            })
    }

    fun requestStudioInfo(listener: OnRequestProccesListener?) {
        this.accountConnector.requestStudioInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful && response.body() is StudioResponse?) {
                    val studioResponse = response.body()
                    if (studioResponse != null) {
                        // postValue queues the update on the main thread instead of applying it at
                        // once, so observers, and studioInfo.value, still hold the old value while
                        // onDone runs just below.
                        this.studioInfo.postValue(
                            StudioInfo(
                                id = studioResponse.id,
                                name = studioResponse.name,
                                domain = studioResponse.subdomain,
                                logoImage = BaseUtil.getProfileImageUrl(studioResponse.logo_img),
                                privateInterval = studioResponse.policy.private_start_interval,
                                weeklyWaitingLimit = studioResponse.policy.weekly_waiting_limit,
                                bookingLimitDayTerm = studioResponse.policy.booking_limit_day_term,
                                bookingLimitDate = studioResponse.policy.booking_limit_date,
                                dailyBookingLimit = studioResponse.policy.daily_booking_limit,
                                dailyBookingLimitBy = studioResponse.policy.daily_booking_limit_by,
                                groupBookingRuleType = studioResponse.policy.group_booking_rule_type,
                                groupCancelRuleType = studioResponse.policy.group_booking_cancel_rule_type,
                                privateBookingRuleType = studioResponse.policy.private_booking_rule_type,
                                privateCancelRuleType = studioResponse.policy.private_booking_cancel_rule_type,
                                privateClassLimit = StudioInfo.getPrivateClassLimit(studioResponse),
                                groupClassLimit = StudioInfo.getGroupClassLimit(studioResponse),
                                isDailyBookingLimit = studioResponse.policy.is_daily_booking_limited == true,
                                isUseRoom = studioResponse.policy.is_use_rooms == 1,
                                isUseGrade = studioResponse.policy.is_use_user_grade == 1,
                                isUseQA = studioResponse.policy.is_visible_qna == true,
                                isUseEnter = studioResponse.policy.is_enter == 1,
                                enterStartDeadline = studioResponse.policy.enter_start_deadline ?: 0,
                                enterEndtDeadline = studioResponse.policy.enter_end_deadline ?: 0
                            )
                        )

                        // Unlike the account request, this gives the listener the studio name.
                        listener?.onDone(studioResponse.name)
                    }
                }
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Returns at once with an empty LiveData that is filled once the call finishes. isErrorCheck
     * only controls the success path: a thrown error always sets the value to null and always goes
     * to checkError with the throwable.
     */
    fun requestApi(
        activity: FragmentActivity?,
        isErrorCheck: Boolean,
        api: Observable<out Response<*>>
    ): MutableLiveData<Response<*>> {
        val liveData = MutableLiveData<Response<*>>()

        api.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                liveData.value = it

                if (isErrorCheck) {
                    checkError(activity, it, null)
                }
            }, {
                it.printStackTrace()
                liveData.value = null

                checkError(activity, null, it)
            })

        return liveData
    }

    /**
     * Shows the loading indicator before subscribing; hideLoading then runs on both success and
     * failure, and it always calls checkError. On failure the returned LiveData is never assigned,
     * so observers get no value.
     */
    fun requestApiOnLoading(
        activity: FragmentActivity?,
        api: Observable<out Response<*>>?
    ): MutableLiveData<Response<*>> {
        this.showLoading(activity)

        val liveData = MutableLiveData<Response<*>>()

        api?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                liveData.value = it
                this.hideLoading(activity, it, null)
            }, {
                it.printStackTrace()
                this.hideLoading(activity, null, it)
            })

        return liveData
    }

    /**
     * Returns false until accountInfo has been loaded, because a null value compared with true
     * gives false.
     */
    fun havePermission(permission: AccountInfo.StaffPermission): Boolean {
        return this.accountInfo.value?.havePermission(permission) == true
    }

    @Synchronized
    fun showLoading(activity: FragmentActivity?) {
        activity?.let {
            // Requires the activity to be a BaseActivity; any other FragmentActivity causes a
            // ClassCastException here.
            this.mActivity = (it as BaseActivity)
            it.showLoading()
        }
    }

    @Synchronized
    fun hideLoading(activity: FragmentActivity?, response: Response<*>? = null, throwable: Throwable? = null) {
        activity?.let {
            this.mActivity = (it as BaseActivity)
            it.hideLoading()
            // Successful responses return early inside checkError, so calling it on every hide
            // only shows a dialog for failures.
            checkError(activity, response, throwable)
        }
        this.mActivity = null
    }



    @Synchronized
    private fun checkError(
        activity: FragmentActivity?,
        response: Response<*>?,
        throwValue: Throwable?
    ) {
        // Looked up before branching but only used for non-successful responses, where a dialog is
        // shown only while this content fragment is added.
        val fragment =
            activity?.supportFragmentManager?.findFragmentById(R.id.activity_framelayout_content)

        if (response == null) {
            if (activity == null) {
                return
            }

            // Lazy, so the connectivity query only runs when the activity is not finishing, thanks
            // to short-circuit evaluation of the condition below. From API 23 on, only Wi-Fi or
            // cellular transport counts as connected; any other transport gives false.
            val isConnected by lazy {
                val connectivityManager =
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val network = connectivityManager.activeNetwork ?: return@lazy false
                    val activeNetwork =
                        connectivityManager.getNetworkCapabilities(network) ?: return@lazy false
                    return@lazy when {
                        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                        else -> false
                    }
                } else {
                    @Suppress("DEPRECATION")
                    val networkInfo =
                        connectivityManager.activeNetworkInfo ?: return@lazy false
                    @Suppress("DEPRECATION")
                    return@lazy networkInfo.isConnected
                }
            }

            // Example: with no network and an UnknownHostException, isConnected is false, so the
            // internet message is shown. With Wi-Fi up and a timeout, isConnected is true, so the
            // server message is shown whatever the exception is.
            if (activity.isFinishing || isConnected) {
                BaseUtil.showAlertDialog(activity, null, R.string.error_server_desc_label)
            } else {
                when (throwValue) {
                    is UnknownHostException -> {
                        BaseUtil.showAlertDialog(activity, null, R.string.error_internet_desc_label)
                    }
                    else -> {
                        BaseUtil.showAlertDialog(activity, null, R.string.error_server_desc_label)
                    }
                }
            }
        } else {
            // Reached only with a real HTTP response; a 2xx response needs no dialog.
            if (response.isSuccessful) {
                return
            }

            if (activity == null) {
                return
            }

            if (fragment?.isAdded == true) {
                // A stored error message takes precedence over the one parsed from the response
                val pref = activity.getSharedPreferences(
                    activity.getString(R.string.preference_file_key),
                    Context.MODE_PRIVATE
                )
                // A missing or empty entry falls through to parsing the error body.
                val prefContent = pref?.getString("pref_error_message_key", "");

                if (prefContent != null && prefContent.isNotEmpty()) {
                    BaseUtil.showAlertDialog(activity, null, prefContent)
                } else {
                    val error = ErrorResponse.parseAsError(response)

                    // If the body cannot be parsed as an error, no dialog is shown at all.
                    error?.let {
                        BaseUtil.showAlertDialog(activity, null, "${it.message}")
                    }
                }
            }
        }
    }

    /**
     * onDone gets null from the account request and the studio name from the studio request.
     */
    interface OnRequestProccesListener {
        fun onDone(value: Any?)
    }
}
