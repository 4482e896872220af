/*
 * Shows a single result page after an account flow, filling the title, description and first
 * button according to the CompleteType given through setPageType. The type must be set before
 * onActivityCreated, because initUI reads it once at that point to choose the texts and the button
 * action. With no type set, the page asks the activity to go back at once. The second button is
 * hidden in every branch, and the bottom navigation is hidden from onCreate when the host is
 * MainActivity.
 */
package kr.privovio.manager.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.transition.Fade
import androidx.transition.Slide
import kr.privovio.manager.R
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.anko.view.CompleteUI
import org.jetbrains.anko.setTextResource

class CompleteFragment : BaseFragment() {
    /**
     * Kept only in this field and not in the arguments, so an instance recreated by the system
     * starts with null and takes the null branch of initUI.
     */
    private var mPageType : CompleteType? = null
    var mAnkoUI = setAnko(CompleteUI()) as CompleteUI

    companion object {
        fun newInstance() : CompleteFragment {
            return CompleteFragment().apply {
                // Enters by sliding in from the end edge while fading in, and leaves with a fade
                // only.
                enterTransition = createTransitionAnimation(Slide(Gravity.END), Fade())
                exitTransition = createTransitionAnimation(Fade())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAnkoUI = setAnko(CompleteUI()) as CompleteUI

        if (activity is MainActivity) (activity as MainActivity).hideBottomNavigation(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    /**
     * Must be called before the fragment reaches onActivityCreated, because a later call does not
     * redraw the page.
     */
    fun setPageType(pageType: CompleteType) { mPageType = pageType }

    private fun initUI() {
        when(mPageType) {
            CompleteType.SIGN_UP -> {
                mAnkoUI.mCheckImage.visibility = View.VISIBLE
                mAnkoUI.mTitle.setTextResource(R.string.complete_account_title)
                mAnkoUI.mDesc.setTextResource(R.string.complete_account_desc)
                mAnkoUI.mButton1.setTextResource(R.string.complete_confirm)
                mAnkoUI.mButton2.visibility = View.GONE
                mAnkoUI.mButton1.setOnClickListener {
                    // Sign-up ends by opening MainActivity and finishing the current activity, so
                    // going back does not return to this flow.
                    startActivity(Intent(activity, MainActivity::class.java))
                    activity?.finish()
                }
            }

            CompleteType.FIND_ID -> {
                mAnkoUI.mTitle.setTextResource(R.string.complete_findemail_title)
                mAnkoUI.mDesc.setTextResource(R.string.complete_findemail_desc)
                mAnkoUI.mButton1.setTextResource(R.string.complete_confirm)
                mAnkoUI.mButton2.visibility = View.GONE
                mAnkoUI.mButton1.setOnClickListener {
                    // Requests back navigation twice in a row from a single tap.
                    activity?.onBackPressed(); activity?.onBackPressed()
                }
            }

            CompleteType.FIND_PASSWORD -> {
                mAnkoUI.mCheckImage.visibility = View.VISIBLE
                mAnkoUI.mTitle.setTextResource(R.string.complete_findpassword_title)
                val spannable = SpannableStringBuilder()
                val titleString = getString(R.string.complete_findpassword_desc)
                spannable.append(titleString)
                // Bolds the text from index 32 up to 10 characters before its end. The resource
                // string must be at least 42 characters long, or setSpan rejects the range. For
                // example, in a 60-character string, characters 32 through 49 are bold.
                spannable.setSpan(StyleSpan(Typeface.BOLD), 32, titleString.length - 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                mAnkoUI.mDesc.text = spannable
                mAnkoUI.mButton1.setTextResource(R.string.complete_confirm)
                mAnkoUI.mButton2.visibility = View.GONE
                mAnkoUI.mButton1.setOnClickListener {
                    // Finishes the whole activity rather than navigating back.
                    activity?.finish()
                }
            }

            CompleteType.RESET_PASSWORD -> {
                mAnkoUI.mTitle.setTextResource(R.string.complete_resetpassword_title)
                mAnkoUI.mDesc.setTextResource(R.string.complete_resetpassword_desc)
                mAnkoUI.mButton1.setTextResource(R.string.complete_confirm)
                mAnkoUI.mButton2.visibility = View.GONE
                mAnkoUI.mButton1.setOnClickListener {
                    // Inside MainActivity a single back press is enough. Anywhere else, this page
                    // is removed and a sign-in page replaces it in the content frame, tagged with
                    // the SIGN_IN name.
                    if (activity is MainActivity) {
                        activity?.onBackPressed()
                    } else {
                        removeFragment()
                        val fragment = SignFragment.newInstance()
                        fragment.setPageType(SignFragment.SignType.SIGN_IN)
                        replaceFragment(R.id.activity_framelayout_content, fragment, SignFragment.SignType.SIGN_IN.name)
                    }
                }
            }

            CompleteType.RESET_MOBILE -> {
                mAnkoUI.mTitle.setTextResource(R.string.complete_resetmobile_title)
                mAnkoUI.mDesc.setTextResource(R.string.complete_resetmobile_desc)
                mAnkoUI.mButton1.setTextResource(R.string.complete_confirm)
                mAnkoUI.mButton2.visibility = View.GONE
                mAnkoUI.mButton1.setOnClickListener {
                    activity?.onBackPressed(); activity?.onBackPressed()
                }
            }

            CompleteType.EDIT_PROFILE -> {
                mAnkoUI.mTitle.setTextResource(R.string.complete_editprofile_title)
                mAnkoUI.mDesc.setTextResource(R.string.complete_editprofile_desc)
                mAnkoUI.mButton1.setTextResource(R.string.complete_confirm)
                mAnkoUI.mButton2.visibility = View.GONE
                mAnkoUI.mButton1.setOnClickListener {
                    activity?.onBackPressed(); activity?.onBackPressed()
                }
            }

            null -> {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Chooses which branch of initUI fills the page and what the first button does.
     */
    enum class CompleteType {
        SIGN_UP, FIND_ID, FIND_PASSWORD, RESET_PASSWORD, RESET_MOBILE, EDIT_PROFILE
    }
}
