/*
 * Shows a lecture-limit picker filled from the view model's selectLectureLimit and, on confirm,
 * posts the picker's value back to it. onCreate gets the LectureViewModel. onActivityCreated sets
 * the button handlers and then observes the limit, configuring the picker from selectEvent each
 * time a value arrives.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import kr.privovio.manager.anko.view.LectureTimeUI
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

class LectureTimeFragment : BaseFragment() {

    private var mAnkoUI = setAnko(LectureTimeUI()) as LectureTimeUI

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
        observeData()
    }

    override fun onDetach() {
        (mViewModel as LectureViewModel).selectLectureLimit.removeObservers(this)
        super.onDetach()
    }


    companion object {
        /**
         * Kept in each fragment's own arguments.
         */
        private const val ARG_PAGE_TYPE = "arg_page_type"
        fun newInstance(type: GroupLectureFragment.PageType?): LectureTimeFragment {
            return LectureTimeFragment()
                .apply {
                    // The page type is kept in the arguments Bundle, so it is restored with the
                    // fragment; a null type is stored as null.
                    arguments = Bundle().apply { putSerializable(ARG_PAGE_TYPE, type) }
                    enterTransition =
                        createTransitionAnimation(Slide(Gravity.END))
                    exitTransition =
                        createTransitionAnimation(Slide(Gravity.START))
                }
        }
    }

    /**
     * Read again on each access; it is null when there are no arguments or no type was stored.
     */
    private val mType: GroupLectureFragment.PageType? get() = arguments?.getSerializable(ARG_PAGE_TYPE) as GroupLectureFragment.PageType?

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(
            this,
            ViewModelFactory(this)
        ).get(LectureViewModel::class.java)
        mViewModel.apply {
            if (this != null) {
                // Registers the view model as an observer of the fragment's lifecycle when the
                // factory returns one.
                lifecycle.addObserver(this)
            }
        }
    }

    private fun initUI() {
        mAnkoUI.mCancel.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
        }

        mAnkoUI.mConfirm.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
            (mViewModel as LectureViewModel).selectLectureLimit.postValue(mAnkoUI.mLectureLimitPicker.getLimitData())
        }
    }

    private fun observeData() {
        (mViewModel as LectureViewModel).selectLectureLimit.observe(viewLifecycleOwner, Observer {
            it?.run {
                // When selectEvent holds no value, the picker is set as not private with no
                // minimum count and a null start date. A minCount of 0 or less also counts as no
                // minimum.
                mAnkoUI.mLectureLimitPicker.setLimitData(
                    this,
                    (mViewModel as LectureViewModel).selectEvent.value?.type == EventInfo.Type.Private,
                    5,
                    ((mViewModel as LectureViewModel).selectEvent.value?.minCount ?: 0) > 0,
                    (mViewModel as LectureViewModel).selectEvent.value?.startDate
                )
            }
        })
    }
}
