/*
 * Builds an account edit screen with Anko's layout DSL. A white header holds a fading back icon
 * and a centred title, and a one-pixel divider sits below it. The body holds three InputEditText
 * fields for domain, ID and password, and a bottom row with a hidden delete button and a confirm
 * button. Every lateinit property is assigned only while createView builds the tree, so reading
 * one before that call throws UninitializedPropertyAccessException. Nothing here sets title text,
 * shows mDelete or attaches click listeners, so callers do that after inflation.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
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
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class AccountEditUI : AnkoComponent<Context> {
    lateinit var mDomain: InputEditText
    lateinit var mId: InputEditText
    lateinit var mPassword: InputEditText

    lateinit var mTitle: TextView
    /**
     * Typed as View rather than ImageView, so callers get only View members such as click
     * listeners.
     */
    lateinit var mCancel: View

    lateinit var mDelete: TextView
    lateinit var mConfirm: TextView

    /**
     * with(ui) makes each Anko builder call add its view under ui, and the outermost frameLayout
     * becomes the returned root.
     */
    override fun createView(ui: AnkoContext<Context>): View = with (ui) {
        frameLayout{
            backgroundColor = Color.WHITE

            verticalLayout{
                frameLayout{
                    backgroundColor = Color.WHITE
                    // The 5dp elevation casts a shadow so the header sits visually above the
                    // divider and form.
                    elevation = dip(5).toFloat()

                    frameLayout{
                        backgroundColor = Color.WHITE

                        mCancel = imageView{
                            setPadding(dip(16), dip(8), dip(10), dip(8))
                            // Starting fully transparent lets the animation below fade the icon
                            // in.
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE

                            // The icon stays hidden for 400 ms, then over 200 ms it fades to alpha
                            // 1 and slides 5dp left, speeding up toward the end. It starts as soon
                            // as the icon is built, once per createView call.
                            animate().apply {
                                setDuration(200)
                                setStartDelay(400)
                                alpha(1f)
                                translationXBy(-dip(5).toFloat())
                                setInterpolator(AccelerateInterpolator())
                            }.start()

                            imageResource = R.drawable.left
                        }.lparams ( width = dip(65),    height = matchParent ) {
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        mTitle = textView{
                            textColor = Color.BLACK
                            textSize = 18f
                            typeface = BaseUtil.boldTypeface
                            gravity = Gravity.CENTER_VERTICAL
                        }.lparams ( width = wrapContent, height = wrapContent ) {
                            // Layout gravity CENTER centres the title within the 40dp bar,
                            // independent of the back icon's width.
                            gravity = Gravity.CENTER
                        }
                    }.lparams ( width = matchParent,    height = dip(40) )
                }
                view{
                    backgroundColor = Color.rgb( 235, 235, 235 )
                }.lparams( width = matchParent, height = dip(1) )


                // A zero height with weight 1 makes this frame take all vertical space left under
                // the header and divider. The fields and the button row are stacked inside it
                // rather than placed one after the other.
                frameLayout{
                    verticalLayout{
                        mDomain = ankoView({ InputEditText(it) }, theme = 0) {}
                        mDomain.setTitleText(R.string.sign_studiodomain)
                        mDomain.setDescText(R.string.sign_studiodomain_validation)
                        mDomain.setHintText(R.string.sign_studiodomain)
                        mDomain.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                        // This literal suffix is passed only to the domain field. The ID and
                        // password fields get no guide text.
                        mDomain.setInputGuideText(".privovio.kr")

                        mId = ankoView({ InputEditText(it) }, theme = 0) {}
                        mId.setTitleText(R.string.sign_id)
                        mId.setDescText(R.string.sign_id_validation)
                        mId.setHintText(R.string.sign_id_input_hint)
                        mId.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)

                        mPassword = ankoView({ InputEditText(it) }, theme = 0) {}
                        mPassword.setTitleText(R.string.sign_password)
                        mPassword.setDescText(R.string.sign_password_validation)
                        mPassword.setHintText(R.string.sign_password_input_hint)
                        mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                        mPassword.setPasswordTransformation()
                    }.lparams( width = matchParent, height = matchParent ){
                        topMargin = dip(34)
                        bottomMargin = dip(40)
                    }


                    linearLayout{
                        mDelete = textView{
                            // While this is GONE, the confirm button's weight gives it the whole
                            // row. Making it visible splits the row into equal halves.
                            visibility = View.GONE

                            backgroundResource = R.drawable.button_background_red_thin
                            textColor = Color.rgb(249,84,84)
                            textSize = 16f
                            typeface = BaseUtil.boldTypeface
                            gravity = Gravity.CENTER
                            setText(R.string.setting_accounts_del)

                        }.lparams( width = 0, height = matchParent ){
                            weight = 1f
                            leftMargin = dip(8)
                            rightMargin = dip(4)
                        }

                        mConfirm = textView{
                            backgroundResource = R.drawable.button_background_grey_fill
                            textColor = Color.WHITE
                            textSize = 16f
                            typeface = BaseUtil.boldTypeface
                            gravity = Gravity.CENTER
                            setText(R.string.setting_accounts_add)

                        }.lparams( width = 0, height = matchParent ){
                            weight = 1f
                            leftMargin = dip(4)
                            rightMargin = dip(8)
                        }
                    }.lparams( width = matchParent, height = dip(40) ){
                        // Gravity BOTTOM pins the row 16dp above the frame's bottom edge. Its 8dp
                        // side margins add to the buttons' own outer 8dp margins.
                        gravity = Gravity.BOTTOM
                        leftMargin = dip(8);    rightMargin = dip(8)
                        bottomMargin = dip(16)
                    }
                }.lparams( width = matchParent, height = 0 ){
                    weight = 1f
                }
            }.lparams ( width = matchParent, height = matchParent )
        }
    }
}
