/*
 * Builds the counselling entry screen in code with Anko: a header with an animated back arrow, a
 * scrolling form and a fixed Cancel/Save bar. createView must run before any of the public
 * lateinit fields are read, because it is the only place they are assigned; the fields expose the
 * rows, pickers and buttons to the caller. Four text fields (inbound, manager, name, memo) get a
 * red required marker through addRequireGuide, which hides it once the field has text. The date
 * and time rows sit above a shared frame holding a calendar panel and a pair of time pickers, both
 * hidden at first.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker

import com.haibin.calendarview.CalendarView

import java.util.Calendar
import java.util.Date

import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.widget.CustomMonthView
import kr.privovio.manager.widget.CustomWeekBar
import kr.privovio.manager.widget.CustomWeekView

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
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.themedTimePicker
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * An AnkoComponent that builds the view tree and keeps references to the interactive children; it
 * holds no data, and every field is assigned during createView.
 */
class CounselUI: AnkoComponent<Context> {
    
    /**
     * Header and footer controls; reading any lateinit field before createView runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBack: View
    lateinit var mCancel: View
    lateinit var mSave: TextView
    
    /**
     * Value displays for each form row; mName and mPhone are created as EditText, while the others
     * are plain TextViews filled from outside this class.
     */
    lateinit var mInbound: TextView
    lateinit var mManager: TextView
    lateinit var mName: EditText
    lateinit var mPhone: TextView
    lateinit var mDate: TextView
    lateinit var mMemo: TextView
    
    /**
     * Whole-row containers, one per form entry, so a tap anywhere in the row can be handled;
     * mTimeButton is the right half of the date row rather than a full row.
     */
    lateinit var mInboundButton: View
    lateinit var mManagerButton: View
    lateinit var mNameButton: View
    lateinit var mPhoneButton: View
    lateinit var mTimeButton: View
    lateinit var mMemoButton: View
    
    /**
     * Calendar panel pieces: mCalendarButton is the left half of the date row, and mCalendarLayout
     * is the hidden panel that wraps the title and the CalendarView.
     */
    lateinit var mCalendarButton: View
    lateinit var mCalendarLayout: View
    lateinit var mCalendar: CalendarView
    lateinit var mCalendarTitle: TextView
    
    /**
     * Time panel pieces: the hidden layout with two 24-hour pickers, plus the three text views in
     * the date row that form the start time, "~" and end time.
     */
    lateinit var mTimeLayout: View
    lateinit var mStartPicker: TimePicker
    lateinit var mEndPicker: TimePicker
    lateinit var mStartTime: TextView
    lateinit var mTimeDivider: TextView
    lateinit var mEndTime: TextView
    
    /**
     * Returns the root FrameLayout; the form column and the bottom button bar are both its
     * children, so the bar overlays the bottom of the screen instead of following the form.
     */
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        // White root so the area behind the overlaid button bar matches the form.
        frameLayout {
            backgroundColor = Color.WHITE
            
            // Header first, then the scroll body; this column is given a bottom margin further
            // down so its end is not covered by the button bar.
            verticalLayout {
                frameLayout {
                    backgroundColor = Color.WHITE
                    // Raises the header by 5dp so it draws above the scroll body that follows it
                    // in the column.
                    elevation = dip(5).toFloat()
                    
                    frameLayout {
                        backgroundColor = Color.WHITE
                        
                        // Back arrow in a 65dp-wide, full-height touch area on the left of the
                        // 40dp header.
                        mBack = imageView {
                            setPadding(dip(14), dip(8), dip(10), dip(8))
                            // Starts invisible so the animation below can fade it in.
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            // The animation starts as soon as the view is built: after a 400ms
                            // delay it runs for 200ms, taking alpha from 0 to 1 and moving the
                            // arrow 5dp to the left with an accelerating curve.
                            animate().apply {
                                setDuration(200)
                                setStartDelay(400)
                                alpha(1f)
                                // Relative move: the arrow ends 5dp left of where layout put it,
                                // partly into its 14dp left padding.
                                translationXBy(-dip(5).toFloat())
                                setInterpolator(AccelerateInterpolator())
                                start()
                            }
                            setImageResource(R.drawable.left)
                        }.lparams(dip(65), matchParent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }
                        
                        // set title
                        textView(R.string.counsel_title_label) {
                            // Title styled with the shared medium typeface from BaseUtil.
                            textColor = Color.rgb(26, 26, 26)
                            textSize = 18f
                            typeface = BaseUtil.mediumTypeface
                            gravity = Gravity.CENTER_VERTICAL
                        }.lparams(wrapContent, wrapContent) {
                            // Centred in the whole header frame, not in the space beside the
                            // arrow, so the back button does not shift it.
                            gravity = Gravity.CENTER
                        }
                        
                    }.lparams(matchParent, dip(40))
                    
                }
                
                // scroll body
                scrollView {
                    // Stretches the inner column to at least the viewport height even when the
                    // form is shorter than the screen.
                    isFillViewport = true
                    isVerticalScrollBarEnabled = false
                    
                    verticalLayout {
                        
                        // 연락방법
                        mInboundButton = linearLayout {
                            // Every form row follows the same pattern: 24dp left inset, an 18dp
                            // icon with a 16dp gap, a weighted text column that takes the rest of
                            // the width, and a fixed 56dp height.
                            leftPadding = dip(24)
                            rightPadding = dip(16)
                            
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.inbound_path)
                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                            
                            verticalLayout {
                                mInbound = textView {
                                    textSize = 16f
                                    // Removes the default background so the row looks like a list
                                    // item rather than an input box.
                                    background = null
                                    hintResource = R.string.counsel_inbound_hint_label
                                    hintTextColor = Color.rgb(138, 138, 138)
                                    textColor = Color.rgb(52, 52, 52)
                                }
                                
                                // Red marker under the field; a new TextView is visible by
                                // default, so it shows while the field starts out empty.
                                val require = textView {
                                    textSize = 12f
                                    textColor = Color.rgb(249, 84, 84)
                                    setText(R.string.label_require)
                                }
                                
                                // Hooks the marker to the field; from then on each text change
                                // decides whether the marker is shown.
                                addRequireGuide(mInbound, require)
                                
                            }.lparams(0, wrapContent) {
                                // Width 0 with weight 1 gives this column all the space left after
                                // the icon and the row padding.
                                weight = 1f
                                gravity = Gravity.CENTER_VERTICAL
                            }
                            
                        }.lparams(matchParent, dip(56))
                        
                        // line
                        view {
                            backgroundColor = Color.rgb(235, 235, 235)
                        }.lparams(matchParent, dip(1))
                        
                        // 상담직원
                        mManagerButton = linearLayout {
                            leftPadding = dip(24)
                            rightPadding = dip(16)
                            
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.staff)
                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                            
                            verticalLayout {
                                mManager = textView {
                                    textSize = 16f
                                    background = null
                                    hintResource = R.string.counsel_manager_hint_label
                                    hintTextColor = Color.rgb(138, 138, 138)
                                    textColor = Color.rgb(52, 52, 52)
                                }
                                
                                val require = textView {
                                    textSize = 12f
                                    textColor = Color.rgb(249, 84, 84)
                                    setText(R.string.label_require)
                                }
                                
                                addRequireGuide(mManager, require)
                                
                            }.lparams(0, wrapContent) {
                                weight = 1f
                                gravity = Gravity.CENTER_VERTICAL
                            }
                            
                            // Trailing arrow on the manager row; the name, phone and inbound rows
                            // have no arrow.
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.right)
                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                            }
                            
                        }.lparams(matchParent, dip(56))
                        
                        // line
                        view {
                            backgroundColor = Color.rgb(235, 235, 235)
                        }.lparams(matchParent, dip(1))
                        
                        // 상담이름
                        mNameButton = linearLayout {
                            leftPadding = dip(24)
                            rightPadding = dip(16)
                            
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.name)
                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                            
                            verticalLayout {
                                // The name is typed directly into this EditText, unlike the
                                // inbound and manager rows, which are plain TextViews.
                                mName = editText {
                                    // Clears the EditText's default padding so the typed text
                                    // starts at the same place as the plain TextView rows.
                                    padding = dip(0)
                                    textSize = 16f
                                    background = null
                                    hintResource = R.string.sign_name
                                    hintTextColor = Color.rgb(138, 138, 138)
                                    textColor = Color.rgb(52, 52, 52)
                                    // Plain single-category text with suggestions turned off.
                                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                    ellipsize = TextUtils.TruncateAt.END
                                }.lparams(matchParent, wrapContent)
                                
                                val require = textView {
                                    textSize = 12f
                                    textColor = Color.rgb(249, 84, 84)
                                    setText(R.string.label_require)
                                }.lparams {
                                    gravity = Gravity.BOTTOM
                                }
                                
                                addRequireGuide(mName, require)
                                
                            }.lparams(0, wrapContent) {
                                weight = 1f
                                gravity = Gravity.CENTER_VERTICAL
                            }
                            
                        }.lparams(matchParent, dip(56))
                        
                        // line
                        view {
                            backgroundColor = Color.rgb(235, 235, 235)
                        }.lparams(matchParent, dip(1))
                        
                        // 연락처
                        mPhoneButton = verticalLayout {
                            // The phone wrapper includes its own 1dp divider, so its height is
                            // 56dp for the row plus 1dp for the line, which gives 57dp.
                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)
                                
                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.phone)
                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }
                                
                                mPhone = editText {
                                    textSize = 16f
                                    background = null
                                    hintResource = R.string.label_phone_number
                                    hintTextColor = Color.rgb(138, 138, 138)
                                    textColor = Color.rgb(52, 52, 52)
                                    // Phone class input brings up the dial-pad style keyboard;
                                    // suggestions are turned off as on the name field.
                                    inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_CLASS_PHONE
                                    ellipsize = TextUtils.TruncateAt.END
                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                                
                            }.lparams(matchParent, dip(56))
                            
                            // line
                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))
                            
                        }.lparams(matchParent, dip(57))
                        
                        // 방문일자
                        verticalLayout {
                            // The date row is split into two equal halves: date on the left and
                            // the time range on the right, each with weight 1 and width 0.
                            linearLayout {
                                // Left half of the row, used as the tap target for the calendar
                                // panel.
                                mCalendarButton = linearLayout {
                                    leftPadding = dip(24)
                                    
                                    imageView {
                                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                                        setImageResource(R.drawable.clock)
                                    }.lparams(dip(18), dip(18)) {
                                        gravity = Gravity.CENTER_VERTICAL
                                        rightMargin = dip(16)
                                    }
                                    
                                    mDate = textView {
                                        textSize = 16f
                                        // Starts with today's date from the device clock,
                                        // formatted as year, month and day separated by dots, with
                                        // no zero padding on month or day.
                                        text = BaseUtil.getDateFormatString(Date(), "yyyy. M. d.")
                                        textColor = Color.rgb(138, 138, 138)
                                    }.lparams(wrapContent, wrapContent) {
                                        gravity = Gravity.CENTER_VERTICAL
                                    }
                                    
                                }.lparams(0, matchParent) {
                                    // Equal weight with mTimeButton, so each half gets half the
                                    // row width.
                                    weight = 1f
                                }
                                
                                // 방문시간
                                mTimeButton = frameLayout {
                                    // The start, "~" and end texts are grouped in one horizontal
                                    // layout so they can be centred as a unit in the right half.
                                    linearLayout {
                                        mStartTime = textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                        }.lparams(wrapContent, wrapContent) {
                                            gravity = Gravity.CENTER_VERTICAL
                                        }
                                        
                                        // The separator between start and end keeps 16dp on each
                                        // side; the start and end texts are empty until set from
                                        // outside.
                                        mTimeDivider = textView("~") {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                        }.lparams(wrapContent, wrapContent) {
                                            gravity = Gravity.CENTER_VERTICAL
                                            leftMargin = dip(16)
                                            rightMargin = dip(16)
                                        }
                                        
                                        mEndTime = textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                        }.lparams(wrapContent, wrapContent) {
                                            gravity = Gravity.CENTER_VERTICAL
                                        }
                                        
                                    }.lparams {
                                        // Centres the whole start–end group in the right half of
                                        // the row.
                                        gravity = Gravity.CENTER
                                    }
                                    
                                }.lparams(0, matchParent) {
                                    weight = 1f
                                }
                                
                            }.lparams(matchParent, dip(56))
                            
                            // Shared frame for the two expandable panels; both children start
                            // GONE, so the frame takes no height until one of them is made
                            // visible.
                            frameLayout {
                                
                                // calendar
                                mCalendarLayout = verticalLayout {
                                    // Hidden at first; if it and mTimeLayout were both visible
                                    // they would overlap, because they share a FrameLayout.
                                    visibility = View.GONE
                                    
                                    linearLayout {
                                        mCalendarTitle = textView {
                                            textSize = 18f
                                            textColor = Color.rgb(52, 58, 64)
                                            singleLine = true
                                            ellipsize = TextUtils.TruncateAt.END
                                        }.lparams(0, wrapContent) {
                                            weight = 1f
                                            gravity = Gravity.CENTER_VERTICAL
                                        }
                                    }.lparams(matchParent, dip(40)) {
                                        leftMargin = dip(26)
                                        rightMargin = dip(18)
                                    }
                                    
                                    // CalendarView is created through ankoView with theme 0, so it
                                    // uses the surrounding context as it is; the week, month and
                                    // week-bar views are the app's own subclasses, passed as
                                    // classes for the library to create.
                                    mCalendar = ankoView({ CalendarView(it) }, 0) {
                                        setWeekStarWithSun()
                                        setWeekBar(CustomWeekBar::class.java)
                                        setMonthView(CustomMonthView::class.java)
                                        setWeekView(CustomWeekView::class.java)
                                        // Each day cell is 40dp tall, matching the 40dp title
                                        // strip above the grid.
                                        setCalendarItemHeight(dip(40))
                                        setFixMode()
                                    }.lparams(matchParent, wrapContent) {
                                        leftMargin = dip(12)
                                        rightMargin = dip(12)
                                    }
                                    
                                }
                                
                                // time picker
                                mTimeLayout = verticalLayout {
                                    // Hidden at first, like the calendar panel.
                                    visibility = View.GONE
                                    
                                    linearLayout {
                                        textView {
                                            textSize = 18f
                                            textColor = Color.BLACK
                                            gravity = Gravity.CENTER
                                            setText(R.string.create_private_starttime_label)
                                        }.lparams(0, dip(40)) {
                                            weight = 1f
                                        }
                                        
                                        textView {
                                            textSize = 18f
                                            textColor = Color.BLACK
                                            gravity = Gravity.CENTER
                                            setText(R.string.create_private_endtime_label)
                                        }.lparams(0, dip(40)) {
                                            weight = 1f
                                        }
                                    }
                                    
                                    // Two weighted pickers with a 1dp divider between them, in a
                                    // row fixed at 208dp high.
                                    linearLayout {
                                        // Reads the server time once while the view is built; the
                                        // defaults below come from this single reading and do not
                                        // change later.
                                        val now = Calendar.getInstance()
                                        // BaseUtil.getServerTime supplies the time rather than the
                                        // device clock.
                                        now.time = BaseUtil.getServerTime(context)
                                        
                                        // start defaults to the next full hour, end to the one after
                                        mStartPicker = themedTimePicker(android.R.style.Theme_Holo_Light) {
                                            // Each picker is passed to the same BaseUtil helper
                                            // before its 24-hour mode and default time are set.
                                            BaseUtil.setTimePickerMinuteInterval(this)
                                            setIs24HourView(true)
                                            // Next hour wrapped into 0–23: at 14:37 this gives 15,
                                            // and at 23:10 it gives (23 + 1) % 24 = 0, with
                                            // minutes set to 0 in both cases.
                                            val startHour = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24
                                            // The hour and minute properties exist from API 23;
                                            // older devices set the same values through
                                            // currentHour and currentMinute.
                                            if (Build.VERSION.SDK_INT >= 23) {
                                                hour = startHour
                                                minute = 0
                                            } else {
                                                currentHour = startHour
                                                currentMinute = 0
                                            }
                                        }.lparams(0, matchParent) {
                                            weight = 1f
                                        }
                                        
                                        view {
                                            backgroundColor = Color.rgb(235, 235, 235)
                                        }.lparams(dip(1), matchParent) {
                                            topMargin = dip(8)
                                            bottomMargin = dip(8)
                                        }
                                        
                                        mEndPicker = themedTimePicker(android.R.style.Theme_Holo_Light) {
                                            BaseUtil.setTimePickerMinuteInterval(this)
                                            setIs24HourView(true)
                                            // Two hours ahead, wrapped the same way: at 14:37 this
                                            // gives 16, and at 22:10 it gives (22 + 2) % 24 = 0.
                                            val endHour = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24
                                            if (Build.VERSION.SDK_INT >= 23) {
                                                hour = endHour
                                                minute = 0
                                            } else {
                                                currentHour = endHour
                                                currentMinute = 0
                                            }
                                        }.lparams(0, matchParent) {
                                            // Equal weight with mStartPicker, so the two pickers
                                            // split the row width on either side of the divider.
                                            weight = 1f
                                        }
                                        
                                    }.lparams(matchParent, dip(208))
                                    
                                }
                                
                            }
                            
                        }
                        
                        // line
                        view {
                            // Divider under the date/time block, closing off the expandable panels
                            // before the memo row.
                            backgroundColor = Color.rgb(235, 235, 235)
                        }.lparams(matchParent, dip(1))
                        
                        // 특이사항
                        mMemoButton = verticalLayout {
                            // The memo row copies the name row layout and adds a trailing arrow;
                            // its divider sits inside mMemoButton, as on the phone row.
                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)
                                
                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.memo)
                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }
                                
                                verticalLayout {
                                    mMemo = textView {
                                        textSize = 16f
                                        textColor = Color.rgb(52, 52, 52)
                                        hintResource = R.string.counsel_detail_desc_label
                                        hintTextColor = Color.rgb(138, 138, 138)
                                        // A single line ending in an ellipsis, so long memo text
                                        // does not push the row past its fixed 56dp height.
                                        singleLine = true
                                        ellipsize = TextUtils.TruncateAt.END
                                    }
                                    
                                    val require = textView {
                                        textSize = 12f
                                        textColor = Color.rgb(249, 84, 84)
                                        setText(R.string.label_require)
                                    }
                                    
                                    addRequireGuide(mMemo, require)
                                    
                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                    // Keeps 16dp between the memo text and the trailing arrow.
                                    marginEnd = dip(16)
                                }
                                
                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)
                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                                
                            }.lparams(matchParent, dip(56))
                            
                            // line
                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))
                            
                        }
                        
                    }
                    
                }
                
            }.lparams(matchParent, matchParent) {
                // Keeps the end of the form clear of the button bar: the bar is 40dp tall with a
                // 32dp bottom margin, which is 72dp, so an 80dp margin leaves an 8dp gap.
                bottomMargin = dip(80)
            }
            
            // 하단 버튼 레이아웃
            linearLayout {
                // Outlined Cancel button; it takes half the bar width through weight 1.
                mCancel = textView(R.string.label_cancel) {
                    backgroundResource = R.drawable.button_background_blue_thin
                    textColor = Color.rgb(100, 174, 255)
                    textSize = 16f
                    typeface = BaseUtil.defaultTypeface
                    gravity = Gravity.CENTER
                }.lparams(0, matchParent) {
                    weight = 1f
                    // 4.5dp here and 4.5dp on Save's left side make a 9dp gap between the two
                    // equal buttons.
                    rightMargin = dip(4.5f)
                }
                
                // Save starts with the grey filled background; nothing in this class changes it.
                mSave = textView(R.string.label_save) {
                    backgroundResource = R.drawable.button_background_grey_fill
                    textColor = Color.WHITE
                    textSize = 16f
                    typeface = BaseUtil.defaultTypeface
                    gravity = Gravity.CENTER
                }.lparams(0, matchParent) {
                    weight = 1f
                    leftMargin = dip(4.5f)
                }
                
            }.lparams(matchParent, dip(40)) {
                leftMargin = dip(16)
                rightMargin = dip(16)
                // The bar floats 32dp above the bottom edge of the root frame, with 16dp side
                // insets.
                bottomMargin = dip(32)
                // Places the bar at the bottom of the root FrameLayout, over the form column.
                gravity = Gravity.BOTTOM
            }
        }
    }
    
    // shows the required marker only while the field is empty
    fun addRequireGuide(text: TextView, requireText: View) {
        // Each call adds a new watcher, and none is ever removed. Only afterTextChanged acts, and
        // it also runs when the text is set from code, so filling a field in code hides its marker
        // too; clearing it brings the marker back.
        text.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Handles both a null and a zero-length Editable: either one shows the marker, and
                // any text at all, even a single space, hides it.
                requireText.visibility = if (s.isNullOrEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })
    }
    
}
