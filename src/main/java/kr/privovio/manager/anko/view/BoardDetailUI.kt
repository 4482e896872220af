/*
 * Builds a post detail screen with the Anko DSL and keeps handles to its views so callers can fill
 * and wire them. createView stacks three layers in one frame: a scrolling body (up to three image
 * thumbnails, title, author row, delete and edit labels, content, a count band and the comment
 * list), a 40dp header with a back arrow and title, and a comment input bar pinned to the bottom.
 * Each lateinit field is assigned during createView, so createView must run before those fields or
 * setCommentList are used. setCommentList rebuilds the comment rows from CommentUI, and
 * setImageClickListener makes each thumbnail open a zoomable slider dialog.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.kodmap.app.library.PopopDialogBuilder
import kr.privovio.manager.R
import kr.privovio.manager.data.CommentInfo
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.*

class BoardDetailUI: AnkoComponent<Context> {

    // Builds one comment row; whether its delete and edit labels show is decided once, at build
    // time, from the viewer's userId, the author's id and the two permission flags.
    class CommentUI (
            private val info: CommentInfo,
            private val userId: Int?,
            private val isMyModify: Boolean,
            private val isDelete: Boolean,
            private val listener: OnCommentMenuListener?): AnkoComponent<Context> {

        /**
         * Lays out a name line, the formatted date, the comment text and a 1dp divider in a white,
         * full-width frame.
         */
        override fun createView(ui: AnkoContext<Context>): View = with(ui) {
            frameLayout {
                backgroundColor = Color.WHITE
                layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)

                verticalLayout {

                    linearLayout {
                        textView(info.userName) {
                            setTextColor(Color.rgb(52, 52, 52))
                            textSize = 14f
                            setSingleLine(true)
                            ellipsize = TextUtils.TruncateAt.END
                            typeface = BaseUtil.boldTypeface
                        }.lparams(wrapContent, wrapContent) { rightMargin = dip(4) }


                        // Zero width with weight 1 lets this label take all leftover width, which
                        // pushes the delete and edit labels to the right edge; the bold name
                        // before it stays single-line and is cut with an ellipsis.
                        textView(info.userNameSub) {
                            textSize = 14f
                            setTextColor(Color.rgb(100, 100, 100))
                        }.lparams(0, wrapContent) { weight = 1f; gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(4) }

                        textView {
                            // For the comment's own author, visibility follows isMyModify; for
                            // anyone else it follows isDelete. For example, userId 7 on a comment
                            // by 7 with isMyModify false and isDelete true gives GONE, while
                            // userId 3 on the same comment gives VISIBLE. A null userId compared
                            // with a non-null author id goes to the isDelete branch.
                            visibility = if (if (userId == info.userId) isMyModify else isDelete) View.VISIBLE else View.GONE
                            textSize = 14f
                            typeface = BaseUtil.boldTypeface
                            setTextColor(Color.rgb(100, 100, 100))
                            // The listener is optional; with null, the tap does nothing.
                            setOnClickListener { listener?.onItemDelete(info) }
                            setText(R.string.label_delete)

                        }
                        textView {
                            // Edit shows only when the viewer is the author and isMyModify is
                            // true; isDelete has no effect here. An author with isMyModify true
                            // therefore sees both delete and edit.
                            visibility = if (userId == info.userId && isMyModify) { View.VISIBLE } else { View.GONE }
                            textSize = 14f
                            typeface = BaseUtil.boldTypeface
                            setTextColor(Color.rgb(100, 174, 255))
                            setOnClickListener { listener?.onItemEdit(info) }
                            setText(R.string.label_edit_short)

                        }.lparams(wrapContent, wrapContent) { leftMargin = dip(16) }
                    }.lparams(matchParent, wrapContent) { topMargin = dip(8); leftMargin = dip(16); rightMargin = dip(16) }


                    // The date is rendered through BaseUtil with a year-month-day hour:minute
                    // pattern.
                    textView(BaseUtil.getDateFormatString(info.date, "yyyy. MM. dd. HH:mm")) {
                        setTextColor(Color.rgb(100, 100, 100))
                        textSize = 12f
                    }.lparams(wrapContent, wrapContent) { topMargin = dip(8); bottomMargin = dip(8); leftMargin = dip(16); rightMargin = dip(16) }


                    textView(info.contents) {
                        setTextColor(Color.rgb(52, 52, 52))
                        textSize = 14f
                    }.lparams(wrapContent, wrapContent) { bottomMargin = dip(8); leftMargin = dip(16); rightMargin = dip(16) }


                    // A hairline in black at alpha 40 of 255 separates this row from the next one
                    // in the list.
                    view {
                        backgroundColor = Color.argb(40, 0x00, 0x00, 0x00)
                    }.lparams(matchParent, dip(1))
                }
            }
        }

        /**
         * Both callbacks receive the same CommentInfo object the row was built from, so the
         * handler knows which comment was tapped.
         */
        interface OnCommentMenuListener {
            fun onItemDelete(data: CommentInfo)

            fun onItemEdit(data: CommentInfo)
        }
    }


    // createView appends three thumbnails here, in order; the list position later becomes the
    // start index of the slider dialog.
    var mImages = ArrayList<ImageView>()

    // This and the fields below are assigned only inside createView; reading any of them earlier
    // throws UninitializedPropertyAccessException.
    lateinit var mTitle:               TextView

    lateinit var mContentTitle:         TextView
    lateinit var mContent:              TextView

    lateinit var mProfile:              ImageView

    lateinit var mName:                 TextView
    lateinit var mNameSub:              TextView
    lateinit var mDate:                 TextView

    lateinit var mEdit:                 TextView
    lateinit var mDelete:               TextView

    lateinit var mCommentLayout:        LinearLayout

    // Kept private: rows are only added and removed through setCommentList.
    private lateinit var mCommentListLayout:   LinearLayout
    lateinit var mComment:              EditText
    lateinit var mSave:                 TextView

    lateinit var mImageLayout:          View

    lateinit var mCount:                TextView

    lateinit var mMenuLayout:           View

    lateinit var mCountDivide:          View

    lateinit var mContentScroll:        ScrollView

    lateinit var mBack:                 ImageView

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE

            // The 40dp top margin matches the 40dp header frame declared later, which the parent
            // frame draws on top, so the body starts just below it.
            scrollView {
                isFillViewport = true
                isVerticalScrollBarEnabled = false
                // Bottom padding lets the last comment scroll clear of the input bar that is drawn
                // over the bottom of the same frame.
                bottomPadding = dip(59)

                verticalLayout {

                    linearLayout {
                        // The image row starts hidden; callers show it through mImageLayout when
                        // the post has images.
                        visibility = View.GONE

                        for (i in 0 until 3) {
                            mImages.add(imageView {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                            }.lparams(dip(72), dip(72)) {
                                // Only the middle thumbnail gets 24dp side margins, so three 72dp
                                // images make a 264dp row (3 × 72 + 2 × 24), centred horizontally.
                                if (i == 1) {
                                    leftMargin = dip(24)
                                    rightMargin = dip(24)
                                }
                            })
                        }
                    }.lparams(wrapContent, wrapContent) { topMargin = dip(24); gravity = Gravity.CENTER_HORIZONTAL; bottomMargin = dip(16) }.apply {
                        mImageLayout = this
                    }


                    textView {
                        textSize = 16f
                        typeface = BaseUtil.boldTypeface
                        setTextColor(Color.rgb(52, 58, 64))
                    }.lparams(matchParent, wrapContent) { margin = dip(16) }.apply {
                        mContentTitle = this
                    }


                    view {
                        backgroundColor = Color.argb(40, 0x00, 0x00, 0x00)
                    }.lparams(matchParent, dip(1))


                    linearLayout {
                        imageView {
                            scaleType = ImageView.ScaleType.CENTER_INSIDE

                            BaseUtil.setProfileImage(context, this, null)
                        }.lparams(dip(32), dip(32)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(8) }.apply {
                            mProfile = this
                        }

                        textView {
                            textSize = 14f
                            typeface = BaseUtil.boldTypeface
                            setTextColor(Color.rgb(100, 100, 100))
                        }.lparams(wrapContent, wrapContent) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(4) }.apply {
                            mName = this
                        }


                        textView {
                            textSize = 14f
                            setTextColor(Color.rgb(100, 100, 100))
                        }.lparams(0, wrapContent) { weight = 1f; gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(4) }.apply {
                            mNameSub = this
                        }

                        textView {
                            textSize = 12f
                            setTextColor(Color.rgb(100, 100, 100))
                        }.lparams(wrapContent, wrapContent) { gravity = Gravity.CENTER_VERTICAL }.apply {
                            mDate = this
                        }
                    }.lparams(matchParent, wrapContent) { topMargin = dip(8); leftMargin = dip(16); rightMargin = dip(16) }


                    linearLayout {
                        // An empty view with weight 1 fills the row so the delete and edit labels
                        // sit at the right edge.
                        view().lparams(0, 0) { weight = 1f }

                        // These labels get no click handlers here; callers attach them through
                        // mDelete and mEdit and toggle the whole row through mMenuLayout.
                        textView(R.string.label_delete) {
                            textSize = 14f
                            typeface = BaseUtil.boldTypeface
                            setTextColor(Color.rgb(100, 100, 100))
                        }.apply {
                            mDelete = this
                        }

                        textView(R.string.label_edit_short) {
                            textSize = 14f
                            typeface = BaseUtil.boldTypeface
                            setTextColor(Color.rgb(100, 174, 255))
                        }.lparams(wrapContent, wrapContent) { leftMargin = dip(16) }.apply {
                            mEdit = this
                        }
                    }.lparams(matchParent, wrapContent) { topMargin = dip(6); rightMargin = dip(16) }.apply {
                        mMenuLayout = this
                    }


                    view {
                        backgroundColor = Color.argb(40, 0x00, 0x00, 0x00)
                    }.lparams(matchParent, dip(1)) { topMargin = dip(8) }


                    textView {
                        textSize = 16f
                        setTextColor(Color.rgb(52, 58, 64))
                    }.lparams(matchParent, wrapContent) { topMargin = dip(16); bottomMargin = dip(33); leftMargin = dip(16); rightMargin = dip(16) }.apply {
                        mContent = this
                    }


                    view {
                        backgroundColor = Color.BLACK
                    }.lparams(matchParent, dip(1)).apply {
                        mCountDivide = this
                    }


                    // A grey band above the comment list; its text is left for callers to set
                    // through mCount.
                    textView {
                        leftPadding = dip(16)
                        topPadding = dip(12)
                        bottomPadding = dip(12)

                        backgroundColor = Color.rgb(235, 235, 235)
                        textSize = 14f
                        setTextColor(Color.rgb(52, 52, 52))
                        typeface = BaseUtil.boldTypeface
                        gravity = Gravity.CENTER_VERTICAL
                    }.lparams(matchParent, wrapContent).apply {
                        mCount = this
                    }
                    // Holds the CommentUI rows that setCommentList builds.
                    verticalLayout {
                        mCommentListLayout = this
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, matchParent)
            }.lparams(matchParent, matchParent) { topMargin = dip(40) }.apply {
                mContentScroll = this
            }


            frameLayout {
                imageView {
                    padding = dip(10)
                    leftPadding = dip(16)

                    imageResource = R.drawable.back_arrow

                    // The back arrow starts fully transparent and is revealed by the animation
                    // below.
                    alpha = 0f
                    scaleType = ImageView.ScaleType.CENTER_INSIDE

                    // After a 400ms delay (200 × 2) it fades in over 200ms while sliding 5dp to
                    // the left, with an accelerating curve.
                    animate().setDuration(200).setStartDelay(200 * 2).alpha(1f).translationXBy(-dip(5).toFloat()).setInterpolator(AccelerateInterpolator()).start()
                }.lparams(dip(50), matchParent) { gravity = Gravity.CENTER_VERTICAL }.apply {
                    mBack = this
                }


                textView {
                    setTextColor(Color.rgb(26, 26, 26))
                    textSize = 18f
                    typeface = BaseUtil.boldTypeface
                }.lparams(wrapContent, wrapContent) { gravity = Gravity.CENTER }.apply {
                    mTitle = this
                }
            }.lparams(matchParent, dip(40))


            // Bottom gravity pins this bar to the bottom of the frame, above the scrolling body.
            verticalLayout {
                view {
                    backgroundColor = Color.argb(40, 0x00, 0x00, 0x00)
                }.lparams(matchParent, dip(1))


                linearLayout {
                    backgroundColor = Color.WHITE
                    editText {
                        // Zero padding and a null background remove the EditText's default insets
                        // and underline, so only the layout margins space it.
                        padding = dip(0)

                        textSize = 16f
                        background = null

                        hintResource = R.string.board_comment_hint_label
                        setHintTextColor(Color.rgb(138, 138, 138))

                        setTextColor(Color.rgb(52, 52, 52))
                        // Multi-line input grows to at most three visible lines before it scrolls.
                        maxLines = 3
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        ellipsize = TextUtils.TruncateAt.END

                    }.lparams(0, wrapContent) { gravity = Gravity.CENTER_VERTICAL; leftMargin = dip(16); weight = 1f; topMargin = dip(16); bottomMargin = dip(16) }.apply {
                        mComment = this
                    }


                    textView(R.string.label_save) {
                        textSize = 14f
                        backgroundResource = R.drawable.button_background_dkgrey_fill
                        setTextColor(Color.rgb(255, 255, 255))
                        gravity = Gravity.CENTER
                    }.lparams(dip(68), dip(26)) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16); leftMargin = dip(16) }.apply {
                        mSave = this
                    }
                }.lparams(matchParent, 0) { weight = 1f }
            }.lparams(matchParent, wrapContent) { gravity = Gravity.BOTTOM }.apply {
                mCommentLayout = this
            }
        }
    }

    // Sets a click handler on each of the three thumbnails that captures its own index. If
    // createView has not run, mImages is empty and nothing is set. A tap with an empty datas list
    // does nothing; otherwise it opens a zoomable slider dialog over datas that starts at the
    // tapped index, so tapping the second thumbnail starts at datas[1].
    fun setImageClickListener(ctx: Context, datas: List<String>) {
        for ((index, view) in mImages.withIndex()) {
            view.setOnClickListener {
                if (datas.isNotEmpty()) {
                    PopopDialogBuilder(ctx)
                            .setList(datas, index)
                            .setDialogBackgroundColor(R.color.color_dialog_bg)
                            .setCloseDrawable(R.drawable.circle_x)
                            .setSliderImageScaleType(ImageView.ScaleType.FIT_CENTER)
                            .setSelectorIndicator(R.drawable.sample_indicator_selector)
                            .showThumbSlider(false)
                            .setIsZoomable(true)
                            .build()
                            .show()
                }
            }
        }
    }

    // Replaces the whole comment list each call: the container is hidden when datas is empty and
    // shown otherwise, every old row is removed, and one CommentUI row per item is added in list
    // order. For example, three comments give three rows, and a later call with an empty list
    // leaves none and hides the container. Every row gets the same userId, permission flags and
    // listener.
    fun setCommentList(contex: Context, userId: Int?, isModify: Boolean, isDelete: Boolean, datas: ArrayList<CommentInfo>, menuListener: CommentUI.OnCommentMenuListener?, isScrollDown: Boolean) {
        if (datas.isNotEmpty()) {
            mCommentListLayout.visibility = View.VISIBLE

        } else {
            mCommentListLayout.visibility = View.GONE
        }

        mCommentListLayout.removeAllViews()

        for(i in datas) {
            // Each row is built in a fresh AnkoContext that is not attached to a parent, and the
            // returned view is then added here.
            mCommentListLayout.addView(CommentUI(i, userId, isModify, isDelete, menuListener).createView(AnkoContext.create(contex, false)))
        }

        // The scroll to the bottom is posted so that it runs after the new rows have been laid
        // out; scrolling at once would use the old content height.
        if (isScrollDown) {
            mContentScroll.post { mContentScroll.fullScroll(ScrollView.FOCUS_DOWN) }
        }
    }
}
