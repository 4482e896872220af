/*
 * Builds a profile-editing screen as an Anko vertical layout. From top to bottom it shows a 40dp
 * top bar with an animated back arrow and a centered title, an 80dp profile image with an edit
 * badge, a text input, a flexible spacer, and a 55dp save button near the bottom. Each lateinit
 * field is assigned inside createView through also, so callers must call createView before reading
 * them. The fields expose the views so callers can attach listeners and read the input, because
 * this class registers no listeners itself.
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
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class ProfileEditUI : AnkoComponent<Context> {

    /**
     * Reading any of these fields before createView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPrevButton: ImageView
    lateinit var mProfileImage: ImageView

    lateinit var mInput: InputEditText

    /**
     * Holds the outer button frame rather than its label, so a click handler set here covers the
     * whole 55dp button area.
     */
    lateinit var mSave: View

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        verticalLayout {
            backgroundColor = Color.WHITE

            frameLayout {
                imageView {
                    imageResource = R.drawable.left

                    scaleType = ImageView.ScaleType.FIT_CENTER

                    padding = dip(5)

                    // The arrow starts fully transparent and shifted 5dp to the right, which sets
                    // up the entrance animation below.
                    alpha = 0f
                    translationX = dip(5).toFloat()

                    // After a 400ms delay, the arrow fades in over 200ms. The -5dp move cancels
                    // the starting offset, so it ends at translationX 0.
                    animate().apply {

                        duration = 200

                        startDelay = 400

                        alpha(1f)

                        translationXBy(dip(5).toFloat() * -1)

                        interpolator = AccelerateInterpolator()

                        start()
                    }

                }.lparams(width = dip(34), height = dip(34)) {
                    // The arrow keeps the bar's default start alignment and is only centered
                    // vertically, while the title below is centered on both axes.
                    gravity = Gravity.CENTER_VERTICAL
                }.also { mPrevButton = it }

                textView {
                    textSize = 18f
                    typeface = BaseUtil.getBoldTypeface()

                    textColor = Color.rgb(26, 26, 26)

                    setText(R.string.setting_profile_title)

                }.lparams(width = wrapContent, height = wrapContent) {
                    gravity = Gravity.CENTER

                }

            }.lparams(width = matchParent, height = dip(40)) {

                leftMargin = dip(11)

                rightMargin = dip(16)

                bottomMargin = dip(24)

            }

            frameLayout {
                imageView {

                    scaleType = ImageView.ScaleType.CENTER_INSIDE

                    BaseUtil.setProfileImage(context, this, null)

                }.also { mProfileImage = it }

                // This 24dp badge sits at bottom|end inside the 80dp frame, so it overlaps the
                // image's bottom-right corner.
                frameLayout {
                    backgroundResource = R.drawable.profile_image_edit_background

                    imageView {

                        scaleType = ImageView.ScaleType.CENTER_INSIDE

                        setColorFilter(Color.WHITE)

                        imageResource = R.drawable.edit

                    }.lparams(width = dip(18F), height = dip(18F)) {

                        gravity = Gravity.CENTER

                    }

                }.lparams(width = dip(24), height = dip(24)) {
                    gravity = Gravity.BOTTOM or Gravity.END
                }

            }.lparams(width = dip(80), height = dip(80)) {

                leftMargin = dip(24)

                bottomMargin = dip(48)

            }

            // Passing theme 0 applies no extra theme to the input view.
            ankoView({ InputEditText(it) }, theme = 0) {
                setTitleText(R.string.profile_input_title)

                setDescText(R.string.profile_input_desc)

                setHintText(R.string.profile_input_hint)

                setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)

            }.also { mInput = it }

            // 공백
            view().lparams(width = matchParent, height = 0) {
                // This is the only child with a weight. Its zero height plus weight 1 lets it
                // absorb all leftover vertical space, which pushes the save button down to the
                // bottom margin.
                weight = 1F
            }

            frameLayout {
                backgroundResource = R.drawable.button_background_grey_fill

                textView {
                    textSize = 16f

                    textColor = Color.WHITE

                    setText(R.string.profile_save_label)

                }.lparams(width = wrapContent, height = wrapContent) {
                    gravity = Gravity.CENTER

                }

            }.lparams(width = matchParent, height = dip(55)) {
                // The 32dp bottom margin and 16dp side margins keep the button clear of the screen
                // edges.
                bottomMargin = dip(32)
                leftMargin = dip(16)
                rightMargin = dip(16)
            }.also { mSave = it }

        }

    }

}
