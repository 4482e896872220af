/*
 * Builds a guide overlay that stacks a static copy of one app screen under a dimmed ViewPager, a
 * row of page dots and a hidden close button, then fills that screen with fixed sample data.
 * createView must run first, because it assigns mContent, mViewPager, mClose and stroke and
 * creates one dot per page of the chosen guide. setContent then builds the screen for the guide
 * type into mContent and fills it with sample values. setGuide restyles that same screen for each
 * pager position, and selectIndicator moves the filled dot. The four screen builders are kept as
 * fields so setGuide can reach the views that setContent created.
 */
package kr.privovio.manager.anko.custom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kr.privovio.manager.R
import kr.privovio.manager.adapter.EventAdapter
import kr.privovio.manager.adapter.GuidePagerAdapter
import kr.privovio.manager.adapter.UserTicketAdapter
import kr.privovio.manager.anko.view.HomeUI
import kr.privovio.manager.anko.view.LectureCountUI
import kr.privovio.manager.anko.view.LectureUserUI
import kr.privovio.manager.anko.view.PrivateLectureUI
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.data.StudioType
import kr.privovio.manager.data.TicketInfo
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.util.BaseUtil

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * Keeps one guide type for its whole life; that type sets how many dots createView draws and which
 * branch setGuide takes.
 */
class GuideDialogUI(val ctx: Context, val type: GuidePagerAdapter.Guide) : AnkoComponent<Context> {

    /**
     * Assigned only inside createView, so reading it before that throws
     * UninitializedPropertyAccessException; it sits above the sample screen and below the dots and
     * close button.
     */
    lateinit var mViewPager: ViewPager
    /**
     * Filled by createView with one dot per page, in page order, so index i matches pager position
     * i in selectIndicator; nothing clears it, so a second createView call appends a second set.
     */
    var mIndicators = ArrayList<ImageView>()

    /**
     * Empty frame that receives the screen built by setContent; each setContent call adds another
     * child rather than replacing the previous one.
     */
    private lateinit var mContent: FrameLayout
    /**
     * Starts out GONE in createView, and nothing in this class makes it visible, so showing it is
     * up to whoever holds this object.
     */
    lateinit var mClose: View

    /**
     * All four screen builders are created up front, but setContent calls createView only on the
     * one matching the guide type; setGuide reads views from that same instance, so it depends on
     * setContent having run first.
     */
    private val mMain = HomeUI()
    private val mCreateMain = PrivateLectureUI()
    private val mLectureCount = LectureCountUI()
    private val mLectureUser = LectureUserUI()
    /**
     * Outline width for the dots in pixels, taken from 1dip in createView; it stays null until
     * then, and selectIndicator falls back to 0.
     */
    private var stroke: Int? = null

    /**
     * Children are added bottom to top in a FrameLayout: content screen, dimming pager, dot row,
     * close button. Later children draw over earlier ones and get touches first where they
     * overlap.
     */
    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        frameLayout {
            setBackgroundColor(Color.rgb(245, 246, 247))
            // Stored so selectIndicator can redraw outlines at the same pixel width without
            // needing a context.
            stroke = context.dip(1)
            // Left empty here; setContent adds the guide screen into it later.
            mContent = frameLayout {
            }.lparams(
                width = matchParent,
                height = matchParent
            )
            // Full size and added after mContent, so the guide pages cover the whole sample
            // screen.
            mViewPager = ankoView({ ViewPager(it) }, theme = 0) {
                // Black with alpha 150 out of 255 dims the sample screen underneath while leaving
                // it visible through the pager.
                setBackgroundColor(Color.argb(150, 0, 0, 0))
            }.lparams(width = matchParent, height = matchParent)
            linearLayout {
                // Creates one dot per guide page. For an empty page list the range 0..-1 is empty
                // and no dots are drawn; with three pages, dots 0, 1 and 2 are created and dot 0
                // starts filled.
                for (i in 0..type.pages.size-1) {
                    mIndicators.add(imageView {
                        // Each dot gets its own GradientDrawable, so restyling one dot never
                        // changes another.
                        setImageDrawable(GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            // The starting state matches position 0: the first dot is a filled
                            // oval and the rest are outlined ovals, the same two looks that
                            // selectIndicator produces later.
                            if (i == 0) {
                                setColor(Color.rgb(255, 203, 31))
                            } else {
                                setStroke(context.dip(1), Color.rgb(255, 203, 31))
                            }
                        })
                    }.lparams(
                        width = context.dip(12),
                        height = context.dip(12)
                    ){
                        // Every dot, the last one included, gets this right margin, so the
                        // centered row sits slightly left of true center.
                        rightMargin = context.dip(6)
                    })
                }
            }.lparams (
                width = wrapContent,
                height = wrapContent
            ) {
                // Anchors the dot row at the bottom center, drawn over the pager.
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                bottomMargin = context.dip(35)
            }
            // Added last so it lies over the pager; it has no vertical gravity, so it sits at the
            // top of the end side.
            mClose = imageView {
                visibility = View.GONE
                // CENTER_INSIDE only shrinks the image when it is larger than the 50dip box and
                // never enlarges it.
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setImageResource(R.drawable.guide_close)
            }.lparams(
                width = context.dip(50),
                height = context.dip(50)
            ) {
                // The 15dip right margin keeps the button off the edge on the side it is pinned
                // to.
                rightMargin = context.dip(15)
                gravity = Gravity.END
            }
        }
    }

    /**
     * Redraws every dot with a new drawable: the dot at position is filled and all others are
     * outlined. With three dots and position 1, dot 1 is filled and dots 0 and 2 are outlined. A
     * position outside 0 until size leaves every dot outlined, and an empty list changes nothing.
     */
    fun selectIndicator(position: Int) {
        if (mIndicators.size > 0) {
            for (i in 0..mIndicators.size - 1) {
                if (i == position) {
                    mIndicators.get(i).setImageDrawable(GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(Color.rgb(255, 203, 31))
                    })
                } else {
                    mIndicators.get(i).setImageDrawable(GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        // Uses the width stored by createView, or 0 when createView has not set
                        // it.
                        setStroke(stroke ?: 0, Color.rgb(255, 203, 31))
                    })
                }
            }
        }
    }

    /**
     * Builds the screen for the given type into mContent and fills it with sample values. It
     * switches on its own type argument, while setGuide switches on the constructor's type, so
     * both must name the same guide for setGuide to find the views built here. Types with no
     * branch leave mContent empty.
     */
    fun setContent(ctx: Context, type: GuidePagerAdapter.Guide) {
        // Fixed date shown in the guide screens
        val calendar = Calendar.getInstance().apply {
            set(Calendar.YEAR, 2019)
            set(Calendar.MONTH, 1)
            set(Calendar.DAY_OF_MONTH, 19)
            set(Calendar.HOUR_OF_DAY, 11)
            set(Calendar.MINUTE, 30)
        }
        // java.util.Calendar counts months from zero, so the MONTH value set above is one less
        // than the month number used by the library calendar objects and the title below.
        when (type) {
            // Home guide: builds the home screen, sets its title and studio name, marks several
            // days on the calendar, fills the event list and shows the guide-only bottom
            // navigation.
            GuidePagerAdapter.Guide.MAIN -> {
                // The screen view is built and attached before any of its fields are written
                // below.
                mContent.addView(mMain.createView(AnkoContext.create(ctx)))
                // Fills the calendar_title format string with a year and a one-based month number.
                mMain.mCalendarTitle.text = String.format(ctx.getString(R.string.calendar_title), 2019, 2)
                mMain.mStudioName.text = "새봄 센터"
                // Moves the calendar to the fixed time built above, so the view opens on the same
                // month as the title.
                mMain.mCalendar.updateCurrentDate(calendar.time)
                // Selects one day inside that same month.
                mMain.mCalendar.setSelectedCalendar(com.haibin.calendarview.Calendar().apply {
                    year = 2019
                    month = 2
                    day = 11
                })
                // Marked days keyed by each item's string form, passed to the calendar in a single
                // call.
                val map = HashMap<String, com.haibin.calendarview.Calendar>()
                // Each entry has the form month-day; splitting on '-' gives the month from the
                // first part and the day from the second, and both parts parse with toInt.
                for (calendarDate in listOf("1-31", "2-6", "2-8", "2-11", "2-19")) {
                    val calendarItem = com.haibin.calendarview.Calendar().apply {
                        year = 2019
                        month = calendarDate.split("-")[0].toInt()
                        day = calendarDate.split("-")[1].toInt()
                        // The scheme is the item's own string form, which is also the string used
                        // as its map key below.
                        scheme = this.toString()
                    }
                    map[calendarItem.toString()] = calendarItem
                }
                mMain.mCalendar.setSchemeDate(map)
                // The adapter gets the fixed time and an account id before it receives any items;
                // the cast after the event list relies on this assignment.
                mMain.mList.adapter = EventAdapter(ctx).apply {
                    setCustomDate(calendar.time)
                    setAccountId(2)
                }
                // Five sample events: the first two are Private and the last three are Group,
                // listed in start-time order, so the list reads from top to bottom through the
                // day.
                val events = ArrayList<EventInfo>().apply {
                    add(EventInfo(
                        1, 1, 1,
                        "한지우", "최다온", null,
                        BaseUtil.getDateTime("2019-02-19 10:00:00"),
                        BaseUtil.getDateTime("2019-02-19 10:50:00"),
                        1, 0, 0, 0, 1,
                        "", null, null, null, null, null,
                        EventInfo.Type.Private, null, null, null))
                    add(EventInfo(
                        2, 2, 2,
                        "한지우", "정하람 외 2", null,
                        BaseUtil.getDateTime("2019-02-19 11:00:00"),
                        BaseUtil.getDateTime("2019-02-19 11:50:00"),
                        3, 0, 0, 0, 3,
                        "", null, null, null, null, null,
                        EventInfo.Type.Private, null, null, null))
                    add(EventInfo(
                        3, 3, 2,
                        "한지우", "리포 필라테스", null,
                        BaseUtil.getDateTime("2019-02-19 18:00:00"),
                        BaseUtil.getDateTime("2019-02-19 18:50:00"),
                        6, 0, 0, 0, 6,
                        "", null, null, null, null, null,
                        EventInfo.Type.Group, null, null, null))
                    add(EventInfo(
                        4, 4, 1,
                        "한지우", "자이로토닉 필라테스", null,
                        BaseUtil.getDateTime("2019-02-19 19:30:00"),
                        BaseUtil.getDateTime("2019-02-19 20:20:00"),
                        6, 0, 0, 0, 2,
                        "", null, null, null, null, null,
                        EventInfo.Type.Group, null, null, null))
                    add(EventInfo(
                        5, 5, 1,
                        "한지우", "소도 필라테스", null,
                        BaseUtil.getDateTime("2019-02-19 21:00:00"),
                        BaseUtil.getDateTime("2019-02-19 21:50:00"),
                        6, 0, 0, 0, 6,
                        "", null, null, null, null, null,
                        EventInfo.Type.Group, null, null, null))
                }
                (mMain.mList.adapter as EventAdapter).updateListItems(events)

                // The bottom navigation exists for the guide only and is shown on the sample home
                // screen.
                mMain.mGuideNavigation.visibility = View.VISIBLE
                val home = AHBottomNavigationItem(ctx.getString(R.string.nav_home), R.drawable.home)
                val notification = AHBottomNavigationItem(ctx.getString(R.string.nav_notification), R.drawable.notification)
                val client = AHBottomNavigationItem(ctx.getString(R.string.nav_client), R.drawable.client)
                val setting = AHBottomNavigationItem(ctx.getString(R.string.nav_setting), R.drawable.setting)

                // Sets text size, accent and inactive colors, always-visible titles and the badge
                // color before the items are added.
                mMain.mGuideNavigation.apply {
                    visibility = View.VISIBLE
                    setTitleTextSizeInSp(12f, 12f)
                    setAccentColor(Color.rgb(100, 174, 255))
                    setInactiveColor(Color.argb(178, 52, 58, 64))
                    titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW
                    setNotificationBackgroundColor(Color.parseColor("#F63D2B"))
                    // Tabs appear in the order they are added: home, notification, client,
                    // setting.
                    addItem(home)
                    addItem(notification)
                    addItem(client)
                    addItem(setting)
                }
            }
            // Lesson-creation guide: hides the manager button, selects one day in single-select
            // mode and fills the date, title and time fields.
            GuidePagerAdapter.Guide.CREATE_MAIN -> {
                mContent.addView(mCreateMain.createView(AnkoContext.create(ctx)))
                mCreateMain.mManagerButton.visibility = View.GONE
                mCreateMain.mCalendar.updateCurrentDate(calendar.time)
                // Switches to single-select before the selection below, so the calendar keeps only
                // one chosen day.
                mCreateMain.mCalendar.setSelectSingleMode()
                mCreateMain.mCalendar.setSelectedCalendar(com.haibin.calendarview.Calendar().apply {
                    year = 2019
                    month = 2
                    day = 19
                })
                // Text fields and picker hours are set separately. Keep the picker hours equal to
                // the hours written into mStartTime and mEndTime so the text and the pickers
                // agree.
                mCreateMain.mDate.text = "2019-02-19"
                mCreateMain.mCalendarTitle.text = "2019년 2월"
                mCreateMain.mStartTime.text = "13:00"
                mCreateMain.mEndTime.text = "14:00"
                mCreateMain.mStartPicker.currentHour = 13
                mCreateMain.mEndPicker.currentHour = 14
            }
            // Count guide: builds the count screen and passes that screen's own triple button to
            // setCount.
            GuidePagerAdapter.Guide.CREATE_COUNT -> {
                mContent.addView(mLectureCount.createView(AnkoContext.create(ctx)))
                mLectureCount.setCount(mLectureCount.mTripleButton)
            }
            // Member guide: builds the member screen with search disabled and a new
            // UserTicketAdapter holding five sample members.
            GuidePagerAdapter.Guide.CREATE_USER -> {
                mContent.addView(mLectureUser.createView(AnkoContext.create(ctx)))
                mLectureUser.mSearch.isEnabled = false
                // Five members with ids 0 to 4; only the first has a profile drawable. setGuide's
                // position 0 rebuilds exactly this list, so any change here must also be made
                // there.
                ArrayList<UserTicketInfo>().apply {
                    add(UserTicketInfo(
                        0, 0L, null, null, null,
                        "최다온", "", "",
                        SimpleInfo(0, "정회원"),
                        arrayListOf(
                            TicketInfo(
                                -1, -1, null,
                                "커플이 같이 필라테스", 100, 90, 0, 100, 10, 5,
                                0, 0, 0, 0, 0, 0, 0, 0,
                                false, Date(), Date(), Date(), false, Date(), Date(),
                                true, false, true,
                                TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                            )
                        ),
                        R.drawable.guide_profile, null,
                        UserTicketInfo.Status.Etc, null, Date(),
                        null, null, null, null, null, null, null,
                        false, false
                    ))
                    add(UserTicketInfo(
                        1, 1L, null, null, null,
                        "오세빈", "", "",
                        SimpleInfo(0, "정회원"),
                        arrayListOf(
                            TicketInfo(
                                -1, -1, null,
                                "수강권명이 길어 슬퍼요", 10, 5, 0, 30, 10, 5,
                                0, 0, 0, 0, 0, 0, 0, 0,
                                false, Date(), Date(), Date(), false, Date(), Date(),
                                true, false, true,
                                TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                            )
                        ),
                        null, null,
                        UserTicketInfo.Status.Etc, null, Date(),
                        null, null, null, null, null, null, null,
                        false, false
                    ))
                    add(UserTicketInfo(
                        2, 2L, null, null, null,
                        "윤가온", "", "",
                        SimpleInfo(0, "정회원"),
                        arrayListOf(
                            TicketInfo(
                                -1, -1, null,
                                "수강권명이 길어 슬퍼요", 2, 2, 0, 30, 10, 5,
                                0, 0, 0, 0, 0, 0, 0, 0,
                                false, Date(), Date(), Date(), false, Date(), Date(),
                                true, false, true,
                                TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                            )
                        ),
                        null, null,
                        UserTicketInfo.Status.Etc, null, Date(),
                        null, null, null, null, null, null, null,
                        false, false
                    ))
                    add(UserTicketInfo(
                        3, 3L, null, null, null,
                        "강보늬", "", "",
                        SimpleInfo(0, "정회원"),
                        arrayListOf(
                            TicketInfo(
                                -1, -1, null,
                                "수강권명이 길어 슬퍼요", 25, 20, 0, 30, 10, 5,
                                0, 0, 0, 0, 0, 0, 0, 0,
                                true, Date(), Date(), Date(), false, Date(), Date(),
                                true, false, true,
                                TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                            )
                        ),
                        null, null,
                        UserTicketInfo.Status.Etc, null, Date(),
                        null, null, null, null, null, null, null,
                        false, false
                    ))
                    add(UserTicketInfo(
                        4, 4L, null, null, null,
                        "정하람", "", "",
                        SimpleInfo(0, "정회원"),
                        arrayListOf(
                            TicketInfo(
                                -1, -1, null,
                                "수강권명이 길어 슬퍼요", 2, 2, 0, 30, 10, 5,
                                0, 0, 0, 0, 0, 0, 0, 0,
                                false, Date(), Date(), Date(), false, Date(), Date(),
                                true, false, true,
                                TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                            )
                        ),
                        null, null,
                        UserTicketInfo.Status.Etc, null, Date(),
                        null, null, null, null, null, null, null,
                        false, false
                    ))
                }.let {
                    // A new adapter is assigned here. setGuide's CREATE_USER branch casts
                    // mList.adapter to UserTicketAdapter, and that cast fails if this line has not
                    // run.
                    mLectureUser.mList.adapter = UserTicketAdapter(ctx)
                    (mLectureUser.mList.adapter as UserTicketAdapter).updateListItems(it)
                }
            }
            else -> {}
        }
    }

    /**
     * Restyles the screen built by setContent for the given pager position, switching on the
     * constructor's type. The MAIN and CREATE_MAIN branches set every field they touch on each
     * call, so their positions can be visited in any order. CREATE_USER changes state only for
     * positions 0 and 1, and other types do nothing.
     */
    fun setGuide(position: Int) {
        when (type) {
            GuidePagerAdapter.Guide.MAIN -> {
                // Only position 2 collapses the calendar; every other position, including
                // out-of-range values, expands it.
                if (position == 2) {
                    mMain.mCalendarLayout.shrink()
                } else {
                    mMain.mCalendarLayout.expand()
                }
            }
            // First resets every field to the grey placeholder state. The when below then darkens
            // more fields as the position grows: 1 the date, 2 the date and times, 3 and 4 the
            // same as 2, and 5 also the count and member fields.
            GuidePagerAdapter.Guide.CREATE_MAIN -> {
                mCreateMain.mDate.setTextColor(Color.rgb(138, 138, 138))
                mCreateMain.mStartTime.setTextColor(Color.rgb(138, 138, 138))
                mCreateMain.mTimeDivider.setTextColor(Color.rgb(138, 138, 138))
                mCreateMain.mEndTime.setTextColor(Color.rgb(138, 138, 138))
                mCreateMain.mCount.text = "수업 인원 선택"
                mCreateMain.mCount.setTextColor(Color.rgb(138, 138, 138))
                mCreateMain.mCountDefault.visibility = View.VISIBLE
                mCreateMain.mUser.text = "수강 회원 선택"
                mCreateMain.mUser.setTextColor(Color.rgb(138, 138, 138))
                // Position 1 shows the calendar and position 2 shows the time pickers. For
                // position 0 nothing in the inner when matches, so every field stays grey and both
                // layouts are hidden.
                when (position) {
                    1 -> {
                        mCreateMain.mDate.setTextColor(Color.rgb(52, 52, 52))
                        mCreateMain.mCalendarLayout.visibility = View.VISIBLE
                        mCreateMain.mTimeLayout.visibility = View.GONE
                    }
                    2 -> {
                        mCreateMain.mDate.setTextColor(Color.rgb(52, 52, 52))
                        mCreateMain.mStartTime.setTextColor(Color.rgb(52, 52, 52))
                        mCreateMain.mTimeDivider.setTextColor(Color.rgb(52, 52, 52))
                        mCreateMain.mEndTime.setTextColor(Color.rgb(52, 52, 52))
                        mCreateMain.mTimeLayout.visibility = View.VISIBLE
                        mCreateMain.mCalendarLayout.visibility = View.GONE
                    }
                    else -> {
                        // Handles all positions other than 1 and 2; any value not listed here
                        // keeps only the grey reset.
                        when (position) {
                            3, 4 -> {
                                mCreateMain.mDate.setTextColor(Color.rgb(52, 52, 52))
                                mCreateMain.mStartTime.setTextColor(Color.rgb(52, 52, 52))
                                mCreateMain.mTimeDivider.setTextColor(Color.rgb(52, 52, 52))
                                mCreateMain.mEndTime.setTextColor(Color.rgb(52, 52, 52))
                            }
                            // Fills the count and member fields with sample text and hides
                            // mCountDefault, which the reset above made visible.
                            5 -> {
                                mCreateMain.mDate.setTextColor(Color.rgb(52, 52, 52))
                                mCreateMain.mStartTime.setTextColor(Color.rgb(52, 52, 52))
                                mCreateMain.mTimeDivider.setTextColor(Color.rgb(52, 52, 52))
                                mCreateMain.mEndTime.setTextColor(Color.rgb(52, 52, 52))
                                mCreateMain.mCount.text = "트리플"
                                mCreateMain.mCount.setTextColor(Color.rgb(52, 52, 52))
                                mCreateMain.mCountDefault.visibility = View.GONE
                                mCreateMain.mUser.text = "최다온, 오세빈, 송나래"
                                mCreateMain.mUser.setTextColor(Color.rgb(52, 52, 52))
                            }
                        }
                        // Runs for every position other than 1 and 2, so 0, 3, 4, 5 and any larger
                        // value hide both the time and calendar layouts.
                        mCreateMain.mTimeLayout.visibility = View.GONE
                        mCreateMain.mCalendarLayout.visibility = View.GONE
                    }
                }
            }
            // Only positions 0 and 1 change anything; any other position leaves the previous list
            // and selection in place. Both casts below need the adapter assigned in setContent.
            GuidePagerAdapter.Guide.CREATE_USER -> {
                when (position) {
                    // Restores the full five-member list in the adapter and passes an empty
                    // selection to setUserList, which undoes what position 1 set.
                    0 -> {
                        ArrayList<UserTicketInfo>().apply {
                            add(UserTicketInfo(
                                0, 0L, null, null, null,
                                "최다온", "", "",
                                SimpleInfo(0, "정회원"),
                                arrayListOf(
                                    TicketInfo(
                                        -1, -1, null,
                                        "커플이 같이 필라테스", 100, 90, 0, 100, 10, 5,
                                        0, 0, 0, 0, 0, 0, 0, 0,
                                        false, Date(), Date(), Date(), false, Date(), Date(),
                                        true, false, true,
                                        TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                                    )
                                ),
                                R.drawable.guide_profile, null,
                                UserTicketInfo.Status.Etc, null, Date(),
                                null, null, null, null, null, null, null,
                                false, false
                            ))
                            add(UserTicketInfo(
                                1, 1L, null, null, null,
                                "오세빈", "", "",
                                SimpleInfo(0, "정회원"),
                                arrayListOf(
                                    TicketInfo(
                                        -1, -1, null,
                                        "수강권명이 길어 슬퍼요", 10, 5, 0, 30, 10, 5,
                                        0, 0, 0, 0, 0, 0, 0, 0,
                                        false, Date(), Date(), Date(), false, Date(), Date(),
                                        true, false, true,
                                        TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                                    )
                                ),
                                null, null,
                                UserTicketInfo.Status.Etc, null, Date(),
                                null, null, null, null, null, null, null,
                                false, false
                            ))
                            add(UserTicketInfo(
                                2, 2L, null, null, null,
                                "윤가온", "", "",
                                SimpleInfo(0, "정회원"),
                                arrayListOf(
                                    TicketInfo(
                                        -1, -1, null,
                                        "수강권명이 길어 슬퍼요", 2, 2, 0, 30, 10, 5,
                                        0, 0, 0, 0, 0, 0, 0, 0,
                                        false, Date(), Date(), Date(), false, Date(), Date(),
                                        true, false, true,
                                        TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                                    )
                                ),
                                null, null,
                                UserTicketInfo.Status.Etc, null, Date(),
                                null, null, null, null, null, null, null,
                                false, false
                            ))
                            add(UserTicketInfo(
                                3, 3L, null, null, null,
                                "강보늬", "", "",
                                SimpleInfo(0, "정회원"),
                                arrayListOf(
                                    TicketInfo(
                                        -1, -1, null,
                                        "수강권명이 길어 슬퍼요", 25, 20, 0, 30, 10, 5,
                                        0, 0, 0, 0, 0, 0, 0, 0,
                                        true, Date(), Date(), Date(), false, Date(), Date(),
                                        true, false, true,
                                        TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                                    )
                                ),
                                null, null,
                                UserTicketInfo.Status.Etc, null, Date(),
                                null, null, null, null, null, null, null,
                                false, false
                            ))
                            add(UserTicketInfo(
                                4, 4L, null, null, null,
                                "정하람", "", "",
                                SimpleInfo(0, "정회원"),
                                arrayListOf(
                                    TicketInfo(
                                        -1, -1, null,
                                        "수강권명이 길어 슬퍼요", 2, 2, 0, 30, 10, 5,
                                        0, 0, 0, 0, 0, 0, 0, 0,
                                        false, Date(), Date(), Date(), false, Date(), Date(),
                                        true, false, true,
                                        TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                                    )
                                ),
                                null, null,
                                UserTicketInfo.Status.Etc, null, Date(),
                                null, null, null, null, null, null, null,
                                false, false
                            ))
                        }.let {
                            (mLectureUser.mList.adapter as UserTicketAdapter).updateListItems(it)
                        }
                        // Called after the adapter update with an empty list; the other arguments
                        // are the same as in the position 1 call.
                        mLectureUser.setUserList(ctx, mutableListOf(), null, false, true)
                    }
                    // Splits the members into two groups. The adapter gets ids 2 and 4, and
                    // setUserList gets ids 0, 1 and 3, so together they cover the five ids of
                    // position 0 with none repeated.
                    1 -> {
                        ArrayList<UserTicketInfo>().apply {
                            // These two entries pass null where the other members pass a
                            // SimpleInfo.
                            add(UserTicketInfo(
                                2, 2L, null, null, null,
                                "윤가온", "", "",
                                null,
                                arrayListOf(
                                    TicketInfo(
                                        -1, -1, null,
                                        "수강권명이 길어 슬퍼요", 2, 2, 0, 30, 10, 5,
                                        0, 0, 0, 0, 0, 0, 0, 0,
                                        false, Date(), Date(), Date(), false, Date(), Date(),
                                        true, false, true,
                                        TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                                    )
                                ),
                                null, null,
                                UserTicketInfo.Status.Etc, null, Date(),
                                null, null, null, null, null, null, null,
                                false, false
                            ))
                            add(UserTicketInfo(
                                4, 4L, null, null, null,
                                "정하람", "", "",
                                null,
                                arrayListOf(
                                    TicketInfo(
                                        -1, -1, null,
                                        "수강권명이 길어 슬퍼요", 2, 2, 0, 30, 10, 5,
                                        0, 0, 0, 0, 0, 0, 0, 0,
                                        false, Date(), Date(), Date(), false, Date(), Date(),
                                        true, false, true,
                                        TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                                    )
                                ),
                                null, null,
                                UserTicketInfo.Status.Etc, null, Date(),
                                null, null, null, null, null, null, null,
                                false, false
                            ))
                        }.let {
                            (mLectureUser.mList.adapter as UserTicketAdapter).updateListItems(it)
                        }
                        // The other three members, ids 0, 1 and 3, rebuilt with the same values as
                        // in position 0.
                        ArrayList<UserTicketInfo>().apply {
                            add(UserTicketInfo(
                                0, 0L, null, null, null,
                                "최다온", "", "",
                                SimpleInfo(0, "정회원"),
                                arrayListOf(
                                    TicketInfo(
                                        -1, -1, null,
                                        "커플이 같이 필라테스", 100, 90, 0, 100, 10, 5,
                                        0, 0, 0, 0, 0, 0, 0, 0,
                                        false, Date(), Date(), Date(), false, Date(), Date(),
                                        true, false, true,
                                        TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                                    )
                                ),
                                R.drawable.guide_profile, null,
                                UserTicketInfo.Status.Etc, null, Date(),
                                null, null, null, null, null, null, null,
                                false, false
                            ))
                            add(UserTicketInfo(
                                1, 1L, null, null, null,
                                "오세빈", "", "",
                                SimpleInfo(0, "정회원"),
                                arrayListOf(
                                    TicketInfo(
                                        -1, -1, null,
                                        "수강권명이 길어 슬퍼요", 10, 5, 0, 30, 10, 5,
                                        0, 0, 0, 0, 0, 0, 0, 0,
                                        false, Date(), Date(), Date(), false, Date(), Date(),
                                        true, false, true,
                                        TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                                    )
                                ),
                                null, null,
                                UserTicketInfo.Status.Etc, null, Date(),
                                null, null, null, null, null, null, null,
                                false, false
                            ))
                            add(UserTicketInfo(
                                3, 3L, null, null, null,
                                "강보늬", "", "",
                                SimpleInfo(0, "정회원"),
                                arrayListOf(
                                    TicketInfo(
                                        -1, -1, null,
                                        "수강권명이 길어 슬퍼요", 25, 20, 0, 30, 10, 5,
                                        0, 0, 0, 0, 0, 0, 0, 0,
                                        true, Date(), Date(), Date(), false, Date(), Date(),
                                        true, false, true,
                                        TicketInfo.Type.Period, TicketInfo.ClassType.Group, null, StudioType.Pilates, null
                                    )
                                ),
                                null, null,
                                UserTicketInfo.Status.Etc, null, Date(),
                                null, null, null, null, null, null, null,
                                false, false
                            ))
                        }.let {
                            // Passes these three to setUserList with the same trailing arguments
                            // as position 0; only the list is different.
                            mLectureUser.setUserList(ctx, it, null, false, true)
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
