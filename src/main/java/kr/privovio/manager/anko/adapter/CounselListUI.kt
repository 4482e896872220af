/*
 * Builds one list row with Anko's layout DSL: a white container of fixed height holding a content
 * row and a 1dp grey divider underneath. The content row puts a fixed-width name on the left. To
 * its right are two stacked lines: date and staff on top, and a channel badge with a description
 * below. createView stores each TextView in a public field as it builds it, so a caller must run
 * createView before reading or filling those fields.
 */
package kr.privovio.manager.anko.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kr.privovio.manager.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class CounselListUI : AnkoComponent<Context> {

    private lateinit var mContent : View

    /**
     * Each of these is assigned only inside createView; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mName : TextView
    lateinit var mDate : TextView
    lateinit var mStaff : TextView
    lateinit var mChannel : TextView
    lateinit var mDesc : TextView

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        verticalLayout {
            mContent = this

            backgroundColor = Color.WHITE
            // The row height is fixed at 69dp. The content row below gets what remains through its
            // weight: 69 minus 16dp of vertical margins minus the 1dp divider, which leaves 52dp.
            layoutParams = LinearLayout.LayoutParams(matchParent, dip(69))

            linearLayout {
                textView {
                    mName = this

                    textColor = Color.BLACK
                    textSize = 16f
                    singleLine = true
                    ellipsize = TextUtils.TruncateAt.END
                }.lparams(dip(65), wrapContent){
                    rightMargin = dip(4)
                }

                verticalLayout {
                    linearLayout {
                        textView {
                            mDate = this

                            textColor = Color.rgb(100, 100, 100)
                            textSize = 14f
                        }.lparams(0, wrapContent){
                            weight = 1f
                            gravity = Gravity.CENTER_VERTICAL
                            rightMargin = dip(8)
                        }

                        textView {
                            mStaff = this

                            textColor = Color.rgb(100, 100, 100)
                            textSize = 14f
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(wrapContent, wrapContent){
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }.lparams(matchParent, 0){
                        weight = 1f
                    }

                    linearLayout {

                        textView {
                            mChannel = this

                            setPadding(dip(4), 0, dip(4), 0)
                            setBackgroundResource(R.drawable.button_background_grey_fill_outline)
                            textColor = Color.rgb(100, 100, 100)
                            textSize = 14f
                            gravity = Gravity.CENTER
                        }.lparams(dip(65), dip(22)){
                            rightMargin = dip(8)
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        textView {
                            mDesc = this

                            textColor = Color.rgb(100, 100, 100)
                            textSize = 14f
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(0, wrapContent){
                            weight=1f
                            gravity = Gravity.CENTER_VERTICAL
                        }

                    }.lparams(matchParent, 0){
                        weight = 1f
                    }
                }.lparams(0, matchParent){
                    weight=1f
                }
            }.lparams(matchParent, 0){
                weight=1f
                leftMargin = dip(16)
                rightMargin = dip(16)
                topMargin = dip(8)
                bottomMargin = dip(8)
            }

            // The divider has a fixed 1dp height, while the weighted content row above absorbs the
            // rest of the height.
            view {
                backgroundColor = Color.rgb(235, 235, 235)
            }.lparams(matchParent, dip(1))

        }

    }

}
