/*
 * Lets the user set a member's name and photo without any network call. newInstance seeds the
 * current name, the default-photo flag, any picked file and the listener. The photo dialog and
 * onActivityResult then update those fields, and the save click hands them to
 * OnSaveListener.onSave before going back. The default-photo choice and a picked image reset each
 * other, so after either choice mIsDefault, mPhotoRemove and mPhoto describe a single state.
 * Leaving through the back or cancel button discards every change.
 */
package kr.privovio.manager.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import java.io.File
import kr.privovio.manager.R
import kr.privovio.manager.anko.view.UserProfileEditUI
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.InputEditText
import kr.privovio.manager.widget.ProfileImageDialog
import org.jetbrains.anko.backgroundResource

/**
 * A member's name and photo while adding or editing the member. Nothing is sent from here: the
 * choice goes back through OnSaveListener and is saved with the member.
 */
class UserProfileEditFragment : BaseFragment() {

    interface OnSaveListener {
        /**
         * Example: a member with a photo who is given the default image and then saved reports
         * (true, name, true, null); picking a file after that reports (false, name, false, file).
         */
        fun onSave(isDefault: Boolean, name: String, photoRemove: Boolean, photo: File?)
    }

    companion object {
        private const val REQUEST_SELECT_IMAGE = 3301
        private const val REQUEST_TAKE_PICTURE = 3302

        fun newInstance(name: String, isDefault: Boolean, photo: File?, listener: OnSaveListener): UserProfileEditFragment {
            return UserProfileEditFragment().apply {
                // These fields are set directly on the new instance, not passed through fragment
                // arguments.
                mName = name
                mIsDefault = isDefault
                mPhoto = photo
                mListener = listener
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    private var mName: String = ""
    private var mIsDefault = true
    private var mPhoto: File? = null
    /**
     * Set only by the default choice and cleared by a picked image. It starts false, so an
     * untouched screen reports no removal.
     */
    private var mPhotoRemove = false
    private var mListener: OnSaveListener? = null

    private val mAnkoUI = setAnko(UserProfileEditUI())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This UserViewModel is created for this fragment; initUI reads its selectUserInfo for the
        // edited member's current photo.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(UserViewModel::class.java)
        mViewModel?.let { lifecycle.addObserver(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    private fun initUI() {
        mAnkoUI.mInput.setInputText(mName)
        updateSaveButton()
        mAnkoUI.mInput.setOnTextChangeListener(object : InputEditText.OnTextChangeListener {
            override fun onTextChangeListener() {
                updateSaveButton()
            }
        })

        // A photo picked earlier wins; otherwise an edited member shows the photo it has.
        context?.let { ctx ->
            when {
                // When there is no picked file and mIsDefault is true, neither branch runs and no
                // image is set here.
                mPhoto != null -> BaseUtil.setProfileImage(ctx, mAnkoUI.mProfileImage, mPhoto)
                !mIsDefault -> BaseUtil.setProfileImage(ctx, mAnkoUI.mProfileImage, (mViewModel as UserViewModel).selectUserInfo.value?.photoUrl)
            }
        }

        setOnClick(mAnkoUI.mProfileImage) {
            context?.let { ctx ->
                ProfileImageDialog(ctx, mAnkoUI.mProfileImage, mIsDefault, true).apply {
                    setOnButtonClickListener(object : ProfileImageDialog.OnButtonClickListener {
                        override fun onTakePicture() {
                            takePicture(this@UserProfileEditFragment, REQUEST_TAKE_PICTURE)
                        }

                        override fun onSelectImage() {
                            selectImage(this@UserProfileEditFragment, REQUEST_SELECT_IMAGE)
                        }

                        // Switching to the default image marks the photo for removal and drops any
                        // picked file.
                        override fun onDefault() {
                            mIsDefault = true
                            mPhotoRemove = true
                            mPhoto = null
                            BaseUtil.setProfileImage(ctx, mAnkoUI.mProfileImage, null)
                        }
                    })
                }.show()
            }
        }

        mAnkoUI.mPrevButton.setOnClickListener {
            hideKeyboard()
            activity?.onBackPressed()
        }
        mAnkoUI.mCancel.setOnClickListener {
            hideKeyboard()
            activity?.onBackPressed()
        }
        mAnkoUI.mSave.setOnClickListener {
            val name = mAnkoUI.mInput.getText().toString().trim()
            // The text is trimmed first, so a name of only spaces is ignored; an unchanged name is
            // still saved.
            if (name.isEmpty()) return@setOnClickListener

            hideKeyboard()
            // The listener runs before the screen is popped. With no listener, the choice is lost
            // but the screen still closes.
            mListener?.onSave(mIsDefault, name, mPhotoRemove, mPhoto)
            activity?.onBackPressed()
        }
    }

    /**
     * The save button turns blue once a name is typed.
     */
    private fun updateSaveButton() {
        mAnkoUI.mSave.backgroundResource = if (mAnkoUI.mInput.getText().isNotBlank())
            R.drawable.button_background_blue_fill
        else
            R.drawable.button_background_grey_fill
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for this fragment's two request codes with RESULT_OK go on; a null file
        // from imageFileFromResult changes nothing.
        if ((requestCode != REQUEST_SELECT_IMAGE && requestCode != REQUEST_TAKE_PICTURE) || resultCode != Activity.RESULT_OK) return

        val ctx = context ?: return
        val file = imageFileFromResult(ctx, data) ?: return
        mPhoto = file
        // A picked image clears the default and removal flags that onDefault sets.
        mIsDefault = false
        mPhotoRemove = false
        BaseUtil.setProfileImage(ctx, mAnkoUI.mProfileImage, file)
    }
}
