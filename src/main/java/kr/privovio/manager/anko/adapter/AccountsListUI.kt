/*
 * Builds one account row with the Anko layout DSL. A white FrameLayout holds a horizontal row and
 * a 1dp divider pinned to its bottom. The row is a weighted column of three single-line texts,
 * then a bold state label, then a 24dp arrow. createView stores the text views in public lateinit
 * fields, so a caller must call it first and then set the name, domain, id and state text through
 * those fields.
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
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class AccountsListUI : AnkoComponent<Context> {
    /**
     * Assigned only inside createView; reading any of these four fields earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mName: TextView
    lateinit var mDomain: TextView
    lateinit var mId: TextView
    lateinit var mState: TextView
    private var mContent: View? = null

    override fun createView(ui: AnkoContext<Context>): View {
        // with(ui) runs the DSL on the AnkoContext, so the frameLayout becomes its root view.
        mContent = with(ui) {
            frameLayout {
                backgroundColor = Color.WHITE
                lparams(matchParent, wrapContent)
                linearLayout {
                    verticalLayout {
                        mName = textView {
                            textColor = Color.rgb(52, 52, 52)
                            textSize = 18.0f
                            singleLine = true
                            // With singleLine set, END truncation cuts a long name to one line
                            // ending in an ellipsis.
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(matchParent, wrapContent)

                        mDomain = textView {
                            textColor = Color.rgb(100, 100, 100)
                            textSize = 14.0f
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(matchParent, wrapContent) {
                            // dip converts 8 dp to pixels for the screen density, e.g. 16 px at
                            // density 2.0.
                            topMargin = context.dip(8)
                        }

                        mId = textView {
                            textColor = Color.rgb(100, 100, 100)
                            textSize = 14.0f
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(matchParent, wrapContent) {
                            topMargin = context.dip(8)
                        }
                    }.lparams(0, wrapContent) {
                        // Zero width plus weight 1 gives the column all the width left over after
                        // the state label and arrow.
                        weight = 1.0f
                    }

                    mState = textView {
                        textColor = Color.rgb(138, 138, 138)
                        textSize = 14.0f
                        this.typeface = BaseUtil.boldTypeface
                        // Starts with the logged-out text; callers can replace it through mState.
                        setText(R.string.setting_logout_state)
                    }.lparams(wrapContent, wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }

                    imageView {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        setImageResource(R.drawable.right)
                    }.lparams(dip(24), dip(24)) {
                        gravity = Gravity.CENTER_VERTICAL
                        leftMargin = dip(8)
                        rightMargin = dip(16)
                    }
                }.lparams(matchParent, wrapContent) {
                    leftMargin = dip(24)
                    rightMargin = dip(16)
                    bottomMargin = dip(16)
                    topMargin = dip(15)
                }

                // FrameLayout children overlap, so BOTTOM gravity draws this divider along the
                // frame's bottom edge, inside the row's 16dp bottom margin.
                view {
                    backgroundColor = Color.rgb(235, 235, 235)
                }.lparams(matchParent, dip(1.0f)) {
                    gravity = Gravity.BOTTOM
                }
            }
        }

        // mContent was just assigned, so this cast cannot fail here.
        return mContent as View
    }
}
