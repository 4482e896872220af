/*
 * Builds one memo card with Anko. The card has a header row with date and staff text, a read-only
 * EditText for the memo body, a hidden row of three fixed-size thumbnails, and a row of delete and
 * edit buttons aligned to the right. createView must run before any lateinit field is read,
 * because it assigns every view field and fills mImages. setImageClickListener depends on that
 * list to attach a tap handler that opens a zoomable image slider starting at the tapped
 * thumbnail.
 */
package kr.privovio.manager.anko.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.kodmap.app.library.PopopDialogBuilder

import kr.privovio.manager.R

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class MemoListUI : AnkoComponent<Context> {
    /**
     * createView fills this in layout order, so position i is the i-th thumbnail and doubles as
     * the slider start index. Each further createView call appends three more entries.
     */
    var mImages = ArrayList<ImageView>()
    /**
     * Assigned in createView but never read in this class.
     */
    private lateinit var mInfoLayout: View
    lateinit var mMenuLayout: View
    lateinit var mImageLayout: View
    lateinit var mDate: TextView
    lateinit var mDelete: TextView
    lateinit var mEdit: TextView
    lateinit var mMemo: EditText
    lateinit var mStaff: TextView

    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)

            verticalLayout {
                backgroundResource = R.drawable.button_background_grey_thin
                leftPadding = dip(8)
                rightPadding = dip(8)
                topPadding = dip(8)
                // The bottom padding is 24dp against 8dp on the other sides, which leaves extra
                // space below the button row inside the grey background.
                bottomPadding = dip(24)

                linearLayout {
                    mDate = textView {
                        textSize = 12f
                        textColor = Color.rgb(0x34, 0x34, 0x34)
                    }.lparams(width = 0, height = wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                        weight = 1f
                        rightMargin = dip(16)
                    }

                    mStaff = textView {
                        textSize = 12f
                        textColor = Color.rgb(0x34, 0x34, 0x34)
                        singleLine = true
                        // A single line with a middle ellipsis keeps the staff text at one row
                        // height, cutting long values in the middle instead of wrapping them.
                        ellipsize = TextUtils.TruncateAt.MIDDLE
                    }.lparams(width = wrapContent, height = wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                }.lparams(width = matchParent, height = wrapContent).also {
                    mInfoLayout = it
                }


                mMemo = editText {
                    // A null background removes the EditText underline. Disabling the field turns
                    // it into a plain read-only display of the memo.
                    background = null
                    textSize = 14f
                    textColor = Color.rgb(0x34, 0x34, 0x34)
                    isEnabled = false
                }.lparams(width = matchParent, height = wrapContent) {
                    topMargin = dip(8)
                }

                linearLayout {
                    // GONE hides the row and also drops its 80dp height and 16dp top margin from
                    // the layout until its visibility is changed.
                    visibility = View.GONE

                    // Three thumbnails; the middle one gets side margins
                    for (index in 0 until 3) {
                        val image = imageView {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                        }.lparams(dip(80), dip(80)) {
                            // Only index 1 gets margins, 24dp on each side, so the row is 3 × 80 +
                            // 48 = 288dp wide and stays centred by the gravity below.
                            when {
                                index == 1 -> {
                                    leftMargin = dip(24)
                                    rightMargin = dip(24)
                                }
                            }
                        }

                        mImages.add(image)
                    }

                }.lparams(width = wrapContent, height = dip(80)) {
                    topMargin = dip(16)
                    gravity = Gravity.CENTER_HORIZONTAL
                }.also {
                    mImageLayout = it
                }

                linearLayout {
                    // An empty zero-size view with weight 1 takes up the free width and pushes the
                    // delete and edit buttons to the right edge.
                    view {
                    }.lparams(0, 0) {
                        weight = 1f
                    }

                    mDelete = textView {
                        backgroundResource = R.drawable.button_background_red_thin
                        textSize = 14f
                        textColor = Color.rgb(0xF9, 0x54, 0x54)
                        gravity = Gravity.CENTER
                        setText(R.string.label_delete)
                    }.lparams(width = dip(72), height = dip(24)) {
                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = dip(8)
                    }

                    mEdit = textView {
                        backgroundResource = R.drawable.button_background_blue_fill
                        textSize = 14f
                        textColor = Color.WHITE
                        gravity = Gravity.CENTER
                        setText(R.string.label_edit_short)
                    }.lparams(width = dip(72), height = dip(24)) {
                        gravity = Gravity.CENTER_VERTICAL
                    }

                }.lparams(width = matchParent, height = wrapContent) {
                    topMargin = dip(16)
                }.also {
                    mMenuLayout = it
                }
            }.lparams(width = matchParent, height = wrapContent) {
                leftMargin = dip(16)
                rightMargin = dip(16)
                bottomMargin = dip(16)
            }
        }
    }

    /**
     * Each listener captures its thumbnail index and datas, so tapping the second thumbnail opens
     * the slider at datas index 1. An empty datas makes taps do nothing. Calling this before
     * createView attaches nothing, because mImages is still empty. Calling it again replaces the
     * earlier listeners.
     */
    fun setImageClickListener(ctx: Context, datas: List<String>) {
        mImages.forEachIndexed { index, imageView ->
            imageView.setOnClickListener {
                if (datas.isNotEmpty()) {
                    PopopDialogBuilder(ctx)
                        .setList(datas, index)
                        .setDialogBackgroundColor(R.color.color_dialog_bg)
                        .setCloseDrawable(R.drawable.circle_x)
                        .setSliderImageScaleType(ImageView.ScaleType.FIT_CENTER)
                        .setSelectorIndicator(R.drawable.sample_indicator_selector)
                        .showThumbSlider(false)
                        .setIsZoomable(true)
                        .build().show()
                }
            }
        }
    }
}
