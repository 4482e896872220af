/*
 * Drives the app's Home screen through Robolectric as a user would: it taps views, scrolls lists
 * and fills forms to create and change group classes and private lectures, and it checks what
 * Home, the detail screen, toasts and alerts then show. The private helpers are layered.
 * Reflection and view-tree walks find views, picker helpers open a sub-screen, choose an item,
 * confirm and wait for it to close, and form helpers chain those pickers up to the save button.
 * Tests that need a member with a ticket first create one directly over HTTP on the test server,
 * and only then sign in. Every flow starts from home(), which clears Home's first dialogs.
 */
package kr.privovio.manager

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.anko.view.ChckinTimeUI
import kr.privovio.manager.anko.view.ClassLimitUI
import kr.privovio.manager.anko.view.GroupLectureUI
import kr.privovio.manager.anko.view.InputUI
import kr.privovio.manager.anko.view.LectureCountUI
import kr.privovio.manager.anko.view.LectureDetailUI
import kr.privovio.manager.anko.view.LectureDuplicateUI
import kr.privovio.manager.anko.view.LectureManagerUI
import kr.privovio.manager.anko.view.LectureRoomUI
import kr.privovio.manager.anko.view.LectureScheduleUI
import kr.privovio.manager.anko.view.LectureTagUI
import kr.privovio.manager.anko.view.LectureUserUI
import kr.privovio.manager.anko.view.PrivateLectureUI
import kr.privovio.manager.fragment.CheckinTimeFragment
import kr.privovio.manager.fragment.ClassLimitFragment
import kr.privovio.manager.fragment.GroupLectureFragment
import kr.privovio.manager.fragment.HomeFragment
import kr.privovio.manager.fragment.InputFragment
import kr.privovio.manager.fragment.LectureCountFragment
import kr.privovio.manager.fragment.LectureDetailFragment
import kr.privovio.manager.fragment.LectureDuplicateFragment
import kr.privovio.manager.fragment.LectureManagerFragment
import kr.privovio.manager.fragment.LectureRoomFragment
import kr.privovio.manager.fragment.LectureScheduleFragment
import kr.privovio.manager.fragment.LectureTagFragment
import kr.privovio.manager.fragment.LectureUserFragment
import kr.privovio.manager.fragment.PrivateLectureFragment
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.widget.GuideDialog
import kr.privovio.manager.widget.NoticeDialog
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** Jobs C4–C15: creating and changing group classes and private lectures from Home. */
class LectureJobsTest : AppTest() {

    /**
     * Lectures go on tomorrow so that they have not started yet when a test changes them; one test
     * uses today on purpose to reach the started case.
     */
    private val tomorrow: LocalDate = LocalDate.now().plusDays(1)
    /**
     * JUnit creates a fresh instance for each test, so each test gets its own suffix, and names
     * built with it match only that test's lectures when rows are found by contains().
     */
    private val stamp = System.nanoTime() % 100000
    /**
     * Row text the manager picker looks for, in pickManager.
     */
    private val owner = "김대표"

    // ---- screens ----

    @Suppress("UNCHECKED_CAST")
    private fun <T> Fragment.ui(): T {
        // Walks up from the runtime class, because the mAnkoUI field may be declared on a
        // superclass of the concrete fragment.
        var c: Class<*>? = javaClass
        while (c != null) {
            // Only the field's name is checked, so the caller's T decides the cast; a wrong T
            // fails later, when the value is used as that type.
            c.declaredFields.firstOrNull { it.name == "mAnkoUI" }?.let { it.isAccessible = true; return it.get(this) as T }
            c = c.superclass
        }
        // Reached only when no class in the chain declares the field.
        error("no mAnkoUI in $javaClass")
    }

    /**
     * Pre-order, depth-first list of the view and all its descendants, root first; a null view
     * gives an empty list and a plain view gives just itself.
     */
    private fun all(view: View?): List<View> =
        if (view is ViewGroup) listOf<View>(view) + (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else listOfNotNull(view)

    /** Taps the shown text [text] under [root] as a user does: the nearest view that takes clicks. */
    private fun tap(root: View, text: String) {
        // The match must be exact and shown, so hidden copies of the same label elsewhere in the
        // tree are skipped; the first match in pre-order wins.
        var v: View? = all(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
        check(v != null) { "no '$text' in ${texts(root)}" }
        // A label's TextView usually has no listener of its own, so the click goes to the closest
        // ancestor that has one, which is the row or button a finger would hit.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        // If no ancestor up to the root has a listener, v ends as null and this throws.
        v!!.performClick()
        // Gives the click's posted work time to run before the caller looks at the result.
        idle(300)
    }

    /**
     * Taps within the most recent dialog's window, which is where alert buttons live; it throws if
     * no dialog was ever shown.
     */
    private fun tapDialog(text: String) = tap(latestDialog()!!.window!!.decorView, text)

    /** Waits for a list row showing [text], scrolling the list through as a user does. */
    private fun row(list: RecyclerView, text: String, exact: Boolean = false): View {
        // Written from inside the waitFor lambda, hence a var captured outside it.
        var row: View? = null
        // Counts scroll attempts, so that each retry shows a new adapter position.
        var step = 0
        waitFor("row $text") {
            // Only attached children are searched, which is why the list must be scrolled to bring
            // other rows into view.
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { r -> texts(r).any { if (exact) it == text else it.contains(text) } }
            // Cycles through positions 0, 1, 2, … and wraps; with 3 items the scrolls go to 0, 1,
            // 2, 0, and so on until the row appears or waitFor gives up.
            if (row == null && list.adapter!!.itemCount > 0) list.scrollToPosition(step++ % list.adapter!!.itemCount)
            row != null
        }
        // Non-null here, because waitFor returned only after the lambda saw a row.
        return row!!
    }

    private fun tapRow(list: RecyclerView, text: String) {
        // Clicks the row view itself; it is not routed through tap().
        row(list, text).performClick()
        idle(300)
    }

    /** Takes back the first chosen item that [ui] shows in its row of chosen items [field], by its remove mark. */
    private fun unpick(ui: Any, field: String) {
        // The chosen-items field is private on the UI class, so it is read by name; a wrong name
        // throws NoSuchFieldException.
        val chosen = ui.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(ui) as View
        // Takes the first clickable ImageView inside the chosen row; first() throws when nothing
        // is chosen.
        all(chosen).first { it is ImageView && it.hasOnClickListeners() }.performClick()
        idle(300)
    }

    /** Waits for the screen to close and for what it posted on leaving to arrive. */
    private inline fun <reified T : Fragment> MainActivity.gone() {
        // Waits until no fragment of type T is shown, then idles so that results the closing
        // screen handed back can reach the form beneath.
        waitFor("${T::class.java.simpleName} to close") { shown<T>() == null }
        idle(300)
    }

    /**
     * m5 is a five-minute step index, not minutes: set(20, 1) shows 20:05 and set(20, 7) shows
     * 20:35, as the asserted "20:05~20:35" toast confirms; in the same way set(23, 3) gives 23:15.
     */
    private fun TimePicker.set(h: Int, m5: Int) {
        // A different minute and hour are set first, so both final assignments are real changes
        // that any change listener sees, even when the picker already held the target; for set(20,
        // 1) the sequence is minute 2, hour 21, hour 20, minute 1.
        minute = (m5 + 1) % 12; hour = (h + 1) % 24; hour = h; minute = m5
    }

    /**
     * Passes only when a dialog shows exactly the text of id; it then closes the newest dialog so
     * that the next step starts with none open.
     */
    private fun alertShows(id: Int) {
        // The dialog texts are part of the wait's label, so a timeout shows what was shown
        // instead.
        waitFor("alert ${string(id)} in ${dialogTexts()}") { dialogTexts().any { it == string(id) } }
        latestDialog()?.dismiss()
        idle(200)
    }

    /**
     * Common start of every test: signs in, waits for Home, and returns the activity and Home
     * fragment together.
     */
    private fun home(): Pair<MainActivity, HomeFragment> {
        val main = signIn()
        val home = main.waitShown<HomeFragment>()
        // The cast lets the test read Home's account and studio data to know when the first load
        // has finished.
        val vm = home.mViewModel as LectureViewModel
        waitFor("account and studio") { vm.accountInfo.value != null && vm.studioInfo.value != null }
        // the first-run guide and the service notice are closed first, as a user does
        val shown = { ShadowDialog.getShownDialogs().filter { it.isShowing } }
        // Both dialogs must be up before dismissing, or one that opens later would sit over the
        // next step.
        waitFor("home's first dialogs") { shown().any { it is GuideDialog } && shown().any { it is NoticeDialog } }
        // Closes every dialog still showing, not only the two waited for.
        shown().forEach { it.dismiss() }
        idle(300)
        return main to home
    }

    /**
     * Opens the create menu from Home's toggle button and picks the entry whose text is the string
     * label.
     */
    private fun MainActivity.openCreate(home: HomeFragment, label: Int) {
        home.mAnkoUI.mToggleButton.performClick()
        idle(300)
        tapDialog(string(label))
    }

    /**
     * Opens the manager picker from button, chooses the owner row, confirms and waits for the
     * picker to close.
     */
    private fun MainActivity.pickManager(button: View) {
        button.performClick()
        val m = waitShown<LectureManagerFragment>()
        tapRow(m.ui<LectureManagerUI>().mList, owner)
        m.ui<LectureManagerUI>().mConfirm.performClick()
        gone<LectureManagerFragment>()
    }

    /**
     * Same pattern as pickManager, for the room picker and the room row named room.
     */
    private fun MainActivity.pickRoom(button: View, room: String) {
        button.performClick()
        val r = waitShown<LectureRoomFragment>()
        val ui = r.ui<LectureRoomUI>()
        tapRow(ui.mList, room)
        ui.mConfirm.performClick()
        gone<LectureRoomFragment>()
    }

    /** C13: weekday [day]'s slot at [hour]:05 ~ [endHour]:35 over the default period. */
    private fun MainActivity.pickSchedule(group: GroupLectureUI, day: LocalDate, hour: Int, endHour: Int = hour) {
        group.mClassButton.performClick()
        val s = waitShown<LectureScheduleFragment>()
        val ui = s.ui<LectureScheduleUI>()
        // Indexes weeks by ISO weekday, where Monday is 1, so Monday maps to index 0 and Sunday to
        // 6.
        val cell = LectureScheduleUI.weeks[day.dayOfWeek.value - 1]
        // The time pickers exist only after a weekday cell is tapped; if a slot is already open
        // (picking again), tapping the cell is skipped.
        if (all(s.view).none { it is TimePicker }) tap(s.view!!, cell)
        // Found in pre-order, so index 0 is the start picker and index 1 the end picker.
        val pickers = all(s.view).filterIsInstance<TimePicker>()
        // Start hour:05; with endHour below hour the slot ends before it starts, which
        // groupCreateChecks uses to reach the time error.
        pickers[0].set(hour, 1)
        pickers[1].set(endHour, 7)
        ui.mConfirm.performClick()
        gone<LectureScheduleFragment>()
        idle(300)
    }

    /** C12 check-in window of a lecture: its end moved to [hour] o'clock of the lecture's day. */
    private fun MainActivity.checkinEndsAt(button: View, hour: Int) {
        // Opens the check-in window screen, moves only its end hour, and confirms.
        button.performClick()
        val f = waitShown<CheckinTimeFragment>()
        // Only the hour of the second picker is set, directly rather than through set(), so the
        // minutes stay as loaded.
        all(f.view).filterIsInstance<TimePicker>()[1].hour = hour
        f.ui<ChckinTimeUI>().mConfirm.performClick()
        gone<CheckinTimeFragment>()
    }

    /** C4 through the screens up to the save button; returns the form. */
    private fun MainActivity.fillGroupClass(home: HomeFragment, name: String, hour: Int, room: String? = "B룸", day: LocalDate = tomorrow): GroupLectureUI {
        // Builds a valid group class form without saving, so callers can assert on it or trigger
        // the duplicate check themselves.
        openCreate(home, R.string.create_group_title_label)
        val ui = waitShown<GroupLectureFragment>().mAnkoUI
        ui.mName.setText(name)
        pickManager(ui.mManagerButton)
        // A null room skips the room picker, which leads to the room alert on save.
        room?.let { pickRoom(ui.mRoomButton, it) }
        ui.mTagButton.performClick()
        val tag = waitShown<LectureTagFragment>().ui<LectureTagUI>()
        // The tag row is found by contains, so any row whose text includes this tag matches.
        tapRow(tag.mList, "초급")
        // taken back and chosen again, it keeps its own division
        unpick(tag, "mSelectTag")
        tapRow(tag.mList, "초급")
        tag.mConfirm.performClick()
        gone<LectureTagFragment>()
        // Maximum of 6 members per lecture.
        ui.mMaxCount.setText("6")
        pickSchedule(ui, day, hour)
        return ui
    }

    /**
     * Saves the form built by fillGroupClass and waits for it to close.
     */
    private fun MainActivity.createGroupClass(home: HomeFragment, name: String, hour: Int, room: String? = "B룸", day: LocalDate = tomorrow) {
        val ui = fillGroupClass(home, name, hour, room, day)
        ui.mSave.performClick()
        // With no room, saving first asks about the room; answering yes lets the save go on
        // without one.
        if (room == null) {
            waitFor("room alert") { dialogTexts().contains(string(R.string.alert_select_room)) }
            tapDialog(string(R.string.label_yes))
        }
        gone<GroupLectureFragment>()
    }

    /**
     * Reads the view model's private load flag by reflection; it is used only by pickDay to know
     * when a list load is running.
     */
    private val loading = LectureViewModel::class.java.getDeclaredField("lectureRequestFlag").apply { isAccessible = true }

    /** Picks [day] on Home's calendar once the last list load is over (Home drops a pick made during one). */
    private fun pickDay(home: HomeFragment, day: LocalDate) {
        // Read on each poll, so the lambda sees the current value of the flag.
        val busy = { loading.get(home.mViewModel) as Boolean }
        waitFor("list load") { !busy() }
        home.mAnkoUI.mCalendar.scrollToCalendar(day.year, day.monthValue, day.dayOfMonth)
        idle(300)
        // Waits again, for the load the new day started; it assumes that load has begun within the
        // preceding idle.
        waitFor("list of $day") { !busy() }
    }

    /** Home → the day → the lecture's row → its detail (C1). */
    private fun MainActivity.openLecture(home: HomeFragment, day: LocalDate, title: String): LectureDetailUI {
        // Goes to the day, taps the lecture's row on Home and returns the detail UI once its title
        // has loaded.
        pickDay(home, day)
        tapRow(home.mAnkoUI.mList, title)
        val ui = waitShown<LectureDetailFragment>().ui<LectureDetailUI>()
        waitFor("detail of $title") { ui.mTitle.text.toString() == title }
        // The detail date reads as year, month and day, each followed by a period, with no zero
        // padding.
        assertEquals("${day.year}. ${day.monthValue}. ${day.dayOfMonth}.", ui.mDate.text.toString())
        return ui
    }

    /** The rows Home shows for [day], once one shows [expect]. */
    private fun homeRows(home: HomeFragment, day: LocalDate, expect: String): List<String> {
        // Returns texts from every row of day once a row reading exactly expect is shown.
        pickDay(home, day)
        // An exact match here, so that a renamed title such as one prefixed to name does not pass
        // as name.
        row(home.mAnkoUI.mList, expect, exact = true)
        val list = home.mAnkoUI.mList
        // Scrolls to each position and collects the texts of all attached children every time, so
        // rows repeat in the result; callers only test membership.
        return (0 until list.adapter!!.itemCount).flatMap { list.scrollToPosition(it); idle(100); (0 until list.childCount).flatMap { c -> texts(list.getChildAt(c)) } }
    }

    // ---- setup through the backend replacement's own routes: a member with a 1:1 ticket ----

    private val http = OkHttpClient()

    /**
     * Posts body to the test server at path, adds a bearer header when a token is given, and
     * returns the response body as text.
     */
    private fun call(path: String, body: RequestBody, token: String? = null): String =
        http.newCall(Request.Builder().url(server.url + path).post(body)
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()).execute().use {
            // A failed status throws with the path, code and body, so setup failures stop the test
            // at once.
            check(it.isSuccessful) { "$path: ${it.code} ${it.body?.string()}" }
            it.body!!.string()
        }

    /**
     * Sets up a member who can be chosen for a 1:1 lecture, without going through the app: it logs
     * in as staff, creates the member, then gives them a ticket.
     */
    private fun memberWithPrivateTicket(name: String) {
        // The token from the login JSON authorizes the next two calls.
        val token = JsonParser.parseString(call("staff/login?subdomain=demo&identity=$OWNER",
            FormBody.Builder().add("password", OWNER_PASSWORD).build())).asJsonObject["token"].asString
        // The trimmed response body is used as the member id.
        val id = call("staff/member", MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("profile[name]", name).build(), token).trim()
        // The id is inserted unquoted into the JSON, so the member call's body must be a bare
        // number.
        call("v2/staff/userTickets", """{"products":[{"user_id":$id,"ticket_id":4}]}""".toRequestBody("application/json".toMediaType()), token)
    }

    /** C7 through the screens: tomorrow [hour]:05 ~ [hour]:35, one member, the owner as manager. */
    private fun MainActivity.fillPrivate(home: HomeFragment, member: String, hour: Int): PrivateLectureUI {
        // Builds a private lecture for tomorrow up to the save button, with the owner as manager
        // and member as the only member.
        openCreate(home, R.string.create_private_title_label)
        val ui = waitShown<PrivateLectureFragment>().ui<PrivateLectureUI>()
        ui.mCalendar.scrollToCalendar(tomorrow.year, tomorrow.monthValue, tomorrow.dayOfMonth)
        ui.mStartPicker.set(hour, 1)
        ui.mEndPicker.set(hour, 7)
        pickManager(ui.mManagerButton)
        ui.mUserButton.performClick()
        val users = waitShown<LectureUserFragment>().ui<LectureUserUI>()
        // Filtering by name first keeps the member's row among the visible ones.
        users.mSearch.setText(member)
        tapRow(users.mList, member)
        // taken back, the member returns to the list among the others
        unpick(users, "mSelectUser")
        tapRow(users.mList, member)
        users.mConfirm.performClick()
        gone<LectureUserFragment>()
        // The form's member field is updated only after the user picker closes, hence the wait.
        waitFor("member chosen") { ui.mUser.text.toString() == member }
        return ui
    }

    // ---- jobs ----

    @Test
    fun c4CreateGroupClassShowsOnHomeAndItsDuplicateList() {
        // Covers C4 end to end: the form's summaries, saving, the generated lectures on Home, the
        // stored class, then the duplicate check for the same slot.
        val (main, home) = home()
        val name = "그룹$stamp"
        val ui = main.fillGroupClass(home, name, 1)
        assertEquals(string(R.string.label_room_name, "B룸"), ui.mRoom.text.toString())
        assertEquals("초급", ui.mTag.text.toString())
        // Default period shown for the schedule: from today to three months later.
        val (from, to) = LocalDate.now().let { it to it.plusMonths(3) }
        assertEquals(string(R.string.group_schedule_text_label, from.year, from.monthValue, from.dayOfMonth, to.year, to.monthValue, to.dayOfMonth),
            ui.mClass.text.toString())
        // C12 class limit: the studio's defaults confirmed
        ui.mClassLimitButton.performClick()
        main.waitShown<ClassLimitFragment>().ui<ClassLimitUI>().mConfirm.performClick()
        main.gone<ClassLimitFragment>()
        // The studio's default limits show as the values 1 and 0 in the limit label.
        waitFor("limit text") { ui.mBookingClassLimit.text.toString() == string(R.string.group_class_limit1_label, 1, 0) }
        ui.mIntroduceButton.performClick()
        val input = main.waitShown<InputFragment>()
        // The first EditText on the input screen takes the introduction text.
        all(input.view).filterIsInstance<android.widget.EditText>().first().setText("소개$stamp")
        input.ui<InputUI>().mSaveButton.performClick()
        main.gone<InputFragment>()
        assertEquals("소개$stamp", ui.mIntroduce.text.toString())
        ui.mSave.performClick()
        main.gone<GroupLectureFragment>()
        // A toast with the create-success title confirms the save.
        assertEquals(string(R.string.create_group_create_success_title), ShadowToast.getTextOfLatestToast())

        // the generated lectures are on the calendar: tomorrow and a week later
        homeRows(home, tomorrow, name)
        // Weekly slot: the lecture also exists seven days after tomorrow, at 01:05 ~ 01:35 from
        // hour 1.
        val detail = main.openLecture(home, tomorrow.plusDays(7), name)
        assertEquals(string(R.string.lecture_group_label), detail.mLectureType.text.toString())
        assertEquals("01:05 ~ 01:35", detail.mTime.text.toString())
        // the class as the server keeps it: its division and introduction
        detail.mClassChangeButton.performClick()
        val kept = main.waitShown<GroupLectureFragment>().mAnkoUI
        waitFor("course loaded") { kept.mTag.text.toString() == "초급" && kept.mIntroduce.text.toString() == "소개$stamp" }
        kept.mCancel.performClick()
        main.gone<GroupLectureFragment>()
        // Back from the detail screen to Home before creating the second class.
        main.onBackPressed()
        main.gone<LectureDetailFragment>()

        // the same slot again: the duplicate check lists the clashing lectures instead of saving
        val again = main.fillGroupClass(home, "다시$stamp", 1)
        again.mSave.performClick()
        val dup = main.waitShown<LectureDuplicateFragment>().ui<LectureDuplicateUI>()
        assertEquals(string(R.string.create_group_create_fail_title), dup.mTitle.text.toString())
        waitFor("duplicate rows") { (dup.mList.adapter?.itemCount ?: 0) > 0 }
        // The count label must state the number of clashing rows listed.
        assertEquals(string(R.string.create_group_fail_count_label, dup.mList.adapter!!.itemCount), dup.mCount.text.toString())
    }

    /**
     * Covers C5: changing one lecture's name, maximum and check-in flag must leave the class's
     * other lectures as they were.
     */
    @Test
    fun c5ChangeOneGroupLectureLeavesTheOthers() {
        val (main, home) = home()
        val name = "한수업$stamp"
        main.createGroupClass(home, name, 2)
        val detail = main.openLecture(home, tomorrow, name)
        detail.mChangeButton.performClick()
        val ui = main.waitShown<GroupLectureFragment>().mAnkoUI
        assertEquals(string(R.string.modify_group_title_label), ui.mTitle.text.toString())
        waitFor("loaded name") { ui.mName.text.toString() == name }
        ui.mName.setText("바뀐$name")
        ui.mMaxCount.setText("9")
        // a lecture not yet started takes a booking-only change
        ui.mCheckin.isChecked = !ui.mCheckin.isChecked
        val bookingOnly = ui.mCheckin.isChecked
        idle(300)
        ui.mSave.performClick()
        main.gone<GroupLectureFragment>()
        waitFor("detail reloaded") { detail.mTitle.text.toString() == "바뀐$name" }
        // Zero booked out of the new maximum of 9.
        assertEquals(string(R.string.lecture_count_label, 0, 9), detail.mUserCount.text.toString())
        detail.mChangeButton.performClick()
        val again = main.waitShown<GroupLectureFragment>().mAnkoUI
        waitFor("reloaded name") { again.mName.text.toString() == "바뀐$name" }
        assertEquals(bookingOnly, again.mCheckin.isChecked)
        again.mCancel.performClick()
        main.gone<GroupLectureFragment>()
        main.onBackPressed()
        main.gone<LectureDetailFragment>()
        // Tomorrow's list must now show the renamed lecture.
        homeRows(home, tomorrow, "바뀐$name")
        // only this lecture changed: next week's keeps the class's name
        assertTrue("바뀐$name" !in homeRows(home, tomorrow.plusDays(7), name))
    }

    /**
     * Covers C6: changing the whole class renames it and sets its maximum to 8 on its later
     * lectures too.
     */
    @Test
    fun c6ChangeWholeGroupClassChangesItsLectures() {
        val (main, home) = home()
        val name = "반전체$stamp"
        main.createGroupClass(home, name, 3)
        val detail = main.openLecture(home, tomorrow, name)
        detail.mClassChangeButton.performClick()
        val ui = main.waitShown<GroupLectureFragment>().mAnkoUI
        assertEquals(string(R.string.modify_group_class_title_label), ui.mTitle.text.toString())
        waitFor("course loaded") { ui.mName.text.toString() == name && ui.mTag.text.toString() == "초급" }
        ui.mName.setText("새반$stamp")
        ui.mMaxCount.setText("8")
        idle(300)
        ui.mSave.performClick()
        main.gone<GroupLectureFragment>()
        waitFor("detail reloaded") { detail.mTitle.text.toString() == "새반$stamp" }
        assertEquals(string(R.string.lecture_count_label, 0, 8), detail.mUserCount.text.toString())
        main.onBackPressed()
        main.gone<LectureDetailFragment>()
        // the class's later lectures changed too, and the class keeps it when reopened
        val later = main.openLecture(home, tomorrow.plusDays(14), "새반$stamp")
        assertEquals(string(R.string.lecture_count_label, 0, 8), later.mUserCount.text.toString())
        later.mClassChangeButton.performClick()
        val again = main.waitShown<GroupLectureFragment>().mAnkoUI
        waitFor("course reloaded") { again.mName.text.toString() == "새반$stamp" }
        assertEquals("8", again.mMaxCount.text.toString())
    }

    /**
     * Covers C7 and C8: a private lecture saved with the more check stays on the form for a second
     * one, which then shows on Home and in its detail.
     */
    @Test
    fun c7CreatePrivateLectureWithMoreThenBack() {
        val member = "개인$stamp"
        memberWithPrivateTicket(member)
        // A second ticket holder makes sure the user list holds others besides member.
        memberWithPrivateTicket("둘째회원$stamp")
        val (main, home) = home()
        val ui = main.fillPrivate(home, member, 20)
        // C8: the head-count screen keeps 1 (changing it would clear the members)
        ui.mCountButton.performClick()
        // Cancelling leaves the head-count at its current value, which keeps the chosen member.
        main.waitShown<LectureCountFragment>().ui<LectureCountUI>().mCancel.performClick()
        main.gone<LectureCountFragment>()
        main.pickRoom(ui.mRoomButton, "기구실")
        ui.mMoreCheck.isChecked = true
        ui.mSave.performClick()
        // With the more check on, saving shows a toast naming the saved lecture's date and time,
        // and the form stays open.
        waitFor("more toast") { ShadowToast.getTextOfLatestToast() == string(R.string.create_private_more_toast_label, "${tomorrow.year}. ${tomorrow.monthValue}. ${tomorrow.dayOfMonth}. 20:05~20:35") }
        assertTrue(main.shown<PrivateLectureFragment>() != null)
        // the second one, an hour later, with a name of its own; then back to Home
        ui.mMoreCheck.isChecked = false
        ui.mStartPicker.set(21, 1)
        ui.mEndPicker.set(21, 7)
        ui.mName.setText("둘째$stamp")
        ui.mSave.performClick()
        idle(300)
        // Saving may ask about the room; if that question shows, it is answered yes so the save
        // goes ahead.
        if (latestDialog() != null && dialogTexts().contains(string(R.string.create_room_label))) tapDialog(string(android.R.string.yes))
        main.gone<PrivateLectureFragment>()
        // A Home row of the second lecture must include the member's name followed by the
        // label_name_sub suffix.
        assertTrue(homeRows(home, tomorrow, "둘째$stamp").any { it.contains(member + string(R.string.label_name_sub)) })
        val detail = main.openLecture(home, tomorrow, "둘째$stamp")
        assertEquals(string(R.string.lecture_private_label), detail.mLectureType.text.toString())
        assertEquals("21:05 ~ 21:35", detail.mTime.text.toString())
        assertTrue(texts(main.shown<LectureDetailFragment>()!!.view).any { it.contains(member) })
    }

    /**
     * Covers C15: a private lecture's name and time are changed and its own room is chosen again.
     */
    @Test
    fun c15ChangePrivateLecture() {
        val member = "변경$stamp"
        memberWithPrivateTicket(member)
        val (main, home) = home()
        val ui = main.fillPrivate(home, member, 22)
        main.pickRoom(ui.mRoomButton, "A룸")
        ui.mName.setText("개인수업$stamp")
        ui.mSave.performClick()
        idle(300)
        if (latestDialog() != null && dialogTexts().contains(string(R.string.create_room_label))) tapDialog(string(android.R.string.yes))
        main.gone<PrivateLectureFragment>()
        val detail = main.openLecture(home, tomorrow, "개인수업$stamp")
        detail.mChangeButton.performClick()
        val m = main.waitShown<PrivateLectureFragment>().ui<PrivateLectureUI>()
        assertEquals(string(R.string.modify_private_title_label), m.mTitle.text.toString())
        waitFor("loaded") { m.mName.text.toString() == "개인수업$stamp" }
        m.mName.setText("바뀐개인$stamp")
        // New time 23:15 ~ 23:45; moving the time releases the room, which the following alert
        // reports.
        m.mStartPicker.set(23, 3)
        m.mEndPicker.set(23, 9)
        alertShows(R.string.error_init_room_desc)
        // C10: the lecture's own room, free at the new time, is listed once
        m.mRoomButton.performClick()
        val rooms = main.waitShown<LectureRoomFragment>().ui<LectureRoomUI>()
        waitFor("rooms") { rooms.mList.childCount > 0 }
        // The lecture's room must appear once, not twice, even though it is both held by the
        // lecture and free at the new time.
        assertEquals(1, (0 until rooms.mList.childCount).flatMap { texts(rooms.mList.getChildAt(it)) }.count { it == "A룸" })
        tapRow(rooms.mList, "A룸")
        rooms.mConfirm.performClick()
        main.gone<LectureRoomFragment>()
        m.mSave.performClick()
        main.gone<PrivateLectureFragment>()
        waitFor("detail reloaded") { detail.mTitle.text.toString() == "바뀐개인$stamp" }
        // Set(23, 3) and set(23, 9) give 23:15 ~ 23:45.
        assertEquals("23:15 ~ 23:45", detail.mTime.text.toString())
    }

    // ---- the checks each screen makes before saving ----

    @Test
    fun groupCreateChecks() {
        // Each save shows the first failing check's alert; fixing that field exposes the next
        // check, in this order: name, manager, maximum, schedule, time, room.
        val (main, home) = home()
        main.openCreate(home, R.string.create_group_title_label)
        val ui = main.waitShown<GroupLectureFragment>().mAnkoUI
        ui.mSave.performClick()
        alertShows(R.string.create_private_alert_name)
        ui.mName.setText("검사$stamp")
        idle(600)
        ui.mSave.performClick()
        alertShows(R.string.create_private_alert_manager)
        main.pickManager(ui.mManagerButton)
        // A maximum of 0 fails the limit check.
        ui.mMaxCount.setText("0")
        idle(600)
        ui.mSave.performClick()
        alertShows(R.string.error_limit_class_max_error)
        ui.mMaxCount.setText("3")
        // a minimum above the maximum is clamped to it, after a confirmation
        ui.mMinCount.setText("5")
        // Typing a minimum above the maximum of 3 raises a confirmation; after it is confirmed,
        // the minimum becomes 3.
        waitFor("min confirm") { dialogTexts().contains(string(R.string.dialog_min_warning_label)) && dialogTexts().contains(string(R.string.alert_lec_min)) }
        tapDialog(string(R.string.label_confirm))
        assertEquals("3", ui.mMinCount.text.toString())
        idle(600)
        ui.mSave.performClick()
        alertShows(R.string.error_limit_schedule_error)
        // C13: the schedule screen keeps itself open without a weekday slot
        ui.mClassButton.performClick()
        // Confirming with no weekday slot shows the schedule alert and keeps the screen open, so
        // it is closed by Back.
        main.waitShown<LectureScheduleFragment>().ui<LectureScheduleUI>().mConfirm.performClick()
        alertShows(R.string.create_group_alert_schedule)
        main.onBackPressed()
        main.gone<LectureScheduleFragment>()
        // Start 4:05 and end 3:35 on the same day fails the schedule time check.
        main.pickSchedule(ui, tomorrow, 4, endHour = 3)
        idle(600)
        ui.mSave.performClick()
        alertShows(R.string.error_limit_schedule_time_error)
        main.pickSchedule(ui, tomorrow, 4)
        idle(600)
        ui.mSave.performClick()
        waitFor("room alert") { dialogTexts().contains(string(R.string.alert_select_room)) }
        // Choosing to select a room from the room alert opens the room picker.
        tapDialog(string(R.string.label_select))
        main.waitShown<LectureRoomFragment>()
    }

    @Test
    fun groupLectureChangeChecks() {
        // Checks on changing one lecture, then that a started lecture locks its date, time, limits
        // and check-in.
        val (main, home) = home()
        val name = "수업검사$stamp"
        // Without a room, so that a changed save reaches the room alert.
        main.createGroupClass(home, name, 5, room = null)
        val detail = main.openLecture(home, tomorrow, name)
        detail.mChangeButton.performClick()
        val ui = main.waitShown<GroupLectureFragment>().mAnkoUI
        waitFor("loaded name") { ui.mName.text.toString() == name }
        idle(600)
        ui.mSave.performClick()
        // Saving with nothing changed shows the same-values alert.
        alertShows(R.string.modify_private_alert_same)
        ui.mTimeButton.performClick()
        // The end at 4:00 falls before the 5:05 start, which fails the time check.
        ui.mEndPicker.set(4, 0)
        idle(600)
        ui.mSave.performClick()
        alertShows(R.string.error_limit_time_error)
        // Restores a valid end of 5:35.
        ui.mEndPicker.set(5, 7)
        // A check-in window ending at 3 o'clock fails the entry check, while one ending at 7
        // o'clock passes.
        main.checkinEndsAt(ui.mCheckinTimeButton, 3)
        idle(600)
        ui.mSave.performClick()
        alertShows(R.string.error_limit_lecture_enter_error)
        main.checkinEndsAt(ui.mCheckinTimeButton, 7)
        ui.mName.setText("방없음$stamp")
        idle(600)
        ui.mSave.performClick()
        waitFor("room alert") { dialogTexts().contains(string(R.string.alert_select_room)) }
        latestDialog()!!.dismiss()
        ui.mCancel.performClick()
        main.gone<GroupLectureFragment>()
        main.onBackPressed()
        main.gone<LectureDetailFragment>()

        // a lecture that has started keeps its date, time, limits and check-in
        val today = LocalDate.now()
        // Hour 0 puts the lecture at 00:05 today, which the screen treats as already started.
        main.createGroupClass(home, "시작됨$stamp", 0, day = today)
        main.openLecture(home, today, "시작됨$stamp").mChangeButton.performClick()
        val started = main.waitShown<GroupLectureFragment>().mAnkoUI
        waitFor("started warnings") { started.mLectureWarn.isShown && started.mLectureLimitWarn.isShown && started.mCheckinTimeWarn.isShown }
        started.mTimeButton.performClick()
        idle(300)
        // Tapping the time button on a started lecture does not open the time pickers.
        assertTrue(!started.mTimeLayout.isShown)
    }

    @Test
    fun groupClassChangeChecks() {
        // Same order of checks as in groupLectureChangeChecks, for a change to the whole class.
        val (main, home) = home()
        val name = "반검사$stamp"
        main.createGroupClass(home, name, 6, room = null)
        val detail = main.openLecture(home, tomorrow, name)
        detail.mClassChangeButton.performClick()
        val ui = main.waitShown<GroupLectureFragment>().mAnkoUI
        waitFor("course loaded") { ui.mName.text.toString() == name }
        idle(600)
        ui.mSave.performClick()
        alertShows(R.string.modify_private_alert_same)
        // a change to a class with no room: saving asks about the room first
        ui.mName.setText("방없음$stamp")
        idle(600)
        ui.mSave.performClick()
        waitFor("room alert") { dialogTexts().contains(string(R.string.alert_select_room)) }
    }

    @Test
    fun privateCreateChecks() {
        // The member is created over HTTP before sign-in, so the user list can find them later.
        val member = "검사회원$stamp"
        memberWithPrivateTicket(member)
        val (main, home) = home()
        main.openCreate(home, R.string.create_private_title_label)
        val ui = main.waitShown<PrivateLectureFragment>().ui<PrivateLectureUI>()
        // Opening the member list before a manager is chosen shows the manager alert.
        ui.mUserButton.performClick()
        alertShows(R.string.create_private_alert_manager)
        idle(600)
        ui.mSave.performClick()
        alertShows(R.string.create_private_alert_manager)
        main.pickManager(ui.mManagerButton)
        ui.mSave.performClick()
        alertShows(R.string.create_private_alert_user)
        main.closeAndFill(home, member)
    }

    /**
     * Continues privateCreateChecks on a fresh form: the time check, the room release on a time
     * change, and the member release on a head-count change.
     */
    private fun MainActivity.closeAndFill(home: HomeFragment, member: String) {
        shown<PrivateLectureFragment>()!!.ui<PrivateLectureUI>().mCancel.performClick()
        gone<PrivateLectureFragment>()
        val ui = fillPrivate(home, member, 16)
        // An end of 15:00 before the 16:05 start fails the time check; 16:35 restores it.
        ui.mEndPicker.set(15, 0)
        idle(600)
        ui.mSave.performClick()
        alertShows(R.string.error_limit_time_error)
        ui.mEndPicker.set(16, 7)
        // a new time lets the chosen room go, and says so
        pickRoom(ui.mRoomButton, "기구실")
        // Moving the end to 16:40 releases the room just chosen, and the room text goes back to
        // the create_room_label text.
        ui.mEndPicker.set(16, 8)
        alertShows(R.string.error_init_room_desc)
        assertEquals(string(R.string.create_room_label), ui.mRoom.text.toString())
        ui.mSave.performClick()
        // With no room, saving asks the room question, which is dismissed to stay on the form.
        waitFor("room question") { dialogTexts().contains(string(R.string.create_room_label)) }
        latestDialog()?.dismiss()
        // C8: another head-count lets the chosen members go
        ui.mCountButton.performClick()
        val count = waitShown<LectureCountFragment>().ui<LectureCountUI>()
        // Picking another head-count clears the chosen members, so the member field shows its
        // placeholder and saving fails the user check.
        count.mDuetButton.performClick()
        count.mConfirm.performClick()
        gone<LectureCountFragment>()
        assertEquals(string(R.string.create_private_user_label), ui.mUser.text.toString())
        ui.mSave.performClick()
        alertShows(R.string.create_private_alert_user)
    }

    @Test
    fun privateLectureChangeChecks() {
        // Checks on changing a private lecture, in order: unchanged values, end before start,
        // check-in window, then the room question.
        val member = "변경검사$stamp"
        memberWithPrivateTicket(member)
        val (main, home) = home()
        val form = main.fillPrivate(home, member, 19)
        form.mName.setText("검사개인$stamp")
        form.mSave.performClick()
        waitFor("room question") { dialogTexts().contains(string(R.string.create_room_label)) }
        // Answered yes so that the lecture is saved without a room.
        tapDialog(string(android.R.string.yes))
        main.gone<PrivateLectureFragment>()
        main.openLecture(home, tomorrow, "검사개인$stamp").mChangeButton.performClick()
        val ui = main.waitShown<PrivateLectureFragment>().ui<PrivateLectureUI>()
        waitFor("loaded") { ui.mName.text.toString() == "검사개인$stamp" }
        idle(600)
        ui.mSave.performClick()
        alertShows(R.string.modify_private_alert_same)
        // An end of 18:00 before the 19:05 start fails the time check; 19:35 restores it.
        ui.mEndPicker.set(18, 0)
        idle(300)
        ui.mSave.performClick()
        alertShows(R.string.error_limit_time_error)
        ui.mEndPicker.set(19, 7)
        // A check-in end of 17 o'clock fails the entry check; 21 o'clock passes, leaving only the
        // room question.
        main.checkinEndsAt(ui.mCheckinTimeButton, 17)
        ui.mSave.performClick()
        alertShows(R.string.error_limit_lecture_enter_error)
        main.checkinEndsAt(ui.mCheckinTimeButton, 21)
        ui.mSave.performClick()
        waitFor("room question") { dialogTexts().contains(string(R.string.create_room_label)) }
    }
}
