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
import com.google.gson.JsonObject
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
    private val token: String by lazy {
        val body = call(Request.Builder().url("${server.url}staff/login?subdomain=demo&identity=$OWNER&password=$OWNER_PASSWORD")
            .post(ByteArray(0).toRequestBody()).build())
        JsonParser.parseString(body).asJsonObject.get("token").asString
    }

    private fun call(request: Request): String = http.newCall(request).execute().use {
        val text = it.body!!.string()
        check(it.isSuccessful) { "${request.url}: ${it.code} $text" }
        text
    }

    private fun api(method: String, path: String, json: String? = null): String =
        call(Request.Builder().url(server.url + path).header("Authorization", "Bearer $token")
            .method(method, json?.toRequestBody("application/json".toMediaType())).build())

    private fun member(name: String): Int = call(Request.Builder().url(server.url + "staff/member").header("Authorization", "Bearer $token")
        .post(MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("profile[name]", name).build()).build()).trim().toInt()

    /** A member with a ticket of product [product]; answers the user ticket id. */
    private fun ticket(name: String, product: Int): Long {
        val id = member(name)
        api("POST", "v2/staff/userTickets", """{"products":[{"user_id":$id,"ticket_id":$product}]}""")
        return JsonParser.parseString(api("GET", "v2/staff/userTickets?member_id=$id")).asJsonArray[0].asJsonObject.get("id").asLong
    }

    /** A one-day group class (one lecture) on [day], answers the lecture id. */
    private fun groupLecture(title: String, day: LocalDate = LocalDate.now(), max: Int = 4, wait: Int = 0, start: String = "23:00"): Int {
        val weekday = day.dayOfWeek.value % 7
        val body = """{"course":{"type":"G","title":"$title","instructor_id":1,"max_trainee":$max,"min_trainee":0,"waiting_trainee_limit":$wait,
            "start_date":"$day","end_date":"$day","schedules":[{"weekday":$weekday,"start_time":"$start","end_time":"23:50"}]}}"""
        return JsonParser.parseString(api("POST", "staff/course", body)).asJsonObject.get("first_lecture_id").asInt
    }

    private fun privateLecture(title: String, ticketId: Long, day: LocalDate = LocalDate.now()): Int {
        val body = """{"course":{"title":"$title","instructor_id":1,"max_trainee":1,"min_trainee":1,
            "lectures":[{"start_on":"$day 23:00:00","end_on":"$day 23:50:00"}]}}"""
        return JsonParser.parseString(api("POST", "staff/course/booking/$ticketId", body)).asJsonObject.get("first_lecture_id").asInt
    }

    private fun book(lectureId: Int, ticketId: Long) = api("POST", "staff/booking", """{"lecture_id":$lectureId,"user_ticket_id":"$ticketId"}""")

    private fun lecture(id: Int) = JsonParser.parseString(api("GET", "v2/staff/lectures/$id")).asJsonObject

    private fun counsel(name: String, day: LocalDate = LocalDate.now()) = api("POST", "staff/counsel",
        """{"counsel":{"name":"$name","staff_id":1,"channel":"visit","phone":"010-9${(1000000..9999999).random()}","start_on":"$day 22:00:00","end_on":"$day 22:30:00"}}""")

    private fun statuses(lectureId: Int): Map<String, String> = lecture(lectureId).getAsJsonArray("bookings")
        .map { it.asJsonObject }.associate { it.getAsJsonObject("member").get("name").asString to it.get("status").asString }

    private fun memos(lectureId: Int) = JsonParser.parseString(api("GET", "v2/staff/memo?ref_type=lectures&ref_id=$lectureId")).asJsonArray.map { it.asJsonObject }

    private fun unique(prefix: String) = "$prefix ${System.nanoTime() % 100000000}"

    // ---- the screens as a user reads and touches them ----

    private fun views(root: View?): List<View> = when {
        root == null || !root.isShown -> emptyList()
        root is ViewGroup -> listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) }
        else -> listOf(root)
    }

    private fun textView(root: View?, text: String): TextView? =
        views(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }

    /** Taps the view showing [text] (through its nearest clickable parent, as a finger would). */
    private fun tapText(root: View?, text: String) {
        var v: View? = textView(root, text) ?: error("no \"$text\" in ${texts(root)}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle(300)
    }

    private fun tap(view: View) {
        assertTrue("not shown: $view", view.isShown)
        view.performClick()
        idle(300)
    }

    private fun type(edit: EditText, text: String) {
        edit.setText(text)
        idle(100)
    }

    private fun dialogRoot(): View? = latestDialog()?.window?.decorView

    private fun pressDialog(which: Int) {
        (latestDialog() as AlertDialog).getButton(which).performClick()
        idle(500)
    }

    /** Scrolls [list] as a user would until a row shows [text]; answers that row's text view. */
    private fun scrollTo(list: RecyclerView, text: String): TextView {
        list.scrollToPosition(0)
        idle(100)
        repeat(40) {
            textView(list, text)?.let { return it }
            list.scrollBy(0, list.height / 2)
            idle(100)
        }
        error("no row \"$text\" in $list")
    }

    private fun rowTexts(list: RecyclerView): List<String> {
        val all = LinkedHashSet<String>()
        list.scrollToPosition(0)
        idle(100)
        repeat(40) {
            all += texts(list)
            if (!list.canScrollVertically(1)) return all.toList()
            list.scrollBy(0, list.height / 2)
            idle(100)
        }
        return all.toList()
    }

    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        fun ev(action: Int, x: Float, y: Float) = MotionEvent.obtain(t, t + 50, action, x, y, 0).also { view.dispatchTouchEvent(it); it.recycle() }
        ev(MotionEvent.ACTION_DOWN, fromX, fromY)
        ev(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2)
        ev(MotionEvent.ACTION_MOVE, toX, toY)
        ev(MotionEvent.ACTION_UP, toX, toY)
        idle(300)
    }

    private fun prefs(main: Activity) = main.getSharedPreferences(main.getString(R.string.preference_file_key), Context.MODE_PRIVATE)

    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** Signs in to home; the first-run guide and the service notice are closed unless [keepDialogs]. */
    private fun home(keepDialogs: Boolean = false): Pair<MainActivity, HomeFragment> {
        val main = signIn()
        val home = main.waitShown<HomeFragment>()
        waitFor("home's first dialogs") { shownDialogs().any { it is GuideDialog } && shownDialogs().any { it is NoticeDialog } }
        waitFor("home list") { texts(home.mAnkoUI.mCalendarTitle).isNotEmpty() && home.mAnkoUI.mStudioName.text.isNotEmpty() }
        if (!keepDialogs) {
            shownDialogs().forEach { it.dismiss() }
            idle(300)
        }
        return main to home
    }

    private fun openRow(home: HomeFragment, title: String) {
        waitFor("row $title") { rowTexts(home.mAnkoUI.mList).contains(title) }
        tap(parentRow(scrollTo(home.mAnkoUI.mList, title)))
        idle(500)
    }

    private fun parentRow(v: View): View {
        var row: View = v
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
        while (views(row).none { it !== row && it.hasOnClickListeners() && it is ViewGroup }) row = row.parent as View
        return views(row).last { it !== row && it.hasOnClickListeners() && it is ViewGroup }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> ankoOf(fragment: Any): T = fragment.javaClass.getDeclaredField("mAnkoUI").apply { isAccessible = true }.get(fragment) as T

    // ---- B. home ----

    @Test
    fun b1HomeScheduleByDayMonthAndWeek() {
        val today = LocalDate.now()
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
        assertTrue("server offset $offset", Math.abs(offset) < 60_000)

        val ui = home.mAnkoUI
        assertEquals(string(R.string.calendar_title, today.year, today.monthValue), ui.mCalendarTitle.text.toString())
        waitFor("today's list") { rowTexts(ui.mList).containsAll(listOf(todays, visit)) }
        assertFalse(rowTexts(ui.mList).contains(others))

        // the days with lectures are marked
        @Suppress("UNCHECKED_CAST")
        val schemes = CalendarView::class.java.getDeclaredField("mSchemes").apply { isAccessible = true }.get(ui.mCalendar) as Map<String, *>
        waitFor("marked days") { schemes.containsKey(com.haibin.calendarview.Calendar(other.year, other.monthValue, other.dayOfMonth).toString()) }

        // tap the other day's cell in the month view
        val month = (ui.mCalendar.getChildAt(1) as ViewGroup).getChildAt(0) as MonthView
        val first = today.withDayOfMonth(1)
        val index = first.dayOfWeek.value % 7 + other.dayOfMonth - 1
        val rows = (first.dayOfWeek.value % 7 + today.lengthOfMonth() + 6) / 7
        val cellW = month.width / 7f
        val cellH = month.height / rows.toFloat()
        drag(month, (index % 7 + 0.5f) * cellW, (index / 7 + 0.5f) * cellH, (index % 7 + 0.5f) * cellW, (index / 7 + 0.5f) * cellH)
        waitFor("the other day's list") { rowTexts(ui.mList).contains(others) }
        assertFalse(rowTexts(ui.mList).contains(todays))

        // today
        tap(ui.mTodayButton)
        waitFor("today's list again") { rowTexts(ui.mList).contains(todays) }

        // drag the calendar up: the week view, without the bottom bar; down: the month view again
        val nav = main.findViewById<View>(R.id.main_bottomnavigationview_navigation)
        drag(ui.mCalendarLayout, 100f, 200f, 100f, 20f)
        assertFalse(ui.mCalendar.isMonthView)
        waitFor("bottom bar hidden") { !nav.isShown || nav.translationY > 0 }
        drag(ui.mCalendarLayout, 100f, 20f, 100f, 300f)
        assertTrue(ui.mCalendar.isMonthView)
    }

    @Test
    fun b2FilterDayListByManagerAndType() {
        val mine = unique("B2 대표그룹")
        val theirs = unique("B2 강사그룹")
        groupLecture(mine)
        JsonParser.parseString(api("POST", "staff/course", """{"course":{"type":"G","title":"$theirs","instructor_id":2,"max_trainee":4,
            "start_date":"${LocalDate.now()}","end_date":"${LocalDate.now()}","schedules":[{"weekday":${LocalDate.now().dayOfWeek.value % 7},"start_time":"21:00","end_time":"21:50"}]}}"""))
        val privateTitle = unique("B2 개인")
        privateLecture(privateTitle, ticket(unique("B2회원"), 4))

        val (main, home) = home()
        val ui = home.mAnkoUI
        waitFor("the day's list") { rowTexts(ui.mList).containsAll(listOf(mine, theirs, privateTitle)) }

        // type: private only
        tap(ui.mFilterTypeButton)
        tapText(dialogRoot(), string(R.string.label_private))
        assertTrue(texts(ui.mFilterTypeButton).contains(string(R.string.label_private)))
        rowTexts(ui.mList).let { assertTrue(it.contains(privateTitle)); assertFalse(it.contains(mine)); assertFalse(it.contains(theirs)) }

        // type: all again, then manager: the teacher
        tap(ui.mFilterTypeButton)
        tapText(dialogRoot(), string(R.string.label_all))
        tap(ui.mFilterManagerButton)
        val managers = main.waitShown<LectureManagerFragment>()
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
        openRow(home, visit)
        val detail = main.waitShown<CounselDetailFragment>()
        waitFor("counsel detail") { texts(detail.view).contains(visit) }
    }

    @Test
    fun b5CreateButtonChoosesGroupOrPrivate() {
        val (main, home) = home()
        tap(home.mAnkoUI.mToggleButton)
        assertTrue(dialogTexts().containsAll(listOf(string(R.string.create_group_title_label), string(R.string.create_private_title_label))))
        tapText(dialogRoot(), string(R.string.create_group_title_label))
        main.waitShown<GroupLectureFragment>()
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
        val notice = shownDialogs().filterIsInstance<NoticeDialog>().single()
        assertTrue(texts(notice.window!!.decorView).contains("서비스 정기 점검 안내"))
        // show the content
        tapText(notice.window!!.decorView, "내용 보기")
        val detail = main.waitShown<ServiceNoticeDetailFragment>()
        waitFor("notice content") { texts(detail.view).contains("서비스 정기 점검 안내") }
        main.finish()

        // not read yet: shown again; marked read: not again
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("notice again") { shownDialogs().any { it is NoticeDialog } }
        val second = shownDialogs().filterIsInstance<NoticeDialog>().single()
        tapText(second.window!!.decorView, "다시 보지 않기")
        assertNotNull(prefs(again).getString("pref_main_notice_timestamp_code_key", null))
        again.finish()
        val third = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        third.waitShown<HomeFragment>()
        idle(3000)
        assertTrue(shownDialogs().none { it is NoticeDialog })
    }

    @Test
    fun b7h1HomeGuideOnce() {
        val (main, _) = home(keepDialogs = true)
        shownDialogs().filterIsInstance<NoticeDialog>().forEach { it.dismiss() }
        val guide = shownDialogs().filterIsInstance<GuideDialog>().single()
        val pager = guide.mAnkoUI.mViewPager
        assertFalse(guide.mAnkoUI.mClose.isShown)
        pager.currentItem = pager.adapter!!.count - 1
        idle(300)
        tap(guide.mAnkoUI.mClose)
        assertFalse(guide.isShowing)
        main.finish()
        Robolectric.buildActivity(MainActivity::class.java).setup().get().waitShown<HomeFragment>()
        idle(2000)
        assertTrue(shownDialogs().none { it is GuideDialog })
    }

    @Test
    fun h1PrivateCreateCountAndMemberGuides() {
        val (main, home) = home()
        tap(home.mAnkoUI.mToggleButton)
        tapText(dialogRoot(), string(R.string.create_private_title_label))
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
        val id = groupLecture(title, max = 4, wait = 2)
        api("PATCH", "staff/lecture/$id", """{"lecture":{"room_id":2}}""")
        val name = unique("C1회원")
        book(id, ticket(name, 1))
        val (_, detail) = openLecture(title)
        val shown = texts(detail.view)
        val day = LocalDate.now()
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
        val bookingId = lecture(id).getAsJsonArray("bookings").map { it.asJsonObject }.first { it.getAsJsonObject("member").get("name").asString == came }.get("id").asInt
        api("PATCH", "staff/booking/$bookingId/status", """{"status":"attendance"}""")
        val (_, detail) = openLecture(title)

        // attended → absent → no-show → attended
        for ((label, key) in listOf(R.string.lecture_list_status_absence to "absence", R.string.lecture_list_status_noshow to "noshow",
                R.string.lecture_list_status_done to "attendance")) {
            tap(statusBox(detail, came))
            assertEquals(came, dialogTexts().first())
            tapText(dialogRoot(), string(label))
            waitFor("status $key") { statuses(id)[came] == key }
            waitFor("row shows $key") { texts(statusBox(detail, came)).contains(string(label)) }
        }
        // waiting → booked, then cancelled
        tap(statusBox(detail, waits))
        assertEquals(listOf(waits, string(R.string.lecture_list_status_complete), string(R.string.lecture_list_status_long_cancel)), dialogTexts().take(3))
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
        val day = LocalDateTime.of(LocalDate.now(), java.time.LocalTime.of(23, 0))
        val date = java.text.SimpleDateFormat("yyyy. M. d. (E) HH:mm", java.util.Locale.getDefault())
            .format(java.util.Date.from(day.atZone(java.time.ZoneId.systemDefault()).toInstant()))
        assertTrue(dialogTexts().contains(string(R.string.lecture_cancel_reservation_desc_label, date, title)))
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        val home = main.waitShown<HomeFragment>()
        waitFor("deleted on the server") { !lecture(id).get("deleted_at").isJsonNull }
        waitFor("gone from the list") { !rowTexts(home.mAnkoUI.mList).contains(title) }
    }

    /** Opens the member picker of a lecture's detail and narrows its list to [name]. */
    private fun picker(main: MainActivity, detail: LectureDetailFragment): LectureUserFragment {
        tapText(detail.view, string(R.string.label_change_user))
        return main.waitShown<LectureUserFragment>()
    }

    private fun pick(picker: LectureUserFragment, name: String) {
        val ui = ankoOf<kr.privovio.manager.anko.view.LectureUserUI>(picker)
        type(ui.mSearch, name)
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
        assertEquals(string(R.string.lecture_alert_book_title_label), dialogTexts().first())
        val started = !LocalDateTime.now().isBefore(LocalDateTime.of(LocalDate.now(), java.time.LocalTime.of(23, 0)))
        if (started) {
            assertTrue(dialogTexts().contains(string(R.string.lecture_alert_book_desc2_label)))
            tapText(dialogRoot(), string(R.string.lecture_alert_book_label))
            waitFor("overbooked") { statuses(id)[second] == "booked" }
        } else {
            assertTrue(dialogTexts().contains(string(R.string.lecture_alert_book_desc1_label)))
            tapText(dialogRoot(), string(R.string.lecture_alert_wait_label))
            waitFor("waiting") { statuses(id)[second] == "booking_waiting" }
        }
        // remove the first member with the X of its selected row
        val pickerView = picker.view!!
        waitFor("selected rows") { textView(pickerView, first) != null && textView(pickerView, second) != null }
        var row: View = textView(pickerView, first)!!
        while (views(row).none { it is ImageView && it.hasOnClickListeners() }) row = row.parent as View
        tap(views(row).last { it is ImageView && it.hasOnClickListeners() })
        waitFor("removed") { statuses(id)[first] == "cancel" }
        tapText(pickerView, string(R.string.close_label))
        main.waitShown<LectureDetailFragment>()
        waitFor("detail shows the second member only") { texts(detail.view).contains(second) && !texts(detail.view).contains(first) }
    }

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
        var input = main.waitShown<InputFragment>()
        type(views(input.view).filterIsInstance<EditText>().first(), "첫 메모")
        tapText(input.view, string(R.string.text_input_add_image_title).takeIf { false } ?: return addImageAndSave(main, input, id, memo))
    }
