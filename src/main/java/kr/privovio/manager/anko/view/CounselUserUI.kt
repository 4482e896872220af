/*
 * Builds, with Anko's layout DSL, a screen that puts a pull-to-refresh list under a fixed header
 * holding a search field and a channel selector, plus a hidden empty-state message. The lateinit
 * fields are assigned only while createView runs, so it must run before anything reads them. A
 * screen using this component attaches adapters and listeners to the public fields and calls
 * setListEmptyUI to switch between the list and the message.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kr.privovio.manager.R

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class CounselUserUI: AnkoComponent<Context> {

    /**
     * These views are exposed so the owning screen can read the query, set the channel text and
     * handle clicks. Reading any of them before createView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSearch: EditText
    lateinit var mChannel: TextView
    lateinit var mChannelImage: ImageView
    lateinit var mChannelButton: View

    lateinit var mList: RecyclerView
    lateinit var mListLayout: SwipeRefreshLayout
    /**
     * Kept private because its visibility is changed only through setListEmptyUI.
     */
    private lateinit var mListEmpty: View

    override fun createView(ui: AnkoContext<Context>) = ui.run {
        frameLayout {
            mListLayout = ankoView({ SwipeRefreshLayout(it) }, theme = 0) {
                setColorSchemeColors(Color.rgb(93, 149, 232))

                mList = ankoView({ RecyclerView(it) }, theme = 0) {
                    clipToPadding = false
                    layoutManager = LinearLayoutManager(context)
                    // False means the RecyclerView may remeasure itself when the adapter's
                    // contents change.
                    setHasFixedSize(false)

                }
            }.lparams {
                width = matchParent
                height = matchParent

                // The header below is 56 + 1 + 42 + 1 = 100dp tall, so this margin starts the list
                // just under it. If any header height changes, this margin must change with it.
                topMargin = dip(100)
            }

            // This header is added after the refresh layout in the FrameLayout, so it is drawn
            // above it at the top of the frame.
            verticalLayout {

                linearLayout {

                    imageView {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        setImageResource(R.drawable.search)
                    }.lparams {
                        width = dip(18)
                        height = dip(18)

                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = dip(16)
                    }

                    mSearch = editText() {
                        textSize = 16f
                        textColor = Color.rgb(52, 52, 52)
                        hintTextColor = Color.rgb(138, 138, 138)
                        setHint(R.string.user_search_name_label)
                        backgroundColor = Color.TRANSPARENT
                        // This asks for plain text with each word capitalised and no suggestion
                        // strip. Together with singleLine and IME_ACTION_SEARCH, the keyboard
                        // shows a search key, which the caller handles through mSearch.
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        singleLine = true
                        imeOptions = EditorInfo.IME_ACTION_SEARCH
                    }.lparams(width = 0, height = wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                        weight = 1f
                    }

                }.lparams(width = matchParent, height = dip(56)) {
                    leftMargin = dip(24)
                    rightMargin = dip(24)
                }

                view {
                    backgroundColor = Color.rgb(235, 235, 235)
                }.lparams(width = matchParent, height = dip(1))

                linearLayout {
                    setPadding(dip(16), dip(8), dip(16), dip(8))

                    // The whole bordered box is exposed as one view so a single click listener
                    // covers the label and the arrow. It is 42 − 8 − 8 = 26dp tall inside the
                    // row's padding.
                    mChannelButton = linearLayout {
                        backgroundResource = R.drawable.button_background_grey_thin

                        mChannel = textView() {
                            textSize = 16f
                            textColor = Color.rgb(100, 174, 255)
                            hintTextColor = Color.rgb(138, 138, 138)
                            // This hint shows until the caller sets the channel text.
                            setHint(R.string.label_counsel_all)
                            singleLine = true
                        }.lparams(width = 0, height = wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                            weight = 1f
                            leftMargin = dip(12)
                        }

                        mChannelImage = imageView {
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            setImageResource(R.drawable.down_triangle)
                        }.lparams {
                            width = dip(18)
                            height = dip(18)

                            gravity = Gravity.CENTER_VERTICAL
                            rightMargin = dip(8)
                        }
                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }

                }.lparams(width = matchParent, height = dip(42))

                view {
                    backgroundColor = Color.rgb(235, 235, 235)
                }.lparams(width = matchParent, height = dip(1))

            }

            // It is added last, so when shown it covers the whole frame above both the list and
            // the header. It starts GONE.
            mListEmpty = textView() {
                visibility = View.GONE

                textSize = 16f
                textColor = Color.rgb(100, 100, 100)
                gravity = Gravity.CENTER
                setText(R.string.empty_counsel)
            }.lparams {
                width = matchParent
                height = matchParent
            }
        }
    }

    /**
     * Only the RecyclerView is hidden here. The SwipeRefreshLayout around it stays visible, so its
     * pull-to-refresh gesture area remains in the layout.
     */
    fun setListEmptyUI(isEmpty:Boolean) {
        if(isEmpty) {
            mList.visibility = View.GONE
            mListEmpty.visibility = View.VISIBLE
        }
        else {
            mList.visibility = View.VISIBLE
            mListEmpty.visibility = View.GONE
        }
    }
}
