/*
 * Builds the user history screen in code as one frame that stacks three children: a
 * pull-to-refresh list, a white 76dp filter header over its top, and a centred empty-state
 * message. The list's layout starts 77dp down, so its rows begin just below the header, and the
 * header is drawn over it because it is added later. The header holds three filter buttons with
 * the same structure. Each is a bordered row with a text view and a triangle icon that carry the
 * ids user_filter_text and user_filter_image, and setFilterButton relies on those ids to restyle
 * any one of them. createView must run before setFilterButton or setListEmptyUI, because both read
 * lateinit fields that are assigned there.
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
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class UserHistoryUI : AnkoComponent<Context> {

    /**
     * These lateinit fields are assigned while createView builds the tree, and reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mListLayout: SwipeRefreshLayout
    lateinit var mList: RecyclerView
    /**
     * Kept private, so it is toggled only through setListEmptyUI.
     */
    private lateinit var mListEmpty: View
    lateinit var mFilterOrderButton: View
    lateinit var mFilterStatusButton: View
    lateinit var mFilterTicketButton: View
    lateinit var mHeader: View

    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            // With theme 0, Anko wraps no theme around the parent context.
            ankoView({ SwipeRefreshLayout(it) }, theme = 0) {
                mListLayout = this
                lparams(matchParent, matchParent) {
                    // 77dp is one more than the header's 76dp height, so the list begins just
                    // under the header instead of behind it.
                    topMargin = dip(77)
                }
                setColorSchemeColors(Color.rgb(93, 149, 232))
                ankoView({ RecyclerView(it) }, theme = 0) {
                    mList = this
                    clipToPadding = false
                    layoutManager = LinearLayoutManager(context)
                    // With false, the RecyclerView re-measures itself when its content changes.
                    setHasFixedSize(false)
                }
            }
            // It is added after the refresh layout, so the frame draws it on top.
            verticalLayout {
                mHeader = this
                backgroundColor = Color.rgb(255, 255, 255)
                setPadding(dip(16), dip(8), dip(16), dip(8))
                // The order and status buttons split the first row evenly through weight 1 each,
                // and their 4dp inner margins leave an 8dp gap between them.
                linearLayout {
                    linearLayout {
                        backgroundResource = R.drawable.button_background_grey_thin
                        mFilterOrderButton = this
                        // The text is blue and the hint grey, so an empty filter shows grey hint
                        // text, matching the default colour used in setFilterButton.
                        textView {
                            // The same id repeats in every button, and lookups in setFilterButton
                            // search only one button's subtree, so the ids don't collide.
                            id = R.id.user_filter_text
                            textSize = 14f
                            textColor = Color.rgb(100, 174, 255)
                            hintTextColor = Color.rgb(138, 138, 138)
                            hintResource = R.string.user_history_filter_order_desc
                            singleLine = true
                        }.lparams(width = 0, height = wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                            weight = 1f
                            leftMargin = dip(8)
                        }
                        imageView {
                            id = R.id.user_filter_image
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            imageResource = R.drawable.down_triangle
                        }.lparams(width = dip(18), height = dip(18)) {
                            gravity = Gravity.CENTER_VERTICAL
                            rightMargin = dip(1)
                        }
                    }.lparams(width = 0, height = dip(26)) {
                        weight = 1f
                        rightMargin = dip(4)
                    }
                    linearLayout {
                        backgroundResource = R.drawable.button_background_grey_thin
                        mFilterStatusButton = this
                        textView {
                            id = R.id.user_filter_text
                            textSize = 14f
                            textColor = Color.rgb(100, 174, 255)
                            hintTextColor = Color.rgb(138, 138, 138)
                            hintResource = R.string.lecture_list_status_complete
                            singleLine = true
                        }.lparams(width = 0, height = wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                            weight = 1f
                            leftMargin = dip(8)
                        }
                        imageView {
                            id = R.id.user_filter_image
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            imageResource = R.drawable.down_triangle
                        }.lparams(width = dip(18), height = dip(18)) {
                            gravity = Gravity.CENTER_VERTICAL
                            rightMargin = dip(1)
                        }
                    }.lparams(width = 0, height = dip(26)) {
                        weight = 1f
                        leftMargin = dip(4)
                    }
                }
                // The ticket button spans the full width on a second row, 8dp below the first.
                linearLayout {
                    backgroundResource = R.drawable.button_background_grey_thin
                    mFilterTicketButton = this
                    textView {
                        id = R.id.user_filter_text
                        textSize = 14f
                        textColor = Color.rgb(100, 174, 255)
                        hintTextColor = Color.rgb(138, 138, 138)
                        hintResource = R.string.user_history_filter_allticket_desc
                        singleLine = true
                    }.lparams(width = 0, height = wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                        weight = 1f
                        leftMargin = dip(8)
                    }
                    imageView {
                        id = R.id.user_filter_image
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        imageResource = R.drawable.down_triangle
                    }.lparams(width = dip(18), height = dip(18)) {
                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = dip(1)
                    }
                }.lparams(width = matchParent, height = dip(26)) {
                    topMargin = dip(8)
                }
            }.lparams(matchParent, dip(76))
            textView {
                // It starts GONE and becomes visible only through setListEmptyUI(true).
                mListEmpty = this
                visibility = View.GONE
                textSize = 16f
                textColor = Color.rgb(100, 100, 100)
                gravity = Gravity.CENTER
                setText(R.string.empty_history)
            }.lparams(matchParent, matchParent)
        }
    }

    // Default filters are drawn grey; a null text falls back to the all-ticket label.
    fun setFilterButton(ctx: Context?, button: View, key: Any?, text: Any?, isDefault: Boolean) {
        var textColor = Color.rgb(100, 174, 255)
        if (isDefault) {
            textColor = Color.rgb(138, 138, 138)
            button.backgroundResource = R.drawable.button_background_grey_thin
        } else {
            button.backgroundResource = R.drawable.button_background_blue_thin
        }
        // The key becomes the button's tag and replaces any earlier tag; it is never displayed.
        button.tag = key

        val filterTextView = button.findViewById<TextView>(R.id.user_filter_text)
        val filterImageView = button.findViewById<ImageView>(R.id.user_filter_image)
        // An Int is resolved as a string resource and gives null text when ctx is null; any other
        // value, null included, is stringified here.
        filterTextView.text = if (text is Int) ctx?.getString(text)
        else text.toString()
        // This check runs after the assignment above, so a null text ends with the all-ticket
        // label rather than the text "null".
        if (text == null) {
            filterTextView.setText(R.string.user_history_filter_allticket_desc)
        }
        filterTextView.textColor = textColor
        // The icon is tinted with the text colour, for example grey rgb(138, 138, 138) for a
        // default filter.
        filterImageView.setColorFilter(textColor)
    }

    /**
     * Only the RecyclerView and the message swap places, while the SwipeRefreshLayout and the
     * header keep their visibility.
     */
    fun setListEmptyUI(isEmpty: Boolean) {
        if (isEmpty) {
            mList.visibility = View.GONE
            mListEmpty.visibility = View.VISIBLE
        } else {
            mList.visibility = View.VISIBLE
            mListEmpty.visibility = View.GONE
        }
    }
}
