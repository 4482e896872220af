/*
 * Builds a user-picking screen with these parts: a header with a back icon that fades in and a
 * title, a search field, a hidden strip of selected users, and a result list that trades places
 * with an empty-state message above a confirm button. createView must run before anything else,
 * because it assigns every lateinit view field that the two helper methods and outside callers
 * read. setListEmptyUI only swaps list and empty-message visibility. setUserList rebuilds the
 * selected-user strip from scratch on each call, inflating one nested LectureSelectUserUI row per
 * entry and sizing the strip by row count. Each row passes a tap on its remove icon to the
 * OnItemRemoveListener handed in, and it does not change the strip itself.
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
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kr.privovio.manager.R
import kr.privovio.manager.data.TicketInfo
import kr.privovio.manager.data.UserTicketInfo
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
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * The non-private fields expose the views a caller needs to attach listeners or an adapter to; the
 * private ones are touched only by setListEmptyUI and setUserList, and reading any of them before
 * createView throws UninitializedPropertyAccessException.
 */
class LectureUserUI : AnkoComponent<Context> {
    lateinit var mCancel : View
    lateinit var mTitle : TextView
    lateinit var mSearch: EditText
    lateinit var mList: RecyclerView
    /**
     * Shares the weighted space under the search bar with mList; setListEmptyUI keeps exactly one
     * of the two visible.
     */
    private lateinit var mListEmpty: View
    /**
     * Vertical container inside mSelectUserScroll that setUserList empties and refills with row
     * views.
     */
    private lateinit var mSelectUser : LinearLayout
    /**
     * Wraps the selected-user scroll view plus its divider so both can be hidden together; it
     * starts GONE.
     */
    private lateinit var mSelectUserLayout : View
    private lateinit var mSelectUserScroll : ScrollView
    lateinit var mConfirm : TextView

    /**
     * Each child view is stored into its field through the trailing apply after lparams, so all
     * fields are set once this returns the outer frame.
     */
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE
            verticalLayout {
                frameLayout {
                    backgroundColor = Color.WHITE
                    // The header is white on a white screen, so the 5dp elevation shadow is what
                    // separates it from the search bar below.
                    elevation = dip(5).toFloat()
                    frameLayout {
                        backgroundColor = Color.WHITE
                        // 닫기 버튼
                        imageView {
                            setPadding(dip(16), dip(8), dip(10), dip(8))
                            // Starts fully transparent; the animation below waits 400 ms, then
                            // over 200 ms fades it to opaque and shifts it left, so it settles
                            // about 600 ms after creation.
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            animate().run {
                                duration = 200
                                startDelay = 400
                                alpha(1f)
                                // The shift is relative to the current position, so at a density
                                // of 2 the icon ends 10 px left of where it was laid out.
                                translationXBy(-dip(5).toFloat())
                                interpolator = AccelerateInterpolator()
                                start()
                            }
                            imageResource = R.drawable.left
                        }.lparams(width = dip(65), height = matchParent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }.apply {
                            mCancel = this
                        }
                        // 타이틀
                        textView {
                            textColor = Color.BLACK
                            textSize = 18f
                            typeface = BaseUtil.boldTypeface
                            gravity = Gravity.CENTER_VERTICAL
                            textResource = R.string.create_private_user_label
                        }.lparams(width = wrapContent, height = wrapContent) {
                            // Centered in the 40dp header frame on its own, so its position does
                            // not depend on the back icon's width.
                            gravity = Gravity.CENTER
                        }.apply {
                            mTitle = this
                        }
                    }.lparams(width = matchParent, height = dip(40)) {
                    }
                }
                // 검색 바
                linearLayout {
                    imageView {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        imageResource = R.drawable.search
                    }.lparams(width = dip(18), height = dip(18)) {
                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = dip(16)
                    }
                    editText {
                        textSize = 16f
                        textColor = Color.rgb(52, 52, 52)
                        hintTextColor = Color.rgb(138, 138, 138)
                        hintResource = R.string.create_private_user_search_hint
                        backgroundColor = Color.TRANSPARENT
                        // Plain text with no suggestions and capitalized words; what happens on
                        // the search action set below is left to whoever holds mSearch.
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                        singleLine = true
                        imeOptions = EditorInfo.IME_ACTION_SEARCH
                    }.lparams(width = 0, height = wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                        weight = 1f
                    }.apply {
                        mSearch = this
                    }
                }.lparams(width = matchParent, height = dip(56)) {
                    leftMargin  = dip(24)
                    rightMargin = dip(24)
                }
                // 라인
                view {
                    backgroundColor = Color.rgb(235, 235, 235)
                }.lparams(width = matchParent, height = dip(1))
                verticalLayout {
                    visibility = View.GONE
                    // 선택한 인원 리스트
                    scrollView {
                        // Lets the inner container stretch to the scroll view's height when the
                        // rows are shorter than it.
                        isFillViewport = true
                        isVerticalScrollBarEnabled = false
                        verticalLayout {
                        }.lparams(width = matchParent, height = wrapContent).apply {
                            mSelectUser = this
                        }
                    }.apply {
                        mSelectUserScroll = this
                    }
                    // 라인
                    view {
                        backgroundColor = Color.rgb(235, 235, 235)
                    }.lparams(width = matchParent, height = dip(1))
                }.apply {
                    mSelectUserLayout = this
                }
                // The RecyclerView is created through a plain factory, and theme 0 applies no
                // extra theme to it.
                ankoView({ RecyclerView(it) }, theme = 0) {
                    layoutManager = LinearLayoutManager(context)
                    // Fixed size suits this list because its height comes from the layout weight,
                    // not from the adapter's contents.
                    setHasFixedSize(true)
                    (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
                }.lparams(width = matchParent, height = 0){
                    weight = 1f
                }.apply {
                    mList = this
                }
                // Empty-state message, hidden at first and shown only through
                // setListEmptyUI(true).
                textView {
                    visibility = View.GONE
                    textSize = 16f
                    textColor = Color.rgb(100, 100, 100)
                    gravity = Gravity.CENTER
                    textResource = R.string.empty_user
                }.lparams(width = matchParent, height = 0) {
                    weight = 1f
                }.apply {
                    mListEmpty = this
                }
                textView {
                    backgroundResource = R.drawable.button_background_blue_fill
                    textColor = Color.WHITE
                    textSize = 16f
                    typeface = BaseUtil.boldTypeface
                    gravity = Gravity.CENTER
                    textResource = R.string.label_ok
                }.lparams(width = matchParent, height = dip(40)){
                    gravity = Gravity.BOTTOM
                    // The 16dp margin on all sides insets the confirm button from the screen edges
                    // and from the list above it.
                    margin = dip(16)
                }.apply {
                    mConfirm = this
                }
            }.lparams(width = matchParent, height = matchParent)
        }
    }

    /**
     * Toggles between the result list and the empty message; the caller decides when the list
     * counts as empty.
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

    /**
     * When contex is null, only the strip's visibility changes and the old rows are cleared; no
     * rows are added and the strip height is left as it was.
     */
    fun setUserList(contex: Context?, selectUserTickets: MutableList<UserTicketInfo>, removeListener : LectureSelectUserUI.OnItemRemoveListener?, isScrollDown : Boolean, isAvailableCancel : Boolean) {
        if (selectUserTickets.isNotEmpty()) {
            mSelectUserLayout.visibility = View.VISIBLE
        } else {
            mSelectUserLayout.visibility = View.GONE
        }

        // Clearing first keeps repeated calls from stacking duplicate rows on top of earlier ones.
        mSelectUser.removeAllViews()
        contex?.let {
            // Each row is 55dp tall, so up to four rows get exactly their height (for example, 3
            // rows give 165dp), while five or more are capped at 250dp, about four and a half
            // rows, and then scroll.
            if (selectUserTickets.size > 4) {
                mSelectUserScroll.layoutParams.height = it.dip(250)
            } else {
                // An empty list gives a height of 0, which matches the strip already having been
                // set to GONE above.
                mSelectUserScroll.layoutParams.height = (it.dip(55)) * selectUserTickets.size
            }
            selectUserTickets.forEach {
                // Every row gets its own AnkoContext on contex and shares the same listener and
                // cancel flag.
                mSelectUser.addView(LectureSelectUserUI(it, removeListener, isAvailableCancel).createView(AnkoContext.create(contex)))
            }
            if (isScrollDown) {
                // Posting waits until the new rows have been laid out; scrolling right away would
                // use the old content height and could stop short of the last row.
                mSelectUserScroll.post {
                    mSelectUserScroll.fullScroll(ScrollView.FOCUS_DOWN)
                }
            }
        }
    }

    /**
     * One row of the selected-user strip, showing profile image, name, first ticket details,
     * status label and an optional remove icon for a single UserTicketInfo.
     */
    class LectureSelectUserUI(private val info: UserTicketInfo, private val removeListener : OnItemRemoveListener?, private val isAvailableCancel : Boolean) : AnkoComponent<Context> {
        /**
         * Callback through which a row hands its own UserTicketInfo back when its remove icon is
         * tapped.
         */
        interface OnItemRemoveListener {
            fun onItemRemove(data: UserTicketInfo)
        }

        override fun createView(ui: AnkoContext<Context>) = with(ui) {
            frameLayout {
                backgroundColor = Color.WHITE
                // Sets this row's own layout params to full width and content height before it is
                // added to mSelectUser.
                lparams(width = matchParent, height = wrapContent)
                linearLayout {
                    // 프로필 이미지
                    imageView {
                        BaseUtil.setProfileImage(context, this, info.photoUrl)
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }.lparams(width = dip(24), height = dip(24)) {
                        rightMargin = dip(4)
                        topMargin   = dip(15)
                    }

                    // 이름
                    textView {
                        text = info.name
                        textColor = Color.rgb(100, 174, 255)
                        textSize = 12f
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                        typeface = BaseUtil.boldTypeface
                    }.lparams(width = dip(45), height = wrapContent) {
                        // The top margins of the 24dp image (15dp) and the name (18.5dp) place
                        // both inside the 55dp row without vertical gravity.
                        topMargin = dip(18.5f)
                        rightMargin = dip(6)
                    }

                    // 첫 번째 수강권 정보
                    val ticketInfo = info.tickets?.firstOrNull()

                    linearLayout {
                        verticalLayout {
                            textView {
                                text = ticketInfo?.title
                                textColor = Color.rgb(100, 100, 100)
                                textSize = 12f
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                                gravity = Gravity.CENTER_VERTICAL
                            }.lparams(width = matchParent, height = wrapContent) {
                                gravity = Gravity.CENTER
                            }

                            // Any non-Period ticket, including a missing one, gets the count and
                            // reservation line; Period tickets show only the title.
                            if (ticketInfo?.type != TicketInfo.Type.Period) {
                                // 기간권이 아니면 횟수 정보
                                linearLayout {
                                    linearLayout {
                                        textView {
                                            textColor = Color.rgb(100, 100, 100)
                                            textSize = 13f
                                            singleLine = true
                                            gravity = Gravity.CENTER
                                            textResource = R.string.lecture_count_title
                                        }
                                        textView {
                                            // Formats available and maximum counts as a fraction,
                                            // for example availableCnt 3 and maxCnt 10 give
                                            // "3/10".
                                            text = String.format("%d/%d", ticketInfo?.availableCnt, ticketInfo?.maxCnt)
                                            textColor = Color.rgb(100, 100, 100)
                                            textSize = 13f
                                            singleLine = true
                                            gravity = Gravity.CENTER
                                        }.lparams(width = wrapContent, height = wrapContent) {
                                            leftMargin = dip(3)
                                        }
                                    }.lparams(width = 0, height = wrapContent) {
                                        // The count half and the reservation half each take weight
                                        // 1, so they split the line width equally.
                                        weight = 1f
                                    }

                                    linearLayout {
                                        textView {
                                            textColor = Color.rgb(100, 100, 100)
                                            textSize = 13f
                                            singleLine = true
                                            gravity = Gravity.CENTER
                                            textResource = R.string.lecture_available_title
                                        }
                                        textView {
                                            text = ticketInfo?.reservationCnt.toString()
                                            textColor = Color.rgb(100, 100, 100)
                                            textSize = 13f
                                            singleLine = true
                                            gravity = Gravity.CENTER
                                        }.lparams(width = wrapContent, height = wrapContent) {
                                            leftMargin = dip(3)
                                        }
                                    }.lparams(width = 0, height = wrapContent) {
                                        weight = 1f
                                    }
                                }.lparams (width = matchParent, height = wrapContent){
                                    topMargin = dip(5)
                                }
                            }
                        }.lparams(width = 0, height = wrapContent) {
                            // The ticket column takes whatever width is left after the fixed 64dp
                            // status label and the 24dp remove icon.
                            weight = 1f
                            topMargin = dip(3)
                            bottomMargin = dip(3)
                        }

                        // 상태
                        textView {
                            // Reset to 0 before the branch so only the Waiting case tightens
                            // spacing.
                            letterSpacing = 0f
                            // Each known status picks its own color and label; any other value
                            // falls to the gray label_null text.
                            when (info.status) {
                                UserTicketInfo.Status.Reservation -> {
                                    textColor = Color.rgb(100, 174, 255)
                                    textResource = R.string.lecture_list_status_complete
                                }
                                UserTicketInfo.Status.Waiting -> {
                                    letterSpacing = -0.05f
                                    textColor = Color.rgb(138, 138, 138)
                                    val waitString = context.getString(R.string.lecture_status_waiting)
                                    // The waiting string resource is a format pattern that gets
                                    // the row's waitNumber filled in.
                                    text = String.format(waitString, info.waitNumber)
                                }
                                UserTicketInfo.Status.Confirm ->    {
                                    textColor = Color.rgb(100, 174, 255)
                                    textResource = R.string.lecture_list_status_long_confirm
                                }
                                UserTicketInfo.Status.Noshow -> {
                                    textColor = Color.rgb(178, 134, 240)
                                    textResource = R.string.lecture_list_status_noshow
                                }
                                UserTicketInfo.Status.Absence -> {
                                    textColor = Color.rgb(249, 84, 84)
                                    textResource = R.string.lecture_list_status_absence
                                }
                                UserTicketInfo.Status.Done -> {
                                    textColor = Color.rgb(84, 100, 173)
                                    textResource = R.string.lecture_list_status_done
                                }
                                else -> {
                                    textColor = Color.rgb(100, 100, 100)
                                    textResource = R.string.label_null
                                }
                            }
                            textSize = 12f
                            typeface = BaseUtil.boldTypeface
                            singleLine = true
                            gravity = Gravity.CENTER
                        }.lparams(width = dip(64), height = wrapContent){
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        imageView {
                            // GONE removes the icon's 24dp from the layout, so the ticket column
                            // widens when cancelling is not allowed.
                            if (!isAvailableCancel) {
                                visibility = View.GONE
                            }
                            padding = dip(3)
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            // Passes this row's info to the listener; with a null listener the tap
                            // does nothing, and the row never removes itself.
                            setOnClickListener {
                                removeListener?.onItemRemove(info)
                            }
                            imageResource = R.drawable.x
                        }.lparams(width = dip(24), height = matchParent){
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }.lparams(width = 0, height = wrapContent) {
                        weight = 1f
                        gravity = Gravity.CENTER
                        topMargin = dip(3)
                        bottomMargin = dip(3)
                    }
                }.lparams(width = matchParent, height = dip(55)) {
                    leftMargin = dip(16)
                    rightMargin = dip(13)
                }
            }
        }
    }
}
