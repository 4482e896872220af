/*
 * Builds one table row of five single-line text cells for title, date, time, staff and room, laid
 * left to right inside a FrameLayout. createView creates the views and stores each TextView in a
 * field, so callers must call it before setting any text. Reading a field earlier throws
 * UninitializedPropertyAccessException. Every cell uses the same 12sp black centered style and
 * differs only in width and truncation.
 */
package kr.privovio.manager.anko.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.singleLine

class DuplicateLectureListUI : AnkoComponent<Context> {

    /**
     * Each field is assigned inside createView and points at the view from the most recent call,
     * so a second call replaces all five.
     */
    lateinit var mTitle: TextView
    lateinit var mDate: TextView
    lateinit var mTime: TextView
    lateinit var mStaff: TextView
    lateinit var mRoom: TextView

    override fun createView(ui: AnkoContext<Context>): View {

        with(ui) {
            return frameLayout {
                // LinearLayout defaults to horizontal orientation, so the cells sit side by side.
                // Widths of 55+95+74+45+39 dp plus four 5 dp gaps make a 328 dp row inside the 16
                // dp side margins.
                linearLayout {
                     mTitle = textView {
                        textSize = 12f
                        textColor = Color.BLACK
                        gravity = Gravity.CENTER
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(width = dip(55), height = matchParent) { rightMargin = dip(5) }

                     // Date and time set no ellipsize, so text wider than their cell is cut off
                     // instead of ending in an ellipsis.
                     mDate = textView {
                        textSize = 12f
                        textColor = Color.BLACK
                        gravity = Gravity.CENTER
                        singleLine = true
                    }.lparams(width = dip(95), height = matchParent) { rightMargin = dip(5) }

                     mTime = textView {
                        textSize = 12f
                        textColor = Color.BLACK
                        gravity = Gravity.CENTER
                        singleLine = true
                    }.lparams(width = dip(74), height = matchParent) { rightMargin = dip(5) }

                     mStaff = textView {
                        textSize = 12f
                        textColor = Color.BLACK
                        gravity = Gravity.CENTER
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(width = dip(45), height = matchParent) { rightMargin = dip(5) }

                     mRoom = textView {
                        textSize = 12f
                        textColor = Color.BLACK
                        gravity = Gravity.CENTER
                        ellipsize = TextUtils.TruncateAt.END
                        singleLine = true
                    }.lparams(width = dip(39), height = matchParent)

                }.lparams(width = matchParent, height = dip(33)) {
                    leftMargin = dip(16)
                    rightMargin = dip(16)
                }
            }
        }
    }
}
