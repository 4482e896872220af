/*
 * Builds a full-screen white screen with Anko's layout DSL. From top to bottom it has a raised top
 * bar with an animated back icon and a centred bold title, a count line, a five-column header row,
 * a divider, and a scrolling list with a confirm button pinned beneath it. The lateinit properties
 * are assigned only while createView runs, so callers must read them after createView has
 * returned. Filling the list, setting the count text and wiring clicks are left to whoever holds
 * these references.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class LectureDuplicateUI: AnkoComponent<Context> {

    /**
     * The list gets a layout manager here but no adapter, so the caller must attach one. Reading
     * any of these properties before createView throws UninitializedPropertyAccessException.
     */
    lateinit var mList: RecyclerView
    /**
     * Typed as plain View, so callers can only attach click listeners or change visibility, not
     * content.
     */
    lateinit var mConfirm: View
    lateinit var mCancel: View
    lateinit var mTitle: TextView
    lateinit var mCount: TextView

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE
            verticalLayout {
                frameLayout {
                    backgroundColor = Color.WHITE
                    // The 5dp elevation casts a shadow onto the count line stacked directly below
                    // the bar.
                    elevation = dip(5).toFloat()
                    frameLayout {
                        backgroundColor = Color.WHITE
                        mCancel = imageView {
                            setPadding(dip(16), dip(8), dip(10), dip(8))
                            // Starts fully transparent so the animation below can fade it in. It
                            // runs as soon as the view is built: it waits 400ms, then over 200ms
                            // fades in and shifts 5dp left. translationXBy is relative, so the
                            // icon settles 5dp left of its laid-out spot.
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            animate().apply {
                                duration = 200
                                startDelay = 400
                                alpha(1f)
                                translationXBy(-dip(5).toFloat())
                                interpolator = AccelerateInterpolator()
                            }.start()
                            setImageResource(R.drawable.left)
                        }.lparams(dip(65), matchParent) {
                            // Centres the icon vertically within its 65dp-wide, bar-height slot on
                            // the left edge.
                            gravity = Gravity.CENTER_VERTICAL
                        }
                        // Starts with a fixed string resource; callers can replace the text
                        // through mTitle.
                        mTitle = textView(R.string.create_group_create_fail_title) {
                            textColor = Color.BLACK
                            textSize = 18f
                            typeface = BaseUtil.getBoldTypeface()
                            gravity = Gravity.CENTER_VERTICAL
                        }.lparams {
                            // Centred within the whole full-width bar, independently of the icon
                            // beside it.
                            gravity = Gravity.CENTER
                        }
                    }.lparams(matchParent, dip(40))
                }
                // Has no initial text; it stays empty until the caller sets it.
                mCount = textView {
                    textSize = 16f
                    textColor = Color.BLACK
                    gravity = Gravity.CENTER_VERTICAL
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(16)
                    leftMargin = dip(24)
                    bottomMargin = dip(24)
                }
                // Fixed column widths of 55, 95, 74, 45 and 39dp plus four 5dp gaps total 328dp,
                // laid out inside 16dp side margins.
                linearLayout {
                    textView {
                        textSize = 14f
                        textColor = Color.BLACK
                        gravity = Gravity.CENTER
                        setText(R.string.create_group_fail_list_title_label)
                    }.lparams(dip(55), wrapContent) {
                        rightMargin = dip(5)
                    }
                    textView {
                        textSize = 14f
                        textColor = Color.BLACK
                        gravity = Gravity.CENTER
                        setText(R.string.create_group_fail_list_date_label)
                    }.lparams(dip(95), wrapContent) {
                        rightMargin = dip(5)
                    }
                    textView {
                        textSize = 14f
                        textColor = Color.BLACK
                        gravity = Gravity.CENTER
                        setText(R.string.create_group_fail_list_time_label)
                    }.lparams(dip(74), wrapContent) {
                        rightMargin = dip(5)
                    }
                    textView {
                        textSize = 14f
                        textColor = Color.BLACK
                        gravity = Gravity.CENTER
                        setText(R.string.create_group_fail_list_staff_label)
                    }.lparams(dip(45), wrapContent) {
                        rightMargin = dip(5)
                    }
                    textView {
                        textSize = 14f
                        textColor = Color.BLACK
                        gravity = Gravity.CENTER
                        setText(R.string.create_group_fail_list_room_label)
                    }.lparams(dip(39), wrapContent)
                }.lparams(matchParent, wrapContent) {
                    leftMargin = dip(16)
                    rightMargin = dip(16)
                }
                // A 1dp light-grey line separating the header row from the list.
                view {
                    backgroundColor = Color.rgb(235, 235, 235)
                }.lparams(matchParent, dip(1)) {
                    topMargin = dip(16)
                    leftMargin = dip(16)
                    rightMargin = dip(16)
                }
                // A height of 0 with weight 1 makes this frame take all the vertical space left
                // over after the rows above it.
                frameLayout {
                    mList = ankoView({ RecyclerView(it) }, theme = 0) {
                        layoutManager = LinearLayoutManager(context)
                        // Fixed size is declared because the list's bounds come from its
                        // match-parent slot, not from its content. The cast relies on
                        // RecyclerView's default item animator being in place at creation. Turning
                        // off change animations stops the cross-fade when a row is rebound in
                        // place.
                        setHasFixedSize(true)
                        (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
                    }.lparams(matchParent, matchParent) {
                        // 72dp is the button's 40dp height plus its 16dp bottom margin plus 16dp
                        // of spacing, so the last rows scroll clear of the button.
                        bottomMargin = dip(72)
                    }
                    mConfirm = textView(R.string.label_ok) {
                        backgroundResource = R.drawable.button_background_blue_fill
                        textColor = Color.WHITE
                        textSize = 16f
                        typeface = BaseUtil.getBoldTypeface()
                        gravity = Gravity.CENTER
                    }.lparams(matchParent, dip(40)) {
                        // Bottom gravity pins the button into the space the list leaves free
                        // through its bottom margin.
                        gravity = Gravity.BOTTOM
                        leftMargin = dip(16)
                        rightMargin = dip(16)
                        bottomMargin = dip(16)
                    }
                }.lparams(matchParent, 0) {
                    weight = 1f
                }
            }.lparams(matchParent, matchParent)
        }
    }
}
