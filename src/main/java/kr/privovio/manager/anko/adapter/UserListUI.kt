/*
 * Builds one row of a user list with the Anko DSL: a header line with photo, name, phone and a
 * connect label, a line with join date and a grade badge, then a container that holds one sub-row
 * per ticket. createView must run first, because it assigns every lateinit view reference. Callers
 * then fill the public views directly and fill the container through setTicketList. setTicketList
 * inflates one TicketTitleUI per ticket and passes its position, so the first ticket drops its
 * separator. Each ticket sub-row shows the title, the date range, a hold or expiry badge, the days
 * remaining and, unless the ticket is a Period type, its used count.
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
import kotlin.math.abs
import kr.privovio.manager.R
import kr.privovio.manager.data.TicketInfo
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.*

class UserListUI : AnkoComponent<Context> {
    // These views are assigned only inside createView, so reading any of them before that call
    // throws UninitializedPropertyAccessException; callers set their content from outside.
    lateinit var mPhoto: ImageView
    lateinit var mName: TextView
    lateinit var mPhone: TextView
    lateinit var mConnect: TextView
    lateinit var mJoinDate: TextView
    lateinit var mGrade: TextView

    // Only setTicketList adds children to this container, and it clears the container on every
    // call.
    private lateinit var mTicketLayout: LinearLayout

    override fun createView(ui: AnkoContext<Context>): View =
            with(ui) {
                frameLayout {
                    lparams(width = matchParent, height = wrapContent)
                    backgroundColor = Color.WHITE

                    verticalLayout {
                        linearLayout {
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                // The ImageView is captured with this inside its block, while the
                                // text views below are captured from the builder's return value;
                                // both ways give the same view instance.
                                mPhoto = this
                            }.lparams(width = dip(24), height = dip(24)) {
                                // The photo column takes 16 + 24 + 8 = 48dip, and the text block
                                // to its right starts after it.
                                leftMargin = dip(16)
                                rightMargin = dip(8)
                            }
                            verticalLayout {
                                linearLayout {
                                    mName = textView {
                                        textColor = Color.BLACK
                                        textSize = 14f
                                        singleLine = true
                                        ellipsize= TextUtils.TruncateAt.END
                                    }.lparams(width = dip(60), height = wrapContent) {
                                        rightMargin = dip(8)
                                    }
                                    mPhone = textView {
                                        textColor = Color.rgb(100, 100, 100)
                                        textSize = 14f
                                        singleLine = true
                                        ellipsize= TextUtils.TruncateAt.END
                                    }.lparams(width = 0, height = wrapContent) {
                                        rightMargin = dip(8)
                                        weight = 1f
                                    }
                                    mConnect = textView {
                                        textColor = Color.rgb(100, 174, 255)
                                        textSize = 14f
                                        singleLine = true
                                        ellipsize= TextUtils.TruncateAt.END
                                        typeface = BaseUtil.getBoldTypeface()
                                        // The connect label is static text set once here; nothing
                                        // in this class changes it afterwards.
                                        setText(R.string.user_connect_label)
                                    }.lparams(width = wrapContent, height = wrapContent) {
                                        leftMargin = dip(8)
                                        rightMargin = dip(16)
                                    }
                                    gravity = Gravity.CENTER_VERTICAL
                                }.lparams(width = matchParent, height = dip(24))
                                linearLayout {
                                    mJoinDate = textView {
                                        textColor = Color.rgb(100, 100, 100)
                                        textSize = 14f
                                    }.lparams(width = wrapContent, height = wrapContent) {
                                        rightMargin = dip(8)
                                        gravity = Gravity.CENTER_VERTICAL
                                    }
                                    // This zero-size weighted spacer absorbs the free width and
                                    // pushes mGrade to the right edge of its line.
                                    view {
                                    }.lparams(width = 0, height = 0) {
                                        weight = 1f
                                    }
                                    mGrade = textView {
                                        setPadding(dip(8), 0, dip(8), 0)

                                        backgroundResource = R.drawable.button_background_dark_grey_fill
                                        textColor = Color.WHITE
                                        textSize = 12f
                                        singleLine = true
                                        ellipsize= TextUtils.TruncateAt.END
                                        gravity = Gravity.CENTER
                                        // The grade badge grows with its text up to 100dip; longer
                                        // text is cut with an ellipsis at the end.
                                        maxWidth = dip(100)
                                    }.lparams(width = wrapContent, height = dip(18)) {
                                        rightMargin = dip(16)

                                    }
                                    gravity = Gravity.CENTER_VERTICAL
                                }.lparams(width = matchParent, height = dip(24)) {
                                    // The 68dip offset matches the 60dip name width plus its 8dip
                                    // margin, so the join date starts under the phone number.
                                    leftMargin = dip(68)
                                    topMargin = dip(4)
                                }

                                verticalLayout {
                                    // Ticket sub-rows built by setTicketList are stacked
                                    // vertically inside this layout.
                                    mTicketLayout = this
                                }.lparams(width = matchParent, height = 0){
                                    weight = 1f
                                }
                            }.lparams(width =  matchParent, height = wrapContent)
                        }.lparams(width =  matchParent, height = wrapContent) {
                            // These 8dip margins above and below the content separate it from the
                            // 1dip divider and from the next row.
                            setMargins(0, dip(8), 0, dip(8))
                        }
                        // A 1dip light grey line closes every item.
                        view {
                            backgroundColor = Color.rgb(235, 235, 235)
                        }.lparams(width =  matchParent, height = dip(1))
                    }.lparams(width =  matchParent, height = wrapContent)
                }
            }

    // The container is cleared before the null checks. A reused row therefore never keeps an
    // earlier user's tickets, and a null list, a null context or an empty list leaves it empty.
    // This must be called after createView, because mTicketLayout is lateinit.
    fun setTicketList(contex: Context?, tickets: ArrayList<TicketInfo>?){
        mTicketLayout.removeAllViews()

        if(tickets == null || contex == null){
            return
        }

        // The running position passed to each TicketTitleUI matters only at 0, which marks the
        // first ticket.
        var i = 0
        for(ticket in tickets){
            // Each sub-row is built in a fresh AnkoContext with setContentView false, so it is not
            // attached anywhere until addView puts it in the container.
            mTicketLayout.addView(TicketTitleUI(ticket, i++).createView(AnkoContext.Companion.create(contex, false)))
        }
    }

    // Renders one ticket as a 66dip-high block. The index decides whether the top separator is
    // shown and how the first line is offset.
    class TicketTitleUI(private val ticket: TicketInfo, private val index: Int): AnkoComponent<Context> {
        override fun createView(ui: AnkoContext<Context>): View {
            return with(ui){
                // The inner return leaves createView with the frame layout itself, not the value
                // of the with block.
                return frameLayout() {
                    lparams(width = matchParent, height = dip(66))
                    backgroundColor = Color.WHITE

                    verticalLayout{
                        view{
                            // The first ticket hides its separator. A GONE view takes up no space,
                            // so its 1dip height and 8dip bottom margin disappear with it.
                            if(index <= 0){
                                this.visibility = View.GONE
                            }
                            backgroundColor = Color.rgb(235, 235, 235)
                        }.lparams(width = matchParent, height = dip(1)){
                            bottomMargin = dip(8)
                        }
                        linearLayout {
                            textView{
                                text = ticket.title
                                textColor = Color.rgb(100, 100, 100)
                                textSize = 14f
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                                gravity = Gravity.CENTER_VERTICAL
                            }.lparams(width = dip(60), height = matchParent){
                                rightMargin = dip(8)
                            }
                            textView{
                                setPadding(dip(3), 0, dip(3), 0)
                                letterSpacing = -0.02f
                                // The range is shown as start~end, with both dates formatted by
                                // the same pattern.
                                text = BaseUtil.getDateFormatString(ticket.startDate, "yyyy. M. d.") + "~" +
                                        BaseUtil.getDateFormatString(ticket.endDate, "yyyy. M. d.")
                                backgroundResource = R.drawable.button_background_grey_fill_outline
                                textColor = Color.rgb(100, 100, 100)
                                textSize = 14f
                                singleLine = true

                                gravity = Gravity.CENTER
                            }.lparams(width = wrapContent, height = matchParent)
                            textView {
                                // A held ticket takes priority over an expired one. The hold
                                // length adds 1 to the day difference, so a hold that starts and
                                // ends on the same day (difference 0) is shown as 1 day.
                                if(ticket.isHolding){
                                    text = String.format(context.getString(R.string.user_hold_day_count_label), BaseUtil.getDaysDifference(context, ticket.holdStartDate, ticket.holdEndDate) + 1L)
                                } else if(ticket.isExpire) {
                                    // For an expired ticket, a remaining count of zero or below
                                    // shows the count-based expiry label; any other count shows
                                    // the date-based one.
                                    textResource = if(ticket.availableCnt <= 0) R.string.user_expire_count_label else R.string.user_expire_date_label
                                } else {
                                    // A ticket that is neither held nor expired hides this badge
                                    // entirely.
                                    visibility = View.GONE
                                }
                                setPadding(dip(3), 0, dip(3), 0)
                                backgroundResource = R.drawable.button_background_red_fill_outline
                                textColor = Color.rgb(249, 84, 84)
                                textSize = 14f
                                singleLine = true

                                gravity = Gravity.CENTER
                            }.lparams(width =  wrapContent, height =  matchParent){
                                leftMargin = dip(6)

                            }
                        }.lparams(width = matchParent, height = dip(22)){
                            // The 9dip top margin replaces the hidden separator's 1dip line plus
                            // its 8dip margin, so the first ticket's text sits at the same height
                            // as the text of the others.
                            if(index <= 0){
                                topMargin = dip(9)
                            }
                            bottomMargin = dip(6)
                            rightMargin = dip(16)
                        }
                        linearLayout{
                            textView {
                                setPadding(dip(3), 0, dip(3), 0)
                                backgroundResource = R.drawable.button_background_grey_fill_outline
                                textColor = Color.rgb(100, 100, 100)
                                textSize = 14f
                                singleLine = true

                                gravity = Gravity.CENTER

                                // Days left are counted from now once the ticket has started, otherwise from its start date
                                val start = BaseUtil.getServerTime(context)
                                val end = ticket.endDate
                                // toStart is whichever is later of the server time and the ticket
                                // start. Date.after is strict, so an exact match uses the start
                                // date.
                                val toStart = if(start.after(ticket.startDate)) start else ticket.startDate
                                val remains = BaseUtil.getDaysDifference(context, toStart, end).toInt()

                                // Zero uses the "today" label once the ticket has started, and a
                                // negative difference is shown by its magnitude with the "day
                                // before" label.
                                if(remains == 0 && start.after(ticket.startDate)) {
                                    textResource = R.string.user_ticket_today_label
                                } else if(remains < 0){
                                    text = String.format(context.getString(R.string.user_ticket_day_before_label), abs(remains))
                                } else {
                                    // Before the start date, 1 is added so both end days are
                                    // counted. For example, a ticket running from the 1st to the
                                    // 10th gives a difference of 9 and shows 10. Once the ticket
                                    // has started, the difference from now is shown unchanged. A
                                    // ticket that has not started and begins and ends on the same
                                    // day gives 0 + 1 = 1.
                                    text = String.format(context.getString(R.string.user_ticket_day_count_label), if(start.after(ticket.startDate)) remains else remains + 1)
                                }
                            }.lparams(width = wrapContent, height = matchParent)
                            textView {
                                // The count badge is filled with availableCnt and maxCnt in that
                                // order, from the format string.
                                text = String.format(context.getString(R.string.user_ticket_count_label), ticket.availableCnt, ticket.maxCnt)
                                setPadding(dip(3), 0, dip(3), 0)
                                backgroundResource = R.drawable.button_background_grey_fill_outline
                                textColor = Color.rgb(100, 100, 100)
                                textSize = 14f
                                singleLine = true
                                // Period tickets hide the count badge, so only the day counter
                                // remains on this line.
                                visibility = if(ticket.type == TicketInfo.Type.Period) View.GONE else View.VISIBLE
                                gravity = Gravity.CENTER
                            }.lparams(width = wrapContent, height = matchParent){
                                leftMargin = dip(6)
                            }
                        }.lparams(width = matchParent, height = dip(22)){
                            // Like the join-date line, this second line starts 68dip in, under the
                            // date range rather than under the 60dip title column.
                            leftMargin = dip(68)
                            rightMargin = dip(16)
                        }
                    }.lparams(width = matchParent, height = matchParent)
                }
            }
        }
    }
}
