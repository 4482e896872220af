/*
 * Builds, in code with the Anko DSL, the view for one reservation row in a list. The view is a
 * frame holding a vertical stack of label/value rows plus a thin grey divider. While createView
 * builds the tree, it stores each value TextView and the cancel row in lateinit fields, so a
 * caller can fill and show or hide them later. Reading those fields before createView has run
 * throws UninitializedPropertyAccessException.
 */
package kr.privovio.manager.anko.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView

import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource

/**
 * One instance keeps references to the children of the view it built most recently. Calling
 * createView again replaces every field with views from the new tree.
 */
class ReservationListUI: AnkoComponent<Context> {
    /**
     * Each field below is set in an also block inside createView. Only the views that show data
     * are kept; fixed label views are not kept.
     */
    lateinit var mStatus: TextView
    lateinit var mStatusTime: TextView
    lateinit var mStatusTimeTitle: TextView
    lateinit var mLectureTime: TextView
    lateinit var mStaffName: TextView
    lateinit var mLectureName: TextView
    lateinit var mCount: TextView
    lateinit var mTicketName: TextView
    lateinit var mCancel: TextView
    /**
     * Typed as View rather than TextView because it holds the whole bottom row (spacer plus cancel
     * button), so a caller can hide that row as a unit.
     */
    lateinit var mCancelLayout: View
    /**
     * with(ui) makes the AnkoContext the receiver, so the frameLayout built below becomes the root
     * that is returned.
     */
    override fun createView(ui: AnkoContext<Context>): View
    = with(ui) {
        // The FrameLayout stacks the padded content and the divider view on top of each other.
        frameLayout {
            // The row fills the list's width, and its height follows the content.
            lparams(matchParent, wrapContent)
            verticalLayout {
                // First row: a 52dp title column, a stretching time value and the status on the
                // right.
                linearLayout {
                    textView {
                        textSize = 14f
                        textColor = Color.BLACK
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(wrapContent, wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                        // Overrides the wrapContent width passed above with a fixed 52dp column.
                        // The same width on most label views lines the value columns up from row
                        // to row.
                        width = dip(52)
                        rightMargin = dip(8)
                    }.also {
                        // lparams returns the TextView itself, so also receives the view and not
                        // its layout params.
                        mStatusTimeTitle = it
                    }
                    textView {
                        textSize = 14f
                        textColor = Color.BLACK
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(0, wrapContent) {
                        weight = 1f
                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = dip(8)
                    }.also {
                        mStatusTime = it
                    }
                    textView {
                        textSize = 14f
                        textColor = Color.rgb(100, 174, 255)
                        // This view has no weight and is not ellipsized, so LinearLayout measures
                        // it first at its full text width. The weighted time view then shrinks to
                        // fit.
                        typeface = BaseUtil.boldTypeface
                    }.lparams(wrapContent, wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }.also {
                        mStatus = it
                    }
                }.lparams(matchParent, wrapContent) {
                    // A 4dp gap separates this row from the next. Most rows repeat it, but the
                    // ticket row has none because the cancel row adds its own 8dp top margin.
                    bottomMargin = dip(4)
                }

                linearLayout {
                    textView {
                        textSize = 14f
                        textColor = Color.rgb(52, 52, 52) // GREY
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                        // This label text is fixed from a string resource here, so no field keeps
                        // this view.
                        setText(R.string.user_detail_reservation_time_label)
                    }.lparams(wrapContent, wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                        width = dip(52)
                        rightMargin = dip(8)
                    }

                    textView {
                        textSize = 14f
                        textColor = Color.rgb(52, 52, 52) // GREY
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(0, wrapContent) {
                        weight = 1f
                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = dip(8)
                    }.also {
                        mLectureTime = it
                    }
                }.lparams(matchParent, wrapContent) {
                    bottomMargin = dip(4)
                }
                linearLayout {
                    textView {
                        textSize = 14f
                        textColor = Color.rgb(100, 100, 100) // GREY
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                        setText(R.string.user_detail_reservation_title_label)
                    }.lparams(wrapContent, wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                        width = dip(52)
                        rightMargin = dip(8)
                    }

                    textView {
                        textSize = 14f
                        textColor = Color.rgb(100, 100, 100) // GREY
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(0, wrapContent) {
                        weight = 1f
                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = dip(8)
                    }.also {
                        mLectureName = it
                    }
                }.lparams(matchParent, wrapContent) {
                    bottomMargin = dip(4)
                }

                // Two halves, each 0 width with weight 1, split this row evenly. For example, with
                // 328dp of content width (a 360dp row minus the 16dp side margins), each half gets
                // 164dp.
                linearLayout {
                    linearLayout {
                        textView {
                            textSize = 14f
                            textColor = Color.rgb(100, 100, 100) // GREY
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                            // The count label keeps the 52dp column so its value lines up with the
                            // rows above.
                            setText(R.string.history_usercount_title)
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                            width = dip(52)
                            rightMargin = dip(8)
                        }

                        textView {
                            textSize = 14f
                            textColor = Color.rgb(100, 100, 100) // GREY
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(0, wrapContent) {
                            weight = 1f
                            gravity = Gravity.CENTER_VERTICAL
                            rightMargin = dip(8)
                        }.also {
                            mCount = it
                        }
                    }.lparams(0, wrapContent) {
                        weight = 1f
                    }

                    linearLayout {
                        textView {
                            textSize = 14f
                            textColor = Color.rgb(100, 100, 100) // GREY
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                            // Unlike the other labels, the staff label has no fixed width, so the
                            // staff name starts right after the label's natural width.
                            setText(R.string.user_detail_reservation_staff_label)
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                            rightMargin = dip(8)
                        }

                        textView {
                            textSize = 14f
                            textColor = Color.rgb(100, 100, 100) // GREY
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(0, wrapContent) {
                            weight = 1f
                            gravity = Gravity.CENTER_VERTICAL
                            rightMargin = dip(8)
                        }.also {
                            mStaffName = it
                        }
                    }.lparams(0, wrapContent) {
                        weight = 1f
                    }
                }.lparams(matchParent, wrapContent) {
                    bottomMargin = dip(4)
                }

                linearLayout {
                    textView {
                        textSize = 14f
                        textColor = Color.rgb(100, 100, 100) // GREY
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                        // Ticket row; it sets no bottom margin.
                        setText(R.string.label_ticket)
                    }.lparams(wrapContent, wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                        width = dip(52)
                        rightMargin = dip(8)
                    }

                    textView {
                        textSize = 14f
                        textColor = Color.rgb(100, 100, 100) // GREY
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(0, wrapContent) {
                        weight = 1f
                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = dip(8)
                    }.also {
                        mTicketName = it
                    }
                }.lparams(matchParent, wrapContent)

                // Bottom row: the cancel button is pushed to the right edge by a weighted spacer.
                linearLayout {
                    // An empty 0x0 view with weight 1 takes all free width, so the button sits at
                    // the end.
                    view {
                    }.lparams(0, 0) {
                        weight = 1f
                    }
                    // The button text is not set here; a caller writes it through mCancel. The
                    // text is centered in a fixed 72x24dp box on a grey thin-outline drawable.
                    textView {
                        backgroundResource = R.drawable.button_background_grey_thin
                        textSize = 14f
                        textColor = Color.rgb(138, 138, 138) // GREY
                        gravity = Gravity.CENTER
                    }.lparams(dip(72), dip(24)) {
                        gravity = Gravity.CENTER_VERTICAL
                    }.also {
                        mCancel = it
                    }
                }.lparams(matchParent, wrapContent) {
                    // This 8dp top margin belongs to the row, so it disappears along with the row
                    // if the row is set to GONE.
                    topMargin = dip(8)
                }.also {
                    // The whole row, spacer included, is stored so a caller can hide or show the
                    // cancel control for each item.
                    mCancelLayout = it
                }

            }.lparams(matchParent, wrapContent) {
                // The content has a 16dp inset on each side and 8dp above and below, inside the
                // frame.
                leftMargin = dip(16)
                topMargin = dip(8)
                rightMargin = dip(16)
                bottomMargin = dip(8)
            }

            // A 1dp light-grey divider, converted to pixels by display density. It has no gravity
            // set, so the FrameLayout places it at the top-start, inside the content's 8dp top
            // margin.
            view {
                backgroundColor = Color.rgb(235, 235, 235)
            }.lparams(matchParent, dip(1f))
        }
    }
}
