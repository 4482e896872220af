/*
 * Builds a memo list screen with Anko's DSL: a FrameLayout that stacks an empty-state message, a
 * pull-to-refresh RecyclerView, and a white header row holding a sort control and an add button.
 * createView must run before any other member is used, because it is what assigns every lateinit
 * view field, and reading one earlier throws UninitializedPropertyAccessException. Callers then
 * reach the built views through these fields and call setListEmptyUI to switch between the list
 * and the empty message.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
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
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class UserMemoUI : AnkoComponent<Context> {

    lateinit var mList: RecyclerView
    /**
     * Private, so it is changed only through setListEmptyUI.
     */
    private lateinit var mListEmpty: View
    lateinit var mListLayout: SwipeRefreshLayout
    lateinit var mAddMemo: View
    lateinit var mHeader: View
    lateinit var mSort: View
    lateinit var mSortText: TextView
    lateinit var mSortImage: View

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        return@with frameLayout {
            // A FrameLayout draws its children in the order they are added, so this message sits
            // underneath the list and the header. It starts hidden, and its 66dp top margin puts
            // it below the header's 60dp band.
            textView(R.string.empty_memo) {
                visibility = View.GONE
                textSize = 14f
                textColor = Color.rgb(138, 138, 138)
            }.lparams(matchParent, matchParent) {
                leftMargin = dip(24)
                topMargin = dip(66)
            }.apply {
                mListEmpty = this
            }

            // The 60dp top margin equals the header row's 12dp top margin plus its 48dp height, so
            // the list starts below the header instead of under it.
            verticalLayout {
                ankoView(::SwipeRefreshLayout, 0) {
                    setColorSchemeColors(Color.rgb(93, 149, 232))
                    ankoView(::RecyclerView, 0) {
                        setPadding(0, dip(8), 0, 0)
                        // With clipping off, rows scroll through the 8dp top padding rather than
                        // being cut at its edge.
                        clipToPadding = false
                        layoutManager = LinearLayoutManager(context)
                        setHasFixedSize(false)
                    }.apply {
                        mList = this
                    }
                }.lparams(matchParent, 0) {
                    weight = 1f
                }.apply {
                    mListLayout = this
                }
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(60)
            }

            // The header is added last, so the FrameLayout draws it on top of the list. The white
            // background hides any rows that pass beneath it.
            verticalLayout {
                backgroundColor = Color.WHITE

                linearLayout {
                    linearLayout {
                        padding = dip(12)
                        imageView(R.drawable.sorting) {
                        }.lparams(dip(24), dip(24)) {
                        }.apply {
                            mSortImage = this
                        }
                        textView(R.string.label_desc) {
                            textColor = Color.rgb(138, 138, 138)
                            textSize = 14f
                            gravity = Gravity.CENTER
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER
                        }.apply {
                            mSortText = this
                        }
                    }.lparams(wrapContent, matchParent) {
                        leftMargin = dip(4)
                    }.apply {
                        mSort = this
                    }
                    // This zero-size weighted view takes up the row's free width, which pushes the
                    // add button to the right end.
                    view {
                    }.lparams(0, 0) {
                        weight = 1f
                    }
                    textView(R.string.user_detail_add_memo_label) {
                        backgroundResource = R.drawable.button_background_blue_fill
                        textSize = 14f
                        textColor = Color.WHITE
                        gravity = Gravity.CENTER
                    }.lparams(dip(72), dip(24)) {
                        gravity = Gravity.CENTER_VERTICAL
                    }.apply {
                        mAddMemo = this
                    }
                }.lparams(matchParent, dip(48)) {
                    rightMargin = dip(16)
                    topMargin = dip(12)
                }
            }.lparams(matchParent, wrapContent) {
            }.apply {
                mHeader = this
            }
        }
    }

    /**
     * Exactly one of the list and the message is visible after each call. Only the RecyclerView is
     * hidden, and its SwipeRefreshLayout parent stays visible.
     */
    fun setListEmptyUI(isEmpty: Boolean) {
        if (isEmpty) {
            mList.visibility = View.GONE
            mListEmpty.visibility = View.VISIBLE
        } else {
            mList.visibility = View.VISIBLE
            mListEmpty.visibility = View.GONE
        }
    }
}
