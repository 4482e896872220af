/*
 * Builds, with Anko, a room-picking screen. It has a header with a fading back control and a
 * title, a search field, a hidden strip for the currently selected room, and a list area with an
 * empty-state message and a confirm button pinned to its bottom. createView must run first,
 * because it assigns every lateinit view reference that setListEmptyUI and setSelectRoom later
 * read; calling either one earlier throws. The selected-room strip is rebuilt on each
 * setSelectRoom call from the nested LectureSelectRoomUI, whose remove icon reports back through
 * OnItemRemoveListener.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kr.privovio.manager.R
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.util.BaseUtil

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class LectureRoomUI : AnkoComponent<Context> {
    /**
     * These four references are public, so code outside the class can reach the cancel control,
     * search box, confirm button and list once createView has assigned them through the apply
     * blocks below.
     */
    lateinit var mCancel : View
    lateinit var mSearch : EditText
    lateinit var mConfirm : View
    lateinit var mList : RecyclerView
    /**
     * The private references are read only by setListEmptyUI and setSelectRoom.
     */
    private lateinit var mListEmpty : View
    private lateinit var mSelectRoom : LinearLayout
    private lateinit var mSelectRoomLayout : View
    private lateinit var mSelectScroll : ScrollView

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE
            verticalLayout {
                frameLayout {
                    backgroundColor = Color.WHITE
                    // The 5dp elevation lets the header cast a shadow over the search row beneath
                    // it.
                    elevation = dip(5).toFloat()
                    frameLayout {
                        backgroundColor = Color.WHITE
                        imageView {
                            setPadding(dip(16), dip(8), dip(10), dip(8))
                            // The icon starts fully transparent, so the animation below is what
                            // makes it appear: after a 400ms delay it fades in over 200ms while
                            // moving 5dp left, and is fully shown about 600ms after creation.
                            alpha = 0.0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            // Back button fades in while sliding slightly to the left
                            animate()
                                    .setDuration(200)
                                    .setStartDelay(400)
                                    .alpha(1.0f)
                                    .translationXBy(-dip(5).toFloat())
                                    .setInterpolator(AccelerateInterpolator())
                                    .start()
                            setImageResource(R.drawable.left)
                        }.lparams(width = dip(65), height = matchParent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }.apply {
                            mCancel = this
                        }
                        textView(R.string.create_room_label){
                            textColor = Color.BLACK
                            textSize = 18f
                            typeface = BaseUtil.getBoldTypeface()
                            gravity = Gravity.CENTER_VERTICAL
                        }.lparams{
                            gravity = Gravity.CENTER
                        }
                    }.lparams(width = matchParent, height = dip(40))
                }
                linearLayout {
                    imageView {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        imageResource = R.drawable.search
                    }.lparams {
                        width = dip(18)
                        height = dip(18)
                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = dip(11)
                    }
                    editText {
                        textSize = 16f
                        textColor = Color.rgb(52,52,52)
                        hintTextColor = Color.rgb(138,138,138)
                        hintResource = R.string.create_room_search_hint
                        backgroundColor = Color.TRANSPARENT
                        // Text input with word capitalisation and no suggestion strip.
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                        singleLine = true
                        // The keyboard shows a search action key; reacting to it is left to
                        // whatever listener is set on mSearch.
                        imeOptions = EditorInfo.IME_ACTION_SEARCH
                    }.lparams(width = 0, height = wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                        weight = 1f
                    }.apply {
                        mSearch = this
                    }
                }.lparams {
                    width = matchParent
                    height = dip(56)
                    leftMargin = dip(19)
                    rightMargin = dip(19)
                }
                view {
                    backgroundColor = Color.rgb(235,235,235)
                }.lparams {
                    width = matchParent
                    height = dip(1)
                }
                verticalLayout {
                    // The selected-room strip stays GONE until setSelectRoom receives a non-null
                    // selection.
                    visibility = View.GONE
                    scrollView {
                        isFillViewport = true
                        isVerticalScrollBarEnabled = false
                        verticalLayout {
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                        }.apply {
                            mSelectRoom = this
                        }
                    }.apply {
                        mSelectScroll = this
                    }
                    view {
                        backgroundColor = Color.rgb(235,235,235)
                    }.lparams {
                        width = matchParent
                        height = dip(1)
                    }
                }.apply {
                    mSelectRoomLayout = this
                }
                frameLayout {
                    // Passing theme 0 builds the RecyclerView with the surrounding context,
                    // without a themed wrapper.
                    ankoView({ RecyclerView(it) }, theme = 0) {
                        layoutManager = LinearLayoutManager(context)
                        setHasFixedSize(true)
                        (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
                    }.lparams {
                        width = matchParent
                        height = matchParent
                        // The 72dp bottom margin is the 40dp confirm button plus its 16dp bottom
                        // margin plus a 16dp gap, so list items are never drawn under the button.
                        bottomMargin = dip(72)
                    }.apply {
                        mList = this
                    }
                    // The empty message fills the same frame as the list; setListEmptyUI shows
                    // exactly one of the two.
                    textView {
                        visibility = View.GONE
                        textSize = 16f
                        textColor = Color.rgb(100,100,100)
                        gravity = Gravity.CENTER
                        setText(R.string.empty_room)
                    }.lparams(width = matchParent, height = matchParent).apply {
                        mListEmpty = this
                    }
                    textView {
                        backgroundResource = R.drawable.button_background_blue_fill
                        textColor = Color.WHITE
                        textSize = 16f
                        typeface = BaseUtil.getBoldTypeface()
                        gravity = Gravity.CENTER
                        setText(R.string.label_ok)
                    }.lparams(width = matchParent, height = dip(40)) {
                        // In the frame, bottom gravity pins the button to the lower edge, above
                        // the list's reserved margin.
                        gravity = Gravity.BOTTOM
                        leftMargin = dip(16)
                        rightMargin = dip(16)
                        bottomMargin = dip(16)
                    }.apply {
                        mConfirm = this
                    }
                }.lparams{
                    width = matchParent
                    // Zero height with weight 1 gives this frame all vertical space left under the
                    // header, search row, divider and selection strip.
                    height = 0
                    weight = 1f
                }
            }.lparams(width = matchParent, height = matchParent)
        }
    }

    /**
     * Swaps visibility so that either the list or the empty message is shown, never both; the
     * confirm button is unaffected.
     */
    fun setListEmptyUI(isEmpty : Boolean){
        if(isEmpty){
            mList.visibility = View.GONE
            mListEmpty.visibility = View.VISIBLE
        }else{
            mList.visibility = View.VISIBLE
            mListEmpty.visibility = View.GONE
        }
    }

    /**
     * Shows the strip only for a non-null selection. Whenever a context is given, it still
     * rebuilds the row inside the strip, even for a null selection, in which case the row exists
     * but its parent is hidden.
     */
    fun setSelectRoom(contex : Context?, selectSimple : SimpleInfo?, removeListener : LectureSelectRoomUI.OnItemRemoveListener?){
        if(selectSimple != null){
            mSelectRoomLayout.visibility = View.VISIBLE
        }else{
            mSelectRoomLayout.visibility = View.GONE
        }

        // Clearing first keeps the strip at one row at most, however often this is called.
        mSelectRoom.removeAllViews()
        contex?.let {
            // The scroll area is set to 40dp, the height of a single LectureSelectRoomUI row.
            mSelectScroll.layoutParams.height = it.dip(40)
            mSelectRoom.addView(LectureSelectRoomUI(selectSimple, removeListener).createView(AnkoContext.create(it)))
            // Posting delays the scroll until after the next layout pass has measured the newly
            // added row; running it now would use the old content size.
            mSelectScroll.post { mSelectScroll.fullScroll(ScrollView.FOCUS_DOWN) }
        }
    }

    /**
     * Builds one selected-room row: the item's text, in bold blue and cut off with an ellipsis,
     * beside a 40dp remove icon that hands the same SimpleInfo back to the listener.
     */
    class LectureSelectRoomUI(private val info : SimpleInfo?, private val removeListener : OnItemRemoveListener?) : AnkoComponent<Context>{

        interface OnItemRemoveListener{
            fun onItemRemove(data : SimpleInfo?)
        }

        override fun createView(ui: AnkoContext<Context>): View = with(ui){
            frameLayout{
                backgroundColor = Color.WHITE
                linearLayout {
                    // A null info gives a null text, so the label shows nothing.
                    textView(info?.data){
                        textColor = Color.rgb(100,174,255)
                        textSize = 14f
                        typeface = BaseUtil.getBoldTypeface()
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams {
                        width = 0
                        height = wrapContent
                        weight = 1f
                        // The 10dp top margin pushes the single-line text toward the vertical
                        // middle of the 40dp row.
                        topMargin = dip(10)
                        rightMargin = dip(12)
                    }
                    imageView {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        padding = dip(11)
                        setImageResource(R.drawable.x)
                        // A click passes info as is, even when it is null; with no listener, the
                        // click does nothing.
                        setOnClickListener {
                            removeListener?.onItemRemove(info)
                        }
                    }.lparams {
                        width = dip(40)
                        height = matchParent
                        gravity = Gravity.CENTER_VERTICAL
                    }
                }.lparams{
                    width = matchParent
                    height = dip(40)
                    // The 48dp left margin indents the row past the width of the search icon
                    // column above.
                    leftMargin = dip(48)
                    rightMargin = dip(6)
                }
                view{

                }.lparams(matchParent, dip(0))
            }
        }

    }
}
