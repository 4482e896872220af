package kr.privovio.manager.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import java.io.File
import kr.privovio.manager.R
import kr.privovio.manager.anko.view.InputUI
import kr.privovio.manager.data.MemoInfo
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.data.response.SaveImageData
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.jetbrains.anko.textResource

/**
 * Text entry for a counsel memo, a member memo, a lecture memo or a class introduction. Member and
 * lecture memos take up to three images and are saved here (images first, then the memo); the
 * other types only hand the text back to the listener.
 */
class InputFragment : BaseFragment() {

    enum class InputType {
        Counsel, UserMemo, LectureMemo, ClassIntroduce
    }

    interface OnInputChangeListener {
        fun onChangeListener(text: String, memoInfo: MemoInfo?)
    }

    companion object {
        private const val REQUEST_SELECT_IMAGE = 3101
        private const val MAX_IMAGE_COUNT = 3

        fun newInstance(type: InputType, listener: OnInputChangeListener): InputFragment {
            return InputFragment().apply {
                mType = type
                mListener = listener
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    private var mType: InputType = InputType.Counsel
    private var mListener: OnInputChangeListener? = null

    /**
     * The text shown when the screen opens. Set it before the fragment is added.
     */
    var text: String? = null

    /**
     * The memo being edited; null writes a new memo.
     */
    var memoInfo: MemoInfo? = null

    /**
     * Images in slot order: SimpleInfo for an attachment already saved, File for a picked one.
     */
    private val mImages = ArrayList<Any>()

    private val mAnkoUI = setAnko(InputUI())

    private val isMemo: Boolean
        get() = mType == InputType.UserMemo || mType == InputType.LectureMemo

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
    }

    private fun initViewModel() {
        mViewModel = when (mType) {
            InputType.UserMemo -> ViewModelProviders.of(this, ViewModelFactory(this)).get(UserViewModel::class.java)
            else -> ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
        }
        mViewModel?.let { lifecycle.addObserver(it as LifecycleObserver) }
    }

    private fun initUI() {
        mAnkoUI.mTitle.textResource = when (mType) {
            InputType.Counsel -> R.string.counsel_detail_desc_label
            InputType.UserMemo -> R.string.user_detail_add_memo_label
            InputType.LectureMemo -> R.string.text_input_memo_title
            InputType.ClassIntroduce -> R.string.group_introduce_label
        }
        mAnkoUI.mInput.setText(text ?: "")
        mAnkoUI.mInput.setSelection(mAnkoUI.mInput.text.length)

        if (isMemo) {
            mAnkoUI.mImageLayout.visibility = View.VISIBLE
            memoInfo?.images?.let {
                mImages.addAll(it)
                mAnkoUI.setImageData(context, it)
            }
            updateImageDatas()

            context?.let { ctx ->
                mAnkoUI.setInputImageListener(ctx, View.OnClickListener { view ->
                    val index = view.tag as Int
                    mAnkoUI.removeImage(index, mImages.size)
                    mImages.removeAt(index)
                    updateImageDatas()
                })
            }

            setOnClick(mAnkoUI.mAddImageButton) {
                if (mImages.size < MAX_IMAGE_COUNT) {
                    hideKeyboard()
                    selectImage(this, REQUEST_SELECT_IMAGE)
                }
            }
        }

        mAnkoUI.mBack.setOnClickListener { cancelAction() }
        mAnkoUI.mCancelButton.setOnClickListener { cancelAction() }
        setOnClick(mAnkoUI.mSaveButton) { saveAction() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_SELECT_IMAGE || resultCode != Activity.RESULT_OK) return

        val ctx = context ?: return
        val file = imageFileFromResult(ctx, data) ?: return
        // The first empty slot takes the image; the UI keeps that slot's delete icon.
        val view = mAnkoUI.getInputImageView() ?: return
        BaseUtil.setInputImage(ctx, view, file)
        view.tag = true
        mAnkoUI.getDeleteButton()?.visibility = View.VISIBLE
        mImages.add(file)
        updateImageDatas()
    }

    private fun updateImageDatas() {
        mAnkoUI.imageDatas = ArrayList(mImages.map { if (it is File) it.absolutePath else (it as SimpleInfo).data ?: "" })
    }

    /**
     * Closes the screen without saving. MainActivity calls this for the back key.
     */
    fun cancelAction() {
        hideKeyboard()
        removeFragment()
    }

    private fun saveAction() {
        val input = mAnkoUI.mInput.text.toString()
        if (!isMemo) {
            hideKeyboard()
            mListener?.onChangeListener(input, memoInfo)
            removeFragment()
            return
        }

        // A memo needs some text or at least one image.
        if (input.isBlank() && mImages.isEmpty()) return

        hideKeyboard()
        uploadImages(0, ArrayList()) { imageIds -> saveMemo(input, imageIds) }
    }

    /**
     * Uploads the picked images one at a time, in slot order, collecting the attachment ids of
     * all slots; saved attachments keep their ids.
     */
    private fun uploadImages(index: Int, imageIds: ArrayList<Int>, done: (ArrayList<Int>) -> Unit) {
        if (index >= mImages.size) {
            done(imageIds)
            return
        }
        val image = mImages[index]
        if (image is SimpleInfo) {
            imageIds.add(image.id)
            uploadImages(index + 1, imageIds, done)
            return
        }

        ViewModelProviders.of(this, ViewModelFactory(this)).get(UserViewModel::class.java)
                .requestAddImage(activity, (image as File).toImagePart())
                .observe(this, Observer { response ->
                    if (response?.isSuccessful == true) {
                        @Suppress("UNCHECKED_CAST")
                        (response.body() as List<SaveImageData>?)?.forEach { imageIds.add(it.id) }
                        uploadImages(index + 1, imageIds, done)
                    }
                })
    }

    private fun saveMemo(input: String, imageIds: ArrayList<Int>) {
        val memo = memoInfo
        val request = when (mType) {
            InputType.UserMemo -> with(mViewModel as UserViewModel) {
                if (memo == null) requestAddMemo(activity, selectUserInfo.value?.id, input, imageIds)
                else requestChangeMemo(activity, memo.id, input, imageIds)
            }
            else -> with(mViewModel as LectureViewModel) {
                if (memo == null) requestAddMemo(activity, selectEvent.value?.id, input, imageIds)
                else requestChangeMemo(activity, memo.id, input, imageIds)
            }
        }

        request.observe(this, Observer { response ->
            if (response?.isSuccessful == true) {
                mListener?.onChangeListener(input, memo)
                removeFragment()
            }
        })
    }
}

/**
 * Opens the gallery to pick one image; the result comes to the fragment's onActivityResult.
 */
internal fun selectImage(fragment: Fragment, requestCode: Int) {
    fragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode)
}

/**
 * Opens the camera; its small picture comes back in the result's extras.
 */
internal fun takePicture(fragment: Fragment, requestCode: Int) {
    fragment.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode)
}

/**
 * Copies a picked image (a content uri) or a camera picture (a bitmap) into the cache folder, so
 * it can be shown and uploaded as a file.
 */
internal fun imageFileFromResult(context: Context, data: Intent?): File? {
    val file = File.createTempFile("image", ".jpg", context.cacheDir)
    val uri = data?.data
    if (uri != null) {
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
        return file
    }
    val bitmap = data?.extras?.get("data") as Bitmap? ?: return null
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return file
}

internal fun File.toImagePart(name: String = "image"): MultipartBody.Part =
        MultipartBody.Part.createFormData(name, this.name, this.asRequestBody("image/*".toMediaTypeOrNull()))
