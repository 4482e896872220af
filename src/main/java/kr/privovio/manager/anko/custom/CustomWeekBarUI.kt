/*
 * Builds a white header strip of seven equally wide, initially empty day labels in a 17dp row,
 * with a 1dp grey divider pinned to its bottom edge. The row is stored in mWeeks so callers can
 * fill in the label texts after createView has run.
 */
package kr.privovio.manager.anko.custom

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view

class CustomWeekBarUI : AnkoComponent<Context> {

	/**
	 * Assigned only inside createView, so reading it earlier throws; its children are the seven
	 * TextViews in order, index 0 to 6.
	 */
	lateinit var mWeeks: ViewGroup

	override fun createView(ui: AnkoContext<Context>): View = with(ui) {
		frameLayout {
			backgroundColor = Color.WHITE

			linearLayout {
				// one label per day of the week
				for (i in 0..6) {
					textView {
						textSize = 12f
						textColor = Color.rgb(78, 78, 78)
						gravity = Gravity.CENTER
					}.lparams {
						// Each label gets weight 1 and no fixed width, so the seven share the row
						// equally.
						weight = 1f
					}
				}
			}.apply {
				mWeeks = this
			}.lparams(matchParent, dip(17))

			view {
				backgroundColor = Color.rgb(220, 223, 230)
			}.lparams(matchParent, dip(1)) { gravity = Gravity.BOTTOM }
		}
	}
}
