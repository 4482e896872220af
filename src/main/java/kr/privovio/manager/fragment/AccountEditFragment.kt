/*
 * Lets the user add a studio account, edit or delete a saved one, or log in to one, and keeps the
 * accounts in shared preferences. newInstance puts the page type and account info in the
 * arguments. initUI reads them to set the title, the button labels and whether Delete shows, and
 * to prefill the fields. Confirm checks the input through SignViewModel, removes the stored token
 * and sends the sign-in request, then puts the old token back once a result arrives. A success
 * with a user id is saved under keys ending in that id, while Delete removes them; both then go
 * back and fire the listener.
 */
package kr.privovio.manager.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide

import kr.privovio.manager.R
import kr.privovio.manager.anko.view.AccountEditUI
import kr.privovio.manager.api.TokenInterceptor
import kr.privovio.manager.data.AccountListInfo
import kr.privovio.manager.data.response.ResponseState
import kr.privovio.manager.data.response.SignResponse
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.SignViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.InputEditText

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textResource

class AccountEditFragment: BaseFragment() {
    enum class PageType {
        Create, Modify, HomeLogin
    }

    /**
     * The views in this Anko UI are built when the fragment is constructed, and every handler
     * below reads and writes them directly.
     */
    private val mAnkoUI = setAnko(AccountEditUI()) as AccountEditUI

    private var mButtonListener: OnButtonClickListener? = null

    /**
     * These getters read the arguments on every access, so with no arguments mType is null and
     * initUI takes the else branch, leaving the layout's default texts.
     */
    private val mType: PageType? get() = arguments?.getSerializable(ARG_PAGE_TYPE) as PageType?
    private val mInfo: AccountListInfo? get() = arguments?.getSerializable(ARG_INFO) as AccountListInfo?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The companion listener is shared by all instances, so it is cleared only if it still
        // holds this page's listener; a listener set by a newer page is kept.
        if (mListener === mButtonListener) mListener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initUI()
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(SignViewModel::class.java)
        mViewModel?.let(lifecycle::addObserver)
    }

    private fun initUI() {

        when(mType) {
            AccountEditFragment.PageType.Create -> {
                mAnkoUI.mTitle.textResource = R.string.setting_accounts_add_title
                mAnkoUI.mDelete.visibility = View.GONE
                mAnkoUI.mConfirm.textResource = R.string.setting_accounts_add
            }
            AccountEditFragment.PageType.Modify -> {
                mAnkoUI.mTitle.textResource = R.string.setting_accounts_edit_title
                mAnkoUI.mDelete.visibility = View.VISIBLE
                mAnkoUI.mConfirm.textResource = R.string.setting_accounts_edit

                // Modify and HomeLogin prefill the domain and id from mInfo, but the password is
                // left for the user to type, since Confirm requires it.
                mAnkoUI.mDomain.setInputText( mInfo?.studioDomain )
                mAnkoUI.mId.setInputText( mInfo?.accountId )
            }
            AccountEditFragment.PageType.HomeLogin -> {
                mAnkoUI.mTitle.textResource = R.string.setting_accounts_login_title
                mAnkoUI.mDelete.visibility = View.GONE
                mAnkoUI.mConfirm.textResource = R.string.sign_login

                mAnkoUI.mDomain.setInputText( mInfo?.studioDomain )
                mAnkoUI.mId.setInputText( mInfo?.accountId )
            }
            else -> {}
        }

        mAnkoUI.mCancel.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
        }

        mAnkoUI.mDelete.setOnClickListener {
            // The account is removed before going back, and the listener fires last, so it already
            // sees the updated preferences; apply updates the in-memory copy at once.
            deleteAccount()

            activity?.onBackPressed()
            hideKeyboard()

            mButtonListener?.onClick()
        }

        mAnkoUI.mConfirm.setOnClickListener {
            if ( checkInputData() ) {
                context?.let { ctx ->
                    // The current token is held back while the new account signs in.
                    val currentToken = TokenInterceptor.TokenManager(ctx).getToken()
                    TokenInterceptor.TokenManager(ctx).removeToken()

                    (mViewModel as SignViewModel).requestAddAccount(
                        activity = activity,
                        mAnkoUI.mDomain,
                        mAnkoUI.mId,
                        mAnkoUI.mPassword
                    ).observe(viewLifecycleOwner){
                        hideKeyboard()

                        // A null result does nothing here: the token stays removed and hideLoading
                        // is not called.
                        if ( it!=null ) {
                            // When there was no earlier token, an empty string is stored instead.
                            TokenInterceptor.TokenManager(ctx).setToken(currentToken?:"")
                            if (it.isSuccessful) {
                                val response = it.body() as SignResponse

                                // Without a user id nothing is saved and the page stays open, so
                                // the user can try again.
                                if ( response.user_id==null ) { // 스태프 정보가 없는 경ㅜ.
                                    Toast.makeText(context, getString(R.string.setting_accounts_id_empty), Toast.LENGTH_SHORT).show()
                                } else {
                                    editAccount(response)

                                    activity?.onBackPressed()
                                    hideKeyboard()

                                    mButtonListener?.onClick()
                                }
                            } else {
                                // Only 401 and 400 get a dialog here; any other failure code shows
                                // nothing beyond hideLoading.
                                if ( ResponseState.equal(it.code(), ResponseState.UNAUTHORIZED) ) {
                                    BaseUtil.showAlertDialog(activity, null, R.string.error_unathorized_sign_desc)
                                } else if ( ResponseState.equal( it.code(), ResponseState.BADREQUEST) ) {
                                    BaseUtil.showAlertDialog(activity, null, R.string.error_unknown_studio_key)
                                }
                            }

                            (mViewModel as SignViewModel).hideLoading(activity, it, null)
                        }
                    }
                }
            } else {
                // Focus goes to the first empty field in the order domain, id, password; if all
                // three have text but the check still fails, focus does not move.
                if ( TextUtils.isEmpty( mAnkoUI.mDomain.getText().toString() ) ) {
                    mAnkoUI.mDomain.requestInputFocus()
                } else if ( TextUtils.isEmpty( mAnkoUI.mId.getText().toString() ) ) {
                    mAnkoUI.mId.requestInputFocus()
                } else if ( TextUtils.isEmpty( mAnkoUI.mPassword.getText().toString() ) ) {
                    mAnkoUI.mPassword.requestInputFocus()
                }
            }
        }

        // The same listener serves all three fields and only recolors Confirm; the button stays
        // clickable, which is why its handler checks the input again.
        val onTextChangeListener: InputEditText.OnTextChangeListener = object : InputEditText.OnTextChangeListener {
            override fun onTextChangeListener() {
                if ( checkInputData() ) {
                    mAnkoUI.mConfirm.backgroundResource = R.drawable.button_background_blue_fill
                } else {
                    mAnkoUI.mConfirm.backgroundResource = R.drawable.button_background_grey_fill
                }
            }
        }

        mAnkoUI.mDomain.setOnTextChangeListener( onTextChangeListener )
        mAnkoUI.mId.setOnTextChangeListener( onTextChangeListener )
        mAnkoUI.mPassword.setOnTextChangeListener( onTextChangeListener )
    }

    private fun checkInputData() : Boolean {
        // The SIGN_IN rules are applied whatever the page type is.
        return (mViewModel as SignViewModel).checkInputData(SignFragment.SignType.SIGN_IN, mAnkoUI.mDomain, mAnkoUI.mId, mAnkoUI.mPassword)
    }

    private fun deleteAccount() {
        // If context is null, preferences is null and every read and write below is skipped.
        val preferences = context?.getSharedPreferences( context?.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        val staffList:Set<String> = preferences?.getStringSet("pref_staff_list_ids_key", emptySet()) ?: emptySet() // 기존 저장 목록.

        val newList = mutableSetOf<String>()

        for( staff in staffList ) {
            // Ids are compared as strings, so with the set {"12","34"} and staffId 12 the result
            // is {"34"}. A new set is written because the set returned by getStringSet must not be
            // changed in place.
            if ( !BaseUtil.equal(mInfo?.staffId.toString(), staff) ) {
                newList.add( staff )
            }
        }

        preferences?.edit()?.putStringSet("pref_staff_list_ids_key", newList)?.apply()

        // These four keys end in the staff id, the same way editAccount builds them from the user
        // id.
        preferences?.edit()?.remove( "pref_studio_name_prefix_${mInfo?.staffId}" )?.apply()
        preferences?.edit()?.remove( "pref_studio_domain_prefix_${mInfo?.staffId}" )?.apply()
        preferences?.edit()?.remove( "pref_accountid_prefix_${mInfo?.staffId}" )?.apply()
        preferences?.edit()?.remove( "pref_studio_token_prefix_${mInfo?.staffId}" )?.apply()
    }

    private fun editAccount(response: SignResponse) {
        val preferences = context?.getSharedPreferences( context?.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        val staffList:Set<String> = preferences?.getStringSet("pref_staff_list_ids_key", emptySet()) ?: emptySet() // 기존 저장 목록.

        val newList = mutableSetOf<String>()
        // Adding an id that is already present leaves the set unchanged, and the four keys below
        // are overwritten, so adding the same account again updates it in place.
        newList.addAll(staffList)

        val key = response.user_id

        context?.let {
            newList.add( response.user_id.toString() )
            preferences?.edit()?.putStringSet("pref_staff_list_ids_key", newList)?.apply()

            preferences?.edit()?.putString( "pref_studio_name_prefix_${key}", response.studio_name )?.apply()
            // The domain and account id are stored as typed in the fields, while the studio name
            // and token come from the response.
            preferences?.edit()?.putString( "pref_studio_domain_prefix_${key}", mAnkoUI.mDomain.getText().toString() )?.apply()
            preferences?.edit()?.putString( "pref_accountid_prefix_${key}", mAnkoUI.mId.getText().toString() )?.apply()
            preferences?.edit()?.putString( "pref_studio_token_prefix_${key}", response.token )?.apply()
        }
    }

    companion object {
        /**
         * This replaces the shared companion listener for all instances. mButtonListener is not
         * put in the arguments, so a fragment the system recreates has none, and its Delete and
         * Confirm call no listener.
         */
        fun newInstance(type: PageType, info: AccountListInfo?, listener: OnButtonClickListener?): AccountEditFragment {
            // The type and info go in each fragment's own arguments, so a page keeps its own and
            // gets them back when restored.
            mListener = listener

            val f = AccountEditFragment()
            f.arguments = Bundle().apply { putSerializable(ARG_PAGE_TYPE, type); putSerializable(ARG_INFO, info) }
            f.mButtonListener = listener
            // The page slides in from the end edge and leaves toward the start edge.
            f.enterTransition = BaseFragment.createTransitionAnimation(Slide(Gravity.END))
            f.exitTransition = BaseFragment.createTransitionAnimation(Slide(Gravity.START))
            return f
        }

        private const val ARG_PAGE_TYPE = "arg_page_type"
        private const val ARG_INFO = "arg_info"
        /**
         * There is one value for all instances. It holds the listener from the latest newInstance
         * call until the matching fragment's onDestroy clears it.
         */
        var mListener: OnButtonClickListener? = null
    }

    /**
     * Called after an account has been saved or deleted and the page has gone back.
     */
    interface OnButtonClickListener {
        fun onClick()
    }
}
