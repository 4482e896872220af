/*
 * Lets the user pick a lecture limit and writes it back into the view model on confirm. onCreate
 * obtains a LectureViewModel. onActivityCreated wires the buttons, then observes
 * selectLectureLimit and fills the picker from its value. Confirm posts the picker's value back
 * into that same LiveData, while cancel only goes back. The private flag and start date given to
 * the picker are read from the selected event when each limit arrives.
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
import kr.privovio.manager.anko.view.LectureLimitUI
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

class LectureLimitFragment : BaseFragment() {

    private var mAnkoUI = setAnko(LectureLimitUI()) as LectureLimitUI

    companion object {

        private const val ARG_PAGE_TYPE = "arg_page_type"

        /**
         * Stored in the arguments, so each instance keeps its own type.
         */
        fun newInstance(type: GroupLectureFragment.PageType?): LectureLimitFragment {
            val fragment = LectureLimitFragment()
            fragment.arguments = Bundle().apply { putSerializable(ARG_PAGE_TYPE, type) }
            fragment.enterTransition = createTransitionAnimation(Slide(Gravity.END))
            fragment.exitTransition = createTransitionAnimation(Slide(Gravity.START))

            return fragment
        }
    }

    /**
     * Reads the argument fresh on each access, so it keeps the type passed to newInstance across
     * recreation.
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
        (mViewModel as LectureViewModel).selectLectureLimit.removeObservers(this)
        super.onDetach()
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
        mViewModel?.let {
            lifecycle.addObserver(it)
        }
    }

    private fun initUI() {

        mAnkoUI.mCancel.setOnClickListener ({
            activity?.onBackPressed()
            hideKeyboard()
        })

        mAnkoUI.mConfirm.setOnClickListener ({
            // Back navigation runs first. postValue then queues the picker's value for the main
            // thread, so observers see it after this handler returns.
            activity?.onBackPressed()
            hideKeyboard()

            (mViewModel as LectureViewModel).selectLectureLimit.postValue(mAnkoUI.mLectureLimitPicker.getLimitData())
        })
    }

    private fun observeData() {
        (mViewModel as LectureViewModel).selectLectureLimit.observe(viewLifecycleOwner, Observer {
            it?.let {
                // With no selected event, the private flag is false and the start date null. Only
                // a non-null limit reaches here.
                mAnkoUI.mLectureLimitPicker.setLimitData(
                        it,
                        (mViewModel as LectureViewModel).selectEvent.value?.type == EventInfo.Type.Private,
                        1,
                        false,
                        (mViewModel as LectureViewModel).selectEvent.value?.startDate
                )
            }
        })
    }
}
