/*
 * Builds one white, full-width list row: a 40dp horizontal strip with a 24dp icon followed by a
 * single-line name label. createView must run before mPhoto or mName is read, because both
 * lateinit fields are only assigned while the layout is built.
 */
package kr.privovio.manager.anko.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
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
import org.jetbrains.anko.wrapContent

class ManagerListUI : AnkoComponent<Context> {
    private var mContent: View? = null
    lateinit var mPhoto : ImageView
    lateinit var mName : TextView

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            mContent = this
            backgroundColor = Color.WHITE
            lparams(width = matchParent, height = wrapContent)

            linearLayout {
                mPhoto = imageView {
                    // Images larger than the 24dp box are scaled down without cropping, and
                    // smaller ones keep their size.
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }.lparams(width = dip(24), height = dip(24)) {
                    rightMargin = dip(12); topMargin = dip(8)
                }

                textView {
                    textColor = Color.rgb(52,52,52); textSize = 14f
                    singleLine = true; ellipsize = TextUtils.TruncateAt.END
                }.lparams(width = 0, height = wrapContent) {
                    weight = 1.0f
                    topMargin = dip(10); rightMargin = dip(12)
                }.apply {
                    // lparams returns the TextView itself, so this stores that label.
                    mName = this@apply
                }
            }.lparams(width = matchParent, height = dip(40)) { leftMargin = dip(21); rightMargin = dip(13) }
        }
    }
}
