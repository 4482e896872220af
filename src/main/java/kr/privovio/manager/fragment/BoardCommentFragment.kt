/*
 * Lets the user edit one board comment. The fragment creates a BoardViewModel in onCreate and
 * observes its selectComment in onActivityCreated, and each CommentInfo it receives fills the
 * editor and wires its buttons. Save sends requestEditComment. On success, and only after the user
 * confirms the dialog, it refreshes the QA list and board info and then navigates back.
 */
package kr.privovio.manager.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide

import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundResource

import kr.privovio.manager.R
import kr.privovio.manager.anko.view.BoardCommentUI
import kr.privovio.manager.data.CommentInfo
import kr.privovio.manager.viewmodel.BoardViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

class BoardCommentFragment : BaseFragment() {

    /**
     * Holds the Anko layout whose mBack, mCancel, mContent and mSave views are wired in initUI.
     */
    private val mAnkoUI = setAnko(BoardCommentUI())

    companion object {
        fun newInstance(): BoardCommentFragment {
            return BoardCommentFragment().apply {
                // The fragment slides in from the end edge and leaves toward the start edge.
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before onActivityCreated, so observeData can cast mViewModel to BoardViewModel.
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing starts here because observeData needs viewLifecycleOwner, which exists only
        // after onCreateView has returned.
        observeData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches selectComment observers whose owner is the fragment itself.
        mViewModel?.run { (this as BoardViewModel).selectComment.removeObservers(this@BoardCommentFragment) }
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(BoardViewModel::class.java)
        // The view model is added as an observer of the fragment's lifecycle, so it must be a
        // LifecycleObserver.
        mViewModel?.run { lifecycle.addObserver(this) }
    }

    private fun initUI(info: CommentInfo) {
        val context: Context? = context
        // If the fragment is detached, no text is set and no listeners are attached.
        if (context != null) {
            mAnkoUI.run {
                // Posting defers the back press until the current click dispatch has finished.
                mBack.setOnClickListener { Handler().post { activity?.onBackPressed() } }
                mCancel.setOnClickListener { Handler().post { activity?.onBackPressed() } }
                mContent.setText(info.contents)
                mSave.setOnClickListener {
                    val content: String = mContent.text.toString()
                    // Only a zero-length text shows the warning; text with just spaces is still
                    // sent.
                    if (content.isEmpty()) {
                        context.alert {
                            messageResource = R.string.board_comment_warning_nocontent_label
                            positiveButton(android.R.string.yes, { dialog -> dialog.dismiss() })
                        }.show()
                    } else {
                        (mViewModel as BoardViewModel).requestEditComment(activity, content)
                                .observe(viewLifecycleOwner, Observer { response ->
                                    if (response.isSuccessful) {
                                        hideKeyboard()
                                        context.alert {
                                            messageResource = R.string.board_comment_edit_complete_label
                                            // The lists are refreshed only when the user confirms,
                                            // and the back press comes after both requests are
                                            // issued.
                                            positiveButton(android.R.string.yes, {
                                                val viewModel: BoardViewModel = mViewModel as BoardViewModel
                                                viewModel.requestQaList(this@BoardCommentFragment.activity, null, false)
                                                viewModel.requestBoardInfo(this@BoardCommentFragment.activity)
                                                this@BoardCommentFragment.activity?.onBackPressed()
                                            })
                                        }.show()
                                    }
                                })
                    }
                }
                // The watcher is added after setText above, so it does not set the initial
                // background. After that, any edit turns mSave blue when text is present and dark
                // grey when the field is empty.
                mContent.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        if (mContent.text.isNullOrEmpty().not()) {
                            mSave.backgroundResource = R.drawable.button_background_blue_fill
                        } else {
                            mSave.backgroundResource = R.drawable.button_background_dkgrey_fill
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                })
            }
        }
    }

    /**
     * Every CommentInfo emitted calls initUI again, which replaces the text and click listeners.
     */
    private fun observeData() {
        (mViewModel as BoardViewModel).selectComment.observe(viewLifecycleOwner, Observer { info ->
            initUI(info)
        })
    }
}
