/*
 * Builds, with Anko, a scrollable screen with two sections: the user's tickets and their reserved
 * lectures. Each section has a label, a list container and an "empty" text. createView must run
 * first, because it assigns the lateinit containers that setTicketList and setReservationList
 * later clear and refill. Each list item is built by a nested component: TicketUI draws one
 * TicketInfo as a card, and ReservationUI draws one HistoryInfo as a row. Each setter gives its
 * container a fixed height of a per-item height times the item count. Taps on reservation rows are
 * locked for 500 ms and then passed to an OnItemClickListener.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID

import kr.privovio.manager.R
import kr.privovio.manager.data.HistoryInfo
import kr.privovio.manager.data.TicketInfo
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.util.BaseUtil

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Holds references to the two list containers and their empty-state texts, so the setters can swap
 * visibility between them after the view is built.
 */
class UserInfoUI: AnkoComponent<Context> {
    /**
     * Assigned inside createView; reading it before createView has run throws
     * UninitializedPropertyAccessException. setTicketList clears it, sizes it and fills it with
     * TicketUI cards.
     */
    private lateinit var ticketLayout: LinearLayout
    /**
     * Starts GONE. It becomes VISIBLE only when setTicketList gets a non-null, empty list, and the
     * setter then hides ticketLayout instead.
     */
    private lateinit var ticketEmpty: View

    /**
     * Same lifecycle as ticketLayout, but holds ReservationUI rows built by setReservationList.
     */
    private lateinit var lectureLayout: LinearLayout
    /**
     * Shown only for a non-null, empty reservation list. Otherwise it stays GONE.
     */
    private lateinit var lectureEmpty: View

    /**
     * with(ui) returns its last expression, so the view returned here is the outer frameLayout,
     * with the lateinit fields assigned as a side effect.
     */
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            scrollView {
                // Stretches the single child to at least the viewport height when content is
                // short, so its matchParent height has an effect inside the scroll view.
                isFillViewport = true
                isVerticalScrollBarEnabled = false

                verticalLayout {
                    // The ticket block gets a 16dp margin on all sides as one unit. The lecture
                    // block below instead sets a left margin on each of its own views.
                    verticalLayout {
                        lparams {
                            width = matchParent
                            height = wrapContent
                            margin = context.dip(16)
                        }

                        textView {
                            lparams {
                                width = wrapContent
                                height = wrapContent
                                bottomMargin = context.dip(8)
                            }

                            textSize = 14f
                            textColor = Color.BLACK
                            typeface = BaseUtil.getBoldTypeface()
                            setText(R.string.label_ticket)
                        }
                        // Starts at wrapContent. setTicketList later overwrites the height with a
                        // fixed value computed from the ticket count.
                        ticketLayout = verticalLayout {
                            lparams {
                                width = matchParent
                                height = wrapContent
                            }
                        }
                        // Hidden until a setter call with a non-null context and list decides
                        // between this text and the list.
                        ticketEmpty = textView {
                            lparams {
                                width = wrapContent
                                height = wrapContent
                                bottomMargin = context.dip(8)
                            }

                            visibility = View.GONE
                            textSize = 14f
                            textColor = Color.rgb(52, 52, 52)
                            setText(R.string.empty_ticket)
                        }
                    }

                    // Left margin of 16dp lines this label up with the ticket section, which gets
                    // its indent from its wrapping layout instead.
                    textView {
                        lparams {
                            width = wrapContent
                            height = wrapContent
                            bottomMargin = context.dip(8)
                            leftMargin = context.dip(16)
                        }

                        textSize = 14f
                        textColor = Color.BLACK
                        typeface = BaseUtil.getBoldTypeface()
                        setText(R.string.label_reservation_lecture)
                    }
                    // No side margins here: each ReservationUI row supplies its own 16dp
                    // horizontal margin, so its divider can still span the full width.
                    lectureLayout = verticalLayout {
                        lparams {
                            width = matchParent
                            height = wrapContent
                            bottomMargin = context.dip(24)
                        }
                    }
                    // Same 24dp bottom margin as lectureLayout, so the screen ends with the same
                    // spacing whichever of the two is visible.
                    lectureEmpty = textView {
                        lparams {
                            width = wrapContent
                            height = wrapContent
                            bottomMargin = context.dip(24)
                            leftMargin = context.dip(16)
                        }

                        visibility = View.GONE
                        textSize = 14f
                        textColor = Color.rgb(52, 52, 52)
                        setText(R.string.empty_lecture)
                    }

                }.lparams {
                    // matchParent height only fills the screen because isFillViewport is set on
                    // the scroll view. When content is taller, the layout grows and scrolls.
                    width = matchParent
                    height = matchParent
                }
            }
        }
    }

    /**
     * Always clears the container first. If either argument is null it returns after clearing,
     * without touching visibility, so whatever was shown before stays visible but with no cards. A
     * non-empty list shows the cards and hides the empty text. An empty list does the opposite.
     */
    fun setTicketList(contex: Context?, tickets: ArrayList<TicketInfo>?) {
        ticketLayout.removeAllViews()
        if (tickets != null && contex != null) {
            if (tickets.size > 0) {
                // 173dp per card equals TicketUI's 165dp card height plus its 8dp bottom margin.
                // For example, 3 tickets give dip(173) × 3, about 519dp. The result is a pixel
                // value written straight into the existing layout params.
                ticketLayout.layoutParams.height = contex.dip(173) * tickets.size
                // Each ticket builds a fresh TicketUI with its own AnkoContext on the given
                // context. Cards are added in list order.
                tickets.forEachIndexed { _, info ->
                    ticketLayout.addView(TicketUI(info).createView(AnkoContext.create(contex)))
                }
                ticketEmpty.visibility = View.GONE
                ticketLayout.visibility = View.VISIBLE
            } else {
                ticketEmpty.visibility = View.VISIBLE
                ticketLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Works like setTicketList: the container is always cleared, null arguments change no
     * visibility, and empty versus non-empty decides which view is shown. Each row also gets a tap
     * handler that reports its own HistoryInfo.
     */
    fun setReservationList(contex: Context?, reservations: ArrayList<HistoryInfo>?, clickListener: OnItemClickListener?) {
        lectureLayout.removeAllViews()
        if (reservations != null && contex != null) {
            if (reservations.size > 0) {
                // 86dp per row matches ReservationUI's fixed root height. For example, 4
                // reservations give dip(86) × 4, about 344dp.
                lectureLayout.layoutParams.height = contex.dip(86) * reservations.size
                // Only the row whose index is size − 1 is marked last, so ReservationUI draws its
                // bottom divider on every row except the final one.
                reservations.forEachIndexed { index, lectureData ->
                    ReservationUI(lectureData, index == reservations.size - 1).createView(AnkoContext.create(contex)).let { view ->
                        // Briefly disable the item to ignore repeated taps
                        view.setOnClickListener {
                            it.isClickable = false
                            // The re-enable is posted to the view's own message queue after 500
                            // ms. Until then, further taps on this row are ignored.
                            it.postDelayed({ it.isClickable = true }, 500)
                            // The lock is applied even when clickListener is null. lectureData is
                            // captured per row, so each row reports its own reservation.
                            clickListener?.onItemClick(lectureData)
                        }

                        lectureLayout.addView(view)
                    }
                }
                lectureEmpty.visibility = View.GONE
                lectureLayout.visibility = View.VISIBLE
            } else {
                lectureEmpty.visibility = View.VISIBLE
                lectureLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Same 500 ms tap lock as the reservation rows, but for any view passed in. clickAction runs
     * right after the view is disabled, on the same call.
     */
    fun setOnClick(view: View, clickAction: () -> Unit) {
        // Briefly disable the view to ignore repeated taps
        view.setOnClickListener {
            view.isClickable = false
            view.postDelayed({ view.isClickable = true }, 500)
            clickAction.invoke()
        }
    }

    /**
     * Receives the HistoryInfo of the row that was tapped, as wired up in setReservationList.
     */
    interface OnItemClickListener {
        fun onItemClick(reservationInfo: HistoryInfo)
    }

    /**
     * Builds one ticket card. Its colors come from ticket.theme, and its texts depend on the type,
     * status, share flag, dates and counters. countText and dateLayout are captured while the card
     * is built, so the type switch at the end can change their text, visibility and margins.
     */
    class TicketUI(private val ticket: TicketInfo): AnkoComponent<Context> {
        /**
         * Bottom line of the card. Its text, visibility and letter spacing are decided by the when
         * block after all views exist.
         */
        private lateinit var countText: TextView
        /**
         * The date row. Its bottom margin is 40dp while countText sits under it, and 12dp when
         * countText is hidden.
         */
        private lateinit var dateLayout: View

        override fun createView(ui: AnkoContext<Context>) = with(ui) {
            frameLayout {
                backgroundColor = Color.TRANSPARENT

                // Theme 0 tells ankoView not to wrap the context in a theme, so the
                // ConstraintLayout inherits the caller's theme.
                ankoView({ ConstraintLayout(it) }, theme = 0) {
                    frameLayout {
                        // The outer frame paints a solid themed fill with 8dp corners and 5dp
                        // elevation for the shadow. The inner layout paints its gradient on top
                        // with the same radius, so their corners match.
                        backgroundDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            cornerRadius = context.dip(8).toFloat()
                            setColor(ticket.theme.backgroundColor)
                        }
                        elevation = context.dip(5).toFloat()

                        ankoView({ ConstraintLayout(it) }, theme = 0) {
                            // BR_TL runs the gradient from gradationStartColor at the bottom-right
                            // corner to gradationEndColor at the top-left.
                            backgroundDrawable = GradientDrawable(GradientDrawable.Orientation.BR_TL, intArrayOf(ticket.theme.gradationStartColor, ticket.theme.gradationEndColor)).apply {
                                shape = GradientDrawable.RECTANGLE
                                cornerRadius = context.dip(8).toFloat()
                            }

                            // Header row: the type name takes all spare width (width 0, weight 1)
                            // and is cut with an ellipsis, leaving room for the fixed 48×16dp
                            // status badge on the right.
                            linearLayout {
                                layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                                    leftToLeft = PARENT_ID
                                    topToTop = PARENT_ID
                                    leftMargin = context.dip(12)
                                    rightMargin = context.dip(12)
                                    topMargin = context.dip(10)
                                }

                                textView {
                                    lparams {
                                        width = 0
                                        height = wrapContent

                                        weight = 1f
                                        gravity = Gravity.CENTER_VERTICAL
                                    }

                                    textSize = 14f
                                    textColor = Color.WHITE
                                    gravity = Gravity.CENTER_VERTICAL
                                    setSingleLine()
                                    ellipsize = TextUtils.TruncateAt.END
                                    text = ticket.getTypeString(context)
                                }

                                frameLayout {
                                    backgroundDrawable = GradientDrawable().apply {
                                        shape = GradientDrawable.RECTANGLE
                                        cornerRadius = context.dip(8).toFloat()
                                        setColor(Color.WHITE)
                                    }

                                    textView {
                                        lparams {
                                            width = wrapContent
                                            height = wrapContent

                                            gravity = Gravity.CENTER
                                        }

                                        // Before startDate on the server clock, the badge always
                                        // reads "before start", whatever the status. After that,
                                        // it shows the ticket's status text. The text color is
                                        // always statusTextColor.
                                        textResource = if (BaseUtil.getServerTime(context).before(ticket.startDate))
                                            R.string.ticket_before_start
                                        else
                                            ticket.statusStringRes
                                        textColor = ticket.statusTextColor
                                        textSize = 10f
                                        typeface = BaseUtil.getBoldTypeface()
                                    }
                                }.lparams {
                                    width = context.dip(48)
                                    height = context.dip(16)
                                }
                            }

                            // Title row, 38dp from the top, below the header. The title is
                            // ellipsized so the share badge keeps its space.
                            linearLayout {
                                val title = ticket.title

                                layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                                    leftToLeft = PARENT_ID
                                    topToTop = PARENT_ID
                                    topMargin = context.dip(38)
                                    leftMargin = context.dip(12)
                                    rightMargin = context.dip(12)
                                }

                                textView {
                                    lparams {
                                        width = 0
                                        height = wrapContent

                                        weight = 1f
                                    }

                                    textSize = 18f
                                    textColor = Color.WHITE
                                    typeface = Typeface.DEFAULT_BOLD
                                    gravity = Gravity.CENTER_VERTICAL
                                    setSingleLine()
                                    ellipsize = TextUtils.TruncateAt.END
                                    text = title
                                }

                                textView {
                                    lparams {
                                        width = context.dip(48)
                                        height = context.dip(16)

                                        leftMargin = context.dip(8)
                                    }

                                    // The outlined badge appears only for shared tickets. When
                                    // GONE, it gives up its 48dp width and 8dp margin to the
                                    // title.
                                    visibility = if (ticket.isShare) View.VISIBLE else View.GONE
                                    backgroundDrawable = GradientDrawable().apply {
                                        shape = GradientDrawable.RECTANGLE
                                        cornerRadius = context.dip(2).toFloat()
                                        setColor(Color.TRANSPARENT)
                                        setStroke(context.dip(1), Color.rgb(255, 255, 255))
                                    }
                                    textSize = 10f
                                    textColor = Color.WHITE
                                    gravity = Gravity.CENTER
                                    setText(R.string.ticket_family)
                                }
                            }

                            // Anchored to the bottom with a 40dp margin, which leaves a line for
                            // countText at 12dp. The Period case with no visible counts lowers
                            // this margin to 12dp.
                            linearLayout {
                                layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                                    leftToLeft = PARENT_ID
                                    bottomToBottom = PARENT_ID
                                    leftMargin = context.dip(12)
                                    bottomMargin = context.dip(40)
                                }

                                linearLayout {
                                    // Both dates use the "yyyy. M. d." pattern through BaseUtil
                                    // and are joined by " ~ " into one range string.
                                    val date = BaseUtil.getDateFormatString(ticket.startDate, "yyyy. M. d.") + " ~ " + BaseUtil.getDateFormatString(ticket.endDate, "yyyy. M. d.")

                                    textView {
                                        lparams {
                                            width = wrapContent
                                            height = wrapContent

                                            rightMargin = context.dip(8f)
                                            gravity = Gravity.CENTER_VERTICAL
                                        }

                                        textSize = 14f
                                        textColor = Color.WHITE
                                        gravity = Gravity.CENTER_VERTICAL
                                        setSingleLine()
                                        ellipsize = TextUtils.TruncateAt.END
                                        text = date
                                    }

                                    // Counts from the later of server time and startDate. A ticket
                                    // that has not started yet therefore shows its full span, not
                                    // the days left from today.
                                    val now = if (BaseUtil.getServerTime(context).after(ticket.startDate)) BaseUtil.getServerTime(context) else ticket.startDate
                                    val daysDiff = BaseUtil.getDaysDifference(context, now, ticket.endDate)

                                    textView {
                                        // daysDiff 5 gives the "days left" format filled with 5,
                                        // and 0 gives "expires today". A negative value, for an
                                        // ended ticket, hides the text. The value is a Long, hence
                                        // the comparison with 0L.
                                        if (daysDiff > 0) {
                                            visibility = View.VISIBLE
                                            val string = resources.getString(R.string.ticket_date_count)
                                            text = String.format(string, daysDiff)

                                        } else if (daysDiff == 0L) {
                                            visibility = View.VISIBLE
                                            textResource = R.string.ticket_expire_today

                                        } else {
                                            visibility = View.GONE
                                        }

                                        textSize = 14f
                                        textColor = Color.WHITE
                                        gravity = Gravity.CENTER_VERTICAL
                                        setSingleLine()
                                        ellipsize = TextUtils.TruncateAt.END
                                    }.lparams {
                                        width = wrapContent
                                        height = wrapContent

                                        gravity = Gravity.CENTER_VERTICAL
                                    }
                                }.lparams {
                                    width = 0
                                    height = wrapContent

                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                            }.also { dateLayout = it }

                            // Pinned 12dp above the card's bottom edge, under the date row. Its
                            // layout params are set directly because the parent is a
                            // ConstraintLayout.
                            countText = textView {
                                textSize = 14f
                                textColor = Color.WHITE
                                gravity = Gravity.CENTER_VERTICAL
                                setSingleLine()
                                ellipsize = TextUtils.TruncateAt.END
                                // Default tightening for the count line. The longest format, with
                                // four numbers, tightens it further below.
                                letterSpacing = -0.065f

                                layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                                    leftToLeft = PARENT_ID
                                    bottomToBottom = PARENT_ID
                                    leftMargin = context.dip(12)
                                    bottomMargin = context.dip(12)
                                }
                            }

                            // Period tickets show the cancel count only when isShowCancel is set,
                            // and the change count only when changeLimit > 0. With neither,
                            // countText is hidden. Every other type always shows the reservation,
                            // cancel and available counts, plus the remaining changes when
                            // changeLimit > 0.
                            when (ticket.type) {
                                TicketInfo.Type.Period -> {
                                    if (ticket.isShowCancel) {
                                        if (ticket.changeLimit > 0) {
                                            countText.text = context.getString(R.string.ticket_type_p_cancel_change_counts).let { String.format(it, ticket.availableCancelCnt, ticket.remainChangeCount) }
                                        } else {
                                            countText.text = context.getString(R.string.ticket_type_p_cancel_counts).let { String.format(it, ticket.availableCancelCnt) }
                                        }
                                    } else {
                                        if (ticket.changeLimit > 0) {
                                            countText.text = context.getString(R.string.ticket_type_p_change_counts).let { String.format(it, ticket.remainChangeCount) }
                                        } else {
                                            countText.visibility = View.GONE
                                            (dateLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                                                // The modified params are assigned back and a layout
                                                // is requested, so the date row moves down into the
                                                // space left by the hidden countText.
                                                bottomMargin = context.dip(12)
                                                dateLayout.layoutParams = this
                                            }
                                            dateLayout.requestLayout()
                                        }
                                    }
                                }
                                else -> {
                                    // Resets visibility and the 40dp margin explicitly, so these
                                    // types always keep the count line under the date row.
                                    countText.visibility = View.VISIBLE
                                    (dateLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                                        bottomMargin = context.dip(40)
                                        dateLayout.layoutParams = this
                                    }
                                    dateLayout.requestLayout()
                                    if (ticket.changeLimit > 0) {
                                        // Four numbers on one single-line, ellipsized text: the
                                        // tighter spacing fits more of it into the 280dp card.
                                        countText.letterSpacing = -0.12f
                                        val string = context.getString(R.string.ticket_type_t_change_counts)
                                        countText.text = String.format(string, ticket.reservationCnt, ticket.availableCancelCnt, ticket.availableCnt, ticket.remainChangeCount)
                                    } else {
                                        val string = context.getString(R.string.ticket_type_t_counts)
                                        countText.text = String.format(string, ticket.reservationCnt, ticket.availableCancelCnt, ticket.availableCnt)
                                    }
                                }
                            }
                        }

                        // Fixed 280×165dp card, constrained to all four sides of its parent. The
                        // 8dp bottom margin makes up the 173dp per ticket that setTicketList
                        // allows.
                        layoutParams = ConstraintLayout.LayoutParams(context.dip(280), context.dip(165)).apply {
                            leftToLeft = PARENT_ID
                            topToTop = PARENT_ID
                            rightToRight = PARENT_ID
                            bottomToBottom = PARENT_ID
                            bottomMargin = context.dip(8)
                        }
                    }
                }
            }
        }
    }

    /**
     * One reservation row: time and status, title, then trainee count and staff name. A 1dp
     * divider follows unless isLast is set.
     */
    class ReservationUI(private val reservation: HistoryInfo, private val isLast: Boolean): AnkoComponent<Context> {
        override fun createView(ui: AnkoContext<Context>) = with(ui) {
            verticalLayout {
                lparams {
                    width = matchParent
                    // The fixed 86dp height must stay in step with the dip(86) multiplier in
                    // setReservationList, or rows will be clipped or leave gaps.
                    height = context.dip(86)
                }

                verticalLayout {
                    linearLayout {
                        textView {
                            lparams {
                                // Fixed 60dp labels keep the values of the first three labelled
                                // fields lined up in one column.
                                width = context.dip(60)
                                height = wrapContent
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            textSize = 14f
                            textColor = Color.rgb(52, 52, 52)
                            setText(R.string.user_detail_reservation_time_label)
                        }
                        textView {
                            lparams {
                                width = 0
                                height = wrapContent
                                weight = 1f
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            // The start shows both date and time, while the end shows only HH:mm,
                            // joined by " ~ ".
                            text = BaseUtil.getDateFormatString(reservation.startDate, "yyyy. M. d. HH:mm") + " ~ " + BaseUtil.getDateFormatString(reservation.endDate, "HH:mm")
                            textSize = 14f
                            textColor = Color.rgb(52, 52, 52)
                        }
                        textView {
                            lparams {
                                width = wrapContent
                                height = wrapContent
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            // A null status falls back to the long text of the Etc status, so the
                            // label is never empty.
                            textResource = reservation.status?.statusLongStringId ?: UserTicketInfo.Status.Etc.statusLongStringId
                            textSize = 14f
                            textColor = Color.rgb(100, 174, 255)
                            typeface = BaseUtil.getBoldTypeface()
                        }
                    }

                    linearLayout {
                        lparams {
                            width = matchParent
                            height = wrapContent
                            topMargin = context.dip(4)
                        }

                        textView {
                            lparams {
                                width = context.dip(60)
                                height = wrapContent
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            textSize = 14f
                            textColor = Color.rgb(100, 100, 100)
                            setText(R.string.user_detail_reservation_title_label)
                        }
                        textView {
                            lparams {
                                width = 0
                                height = wrapContent
                                weight = 1f
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            textSize = 14f
                            textColor = Color.rgb(100, 100, 100)
                            setSingleLine()
                            ellipsize = TextUtils.TruncateAt.END
                            text = reservation.title
                        }
                    }

                    // Two children, each with weight 1 and width 0, split this line into equal
                    // halves: trainee count on the left and staff name on the right.
                    linearLayout {
                        linearLayout {
                            textView {
                                lparams {
                                    width = context.dip(60)
                                    height = wrapContent
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                textSize = 14f
                                textColor = Color.rgb(100, 100, 100)
                                setText(R.string.user_detail_reservation_trainee_label)
                            }
                            textView {
                                lparams {
                                    width = 0
                                    height = wrapContent
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                // Fills the count format with currentCount, then maxCount, in that
                                // order.
                                text = String.format(context.getString(R.string.user_detail_reservation_count_label), reservation.currentCount, reservation.maxCount)
                                textSize = 14f
                                textColor = Color.rgb(100, 100, 100)
                                setSingleLine()
                                ellipsize = TextUtils.TruncateAt.END
                            }
                        }.lparams {
                            width = 0
                            height = wrapContent
                            weight = 1f
                        }

                        linearLayout {
                            textView {
                                lparams {
                                    width = wrapContent
                                    height = wrapContent
                                    gravity = Gravity.CENTER_VERTICAL
                                    // Unlike the 60dp column labels, the staff label wraps its
                                    // text and keeps 8dp of space before the name.
                                    rightMargin = context.dip(8)
                                }
                                textSize = 14f
                                textColor = Color.rgb(100, 100, 100)
                                setText(R.string.user_detail_reservation_staff_label)
                            }
                            textView {
                                lparams {
                                    width = 0
                                    height = wrapContent
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                textSize = 14f
                                textColor = Color.rgb(100, 100, 100)
                                setSingleLine()
                                ellipsize = TextUtils.TruncateAt.END
                                text = reservation.staffName
                            }
                        }.lparams {
                            width = 0
                            height = wrapContent
                            weight = 1f
                        }
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                        topMargin = context.dip(4)
                    }
                }.lparams {
                    // The content block takes whatever height is left in the 86dp row. margin sets
                    // 16dp on every side, then top and bottom are overridden to 8dp. This leaves
                    // 86 − 8 − 8 − 1 = 69dp when the divider is present, and 70dp on the last row.
                    width = matchParent
                    height = 0
                    weight = 1f
                    margin = context.dip(16)
                    topMargin = context.dip(8)
                    bottomMargin = context.dip(8)
                }

                // Only rows that are not last get the light 1dp full-width divider, so the list
                // has no line under its final item.
                if (!isLast) {
                    view {
                        backgroundColor = Color.rgb(235, 235, 235)
                    }.lparams {
                        width = matchParent
                        height = context.dip(1f)
                    }
                }
            }
        }
    }
}
