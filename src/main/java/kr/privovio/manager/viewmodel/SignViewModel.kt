/*
 * Holds the form state and network calls behind the sign-in screens: sign in, adding an account,
 * finding an ID or password, resetting a password or phone, and phone validation. Form values are
 * copied from InputEditText fields into MutableLiveData holders and then read back to build a
 * SignConnector or accountConnector request, which requestApiOnLoading turns into LiveData of the
 * Response for the caller to observe. Finding an ID or password chains two requests: a studio
 * lookup by domain, whose id is kept in mStudioId, then the account request that uses that id.
 * Phone validation stores the returned validationId, which the RESET_PHONE step of performNext
 * later sends, so validation has to run before that step. An FCM token is requested once at
 * construction and goes into every login request.
 */
package kr.privovio.manager.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import android.text.Editable
import android.util.Log
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Observable
import javax.inject.Inject
import kr.privovio.manager.App
import kr.privovio.manager.R
import kr.privovio.manager.api.SignConnector
import kr.privovio.manager.data.response.IdResponse
import kr.privovio.manager.data.response.SignResponse
import kr.privovio.manager.data.response.StudioResponse
import kr.privovio.manager.fragment.SignFragment.SignType
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.widget.InputEditText
import org.jetbrains.anko.alert
import org.jetbrains.anko.inputMethodManager
import retrofit2.Response

class SignViewModel : BaseViewModel() {
    /**
     * Filled by App.appComponent.inject in init, so it is ready once the constructor returns.
     */
    @Inject
    lateinit var signConnector: SignConnector

    /**
     * Only read here, as the account sent with the RESET_PHONE request, so callers must set it
     * beforehand.
     */
    val mAccountId = MutableLiveData<Int>()
    val mName = MutableLiveData<String>()
    /**
     * Posted by requestFindId with the account IDs the server returned.
     */
    val mAccountIds = MutableLiveData<List<String>>()

    /**
     * Set from the phone validation response and sent back with the RESET_PHONE request.
     */
    internal val mValidationId = MutableLiveData<String>()

    internal val mStudioDomain = MutableLiveData<String>()
    /**
     * Posted from the studio lookup and used by the FIND_ID_SEND request.
     */
    internal val mStudioId = MutableLiveData<Int>()

    internal val mId = MutableLiveData<String>()
    internal val mPassword = MutableLiveData<String>()
    internal val mNewPassword = MutableLiveData<String>()

    /**
     * Written asynchronously by the Firebase listener in init and stays null if that task fails.
     */
    private var mFcmToken: String? = null
    // Falls back to the last stored token until Firebase delivers a fresh one
    internal val fcmTokenResolved: String?
        get() = mFcmToken ?: BaseUtil.getFcmTokenLatest(App.getInstance() as Context)

    internal val mCode = MutableLiveData<String>()

    internal val mPhone = MutableLiveData<String>()

    var mConnectToken: String? = null
    var mPasswordToken: String? = null

    init {
        App.appComponent.inject(this)

        // The listener runs later, so a login sent right after construction uses the stored
        // fallback token.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@OnCompleteListener
            }

            mFcmToken = task.result
            Log.d("SignViewModel", if (mFcmToken == null) "null" else "token received")
        })
    }

    /**
     * Field positions in datas depend on pageType, and passing fewer fields than a page indexes
     * throws ArrayIndexOutOfBoundsException.
     */
    fun checkInputData(pageType: SignType, vararg datas: InputEditText?): Boolean {
        when (pageType) {
            SignType.SIGN_IN -> if (!(BaseUtil.isDomainValid(datas[0])
                    && BaseUtil.isIdValid(datas[1])
                    && BaseUtil.isPasswordValid(datas[2]))) {
                return false
            }
            SignType.FIND_ID -> if (!(BaseUtil.isDomainValid(datas[0]) && BaseUtil.isIdValid(datas[1]))) {
                return false
            }
            SignType.FIND_PASSWORD -> if (!(BaseUtil.isDomainValid(datas[0]) && BaseUtil.isIdValid(datas[1]))) {
                return false
            }
            // Expects current, new and confirmation fields: both passwords must be well formed and
            // the confirmation must match the new password.
            SignType.RESET_PASSWORD -> if (!(BaseUtil.isPasswordValid(datas[0])
                    && BaseUtil.isPasswordValid(datas[1])
                    && BaseUtil.isSameValid(datas[1], datas[2]))) {
                return false
            }
            SignType.RESET_PHONE -> if (!(BaseUtil.isPhoneValid(datas[0]) && BaseUtil.isValidCode(datas[1]))) {
                return false
            }
            // Returns at once, so only the phone format decides this page.
            SignType.FIND_ID_SEND -> return if (BaseUtil.isPhoneValid(datas[0])) {
                true
            } else false
            // Has no checks and falls through to true.
            SignType.FIND_ID_SUCCESS -> {
            }
        }

        return true
    }

    /**
     * The lazy block is evaluated straight away by api.value, so the fields are copied into the
     * LiveData holders during this call. FIND_ID, FIND_PASSWORD and FIND_ID_SUCCESS produce a null
     * observable, which is still passed to requestApiOnLoading.
     */
    fun performNext(activity: FragmentActivity?, pageType: SignType, vararg datas: InputEditText?): MutableLiveData<Response<*>> {
        val api = lazy<Observable<out Response<*>>?>({
            when (pageType) {
                SignType.SIGN_IN -> {
                    // A null field leaves the holder unchanged, so the request reuses the value
                    // entered earlier.
                    if (datas[0] != null) {
                        mStudioDomain.setValue(datas[0]!!.getText().toString())
                    }
                    if (datas[1] != null) {
                        mId.setValue(datas[1]!!.getText().toString())
                    }
                    if (datas[2] != null) {
                        mPassword.setValue(datas[2]!!.getText().toString())
                    }

                    // Stays null if there is no activity or the package lookup fails, and the
                    // login is still sent.
                    var version: String? = null
                    try {
                        version = activity?.applicationContext?.packageManager
                                ?.getPackageInfo(activity.applicationContext.packageName, 0)?.versionName
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }

                    // setValue is synchronous, so these reads see the values just copied, and this
                    // has to run on the main thread.
                    signConnector.requestLogin(mStudioDomain.getValue(), mId.getValue(), mPassword.getValue(),
                            fcmTokenResolved, version)
                }

                // These pages send their requests elsewhere
                SignType.FIND_ID -> null

                SignType.FIND_PASSWORD -> null

                SignType.RESET_PASSWORD -> {
                    if (datas[0] != null) {
                        // Here mPassword holds the current password, overwriting the value stored
                        // at sign-in.
                        mPassword.setValue(datas[0]!!.getText().toString())
                    }
                    if (datas[1] != null) {
                        mNewPassword.setValue(datas[1]!!.getText().toString())
                    }

                    accountConnector.requestResetPassword(mPassword.getValue(), mNewPassword.getValue())
                }

                SignType.RESET_PHONE -> {
                    if (datas[0] != null) {
                        mPhone.setValue(datas[0]!!.getText().toString())
                    }
                    if (datas[1] != null) {
                        // The code field is read through getCode instead of its text.
                        mCode.setValue(datas[1]!!.getCode())
                    }

                    // Depends on mAccountId and on mValidationId from an earlier
                    // requestPhoneValidation.
                    accountConnector.requestResetPhone(mAccountId.getValue(), mValidationId.getValue(), mCode.getValue(), mPhone.getValue())
                }

                SignType.FIND_ID_SEND -> {
                    if (datas[0] != null) {
                        mPhone.setValue(datas[0]!!.getText().toString())
                    }

                    // mStudioId was posted by an earlier studio lookup and is null if none
                    // succeeded.
                    signConnector.requestSendMobile(mStudioId.getValue(), mPhone.getValue())
                }

                SignType.FIND_ID_SUCCESS -> null
            }
        })

        return requestApiOnLoading(activity, api.value)
    }

    /**
     * Sends the same login request as the SIGN_IN page, expecting domain, ID and password in that
     * order.
     */
    fun requestAddAccount(activity: FragmentActivity?, vararg datas: InputEditText?): MutableLiveData<Response<*>> {
        val api = lazy<Observable<Response<SignResponse>>> {
            if (datas[0] != null) {
                mStudioDomain.setValue(datas[0]!!.getText().toString())
            }
            if (datas[1] != null) {
                mId.setValue(datas[1]!!.getText().toString())
            }
            if (datas[2] != null) {
                mPassword.setValue(datas[2]!!.getText().toString())
            }

            var version: String? = null
            try {
                version = activity?.applicationContext?.packageManager
                        ?.getPackageInfo(activity.applicationContext.packageName, 0)?.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            signConnector.requestLogin(mStudioDomain.getValue(), mId.getValue(), mPassword.getValue(), fcmTokenResolved,
                    version)
        }

        return requestApiOnLoading(activity, api.value)
    }

    /**
     * Looks up the studio by domain and then asks for the account IDs registered under the entered
     * name. It reports through the listener only when at least one ID is found, and shows an alert
     * in every other case.
     */
    fun requestFindId(activity: FragmentActivity?, listener: OnRequestProccesListener, vararg datas: InputEditText?) {
        if (datas[0] != null) {
            mStudioDomain.setValue(datas[0]!!.getText().toString())
        }
        if (datas[1] != null) {
            mName.setValue(datas[1]!!.getText().toString())
        }

        // Without an activity, nothing is requested and the listener is never called.
        activity?.let {
            requestApiOnLoading(it, accountConnector.requestStudioInfo(mStudioDomain.getValue())).observe(activity, Observer<Response<*>?> { response ->
                if (response == null) return@Observer
                if (response?.isSuccessful() == true) {
                    // postValue applies later on the main thread, so the next call takes the id
                    // from the response body instead of reading mStudioId.
                    mStudioId.postValue((response!!.body() as StudioResponse).id)
                    requestApiOnLoading(activity, signConnector.requestFindId((response!!.body() as StudioResponse).id, mName.getValue())).observe(activity, Observer<Response<*>?> { response ->
                        if (response == null) return@Observer
                        if (response?.isSuccessful() == true) {
                            // Posted before the listener runs, so the next screen can observe the
                            // list.
                            mAccountIds.postValue((response!!.body() as IdResponse).accounts)
                            // An empty list counts as a successful call but shows the not-found
                            // alert, and the listener is not called.
                            if ((response!!.body() as IdResponse).accounts.isNotEmpty()) {
                                listener.onDone(null)
                            } else {
                                activity.alert {
                                    messageResource = R.string.sign_findid_null_message
                                    positiveButton(android.R.string.ok) { dialog -> dialog.dismiss() }
                                }.show()
                            }
                        } else {
                            activity.alert {
                                messageResource = R.string.sign_findid_error_message
                                positiveButton(android.R.string.ok) { dialog -> dialog.dismiss() }
                            }.show()
                        }
                    })
                } else {
                    // Reached when the studio lookup itself fails, for example on an unknown
                    // domain.
                    activity?.alert {
                        messageResource = R.string.sign_studioinfo_error_message
                        positiveButton(android.R.string.ok) { dialog -> dialog.dismiss() }
                    }?.show()
                }
            })
        }
    }

    /**
     * Same two-step shape as requestFindId, but keyed by the entered ID, and success only calls
     * the listener with null.
     */
    fun requestFindPassword(activity: FragmentActivity?, listener: OnRequestProccesListener, vararg datas: InputEditText?) {
        if (datas[0] != null) {
            mStudioDomain.setValue(datas[0]!!.getText().toString())
        }
        if (datas[1] != null) {
            mId.setValue(datas[1]!!.getText().toString())
        }

        activity?.let {
            requestApiOnLoading(it, accountConnector.requestStudioInfo(mStudioDomain.getValue())).observe(activity, Observer<Response<*>?> { response ->
                if (response == null) return@Observer
                if (response?.isSuccessful() == true) {
                    mStudioId.postValue((response!!.body() as StudioResponse).id)
                    requestApiOnLoading(activity, signConnector.requestFindPassword((response!!.body() as StudioResponse).id
                            , mId.getValue())).observe(activity, Observer<Response<*>?> { response ->
                        if (response == null) return@Observer
                        if (response?.isSuccessful() == true) {
                            listener.onDone(null)
                        } else {
                            activity.alert {
                                messageResource = R.string.sign_findpassword_fail_send_message
                                positiveButton(android.R.string.ok) { dialog -> dialog.dismiss() }
                            }.show()
                        }
                    })
                } else {
                    activity?.alert {
                        messageResource = R.string.sign_studioinfo_error_message
                        positiveButton(android.R.string.ok) { dialog -> dialog.dismiss() }
                    }?.show()
                }
            })
        }
    }

    /**
     * Requests phone validation for the number in datas[0]. On success it shows a confirmation
     * dialog, moves focus to nextInput and stores the validationId.
     */
    fun requestPhoneValidation(activity: FragmentActivity?, nextInput: InputEditText, vararg datas: Editable?) {
        val api = lazy<Observable<Response<SignResponse>>> {
            if (datas[0] != null) {
                mPhone.setValue(datas[0]!!.toString())
            }

            // Throws if datas[0] is null and no phone number was stored before.
            signConnector.requestPhoneValidation(mPhone.getValue()!!)
        }

        activity?.let {
            // Only a successful result is handled, and a failed one produces no message.
            requestApiOnLoading(activity, api.value).observe(activity, Observer<Response<*>?> { result ->
                if (result?.isSuccessful() == true) {
                    activity.alert {
                        messageResource = R.string.sign_phone_validation_complete
                        positiveButton(android.R.string.ok) { dialog ->
                            dialog.dismiss()

                            // Waits 300 ms after the dialog closes before focusing nextInput and
                            // showing the soft keyboard.
                            nextInput.postDelayed({
                                nextInput.requestInputFocus()

                                activity.inputMethodManager.showSoftInput(nextInput.getInputText(), InputMethodManager.SHOW_IMPLICIT)
                            }, 300)
                        }
                    }.show()

                    // Stores the id needed by the later RESET_PHONE request.
                    result?.body()?.let {
                        mValidationId.setValue((it as SignResponse).validationId)
                    }
                }
            })
        }
    }
}
