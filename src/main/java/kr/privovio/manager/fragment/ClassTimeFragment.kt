/*
 * Shows a picker page for a group lecture and returns the chosen value through the
 * selectClassLimit LiveData of a LectureViewModel. The view model is created in onCreate, before
 * onActivityCreated wires the buttons, seeds the picker and starts observing. Both buttons close
 * the page and hide the keyboard, but only Confirm posts the picker's current value.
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
import kr.privovio.manager.anko.view.ClassTimeUI
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

class ClassTimeFragment: BaseFragment() {
    private var mAnkoUI = setAnko(ClassTimeUI()) as ClassTimeUI

    companion object {
        /**
         * The type is kept in each instance's own arguments, so it reflects this instance.
         */
        private const val ARG_PAGE_TYPE = "arg_page_type"

        /**
         * Puts the page type in the arguments and sets the transitions: the page slides in from
         * the end edge and slides out toward the start edge.
         */
        fun newInstance(type : GroupLectureFragment.PageType) : ClassTimeFragment {
            return ClassTimeFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_PAGE_TYPE, type) }
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    /**
     * Evaluated from the arguments each time, and null if the fragment was created without
     * newInstance.
     */
    private val mType: GroupLectureFragment.PageType? get() = arguments?.getSerializable(ARG_PAGE_TYPE) as GroupLectureFragment.PageType?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
        observeData()
    }

    override fun onDetach() {
        (mViewModel as LectureViewModel).selectClassLimit.removeObservers(this)
        super.onDetach()
    }

    private fun initViewModel() {
        // Scoped to this fragment's own ViewModelStore, then added as an observer of its
        // lifecycle.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
        mViewModel?.let { lifecycle.addObserver(it) }
    }

    private fun initUI() {
        mAnkoUI.mCancel.setOnClickListener { activity?.onBackPressed(); hideKeyboard() }
        mAnkoUI.mConfirm.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
            (mViewModel as LectureViewModel).selectClassLimit.postValue(mAnkoUI.mClassLimitPicker.getLimitData())
        }

        mViewModel?.studioInfo?.value?.let {
            // Only a Create page with no selection yet is seeded from the studio's
            // groupClassLimit, with 3 as the second argument. When studio info is still null,
            // nothing is seeded.
            if (mType == GroupLectureFragment.PageType.Create && (mViewModel as LectureViewModel).selectClassLimit.value == null) mAnkoUI.mClassLimitPicker.setLimitData(it.groupClassLimit, 3)
        }
    }

    private fun observeData() {
        (mViewModel as LectureViewModel).selectClassLimit.observe(viewLifecycleOwner, Observer {
            // Skips null, and otherwise pushes each posted value back into the picker with the
            // same second argument, 3.
            it?.let { params -> mAnkoUI.mClassLimitPicker.setLimitData(params, 3) }
        })
    }
}
