/*
 * Builds one row of a board list with Anko's layout DSL: a bold title with a small notification
 * mark beside it, then a line showing user, time, a comment label and a comment count, with a thin
 * divider under it all. Each lateinit field is assigned only while createView builds its view, so
 * createView must run before any field is read. After that, a caller fills in or hides parts of
 * the row through these fields. Every call builds a new tree and overwrites the fields, so they
 * point only at the latest tree.
 */
package kr.privovio.manager.anko.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.textColor
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.backgroundColor

class BoardListUI : AnkoComponent<Context> {
    lateinit var mContent : View
    lateinit var mTitleLayout : LinearLayout
    lateinit var mMark : View
    lateinit var mTitle : TextView
    lateinit var mUser : TextView
    lateinit var mTime : TextView
    lateinit var mComment : TextView
    lateinit var mCommentCount : TextView
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        verticalLayout {
            // This outer layout is also the value createView returns, so mContent and the returned
            // root are the same view.
            mContent = this
            // The root gets its layout params here because no enclosing lparams call applies to
            // it.
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            // A frame lets the divider sit on top of the row's content and be pinned to the bottom
            // edge of the same area.
            frameLayout {
                verticalLayout {
                    linearLayout {
                        mTitleLayout = this
                        textView {
                            mTitle = this
                            textSize = 14f
                            textColor = Color.rgb(52,58,64)
                            maxLines = 2
                            ellipsize = TextUtils.TruncateAt.END
                            typeface = BaseUtil.boldTypeface
                            // Width 0 with weight 1 gives the title all space left after the mark,
                            // so a long title wraps to two lines and ellipsizes instead of pushing
                            // the mark out of the row.
                            lparams(width = 0, height = wrapContent){
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                            }
                        }
                        imageView {
                            mMark = this
                            setImageResource(R.drawable.notification_mark)
                            // The mark takes a fixed 8dp square plus an 8dp gap after the title,
                            // so 16dp of the title row is always reserved for it.
                            lparams(width = dip(8), height = dip(8)){
                                gravity  = Gravity.CENTER_VERTICAL
                                leftMargin = dip(8)
                                topMargin = dip(1)
                            }
                        }
                    }.lparams(width = matchParent, height = wrapContent) {
                        bottomMargin = dip(8)
                    }
                    linearLayout {
                        textView {
                            mUser = this
                            textSize = 12f
                            textColor = Color.rgb(100,100,100)
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                            lparams(width = wrapContent, height = wrapContent){
                                rightMargin = dip(24)
                                gravity = Gravity.CENTER_VERTICAL
                            }
                        }
                        textView {
                            mTime = this
                            textSize = 12f
                            textColor = Color.rgb(100,100,100)
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                            // Width 0 with weight 1 lets the time absorb the spare width, which
                            // pushes the comment label and count to the right end of the line.
                            lparams(width = 0, height = wrapContent){
                                weight = 1f
                                gravity = Gravity.CENTER_VERTICAL
                            }
                        }
                        textView {
                            mComment = this
                            textSize = 12f
                            textColor = Color.rgb(100,100,100)
                            singleLine = true
                            setText(R.string.board_list_comment_label)
                            lparams(){
                                gravity = Gravity.CENTER_VERTICAL
                            }
                        }
                        textView {
                            mCommentCount = this
                            textSize = 12f
                            textColor = Color.rgb(100,100,100)
                            singleLine = true
                            text = "999"
                            // The fixed 40dp width keeps the label in the same place whether the
                            // count has one digit or three.
                            lparams(width = dip(40), height = wrapContent) {
                                leftMargin = dip(4)
                                rightMargin = dip(7)
                                gravity = Gravity.CENTER_VERTICAL
                            }
                        }
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, wrapContent){
                    // These margins inset the text 16dp on each side; the 17dp bottom margin
                    // leaves room for the 1dp divider below the text.
                    topMargin = dip(16)
                    bottomMargin = dip(17)
                    leftMargin = dip(16)
                    rightMargin = dip(16)
                }
                // divider line at the bottom of the item
                view {
                    // Alpha 40 of 255 on black draws a faint grey line.
                    backgroundColor = Color.argb(40,0,0,0)
                }.lparams(matchParent, dip(1)){
                    // Bottom gravity pins the divider to the frame's lower edge, inside the
                    // content's bottom margin, so it never covers the text.
                    gravity = Gravity.BOTTOM
                }
            }.lparams(matchParent, wrapContent)
        }


    }
}
