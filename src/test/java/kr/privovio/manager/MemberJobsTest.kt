package kr.privovio.manager

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.google.gson.JsonParser
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.fragment.AllUserFragment
import kr.privovio.manager.fragment.UserDetailFragment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MemberJobsTest : AppTest() {

    // ---- setup through the backend replacement's own routes ----

    private val http = OkHttpClient()
    private val token: String by lazy {
        JsonParser.parseString(call("POST", "staff/login?subdomain=demo&identity=$OWNER&password=$OWNER_PASSWORD", "".toRequestBody()))
            .asJsonObject["token"].asString
    }

    private fun call(method: String, path: String, body: RequestBody? = null): String {
        val request = Request.Builder().url(server.url + path).method(method, body)
        if (!path.startsWith("staff/login")) request.header("Authorization", "Bearer $token")
        http.newCall(request.build()).execute().use { check(it.isSuccessful) { "$path: ${it.code} ${it.body?.string()}" }; return it.body!!.string() }
    }

    private fun json(text: String) = text.toRequestBody("application/json".toMediaType())

    /** A member kept by the server; returns its id. */
    private fun newMember(name: String, mobile: String = "", address: String = ""): Int =
        call("POST", "staff/member", MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("profile[name]", name)
            .addFormDataPart("mobile", mobile).addFormDataPart("address[address]", address).build()).toInt()

    /** Sells product [productId] to [memberId]; returns the member ticket's id. */
    private fun sellTicket(memberId: Int, productId: Int = 4): Long {
        call("POST", "v2/staff/userTickets", json("""{"products":[{"user_id":$memberId,"ticket_id":$productId}]}"""))
        return JsonParser.parseString(call("GET", "v2/staff/userTickets?member_id=$memberId")).asJsonArray.last().asJsonObject["id"].asLong
    }

    private fun serverMembers(query: String) = JsonParser.parseString(call("GET", "v2/staff/members?$query")).asJsonObject["data"].asJsonArray

    // ---- reading and driving the screens ----

    private fun all(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    private inline fun <reified T : Fragment> FragmentActivity.find(): T? =
        all(supportFragmentManager.fragments).lastOrNull { it is T && it.isVisible } as T?

    private inline fun <reified T : Fragment> FragmentActivity.waitFind(): T {
        waitFor(T::class.java.simpleName) { find<T>() != null }
        return find<T>()!!
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T {
        var c: Class<*>? = javaClass
        while (c != null) {
            c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(this) as T }
            c = c.superclass
        }
        error("no $name")
    }

    private fun tab(main: MainActivity, index: Int) {
        val nav = main.findViewById<AHBottomNavigation>(R.id.main_bottomnavigationview_navigation)
        (nav.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
    }

    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    private fun rowTexts(list: RecyclerView) = rows(list).map { texts(it).joinToString(" ") }

    private fun clickRow(list: RecyclerView, text: String) {
        waitFor("row $text") { rows(list).any { text in texts(it) } }
        rows(list).first { text in texts(it) }.performClick()
    }

    /** Home → Members tab → All page, once its first load has arrived. */
    private fun openAllMembers(): Pair<MainActivity, Any> {
        val main = signIn()
        tab(main, 2)
        val all = main.waitFind<AllUserFragment>()
        val ui = all.field<Any>("mAnkoUI")
        idle(800)
        return main to ui
    }

    private fun search(ui: Any, text: String) {
        val field = ui.field<EditText>("mSearch")
        field.setText(text)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle(800)
    }

    @Test
    fun d1d3SearchMembersAndOpenOne() {
        val tag = "검색${System.nanoTime() % 100000}"
        newMember("${tag}가", "010-5${(1000..9999).random()}-1234")
        newMember("${tag}나")
        val (main, ui) = openAllMembers()
        search(ui, tag)
        val list = ui.field<RecyclerView>("mList")
        waitFor("two rows") { rowTexts(list).size == 2 }
        assertTrue(rowTexts(list)[0].contains("${tag}가"))
        clickRow(list, "${tag}나")
        val detail = main.waitFind<UserDetailFragment>()
        waitFor("detail name") { detail.mAnkoUI.mName.text.toString() == "${tag}나" }
    }
}
