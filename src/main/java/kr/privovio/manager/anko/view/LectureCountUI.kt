/*
 * Builds a lecture-count picker screen with Anko. It has a header with an animated back arrow and
 * a title, three selectable rows and an OK button. Each row stores its count in its tag (1, 2 or
 * 3) and shares one check-image id. Clicking a row calls setCount, which moves the single visible
 * check mark to that row and remembers the row in mCurrentCount, and getCount reads that row's
 * tag. createView must run before any lateinit field is read or setCount is called.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class LectureCountUI : AnkoComponent<Context> {
    /**
     * Row whose check mark is currently visible. It is null until the first setCount, and every
     * check image starts GONE, so the screen opens with nothing selected.
     */
    private var mCurrentCount: View? = null
    
    /**
     * Assigned only inside createView, so reading this or the other lateinit views before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mCancel: View
    lateinit var mConfirm: View
    /**
     * The three count rows, tagged 1, 2 and 3 in createView, and each wired to setCount.
     */
    lateinit var mSingleButton: View; lateinit var mDuetButton: View; lateinit var mTripleButton: View
    
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE
            
            verticalLayout {
                frameLayout {
                    backgroundColor = Color.WHITE
                    // Raises the header 5 dp so it casts a shadow over the rows below.
                    elevation = dip(5).toFloat()
                    
                    frameLayout {
                        backgroundColor = Color.WHITE
                        
                        imageView {
                            setPadding(dip(16), dip(8), dip(10), dip(8))
                            // The arrow starts invisible. The animation below waits 400 ms, then
                            // fades it in over 200 ms while shifting it 5 dp left, so it ends 5 dp
                            // left of its laid-out position.
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            
                            animate().setDuration(200)
                                    .setStartDelay(400)
                                    .alpha(1f)
                                    .translationXBy(-dip(5).toFloat())
                                    .setInterpolator(AccelerateInterpolator())
                                    .start()
                            
                            setImageResource(R.drawable.left)
                        }.lparams(dip(65), matchParent) { gravity = Gravity.CENTER_VERTICAL }.also { mCancel = it }
                        
                        textView(R.string.create_private_count_label) {
                            textColor = Color.BLACK
                            textSize = 18.toFloat()
                            typeface = BaseUtil.getBoldTypeface()
                            gravity = Gravity.CENTER_VERTICAL
                        }.lparams(wrapContent, wrapContent) { gravity = Gravity.CENTER }
                    }.lparams(matchParent, dip(40))
                }
                
                linearLayout {
                    leftPadding = dip(24)
                    rightPadding = dip(16)
    
                    textView {
                        // Rows use entries 0, 1 and 2 of private_count in order, so the array must
                        // hold at least three strings or inflation throws
                        // ArrayIndexOutOfBoundsException.
                        text = context.resources.getStringArray(R.array.private_count)[0]
                        textSize = 16.toFloat()
                        textColor = Color.rgb(52, 52, 52)
                    }.lparams(0, wrapContent) { gravity = Gravity.CENTER_VERTICAL; weight = 1f }
    
                    imageView {
                        // All three check images share this id. That works because setCount
                        // searches only inside one row, whose subtree holds exactly one such
                        // image.
                        id = R.id.create_lecture_count_check
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
    
                        visibility = View.GONE
                        setColorFilter(Color.rgb(100, 174, 255))
                        setImageResource(R.drawable.check)
                    }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL }
                    
                    // The row's tag is the lecture count it stands for
                    tag = 1
                }.also {
                    mSingleButton = it
                    // The view passed to the listener is the clicked row itself, which is what
                    // setCount expects.
                    it.setOnClickListener { setCount(it) }
                }.lparams(matchParent, dip(56))
                
                view { backgroundColor = Color.rgb(235, 235, 235) }.lparams(matchParent, dip(1))
    
                linearLayout {
                    leftPadding = dip(24)
                    rightPadding = dip(16)
        
                    textView {
                        text = context.resources.getStringArray(R.array.private_count)[1]
                        textSize = 16.toFloat()
                        textColor = Color.rgb(52, 52, 52)
                    }.lparams(0, wrapContent) { gravity = Gravity.CENTER_VERTICAL; weight = 1f }

                    imageView {
                        id = R.id.create_lecture_count_check
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
            
                        visibility = View.GONE
                        setColorFilter(Color.rgb(100, 174, 255))
                        setImageResource(R.drawable.check)
                    }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL }
        
                    // getCount returns 2 while this row is the selected one.
                    tag = 2
                }.also {
                    mDuetButton = it
                    it.setOnClickListener { setCount(it) }
                }.lparams(matchParent, dip(56))
    
                view { backgroundColor = Color.rgb(235, 235, 235) }.lparams(matchParent, dip(1))
    
                linearLayout {
                    leftPadding = dip(24)
                    rightPadding = dip(16)
    
                    textView {
                        text = context.resources.getStringArray(R.array.private_count)[2]
                        textSize = 16.toFloat()
                        textColor = Color.rgb(52, 52, 52)
                    }.lparams(0, wrapContent) { gravity = Gravity.CENTER_VERTICAL; weight = 1f }
    
                    imageView {
                        id = R.id.create_lecture_count_check
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
    
                        setColorFilter(Color.rgb(100, 174, 255))
                        visibility = View.GONE
                        setImageResource(R.drawable.check)
                    }.lparams(dip(18), dip(18)) { gravity = Gravity.CENTER_VERTICAL }
    
                    // getCount returns 3 while this row is the selected one.
                    tag = 3
                }.also {
                    mTripleButton = it
                    it.setOnClickListener { setCount(it) }
                }.lparams(matchParent, dip(56))
    
                view { backgroundColor = Color.rgb(235, 235, 235) }.lparams(matchParent, dip(1))
    
                // An empty weighted view that takes up all leftover height, which pushes the OK
                // button to the bottom of the screen.
                view { }.lparams(wrapContent, wrapContent) { weight = 1f }
    
                // The confirm button gets no click listener here; it is reachable through
                // mConfirm.
                textView(R.string.label_ok) {
                    backgroundResource = R.drawable.button_background_blue_fill
    
                    textColor = Color.WHITE
                    textSize = 16.toFloat()
                    typeface = BaseUtil.getBoldTypeface()
                    gravity = Gravity.CENTER
                }.lparams(matchParent, dip(40)) {
                    gravity = Gravity.BOTTOM
                    leftMargin = dip(16)
                    rightMargin = dip(16)
                    bottomMargin = dip(16)
                }.also { mConfirm = it }
            }
        }
    }
    
    /**
     * Hides the previous row's check before showing the new one, so at most one row ever shows a
     * check. If the same row is clicked twice, it is hidden and then shown again, so it stays
     * selected. For example, selecting row 1 and then row 3 leaves only row 3 checked, and
     * mCurrentCount points to row 3.
     */
    fun setCount(button: View) {
        mCurrentCount?.findViewById<View>(R.id.create_lecture_count_check)?.visibility = View.GONE
        button.findViewById<View>(R.id.create_lecture_count_check).visibility = View.VISIBLE
        
        mCurrentCount = button
    }
    
    /**
     * Must only be called after a row has been chosen. Before that, mCurrentCount is null, and
     * casting null to the non-null Int throws instead of returning a value.
     */
    fun getCount() = mCurrentCount?.tag as Int
}
