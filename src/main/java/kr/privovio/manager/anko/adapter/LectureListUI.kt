/*
 * Builds one row of a lecture list in code with the Anko DSL: a white vertical container holding a
 * 56dp-high content row and a 1dp grey divider below it. createView fills every lateinit field
 * with the view it creates, so the fields can only be read after createView has run; reading one
 * earlier throws UninitializedPropertyAccessException. The content row places two small icons,
 * then a block split 2:1 between a left column (title, then date and room) and a right column
 * (name and sub-info), and then a memo icon that starts hidden.
 */
package kr.privovio.manager.anko.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Exposes its child views as public fields so code holding this object can set their text, images
 * and visibility after building the row.
 */
class LectureListUI : AnkoComponent<Context> {
    /**
     * Points to the outer white container, so it covers the divider as well as the content row.
     */
    lateinit var mContent: View
    lateinit var mType: ImageView
    lateinit var mMark: ImageView
    lateinit var mRoomName: TextView
    lateinit var mRoomSub: TextView
    lateinit var mDot1: TextView
    lateinit var mDot2: TextView
    lateinit var mDate: TextView
    lateinit var mName: TextView
    lateinit var mTitle: TextView
    lateinit var mSubinfo: TextView
    lateinit var mMemo: ImageView
    lateinit var mRoomLayout: View

    /**
     * Each call creates new views and overwrites every field, so one instance tracks only the row
     * from its latest call; the result is the outer verticalLayout, returned as the last
     * expression of the with block.
     */
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        verticalLayout {
            backgroundColor = Color.WHITE
            mContent = this
            linearLayout {
                // No image is set here, so this 24dp slot stays empty until something assigns a
                // drawable to mType.
                mType = imageView().lparams(dip(24), dip(24)) {
                    gravity = Gravity.CENTER_VERTICAL
                    rightMargin = dip(8)
                }
                // Starts with the default calendar mark at 10dp square; the 8dp right margin
                // matches the type icon's spacing.
                mMark = imageView() {
                    imageResource = R.drawable.calendar_mark_default
                }.lparams(dip(10), dip(10)) {
                    gravity = Gravity.CENTER_VERTICAL
                    rightMargin = dip(8)
                }

                // Both columns have width 0 with weights 4 and 2, so they share the width left
                // after the fixed-size memo icon in a 2:1 ratio. For example, 270px free gives
                // 180px to the left column and 90px to the right.
                linearLayout {
                    verticalLayout {
                        mTitle = textView() {
                            ellipsize = TextUtils.TruncateAt.END
                            singleLine = true
                            textSize = 14f
                        }.lparams(matchParent, wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                            bottomMargin = dip(4)
                        }

                        linearLayout {
                            mDate = textView() {
                                ellipsize = TextUtils.TruncateAt.END
                                singleLine = true
                                textSize = 16f
                                typeface = BaseUtil.boldTypeface
                            }.lparams(wrapContent, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            // In this FrameLayout the two dots and the room text overlap: the
                            // first dot sits at the start, the room text is centered with 10dp
                            // margins so it clears both dots, and the second dot sits at the end.
                            // The frame's weight of 1 gives it the space left after mDate.
                            mRoomLayout = frameLayout {
                                mDot1 = textView() {
                                    textSize = 14f
                                    setText(R.string.label_dot)
                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                linearLayout {
                                    mRoomName = textView() {
                                        ellipsize = TextUtils.TruncateAt.END
                                        singleLine = true
                                        textSize = 14f
                                    }.lparams(wrapContent, wrapContent) {
                                        weight = 1f
                                        gravity = Gravity.CENTER_VERTICAL
                                    }
                                    // Shows a fixed string resource after the room name, not data
                                    // from the row.
                                    mRoomSub = textView() {
                                        textSize = 14f
                                        setText(R.string.label_room_space)
                                    }.lparams(wrapContent, wrapContent) {
                                        gravity = Gravity.CENTER_VERTICAL
                                    }
                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER
                                    leftMargin = dip(10)
                                    rightMargin = dip(10)
                                }

                                mDot2 = textView() {
                                    textSize = 14f
                                    setText(R.string.label_dot)
                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL or Gravity.END
                                }
                            }.lparams(wrapContent, wrapContent) {
                                weight = 1f
                                topMargin = dip(2)
                                gravity = Gravity.CENTER
                            }

                        }.lparams(matchParent, wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }.lparams(0, wrapContent) {
                        weight = 4f
                    }

                    verticalLayout {
                        mName = textView() {
                            // Middle truncation keeps both the start and the end of a long name
                            // visible, unlike the title and date, which cut off at the end.
                            ellipsize = TextUtils.TruncateAt.MIDDLE
                            singleLine = true
                            textSize = 14f
                        }.lparams(matchParent, wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                            bottomMargin = dip(6)
                        }
                        // Unlike the other single-line texts, no ellipsize mode is set here.
                        mSubinfo = textView() {
                            singleLine = true
                            textSize = 14f
                        }.lparams(matchParent, wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }.lparams(0, wrapContent) {
                        weight = 2f
                    }
                    // GONE means the icon takes no space until it is made visible, and the color
                    // filter tints the memo drawable a fixed blue.
                    mMemo = imageView() {
                        imageResource = R.drawable.memo
                        visibility = View.GONE
                        setColorFilter(Color.rgb(100, 174, 255))
                    }.lparams(dip(18), dip(18)) {
                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = dip(14)
                    }
                }.lparams(matchParent, wrapContent) {
                    gravity = Gravity.CENTER_VERTICAL
                }
            }.lparams(matchParent, dip(56)) {
                // The content row is 56dp plus 8dp top and bottom margins, so with the divider the
                // whole item is 73dp tall.
                setMargins(dip(16), dip(8), dip(16), dip(8))
            }

            // This 1dp light-grey view spans the full width and acts as the separator between
            // rows.
            view {
                backgroundColor = Color.rgb(235, 235, 235)
            }.lparams(matchParent, dip(1))
        }

    }
}
