/*
 * Runs the settings screen, whose view is built in code in onCreate and returned unchanged from
 * onCreateView. After the activity is created, initUI observes the LectureViewModel's account
 * LiveData to fill the profile header and wires every menu row. Most rows hide the host's bottom
 * navigation and add another fragment into the main content frame. Others open system notification
 * settings, compose a feedback mail, switch the build mode, or log out. Logout reads per-account
 * keys from shared preferences to either reset the app to the intro screen or switch to another
 * stored account's token.
 */
package kr.privovio.manager.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import com.google.firebase.iid.FirebaseInstanceId
import org.jetbrains.anko.alert
import java.io.IOException
import kr.privovio.manager.App
import kr.privovio.manager.R
import kr.privovio.manager.activity.IntroActivity
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.anko.view.SettingUI
import kr.privovio.manager.api.TokenInterceptor
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.AccountListInfo
import kr.privovio.manager.data.response.ResponseState
import kr.privovio.manager.util.AnalyticsUtil
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.util.setOnClick
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

class SettingFragment : BaseFragment() {
    /**
     * Computed once on first access; if no context is attached then, the null result is kept for
     * the fragment's lifetime.
     */
    private val mPref by lazy { context?.getSharedPreferences(context?.getString(R.string.preference_file_key), Context.MODE_PRIVATE) }
    /**
     * Assigned in initUI and removed in onDestroyView, so initUI must have run before the view is
     * destroyed.
     */
    private lateinit var mObserver: Observer<AccountInfo>
    lateinit var mAnkoUI: SettingUI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
        // Runs before onCreateView, which returns mView instead of inflating a layout.
        mAnkoUI = setAnko(SettingUI(requireActivity())) as SettingUI
    }

    /**
     * No layout is inflated here; the view built in onCreate is handed back as is.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Called here rather than in onCreate because observe needs viewLifecycleOwner, which
        // exists only once the view has been created.
        initUI()
    }

    private fun initViewModel() {
        // The factory receives this fragment; registering the model as a lifecycle observer lets
        // it react to the fragment's lifecycle events.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
        mViewModel?.let {
            this.lifecycle.addObserver(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (mViewModel as LectureViewModel).accountInfo.removeObserver(mObserver)
    }

    private fun initUI() {
        AnalyticsUtil.callAnswerContentView("setting", "screen", "setting")

        // A null account value is ignored; the profile image loads only while a context is
        // attached, but name and phone are always set.
        mObserver = Observer {
            it?.let {
                mAnkoUI.mProfileName.text = it.name
                mAnkoUI.mProfilePhone.text = BaseUtil.getPhoneString(it.mobile)
                context?.run { BaseUtil.setProfileImage(this, mAnkoUI.mProfileImage, it.profileImage) }
            }
        }

        (mViewModel as LectureViewModel).accountInfo.observe(viewLifecycleOwner, mObserver)

        // 프로필 수정
        mAnkoUI.mProfile.setOnClick {
            (activity as MainActivity).apply {
                // Each row that opens a sub-screen first hides the bottom navigation and turns off
                // its translation behavior, then adds the fragment over the content frame.
                hideBottomNavigation(true)
                setBehaviorTranslationEnabled(false)
            }

            addFragment(R.id.activity_framelayout_content, ProfileFragment.newInstance(), ProfileFragment::class.java.name)
        }

        // 아이디 변경
        mAnkoUI.mAccount.setOnClick {
            (activity as MainActivity).apply {
                hideBottomNavigation(true)
                setBehaviorTranslationEnabled(false)
            }

            addFragment(R.id.activity_framelayout_content, ProfileEditFragment.newInstance(), ProfileEditFragment::class.java.name)
        }

        // 휴대폰 변경
        mAnkoUI.mMobile.setOnClick {
            // Read at click time, so it is null if account info has not loaded yet, and
            // SignFragment then receives a null id.
            val accountId = (mViewModel as LectureViewModel).accountInfo.value?.id

            (activity as MainActivity).apply {
                hideBottomNavigation(true)
                setBehaviorTranslationEnabled(false)
            }

            addFragment(R.id.activity_framelayout_content, SignFragment.newInstance().apply {
                this.setPageType(SignFragment.SignType.RESET_PHONE)
                this.setAccountId(accountId)
            }, SignFragment.SignType.RESET_PHONE.name)
        }

        // 비밀번호 변경
        mAnkoUI.mPassword.setOnClick {
            (activity as MainActivity).apply {
                hideBottomNavigation(true)
                setBehaviorTranslationEnabled(false)
            }

            addFragment(R.id.activity_framelayout_content, SignFragment.newInstance().apply {
                this.setPageType(SignFragment.SignType.RESET_PASSWORD)
            }, SignFragment.SignType.RESET_PASSWORD.name)
        }

        // 계정 관리
        mAnkoUI.mAccounts.setOnClick {
            (activity as MainActivity).apply {
                hideBottomNavigation(true)
                setBehaviorTranslationEnabled(false)
            }

            addFragment(R.id.activity_framelayout_content, AccountListFragment.newInstance(), AccountListFragment::class.java.name)
        }

        // 알림 설정
        mAnkoUI.mNotification.setOnClick {
            val intent = Intent()
            // From Android O the official action and package extra are used; older versions get
            // the same action as a literal string plus package and uid extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context?.packageName)
            } else {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", context?.packageName)
                intent.putExtra("app_uid", context?.applicationInfo?.uid)
            }
            startActivity(intent)
        }

        // 의견 보내기
        mAnkoUI.mFeedback.setOnClick {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_email_subject))
            emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.setting_email_text))

            // Tries a fixed mail app package first; if startActivity throws, for example because
            // that app is missing, the package is cleared and a chooser is shown.
            try {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                emailIntent.type = "text/html"
                emailIntent.setPackage("com.google.android.gm")
                startActivity(emailIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                emailIntent.setPackage(null)
                emailIntent.type = "text/html"
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                startActivity(Intent.createChooser(emailIntent, "Send Email"))
            }
        }

        // 이용약관
        mAnkoUI.mTerm.setOnClick {
            (activity as MainActivity).apply {
                hideBottomNavigation(true)
                setBehaviorTranslationEnabled(false)
            }

            addFragment(R.id.activity_framelayout_content, WebFragment.newInstance(WebFragment.URL.Terms), WebFragment::class.java.name)
        }

        // 개인정보 취급방침
        mAnkoUI.mPrivacy.setOnClick {
            (activity as MainActivity).apply {
                hideBottomNavigation(true)
                setBehaviorTranslationEnabled(false)
            }

            addFragment(R.id.activity_framelayout_content, WebFragment.newInstance(WebFragment.URL.Privacy), WebFragment::class.java.name)
        }

        mAnkoUI.mDev.setOnClickListener {
            context?.run {
                alert {
                    // The title shows the mode that is currently active.
                    title = getString(R.string.setting_dev_alert_title).format(App.getAppMode(context).title)
                    // Item order maps to the index: choosing the second entry gives i = 1, so
                    // Staging's ordinal is saved; index 0 and any other value fall to QA.
                    items(listOf(App.Mode.QA.title, App.Mode.Staging.title, App.Mode.ReleaseTest.title)) { _, _, i ->
                        val version = when (i) {
                            1 -> App.Mode.Staging
                            2 -> App.Mode.ReleaseTest
                            else -> App.Mode.QA
                        }

                        context?.let {
                            it.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit().putInt("pref_app_mode_key", version.ordinal).apply()
                            // The stored token is cleared so the next launch in the new mode
                            // starts signed out.
                            TokenInterceptor.TokenManager(it).removeToken()

                            context?.apply {
                                Toast.makeText(this, R.string.setting_dev_close_toast, Toast.LENGTH_SHORT).show()
                            }

                            // The process exits 2000 ms later, which gives the toast time to show
                            // before the app closes.
                            mAnkoUI.mDev.postDelayed({ System.exit(0) }, 2000)
                        }
                    }
                }.show()
            }
        }

        // 로그아웃
        mAnkoUI.mLogout.setOnClickListener {
            context?.run {
                alert {
                    // When account info has no value yet, the builder stops here before any title
                    // or button is set.
                    val account = (mViewModel as LectureViewModel).accountInfo.value?.accountId ?: return@alert
                    // A non-null result is another stored account that still holds a token, so the
                    // dialog offers switching instead of a full logout.
                    val tokenAccount = getTokenAccount(account)

                    // 토큰이 저장되어 있지 않거나, 저장된 토큰이 없을 때
                    if (tokenAccount == null) {
                        titleResource = R.string.setting_logout_title
                        messageResource = R.string.setting_logout_desc
                        positiveButton(android.R.string.ok) {
                            deleteAccountToken(account)

                            (mViewModel as LectureViewModel).requestLogout(activity).observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                                // A successful response and an UNAUTHORIZED code both reset the
                                // app; a null or any other response leaves the user on this
                                // screen.
                                if (it != null && (it.isSuccessful || ResponseState.equal(it.code(), ResponseState.UNAUTHORIZED))) {
                                    initApp()
                                }
                            })
                        }
                        negativeButton(android.R.string.cancel) {
                            it.dismiss()
                        }
                    } else {
                        messageResource = R.string.setting_multi_logout_desc
                        negativeButton(R.string.label_cancel) { it.dismiss() }
                        positiveButton(R.string.setting_logout_title) {
                            deleteAccountToken(account)

                            context?.let {
                                // The other account's saved token becomes the active one, then the
                                // navigation returns to the first tab.
                                TokenInterceptor.TokenManager(it).setToken(tokenAccount.token)
                            }

                            (activity as MainActivity).mNavigation.setCurrentItem(0, true)
                        }
                    }
                }.show()
            }
        }
    }

    private fun initApp() {
        // deleteInstanceId blocks, so it runs on its own thread; the rest of the reset does not
        // wait for it.
        Thread {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }.start()

        context?.let {
            TokenInterceptor.TokenManager(it).removeToken()
            // The sign-guide flag and the notification time are reset so a new login starts with
            // them cleared.
            mPref?.edit()?.putBoolean("pref_show_sign_guide_code_key", false)?.apply()
            mPref?.edit()?.putLong("pref_entertime_notification_code_key", 0L)?.apply()
        }

        // The intro screen starts and this activity finishes, so the user cannot go back into the
        // logged-out session.
        activity?.startActivity(Intent(activity, IntroActivity::class.java))
        activity?.finish()
    }

    /**
     * Returns the first listed account with a non-empty token whose id differs from the given one;
     * the list comes from a preference set, so which match is first is not defined.
     */
    private fun getTokenAccount(accountId: Int): AccountListInfo? {
        val accounts = getAccountList()

        for (accountItem in accounts) {
            if (accountItem.token.isNotEmpty() && !BaseUtil.equal(accountItem.accountId, accountId.toString())) return accountItem
        }

        return null
    }

    /**
     * Example: with stored ids "3" and "7" and a current accountId of 3, only the entry for 7 is
     * built; missing name, domain, id or token values become empty strings.
     */
    private fun getAccountList(): ArrayList<AccountListInfo> {
        val account = (mViewModel as LectureViewModel).accountInfo.value
        val ids = mPref?.getStringSet("pref_staff_list_ids_key", emptySet())
        val accounts = ArrayList<AccountListInfo>()

        ids?.forEach {
            val token = mPref?.getString("pref_studio_token_prefix_$it", "")

            if (account?.accountId == it.toIntOrNull()) return@forEach

            val accountItem = AccountListInfo(
                it.toInt(),
                mPref?.getString("pref_studio_name_prefix_$it", ""),
                mPref?.getString("pref_studio_domain_prefix_$it", ""),
                mPref?.getString("pref_accountid_prefix_$it", ""),
                token ?: ""
            )

            accounts.add(accountItem)
        }

        return accounts
    }

    /**
     * Only the token key is removed, so the account stays listed with an empty token, and
     * getTokenAccount skips it.
     */
    private fun deleteAccountToken(staffId: Int) {
        mPref?.edit()?.remove("pref_studio_token_prefix_$staffId")?.apply()
    }

    /**
     * Removes the token key of every stored id but keeps the id set and each account's other keys.
     */
    private fun deleteAccounts() {
        val ids = mPref?.getStringSet("pref_staff_list_ids_key", emptySet())

        ids?.forEach {
            mPref?.edit()?.remove("pref_studio_token_prefix_$it")?.apply()
        }
    }

    companion object {
        fun newInstance(): SettingFragment {
            val fragment = SettingFragment()

            // Enter and exit both slide along the end edge.
            fragment.enterTransition = createTransitionAnimation(Slide(Gravity.END))
            fragment.exitTransition = createTransitionAnimation(Slide(Gravity.END))

            return fragment
        }
    }
}
