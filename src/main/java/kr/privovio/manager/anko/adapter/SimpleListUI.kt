/*
 * Builds a plain white list row with a single name label and exposes that label as mName, so a
 * caller can set its text after createView has run. The root frame spans its parent's width and
 * wraps its content, which is one line of fixed 40dp height, inset 48dp on the left and 13dp on
 * the right.
 */
package kr.privovio.manager.anko.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.dip
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView

class SimpleListUI : AnkoComponent<Context> {
    lateinit var mName: TextView
    private lateinit var mContent: View

    override fun createView(ui: AnkoContext<Context>): View = ui.apply {
        frameLayout {
            backgroundColor = Color.WHITE
            mContent = this
            // The root is not built inside another DSL layout, so no lparams call applies to it,
            // and it sets its own FrameLayout parameters here.
            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
            linearLayout {
                mName = textView {
                    setTextColor(Color.rgb(52, 52, 52))
                    textSize = 14f
                    singleLine = true
                    ellipsize = TextUtils.TruncateAt.END
                }.lparams(0, wrapContent) { topMargin = dip(10); rightMargin = dip(12); weight = 1f; }
            }.lparams(matchParent, dip(40)) { leftMargin = dip(48); rightMargin = dip(13)}
        }

    }.view
}
