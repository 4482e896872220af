/*
 * Builds an Android form screen with the Anko layout DSL: a fixed header with an animated back
 * arrow and a title, a scrolling column of 56dp field rows separated by 1dp dividers, and a
 * two-button bar pinned to the bottom. createView creates the views and stores them in public
 * lateinit fields, which the caller then uses to attach listeners and to read or write values.
 * createView must run before any of those fields or setTicketList is used. setTicketList later
 * rebuilds the ticket rows inside the reserved container, creating one row per ticket through the
 * nested TicketUI component, plus an optional trailing add row.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kr.privovio.manager.R
import kr.privovio.manager.data.Ticket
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
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.themedDatePicker
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Builds the views but attaches no click, date or text handling of its own, apart from the
 * required-label watchers. Every lateinit field stays uninitialised, and throws on access, until
 * createView has run once on this instance.
 */
class UserAccountUI : AnkoComponent<Context> {

    /**
     * Filled by createView and left for the caller to use. The same holds for the other public
     * fields below; none of them is read again inside this class.
     */
    lateinit var mScroll: ScrollView
    lateinit var mBack: View
    lateinit var mTitle: TextView
    lateinit var mSave: TextView
    lateinit var mCancel: View

    lateinit var mProfile: TextView
    lateinit var mProfileButton: View

    lateinit var mRegisterDateButton: View
    lateinit var mRegisterDate: TextView
    lateinit var mRegisterLayout: View
    lateinit var mRegisterPicker: DatePicker

    lateinit var mPhone: EditText
    lateinit var mPhoneButton: View
    lateinit var mPhoneWarning: View

    lateinit var mGenderButton: View
    lateinit var mGender: TextView

    lateinit var mBirthdayButton: View
    lateinit var mBirthday: TextView
    lateinit var mBirthdayLayout: View
    lateinit var mBirthdayPicker: DatePicker

    lateinit var mGradeButton: View
    lateinit var mGrade: TextView

    lateinit var mAddressButton: View
    lateinit var mAddress: TextView

    /**
     * Private because only setTicketList adds or removes its children.
     */
    private lateinit var mTicketLayout: LinearLayout

    /**
     * Returns a root FrameLayout that holds two children in order: the content column, which fills
     * the screen except for an 80dp bottom margin, and the button bar, which is drawn over the
     * bottom edge.
     */
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            backgroundColor = Color.WHITE

            linearLayout {
                orientation = LinearLayout.VERTICAL

                frameLayout {
                    backgroundColor = Color.WHITE
                    // The 5dp elevation makes the header cast a shadow over the scroll content
                    // beneath it.
                    elevation = dip(5).toFloat()

                    frameLayout {
                        backgroundColor = Color.WHITE

                        imageView {
                            setPadding(ctx.dip(14), ctx.dip(8), ctx.dip(10), ctx.dip(8))
                            // Starts fully transparent so that the animation below can fade the
                            // arrow in.
                            alpha = 0F
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            // Waits 400ms, then over 200ms fades the arrow to full opacity and
                            // slides it 5dp to the left. The wait and the movement are measured
                            // from when the view is created, not from any user action.
                            animate().setDuration(200)
                                    .setStartDelay(400)
                                    .alpha(1F).translationXBy(-ctx.dip(5).toFloat())
                                    .setInterpolator(AccelerateInterpolator()).start()
                            setImageResource(R.drawable.left)
                            // The whole 65dp-wide image is the back target, which gives a touch
                            // area larger than the arrow icon.
                            mBack = this

                        }.lparams(width = ctx.dip(65), height = matchParent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        textView {
                            setTextColor(Color.rgb(26,26,26))
                            textSize = 18F
                            typeface = BaseUtil.getMediumTypeface()
                            gravity = Gravity.CENTER_VERTICAL
                            setText(R.string.user_account_add_title_label)
                            mTitle = this
                        }.lparams(width = wrapContent, height = wrapContent) {
                            // With CENTER gravity inside the 40dp FrameLayout, the title sits at
                            // the middle of the bar, independent of the back arrow on the left.
                            gravity = Gravity.CENTER
                        }

                    }.lparams(width = matchParent, height = ctx.dip(40))
                }

                scrollView {
                    isVerticalScrollBarEnabled = false
                    // isFillViewport stretches the inner column to at least the visible height
                    // when the rows are shorter than the screen.
                    isFillViewport = true
                    mScroll = this

                    linearLayout {
                        orientation = LinearLayout.VERTICAL

                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            // Each row uses the same pattern: 24dp left padding, an 18dp icon, a
                            // text column that takes the remaining width through weight 1 with
                            // width 0, and for some rows a right arrow.
                            setPadding(dip(24), 0, dip(16), 0)

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.name)

                            }.lparams(width = dip(18), height = dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }

                            linearLayout {
                                orientation = LinearLayout.VERTICAL

                                textView {
                                    textSize = 16F
                                    // Clearing the background removes the default
                                    // TextView/EditText underline and padding look, so the field
                                    // blends into the row.
                                    background = null
                                    setHint(R.string.user_account_profile_hint_label)
                                    hintTextColor = Color.rgb(138, 138, 138)
                                    textColor = Color.rgb(52, 52, 52)
                                    mProfile = this
                                }

                                // A red label placed under the profile text. It starts visible and
                                // is hidden by addRequireGuide once the profile text becomes
                                // non-empty.
                                val profileRequire = textView {
                                    textSize = 12F
                                    textColor = Color.rgb(249, 84, 84)
                                    setText(R.string.label_require)

                                }.lparams(width = wrapContent, height = wrapContent) {
                                    gravity = Gravity.BOTTOM
                                }

                                // Must run after both views exist; the watcher captures
                                // profileRequire and toggles it on every text change of mProfile.
                                mProfile.addRequireGuide(profileRequire)

                            }.lparams(width = 0, height = wrapContent) {
                                weight = 1F
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.right)
                            }.lparams(width = dip(18), height = dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            // Assigned to the whole 56dp horizontal row, not to the text view, so
                            // the caller can treat the entire row as the tap target.
                            mProfileButton = this

                        }.lparams(width = matchParent, height = dip(56))

                        // A 1dp light grey divider; the same divider follows most rows below.
                        view {
                            backgroundColor = Color.rgb(235, 235, 235)

                        }.lparams(width = matchParent, height = dip(1))


                        linearLayout {
                            orientation = LinearLayout.VERTICAL

                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                setPadding(dip(24), 0, dip(16), 0)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.registration_date)

                                }.lparams(width = dip(18), height = dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                linearLayout {
                                    orientation = LinearLayout.VERTICAL

                                    textView {
                                        textSize = 16F
                                        background = null
                                        setHint(R.string.user_account_register_hint_label)
                                        hintTextColor = Color.rgb(138, 138, 138)
                                        textColor = Color.rgb(52, 52, 52)
                                        mRegisterDate = this
                                    }

                                    val registerRequire = textView {
                                        textSize = 12F
                                        textColor = Color.rgb(249, 84, 84)
                                        setText(R.string.label_require)
                                    }

                                    // Links the registration-date text to its red required label
                                    // in the same way as the profile field.
                                    mRegisterDate.addRequireGuide(registerRequire)

                                }.lparams(width = 0, height = wrapContent) {
                                    weight = 1F
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                                // Only the 56dp visible row is the button; the picker container
                                // below it is a separate view.
                                mRegisterDateButton = this

                            }.lparams(width = matchParent, height = dip(56))

                            linearLayout {
                                orientation = LinearLayout.VERTICAL
                                // Starts GONE, so it takes no space until something sets
                                // mRegisterLayout visible; nothing in this class changes its
                                // visibility.
                                visibility = View.GONE
                                mRegisterLayout = this

                                linearLayout {

                                    // The Holo Light theme is applied only to this picker. With
                                    // calendarViewShown = false the picker does not show the
                                    // calendar part, and the 206dp parent height bounds it.
                                    themedDatePicker(android.R.style.Theme_Holo_Light) {
                                        calendarViewShown = false
                                        mRegisterPicker = this

                                    }.lparams(width = matchParent, height = matchParent)

                                }.lparams(width = matchParent, height = ctx.dip(206))
                            }

                        }


                        view {
                            backgroundColor = Color.rgb(235, 235, 235)

                        }.lparams(width = matchParent, height = dip(1))

                        linearLayout {
                            orientation = LinearLayout.VERTICAL

                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                setPadding(dip(24), 0, dip(16), 0)

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.phone)

                                }.lparams(width = dip(18), height = dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(11)
                                }

                                linearLayout {
                                    orientation = LinearLayout.VERTICAL

                                    // Unlike the other fields, phone is an editable EditText, so
                                    // the caller reads mPhone.text directly rather than setting it
                                    // from a chooser.
                                    editText {
                                        // The small 2dp vertical padding replaces the padding that
                                        // the removed background would otherwise give.
                                        topPadding = dip(2)
                                        bottomPadding = dip(2)
                                        textSize = 16F
                                        background = null
                                        hintResource = R.string.user_account_phone_hint_label
                                        hintTextColor = Color.rgb(138, 138, 138)
                                        textColor = Color.rgb( 52, 52, 52)
                                        // TYPE_CLASS_PHONE opens the phone dial keyboard, and
                                        // TYPE_TEXT_FLAG_NO_SUGGESTIONS turns off keyboard
                                        // suggestions for the number.
                                        inputType = InputType.TYPE_CLASS_PHONE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                        ellipsize = TextUtils.TruncateAt.END
                                        mPhone = this

                                    }.lparams(width = matchParent, height = wrapContent)

                                    // A duplicate-number warning kept GONE at start. When shown,
                                    // it extends the text column beneath the number, while the row
                                    // stays fixed at 56dp.
                                    textView {
                                        visibility = View.GONE
                                        textSize = 11F
                                        textColor = Color.rgb(249, 84, 84)
                                        setText(R.string.user_account_phone_duplicate_label)
                                        mPhoneWarning = this

                                    }.lparams(width = matchParent, height = wrapContent) {
                                        leftMargin = dip(5)
                                    }

                                }.lparams(width = 0, height = wrapContent) {
                                    weight = 1F
                                    gravity = Gravity.CENTER_VERTICAL
                                }

                            }.lparams(width = matchParent, height = dip(56))

                            // This divider sits inside the phone container, so it belongs to the
                            // mPhoneButton group; the ticket rows that follow carry their own
                            // dividers.
                            view {
                                backgroundColor = Color.rgb(235, 235, 235)

                            }.lparams(width = matchParent, height = dip(1))
                            // mPhoneButton is the vertical wrapper around the phone row and its
                            // divider, not the inner row alone.
                            mPhoneButton = this
                        }

                        // Empty with wrapContent height after createView. setTicketList later
                        // fills it and overwrites its height with an explicit value.
                        linearLayout {
                            orientation = LinearLayout.VERTICAL
                            mTicketLayout = this

                        }.lparams(width = matchParent, height = wrapContent)

                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            setPadding(dip(24), 0, dip(16), 0)
                            // The row itself is stored as the button before its children are
                            // added; the order does not matter because only the reference is kept.
                            mAddressButton = this

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.location)
                            }.lparams(width = dip(18), height = dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }

                            textView {
                                textSize = 16F
                                background = null
                                setHint(R.string.user_account_address_hint_label)
                                hintTextColor = Color.rgb(138, 138, 138)
                                textColor = Color.rgb(52, 52, 52)
                                // singleLine with END ellipsize keeps a long address on one line
                                // and ends it with an ellipsis instead of growing the 56dp row.
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                                mAddress = this

                            }.lparams(width = 0, height = wrapContent) {
                                weight = 1F
                                gravity = Gravity.CENTER_VERTICAL
                                // marginEnd keeps 16dp between the text and the trailing arrow
                                // icon.
                                marginEnd = dip(16)
                            }

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.right)
                            }.lparams(width = dip(18), height = dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                            }

                        }.lparams(width = matchParent, height = dip(56))

                        view {
                            backgroundColor = Color.rgb(235, 235, 235)

                        }.lparams(width = matchParent, height = dip(1))


                        // Unlike the address and grade rows, the gender row has no trailing arrow
                        // icon.
                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            setPadding(dip(24), 0, dip(16), 0)
                            mGenderButton = this

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.gender)
                            }.lparams(width = dip(18), height = dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }

                            textView {
                                textSize = 16F
                                background = null
                                setHint(R.string.user_account_gender_hint_label)
                                hintTextColor = Color.rgb(138, 138, 138)
                                textColor = Color.rgb(52, 52, 52)
                                mGender = this

                            }.lparams(width = 0, height = wrapContent) {
                                weight = 1F
                                gravity = Gravity.CENTER_VERTICAL
                                marginEnd = dip(16)
                            }

                        }.lparams(width = matchParent, height = dip(56))

                        view {
                            backgroundColor = Color.rgb(235, 235, 235)

                        }.lparams(width = matchParent, height = dip(1))


                        // Matches the registration-date block: a tappable row plus a hidden 206dp
                        // date picker container beneath it.
                        linearLayout {
                            orientation = LinearLayout.VERTICAL

                            linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                setPadding(dip(24), 0, dip(16), 0)
                                mBirthdayButton = this

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setImageResource(R.drawable.birthday)
                                }.lparams(width = dip(18), height = dip(18)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                    rightMargin = dip(16)
                                }

                                textView {
                                    textSize = 16F
                                    background = null
                                    setHint(R.string.user_account_birthday_hint_label)
                                    hintTextColor = Color.rgb(138, 138, 138)
                                    textColor = Color.rgb(52, 52, 52)
                                    mBirthday = this

                                }.lparams(width = 0, height = wrapContent) {
                                    weight = 1F
                                    gravity = Gravity.CENTER_VERTICAL
                                    marginEnd = dip(16)
                                }

                            }.lparams(width = matchParent, height = dip(56))

                            linearLayout {
                                orientation = LinearLayout.VERTICAL
                                // Hidden at start, like mRegisterLayout; toggling it is left to
                                // the caller.
                                visibility = View.GONE
                                mBirthdayLayout = this

                                linearLayout {

                                    themedDatePicker(android.R.style.Theme_Holo_Light) {
                                        calendarViewShown = false
                                        mBirthdayPicker = this

                                    }.lparams(width = matchParent, height = matchParent)

                                }.lparams(width = matchParent, height = ctx.dip(206))
                            }
                        }

                        view {
                            backgroundColor = Color.rgb(235, 235, 235)

                        }.lparams(width = matchParent, height = dip(1))



                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            setPadding(dip(24), 0, dip(16), 0)
                            mGradeButton = this

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.grade)
                            }.lparams(width = dip(18), height = dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }

                            textView {
                                textSize = 16F
                                background = null
                                setHint(R.string.user_account_grade_hint_label)
                                hintTextColor = Color.rgb(138, 138, 138)
                                textColor = Color.rgb(52, 52, 52)
                                // Like the address field, grade is limited to one ellipsized line.
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                                mGrade = this

                            }.lparams(width = 0, height = wrapContent) {
                                weight = 1F
                                gravity = Gravity.CENTER_VERTICAL
                                marginEnd = dip(16)
                            }

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                setImageResource(R.drawable.right)
                            }.lparams(width = dip(18), height = dip(18)) {
                                gravity = Gravity.CENTER_VERTICAL
                            }

                        }.lparams(width = matchParent, height = dip(56))

                        view {
                            backgroundColor = Color.rgb(235, 235, 235)

                        }.lparams(width = matchParent, height = dip(1))

                    }

                }
            }.lparams(width = matchParent, height = matchParent) {
                // 80dp leaves room for the button bar, which is 40dp tall with a 32dp bottom
                // margin (72dp total), so the last row is not hidden under the buttons.
                bottomMargin = ctx.dip(80)
            }

            // A horizontal bar with two equal-weight buttons, placed with BOTTOM gravity inside
            // the root FrameLayout.
            linearLayout {

                textView {
                    backgroundResource = R.drawable.button_background_blue_thin
                    textColor = Color.rgb(100, 174, 255)
                    textSize = 16F
                    typeface = BaseUtil.getDefaultTypeface()
                    gravity = Gravity.CENTER
                    setText(R.string.label_cancel)
                    mCancel = this

                }.lparams(width = 0, height = matchParent) {
                    weight = 1F
                    // Together with the 4.5dp left margin on the save button, this leaves a 9dp
                    // gap between the two buttons.
                    rightMargin = ctx.dip(4.5F)
                }

                textView {
                    backgroundResource = R.drawable.button_background_grey_fill
                    textColor = Color.WHITE
                    textSize = 16F
                    typeface = BaseUtil.getDefaultTypeface()
                    gravity = Gravity.CENTER
                    // The save button reuses the title string resource, so both show the same
                    // label.
                    setText(R.string.user_account_add_title_label)
                    mSave = this

                }.lparams(width = 0, height = matchParent) {
                    weight = 1F
                    leftMargin = ctx.dip(4.5F)
                }

            }.lparams(width = matchParent, height = ctx.dip(40)) {
                leftMargin = ctx.dip(16)
                rightMargin = ctx.dip(16)
                bottomMargin = ctx.dip(32)
                gravity = Gravity.BOTTOM
            }

        }
    }

    // Shows the "required" label only while the field is empty.
    private fun TextView.addRequireGuide(requireText: View) {
        // TextView.setText also fires TextWatcher callbacks, so values set by code update the
        // label the same way typed input does. Until the first change, the label keeps the
        // visibility it was created with, which is visible.
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // isNullOrEmpty covers both a null Editable and zero length. For example,
                // setText("") shows the label and setText("abc") hides it.
                requireText.visibility = if (s.isNullOrEmpty()) View.VISIBLE else View.GONE
            }

            // Only afterTextChanged is needed; the other two callbacks are required by the
            // interface and left empty.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Rebuilds the ticket rows: one TicketUI row per ticket, then one add row if isAllowAdd is
     * true. Each row calls clickAction with the tapped view. Rows for existing tickets carry their
     * Ticket in tag, and the add row has no tag, so a handler can tell them apart by reading
     * v.tag.
     */
    fun setTicketList(contex: Context?
                        , tickets: ArrayList<Ticket>?
                        , isAllowAdd: Boolean
                        , clickAction: (View) -> Unit) {
        // Clearing first means repeated calls replace the rows instead of appending to them. With
        // a null context the method stops after this, leaving an empty container whose height is
        // unchanged.
        mTicketLayout.removeAllViews()

        contex?.let {
            // A null ticket list is treated as empty, so only the optional add row can appear.
            val list = tickets ?: ArrayList<Ticket>()
            // Every TicketUI row is exactly 57dp (a 56dp row plus a 1dp divider), so the height is
            // 57dp times the row count. For example, 3 tickets with isAllowAdd true give 57 × 4 =
            // 228dp; an empty list with isAllowAdd false gives 0.
            mTicketLayout.layoutParams.height = contex.dip(57) * (list.size + (if(isAllowAdd) 1 else 0))
            if(list.size > 0) {
                // The list position is passed as index, so only the first row (index 0) shows the
                // ticket icon and the main hint.
                list.forEachIndexed { index, ticket ->
                    TicketUI(ticket, index).createView(AnkoContext.create(it)).apply {
                        // Tapping disables the row, schedules it to be re-enabled 500ms later and
                        // then calls clickAction. A second tap within that window is ignored.
                        setOnClickListener { v ->
                            isClickable = false
                            postDelayed({ isClickable = true }, 500L)
                            clickAction(v)
                        }
                        // Stores the ticket on the view so clickAction can get it back from v.tag.
                        tag = ticket
                    }.let {
                        mTicketLayout.addView(it)
                    }
                }
            }

            if(isAllowAdd) {
                // The add row takes index list.size. With an empty list it is index 0 and shows
                // the icon and the main hint; after at least one ticket its icon is hidden and it
                // shows the add hint.
                TicketUI(null, list.size).createView(AnkoContext.create(it)).apply {
                    setOnClickListener { v ->
                        isClickable = false
                        postDelayed({ isClickable = true }, 500L)
                        clickAction(v)
                    }
                }.let {
                    mTicketLayout.addView(it)
                }

            }
        }
    }

    /**
     * Builds one 57dp ticket row. A null ticket produces an empty add row, and index decides
     * whether the icon and the first-row hint appear.
     */
    class TicketUI(private val ticket: Ticket?, val index: Int) : AnkoComponent<Context> {
        override fun createView(ui: AnkoContext<Context>): View = with(ui) {
            linearLayout {
                orientation = LinearLayout.VERTICAL
                // Sets the root's own layout params to a fixed 57dp height. setTicketList relies
                // on this exact value when it sizes the container.
                lparams(width = matchParent, height = ctx.dip(57))

                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    setPadding(dip(24), 0, dip(16), 0)

                    imageView {
                        // INVISIBLE, not GONE, keeps the 18dp icon slot and its margin, so the
                        // text of later rows lines up with the first row.
                        if(index > 0) {
                            visibility = View.INVISIBLE
                        }
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        setImageResource(R.drawable.ticket)
                    }.lparams(width = dip(18), height = dip(18)) {
                        gravity = Gravity.CENTER_VERTICAL
                        rightMargin = dip(16)
                    }

                    textView {
                        textSize = 16F
                        background = null
                        // Row 0 gets the main ticket hint and later rows get the add hint. The
                        // hint is seen only while the text is empty, which is the case for the add
                        // row.
                        setHint(if(index > 0)
                            R.string.user_account_ticket_add_hint_label
                        else R.string.user_account_ticket_hint_label)
                        hintTextColor = Color.rgb(138, 138, 138)
                        textColor = Color.rgb(52, 52, 52)
                        // A null ticket gets empty text, so the hint is shown instead.
                        setText(ticket?.title ?: "")

                    }.lparams(width = 0, height = wrapContent) {
                        weight = 1F
                        gravity = Gravity.CENTER_VERTICAL
                    }

                    imageView {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        setImageResource(R.drawable.right)
                    }.lparams(width = dip(18), height = dip(18)) {
                        gravity = Gravity.CENTER_VERTICAL
                    }

                }.lparams(width = matchParent, height = dip(56))

                view {
                    backgroundColor = Color.rgb(235, 235, 235)

                }.lparams(width = matchParent, height = dip(1)) {
                    // Dividers under existing tickets are indented by 50dp, while the add row,
                    // whose ticket is null, gets a full-width divider that closes the group.
                    if(ticket != null) {
                        leftMargin = dip(50)
                    }
                }

            }
        }
    }
}
