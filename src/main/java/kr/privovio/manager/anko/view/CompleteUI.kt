/*
 * Builds a completion screen: a colored background with a gradient overlay, a Lottie check
 * animation bleeding off the top-left corner, a title and description, a white reservation summary
 * card and a row of two buttons. The texts, the card and the cancel section are kept in lateinit
 * fields while createView builds them; apart from fixed labels and the preset cancel warning, no
 * text is filled here, so a caller sets it after createView runs. The card and its cancel section
 * start GONE, and two weighted spacers keep the card centered in whatever height is left between
 * the description and the buttons.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.airbnb.lottie.LottieAnimationView

import kr.privovio.manager.R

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
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class CompleteUI : AnkoComponent<Context> {
    lateinit var mReservationLayout: View
    lateinit var mTitle: TextView
    lateinit var mDesc: TextView
    lateinit var mStudioName: TextView
    lateinit var mClassName: TextView
    lateinit var mClassTime: TextView
    lateinit var mClassDay: TextView
    lateinit var mClassDayWeek: TextView
    lateinit var mTeacherImage: ImageView
    lateinit var mTeacherName: TextView
    lateinit var mClassStatus: TextView
    lateinit var mButton1: TextView
    lateinit var mButton2: TextView

    lateinit var mCheckImage: LottieAnimationView
    lateinit var mCancelLayout: View
    lateinit var mCancelTime: TextView
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            // With no lparams, the next view gets FrameLayout's default match-parent size and
            // covers the whole frame, so this red shows only where the gradient drawable is
            // transparent.
            backgroundColor = Color.rgb(249, 84, 84)
            view {
                backgroundResource = R.drawable.page_gradation_blue
            }
            // Added before the content column, so the frame draws it beneath the texts and the
            // card.
            mCheckImage = ankoView({ LottieAnimationView(it) }, theme = 0) {
                setAnimation(R.raw.lottie_complete_check)
                playAnimation()

            }.lparams(dip(320), dip(320)) {
                // Negative margins push the 320dp animation 90dp past the left edge and 80dp above
                // the top, leaving 230dp by 240dp of it on screen.
                leftMargin = -dip(90)
                topMargin = -dip(80)
            }

            verticalLayout {
                mTitle = textView {
                    textColor = Color.WHITE
                    textSize = 24f
                }.lparams {
                    leftMargin = dip(26)
                    topMargin = dip(48)
                }

                mDesc = textView {
                    textColor = Color.WHITE
                    textSize = 16f
                    // Adds 8dp of extra space between lines on top of the normal line height,
                    // since the multiplier stays at 1.0.
                    setLineSpacing(dip(8).toFloat(), 1.0f)
                }.lparams(width = matchParent, height = wrapContent) {
                    leftMargin = dip(26)
                    topMargin = dip(16)
                }

                // This spacer and the one below the card share the free height equally, so the
                // card stays vertically centered between the description and the buttons; with the
                // card GONE they simply split the whole gap.
                view().lparams(width = matchParent, height = 0) {
                    weight = 1f
                }

                // the reservation summary card, hidden until a reservation is shown
                mReservationLayout = ankoView({ CardView(it) }, theme = 0) {
                    radius = dip(8).toFloat()

                    // Zero elevation leaves the card flat, with no shadow over the colored
                    // background.
                    elevation = 0f
                    visibility = View.GONE
                    setCardBackgroundColor(Color.WHITE)

                    verticalLayout {
                        linearLayout {
                            mStudioName = textView {
                                textSize = 13f
                                textColor = Color.argb(127, 52, 58, 64)
                            }.lparams(width = 0, height = wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                // Zero width with weight 1 gives the studio name all the row width
                                // left after the 7dp dot, which pushes the dot to the right end.
                                weight = 1f
                            }

                            imageView {
                                // The dot is an oval GradientDrawable filled with a solid color,
                                // so no image resource is needed for it.
                                setImageDrawable(GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(Color.argb(255, 123, 177, 254))
                                })
                            }.lparams(width = dip(7), height = dip(7)) {
                                gravity = Gravity.CENTER_VERTICAL
                            }
                        }.lparams(width = matchParent, height = dip(44)) {
                            setMargins(dip(20), 0, dip(20), 0)
                        }

                        view {
                            // A 1dp line at an alpha of 15 out of 255 separates the header row
                            // from the teacher row.
                            backgroundColor = Color.argb(15, 0, 0, 0)
                        }.lparams(width = matchParent, height = dip(1))

                        linearLayout {
                            mTeacherImage = imageView {
                                // CENTER_INSIDE scales a larger image down into the 36dp box
                                // without cropping it.
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(width = dip(36), height = dip(36)) {
                                rightMargin = dip(12)
                            }

                            verticalLayout {
                                mClassName = textView {
                                    textSize = 13f
                                    textColor = Color.rgb(52, 58, 64)

                                    // Class and teacher names keep one line and end in an ellipsis
                                    // when too long, so long names cannot wrap and grow the row.
                                    ellipsize = TextUtils.TruncateAt.END
                                    singleLine = true
                                }
                                mTeacherName = textView {
                                    textSize = 12f
                                    textColor = Color.argb(127, 64, 63, 52)

                                    ellipsize = TextUtils.TruncateAt.END
                                    singleLine = true
                                }
                            }.lparams(width = wrapContent, height = wrapContent) {
                                gravity = Gravity.CENTER
                                // Weight 1 gives the name column the width left after the image,
                                // its 12dp margin and the status text.
                                weight = 1f
                                rightMargin = dip(15)
                            }

                            mClassStatus = textView {
                                textSize = 15f
                                textColor = Color.rgb(100, 174, 255)
                            }.lparams(width = wrapContent, height = wrapContent) {
                                gravity = Gravity.CENTER
                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            setMargins(dip(20), dip(26), dip(20), 0)
                        }

                        linearLayout {
                            verticalLayout {
                                textView {
                                    textSize = 12f
                                    textColor = Color.argb(127, 52, 58, 64)
                                    setText(R.string.label_date)
                                }
                                mClassDay = textView {
                                    textSize = 17f
                                    textColor = Color.rgb(52, 58, 64)
                                    singleLine = true
                                    // The strike-through flag is set once here and cleared nowhere
                                    // in this file, so any date written into this view is drawn
                                    // crossed out unless a caller removes
                                    // Paint.STRIKE_THRU_TEXT_FLAG; the week and time values below
                                    // are built the same way.
                                    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                                }
                            }.lparams(width = wrapContent, height = wrapContent) {
                                weight = 1f
                            }

                            view {
                                backgroundColor = Color.argb(10, 0, 0, 0)
                            }.lparams(width = dip(1), height = matchParent) {
                                // Each 1dp divider gets 15dp on both sides, so neighbouring
                                // columns end up 31dp apart.
                                setMargins(dip(15), 0, dip(15), 0)
                            }

                            verticalLayout {
                                textView {
                                    textSize = 12f
                                    textColor = Color.argb(127, 52, 58, 64)
                                    setText(R.string.label_week)
                                }
                                mClassDayWeek = textView {
                                    textSize = 17f
                                    textColor = Color.rgb(52, 58, 64)
                                    singleLine = true
                                    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                                }
                            }.lparams(width = wrapContent, height = wrapContent) {
                                weight = 1f
                            }

                            view {
                                backgroundColor = Color.argb(10, 0, 0, 0)
                            }.lparams(width = dip(1), height = matchParent) {
                                setMargins(dip(15), 0, dip(15), 0)
                            }

                            verticalLayout {
                                textView {
                                    textSize = 12f
                                    textColor = Color.argb(127, 52, 58, 64)
                                    setText(R.string.label_progress_time)
                                }
                                mClassTime = textView {
                                    textSize = 17f
                                    textColor = Color.rgb(52, 58, 64)
                                    singleLine = true
                                    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                                }
                            }.lparams(width = wrapContent, height = wrapContent) {
                                weight = 1f
                            }
                        }.lparams(width = wrapContent, height = wrapContent) {
                            setMargins(dip(20), dip(22), dip(20), dip(20))
                        }

                        // Starts GONE with its warning text already set, so showing the cancel
                        // notice only needs a visibility change; mCancelTime can still be
                        // overwritten.
                        mCancelLayout = verticalLayout {
                            visibility = View.GONE
                            textView {
                                textSize = 12f
                                textColor = Color.argb(127, 52, 58, 64)
                                setText(R.string.complete_reservation_cancel_label)
                            }
                            mCancelTime = textView {
                                textSize = 12f
                                textColor = Color.rgb(52, 58, 64)
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                                setText(R.string.complete_reservation_warn_cancel)
                            }.lparams(width = wrapContent, height = wrapContent) {
                                topMargin = dip(8)
                            }
                        }.lparams(width = wrapContent, height = wrapContent) {
                            setMargins(dip(20), 0, dip(20), dip(20))
                        }
                    }
                }.lparams(width = matchParent, height = wrapContent) {
                    // The 28dp side margins inset the card slightly more than the title and
                    // description at 26dp.
                    setMargins(dip(28), 0, dip(28), 0)
                }

                // Second half of the spacer pair that keeps the card centered.
                view().lparams(width = matchParent, height = 0) {
                    weight = 1f
                }

                linearLayout {
                    mButton1 = textView {
                        backgroundResource = R.drawable.button_background_white
                        textColor = Color.WHITE
                        textSize = 16f
                        gravity = Gravity.CENTER
                    }.lparams(width = 0, height = matchParent) {
                        // The two buttons split the row equally; their 2.5dp side margins leave a
                        // 5dp gap between them, and with the row's 23.5dp margins each outer edge
                        // sits 26dp in, matching the title's 26dp left margin.
                        weight = 1f
                        leftMargin = dip(2.5f)
                        rightMargin = dip(2.5f)
                    }

                    mButton2 = textView {
                        backgroundResource = R.drawable.button_background_white
                        textColor = Color.WHITE
                        textSize = 16f
                        gravity = Gravity.CENTER
                    }.lparams(width = 0, height = matchParent) {
                        weight = 1f
                        leftMargin = dip(2.5f)
                        rightMargin = dip(2.5f)
                    }
                }.lparams(width = matchParent, height = dip(44)) {
                    leftMargin = dip(23.5f)
                    rightMargin = dip(23.5f)
                    bottomMargin = dip(23.5f)
                }
            }.lparams(width = matchParent, height = matchParent) {
                // The content starts 132dp down, above where the check animation's box ends at
                // 240dp, so the two overlap and the animation is drawn underneath.
                topMargin = dip(132)
            }
        }
    }
}
