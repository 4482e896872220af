/*
 * Builds, with the Anko DSL, a screen where a pull-to-refresh list sits under a fixed search bar
 * and an empty-state message is layered over the same frame. createView must run before
 * setListEmptyUI or any exposed view field is read, since the lateinit fields are assigned only
 * while the layout is built. Callers use the list, its refresh container and the search field to
 * attach data and listeners, as nothing here sets them.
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

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kr.privovio.manager.R

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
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

class MyUserUI: AnkoComponent<Context> {

    lateinit var mList: RecyclerView
    /**
     * Kept private, so its visibility changes only through setListEmptyUI.
     */
    private lateinit var mListEmpty: View
    lateinit var mListLayout: SwipeRefreshLayout
    lateinit var mSearch: EditText

    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            // The 57 dp top margin equals the 56 dp search row plus the 1 dp divider, so the list
            // starts just below the header.
            mListLayout = ankoView({ SwipeRefreshLayout(it) }, theme = 0) {
                setColorSchemeColors(Color.rgb(93, 149, 232))
                mList = ankoView({ RecyclerView(it) }, theme = 0) {
                    // Turning off clipping lets rows scroll through any padding the caller adds
                    // instead of being cut at the padded edge.
                    clipToPadding = false
                    layoutManager = LinearLayoutManager(context)
                    setHasFixedSize(false)
                }
            }.lparams(width = matchParent, height = matchParent) { topMargin = dip(57) }
            // Added after the list, so the FrameLayout draws the header on top of it.
            verticalLayout {
                linearLayout {
                    imageView(R.drawable.search) {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }.lparams(width = dip(18), height = dip(18)) { rightMargin = dip(16); gravity = Gravity.CENTER_VERTICAL }
                    // Width 0 with weight 1 gives the field whatever row width is left after the
                    // 18 dp icon and its 16 dp margin.
                    mSearch = editText {
                        textSize = 16F
                        textColor = Color.rgb(52, 52, 52)
                        hintTextColor = Color.rgb(138, 138, 138)
                        hintResource = R.string.create_private_user_search_hint
                        backgroundColor = Color.TRANSPARENT
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        singleLine = true
                        // Shows a search key on the keyboard, and any editor action listener a
                        // caller attaches receives IME_ACTION_SEARCH.
                        imeOptions = EditorInfo.IME_ACTION_SEARCH
                    }.lparams(width = 0, height = wrapContent) { gravity = Gravity.CENTER_VERTICAL; weight = 1F }
                }.lparams(width = matchParent, height = dip(56)) { leftMargin = dip(24); rightMargin = dip(24) }
                view {
                    backgroundColor = Color.rgb(235, 235, 235)
                }.lparams(width = matchParent, height = dip(1))
            }
            // Fills the whole frame with no top margin, so its centred text sits in the middle of
            // the full screen, not only the list area.
            mListEmpty = textView {
                visibility = View.GONE
                textSize = 16F
                textColor = Color.rgb(100, 100, 100)
                gravity = Gravity.CENTER
                setText(R.string.empty_my_user)
            }.lparams(width = matchParent, height = matchParent)
        }
    }

    /**
     * Only the RecyclerView is toggled and its SwipeRefreshLayout stays visible, so true shows the
     * message in place of the list and false restores the list.
     */
    fun setListEmptyUI(isEmpty: Boolean) {
        when(isEmpty) {
            // empty list ui - show
            true -> { mList.visibility = View.GONE; mListEmpty.visibility = View.VISIBLE }
            // default list ui
            false -> { mList.visibility = View.VISIBLE; mListEmpty.visibility = View.GONE }
        }
    }
}
