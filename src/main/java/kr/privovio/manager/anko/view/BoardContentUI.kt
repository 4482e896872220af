/*
 * Builds a search-and-list screen: a white 56dp search bar sits over a pull-to-refresh list, and a
 * centered empty-state label shares the list's area. createView creates every view and stores the
 * ones callers need in the lateinit fields, so it must run before setListUI or any field is read.
 * setListUI then switches between showing the list and showing the empty label.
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
import kr.privovio.manager.util.BaseUtil

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class BoardContentUI : AnkoComponent<Context> {

    /**
     * These references are assigned only inside createView; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSearch: EditText
    lateinit var mListEmpty: TextView
    lateinit var mListLayout: SwipeRefreshLayout
    lateinit var mList: RecyclerView

    override fun createView(ui: AnkoContext<Context>): View {
        return with(ui) {
            frameLayout {
                // The 56dp top margin equals the search bar's height, so the list area starts
                // right below the bar and is not covered by it.
                frameLayout {
                    // The SwipeRefreshLayout is stored in mListLayout through also, because the
                    // lparams call returns the view that ankoView built.
                    ankoView({ SwipeRefreshLayout(it) }, theme = 0) {
                        setColorSchemeColors(Color.rgb(93,149,232))
                        mList = ankoView({ RecyclerView(it) }, theme = 0) {
                            // With clipToPadding off, rows can scroll through any padding set on
                            // the RecyclerView instead of being cut off at its edge.
                            clipToPadding = false
                            layoutManager = LinearLayoutManager(context)
                            setHasFixedSize(false)
                        }
                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }.also {
                        mListLayout = it
                    }
                    // The label is added after the SwipeRefreshLayout in the same frame, so it
                    // covers the same full area and draws above it when shown.
                    mListEmpty = textView() {
                        // The empty label stays hidden until setListUI(true) is called.
                        visibility = View.GONE
                        textSize = 20f
                        setTextColor(Color.rgb(138,138,138))
                        typeface = BaseUtil.getBoldTypeface()
                        gravity = Gravity.CENTER
                    }.lparams {
                        width = matchParent
                        height = matchParent
                        bottomMargin = dip(10)
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                }.lparams {
                    width = matchParent
                    height = matchParent
                    topMargin = dip(56)
                }
                // The bar is added last in the outer frame and has an elevation of 5dp, so it
                // draws above the list container.
                linearLayout {
                    backgroundColor = Color.WHITE
                    elevation = dip(5).toFloat()
                    imageView() {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        imageResource = R.drawable.search
                    }.lparams {
                        width = dip(18)
                        height = dip(18)
                        leftMargin = dip(19)
                        rightMargin =  dip(8)
                        gravity = Gravity.CENTER_VERTICAL
                    }
                    // The zero width with weight 1 makes the field take whatever row width is left
                    // after the icon (19 + 18 + 8 = 45dp) and its own 16dp right margin.
                    mSearch = editText() {
                        padding = dip(0)
                        textSize = 16f
                        background = null
                        hintResource =  R.string.label_search
                        setHintTextColor(Color.rgb(138,138,138))
                        setTextColor(Color.rgb(52,52,52))
                        // Suggestions are turned off and the field is a single line, so the
                        // keyboard shows a search action key in place of a newline.
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        setSingleLine()
                        imeOptions = EditorInfo.IME_ACTION_SEARCH
                    }.lparams {
                        width = 0
                        height = wrapContent
                        weight = 1f
                        rightMargin =  dip(16)
                        gravity = Gravity.CENTER_VERTICAL
                    }
                }.lparams {
                    width = matchParent
                    height = dip(56)
                }
            }

        }

    }

    /**
     * Only the RecyclerView is hidden here, so mListLayout stays visible and keeps its refresh
     * spinner while the empty label is shown.
     */
    fun setListUI(isEmpty: Boolean) {
        if(isEmpty) {
            mList.visibility = View.GONE
            mListEmpty.visibility = View.VISIBLE
        } else {
            mList.visibility = View.VISIBLE
            mListEmpty.visibility = View.GONE
        }
    }
}
