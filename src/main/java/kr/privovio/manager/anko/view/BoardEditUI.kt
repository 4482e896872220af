/*
 * Builds an editing screen with Anko: a header with an animated back arrow and a title, a row
 * holding an add-image button and three fixed image slots, title and body text fields, and a
 * cancel/save bar pinned to the bottom. The hosting screen wires up the controls through the
 * public properties after createView has run, because createView fills the slot list and every
 * lateinit field. Each slot's content ImageView carries a Boolean tag meaning filled, and its
 * delete ImageView carries the slot index as its tag. setImageData, getInputImageView,
 * setInputImageListener and removeImage all read or rewrite these tags and drawables to keep the
 * filled slots packed from the left.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.kodmap.app.library.PopopDialogBuilder

import kr.privovio.manager.R
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.util.BaseUtil

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Reading any lateinit property before createView has run throws
 * UninitializedPropertyAccessException.
 */
class BoardEditUI : AnkoComponent<Context> {

    private var mImageLayout: View? = null

    /**
     * Holds the three slot containers in creation order, so a slot's position in this list equals
     * the index stored in its delete button's tag.
     */
    private val images : ArrayList<View> = ArrayList()

    /**
     * Source list for the full-screen viewer opened from a slot; its positions must match slot
     * positions, since a tap on slot i opens the viewer at entry i.
     */
    var imageDatas: ArrayList<String> = ArrayList()

    lateinit var mSaveButton : TextView
    lateinit var mBack : ImageView
    lateinit var mTitle : TextView

    lateinit var mAddImageButton: View
    /**
     * Set as a side effect of getInputImageView() to the delete button of the slot that call
     * returned.
     */
    var deleteButton: View? = null

    lateinit var mBoardTitle: EditText
    lateinit var mBoardContent: EditText

    lateinit var mCancelButton: View

    override fun createView(ui: AnkoContext<Context>): View {
        return with(ui) {
            frameLayout {
                backgroundColor = Color.WHITE
                scrollView {
                    isFillViewport = true
                    isVerticalScrollBarEnabled = false
                    // The bottom padding keeps the end of the scrolled content clear of the button
                    // bar that overlays the bottom of the root frame (40dp tall plus a 16dp
                    // margin).
                    bottomPadding = dip(72)

                    verticalLayout {
                        frameLayout {
                            backgroundColor = Color.WHITE
                            elevation = dip(5).toFloat()
                            frameLayout {
                                backgroundColor = Color.WHITE

                                imageView {
                                    setPadding(dip(14), dip(8), dip(10), dip(8))
                                    alpha = 0f
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    // The arrow starts invisible, waits 400ms, then fades in over
                                    // 200ms while sliding 5dp to the left.
                                    val adp = this.animate()
                                    adp.duration = 200
                                    adp.startDelay = 400
                                    adp.alpha(1f)
                                    adp.translationXBy(-dip(5).toFloat())
                                    adp.interpolator = AccelerateInterpolator()
                                    adp.start()
                                    setImageResource(R.drawable.back_arrow)
                                }.lparams(dip(65), matchParent) { gravity = Gravity.CENTER_VERTICAL }.also { mBack = it }
                                // No text is set here; the caller fills mTitle.
                                textView {
                                    textColor = Color.rgb(26, 26, 26)
                                    textSize = 18f
                                    typeface = BaseUtil.mediumTypeface
                                    gravity = Gravity.CENTER
                                }.lparams(wrapContent, wrapContent) { gravity = Gravity.CENTER }.also({ mTitle = it })
                            }.lparams(matchParent, matchParent)
                        }.lparams(matchParent, dip(40))

                        frameLayout {
                            leftPadding = dip(16)
                            bottomPadding = dip(16)
                            topPadding = dip(14)
                            rightPadding = dip(6)

                            backgroundColor = Color.WHITE
                            elevation = dip(5).toFloat()

                            linearLayout {
                                frameLayout {
                                    backgroundResource = R.drawable.button_background_ltgrey_fill_radius8
                                    imageView {
                                        scaleType = ImageView.ScaleType.FIT_CENTER
                                        setImageResource(R.drawable.combined_shape_copy_2)
                                    }.lparams(dip(32), dip(32)) {
                                        topMargin = dip(8)
                                        gravity = Gravity.CENTER_HORIZONTAL
                                    }
                                    textView {
                                        textSize = 12f
                                        textColor = Color.WHITE
                                        typeface = BaseUtil.boldTypeface
                                        setText(R.string.board_add_image_label)
                                    }.lparams(wrapContent, wrapContent) {
                                        bottomMargin = dip(8)
                                        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                                    }
                                }.lparams(dip(72), dip(72)) {
                                    topMargin = dip(8)
                                    rightMargin = dip(6.5f)
                                }.also { mAddImageButton = it }

                                // Creates slots 0, 1 and 2; fixed-index code elsewhere depends on
                                // there being exactly three.
                                for (i in 0..2) {

                                    frameLayout {
                                        // the tag marks whether this slot holds an image
                                        imageView {
                                            backgroundResource = R.drawable.button_background_grey_border
                                            id = R.id.board_image_content
                                            scaleType = ImageView.ScaleType.FIT_CENTER
                                            tag = false
                                        }.lparams(dip(72), dip(72)) {
                                            topMargin = dip(10)
                                            leftMargin = dip(6.5f)
                                            // Only the last slot gets a 16dp right margin,
                                            // matching the frame's edge spacing; the others use
                                            // 6.5dp, giving 13dp gaps between neighbours.
                                            rightMargin = if (i < 2) dip(6.5f) else dip(16)
                                        }

                                            imageView {
                                                id = R.id.board_image_delete
                                                visibility = View.GONE
                                                scaleType = ImageView.ScaleType.FIT_CENTER
                                                // The index tag lets one shared click listener tell
                                                // which slot's delete button was pressed.
                                                tag = i
                                                setImageResource(R.drawable.circle_x)
                                            }.lparams(dip(24), dip(24)) { gravity = Gravity.RIGHT }
                                    }.also {
                                        images.add(it)
                                    }
                                }
                            }.lparams(wrapContent, wrapContent) { gravity = Gravity.CENTER_HORIZONTAL }
                        }.lparams(matchParent, dip(112)) { gravity = Gravity.CENTER_HORIZONTAL }.also({ mImageLayout = it })

                        editText {
                            textSize = 16f
                            textColor = Color.rgb(52, 58, 64)
                            backgroundColor = Color.TRANSPARENT
                            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                            typeface = BaseUtil.boldTypeface
                            hintResource = R.string.board_notice_hint_title_label
                            hintTextColor = Color.rgb(138, 138, 138)
                            gravity = Gravity.TOP
                            // With horizontal scrolling off, the title wraps instead of scrolling
                            // sideways, and it is capped at two visible lines.
                            maxLines = 2
                            setHorizontallyScrolling(false)
                        }.lparams(matchParent, wrapContent){
                            margin = dip(16)
                        }.also({mBoardTitle = it})

                        view {
                            backgroundColor = Color.argb(40, 0, 0, 0)
                        }.lparams(matchParent, dip(1))

                        editText {
                            textSize = 16f
                            textColor = Color.rgb(52, 58, 64)
                            backgroundColor = Color.TRANSPARENT
                            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                            hintResource = R.string.board_notice_hint_content_label
                            hintTextColor = Color.rgb(138, 138, 138)
                            gravity = Gravity.TOP
                            singleLine = false
                            setHorizontallyScrolling(false)
                        }.lparams(matchParent, 0){
                            topMargin = dip(16)
                            leftMargin = dip(16)
                            rightMargin = dip(16)
                            bottomMargin = dip(33)
                            weight = 1f
                        }.also({mBoardContent = it})
                    }.lparams(matchParent, matchParent)

                }.lparams(matchParent, matchParent)
                // As the root frame's second child, this bar is drawn over the scroll view and
                // stays at the bottom while the content scrolls.
                linearLayout{
                    textView{
                        backgroundResource = R.drawable.button_background_grey_thin
                        textColor = Color.rgb(138, 138, 138)
                        textSize = 16f
                        typeface = BaseUtil.defaultTypeface
                        gravity = Gravity.CENTER
                        setText(R.string.label_cancel)
                    }.lparams(0, matchParent){
                        weight = 1f
                        // The 4.5dp margins on each button leave a 9dp gap, and equal weights
                        // split the remaining width in half.
                        rightMargin = dip(4.5f)
                    }.also({mCancelButton = it})
                    textView{
                        backgroundResource = R.drawable.button_background_blue_fill
                        textColor = Color.WHITE
                        textSize = 16f
                        typeface = BaseUtil.defaultTypeface
                        gravity = Gravity.CENTER
                        setText(R.string.label_save)
                    }.lparams(0, matchParent){
                        weight = 1f
                        leftMargin = dip(4.5f)
                    }.also({mSaveButton = it})
                }.lparams(matchParent, dip(40)){
                    leftMargin = dip(16)
                    rightMargin = dip(16)
                    bottomMargin = dip(16)
                    gravity = Gravity.BOTTOM
                }
            }
        }
    }

    /**
     * Loads images into slots by position, so entry 0 goes to slot 0. The list must hold at most
     * three entries, because images has only three slots. The parameter shadows the imageDatas
     * field, which this method leaves unchanged.
     */
    fun setImageData(ctx: Context?, imageDatas: ArrayList<SimpleInfo>){
        for((i, data) in imageDatas.withIndex()){
            val imageView = getInputImageView(i)
            val deleteView = getInputDeleteView(i)

            // With a null context nothing changes for that entry: the slot stays empty and its tag
            // stays false.
            ctx?.let {
                BaseUtil.setInputImage(it, imageView, data.data)
                imageView.tag = true
                deleteView.visibility = View.VISIBLE
            }
        }
    }

    // Returns the first empty image slot and remembers its delete button, or null if all are filled
    fun getInputImageView(): ImageView? {
        var inputImageView: ImageView? = null
        // The loop variable shadows the images field and holds one slot container per pass.
        for(images in images){
            inputImageView = images.findViewById(R.id.board_image_content)
            val deleteImageView = images.findViewById<ImageView>(R.id.board_image_delete)
            // The tag is false from creation or after a removal, and true once an image has been
            // loaded.
            if((inputImageView.tag as Boolean) == false){
                deleteButton = deleteImageView
                return inputImageView
            }
        }
        // When every slot is filled, deleteButton keeps whatever value an earlier call gave it.
        return null
    }

    /**
     * Takes a slot index and returns that slot's content view; the index must be 0 to 2, or
     * images[index] throws.
     */
    private fun getInputImageView(index: Int): ImageView{
        return images[index].findViewById(R.id.board_image_content)
    }
    private fun getInputDeleteView(index: Int): ImageView{
        return images[index].findViewById(R.id.board_image_delete)
    }


    /**
     * Every delete button shares deleteClickListener, which can identify its slot through the
     * view's index tag. Each content image opens a zoomable viewer over imageDatas.
     */
    fun setInputImageListener(ctx: Context, deleteClickListener: View.OnClickListener) {
        for(images in images.withIndex()){
            val inputImageView = images.value.findViewById<ImageView>(R.id.board_image_content)
            val deleteImageView = images.value.findViewById<ImageView>(R.id.board_image_delete)
            deleteImageView.setOnClickListener(deleteClickListener)
            inputImageView.setOnClickListener {
                // Tapping an empty slot, or any slot while imageDatas is empty, does nothing.
                if(imageDatas.isNotEmpty() && inputImageView.tag as Boolean)
                    // images.index is the slot's own position, so the viewer starts at the
                    // matching entry of imageDatas.
                    PopopDialogBuilder(ctx).setList(imageDatas, images.index).setDialogBackgroundColor(R.color.color_dialog_bg).setCloseDrawable(R.drawable
                        .circle_x).setSliderImageScaleType(ImageView.ScaleType.FIT_CENTER).setSelectorIndicator(R.drawable.sample_indicator_selector).showThumbSlider(false).setIsZoomable(true).build().show()
            }
        }
    }

    // Shifts the following images left into the removed slot and clears the last one
    fun removeImage(index: Int, size: Int){
        // size is the number of filled slots before removal. For example, with size 3 and index 0,
        // slot 1's drawable moves into slot 0, slot 2's moves into slot 1, and slot 2 is cleared.
        // imageDatas is not changed here.
        val inputImageView = getInputImageView(index)
        var inputImageView1: ImageView
        var inputImageView2: ImageView
        var deleteImageView = getInputDeleteView(index)
        var deleteImageView1: ImageView

        // True only when a filled slot follows the removed one, so images must shift left;
        // otherwise the else branch clears the removed slot in place.
        if(index < size - 1){
            // The fixed index 1 holds for both cases below: with size 2 only index 0 reaches here,
            // and with size 3 slot 1 is always the first slot that may take a drawable.
            inputImageView1 = getInputImageView(1)
            deleteImageView1 = getInputDeleteView(1)
            when(size) {
                // size 2 means index 0: slot 1's image moves into slot 0, and slot 1 becomes the
                // emptied slot.
                2 -> {
                    inputImageView.setImageDrawable(inputImageView1.drawable)
                    inputImageView1.tag = false
                    inputImageView1.setImageResource(R.drawable.button_background_grey_border)
                    deleteImageView = deleteImageView1
                    deleteImageView.visibility = View.GONE
                }
                // With three filled slots, slot 2 is always the one emptied, so deleteImageView1
                // is repointed to slot 2's delete button.
                3 -> {
                    inputImageView2 = getInputImageView(2)
                    deleteImageView1 = getInputDeleteView(2)
                    when (index) {
                        // Slots that receive a shifted drawable keep their true tags, because they
                        // are still filled.
                        0 -> {
                            inputImageView.setImageDrawable(inputImageView1.drawable)
                            inputImageView1.setImageDrawable(inputImageView2.drawable)
                            inputImageView2.tag = false
                            inputImageView2.setImageResource(R.drawable.button_background_grey_border)
                            deleteImageView = deleteImageView1
                            deleteImageView.visibility = View.GONE
                        }
                        // Slot 0 is left untouched; only slot 2's image moves into slot 1.
                        1 -> {
                            inputImageView1.setImageDrawable(inputImageView2.drawable)
                            inputImageView2.tag = false
                            inputImageView2.setImageResource(R.drawable.button_background_grey_border)
                            deleteImageView = deleteImageView1
                            deleteImageView.visibility = View.GONE
                        }
                    }
                }
            }
        }else{
            // The removed slot was the last filled one, so it is emptied directly, and a later
            // getInputImageView() call can return it.
            inputImageView.tag = false
            inputImageView.setImageResource(R.drawable.button_background_grey_border)
            deleteImageView.visibility = View.GONE
        }

    }
}
