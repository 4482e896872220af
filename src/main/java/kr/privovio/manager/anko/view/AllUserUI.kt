/*
 * Builds a user-list screen in code with Anko: a search row, a panel of dropdown-style filter and
 * order buttons, a pull-to-refresh RecyclerView below them, and an empty-state message. createView
 * must run before anything else touches the class, because it is the only place that assigns the
 * lateinit view fields. After that, the caller drives the screen through setFilterButton and
 * setListEmptyUI. Every button is a LinearLayout holding a TextView and an ImageView that reuse
 * the ids R.id.user_filter_text and R.id.user_filter_image. setFilterButton finds those children
 * by searching inside the button it is given, so the ids only need to be unique within one button.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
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
import org.jetbrains.anko.editText
import org.jetbrains.anko.find
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Anko component that builds the view tree and then keeps references to the views callers need for
 * listeners, adapters and state updates.
 */
class AllUserUI : AnkoComponent<Context>
{
    /**
     * Single-line search field in the top row. It is public so the caller can read its text and
     * handle the search action from the keyboard.
     */
    lateinit var mSearch : EditText

    /**
     * Nine button containers, all built the same way. They are public so the caller can attach
     * click listeners and later restyle them through setFilterButton. The search-scope button sits
     * in the top row; the other eight fill the four two-button rows of the panel.
     */
    lateinit var mFilterSearchButton : View
    lateinit var mFilterUserButton : View
    lateinit var mFilterTypeButton : View
    lateinit var mFilterDateButton : View
    lateinit var mFilterCountButton : View
    lateinit var mFilterExpireButton : View

    /**
     * Order and grade buttons. They share the same layout and the same restyling path as the
     * filter buttons above.
     */
    lateinit var mOrderNameButton : View
    lateinit var mOrderDateButton : View
    lateinit var mGradeButton : View

    /**
     * List of users. Its adapter is not set here, so the caller must supply one.
     */
    lateinit var mList : RecyclerView
    /**
     * Empty-state text. It is private, so it is shown only through setListEmptyUI, which keeps its
     * visibility opposite to mList.
     */
    private lateinit var mListEmpty : View
    /**
     * Swipe-to-refresh wrapper around mList. The caller attaches the refresh listener and clears
     * the refreshing flag.
     */
    lateinit var mListLayout : SwipeRefreshLayout

    /**
     * Builds the whole tree inside one FrameLayout and assigns every lateinit field along the way.
     * Touching any field before this runs throws UninitializedPropertyAccessException.
     */
    override fun createView(ui : AnkoContext<Context>) = with(ui)
    {
        // A FrameLayout stacks its children in the order they are added: the refresh layout and
        // list first, then the header column, then the empty text on top.
        frameLayout()
        {
            // theme = 0 creates the view with the context as it is, with no extra theme wrapper.
            // ankoView is the generic Anko builder for views that have no dedicated DSL function.
            mListLayout = ankoView({ SwipeRefreshLayout(it) }, theme = 0) {
                setColorSchemeColors(Color.rgb(93, 149, 232))

                // Nesting mList inside the ankoView block makes the RecyclerView the single child
                // of the SwipeRefreshLayout, which is the child it watches for the pull gesture.
                mList = ankoView({ RecyclerView(it) }, theme = 0) {
                    // Lets items draw into any padding the caller adds, so padded space scrolls
                    // with the content instead of clipping it.
                    clipToPadding = false
                    layoutManager = LinearLayoutManager(context)
                    // false tells RecyclerView that adapter changes may alter its own size, so it
                    // re-measures instead of assuming fixed bounds.
                    setHasFixedSize(false)
                }
            }.lparams(matchParent, matchParent){
                // The offset equals the header height, so the list starts just below it without
                // overlapping: 56 (search row) + 1 (divider) + 144 (panel) + 1 (divider) = 202
                // dip. If any of those heights changes, this value must change with it.
                topMargin = dip(202)
            }

            // Header column, laid out over the top 202 dip of the frame.
            verticalLayout {

                // Search row: icon, then the expanding text field, then the search-scope button.
                // It is 56 dip tall.
                linearLayout {

                    imageView(R.drawable.search) {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }.lparams(dip(18), dip(18)) {
                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = dip(16)
                    }

                    // Width 0 with weight 1 makes the field take whatever width the icon and the
                    // scope button leave.
                    mSearch = editText {
                        textSize = 16f
                        textColor = Color.rgb(52, 52, 52)
                        hintTextColor = Color.rgb(138, 138, 138)
                        hintResource = R.string.user_search_name_label
                        backgroundColor = Color.TRANSPARENT
                        // Plain text that capitalises each word, with keyboard suggestions turned
                        // off.
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        singleLine = true
                        // Shows a search key on the keyboard. Pressing it does nothing unless the
                        // caller sets an editor-action listener on mSearch.
                        imeOptions = EditorInfo.IME_ACTION_SEARCH
                    }.lparams(width = 0, height = wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                        weight = 1f
                    }

                    // Search-scope button. Its structure must match the panel buttons, because
                    // setFilterButton looks up the same two child ids inside it.
                    mFilterSearchButton = linearLayout {
                        backgroundResource = R.drawable.button_background_grey_thin

                        // The text starts empty, so the grey hint is what appears at first. The
                        // blue textColor takes effect only once setFilterButton puts text in.
                        textView {
                            id = R.id.user_filter_text
                            textSize = 14f
                            textColor = Color.rgb(100, 174, 255)
                            hintTextColor = Color.rgb(138, 138, 138)
                            hintResource = R.string.user_filter_search_namephone_label
                            singleLine = true
                        }.lparams(width = 0, height = wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                            weight = 1f
                            leftMargin = dip(4)
                        }

                        // Drop-down marker. setFilterButton tints it to match the text colour.
                        imageView(R.drawable.down_triangle) {
                            id = R.id.user_filter_image
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                        }.lparams(dip(18), dip(18)) {
                            gravity = Gravity.CENTER_VERTICAL
                            rightMargin = dip(1)
                        }
                    }.lparams(wrapContent, dip(29)) {
                        gravity = Gravity.CENTER_VERTICAL
                        leftMargin = dip(16)
                    }

                }.lparams(matchParent, dip(56)) {
                    leftMargin = dip(24)
                    rightMargin = dip(16)
                }

                // 1 dip divider between the search row and the panel. It counts toward the 202 dip
                // offset.
                view {
                    backgroundColor = Color.rgb(235, 235, 235)
                }.lparams(matchParent, dip(1))

                // Filter panel: four rows of two buttons. Its height is fixed at 144 dip rather
                // than wrapped, which is 8 + 8 of padding, plus 4 × 26 of rows, plus 3 × 8 of top
                // margins between rows.
                verticalLayout {
                    setPadding(dip(16), dip(8), dip(16), dip(8))

                    linearLayout {
                        // In each row, the two buttons have width 0 and weight 1, so they split
                        // the row evenly. The second one gets an 8 dip left gap.
                        mFilterUserButton = linearLayout {
                            backgroundResource = R.drawable.button_background_grey_thin

                            textView {
                                id = R.id.user_filter_text
                                textSize = 14f
                                textColor = Color.rgb(100, 174, 255)
                                hintTextColor = Color.rgb(138, 138, 138)
                                hintResource = R.string.user_filter_user_all_label
                                singleLine = true
                            }.lparams(width = 0, height = wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                                leftMargin = dip(4)
                            }

                            imageView(R.drawable.down_triangle) {
                                id = R.id.user_filter_image
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(1)
                            }
                        }.lparams(width = 0, height = matchParent) {
                            weight = 1f
                        }

                        // Second button of the first row. Its hint comes from the name-order
                        // string resource.
                        mOrderNameButton = linearLayout {
                            backgroundResource = R.drawable.button_background_grey_thin

                            textView {
                                id = R.id.user_filter_text
                                textSize = 14f
                                textColor = Color.rgb(100, 174, 255)
                                hintTextColor = Color.rgb(138, 138, 138)
                                hintResource = R.string.user_order_name_all_label
                                singleLine = true
                            }.lparams(width = 0, height = wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                                leftMargin = dip(4)
                            }

                            imageView(R.drawable.down_triangle) {
                                id = R.id.user_filter_image
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(1)
                            }
                        }.lparams(width = 0, height = matchParent) {
                            weight = 1f
                            leftMargin = dip(8)
                        }
                    }.lparams(matchParent, dip(26))

                    // Second row: grade filter and date order. The 8 dip top margin here, and on
                    // the next two rows, is part of the 144 dip total.
                    linearLayout {

                        mGradeButton = linearLayout {
                            backgroundResource = R.drawable.button_background_grey_thin

                            textView {
                                id = R.id.user_filter_text
                                textSize = 14f
                                textColor = Color.rgb(100, 174, 255)
                                hintTextColor = Color.rgb(138, 138, 138)
                                hintResource = R.string.user_filter_grade_all_label
                                singleLine = true
                            }.lparams(width = 0, height = wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                                leftMargin = dip(4)
                            }

                            imageView(R.drawable.down_triangle) {
                                id = R.id.user_filter_image
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(1)
                            }
                        }.lparams(width = 0, height = matchParent) {
                            weight = 1f
                        }

                        mOrderDateButton = linearLayout {
                            backgroundResource = R.drawable.button_background_grey_thin

                            textView {
                                id = R.id.user_filter_text
                                textSize = 14f
                                textColor = Color.rgb(100, 174, 255)
                                hintTextColor = Color.rgb(138, 138, 138)
                                hintResource = R.string.user_order_date_all_label
                                singleLine = true
                            }.lparams(width = 0, height = wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                                leftMargin = dip(4)
                            }

                            imageView(R.drawable.down_triangle) {
                                id = R.id.user_filter_image
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(1)
                            }
                        }.lparams(width = 0, height = matchParent) {
                            weight = 1f
                            leftMargin = dip(8)
                        }
                    }.lparams(matchParent, dip(26)) {
                        topMargin = dip(8)
                    }

                    // Third row: expiry filter and type filter.
                    linearLayout {

                        mFilterExpireButton = linearLayout {
                            backgroundResource = R.drawable.button_background_grey_thin

                            textView {
                                id = R.id.user_filter_text
                                textSize = 14f
                                textColor = Color.rgb(100, 174, 255)
                                hintTextColor = Color.rgb(138, 138, 138)
                                hintResource = R.string.user_filter_expire_all_label
                                singleLine = true
                            }.lparams(width = 0, height = wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                                leftMargin = dip(4)
                            }

                            imageView(R.drawable.down_triangle) {
                                id = R.id.user_filter_image
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(1)
                            }
                        }.lparams(width = 0, height = matchParent) {
                            weight = 1f
                        }

                        mFilterTypeButton = linearLayout {
                            backgroundResource = R.drawable.button_background_grey_thin

                            textView {
                                id = R.id.user_filter_text
                                textSize = 14f
                                textColor = Color.rgb(100, 174, 255)
                                hintTextColor = Color.rgb(138, 138, 138)
                                hintResource = R.string.user_filter_type_all_label
                                singleLine = true
                            }.lparams(width = 0, height = wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                                leftMargin = dip(4)
                            }

                            imageView(R.drawable.down_triangle) {
                                id = R.id.user_filter_image
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(1)
                            }
                        }.lparams(width = 0, height = matchParent) {
                            weight = 1f
                            leftMargin = dip(8)
                        }
                    }.lparams(matchParent, dip(26)) {
                        topMargin = dip(8)
                    }

                    // Fourth row: date filter and count filter.
                    linearLayout {

                        mFilterDateButton = linearLayout {
                            backgroundResource = R.drawable.button_background_grey_thin

                            textView {
                                id = R.id.user_filter_text
                                textSize = 14f
                                textColor = Color.rgb(100, 174, 255)
                                hintTextColor = Color.rgb(138, 138, 138)
                                hintResource = R.string.user_filter_date_all_label
                                singleLine = true
                            }.lparams(width = 0, height = wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                                leftMargin = dip(4)
                            }

                            imageView(R.drawable.down_triangle) {
                                id = R.id.user_filter_image
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(1)
                            }
                        }.lparams(width = 0, height = matchParent) {
                            weight = 1f
                        }

                        mFilterCountButton = linearLayout {
                            backgroundResource = R.drawable.button_background_grey_thin

                            textView {
                                id = R.id.user_filter_text
                                textSize = 14f
                                textColor = Color.rgb(100, 174, 255)
                                hintTextColor = Color.rgb(138, 138, 138)
                                hintResource = R.string.user_filter_count_all_label
                                singleLine = true
                            }.lparams(width = 0, height = wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                                leftMargin = dip(4)
                            }

                            imageView(R.drawable.down_triangle) {
                                id = R.id.user_filter_image
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(1)
                            }
                        }.lparams(width = 0, height = matchParent) {
                            weight = 1f
                            leftMargin = dip(8)
                        }
                    }.lparams(matchParent, dip(26)) {
                        topMargin = dip(8)
                    }
                }.lparams(matchParent, dip(144))

                // Bottom divider under the panel. It is the last 1 dip of the 202 dip header.
                view {
                    backgroundColor = Color.rgb(235, 235, 235)
                }.lparams(matchParent, dip(1))
            }

            // Added last, so it draws above the list and the header. It has no background, so the
            // header stays visible behind it. It is centred on the whole frame, not just the list
            // area.
            mListEmpty = textView {
                // Hidden at first. Only setListEmptyUI changes this.
                visibility = View.GONE
                textSize = 16f
                textColor = Color.rgb(100, 100, 100)
                gravity = Gravity.CENTER
                setText(R.string.empty_user)
            }.lparams(matchParent, matchParent)

        }
    }

    /**
     * Restyles one button to show either its default state or an active choice. It stores the key
     * as the button's tag so a click handler can read back the current selection. For example,
     * setFilterButton(mGradeButton, "A", "Gold", false) sets the tag to "A", switches to the blue
     * background, shows "Gold" in rgb(100, 174, 255), and tints the triangle the same blue.
     */
    fun setFilterButton(button : View, key : String?, text : Any?, isDefault : Boolean)
    {
        val resId : Int
        val textColor : Int

        // Default state uses the grey background with grey text and icon. Any other state uses the
        // blue background with blue text and icon.
        if(isDefault)
        {
            resId = R.drawable.button_background_grey_thin
            textColor = Color.rgb(138, 138, 138)
        }
        else
        {
            resId = R.drawable.button_background_blue_thin
            textColor = Color.rgb(100, 174, 255)
        }

        // Overwrites any earlier tag, and a null key clears it. So the tag always reflects the
        // most recent call.
        button.setTag(key)
        button.backgroundResource = resId
        // find searches only inside this button. This is why all nine buttons can reuse the same
        // child ids, and why any button passed in must contain both children or the lookup fails.
        val textView = button.find<TextView>(R.id.user_filter_text)
        val imageView = button.find<ImageView>(R.id.user_filter_image)

        // text is either a string resource id or a literal string
        if(text is Int)
            // An Int is treated as a string resource id. Any other type, including null, leaves
            // the current text as it is while the colours still change.
            textView.textResource = text
        else if(text is String)
            textView.text = text

        // The text and the triangle take the same colour, so the two always match the background
        // state chosen above.
        textView.textColor = textColor
        // setColorFilter with a plain colour tints the drawable in SRC_ATOP mode, recolouring the
        // triangle without changing its shape.
        imageView.setColorFilter(textColor)
    }

    /**
     * Switches between the list and the empty message. Exactly one of the two is visible after
     * each call. The SwipeRefreshLayout wrapper itself is left untouched.
     */
    fun setListEmptyUI(isEmpty : Boolean)
    {
        // true hides the list and shows the message. false does the reverse. Calling it twice with
        // the same value changes nothing.
        if(isEmpty)
        {
            mList.visibility = View.GONE
            mListEmpty.visibility = View.VISIBLE
        }
        else
        {
            mList.visibility = View.VISIBLE
            mListEmpty.visibility = View.GONE
        }
    }
}
