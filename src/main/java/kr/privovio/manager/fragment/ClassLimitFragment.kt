/*
 * Shows a class-limit picker page for a lecture and hands the chosen value back through the
 * selectClassLimit LiveData of a LectureViewModel. onCreate obtains the view model first;
 * onActivityCreated then wires the buttons, seeds the picker and starts observing, so the view
 * model must exist before the UI step runs. Confirm and Cancel both close the page, and only
 * Confirm posts the picker's value.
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
import kr.privovio.manager.anko.view.ClassLimitUI
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

class ClassLimitFragment: BaseFragment() {
    private var mAnkoUI = setAnko(ClassLimitUI()) as ClassLimitUI

    companion object {
        /**
         * The type is kept in each instance's own arguments, so every instance reads its own.
         */
        private const val ARG_PAGE_TYPE = "arg_page_type"

        /**
         * Stores the page type in the arguments and sets sliding transitions, so the page enters
         * from the end edge and leaves toward the start edge.
         */
        fun newInstance(type : GroupLectureFragment.PageType) : ClassLimitFragment {
            return ClassLimitFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_PAGE_TYPE, type) }
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    /**
     * Read from the arguments on every access, and null when the fragment was not built through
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
        // Obtained from this fragment's own ViewModelStore, then registered as an observer of the
        // fragment's lifecycle.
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
            // Seeds the picker with the studio's groupClassLimit only on a Create page where
            // nothing is selected yet. If studio info has not loaded, the picker is left as built.
            if (mType == GroupLectureFragment.PageType.Create && (mViewModel as LectureViewModel).selectClassLimit.value == null) mAnkoUI.mClassLimitPicker.setLimitData(it.groupClassLimit, 1)
        }
    }

    private fun observeData() {
        (mViewModel as LectureViewModel).selectClassLimit.observe(viewLifecycleOwner, Observer {
            // Null values are ignored, and any other value is written back into the picker with
            // the same second argument, 1, as the seed above.
            it?.let { params -> mAnkoUI.mClassLimitPicker.setLimitData(params, 1) }
        })
    }
}
