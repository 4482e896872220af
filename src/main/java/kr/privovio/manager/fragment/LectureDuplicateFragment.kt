/*
 * Shows the lectures that clash with a schedule being created or modified, as a list under a bold
 * count. A page type picks only the title. onCreate obtains a LectureViewModel. onActivityCreated
 * then sets up the views and subscribes to duplicateEventInfos. The list adapter is seeded once
 * from the view model, and each later duplicate list replaces its items and the count label.
 * Cancel and confirm both go back and hide the keyboard.
 */
package kr.privovio.manager.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import kr.privovio.manager.R
import kr.privovio.manager.adapter.DuplicateLectureAdapter
import kr.privovio.manager.anko.view.LectureDuplicateUI
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import org.jetbrains.anko.setTextResource

class LectureDuplicateFragment : BaseFragment() {

    private var mAnkoUI = setAnko(LectureDuplicateUI()) as LectureDuplicateUI

    enum class PageType {
        Create,
        Modify
    }

    companion object {

        /**
         * Kept in the arguments Bundle, so each instance's own type decides its title.
         */
        private const val ARG_PAGE_TYPE = "arg_page_type"

        /**
         * The type goes into the arguments, which outlive recreation and are read back through
         * mType. The enter transition slides in from the end edge, and the exit slides toward the
         * start.
         */
        fun newInstance(type: PageType): LectureDuplicateFragment {
            val fragment = LectureDuplicateFragment()
            fragment.arguments = Bundle().apply { putSerializable(ARG_PAGE_TYPE, type) }
            fragment.enterTransition = createTransitionAnimation(Slide(Gravity.END))
            fragment.exitTransition = createTransitionAnimation(Slide(Gravity.START))

            return fragment
        }
    }

    /**
     * Read from the arguments on each access. It is null when there are no arguments or no type,
     * and then initUI sets neither title.
     */
    private val mType: PageType? get() = arguments?.getSerializable(ARG_PAGE_TYPE) as PageType?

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
        (mViewModel as LectureViewModel).duplicateEventInfos.removeObservers(this)
        super.onDetach()
    }

    private fun initViewModel() {
        // Keyed to this fragment's ViewModelStore and added as a lifecycle observer. It must be
        // set here because onActivityCreated casts mViewModel.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
        mViewModel?.let {
            lifecycle.addObserver(it)
        }
    }

    private fun initUI() {
        if (mType == PageType.Create) {
            mAnkoUI.mTitle.setTextResource(R.string.create_group_create_fail_title)
        } else if (mType == PageType.Modify) {
            mAnkoUI.mTitle.setTextResource(R.string.create_group_modify_fail_title)
        }

        mAnkoUI.mCancel.setOnClickListener ({
            activity?.onBackPressed()
            hideKeyboard()
        })

        mAnkoUI.mConfirm.setOnClickListener ({
            activity?.onBackPressed()
            hideKeyboard()
        })

        // The adapter stays null without a context. The manager id falls back from the first
        // selected manager to the account, then to -1. For example, with no manager selected and
        // account id 5, it gets 5.
        mAnkoUI.mList.adapter = context?.let { DuplicateLectureAdapter(
                it,
                (mViewModel as LectureViewModel).scheduleInfos.value ?: arrayListOf(),
                (mViewModel as LectureViewModel).selectManagerInfos.value?.let { it.firstOrNull()?.id } ?: (mViewModel as LectureViewModel).accountInfo.value?.id ?: -1,
                (mViewModel as LectureViewModel).selectRoom.value?.id ?: -1
        ) }
    }

    private fun observeData() {
        (mViewModel as LectureViewModel).duplicateEventInfos.observe(viewLifecycleOwner, Observer {
            it?.let {
                // With 12 duplicates the label begins with "12", so the bold span below covers
                // indices 0 to 3.
                val format = getString(R.string.create_group_fail_count_label)
                val content = String.format(format, it.size)
                val text = SpannableStringBuilder()
                text.append(content)
                // Bold the leading count and the character after it
                text.setSpan(StyleSpan(Typeface.BOLD), 0, (it.size.toString().length + 1), SPAN_EXCLUSIVE_EXCLUSIVE)
                // initUI sets the adapter before this observer is registered, because this update
                // casts it.
                mAnkoUI.mCount.setText(text)

                (mAnkoUI.mList.adapter as DuplicateLectureAdapter).updateListItems(it)
            }
        })
    }
}
