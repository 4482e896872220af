/*
 * Shows one board post, either a Q&A or a notice, and lets the user comment on it, edit it or
 * delete it, depending on staff permissions. The fragment gets a BoardViewModel in onCreate and
 * starts observing selectBoard in onActivityCreated. initUI rebuilds the whole screen each time a
 * BoardInfo arrives. When a comment is added or deleted, refreshData asks the view model to reload
 * the board info. onDestroy requests the Q&A and notice lists, clears selectBoard, and restores
 * the soft input mode that was saved in onActivityCreated.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import kr.privovio.manager.R
import kr.privovio.manager.anko.view.BoardDetailUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.BoardInfo
import kr.privovio.manager.data.CommentInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.BoardViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textResource

class BoardDetailFragment : BaseFragment() {

    private val mAnkoUI = setAnko(BoardDetailUI()) as BoardDetailUI
    /**
     * Set to true after a comment is saved, so the next initUI passes true to setCommentList. It
     * is reset to false at the end of initUI, so only that one rebuild sees it.
     */
    private var mIsScrollDown = false

    /**
     * Holds the window's soft input mode from before this fragment switched it to ADJUST_RESIZE.
     * It stays null if there was no activity or window at that point, and then onDestroy restores
     * nothing.
     */
    private var mSoftInputMode : Int? = null

    companion object {
        fun newInstance(): BoardDetailFragment {
            return BoardDetailFragment().apply {
                // The fragment slides in from the end edge and slides out toward the start edge.
                this.enterTransition = createTransitionAnimation(Slide(Gravity.END))
                this.exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
        hideKeyboard()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns the view held by the base class; inflater and container are not used.
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeData()
        // The current mode must be read before the next line overrides it. Otherwise the saved
        // value would just be ADJUST_RESIZE and onDestroy could not undo the change.
        mSoftInputMode = activity?.window?.attributes?.softInputMode
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onDestroy() {
        super.onDestroy()
        hideKeyboard()
        // Requests both lists, detaches this owner's observers from selectBoard and then sets the
        // selection to null.
        mViewModel?.let {
            (it as BoardViewModel).requestQaList(activity, null, true)
            it.requestNoticeList(activity, null, true)
            it.selectBoard.removeObservers(this)
            it.selectBoard.value = null
        }
        mSoftInputMode?.let {
            activity?.window?.setSoftInputMode(it)
        }
    }

    private fun initViewModel() {
        // The view model is scoped to this fragment through ViewModelProviders.of(this) and is
        // built by ViewModelFactory.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(BoardViewModel::class.java)
        // Registering the view model as a lifecycle observer lets it receive this fragment's
        // lifecycle events.
        mViewModel?.let { lifecycle.addObserver(it) }
    }

    /**
     * This runs on every selectBoard value. The header and menu are set only for "qna" and
     * "notice"; any other type leaves them as they were.
     */
    private fun initUI(info: BoardInfo) {
        context?.let { ctx ->
            mAnkoUI.let { ui ->
                if (info.type == "qna") {
                    ui.mTitle.textResource = R.string.board_qa_detail_label
                    ui.mMenuLayout.visibility = View.GONE
                    if (mViewModel?.havePermission(AccountInfo.StaffPermission.BoardMyComment) == true) {
                        ui.mCommentLayout.visibility = View.VISIBLE
                    } else {
                        ui.mCommentLayout.visibility = View.GONE
                    }
                } else if (info.type == "notice") {
                    ui.mTitle.textResource = R.string.board_notice_detail_label
                    ui.mMenuLayout.visibility = View.VISIBLE
                    ui.mCountDivide.visibility = View.GONE
                    ui.mCount.visibility = View.GONE
                    ui.mCommentLayout.visibility = View.GONE
                    // For notices, all padding is removed from the content scroll.
                    ui.mContentScroll.setPadding(0, 0, 0,0)
                }

                // This runs after the type branch, so it overrides the hiding above. For example,
                // a notice with 3 comments hides the count at 94–95, then shows it here with 3
                // formatted into the label.
                if (info.comments.size > 0) {
                    ui.mCountDivide.visibility = View.VISIBLE
                    ui.mCount.visibility = View.VISIBLE
                    ui.mCount.text = String.format(ctx.getString(R.string.board_comment_count_label), info.comments.size)
                } else {
                    ui.mCountDivide.visibility = View.GONE
                    ui.mCount.visibility = View.GONE
                }

                ui.mBack.setOnClickListener {
                    // Posting to a Handler defers the back press until the click dispatch has
                    // finished.
                    Handler().post {  activity?.onBackPressed() }
                }

                if (info.attachments.size > 0) {
                    ui.mImageLayout.visibility = View.VISIBLE
                    val images = arrayListOf<String>()
                    // Attachment i is shown in ui.mImages[i]. A null path is added as an empty
                    // string, so the list passed to the click listener keeps the same indices as
                    // the image views.
                    for (item in info.attachments.withIndex()) {
                        BaseUtil.setInputImage(ctx, ui.mImages[item.index], item.value.data)
                        images.add(item.value.data ?: "")
                    }
                    ui.setImageClickListener(ctx, images.toList())
                } else {
                    ui.mImageLayout.visibility = View.GONE
                }

                ui.mContentTitle.text = info.title
                BaseUtil.setProfileImage(ctx, ui.mProfile, info.userImage)
                ui.mName.text = info.userName
                ui.mNameSub.text = info.userNameSub

                // For example, a post created on 5 March at 14:07 is shown as "yyyy. 03. 05.
                // 14:07" with the year filled in.
                ui.mDate.text = BaseUtil.getDateFormatString(info.createDate, "yyyy. MM. dd. HH:mm")

                ui.mContent.text = info.contents

                ui.mSave.setOnClickListener {
                    val commentText = ui.mComment.text.toString()
                    // Only a truly empty string triggers the warning; whitespace-only text is
                    // sent.
                    if (commentText.isEmpty()) {
                        ctx.alert {
                            messageResource = R.string.board_comment_warning_nocontent_label
                            positiveButton(android.R.string.yes) { it.dismiss()}
                        }.show()
                    } else {
                        (mViewModel as BoardViewModel).requestAddComment(activity, commentText).observe(viewLifecycleOwner, Observer { result ->
                            if (result.isSuccessful) {
                                ui.mComment.setText(null)
                                hideKeyboard()
                                mIsScrollDown = true
                                refreshData()
                            }
                        })
                    }
                }
                // Passes the current account id, whether the user may write comments, whether they
                // may delete comments, the comments themselves, and the one-shot scroll flag.
                ui.setCommentList(ctx, mViewModel?.accountInfo?.value?.id, mViewModel?.havePermission(AccountInfo.StaffPermission.BoardMyComment) == true, mViewModel?.havePermission(
                    AccountInfo.StaffPermission.BoardCommentDelete
                ) == true, info.comments, object : BoardDetailUI.CommentUI.OnCommentMenuListener {
                    override fun onItemEdit(data: CommentInfo) {
                        (mViewModel as BoardViewModel).selectComment.value = data
                        addFragment(fragmentManager, R.id.activity_framelayout_content, BoardCommentFragment.newInstance(), BoardCommentFragment::class.java.name)
                    }

                    override fun onItemDelete(data: CommentInfo) {
                        ctx.alert {
                            messageResource = R.string.board_comment_delete_label
                            // Deletion starts only after this confirmation; the dialog is
                            // dismissed immediately, without waiting for the request to finish.
                            positiveButton(android.R.string.yes) { requestDelete(data.id); it.dismiss()}
                            negativeButton(android.R.string.no) { it.dismiss() }
                        }.show()
                    }
                }, mIsScrollDown)
                ui.mComment.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                        // The Save button turns blue while the input has text and dark grey when
                        // it is empty.
                        ui.mSave.backgroundResource = if (ui.mComment.text.isNullOrEmpty()) {
                            R.drawable.button_background_dkgrey_fill
                        } else {
                            R.drawable.button_background_blue_fill
                        }
                    }

                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }
                })
                if (info.type == "notice") {
                    if (mViewModel?.havePermission(AccountInfo.StaffPermission.BoardNoticeDelete) == true) {
                        ui.mDelete.visibility = View.VISIBLE
                        ui.mDelete.setOnClickListener {
                            ctx.alert {
                                this.messageResource = R.string.board_delete_label
                                // After the user confirms, the post is deleted. Only a successful
                                // response shows a second alert, whose yes button leaves this
                                // screen.
                                positiveButton(android.R.string.yes) {
                                    (mViewModel as BoardViewModel).requestDeleteBoard(activity, info.id).observe(viewLifecycleOwner, Observer { response ->
                                        if (response.isSuccessful) {
                                            ctx.alert {
                                                this.messageResource = R.string.board_delete_complete_label
                                                positiveButton(android.R.string.yes) { activity?.onBackPressed() }
                                            }.show()
                                        }
                                    })
                                    it.dismiss()
                                }
                                this.negativeButton(android.R.string.no) {
                                    it.dismiss()
                                }
                            }.show()
                        }
                    } else {
                        ui.mDelete.visibility = View.GONE
                    }
                    // The edit button depends on the BoardNotice permission; BoardEditFragment is
                    // opened without passing any data.
                    if (mViewModel?.havePermission(AccountInfo.StaffPermission.BoardNotice) == true) {
                        ui.mEdit.visibility = View.VISIBLE
                        ui.mEdit.setOnClickListener {
                            addFragment(fragmentManager, R.id.activity_framelayout_content, BoardEditFragment.newInstance(), BoardEditFragment::class.java.name)
                        }
                    } else {
                        ui.mEdit.visibility = View.GONE
                    }
                }
                // Clears the flag, so later rebuilds do not scroll unless another comment has been
                // saved.
                mIsScrollDown = false
            }
        }
    }

    /**
     * Called from the comment menu's delete confirmation. The result is observed with the fragment
     * itself as owner, not viewLifecycleOwner. On success, a confirmation alert's yes button
     * reloads the board.
     */
    internal fun requestDelete(dataId: Int) {
        (mViewModel as BoardViewModel).requestDeleteComment(activity, dataId).observe(this, Observer { response ->
            if (response.isSuccessful) {
                context?.let {
                    it.alert {
                        messageResource = R.string.board_comment_delete_complete_label
                        positiveButton(android.R.string.yes) { refreshData() }
                    }.show()
                }
            }
        })
    }

    /**
     * Every value emitted by selectBoard goes straight to initUI, which rebuilds the screen.
     */
    private fun observeData() {
        (mViewModel as BoardViewModel).selectBoard.observe(viewLifecycleOwner, Observer { info ->
            initUI(info)
        })
    }

    /**
     * Only starts the reload request; the screen updates when new data reaches selectBoard.
     */
    internal fun refreshData() {
        (mViewModel as BoardViewModel).requestBoardInfo(activity)
    }
}
