/*
 * Builds the sign-in and account-recovery screen with Anko's view DSL, then reshapes that one
 * widget tree for each page type. createView must run first: it inflates a header bar, a scrolling
 * content area with four InputEditText fields, a round next button and a full-width bar button,
 * and stores each widget in a lateinit field. init then switches on a SignFragment.SignType and
 * sets visibility, texts and input types, using saved login values from shared preferences or
 * view-model data where a page needs them. showLoading and hideLoading swap the next arrow for a
 * spinner and lock or unlock taps and typing while a request is pending.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import kr.privovio.manager.App
import kr.privovio.manager.R
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.fragment.SignFragment
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.SignViewModel
import kr.privovio.manager.widget.InputEditText
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Every lateinit field is assigned only inside createView, so calling init, showLoading or
 * hideLoading before createView throws UninitializedPropertyAccessException.
 */
class SignUI : AnkoComponent<Context> {

    /**
     * The non-private fields are reachable from outside this class, where their click handlers and
     * input reads would be attached; the private fields are only changed by this class.
     */
    lateinit var mPrevButton: ImageView
    private lateinit var mTitleText: TextView
    private lateinit var mTitleImage: ImageView
    lateinit var mCancelButton: TextView
    private lateinit var mScrollLayout: View
    private lateinit var mTestInfo: TextView
    private lateinit var mContentTitle: TextView
    private lateinit var mContentDesc: TextView
    private lateinit var mContentDescDivider: View
    private lateinit var mGuideButton: View
    /**
     * The same four inputs take different roles per page; for example, on sign-in mInput1 is the
     * domain, mInput1Sub the id and mInput2 the password, while on reset-password mInput1,
     * mInput1Sub and mInput2 are all masked password fields. init never changes mInput2Sub, so it
     * stays hidden.
     */
    lateinit var mInput1: InputEditText
    lateinit var mInput1Sub: InputEditText
    lateinit var mInput2: InputEditText
    lateinit var mInput2Sub: InputEditText
    private lateinit var mNextLayout: View
    lateinit var mNextButton: CardView
    private lateinit var mNextImage: ImageView
    private lateinit var mNextProgress: ProgressBar
    /**
     * Full-width alternative to the round mNextButton; each page handled in init hides mNextButton
     * and shows this bar instead.
     */
    private lateinit var mNextBarButton: TextView
    private lateinit var mButtonSpace: View
    private lateinit var mFindIdList: TextView
    lateinit var mFindIdButton: TextView
    lateinit var mFindPasswordButton: TextView

    /**
     * The root is a vertical layout with a fixed 47dp header followed by a scroll view that takes
     * the remaining height; most optional parts start GONE and init reveals them per page.
     */
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        verticalLayout {
            backgroundColor = Color.WHITE

            frameLayout {
                mPrevButton = imageView {
                    imageResource = R.drawable.left
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setPadding(ctx.dip(5), ctx.dip(5), ctx.dip(5), ctx.dip(5))
                    // The arrow starts transparent and shifted 5dp to the right; after a 400 ms
                    // delay it fades in over 200 ms while moving back by 5dp, so it ends at
                    // translation 0.
                    alpha = 0f
                    translationX = ctx.dip(5).toFloat()
                    animate().setDuration(200).setStartDelay(400).alpha(1f)
                            .translationXBy(-ctx.dip(5).toFloat()).setInterpolator(AccelerateInterpolator()).start()
                }.lparams(ctx.dip(34), matchParent) {
                    gravity = Gravity.CENTER_VERTICAL
                }

                // The title text and the title image share the header's center; init shows exactly
                // one of them on each handled page.
                mTitleText = textView {
                    textSize = 18f
                    textColor = Color.rgb(52, 58, 64)
                    ellipsize = TextUtils.TruncateAt.END
                    setSingleLine(true)
                    typeface = BaseUtil.boldTypeface
                }.lparams(wrapContent, wrapContent) {
                    gravity = Gravity.CENTER
                }

                mTitleImage = imageView {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setColorFilter(Color.BLACK)
                    setImageResource(R.drawable.splash)
                }.lparams(wrapContent, ctx.dip(15)) {
                    gravity = Gravity.CENTER
                }

                mCancelButton = textView {
                    textSize = 14f
                    textColor = Color.rgb(52, 58, 64)
                    setPadding(ctx.dip(10), ctx.dip(10), ctx.dip(10), ctx.dip(10))
                    // Starts INVISIBLE; init sets it GONE on sign-in and INVISIBLE on every other
                    // handled page, so it is never shown here.
                    visibility = View.INVISIBLE
                    setText(R.string.sign_cancel)
                }.lparams(wrapContent, wrapContent) {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                }
            }.lparams(matchParent, ctx.dip(47)) {
                leftMargin = ctx.dip(11)
                rightMargin = ctx.dip(16)
            }

            mScrollLayout = scrollView {
                // Filling the viewport stretches the inner layout to at least the visible height,
                // so short pages still cover the whole area below the header.
                isFillViewport = true
                isVerticalScrollBarEnabled = false
                verticalLayout {
                    frameLayout {
                        verticalLayout {
                            // Row with a weighted text column (width 0, weight 1) that takes all
                            // space left of the 34dp guide button.
                            linearLayout {
                                verticalLayout {
                                    linearLayout {
                                        mContentTitle = textView {
                                            visibility = View.GONE
                                            textSize = 18f
                                            setTextColor(Color.rgb(26, 26, 26))
                                            typeface = BaseUtil.boldTypeface
                                            gravity = Gravity.CENTER_VERTICAL
                                            setText(R.string.sign_login)
                                        }.lparams {
                                            rightMargin = ctx.dip(20)
                                        }

                                        // Hidden unless init finds the app in QA mode, where it
                                        // shows the mode title beside the content title.
                                        mTestInfo = textView {
                                            visibility = View.GONE
                                            textSize = 17f
                                            setTextColor(Color.argb(120, 52, 58, 64))
                                            gravity = Gravity.CENTER_VERTICAL
                                        }.lparams(wrapContent, wrapContent)
                                    }.lparams(matchParent, ctx.dip(56))

                                    mContentDesc = textView {
                                        visibility = View.GONE
                                        textSize = 14f
                                        setTextColor(Color.argb(230, 52, 58, 64))
                                    }.lparams {
                                        topMargin = ctx.dip(24)
                                    }

                                    mContentDescDivider = view {
                                        setBackgroundColor(Color.rgb(178, 178, 178))
                                        visibility = View.GONE
                                    }.lparams(matchParent, ctx.dip(1)) {
                                        topMargin = ctx.dip(16)
                                    }

                                    // Newline-joined list of found ids; only the FIND_ID_SUCCESS
                                    // page fills and shows it.
                                    mFindIdList = textView {
                                        visibility = View.GONE
                                        typeface = BaseUtil.boldTypeface
                                        textSize = 14f
                                        textColor = Color.BLACK
                                    }.lparams {
                                        topMargin = ctx.dip(74)
                                        bottomMargin = ctx.dip(10)
                                        gravity = Gravity.CENTER_HORIZONTAL
                                    }
                                }.lparams(0, wrapContent) {
                                    weight = 1f
                                }

                                mGuideButton = imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    setPadding(ctx.dip(5), ctx.dip(5), ctx.dip(5), ctx.dip(5))
                                    // Opens an alert showing the guide text with three ranges
                                    // drawn bold and blue; init also triggers this listener
                                    // through performClick on the first sign-in visit.
                                    setOnClickListener {
                                        ctx.alert {
                                            val builder = SpannableStringBuilder()
                                            builder.append(context.getString(R.string.guide_sign))
                                            // The ranges are end-exclusive character offsets into
                                            // the loaded text, so 89 to 99 covers 10 characters;
                                            // setSpan needs each end within the text length, so
                                            // the guide string in every locale must be at least
                                            // 157 characters long, and editing it moves what is
                                            // highlighted.
                                            builder.setSpan(StyleSpan(Typeface.BOLD), 89, 99, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            builder.setSpan(ForegroundColorSpan(Color.rgb(100, 174, 255)), 89, 99, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            builder.setSpan(StyleSpan(Typeface.BOLD), 147, 149, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            builder.setSpan(ForegroundColorSpan(Color.rgb(100, 174, 255)), 147, 149, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            builder.setSpan(StyleSpan(Typeface.BOLD), 152, 157, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            builder.setSpan(ForegroundColorSpan(Color.rgb(100, 174, 255)), 152, 157, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            message = builder
                                            // Android dismisses the dialog when a button is
                                            // pressed, so the empty handler simply closes it.
                                            negativeButton(R.string.close_label) {}
                                        }.show()
                                    }
                                    imageResource = R.drawable.guide_button
                                }.lparams(ctx.dip(34), ctx.dip(34)) {
                                    gravity = Gravity.CENTER_VERTICAL
                                }
                            }.lparams(matchParent, wrapContent) {
                                leftMargin = ctx.dip(16)
                                rightMargin = ctx.dip(16)
                                bottomMargin = ctx.dip(32)
                            }

                            verticalLayout {
                                // With theme 0, ankoView builds the view on the current context
                                // without wrapping it in an extra theme.
                                mInput1 = ankoView({ InputEditText(it) }, theme = 0) {}
                                mInput1Sub = ankoView({ InputEditText(it) }, theme = 0) {}
                                // The sub inputs start hidden; only pages that need a third field
                                // reveal one.
                                mInput1Sub.visibility = View.GONE
                                mInput2 = ankoView({ InputEditText(it) }, theme = 0) {}
                                mInput2Sub = ankoView({ InputEditText(it) }, theme = 0) {}
                                mInput2Sub.visibility = View.GONE
                            }.lparams(matchParent, matchParent)
                        }.lparams(matchParent, wrapContent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }.lparams(matchParent, wrapContent)

                    // Holds the two next controls: a row with the round button on the right, and
                    // below it the bar button area.
                    mNextLayout = frameLayout {
                        linearLayout {
                            // Zero-size spacer with weight 1 absorbs the free width and pushes the
                            // card to the right edge.
                            view {}.lparams(0, 0) {
                                weight = 1f
                            }

                            mNextButton = ankoView({ CardView(it) }, theme = 0) {
                                // A radius of 26.5dp is half of the 53dp card size, which makes
                                // the card a circle.
                                radius = ctx.dip(26.5f).toFloat()
                                elevation = ctx.dip(5).toFloat()
                                setCardBackgroundColor(Color.rgb(100, 174, 255))

                                mNextImage = imageView {
                                    imageResource = R.drawable.right_arrow_white
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                }.lparams(ctx.dip(14.5f), ctx.dip(14.5f)) {
                                    gravity = Gravity.CENTER
                                    leftMargin = ctx.dip(1)
                                }

                                mNextProgress = progressBar {
                                    // SRC_IN tints the spinner white so it stays visible on the
                                    // blue card.
                                    indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                                    visibility = View.GONE
                                }.lparams(ctx.dip(25), ctx.dip(25)) {
                                    gravity = Gravity.CENTER
                                }
                            }.lparams(ctx.dip(53), ctx.dip(53)) {
                                rightMargin = ctx.dip(26)
                                topMargin = ctx.dip(20)
                                bottomMargin = ctx.dip(20)
                            }
                        }.lparams(matchParent, wrapContent)

                        verticalLayout {
                            // A 120dp tall blank above the bar; its width of 0 does not matter in
                            // a vertical layout, and only FIND_ID_SEND shows it.
                            mButtonSpace = view {
                                visibility = View.GONE
                            }.lparams(0, ctx.dip(120))

                            linearLayout {
                                mNextBarButton = textView {
                                    visibility = View.GONE
                                    backgroundResource = R.drawable.button_background_blue_fill
                                    textColor = Color.WHITE
                                    textSize = 16f
                                    gravity = Gravity.CENTER
                                    // Forwarding to mNextButton means one click handler serves
                                    // both controls; the isClickable check makes the bar obey the
                                    // lock set by showLoading, which does not touch the bar's own
                                    // clickable state.
                                    setOnClickListener {
                                        if (mNextButton.isClickable) mNextButton.performClick()
                                    }
                                    setText(R.string.sign_login)
                                }.lparams(0, ctx.dip(44)) {
                                    weight = 1f
                                }
                            }.lparams(matchParent, wrapContent) {
                                leftMargin = ctx.dip(16f)
                                rightMargin = ctx.dip(16f)
                                bottomMargin = ctx.dip(18f)
                                topMargin = ctx.dip(24f)
                            }
                        }
                    }

                    // The underline comes from the paint flag, not from the text; both find links
                    // are shown only on the sign-in page.
                    mFindIdButton = textView {
                        visibility = View.GONE
                        textSize = 16f
                        setTextColor(Color.rgb(71, 153, 242))
                        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        setPadding(0, ctx.dip(6), ctx.dip(10), ctx.dip(6))
                        setText(R.string.sign_login_find_id)
                    }.lparams(wrapContent, wrapContent) {
                        leftMargin = ctx.dip(16)
                        gravity = Gravity.CENTER_VERTICAL
                    }

                    mFindPasswordButton = textView {
                        visibility = View.GONE
                        textSize = 16f
                        setTextColor(Color.rgb(71, 153, 242))
                        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        setPadding(0, ctx.dip(6), ctx.dip(10), ctx.dip(6))
                        setText(R.string.sign_login_find_password)
                    }.lparams(wrapContent, wrapContent) {
                        leftMargin = ctx.dip(16)
                        bottomMargin = ctx.dip(20)
                        gravity = Gravity.CENTER_VERTICAL
                    }
                }.lparams(matchParent, matchParent)
            }.lparams(matchParent, 0) {
                weight = 1f
            }
        }
    }

    /**
     * Must run after createView. Each branch only sets what differs from the createView defaults
     * and does not undo other branches, so calling it again on the same views with another type
     * can keep earlier changes, such as the bold description typeface from FIND_ID_SEND.
     */
    fun init(pageType: SignFragment.SignType, activity: FragmentActivity, viewModel: SignViewModel) {
        // In QA mode the test label shows the current mode's title regardless of page type.
        if (App.getAppMode(activity).isQa) {
            mTestInfo.visibility = View.VISIBLE
            mTestInfo.text = "Server : ${App.getAppMode(activity).title}"
        }

        when (pageType) {
            // 로그인 페이지 초기화
            SignFragment.SignType.SIGN_IN -> {
                // Both saved values default to an empty string when absent, so the fields below
                // are filled with "" on a first login.
                val sharedPref = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                val savedId = sharedPref.getString("pref_login_info", "")
                val savedDomain = sharedPref.getString("pref_login_domain", "")

                // 처음 로그인 화면에 들어오면 가이드를 한 번 보여준다
                if (sharedPref.getBoolean("pref_show_sign_guide_code_key", true)) {
                    // performClick runs the guide listener directly and opens the dialog; the flag
                    // is written false right after, and apply stores it asynchronously, so leaving
                    // during the dialog still counts as shown.
                    mGuideButton.performClick()
                    sharedPref.edit()?.putBoolean("pref_show_sign_guide_code_key", false)?.apply()
                }

                // Sign-in shows the logo instead of the title text, hides back and cancel, and
                // shows the find-id and find-password links.
                mPrevButton.visibility = View.GONE
                mCancelButton.visibility = View.GONE
                mFindIdButton.visibility = View.VISIBLE
                mFindPasswordButton.visibility = View.VISIBLE
                mNextButton.visibility = View.GONE
                mNextBarButton.visibility = View.VISIBLE
                mTitleText.visibility = View.GONE
                mTitleImage.visibility = View.VISIBLE
                mContentTitle.visibility = View.VISIBLE

                // The let guards the platform-typed result of getString before pre-filling the
                // saved domain.
                savedDomain?.let { mInput1.setInputText(it) }
                mInput1.setTitleText(R.string.sign_studiodomain)
                mInput1.setDescText(R.string.sign_studiodomain_validation)
                mInput1.setHintText(R.string.sign_studiodomain)
                mInput1.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                // Adds a fixed domain suffix as guide text beside the domain input.
                mInput1.setInputGuideText(".privovio.kr")
                mInput1.visibility = View.VISIBLE

                savedId?.let { mInput1Sub.setInputText(it) }
                mInput1Sub.setTitleText(R.string.sign_id)
                mInput1Sub.setDescText(R.string.sign_id_validation)
                mInput1Sub.setHintText(R.string.sign_id_input_hint)
                mInput1Sub.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                mInput1Sub.visibility = View.VISIBLE

                mInput2.setTitleText(R.string.sign_password)
                mInput2.setDescText(R.string.sign_password_validation)
                mInput2.setHintText(R.string.sign_password_input_hint)
                mInput2.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                // Masks the password characters on top of the password input type.
                mInput2.setPasswordTransformation()
                mInput2.visibility = View.VISIBLE
            }

            // 아이디 찾기 페이지 초기화
            SignFragment.SignType.FIND_ID -> {
                // Recovery pages share one pattern: back button visible, cancel invisible, title
                // text instead of logo, guide button hidden, description text shown.
                mPrevButton.visibility = View.VISIBLE
                mCancelButton.visibility = View.INVISIBLE
                mNextButton.visibility = View.GONE
                mNextBarButton.visibility = View.VISIBLE
                mNextBarButton.setText(R.string.sign_login_find_id)

                mTitleText.setText(R.string.sign_login_find_id)
                mTitleText.visibility = View.VISIBLE
                mTitleImage.visibility = View.GONE

                mGuideButton.visibility = View.GONE
                mContentTitle.visibility = View.GONE
                mContentDesc.visibility = View.VISIBLE
                mContentDesc.setText(R.string.sign_login_find_desc)

                mInput1.setTitleText(R.string.sign_studiodomain)
                mInput1.setDescText(R.string.sign_studiodomain_validation)
                mInput1.setHintText(R.string.sign_studiodomain)
                mInput1.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                mInput1.setInputGuideText(".privovio.kr")
                mInput1.visibility = View.VISIBLE

                mInput2.setTitleText(R.string.sign_name)
                mInput2.setHintText(R.string.sign_valid_name)
                mInput2.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                // Unlike sign-in, this page sets no description for the name field.
                mInput2.setFocusState(false)
                mInput2.visibility = View.VISIBLE
            }

            // 비밀번호 찾기 페이지 초기화
            SignFragment.SignType.FIND_PASSWORD -> {
                mPrevButton.visibility = View.VISIBLE
                mCancelButton.visibility = View.INVISIBLE
                mNextButton.visibility = View.GONE
                mNextBarButton.visibility = View.VISIBLE
                mNextBarButton.setText(R.string.sign_findpassword)

                mTitleText.setText(R.string.sign_findpassword)
                mTitleText.visibility = View.VISIBLE
                mTitleImage.visibility = View.GONE

                mGuideButton.visibility = View.GONE
                mContentTitle.visibility = View.GONE
                mContentDesc.visibility = View.VISIBLE
                mContentDesc.setText(R.string.sign_findpassword_desc)

                mInput1.setTitleText(R.string.sign_studiodomain)
                mInput1.setDescText(R.string.sign_studiodomain_validation)
                mInput1.setHintText(R.string.sign_studiodomain)
                mInput1.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                mInput1.setInputGuideText(".privovio.kr")
                mInput1.visibility = View.VISIBLE

                mInput2.setTitleText(R.string.sign_id)
                mInput2.setDescText(R.string.sign_id_validation)
                mInput2.setHintText(R.string.sign_id_input_hint)
                mInput2.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                mInput2.visibility = View.VISIBLE
            }

            // 비밀번호 재설정 페이지 초기화
            SignFragment.SignType.RESET_PASSWORD -> {
                // Reset-password uses three masked fields: mInput1, mInput1Sub and mInput2, each
                // with password variation and transformation.
                mPrevButton.visibility = View.VISIBLE
                mCancelButton.visibility = View.INVISIBLE
                mNextButton.visibility = View.GONE
                mNextBarButton.setText(R.string.sign_resetpassword)
                mNextBarButton.visibility = View.VISIBLE

                mTitleText.setText(R.string.setting_password_title)
                mTitleText.visibility = View.VISIBLE
                mTitleImage.visibility = View.GONE

                mGuideButton.visibility = View.GONE
                mContentTitle.visibility = View.GONE
                mContentDesc.visibility = View.VISIBLE
                mContentDesc.setText(R.string.sign_resetpassword_desc)

                mInput1.setTitleText(R.string.sign_checkpassword_title)
                mInput1.setDescText(R.string.sign_password_validation)
                mInput1.setHintText(R.string.sign_checkpassword_input_desc)
                mInput1.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                mInput1.setPasswordTransformation()
                mInput1.visibility = View.VISIBLE

                mInput1Sub.setTitleText(R.string.sign_resetpassword_title1)
                mInput1Sub.setDescText(R.string.sign_resetpassword_desc)
                mInput1Sub.setHintText(R.string.sign_password_validation)
                mInput1Sub.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                mInput1Sub.setPasswordTransformation()
                mInput1Sub.visibility = View.VISIBLE

                mInput2.setTitleText(R.string.sign_resetpassword_title2)
                mInput2.setDescText(R.string.sign_password_input_hint)
                mInput2.setHintText(R.string.sign_password_validation)
                mInput2.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                mInput2.setPasswordTransformation()
                mInput2.visibility = View.VISIBLE
            }

            // 전화번호 재설정 페이지 초기화
            SignFragment.SignType.RESET_PHONE -> {
                mPrevButton.visibility = View.VISIBLE
                mCancelButton.visibility = View.INVISIBLE
                mNextButton.visibility = View.GONE
                mNextBarButton.setText(R.string.setting_mobile_title)
                mNextBarButton.visibility = View.VISIBLE

                mTitleText.setText(R.string.setting_mobile_title)
                mTitleText.visibility = View.VISIBLE
                mTitleImage.visibility = View.GONE

                mGuideButton.visibility = View.GONE
                // The description only appears when the host is MainActivity; in any other host it
                // stays GONE from createView and leaves no gap.
                if(activity is MainActivity) {
                    mContentDesc.visibility = View.VISIBLE
                    mContentDesc.setText(R.string.setting_mobile_desc)
                }

                // Only this page pads the scroll area 16dp at the top; dip here is Anko's View
                // extension converting through the view's resources.
                mScrollLayout.setPadding(0, mScrollLayout.dip(16), 0, 0)

                mInput1.setTitleText(R.string.sign_phone)
                mInput1.setDescText(R.string.sign_findemail_input_desc)
                mInput1.setHintText(R.string.sign_findemail_input_hint)
                mInput1.setButtonText(R.string.sign_phone_button)
                // TYPE_CLASS_NUMBER brings up a numeric keyboard for the phone number.
                mInput1.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_CLASS_NUMBER)
                mInput1.visibility = View.VISIBLE

                mInput2.setTitleText(R.string.sign_phone_validation)
                mInput2.setInputMode(InputEditText.InputMode.CODE)
                mInput2.setDescText(R.string.sign_findpassword_code_desc)
                mInput2.visibility = View.VISIBLE
            }

            // 아이디 찾기 결과
            SignFragment.SignType.FIND_ID_SUCCESS -> {
                mPrevButton.visibility = View.VISIBLE
                mCancelButton.visibility = View.INVISIBLE
                mNextButton.visibility = View.GONE
                mNextBarButton.setText(R.string.sign_findid_in_mobile)
                mNextBarButton.visibility = View.VISIBLE

                mTitleText.setText(R.string.sign_login_find_id)
                mTitleText.visibility = View.VISIBLE
                mTitleImage.visibility = View.GONE

                mGuideButton.visibility = View.GONE
                mContentTitle.visibility = View.GONE
                mContentDesc.visibility = View.VISIBLE
                // The double-bang requires the view model to hold a name before this page is
                // built, otherwise it throws NullPointerException.
                val name = viewModel.mName.value!!
                val builder = SpannableStringBuilder()
                val descStr = activity.getString(R.string.sign_findid_success_desc, name)
                builder.append(descStr)
                // Bolds the first name.length characters, which matches the name only if the
                // formatted text starts with it; for a name of 3 characters, 0 to 3 is bold. The
                // fixed 68 to 78 range counts from the start of the formatted text, so a longer or
                // shorter name shifts which characters it covers.
                builder.setSpan(StyleSpan(Typeface.BOLD), 0, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(StyleSpan(Typeface.BOLD), 68, 78, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(ForegroundColorSpan(Color.rgb(100, 174, 255)), 68, 78, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                mContentDesc.text = builder
                mContentDescDivider.visibility = View.VISIBLE

                // Joins the ids with newlines between them: ids a, b and c give "a\nb\nc", one id
                // gives just that id, and an empty list leaves an empty string.
                var idString = ""
                // Also needs the account id list set beforehand, or the double-bang throws.
                val accountIds = viewModel.mAccountIds.value!!
                for (idx in accountIds.indices) {
                    if (idx > 0)
                        idString += "\n"

                    idString += accountIds[idx]
                }

                mFindIdList.text = idString
                mFindIdList.visibility = View.VISIBLE

                // The result page hides both inputs, so only the description, the divider and the
                // id list remain.
                mInput1.visibility = View.GONE
                mInput2.visibility = View.GONE
            }

            // 아이디 찾기 -> 전화번호 입력
            SignFragment.SignType.FIND_ID_SEND -> {
                mPrevButton.visibility = View.VISIBLE
                mCancelButton.visibility = View.INVISIBLE
                mNextButton.visibility = View.GONE
                mNextBarButton.setText(R.string.sign_findid_send_mobile)
                mNextBarButton.visibility = View.VISIBLE

                mTitleText.setText(R.string.sign_login_find_id)
                mTitleText.visibility = View.VISIBLE
                mTitleImage.visibility = View.GONE

                mGuideButton.visibility = View.GONE
                mContentTitle.visibility = View.GONE
                mContentDesc.visibility = View.VISIBLE
                // The bold typeface stays on this view for the rest of its life, since no other
                // branch resets it.
                mContentDesc.typeface = BaseUtil.boldTypeface
                mContentDesc.setText(R.string.sign_findemail_input_desc)

                mInput1.setTitleText(R.string.sign_phone)
                mInput1.setDescText(R.string.sign_findemail_input_desc)
                mInput1.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_CLASS_NUMBER)
                // Only this page shows the 120dp spacer, which pushes the bar button further down
                // below the single phone input.
                mButtonSpace.visibility = View.VISIBLE
                mInput1.visibility = View.VISIBLE
                mInput2.visibility = View.GONE
            }

            else -> {}
        }
    }

    /**
     * Swaps the arrow for the spinner and turns off clicks and typing. setOnClickListener makes a
     * view clickable again, so attaching a listener while loading undoes the lock for that view.
     */
    fun showLoading() {
        mNextImage.visibility =View.GONE
        mNextProgress.visibility =View.VISIBLE

        mPrevButton.isClickable = false
        mCancelButton.isClickable = false
        mFindIdButton.isClickable = false
        mFindPasswordButton.isClickable = false
        mNextButton.isClickable = false
        mInput1.setInputEnable(false)
        mInput2.setInputEnable(false)
    }

    /**
     * Reverses showLoading by setting every listed control clickable, whatever its state was
     * before; controls that are GONE on the current page ignore taps anyway, and calling this
     * without a prior showLoading changes nothing visible.
     */
    fun hideLoading() {
        mNextImage.visibility =View.VISIBLE
        mNextProgress.visibility =View.GONE

        mPrevButton.isClickable = true
        mCancelButton.isClickable = true
        mFindIdButton.isClickable = true
        mFindPasswordButton.isClickable = true
        mNextButton.isClickable = true
        mInput1.setInputEnable(true)
        mInput2.setInputEnable(true)
    }
}
