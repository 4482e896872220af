/*
 * Builds the notification screen with Anko: one frame holding a hidden empty-state message, a
 * pull-to-refresh list, a channel selector bar and a thin divider. The lateinit fields are
 * assigned only inside createView, so it must run before callers read them or call setListUI.
 * Callers use the public fields to attach the adapter, refresh listener and channel click
 * handling.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kr.privovio.manager.R

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class NotificationUI : AnkoComponent<Context> {

    /**
     * Private, so it changes only through setListUI.
     */
    private lateinit var mEmpty: View
    lateinit var mListLayout: SwipeRefreshLayout
    lateinit var mList: RecyclerView
    lateinit var mChannel: TextView
    lateinit var mChannelImage: ImageView
    lateinit var mChannelButton: View

    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        verticalLayout {
            frameLayout {
                mEmpty = textView(R.string.notification_empty) {
                    // Starts hidden, so nothing shows until setListUI(true) is called.
                    visibility = View.GONE
                }.lparams() {
                    // The text is centred in the frame, and this 45dp margin lifts it about the
                    // height of the bar above.
                    bottomMargin = dip(45)
                    gravity = Gravity.CENTER
                }

                // theme = 0 builds the view with the current context rather than a themed wrapper.
                mListLayout = ankoView({ SwipeRefreshLayout(it) }, theme = 0) {
                    setColorSchemeColors(Color.rgb(93, 149, 232))

                    mList = ankoView({ RecyclerView(it) }, theme = 0) {
                        layoutManager = LinearLayoutManager(this.context)
                        setHasFixedSize(false)
                        clipToPadding = false
                    }
                }.lparams(matchParent, matchParent) {
                    // 43dp is the 42dp bar plus the 1dp divider, so the list starts just below
                    // both.
                    topMargin = dip(43)
                }

                // Added after the list, so the FrameLayout draws the bar above the list.
                linearLayout {
                    setPadding(dip(16), dip(8), dip(16), dip(8))

                    linearLayout {
                        this.setBackgroundResource(R.drawable.button_background_grey_thin)

                        mChannel = textView() {
                            textSize = 16f
                            setTextColor(Color.rgb(100, 174, 255))
                            hintTextColor = Color.rgb(138, 138, 138)
                            setHint(R.string.label_notification_all)
                            setSingleLine(true)
                        }.lparams(width = 0) {
                            gravity = Gravity.CENTER_VERTICAL
                            weight = 1f

                            leftMargin = dip(12)
                        }

                        mChannelImage = imageView() {
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            setImageResource(R.drawable.down_triangle)
                        }.lparams(width = dip(18), height = dip(18)) {
                            gravity = Gravity.CENTER_VERTICAL

                            rightMargin = dip(8)
                        }

                        // The whole bordered row, text and arrow together, is the click target.
                        mChannelButton = this
                    }.lparams(matchParent, matchParent)
                }.lparams(matchParent, dip(42))

                view {
                    setBackgroundColor(Color.rgb(235, 235, 235))
                }.lparams(matchParent, dip(1)) {
                    // Placed at 42dp, so it sits directly under the 42dp bar.
                    topMargin = dip(42)
                }
            }.lparams(matchParent, 0) {
                weight = 1f
            }
        }
    }

    /**
     * Only shows or hides the message over the list; the list itself keeps its own visibility
     * either way.
     */
    fun setListUI(empty: Boolean) {
        if (empty) {
            mEmpty.visibility = View.VISIBLE
        } else {
            mEmpty.visibility = View.GONE
        }
    }
}
