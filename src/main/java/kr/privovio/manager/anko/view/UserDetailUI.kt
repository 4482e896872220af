/*
 * Builds a user detail screen with Anko's layout DSL. The top part is a 40dp white title bar with
 * a back arrow that fades in and a centred title. Below it is a frame in which a white ViewPager
 * sits under a fixed 221dp header; the header holds the user's text fields, a profile image, an
 * edit button and a tab strip. createView only creates and styles the views, then keeps references
 * in lateinit fields so the caller can fill in text, show the views that start GONE and bind the
 * strip to the pager. Every field is unset until createView has run, and reading one earlier
 * throws UninitializedPropertyAccessException.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.widget.parallaxheaderviewpager.PagerSlidingTabStrip

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class UserDetailUI : AnkoComponent<Context>{

    /**
     * Each of these fields is assigned exactly once inside createView, so calling createView again
     * replaces the references with the new view tree.
     */
    lateinit  var mName: TextView
    lateinit  var mDate: TextView
    lateinit  var mGrade: TextView
    lateinit  var mPhone: TextView
    lateinit  var mConnect: TextView
    lateinit  var mGender: TextView
    lateinit  var mBirthDay: TextView
    lateinit  var mAddress: TextView
    /**
     * mAddressLayout holds both the fixed label and mAddress, so hiding or showing it hides or
     * shows the whole address row at once.
     */
    lateinit  var mAddressLayout: View
    lateinit  var mPagerStrip: PagerSlidingTabStrip
    /**
     * mHeader is the 221dp frame drawn over the top of the pager; its height must match the
     * pager's topMargin below.
     */
    lateinit  var mHeader: View
    lateinit  var mEditButton: View
    lateinit  var mViewPager: ViewPager
    lateinit  var mProfileImage: ImageView
    lateinit  var mBack: View


    /**
     * with(ui) makes the AnkoContext the receiver, so the outer verticalLayout is added to it and
     * returned as the root view.
     */
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        verticalLayout{

            frameLayout {

                backgroundColor = Color.WHITE

                frameLayout {

                    // The arrow starts fully transparent, then waits 400ms and over 200ms fades to
                    // opaque while shifting 5dp left; the whole entrance takes 600ms after start.
                    mBack = imageView {
                        alpha = 0f
                        animate().setInterpolator(AccelerateInterpolator())
                                .setStartDelay(400)
                                .setDuration(200)
                                .alpha(1f)
                                .translationXBy(-dip(5).toFloat()).start()
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        setImageResource(R.drawable.left)
                        // With a 65dp width, the 14dp left and 10dp right padding leave 41dp for
                        // the drawable, and CENTER_INSIDE only shrinks the drawable if it is
                        // larger than that.
                        setPadding(dip(14), dip(8), dip(10), dip(8))

                    }.lparams(width = dip(65), height = FrameLayout.LayoutParams.MATCH_PARENT) {

                        gravity = Gravity.CENTER_VERTICAL
                    }
                    // In the FrameLayout the title overlaps the back arrow instead of following
                    // it, and layout gravity CENTER centres it across the full bar width.
                    textView {
                        textColor = Color.rgb(26, 26, 26)

                        textSize = 18f
                        typeface = BaseUtil.boldTypeface
                        gravity = Gravity.CENTER_VERTICAL
                        setText(R.string.user_detail_title_label)

                    }.lparams(width = FrameLayout.LayoutParams.WRAP_CONTENT, height = FrameLayout.LayoutParams.WRAP_CONTENT) {

                        gravity = Gravity.CENTER
                    }

                }.lparams(FrameLayout.LayoutParams.MATCH_PARENT, dip(40))

            }

            // The pager and the header are siblings in one FrameLayout; the header is added later,
            // so it is drawn on top of the pager.
            frameLayout {

                // Anko has no builder for ViewPager, so ankoView builds it from a factory; theme =
                // 0 applies no extra theme.
                mViewPager = ankoView({ ViewPager(it) }, theme = 0) {

                    backgroundColor = Color.WHITE

                }.lparams(width = FrameLayout.LayoutParams.MATCH_PARENT, height = FrameLayout.LayoutParams.MATCH_PARENT) {

                    // This margin equals the header's 221dp height, so pager pages start just
                    // below the header; change both values together.
                    topMargin = dip(221)
                }

                mHeader = frameLayout {

                    backgroundColor = Color.WHITE

                    // This info column is 155dp tall and sits 16dp from the top, so it ends at
                    // 171dp; with its 8dp bottom margin it reaches 179dp, and the 40dp tab strip
                    // sits at 181 to 221dp.
                    verticalLayout {

                        // The left column has width 0 and weight 1, so it takes whatever width is
                        // left after the 48dp profile image.
                        linearLayout {

                            verticalLayout {

                                linearLayout {

                                    // The name is kept to one line and ends with an ellipsis if it
                                    // is cut, but it wraps its content, so a long name leaves less
                                    // room for the grade badge beside it.
                                    mName = textView {

                                        textSize = 18f
                                        textColor = Color.BLACK
                                        typeface = BaseUtil.boldTypeface
                                        singleLine = true
                                        ellipsize = TextUtils.TruncateAt.END


                                    }.lparams(width = FrameLayout.LayoutParams.WRAP_CONTENT, height = FrameLayout.LayoutParams.WRAP_CONTENT) {

                                        gravity = Gravity.CENTER
                                    }

                                    // The grade badge is hidden until the caller shows it; it is
                                    // at most 100dp wide and 18dp tall, and it sits 24dp to the
                                    // right of the name.
                                    mGrade = textView {

                                        visibility = View.GONE
                                        setPadding(dip(8), 0, dip(8), 0)
                                        backgroundResource = R.drawable.button_background_dark_grey_fill
                                        textColor = Color.WHITE
                                        textSize = 12f
                                        singleLine = true
                                        ellipsize = TextUtils.TruncateAt.END
                                        gravity = Gravity.CENTER
                                        maxWidth = dip(100)


                                    }.lparams(width = FrameLayout.LayoutParams.WRAP_CONTENT, height = dip(18)) {

                                        gravity = Gravity.CENTER
                                        rightMargin = dip(8)
                                        leftMargin = dip(24)
                                    }

                                }.lparams(width = LinearLayout.LayoutParams.MATCH_PARENT, height = FrameLayout.LayoutParams.WRAP_CONTENT)



                                // The date sits 8dp below the row holding the name and grade.
                                mDate = textView {

                                    textSize = 14f
                                    textColor = Color.rgb(100, 100, 100)
                                    singleLine = true
                                    typeface = BaseUtil.defaultTypeface
                                    ellipsize = TextUtils.TruncateAt.END

                                }.lparams(width = FrameLayout.LayoutParams.WRAP_CONTENT, height = FrameLayout.LayoutParams.WRAP_CONTENT) {

                                    topMargin = dip(8)
                                }

                            }.lparams(width = 0, height = FrameLayout.LayoutParams.WRAP_CONTENT) {

                                weight = 1f

                            }

                            // The profile image is fixed at 48x48dp; no image is set here, so the
                            // caller must supply one.
                            mProfileImage = imageView {

                                scaleType = ImageView.ScaleType.CENTER_INSIDE


                            }.lparams(width = dip(48), height = dip(48)) {
                            }


                        }


                        // This row pairs the phone number with the connect label, which stays
                        // hidden until shown and sits 24dp after the phone text.
                        linearLayout {

                            mPhone = textView {

                                textSize = 14f
                                textColor = Color.rgb(100, 100, 100)
                                singleLine = true
                                typeface = BaseUtil.defaultTypeface
                                ellipsize = TextUtils.TruncateAt.END

                            }

                            // The connect label uses the same blue as the tab strip indicator.
                            mConnect = textView {

                                visibility = View.GONE
                                textColor = Color.rgb(100, 174, 255)
                                textSize = 14f
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                                typeface = BaseUtil.boldTypeface
                                setText(R.string.user_connect_label)


                            }.lparams(width = FrameLayout.LayoutParams.WRAP_CONTENT, height = FrameLayout.LayoutParams.WRAP_CONTENT) {

                                leftMargin = dip(24)
                            }

                        }



                        // Gender and birthday each take their own line in the info column under
                        // the phone row.
                        mGender = textView {

                            textSize = 14f
                            textColor = Color.rgb(100, 100, 100)
                            singleLine = true
                            typeface = BaseUtil.defaultTypeface
                            ellipsize = TextUtils.TruncateAt.END

                        }

                        mBirthDay = textView {

                            textSize = 14f
                            textColor = Color.rgb(100, 100, 100)
                            singleLine = true
                            typeface = BaseUtil.defaultTypeface
                            ellipsize = TextUtils.TruncateAt.END

                        }

                        // The address row starts GONE; when shown, the label comes first and the
                        // value follows 4dp later, wrapping to at most 2 lines.
                        mAddressLayout = linearLayout {

                            visibility = View.GONE

                            textView {

                                textSize = 14f
                                textColor = Color.rgb(100, 100, 100)
                                typeface = BaseUtil.defaultTypeface
                                setText(R.string.user_detail_address_label)

                            }

                            mAddress = textView {

                                textSize = 14f
                                textColor = Color.rgb(100, 100, 100)
                                typeface = BaseUtil.defaultTypeface
                                maxLines = 2
                                ellipsize = TextUtils.TruncateAt.END

                            }.lparams(width = FrameLayout.LayoutParams.WRAP_CONTENT, height = FrameLayout.LayoutParams.WRAP_CONTENT) {

                                leftMargin = dip(4)
                            }

                        }.lparams(width = FrameLayout.LayoutParams.MATCH_PARENT, height = FrameLayout.LayoutParams.WRAP_CONTENT)

                    }.lparams(width = FrameLayout.LayoutParams.MATCH_PARENT, height = dip(155)) {

                        setMargins(dip(16), dip(16), dip(16), dip(8))
                    }


                    // The edit button starts GONE. Anchored bottom-end with a 48dp bottom margin,
                    // its 24dp height spans 149 to 173dp in the header, which overlaps the right
                    // end of the info column and ends 8dp above the tab strip.
                    mEditButton = textView {

                        visibility = View.GONE
                        setPadding(dip(3), 0, dip(3), 0)
                        backgroundResource = R.drawable.button_background_blue_fill
                        textSize = 12f
                        textColor = Color.WHITE
                        typeface = BaseUtil.boldTypeface
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                        gravity = Gravity.CENTER
                        setText(R.string.label_edit)


                    }.lparams(width = FrameLayout.LayoutParams.WRAP_CONTENT, height = dip(24)) {

                        setMargins(0, 0, dip(16), dip(48))
                        gravity = Gravity.BOTTOM or Gravity.END
                    }

                    // The strip is built through ankoView from a factory, in the same way as the
                    // pager.
                    mPagerStrip = ankoView({ PagerSlidingTabStrip(it) }, theme = 0) {

                        // A colour int of 0 is fully transparent, so neither dividers nor the
                        // underline are visible.
                        dividerColor = 0
                        setUnderlineColor(0)
                        // dip(15) converts 15dp to a pixel count before it is given to the strip.
                        textSize = dip(15)
                        setTextColor(Color.rgb(26, 26, 26))
                        indicatorHeight = dip(2)
                        indicatorColor = Color.rgb(100, 174, 255)
                        tabPaddingLeftRight = dip(4)
                        setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                        // The strip starts 30dp lower than its resting place, waits 500ms, then
                        // moves up 30dp over 300ms, so it finishes flush with the header's bottom
                        // edge.
                        translationY = dip(30).toFloat()
                        animate().setInterpolator(AccelerateInterpolator())
                                .setStartDelay(500)
                                .setDuration(300)
                                .translationYBy(-dip(30).toFloat()).start()


                    }.lparams(width = FrameLayout.LayoutParams.WRAP_CONTENT, height = dip(40)) {

                        // Only vertical gravity is set, so the strip wraps its tabs and stays at
                        // the start edge horizontally.
                        gravity = Gravity.BOTTOM
                    }

                }.lparams(width = FrameLayout.LayoutParams.MATCH_PARENT, height = dip(221))

            }.lparams(width = LinearLayout.LayoutParams.MATCH_PARENT, height = FrameLayout.LayoutParams.MATCH_PARENT) {

            }

        }
    }
}
