/*
 * Shows one of two fixed web pages, the privacy policy or the terms, inside a WebView, picked by a
 * URL enum value kept in the fragment's arguments. newInstance stores that value along with slide
 * transitions. onActivityCreated logs a content view, wires the back button and title, and sets up
 * the WebView. It then fetches Firebase Remote Config and loads either the remote address or the
 * enum's built-in one. The loading indicator is hidden once the WebView reports a finished page.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.transition.Slide
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kr.privovio.manager.R
import kr.privovio.manager.anko.view.WebUI
import kr.privovio.manager.util.AnalyticsUtil
import org.jetbrains.anko.setTextResource

class WebFragment : BaseFragment() {
    /**
     * Built when the fragment object is constructed, before any lifecycle callback runs, so its
     * views already exist when onActivityCreated wires them.
     */
    var mAnkoUI: WebUI = setAnko(WebUI()) as WebUI

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Analytics
        AnalyticsUtil.callAnswerContentView(mUrl.answerName, "screen", mUrl.answerId)

        // Goes through the activity's back handling; if the fragment is already detached, activity
        // is null and the tap does nothing.
        mAnkoUI.mPrevButton.setOnClickListener {
            activity?.onBackPressed()
        }

        mAnkoUI.mTitle.setTextResource(mUrl.titleRes)
        mAnkoUI.mWeb.settings.apply {
            domStorageEnabled = true
            loadsImagesAutomatically = true
            javaScriptEnabled = true
        }
        mAnkoUI.mWeb.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs on every finished page, including links followed inside the WebView, so the
                // indicator stays hidden after the first load.
                mAnkoUI.mLoading.visibility = View.GONE
            }
        }

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // 3600 seconds is one hour: within an hour of a successful fetch, Remote Config serves its
        // cached values instead of contacting the server.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
        remoteConfig.setConfigSettingsAsync(configSettings)

        // The listener is tied to the activity, so Firebase drops it when the activity stops. A
        // failed fetch skips the overrides and loads the enum's own address.
        remoteConfig.fetch()
                .addOnCompleteListener(requireActivity()) { task ->
                    var url = mUrl.url
                    if (task.isSuccessful) {
                        remoteConfig.activate()

                        // A key the config lacks keeps the built-in page.
                        when (mUrl) {
                            URL.Privacy -> url = remoteConfig.getString("privacy_url").ifEmpty { url }
                            URL.Terms -> url = remoteConfig.getString("terms_url").ifEmpty { url }
                        }
                    }
                    mAnkoUI.mWeb.loadUrl(url)
                }
    }

    companion object {
        fun newInstance(url: URL): WebFragment {
            // Held in the fragment's own arguments, so each page keeps its URL and gets it back
            // when restored.
            return WebFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_URL, url) }
                enterTransition = BaseFragment.createTransitionAnimation(Slide(Gravity.END))
                exitTransition = BaseFragment.createTransitionAnimation(Slide(Gravity.START))
            }
        }

        private const val ARG_URL = "arg_url"
    }

    /**
     * Re-read from the arguments on every access, so it needs the ARG_URL entry set by
     * newInstance. Without it, the cast of null to URL throws.
     */
    private val mUrl: URL get() = arguments?.getSerializable(ARG_URL) as URL

    /**
     * Enum values are Serializable, which lets newInstance put them in a Bundle. answerName and
     * answerId are passed as the content name and id to callAnswerContentView.
     */
    enum class URL(val titleRes: Int,
                   val url: String,
                   val answerName: String,
                   val answerId: String) {
        Privacy(  R.string.setting_privacy_title,
                "https://app.example/privacy/index.html",
                "privacy",
                "privacy"),

        Terms(R.string.setting_terms_title,
                "https://app.example/term-of-service/index.html",
                "terms of service",
                "terms-of-service")
    }
}
