/*
 * Builds a profile-editing screen in code with Anko. The screen is a white vertical column
 * holding, from top to bottom: a top bar with an animated back arrow and a centered title, a 120dp
 * profile image with an edit badge, a name input field, a flexible spacer, and a row with cancel
 * and save buttons. While createView runs, it stores the back arrow, profile image, input and both
 * buttons in the lateinit fields. Callers can then attach listeners to them and read or change
 * their content. Reading any of these fields before createView has run throws an exception.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView

import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.widget.InputEditText

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class UserProfileEditUI : AnkoComponent<Context> {

  lateinit var mPrevButton : ImageView
  lateinit var mSave : View
  lateinit var mCancel : View

  lateinit var mProfileImage : ImageView
  lateinit var mInput : InputEditText

  override fun createView(ui: AnkoContext<Context>): View = with(ui) {
    verticalLayout {
      backgroundColor = Color.WHITE

      frameLayout {
        // The elevation casts a shadow from the top bar onto the content below it.
        elevation = dip(5).toFloat()
        leftPadding = dip(16)
        backgroundColor = Color.WHITE

        mPrevButton = imageView {
          imageResource = R.drawable.left
          scaleType = ImageView.ScaleType.FIT_CENTER
          padding = dip(5)

          // The arrow starts invisible and shifted 5dp to the right. After a 400ms delay, it fades
          // in over 200ms while sliding 5dp left, so it ends exactly at its laid-out position.
          alpha = 0.0f
          translationX = dip(5).toFloat()
          animate().setDuration(200L).setStartDelay(400L).alpha(1.0f)
                  .translationXBy(-dip(5).toFloat()).setInterpolator(AccelerateInterpolator()).start()
        }.lparams(width = dip(34), height = dip(34)) {
          gravity = Gravity.CENTER_VERTICAL
        }

        textView {
          textSize = 18.0f
          typeface = BaseUtil.boldTypeface
          textColor = Color.rgb(26, 26, 26)
          setText(R.string.user_account_profile_title_label)
        }.lparams{
          gravity = Gravity.CENTER
        }
      }.lparams(width = matchParent, height = dip(40)) {

      }

      frameLayout {

        imageView {
          scaleType = ImageView.ScaleType.CENTER_INSIDE
          BaseUtil.setProfileImage(context, this, null)

          // This keeps the image view so a caller can replace the placeholder set just above with
          // the user's real picture.
          mProfileImage = this
        }

        frameLayout {
          backgroundResource = R.drawable.profile_image_edit_background

          imageView {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setColorFilter(Color.WHITE)
            imageResource = R.drawable.edit
          }.lparams(width = dip(24.0f), height = dip(24.0f)) {
            gravity = Gravity.CENTER
          }
        }.lparams(width = dip(32), height = dip(32)) {
          // END together with BOTTOM puts the badge in the trailing bottom corner of the 120dp
          // square, and END flips sides in right-to-left layouts.
          gravity = Gravity.END or Gravity.BOTTOM
        }
      }.lparams(width = dip(120), height = dip(120)) {
        topMargin = dip(48)
        bottomMargin = dip(48)
        gravity = Gravity.CENTER_HORIZONTAL
      }


      // A theme of 0 tells ankoView to build the widget with the current context, without wrapping
      // it in another theme.
      mInput = ankoView({ InputEditText(it) }, theme = 0) {
        setTitleText(R.string.profile_input_title)
        setLimitDescText(R.string.user_account_profile_warn_label)
        setHintText(R.string.user_account_profile_name_hint_label)
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
      }

      view {

      }.lparams(width = matchParent, height = 0) {
        weight = 1.0f
      }

      linearLayout {

        frameLayout {
          // The whole frame is stored rather than its label, so the full button area can receive
          // clicks.
          mCancel = this
          backgroundResource = R.drawable.button_background_blue_thin

          textView {
            textSize = 16.0f
            textColor = Color.rgb(0x64, 0xAE, 0xFF)
            typeface = BaseUtil.boldTypeface
            setText(R.string.label_cancel)
          }.lparams(width = wrapContent, height = wrapContent) {
            gravity = Gravity.CENTER
          }
        }.lparams(width = 0, height = matchParent) {
          weight = 1.0f
          rightMargin = dip(4)
        }

        frameLayout {
          mSave = this
          backgroundResource = R.drawable.button_background_grey_fill

          textView {
            textSize = 16.0f
            this.textColor  = Color.WHITE
            typeface = BaseUtil.boldTypeface
            setText(R.string.user_account_profile_save_label)
          }.lparams(width = wrapContent, height = wrapContent) {
            gravity = Gravity.CENTER
          }
        }.lparams(width = 0, height = matchParent) {
          weight = 1.0f
          leftMargin = dip(4)
        }
      }.lparams(width = matchParent, height = dip(40)) {
        topMargin = dip(8)
        bottomMargin = dip(16)
        leftMargin = dip(16)
        rightMargin = dip(16)
      }

    }
  }
}
