package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout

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
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.switch
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.timePicker
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Builds the group creation form: a fixed header, a scrolling list of setting rows, and a save
 * button pinned over the bottom of the screen. Most rows follow one pattern: 24dp left padding, an
 * 18dp icon, then a 16dp gap before the label. That adds up to 24 + 18 + 16 = 58dp, which is why
 * the secondary text, warnings and nested blocks below all use a 58dp left margin.
 */
class GroupLectureUI: AnkoComponent<Context> {

    private lateinit var mClassLayout: LinearLayout
    private lateinit var mNameButton: View

    /**
     * Views that are needed after construction go to the setM… setters, or to mClassLayout and
     * mNameButton. Layout params are set on the built view before it is handed over.
     */
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        // The frame lets the save button at the bottom sit on top of the vertical content instead
        // of taking a share of its height.
        frameLayout {
            backgroundColor = Color.WHITE

            verticalLayout {
                frameLayout {
                    backgroundColor = Color.WHITE
                    // The 5dp elevation draws a shadow under the header. The list scrolls beneath
                    // it and stays visually separated.
                    elevation = dip(5).toFloat()

                    frameLayout {
                        backgroundColor = Color.WHITE

                        // The touch area is 65dp wide and fills the 40dp header height. The left
                        // padding (14dp) is larger than the right (10dp), which pushes the arrow
                        // inward from the screen edge.
                        setMCancel(imageView {
                            val start = dip(14)
                            val top = dip(8)
                            val end = dip(10)
                            val bottom = dip(8)
                            setPadding(start, top, end, bottom)
                            // The icon starts fully transparent. Without this line the fade-in
                            // below would have nothing to animate from.
                            alpha = 0f
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            // Waits 400ms, then fades in over 200ms while sliding 5dp to the left,
                            // so the arrow is fully settled 600ms after creation. The accelerate
                            // interpolator makes the motion speed up toward its end.
                            animate().setDuration(200).setStartDelay(400).alpha(1f).translationXBy(-dip(5).toFloat()).setInterpolator(AccelerateInterpolator()).start()
                            setImageResource(R.drawable.left)
                        }.lparams(dip(65), matchParent) {
                            gravity = Gravity.CENTER_VERTICAL
                        })

                        setMTitle(textView {
                            textColor = Color.rgb(26, 26, 26)
                            textSize = 18f
                            typeface = BaseUtil.getMediumTypeface()
                            gravity = Gravity.CENTER_VERTICAL
                            setText(R.string.create_group_title_label)

                        }.lparams(wrapContent, wrapContent) {
                            // Centered in the whole header frame, not beside the back arrow, so
                            // the title stays centered regardless of the arrow's width.
                            gravity = Gravity.CENTER
                        })
                    }.lparams(matchParent, dip(40))
                }

                scrollView {
                    // Stretches short content to the viewport height so the list never ends
                    // partway down the screen.
                    isFillViewport = true
                    isVerticalScrollBarEnabled = false

                    verticalLayout {

                        mNameButton = verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.lesson_name)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                setMName(editText {
                                    textSize = 16f
                                    textColor = Color.rgb(52, 52, 52)
                                    hintResource = R.string.create_private_name_hint_label
                                    hintTextColor = Color.rgb(138, 138, 138)
                                    // A background colour of 0 is fully transparent. It removes
                                    // the default EditText underline so the field blends into the
                                    // row.
                                    backgroundColor = 0
                                    inputType = InputType.TYPE_CLASS_TEXT
                                    // Together with singleLine, the keyboard shows a Done action
                                    // instead of inserting a newline.
                                    imeOptions = EditorInfo.IME_ACTION_DONE
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                }.lparams(0, matchParent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    weight = 1f
                                })

                            }.lparams(matchParent, dip(56))

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }

                        // A 56dp row, matching the name row. The label takes the free width and
                        // the trailing arrow stays at the right edge.
                        setMManagerButton(linearLayout {
                            leftPadding = dip(24)
                            rightPadding = dip(16)

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.staff)

                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }

                            setMManager(textView {
                                textSize = 16f
                                textColor = Color.rgb(138, 138, 138)
                                setText(R.string.lecture_create_manager_label)

                            }.lparams(0, wrapContent) {
                                weight = 1f
                                gravity = Gravity.CENTER_VERTICAL
                            })

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.right)

                            }.lparams(dip(18), dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                            }

                        }.lparams(matchParent, dip(56)))

                        view {
                            backgroundColor = Color.rgb(235, 235, 235)
                        }.lparams(matchParent, dip(1))

                        setMIntroduceButton(verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.edit)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                // The hint shows until text is set. singleLine with an end
                                // ellipsis keeps a long introduction to one trimmed line inside
                                // the 56dp row.
                                setMIntroduce(textView {
                                    textSize = 16f
                                    textColor = Color.rgb(52, 52, 52)
                                    hintResource = R.string.group_introduce_label
                                    hintTextColor = Color.rgb(138, 138, 138)
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                })

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                            }.lparams(matchParent, dip(56))

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }.lparams(matchParent, wrapContent))

                        setMLectureButton(verticalLayout {
                            // The whole date-and-time block starts hidden and takes no space until
                            // it is made visible.
                            visibility = View.GONE

                            verticalLayout {

                                linearLayout {

                                    // The date and the time range each get weight 1, so they split
                                    // the 46dp row into equal halves.
                                    setMCalendarButton(linearLayout {
                                        leftPadding = dip(24)

                                        linearLayout {
                                            // Top padding instead of vertical centering places the
                                            // text at a fixed 18dp from the top of the 46dp row.
                                            // That keeps it level with the other rows' labels.
                                            topPadding = dip(18)

                                            imageView {
                                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                                setImageResource(R.drawable.clock)

                                            }.lparams(dip(18), dip(18)) {
                                                rightMargin = dip(16)
                                            }

                                            setMDate(textView {
                                                textSize = 16f
                                                // The initial text is today's date taken from the
                                                // device clock. The month and day in the pattern are
                                                // not zero-padded.
                                                text = BaseUtil.getDateFormatString(Date(), "yyyy. M. d.")
                                                textColor = Color.rgb(138, 138, 138)
                                            }.lparams(wrapContent, wrapContent))

                                        }

                                    }.lparams(0, matchParent) {
                                        weight = 1f
                                    })

                                    setMTimeButton(frameLayout {
                                        linearLayout {
                                            topPadding = dip(18)

                                            setMStartTime(textView {
                                                textSize = 16f
                                                textColor = Color.rgb(138, 138, 138)

                                            }.lparams(wrapContent, wrapContent))

                                            // This separator goes between the start and end
                                            // labels. The start and end labels themselves begin
                                            // empty.
                                            setMTimeDivider(textView {
                                                textSize = 16f
                                                textColor = Color.rgb(138, 138, 138)
                                                text = "~"

                                            }.lparams(wrapContent, wrapContent) {
                                                leftMargin = dip(16)
                                                rightMargin = dip(16)
                                            })

                                            setMEndTime(textView {
                                                textSize = 16f
                                                textColor = Color.rgb(138, 138, 138)

                                            }.lparams(wrapContent, wrapContent))

                                        }

                                    }.lparams(0, matchParent) {
                                        weight = 1f
                                    })

                                }.lparams(matchParent, dip(46))

                                // Hidden by default. When shown, it sits under the date and time
                                // row, indented 58dp to line up with the text column.
                                setMLectureWarn(textView {
                                    visibility = View.GONE
                                    textSize = 11f
                                    textColor = Color.rgb(249, 84, 84)
                                    setText(R.string.group_past_lecture_warn_label)

                                }.lparams(matchParent, wrapContent) {
                                    leftMargin = dip(58)
                                    rightMargin = dip(24)
                                    bottomMargin = dip(8)
                                })

                            }.lparams(matchParent, wrapContent) {
                                bottomMargin = dip(9)
                            }

                            // The calendar and the time pickers share this frame. Both start
                            // hidden, and whichever is made visible appears in the same place
                            // below the date and time row.
                            frameLayout {

                                setMCalendarLayout(verticalLayout {
                                    visibility = View.GONE

                                    linearLayout {

                                        setMCalendarTitle(textView {
                                            textSize = 18f
                                            textColor = Color.rgb(52, 58, 64)
                                            singleLine = true
                                            ellipsize = TextUtils.TruncateAt.END

                                        }.lparams(0, wrapContent) {
                                            weight = 1f
                                            gravity = Gravity.CENTER_VERTICAL
                                        })

                                    }.lparams(matchParent, dip(40)) {
                                        leftMargin = dip(26)
                                        rightMargin = dip(18)
                                    }

                                    // Theme 0 builds the CalendarView with the current context
                                    // unchanged. Weeks start on Sunday, and the custom week bar,
                                    // month view and week view classes replace the library
                                    // defaults. Each day cell is 40dp tall.
                                    setMCalendar(ankoView({ CalendarView(it) }, theme = 0) {
                                        setWeekStarWithSun()
                                        setWeekBar(CustomWeekBar::class.java)
                                        setMonthView(CustomMonthView::class.java)
                                        setWeekView(CustomWeekView::class.java)
                                        setCalendarItemHeight(dip(40))
                                        // Puts the library's month view into its fixed display
                                        // mode instead of letting the row count adapt to each
                                        // month.
                                        setFixMode()

                                    }.lparams(matchParent, wrapContent) {
                                        leftMargin = dip(12)
                                        rightMargin = dip(12)
                                    })

                                })

                                setMTimeLayout(verticalLayout {
                                    visibility = View.GONE

                                    linearLayout {

                                        textView {
                                            textSize = 18f
                                            textColor = Color.BLACK
                                            gravity = Gravity.CENTER
                                            setText(R.string.create_private_starttime_label)

                                        }.lparams(0, dip(40)) { weight = 1f }

                                        textView {
                                            textSize = 18f
                                            textColor = Color.BLACK
                                            gravity = Gravity.CENTER
                                            setText(R.string.create_private_endtime_label)

                                        }.lparams(0, dip(40)) { weight = 1f }

                                    }

                                    linearLayout {
                                        // One Calendar snapshot feeds both pickers. Both defaults
                                        // are therefore computed from the same instant.
                                        val calendar = Calendar.getInstance()
                                        // The starting hour comes from BaseUtil.getServerTime
                                        // rather than from the device's own clock.
                                        calendar.time = BaseUtil.getServerTime(context)

                                        // The Holo light theme gives the spinner-style time
                                        // picker, sized here to half the width of the 208dp row.
                                        setMStartPicker(timePicker(android.R.style.Theme_Holo_Light) {
                                            // The minute interval is set through BaseUtil. The
                                            // default minute of 0 sits on any interval step.
                                            BaseUtil.setTimePickerMinuteInterval(this)
                                            setIs24HourView(true)
                                            // The start defaults to the next whole hour. For
                                            // example, at 14:37 the start picker shows 15:00.
                                            hour = (calendar[Calendar.HOUR_OF_DAY] + 1)
                                            minute = 0
                                        }.lparams(0, matchParent) { weight = 1f })

                                        view {
                                            backgroundColor = Color.rgb(235, 235, 235)
                                        }.lparams(dip(1), matchParent) {
                                            // The 1dp vertical divider is inset 8dp at the top and
                                            // bottom, so it does not touch the row edges.
                                            topMargin = dip(8)
                                            bottomMargin = dip(8)
                                        }

                                        setMEndPicker(timePicker(android.R.style.Theme_Holo_Light) {
                                            BaseUtil.setTimePickerMinuteInterval(this)
                                            setIs24HourView(true)
                                            // The end defaults one hour after the start. With the
                                            // same 14:37 snapshot, it shows 16:00.
                                            hour = (calendar[Calendar.HOUR_OF_DAY] + 2)
                                            minute = 0
                                        }.lparams(0, matchParent) { weight = 1f })

                                    }.lparams(matchParent, dip(208))

                                })

                            }

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        })

                        setMRoomButton(verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.room)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                setMRoom(textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                    setText(R.string.create_room_label)

                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                })

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                            }.lparams(matchParent, dip(56))

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        })

                        // The icon and the trailing arrow are laid out directly in a FrameLayout,
                        // while the text column is offset by a 58dp margin. The column can then
                        // grow to several lines (booking limit, cancel limit, optional warning)
                        // while the icon and arrow stay pinned near the top.
                        setMLectureLimitButton(verticalLayout {

                            frameLayout {

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.clock)

                                }.lparams(dip(18), dip(18)) {
                                    leftMargin = dip(24)
                                    rightMargin = dip(16)
                                    // The 19dp top margin on the 18dp icon sits one pixel step
                                    // below the title's 18dp top margin. This roughly centers the
                                    // icon on the first line of 16sp text.
                                    topMargin = dip(19)
                                }

                                verticalLayout {

                                    // The title keeps its label. The value text below it starts
                                    // empty.
                                    setMBookingLectureLimitTitle(textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        setText(R.string.group_class_booking_limit_label)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(18)
                                    })

                                    setMBookingLectureLimit(textView {
                                        textSize = 14f
                                        textColor = Color.rgb(138, 138, 138)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                        bottomMargin = dip(16)
                                    })

                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(matchParent, dip(1))

                                    setMCancelLectureLimitTitle(textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        setText(R.string.group_class_cancel_limit_label)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(18)
                                    })

                                    setMCancelLectureLimit(textView {
                                        textSize = 14f
                                        textColor = Color.rgb(138, 138, 138)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                    })

                                    // Starts hidden. The 24dp right margin keeps the red text from
                                    // running up to the screen edge.
                                    setMLectureLimitWarn(textView {
                                        visibility = View.GONE
                                        textSize = 11f
                                        textColor = Color.rgb(249, 84, 84)
                                        setText(R.string.group_past_lecture_limit_warn_label)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                        rightMargin = dip(24)
                                    })

                                }.lparams(matchParent, wrapContent) {
                                    leftMargin = dip(58)
                                    bottomMargin = dip(16)
                                }

                                setMLectureLimitNext(imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)

                                }.lparams(dip(18), dip(18)) {
                                    topMargin = dip(19)
                                    rightMargin = dip(16)
                                    // Right gravity in the frame pins the arrow to the top-right
                                    // corner, independent of the text column's height.
                                    gravity = Gravity.RIGHT
                                })

                            }.lparams(matchParent, wrapContent)

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        })

                        setMLectureTimeButton(verticalLayout {

                            frameLayout {

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.clock)

                                }.lparams(dip(18), dip(18)) {
                                    leftMargin = dip(24)
                                    rightMargin = dip(16)
                                    topMargin = dip(19)
                                }

                                verticalLayout {

                                    // The change-limit part and the auto-close part are separate
                                    // containers, so each can be shown or hidden on its own.
                                    setMChangeLectureLimitLayout(verticalLayout {

                                        setMChangeLectureLimitTitle(textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                            setText(R.string.group_class_change_limit_label)

                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(18)
                                        })

                                        setMChangeLectureLimit(textView {
                                            textSize = 14f
                                            textColor = Color.rgb(138, 138, 138)

                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(8)
                                        })

                                        setMLectureTimeWarn(textView {
                                            visibility = View.GONE
                                            textSize = 11f
                                            textColor = Color.rgb(249, 84, 84)
                                            setText(R.string.group_past_change_lecture_limit_warn_label)

                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(8)
                                            rightMargin = dip(24)
                                        })

                                    }.lparams(matchParent, wrapContent) {
                                        bottomMargin = dip(17)
                                    })

                                    // This divider is placed inside the auto-close container, so
                                    // hiding that container also removes the line above it.
                                    setMAutocloseLectureLayout(verticalLayout {

                                        view {
                                            backgroundColor = Color.rgb(235, 235, 235)
                                        }.lparams(matchParent, dip(1))

                                        setMAutocloseLectureLimitTitle(textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                            setText(R.string.group_class_autoclose_limit_label)
                                        }.lparams(matchParent, wrapContent) { topMargin = dip(18) })

                                        setMAutocloseLectureLimit(textView {
                                            textSize = 14f
                                            textColor = Color.rgb(138, 138, 138)

                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(8)
                                            bottomMargin = dip(16)
                                        })

                                    }.lparams(matchParent, wrapContent))

                                }.lparams(matchParent, wrapContent) {
                                    leftMargin = dip(58)
                                }

                                setMLectureTimeNext(imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)

                                }.lparams(dip(18), dip(18)) {
                                    topMargin = dip(19)
                                    rightMargin = dip(16)
                                    gravity = Gravity.RIGHT
                                })

                            }.lparams(matchParent, wrapContent)

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        })

                        setMMaxCountButton(verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.max)

                                }.lparams(dip(18), dip(18)) {
                                    topMargin = dip(18)
                                    rightMargin = dip(16)
                                }

                                setMMaxCountName(textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_group_max_count_label)

                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                })

                                setMMaxCount(editText {
                                    textSize = 16f
                                    // The cursor is hidden in the count fields. They only show a
                                    // short number next to the unit label.
                                    isCursorVisible = false
                                    textColor = Color.rgb(52, 52, 52)
                                    backgroundColor = 0
                                    // The numeric class keyboard accepts digits only, with no sign
                                    // and no decimal point.
                                    inputType = InputType.TYPE_CLASS_NUMBER
                                    imeOptions = EditorInfo.IME_ACTION_DONE
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                    // Focus changes go to onMaxCountFocusChange, along with the
                                    // field itself and the view that reported the change.
                                    setOnFocusChangeListener { focusedView, hasFocus ->
                                        onMaxCountFocusChange(this, focusedView, hasFocus)
                                    }

                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                })

                                setMMaxCountValue(textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_group_count_value_label)

                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(5)

                                })

                            }.lparams(matchParent, dip(56))

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        })

                        setMMinCountButton(verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.min)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                setMMinCountName(textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_group_min_count_label)

                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                })

                                setMMinCount(editText {
                                    textSize = 16f
                                    isCursorVisible = false
                                    textColor = Color.rgb(52, 52, 52)
                                    backgroundColor = 0
                                    inputType = InputType.TYPE_CLASS_NUMBER
                                    imeOptions = EditorInfo.IME_ACTION_DONE
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                    // Same focus handling as the max count field, routed to
                                    // onMinCountFocusChange.
                                    setOnFocusChangeListener { focusedView, hasFocus ->
                                        onMinCountFocusChange(this, focusedView, hasFocus)
                                    }

                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                })

                                setMMinCountValue(textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_group_count_value_label)

                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(5)
                                })

                            }.lparams(matchParent, wrapContent) {
                                // The min count row wraps its content instead of using a fixed
                                // 56dp height. The 6dp top margin supplies the spacing above it.
                                topMargin = dip(6)
                            }

                            textView {
                                textSize = 11f
                                textColor = Color.rgb(249, 84, 84)
                                setText(R.string.create_group_min_limit_label)

                            }.lparams(matchParent, 0) {
                                weight = 1f
                                leftMargin = dip(58)
                                rightMargin = dip(24)
                                bottomMargin = dip(17)
                            }

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }.lparams(matchParent, wrapContent))

                        // The block has a fixed 78dp height. The input row and the 1dp divider are
                        // measured first, and the weighted note below fills the rest.
                        setMWaitCountButton(verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.waiting)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                setMWaitCountName(textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_group_wait_count_label)

                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                })

                                setMWaitCount(editText {
                                    textSize = 16f
                                    isCursorVisible = false
                                    textColor = Color.rgb(52, 52, 52)
                                    backgroundColor = 0
                                    inputType = InputType.TYPE_CLASS_NUMBER
                                    imeOptions = EditorInfo.IME_ACTION_DONE
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                    // Same focus handling as the other count fields, routed to
                                    // onWaitCountFocusChange.
                                    setOnFocusChangeListener { focusedView, hasFocus ->
                                        onWaitCountFocusChange(this, focusedView, hasFocus)
                                    }

                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                })

                                setMWaitCountValue(textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_group_count_value_label)

                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(5)
                                })

                            }.lparams(matchParent, wrapContent) {
                                topMargin = dip(6)
                            }

                            textView {
                                textSize = 11f
                                // This explanatory note is blue rather than red, unlike the min
                                // count limit text.
                                textColor = Color.rgb(100, 174, 255)
                                setText(R.string.create_group_wait_limit_label)

                            }.lparams(matchParent, 0) {
                                weight = 1f
                                leftMargin = dip(58)
                            }

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }.lparams(matchParent, dip(78)))

                        // The block has a fixed 108dp height. The tag row sits 13dp from the top
                        // and wraps its content, and the weighted hint text takes the remainder
                        // above the divider.
                        setMTagButton(verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.tag)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                setMTag(textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                    setText(R.string.create_group_tag_value_label)

                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                })

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                            }.lparams(matchParent, wrapContent) {
                                topMargin = dip(13)
                            }

                            textView {
                                textSize = 11f
                                textColor = Color.rgb(52, 52, 52)
                                setText(R.string.create_group_tag_limit_label)

                            }.lparams(matchParent, 0) {
                                weight = 1f
                                topMargin = dip(4)
                                leftMargin = dip(58)
                            }

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        }.lparams(matchParent, dip(108)))

                        // Same layout as the booking and cancel limit block above. Its views go to
                        // the ...ClassLimit setters instead of the ...LectureLimit ones.
                        setMClassLimitButton(verticalLayout {

                            frameLayout {

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.clock)

                                }.lparams(dip(18), dip(18)) {
                                    leftMargin = dip(24)
                                    rightMargin = dip(16)
                                    topMargin = dip(19)
                                }

                                verticalLayout {

                                    setMBookingClassLimitTitle(textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        setText(R.string.group_class_booking_limit_label)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(18)
                                    })

                                    setMBookingClassLimit(textView {
                                        textSize = 14f
                                        textColor = Color.rgb(138, 138, 138)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                        bottomMargin = dip(16)
                                    })

                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(matchParent, dip(1))

                                    setMCancelClassLimitTitle(textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        setText(R.string.group_class_cancel_limit_label)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(18)
                                    })

                                    setMCancelClassLimit(textView {
                                        textSize = 14f
                                        textColor = Color.rgb(138, 138, 138)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                        bottomMargin = dip(16)
                                    })

                                }.lparams(matchParent, wrapContent) {
                                    leftMargin = dip(58)
                                }

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)

                                }.lparams(dip(18), dip(18)) {
                                    topMargin = dip(19)
                                    rightMargin = dip(16)
                                    gravity = Gravity.RIGHT
                                }

                            }.lparams(matchParent, wrapContent)

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        })

                        // Mirrors the lecture change and auto-close block. Here the divider sits
                        // directly in the column, so both parts always show together.
                        setMClassTimeButton(verticalLayout {

                            frameLayout {

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.clock)

                                }.lparams(dip(18), dip(18)) {
                                    leftMargin = dip(24)
                                    rightMargin = dip(16)
                                    topMargin = dip(19)
                                }

                                verticalLayout {

                                    setMChangeClassLimitTitle(textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        setText(R.string.group_class_change_limit_label)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(18)
                                    })

                                    setMChangeClassLimit(textView {
                                        textSize = 14f
                                        textColor = Color.rgb(138, 138, 138)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                        bottomMargin = dip(16)
                                    })

                                    view {
                                        backgroundColor = Color.rgb(235, 235, 235)
                                    }.lparams(matchParent, dip(1))

                                    setMAutocloseClassLimitTitle(textView {
                                        textSize = 16f
                                        textColor = Color.rgb(138, 138, 138)
                                        setText(R.string.group_class_autoclose_limit_label)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(18)
                                    })

                                    setMAutocloseClassLimit(textView {
                                        textSize = 14f
                                        textColor = Color.rgb(138, 138, 138)

                                    }.lparams(matchParent, wrapContent) {
                                        topMargin = dip(8)
                                        bottomMargin = dip(17)
                                    })

                                }.lparams(matchParent, wrapContent) {
                                    leftMargin = dip(58)
                                }

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)

                                }.lparams(dip(18), dip(18)) {
                                    topMargin = dip(19)
                                    rightMargin = dip(16)
                                    gravity = Gravity.RIGHT
                                }

                            }.lparams(matchParent, wrapContent)

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        })

                        setMClassButton(verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.clock)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                setMClass(textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.create_group_class_value_label)

                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                })

                                setMClassNext(imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                })

                            }.lparams(matchParent, dip(56))

                            // Starts with no children. It is indented 58dp so anything added here
                            // lines up under the "class" label text.
                            mClassLayout = verticalLayout {

                            }.lparams(matchParent, wrapContent) {
                                leftMargin = dip(58)
                            }

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        })

                        // Unlike the other check-in row, this one wraps its content. The optional
                        // warning below the time value can then add height.
                        setMCheckinTimeButton(verticalLayout {

                            frameLayout {

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.checkin)

                                }.lparams(dip(18), dip(18)) {
                                    leftMargin = dip(24)
                                    rightMargin = dip(16)
                                    topMargin = dip(19)
                                }

                                verticalLayout {

                                    verticalLayout {

                                        setMCheckinTimeTitle(textView {
                                            textSize = 16f
                                            textColor = Color.rgb(138, 138, 138)
                                            setText(R.string.group_class_checkin_time_label)

                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(18)
                                        })

                                        setMCheckinTime(textView {
                                            textSize = 14f
                                            textColor = Color.rgb(138, 138, 138)

                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(8)
                                        })

                                        // Starts hidden. The 24dp right margin keeps the warning
                                        // clear of the screen edge.
                                        setMCheckinTimeWarn(textView {
                                            visibility = View.GONE
                                            textSize = 11f
                                            textColor = Color.rgb(249, 84, 84)
                                            setText(R.string.group_past_checkin_time_warn_label)

                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(8)
                                            rightMargin = dip(24)
                                        })

                                    }.lparams(matchParent, wrapContent) {
                                        bottomMargin = dip(17)
                                    }

                                }.lparams(matchParent, wrapContent) {
                                    leftMargin = dip(58)
                                }

                                setMCheckinTimeNext(imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.right)

                                }.lparams(dip(18), dip(18)) {
                                    topMargin = dip(19)
                                    rightMargin = dip(16)
                                    gravity = Gravity.RIGHT
                                })

                            }.lparams(matchParent, wrapContent)

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        })

                        setMCheckinButton(verticalLayout {

                            linearLayout {
                                leftPadding = dip(24)
                                rightPadding = dip(16)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.checkin)

                                }.lparams(dip(18), dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                setMCheckinTitle(textView {
                                    textSize = 16f
                                    textColor = Color.rgb(138, 138, 138)
                                    setText(R.string.group_class_checkin_label)

                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                    gravity = Gravity.CENTER_VERTICAL
                                })

                                // The switch height is fixed at 24dp and centered in the 56dp row.
                                setMCheckin(switch {

                                }.lparams(wrapContent, dip(24)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                })

                            }.lparams(matchParent, dip(56))

                            view {
                                backgroundColor = Color.rgb(235, 235, 235)
                            }.lparams(matchParent, dip(1))

                        })

                    }

                }.lparams(matchParent, 0) { weight = 1f }

            }.lparams(matchParent, matchParent) {
                // 72dp = 40dp save button + 16dp margin above it + 16dp margin below it. This
                // keeps the last rows of the list from ending up behind the overlaid button.
                bottomMargin = dip(72)
            }

            setMSave(textView {
                // The button starts with the grey filled background.
                backgroundResource = R.drawable.button_background_grey_fill
                textColor = Color.WHITE
                textSize = 16f
                typeface = BaseUtil.getDefaultTypeface()
                gravity = Gravity.CENTER
                // The save button reuses the header title's string resource.
                setText(R.string.create_group_title_label)

            }.lparams(matchParent, dip(40)) {
                // A 16dp margin on all sides, with bottom gravity, floats the 40dp button inside
                // the reserved 72dp strip at the bottom of the frame.
                margin = dip(16)
                gravity = Gravity.BOTTOM
            })
        }
    }
}
