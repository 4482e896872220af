/*
 * Builds a white screen with the Anko DSL: a pull-to-refresh list sits under a fixed header
 * holding a back arrow, a title, a search field and a filter button, with an empty-list message on
 * top of both. The fields are `lateinit` and are assigned only while `createView` runs. Calling
 * `setListEmptyUI` or reading a field before then throws `UninitializedPropertyAccessException`.
 * The list and the empty message both start 140 dp down, which is the header's height (40 + 56 + 1
 * + 42 + 1). `setFilterButton` restyles any button built with the two child ids used by
 * `mTypeButton`.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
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

class TicketsUI : AnkoComponent<Context>{

    /**
     * Vertical list placed inside `mListLayout`; `setListEmptyUI` toggles its visibility.
     */
    lateinit var mList : RecyclerView
    /**
     * Private, so it is shown or hidden only through `setListEmptyUI`.
     */
    private lateinit var mListEmpty : View


    lateinit var mListLayout : SwipeRefreshLayout


    lateinit var mBack : View

    lateinit var mTitle : TextView

    lateinit var mSearch : EditText

    /**
     * Filter button whose children carry the ids `user_filter_text` and `user_filter_image`, which
     * `setFilterButton` looks up.
     */
    lateinit var mTypeButton : View



    // Marks the filter button as selected and shows the chosen filter label
    fun setFilterButton(button : View, key: String?, text : Any?){

        // The key is kept on the view so other code can read the chosen filter back from the
        // button; a null key clears it.
        button.tag = key

        button.setBackgroundResource(R.drawable.button_background_blue_thin)

        // The button must contain children with these ids, as `mTypeButton` does; otherwise these
        // lookups give null and the next calls throw.
        val buttonText = button.findViewById<TextView>(R.id.user_filter_text)
        val buttonImage = button.findViewById<ImageView>(R.id.user_filter_image)

        // An `Int` is applied as a string resource id and a `String` as literal text. Any other
        // value, null included, leaves the current text, so an unset label keeps showing the hint.
        if(text is Int) buttonText.textResource = text
        else if(text is String) buttonText.text = text

        // Text and arrow are tinted with the same blue that `mTypeButton`'s label starts with.
        buttonText.textColor = Color.rgb(100, 174, 255)
        buttonImage.setColorFilter(Color.rgb(100, 174, 255))

    }

    /**
     * Exactly one of the list and the empty message is visible after each call; `GONE` also
     * removes the hidden view from layout.
     */
    fun setListEmptyUI(isEmpty : Boolean){
        if(isEmpty){
            mList.visibility = View.GONE
            mListEmpty.visibility  = View.VISIBLE
        }else{
            mList.visibility = View.VISIBLE
            mListEmpty.visibility  = View.GONE
        }

    }


    override fun createView(ui: AnkoContext<Context>): View {
        return with(ui){
            frameLayout {
                backgroundColor = Color.WHITE

                // `theme = 0` applies no extra theme. The 140 dp top margin keeps the list below
                // the header, which is drawn over the same area.
                mListLayout = ankoView({ SwipeRefreshLayout(it) }, theme = 0) {

                    setColorSchemeColors(Color.rgb(93, 149, 232))

                    layoutParams = FrameLayout.LayoutParams(matchParent, matchParent).apply {
                        topMargin = dip(140)
                    }


                    // With `clipToPadding` off, items may draw into any padding instead of being
                    // clipped at it.
                    mList = ankoView({ RecyclerView(it) }, theme = 0) {
                        clipToPadding = false
                        layoutManager = LinearLayoutManager(context)
                        setHasFixedSize(false)
                    }

                }

                // The header is added after the refresh layout, so the `FrameLayout` draws it on
                // top.
                verticalLayout {

                    frameLayout {
                        backgroundColor = Color.WHITE
                        // Elevation casts a shadow under the title bar onto the content below.
                        elevation = dip(5).toFloat()

                        frameLayout {
                            backgroundColor = Color.WHITE

                            mBack = imageView {
                                setPadding(dip(14), dip(8), dip(10), dip(8))

                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                // The animation starts after 400 ms and runs for 200 ms with an
                                // accelerating curve, targeting full opacity and shifting the
                                // arrow 5 dp to the left. The arrow's alpha is set to 0 right
                                // after the call.
                                animate().apply {
                                    duration = 200
                                    startDelay = 400
                                    alpha(1.0f)
                                    translationXBy(-dip(5).toFloat())
                                    interpolator = AccelerateInterpolator()
                                }.start()
                                alpha = 0.0F
                                setImageResource(R.drawable.left)
                            }.lparams(width = dip(65), height = matchParent){
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            mTitle = textView{
                                textColor = Color.rgb(26, 26, 26)
                                textSize = 18f

                                typeface = BaseUtil.getMediumTypeface()

                                gravity = Gravity.CENTER_VERTICAL
                                setText(R.string.user_account_ticket_title_label)
                            }.lparams(width = wrapContent, height = wrapContent){
                                gravity = Gravity.CENTER
                            }

                        }.lparams(width = matchParent, height = dip(40))

                    }

                    linearLayout {

                        imageView {
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            setImageResource(R.drawable.search)
                        }.lparams(width = dip(18), height = dip(18)){
                            gravity = Gravity.CENTER_VERTICAL
                            rightMargin = dip(16)
                        }

                        // Single-line field whose keyboard shows a search action; suggestions are
                        // off and sentences start capitalised.
                        mSearch = editText {
                            textSize = 16f
                            textColor = Color.rgb(52, 52, 52)
                            hintTextColor = Color.rgb(138, 138, 138)
                            setHint(R.string.user_account_ticket_search_hint)
                            setBackgroundColor(Color.TRANSPARENT)
                            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                            singleLine = true
                            imeOptions = EditorInfo.IME_ACTION_SEARCH
                        }.lparams(width = 0, height = wrapContent){
                            gravity = Gravity.CENTER_VERTICAL
                            weight = 1f
                        }

                    }.lparams(width = matchParent, height = dip(56)){
                        leftMargin = dip(24)
                        rightMargin = dip(24)
                    }

                    view {
                        backgroundColor = Color.rgb(235, 235, 235)
                    }.lparams(width = matchParent, height = dip(1))



                    linearLayout {
                        setPadding(dip(16), dip(8), dip(16), dip(8))


                        // Starts with a grey outline; `setFilterButton` switches it to the blue
                        // one.
                        mTypeButton = linearLayout {

                            setBackgroundResource(R.drawable.button_background_grey_thin)


                            textView {
                                id = R.id.user_filter_text
                                textSize = 16f
                                textColor = Color.rgb(100, 174, 255)
                                hintTextColor = Color.rgb(138, 138, 138)
                                // Until a label is set, the hint shows the "all types" text in
                                // grey.
                                setHint(R.string.user_filter_type_all_label)
                                singleLine = true
                            }.lparams(width = 0, height = wrapContent){
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                                leftMargin = dip(12)
                            }



                            // The id here is what `setFilterButton` uses to tint this arrow.
                            imageView {
                                id = R.id.user_filter_image
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.down_triangle)
                            }.lparams(width = dip(18), height = dip(18)){
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(8)
                            }



                        }.lparams(width = matchParent, height = matchParent)

                    }.lparams(width = matchParent, height = dip(42))

                    view {
                        backgroundColor = Color.rgb(235, 235, 235)
                    }.lparams(width = matchParent, height = dip(1))


                }


                // Starts hidden and is added last, so when shown it is drawn above the list area.
                mListEmpty = textView{
                    visibility = View.GONE
                    textSize = 16f
                    textColor = Color.rgb(100, 100, 100)
                    gravity = Gravity.CENTER
                    setText(R.string.empty_goods)
                }.lparams(width = matchParent, height = matchParent){
                    // Same 140 dp offset as the list, so the message is centred in the space below
                    // the header.
                    topMargin = dip(140)
                }
            }

        }
    }
}
