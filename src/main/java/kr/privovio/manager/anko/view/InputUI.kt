/*
 * Builds, with Anko, an input screen: a top bar with an animated back icon and a title, a hidden
 * strip with an add-image button and three fixed image slots, a multi-line text box that takes the
 * remaining height, and cancel and save buttons pinned to the bottom. createView must run before
 * any other method, because it fills the lateinit views and the images list that every slot method
 * reads. Each slot's content image uses its tag as a filled flag. setImageData, getInputImageView
 * and removeImage set and clear that flag, and the click handler checks it before opening a
 * zoomable slider over imageDatas.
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
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class InputUI : AnkoComponent<Context> {
    lateinit var mTitle: TextView
    lateinit var mBack: ImageView
    lateinit var mInput: EditText
    /**
     * The image strip, created with visibility GONE; nothing in this class makes it visible.
     */
    lateinit var mImageLayout: View
    lateinit var mAddImageButton: View
    lateinit var mSaveButton: View
    lateinit var mCancelButton: View
    /**
     * Holds the three slot frames in left-to-right order. Every slot method finds the content and
     * delete views inside these by id.
     */
    private val images = ArrayList<View>()
    /**
     * The delete icon of the slot last handed out by getInputImageView(), or whatever
     * setDeleteButton stored; null until either runs.
     */
    private var deleteButton: View? = null
    /**
     * Passed, together with the clicked slot's index, to the slider dialog's setList when a filled
     * slot is tapped.
     */
    var imageDatas: ArrayList<String> = ArrayList();

    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE

            verticalLayout {



                //navigation
                frameLayout {
                    backgroundColor = Color.WHITE
                    // The bar and the image strip both get a 5dp elevation, so they cast a shadow
                    // over the text area below.
                    elevation = dip(5).toFloat()

                    //back
                    frameLayout {
                        backgroundColor = Color.WHITE

                        mBack = imageView {
                            setPadding(dip(14), dip(8), dip(10), dip(8))
                            alpha = 0f

                            scaleType = ImageView.ScaleType.CENTER_INSIDE

                            // The icon starts fully transparent. After a 400 ms delay it fades to
                            // full opacity over 200 ms and slides 5dp to the left. The animation
                            // starts as soon as the view is built.
                            animate().apply {
                                duration     = 200
                                startDelay   = 400
                                alpha(1f)
                                translationXBy(-dip(5).toFloat())
                                interpolator = AccelerateInterpolator()
                            }.start()

                            imageResource = R.drawable.left
                        }.lparams(dip(65), matchParent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        //title
                        mTitle = textView {
                            textColor = Color.rgb(26, 26, 26)
                            textSize = 18f
                            typeface = BaseUtil.mediumTypeface

                            gravity = Gravity.CENTER
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER
                        }
                    }.lparams(matchParent, matchParent)
                }.lparams(matchParent, dip(40))

                //input image layout
                frameLayout {
                    backgroundColor = Color.WHITE
                    elevation       = dip(5).toFloat()

                    leftPadding = dip(16)
                    bottomPadding = dip(16)
                    topPadding = dip(14)
                    rightPadding = dip(6)
                    // While GONE, the strip takes no space, so the text box directly follows the
                    // bar.
                    visibility = View.GONE

                    linearLayout {
                        //add image button
                        mAddImageButton = frameLayout {
                            backgroundResource = R.drawable.button_background_blue_fill_8dp

                            //add image plus icon
                            imageView {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                imageResource = R.drawable.combined_shape_copy_2
                            }.lparams(dip(32), dip(32)) {
                                topMargin = dip(8)
                                gravity = Gravity.CENTER_HORIZONTAL
                            }

                            //add image text
                            textView(text = R.string.text_input_add_image_button) {
                                textSize = 12f
                                textColor = Color.WHITE
                                typeface = BaseUtil.boldTypeface
                            }.lparams(wrapContent, wrapContent) {
                                bottomMargin = dip(8)
                                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                            }

                        }.lparams(dip(72), dip(72)) {
                            topMargin   = dip(8)
                            rightMargin = dip(6.5f)
                        }

                        //images
                        for (i in 0..2) {
                            frameLayout {
                                imageView {
                                    backgroundResource = R.drawable.button_background_grey_border
                                    id = R.id.memo_image_content
                                    scaleType = ImageView.ScaleType.FIT_CENTER
                                    // false marks the slot as empty; getInputImageView() skips any
                                    // slot whose tag is true.
                                    tag = false
                                }.lparams(dip(72), dip(72)) {
                                    topMargin     = dip(10)
                                    leftMargin    = dip(6.5f)
                                    // The last slot gets a 16dp right margin instead of the 6.5dp
                                    // used between slots.
                                    rightMargin   = if(i < 2) dip(6.5f) else dip(16)
                                }

                                imageView {
                                    id = R.id.memo_image_delete
                                    visibility = View.GONE
                                    scaleType = ImageView.ScaleType.FIT_CENTER
                                    // The delete icon's tag holds its slot index, so the shared
                                    // delete listener can tell which slot was tapped.
                                    tag = i
                                    imageResource = R.drawable.circle_x
                                }.lparams(dip(24), dip(24)) {
                                    gravity = Gravity.RIGHT
                                }

                            }.also { images.add(it) }
                        }
                    }.lparams(wrapContent, wrapContent) {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                }.also { mImageLayout = it }
                            .lparams(matchParent, dip(112)) {
                                gravity = Gravity.CENTER_HORIZONTAL
                            }

                //input
                editText {
                    mInput = this
                    textSize = 14f
                    textColor = Color.rgb(52, 52, 52)
                    backgroundColor = Color.TRANSPARENT
                    // Multi-line text with capitalised words and no suggestions. Because
                    // singleLine is false and horizontal scrolling is off, long lines wrap.
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    gravity = Gravity.TOP
                    singleLine = false
                    setHorizontallyScrolling(false)
                }.lparams(matchParent, 0) {
                    margin = dip(24)
                    // With zero height and weight 1, the text box fills whatever height the bar
                    // and the strip leave.
                    weight = 1f
                }
            }.lparams(matchParent, matchParent) {
                // Keeps the column clear of the button row, which is 40dp tall, has a 16dp bottom
                // margin and is drawn over this layout in the outer frame.
                bottomMargin = context.dip(72)
            }

            //cancel and save buttons
            linearLayout {
                mCancelButton = textView {
                    backgroundResource = R.drawable.button_background_blue_thin
                    textColor = Color.rgb(100, 174, 255)
                    textSize  = 16f
                    typeface = BaseUtil.defaultTypeface

                    gravity = Gravity.CENTER
                    setText(R.string.label_cancel)
                }.lparams(0, matchParent) {
                    weight = 1f
                    rightMargin = context.dip(4.5f)
                }

                mSaveButton = textView {
                    backgroundResource = R.drawable.button_background_blue_fill
                    textColor = Color.WHITE
                    textSize  = 16f
                    typeface = BaseUtil.defaultTypeface

                    gravity = Gravity.CENTER
                    setText(R.string.label_save)
                }.lparams(0, matchParent) {
                    weight = 1f
                    leftMargin = context.dip(4.5f)
                }
            }.lparams(matchParent, context.dip(40)) {
                leftMargin   = context.dip(16)
                rightMargin  = context.dip(16)
                bottomMargin = context.dip(16)
                gravity      = Gravity.BOTTOM
            }
        }
    }

    fun getDeleteButton(): View? {
        return this.deleteButton
    }

    fun setDeleteButton(deleteButton: View?) {
        this.deleteButton = deleteButton
    }

    /**
     * Fills slots in list order: entry i is loaded into slot i through BaseUtil.setInputImage,
     * marked filled, and gets its delete icon shown. At most three entries fit, since a fourth
     * index has no frame in images. With a null ctx the loop still runs but changes nothing.
     */
    fun setImageData(ctx: Context?, imageDatas:  ArrayList<SimpleInfo>) {
        imageDatas.withIndex().forEach { (index, value) ->
            val view: ImageView = getInputImageView(index)
            val deleteView: ImageView = getInputDeleteView(index)

            if(ctx !== null) {
                BaseUtil.setInputImage(ctx, view, value.data)

                view.tag = true
                deleteView.visibility = View.VISIBLE
            }

        }
    }

    // returns the first empty image slot and remembers its delete button
    fun getInputImageView(): ImageView? {
        // Example: with slots 0 and 1 filled, slot 2's content view is returned and deleteButton
        // becomes slot 2's delete icon.
        for ( v in images) {
            val view : ImageView = v.findViewById(R.id.memo_image_content)
            val delView : ImageView = v.findViewById(R.id.memo_image_delete)

            if(view.tag as Boolean) continue

            this.deleteButton = delView
            return view
        }
        // Every slot is filled, and deleteButton keeps its previous value.
        return null
    }

    private fun getInputImageView(index: Int): ImageView {
        val view : ImageView = images[index].findViewById(R.id.memo_image_content)
        return view
    }

    private fun getInputDeleteView(index: Int): ImageView {
        val view : ImageView = images[index].findViewById(R.id.memo_image_delete)
        return view
    }

    /**
     * Attaches the same delete listener to all three delete icons and a click handler to each
     * content image. Each handler captures its own slot index.
     */
    fun setInputImageListener(ctx: Context, deleteClickListener : View.OnClickListener) {
        images.withIndex().forEach(action = { (index, v) ->
            val view : ImageView = v.findViewById(R.id.memo_image_content)
            val delView : ImageView = v.findViewById(R.id.memo_image_delete)

            delView.setOnClickListener(deleteClickListener)
            view.setOnClickListener{
                // Only a filled slot opens the slider, and only when imageDatas has entries; a tap
                // on an empty slot does nothing.
                if((!imageDatas.isEmpty()) && view.tag as Boolean) {
                    PopopDialogBuilder(ctx).setList(imageDatas, index)
                            .setDialogBackgroundColor(R.color.color_dialog_bg)
                            .setCloseDrawable(R.drawable.circle_x)
                            .setSliderImageScaleType(ImageView.ScaleType.FIT_CENTER)
                            .setSelectorIndicator(R.drawable.sample_indicator_selector)
                            .showThumbSlider(false)
                            .setIsZoomable(true).build().show()
                }
            }
        })
    }

    // shifts the following images forward and clears the last filled slot
    fun removeImage(index: Int, size: Int) {
        // size is read as the number of filled slots before the removal, and index as the slot
        // being removed. imageDatas is not changed here.
        val view : ImageView = getInputImageView(index)
        val delView : ImageView = getInputDeleteView(index)

        // If a filled slot follows index, drawables move one slot to the left and the last filled
        // slot is cleared. Otherwise the removed slot is the last filled one and is cleared
        // directly.
        if(index < size-1) {
            val nextView : ImageView = getInputImageView(1)
            val nextDelView : ImageView = getInputDeleteView(1)

            // This branch is reached only with size 2 or 3, because index < size-1 needs size of
            // at least 2 and there are only three slots.
            when(size) {
                // With size 2, index can only be 0: slot 1's drawable moves into slot 0, and slot
                // 1 is emptied.
                2 -> {
                    view.setImageDrawable(nextView.drawable)
                    // Clearing sets the grey border drawable as the image and resets tag to false,
                    // so getInputImageView() can hand the slot out again.
                    nextView.tag = false
                    nextView.setImageResource(R.drawable.button_background_grey_border)
                    nextDelView.visibility = View.GONE
                }
                3 -> {
                    var nextView02 : ImageView = getInputImageView(2)
                    var nextDelView02 : ImageView = getInputDeleteView(2)

                    when(index) {
                        // Example: removing slot 0 of three moves slot 1's drawable to slot 0 and
                        // slot 2's to slot 1, then clears slot 2. Slots 0 and 1 stay marked
                        // filled.
                        0 -> {
                            view.setImageDrawable(nextView.drawable)
                            nextView.setImageDrawable(nextView02.drawable)

                            nextView02.tag = false
                            nextView02.setImageResource(R.drawable.button_background_grey_border)
                            nextDelView02.visibility = View.GONE
                        }
                        // Slot 0 is left as it is; only slot 2's drawable moves into slot 1.
                        1 -> {
                            nextView.setImageDrawable(nextView02.drawable)

                            nextView02.tag = false
                            nextView02.setImageResource(R.drawable.button_background_grey_border)
                            nextDelView02.visibility = View.GONE
                        }
                    }
                }
            }
        }
        else {
            // Reached, for example, with size 3 and index 2, or size 1 and index 0: the slot
            // itself is emptied, marked free and its delete icon hidden.
            view.tag = false
            view.setImageResource(R.drawable.button_background_grey_border)
            delView.visibility = View.GONE
        }
    }
}
