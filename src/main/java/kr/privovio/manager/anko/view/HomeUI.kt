/*
 * Builds the home screen's view tree with the Anko DSL and keeps references to the views that
 * callers wire up. createView stacks a studio header, a title row with a today button, and a
 * CalendarLayout. That layout holds the calendar plus a content frame with the filter buttons, a
 * RecyclerView and an empty-state message, while a floating toggle button and a hidden bottom
 * navigation sit over the bottom edge. Every lateinit field is assigned only inside createView, so
 * field access, setFilter and setListUI must all come after createView has run. setFilter restyles
 * a filter button through child views found by shared ids, and setListUI shows or hides the empty
 * message over the list.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.haibin.calendarview.CalendarLayout
import com.haibin.calendarview.CalendarView
import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.widget.CustomMonthView
import kr.privovio.manager.widget.CustomWeekBar
import kr.privovio.manager.widget.CustomWeekView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class HomeUI : AnkoComponent<Context> {

    /**
     * Public lateinit fields are handed to the caller for listeners and data binding; reading any
     * of them before createView throws UninitializedPropertyAccessException.
     */
    lateinit var mStudioName: TextView
    /**
     * Starts as GONE in createView, so the caller decides when the triangle appears next to the
     * studio name.
     */
    lateinit var mStudioTriangle: View
    lateinit var mCalendarTitle: TextView
    lateinit var mCalendar: CalendarView
    lateinit var mCalendarLayout: CalendarLayout
    /**
     * Private, and changed only through setListUI.
     */
    private lateinit var mEmpty: View
    /**
     * Private, and used only as the content view passed to mCalendarLayout.setContentView.
     */
    private lateinit var mContent: FrameLayout
    /**
     * Holds the whole header row (name plus triangle) rather than just the text, so a touch
     * anywhere in the header reaches one view.
     */
    lateinit var mStudioButton: View
    lateinit var mTodayButton: View
    lateinit var mFilterManagerButton: View
    /**
     * Both filter buttons are containers whose children carry the ids button_text, button_image
     * and, for the manager button only, button_sub_text, which setFilter relies on.
     */
    lateinit var mFilterTypeButton: View
    lateinit var mToggleButton: View
    lateinit var mGuideNavigation: AHBottomNavigation
    lateinit var mList: RecyclerView

    /**
     * The root is a FrameLayout so that children added later, the toggle button and the guide
     * navigation, are drawn over the vertical content.
     */
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {

            verticalLayout {
                backgroundColor = Color.WHITE

                // The header is 40dp tall, wraps its width and is centred horizontally; a long
                // studio name is cut to one line with an ellipsis.
                mStudioButton = linearLayout {
                    mStudioName = textView {
                        textSize = 18f
                        textColor = Color.rgb(100, 174, 255)
                        typeface = BaseUtil.boldTypeface
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                        gravity = Gravity.CENTER_VERTICAL
                    }.lparams(width = wrapContent, height = matchParent)

                    mStudioTriangle = imageView {
                        visibility = View.GONE
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        cropToPadding = false
                        imageResource = R.drawable.triangle
                    }.lparams(width = dip(24), height = matchParent) {
                        gravity = Gravity.CENTER_VERTICAL
                        leftMargin = dip(4)
                    }
                }.lparams(width = wrapContent, height = dip(40)) {
                    gravity = Gravity.CENTER_HORIZONTAL
                }

                // The title takes width 0 with weight 1, so it fills whatever the fixed 40dp today
                // button leaves in the row and ellipsizes rather than pushing the button off
                // screen.
                linearLayout {
                    mCalendarTitle = textView {
                        textSize = 18f
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                        textColor = Color.rgb(52, 58, 64)
                    }.lparams(width = 0, height = wrapContent) {
                        weight = 1f
                        gravity = Gravity.CENTER_VERTICAL
                    }

                    mTodayButton = imageView {
                        padding = dip(8)
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        cropToPadding = false
                        imageResource = R.drawable.today
                    }.lparams(width = dip(40), height = matchParent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                }.lparams(width = matchParent, height = dip(40)) {
                    leftMargin = dip(26)
                    rightMargin = dip(18)
                }

                // CalendarLayout is built with null attributes, so its content view is set in code
                // through setContentView below instead of through XML.
                mCalendarLayout = ankoView({ CalendarLayout(it, null) }, theme = 0) {

                    // Weeks start on Sunday. The week bar, month view and week view are passed as
                    // Class objects for the library to instantiate, and each calendar row is 40dp
                    // tall.
                    mCalendar = ankoView({ CalendarView(it) }, theme = 0) {
                        setWeekStarWithSun()
                        setWeekBar(CustomWeekBar::class.java)
                        setMonthView(CustomMonthView::class.java)
                        setWeekView(CustomWeekView::class.java)
                        setCalendarItemHeight(dip(40))
                        setFixMode()
                    }
                    // The calendar's params are set directly as LinearLayout.LayoutParams to give
                    // it full width, wrapped height and 12dp side margins.
                    mCalendar.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                        leftMargin = dip(12)
                        rightMargin = dip(12)
                    }

                    // In this frame the filter block, list and empty text overlap. The list and
                    // the empty text both use a 44dp top margin to clear the block: 1dp divider +
                    // 4dp + 34dp button row + 4dp + 1dp divider = 44dp.
                    mContent = frameLayout {
                        verticalLayout {
                            backgroundColor = Color.WHITE

                            view {
                                backgroundColor = Color.rgb(245, 245, 245)
                            }.lparams(width = matchParent, height = dip(1))

                            linearLayout {
                                // Initial state matches setFilter with isDefault true: grey
                                // background, grey text and the "all managers" label; the sub text
                                // starts empty.
                                mFilterManagerButton = linearLayout {
                                    setBackgroundResource(R.drawable.button_background_grey_thin)

                                    textView {
                                        id = R.id.button_text
                                        textColor = Color.rgb(138, 138, 138)
                                        textSize = 16f
                                        ellipsize = TextUtils.TruncateAt.END
                                        singleLine = true
                                        setText(R.string.label_manager_all)
                                    }.lparams(width = 0, height = wrapContent) {
                                        weight = 1f
                                        gravity = Gravity.CENTER_VERTICAL
                                        leftMargin = dip(12)
                                    }

                                    textView {
                                        id = R.id.button_sub_text
                                        textColor = Color.rgb(138, 138, 138)
                                        textSize = 16f
                                    }.lparams(width = wrapContent, height = wrapContent) {
                                        gravity = Gravity.CENTER_VERTICAL
                                    }

                                    imageView {
                                        id = R.id.button_image
                                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                                        imageResource = R.drawable.down_triangle
                                    }.lparams(width = dip(18), height = dip(18)) {
                                        gravity = Gravity.CENTER_VERTICAL
                                        rightMargin = dip(8)
                                    }

                                }.lparams(width = 0, height = matchParent) {
                                    weight = 1f
                                    margin = dip(4)
                                }

                                // This button has no button_sub_text child, so in setFilter the
                                // sub text lookup returns null and the safe calls skip it.
                                mFilterTypeButton = linearLayout {
                                    setBackgroundResource(R.drawable.button_background_grey_thin)

                                    textView {
                                        id = R.id.button_text
                                        textColor = Color.rgb(138, 138, 138)
                                        textSize = 16f
                                        setText(R.string.label_all)
                                    }.lparams(width = 0, height = wrapContent) {
                                        weight = 1f
                                        gravity = Gravity.CENTER_VERTICAL
                                        leftMargin = dip(12)
                                    }

                                    imageView {
                                        id = R.id.button_image
                                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                                        imageResource = R.drawable.down_triangle
                                    }.lparams(width = dip(18), height = dip(18)) {
                                        gravity = Gravity.CENTER_VERTICAL
                                        rightMargin = dip(8)
                                    }

                                }.lparams(width = 0, height = matchParent) {
                                    weight = 1f
                                    margin = dip(4)
                                }
                            }.lparams(width = matchParent, height = dip(34)) {
                                leftMargin = dip(12)
                                rightMargin = dip(12)
                                topMargin = dip(4)
                                bottomMargin = dip(4)
                            }

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(width = matchParent, height = dip(1))

                        }.lparams(width = matchParent, height = wrapContent)

                        // Items are laid out vertically, and change animations are turned off so
                        // that updating an item redraws it in place without a cross-fade. The cast
                        // relies on RecyclerView's default item animator being a
                        // DefaultItemAnimator.
                        mList = ankoView({ RecyclerView(it) }, theme = 0) {
                            backgroundColor = Color.WHITE
                            layoutManager = LinearLayoutManager(context)
                            setHasFixedSize(true)
                            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

                        }.lparams(width = matchParent, height = matchParent) {
                            topMargin = dip(44)
                        }

                        // Added after mList, so when visible it is drawn on top of the list. Its
                        // white background hides the rows, and its 75dp top padding places the
                        // message below the filter bar.
                        mEmpty = textView {
                            visibility = View.GONE
                            backgroundColor = Color.WHITE
                            textColor = Color.rgb(100, 100, 100)
                            textSize = 16f
                            gravity = Gravity.CENTER_HORIZONTAL
                            setPadding(0, dip(75), 0, 0)
                            setText(R.string.empty_event)
                        }.lparams(width = matchParent, height = matchParent) {
                            topMargin = dip(44)
                        }
                    }
                    // Must run after the frameLayout block above, because mContent is assigned
                    // only when that block returns.
                    setContentView(mContent)

                }.lparams(width = matchParent, height = matchParent)
            }

            // Anchored bottom-end, 65dp up and 16dp in from the edge, with an 8dp elevation so it
            // casts a shadow over the calendar content.
            mToggleButton = imageView {
                setBackgroundResource(R.drawable.button_background_red_fill_oval)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                elevation = dip(8).toFloat()
                padding = dip(8)
                imageResource = R.drawable.rounded
            }.lparams(width = dip(40), height = dip(40)) {
                gravity = Gravity.BOTTOM or Gravity.END
                bottomMargin = dip(65)
                rightMargin = dip(16)
            }

            // Starts hidden and sits at the bottom of the root frame, overlaying the content when
            // the caller shows it.
            mGuideNavigation = ankoView({ AHBottomNavigation(it) }, theme = 0) {
                visibility = View.GONE
                backgroundColor = Color.WHITE
                leftPadding = dip(10)
                rightPadding = dip(10)
                visibility = View.GONE
            }.lparams(width = matchParent, height = wrapContent) {
                gravity = Gravity.BOTTOM
            }

        }
    }

    /**
     * Chooses the blue style unless isDefault is true, in which case it applies the same grey
     * style as createView. For example, isDefault false sets the button_background_blue_thin
     * background and rgb(100, 174, 255) on the title, the sub title and the image tint. The button
     * must contain button_text and button_image children, and both filter buttons built here do. A
     * null subTitle clears the sub text, and a missing sub text view is skipped.
     */
    fun setFilter(button: View, title: String, subTitle: String?, isDefault: Boolean) {
        var viewBackground: Int = R.drawable.button_background_blue_thin
        var textColor: Int = Color.rgb(100, 174, 255)

        if (isDefault) {
            viewBackground = R.drawable.button_background_grey_thin
            textColor = Color.rgb(138, 138, 138)
        }

        val text = button.findViewById<TextView>(R.id.button_text)
        val subText = button.findViewById<TextView>(R.id.button_sub_text)
        val image = button.findViewById<ImageView>(R.id.button_image)

        button.setBackgroundResource(viewBackground)
        text.text = title
        text.textColor = textColor
        subText?.text = subTitle
        subText?.textColor = textColor
        image.setColorFilter(textColor)
    }

    /**
     * Only the empty message's visibility changes. mList stays visible underneath and is simply
     * covered while the message is shown.
     */
    fun setListUI(empty: Boolean) {
        if (empty) {
            mEmpty.visibility = View.VISIBLE
        } else {
            mEmpty.visibility = View.GONE
        }
    }
}
