/*
 * Builds a screen for entering a postal address: a header with a back icon and title, a tappable
 * address row, a free-text detail field, an embedded address search page, and a cancel/save bar
 * pinned to the bottom. createView is the only place the lateinit view fields are assigned, so it
 * must run before any of them is read. The search page starts hidden and sends its result back
 * through a JavaScript bridge, which writes the address into mAddress and hides the page again.
 * createView attaches no click listeners; the public fields expose the views so they can be wired
 * up and read.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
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
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent

class UserAddressUI: AnkoComponent<Context> {
    /**
     * Reading any of these before createView throws UninitializedPropertyAccessException. Calling
     * createView again rebinds them to the newly built views.
     */
    lateinit var mTitle : TextView
    lateinit var mBack : View
    lateinit var mCancel : View
    lateinit var mSave : TextView
    /**
     * Holds the whole 56dp row, so a listener on it covers both the address text and the find
     * label.
     */
    lateinit var mAddressButton : View
    lateinit var mAddress : TextView
    lateinit var mAddressWeb : WebView
    lateinit var mDetail : EditText

    // Bridge called by the address search page: shows the chosen address and hides the page again
    private inner class PostScriptInterface {
        /**
         * Page script can call only methods with this annotation. The page reaches this one as
         * AndroidBridge.receive(...), the name registered in addJavascriptInterface below.
         */
        @JavascriptInterface
        fun receive(data : String) {
            // WebView runs bridge methods on a background thread, not the UI thread, so every view
            // update is posted to the main looper.
            Handler(Looper.getMainLooper()).post {
                // This inner post queues a second message. As a result, mAddress.text below is set
                // first, and the page is hidden and reloaded afterwards.
                mAddressWeb.post {
                    mAddressWeb.setVisibility(View.GONE)
                    // Reloading the search page resets it, so it starts from scratch the next time
                    // it is shown rather than at the last result.
                    mAddressWeb.loadUrl("https://admin.example/daum")
                }
                // The string is shown exactly as received. An empty string leaves the hint
                // visible.
                mAddress.text = data
            }
        }
    }

    /**
     * The root frame overlays two children: the content column, and the button bar anchored to the
     * bottom by gravity.
     */
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE

            verticalLayout {
                frameLayout {
                    backgroundColor = Color.WHITE
                    // The 5dp elevation casts a shadow over the form below, setting the header
                    // apart without a divider.
                    elevation = dip(5).toFloat()

                    frameLayout {
                        backgroundColor = Color.WHITE

                        mBack = imageView {
                            setPadding(dip(14), dip(8), dip(10), dip(8))
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            // The icon starts fully transparent. After a 400ms delay it fades in
                            // over 200ms while sliding 5dp to the left.
                            alpha = 0f
                            animate().setDuration(200).setStartDelay(400)
                                    .alpha(1f)
                                    .translationXBy(-dip(5).toFloat())
                                    .setInterpolator(AccelerateInterpolator())
                                    .start()
                            imageResource = R.drawable.left
                        }.lparams {
                            // The icon gets a 65dp-wide, full-height touch area, with 14dp and
                            // 10dp of horizontal padding around the drawable.
                            width = dip(65)
                            height = matchParent
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        mTitle = textView {
                            textColor = Color.rgb(26, 26, 26)
                            textSize = 18f
                            typeface = BaseUtil.mediumTypeface
                            gravity = Gravity.CENTER_VERTICAL
                            textResource = R.string.user_account_address_title
                        }.lparams {
                            width = wrapContent
                            height = wrapContent
                            // CENTER gravity centers the title in the 40dp bar, independent of the
                            // back icon on the left.
                            gravity = Gravity.CENTER
                        }
                    }.lparams {
                        width = matchParent
                        height = dip(40)
                    }
                }

                verticalLayout {
                    mAddressButton = linearLayout {
                        // The detail row uses the same 42dp left padding, so the address text and
                        // detail text line up.
                        leftPadding = dip(42)
                        rightPadding = dip(16)
                        linearLayout {
                            mAddress = textView {
                                textSize = 16f
                                textColor = Color.rgb(52, 52, 52)
                                hintResource = R.string.user_account_address_hint
                                hintTextColor = Color.rgb(138, 138, 138)
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                            }.lparams {
                                // Width 0 with weight 1 gives the text whatever the find label and
                                // the 16dp end margin leave. A long address is cut to one line
                                // with a trailing ellipsis.
                                width = 0
                                height = wrapContent
                                weight = 1f
                                gravity = Gravity.CENTER_VERTICAL
                                marginEnd = dip(16)
                            }

                            // This label has no field of its own. Taps on it reach only listeners
                            // set on mAddressButton.
                            textView {
                                backgroundResource = R.drawable.button_background_blue_fill
                                padding = dip(4)
                                textResource = R.string.user_account_address_find_title
                                textSize = 12f
                                textColor = Color.WHITE
                            }.lparams {
                                width = wrapContent
                                height = wrapContent
                                gravity = Gravity.CENTER_VERTICAL
                            }
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            weight = 1f
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }.lparams {
                        width = matchParent
                        height = dip(56)
                    }

                    // A 1dp grey divider sits under each 56dp row.
                    view {
                        backgroundColor = Color.rgb(235, 235, 235)
                    }.lparams {
                        width = matchParent
                        height = dip(1)
                    }

                    linearLayout {
                        leftPadding = dip(42)
                        rightPadding = dip(16)
                        verticalLayout {
                            mDetail = editText {
                                padding = dip(0)
                                textSize = 16f
                                // A null background removes the default EditText underline. Zero
                                // padding keeps the text aligned with the address row above.
                                background = null
                                hintResource = R.string.user_account_address_detail_hint
                                hintTextColor = Color.rgb(138, 138, 138)
                                textColor = Color.rgb(52, 52, 52)
                                // The no-suggestions flag keeps the keyboard from offering
                                // completions for the detail text.
                                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                            }
                        }.lparams {
                            width = 0
                            height = wrapContent
                            weight = 1f
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }.lparams {
                        width = matchParent
                        height = dip(56)
                    }

                    view {
                        backgroundColor = Color.rgb(235, 235, 235)
                    }.lparams {
                        width = matchParent
                        height = dip(1)
                    }
                }

                // Height 0 with weight 1 makes the page fill the column's space below the form.
                // While GONE it takes no space, so only the form shows.
                mAddressWeb = webView {
                    visibility = View.GONE
                    settings.javaScriptEnabled = true
                    // Lets page script open windows without a user gesture. The default
                    // WebChromeClient below is installed so chrome-level callbacks have a handler.
                    settings.javaScriptCanOpenWindowsAutomatically = true
                    webChromeClient = WebChromeClient()
                    // Registers the bridge under the name the page script uses. A fresh
                    // PostScriptInterface is created on each createView call.
                    addJavascriptInterface(PostScriptInterface(), "AndroidBridge")
                }.lparams { width = matchParent; height = 0; weight = 1f }
            }.lparams {
                width = matchParent
                height = matchParent
                // The bar is 40dp tall with a 32dp bottom margin, so it occupies the bottom 72dp.
                // The 80dp margin leaves an 8dp gap, so the column never runs under the bar.
                bottomMargin = dip(80)
            }

            linearLayout {
                mCancel = textView {
                    backgroundResource = R.drawable.button_background_blue_thin
                    textColor = Color.rgb(100, 174,255)
                    textSize = 16f
                    typeface = BaseUtil.defaultTypeface
                    gravity = Gravity.CENTER
                    textResource = R.string.label_cancel
                }.lparams {
                    width = 0
                    height = matchParent
                    weight = 1f
                    // Equal weights split the width evenly between the two buttons. The 4.5dp
                    // margins on each side add up to a 9dp gap between them.
                    rightMargin = dip(4.5f)
                }

                mSave = textView {
                    backgroundResource = R.drawable.button_background_blue_fill
                    textColor = Color.WHITE
                    textSize = 16f
                    typeface = BaseUtil.defaultTypeface
                    gravity = Gravity.CENTER
                    textResource = R.string.label_save
                }.lparams {
                    width = 0
                    height = matchParent
                    weight = 1f
                    leftMargin = dip(4.5f)
                }
            }.lparams {
                width = matchParent
                height = dip(40)
                leftMargin = dip(16)
                rightMargin = dip(16)
                bottomMargin = dip(32)
                // BOTTOM gravity places the bar at the foot of the root frame, above the column's
                // reserved margin, rather than stacked at the top.
                gravity = Gravity.BOTTOM
            }
        }
    }
}
