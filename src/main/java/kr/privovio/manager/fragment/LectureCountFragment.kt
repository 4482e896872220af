/*
 * Shows a screen for choosing how many people a lecture is for, and writes the choice into the
 * shared LectureViewModel. The view model is created in onCreate, so the cast in initUI, which
 * runs from onActivityCreated, finds it set. initUI marks the button for the current count. On
 * confirm it stores a changed count and clears the user selections that depended on the old one.
 * It also shows a one-time guide dialog, tracked by a flag in private shared preferences.
 */
package kr.privovio.manager.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide

import kr.privovio.manager.R
import kr.privovio.manager.adapter.GuidePagerAdapter
import kr.privovio.manager.anko.view.LectureCountUI
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.GuideDialog

class LectureCountFragment : BaseFragment() {
    /**
     * The UI is built in the field initializer, so it exists before onCreateView returns mView.
     */
    private val mAnkoUI = setAnko(LectureCountUI()) as LectureCountUI

    /**
     * Lazy because requireActivity needs an attached activity. The first access happens in initUI,
     * after onActivityCreated.
     */
    private val mPref: SharedPreferences by lazy {
        requireActivity().getSharedPreferences(
                getString(R.string.preference_file_key),
                Context.MODE_PRIVATE
        )
    }

    companion object{
        const val PREF_CREATE_COUNT_GUIDE_SHOW_FLAG: String = "pref_create_count_guide_show_code_key"

        fun newInstance(): LectureCountFragment {
            val fragment = LectureCountFragment()
            // The screen enters by sliding from the end edge and leaves toward the start edge.
            fragment.enterTransition = createTransitionAnimation(Slide(Gravity.END))
            fragment.exitTransition = createTransitionAnimation(Slide(Gravity.START))

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    private fun initViewModel(){
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
        mViewModel?.let { lifecycle.addObserver(it) }
    }

    private fun initUI(){
        mAnkoUI.mCancel.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
        }

        mAnkoUI.mConfirm.setOnClickListener {
            // The count comparison runs after navigating back and uses only the view model and the
            // UI, not the back stack.
            activity?.onBackPressed()

            val count = (mViewModel as LectureViewModel).selectCount.value

            // If the count changes, for example from 2 to 3, the new count is posted and both user
            // lists are emptied, because users picked for the old count no longer fit. postValue
            // applies these values later on the main thread.
            if(!BaseUtil.equal(count, mAnkoUI.getCount())){
                (mViewModel as LectureViewModel).selectCount.postValue(mAnkoUI.getCount())
                (mViewModel as LectureViewModel).selectUserInfos.postValue(ArrayList())
                (mViewModel as LectureViewModel).myUsers.postValue(ArrayList())
            }

            hideKeyboard()
        }

        // 2 selects duet and 3 selects triple. Null or any other value, such as 1 or 4, falls back
        // to single.
        when((mViewModel as LectureViewModel).selectCount.value){
            2 -> {
                mAnkoUI.setCount(mAnkoUI.mDuetButton)
            }
            3 -> {
                mAnkoUI.setCount(mAnkoUI.mTripleButton)
            }
            else -> {
                mAnkoUI.setCount(mAnkoUI.mSingleButton)
            }
        }

        // The flag defaults to true and is set to false right away, so only the first initUI ever
        // shows the guide. The flag is cleared even if context is null and nothing is shown.
        val show = mPref.getBoolean(PREF_CREATE_COUNT_GUIDE_SHOW_FLAG, true)
        mPref.edit()?.putBoolean(PREF_CREATE_COUNT_GUIDE_SHOW_FLAG, false)?.apply()

        if(show)
            context?.let {
                val option = GuideDialog(it, GuidePagerAdapter.Guide.CREATE_COUNT)
                option.show()
            }
    }
}
