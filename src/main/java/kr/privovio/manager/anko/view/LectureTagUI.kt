/*
 * Builds, with Anko, a tag-picking screen: a header with an animated back icon and a title, a
 * search field, a hidden block listing selected tags, and a list area that holds an empty-state
 * message and a confirm button laid over its bottom. createView must run first, because it assigns
 * every lateinit view that the public fields and both setters use. The caller then attaches
 * listeners and an adapter to the public views, and drives state through setListEmptyUI and
 * setSelectTag. setSelectTag rebuilds the selected-tag block on every call, inflating one nested
 * LectureSelectTagUI row per SimpleInfo, and each row's remove icon hands its SimpleInfo to the
 * listener.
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
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.editText
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class LectureTagUI : AnkoComponent<Context> {

    /**
     * These public views are assigned only inside createView, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mCancel: View
    lateinit var mConfirm: View
    lateinit var mList: RecyclerView
    lateinit var mSearch: EditText
    private lateinit var mListEmpty: View

    private lateinit var mSelectTagLayout : View
    private lateinit var mSelectTag: LinearLayout
    private lateinit var mSelectScroll: ScrollView

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {

        frameLayout {  // UI

            backgroundColor = Color.WHITE

            verticalLayout {

                frameLayout {

                    backgroundColor = Color.WHITE
                    elevation = dip(5).toFloat()

                    frameLayout {

                        backgroundColor = Color.WHITE

                        mCancel = imageView {

                            setPadding(dip(16), dip(8), dip(10), dip(8))

                            // The icon starts fully transparent so it cannot be seen before the
                            // animation below fades it in.
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            // Waits 400 ms, then over 200 ms fades the icon to opaque while moving
                            // it 5dp left from its laid-out position.
                            animate()
                                    .setDuration(200)
                                    .setStartDelay(400)
                                    .alpha(1f)
                                    .translationXBy(-dip(5).toFloat())
                                    .setInterpolator(AccelerateInterpolator())
                                    .start()

                            setImageResource(R.drawable.left)

                        }.lparams(dip(65), matchParent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        textView {
                            setTextColor(Color.BLACK)
                            textSize = 18f
                            typeface = BaseUtil.boldTypeface
                            gravity = Gravity.CENTER_VERTICAL
                            setText(R.string.group_tag_label)
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER
                        }

                    }.lparams(matchParent, dip(40))

                }

                linearLayout {  // 검색창

                    imageView {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        setImageResource(R.drawable.search)
                    }.lparams(dip(18), dip(18)) {
                        rightMargin = dip(11)
                        gravity = Gravity.CENTER_VERTICAL
                    }

                    mSearch = editText {

                        textSize = 16f
                        setTextColor(Color.rgb(52, 52, 52))
                        setHintTextColor(Color.rgb(138, 138, 138))
                        setHint(R.string.group_tag_search_hint)

                        backgroundColor = Color.TRANSPARENT
                        // Plain single-line text that capitalizes words and shows no suggestions;
                        // IME_ACTION_SEARCH gives the keyboard a search key, whose action the
                        // caller handles through mSearch.
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                        setSingleLine(true)
                        imeOptions = EditorInfo.IME_ACTION_SEARCH

                    }.lparams(0, wrapContent) {
                        weight = 1f
                        gravity = Gravity.CENTER_VERTICAL
                    }

                }.lparams(matchParent, dip(56)) {
                    leftMargin = dip(19)
                    rightMargin = dip(19)
                }

                view {
                    backgroundColor = Color.rgb(235, 235, 235)
                }.lparams(matchParent, dip(1))

                // Starts GONE and is shown only when setSelectTag gets a non-empty list.
                mSelectTagLayout = verticalLayout {

                    visibility = View.GONE

                    mSelectScroll = scrollView {

                        // Stretches the tag column to the scroll view's height, which setSelectTag
                        // sets by hand.
                        isFillViewport = true
                        isVerticalScrollBarEnabled = false

                        mSelectTag = linearLayout {
                            orientation = LinearLayout.VERTICAL
                        }.lparams(matchParent, wrapContent)

                    }

                    view {
                        backgroundColor = Color.rgb(235, 235, 235)
                    }.lparams(matchParent, dip(1))

                }

                frameLayout {

                    mList = ankoView({ RecyclerView(it) }, theme = 0) {

                        layoutManager = LinearLayoutManager(context)
                        setHasFixedSize(true)
                        (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

                    }.lparams(matchParent, matchParent) {
                        // 72dp is the confirm button's 40dp height plus its 16dp bottom margin
                        // plus a 16dp gap, so the last row is not hidden under the button.
                        bottomMargin = dip(72)
                    }

                    // Fills the same space as the list; setListEmptyUI shows exactly one of the
                    // two.
                    mListEmpty = textView {
                        visibility = View.GONE
                        textSize = 16f
                        setTextColor(Color.rgb(100, 100, 100))
                        gravity = Gravity.CENTER
                        setText(R.string.empty_tag)
                    }.lparams(matchParent, matchParent)

                    // Added after the list in the same FrameLayout, so it is drawn on top of the
                    // list at the bottom edge.
                    mConfirm = textView {

                        backgroundResource = R.drawable.button_background_blue_fill
                        setTextColor(Color.WHITE)
                        textSize = 16f
                        typeface = BaseUtil.boldTypeface
                        gravity = Gravity.CENTER
                        setText(R.string.label_ok)

                    }.lparams(matchParent, dip(40)) {
                        gravity = Gravity.BOTTOM
                        leftMargin = dip(16)
                        rightMargin = dip(16)
                        bottomMargin = dip(16)
                    }

                }.lparams(matchParent, 0) { weight = 1f }

            }.lparams(matchParent, matchParent)

        }

    }

    /**
     * Swaps visibility between the list and the empty-state text; it does not check the adapter,
     * so the caller decides what counts as empty.
     */
    fun setListEmptyUI(isEmpty: Boolean) {

        if (isEmpty) {
            mList.visibility = View.GONE
            mListEmpty.visibility = View.VISIBLE
        }
        else {
            mList.visibility = View.VISIBLE
            mListEmpty.visibility = View.GONE
        }

    }

    fun setSelectTag(contex: Context?, selectTags: ArrayList<SimpleInfo>, removeListener: LectureSelectTagUI.OnItemRemoveListener?) {

        // Visibility follows the list even when contex is null, so a non-empty list with a null
        // context shows the block with its rows cleared.
        if (!selectTags.isEmpty()) {
            mSelectTagLayout.visibility = View.VISIBLE
        }
        else {
            mSelectTagLayout.visibility = View.GONE
        }

        // Clears old rows first, so each call fully replaces the block's content instead of adding
        // to it.
        mSelectTag.removeAllViews()
        if (contex != null) {

            // Each row is 40dp tall. Up to four tags fit exactly, for example 3 tags give 120dp.
            // Five or more are capped at 180dp, four and a half rows, so the rest scroll and the
            // half row hints that there is more.
            if (selectTags.size > 4) {
                mSelectScroll.layoutParams.height = contex.dip(180)
            }
            else {
                mSelectScroll.layoutParams.height = contex.dip(40) * selectTags.size
            }

            for (info in selectTags) {
                // A fresh AnkoContext is created for each row, and the returned view is added to
                // the column in list order.
                mSelectTag.addView(LectureSelectTagUI(info, removeListener).createView(AnkoContext.Companion.create(contex)))
                // Posting runs the scroll after the new rows are laid out, so the view lands on
                // the last tag. The post is queued once per tag, and every queued call has the
                // same effect.
                mSelectScroll.post {
                    mSelectScroll.fullScroll(ScrollView.FOCUS_DOWN)
                }
            }

        }

    }

    /**
     * Builds one selected-tag row: the tag text in blue with an end ellipsis, and a remove icon on
     * the right.
     */
    class LectureSelectTagUI(private val info: SimpleInfo, private val removeListener: OnItemRemoveListener?) : AnkoComponent<Context> {

        override fun createView(ui: AnkoContext<Context>): View = with(ui) {

            frameLayout {

                backgroundColor = Color.WHITE

                linearLayout {

                    textView {
                        setTextColor(Color.rgb(100, 174, 255))
                        textSize = 14f
                        typeface = BaseUtil.boldTypeface
                        setSingleLine(true)
                        ellipsize = TextUtils.TruncateAt.END
                        // SimpleInfo.data is shown as the label; long values are cut to one line
                        // with an ellipsis.
                        text = info.data
                    }.lparams(0, wrapContent) {
                        topMargin = dip(10)
                        rightMargin = dip(12)
                        weight = 1f
                    }

                    imageView {
                        setPadding(dip(11), dip(11), dip(11), dip(11))
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        // Only reports the tap: the row stays until setSelectTag is called again
                        // with a list that leaves this tag out; a null listener makes the tap do
                        // nothing.
                        setOnClickListener { removeListener?.onItemRemove(info) }
                        setImageResource(R.drawable.x)
                    }.lparams(dip(40), matchParent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }

                }.lparams(matchParent, dip(40)) {
                    // The 48dp left inset puts the tag text at about the same position as the
                    // search text above it.
                    leftMargin = dip(48)
                    rightMargin = dip(6)
                }

                view {
                }.lparams(matchParent, dip(0))

            }

        }

        /**
         * Lets the screen's owner receive the SimpleInfo of the row whose remove icon was tapped.
         */
        interface OnItemRemoveListener {
            fun onItemRemove(data: SimpleInfo)
        }

    }

}
