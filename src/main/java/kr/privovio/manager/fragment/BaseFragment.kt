/*
 * Provides a base fragment that builds its view from an Anko layout and offers shared helpers for
 * fragment transactions, the keyboard, pixel sizes and click throttling. A subclass must call
 * setAnko before mView is first read, since mView lazily builds the view from that layout and
 * needs an attached context. Fragments opened with addFragment sit on top of each other in the
 * same container. Each one's root view is made clickable while resumed and unclickable after
 * onStop, which switches whether it takes touches itself.
 */
package kr.privovio.manager.fragment

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.transition.Transition
import androidx.transition.TransitionSet
import kr.privovio.manager.util.AnalyticsUtil
import kr.privovio.manager.viewmodel.BaseViewModel
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

open class BaseFragment : Fragment() {

    companion object {

        private const val TRANSITION_DURATION = 200L

        /**
         * Combines the given transitions into one set with a duration of 200 ms.
         */
        fun createTransitionAnimation(vararg transitions: Transition) = TransitionSet().apply {
            for (transition in transitions) {
                addTransition(transition)
            }

            duration = TRANSITION_DURATION
        }
        /**
         * True only when the manager exists and holds a fragment with that tag.
         */
        fun isHaveFragment(fm: FragmentManager?, tag: String?) = fm != null && fm.findFragmentByTag(tag) != null
    }

    private lateinit var mUI: AnkoComponent<in Context>

    /**
     * Used in log lines, for example "AccountListFragment@1a2b", the class name followed by the
     * hash code in hex.
     */
    protected var klassName = "${javaClass.simpleName}@${hashCode().toString(16)}"

    protected fun logd(vararg objs: Any?) {
        // Arguments are joined with two spaces between them.
        val str = objs.joinToString(separator = "  ", postfix = "")
        Log.d("manager", "$klassName $str")
    }

    // ViewModel
    var mViewModel: BaseViewModel? = null

    // UI
    val mView: View by lazy {
        mUI.createView(AnkoContext.create(requireContext(), false))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Four values mean alpha 30 with red, green and blue 0, so the status bar gets a mostly
        // transparent black.
        arrayOf(30, 0, 0, 0).apply {
            setStatusBar(this)
        }
        logd("onCreate")
    }

    override fun onResume() {
        super.onResume()
        mView.isClickable = true
    }

    override fun onStop() {
        super.onStop()
        mView.isClickable = false
    }

    private fun setStatusBar(argb: Array<Int>) {
        // With three values the alpha defaults to 0xff, fully opaque.
        return when (argb.size > 3) {
            true -> setStatusBar(argb[0], argb[1], argb[2], argb[3])
            else -> setStatusBar(argb[0], argb[1], argb[2])
        }
    }

    private fun setStatusBar(red: Int, green: Int, blue: Int) {
        return setStatusBar(0xff, red, green, blue)
    }

    private fun setStatusBar(alpha: Int, red: Int, green: Int, blue: Int) {
        // The color is only set on API 22 (Lollipop MR1) and above; on older versions the call
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            activity?.window?.run {
                statusBarColor = Color.argb(alpha, red, green, blue)
            }
        }
    }

    fun <T : AnkoComponent<in Context>> setAnko(ui: T) = ui.also {
        mUI = it
    }

    fun addFragment(layoutId: Int, fragment: Fragment, tag: String) {
        addFragment(fragmentManager, layoutId, fragment, tag)
    }

    fun addFragment(fm: FragmentManager?, layoutId: Int, fragment: Fragment, tag: String) {
        // Adds on top of the container's current content and puts a back-stack entry named by the
        // tag, so back or removeFragment(tag) undoes it. Committing with state loss allowed means
        // the commit does not throw after the activity has saved its state. With no manager
        // nothing happens.
        fm?.beginTransaction()
                ?.add(layoutId, fragment, tag)
                ?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                ?.addToBackStack(tag)
                ?.commitAllowingStateLoss()
    }

    fun replaceFragment(layoutId: Int, fragment: Fragment, tag: String) {
        // Like addFragment, except it swaps out whatever is in the container.
        fragmentManager?.beginTransaction()
                ?.replace(layoutId, fragment, tag)
                ?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                ?.addToBackStack(tag)
                ?.commitAllowingStateLoss()
    }

    fun removeFragment() {
        fragmentManager?.run {
            popBackStack()
        }
    }

    fun removeFragment(tag: String) {
        fragmentManager?.run {
            // Pops back to the entry with this name, removing that entry as well.
            popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    fun removeFragment(fragment: Fragment) {
        fragmentManager?.run {
            // Removes the fragment directly, with no back-stack entry to pop.
            beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
    }

    val inputMethodManager: InputMethodManager
        get() = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun hideKeyboard() {
        // Does nothing when no view has focus; otherwise hides the soft keyboard for that view's
        // window and then drops its focus.
        activity?.currentFocus?.apply {
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
            clearFocus()
        }
    }

    fun customEvent(event: AnalyticsUtil.Event, attrs: HashMap<AnalyticsUtil.Attribute, Any>) {
        AnalyticsUtil.callAnswerCustomEvent(AnalyticsUtil.EventData(event, attrs))
    }

    fun dipToPixel(dips: Float?): Int {
        // Returns 0 when the value is null or the fragment is not attached. The result is
        // truncated, so 12.5 dp at density 2.0 gives 25, and 1.5 dp at density 1.5 gives 2.
        return if (dips == null || !isAdded) 0 else (dips * resources.displayMetrics.density).toInt()
    }

    fun dipToPixel(dips: Int?): Int {
        return if (dips == null || !isAdded) 0 else (dips * resources.displayMetrics.density).toInt()
    }

    fun dimens(dimens: Int?): Int {
        // Converts a dimension resource id to whole pixels, or returns 0 if the id is null or the
        // fragment is not attached.
        return if (dimens == null || !isAdded) 0 else resources.getDimensionPixelSize(dimens)
    }

    fun setOnClick(view: View, clickAction: () -> Unit) {
        view.setOnClickListener {
            // Turning the view off for 500 ms before running the action makes repeated taps within
            // that time do nothing.
            view.isClickable = false
            view.postDelayed({ view.isClickable = true }, 500L)
            clickAction()
        }
    }
}
