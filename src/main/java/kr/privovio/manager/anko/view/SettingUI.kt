/*
 * Builds a settings screen with Anko from three panels stacked in one frame: a main menu, a user
 * submenu and a help submenu. Both submenus start hidden. Tapping the user or help row slides the
 * main menu off to the left and slides the submenu in from the right. backButtonClick reverses
 * that, or passes the press to the activity when no submenu is visible. The enter and exit
 * transitions share the isAnimation flag, so a second transition is ignored until the running
 * one's final end action clears it. The view fields are lateinit and are only assigned inside
 * createView, so they must not be read before it runs.
 */
package kr.privovio.manager.anko.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import kr.privovio.manager.App
import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * The activity is used for two things: back-press delegation and the dip conversions in
 * prevButtonAnimation.
 */
class SettingUI(val activity: Activity) : AnkoComponent<Context> {
    /**
     * Returns the root vertical layout. Assigning the lateinit fields is a side effect of building
     * each child, so every field is set once this returns.
     */
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        verticalLayout {
            backgroundColor = Color.WHITE

            // A frame draws its three panels on top of each other in the same area. The main menu
            // is added last, so it draws above the two submenus. The submenus start GONE, so at
            // first only the main menu takes space.
            frameLayout {
                // menuEnterAnimation makes this user submenu VISIBLE, and the end action of
                // menuExitAnimation sets it back to GONE.
                mUserLayout = verticalLayout {
                    visibility = View.GONE

                    frameLayout {
                        // Because the user submenu is VISIBLE whenever this arrow can be tapped,
                        // backButtonClick takes its first branch and slides this panel out.
                        mUserLayoutBack = imageView(R.drawable.left) {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            setPadding(dip(5), dip(5), dip(5), dip(5))
                            setOnClickListener { backButtonClick() }
                        }.lparams(dip(34), dip(34)) {
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        textView(R.string.setting_user_title) {
                            textSize = 18f
                            setTypeface(BaseUtil.getBoldTypeface())
                            setTextColor(Color.rgb(0x1a, 0x1a, 0x1a))
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER
                        }
                    }.lparams(matchParent, dip(40)) {
                        leftMargin = dip(11)
                        rightMargin = dip(16)
                        bottomMargin = dip(24)
                    }

                    // No click listener is set on this row here. It is kept in a public field,
                    // like the other unwired rows, so that code outside this class can reach the
                    // row view.
                    mAccount = verticalLayout {
                        // Rows have 0 top padding and 16dp bottom padding, so each row's spacing
                        // sits below its divider.
                        setPadding(dip(26), 0, dip(13), dip(16))

                        linearLayout {
                            textView(R.string.setting_profile_title) {
                                textSize = 16f
                                setTextColor(Color.rgb(0x4e, 0x4e, 0x4e))
                            }.lparams(0, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                            }

                            imageView(R.drawable.right) {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(24), dip(24)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                        }.lparams(matchParent, dip(40)) {
                        }

                        // A 1dp light grey divider closes the row. The Float overload of dip is
                        // used, so the height is rounded from 1f times density.
                        view {
                            setBackgroundColor(Color.rgb(0xeb, 0xeb, 0xeb))
                        }.lparams(matchParent, dip(1f))
                    }

                    mMobile = verticalLayout {
                        setPadding(dip(26), 0, dip(13), dip(16))

                        linearLayout {
                            textView(R.string.setting_mobile_title) {
                                textSize = 16f
                                setTextColor(Color.rgb(0x4e, 0x4e, 0x4e))
                            }.lparams(0, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                            }

                            imageView(R.drawable.right) {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(24), dip(24)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                        }.lparams(matchParent, dip(40)) {
                        }

                        view {
                            setBackgroundColor(Color.rgb(0xeb, 0xeb, 0xeb))
                        }.lparams(matchParent, dip(1f))
                    }

                    mPassword = verticalLayout {
                        setPadding(dip(26), 0, dip(13), dip(16))

                        linearLayout {
                            textView(R.string.setting_password_title) {
                                textSize = 16f
                                setTextColor(Color.rgb(0x4e, 0x4e, 0x4e))
                            }.lparams(0, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                            }

                            imageView(R.drawable.right) {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(24), dip(24)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                        }.lparams(matchParent, dip(40)) {
                        }

                        view {
                            setBackgroundColor(Color.rgb(0xeb, 0xeb, 0xeb))
                        }.lparams(matchParent, dip(1f))
                    }
                }

                // The help submenu mirrors the user submenu: same header, same row layout, same
                // GONE start state. menuEnterAnimation and menuExitAnimation switch it in exactly
                // the same way.
                mHelpLayout = verticalLayout {
                    visibility = View.GONE

                    frameLayout {
                        // This back arrow also goes through backButtonClick. The user submenu is
                        // checked first there, but it is GONE while the help submenu shows, so the
                        // help branch runs.
                        mHelpLayoutBack = imageView(R.drawable.left) {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            setPadding(dip(5), dip(5), dip(5), dip(5))
                            setOnClickListener { backButtonClick() }
                        }.lparams(dip(34), dip(34)) {
                            gravity = Gravity.CENTER_VERTICAL
                        }

                        textView(R.string.setting_help_title) {
                            textSize = 18f
                            setTypeface(BaseUtil.getBoldTypeface())
                            setTextColor(Color.rgb(0x1a, 0x1a, 0x1a))
                        }.lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER
                        }
                    }.lparams(matchParent, dip(40)) {
                        leftMargin = dip(11)
                        rightMargin = dip(16)
                        bottomMargin = dip(24)
                    }

                    // The feedback, terms and privacy rows get no listeners here; each is exposed
                    // only as a public field.
                    mFeedback = verticalLayout {
                        setPadding(dip(26), 0, dip(13), dip(16))

                        linearLayout {
                            textView(R.string.setting_feedback_title) {
                                textSize = 16f
                                setTextColor(Color.rgb(0x4e, 0x4e, 0x4e))
                            }.lparams(0, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                            }

                            imageView(R.drawable.right) {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(24), dip(24)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                        }.lparams(matchParent, dip(40)) {
                        }

                        view {
                            setBackgroundColor(Color.rgb(0xeb, 0xeb, 0xeb))
                        }.lparams(matchParent, dip(1f))
                    }

                    mTerm = verticalLayout {
                        setPadding(dip(26), 0, dip(13), dip(16))

                        linearLayout {
                            textView(R.string.setting_terms_title) {
                                textSize = 16f
                                setTextColor(Color.rgb(0x4e, 0x4e, 0x4e))
                            }.lparams(0, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                            }

                            imageView(R.drawable.right) {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(24), dip(24)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                        }.lparams(matchParent, dip(40)) {
                        }

                        view {
                            setBackgroundColor(Color.rgb(0xeb, 0xeb, 0xeb))
                        }.lparams(matchParent, dip(1f))
                    }

                    mPrivacy = verticalLayout {
                        setPadding(dip(26), 0, dip(13), dip(16))

                        linearLayout {
                            textView(R.string.setting_privacy_title) {
                                textSize = 16f
                                setTextColor(Color.rgb(0x4e, 0x4e, 0x4e))
                            }.lparams(0, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                            }

                            imageView(R.drawable.right) {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(24), dip(24)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                        }.lparams(matchParent, dip(40)) {
                        }

                        view {
                            setBackgroundColor(Color.rgb(0xeb, 0xeb, 0xeb))
                        }.lparams(matchParent, dip(1f))
                    }
                }

                // The main menu stays VISIBLE with zero translation until a submenu enters. After
                // that its translationX is driven by the enter and exit animations.
                mMainLayout = verticalLayout {
                    textView(R.string.nav_setting) {
                        textSize = 18f
                        setTextColor(Color.rgb(0x1a, 0x1a, 0x1a))
                        gravity = Gravity.CENTER_VERTICAL
                        setTypeface(BaseUtil.getBoldTypeface())
                    }.lparams(matchParent, dip(40)) {
                        leftMargin = dip(16)
                    }

                    linearLayout {
                        verticalLayout {
                            // No text is set here. The name has height 0 with weight 1 below a
                            // 16dp top margin, so it takes the upper part of the 80dp row. The
                            // phone line has wrap height with a 16dp bottom margin, so it stays at
                            // the bottom.
                            mProfileName = textView {
                                textSize = 18f
                                setTextColor(Color.rgb(0x34, 0x34, 0x34))
                                setTypeface(BaseUtil.getBoldTypeface())
                            }.lparams(wrapContent, 0) {
                                topMargin = dip(16)
                                weight = 1f
                            }

                            mProfilePhone = textView {
                                textSize = 14f
                                setTextColor(Color.rgb(0x64, 0x64, 0x64))
                            }.lparams(wrapContent, wrapContent) {
                                bottomMargin = dip(16)
                            }
                        }.lparams(0, matchParent) {
                            weight = 1f
                        }

                        mProfileImage = imageView {
                            // The initial image is set through BaseUtil.setProfileImage with a
                            // null third argument while the view is being built. The field is
                            // public, so the image can be replaced after creation.
                            BaseUtil.setProfileImage(context, this, null)
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                        }.lparams(dip(48), dip(48)) {
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }.lparams(matchParent, dip(80)) {
                        leftMargin = dip(24)
                        rightMargin = dip(24)
                    }.apply {
                        mProfile = this
                    }
                    view {
                        setBackgroundColor(Color.rgb(0xeb, 0xeb, 0xeb))
                    }.lparams(matchParent, dip(1f))

                    // This first menu row uses a 16dp top padding, unlike the others, because it
                    // follows the profile divider directly. Tapping anywhere in it starts the
                    // slide to the user submenu.
                    verticalLayout {
                        setPadding(dip(26), dip(16), dip(13), dip(16))
                        setOnClickListener { menuEnterAnimation(mUserLayout) }

                        linearLayout {
                            textView(R.string.setting_user_title) {
                                textSize = 16f
                                setTextColor(Color.rgb(0x4e, 0x4e, 0x4e))
                            }.lparams(0, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                            }

                            imageView(R.drawable.right) {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(24), dip(24)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                        }.lparams(matchParent, dip(40)) {
                        }

                        view {
                            setBackgroundColor(Color.rgb(0xeb, 0xeb, 0xeb))
                        }.lparams(matchParent, dip(1f))
                    }

                    // The accounts row has no listener here. apply stores the row into mAccounts
                    // after its layout params are set.
                    verticalLayout {
                        setPadding(dip(26), 0, dip(13), dip(16))

                        linearLayout {
                            textView(R.string.setting_accounts_title) {
                                textSize = 16f
                                setTextColor(Color.rgb(0x4e, 0x4e, 0x4e))
                            }.lparams(0, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                            }

                            imageView(R.drawable.right) {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(24), dip(24)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                        }.lparams(matchParent, dip(40)) {
                        }

                        view {
                            setBackgroundColor(Color.rgb(0xeb, 0xeb, 0xeb))
                        }.lparams(matchParent, dip(1f))
                    }.apply {
                        mAccounts = this
                    }


                    // The notification row follows the same pattern: it is built without a
                    // listener and stored as mNotification.
                    verticalLayout {
                        setPadding(dip(26), 0, dip(13), dip(16))

                        linearLayout {
                            textView(R.string.setting_noti_title) {
                                textSize = 16f
                                setTextColor(Color.rgb(0x4e, 0x4e, 0x4e))
                            }.lparams(0, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                            }

                            imageView(R.drawable.right) {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(24), dip(24)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                        }.lparams(matchParent, dip(40)) {
                        }

                        view {
                            setBackgroundColor(Color.rgb(0xeb, 0xeb, 0xeb))
                        }.lparams(matchParent, dip(1f))
                    }.apply {
                        mNotification = this
                    }

                    // Tapping this row slides in the help submenu. The call is ignored while
                    // another transition is still running.
                    verticalLayout {
                        setPadding(dip(26), 0, dip(13), dip(16))
                        setOnClickListener { menuEnterAnimation(mHelpLayout) }

                        linearLayout {
                            textView(R.string.setting_help_title) {
                                textSize = 16f
                                setTextColor(Color.rgb(0x4e, 0x4e, 0x4e))
                            }.lparams(0, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                            }

                            imageView(R.drawable.right) {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(24), dip(24)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                        }.lparams(matchParent, dip(40)) {
                        }

                        view {
                            setBackgroundColor(Color.rgb(0xeb, 0xeb, 0xeb))
                        }.lparams(matchParent, dip(1f))
                    }

                    verticalLayout {
                        setPadding(dip(26), 0, dip(13), dip(16))
                        // The app mode is read once, when the view is built. The row is VISIBLE
                        // only when isQa is true and GONE otherwise, so a change of mode
                        // afterwards does not affect this row until the view is rebuilt.
                        val appMode = App.getAppMode(context)
                        if (appMode.isQa) {
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }

                        linearLayout {
                            textView(R.string.setting_dev_title) {
                                textSize = 16f
                                setTextColor(Color.rgb(0x4e, 0x4e, 0x4e))
                            }.lparams(0, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                            }

                            imageView(R.drawable.right) {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(24), dip(24)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                        }.lparams(matchParent, dip(40)) {
                        }

                        view {
                            setBackgroundColor(Color.rgb(0xeb, 0xeb, 0xeb))
                        }.lparams(matchParent, dip(1f))
                    }.apply {
                        mDev = this
                    }

                    // The logout row is built like the others and kept as mLogout.
                    verticalLayout {
                        setPadding(dip(26), 0, dip(13), dip(16))

                        linearLayout {
                            textView(R.string.setting_logout_title) {
                                textSize = 16f
                                setTextColor(Color.rgb(0x4e, 0x4e, 0x4e))
                            }.lparams(0, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                weight = 1f
                            }

                            imageView(R.drawable.right) {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }.lparams(dip(24), dip(24)) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(16)
                            }
                        }.lparams(matchParent, dip(40)) {
                        }

                        view {
                            setBackgroundColor(Color.rgb(0xeb, 0xeb, 0xeb))
                        }.lparams(matchParent, dip(1f))
                    }.apply {
                        mLogout = this
                    }
                }
            }

            // The version text sits outside the frame, so the outer vertical layout places it
            // below all three panels.
            textView {
                var versionName: String? = null
                // If getPackageInfo throws, for example with the platform's NameNotFoundException,
                // the stack trace is printed and versionName stays null. The text is then hidden.
                try {
                    versionName = context.applicationContext.packageManager.getPackageInfo(context.applicationContext.packageName, 0).versionName
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // A missing or empty version name hides the label entirely. The text below is
                // assigned in either case.
                if (versionName != null && versionName.isNotEmpty()) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }

                text = "v" + versionName
                textSize = 12f
                setTextColor(Color.rgb(0x34, 0x3A, 0x40))
                // The 0.3 alpha dims the dark grey text into a faint footer.
                alpha = 0.3f
            }.lparams(wrapContent, wrapContent) {
                leftMargin = dip(26)
            }.apply {
                mVersion = this
            }
        }
    }

    /**
     * Set to true at the start of either transition. It is cleared only in the end action of that
     * transition's last animation, so calls in between return at once. For example, a second tap
     * during the 300ms slide is dropped.
     */
    private var isAnimation = false

    /**
     * The main menu is public and lateinit. Its visibility and translationX are changed by both
     * transition methods.
     */
    lateinit var mMainLayout: View
    private lateinit var mUserLayout: View
    private lateinit var mHelpLayout: View
    /**
     * The version label is hidden when a submenu finishes entering and shown again when the main
     * menu finishes returning.
     */
    private lateinit var mVersion: View

    lateinit var mProfileImage: ImageView
    lateinit var mProfileName: TextView
    lateinit var mProfilePhone: TextView

    lateinit var mAccount: View
    lateinit var mAccounts: View
    lateinit var mMobile: View
    lateinit var mPassword: View
    lateinit var mNotification: View
    lateinit var mDev: View
    lateinit var mLogout: View
    lateinit var mFeedback: View
    lateinit var mTerm: View
    lateinit var mPrivacy: View
    /**
     * These back arrows are held only so prevButtonAnimation can fade them in when their submenu
     * enters.
     */
    private lateinit var mUserLayoutBack: View
    private lateinit var mHelpLayoutBack: View
    lateinit var mProfile: View

    /**
     * The checks run in a fixed order: user submenu, then help submenu, then the activity's own
     * back handling. During a transition both the main menu and a submenu are VISIBLE, so this
     * picks the submenu. The exit call then returns early because isAnimation is still true.
     */
    fun backButtonClick() {
        if (mUserLayout.visibility == View.VISIBLE) {
            menuExitAnimation(mUserLayout)
        } else if (mHelpLayout.visibility == View.VISIBLE) {
            menuExitAnimation(mHelpLayout)
        } else {
            activity.onBackPressed()
        }
    }

    /**
     * The arrow is set invisible and shifted 5dp to the right. After a 400ms delay it fades in
     * over 200ms and moves left by the same 5dp, ending at zero translation. On a density-2
     * screen, dip(5) is 10px, so translationX goes from 10 to 0 between 400ms and 600ms, after the
     * 300ms slide has finished.
     */
    private fun prevButtonAnimation(prev: View) {
        prev.alpha = 0f
        prev.translationX = activity.dip(5).toFloat()

        val set: ViewPropertyAnimator = prev.animate()
        set.duration = 200
        set.startDelay = 400
        set.alpha(1f)
        set.translationXBy(-activity.dip(5).toFloat())
        set.setInterpolator(AccelerateInterpolator())
        set.start()
    }

    @Synchronized
    private fun menuEnterAnimation(enterView: View) {
        if (isAnimation) {
            return
        }

        isAnimation = true

        val mainMenuAnimation = mMainLayout.animate()
        mainMenuAnimation.duration = 300
        // translationXBy is relative to the current offset. With a measured width of 1080px, the
        // main menu moves from 0 to -1080 over 300ms and ends fully off-screen to the left.
        mainMenuAnimation.translationXBy(-mMainLayout.measuredWidth.toFloat())
        mainMenuAnimation.setInterpolator(DecelerateInterpolator())
        mainMenuAnimation.start()

        // The submenu was GONE, so its measuredWidth may still be 0. Setting it VISIBLE requests a
        // layout, and reading the width inside post defers that read until after this call has
        // returned.
        enterView.visibility = View.VISIBLE
        enterView.post {
            if (enterView == mUserLayout) {
                prevButtonAnimation(mUserLayoutBack)
            } else if (enterView == mHelpLayout) {
                prevButtonAnimation(mHelpLayoutBack)
            }

            // This places the submenu one full width to the right before sliding it back by that
            // width. With a width of 1080px it travels from 1080 to 0, in step with the main menu
            // leaving.
            enterView.translationX = enterView.measuredWidth.toFloat()

            val enterAnimation = enterView.animate()
            enterAnimation.duration = 300
            enterAnimation.translationXBy(-enterView.measuredWidth.toFloat())
            enterAnimation.setInterpolator(DecelerateInterpolator())
            // The main menu and version label are hidden only after the submenu has arrived, so
            // both remain drawn during the slide. The main menu keeps its negative translationX
            // while GONE, and menuExitAnimation resets it.
            enterAnimation.withEndAction {
                mMainLayout.visibility = View.GONE
                mVersion.visibility = View.GONE
                isAnimation = false
            }
            enterAnimation.start()
        }
    }

    @Synchronized
    private fun menuExitAnimation(exitView: View) {
        if (isAnimation) {
            return
        }

        isAnimation = true

        // The submenu slides right by its own width, for example 0 to 1080px. It stays VISIBLE
        // until the main menu's end action hides it, so both move together for 300ms.
        val exitAnimation = exitView.animate()
        exitAnimation.duration = 300
        exitAnimation.translationXBy(exitView.measuredWidth.toFloat())
        exitAnimation.setInterpolator(DecelerateInterpolator())
        exitAnimation.start()

        // The main menu is GONE at this point. It is made VISIBLE, and its width is read in a
        // posted block for the same reason as in menuEnterAnimation.
        mMainLayout.visibility = View.VISIBLE
        mMainLayout.post {
            // The main menu is placed one full width to the left regardless of its previous
            // offset, then slid right by that width to end at zero. With a width of 1080px it
            // travels from -1080 to 0.
            mMainLayout.translationX = -mMainLayout.measuredWidth.toFloat()

            val mainMenuAnimation = mMainLayout.animate()
            mainMenuAnimation.duration = 300
            mainMenuAnimation.translationXBy(mMainLayout.measuredWidth.toFloat())
            mainMenuAnimation.setInterpolator(DecelerateInterpolator())
            // The exiting submenu is hidden and the version label restored only when the main menu
            // is fully back. The submenu keeps its positive translationX until the next enter
            // resets it.
            mainMenuAnimation.withEndAction {
                exitView.visibility = View.GONE
                mVersion.visibility = View.VISIBLE
                isAnimation = false
            }
            mainMenuAnimation.start()
        }
    }
}
