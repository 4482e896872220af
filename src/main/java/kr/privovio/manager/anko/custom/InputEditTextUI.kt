/*
 * Builds, with Anko, one form row: a bold caption, then either a free-text field with a clear
 * icon, blue underline and trailing guide text, or a row of six one-digit boxes, plus an optional
 * filled button on the right and a small description line below. Every lateinit field is assigned
 * only as its widget is built, so createView must run before any of them is read. The code-box
 * row, clear icon, guide text and button all start GONE, so showing them depends on visibility
 * changes made through these fields. codes is appended to inside createView, so building the view
 * twice on one instance leaves twelve entries.
 */
package kr.privovio.manager.anko.custom

import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class InputEditTextUI : AnkoComponent<Context> {
    lateinit var desc: TextView
    lateinit var button: TextView
    lateinit var title: TextView
    lateinit var clear: ImageView
    lateinit var input: EditText
    lateinit var inputLayout: View
    lateinit var codeLayout: View
    /**
     * Holds the six outer box frames in left-to-right order; it is created eagerly because
     * createView appends to it rather than assigning it.
     */
    var codes: ArrayList<View> = ArrayList()
    lateinit var inputGuide: TextView
    lateinit var underline: View

    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        verticalLayout {
            // Right padding is zero because each child supplies its own right or end gap, e.g.
            // codeLayout's 9dp plus the last box's 7dp margin also gives 16dp.
            setPadding(dip(16), dip(6), 0, dip(6))
            textView {
                textSize = 12f
                textColor = Color.rgb(26, 26, 26)
                typeface = BaseUtil.boldTypeface
            }.lparams(wrapContent, wrapContent) {
                rightMargin = dip(16)
            }.also {
                title = it
            }

            // The weighted frame takes whatever width the button leaves, so when the button is
            // GONE the input area spans the whole row.
            linearLayout {
                frameLayout {
                    linearLayout {
                        frameLayout {
                            linearLayout {
                                isFocusable = true
                                isFocusableInTouchMode = true

                                editText {
                                    textSize = 16f
                                    textColor = Color.rgb(52, 58, 64)
                                    hintTextColor = Color.argb(51, 52, 58, 64)
                                    backgroundColor = Color.TRANSPARENT
                                    singleLine = true
                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                }.also {
                                    input = it
                                }
                                // A 32dp square minus 8dp top, 8dp bottom and 16dp left padding
                                // leaves a 16dp by 16dp area, into which CENTER_INSIDE shrinks the
                                // drawable.
                                imageView {
                                    visibility = View.GONE
                                    topPadding = dip(8)
                                    bottomPadding = dip(8)
                                    leftPadding = dip(16)
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    imageResource = R.drawable.fail
                                }.lparams(dip(32), dip(32)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }.also {
                                    clear = it
                                }
                            }.lparams(matchParent, wrapContent)

                            // The FrameLayout stacks this bar over the bottom of the input row,
                            // 6dp above the frame's bottom edge, instead of placing it below the
                            // row.
                            view {
                                backgroundColor = Color.rgb(100, 174, 255)
                            }.lparams(matchParent, dip(2)) {
                                gravity = Gravity.BOTTOM
                                bottomMargin = dip(6)
                            }.also {
                                underline = it
                            }
                        }.lparams(0, wrapContent) {
                            weight = 1f
                        }

                        // Sits outside the underlined frame, so the blue underline never extends
                        // beneath this trailing text.
                        textView {
                            visibility = View.GONE
                            textSize = 16f
                            textColor = Color.rgb(52, 58, 64)
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }.also {
                            inputGuide = it
                        }
                    }.lparams(matchParent, wrapContent) {
                        rightMargin = dip(16)
                    }.also {
                        inputLayout = it
                    }

                    linearLayout {
                        visibility = View.GONE

                        // one digit box per verification code character
                        repeat(6) {
                            frameLayout {
                                linearLayout {
                                    isFocusable = true
                                    isFocusableInTouchMode = true

                                    editText {
                                        id = R.id.sign_code_input
                                        textSize = 33f
                                        textColor = Color.rgb(52, 58, 64)
                                        hintTextColor = Color.argb(51, 52, 58, 64)
                                        hint = "0"
                                        backgroundColor = Color.TRANSPARENT
                                        // Requests a numeric keyboard without suggestions; this
                                        // sets the keyboard type and does not filter what is
                                        // entered.
                                        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                        singleLine = true
                                        // LengthFilter(1) caps each box at one character, so a
                                        // second typed character is dropped rather than moved on
                                        // to the next box.
                                        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1))
                                        gravity = Gravity.CENTER_HORIZONTAL
                                    }.lparams(0, wrapContent) {
                                        weight = 1f
                                    }
                                }.lparams(matchParent, wrapContent)

                                view {
                                    id = R.id.sign_code_underline
                                    // Alpha 13 of 255 gives a faint grey 1dp line, lighter than
                                    // the free-text field's 2dp blue underline.
                                    backgroundColor = Color.argb(13, 0, 0, 0)
                                }.lparams(matchParent, dip(1)) {
                                    gravity = Gravity.BOTTOM
                                    bottomMargin = dip(6)
                                }
                            }.lparams(0, wrapContent) {
                                // Six boxes of weight 1 split the width left after their 7dp right
                                // margins equally, so each box is the same width.
                                rightMargin = dip(7)
                                weight = 1f
                            }.also {
                                codes.add(it)
                            }
                        }
                    }.lparams(matchParent, wrapContent) {
                        rightMargin = dip(9)
                    }.also {
                        codeLayout = it
                    }
                }.lparams(0, wrapContent) {
                    weight = 1f
                }

                // The button has a fixed 36dp height and a 16dp end margin, which follows layout
                // direction, unlike the right margins used elsewhere.
                textView {
                    visibility = View.GONE
                    setPadding(dip(8), 0, dip(8), 0)
                    textSize = 16f
                    backgroundResource = R.drawable.button_background_blue_fill
                    textColor = Color.WHITE
                    gravity = Gravity.CENTER_VERTICAL
                }.lparams(wrapContent, dip(36)) {
                    setMarginEnd(dip(16))
                    gravity = Gravity.CENTER_VERTICAL
                }.also {
                    button = it
                }
            }

            // Placed under the input row with a 5dp gap and the same 16dp right inset as the
            // caption.
            textView {
                textSize = 12f
                textColor = Color.argb(175, 52, 58, 64)
            }.lparams(wrapContent, wrapContent) {
                topMargin = dip(5)
                rightMargin = dip(16)
            }.also {
                desc = it
            }
        }
    }
}
