/*
 * Builds a grade-selection screen in code with Anko: a header with a back icon and title, a search
 * field, an optional strip showing the current selection, and a list with an empty-state message
 * and a confirm button laid over its bottom. The views callers need are lateinit fields assigned
 * inside createView. createView must therefore run before any of them is read or before
 * setListEmptyUI or setSelectDataList is called. setSelectDataList rebuilds the selection strip
 * from one SimpleInfo using the nested UserGradeSelectUI row, whose remove icon reports back
 * through OnItemRemoveListener.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kr.privovio.manager.R
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.util.BaseUtil

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class UserGradeUI : AnkoComponent<Context> {
    lateinit var mTitle: TextView
    lateinit var mCancel: View
    lateinit var mConfirm: View

    lateinit var mSearch: EditText

    lateinit var mList: RecyclerView
    /**
     * Only setListEmptyUI changes its visibility; it shares the list's frame, so it shows in the
     * same area the list would fill.
     */
    private lateinit var mListEmpty: View

    /**
     * Wraps the selection scroll and its divider, so hiding this one view hides both.
     */
    private lateinit var mSelectDataLayout: View
    private lateinit var mSelectScroll: ScrollView
    private lateinit var mSelectData: LinearLayout

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE

            verticalLayout {
                frameLayout {
                    backgroundColor = Color.WHITE
                    // The 5dp elevation casts a shadow from the header onto the search row below
                    // it.
                    elevation = dip(5).toFloat()

                    frameLayout {
                        backgroundColor = Color.WHITE

                        mCancel = imageView {
                            setPadding(dip(16), dip(8), dip(10), dip(8))
                            // Starting fully transparent keeps the icon hidden until the animation
                            // below fades it in over 200ms after a 400ms delay, sliding it 5dp
                            // left.
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            animate().setDuration(200).setStartDelay(400).alpha(1f).translationXBy(-dip(5).toFloat()).setInterpolator(AccelerateInterpolator()).start()
                            imageResource = R.drawable.left
                        }.lparams(dip(65), matchParent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        mTitle = textView {
                            textColor = Color.BLACK
                            textSize = 18f
                            typeface = BaseUtil.getBoldTypeface()
                            gravity = Gravity.CENTER_VERTICAL
                            setText(R.string.user_account_grade_title)
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER
                        }
                    }.lparams(matchParent, dip(40))
                }

                linearLayout {
                    imageView {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        imageResource = R.drawable.search
                    }.lparams(dip(18), dip(18)) {
                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = dip(11)
                    }

                    mSearch = editText {
                        textSize = 16f
                        textColor = Color.rgb(52, 52, 52)
                        hintTextColor = Color.rgb(138, 138, 138)
                        hintResource = R.string.user_account_grade_search
                        backgroundColor = Color.TRANSPARENT
                        // The flags capitalise each word and turn off suggestions, and
                        // IME_ACTION_SEARCH shows a search key instead of Enter.
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        singleLine = true
                        imeOptions = EditorInfo.IME_ACTION_SEARCH
                    }.lparams(0, wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                        weight = 1f
                    }
                }.lparams(matchParent, dip(56)) {
                    leftMargin = dip(19)
                    rightMargin = dip(19)
                }

                view {
                    backgroundColor = Color.rgb(235, 235, 235)
                }.lparams(matchParent, dip(1))

                mSelectDataLayout = verticalLayout {
                    // Stays hidden until setSelectDataList receives a non-null selection.
                    visibility = View.GONE

                    mSelectScroll = scrollView {
                        // With fill-viewport, the single row stretches to the scroll's height
                        // instead of staying at its wrapped height.
                        isFillViewport = true
                        isVerticalScrollBarEnabled = false

                        mSelectData = verticalLayout {
                        }.lparams(matchParent, wrapContent)
                    }

                    view {
                        backgroundColor = Color.rgb(235, 235, 235)
                    }.lparams(matchParent, dip(1))
                }

                frameLayout {
                    // Passing theme 0 builds the RecyclerView with the surrounding context,
                    // without a theme wrapper.
                    mList = ankoView({ RecyclerView(it) }, theme = 0) {
                        layoutManager = LinearLayoutManager(context)
                        setHasFixedSize(true)

                        (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
                    }.lparams(matchParent, matchParent) {
                        // 72dp is 40dp of button plus 16dp of bottom margin, plus 16dp more, so
                        // the last item can scroll clear of the overlaid button.
                        bottomMargin = dip(72)
                    }

                    mListEmpty = textView {
                        visibility = View.GONE
                        textSize = 16f
                        textColor = Color.rgb(100, 100, 100)
                        gravity = Gravity.CENTER
                        setText(R.string.empty_manager)
                    }.lparams(matchParent, matchParent)

                    mConfirm = textView {
                        backgroundResource = R.drawable.button_background_blue_fill
                        textColor = Color.WHITE
                        textSize = 16f
                        typeface = BaseUtil.getBoldTypeface()
                        gravity = Gravity.CENTER
                        setText(R.string.label_ok)
                    }.lparams(matchParent, dip(40)) {
                        gravity = Gravity.BOTTOM
                        leftMargin = dip(16)
                        rightMargin = dip(16)
                        bottomMargin = dip(16)
                    }
                }.lparams(matchParent, 0) {
                    weight = 1f
                }
            }.lparams(matchParent, matchParent)
        }
    }

    /**
     * Keeps exactly one of the list and the empty message visible, so both are never shown
     * together.
     */
    fun setListEmptyUI(isEmpty : Boolean) {
        if (isEmpty) {
            mList.visibility = View.GONE
            mListEmpty.visibility = View.VISIBLE
        } else {
            mList.visibility = View.VISIBLE
            mListEmpty.visibility = View.GONE
        }
    }

    /**
     * Clears the strip first, so it holds at most one row after each call. A null selection hides
     * the whole strip. A null ctx leaves the strip visible but empty.
     */
    fun setSelectDataList(ctx: Context?, selectData: SimpleInfo?, removeListener: UserGradeSelectUI.OnItemRemoveListener?) {
        mSelectData.removeAllViews()

        if (selectData != null) {
            mSelectDataLayout.visibility = View.VISIBLE

            ctx?.let {
                // Sets the scroll's height to 40dp, matching the row's own height, so exactly one
                // row shows.
                mSelectScroll.layoutParams.height = ctx.dip(40)

                mSelectData.addView(UserGradeSelectUI(selectData, removeListener).createView(AnkoContext.create(ctx)))
            }
        } else {
            mSelectDataLayout.visibility = View.GONE
        }
    }

    /**
     * A single selection row with the item's text and a remove icon. It stores the info and
     * listener it was given and reads them only while building its views.
     */
    class UserGradeSelectUI(private val info: SimpleInfo?, private val removeListener : OnItemRemoveListener?) : AnkoComponent<Context>  {
        interface OnItemRemoveListener {
            fun onItemRemove()
        }

        override fun createView(ui: AnkoContext<Context>): View = with(ui) {
            frameLayout {
                backgroundColor = Color.WHITE

                linearLayout {
                    textView {
                        textColor = Color.rgb(100, 174, 255)
                        textSize = 14f
                        typeface = BaseUtil.getBoldTypeface()
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                        // A null info or null data leaves the label blank.
                        text = info?.data
                    }.lparams(0, wrapContent) {
                        topMargin = dip(10)
                        rightMargin = dip(12)
                        weight = 1f
                    }

                    imageView {
                        val padding = dip(11)
                        setPadding(padding, padding, padding, padding)
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        // The click only notifies the listener; the row does not remove itself.
                        // With a null listener the icon does nothing.
                        setOnClickListener { removeListener?.onItemRemove() }
                        imageResource = R.drawable.x
                    }.lparams(dip(40), matchParent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                }.lparams(matchParent, dip(40)) {
                    // The 48dp left margin indents the label, and the 40dp icon fills the row's
                    // full height at the right.
                    leftMargin = dip(48)
                    rightMargin = dip(6)
                }

                view() {
                }.lparams(matchParent, dip(0))
            }
        }
    }
}
