/*
 * Builds the account picker's view tree with Anko: a full-screen frame holding a white card that
 * unfolds from its top edge and lists one tappable row per account above an add-account button.
 * Tapping a row or the button first notifies the optional listener and then calls hidePopup, which
 * folds the card back and dismisses the dialog when that animation ends. The list's height is
 * estimated while the rows are built and fixed once they are all added. mChooser is only assigned
 * at the end of createView, so hidePopup must not run before createView.
 */
package kr.privovio.manager.anko.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.cardview.widget.CardView

import kr.privovio.manager.R
import kr.privovio.manager.data.AccountListInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.widget.AccountListDialog

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor

/**
 * metrics sizes the root frame to the whole display, accountList supplies the rows in order, and
 * dialog is the one the row and button clicks close.
 */
class AccountListDialogUI(private val metrics: DisplayMetrics,
                          private val accountList: ArrayList<AccountListInfo>,
                          private val listener: AccountListDialog.OnButtonClickListener?,
                          private val dialog: Dialog) : AnkoComponent<Context> {


    /**
     * The card, captured as the root frame's first child; reading it before createView finishes
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mChooser: View
    /**
     * The root frame, assigned as the first step of createView.
     */
    lateinit var mContent: View

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            mContent = this
            // Sizing the root to the full display makes the card's centring and top margin
            // relative to the whole screen.
            layoutParams = FrameLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels)

            ankoView({ CardView(it) }, 0) {
                radius = dip(8).toFloat()
                elevation = dip(5).toFloat()
                setCardBackgroundColor(Color.WHITE)

                // Starting state for the opening animation: zero height, transparent, pivot at
                // top-left, so the card grows downward. Each animate() call returns this view's
                // single animator, so the settings below add up into one 150ms animation after a
                // 200ms delay.
                scaleX = 1.0f
                scaleY = 0.0f
                pivotX = 0.0f
                pivotY = 0.0f
                alpha = 0.0f
                animate().startDelay = 200
                animate().duration = 150
                animate().scaleY(1.0f)
                animate().scaleX(1.0f)
                animate().alpha(1.0f)
                animate().interpolator = DecelerateInterpolator()
                animate().start()

                verticalLayout {
                    // Running total, in pixels, of estimated row heights; it sizes the scroll view
                    // when there are five or fewer accounts.
                    var dialogSize = 0

                    val scroll = scrollView {
                        isFillViewport = true
                        isVerticalScrollBarEnabled = false

                        verticalLayout {
                            for (accountInfo : AccountListInfo in accountList) {
                                val textColor: Int
                                // An empty token marks a logged-out account: grey text plus an
                                // extra status line, so its row is estimated taller. For example,
                                // two logged-in accounts and one logged-out account give 83 + 83 +
                                // 111 = 277dp.
                                if (accountInfo.token.isEmpty()) {
                                    textColor = Color.rgb(0x8A, 0x8A, 0x8A)
                                    dialogSize += context.dip(111)
                                } else {
                                    textColor = Color.rgb(0x1A, 0x1A, 0x1A)
                                    dialogSize += context.dip(83)
                                }

                                frameLayout {
                                    verticalLayout {
                                        textView {
                                            textSize = 18.0f
                                            this.textColor = textColor
                                            singleLine = true
                                            ellipsize = TextUtils.TruncateAt.END
                                            gravity = Gravity.CENTER
                                            text = accountInfo.studioName
                                        }.lparams(matchParent, wrapContent)

                                        textView {
                                            textSize = 14.0f
                                            this.textColor = textColor
                                            singleLine = true
                                            ellipsize = TextUtils.TruncateAt.END
                                            gravity = Gravity.CENTER
                                            text = accountInfo.accountId
                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(8)
                                        }

                                        textView {
                                            // Shown only for logged-out accounts; GONE takes no
                                            // space, which matches the shorter 83dp estimate.
                                            visibility = if (accountInfo.token.isEmpty()) View.VISIBLE else View.GONE
                                            textSize = 14.0f
                                            this.textColor = textColor
                                            singleLine = true
                                            ellipsize = TextUtils.TruncateAt.END
                                            typeface = BaseUtil.boldTypeface
                                            gravity = Gravity.CENTER
                                            setText(R.string.setting_logout_state)
                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(8)
                                        }

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(16)
                                        bottomMargin = dip(16)
                                        gravity = Gravity.CENTER
                                    }

                                    // With no gravity set, this 1dp divider sits at the top-left
                                    // of the row's FrameLayout, over the row's top edge.
                                    view {
                                        setBackgroundColor(Color.rgb(0xEB, 0xEB, 0xEB))
                                    }.lparams(matchParent, context.dip(1)) {
                                    }

                                    // The whole row is the click target; the listener gets this
                                    // row's account before the closing animation starts.
                                    setOnClickListener {
                                        listener?.onSelectAccount(accountInfo)
                                        hidePopup(dialog)
                                    }

                                }.lparams(matchParent, wrapContent)


                            }

                            // The list is 264dp wide, the same width as the add button below.
                            layoutParams = FrameLayout.LayoutParams(context.dip(264), wrapContent)

                        }
                    }.lparams(matchParent, wrapContent)

                    // More than five accounts get a fixed height and scroll
                    if (accountList.size > 5) {
                        // At 440dp, six or more rows must scroll.
                        scroll.layoutParams.height = dip(440)
                    } else {
                        // This uses the fixed per-row estimates, not measured heights; an empty
                        // list gives a height of 0.
                        scroll.layoutParams.height = dialogSize
                    }

                    view {
                        setBackgroundColor(Color.rgb(0xEB, 0xEB, 0xEB))
                    }.lparams(matchParent, context.dip(1)) {
                    }

                    textView {
                        textSize = 18.0f
                        textColor = Color.rgb(0x64, 0xAE, 0xFF)
                        typeface = BaseUtil.boldTypeface
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                        gravity = Gravity.CENTER
                        // Same order as a row tap: notify the listener, then animate closed.
                        setOnClickListener {
                            listener?.onAddAccount()
                            hidePopup(dialog)
                        }
                        setText(R.string.setting_accounts_add_home)
                    }.lparams(context.dip(264), context.dip(54))
                }
            }.lparams {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = dip(40)
            }
        }.apply {
            // The card is the frame's only child, so index 0 is the card.
            mChooser = getChildAt(0)
        }
    }

    /**
     * Reverses the opening animation about the same top-left pivot, folding the card to zero
     * height while fading it out over 150ms. The passed dialog is dismissed only in the end
     * action, so the card is fully hidden before the dialog goes away.
     */
    fun hidePopup(dialog: Dialog) {
        mChooser.animate().duration = 150
        mChooser.animate().scaleX(1.0f)
        mChooser.animate().scaleY(0.0f)
        mChooser.animate().alpha(0.0f)
        mChooser.animate().interpolator = DecelerateInterpolator()
        mChooser.animate().withEndAction { dialog.dismiss() }
        mChooser.animate().start()
    }
}
