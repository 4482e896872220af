/*
 * Provides the screen where a check-in time limit is picked, either for a lecture when the page
 * type is LectureModify or for a class for any other type, including null. Only the picker
 * matching the type is shown, and observeData fills it from the matching LiveData in the shared
 * LectureViewModel. Confirm posts the picker's value back to that same LiveData and leaves the
 * screen, while Cancel leaves without writing. On a Create page with no class limit chosen yet,
 * the class picker starts from the studio's groupClassLimit.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide

import kr.privovio.manager.anko.view.ChckinTimeUI
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

class CheckinTimeFragment : BaseFragment() {
    companion object {
        /**
         * Kept in each instance's own arguments, so every instance reads the type it was made with.
         */
        private const val ARG_PAGE_TYPE = "arg_page_type"

        /**
         * A null type is allowed and is handled like any type other than LectureModify, so it
         * edits the class limit. The screen slides in from the end edge and out toward the start
         * edge.
         */
        fun newInstance(type: GroupLectureFragment.PageType?): CheckinTimeFragment {
            return CheckinTimeFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_PAGE_TYPE, type) }
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    /**
     * Read from the arguments on every access, so the value also holds after the fragment is
     * recreated.
     */
    private val mType: GroupLectureFragment.PageType? get() = arguments?.getSerializable(ARG_PAGE_TYPE) as GroupLectureFragment.PageType?

    private var mAnkoUI = setAnko(ChckinTimeUI()) as ChckinTimeUI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initUI()
        observeData()
    }

    /**
     * Clears both limit LiveData of observers owned by this fragment before it detaches.
     */
    override fun onDetach() {
        (mViewModel as LectureViewModel).let {
            it.selectClassLimit.removeObservers(this)
            it.selectLectureLimit.removeObservers(this)
        }

        super.onDetach()
    }

    private fun initViewModel() {
        // Scoped to this fragment with ViewModelProviders.of(this).
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
        mViewModel?.let {
            lifecycle.addObserver(it)
        }
    }

    private fun initUI() {
        mAnkoUI.let {
            it.mCancel.setOnClickListener {
                activity?.onBackPressed()
                hideKeyboard()
            }
            // postValue delivers the value later on the main thread, so the back navigation starts
            // before observers see the new limit.
            it.mConfirm.setOnClickListener {
                activity?.onBackPressed()
                hideKeyboard()

                // Writes only the LiveData that matches the page type, mirroring which picker is
                // visible.
                if (mType == GroupLectureFragment.PageType.LectureModify) {
                    (mViewModel as LectureViewModel).selectLectureLimit.postValue(
                        mAnkoUI.mLectureLimitPicker.getLimitData()
                    )
                } else {
                    (mViewModel as LectureViewModel).selectClassLimit.postValue(
                        mAnkoUI.mClassLimitPicker.getLimitData()
                    )
                }
            }

            // Hides the picker that does not match the page type.
            if (mType == GroupLectureFragment.PageType.LectureModify) {
                mAnkoUI.mClassLimitPicker.visibility = View.GONE
            } else {
                mAnkoUI.mLectureLimitPicker.visibility = View.GONE

                // Seeds the class picker only when studio info is loaded, the page is Create and
                // no class limit has been set yet. It passes the same second argument, 5, that
                // observeData uses.
                mViewModel?.studioInfo?.value?.let { studioInfo ->
                    if (mType == GroupLectureFragment.PageType.Create &&
                            (mViewModel as LectureViewModel).selectClassLimit.value == null
                    ) {
                        mAnkoUI.mClassLimitPicker.setLimitData(studioInfo.groupClassLimit, 5)
                    }
                }
            }
        }
    }

    private fun observeData() {
        // Observes only the LiveData that matches the page type. Its first value, or any later
        // one, refills the picker.
        if (mType == GroupLectureFragment.PageType.LectureModify) {
            (mViewModel as LectureViewModel).selectLectureLimit.observe(viewLifecycleOwner, {
                it?.let {
                    // The event fields come from selectEvent. With no event, the Private test is
                    // false, a null minCount counts as 0 so the min-count flag is false, and the
                    // start date is null.
                    mAnkoUI.mLectureLimitPicker.setLimitData(
                        it,
                        (mViewModel as LectureViewModel).selectEvent.value?.type == EventInfo.Type.Private,
                        7,
                        ((mViewModel as LectureViewModel).selectEvent.value?.minCount ?: 0) > 0,
                        (mViewModel as LectureViewModel).selectEvent.value?.startDate
                    )
                }
            })
        } else {
            (mViewModel as LectureViewModel).selectClassLimit.observe(viewLifecycleOwner, {
                it?.let {
                    mAnkoUI.mClassLimitPicker.setLimitData(it, 5)
                }
            })
        }
    }
}
