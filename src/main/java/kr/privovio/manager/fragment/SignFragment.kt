/*
 * A Fragment that runs the sign-in, find-id, find-password, reset-password and reset-phone screens
 * from one class, with a SignType page type choosing the layout and what the buttons do. onCreate
 * builds the Anko UI, reads the page type back from the arguments and creates the SignViewModel.
 * onActivityCreated then runs initUI and copies a token from the launching intent's URI path into
 * the view model. initUI wires the buttons and picks the fields that act as availableInput1..3,
 * which the input checks and view model requests read by position. Each step to another screen
 * adds a new SignFragment to the same content container, and the removeFragment calls later in the
 * flow go back through those added pages.
 */
package kr.privovio.manager.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide

import kotlin.properties.Delegates

import kr.privovio.manager.R
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.anko.view.SignUI
import kr.privovio.manager.api.TokenInterceptor
import kr.privovio.manager.data.response.ResponseState
import kr.privovio.manager.data.response.SignResponse
import kr.privovio.manager.util.AnalyticsUtil
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.SignViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.InputEditText

import org.jetbrains.anko.alert

class SignFragment : BaseFragment() {

    companion object {
        /**
         * Keys into the preference file named by R.string.preference_file_key. After a successful
         * sign-in, the text of mInput1Sub is stored under PREF_LOGIN_INFO and the text of mInput1
         * under PREF_LOGIN_DOMAIN.
         */
        const val PREF_LOGIN_INFO = "pref_login_info"
        const val PREF_LOGIN_DOMAIN = "pref_login_domain"
        const val PREF_SHOW_SIGN_GUIDE_FLAG = "pref_show_sign_guide_code_key"
        /**
         * Holds SignType.name. setPageType writes it and onCreate reads it back, so the page type
         * lives in the fragment arguments and not only in the field.
         */
        private const val ARG_PAGE_TYPE = "arg_page_type"

        /**
         * The new fragment starts as SIGN_IN. Callers in this class call setPageType in the same
         * also block, before addFragment hands the fragment over.
         */
        fun newInstance(): SignFragment {
            val fragment: SignFragment =
                SignFragment().also {
                    // The page slides in from the end edge and slides out toward the start edge.
                    it.enterTransition = BaseFragment.createTransitionAnimation(Slide(Gravity.END))
                    it.exitTransition = BaseFragment.createTransitionAnimation(Slide(Gravity.START))
                }

            return fragment
        }
    }

    /**
     * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns it.
     */
    var mAnkoUI: SignUI by Delegates.notNull()

    /**
     * These fields are filled at the end of initUI for each page type, and slots the page does not
     * use stay null. They are passed by position to the view model's checks and requests, so the
     * order matters.
     */
    private var availableInput1: InputEditText? = null
    private var availableInput2: InputEditText? = null
    private var availableInput3: InputEditText? = null

    /**
     * Set by setAccountId and copied into the view model's mAccountId LiveData just before
     * performNext runs.
     */
    private var mAccountId: Int? = null

    private var mPageType: SignType = SignType.SIGN_IN

    /**
     * Page types. onCreate restores them by name with valueOf, so renaming a constant changes
     * which stored argument strings still resolve.
     */
    enum class SignType {
        SIGN_IN,
        FIND_ID,
        FIND_ID_SUCCESS,
        FIND_ID_SEND,
        FIND_PASSWORD,
        RESET_PASSWORD,
        RESET_PHONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setAnko returns the base type, so the result is cast back to SignUI. onCreateView only
        // returns mView, so nothing is inflated there.
        mAnkoUI = setAnko(SignUI()) as SignUI
        // valueOf throws IllegalArgumentException for a name that matches no constant. With no
        // argument, the SIGN_IN default stays.
        arguments?.getString(ARG_PAGE_TYPE)?.let { mPageType = SignType.valueOf(it) }

        // The view model is created here, in onCreate, so it already exists when initUI and the
        // click handlers cast mViewModel.
        initViewModel()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initUI runs before the intent path is read, so the UI is wired even when the intent has
        // no data URI.
        this.initUI()

        // Example: the path "/password/x/abc" splits into ["", "password", "x", "abc"]. That has
        // size 4 and element 1 is "password", so mPasswordToken becomes "abc". Any other first
        // segment puts element 3 into mConnectToken. Paths with fewer than three segments are
        // ignored.
        val action: String? = activity?.intent?.data?.path
        action?.let {
            val array = action.split("/")
            if (array.size < 4) return@let
            if (array[1] == "password") {
                // 비밀번호 재생성
                (mViewModel as SignViewModel).mPasswordToken = array[3]
            } else {
                // 휴대폰 재생성
                (mViewModel as SignViewModel).mConnectToken = array[3]
            }
        }
    }

    private fun initViewModel() {
        // The factory receives this fragment. The view model is added as a lifecycle observer, so
        // it receives this fragment's lifecycle events.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(SignViewModel::class.java).also {
            lifecycle.addObserver(it)
        }
    }

    /**
     * Also writes the name into the arguments Bundle, creating the Bundle if there is none, so
     * onCreate restores the same page type.
     */
    fun setPageType(pageType: SignType) {
        mPageType = pageType
        (arguments ?: Bundle().also { arguments = it }).putString(ARG_PAGE_TYPE, pageType.name)
    }

    fun setAccountId(accountId: Int?) {
        mAccountId = accountId
    }

    fun initUI() {
        // Every branch calls init with the same arguments. Only the page type passed in makes
        // SignUI build a different screen.
        when(mPageType) {
            SignType.FIND_ID -> {
                mAnkoUI.init(
                    mPageType,
                    requireActivity(),
                    mViewModel as SignViewModel
                )
            }
            SignType.FIND_ID_SUCCESS -> {
                mAnkoUI.init(
                    mPageType,
                    requireActivity(),
                    mViewModel as SignViewModel
                )


            }
            SignType.FIND_ID_SEND -> {
                mAnkoUI.init(
                    mPageType,
                    requireActivity(),
                    mViewModel as SignViewModel
                )


            }
            SignType.FIND_PASSWORD -> {
                mAnkoUI.init(
                    mPageType,
                    requireActivity(),
                    mViewModel as SignViewModel
                )


            }
            SignType.RESET_PASSWORD -> {
                mAnkoUI.init(
                    mPageType,
                    requireActivity(),
                    mViewModel as SignViewModel
                )


            }
            SignType.RESET_PHONE -> {
                mAnkoUI.init(
                    mPageType,
                    requireActivity(),
                    mViewModel as SignViewModel
                )


            }
            else -> { // SignType.SIGN_IN
                mAnkoUI.init(
                    mPageType,
                    requireActivity(),
                    mViewModel as SignViewModel
                )


            }
        }

        // Find-id and find-password each add a new SignFragment for that page on top of the
        // content container, tagged with the page type's name.
        mAnkoUI.mFindIdButton.setOnClickListener {

            this@SignFragment.hideKeyboard()

            // 아이디 찾기 페이지 표시
            addFragment(
                R.id.activity_framelayout_content,
                newInstance().also {
                    it.setPageType(SignType.FIND_ID)
                },
                SignType.FIND_ID.name
            )

        }
        mAnkoUI.mFindPasswordButton.setOnClickListener {

            this@SignFragment.hideKeyboard()

            // 비밀번호 재설정 페이지 표시
            addFragment(
                R.id.activity_framelayout_content,
                newInstance().also {
                    it.setPageType(SignType.FIND_PASSWORD)
                },
                SignType.FIND_PASSWORD.name
            )

        }
        mAnkoUI.mPrevButton.setOnClickListener {

            // 이전 화면으로 이동
            this@SignFragment.hideKeyboard()

            // Goes back through the host activity's back handling instead of removing this
            // fragment directly.
            activity?.onBackPressed()

        }
        // Stores the fixed token string "token_guest", then starts MainActivity and finishes the
        // current activity.
        mAnkoUI.mCancelButton.setOnClickListener {

            context?.let {
                TokenInterceptor.TokenManager(it).setToken("token_guest")
            }
            activity?.startActivity(Intent(activity, MainActivity::class.java))
            activity?.finish()

        }
        mAnkoUI.mNextButton.setOnClickListener {

            // When the check fails, focus moves to the first empty input. A null slot gives the
            // string "null" from toString, which is not empty, so unused slots are skipped. If the
            // check fails but no field is empty, focus does not move.
            if (!checkInputData()) {

                // 비어 있는 첫 입력란에 포커스
                if (TextUtils.isEmpty(availableInput1?.getText().toString())) {
                    availableInput1?.requestInputFocus()
                } else if (TextUtils.isEmpty(availableInput2?.getText().toString())) {
                    availableInput2?.requestInputFocus()
                } else if (TextUtils.isEmpty(availableInput3?.getText().toString())) {
                    availableInput3?.requestInputFocus()
                }

                return@setOnClickListener
            }

            when (mPageType) {
                // On success, FIND_ID adds a FIND_ID_SUCCESS page. The view model receives the
                // first two inputs.
                SignType.FIND_ID -> {

                    (mViewModel as SignViewModel).requestFindId(
                        activity,
                        object: BaseViewModel.OnRequestProccesListener {
                            override fun onDone(response: Any?) {

                                this@SignFragment.hideKeyboard()
                                // 아이디 찾기 결과 페이지 표시
                                addFragment(
                                    R.id.activity_framelayout_content,
                                    newInstance().also {
                                        it.setPageType(SignType.FIND_ID_SUCCESS)
                                    },
                                    SignType.FIND_ID_SUCCESS.name
                                )
                            }
                        },
                        availableInput1,
                        availableInput2
                    )

                }
                // No request is made here. After the input check passes, this page only adds the
                // FIND_ID_SEND page.
                SignType.FIND_ID_SUCCESS -> {

                    // 아이디 찾기(sendMobile) 페이지 표시
                    addFragment(
                        R.id.activity_framelayout_content,
                        newInstance().also {
                            it.setPageType(SignType.FIND_ID_SEND)
                        },
                        SignType.FIND_ID_SEND.name
                    )

                }
                // On success, a non-cancelable alert is shown. Its OK button removes this
                // fragment, so the user can only leave through that button.
                SignType.FIND_PASSWORD -> {

                    (mViewModel as SignViewModel).requestFindPassword(
                        activity,
                        object: BaseViewModel.OnRequestProccesListener {
                            override fun onDone(response: Any?) {

                                this@SignFragment.hideKeyboard()
                                // 전송 완료 팝업 표시
                                this@SignFragment.context?.alert {
                                    messageResource = R.string.sign_findpassword_send_mobile_success
                                    positiveButton(android.R.string.ok) {
                                        this@SignFragment.removeFragment()
                                    }
                                    isCancelable = false
                                }?.show()

                            }
                        },
                        availableInput1,
                        availableInput2
                    )

                }
                else -> { // SignType.SIGN_IN | SignType.RESET_PHONE | SignType.RESET_PASSWORD

                    (mViewModel as SignViewModel).mAccountId.value = mAccountId

                    // Loading is shown before the request starts, and the observer hides it on
                    // every emission, including null.
                    this@SignFragment.mAnkoUI.showLoading()
                    (mViewModel as SignViewModel)
                        .performNext(this@SignFragment.activity, mPageType, availableInput1, availableInput2, availableInput3)
                        .observe(viewLifecycleOwner, {

                            // The observer is tied to viewLifecycleOwner, so it stops receiving
                            // results once this fragment's view is destroyed.
                            this@SignFragment.mAnkoUI.hideLoading()

                            this@SignFragment.hideKeyboard()

                            it?.let {
                                if (mPageType == SignType.SIGN_IN) {

                                    // A login result is recorded for analytics whether the request
                                    // succeeded or failed.
                                    AnalyticsUtil.callAnswerLogin(it.isSuccessful)

                                    if(it.isSuccessful) {

                                        // LOCAL STORAGE에 로그인 정보 저장
                                        val prefs: SharedPreferences? = activity?.getSharedPreferences(
                                            activity?.getString(R.string.preference_file_key), Context.MODE_PRIVATE
                                        )

                                        // Two separate edits, each applied asynchronously. The sub
                                        // input is saved as login info and the main input as the
                                        // domain, which matches the SIGN_IN slot order set in
                                        // initUI.
                                        prefs?.edit()?.putString(PREF_LOGIN_INFO, mAnkoUI.mInput1Sub.getText().toString())?.apply()
                                        prefs?.edit()?.putString(PREF_LOGIN_DOMAIN, mAnkoUI.mInput1.getText().toString())?.apply()

                                        // TOKEN
                                        it.body()?.let { body ->
                                            this@SignFragment.context?.let {
                                                // The body is cast to SignResponse, so a body of any
                                                // other type throws ClassCastException here.
                                                TokenInterceptor.TokenManager(it).setToken((body as SignResponse).token)
                                            }
                                        }

                                        // MainActivity is started and this activity is finished,
                                        // so back does not return to the sign-in screen.
                                        activity?.startActivity(Intent(activity, MainActivity::class.java))
                                        activity?.finish()

                                    } else {

                                        // Only the UNAUTHORIZED and BADREQUEST states get their
                                        // own message here. All other failures go straight to the
                                        // view model's hideLoading along with successful
                                        // responses.
                                        if (ResponseState.equal(it.code(), ResponseState.UNAUTHORIZED)) {
                                            BaseUtil.showAlertDialog(this@SignFragment.activity, null, R.string.error_unathorized_sign_desc)
                                        } else if (ResponseState.equal(it.code(), ResponseState.BADREQUEST)) {
                                            BaseUtil.showAlertDialog(this@SignFragment.activity, null, R.string.error_unknown_studio_key)
                                        }

                                    }

                                    (mViewModel as SignViewModel).hideLoading(this@SignFragment.activity, it, null)

                                } else if (mPageType == SignType.RESET_PHONE) {

                                    // On success, the next step depends on the host. Inside
                                    // MainActivity, the container is replaced with the
                                    // RESET_MOBILE completion page. Otherwise a signup is recorded
                                    // and a SIGN_IN performNext runs with no inputs, leaving the
                                    // credentials to the view model's own state.
                                    if (it.isSuccessful) {

                                        // 로그인한 상태에서 휴대폰 재설정 페이지에 진입한 경우
                                        if ((activity is MainActivity)) {

                                            replaceFragment(
                                                R.id.activity_framelayout_content,
                                                CompleteFragment.newInstance().also {
                                                    it.setPageType(CompleteFragment.CompleteType.RESET_MOBILE)
                                                },
                                                CompleteFragment.CompleteType.RESET_MOBILE.name
                                            )

                                        } else {

                                            // 회원가입 후, 자동으로 로그인 처리
                                            AnalyticsUtil.callAnswerSignup(it.isSuccessful)
                                            ((mViewModel as SignViewModel).performNext(this@SignFragment.activity, SignType.SIGN_IN, null, null).observe(viewLifecycleOwner, {

                                                // A null emission from the sign-in LiveData is
                                                // skipped without any navigation.
                                                it ?: return@observe
                                                AnalyticsUtil.callAnswerLogin(it.isSuccessful)
                                                if (it.isSuccessful) {

                                                    // If the body is null, token stays null and no token
                                                    // is stored, but the SIGN_UP completion page still
                                                    // replaces the container.
                                                    var token: String? = null
                                                    it.body()?.let {
                                                        token = (it as SignResponse).token
                                                    }

                                                    token?.let { value ->
                                                        this@SignFragment.context?.let {
                                                            TokenInterceptor.TokenManager(it).setToken(value)
                                                        }
                                                    }

                                                    // 토큰 갱신 후 회원가입 완료 페이지로 이동
                                                    replaceFragment(
                                                        R.id.activity_framelayout_content,
                                                        CompleteFragment.newInstance().also {
                                                            it.setPageType(CompleteFragment.CompleteType.SIGN_UP)
                                                        },
                                                        CompleteFragment.CompleteType.SIGN_UP.name
                                                    )

                                                }

                                            }))

                                        }

                                    }

                                } else if (mPageType == SignType.RESET_PASSWORD) {

                                    // On success, removeFragment is called twice and then the
                                    // container is replaced with the RESET_PASSWORD completion
                                    // page. No alert is shown on this path.
                                    if (it.isSuccessful) {

                                        // Reset Password 팝업 없이 완료 처리.
                                        this@SignFragment.removeFragment()
                                        this@SignFragment.removeFragment()
                                        replaceFragment(
                                            R.id.activity_framelayout_content,
                                            CompleteFragment.newInstance().also {
                                                it.setPageType(CompleteFragment.CompleteType.RESET_PASSWORD)
                                            },
                                            CompleteFragment.CompleteType.RESET_PASSWORD.name
                                        )

                                    }

                                } else if (mPageType == SignType.FIND_ID_SEND) {

                                    // The alert cannot be dismissed except by OK. Its three
                                    // removeFragment calls match the three pages added in this
                                    // flow: FIND_ID, FIND_ID_SUCCESS and FIND_ID_SEND.
                                    if (it.isSuccessful) {
                                        // 전송 완료 팝업 표시
                                        this@SignFragment.context?.alert {
                                            messageResource = R.string.sign_findid_send_mobile_success
                                            positiveButton(android.R.string.ok) {
                                                // 아이디찾기-로그인
                                                this@SignFragment.removeFragment()
                                                this@SignFragment.removeFragment()
                                                this@SignFragment.removeFragment()
                                            }
                                            isCancelable = false
                                        }?.show()
                                    }

                                }
                            }
                        })

                }

            }

        }

        // Every text change reruns the page's input check and discards the Boolean result, so any
        // visible effect comes from inside the view model's check.
        val listener = object: InputEditText.OnTextChangeListener {
            override fun onTextChangeListener() {

                checkInputData()

            }
        }
        // All four inputs get the listener, including ones that are not used as an available input
        // on the current page.
        mAnkoUI.mInput1.setOnTextChangeListener(listener)

        mAnkoUI.mInput1Sub.setOnTextChangeListener(listener)

        mAnkoUI.mInput2.setOnTextChangeListener(listener)
        mAnkoUI.mInput2Sub.setOnTextChangeListener(listener)

        // This block fills the slots that the next button and checkInputData read. FIND_ID_SUCCESS
        // leaves all three slots null.
        when(mPageType) {
            SignType.FIND_ID, SignType.FIND_PASSWORD -> {
                availableInput1 = mAnkoUI.mInput1
                availableInput2 = mAnkoUI.mInput2
            }
            SignType.FIND_ID_SEND -> {
                availableInput1 = mAnkoUI.mInput1
            }
            // SIGN_IN and RESET_PASSWORD use three slots in this order: mInput1, then mInput1Sub,
            // then mInput2.
            SignType.RESET_PASSWORD, SignType.SIGN_IN -> {
                availableInput1 = mAnkoUI.mInput1
                availableInput2 = mAnkoUI.mInput1Sub
                availableInput3 = mAnkoUI.mInput2
            }
            SignType.RESET_PHONE -> {
                availableInput1 = mAnkoUI.mInput1
                availableInput2 = mAnkoUI.mInput2

                // The button inside mInput1 asks for phone validation only after
                // BaseUtil.isPhoneValid accepts mInput1. mInput2 is passed along with the phone
                // text.
                mAnkoUI.mInput1.setOnButtonClickListener {

                    this@SignFragment.hideKeyboard()

                    if (BaseUtil.isPhoneValid(mAnkoUI.mInput1)) {
                        (mViewModel as SignViewModel).requestPhoneValidation(activity, mAnkoUI.mInput2, mAnkoUI.mInput1.getText())
                    }

                }
            }
            else -> {}
        }

    }

    /**
     * Only RESET_PASSWORD and SIGN_IN pass a third input. Every other page passes two, so
     * availableInput3 is never checked for them.
     */
    private fun checkInputData(): Boolean {

        return when(mPageType) {
            SignType.RESET_PASSWORD, SignType.SIGN_IN -> {
                (mViewModel as SignViewModel).checkInputData(mPageType, availableInput1, availableInput2, availableInput3)
            }
            else -> {
                (mViewModel as SignViewModel).checkInputData(mPageType, availableInput1, availableInput2)
            }
        }

    }

}
