/*
 * Builds an Anko screen for picking managers: a header with a back arrow and title, a search
 * field, a panel of the managers already selected, and a RecyclerView with an empty-state message
 * and a confirm button. createView must run first, because it assigns every lateinit view field
 * that the other members touch. After that, setListEmptyUI switches between the list and the empty
 * message, and setManagerList rebuilds the selected panel with one LectureSelectManagerUI row per
 * ManagerInfo. Each row's remove icon hands its ManagerInfo back through the OnItemRemoveListener
 * given to setManagerList.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kr.privovio.manager.R
import kr.privovio.manager.data.ManagerInfo
import kr.privovio.manager.util.BaseUtil

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Holds the views made in createView; reading any of these lateinit fields before createView has
 * run throws UninitializedPropertyAccessException.
 */
class LectureManagerUI : AnkoComponent<Context> {

    /**
     * The public fields let code holding this component set the adapter and listeners; the private
     * ones change only through setListEmptyUI and setManagerList.
     */
    lateinit var mList: RecyclerView
    private lateinit var mListEmpty: View
    lateinit var mSearch: EditText
    lateinit var mTitle: TextView
    lateinit var mCancel: View
    lateinit var mConfirm: View

    /**
     * Its height is rewritten on every setManagerList call with a non-null context, so the value
     * set here is only the starting one.
     */
    private lateinit var mSelectUserScroll: ScrollView
    /**
     * Hidden until setManagerList receives a non-empty list, and hidden again when the list is
     * empty.
     */
    private lateinit var mSelectManagerLayout: View
    private lateinit var mSelectManager: LinearLayout

    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE
            verticalLayout {
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                frameLayout {
                    backgroundColor = Color.WHITE
                    // The elevation casts a shadow over the search row, so the header reads as a
                    // separate bar.
                    elevation = dip(5).toFloat()

                    frameLayout {
                        backgroundColor = Color.WHITE
                        layoutParams = FrameLayout.LayoutParams(matchParent, dip(40))
                        // The back arrow starts invisible and, after a 400 ms delay, fades to full
                        // opacity over 200 ms while sliding 5dp left; translationXBy is relative,
                        // so it ends 5dp left of its laid-out spot.
                        mCancel = imageView() {
                            setPadding(dip(16), dip(8), dip(10), dip(8))
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            animate()
                                .setDuration(200).setStartDelay(400).alpha(1f)
                                .translationXBy(-dip(5).toFloat())
                                .setInterpolator(AccelerateInterpolator())
                                .start()
                            setImageResource(R.drawable.left)
                            layoutParams = FrameLayout.LayoutParams(dip(65), matchParent).apply {
                                gravity = Gravity.CENTER_VERTICAL
                            }
                        }
                        // The title uses CENTER gravity in the 40dp frame, so it stays centred
                        // across the full width whatever the back arrow's size.
                        mTitle = textView() {
                            textColor = Color.BLACK
                            textSize = 18f
                            typeface = BaseUtil.boldTypeface
                            gravity = Gravity.CENTER_VERTICAL
                            setText(R.string.filter_manager_title_label)
                            layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                                gravity = Gravity.CENTER
                            }
                        }
                    }
                }

                linearLayout {
                    imageView {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        setImageResource(R.drawable.search)
                        layoutParams = LinearLayout.LayoutParams(dip(18), dip(18)).apply {
                            gravity = Gravity.CENTER_VERTICAL
                            rightMargin = dip(16)
                        }
                    }

                    // A width of 0 with weight 1 makes the field take all the row width left after
                    // the 18dp icon and its 16dp margin.
                    mSearch = editText() {
                        textSize = 16f
                        textColor = Color.rgb(52, 52, 52)
                        hintTextColor = Color.rgb(138, 138, 138)
                        hintResource = R.string.create_manager_search_hint
                        // A zero colour is fully transparent, which replaces the field's default
                        // underline background.
                        backgroundColor = 0
                        inputType = InputType.TYPE_CLASS_TEXT or
                                InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        singleLine = true
                        // With singleLine set, the keyboard shows a search action key instead of
                        // inserting a new line.
                        imeOptions = EditorInfo.IME_ACTION_SEARCH
                        layoutParams = LinearLayout.LayoutParams(0, wrapContent).apply {
                            gravity = Gravity.CENTER_VERTICAL
                            weight = 1f
                        }
                    }

                    layoutParams = LinearLayout.LayoutParams(matchParent, dip(56)).apply {
                        leftMargin = dip(24)
                        rightMargin = dip(24)
                    }
                }

                view {
                    backgroundColor = Color.rgb(235, 235, 235)
                    layoutParams = LinearLayout.LayoutParams(matchParent, dip(1))
                }

                mSelectManagerLayout = verticalLayout {
                    visibility = View.GONE

                    mSelectUserScroll = scrollView {
                        // isFillViewport stretches the inner layout to the scroll view's height
                        // when the rows are shorter than it.
                        isFillViewport = true
                        isVerticalScrollBarEnabled = false
                        mSelectManager = verticalLayout() {
                            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
                        }
                    }

                    view {
                        backgroundColor = Color.rgb(235, 235, 235)
                        layoutParams = LinearLayout.LayoutParams(matchParent, dip(1))
                    }
                }

                frameLayout {
                    // The RecyclerView is made directly and attached with addView; apply stores it
                    // in mList before it is added.
                    addView(RecyclerView(ctx).apply {
                        mList = this
                        layoutManager = LinearLayoutManager(ctx)
                        // setHasFixedSize tells RecyclerView that adapter changes do not alter its
                        // own size, so updates skip a full re-layout.
                        setHasFixedSize(true)
                        // The cast holds only while itemAnimator is the DefaultItemAnimator
                        // RecyclerView creates by default. Turning off change animations stops the
                        // cross-fade when one item is updated in place.
                        itemAnimator.apply {
                            (this as DefaultItemAnimator).supportsChangeAnimations = false
                        }
                    }, FrameLayout.LayoutParams(matchParent, matchParent).apply {
                        // The 72dp margin covers the 40dp confirm button plus its 16dp bottom
                        // margin, and leaves 16dp more, so the last item is not hidden under the
                        // button.
                        bottomMargin = dip(72)
                    })
                    // Fills the same area as the list; setListEmptyUI shows exactly one of the
                    // two.
                    mListEmpty = textView {
                        visibility = View.GONE
                        textSize = 16f
                        textColor = Color.rgb(100, 100, 100)
                        gravity = Gravity.CENTER
                        setText(R.string.empty_manager)
                        layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                    }
                    // It is added after the list, so it is drawn on top and pinned to the bottom
                    // edge of this frame.
                    mConfirm = textView {
                        backgroundResource = R.drawable.button_background_blue_fill
                        textColor = Color.WHITE
                        textSize = 16f
                        typeface = BaseUtil.boldTypeface
                        gravity = Gravity.CENTER
                        setText(R.string.label_ok)
                        layoutParams = FrameLayout.LayoutParams(matchParent, dip(40)).apply {
                            gravity = Gravity.BOTTOM
                            leftMargin = dip(16)
                            rightMargin = dip(16)
                            bottomMargin = dip(16)
                        }
                    }
                    // A height of 0 with weight 1 gives this frame all the vertical space the
                    // header, search row, divider and selected panel leave.
                    layoutParams = LinearLayout.LayoutParams(matchParent, 0).apply {
                        weight = 1f
                    }
                }
            }
        }
    }

    fun setListEmptyUI(isEmpty: Boolean) {
        if (isEmpty) {
            mList.visibility = View.GONE
            mListEmpty.visibility = View.VISIBLE
        } else {
            mList.visibility = View.VISIBLE
            mListEmpty.visibility = View.GONE
        }
    }

    /**
     * If contex is null, the panel's visibility is still updated and its old rows are removed, but
     * no new rows are added and the scroll height keeps its last value. Duplicate entries each get
     * their own row.
     */
    fun setManagerList(contex: Context?, selectMembers: MutableList<ManagerInfo>,
                       removeListener: LectureSelectManagerUI.OnItemRemoveListener?) {
        if (selectMembers.isNotEmpty()) {
            mSelectManagerLayout.visibility = View.VISIBLE
        } else {
            mSelectManagerLayout.visibility = View.GONE
        }
        // Clearing first keeps rows from piling up across calls, since the whole panel is rebuilt
        // from selectMembers each time.
        mSelectManager.removeAllViews()

        contex?.apply {
            // Beyond four entries the height is capped and the rest scrolls
            if (selectMembers.size > 4) {
                mSelectUserScroll.layoutParams.height = dip(180)
            } else {
                // Each row is 40dp tall. For example, 3 entries give 120dp and 5 entries give the
                // 180dp cap, which shows four and a half rows. An empty list gives 0, but the
                // panel is already gone then.
                mSelectUserScroll.layoutParams.height = dip(40) * selectMembers.size
            }

            for (i in selectMembers) {
                mSelectManager.addView(LectureManagerUI.LectureSelectManagerUI(
                        i, removeListener
                ).createView(AnkoContext.create(this)))
            }

            // post waits until after the next layout pass, so fullScroll sees the new rows'
            // heights and brings the last entry into view.
            mSelectUserScroll.post {
                mSelectUserScroll.fullScroll(ScrollView.FOCUS_DOWN)
            }
        }
    }

    /**
     * A single 40dp row in the selected panel: avatar, name, and a remove icon for one
     * ManagerInfo.
     */
    class LectureSelectManagerUI(
            private val info: ManagerInfo,
            private val removeListener: OnItemRemoveListener?
    ) : AnkoComponent<Context> {
        override fun createView(ui: AnkoContext<Context>) = with(ui) {
            frameLayout {
                backgroundColor = Color.WHITE

                linearLayout() {
                    imageView {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        BaseUtil.setProfileImage(context, this, info.photoUrl)
                        layoutParams = LinearLayout.LayoutParams(dip(24), dip(24)).apply {
                            rightMargin = dip(12)
                            topMargin = dip(8)
                        }
                    }

                    textView {
                        textColor = Color.rgb(100, 174, 255)
                        textSize = 14f
                        typeface = BaseUtil.boldTypeface
                        // A single line with an end ellipsis cuts long names short. The weight-1
                        // width keeps the remove icon in view whatever the name's length.
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                        text = info.name
                        layoutParams = LinearLayout.LayoutParams(0, wrapContent).apply {
                            weight = 1f
                            topMargin = dip(10)
                            rightMargin = dip(12)
                        }
                    }

                    imageView {
                        setPadding(dip(11), dip(11), dip(11), dip(11))
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        // Only reports this row's ManagerInfo, and does nothing when the listener
                        // is null; the row stays in place until setManagerList rebuilds the panel.
                        setOnClickListener {
                            removeListener?.onItemRemove(info)
                        }
                        setImageResource(R.drawable.x)
                        // The 40dp-wide target with 11dp padding on each side leaves 18dp for the
                        // icon itself.
                        layoutParams = LinearLayout.LayoutParams(dip(40), matchParent).apply {
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }

                    layoutParams = FrameLayout.LayoutParams(matchParent, dip(40)).apply {
                        leftMargin = dip(21)
                        rightMargin = dip(6)
                    }
                }

                view {
                    // Has zero height, so it takes no space and draws nothing.
                    layoutParams = FrameLayout.LayoutParams(matchParent, dip(0))
                }
            }
        }

        /**
         * Gets the ManagerInfo of the row whose remove icon was tapped.
         */
        interface OnItemRemoveListener {
            fun onItemRemove(data: ManagerInfo)
        }
    }
}
