/*
 * Builds, with the Anko DSL, a list row that shows a photo slot and a name beside a vertical stack
 * of ticket rows, one row per TicketInfo. createView must run first, because it assigns the
 * lateinit fields. setTicketList then clears the stack, sets the outer frame's height to 55dp per
 * ticket and inflates one TicketTitleUI into the stack for each ticket. TicketTitleUI draws a
 * single ticket: its title and, for types other than Period, a line of counts, next to a share
 * icon. mPhoto and mName are public, and no image or text is assigned to them here.
 */
package kr.privovio.manager.anko.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.util.ArrayList
import kr.privovio.manager.R
import kr.privovio.manager.data.TicketInfo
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
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class UserTicketListUI : AnkoComponent<Context> {

    /**
     * Builds the view for one ticket from its TicketInfo alone and reads none of the outer class's
     * fields.
     */
    class TicketTitleUI(private val ticket: TicketInfo) : AnkoComponent<Context> {
        override fun createView(ui: AnkoContext<Context>): View {
            return with(ui) {
                frameLayout {
                    backgroundColor = Color.WHITE
                    lparams(matchParent, wrapContent)

                    linearLayout {
                        // This weighted column takes all the width left of the 24dp icon, so a
                        // long title is cut with an ellipsis instead of pushing the icon out of
                        // the row.
                        verticalLayout() {
                            textView {
                                textColor = Color.rgb(0x64, 0x64, 0x64)
                                textSize = 12.0F
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                                gravity = Gravity.CENTER_VERTICAL
                                text = ticket.title
                            }.lparams(width = matchParent, height = wrapContent) {
                                gravity = Gravity.CENTER
                            }

                            // Period tickets show only the title; every other type adds a line
                            // split into two halves of equal weight.
                            if (ticket.type != TicketInfo.Type.Period) {
                                linearLayout {
                                    linearLayout {
                                        textView {
                                            textColor = Color.rgb(0x64, 0x64, 0x64)
                                            textSize = 13.0F
                                            singleLine = true
                                            gravity = Gravity.CENTER
                                            textResource = R.string.lecture_count_title
                                        }

                                        textView {
                                            textColor = Color.rgb(0x64, 0x64, 0x64)
                                            textSize = 13.0F
                                            singleLine = true
                                            gravity = Gravity.CENTER
                                            // Shows the available count over the maximum, so
                                            // availableCnt 3 and maxCnt 10 give "3/10".
                                            text = String.format("%d/%d", ticket.availableCnt, ticket.maxCnt)
                                        }.lparams(width = wrapContent, height = wrapContent){
                                            leftMargin = dip(3)
                                        }
                                    }.lparams(width = 0, height = wrapContent) {
                                        weight = 1f
                                    }
                                    linearLayout {
                                        textView {
                                            textColor = Color.rgb(0x64, 0x64, 0x64)
                                            textSize = 13.0F
                                            singleLine = true
                                            gravity = Gravity.CENTER
                                            textResource = R.string.lecture_available_title
                                        }
                                        textView {
                                            textColor = Color.rgb(0x64, 0x64, 0x64)
                                            textSize = 13.0F
                                            singleLine = true
                                            gravity = Gravity.CENTER
                                            // The reservation count appears as a plain number
                                            // after its label, with no formatting.
                                            text = ticket.reservationCnt.toString()
                                        }.lparams(width = wrapContent, height = wrapContent){
                                            leftMargin = dip(3)
                                        }
                                    }.lparams(width = 0, height = wrapContent) {
                                        weight = 1f
                                    }

                                }.lparams(width = matchParent, height = wrapContent) {
                                    topMargin = dip(5)
                                    rightMargin = dip(64)
                                }
                            }
                        }.lparams(width = 0, height = wrapContent) {
                            weight = 1f
                            gravity = Gravity.CENTER_VERTICAL
                            topMargin = dip(6)
                            bottomMargin = dip(6)
                        }

                        imageView {
                            // INVISIBLE rather than GONE keeps the 24dp slot, so the title column
                            // has the same width whether or not the ticket is shared.
                            if (!ticket.isShare)
                                visibility = View.INVISIBLE
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            imageResource = R.drawable.family
                        }.lparams(width = dip(24), height = dip(24)) {
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }.lparams(width = matchParent, height = dip(55))
                }
            }
        }
    }

    /**
     * Outer frame, kept so that setTicketList can resize it to fit the ticket stack.
     */
    private lateinit var mContent: View
    lateinit var mPhoto: ImageView
    lateinit var mName: TextView
    /**
     * Starts empty and receives one TicketTitleUI view per ticket in setTicketList.
     */
    private lateinit var mTicketLayout: LinearLayout

    override fun createView(ui: AnkoContext<Context>): View {
        return with(ui) {
            frameLayout {
                mContent = this
                backgroundColor = Color.WHITE
                lparams(matchParent, wrapContent)

                linearLayout {
                    // The icon's centre sits at 15 + 12 = 27dp, close to the 27.5dp midpoint of
                    // the first 55dp ticket row.
                    mPhoto = imageView {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }.lparams(width = dip(24), height = dip(24)) {
                        rightMargin = dip(4)
                        topMargin = dip(15)
                    }

                    mName = textView {
                        textColor = Color.rgb(0x34, 0x34, 0x34)
                        textSize = 12.0F
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(width = dip(45), height = wrapContent) {
                        // An 18.5dp top offset lines the name up with the first ticket row rather
                        // than with the middle of the whole stack.
                        topMargin = dip(18.5F)
                        rightMargin = dip(6)
                    }

                    mTicketLayout = verticalLayout {
                    }.lparams(width = 0, height = wrapContent){
                        weight = 1f
                        gravity = Gravity.CENTER
                    }
                }.lparams(width = matchParent, height = matchParent) {
                    leftMargin = dip(16)
                    rightMargin = dip(13)
                }
            }
        }
    }

    /**
     * Must be called after createView; otherwise the lateinit fields throw
     * UninitializedPropertyAccessException.
     */
    fun setTicketList(contex: Context?, tickets: ArrayList<TicketInfo>?) {
        // The stack is cleared before the null check, so a null list or a null context leaves an
        // empty stack instead of rows from an earlier call, while mContent keeps its previous
        // height.
        mTicketLayout.removeAllViews()
        if (tickets == null || contex == null)
            return
        // each ticket row is 55dp tall
        mContent.layoutParams.height = contex.dip(55) * tickets.count()

        for (ticket in tickets) {
            // Every call inflates new views through a fresh AnkoContext built on the given
            // context; views from earlier calls are not reused.
            mTicketLayout.addView(TicketTitleUI(ticket).createView(AnkoContext.create(contex)))
        }
    }
}
