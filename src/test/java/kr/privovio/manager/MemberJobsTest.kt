/*
 * Robolectric tests for the Members tab, run against a live backend. Each test first seeds its own
 * data through that backend's HTTP routes using OkHttp, signs in, and taps through the fragments.
 * It reaches their views by reflection on each fragment's mAnkoUI object, then checks what the
 * screens show and what the server kept. Names carry a tag from unique, so searches match only the
 * current run's rows. Setup calls share one bearer token, fetched lazily on the first non-login
 * call.
 */
package kr.privovio.manager

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.google.gson.JsonParser
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.fragment.*
import kr.privovio.manager.widget.InputEditText
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.time.LocalDate

/** Jobs D1–D11 and H2: members, their tickets, bookings and memos, from the Members tab. */
class MemberJobsTest : AppTest() {

    // ---- setup through the backend replacement's own routes (data beyond the job under test) ----

    private val http = OkHttpClient()
    /**
     * A set system property wins over the test server's url. call appends each path straight to
     * this value and adds no separator.
     */
    private val base get() = System.getProperty("firebase.remoteconfig.service_domain") ?: server.url
    /**
     * Logs in once, on first use, as the owner of the demo subdomain. This does not recurse
     * because call leaves out the Authorization header for staff/login paths.
     */
    private val token: String by lazy {
        JsonParser.parseString(call("POST", "staff/login?subdomain=demo&identity=$OWNER", FormBody.Builder().add("password", OWNER_PASSWORD).build()))
            .asJsonObject["token"].asString
    }

    /**
     * Sends one request and returns the response body as a string. Every path except login carries
     * the bearer token.
     */
    private fun call(method: String, path: String, body: RequestBody? = null): String {
        val request = Request.Builder().url(base + path).method(method, body)
        if (!path.startsWith("staff/login")) request.header("Authorization", "Bearer $token")
        // A non-2xx answer makes check throw IllegalStateException, with the path, status code and
        // error body in its message. use closes the response on both outcomes.
        http.newCall(request.build()).execute().use { check(it.isSuccessful) { "$path: ${it.code} ${it.body?.string()}" }; return it.body!!.string() }
    }

    private fun json(text: String) = text.toRequestBody("application/json".toMediaType())

    /**
     * The last six digits of System.nanoTime are appended, so "검색" becomes something like
     * "검색123456". That keeps a test's search from hitting rows left by earlier runs.
     */
    private fun unique(prefix: String) = prefix + System.nanoTime().toString().takeLast(6)

    /**
     * Always has the shape 010-7xxx-xxxx. The ranges fix the middle part at 7 plus three digits
     * and the last part at four digits, for example 010-7123-4567.
     */
    private fun phone() = "010-7${(100..999).random()}-${(1000..9999).random()}"

    /** A member kept by the server; returns its id. */
    private fun newMember(name: String, vararg parts: Pair<String, String>): Int =
        call("POST", "staff/member", MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("profile[name]", name)
            .apply { (parts.toList() + ("profile[registered_at]" to "${LocalDate.now()} 00:00:00")).forEach { addFormDataPart(it.first, it.second) } }
            .build()).toInt()

    /** Sells product [productId] (4: private 10 times) to [memberId]; returns the member ticket's id. */
    private fun sellTicket(memberId: Int, productId: Int = 4, staffs: String = "[]"): Long {
        // The staffs argument is spliced into the JSON as written, so callers pass a JSON array
        // literal such as "[1]".
        call("POST", "v2/staff/userTickets", json("""{"products":[{"user_id":$memberId,"ticket_id":$productId,"staffs":$staffs}]}"""))
        // Takes the last ticket in the listing as the one just sold. With a fresh member and one
        // sale, that list holds exactly one ticket.
        return tickets(memberId).last().asJsonObject["id"].asLong
    }

    /** A private lesson tomorrow booked with [ticketId]. */
    private fun book(ticketId: Long, title: String) {
        // Tomorrow, so the lecture counts as upcoming on the member's info page in d4 and as
        // booked in d6.
        val day = LocalDate.now().plusDays(1)
        // The title goes into the JSON unescaped. Tests pass only plain tagged text. The lecture
        // runs 10:00–11:00 with instructor 1.
        call("POST", "staff/course/booking/$ticketId", json("""{"course":{"title":"$title","instructor_id":1,
            "lectures":[{"start_on":"$day 10:00:00","end_on":"$day 11:00:00"}]}}"""))
    }

    private fun get(path: String) = JsonParser.parseString(call("GET", path))
    private fun member(id: Int) = get("v2/staff/members/$id").asJsonObject
    private fun tickets(memberId: Int) = get("v2/staff/userTickets?member_id=$memberId").asJsonArray
    /**
     * The member and booking listings wrap their rows in a "data" array, while the ticket and memo
     * listings below return a bare array.
     */
    private fun serverMembers(query: String) = get("v2/staff/members?$query").asJsonObject["data"].asJsonArray
    private fun bookings(memberId: Int) = get("v2/staff/booking?member_id=$memberId").asJsonObject["data"].asJsonArray
    private fun memos(memberId: Int) = get("v2/staff/memo?ref_type=member&ref_id=$memberId").asJsonArray

    // ---- reading and driving the screens ----

    private fun all(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    /**
     * Walks every fragment depth-first, children after their parent, and keeps the last visible
     * one of type T. When a screen nests or stacks fragments, the most recent match is the one
     * returned.
     */
    private inline fun <reified T : Fragment> FragmentActivity.find(): T? =
        all(supportFragmentManager.fragments).lastOrNull { it is T && it.isVisible } as T?

    private inline fun <reified T : Fragment> FragmentActivity.waitFind(): T {
        // Polls through waitFor until a visible T exists, then looks it up again to return it.
        waitFor(T::class.java.simpleName) { find<T>() != null }
        return find<T>()!!
    }

    /**
     * The cast to T is unchecked, so a wrong T fails with ClassCastException only where the caller
     * uses the value.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T {
        var c: Class<*>? = javaClass
        while (c != null) {
            c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(this) as T }
            c = c.superclass
        }
        // Reached only when no class in the chain declares the name.
        error("no $name")
    }

    /**
     * Reads a view from the fragment's mAnkoUI object. Tests use this for views that the code here
     * cannot reach through a typed mAnkoUI property.
     */
    private fun <T> Fragment.ui(name: String): T = field<Any>("mAnkoUI").field(name)

    private fun click(view: View) {
        // After the click, idle(300) lets the posted work and any transition run before the next
        // step.
        view.performClick()
        idle(300)
    }

    /** Taps the option of the bottom select dialog (H2) or alert that shows [label]. */
    private fun pick(label: String) {
        // Waits for an exact-text, shown TextView in the newest dialog's window before clicking
        // it. An option whose text only contains the label will not match.
        waitFor("option $label") { textView(latestDialog()?.window?.decorView, label) != null }
        click(textView(latestDialog()!!.window!!.decorView, label)!!)
    }

    /**
     * A lazy pre-order walk over a view tree. A leaf yields itself and null yields nothing.
     */
    private fun views(v: View?): Sequence<View> =
        if (v is ViewGroup) sequenceOf<View>(v) + (0 until v.childCount).asSequence().flatMap { views(v.getChildAt(it)) } else listOfNotNull(v).asSequence()

    private fun textView(view: View?, text: String): TextView? =
        views(view).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text && it.isShown }

    /**
     * Clicks a DialogInterface button of the newest dialog. That dialog must be an AlertDialog, or
     * the cast throws.
     */
    private fun alertButton(which: Int) = click((latestDialog() as AlertDialog).getButton(which))

    private fun type(field: EditText, text: String) {
        // Focus is taken before the text is set, so a later clearFocus, as in the phone checks, is
        // a real loss of focus.
        field.requestFocus()
        field.setText(text)
        idle(200)
    }

    private fun tab(main: MainActivity, index: Int) {
        val nav = main.findViewById<AHBottomNavigation>(R.id.main_bottomnavigationview_navigation)
        // The bottom bar's first child holds the item views, and index picks one by child
        // position. Index 2 opens the Members tab.
        click((nav.getChildAt(0) as ViewGroup).getChildAt(index))
    }

    /** Taps a page title of a PagerSlidingTabStrip. */
    private fun pagerTab(strip: View, title: String) = click(textView(strip, title)!!)

    /**
     * Only rows the RecyclerView has laid out right now, not the adapter's full item count.
     * d1PagesOnScroll reads itemCount for that reason.
     */
    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Joins each row's texts with single spaces, so a contains check can match text split across
     * two views of one row.
     */
    private fun rowTexts(list: RecyclerView) = rows(list).map { texts(it).joinToString(" ") }

    private fun clickRow(list: RecyclerView, text: String) {
        // Rows match on a substring of any of their texts, and the first matching row is clicked.
        waitFor("row $text") { rows(list).any { r -> texts(r).any { it.contains(text) } } }
        click(rows(list).first { r -> texts(r).any { it.contains(text) } })
    }

    private fun screen(f: Fragment) = texts(f.view)

    /** A picture the camera or the gallery gives back to what [main] started for a result. */
    private fun answerPicture(main: MainActivity, gallery: Boolean = false) {
        // The activity that main last started for a result. The !! fails if the tap that should
        // open the camera or gallery started nothing.
        val started = shadowOf(main).nextStartedActivityForResult!!
        val data = if (gallery) {
            val uri = Uri.parse("content://photos/${unique("p")}.jpg")
            // Registers a 64-byte stream under a fresh content URI, so the app's content resolver
            // can open the returned picture.
            shadowOf(main.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(64) { it.toByte() }))
            Intent().setData(uri)
        } else Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        // Delivers RESULT_OK with that data to main, as if the picker had finished.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data)
        idle(300)
    }

    /** Home → Members tab → All page, its first load arrived. */
    private fun openAllMembers(): Pair<MainActivity, AllUserFragment> {
        val main = signIn()
        tab(main, 2)
        val all = main.waitFind<AllUserFragment>()
        // idle(800) lets the list's first server load arrive before tests search or count rows.
        idle(800)
        return main to all
    }

    private fun search(all: AllUserFragment, text: String) {
        val field = all.ui<EditText>("mSearch")
        field.setText(text)
        // Sets the text and fires the IME search action directly, so the search runs as the
        // keyboard's search key would start it.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle(800)
    }

    /** All members → search [name] → its row → the member's detail. */
    private fun openMember(name: String): Pair<MainActivity, UserDetailFragment> {
        val (main, all) = openAllMembers()
        search(all, name)
        clickRow(all.ui("mList"), name)
        val detail = main.waitFind<UserDetailFragment>()
        // Waits until the detail shows exactly this name, so later reads see the loaded member and
        // not a placeholder.
        waitFor("detail of $name") { detail.mAnkoUI.mName.text.toString() == name }
        return main to detail
    }

    private fun editMember(main: MainActivity, detail: UserDetailFragment): UserAccountFragment {
        click(detail.mAnkoUI.mEditButton)
        // The return type makes waitFind look for a UserAccountFragment.
        return main.waitFind()
    }

    /** Account screen → ticket add row → products → the product titled [title] → ticket page. */
    private fun chooseProduct(main: MainActivity, account: UserAccountFragment, title: String): TicketFragment {
        val rows = account.mAnkoUI.field<ViewGroup>("mTicketLayout")
        // The last child of the ticket layout is the add row. In d11, child 0 is an existing
        // ticket instead.
        click(rows.getChildAt(rows.childCount - 1))
        val products = main.waitFind<TicketsFragment>()
        // Search is typed only after the product list has items.
        waitFor("products") { (products.mAnkoUI.mList.adapter?.itemCount ?: 0) > 0 }
        type(products.mAnkoUI.mSearch, title)
        clickRow(products.mAnkoUI.mList, title)
        return main.waitFind()
    }

    // ---- D1 / D2 / D3 / D4 ----

    @Test
    fun d1SearchByNameAddressAndMemoThenOrder() {
        // The tag keeps this test's two members apart from all others. "가" sorts before "나", which
        // fixes the expected orders.
        val tag = unique("검색")
        newMember("${tag}가", "mobile" to phone())
        val b = newMember("${tag}나", "address[address]" to "서울 ${tag}로 1")
        // The memo belongs only to member 나, so the memo search must return that one row.
        call("POST", "v2/staff/memo", json("""{"ref_type":"member","ref_id":$b,"memo":"메모 $tag"}"""))
        val (_, all) = openAllMembers()
        val list = all.ui<RecyclerView>("mList")
        search(all, tag)
        waitFor("two rows") { rowTexts(list).size == 2 }
        // In the default order, member 가 comes first.
        assertTrue(rowTexts(list)[0].contains("${tag}가"))

        click(all.ui("mOrderNameButton"))
        pick(string(R.string.user_order_name_desc_label))
        // Descending name order puts 나 first.
        waitFor("name desc") { rowTexts(list).firstOrNull()?.contains("${tag}나") == true }

        click(all.ui("mFilterSearchButton"))
        pick(string(R.string.user_filter_search_address_label))
        // Choosing the address filter changes the search field's hint, which shows what the next
        // search matches against.
        assertEquals(string(R.string.user_search_address_label), all.ui<EditText>("mSearch").hint.toString())
        search(all, "서울 ${tag}로")
        waitFor("address hit") { rowTexts(list).size == 1 && rowTexts(list)[0].contains("${tag}나") }

        click(all.ui("mFilterSearchButton"))
        pick(string(R.string.user_filter_search_memo_label))
        search(all, "메모 $tag")
        waitFor("memo hit") { rowTexts(list).size == 1 && rowTexts(list)[0].contains("${tag}나") }
    }

    @Test
    fun d1StatusTypeGradeAndCountFilters() {
        // One member gets private product 4 and grade 2, shown as VIP in d3MemberDetail. The other
        // gets no ticket.
        val tag = unique("필터")
        val active = newMember("${tag}이용", "user_grade" to "2")
        sellTicket(active, 4)
        newMember("${tag}만료")
        val (main, all) = openAllMembers()
        val list = all.ui<RecyclerView>("mList")
        search(all, tag)
        waitFor("both") { rowTexts(list).size == 2 }

        // status: the options carry the counts of the searched members
        click(all.ui("mFilterUserButton"))
        // Each status option shows its label followed by the count of matching members. Here one
        // searched member is active.
        val activeLabel = string(R.string.user_filter_user_active_label) + string(R.string.label_user_summary, 1)
        assertTrue(dialogTexts().toString(), dialogTexts().contains(activeLabel))
        pick(activeLabel)
        waitFor("active only") { rowTexts(list).size == 1 && rowTexts(list)[0].contains("${tag}이용") }

        click(all.ui("mFilterTypeButton"))
        pick(string(R.string.user_filter_type_group_label))
        // Only a private ticket was sold, so the group type matches nothing and the private type
        // matches the active member.
        waitFor("no group tickets") { rowTexts(list).isEmpty() }
        click(all.ui("mFilterTypeButton"))
        pick(string(R.string.user_filter_type_private_label))
        waitFor("private") { rowTexts(list).size == 1 }

        // remaining count ≤ 5 leaves out the fresh 10-times ticket; ≤ 10 keeps it
        click(all.ui("mFilterCountButton"))
        // The first NumberPicker in the count dialog is set to 5. The fresh ticket has 10 left,
        // above 5, so no rows remain.
        views(latestDialog()!!.window!!.decorView).filterIsInstance<NumberPicker>().first().value = 5
        alertButton(DialogInterface.BUTTON_POSITIVE)
        waitFor("count 5") { rowTexts(list).isEmpty() }
        assertTrue(screen(all).contains(string(R.string.user_filter_count_label, 5)))
        click(all.ui("mFilterCountButton"))
        // The neutral button clears the count filter, and the active member returns.
        alertButton(DialogInterface.BUTTON_NEUTRAL)
        waitFor("count all") { rowTexts(list).size == 1 }

        // grade (D9 as a filter)
        click(all.ui("mGradeButton"))
        val grade = main.waitFind<UserGradeFragment>()
        assertEquals(string(R.string.user_filter_grade_title), grade.ui<TextView>("mTitle").text.toString())
        clickRow(grade.ui("mList"), "일반")
        click(grade.ui("mConfirm"))
        // No row remains, since the only active member has grade 2 and not the one labelled 일반.
        // The server query then confirms that member's grade and status.
        waitFor("grade 일반") { rowTexts(list).isEmpty() }
        assertEquals(1, serverMembers("search_name=$tag&user_grade=2&active=1").size())
    }

    @Test
    fun d1d3StaffWithoutPhoneOrEditPermission() {
        val name = unique("강사용")
        newMember(name, "mobile" to "010-3456-7890")
        // The teacher account cannot add members (the toggle button is hidden) and sees masked
        // phone numbers. Its member detail has no edit button.
        val main = signIn("teacher", "teacher1234")
        tab(main, 2)
        val all = main.waitFind<AllUserFragment>()
        idle(800)
        assertFalse(main.find<UserFragment>()!!.mAnkoUI.mToggleButton.isShown)
        search(all, name)
        val list = all.ui<RecyclerView>("mList")
        waitFor("masked row") { rowTexts(list).any { it.contains(name) && it.contains("010-****-****") } }
        clickRow(list, name)
        val detail = main.waitFind<UserDetailFragment>()
        waitFor("detail") { detail.mAnkoUI.mName.text.toString() == name }
        assertEquals("010-****-****", detail.mAnkoUI.mPhone.text.toString())
        assertFalse(detail.mAnkoUI.mEditButton.isShown)
    }

    @Test
    fun d1PagesOnScroll() {
        val tag = unique("페이지")
        // 31 members named tag00 to tag30. The zero padding keeps their name order equal to their
        // number order.
        repeat(31) { newMember("$tag${it.toString().padStart(2, '0')}") }
        val (_, all) = openAllMembers()
        val list = all.ui<RecyclerView>("mList")
        search(all, tag)
        // The first page holds 30 rows. Scrolling to position 29, the last loaded row, must load a
        // second page of one more.
        waitFor("first page") { list.adapter!!.itemCount == 30 }
        // Waiting before the scroll lets the first page settle, so the scroll can trigger the next
        // load.
        idle(600)
        list.scrollToPosition(29)
        waitFor("second page") { list.adapter!!.itemCount == 31 }
    }

    @Test
    fun d2MyMembers() {
        val name = unique("담당")
        // Staff 1 is attached to the ticket. The signed-in owner's My page is expected to list
        // this member.
        sellTicket(newMember(name), 4, "[1]")
        val main = signIn()
        tab(main, 2)
        val user = main.waitFind<UserFragment>()
        pagerTab(user.mAnkoUI.mPagerStrip, string(R.string.mypage_tab2_title))
        val my = main.waitFind<MyUserFragment>()
        val list = my.ui<RecyclerView>("mList")
        waitFor("my member") { rowTexts(list).any { it.contains(name) } }
        // Here text is typed without an IME action, and the list still narrows to one row.
        type(my.ui("mSearch"), name)
        waitFor("local search") { rowTexts(list).size == 1 }
        clickRow(list, name)
        val detail = main.waitFind<UserDetailFragment>()
        waitFor("detail") { detail.mAnkoUI.mName.text.toString() == name }
    }

    @Test
    fun d3MemberDetail() {
        val name = unique("상세")
        // The form also sets registered_at. The detail must show 2024. 5. 6. from it, along with
        // the other fields in their display formats.
        newMember(name, "mobile" to "010-2345-6789", "profile[gender]" to "F", "profile[birthday]" to "1991-02-03",
            "address[address]" to "부산 해운대로 2", "address[detail_address]" to "3층", "user_grade" to "2",
            "profile[registered_at]" to "2024-05-06 10:00:00")
        val (_, detail) = openMember(name)
        val shown = screen(detail)
        // Dates show as "yyyy. M. d." with a suffix, and the address and detail address are joined
        // by a space.
        listOf("VIP", "2024. 5. 6. 등록", "010-2345-6789", string(R.string.user_detail_gender_w_label), "1991. 2. 3. 생일", "부산 해운대로 2 3층")
            .forEach { assertTrue("$it in $shown", shown.contains(it)) }
        assertTrue(detail.mAnkoUI.mEditButton.isShown)
    }

    @Test
    fun d4TicketsAndUpcomingReservations() {
        val name = unique("수강")
        val ticket = sellTicket(newMember(name), 4)
        // Product 4 is the private 10-times ticket, "개인 레슨 10회권". The lecture booked with it is
        // tomorrow, so it shows as upcoming.
        book(ticket, "$name 레슨")
        val (main, _) = openMember(name)
        val info = main.waitFind<UserInfoFragment>()
        waitFor("ticket and reservation") { screen(info).let { "개인 레슨 10회권" in it && "$name 레슨" in it } }
    }

    // ---- D5 add a member (D8 address, D9 grade, D10 ticket kept until saved, H2 gender) ----

    @Test
    fun d5AddMemberWithPhotoAddressGradeAndTicket() {
        val name = unique("신규")
        val mobile = phone()
        val (main, _) = openAllMembers()
        // On the All page, the toggle button opens an empty account screen for a new member.
        click(main.find<UserFragment>()!!.mAnkoUI.mToggleButton)
        val account = main.waitFind<UserAccountFragment>()

        click(account.mAnkoUI.mProfileButton)
        val profile = main.waitFind<UserProfileEditFragment>()
        profile.ui<InputEditText>("mInput").setInputText(name)
        click(profile.ui("mProfileImage"))
        // The photo-source dialog holds its own mAnkoUI, and its take-picture view is read by
        // reflection.
        click(latestDialog()!!.field<Any>("mAnkoUI").field("mTakePicture"))
        answerPicture(main)
        click(profile.ui("mSave"))
        waitFor("name back") { main.find<UserAccountFragment>()?.mAnkoUI?.mProfile?.text.toString() == name }

        click(account.mAnkoUI.mRegisterDateButton)
        // DatePicker months count from 0. updateDate(2025, 0, 15) is 15 January and (1988, 6, 9)
        // is 9 July, shown as "1988. 7. 9.".
        account.mAnkoUI.mRegisterPicker.updateDate(2025, 0, 15)
        click(account.mAnkoUI.mBirthdayButton)
        account.mAnkoUI.mBirthdayPicker.updateDate(1988, 6, 9)
        assertEquals("1988. 7. 9.", account.mAnkoUI.mBirthday.text.toString())
        // The phone is typed without dashes. Clearing focus afterwards lets the screen react to
        // the finished number.
        type(account.mAnkoUI.mPhone, mobile.replace("-", ""))
        account.mAnkoUI.mPhone.clearFocus()

        click(account.mAnkoUI.mAddressButton)
        val address = main.waitFind<UserAddressFragment>()
        // the address search page answers through its bridge
        val web = address.ui<android.webkit.WebView>("mAddressWeb")
        // The address page's WebView exposes a JavaScript interface named AndroidBridge. Calling
        // its receive method stands in for the web page sending back a chosen address.
        val bridge = shadowOf(web).getJavascriptInterface("AndroidBridge")
        bridge.javaClass.getDeclaredMethod("receive", String::class.java).apply { isAccessible = true }.invoke(bridge, "대구 중앙대로 5")
        idle(300)
        type(address.ui("mDetail"), "101호")
        click(address.ui("mSave"))

        click(account.mAnkoUI.mGenderButton)
        pick(string(R.string.label_male))
        assertEquals(string(R.string.label_male), account.mAnkoUI.mGender.text.toString())
        // H2: the dialog marks the current choice
        click(account.mAnkoUI.mGenderButton)
        val options = latestDialog()!!.window!!.decorView
        // The current choice is drawn in rgb(100, 174, 255) and the other option in grey rgb(128,
        // 128, 128).
        assertEquals(Color.rgb(100, 174, 255), textView(options, string(R.string.label_male))!!.currentTextColor)
        assertEquals(Color.rgb(128, 128, 128), textView(options, string(R.string.label_female))!!.currentTextColor)
        // Picking male again closes the dialog without changing the choice.
        pick(string(R.string.label_male))

        click(account.mAnkoUI.mGradeButton)
        val grade = main.waitFind<UserGradeFragment>()
        assertEquals(string(R.string.user_account_grade_title), grade.ui<TextView>("mTitle").text.toString())
        clickRow(grade.ui("mList"), "VIP")
        click(grade.ui("mConfirm"))
        waitFor("grade") { account.mAnkoUI.mGrade.text.toString() == "VIP" }

        val ticket = chooseProduct(main, account, "그룹 10회권")
        // The first Done ends the count step, and its label becomes label_complete as d10 checks.
        // The second Done finishes the ticket.
        click(ticket.mAnkoUI.mDone)
        click(ticket.mAnkoUI.mDone)
        // The chosen ticket is only a row on the account screen until the member is saved. One
        // save sends member and ticket together.
        waitFor("ticket row") { main.find<UserAccountFragment>() != null && "그룹 10회권" in screen(account) }

        click(account.mAnkoUI.mSave)
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == string(R.string.user_account_add_success_message) }
        val detail = main.waitFind<UserDetailFragment>()
        waitFor("new member's detail") { detail.mAnkoUI.mName.text.toString() == name }

        // Checks every entered field on the server. The phone is compared without dashes, and the
        // two picked dates arrive as 1988-07-09 and 2025-01-15.
        val kept = serverMembers("search_name=$name")[0].asJsonObject
        assertEquals(mobile.replace("-", ""), kept["mobile"].asString.replace("-", ""))
        assertEquals("M", kept["gender"].asString)
        assertEquals("1988-07-09", kept["birthday"].asString)
        assertTrue(kept["registered_at"].asString.startsWith("2025-01-15"))
        assertEquals("VIP", kept["user_grade"].asJsonObject["name"].asString)
        assertEquals("대구 중앙대로 5", kept["address"].asString)
        assertEquals("101호", kept["detail_address"].asString)
        assertFalse(kept["avatars"].isJsonNull)
        assertEquals("그룹 10회권", tickets(kept["id"].asInt)[0].asJsonObject["ticket"].asJsonObject["title"].asString)
    }

    @Test
    fun d5AccountChecks() {
        val taken = phone()
        newMember(unique("기존"), "mobile" to taken)
        val (main, _) = openAllMembers()
        click(main.find<UserFragment>()!!.mAnkoUI.mToggleButton)
        val account = main.waitFind<UserAccountFragment>()
        // empty name
        click(account.mAnkoUI.mSave)
        assertTrue(dialogTexts().contains(string(R.string.user_account_profile_name_alert)))
        alertButton(DialogInterface.BUTTON_POSITIVE)

        account.mAnkoUI.mProfile.text = unique("확인")
        // "0101234" has only seven digits, so saving must raise the phone validity alert.
        type(account.mAnkoUI.mPhone, "0101234")
        click(account.mAnkoUI.mSave)
        assertTrue(dialogTexts().contains(string(R.string.sign_valid_phone)))
        alertButton(DialogInterface.BUTTON_POSITIVE)

        type(account.mAnkoUI.mPhone, taken.replace("-", ""))
        // The duplicate warning shows once the field loses focus, holding an existing member's
        // number.
        account.mAnkoUI.mPhone.clearFocus()
        waitFor("duplicate warning") { account.mAnkoUI.mPhoneWarning.isShown }
        assertTrue(screen(account).contains(string(R.string.user_account_phone_duplicate_label)))
    }

    // ---- D6 booking history ----

    @Test
    fun d6HistoryFiltersAndCancel() {
        val name = unique("이력")
        val member = newMember(name)
        book(sellTicket(member, 4), "$name 예약")
        val (main, detail) = openMember(name)
        // The second detail tab is the booking history.
        pagerTab(detail.mAnkoUI.mPagerStrip, string(R.string.user_detail_tab2_title))
        val history = main.waitFind<UserHistoryFragment>()
        val list = history.mAnkoUI.mList
        waitFor("booking row") { rowTexts(list).any { it.contains("$name 예약") } }

        click(history.mAnkoUI.mFilterOrderButton)
        // Ascending order plus the single ticket's filter still leave exactly the one booking.
        pick(string(R.string.user_history_filter_order_asc))
        click(history.mAnkoUI.mFilterTicketButton)
        pick("개인 레슨 10회권")
        waitFor("after filters") { rowTexts(list).size == 1 }

        // Finds the row's cancel link by the text that ends in " 취소", then clicks that exact
        // TextView.
        val cancel = rows(list)[0].let { r -> textView(r, texts(r).first { it.endsWith(" 취소") }) }!!
        click(cancel)
        assertTrue(dialogTexts().any { it.endsWith("취소하시겠습니까?") })
        alertButton(DialogInterface.BUTTON_POSITIVE)
        waitFor("cancelled on server") { bookings(member)[0].asJsonObject["status"].asString == "cancel" }
        // The default view lists booked lessons, so the cancelled booking drops out. The cancel
        // status, with its count of 1, brings it back.
        waitFor("row gone from booked") { rowTexts(list).isEmpty() }

        click(history.mAnkoUI.mFilterStatusButton)
        pick(string(R.string.user_detail_history_cancel_label, 1))
        waitFor("cancelled row") { rowTexts(list).any { it.contains("$name 예약") } }
    }

    // ---- D7 memos ----

    @Test
    fun d7MemoAddWithImageEditDelete() {
        val name = unique("메모")
        val member = newMember(name)
        val (main, detail) = openMember(name)
        // The third detail tab holds the memos.
        pagerTab(detail.mAnkoUI.mPagerStrip, string(R.string.user_detail_tab3_title))
        val memo = main.waitFind<UserMemoFragment>()
        click(memo.mAnkoUI.mAddMemo)
        var input = main.waitFind<InputFragment>()
        type(input.ui("mInput"), "첫 메모")
        click(input.ui("mAddImageButton"))
        // The image is answered from the gallery path, so the memo must keep one attachment.
        answerPicture(main, gallery = true)
        click(input.ui("mSaveButton"))
        waitFor("memo row") { rowTexts(memo.mAnkoUI.mList).any { it.contains("첫 메모") } }
        assertEquals(1, memos(member)[0].asJsonObject["attachments"].asJsonArray.size())

        // The first edit link in the list belongs to the only memo. The same InputFragment then
        // opens filled for editing.
        click(textView(memo.mAnkoUI.mList, string(R.string.label_edit_short))!!)
        input = main.waitFind()
        type(input.ui("mInput"), "고친 메모")
        click(input.ui("mSaveButton"))
        waitFor("edited") { memos(member)[0].asJsonObject["memo"].asString == "고친 메모" }
        waitFor("edited row") { rowTexts(memo.mAnkoUI.mList).any { it.contains("고친 메모") } }

        click(textView(memo.mAnkoUI.mList, string(R.string.label_delete))!!)
        assertTrue(dialogTexts().contains(string(R.string.user_detail_alert_delete_memo_label)))
        alertButton(DialogInterface.BUTTON_POSITIVE)
        // A success dialog appears once the server deletes the memo, and the member then has no
        // memos.
        waitFor("deleted") { dialogTexts().contains(string(R.string.user_detail_alert_delete_success_memo_label)) }
        assertEquals(0, memos(member).size())
    }

    // ---- D10 sell a ticket, D11 edit member and ticket ----

    @Test
    fun d10SellTicketWithPayment() {
        val name = unique("판매")
        val member = newMember(name)
        val (main, detail) = openMember(name)
        val account = editMember(main, detail)
        val rows = account.mAnkoUI.field<ViewGroup>("mTicketLayout")
        click(rows.getChildAt(rows.childCount - 1))
        val products = main.waitFind<TicketsFragment>()
        // The catalogue holds five products. The private type leaves two, and searching "개인"
        // leaves one.
        waitFor("products") { (products.mAnkoUI.mList.adapter?.itemCount ?: 0) == 5 }
        click(products.mAnkoUI.mTypeButton)
        pick(string(R.string.user_filter_type_private_label))
        waitFor("private products") { products.mAnkoUI.mList.adapter!!.itemCount == 2 }
        type(products.mAnkoUI.mSearch, "개인")
        waitFor("searched") { products.mAnkoUI.mList.adapter!!.itemCount == 1 }
        clickRow(products.mAnkoUI.mList, "개인 레슨 10회권")
        val ticket = main.waitFind<TicketFragment>()
        val ui = ticket.mAnkoUI

        // start tomorrow: the end follows the product's 90 days
        val start = LocalDate.now().plusDays(1)
        click(ui.mStartDate)
        ui.mStartDatePicker.updateDate(start.year, start.monthValue - 1, start.dayOfMonth)
        // The end date is 89 days after the start, 90 days counted inclusively. A 1 January start
        // ends on 31 March in a non-leap year.
        val end = start.plusDays(89)
        assertEquals("${end.year}. ${end.monthValue}. ${end.dayOfMonth}.", ui.mEndDate.text.toString())
        click(ui.mManagerButton)
        val managers = main.waitFind<LectureManagerFragment>()
        clickRow(managers.ui("mList"), "이강사")
        click(managers.ui("mConfirm"))
        waitFor("manager") { ui.mManager.text.toString() == string(R.string.user_detail_history_staff_label, "이강사") }
        // the picker opened again holds the ticket's manager, so confirming keeps it
        click(ui.mManagerButton)
        click(main.waitFind<LectureManagerFragment>().ui("mConfirm"))
        type(ui.mMaxCount, "12")
        type(ui.mRemainCount, "11")
        type(ui.mCancelCount, "4")
        // The family toggle is saved as is_shared = 1.
        click(ui.mFamily)
        click(ui.mDone)
        assertEquals(string(R.string.label_complete), ui.mDone.text.toString())

        type(ui.mDiscount, "10")
        // Discounts of 10 and 50 (in d10TicketNumberChecks) give 630,000 and 350,000 on the card.
        // Both fit a 700,000 price with the discount as a percent, since 700,000 × 0.9 = 630,000.
        assertEquals("630,000", ui.mCard.text.toString())
        click(ui.mCardOption2)
        click(ui.field<View>("mCardPeriodPlus"))
        type(ui.mCard, "600000")
        // Unpaid is the discounted price minus the payments: 630,000 − 600,000 = 30,000, then −
        // 20,000 cash = 10,000.
        assertEquals("30,000", ui.mUnpaid.text.toString())
        type(ui.mCash, "20000")
        assertEquals("10,000", ui.mUnpaid.text.toString())
        // an unpaid figure the user types is kept
        type(ui.mUnpaid, "5000")
        click(ui.mDone)
        waitFor("sold") { tickets(member).size() == 1 }
        waitFor("back to the account") { main.find<TicketFragment>() == null }

        val kept = tickets(member)[0].asJsonObject
        assertEquals(12, kept["max_coupon"].asInt)
        assertEquals(11, kept["remaining_coupon"].asInt)
        assertEquals(4, kept["remaining_cancel"].asInt)
        assertEquals(1, kept["is_shared"].asInt)
        assertEquals(start.toString(), kept["availability_start_at"].asString)
        assertEquals(end.toString(), kept["expire_at"].asString)
        assertEquals("이강사", kept["staffs"].asJsonArray[0].asJsonObject["name"].asString)
        val pay = kept["payments"].asJsonArray[0].asJsonObject
        assertEquals(600000, pay["card_amount"].asInt)
        assertEquals(20000, pay["cash_amount"].asInt)
        assertEquals(5000, pay["unpaid_amount"].asInt)
        // The card option and one tap on period-plus must arrive as a 3-month installment. Paying
        // by card and cash together gives the method "mixed".
        assertEquals(3, pay["installment_period"].asInt)
        assertEquals("mixed", pay["method"].asString)
    }

    @Test
    fun d10TicketNumberChecks() {
        val name = unique("숫자")
        newMember(name)
        val (main, detail) = openMember(name)
        val ticket = chooseProduct(main, editMember(main, detail), "개인 레슨 10회권")
        val ui = ticket.mAnkoUI
        // The last dialog is remembered so the end can prove that none of these edits opened a
        // dialog.
        val before = latestDialog()
        // empty becomes 0, a leading zero goes, remaining above max lifts max, numbers are capped
        type(ui.mCancelCount, "")
        assertEquals("0", ui.mCancelCount.text.toString())
        type(ui.mCancelCount, "05")
        assertEquals("5", ui.mCancelCount.text.toString())
        type(ui.mRemainCount, "15")
        assertEquals("15", ui.mMaxCount.text.toString())
        click(ui.mDone)
        // Cash is capped at 1,000,000,000 however many digits are typed.
        type(ui.mCash, "99999999999")
        assertEquals("1,000,000,000", ui.mCash.text.toString())
        // a discount puts the rest on the card and clears the others
        type(ui.mDiscount, "50")
        assertEquals("350,000", ui.mCard.text.toString())
        assertEquals("0", ui.mCash.text.toString())
        assertFalse(ui.mCashCheck.isChecked)
        assertEquals(before, latestDialog())
    }

    @Test
    fun d11EditMemberAndTicket() {
        val name = unique("수정")
        val member = newMember(name, "mobile" to phone())
        // Product 1 is the group ticket "그룹 10회권", which the edit screen lists later.
        sellTicket(member, 1)
        val (main, detail) = openMember(name)
        var account = editMember(main, detail)
        assertEquals(string(R.string.user_account_modify_title_label), account.mAnkoUI.mTitle.text.toString())
        // Saving with nothing changed raises the same-data alert and sends no update.
        click(account.mAnkoUI.mSave)
        assertTrue(dialogTexts().contains(string(R.string.modify_private_alert_same)))
        alertButton(DialogInterface.BUTTON_POSITIVE)

        click(account.mAnkoUI.mProfileButton)
        val profile = main.waitFind<UserProfileEditFragment>()
        profile.ui<InputEditText>("mInput").setInputText("${name}수")
        click(profile.ui("mSave"))
        click(account.mAnkoUI.mGenderButton)
        pick(string(R.string.label_female))
        click(account.mAnkoUI.mSave)
        // Renaming and choosing female, then saving, updates the open detail screen and the
        // server's gender.
        waitFor("renamed on detail") { detail.mAnkoUI.mName.text.toString() == "${name}수" }
        assertEquals("F", member(member)["gender"].asString)

        account = editMember(main, detail)
        waitFor("ticket row") { "그룹 10회권" in screen(account) }
        val rows = account.mAnkoUI.field<ViewGroup>("mTicketLayout")
        // Child 0 of the ticket layout is the member's existing ticket, which opens in modify
        // mode.
        click(rows.getChildAt(0))
        val ticket = main.waitFind<TicketFragment>()
        assertEquals(string(R.string.user_account_ticket_modify_title_label), ticket.mAnkoUI.mTitle.text.toString())
        type(ticket.mAnkoUI.mRemainCount, "7")
        click(ticket.mAnkoUI.mDone)
        // The two Done taps pass the count step and then save. The server's remaining count
        // becomes 7.
        click(ticket.mAnkoUI.mDone)
        waitFor("ticket changed") { tickets(member)[0].asJsonObject["remaining_coupon"].asInt == 7 }
    }
}
