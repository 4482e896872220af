/*
 * Builds, with Anko's layout DSL, a white full-screen editor for a board comment: a borderless
 * multi-line text field, a 40dp top bar with a back arrow and a centred title, and a 65dp bottom
 * strip holding Cancel and Save buttons. All three parts are children of one FrameLayout, so they
 * overlap, and the text field's margins are what keep it clear of the bar and the strip.
 * createView assigns the five lateinit view fields, so callers must run it before reading them and
 * then attach any click or text handling through those fields.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class BoardCommentUI: AnkoComponent<Context> {

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE

            // A topMargin of 56dp leaves the 40dp top bar plus 16dp of space, and a bottomMargin
            // of 81dp is the 65dp bottom strip plus 16dp.
            mContent = editText {
                // A null background and zero padding remove the default underline and inset, so
                // the text lines up exactly with the 16dp side margins.
                background = null
                padding = dip(0)
                hintResource = R.string.board_comment_hint_label
                hintTextColor = Color.rgb(138, 138, 138)
                textColor = Color.rgb(52, 52, 52)
                textSize = 16f

                // TYPE_CLASS_TEXT is the base class; the OR-ed flags allow newlines and turn off
                // suggestions.
                inputType = EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS or EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE or EditorInfo.TYPE_CLASS_TEXT
                // Without TOP gravity, text in a match-parent field would sit centred vertically.
                gravity = Gravity.TOP
            }.lparams{
                width = matchParent
                height = matchParent
                topMargin = dip(56)
                bottomMargin = dip(81)
                leftMargin = dip(16)
                rightMargin = dip(16)
            }

            // Added after the text field, so the frame draws this bar on top of it.
            frameLayout {
                lparams{
                    width = matchParent
                    height = dip(40)
                }

                mBack = imageView {
                    setPadding(dip(16), dip(10), dip(10), dip(10))
                    imageResource = R.drawable.back_arrow
                    // Starts fully transparent so the animation below can fade it in: after a
                    // 400ms delay it goes to opaque over 200ms while shifting 5dp left from its
                    // current translation.
                    alpha = 0f
                    scaleType = ImageView.ScaleType.CENTER_INSIDE

                    animate().alpha(1f)
                            .translationXBy(-dip(5).toFloat())
                            .setDuration(200)
                            .setInterpolator(AccelerateInterpolator())
                            .setStartDelay(400)
                            .start()
                }.lparams{
                    width = dip(50)
                    height = matchParent
                    gravity = Gravity.CENTER_VERTICAL
                }

                mTitle = textView{
                    textColor = Color.rgb(26, 26, 26)
                    textSize = 18f
                    typeface = BaseUtil.boldTypeface

                    setText(R.string.board_comment_edit_label)
                }.lparams{
                    width = wrapContent
                    height = wrapContent
                    // Centred in the whole 40dp bar, not beside the 50dp back button, so the title
                    // stays in the middle of the screen.
                    gravity = Gravity.CENTER
                }
            }

            // Stacks a 1dp divider over the button row; the row's weight 1 takes the rest of the
            // 65dp, so the buttons are 65 - 1 - 8 - 16 = 40dp tall.
            verticalLayout {
                view {
                    backgroundColor = Color.argb(40, 0, 0, 0)
                }.lparams{
                    width = matchParent
                    height = dip(1)
                }

                linearLayout {

                    mCancel = textView {
                        backgroundResource = R.drawable.button_background_grey_thin
                        textSize = 16f
                        textColor = Color.rgb(138, 138, 138)
                        gravity = Gravity.CENTER

                        setText(R.string.label_cancel)
                    }.lparams{
                        // Zero width with weight 1 on both buttons splits the row equally, and the
                        // 4dp margins on each side leave an 8dp gap.
                        width = 0
                        height = matchParent
                        weight = 1f
                        rightMargin = dip(4)
                    }

                    mSave = textView {
                        backgroundResource = R.drawable.button_background_blue_fill
                        textSize = 16f
                        textColor = Color.WHITE
                        typeface = BaseUtil.boldTypeface
                        gravity = Gravity.CENTER

                        setText(R.string.label_save)
                    }.lparams{
                        width = 0
                        height = matchParent
                        weight = 1f
                        leftMargin = dip(4)
                    }
                }.lparams{
                    width = matchParent
                    height = 0
                    weight = 1f
                    rightMargin = dip(16)
                    leftMargin = dip(16)
                    topMargin = dip(8)
                    bottomMargin = dip(16)
                }
            }.lparams{
                width = matchParent
                height = dip(65)
                gravity = Gravity.BOTTOM
            }
        }
    }

    /**
     * Set only inside createView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBack: ImageView
    lateinit var mTitle: TextView
    lateinit var mContent: EditText
    lateinit var mCancel: TextView
    lateinit var mSave: TextView
}
