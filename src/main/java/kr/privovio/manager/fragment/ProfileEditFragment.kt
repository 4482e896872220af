/*
 * Loads the signed-in account's name and photo from the lecture view model into the form. The user
 * can retype the name and pick a new photo with the camera or gallery, and only what changed is
 * sent. Saving is a chain: saveName runs first, its success starts savePhoto, and that success
 * opens the completion screen. Either step is skipped when it has nothing to send. mPhoto is the
 * state the two sides share: onActivityResult fills it and the save click reads it.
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
import kr.privovio.manager.anko.view.ProfileEditUI
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.InputEditText
import kr.privovio.manager.widget.ProfileImageDialog
import org.jetbrains.anko.backgroundResource

/**
 * Changes my own name and photo, then shows the completion screen.
 */
class ProfileEditFragment : BaseFragment() {

    companion object {
        /**
         * Request codes passed to the camera and gallery calls; onActivityResult accepts only
         * these two.
         */
        private const val REQUEST_SELECT_IMAGE = 3401
        private const val REQUEST_TAKE_PICTURE = 3402

        fun newInstance(): ProfileEditFragment {
            return ProfileEditFragment().apply {
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    /**
     * The photo picked on this screen; null keeps the current one.
     */
    private var mPhoto: File? = null

    val mAnkoUI = setAnko(ProfileEditUI())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment and added as a lifecycle observer, so it
        // receives this fragment's lifecycle events.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
        mViewModel?.let { lifecycle.addObserver(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Nothing is inflated here; the view returned is the one held in mView.
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    private fun initUI() {
        // accountInfo is read once here and not observed, so later changes to it do not refresh
        // the form.
        val accountInfo = mViewModel?.accountInfo?.value
        mAnkoUI.mInput.setInputText(accountInfo?.name)
        context?.let { BaseUtil.setProfileImage(it, mAnkoUI.mProfileImage, accountInfo?.profileImage) }
        updateSaveButton()
        mAnkoUI.mInput.setOnTextChangeListener(object : InputEditText.OnTextChangeListener {
            override fun onTextChangeListener() {
                updateSaveButton()
            }
        })

        setOnClick(mAnkoUI.mProfileImage) {
            context?.let { ctx ->
                // There is no call that removes my photo, so the default-image item is not shown.
                ProfileImageDialog(ctx, mAnkoUI.mProfileImage, false, false).apply {
                    setOnButtonClickListener(object : ProfileImageDialog.OnButtonClickListener {
                        override fun onTakePicture() {
                            takePicture(this@ProfileEditFragment, REQUEST_TAKE_PICTURE)
                        }

                        override fun onSelectImage() {
                            selectImage(this@ProfileEditFragment, REQUEST_SELECT_IMAGE)
                        }

                        override fun onDefault() {}
                    })
                }.show()
            }
        }

        mAnkoUI.mPrevButton.setOnClickListener {
            hideKeyboard()
            activity?.onBackPressed()
        }

        setOnClick(mAnkoUI.mSave) {
            // Example: typing "  new  " sends "new". Text of only spaces trims to empty and the
            // click does nothing, which matches the grey button set by updateSaveButton.
            val name = mAnkoUI.mInput.getText().toString().trim()
            if (name.isEmpty()) return@setOnClick

            // The name is compared with the account's name at click time; an unchanged name with
            // no picked photo shows an alert and sends nothing.
            val nameChanged = name != mViewModel?.accountInfo?.value?.name
            if (!nameChanged && mPhoto == null) {
                BaseUtil.showAlertDialog(activity, null, R.string.modify_private_alert_same)
                return@setOnClick
            }

            hideKeyboard()
            // A null name makes saveName pass straight on to savePhoto.
            saveName(if (nameChanged) name else null) {
                savePhoto(mPhoto) { showComplete() }
            }
        }
    }

    private fun updateSaveButton() {
        mAnkoUI.mSave.backgroundResource = if (mAnkoUI.mInput.getText().isNotBlank())
            R.drawable.button_background_blue_fill
        else
            R.drawable.button_background_grey_fill
    }

    /**
     * next runs only on a successful response. A failed or null response stops the chain, so no
     * photo is sent and no completion screen appears.
     */
    private fun saveName(name: String?, next: () -> Unit) {
        if (name == null) {
            next()
            return
        }
        (mViewModel as LectureViewModel).requestChangeName(activity, name).observe(this, Observer { response ->
            if (response?.isSuccessful == true) next()
        })
    }

    /**
     * Same rule as saveName: the completion screen appears only after a successful upload. When
     * saveName already succeeded, a failed photo upload leaves the new name in place.
     */
    private fun savePhoto(photo: File?, next: () -> Unit) {
        if (photo == null) {
            next()
            return
        }
        (mViewModel as LectureViewModel).requestChangePhoto(activity, photo.toImagePart()).observe(this, Observer { response ->
            if (response?.isSuccessful == true) next()
        })
    }

    private fun showComplete() {
        // My profile is read again, so the settings header and profile show the change.
        mViewModel?.requestAccountInfo(null)
        addFragment(fragmentManager, R.id.activity_framelayout_content,
                CompleteFragment.newInstance().also { it.setPageType(CompleteFragment.CompleteType.EDIT_PROFILE) },
                CompleteFragment::class.java.name)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a result with no readable file changes nothing, so the earlier
        // choice in mPhoto stays.
        if ((requestCode != REQUEST_SELECT_IMAGE && requestCode != REQUEST_TAKE_PICTURE) || resultCode != Activity.RESULT_OK) return

        val ctx = context ?: return
        val file = imageFileFromResult(ctx, data) ?: return
        mPhoto = file
        BaseUtil.setProfileImage(ctx, mAnkoUI.mProfileImage, file)
    }
}
