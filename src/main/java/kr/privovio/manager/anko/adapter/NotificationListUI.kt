/*
 * Builds one notification list row in code with the Anko DSL and keeps handles to its icon, title,
 * date, unread mark and description views so a caller can fill them in after the row is created.
 * createView nests an 88dp row: a 38dp icon on the left, then a frame holding a vertical text
 * block above a 1dp divider pinned to the bottom. The lateinit fields are assigned only while
 * createView runs, so they must not be read on an instance before that call.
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

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.dip
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView
import org.jetbrains.anko.view

class NotificationListUI() : AnkoComponent<Context> {
    lateinit var mImage: ImageView
    lateinit var mTitle: TextView
    lateinit var mDesc: TextView
    lateinit var mDate: TextView
    lateinit var mMark: View

    /**
     * ui.apply runs the builders against the AnkoContext, and .view returns the outermost
     * linearLayout added there, which becomes the row's root view.
     */
    override fun createView(ui: AnkoContext<Context>): View = ui.apply {
        linearLayout {
            // This inner row has a fixed 88dp height and a 16dp left inset, so the divider inside
            // it also starts 16dp in from the root's left edge.
            linearLayout {
                mImage = imageView {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    // A default drawable is shown until the caller sets another one through
                    // mImage.
                    imageResource = R.drawable.notification_default
                }.lparams(dip(38), dip(38)) { rightMargin = dip(16); gravity = Gravity.CENTER_VERTICAL }

                frameLayout {
                    verticalLayout {
                        linearLayout {
                            // Zero width with weight 1 gives the title whatever space the date and
                            // mark leave, and the single line with an end ellipsis cuts a long
                            // title instead of pushing them out of the row.
                            mTitle = textView {
                                textSize = 16f
                                setTextColor(Color.rgb(52, 58, 64))
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                                setText(R.string.app_label)
                            }.lparams(width=0, weight=1f, height=wrapContent) { gravity = Gravity.CENTER_VERTICAL }

                            // The date starts as the "now" string resource and keeps its text's
                            // width, 12dp to the right of the title.
                            mDate = textView {
                                textSize = 12f
                                setTextColor(Color.rgb(52, 58, 64))
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                                setText(R.string.notification_now)
                            }.lparams(width=wrapContent, height=wrapContent) { gravity = Gravity.CENTER_VERTICAL; leftMargin = dip(12) }

                            // An 8dp dot after the date, moved 1dp down to line up with the text.
                            mMark = imageView {
                                setImageResource(R.drawable.notification_mark)
                            }.lparams(width= dip(8), height= dip(8)) { gravity = Gravity.CENTER_VERTICAL; leftMargin = dip(12); topMargin = dip(1) }
                        }.lparams(width=matchParent, height=wrapContent)

                        mDesc = textView {
                            textSize = 13f
                            setTextColor(Color.rgb(52, 58, 64))
                            // The description can wrap to two lines at most and then ends with an
                            // ellipsis.
                            maxLines = 2
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(matchParent, wrapContent) { topMargin = dip(5); }
                    }.lparams(width= matchParent, height= wrapContent) { gravity = Gravity.CENTER_VERTICAL; rightMargin = dip(16) }

                    view {
                        // Alpha 40 of 255 makes a divider of about 16% black, and Gravity.BOTTOM
                        // in the frame puts it along the lower edge under the text block.
                        backgroundColor = Color.argb(40, 0, 0, 0)
                    }.lparams(width=matchParent, height=dip(1)) { gravity = Gravity.BOTTOM }
                }.lparams(width=matchParent, height=matchParent)
            }.lparams(width= matchParent, height= dip(88)) { leftMargin = dip(16) }
        }
    }.view
}
