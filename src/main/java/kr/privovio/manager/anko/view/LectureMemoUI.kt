/*
 * Builds a lecture memo screen with Anko. The screen has a 40dp header holding a back arrow, title
 * and sort control, then a pull-to-refresh list with an empty-state message, then a bottom row
 * with cancel and add-memo buttons. Each lateinit field is assigned only while createView runs, so
 * createView must be called before any field or setListEmptyUI is used, or Kotlin throws
 * UninitializedPropertyAccessException. This class sets no listeners or adapter; callers attach
 * behaviour through the public fields.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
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
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Inflates nothing from XML: every view is created in code, and references to the views that
 * callers need are kept in fields.
 */
class LectureMemoUI : AnkoComponent<Context> {

    lateinit var mHeader: View
    lateinit var mBack: ImageView
    lateinit var mTitle: TextView
    lateinit var mAddMemo: View
    lateinit var mSort: View
    lateinit var mSortImage: View
    lateinit var mSortText: TextView
    lateinit var mListLayout: SwipeRefreshLayout
    lateinit var mCancelButton: View
    lateinit var mList: RecyclerView
    /**
     * Private because its visibility is changed only through setListEmptyUI, which keeps it
     * opposite to mList.
     */
    private lateinit var mListEmpty: View

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE

            frameLayout {
                // header
                frameLayout {
                    backgroundColor = Color.WHITE

                    frameLayout {
                        backgroundColor = Color.WHITE

                        imageView {
                            setPadding(dip(14), dip(8), dip(10), dip(8))
                            // Starts fully transparent so the arrow can fade in as part of the
                            // animation below.
                            alpha = 0F
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            // Fades the arrow in over 200ms after a 400ms delay while sliding it
                            // 5dp left; the animation is started as soon as the view is built, so
                            // it plays once per createView call.
                            animate().setDuration(200).setStartDelay(400).alpha(1f).translationXBy(-dip(5).toFloat())
                                    .setInterpolator(AccelerateInterpolator()).start()
                            imageResource = R.drawable.left
                            // The 65dp width matches the title row's 65dp left margin, so the
                            // title never draws under the arrow.
                            layoutParams = FrameLayout.LayoutParams(dip(65), matchParent).apply {
                                gravity = Gravity.CENTER_VERTICAL
                            }
                        }.also {
                            mBack = it
                        }

                        //title
                        linearLayout {
                            // memo text
                            textView {
                                textColor = Color.rgb(26, 26, 26)
                                textSize = 18f
                                typeface = BaseUtil.getMediumTypeface()
                                gravity = Gravity.CENTER
                                singleLine = true
                                // Middle ellipsizing keeps both the start and end of a long title
                                // visible on one line.
                                ellipsize = TextUtils.TruncateAt.MIDDLE
                            }.lparams(wrapContent, wrapContent) {
                                gravity = Gravity.CENTER
                                // Weight 1 gives the title any spare width in the row, while the
                                // second label keeps its own wrapped width.
                                weight = 1f
                            }.also {
                                mTitle = it
                            }

                            // memo text2
                            textView {
                                textColor = Color.rgb(26, 26, 26)
                                textSize = 18f
                                gravity = Gravity.CENTER
                                typeface = BaseUtil.getMediumTypeface()
                                setText(R.string.text_input_lecture_memo_title1)
                            }.lparams(wrapContent, wrapContent) {
                                gravity = Gravity.CENTER
                                leftMargin = dip(8)
                            }
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER
                            // The 65dp left and 72dp right margins reserve room for the back arrow
                            // and the sort control, so the centred title stays clear of both.
                            leftMargin = dip(65)
                            rightMargin = dip(72)
                        }

                        // sort
                        linearLayout {
                            // Padding enlarges the touch area of the sort control beyond its 24dp
                            // icon and short label.
                            setPadding(dip(16), dip(8), dip(16), dip(8))

                            imageView {
                                imageResource = R.drawable.sorting
                            }.lparams(dip(24), dip(24)).also {
                                mSortImage = it
                            }

                            textView {
                                textColor = Color.rgb(138, 138, 138)
                                textSize = 12f
                                gravity = Gravity.CENTER
                                setText(R.string.label_desc)
                            }.lparams(wrapContent, wrapContent) {
                                gravity = Gravity.CENTER
                            }.also {
                                mSortText = it
                            }
                        }.lparams(wrapContent, matchParent) {
                            // Right gravity pins the sort control to the header's right edge,
                            // inside the 72dp kept free by the title margins.
                            gravity = Gravity.RIGHT
                        }.also {
                            mSort = it
                        }
                    }.lparams(matchParent, matchParent)
                }.lparams(matchParent, dip(40)).also {
                    mHeader = it
                }

                // empty list text
                textView {
                    // Hidden at first; it is shown only when setListEmptyUI(true) is called.
                    visibility = View.GONE
                    textSize = 16f
                    textColor = Color.rgb(138, 138, 138)
                    setText(R.string.empty_lecture_memo)
                }.lparams(matchParent, matchParent) {
                    leftMargin = dip(24)
                    // The 56dp top margin is the 40dp header plus 16dp, which lines the message up
                    // with the list's first item below the 16dp top padding.
                    topMargin = dip(56)
                }.also {
                    mListEmpty = it
                }

                verticalLayout {
                    // The list container and the swipe layout are both transparent, so the empty
                    // message drawn beneath them in the frame stays visible when the list is
                    // hidden.
                    backgroundColor = Color.TRANSPARENT

                    // A theme of 0 creates the view with the parent's context and no extra theme
                    // wrapper.
                    ankoView({ SwipeRefreshLayout(it) }, theme = 0) {
                        backgroundColor = Color.TRANSPARENT
                        setColorSchemeColors(Color.rgb(93, 149, 232))

                        ankoView({ RecyclerView(it) }, theme = 0) {
                            setPadding(0, dip(16), 0, 0)
                            // Turning clipping off lets rows scroll up through the 16dp top
                            // padding instead of being cut at it.
                            clipToPadding = false
                            layoutManager = LinearLayoutManager(context)
                            setHasFixedSize(false)
                        }.also {
                            mList = it
                        }
                    }.lparams(matchParent, 0) {
                        weight = 1f
                    }.also {
                        mListLayout = it
                    }
                }.lparams(matchParent, matchParent) {
                    // The 40dp offset places the list directly below the 40dp header, so the two
                    // frame children do not overlap.
                    topMargin = dip(40)
                }
            }.lparams(matchParent, matchParent) {
                // The 72dp bottom margin keeps the content above the button row, which takes 40dp
                // plus a 16dp bottom margin, leaving a 16dp gap.
                bottomMargin = dip(72)
            }

            // bottom buttons
            linearLayout {
                textView {
                    backgroundResource = R.drawable.button_background_grey_thin
                    textColor = Color.rgb(138, 138, 138)
                    textSize = 16f
                    typeface = BaseUtil.getDefaultTypeface()
                    gravity = Gravity.CENTER
                    setText(R.string.label_cancel)
                }.lparams(0, matchParent) {
                    weight = 1f
                    // 4.5dp on this button and 4.5dp on the next one add up to a 9dp gap between
                    // the two equally weighted buttons.
                    rightMargin = dip(4.5f)
                }.also {
                    mCancelButton = it
                }

                textView {
                    backgroundResource = R.drawable.button_background_blue_fill
                    textColor = Color.WHITE
                    textSize = 16f
                    typeface = BaseUtil.getBoldTypeface()
                    gravity = Gravity.CENTER
                    setText(R.string.user_detail_add_memo_label)
                }.lparams(0, matchParent) {
                    weight = 1f
                    leftMargin = dip(4.5f)
                }.also {
                    mAddMemo = it
                }
            }.lparams(matchParent, dip(40)) {
                leftMargin = dip(16)
                rightMargin = dip(16)
                bottomMargin = dip(16)
                // Bottom gravity anchors the row to the bottom of the outer frame, which the
                // content frame's bottom margin leaves clear.
                gravity = Gravity.BOTTOM
            }
        }
    }

    /**
     * Only the RecyclerView is hidden, not its SwipeRefreshLayout, so mListLayout stays in place
     * while the empty message shows through underneath.
     */
    fun setListEmptyUI(empty: Boolean) {
        if (empty) {
            mList.visibility = View.GONE
            mListEmpty.visibility = View.VISIBLE
        } else {
            mList.visibility = View.VISIBLE
            mListEmpty.visibility = View.GONE
        }
    }


}
