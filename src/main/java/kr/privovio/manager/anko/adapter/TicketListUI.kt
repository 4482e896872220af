/*
 * Builds one ticket row for a list: an image on the left, and three single-line text views stacked
 * beside it inside a fixed-height frame with a divider at the bottom. The views are stored in the
 * lateinit fields so the caller can fill in each row's content after createView has run.
 */
package kr.privovio.manager.anko.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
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

class TicketListUI : AnkoComponent<Context>
{
	/**
	 * These are assigned only inside createView, so reading any of them before createView has run
	 * throws UninitializedPropertyAccessException.
	 */
	lateinit var mTicketImage : ImageView
	lateinit var mTicketName : TextView
	lateinit var mTicketInfo : TextView
	lateinit var mTicketCount : TextView

	override fun createView(ui: AnkoContext<Context>): View = with(ui)
	{
		frameLayout {
			// Row height is 95dp: the 78dp content plus 8dp top and bottom margins uses 94dp,
			// leaving the last 1dp for the divider.
			layoutParams = FrameLayout.LayoutParams(matchParent, dip(95))
			linearLayout {
				mTicketImage = imageView {
					scaleType = ImageView.ScaleType.CENTER_INSIDE
				}.lparams {
					width = dip(46)
					height = dip(28)
					gravity = Gravity.CENTER_VERTICAL
					rightMargin = dip(16)
				}

				// A zero width with weight 1 makes the text column take the width left after the
				// 46dp image and its 16dp margin.
				verticalLayout {
					// The info line is placed above the name, even though the name field is
					// declared first.
					mTicketInfo = textView {
						textSize = 14f
						textColor = Color.rgb(100, 100, 100)
						singleLine = true
						ellipsize = TextUtils.TruncateAt.END
					}.lparams(matchParent, wrapContent) {
						gravity = Gravity.CENTER_VERTICAL
						bottomMargin = dip(6)
					}

					mTicketName = textView {
						textSize = 16f
						textColor = Color.BLACK
						singleLine = true
						ellipsize = TextUtils.TruncateAt.END
					}.lparams(matchParent, wrapContent) {
						gravity = Gravity.CENTER_VERTICAL
						bottomMargin = dip(6)
					}

					mTicketCount = textView {
						textSize = 14f
						textColor = Color.rgb(100, 100, 100)
						singleLine = true
						ellipsize = TextUtils.TruncateAt.END
					}.lparams(matchParent, wrapContent) {
						gravity = Gravity.CENTER_VERTICAL
					}
				}.lparams(0, wrapContent) {
					weight = 1f
					gravity = Gravity.CENTER_VERTICAL
				}
			}.lparams {
				width = matchParent
				height = dip(78)
				setMargins(dip(16), dip(8), dip(16), dip(8))
			}

			// bottom divider line
			view {
				backgroundColor = Color.rgb(235, 235, 235)
			}.lparams(matchParent, dip(1f)) {
				gravity = Gravity.BOTTOM
			}
		}
	}
}
