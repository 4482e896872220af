/*
 * Builds a lecture detail screen with the Anko DSL. The screen has a header card holding an
 * animated back arrow, a title, a row for lecture type, manager and room with a memo button, a
 * date, weekday and time strip, and the booked and waiting counts next to a user button. Below the
 * card are a scrolling list of bookings and a bottom row of action buttons that start hidden.
 * createView must run first: every public view field, and the private mUsers list, is assigned
 * only while it builds the layout. Callers then fill texts, set visibility and attach listeners
 * through those fields. setUserList rebuilds the list, creating one nested LectureDetailUserUI row
 * per booking. Each row has a status button whose colors, arrow and tap target depend on the
 * booking status and the flags passed in.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kr.privovio.manager.R
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.data.TicketInfo
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Keeps handles to the views that callers fill or wire after inflation. The component sets no
 * texts of its own for lecture data and attaches no listener to any of these fields.
 */
class LectureDetailUI: AnkoComponent<Context> {

    /**
     * Each lateinit field is assigned inside createView. Reading one before createView has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mTitle: TextView
    lateinit var mBack: ImageView
    lateinit var mLectureType: TextView
    lateinit var mLectureManagerName: TextView
    /**
     * The room dot, room name and room suffix all start GONE. A caller that has a room must set
     * all three to VISIBLE, or the separator and suffix will be missing around the name.
     */
    lateinit var mLectureRoomDot: TextView
    lateinit var mLectureRoomName: TextView
    lateinit var mLectureRoomNameSub: TextView
    /**
     * Declared as View although a TextView is assigned. Changing its text needs a cast, while
     * click listeners and visibility work as declared.
     */
    lateinit var mMemoButton: View;
    lateinit var mDate: TextView;
    lateinit var mDayofweek: TextView;
    lateinit var mTime: TextView;
    lateinit var mUserCount: TextView;
    lateinit var mWaitCount: TextView;
    /**
     * Refers to the whole waiting row, both label and count. Hiding it removes the row and its 8dp
     * top padding together.
     */
    lateinit var mWaitLayout: View;
    lateinit var mUserButton: View;
    /**
     * The class-change, cancel and change buttons are all created GONE, so the bottom bar stays
     * empty until a caller shows at least one of them.
     */
    lateinit var mClassChangeButton: View;
    lateinit var mCancelButton: View;
    lateinit var mChangeButton: View;

    /**
     * Private because only setUserList fills it after creation. It is the direct child of the
     * scroll view, so rows added here scroll.
     */
    private lateinit var mUsers: LinearLayout;

    /**
     * Builds the full tree in one pass and returns the root FrameLayout. The body is a vertical
     * stack: the header card, then a scroll list weighted to fill the space, then a fixed 36dp
     * button bar.
     */
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE

            verticalLayout {
                verticalLayout {
                    verticalLayout {
                        // The 5dp elevation lets the white header card cast a shadow over the list
                        // that scrolls beneath it. The background has to be opaque for that shadow
                        // to render.
                        elevation = dip(5).toFloat()
                        backgroundColor = Color.WHITE

                        frameLayout {
                            val image = imageView {
                                imageResource = R.drawable.left
                                // The arrow starts fully transparent and shifted 5dp to the right,
                                // so the animation below can end it at opacity 1 and its laid-out
                                // position.
                                alpha = 0f
                                translationX += dip(5)

                                scaleType = ImageView.ScaleType.CENTER_INSIDE

                                // Slide the back arrow in while fading it in
                                val animator = animate()
                                // The animation waits 400ms, then runs for 200ms.
                                // translationXBy(-5dp) cancels the earlier +5dp shift, leaving a
                                // net offset of 0, and the accelerate interpolator makes the move
                                // speed up toward the end.
                                animator.duration = 200
                                animator.startDelay = 400
                                animator.alpha(1f)
                                animator.translationXBy(-dip(5).toFloat())
                                animator.interpolator = AccelerateInterpolator()
                                animator.start()

                            }.lparams(dip(24), matchParent) {
                                // The arrow is a 24dp wide slot at the start of the 40dp header,
                                // centered vertically. No click handling is set here.
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            // The arrow is exposed so the caller can attach the back action.
                            mBack = image

                            // The title is centered in the header with 50dp margins on both sides.
                            // That clears the 24dp arrow on the left and keeps the text visually
                            // centered.
                            val title = textView {
                                textColor = Color.rgb(0x1A, 0x1A, 0x1A)
                                textSize = 18f
                                typeface = BaseUtil.boldTypeface
                                gravity = Gravity.CENTER_VERTICAL

                                // Long titles stay on one line and end with an ellipsis instead of
                                // wrapping under the fixed 40dp header height.
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                            }.lparams {
                                gravity = Gravity.CENTER
                                leftMargin = dip(50)
                                rightMargin = dip(50)
                            }

                            mTitle = title

                        }.lparams(matchParent, dip(40)) {
                            leftMargin = dip(16)
                            rightMargin = dip(16)
                        }

                        // The info row pads both sides by 8dp and sits inside a 16dp margin. A
                        // zero-width spacer with weight 1 fills whatever width the inner row
                        // leaves over.
                        linearLayout {
                            leftPadding = dip(8)
                            rightPadding = dip(8)

                            linearLayout {
                                // The texts appear in the order type, dot, manager name and
                                // manager label, all in the same grey 14sp style. The caller sets
                                // only the name and type texts.
                                mLectureType = textView() {
                                    textSize = 14f
                                    textColor = Color.rgb(0x4E, 0x4E, 0x4E)

                                }.lparams {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                textView {
                                    textSize = 14f
                                    textColor = Color.rgb(0x4E, 0x4E, 0x4E)
                                    setText(R.string.label_dot)

                                }.lparams {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                mLectureManagerName = textView() {
                                    textSize = 14f
                                    textColor = Color.rgb(0x4E, 0x4E, 0x4E)

                                }.lparams {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                textView {
                                    textSize = 14f
                                    textColor = Color.rgb(0x4E, 0x4E, 0x4E)
                                    setText(R.string.label_manager)

                                }.lparams {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                mLectureRoomDot = textView() {
                                    visibility = View.GONE
                                    textSize = 14f
                                    textColor = Color.rgb(0x4E, 0x4E, 0x4E)
                                    setText(R.string.label_dot)

                                }.lparams {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                mLectureRoomName = textView() {
                                    visibility = View.GONE
                                    textSize = 14f
                                    textColor = Color.rgb(0x4E, 0x4E, 0x4E)

                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END

                                }.lparams(0, wrapContent) {
                                    weight = 4f
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                mLectureRoomNameSub = textView() {
                                    visibility = View.GONE
                                    textSize = 14f
                                    textColor = Color.rgb(0x4E, 0x4E, 0x4E)
                                    setText(R.string.label_room_space)

                                }.lparams {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                // This spacer pushes the memo button to the end of the inner row.
                                view().lparams(0, 0) {
                                    weight = 1f
                                }

                                // The memo button has a fixed size of 80x26dp and an 8dp gap. Its
                                // label comes from a resource, so callers only need to attach the
                                // click action.
                                mMemoButton = textView() {
                                    backgroundResource = R.drawable.button_background_grey_thin

                                    textColor = Color.rgb(0x8A, 0x8A, 0x8A)
                                    textSize = 14f
                                    gravity = Gravity.CENTER
                                    setText(R.string.text_input_memo_title)

                                }.lparams(dip(80), dip(26)) {
                                    leftMargin = dip(8)
                                }
                            }

                            view().lparams(0, 0) {
                                weight = 1f
                            }

                        }.lparams(matchParent, wrapContent) {
                            margin = dip(16)
                        }

                        // Three columns share the row equally at weight 1 each. They are split by
                        // 1dp grey dividers that fill the 44dp row height. Each column holds a
                        // fixed label above a value the caller fills.
                        linearLayout {
                            verticalLayout {
                                textView() {
                                    textColor = Color.rgb(0x4E, 0x4E, 0x4E)
                                    textSize = 12f
                                    setText(R.string.label_day)

                                }.lparams {
                                    bottomMargin = dip(4)
                                    gravity = Gravity.CENTER_HORIZONTAL
                                }

                                // The value view for the date column is shown in black, below its
                                // label. The day-of-week and time columns follow the same pattern.
                                mDate = textView() {
                                    textColor = Color.BLACK
                                    textSize = 12f

                                }.lparams {
                                    gravity = Gravity.CENTER_HORIZONTAL
                                }

                            }.lparams {
                                weight = 1f
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            view() {
                                backgroundColor = Color.rgb(0x8A, 0x8A, 0x8A)
                            }.lparams(dip(1), matchParent)

                            verticalLayout {
                                textView() {
                                    textColor = Color.rgb(0x4E, 0x4E, 0x4E)
                                    textSize = 12f
                                    setText(R.string.label_dayofweek)

                                }.lparams {
                                    bottomMargin = dip(4)
                                    gravity = Gravity.CENTER_HORIZONTAL
                                }

                                mDayofweek = textView() {
                                    textColor = Color.BLACK
                                    textSize = 12f

                                }.lparams {
                                    gravity = Gravity.CENTER_HORIZONTAL
                                }

                            }.lparams() {
                                weight = 1f
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            view() {
                                backgroundColor = Color.rgb(0x8A, 0x8A, 0x8A)
                            }.lparams(dip(1), matchParent)

                            verticalLayout {
                                textView() {
                                    textColor = Color.rgb(0x4E, 0x4E, 0x4E)
                                    textSize = 12f
                                    setText(R.string.label_time)

                                }.lparams {
                                    bottomMargin = dip(4)
                                    gravity = Gravity.CENTER_HORIZONTAL
                                }

                                mTime = textView() {
                                    textColor = Color.BLACK
                                    textSize = 12f

                                }.lparams {
                                    gravity = Gravity.CENTER_HORIZONTAL
                                }

                            }.lparams() {
                                weight = 1f
                                gravity = Gravity.CENTER_VERTICAL
                            }

                        }.lparams(matchParent, dip(44)) {
                            leftMargin = dip(16)
                            rightMargin = dip(16)
                        }

                        // A full-width 1dp divider with 16dp side insets separates the date strip
                        // from the counts area below.
                        view() {
                            backgroundColor = Color.rgb(0x8A, 0x8A, 0x8A)

                        }.lparams(matchParent, dip(1)) {
                            leftMargin = dip(16)
                            rightMargin = dip(16)
                            topMargin = dip(16)
                        }

                        // The counts block on the left takes the space left beside the fixed 80dp
                        // user button on the right.
                        linearLayout {
                            leftPadding = dip(24)
                            rightPadding = dip(24)
                            bottomPadding = dip(16)
                            topPadding = dip(16)

                            verticalLayout {
                                linearLayout {
                                    textView() {
                                        textColor = Color.rgb(0x4E, 0x4E, 0x4E)
                                        textSize = 12f
                                        setText(R.string.lecture_usercount_label)

                                    }.lparams(0, wrapContent) {
                                        weight = 7f
                                    }

                                    mUserCount = textView() {
                                        textColor = Color.BLACK
                                        textSize = 12f

                                    }.lparams(0, wrapContent) {
                                        weight = 3f
                                    }
                                }

                                // mWaitLayout holds the second counts line, and its 8dp top
                                // padding spaces it from the line above.
                                mWaitLayout = linearLayout {
                                    topPadding = dip(8)

                                    textView() {
                                        textColor = Color.rgb(0x4E, 0x4E, 0x4E)
                                        textSize = 12f
                                        setText(R.string.lecture_userwait_label)

                                    }.lparams(0, wrapContent) {
                                        weight = 7f
                                    }

                                    mWaitCount = textView() {
                                        textColor = Color.BLACK
                                        textSize = 12f

                                    }.lparams(0, wrapContent) {
                                        weight = 3f
                                    }
                                }

                            }.lparams(width = 0, height = wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(12)
                                // Zero width plus weight 1 lets the counts column take all the
                                // width left over after the button and the 12dp gap.
                                weight = 1f
                            }

                            // The user button is filled blue with bold text and sits centered
                            // vertically beside the counts. The caller attaches its action.
                            mUserButton = textView() {
                                backgroundResource = R.drawable.button_background_blue_fill
                                textColor = Color.WHITE
                                textSize = 14f
                                typeface = BaseUtil.boldTypeface
                                gravity = Gravity.CENTER
                                setText(R.string.label_change_user)

                            }.lparams(dip(80), dip(26)) {
                                gravity = Gravity.CENTER_VERTICAL
                                leftMargin = dip(3)
                            }

                        }.lparams(matchParent, wrapContent)

                    }.lparams(matchParent, wrapContent)

                    // Zero height with weight 1 makes the scroll view fill whatever height remains
                    // between the header card and the bottom button bar. The scrollbar is hidden,
                    // and a fading edge marks that there is more to scroll.
                    scrollView() {
                        isVerticalScrollBarEnabled = false
                        isVerticalFadingEdgeEnabled = true

                        // The rows created by setUserList are stacked in this vertical container.
                        mUsers = verticalLayout() {

                        }.lparams(matchParent, matchParent)

                    }.lparams(matchParent, 0) {
                        weight = 1f
                        // The list keeps a 24.5dp gap above the button bar.
                        bottomMargin = dip(24.5f)
                    }

                    // The bar is 36dp high. The class-change button sits on the left, and the
                    // cancel and change buttons sit on the right, separated by the weighted
                    // spacer.
                    linearLayout {
                        leftPadding = dip(8)
                        rightPadding = dip(8)

                        mClassChangeButton = textView() {
                            visibility = View.GONE
                            backgroundResource = R.drawable.button_background_grey_thin
                            textColor = Color.rgb(0x8A, 0x8A, 0x8A)
                            textSize = 14f
                            gravity = Gravity.CENTER
                            setText(R.string.lecture_class_label)

                        }.lparams(dip(80), matchParent)

                        // This weight-1 spacer takes all free width, so the buttons after it are
                        // pushed to the end of the bar.
                        view().lparams() {
                            weight = 1f
                        }

                        mCancelButton = textView() {
                            visibility = View.GONE
                            backgroundResource = R.drawable.button_background_red_thin
                            textColor = Color.rgb(0xF9, 0x54, 0x54)
                            textSize = 14f
                            gravity = Gravity.CENTER
                            setText(R.string.lecture_cancel_label)

                        }.lparams(dip(80), matchParent)

                        mChangeButton = textView() {
                            visibility = View.GONE
                            backgroundResource = R.drawable.button_background_blue_fill
                            textColor = Color.WHITE
                            textSize = 14f
                            typeface = BaseUtil.boldTypeface
                            gravity = Gravity.CENTER
                            setText(R.string.lecture_change_label)

                        }.lparams(dip(80), matchParent) {
                            leftMargin = dip(8)
                        }

                    }.lparams(matchParent, dip(36)) {
                        leftMargin = dip(16)
                        rightMargin = dip(16)
                    }

                }.lparams(matchParent, matchParent) {
                    // The 24dp bottom margin keeps the button bar clear of the screen bottom.
                    bottomMargin = dip(24)
                }

            }.lparams(matchParent, matchParent)
        }
    }

    /**
     * Rebuilds the booking list from data.bookings. If bookings is null, nothing changes and the
     * previous rows stay. If it is an empty list, the list is cleared and stays empty. Every row
     * gets the same listener and flags. When ctx is null the old rows are still removed but none
     * are added, because the null check happens per booking, after the clear.
     */
    fun setUserList(ctx: Context?, isShowMenu: Boolean, isAvailableCancel: Boolean, isShowPhoneNumber: Boolean, data: EventInfo, clickListener: LectureDetailUserUI.OnClickListener) {
        data.bookings?.let {

            // Clearing before adding means that repeated calls replace the rows instead of
            // appending duplicates.
            mUsers.removeAllViews()

            // Each booking gets a fresh LectureDetailUserUI, inflated with a new AnkoContext, and
            // rows keep the order of the bookings list.
            it.forEach { booking ->
                ctx?.let { ctx ->
                    mUsers.addView(LectureDetailUserUI(booking, clickListener, isShowMenu, isAvailableCancel, isShowPhoneNumber).createView(AnkoContext.Companion.create(ctx)))
                }
            }
        }
    }

    /**
     * Builds one booking row. isShowMenu is a var because createView may overwrite it for
     * reservation rows, and that change stays on the instance for any later createView call.
     */
    class LectureDetailUserUI(private val bookingUserInfo: UserTicketInfo, private val clickListener: OnClickListener, private var isShowMenu: Boolean, private val isAvailableCancel: Boolean, private val isShowPhoneNumber: Boolean) : AnkoComponent<Context> {

        /**
         * onItemClick fires on a tap anywhere on the row. onStatusClick fires only on the status
         * button, and only while its menu is shown.
         */
        interface OnClickListener {
            fun onItemClick(data: UserTicketInfo)
            fun onStatusClick(data: UserTicketInfo)
        }

        override fun createView(ui: AnkoContext<Context>): View {
            return with(ui) {
                frameLayout {
                    // The listener is on the row root, so it receives taps that no clickable child
                    // consumes.
                    setOnClickListener {
                        clickListener.onItemClick(bookingUserInfo)
                    }

                    linearLayout {
                        imageView {
                            // BaseUtil loads the profile picture from photoUrl into a 25dp square
                            // image view.
                            BaseUtil.setProfileImage(ui.ctx, this, bookingUserInfo.photoUrl)
                            scaleType = ImageView.ScaleType.CENTER_INSIDE

                        }.lparams(dip(25), dip(25)) {
                            rightMargin = dip(8)
                            leftMargin = dip(24)
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        verticalLayout {
                            val name = bookingUserInfo.name

                            textView() {
                                textColor = Color.BLACK
                                textSize = 14f

                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END

                                text = name

                            }.lparams(width = wrapContent, height = wrapContent)

                            // This value decides, further down, whether the phone sub-row is
                            // shown. The row's own text is computed separately, from the same
                            // arguments.
                            val phoneString = BaseUtil.getPhoneString(bookingUserInfo.phone, isShowPhoneNumber)

                            linearLayout() {
                                val phone = BaseUtil.getPhoneString(bookingUserInfo.phone, isShowPhoneNumber)

                                textView() {
                                    textColor = Color.BLACK
                                    textSize = 12f

                                    text = phone

                                }.lparams {
                                    rightMargin = dip(8)
                                }

                                textView() {
                                    // The connect label is shown only for bookings that have an
                                    // accountId, meaning a linked account.
                                    visibility = if (bookingUserInfo.accountId == null) View.GONE else View.VISIBLE
                                    textColor = Color.rgb(100, 174, 255)
                                    textSize = 12f
                                    setText(R.string.user_connect_label)
                                }

                            }.lparams(width = matchParent, height = wrapContent) {
                                topMargin = dip(4)

                            }.apply {
                                // The sub-row is hidden only when both the phone text and the
                                // connect label would be absent. For example, an empty phone with
                                // an accountId still shows the row, holding just the label.
                                if (phoneString.isNullOrEmpty() && bookingUserInfo.accountId == null) {
                                    visibility = View.GONE
                                } else {
                                    visibility = View.VISIBLE
                                }
                            }

                            // A non-null tickets list must hold at least one entry, because get(0)
                            // is called on it. A null list gives a null title and an empty text
                            // view.
                            val title = bookingUserInfo.tickets?.get(0)?.title

                            textView() {
                                textColor = Color.rgb(0x4E, 0x4E, 0x4E)
                                textSize = 12f
                                text = title

                            }.lparams {
                                topMargin = dip(4)
                            }

                            val bookingTicket = bookingUserInfo.tickets?.get(0)

                            textView() {
                                // The start and end dates are each formatted and joined, and the
                                // first pattern supplies the " ~ " between them.
                                text = BaseUtil.getDateFormatString(bookingTicket?.startDate, "yyyy. MM. dd. ~ ") + BaseUtil.getDateFormatString(bookingTicket?.endDate, "yyyy. MM. dd.")
                                textColor = Color.rgb(0x4E, 0x4E, 0x4E)
                                textSize = 11f

                            }.lparams {
                                topMargin = dip(4)
                            }

                            textView() {
                                // The count line is hidden for Period tickets. It is shown for
                                // every other type, and also when there is no ticket at all.
                                visibility = if(bookingTicket?.type == TicketInfo.Type.Period) View.GONE else View.VISIBLE
                                // reservationCnt is placed into the resource's format string. A
                                // null ticket passes null as the argument.
                                text = String.format(ui.ctx.getString(R.string.lecture_ticket_info_label), bookingTicket?.reservationCnt)
                                textColor = Color.rgb(0x4E, 0x4E, 0x4E)
                                textSize = 11f

                            }.lparams {
                                topMargin = dip(4)
                            }

                        }.lparams(0, wrapContent) {
                            // The text column takes all the width between the 25dp photo and the
                            // 80dp status button.
                            weight = 1f
                            gravity = Gravity.CENTER_VERTICAL
                            rightMargin = dip(8)
                        }

                        frameLayout {
                            // The status button is an 80x26dp frame. It starts with the blue thin
                            // background, which the status colors below may replace.
                            backgroundResource = R.drawable.button_background_blue_thin

                            val arrow = imageView {
                                imageResource = R.drawable.down_triangle
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setColorFilter(Color.rgb(0x64, 0xAE, 0xFF))

                            }.lparams(dip(18), dip(18)) {
                                // The arrow sits at the right end of the button, over the status
                                // text.
                                gravity = Gravity.CENTER_VERTICAL or Gravity.END
                            }

                            val statusText = textView() {
                                textSize = 14f

                                backgroundColor = Color.TRANSPARENT
                                gravity = Gravity.CENTER

                                // The text shows the status's long label, or Etc's short label
                                // when status is null. The Waiting branch below replaces it with a
                                // formatted string.
                                textResource = bookingUserInfo.status?.statusLongStringId ?: UserTicketInfo.Status.Etc.statusStringId

                                // Statuses are grouped into color schemes, and each scheme sets
                                // the text, the arrow tint and the frame background together.
                                // (arrow.parent as View) is the status frame itself. A null
                                // status, and any status not listed, falls to the empty branch and
                                // keeps the blue defaults.
                                when (bookingUserInfo.status) {
                                    UserTicketInfo.Status.Confirm,
                                    UserTicketInfo.Status.Reservation,
                                    UserTicketInfo.Status.Etc -> {
                                        textColor = Color.rgb(0x64, 0xAE, 0xFF)
                                        arrow.setColorFilter(Color.rgb(0x64, 0xAE, 0xFF))
                                        (arrow.parent as View).backgroundResource = R.drawable.button_background_blue_thin
                                    }

                                    UserTicketInfo.Status.Waiting -> {
                                        // Waiting rows show the wait position formatted into a
                                        // short label, in grey, in place of the long status text.
                                        text = String.format(context.getString(R.string.lecture_status_short_waiting), bookingUserInfo.waitNumber)
                                        textColor = Color.rgb(0x8A, 0x8A, 0x8A)
                                        arrow.setColorFilter(Color.rgb(0x8A, 0x8A, 0x8A))
                                        (arrow.parent as View).backgroundResource = R.drawable.button_background_grey_thin
                                    }

                                    UserTicketInfo.Status.Done -> {
                                        textColor = Color.rgb(0x54, 0x64, 0xAD)
                                        arrow.setColorFilter(Color.rgb(0x54, 0x64, 0xAD))
                                        (arrow.parent as View).backgroundResource = R.drawable.button_background_darkblue_thin
                                    }

                                    UserTicketInfo.Status.Noshow -> {
                                        textColor = Color.rgb(0xB2, 0x86, 0xF0)
                                        arrow.setColorFilter(Color.rgb(0xB2, 0x86, 0xF0))
                                        (arrow.parent as View).backgroundResource = R.drawable.button_background_purple_thin
                                    }

                                    UserTicketInfo.Status.Absence,
                                    UserTicketInfo.Status.Cancel,
                                    UserTicketInfo.Status.Report -> {
                                        textColor = Color.rgb(0xF9, 0x54, 0x54)
                                        arrow.setColorFilter(Color.rgb(0xF9, 0x54, 0x54))
                                        (arrow.parent as View).backgroundResource = R.drawable.button_background_red_thin
                                    }

                                    else -> {

                                    }
                                }

                            }.lparams(width = matchParent, height = matchParent)

                            // For reservations the status menu follows whether cancelling is allowed
                            if (bookingUserInfo.status == UserTicketInfo.Status.Reservation) {
                                // For Reservation rows this forces isShowMenu to equal
                                // isAvailableCancel, whatever the caller passed in. For example, a
                                // caller passing true with cancelling not allowed gets no menu.
                                // Other statuses keep the caller's value.
                                if (!isAvailableCancel && isShowMenu) {
                                    isShowMenu = false
                                } else if (isAvailableCancel && !isShowMenu) {
                                    isShowMenu = true
                                }
                            }

                            // With the menu shown, the arrow appears and the text is padded 7dp on
                            // the right to clear it, and tapping the frame calls onStatusClick.
                            // Without the menu, the frame has no listener, so a tap on it falls
                            // through to the row and calls onItemClick.
                            if (isShowMenu) {
                                arrow.visibility = View.VISIBLE
                                statusText.setPadding(0, 0, dip(7), 0)

                                setOnClickListener {
                                    clickListener.onStatusClick(bookingUserInfo)
                                }
                            } else {
                                arrow.visibility = View.GONE
                                statusText.setPadding(0, 0, 0, 0)
                            }

                        }.lparams(dip(80), dip(26)) {
                            gravity = Gravity.CENTER_VERTICAL
                            rightMargin = dip(24)
                        }

                    }.lparams(matchParent, wrapContent) {
                        // Vertical margins of 16dp and 18dp set the row height around its content.
                        topMargin = dip(16)
                        bottomMargin = dip(18)
                    }

                    // A light grey 1dp line is pinned to the bottom of the row's frame, separating
                    // rows from each other.
                    view() {
                        backgroundColor = Color.rgb(0xEB, 0xEB, 0xEB)
                    }.lparams(matchParent, dip(1)) {
                        gravity = Gravity.BOTTOM
                    }

                }
            }
        }
    }

}
