/*
 * Runs a notice form. onCreate gets the board view model and the selected notice, initUI fills the
 * fields and wires the image slots, onActivityResult adds a picked image, and saveAction chains
 * uploadImages into an add or edit request. After every change to mImages, updateImageDatas keeps
 * the UI's imageDatas in step with it. The save goes on only after each upload succeeds. A failed
 * upload or save leaves the screen open and does nothing more.
 */
package kr.privovio.manager.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import java.io.File
import kr.privovio.manager.R
import kr.privovio.manager.anko.view.BoardEditUI
import kr.privovio.manager.data.BoardInfo
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.data.response.SaveImageData
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.BoardViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import org.jetbrains.anko.textResource

/**
 * Writes a new studio notice, or edits the notice selected in BoardViewModel.selectBoard (set
 * while its detail screen is open). Up to three images are uploaded first, then the notice is
 * saved with their attachment ids.
 */
class BoardEditFragment : BaseFragment() {

    companion object {
        /**
         * The request code that ties the gallery result to this fragment; onActivityResult ignores
         * any other code.
         */
        private const val REQUEST_SELECT_IMAGE = 3201
        /**
         * The slot cap, respected both by the add button and when existing attachments are loaded.
         */
        private const val MAX_IMAGE_COUNT = 3

        fun newInstance(): BoardEditFragment {
            return BoardEditFragment().apply {
                // Slides in from the end and out toward the start.
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    /**
     * The notice being edited; null while writing a new one.
     */
    var mMemoInfo: BoardInfo? = null

    /**
     * Images in slot order: SimpleInfo for an attachment already saved, File for a picked one.
     */
    private val mImages = ArrayList<Any>()

    private val mAnkoUI = setAnko(BoardEditUI())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment through ViewModelProviders.of(this).
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(BoardViewModel::class.java)
        mViewModel?.let { lifecycle.addObserver(it) }
        // Read only once. A later change to selectBoard does not update mMemoInfo.
        mMemoInfo = (mViewModel as BoardViewModel).selectBoard.value
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns the base class's mView; inflater and container go unused.
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initUI runs here, once the view exists.
        initUI()
    }

    private fun initUI() {
        mAnkoUI.mTitle.textResource = R.string.board_notice_detail_label

        mMemoInfo?.let {
            mAnkoUI.mBoardTitle.setText(it.title)
            mAnkoUI.mBoardContent.setText(it.contents)
            // Only the first three attachments are kept, so saving an edit sends at most three
            // saved ids.
            mImages.addAll(it.attachments.take(MAX_IMAGE_COUNT))
            mAnkoUI.setImageData(context, ArrayList(it.attachments.take(MAX_IMAGE_COUNT)))
        }
        // Also runs with no notice, so imageDatas starts as an empty list.
        updateImageDatas()

        context?.let { ctx ->
            mAnkoUI.setInputImageListener(ctx, View.OnClickListener { view ->
                val index = view.tag as Int
                // removeImage gets the count from before removal. mImages then drops the same
                // index so the list and the slots stay aligned. Example: [A, B, C] with slot 1
                // tapped becomes [A, C].
                mAnkoUI.removeImage(index, mImages.size)
                mImages.removeAt(index)
                updateImageDatas()
            })
        }

        setOnClick(mAnkoUI.mAddImageButton) {
            // Once three images are held, the button does nothing.
            if (mImages.size < MAX_IMAGE_COUNT) {
                hideKeyboard()
                // The result returns to onActivityResult with REQUEST_SELECT_IMAGE.
                selectImage(this, REQUEST_SELECT_IMAGE)
            }
        }

        // Back and cancel both leave through the activity's back handling without saving.
        mAnkoUI.mBack.setOnClickListener {
            hideKeyboard()
            activity?.onBackPressed()
        }
        mAnkoUI.mCancelButton.setOnClickListener {
            hideKeyboard()
            activity?.onBackPressed()
        }
        setOnClick(mAnkoUI.mSaveButton) { saveAction() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other request code is ignored.
        if (requestCode != REQUEST_SELECT_IMAGE || resultCode != Activity.RESULT_OK) return

        val ctx = context ?: return
        // Copies the image into the cache. A result with neither a uri nor a bitmap stops here
        // with nothing added.
        val file = imageFileFromResult(ctx, data) ?: return
        // When no input view is returned, the copied file is not added.
        val view = mAnkoUI.getInputImageView() ?: return
        BaseUtil.setInputImage(ctx, view, file)
        view.tag = true
        mAnkoUI.deleteButton?.visibility = View.VISIBLE
        // Picked files are appended after any saved attachments.
        mImages.add(file)
        updateImageDatas()
    }

    private fun updateImageDatas() {
        // Files map to their absolute path and saved attachments to their data, or "" when that is
        // null, in mImages order.
        mAnkoUI.imageDatas = ArrayList(mImages.map { if (it is File) it.absolutePath else (it as SimpleInfo).data ?: "" })
    }

    private fun saveAction() {
        val title = mAnkoUI.mBoardTitle.text.toString()
        val content = mAnkoUI.mBoardContent.text.toString()
        // A notice needs both a title and a content.
        if (title.isBlank() || content.isBlank()) return

        hideKeyboard()
        // Starts at slot 0 with an empty id list. The callback runs only after every slot has an
        // id.
        uploadImages(0, ArrayList()) { imageIds ->
            val viewModel = mViewModel as BoardViewModel
            // mMemoInfo decides add or edit; requestEditBoard is passed no notice id here.
            val request = if (mMemoInfo == null) viewModel.requestAddBoard(activity, title, content, imageIds)
                          else viewModel.requestEditBoard(activity, title, content, imageIds)
            // Observed with this fragment as owner, so the response is not handled once the
            // fragment is destroyed.
            request.observe(this, Observer { response ->
                if (response?.isSuccessful == true) {
                    // The notice list and, for an edit, the open detail screen show the saved
                    // notice.
                    viewModel.requestNoticeList(activity, null, true)
                    // The detail is reloaded only for an edit.
                    if (mMemoInfo != null) viewModel.requestBoardInfo(activity)
                    // Leaves only after a successful save; on failure the form keeps its text.
                    activity?.onBackPressed()
                }
            })
        }
    }

    /**
     * Uploads the picked images one at a time, in slot order, collecting the attachment ids of
     * all slots; saved attachments keep their ids.
     */
    private fun uploadImages(index: Int, imageIds: ArrayList<Int>, done: (ArrayList<Int>) -> Unit) {
        // Base case: every slot is handled. Example: [saved id 7, picked file] ends as [7, new
        // id].
        if (index >= mImages.size) {
            done(imageIds)
            return
        }
        val image = mImages[index]
        if (image is SimpleInfo) {
            // A saved attachment reuses its id without any request.
            imageIds.add(image.id)
            uploadImages(index + 1, imageIds, done)
            return
        }

        (mViewModel as BoardViewModel).requestAddImage(activity, (image as File).toImagePart())
                .observe(this, Observer { response ->
                    if (response?.isSuccessful == true) {
                        // The body is cast to a list of SaveImageData and every returned id is
                        // appended, so one upload can add more than one id.
                        @Suppress("UNCHECKED_CAST")
                        (response.body() as List<SaveImageData>?)?.forEach { imageIds.add(it.id) }
                        // The next step runs inside the observer, so each upload waits for the one
                        // before. A failed upload stops the chain and done is never called.
                        uploadImages(index + 1, imageIds, done)
                    }
                })
    }
}
