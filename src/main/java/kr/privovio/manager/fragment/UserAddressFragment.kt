/*
 * Shows an address edit screen built from UserAddressUI. newInstance keeps the starting address,
 * the detail and the save callback in companion fields. Once the activity exists, initUI copies
 * those values into the text fields. Save hands the edited text back through the callback and then
 * closes the screen. A button shows or hides an embedded web view whose URL is read from Firebase
 * Remote Config.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.transition.Slide
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kr.privovio.manager.anko.view.UserAddressUI

class UserAddressFragment : BaseFragment() {

    companion object {
        /**
         * Companion fields are shared by all instances, so the latest newInstance call decides
         * what any instance shows and which listener it notifies.
         */
        private var mAddress: String? = null
        private var mAddressDetail: String? = null
        var mSaveListener: OnSaveListener? = null

        /**
         * Call this before showing the fragment, because initUI reads the values it stores.
         */
        fun newInstance(address: String?, detail: String?, listener: OnSaveListener?): UserAddressFragment {
            mAddress = address
            mAddressDetail = detail
            mSaveListener = listener

            return UserAddressFragment().apply {
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition  = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    interface OnSaveListener {
        fun onSave(address: String, detail: String)
    }

    private var mAnkoUI = setAnko(UserAddressUI()) as UserAddressUI

    /**
     * mView is supplied by BaseFragment rather than inflated here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    override fun onDestroy() {
        super.onDestroy()
        // During a configuration change such as rotation the listener is kept, so the recreated
        // screen can still report a save.
        if (activity?.isChangingConfigurations != true) {
            mSaveListener = null
        }
    }

    private fun initUI() {
        mAnkoUI.mBack.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
        }

        mAnkoUI.mCancel.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
        }

        mAnkoUI.mSave.setOnClickListener {
            // With a null listener, Save only closes the screen.
            mSaveListener?.onSave(mAnkoUI.mAddress.text.toString(), mAnkoUI.mDetail.text.toString())

            activity?.onBackPressed()
            hideKeyboard()
        }

        mAnkoUI.mAddressButton.setOnClickListener {
            hideKeyboard()
            // Only GONE switches to VISIBLE, while VISIBLE or INVISIBLE switch to GONE.
            if (mAnkoUI.mAddressWeb.visibility == View.GONE) {
                mAnkoUI.mAddressWeb.visibility = View.VISIBLE
            } else {
                mAnkoUI.mAddressWeb.visibility = View.GONE
            }
        }
        mAnkoUI.mAddress.setText(mAddress)
        mAnkoUI.mDetail.setText(mAddressDetail)

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // Fetches go to the server at most once every 3600 seconds, and calls within that hour
        // reuse cached values.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)

        // The address search page URL comes from remote config, with a fixed fallback
        remoteConfig.fetch().addOnCompleteListener(requireActivity()) { task ->
                val url: String
                // Passing requireActivity() scopes the listener to the activity's lifecycle.
                if (task.isSuccessful) {
                    remoteConfig.activate()
                    url = remoteConfig.getString("daum_post")
                } else {
                    url = "https://admin.app.example/daum"
                }
                mAnkoUI.mAddressWeb.loadUrl(url)
        }
    }
}
