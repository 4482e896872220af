/*
 * Drives the app's counsel, notification, badge and studio board screens end to end under
 * Robolectric, while seeding data and reading results straight from the backend replacement over
 * HTTP with OkHttp. Each test signs in through home(), moves between tabs and pager pages by
 * clicking visible text, and reaches private UI fields by reflection through field(). The server
 * reads (serverCounsels, serverBoards, ownerNotices) confirm what a screen action stored. Shared
 * state is the companion's day counter and the lazily fetched bearer token. Polling relies on
 * AppTest's waitFor and idle, which let the main looper run while replies arrive on other threads.
 */
package kr.privovio.manager

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.anko.view.CounselUI
import kr.privovio.manager.fragment.BoardCommentFragment
import kr.privovio.manager.fragment.BoardDetailFragment
import kr.privovio.manager.fragment.BoardEditFragment
import kr.privovio.manager.fragment.BoardFragment
import kr.privovio.manager.fragment.BoardNoticeFragment
import kr.privovio.manager.fragment.BoardQaFragment
import kr.privovio.manager.fragment.CounselDetailFragment
import kr.privovio.manager.fragment.CounselFragment
import kr.privovio.manager.fragment.CounselUserFragment
import kr.privovio.manager.fragment.HomeFragment
import kr.privovio.manager.fragment.InputFragment
import kr.privovio.manager.fragment.LectureManagerFragment
import kr.privovio.manager.fragment.NotificationDetailFragment
import kr.privovio.manager.fragment.NotificationFragment
import kr.privovio.manager.fragment.ServiceNoticeDetailFragment
import kr.privovio.manager.fragment.ServiceNoticeFragment
import kr.privovio.manager.fragment.UserAccountFragment
import kr.privovio.manager.fragment.UserDetailFragment
import kr.privovio.manager.fragment.UserFragment
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.LocalDate

/**
 * Inherits sign-in, waiting, dialog and text-reading helpers from AppTest, and its lazily started
 * server is where every direct HTTP call here goes.
 */
class BoardJobsTest : AppTest() {

    companion object {
        /** Each counsel made here gets its own day, far from the days other tests use. */
        private var slot = 0
        /**
         * Gives the day slot days after January 1 of base, then moves the slot on: with base 2040,
         * slot 0 gives 2040-01-01 and slot 3 gives 2040-01-04, so no two calls from one base
         * return the same day.
         */
        private fun nextDay(base: Int): LocalDate = LocalDate.of(base, 1, 1).plusDays((slot++).toLong())
    }

    // ---- setup and reading back through the backend replacement's own routes ----

    private val http = OkHttpClient()
    /**
     * Fetched on the first authorized call and then reused; login goes through call() without a
     * header, so building the token never needs the token itself.
     */
    private val token: String by lazy {
        JsonParser.parseString(call("POST", "staff/login?subdomain=demo&identity=$OWNER", FormBody.Builder().add("password", OWNER_PASSWORD).build()))
            .asJsonObject["token"].asString
    }

    /**
     * Returns the reply body on success, or "!" followed by the status code on failure, so a
     * missing board reads as "!404", which f3NoticeListSearchDetailAndDelete compares against.
     */
    private fun call(method: String, path: String, body: RequestBody? = null): String {
        val request = Request.Builder().url(server.url + path).method(method, body)
        // Skipping the header for login paths is what keeps the lazy token from recursing into
        // itself.
        if (!path.startsWith("staff/login")) request.header("Authorization", "Bearer $token")
        // use closes the response whether the body is read or the status code is returned.
        http.newCall(request.build()).execute().use { return (if (it.isSuccessful) it.body!!.string() else "!${it.code}") }
    }

    /**
     * Sends any Gson object as an application/json body; json() is used for counsel and board
     * creation.
     */
    private fun json(o: JsonObject) = o.toString().toRequestBody("application/json".toMediaType())

    /**
     * nanoTime modulo 1,000,000 keeps up to six digits, e.g. 12345678901 gives "t678901"; test
     * names carry this so their keyword searches look for this test's own records.
     */
    private fun tag() = "t${System.nanoTime() % 1000000}"

    /** A counsel kept by the server on a day of its own, 10:00-11:00; returns its id. */
    private fun newCounsel(name: String, phone: String? = null, channel: String = "visit", staffId: Int = 1, day: LocalDate = nextDay(2040),
                           at: String = "10:00", until: String = "11:00"): Int {
        // Gson writes a null phone as a JSON null, which is how a counsel without a phone is
        // seeded.
        val c = JsonObject().apply {
            addProperty("staff_id", staffId); addProperty("name", name); addProperty("phone", phone)
            addProperty("channel", channel); addProperty("contents", "메모 $name")
            // A LocalDate prints as yyyy-MM-dd, so day 2040-01-01 with at "10:00" gives
            // "2040-01-01 10:00:00", the same form the tests later compare start_on and end_on
            // against.
            addProperty("start_on", "$day $at:00"); addProperty("end_on", "$day $until:00")
        }
        // The counsel is wrapped under a "counsel" key, and the reply returns it under the same
        // key, where its id is read.
        return JsonParser.parseString(call("POST", "staff/counsel", json(JsonObject().apply { add("counsel", c) })))
            .asJsonObject["counsel"].asJsonObject["id"].asInt
    }

    /**
     * The limit of 100 keeps all matches on one page for the record counts these tests create.
     */
    private fun serverCounsels(keyword: String): JsonArray =
        JsonParser.parseString(call("GET", "v2/staff/counsel?keyword=$keyword&limit=100")).asJsonObject["data"].asJsonArray

    /**
     * The create call's reply is not read; the id comes from searching notices by the exact title
     * just posted and taking the first match.
     */
    private fun newNotice(title: String): Int {
        call("POST", "v2/staff/board", json(JsonObject().apply { addProperty("title", title); addProperty("contents", "본문 $title"); addProperty("type", "notice") }))
        // first() throws if the search finds nothing, so a failed create stops the test here.
        return serverBoards(title, "notice").first().asJsonObject["id"].asInt
    }

    private fun serverBoards(title: String, type: String): JsonArray =
        JsonParser.parseString(call("GET", "v2/staff/board?type=$type&title=$title&limit=100")).asJsonObject["data"].asJsonArray

    /**
     * Lists the owner's notifications as the server holds them; the badge and notification tests
     * count and inspect these.
     */
    private fun ownerNotices(): JsonArray = JsonParser.parseString(call("GET", "v2/staff/staffNotices")).asJsonObject["data"].asJsonArray

    // ---- reading and driving the screens ----

    private fun all(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    /**
     * Unlike AppTest's shown(), which looks only at top-level fragments, this searches nested ones
     * too, and takes the last visible match in tree order.
     */
    private inline fun <reified T : Fragment> FragmentActivity.find(): T? =
        all(supportFragmentManager.fragments).lastOrNull { it is T && it.isVisible } as T?

    private inline fun <reified T : Fragment> FragmentActivity.waitFind(): T {
        waitFor(T::class.java.simpleName) { find<T>() != null }
        return find<T>()!!
    }

    /**
     * Polls until no visible fragment of the type remains, which is how the tests confirm that a
     * form or detail screen closed.
     */
    private inline fun <reified T : Fragment> FragmentActivity.waitGone() = waitFor("${T::class.java.simpleName} closed") { find<T>() == null }

    /**
     * The cast is unchecked, so a wrong type surfaces only where the caller uses the value.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T {
        // Walks from the runtime class up through its superclasses, so fields declared on a base
        // class are found too.
        var c: Class<*>? = javaClass
        while (c != null) {
            // Returns the first declared field with that name, made accessible so private UI
            // fields can be read.
            c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(this) as T }
            c = c.superclass
        }
        // Reached only when no class in the chain declares the name.
        error("no $name")
    }

    /**
     * This bottom bar's tabs are clicked by their position in the tab() helper below.
     */
    private fun nav(main: MainActivity) = main.findViewById<AHBottomNavigation>(R.id.main_bottomnavigationview_navigation)

    /**
     * The bar's first child holds the tab views in order; the tests use index 0 for home, 1 for
     * the board and 2 for members.
     */
    private fun tab(main: MainActivity, index: Int) {
        (nav(main).getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        // Gives the tab switch time to attach its fragment before the caller searches for it.
        idle(300)
    }

    /** The text a view tree shows for [text], clicked through its nearest clickable parent. */
    private fun click(root: View?, text: String) {
        // Depth first in child order, returning the first shown TextView whose whole text equals
        // the label.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        // On no match, the error lists every visible text of the tree to show what was on screen
        // instead.
        var v: View? = find(root!!) ?: error("no '$text' in ${texts(root)}")
        // Labels often sit inside a clickable row or button, so the search climbs to the nearest
        // ancestor that has a click listener; if none is found, v ends as null and the !! below
        // throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle(300)
    }

    /**
     * Takes a string resource, so the match is against the same localized label the dialog shows.
     */
    private fun pickInDialog(label: Int) {
        click(latestDialog()!!.window!!.decorView, string(label))
        idle(500)
    }

    /**
     * Matches the whole text of one shown view, not a substring.
     */
    private fun alertSays(message: Int): Boolean = dialogTexts().contains(string(message))

    /**
     * Clicks the positive button by default; the cast assumes the latest shown dialog is a
     * framework AlertDialog.
     */
    private fun answer(which: Int = DialogInterface.BUTTON_POSITIVE) {
        (latestDialog() as AlertDialog).getButton(which).performClick()
        idle(300)
    }

    /**
     * Only rows currently laid out by the RecyclerView, not every adapter item, which is why the
     * callers scroll before they read.
     */
    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Each row's visible texts joined with spaces, so one contains check can span several views in
     * a row.
     */
    private fun rowTexts(list: RecyclerView) = rows(list).map { texts(it).joinToString(" ") }

    private fun clickRow(list: RecyclerView, text: String) {
        // Scrolls to the top on every poll, so the row must show among the first laid-out rows;
        // newly added items are expected at the top.
        waitFor("row $text") { list.scrollToPosition(0); rowTexts(list).any { text in it } }
        // Clicks the row view itself, the first one whose joined texts contain the text.
        rows(list).first { text in texts(it).joinToString(" ") }.performClick()
        idle(500)
    }

    /**
     * Setting the text alone does not search; the IME search action fires the field's editor
     * listener as the keyboard's search key would.
     */
    private fun search(field: EditText, text: String) {
        field.setText(text)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle(500)
    }

    /**
     * Visible texts of the fragment's view tree, read as a user would see them.
     */
    private fun screen(f: Fragment) = texts(f.view)

    /** Signed in, once the home screen has the account and studio that the tabs are built from. */
    private fun home(id: String = OWNER, password: String = OWNER_PASSWORD): MainActivity {
        // Always uses the "demo" domain that AppTest.signIn defaults to.
        val main = signIn(id, password)
        main.waitShown<HomeFragment>()
        // The view model is taken from the static cache that AppTest clears before each test, so
        // it is null until the app creates it; the wait ends only when both account and studio
        // info have arrived.
        waitFor("home loaded") {
            (ViewModelFactory.hashMapViewModel[LectureViewModel::class.java.name] as LectureViewModel?)
                ?.run { accountInfo.value != null && studioInfo.value != null } == true
        }
        return main
    }

    // ---- counsels ----

    /** Home → Members tab → the counsel page. */
    private fun openCounsels(main: MainActivity): CounselUserFragment {
        // Tab index 2 is the one that leads to UserFragment.
        tab(main, 2)
        val users = main.waitFind<UserFragment>()
        // The pager strip's titles can only be clicked once the pager has its adapter.
        waitFor("member pages") { users.mAnkoUI.mViewPager.adapter != null }
        // The counsel page is reached by its title in the pager strip, not by its position.
        click(users.mAnkoUI.mPagerStrip, string(R.string.mypage_tab3_title))
        // The extra idle lets the page's first list load start before callers search or read.
        return main.waitFind<CounselUserFragment>().also { idle(500) }
    }

    /**
     * Two reflective steps, the fragment's mAnkoUI and then its mList, because these UI fields are
     * not public.
     */
    private fun counselList(f: CounselUserFragment): RecyclerView = f.field<Any>("mAnkoUI").field("mList")

    private fun searchCounsels(f: CounselUserFragment, text: String) = search(f.field<Any>("mAnkoUI").field("mSearch"), text)

    /**
     * The toggle button on the members screen opens the counsel form as a CounselFragment.
     */
    private fun openCounselForm(main: MainActivity): CounselUI {
        main.find<UserFragment>()!!.mAnkoUI.mToggleButton.performClick()
        return main.waitFind<CounselFragment>().field<CounselUI>("mAnkoUI").also { idle(500) }
    }

    /**
     * The manager is picked by the row text in the manager list and committed by the confirm
     * button, and the list screen must close before the form is used again.
     */
    private fun pickManager(main: MainActivity, ui: CounselUI, name: String) {
        ui.mManagerButton.performClick()
        val managers = main.waitFind<LectureManagerFragment>()
        val mui = managers.field<Any>("mAnkoUI")
        // clickRow waits for a row containing the name, so a manager missing from the list times
        // out here.
        clickRow(mui.field("mList"), name)
        mui.field<View>("mConfirm").performClick()
        main.waitGone<LectureManagerFragment>()
        idle(300)
    }

    /**
     * The memo is written in a separate InputFragment and saved back to the form, which must close
     * before the form is touched again.
     */
    private fun writeMemo(main: MainActivity, ui: CounselUI, memo: String) {
        ui.mMemoButton.performClick()
        val input = main.waitFind<InputFragment>().field<Any>("mAnkoUI")
        input.field<EditText>("mInput").setText(memo)
        input.field<View>("mSaveButton").performClick()
        main.waitGone<InputFragment>()
    }

    /**
     * Only the hours change; the pickers keep their minutes, so a counsel at 10:30 to 11:45 set to
     * hours 12 and 13 becomes 12:30 to 13:45, as e3EditCounsel checks.
     */
    private fun setTimes(ui: CounselUI, start: Int, end: Int) {
        ui.mStartPicker.hour = start
        ui.mEndPicker.hour = end
        idle(200)
    }

    /**
     * Fills every field of a new counsel form, saves it, and checks both the stored record and the
     * reloaded list.
     */
    @Test
    fun e1CreateCounselThroughItsInputScreen() {
        val name = "상담${tag()}"
        // More than a page of counsels: the list is reloaded from its first page after the save.
        repeat(31) { newCounsel("앞선상담$it") }
        // The 31 counsels above are seeded before sign-in, so the list the app loads already spans
        // more than one page.
        val main = home()
        val counsels = openCounsels(main)
        val ui = openCounselForm(main)
        ui.mInboundButton.performClick()
        pickInDialog(R.string.label_counsel_visit)
        pickManager(main, ui, "이강사")
        ui.mName.setText(name)
        ui.mPhone.text = "01055501234"
        // Base 2090 puts this counsel after the 2040 days that newCounsel uses by default, which
        // is why the comment below expects it first.
        val day = nextDay(2090)
        // Selects the counsel's day on the form's calendar.
        ui.mCalendar.scrollToCalendar(day.year, day.monthValue, day.dayOfMonth)
        setTimes(ui, 14, 15)
        writeMemo(main, ui, "첫 상담 메모")
        // A new form starts with zero minutes, so hours 14 and 15 display as 14:00 and 15:00.
        assertEquals(listOf("14:00", "15:00"), listOf(ui.mStartTime.text.toString(), ui.mEndTime.text.toString()))
        ui.mSave.performClick()
        main.waitGone<CounselFragment>()

        // single() requires exactly one stored counsel whose keyword matches the tagged name.
        val kept = serverCounsels(name).single().asJsonObject
        assertEquals("visit", kept["channel"].asString)
        assertEquals("01055501234", kept["phone"].asString)
        assertEquals("첫 상담 메모", kept["contents"].asString)
        assertEquals("$day 14:00:00", kept["start_on"].asString)
        assertEquals("$day 15:00:00", kept["end_on"].asString)
        // The manager picked by name in pickManager is stored with staff id 2.
        assertEquals(2, kept["staff"].asJsonObject["id"].asInt)
        // The new counsel comes first (latest day): the user scrolls up to it.
        waitFor("new counsel listed") { counselList(counsels).scrollToPosition(0); rowTexts(counselList(counsels)).any { name in it } }
    }

    /**
     * Checks the form's refusals in the order the save validates them: channel, manager, name,
     * memo, then time.
     */
    @Test
    fun e1CounselFormChecks() {
        val name = "확인${tag()}"
        val day = nextDay(2090)
        // A counsel for staff 2 from 10:00 to 11:00 on the same day gives the server an overlap to
        // refuse later.
        newCounsel("선약$name", staffId = 2, day = day)
        val main = home()
        openCounsels(main)
        val ui = openCounselForm(main)
        // Clicks save, waits for the named alert, and dismisses it, leaving the form open for the
        // next step.
        fun saveSays(message: Int) {
            ui.mSave.performClick()
            waitFor("alert ${string(message)}") { alertSays(message) }
            answer()
        }
        // Nothing is filled in yet, so the first refusal concerns the channel.
        saveSays(R.string.counsel_alert_inbound)
        ui.mInboundButton.performClick()
        pickInDialog(R.string.label_counsel_phone)
        saveSays(R.string.create_private_alert_manager)
        pickManager(main, ui, "이강사")
        saveSays(R.string.counsel_alert_name)
        ui.mName.setText(name)
        saveSays(R.string.counsel_alert_memo)
        writeMemo(main, ui, "메모")
        ui.mCalendar.scrollToCalendar(day.year, day.monthValue, day.dayOfMonth)
        // Start and end both at 10:00 give a zero-length counsel, which the form refuses itself.
        setTimes(ui, 10, 10)
        saveSays(R.string.error_limit_counsel_time_error)
        // The manager already has a counsel at 10:00-11:00 that day: the server refuses the overlap.
        setTimes(ui, 10, 12)
        // This refusal comes from the server, since 10:00 to 12:00 overlaps the booking from 10:00
        // to 11:00.
        saveSays(R.string.error_counsel_time_conflict)
        assertTrue(main.find<CounselFragment>() != null)
        // The booked counsel's name contains name, so both searches can count it; a zero
        // difference means the refused form stored nothing with that name.
        assertEquals(0, serverCounsels(name).size() - serverCounsels("선약$name").size())
    }

    /**
     * Seeds 31 counsels, checks paging at 30 per page, filters by channel, and reads one counsel's
     * detail.
     */
    @Test
    fun e2CounselListFilterSearchPagingAndDetail() {
        val name = "목록${tag()}"
        // Only this one uses the phone channel, and the other 30 default to visit, so the phone
        // filter should leave exactly one row.
        newCounsel("$name-00", "01077701234", channel = "phone")
        (1..30).forEach { newCounsel("$name-%02d".format(it)) }
        val main = home()
        val counsels = openCounsels(main)
        val list = counselList(counsels)
        searchCounsels(counsels, name)
        // The first load brings 30 of the 31 matches; scrolling to position 29, the last loaded
        // row, makes the list fetch the 31st.
        waitFor("first page") { list.adapter!!.itemCount == 30 }
        list.scrollToPosition(29)
        waitFor("second page") { list.adapter!!.itemCount == 31 }

        counsels.field<Any>("mAnkoUI").field<View>("mChannelButton").performClick()
        pickInDialog(R.string.label_counsel_phone)
        // After choosing phone from the channel dialog, only the -00 counsel remains.
        waitFor("phone counsels only") { list.adapter!!.itemCount == 1 }
        clickRow(list, "$name-00")
        val detail = screen(main.waitFind<CounselDetailFragment>())
        assertTrue(detail.contains("$name-00"))
        assertTrue(detail.contains(string(R.string.label_counsel_phone)))
        // newCounsel's default staff id 1 shows here as the manager's name formatted by the
        // detail's manager string.
        assertTrue(detail.contains(string(R.string.counsel_detail_manager_format, "김대표")))
        assertTrue(detail.contains("메모 $name-00"))
        // The phone label's format is filled with an empty argument and trimmed to get its prefix;
        // "7770" sits in 01077701234 with or without separators, such as 010-7770-1234.
        assertTrue(detail.any { it.startsWith(string(R.string.counsel_detail_phone_format, "").trim()) && it.contains("7770") })
        // Seeded counsels run from 10:00 to 11:00, so the detail's time range ends with "~11:00".
        assertTrue(detail.any { it.endsWith("~11:00") })
    }

    /**
     * Searches first, so the target row is in the top rows that clickRow reads.
     */
    private fun openCounsel(main: MainActivity, name: String): CounselDetailFragment {
        val counsels = openCounsels(main)
        searchCounsels(counsels, name)
        clickRow(counselList(counsels), name)
        return main.waitFind()
    }

    @Test
    @Config(qualifiers = "ko-rKR") // the stored phone shows with hyphens, as on a Korean phone
    fun e3EditCounsel() {
        val name = "변경${tag()}"
        // The off-the-hour minutes show whether editing the hours keeps the minutes.
        val id = newCounsel(name, "01066601234", at = "10:30", until = "11:45")
        val main = home()
        val detail = openCounsel(main, name)
        click(detail.view, string(R.string.counsel_detail_change_label))
        val ui = main.waitFind<CounselFragment>().field<CounselUI>("mAnkoUI")
        idle(500)
        // Saving an untouched form brings the alert for an unchanged counsel and stores nothing.
        ui.mSave.performClick()
        waitFor("nothing changed") { alertSays(R.string.modify_private_alert_same) }
        answer()
        ui.mName.setText("$name-새이름")
        // Minutes 30 and 45 carry over, giving 12:30 to 13:45.
        setTimes(ui, 12, 13)
        ui.mSave.performClick()
        main.waitGone<CounselFragment>()
        waitFor("detail shows the change") { screen(detail).contains("$name-새이름") }
        assertTrue(screen(detail).any { it.endsWith(" 12:30~13:45") })
        val kept = serverCounsels("$name-새이름").single().asJsonObject
        // The same id shows the save changed the existing counsel rather than adding one.
        assertEquals(id, kept["id"].asInt)
        // The stored phone keeps its bare digits even though this locale shows it with hyphens.
        assertEquals("01066601234", kept["phone"].asString)
        assertEquals("메모 $name", kept["contents"].asString)
        assertTrue(kept["start_on"].asString.endsWith("12:30:00") && kept["end_on"].asString.endsWith("13:45:00"))
    }

    /**
     * Deletes a counsel from its detail, confirms in the alert, and checks the server and the
     * list.
     */
    @Test
    fun e4DeleteCounsel() {
        val name = "삭제${tag()}"
        newCounsel(name)
        val main = home()
        val detail = openCounsel(main, name)
        // The delete label asks for confirmation before anything is sent.
        click(detail.view, string(R.string.counsel_detail_delete_label))
        assertTrue(alertSays(R.string.counsel_detail_delete_desc_label))
        // Confirms by clicking the dialog's delete text rather than through answer(), which clicks
        // the positive button.
        click(latestDialog()!!.window!!.decorView, string(R.string.label_delete))
        main.waitGone<CounselDetailFragment>()
        assertEquals(0, serverCounsels(name).size())
        // The counsel page is found again with find(), and its list must refresh without the
        // deleted counsel.
        waitFor("list without it") { rowTexts(counselList(main.find()!!)).none { name in it } }
    }

    /**
     * Checks the two cases of a counsel's customer: unknown, offered as a new member, and matching
     * a member by phone, offered as a link to that member.
     */
    @Test
    fun e5CounselCustomerBecomesMemberOrOpensTheLinkedOne() {
        val name = "고객${tag()}"
        // Builds 0105 plus three and four random digits, e.g. 0105, 123 and 4567 give
        // "01051234567", so this member's phone is unlikely to match one from another run.
        val phone = "0105${(100..999).random()}${(1000..9999).random()}"
        newCounsel("$name-새", "01044401234")
        // Creates the member as a multipart form with a name and mobile number through the
        // authorized call().
        call("POST", "staff/member", okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("profile[name]", "$name-회원").addFormDataPart("mobile", phone).build())
        // This counsel shares the new member's phone, which is what the detail screen matches on.
        newCounsel("$name-회원", phone)
        val main = home()
        var detail = openCounsel(main, "$name-새")
        // Without a member behind the phone, the detail offers to add one and not to show one.
        assertFalse(screen(detail).contains(string(R.string.counsel_detail_show_label)))
        click(detail.view, string(R.string.counsel_detail_add_label))
        val add = main.waitFind<UserAccountFragment>()
        idle(500)
        assertTrue(screen(add).contains("$name-새"))
        // Only digits are compared, so a hyphenated display of 01044401234 still matches.
        assertTrue(screen(add).any { it.filter(Char::isDigit) == "01044401234" })
        // Two back presses: the first leaves the account form, the second leaves the counsel
        // detail.
        main.onBackPressed(); idle(500)
        main.onBackPressed(); idle(500)
        main.waitGone<CounselDetailFragment>()

        detail = openCounsel(main, "$name-회원")
        assertFalse(screen(detail).contains(string(R.string.counsel_detail_add_label)))
        click(detail.view, string(R.string.counsel_detail_show_label))
        val member = main.waitFind<UserDetailFragment>()
        waitFor("member shown") { screen(member).contains("$name-회원") }
    }

    /**
     * Signs in as a staff account without management rights and checks that counsel and notice
     * screens hide their change controls.
     */
    @Test
    fun e2f3StaffWithoutTheRightsSeesNoChangeButtons() {
        val name = "강사${tag()}"
        // Staff id 2 makes the counsel belong to this staff member, so it is listed for them.
        newCounsel(name, staffId = 2)
        newNotice("$name 공지")
        val main = home("teacher", "teacher1234")
        val counsels = openCounsels(main)
        // The button that opens a new counsel form is hidden for this account.
        assertFalse(main.find<UserFragment>()!!.mAnkoUI.mToggleButton.isShown)
        searchCounsels(counsels, name)
        clickRow(counselList(counsels), name)
        val detail = screen(main.waitFind<CounselDetailFragment>())
        assertTrue(detail.contains(name))
        // The detail opens, but neither the change nor the delete label appears.
        assertFalse(detail.contains(string(R.string.counsel_detail_change_label)) || detail.contains(string(R.string.counsel_detail_delete_label)))
        main.onBackPressed()
        main.waitGone<CounselDetailFragment>()
        // Moves to the studio notice page through the board tab's pager strip.
        openPage(main, R.string.board_tab2_title)
        assertFalse(main.find<BoardFragment>()!!.mAnkoUI.mWrite.isShown)
        clickRow(pageUI(main, BoardNoticeFragment::class.java).field("mList"), "$name 공지")
        val notice = main.waitFind<BoardDetailFragment>().field<Any>("mAnkoUI")
        // The notice detail hides both edit and delete.
        assertFalse(notice.field<View>("mEdit").isShown || notice.field<View>("mDelete").isShown)
    }

    // ---- notifications ----

    private fun openBoard(main: MainActivity): BoardFragment {
        // Tab index 1 is the board, which opens on its notification list.
        tab(main, 1)
        return main.waitFind<BoardFragment>().also { idle(500) }
    }

    /**
     * Waits for the notification page before handing back its list.
     */
    private fun notificationList(main: MainActivity): RecyclerView = main.waitFind<NotificationFragment>().mAnkoUI.mList

    /**
     * Lists notifications across pages, filters them to counsels, and checks a detail against the
     * server's newest counsel notification.
     */
    @Test
    fun f1f2NotificationsFilterPagingAndDetail() {
        val name = "알림${tag()}"
        (1..31).forEach { newCounsel("$name-$it") }
        // The notice is posted without a type, and the counsel filter below must hide it.
        call("POST", "v2/staff/board", json(JsonObject().apply { addProperty("title", "$name 공지"); addProperty("contents", "본문") }))
        val main = home()
        openBoard(main)
        val list = notificationList(main)
        // Thirty rows form the first page; other notifications from earlier tests make the total
        // larger.
        waitFor("first page") { list.adapter!!.itemCount == 30 }
        list.scrollToPosition(29)
        // Only more than 30 is checked, since the total depends on what earlier tests made.
        waitFor("next page") { list.adapter!!.itemCount > 30 }

        // Opens the type dialog to filter the list to counsel notifications.
        main.find<NotificationFragment>()!!.mAnkoUI.mChannelButton.performClick()
        pickInDialog(R.string.label_notification_counsel)
        // -31 was seeded last, so it is expected in the top row once the filter applies.
        waitFor("counsel notifications") { list.scrollToPosition(0); rowTexts(list).firstOrNull()?.contains("$name-31") == true }
        assertTrue(rowTexts(list).none { "$name 공지" in it })
        // Takes the first counsel notification as the server lists it, which the test treats as
        // the one for -31.
        val newest = ownerNotices().first { it.asJsonObject["ref_type"].asString == "counsel" }.asJsonObject
        clickRow(list, "$name-31")
        val detail = screen(main.waitFind<NotificationDetailFragment>())
        assertTrue(detail.contains(newest["label"].asString))
        assertTrue(detail.contains(newest["message"].asString))
        // created_at is kept as yyyy-MM-dd HH:mm:ss.
        val at = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(newest["created_at"].asString)
        // The detail shows the day and month without leading zeros and a twelve-hour time with the
        // default locale's AM or PM marker.
        assertTrue(detail.contains(java.text.SimpleDateFormat("yyyy. M. d. a hh:mm").format(at)))
    }

    /**
     * Checks that new notifications are counted on the board tab's badge and on a launcher badge
     * broadcast, and that both clear once the list is seen.
     */
    @Test
    fun i1i2BadgesCountNewNotificationsAndClearOnTheList() {
        val app = RuntimeEnvironment.getApplication()
        // A receiver with a badge-update filter is registered on the shadow package manager, so
        // the app has a launcher to send its badge broadcast to.
        val launcher = ComponentName("launcher.home", "launcher.home.BadgeReceiver")
        shadowOf(app.packageManager).addReceiverIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForReceiver(launcher, IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"))
        newCounsel("배지${tag()}")
        // Nothing has been seen on this device yet: every notification of the owner is new.
        val count = ownerNotices().size()
        // The tab shows at most two characters: 12 new notifications show "9+", 4 show "4".
        val label = if (count > 9) "9+" else count.toString()
        fun badges() = shadowOf(app).broadcastIntents.filter { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        val main = home()
        // The badge is the second child of the board tab's view, the tab at index 1.
        val badge = ((nav(main).getChildAt(0) as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(1) as TextView
        waitFor("tab badge $label") { badge.isShown && badge.text.toString() == label }
        // The latest badge broadcast must carry the same count as the server's notification list.
        waitFor("launcher badge $count") { badges().lastOrNull()?.getIntExtra("badge_count", -1) == count }
        // The broadcast names this app's package alongside its count.
        assertEquals(app.packageName, badges().last().getStringExtra("badge_count_package_name"))

        // Opening the board shows the notification list, which counts as seeing them.
        openBoard(main)
        // The tab badge hides and a new broadcast sends a count of 0.
        waitFor("badges cleared") { !badge.isShown && badges().last().getIntExtra("badge_count", -1) == 0 }
        // Back in the app with the list still open, a newer notification does not raise them again.
        idle(1100)
        // Made more than a second after the list was opened, so it is newer than that visit.
        newCounsel("배지${tag()}")
        val instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
        // A pause and resume stands in for leaving the app and returning with the list still open.
        instrumentation.callActivityOnPause(main)
        instrumentation.callActivityOnResume(main)
        idle(1500)
        // The new notification does not raise either badge while the list stays open.
        assertFalse(badge.isShown)
        assertEquals(0, badges().last().getIntExtra("badge_count", -1))
    }

    /**
     * Checks that the new mark shows on every item at the first visit and, on later visits, only
     * on items made since the previous one, for both notifications and notices.
     */
    @Test
    fun i9NewMarksOnlyOnWhatCameSinceTheLastVisit() {
        val name = "표시${tag()}"
        // More than a page of notifications: each visit lists them from the first page.
        repeat(30) { newCounsel("$name-앞$it") }
        // Seeded last before the first visit, so it sorts first and is expected among the top
        // rows.
        newCounsel("$name-전")
        newNotice("$name 이전 공지")
        val main = home()
        val board = openBoard(main)
        var list = notificationList(main)
        // Finds the row holding the text and reports whether its new dot is visible.
        fun marked(list: RecyclerView, text: String) = rows(list).first { text in texts(it).joinToString(" ") }.findMark()
        // At the first visit nothing has been seen, so even older items are marked.
        waitFor("first visit: all new") { list.scrollToPosition(0); rowTexts(list).any { "$name-전" in it } }
        assertTrue(marked(list, "$name-전"))
        // The notice page keeps its own last-visit mark, checked the same way.
        click(board.mAnkoUI.mPagerStrip, string(R.string.board_tab2_title))
        val noticeList = pageUI(main, BoardNoticeFragment::class.java).field<RecyclerView>("mList")
        waitFor("notice list") { noticeList.scrollToPosition(0); rowTexts(noticeList).any { "$name 이전 공지" in it } }
        assertTrue(marked(noticeList, "$name 이전 공지"))

        // Going home leaves the board, and the wait of more than a second keeps the records made
        // next later than this visit.
        tab(main, 0)
        idle(1200)
        // Made after the first visit, so only this counsel and the notice below should be marked
        // on return.
        newCounsel("$name-후")
        newNotice("$name 새 공지")
        val again = openBoard(main)
        list = notificationList(main)
        waitFor("second visit") { list.scrollToPosition(0); rowTexts(list).any { "$name-후" in it } }
        assertTrue(marked(list, "$name-후"))
        assertFalse(marked(list, "$name-전"))
        click(again.mAnkoUI.mPagerStrip, string(R.string.board_tab2_title))
        val noticeList2 = pageUI(main, BoardNoticeFragment::class.java).field<RecyclerView>("mList")
        waitFor("notice list again") { noticeList2.scrollToPosition(0); rowTexts(noticeList2).any { "$name 새 공지" in it } }
        assertTrue(marked(noticeList2, "$name 새 공지"))
        assertFalse(marked(noticeList2, "$name 이전 공지"))
    }

    /** The row's 8dp "new" dot, the only image of a row without a drawable set from a URL. */
    private fun View.findMark(): Boolean {
        // Collects leaf ImageViews whose width equals 8dp in pixels; at density 2.0 that width is
        // 16.
        fun marks(v: View): List<View> = if (v is ViewGroup) (0 until v.childCount).flatMap { marks(v.getChildAt(it)) }
            else listOf(v).filter { it is android.widget.ImageView && it.layoutParams.width == (8 * resources.displayMetrics.density).toInt() }
        // single() throws unless a row holds exactly one such image, and VISIBLE means the row is
        // marked new.
        return marks(this).single().visibility == View.VISIBLE
    }

    // ---- the studio board ----

    private fun openPage(main: MainActivity, title: Int) {
        // Opens the board tab first, then picks the page by its title in the pager strip.
        click(openBoard(main).mAnkoUI.mPagerStrip, string(title))
        idle(500)
    }

    /**
     * Takes the first child fragment of BoardFragment that is an instance of cls and returns its
     * mAnkoUI for reflective access.
     */
    private fun pageUI(main: MainActivity, cls: Class<*>): Any =
        main.find<BoardFragment>()!!.childFragmentManager.fragments.first { cls.isInstance(it) }.field("mAnkoUI")

    /**
     * Searches the studio notice list, shows its empty state, opens a detail, deletes it, and
     * checks the server and the list afterwards.
     */
    @Test
    fun f3NoticeListSearchDetailAndDelete() {
        val name = "공지${tag()}"
        // The id is kept so the server can be asked for this board directly after deletion.
        val id = newNotice("$name 가")
        newNotice("$name 나")
        // more than a page of notices: the search starts again from the first page
        repeat(30) { newNotice("채움 $it") }
        // Thirty filler notices are seeded before sign-in, so the notice list holds more than a
        // page when the search runs.
        val main = home()
        openPage(main, R.string.board_tab2_title)
        val ui = pageUI(main, BoardNoticeFragment::class.java)
        val list = ui.field<RecyclerView>("mList")
        // Both tagged notices match the name, so the search yields exactly two rows.
        search(ui.field("mSearch"), name)
        waitFor("two notices") { list.adapter!!.itemCount == 2 }
        // A keyword that matches nothing brings the empty-list label.
        search(ui.field("mSearch"), "$name 없음")
        waitFor("empty list") { ui.field<TextView>("mListEmpty").isShown }
        // The empty view shows the notice list's own empty string.
        assertEquals(string(R.string.board_notice_list_empty_label), ui.field<TextView>("mListEmpty").text.toString())
        search(ui.field("mSearch"), name)
        clickRow(list, "$name 가")
        val detail = main.waitFind<BoardDetailFragment>()
        waitFor("detail") { screen(detail).contains("$name 가") }
        assertTrue(screen(detail).containsAll(listOf(string(R.string.board_notice_detail_label), "본문 $name 가", "김대표")))
        // The delete button's label is read from its field and then clicked as text through
        // click().
        click(detail.view, detail.field<Any>("mAnkoUI").field<TextView>("mDelete").text.toString())
        assertTrue(alertSays(R.string.board_delete_label))
        answer()
        waitFor("deleted") { alertSays(R.string.board_delete_complete_label) }
        answer()
        main.waitGone<BoardDetailFragment>()
        // The direct read of the deleted board fails with status 404, which call() returns as
        // "!404".
        assertEquals("!404", call("GET", "v2/staff/board/$id"))
        // The wait lets the list finish reloading after the deletion before searching again.
        idle(1000)
        search(ui.field("mSearch"), name)
        waitFor("list without it") { list.adapter!!.itemCount == 1 && rowTexts(list).none { "$name 가" in it } }
    }

    /**
     * Answers the app's image picker by hand: the add-image click starts a request for a result,
     * and a small file is sent back as the chosen content.
     */
    private fun pickImage(main: MainActivity, edit: BoardEditFragment, n: Int) {
        edit.field<Any>("mAnkoUI").field<View>("mAddImageButton").performClick()
        idle(600)
        // The request the app made when the add-image button was clicked; it must be a content
        // pick.
        val asked = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
        // The byte taken from n makes each picked file differ from the others.
        val file = File(main.cacheDir, "pick$n.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, n.toByte(), -1, -39)) }
        // Delivers a file Uri as a successful result to the same intent the app started, as a
        // content picker would.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle(300)
    }

    /**
     * Writes a notice with two images, checks the refused save without a title, then edits it,
     * adds a third image and checks that the change is kept.
     */
    @Test
    fun f5WriteAndEditNoticeWithImages() {
        val name = "작성${tag()}"
        val main = home()
        val board = openBoard(main)
        click(board.mAnkoUI.mPagerStrip, string(R.string.board_tab2_title))
        assertTrue(board.mAnkoUI.mWrite.isShown)
        board.mAnkoUI.mWrite.performClick()
        // The write button opens BoardEditFragment, whose UI fields are reached by reflection.
        var edit = main.waitFind<BoardEditFragment>()
        var ui = edit.field<Any>("mAnkoUI")
        // Without a title nothing is sent.
        ui.field<EditText>("mBoardContent").setText("본문 $name")
        // With content but no title, the save is refused and the form stays open.
        ui.field<View>("mSaveButton").performClick()
        idle(500)
        assertTrue(main.find<BoardEditFragment>() != null)
        // No dialog shows the title-missing text at this step.
        assertFalse(dialogTexts().contains("제목을 입력해 주세요."))
        ui.field<EditText>("mBoardTitle").setText(name)
        pickImage(main, edit, 1)
        pickImage(main, edit, 2)
        ui.field<View>("mSaveButton").performClick()
        main.waitGone<BoardEditFragment>()
        // Exactly one notice with this title is stored, with the body and the two picked images.
        val kept = serverBoards(name, "notice").single().asJsonObject
        assertEquals("본문 $name", kept["contents"].asString)
        assertEquals(2, kept["attachments"].asJsonArray.size())

        val list = pageUI(main, BoardNoticeFragment::class.java).field<RecyclerView>("mList")
        clickRow(list, name)
        val detail = main.waitFind<BoardDetailFragment>()
        click(detail.view, detail.field<Any>("mAnkoUI").field<TextView>("mEdit").text.toString())
        edit = main.waitFind<BoardEditFragment>()
        ui = edit.field<Any>("mAnkoUI")
        assertEquals(name, ui.field<EditText>("mBoardTitle").text.toString())
        ui.field<EditText>("mBoardTitle").setText("$name 수정")
        // One more image is added to the two already attached.
        pickImage(main, edit, 3)
        ui.field<View>("mSaveButton").performClick()
        main.waitGone<BoardEditFragment>()
        val changed = serverBoards("$name 수정", "notice").single().asJsonObject
        assertEquals(kept["id"].asInt, changed["id"].asInt)
        // The same id with three attachments shows the edit kept the earlier two and added one.
        assertEquals(3, changed["attachments"].asJsonArray.size())
        waitFor("detail shows the change") { screen(detail).contains("$name 수정") }
        // After the edit, the detail shows its image area.
        assertTrue(detail.field<Any>("mAnkoUI").field<View>("mImageLayout").isShown)
    }

    /**
     * Adds, edits and deletes a comment on a question in the Q&A page, checking the empty-comment
     * refusals and the server's comments at each step.
     */
    @Test
    fun f4QaCommentsAddEditDelete() {
        val text = "댓글${tag()}"
        val main = home()
        openPage(main, R.string.board_tab3_title)
        val list = pageUI(main, BoardQaFragment::class.java).field<RecyclerView>("mList")
        // This question comes from the backend replacement's own data rather than from this test.
        clickRow(list, "주차 가능한가요?")
        val detail = main.waitFind<BoardDetailFragment>()
        val ui = detail.field<Any>("mAnkoUI")
        waitFor("Q&A detail") { screen(detail).contains(string(R.string.board_qa_detail_label)) }
        // An empty comment brings a warning and sends nothing.
        ui.field<View>("mSave").performClick()
        waitFor("empty comment") { alertSays(R.string.board_comment_warning_nocontent_label) }
        answer()
        ui.field<EditText>("mComment").setText(text)
        ui.field<View>("mSave").performClick()
        // A sent comment clears the input field and appears on the detail.
        waitFor("comment shown") { ui.field<EditText>("mComment").text.isEmpty() && screen(detail).contains(text) }
        // Holds the question's comments array from the server, whose size the count label must
        // show.
        val count = serverBoards("주차", "qna").single().asJsonObject["comments"].asJsonArray
        assertTrue(count.any { it.asJsonObject["contents"].asString == text })
        // The count label is formatted with the number of comments the server holds.
        assertTrue(screen(detail).contains(string(R.string.board_comment_count_label, count.size())))

        // Finds the frame of one comment: a FrameLayout showing both its text and an edit label.
        fun commentRow(t: String): View {
            val all = ArrayList<View>()
            // Parents are added before their children, so the last match is the innermost frame
            // around that comment.
            fun walk(v: View) { if (v is ViewGroup) { if (v is android.widget.FrameLayout && texts(v).contains(t) && texts(v).contains(string(R.string.label_edit_short))) all.add(v); (0 until v.childCount).forEach { walk(v.getChildAt(it)) } } }
            walk(detail.view!!)
            return all.last()
        }
        // Clicking edit opens the comment in BoardCommentFragment.
        click(commentRow(text), string(R.string.label_edit_short))
        val edit = main.waitFind<BoardCommentFragment>().field<Any>("mAnkoUI")
        idle(300)
        // Saving an emptied comment in the editor brings the same warning as on the detail.
        edit.field<EditText>("mContent").setText("")
        edit.field<View>("mSave").performClick()
        waitFor("empty edit") { alertSays(R.string.board_comment_warning_nocontent_label) }
        answer()
        edit.field<EditText>("mContent").setText("$text 고침")
        edit.field<View>("mSave").performClick()
        waitFor("edited") { alertSays(R.string.board_comment_edit_complete_label) }
        answer()
        main.waitGone<BoardCommentFragment>()
        waitFor("detail shows the edit") { screen(detail).contains("$text 고침") }

        // Deleting asks for confirmation, then reports completion in a second alert.
        click(commentRow("$text 고침"), string(R.string.label_delete))
        assertTrue(alertSays(R.string.board_comment_delete_label))
        answer()
        waitFor("deleted") { alertSays(R.string.board_comment_delete_complete_label) }
        answer()
        waitFor("comment gone") { !screen(detail).contains("$text 고침") }
        // No stored comment starts with the tag, so both the original and the edited text are
        // gone.
        assertTrue(serverBoards("주차", "qna").single().asJsonObject["comments"].asJsonArray.none { it.asJsonObject["contents"].asString.startsWith(text) })
    }

    /**
     * Opens a service notice from the server's own data, checks its date display, then searches
     * for nothing and for a matching word.
     */
    @Test
    fun f6ServiceNoticesSearchAndDetail() {
        val main = home()
        openPage(main, R.string.board_tab4_title)
        val ui = pageUI(main, ServiceNoticeFragment::class.java)
        val list = ui.field<RecyclerView>("mList")
        // This notice is part of the backend replacement's own data.
        clickRow(list, "서비스 정기 점검 안내")
        val detail = main.waitFind<ServiceNoticeDetailFragment>()
        waitFor("detail") { screen(detail).contains("서비스 정기 점검 안내") }
        // The detail shows the date with zero-padded month and day, unlike the notification
        // detail's format.
        assertTrue(screen(detail).contains("2024. 05. 01. 10:00"))
        main.onBackPressed()
        main.waitGone<ServiceNoticeDetailFragment>()
        // Back on the list, the wait lets it settle before the search field is used.
        idle(1000)
        // The tag makes the keyword match nothing, so the empty label of the service notice list
        // appears.
        search(ui.field("mSearch"), "없는 공지${tag()}")
        waitFor("empty") { ui.field<TextView>("mListEmpty").isShown }
        assertEquals(string(R.string.service_notice_list_empty_label), ui.field<TextView>("mListEmpty").text.toString())
        search(ui.field("mSearch"), "점검")
        waitFor("found") { rowTexts(list).any { "서비스 정기 점검 안내" in it } }
    }
}
