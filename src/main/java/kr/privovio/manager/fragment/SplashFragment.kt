/*
 * Runs the launch screen: once the activity is created it sets a preference flag, waits 500 ms,
 * fetches Firebase Remote Config, and passes the resulting version and service values to
 * showSplash. showSplash waits a further 2.2 s on the logo view and then shows one of three
 * things: an update dialog, a service notice, or nothing before moving on. moveSignFragment is the
 * single exit point. It opens MainActivity when a valid token exists and the sign-in fragment
 * otherwise. The remote build number and service domain are saved in the shared preference file
 * under the companion keys.
 */
package kr.privovio.manager.fragment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.transition.Fade

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import kr.privovio.manager.R
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.anko.view.SplashUI
import kr.privovio.manager.api.TokenInterceptor

import org.jetbrains.anko.alert

import kotlin.system.exitProcess

class SplashFragment: BaseFragment() {

    /**
     * Assigned once at construction and again in onCreate, so the UI object in use comes from the
     * fragment's current creation.
     */
    private var mAnkoUI: SplashUI = setAnko(SplashUI())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mAnkoUI = setAnko(SplashUI())
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 잘못된 휴대폰 번호 안내 표시 플래그를 설정한다.
        val sharedPref: SharedPreferences? = this@SplashFragment.context?.getSharedPreferences(
            this@SplashFragment.context?.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        // The flag is reset to true on every launch, whatever value was stored before.
        sharedPref?.edit()?.putBoolean(PREF_SHOW_INVALID_MOBILE_FLAG, true)?.apply()

        // 500ms 지연 후 RemoteConfig를 가져온다.
        Handler().postDelayed({
            // These defaults are what showSplash receives when the activity is finishing or the
            // fetch fails, so that path simply leads to moveSignFragment.
            var isPrevVersion = false
            var isExpireVersion = false
            var serviceFlag = 0L
            var serviceMessage = ""
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

            // 3600 : 1시간마다 Firebase RemoteConfig 새로고침
            val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build()
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings)

            activity?.apply {
                // A finishing activity skips the fetch, and the splash proceeds with the default
                // values.
                if(this.isFinishing) {
                    showSplash(isPrevVersion, isExpireVersion, serviceFlag, serviceMessage)
                    return@postDelayed
                }

                // The listener is not bound to the activity, so it still runs if the activity stops
                // before the fetch completes.
                firebaseRemoteConfig.fetch().addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        firebaseRemoteConfig.activate()
                        // Firebase returns 0 for a missing long key and an empty string for a
                        // missing string key, so absent keys trigger neither the update dialog nor
                        // the service notice.
                        val latestVersion = firebaseRemoteConfig.getLong("build_number")
                        val expireVersion = firebaseRemoteConfig.getLong("expire_build_number")
                        serviceFlag = firebaseRemoteConfig.getLong("service_flag")
                        serviceMessage = firebaseRemoteConfig.getString("service_message")
                        val serviceDomain = firebaseRemoteConfig.getString("service_domain")
                        // Each value is written through its own editor and applied asynchronously.
                        sharedPref?.edit()?.putLong(PREF_REMOTE_VERSION_CODE, latestVersion)?.apply()
                        sharedPref?.edit()?.putString(PREF_REMOTE_SERVICE_DOMAIN, serviceDomain)?.apply()
                        // 59 : 현재 앱의 빌드 번호
                        if(59L < latestVersion) {
                            isPrevVersion = true
                        }
                        // For example, expire_build_number 60 sets isExpireVersion, while 59 or
                        // below leaves it false.
                        if(59L < expireVersion) {
                            isExpireVersion = true
                        }
                    }
                    // Runs after both successful and failed fetches, so the splash always
                    // continues once the fetch completes.
                    showSplash(isPrevVersion, isExpireVersion, serviceFlag, serviceMessage)
                }
            }
        }, 500)

    }

    private fun showSplash(isPrevVersion: Boolean, isExpireVersion: Boolean, serviceFlag: Long, serviceMessage: String) {
        // Firebase의 RemoteConfig값을 받아오지 못하더라도 2.2초 Splashscreen를 유지한다.
        mAnkoUI.mLogo.postDelayed({
            // 버전 차이가 있는 경우 업데이트 안내를 보여준다.
            if(isExpireVersion || isPrevVersion) {
                this@SplashFragment.context?.alert {
                    // When both flags are true, the forced-install text wins.
                    messageResource = if(isExpireVersion) {
                        R.string.app_forceinstall_desc
                    } else {
                        R.string.app_install_desc
                    }
                    // A non-cancelable dialog means the user must pick one of the two buttons.
                    isCancelable = false

                    positiveButton(R.string.update_label) {
                        val packageName = requireActivity().packageName
                        try{
                            // The Play Store app's market URI is tried first, and the web URL is
                            // used only if no activity handles it.
                            this@SplashFragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                        }catch(e: ActivityNotFoundException){
                            this@SplashFragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                        }
                        // The process exits right after launching the store, even for an optional
                        // update.
                        exitProcess(0)
                    }

                    negativeButton(R.string.close_label) {
                        // isPrevVersion이 true인 경우 업데이트를 안받더라도 로그인으로 넘어가게 한다.
                        if(isExpireVersion) {
                            // An expired build cannot continue, so closing the dialog ends the
                            // app.
                            exitProcess(0)
                        } else {
                            moveSignFragment()
                        }
                    }
                }?.show()
            } else {
                // serviceFlag가 1 이상이면 공지를 보여주고, 1이면 앱을 종료하고 그 외에는 로그인으로 이동한다.
                if(serviceFlag >= 1) {
                    this@SplashFragment.context?.alert {
                        message = serviceMessage
                        isCancelable = false
                        negativeButton(R.string.close_label) {
                            if(serviceFlag == 1L) {
                                exitProcess(0)
                            } else {
                                moveSignFragment()
                            }
                        }
                    }?.show()
                } else {
                    moveSignFragment()
                }
            }
        }, 2200)
    }

    /**
     * Does nothing when the fragment has no context.
     */
    internal fun moveSignFragment() {
        context?.let {
            // With a valid token the sign-in screen is skipped entirely, and this activity is
            // finished after MainActivity starts.
            if (TokenInterceptor.TokenManager(it).isValidToken()) {
                // MainActivity로 이동시킨다.
                activity?.let { activity ->
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                }
                activity?.finish()
                return
            }

            // '로그인' 화면으로 이동
            val fragment = SignFragment.newInstance()
            fragment.setPageType(SignFragment.SignType.SIGN_IN)
            // The SignType name is passed as the transaction tag for the replaced fragment.
            replaceFragment(R.id.activity_framelayout_content, fragment, SignFragment.SignType.SIGN_IN.name)
        }
    }

    companion object {
        /**
         * Only this key is private. The other two are const values visible outside the class.
         */
        private const val PREF_REMOTE_VERSION_CODE   = "pref_remote_version_code_key"
        const val PREF_REMOTE_SERVICE_DOMAIN = "pref_remote_service_domain_key"
        const val PREF_SHOW_INVALID_MOBILE_FLAG = "pref_show_invalid_mobile_code_key"

        /**
         * Each new instance gets fade transitions for both entering and exiting.
         */
        fun newInstance(): SplashFragment = SplashFragment().apply {
            this.enterTransition = createTransitionAnimation(Fade())
            this.exitTransition = createTransitionAnimation(Fade())
        }
    }

}
