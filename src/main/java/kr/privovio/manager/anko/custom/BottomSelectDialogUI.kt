/*
 * Builds the content of a bottom chooser dialog with Anko: a dimmed full-screen layer with a white
 * panel pinned to its bottom. The panel holds an optional title, a scrollable list of menu rows
 * and a close row. After layout the panel slides up from below. Tapping the dimmed area or the
 * close row slides it back down and dismisses the dialog when that animation ends. Tapping a menu
 * row only recolours its label and reports its index to the listener, so closing the dialog after
 * a selection is left to the listener.
 */
package kr.privovio.manager.anko.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import kr.privovio.manager.R
import kr.privovio.manager.data.TicketInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.widget.BottomSelectDialog

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Each menus entry may be null, a String, an Int string resource id or a TicketInfo. currentIndex
 * marks the highlighted row, and null highlights every row.
 */
class BottomSelectDialogUI(
    private val dialog: Dialog,
    private val title: String?,
    private val menus: List<Any?>,
    private val currentIndex: Int?,
    private val listener: BottomSelectDialog.OnSelectListener
): AnkoComponent<Context> {

    /**
     * The white panel, assigned inside createView. hidePopup animates it, so calling hidePopup
     * before createView throws UninitializedPropertyAccessException.
     */
    private lateinit var mChooser: View

    override fun createView(ui: AnkoContext<Context>): View {
        return with(ui) {
            verticalLayout {
                // Alpha 50 of 255 gives a light translucent black over the screen behind the
                // dialog.
                backgroundColor = Color.argb(50, 0, 0, 0)
                layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
                // Taps anywhere on the dimmed layer outside the panel close the chooser.
                setOnClickListener {
                    hidePopup(dialog)
                }
                // This zero-height spacer takes all the remaining weight, which pushes the panel
                // to the bottom of the screen.
                view {
                    layoutParams = LinearLayout.LayoutParams(0, 0).apply {
                        weight = 1f
                    }
                }
                frameLayout {
                    backgroundResource = R.drawable.button_background_white_fill
                    // Making the panel clickable consumes taps on its own background, so they
                    // never reach the dimmed layer's close listener.
                    isClickable = true
                    verticalLayout {
                        textView {
                            // A null or blank title hides both this header and the divider below
                            // it, so the list starts at the top of the panel.
                            if (title.isNullOrBlank()) {
                                visibility = View.GONE
                            }
                            textSize = 20f
                            textColor = Color.BLACK
                            gravity = Gravity.CENTER
                            typeface = BaseUtil.getBoldTypeface()
                            text = title
                        }.lparams(width = matchParent, height = dip(48))

                        view {
                            if (title.isNullOrBlank()) {
                                visibility = View.GONE
                            }
                            setBackgroundColor(Color.rgb(235, 235, 235))
                        }.lparams(width = matchParent, height = dip(1))

                        // The list height is 49dp per entry (a 48dp row plus a 1dp divider), e.g.
                        // 3 entries give 147dp and an empty list gives 0. With more than 8 entries
                        // it is fixed at 368dp and the rest is reached by scrolling.
                        scrollView {
                            isFillViewport = true
                            isVerticalScrollBarEnabled = false
                            verticalLayout {
                                // Each entry adds a 48dp row followed by a 1dp divider. The loop
                                // uses the entry's position as the index passed to the listener.
                                for (index in 0..menus.size - 1) {
                                    linearLayout {
                                        val menuTitle = textView {
                                            gravity = Gravity.CENTER
                                            // The label has its own listener because it fills most
                                            // of the row and would otherwise take the tap. It does
                                            // the same as the row listener. Only the tapped label
                                            // turns blue, and other rows keep their colours.
                                            setOnClickListener {
                                                (it as TextView).setTextColor(Color.rgb(100, 174, 255))
                                                listener.onSelect(dialog, index)
                                            }
                                            textSize = 16f
                                            // Blue marks the current entry, and grey marks the
                                            // others. With currentIndex null, every row starts
                                            // blue.
                                            textColor = if (currentIndex == null || index == currentIndex)
                                                Color.rgb(100, 174, 255)
                                            else
                                                Color.rgb(128, 128, 128)
                                            // A null entry shows a fixed string resource, and an
                                            // Int is used as a string resource id. Null and ticket
                                            // labels stay on one line with an ellipsis. An entry
                                            // of any other type leaves the label empty.
                                            when (val menu = menus[index]) {
                                                null -> {
                                                    setText(R.string.user_history_filter_allticket_desc)
                                                    gravity = Gravity.CENTER_VERTICAL
                                                    setSingleLine(true)
                                                    ellipsize = TextUtils.TruncateAt.END
                                                }
                                                is String -> {
                                                    text = menu
                                                }
                                                is Int -> {
                                                    setText(menu)
                                                }
                                                is TicketInfo -> {
                                                    text = menu.title
                                                    gravity = Gravity.CENTER_VERTICAL
                                                    setSingleLine(true)
                                                    ellipsize = TextUtils.TruncateAt.END
                                                }
                                            }
                                        }.lparams(width = 0, height = matchParent) {
                                            weight = 1f
                                            leftMargin = dip(24)
                                        }
                                        textView {
                                            setPadding(dip(4.5f), dip(2.5f), dip(4.5f), dip(2.5f))
                                            // Badge is shown only for tickets that are inactive or expired
                                            val ticket = menus[index] as? TicketInfo
                                            // The badge stays hidden for active, unexpired tickets
                                            // and for non-ticket entries. For other tickets it is
                                            // shown, and "inactive" takes precedence over
                                            // "expired" when both apply.
                                            if (ticket != null && ticket.isActive && !ticket.isExpire) {
                                                visibility = View.GONE
                                            }
                                            else if (ticket != null) {
                                                visibility = View.VISIBLE

                                                setText(if (!ticket.isActive) R.string.ticket_inactive else R.string.ticket_expire)
                                            }
                                            else {
                                                visibility = View.GONE
                                            }

                                            backgroundResource = R.drawable.button_background_red_thin
                                            textSize = 12f
                                            textColor = Color.rgb(249, 84, 84)
                                            gravity = Gravity.CENTER
                                        }.lparams(width = wrapContent, height = wrapContent) {
                                            gravity = Gravity.CENTER
                                        }
                                        // This covers taps on the badge and on the row's margins,
                                        // which the label's listener does not reach.
                                        setOnClickListener {
                                            menuTitle.setTextColor(Color.rgb(100, 174, 255))
                                            listener.onSelect(dialog, index)
                                        }
                                    }.lparams(width = matchParent, height = dip(48)) {
                                        rightMargin = dip(24)
                                    }
                                    view {
                                        setBackgroundColor(Color.rgb(235, 235, 235))
                                    }.lparams(width = matchParent, height = dip(1))
                                }
                            }
                        }.lparams(width = matchParent, height = if (menus.size > 8) dip(368) else dip(49) * menus.size)

                        // The close row sits below the list and uses the same slide-down dismissal
                        // as the dimmed area.
                        textView {
                            setOnClickListener {
                                hidePopup(dialog)
                            }
                            textSize = 16f
                            textColor = Color.BLACK
                            gravity = Gravity.CENTER
                            setText(R.string.close_label)
                        }.lparams(width = matchParent, height = dip(48))
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(16)
                        bottomMargin = dip(16)
                    }
                }.lparams(width = matchParent, height = wrapContent).also {
                    // The panel frame is kept so both the show and hide animations move the same
                    // view.
                    mChooser = it
                }
                // Posting waits until after layout, so measuredHeight is known. The panel starts
                // offset by its full height, fully below its place, then decelerates over 200ms to
                // rest 8dp below its laid-out position.
                mChooser.post {
                    mChooser.translationY = mChooser.measuredHeight.toFloat()
                    mChooser.animate().apply {
                        duration = 200L
                        translationY(dip(8).toFloat())
                        interpolator = DecelerateInterpolator()
                    }.start()
                }
            }
        }
    }

    /**
     * Slides the panel down by its measured height over 200ms, then dismisses the dialog passed in
     * rather than the constructor's one. Both the dimmed layer and the close row call it.
     */
    fun hidePopup(dialog: Dialog) {
        val animator = mChooser.animate().apply {
            duration = 200L
            translationY(mChooser.measuredHeight.toFloat())
            interpolator = DecelerateInterpolator()
            // Dismissing in the end action keeps the dialog on screen until the slide-out
            // animation has finished.
            withEndAction {
                dialog.dismiss()
            }
        }

        animator.start()
    }
}
