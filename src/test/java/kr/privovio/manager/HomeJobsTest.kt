/*
 * Drives MainActivity's home and lecture screens end to end under Robolectric. Each test first
 * seeds the test server through its HTTP routes (members, tickets, lectures, counsels, bookings),
 * then signs in, reads and taps the rendered views, and finally checks both the screen and the
 * server's JSON. The seeding helpers share one OkHttp client and a bearer token taken lazily by
 * the first authenticated call. The view helpers walk only shown views, depth first, and climb to
 * the nearest clickable ancestor as a finger would. Every tap or edit is followed by an idle so
 * that posted work and network replies land before the next check.
 */
package kr.privovio.manager

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.MonthView
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.fragment.CounselDetailFragment
import kr.privovio.manager.fragment.GroupLectureFragment
import kr.privovio.manager.fragment.HomeFragment
import kr.privovio.manager.fragment.InputFragment
import kr.privovio.manager.fragment.LectureCountFragment
import kr.privovio.manager.fragment.LectureDetailFragment
import kr.privovio.manager.fragment.LectureManagerFragment
import kr.privovio.manager.fragment.LectureMemoFragment
import kr.privovio.manager.fragment.LectureUserFragment
import kr.privovio.manager.fragment.PrivateLectureFragment
import kr.privovio.manager.fragment.ServiceNoticeDetailFragment
import kr.privovio.manager.widget.GuideDialog
import kr.privovio.manager.widget.NoticeDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

class HomeJobsTest : AppTest() {

    // ---- setup through the backend replacement's own routes (the jobs under test go through the screens) ----

    private val http = OkHttpClient()
    /**
     * Signs in once per test instance, on first use: it posts the owner's password as a form to
     * the staff login route and keeps the token field of the JSON reply. A failed login surfaces
     * as the exception from call, so every later api or member call fails with it.
     */
    private val token: String by lazy {
        val body = call(Request.Builder().url("${server.url}staff/login?subdomain=demo&identity=$OWNER")
            .post(FormBody.Builder().add("password", OWNER_PASSWORD).build()).build())
        JsonParser.parseString(body).asJsonObject.get("token").asString
    }

    /**
     * Blocks on the request and reads the whole body before checking the status, so a failure
     * message carries the URL, code and body. The response is closed through use. A non-2xx reply
     * throws IllegalStateException from check; otherwise the body is returned as text.
     */
    private fun call(request: Request): String = http.newCall(request).execute().use {
        val text = it.body!!.string()
        check(it.isSuccessful) { "${request.url}: ${it.code} $text" }
        text
    }

    /**
     * Sends an authenticated request to a path under the server root. With json null no body is
     * attached, which OkHttp accepts for GET but rejects for POST and PATCH, so every POST and
     * PATCH call here passes JSON.
     */
    private fun api(method: String, path: String, json: String? = null): String =
        call(Request.Builder().url(server.url + path).header("Authorization", "Bearer $token")
            .method(method, json?.toRequestBody("application/json".toMediaType())).build())

    /**
     * Creates a member from a multipart form holding only the profile name. The reply body is the
     * new member id as plain text; it is trimmed before parsing, and a non-numeric reply throws
     * NumberFormatException.
     */
    private fun member(name: String): Int = call(Request.Builder().url(server.url + "staff/member").header("Authorization", "Bearer $token")
        .post(MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("profile[name]", name).build()).build()).trim().toInt()

    /** A member with a ticket of product [product]; answers the user ticket id. */
    private fun ticket(name: String, product: Int): Long {
        val id = member(name)
        // Issues one ticket of the given product to the new member. The reply is not read; the id
        // is looked up by the next call.
        api("POST", "v2/staff/userTickets", """{"products":[{"user_id":$id,"ticket_id":$product}]}""")
        // Lists that member's user tickets and takes the first. Because the member was just
        // created, the ticket issued above is the one expected there. An empty list throws
        // IndexOutOfBoundsException.
        return JsonParser.parseString(api("GET", "v2/staff/userTickets?member_id=$id")).asJsonArray[0].asJsonObject.get("id").asLong
    }

    /** A one-day group class (one lecture) on [day], answers the lecture id. */
    private fun groupLecture(title: String, day: LocalDate = LocalDate.now(), max: Int = 4, wait: Int = 0, staff: Int = 1): Int {
        // Start and end date are both [day] and there is one schedule row, with every helper
        // lecture running 23:00 to 23:50. The weekday maps ISO day numbers onto a Sunday-based 0
        // to 6 scale: Monday 1 stays 1, Saturday 6 stays 6, and Sunday 7 becomes 0.
        val body = """{"course":{"type":"G","title":"$title","instructor_id":$staff,"max_trainee":$max,"min_trainee":0,"waiting_trainee_limit":$wait,
            "start_date":"$day","end_date":"$day","schedules":[{"weekday":${day.dayOfWeek.value % 7},"start_time":"23:00","end_time":"23:50"}]}}"""
        // The reply's first_lecture_id is the id that book, lecture, statuses and memos take.
        return JsonParser.parseString(api("POST", "staff/course", body)).asJsonObject.get("first_lecture_id").asInt
    }

    private fun privateLecture(title: String, ticketId: Long): Int {
        val day = LocalDate.now()
        // A private course is created against a user ticket rather than by weekday. Its one
        // lecture is given as explicit timestamps today, 23:00 to 23:50, for instructor 1 with
        // exactly one trainee allowed.
        val body = """{"course":{"title":"$title","instructor_id":1,"max_trainee":1,"min_trainee":1,
            "lectures":[{"start_on":"$day 23:00:00","end_on":"$day 23:50:00"}]}}"""
        return JsonParser.parseString(api("POST", "staff/course/booking/$ticketId", body)).asJsonObject.get("first_lecture_id").asInt
    }

    /**
     * The user ticket id goes out as a JSON string, not as a number.
     */
    private fun book(lectureId: Int, ticketId: Long) = api("POST", "staff/booking", """{"lecture_id":$lectureId,"user_ticket_id":"$ticketId"}""")

    private fun lecture(id: Int) = JsonParser.parseString(api("GET", "v2/staff/lectures/$id")).asJsonObject

    /** A visit counsel of the owner on [day], at a free minute (one staff member's counsels must not overlap). */
    private fun counsel(name: String, day: LocalDate = LocalDate.now()) {
        // Each failed attempt, such as an overlap the server rejects, is swallowed by runCatching
        // and another minute is drawn. After 20 failures the test stops with an error.
        repeat(20) {
            // The start minute is drawn from 0 to 1379, so the start lies between 00:00 and 22:59
            // and the one-minute counsel ends by 23:00 at the latest, when the helper lectures
            // begin. For minute 754 the window is 12:34:00 to 12:35:00. LocalTime prints as HH:mm
            // when its seconds are zero, hence the appended :00.
            val start = java.time.LocalTime.of(0, 0).plusMinutes((0L until 1380L).random())
            // A random seven-digit tail gives each counsel its own phone number.
            val result = runCatching { api("POST", "staff/counsel", """{"counsel":{"name":"$name","staff_id":1,"channel":"visit",""" +
                """"phone":"010-9${(1000000..9999999).random()}","start_on":"$day $start:00","end_on":"$day ${start.plusMinutes(1)}:00"}}""") }
            if (result.isSuccess) return
        }
        error("no free time for a counsel")
    }

    /**
     * Maps each booked member's name to the booking's status string from the lecture JSON. If two
     * bookings share a name, associate keeps the last one; names made by unique() keep them apart.
     */
    private fun statuses(lectureId: Int): Map<String, String> = lecture(lectureId).getAsJsonArray("bookings")
        .map { it.asJsonObject }.associate { it.getAsJsonObject("member").get("name").asString to it.get("status").asString }

    private fun memos(lectureId: Int) = JsonParser.parseString(api("GET", "v2/staff/memo?ref_type=lectures&ref_id=$lectureId")).asJsonArray.map { it.asJsonObject }

    /**
     * Appends the last eight digits of the nanosecond clock; for example, a reading of
     * 123456789012 gives the suffix 56789012. This keeps titles and names apart from rows left by
     * other tests on the same server.
     */
    private fun unique(prefix: String) = "$prefix ${System.nanoTime() % 100000000}"

    // ---- the screens as a user reads and touches them ----

    private fun views(root: View?): List<View> = when {
        // Prunes any view that is not shown, including everything under a hidden parent, so gone
        // or invisible views never contribute text or click targets.
        root == null || !root.isShown -> emptyList()
        // Depth first, with each parent listed before its children, so first and last over this
        // list follow child order.
        root is ViewGroup -> listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) }
        else -> listOf(root)
    }

    private fun textView(root: View?, text: String): TextView? =
        views(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }

    /** Taps the view showing [text] (through its nearest clickable parent, as a finger would). */
    private fun tapText(root: View?, text: String) {
        // Takes the first shown TextView whose whole text equals [text]; a partial match does not
        // count. A miss fails with every text currently shown.
        var v: View? = textView(root, text) ?: error("no \"$text\" in ${texts(root)}")
        // Climbs parents until one has a click listener. If none has one, v ends as null and the
        // !! below throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle(300)
    }

    /**
     * Unlike tapText, this takes the view directly, so it asserts visibility itself before
     * clicking.
     */
    private fun tap(view: View) {
        assertTrue("not shown: $view", view.isShown)
        view.performClick()
        idle(300)
    }

    private fun type(edit: EditText, text: String) {
        edit.setText(text)
        idle(100)
    }

    /**
     * Returns the root view of the most recently shown dialog that is still on screen, or null
     * when none is.
     */
    private fun dialogRoot(): View? = shownDialogs().lastOrNull()?.window?.decorView

    /**
     * Presses the given button of the topmost showing dialog, which must be an AlertDialog. An
     * empty list throws NoSuchElementException, and any other dialog type throws
     * ClassCastException.
     */
    private fun pressDialog(which: Int) {
        (shownDialogs().last() as AlertDialog).getButton(which).performClick()
        idle(500)
    }

    /** Scrolls [list] from its top a screen at a time, as a user would, until [stop] holds for what shows (or the end). */
    private fun <T> scroll(list: RecyclerView, stop: (View) -> T?): T? {
        // Always starts from the top, so a stop condition sees rows in list order wherever an
        // earlier scroll left the list.
        list.scrollToPosition(0)
        idle(100)
        // Capped at 1000 pages, so a list that keeps reporting it can scroll cannot loop forever.
        repeat(1000) {
            stop(list)?.let { return it }
            if (!list.canScrollVertically(1)) return null
            // Moves one full list height per step, and scrollBy stops at the end of the content.
            // For content 2.5 screens tall, stop is checked at offsets 0, 1 and 1.5 screens before
            // canScrollVertically turns false.
            list.scrollBy(0, list.height)
        }
        return null
    }

    /**
     * Returns the matching TextView while it is on screen, so callers can tap it or its row right
     * away.
     */
    private fun scrollTo(list: RecyclerView, text: String): TextView = scroll(list) { textView(it, text) } ?: error("no row \"$text\"")

    /**
     * Returns null from stop so the scroll runs to the end, collecting texts from every page. The
     * LinkedHashSet keeps first-seen order and drops texts seen again where consecutive pages
     * overlap.
     */
    private fun rowTexts(list: RecyclerView): List<String> = LinkedHashSet<String>().also { all -> scroll(list) { all += texts(it); null } }.toList()

    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        // Every event shares down time t and event time t + 50, and each is recycled right after
        // dispatch. A drag whose start equals its end, as in b1, acts as a tap at that point.
        fun ev(action: Int, x: Float, y: Float) = MotionEvent.obtain(t, t + 50, action, x, y, 0).also { view.dispatchTouchEvent(it); it.recycle() }
        ev(MotionEvent.ACTION_DOWN, fromX, fromY)
        ev(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2)
        ev(MotionEvent.ACTION_MOVE, toX, toY)
        ev(MotionEvent.ACTION_UP, toX, toY)
        idle(300)
    }

    /**
     * Returns the app's shared preferences, named by the preference_file_key resource, from which
     * the tests read the server offset and the notice read marker.
     */
    private fun prefs(main: Activity) = main.getSharedPreferences(main.getString(R.string.preference_file_key), Context.MODE_PRIVATE)

    /**
     * ShadowDialog lists dialogs shown during the test even after they are dismissed, so only
     * those still showing are kept.
     */
    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** Signs in to home; the first-run guide and the service notice are closed unless [keepDialogs]. */
    private fun home(keepDialogs: Boolean = false, id: String = OWNER, password: String = OWNER_PASSWORD): Pair<MainActivity, HomeFragment> {
        val main = signIn(id, password)
        val home = main.waitShown<HomeFragment>()
        // Waits until both first-run dialogs have appeared; otherwise one arriving after the
        // dismissal below would stay on top of home.
        waitFor("home's first dialogs") { shownDialogs().any { it is GuideDialog } && shownDialogs().any { it is NoticeDialog } }
        // Home counts as loaded once the calendar title shows text and the studio name is filled
        // in.
        waitFor("home list") { texts(home.mAnkoUI.mCalendarTitle).isNotEmpty() && home.mAnkoUI.mStudioName.text.isNotEmpty() }
        if (!keepDialogs) {
            shownDialogs().forEach { it.dismiss() }
            idle(300)
        }
        return main to home
    }

    private fun openRow(home: HomeFragment, title: String) {
        // First confirms the row exists anywhere in the list, which may scroll all the way down,
        // then scrolls again from the top to bring it on screen.
        waitFor("row $title") { rowTexts(home.mAnkoUI.mList).contains(title) }
        // Taps the row's root, the direct child of the RecyclerView, so the tap lands on the row
        // rather than only on its title text.
        tap(parentRow(scrollTo(home.mAnkoUI.mList, title)))
        idle(500)
    }

    private fun parentRow(v: View): View {
        var row: View = v
        // Climbs until the parent is the RecyclerView itself. A view outside any RecyclerView
        // reaches a parent that is not a View and throws ClassCastException.
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    private fun openLecture(title: String): Pair<MainActivity, LectureDetailFragment> {
        val (main, home) = home()
        openRow(home, title)
        val detail = main.waitShown<LectureDetailFragment>()
        waitFor("detail of $title") { texts(detail.view).contains(title) }
        return main to detail
    }

    /** The status box of [name]'s booking row on the lecture detail. */
    private fun statusBox(detail: LectureDetailFragment, name: String): View {
        var row: View = textView(detail.view, name) ?: error("no booking row $name in ${texts(detail.view)}")
        // Widens the search upward from the name's TextView until the subtree holds a clickable
        // ViewGroup other than its own root. This gives the smallest ancestor that contains the
        // row's tappable parts.
        while (views(row).none { it !== row && it.hasOnClickListeners() && it is ViewGroup }) row = row.parent as View
        // Takes the last such ViewGroup in depth-first order as the status box, so the row's child
        // order decides which view is tapped.
        return views(row).last { it !== row && it.hasOnClickListeners() && it is ViewGroup }
    }

    /**
     * Reads the private mAnkoUI field by reflection and casts it, unchecked, to the type the
     * caller names. getDeclaredField only sees fields declared on the runtime class itself, so an
     * inherited field throws NoSuchFieldException. A wrong T fails only where the value is first
     * used as that type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> ankoOf(fragment: Any): T = fragment.javaClass.getDeclaredField("mAnkoUI").apply { isAccessible = true }.get(fragment) as T

    // ---- B. home ----

    @Test
    fun b1HomeScheduleByDayMonthAndWeek() {
        val today = LocalDate.now()
        // The other day is tomorrow when that stays in the current month, else yesterday, so both
        // days appear in the same month view. On the 31st of a 31-day month it is the 30th.
        val other = if (today.plusDays(1).month == today.month) today.plusDays(1) else today.minusDays(1)
        val todays = unique("B1 오늘")
        val others = unique("B1 다른날")
        groupLecture(todays)
        groupLecture(others, other)
        val visit = unique("B1 방문상담")
        counsel(visit)

        val (main, home) = home()
        // I6: the offset from /ping is kept (the server here runs on this clock)
        val offset = prefs(main).getLong("pref_server_time_key", Long.MIN_VALUE)
        // Long.MIN_VALUE is the default, so a missing key fails this bound too. A limit of one
        // minute passes only because the server shares this clock.
        assertTrue("server offset $offset", Math.abs(offset) < 60_000)

        val ui = home.mAnkoUI
        assertEquals(string(R.string.calendar_title, today.year, today.monthValue), ui.mCalendarTitle.text.toString())
        // A counsel row shows the visitor's name with the label_name_sub suffix appended.
        waitFor("today's list") { rowTexts(ui.mList).containsAll(listOf(todays, visit + string(R.string.label_name_sub))) }
        assertFalse(rowTexts(ui.mList).contains(others))

        // the days with lectures are marked
        @Suppress("UNCHECKED_CAST")
        val schemes = CalendarView::class.java.getDeclaredField("mSchemes").apply { isAccessible = true }.get(ui.mCalendar) as Map<String, *>
        // mSchemes is keyed by date in basic ISO form, year, month and day as eight digits, so the
        // other day counts as marked once its key is present.
        waitFor("marked days") { schemes.containsKey(other.format(DateTimeFormatter.BASIC_ISO_DATE)) }

        // tap the other day's cell in the month view
        val month = (ui.mCalendar.getChildAt(1) as ViewGroup).getChildAt(0) as MonthView
        val first = today.withDayOfMonth(1)
        // This is the cell index in a Sunday-first grid: the 1st sits in column dayOfWeek % 7, and
        // later days follow on. For a month starting on a Wednesday (3), the 15th gives index 3 +
        // 14 = 17, which is column 3 and row 2.
        val index = first.dayOfWeek.value % 7 + other.dayOfMonth - 1
        // Gives the centre of that cell; in the example above, x is 3.5 sevenths of the width and
        // y is 2.5 sixths of the height.
        val x = (index % 7 + 0.5f) * month.width / 7f
        val y = (index / 7 + 0.5f) * month.height / 6f // home's calendar keeps six rows a month
        // A drag without movement reaches the month view as a tap on that cell.
        drag(month, x, y, x, y)
        waitFor("the other day's list") { rowTexts(ui.mList).contains(others) }
        assertFalse(rowTexts(ui.mList).contains(todays))

        // today
        tap(ui.mTodayButton)
        waitFor("today's list again") { rowTexts(ui.mList).contains(todays) }

        // drag the calendar up: the week view, without the bottom bar; down: the month view again
        val nav = main.findViewById<View>(R.id.main_bottomnavigationview_navigation)
        // Dragging up from y 200 to 20 collapses the calendar into the week view.
        drag(ui.mCalendarLayout, 100f, 200f, 100f, 20f)
        assertFalse(ui.mCalendar.isMonthView)
        waitFor("bottom bar hidden") { !nav.isShown || nav.translationY > 0 }
        ui.mList.scrollToPosition(0) // the list at its top lets the drag reach the calendar
        idle(100)
        // Dragging down from y 20 to 300 expands it back into the month view.
        drag(ui.mCalendarLayout, 100f, 20f, 100f, 300f)
        assertTrue(ui.mCalendar.isMonthView)
    }

    @Test
    fun b2FilterDayListByManagerAndType() {
        val mine = unique("B2 대표그룹")
        val theirs = unique("B2 강사그룹")
        groupLecture(mine)
        groupLecture(theirs, staff = 2)
        val privateTitle = unique("B2 개인")
        privateLecture(privateTitle, ticket(unique("B2회원"), 4))

        val (main, home) = home()
        val ui = home.mAnkoUI
        waitFor("the day's list") { rowTexts(ui.mList).containsAll(listOf(mine, theirs, privateTitle)) }

        // type: private only
        tap(ui.mFilterTypeButton)
        // The type filter opens a choice dialog. Choosing private must leave only the private
        // lecture, with the filter button showing the choice.
        tapText(dialogRoot(), string(R.string.label_private))
        assertTrue(texts(ui.mFilterTypeButton).contains(string(R.string.label_private)))
        rowTexts(ui.mList).let { assertTrue(it.contains(privateTitle)); assertFalse(it.contains(mine)); assertFalse(it.contains(theirs)) }

        // type: all again, then manager: the teacher
        tap(ui.mFilterTypeButton)
        tapText(dialogRoot(), string(R.string.label_all))
        tap(ui.mFilterManagerButton)
        val managers = main.waitShown<LectureManagerFragment>()
        // The second staff member's name is waited for because the manager list fills in after the
        // screen opens.
        waitFor("managers") { textView(managers.view, "이강사") != null }
        tapText(managers.view, "이강사")
        tapText(managers.view, string(R.string.label_ok))
        main.waitShown<HomeFragment>()
        waitFor("manager chip") { texts(ui.mFilterManagerButton).contains("이강사") }
        rowTexts(ui.mList).let { assertTrue(it.contains(theirs)); assertFalse(it.contains(mine)); assertFalse(it.contains(privateTitle)) }
    }

    @Test
    fun b3OpenCounselFromDayList() {
        val visit = unique("B3 방문")
        counsel(visit)
        val (main, home) = home()
        // Counsel rows are matched by the name plus the label_name_sub suffix, as on the day list.
        openRow(home, visit + string(R.string.label_name_sub))
        val detail = main.waitShown<CounselDetailFragment>()
        waitFor("counsel detail") { texts(detail.view).contains(visit) }
    }

    @Test
    fun b5CreateButtonChoosesGroupOrPrivate() {
        val (main, home) = home()
        tap(home.mAnkoUI.mToggleButton)
        assertTrue(texts(dialogRoot()).containsAll(listOf(string(R.string.create_group_title_label), string(R.string.create_private_title_label))))
        tapText(dialogRoot(), string(R.string.create_group_title_label))
        main.waitShown<GroupLectureFragment>()
        // Back returns to the same HomeFragment, so home's views are still the ones tapped for the
        // private choice.
        main.onBackPressed()
        idle(500)
        main.waitShown<HomeFragment>()
        tap(home.mAnkoUI.mToggleButton)
        tapText(dialogRoot(), string(R.string.create_private_title_label))
        main.waitShown<PrivateLectureFragment>()
    }

    @Test
    fun b6ServiceNoticePopupUntilMarkedRead() {
        val (main, _) = home(keepDialogs = true)
        shownDialogs().filterIsInstance<GuideDialog>().forEach { it.dismiss() }
        // single() also asserts that exactly one notice dialog is showing.
        val notice = shownDialogs().filterIsInstance<NoticeDialog>().single()
        assertTrue(texts(notice.window!!.decorView).contains("서비스 정기 점검 안내"))
        // show the content
        tapText(notice.window!!.decorView, string(R.string.notice_show_content))
        val detail = main.waitShown<ServiceNoticeDetailFragment>()
        waitFor("notice content") { texts(detail.view).contains("서비스 정기 점검 안내") }
        main.finish()

        // not read yet: shown again; marked read: not again
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first activity only opened the notice's content, so the notice returns here. Tapping
        // the read check then stores a value under pref_main_notice_timestamp_code_key.
        waitFor("notice again") { shownDialogs().any { it is NoticeDialog } }
        val second = shownDialogs().filterIsInstance<NoticeDialog>().single()
        tapText(second.window!!.decorView, string(R.string.notice_read_check))
        assertNotNull(prefs(again).getString("pref_main_notice_timestamp_code_key", null))
        again.finish()
        val third = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        third.waitShown<HomeFragment>()
        // Gives the notice three seconds to appear before asserting that it stays away.
        idle(3000)
        assertTrue(shownDialogs().none { it is NoticeDialog })
    }

    @Test
    fun b7h1FirstRunGuides() {
        // home's guide: paged to its last page, closed, not shown again
        val (first, _) = home(keepDialogs = true)
        shownDialogs().filterIsInstance<NoticeDialog>().forEach { it.dismiss() }
        val guide = shownDialogs().filterIsInstance<GuideDialog>().single()
        val pager = guide.mAnkoUI.mViewPager
        assertFalse(guide.mAnkoUI.mClose.isShown)
        // Jumps straight to the last page, where the close button is expected to show; tap()
        // asserts it is shown before clicking.
        pager.currentItem = pager.adapter!!.count - 1
        idle(300)
        tap(guide.mAnkoUI.mClose)
        assertFalse(guide.isShowing)
        first.finish()
        // A fresh activity checks that closing the guide is remembered: the notice comes back, but
        // the guide does not.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.waitShown<HomeFragment>()
        waitFor("notice") { shownDialogs().any { it is NoticeDialog } }
        assertTrue(shownDialogs().none { it is GuideDialog })
        shownDialogs().forEach { it.dismiss() }

        // private create, its head-count and member pickers: a guide each
        tap(home.mAnkoUI.mToggleButton)
        tapText(dialogRoot(), string(R.string.create_private_title_label))
        // Reaches into the private create screen's UI to tap its head-count, manager and member
        // buttons.
        val create = ankoOf<kr.privovio.manager.anko.view.PrivateLectureUI>(main.waitShown<PrivateLectureFragment>())
        waitFor("create guide") { shownDialogs().any { it is GuideDialog } }
        shownDialogs().forEach { it.dismiss() }
        tap(create.mCountButton)
        main.waitShown<LectureCountFragment>()
        waitFor("count guide") { shownDialogs().any { it is GuideDialog } }
        shownDialogs().forEach { it.dismiss() }
        main.onBackPressed()
        idle(500)
        tap(create.mManagerButton)
        val managers = main.waitShown<LectureManagerFragment>()
        waitFor("managers") { textView(managers.view, "김대표") != null }
        tapText(managers.view, "김대표")
        tapText(managers.view, string(R.string.label_ok))
        main.waitShown<PrivateLectureFragment>()
        tap(create.mUserButton)
        main.waitShown<LectureUserFragment>()
        waitFor("member guide") { shownDialogs().any { it is GuideDialog } }
    }

    // ---- C. lectures ----

    @Test
    fun c1LectureDetail() {
        val title = unique("C1 요가")
        // Sets a maximum of 4 and a waiting limit of 2. The detail is expected to show 1 of 4
        // booked and the waiting limit as "2".
        val id = groupLecture(title, max = 4, wait = 2)
        // Moves the lecture to room 2, whose name the detail is checked for below.
        api("PATCH", "staff/lecture/$id", """{"lecture":{"room_id":2}}""")
        val name = unique("C1회원")
        book(id, ticket(name, 1))
        val (_, detail) = openLecture(title)
        val shown = texts(detail.view)
        val day = LocalDate.now()
        // Each expected text must equal a whole shown text: the type label, instructor, room, the
        // date as year. month. day., the time span, the count label, the waiting limit and the
        // member.
        listOf(string(R.string.lecture_group_label), "김대표", "B룸", "${day.year}. ${day.monthValue}. ${day.dayOfMonth}.", "23:00 ~ 23:50",
            string(R.string.lecture_count_label, 1, 4), "2", name).forEach { assertTrue("$it in $shown", shown.contains(it)) }
    }

    @Test
    fun c2ChangeBookingStatuses() {
        val title = unique("C2 필라테스")
        val id = groupLecture(title, max = 4)
        val came = unique("C2출석")
        val waits = unique("C2대기")
        book(id, ticket(came, 1))
        api("POST", "staff/booking/waiting", """{"lecture_id":$id,"user_ticket_id":"${ticket(waits, 1)}"}""")
        // Finds the attended member's booking by name in the lecture JSON, so its status can be
        // set directly before the screen opens.
        val bookingId = lecture(id).getAsJsonArray("bookings").map { it.asJsonObject }.first { it.getAsJsonObject("member").get("name").asString == came }.get("id").asInt
        api("PATCH", "staff/booking/$bookingId/status", """{"status":"attendance"}""")
        val (_, detail) = openLecture(title)

        // attended → absent → no-show → attended
        for ((label, key) in listOf(R.string.lecture_list_status_absence to "absence", R.string.lecture_list_status_noshow to "noshow",
                R.string.lecture_list_status_done to "attendance")) {
            tap(statusBox(detail, came))
            // The status dialog's first text is the member's name.
            assertEquals(came, texts(dialogRoot()).first())
            tapText(dialogRoot(), string(label))
            waitFor("status $key") { statuses(id)[came] == key }
            // Both the server status and the row's label must change before the next round starts.
            waitFor("row shows $key") { texts(statusBox(detail, came)).contains(string(label)) }
        }
        // waiting → booked, then cancelled
        tap(statusBox(detail, waits))
        // A waiting booking offers confirm and cancel, in that order, after the name.
        assertEquals(listOf(waits, string(R.string.lecture_list_status_complete), string(R.string.lecture_list_status_long_cancel)), texts(dialogRoot()).take(3))
        tapText(dialogRoot(), string(R.string.lecture_list_status_complete))
        waitFor("booked") { statuses(id)[waits] == "booked" }
        waitFor("row shows booked") { texts(statusBox(detail, waits)).contains(string(R.string.lecture_list_status_complete)) }
        tap(statusBox(detail, waits))
        tapText(dialogRoot(), string(R.string.lecture_list_status_long_cancel))
        waitFor("cancelled") { statuses(id)[waits] == "cancel" }
    }

    @Test
    fun c3DeleteLecture() {
        val title = unique("C3 삭제수업")
        val id = groupLecture(title)
        val (main, detail) = openLecture(title)
        tapText(detail.view, string(R.string.lecture_cancel_label))
        // Builds the date the cancel message shows: today at 23:00, formatted as year. month. day.
        // (weekday) hour:minute in the default locale, through a java.sql.Timestamp made from the
        // LocalDateTime.
        val date = java.text.SimpleDateFormat("yyyy. M. d. (E) HH:mm").format(java.sql.Timestamp.valueOf(LocalDate.now().atTime(23, 0)))
        assertTrue(texts(dialogRoot()).contains(string(R.string.lecture_cancel_reservation_desc_label, date, title)))
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        val home = main.waitShown<HomeFragment>()
        // Once the lecture is deleted, its detail request fails, so a failing lecture route counts
        // as deleted.
        waitFor("deleted on the server") { runCatching { lecture(id) }.isFailure }
        waitFor("gone from the list") { !rowTexts(home.mAnkoUI.mList).contains(title) }
    }

    /** Opens the member picker of a lecture's detail. */
    private fun picker(main: MainActivity, detail: LectureDetailFragment): LectureUserFragment {
        tapText(detail.view, string(R.string.label_change_user))
        return main.waitShown<LectureUserFragment>()
    }

    /** Searches the picker's list for [name] and taps that member. */
    private fun pick(picker: LectureUserFragment, name: String) {
        val ui = ankoOf<kr.privovio.manager.anko.view.LectureUserUI>(picker)
        type(ui.mSearch, name)
        // Typing filters the picker list; the row is tapped only after the search result shows the
        // name.
        waitFor("$name in the picker") { textView(ui.mList, name) != null }
        tap(parentRow(textView(ui.mList, name)!!))
    }

    @Test
    fun c14BookWaitAndRemoveMembers() {
        val title = unique("C14 그룹")
        val id = groupLecture(title, max = 1, wait = 0)
        val first = unique("C14첫째")
        val second = unique("C14둘째")
        ticket(first, 1)
        ticket(second, 3)
        val (main, detail) = openLecture(title)
        val picker = picker(main, detail)
        pick(picker, first)
        waitFor("booked") { statuses(id)[first] == "booked" }
        // full: wait-list the second member (before the start) or overbook (after it)
        pick(picker, second)
        assertEquals(string(R.string.lecture_alert_book_title_label), texts(dialogRoot()).first())
        // Started means the time is now 23:00 or later today. Then the full lecture offers
        // overbooking; before that, the second member goes on the waiting list.
        val started = !LocalDateTime.now().isBefore(LocalDate.now().atTime(23, 0))
        if (started) {
            assertTrue(texts(dialogRoot()).contains(string(R.string.lecture_alert_book_desc2_label)))
            tapText(dialogRoot(), string(R.string.lecture_alert_book_label))
            waitFor("overbooked") { statuses(id)[second] == "booked" }
        } else {
            assertTrue(texts(dialogRoot()).contains(string(R.string.lecture_alert_book_desc1_label)))
            tapText(dialogRoot(), string(R.string.lecture_alert_wait_label))
            waitFor("waiting") { statuses(id)[second] == "booking_waiting" }
        }
        // remove the first member with the X of its selected row
        val pickerView = picker.view!!
        waitFor("selected rows") { textView(pickerView, first) != null && textView(pickerView, second) != null }
        var row: View = textView(pickerView, first)!!
        // Climbs from the first member's text to the smallest ancestor holding a clickable
        // ImageView, then taps the last one in it as that selected row's remove mark.
        while (views(row).none { it is ImageView && it.hasOnClickListeners() }) row = row.parent as View
        tap(views(row).last { it is ImageView && it.hasOnClickListeners() })
        waitFor("removed") { statuses(id)[first] == "cancel" }
        tapText(pickerView, string(R.string.close_label))
        main.waitShown<LectureDetailFragment>()
        waitFor("detail shows the second member only") { texts(detail.view).contains(second) && !texts(detail.view).contains(first) }
    }

    /** Picks an image from the gallery for the memo being written, as the system would hand it back. */
    private fun addImage(main: MainActivity, input: kr.privovio.manager.anko.view.InputUI) {
        tap(input.mAddImageButton)
        // Takes the intent the screen started for a result and checks that it asks for content.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Writes the PNG bytes to a fresh cache file, so the returned Uri points at a real image.
        val file = File(main.cacheDir, "picked${System.nanoTime()}.png").apply { writeBytes(PNG) }
        // Delivers RESULT_OK with the file Uri as the result data, as a gallery would.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle(300)
    }

    private fun writeMemo(main: MainActivity, text: String, image: Boolean): InputFragment {
        val input = main.waitShown<InputFragment>()
        val ui = ankoOf<kr.privovio.manager.anko.view.InputUI>(input)
        // type() sets the text directly; no key events are sent.
        type(ui.mInput, text)
        if (image) addImage(main, ui)
        tap(ui.mSaveButton)
        return input
    }

    /**
     * Reads memo texts from the EditText views in the list, in depth-first order, which is the
     * order of the rows.
     */
    private fun memoTexts(memo: LectureMemoFragment): List<String> =
        views(memo.mAnkoUI.mList).filterIsInstance<EditText>().map { it.text.toString() }

    @Test
    fun c16h3LectureMemos() {
        val title = unique("C16 메모수업")
        val id = groupLecture(title)
        val (main, detail) = openLecture(title)
        tapText(detail.view, string(R.string.text_input_memo_title))
        val memo = main.waitShown<LectureMemoFragment>()
        val ui = memo.mAnkoUI

        // add with an image
        tap(ui.mAddMemo)
        writeMemo(main, "첫 메모", true)
        waitFor("memo kept") { memos(id).size == 1 }
        // The one picked image is stored as one attachment.
        assertEquals(1, memos(id)[0].getAsJsonArray("attachments").size())
        main.waitShown<LectureMemoFragment>()
        waitFor("memo listed") { memoTexts(memo) == listOf("첫 메모") }

        // H3: the image opens the viewer
        val thumb = views(ui.mList).filterIsInstance<ImageView>().first { it.hasOnClickListeners() }
        tap(thumb)
        // Tapping a thumbnail opens a dialog whose ViewPager holds one page per image.
        val viewer = latestDialog()!!
        val pager = views(viewer.window!!.decorView).filterIsInstance<ViewPager>().single()
        assertEquals(1, pager.adapter!!.count)
        viewer.dismiss()

        // edit
        tapText(ui.mList, string(R.string.label_edit_short))
        writeMemo(main, "고친 메모", false)
        waitFor("memo changed") { memos(id).single().get("memo").asString == "고친 메모" }
        main.waitShown<LectureMemoFragment>()
        waitFor("changed memo listed") { memoTexts(memo) == listOf("고친 메모") }
        // Editing only the text keeps the earlier attachment.
        assertEquals(1, memos(id).single().getAsJsonArray("attachments").size())
        idle(1000) // the next memo's time differs by a second at least

        // a second one; newest first, then the oldest first
        tap(ui.mAddMemo)
        writeMemo(main, "둘째 메모", false)
        main.waitShown<LectureMemoFragment>()
        // The default order is newest first.
        waitFor("two memos, newest first") { memoTexts(memo) == listOf("둘째 메모", "고친 메모") }
        tap(ui.mSort)
        assertEquals(string(R.string.label_asc), ui.mSortText.text.toString())
        // After the sort toggle the label reads ascending and the oldest memo comes first.
        assertEquals(listOf("고친 메모", "둘째 메모"), memoTexts(memo))

        // delete the first listed one
        tapText(ui.mList, string(R.string.label_delete))
        assertTrue(texts(dialogRoot()).contains(string(R.string.user_detail_alert_delete_memo_label)))
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        waitFor("deleted") { memos(id).map { it.get("memo").asString } == listOf("둘째 메모") }
        // Deletion is followed by a second dialog that also needs its positive button.
        waitFor("deleted notice") { texts(dialogRoot()).contains(string(R.string.user_detail_alert_delete_success_memo_label)) }
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        waitFor("one memo listed") { memoTexts(memo) == listOf("둘째 메모") }
    }

    // ---- the checks, per screen ----

    @Test
    fun detailChecksLastPrivateMemberCancel() {
        val title = unique("CK 개인")
        val name = unique("CK개인회원")
        val id = privateLecture(title, ticket(name, 4))
        val (main, detail) = openLecture(title)
        // the row of a booked member offers only the cancel
        tap(statusBox(detail, name))
        // A booked member of a private lecture is offered only cancel after the name.
        assertEquals(listOf(name, string(R.string.lecture_list_status_long_cancel)), texts(dialogRoot()).take(2))
        tapText(dialogRoot(), string(R.string.lecture_list_status_long_cancel))
        assertTrue(texts(dialogRoot()).contains(string(R.string.modify_cancel_alert_label)))
        // a slip: no, the booking stays
        pressDialog(DialogInterface.BUTTON_NEGATIVE)
        // The negative button leaves the booking on the server untouched.
        assertEquals("booked", statuses(id)[name])
        tapText(dialogRoot(), string(R.string.lecture_list_status_long_cancel))
        // Confirming removes the only booking; the screen then returns home, and the lecture must
        // leave the day list.
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        // the private lecture goes with its last booking
        val home = main.waitShown<HomeFragment>()
        waitFor("lecture gone") { title !in rowTexts(home.mAnkoUI.mList) }
    }

    @Test
    fun pickerChecksTicketLimitAndFullPrivate() {
        // the weekly limit of the ticket (3 a week) is used up: a warning, OK still books
        val title = unique("CK 주간")
        val id = groupLecture(title)
        val name = unique("CK주간회원")
        val ticketId = ticket(name, 2)
        // Three bookings in other lectures on the same ticket use up its weekly allowance before
        // the picker is tried.
        repeat(3) { book(groupLecture(unique("CK 주간예약")), ticketId) }
        val privateTitle = unique("CK 개인정원")
        val privateId = privateLecture(privateTitle, ticket(unique("CK정원회원"), 4))
        val other = unique("CK다른회원")
        ticket(other, 4)
        val (main, detail) = openLecture(title)
        var picker = picker(main, detail)
        pick(picker, name)
        assertTrue(texts(dialogRoot()).contains(string(R.string.error_limit_week_default)))
        pressDialog(DialogInterface.BUTTON_NEGATIVE)
        // Declining the warning books nothing, so the member has no status entry at all.
        assertNull(statuses(id)[name])
        pick(picker, name)
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        waitFor("booked past the limit") { statuses(id)[name] == "booked" }

        // a private lecture for one already holds its member: another one is refused
        main.onBackPressed()
        main.onBackPressed()
        idle(500)
        val home = main.waitShown<HomeFragment>()
        openRow(home, privateTitle)
        val privateDetail = main.waitShown<LectureDetailFragment>()
        waitFor("private detail") { texts(privateDetail.view).contains(privateTitle) }
        picker = picker(main, privateDetail)
        pick(picker, other)
        assertTrue(texts(dialogRoot()).contains(string(R.string.error_full_user_desc)))
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        assertNull(statuses(privateId)[other])
        // removing its last member would delete the lecture: asked first; a slip, "cancel", keeps the booking
        val held = views(picker.view).filterIsInstance<ImageView>().last { it.hasOnClickListeners() }
        tap(held)
        assertTrue(texts(dialogRoot()).contains(string(R.string.modify_cancel_alert_label)))
        pressDialog(DialogInterface.BUTTON_NEGATIVE)
        // There is still exactly one booking and it is still booked, so the lecture was kept.
        assertEquals(listOf("booked"), statuses(privateId).values.toList())
    }

    @Test
    fun detailChecksButtonsByPermission() {
        // the staff account may change only its own group lectures
        val owners = unique("CK 대표수업")
        val own = unique("CK 내수업")
        groupLecture(owners)
        groupLecture(own, staff = 2)
        // Signs in with a staff account other than the owner's.
        val (main, home) = home(id = "teacher", password = "teacher1234")
        val buttons = listOf(R.string.lecture_change_label, R.string.lecture_class_label, R.string.lecture_cancel_label, R.string.label_change_user).map { string(it) }
        openRow(home, owners)
        var detail = main.waitShown<LectureDetailFragment>()
        waitFor("detail of $owners") { texts(detail.view).contains(owners) }
        // None of the change, class, cancel or member buttons may appear on another instructor's
        // lecture, while all of them must appear on the account's own lecture.
        assertTrue(texts(detail.view).intersect(buttons).isEmpty())
        main.onBackPressed()
        idle(500)
        openRow(main.waitShown<HomeFragment>(), own)
        detail = main.waitShown<LectureDetailFragment>()
        waitFor("detail of $own") { texts(detail.view).contains(own) }
        assertTrue(texts(detail.view).containsAll(buttons))
    }

    @Test
    fun memoChecksEmptyMemoIsNotSaved() {
        val title = unique("CK 빈메모")
        val id = groupLecture(title)
        val (main, detail) = openLecture(title)
        tapText(detail.view, string(R.string.text_input_memo_title))
        val memo = main.waitShown<LectureMemoFragment>()
        tap(memo.mAnkoUI.mAddMemo)
        val input = writeMemo(main, "   ", false)
        // A memo of only spaces is saved; afterwards the input screen must still be visible and no
        // memo may be stored.
        idle(500)
        assertTrue(input.isVisible)
        assertTrue(memos(id).isEmpty())
    }

    /**
     * PNG is decoded once for the class and written out by addImage as the picked image.
     */
    companion object {
        /** A 1x1 PNG. */
        private val PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
    }
}
