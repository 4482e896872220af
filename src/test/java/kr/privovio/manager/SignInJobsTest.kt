/*
 * Runs the sign-in and staff-account jobs against the test server, working through two channels at
 * once. The app's screens are driven through Robolectric with startAtSignIn, signIn, page(), click
 * and type. The server's own routes are called directly through call, login and newStaff, to make
 * accounts beforehand and to read back what was kept. Most tests that change a password or mobile
 * first make a fresh staff account with newStaff, so the shared seeded accounts stay as they were.
 * The stored token is read from the app's preferences to follow sign-in, switching, refresh and
 * logout. The refresh test moves the server's clock and moves it back in its finally block.
 */
package kr.privovio.manager

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kr.privovio.manager.activity.IntroActivity
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.anko.view.AccountEditUI
import kr.privovio.manager.anko.view.AccountListUI
import kr.privovio.manager.fragment.AccountEditFragment
import kr.privovio.manager.fragment.AccountListFragment
import kr.privovio.manager.fragment.CompleteFragment
import kr.privovio.manager.fragment.HomeFragment
import kr.privovio.manager.fragment.SettingFragment
import kr.privovio.manager.fragment.SignFragment
import kr.privovio.manager.widget.InputEditText
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs A1, A3-A7, G4, G9, I4, I5: signing in and the staff account, run from the launcher. */
class SignInJobsTest : AppTest() {

    /**
     * One client serves both call and login. It does not add the app's headers, so it sees the
     * server as an outside caller would.
     */
    private val mClient = OkHttpClient()

    // The server's own routes, for data a job needs beforehand and for reading back what it kept

    private fun call(method: String, path: String, json: String? = null, token: String? = null): Pair<Int, String> {
        // A JSON body is sent when given. Otherwise GET gets no body and every other method gets
        // an empty one, because OkHttp rejects a missing body for methods such as POST and PATCH.
        val body = json?.toRequestBody("application/json".toMediaType()) ?: if (method == "GET") null else ByteArray(0).toRequestBody()
        // The Authorization header is added only when a token is passed, so unauthenticated calls
        // can be made too.
        val request = Request.Builder().url(server.url + path).method(method, body)
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        // use closes the response. The result pairs the status code with the body text.
        return mClient.newCall(request).execute().use { it.code to it.body!!.string() }
    }

    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    /**
     * Signs in through the form route for the demo studio with the identity in the query.
     */
    private fun login(id: String, password: String): String? =
        mClient.newCall(Request.Builder().url(server.url + "staff/login?subdomain=demo&identity=$id")
            .post(FormBody.Builder().add("password", password).build()).build()).execute().use {
            // Returns the token on a 200 and null on any other status. Tests use the null to prove
            // a password was refused.
            if (it.code == 200) json(it.body!!.string())["token"].asString else null
        }

    /**
     * Builds a number of the form 010-7XXX-YYYY from two cuts of nanoTime. For example,
     * 123456789012 gives 12345678 % 1000 = 678 and 17636684144 % 10000 = 4144, which makes
     * 010-7678-4144.
     */
    private fun uniqueMobile(): String = "010-7%03d-%04d".format((System.nanoTime() / 10000) % 1000, (System.nanoTime() / 7) % 10000)

    /** A new staff account signed up through the public route; returns its identity (password "pass1234"). */
    private fun newStaff(name: String, mobile: String = uniqueMobile()): String {
        // Asks the server to send a validation code to the mobile, and keeps the validation id it
        // returns.
        val validation = json(call("POST", "staff/staff/validation_code?mobile=$mobile").second)["validation_id"].asString
        val identity = "s${System.nanoTime()}@studio.example"
        // The code is read from the test server rather than a phone, and is sent with the
        // validation id to sign the account up.
        val (code, _) = call("POST", "public/account", """{"validation_id":"$validation","validation_code":"${server.validationCode(mobile)}",
            "user_account":{"password":"pass1234","email":"$identity","mobile":"$mobile","name":"$name"}}""")
        assertEquals(200, code)
        return identity
    }

    // Reading and driving the screens

    private fun prefs() = RuntimeEnvironment.getApplication()
        .getSharedPreferences(string(R.string.preference_file_key), Context.MODE_PRIVATE)

    /**
     * Null means the app holds no session. This is what the logout and refused-refresh tests
     * expect.
     */
    private fun token(): String? = prefs().getString("pref_accesstoken_code_key", null)

    /**
     * A view matches only when it is shown, so texts on hidden pages of the same fragment are
     * skipped. The view itself is tested before its children, depth first.
     */
    private fun find(view: View, test: (View) -> Boolean): View? = when {
        view.isShown && test(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), test) }.firstOrNull()
        else -> null
    }

    /** Clicks the shown text [text] (or the clickable row holding it) in [root], as a finger does. */
    private fun click(root: View, text: String) {
        var v: View = find(root) { it is TextView && it.text.toString() == text } ?: error("'$text' not shown")
        // Climbs to the first ancestor with a click listener. If it reaches the top without
        // finding one, the cast of a null parent throws.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        idle(300)
    }

    /**
     * Index is the position in the bottom navigation's menu view. Here 0 is home, 1 is the next
     * tab and 3 is settings.
     */
    private fun clickTab(main: MainActivity, index: Int) {
        (main.mNavigation.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        idle(500)
    }

    /**
     * Presses the latest AlertDialog's positive button, which closes the dialogs these flows show.
     */
    private fun clickDialog() {
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(300)
    }

    private fun waitDialog(text: String) = waitFor("dialog '$text'") { text in dialogTexts() }

    /** The sign page on top of the back stack. */
    private fun IntroActivity.page(): SignFragment =
        supportFragmentManager.fragments.last { it is SignFragment && it.isVisible } as SignFragment

    /**
     * The password and mobile pages open as a SignFragment inside MainActivity, so this waits for
     * that fragment to show.
     */
    private fun MainActivity.page(): SignFragment = waitShown<SignFragment>()

    /**
     * All texts under the field, including its description or warning line, which the checks
     * search for a rule message.
     */
    private fun warning(input: InputEditText): List<String> = texts(input)

    /** Types into a field as a user does: the field has the focus, so its description line shows. */
    private fun type(input: InputEditText, text: String) {
        input.getInputText().requestFocus()
        input.setInputText(text)
    }

    /**
     * Collects the code boxes, each an EditText with id sign_code_input, in layout order. It puts
     * one character in each box. A code longer than the number of boxes throws an
     * IndexOutOfBoundsException.
     */
    private fun typeCode(input: InputEditText, code: String) {
        val boxes = ArrayList<EditText>()
        fun collect(v: View) {
            if (v is EditText && v.id == R.id.sign_code_input) boxes.add(v)
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(input)
        code.forEachIndexed { i, c -> boxes[i].setText(c.toString()) }
    }

    /** Signed in, on the Settings tab; [sub] opens the "my account" sub-page. */
    private fun settings(main: MainActivity, sub: Boolean = false): SettingFragment {
        main.waitShown<HomeFragment>()
        clickTab(main, 3)
        val setting = main.waitShown<SettingFragment>()
        // The "my account" row sits on the main list, so the sub-page opens inside the same
        // fragment.
        if (sub) click(setting.mAnkoUI.mMainLayout, string(R.string.setting_user_title))
        return setting
    }

    // A1

    @Test
    fun signInShowsDialogsForWrongPasswordAndUnknownStudioThenSignsIn() {
        val intro = startAtSignIn()
        val ui = intro.page().mAnkoUI
        // The studio key, identity and a wrong password give the unauthorized dialog first.
        ui.mInput1.setInputText("demo")
        ui.mInput1Sub.setInputText(OWNER)
        ui.mInput2.setInputText("wrong1234")
        ui.mNextButton.performClick()
        waitDialog(string(R.string.error_unathorized_sign_desc))
        clickDialog()
        // The password is right this time, but the unknown studio key gives its own dialog.
        ui.mInput1.setInputText("nostudio")
        ui.mInput2.setInputText(OWNER_PASSWORD)
        ui.mNextButton.performClick()
        waitDialog(string(R.string.error_unknown_studio_key))
        clickDialog()
        // Only the studio key goes back to demo. The correct password from the last step stays in
        // place.
        ui.mInput1.setInputText("demo")
        ui.mNextButton.performClick()
        val main = next<MainActivity>(intro)
        main.waitShown<HomeFragment>()
        // A successful sign-in saves the identity under PREF_LOGIN_INFO.
        assertEquals(OWNER, prefs().getString(SignFragment.PREF_LOGIN_INFO, null))
        // The token the app stored is accepted by the server.
        assertEquals(200, call("GET", "me/profile", token = token()).first)
    }

    @Test
    fun signInChecksEmptyFieldAndPasswordRule() {
        val intro = startAtSignIn()
        val ui = intro.page().mAnkoUI
        ui.mInput1.setInputText("demo")
        ui.mInput1Sub.setInputText(OWNER)
        ui.mInput2.setInputText("")
        // The current dialog is kept so the later identity check proves no new one appeared.
        val guide = latestDialog()
        ui.mNextButton.performClick()
        idle(500)
        // An empty password stops the sign-in and moves focus to that field, and no activity is
        // started.
        assertTrue(ui.mInput2.getInputText().hasFocus())
        assertEquals(null, shadowOf(intro).nextStartedActivity)
        type(ui.mInput2, "short")
        assertTrue(warning(ui.mInput2).toString(), string(R.string.sign_valid_password) in warning(ui.mInput2))
        ui.mNextButton.performClick()
        idle(500)
        assertEquals(guide, latestDialog())
        assertEquals(null, shadowOf(intro).nextStartedActivity)
    }

    // A3, A7

    @Test
    fun findIdListsTheIdsAndSendsThemToThePhone() {
        // The numeric suffix keeps the name unique, so the find-id search matches only the account
        // just made.
        val name = "아이디${System.nanoTime() % 100000}"
        val mobile = uniqueMobile()
        val identity = newStaff(name, mobile)
        val intro = startAtSignIn()
        intro.page().mAnkoUI.mFindIdButton.performClick()
        idle()
        val find = intro.page().mAnkoUI
        find.mInput1.setInputText("demo")
        find.mInput2.setInputText(name)
        find.mNextButton.performClick()
        // The ids page is ready once the new identity is among its texts.
        waitFor("ids page") { identity in texts(intro.page().view) }
        assertTrue(texts(intro.page().view).any { it.contains(name) })
        intro.page().mAnkoUI.mNextButton.performClick()
        idle()
        val send = intro.page().mAnkoUI
        send.mInput1.setInputText(mobile)
        send.mNextButton.performClick()
        waitDialog(string(R.string.sign_findid_send_mobile_success))
        clickDialog()
        // After the confirmation, the flow returns to the sign-in page, where the find-id button
        // is shown again.
        waitFor("sign-in page") { intro.page().mAnkoUI.mFindIdButton.isShown }
    }

    @Test
    fun findIdAndPasswordPagesCheckTheirInput() {
        val intro = startAtSignIn()
        intro.page().mAnkoUI.mFindIdButton.performClick()
        idle()
        val find = intro.page().mAnkoUI
        find.mInput1.setInputText("demo")
        find.mNextButton.performClick()
        idle()
        // Clicking next with no name moves focus to the name field.
        assertTrue(find.mInput2.getInputText().hasFocus())
        find.mInput2.setInputText("없는이름${System.nanoTime()}")
        find.mNextButton.performClick()
        waitDialog(string(R.string.sign_findid_null_message))
        clickDialog()
        find.mInput1.setInputText("nostudio")
        find.mNextButton.performClick()
        waitDialog(string(R.string.sign_studioinfo_error_message))
        clickDialog()
        // Goes back to the sign-in page to reach the password page from there.
        find.mPrevButton.performClick()
        idle()
        intro.page().mAnkoUI.mFindPasswordButton.performClick()
        idle()
        val password = intro.page().mAnkoUI
        password.mInput1.setInputText("demo")
        password.mInput2.setInputText("nobody${System.nanoTime()}")
        password.mNextButton.performClick()
        waitDialog(string(R.string.sign_findpassword_fail_send_message))
    }

    @Test
    fun findIdSendPageWarnsOfAWrongPhone() {
        val name = "폰${System.nanoTime() % 100000}"
        val identity = newStaff(name)
        val intro = startAtSignIn()
        intro.page().mAnkoUI.mFindIdButton.performClick()
        idle()
        intro.page().mAnkoUI.mInput1.setInputText("demo")
        intro.page().mAnkoUI.mInput2.setInputText(name)
        intro.page().mAnkoUI.mNextButton.performClick()
        waitFor("ids page") { identity in texts(intro.page().view) }
        intro.page().mAnkoUI.mNextButton.performClick()
        idle()
        val send = intro.page().mAnkoUI
        // This number does not fit the mobile rule, so the field shows the phone warning and next
        // opens no dialog.
        type(send.mInput1, "0212345")
        assertTrue(warning(send.mInput1).toString(), string(R.string.sign_valid_phone) in warning(send.mInput1))
        val before = latestDialog()
        send.mNextButton.performClick()
        idle()
        assertEquals(before, latestDialog())
    }

    // A4

    @Test
    fun findPasswordSendsTheResetLink() {
        val intro = startAtSignIn()
        intro.page().mAnkoUI.mFindPasswordButton.performClick()
        idle()
        val ui = intro.page().mAnkoUI
        ui.mInput1.setInputText("demo")
        // The seeded teacher account receives the reset link.
        ui.mInput2.setInputText("teacher")
        ui.mNextButton.performClick()
        waitDialog(string(R.string.sign_findpassword_send_mobile_success))
        clickDialog()
        waitFor("sign-in page") { intro.page().mAnkoUI.mFindIdButton.isShown }
    }

    // A5, A7, I4 (the server's message reaches the dialog)

    @Test
    fun changePasswordKeepsTheNewOneAndShowsTheCompletion() {
        // A fresh account, so the password change never touches shared seeded accounts.
        val id = newStaff("비번${System.nanoTime() % 100000}")
        val main = signIn(id, "pass1234")
        val setting = settings(main, sub = true)
        click(setting.requireView(), string(R.string.setting_password_title))
        val ui = main.page().mAnkoUI
        ui.mInput1.setInputText("pass1234")
        ui.mInput1Sub.setInputText("newpass5678")
        ui.mInput2.setInputText("newpass5678")
        ui.mNextButton.performClick()
        val complete = main.waitShown<CompleteFragment>()
        assertTrue(string(R.string.complete_resetpassword_title) in texts(complete.view))
        // The server itself refuses the old password and accepts the new one.
        assertEquals(null, login(id, "pass1234"))
        assertTrue(login(id, "newpass5678") != null)
        click(complete.requireView(), string(R.string.complete_confirm))
        // Waits until the completion page is gone and settings is showing again.
        waitFor("back in settings") { main.shown<SettingFragment>() != null && main.shown<CompleteFragment>() == null }
    }

    @Test
    fun changePasswordChecksRulesMismatchAndTheServersAnswer() {
        val id = newStaff("비번확인${System.nanoTime() % 100000}")
        val main = signIn(id, "pass1234")
        val setting = settings(main, sub = true)
        click(setting.requireView(), string(R.string.setting_password_title))
        val ui = main.page().mAnkoUI
        ui.mInput1.setInputText("pass1234")
        // Eight letters with no digit break the password rule, so the field warns.
        type(ui.mInput1Sub, "abcdefgh")
        assertTrue(warning(ui.mInput1Sub).toString(), string(R.string.sign_valid_password) in warning(ui.mInput1Sub))
        ui.mInput1Sub.setInputText("newpass5678")
        // A confirmation that differs from the new password gets the "same" warning, and next does
        // nothing.
        type(ui.mInput2, "newpass0000")
        assertTrue(warning(ui.mInput2).toString(), string(R.string.sign_valid_same) in warning(ui.mInput2))
        ui.mNextButton.performClick()
        idle()
        assertEquals(null, main.shown<CompleteFragment>())
        // A wrong current password reaches the server, and the server's own message is shown in
        // the dialog.
        ui.mInput1.setInputText("other1234")
        ui.mInput2.setInputText("newpass5678")
        ui.mNextButton.performClick()
        waitDialog("현재 비밀번호가 일치하지 않습니다.")
        // The refused change left the old password working.
        assertTrue(login(id, "pass1234") != null)
    }

    // A6, A7

    @Test
    fun changeMobileWithTheValidationCode() {
        val id = newStaff("폰변경${System.nanoTime() % 100000}")
        val main = signIn(id, "pass1234")
        val setting = settings(main, sub = true)
        click(setting.requireView(), string(R.string.setting_mobile_title))
        val ui = main.page().mAnkoUI
        // Hyphens are removed because the field takes digits only, and the profile read below
        // returns it in that form.
        val mobile = uniqueMobile().replace("-", "")
        ui.mInput1.setInputText(mobile)
        // The request-code button is text inside the mobile field, so it is clicked through that
        // field.
        click(ui.mInput1, string(R.string.sign_phone_button))
        waitDialog(string(R.string.sign_phone_validation_complete))
        clickDialog()
        // The code the server sent to this mobile is read from the test server and typed box by
        // box.
        typeCode(ui.mInput2, server.validationCode(mobile)!!)
        ui.mNextButton.performClick()
        val complete = main.waitShown<CompleteFragment>()
        assertTrue(string(R.string.complete_resetmobile_title) in texts(complete.view))
        val profile = json(call("GET", "me/profile", token = login(id, "pass1234")).second)
        assertEquals(mobile, profile["mobile"].asString)
        click(complete.requireView(), string(R.string.complete_confirm))
        waitFor("back in settings") { main.shown<SettingFragment>() != null && main.shown<CompleteFragment>() == null }
    }

    @Test
    fun changeMobileChecksPhoneAndCode() {
        val id = newStaff("폰확인${System.nanoTime() % 100000}")
        val main = signIn(id, "pass1234")
        val setting = settings(main, sub = true)
        click(setting.requireView(), string(R.string.setting_mobile_title))
        val ui = main.page().mAnkoUI
        // Too short for a mobile, so asking for a code shows the phone warning.
        type(ui.mInput1, "0212")
        click(ui.mInput1, string(R.string.sign_phone_button))
        assertTrue(warning(ui.mInput1).toString(), string(R.string.sign_valid_phone) in warning(ui.mInput1))
        val mobile = uniqueMobile().replace("-", "")
        ui.mInput1.setInputText(mobile)
        // Next with no code typed must not complete.
        ui.mNextButton.performClick()
        idle()
        assertEquals(null, main.shown<CompleteFragment>())
        // A code with a letter gets the code warning before anything is sent.
        typeCode(ui.mInput2, "12a")
        ui.mNextButton.performClick()
        assertTrue(warning(ui.mInput2).toString(), string(R.string.sign_valid_code) in warning(ui.mInput2))
        click(ui.mInput1, string(R.string.sign_phone_button))
        waitDialog(string(R.string.sign_phone_validation_complete))
        clickDialog()
        // Picks a code that is sure to differ from the real one: 111111 if the server's code is
        // 000000, and 000000 otherwise.
        val wrong = if (server.validationCode(mobile) == "000000") "111111" else "000000"
        typeCode(ui.mInput2, wrong)
        ui.mNextButton.performClick()
        waitDialog("인증번호가 올바르지 않습니다.")
        assertEquals(null, main.shown<CompleteFragment>())
    }

    // G4 (and B4: switching from the home screen's studio name)

    private fun addAccount(main: MainActivity, id: String, password: String): AccountListUI {
        val setting = settings(main)
        click(setting.mAnkoUI.mMainLayout, string(R.string.setting_accounts_title))
        val list = main.waitShown<AccountListFragment>()
        val listUi = list.mAnkoUI()
        listUi.mAdd.performClick()
        val edit = main.waitShown<AccountEditFragment>().mAnkoUI()
        assertEquals(string(R.string.setting_accounts_add_title), edit.mTitle.text.toString())
        edit.mDomain.setInputText("demo")
        edit.mId.setInputText(id)
        edit.mPassword.setInputText(password)
        edit.mConfirm.performClick()
        // Waits until the edit page has closed and the list shows the formatted id line for the
        // added account.
        waitFor("account listed") { main.shown<AccountEditFragment>() == null && string(R.string.setting_accounts_id, id) in texts(listUi.mList) }
        return listUi
    }

    /**
     * The fragment's UI field cannot be reached directly, so it is read by reflection.
     */
    private fun AccountListFragment.mAnkoUI(): AccountListUI =
        AccountListFragment::class.java.getDeclaredField("mAnkoUI").apply { isAccessible = true }.get(this) as AccountListUI

    private fun AccountEditFragment.mAnkoUI(): AccountEditUI =
        AccountEditFragment::class.java.getDeclaredField("mAnkoUI").apply { isAccessible = true }.get(this) as AccountEditUI

    @Test
    fun savedAccountsAreAddedEditedDeletedAndSwitchedFromHome() {
        val id = newStaff("계정${System.nanoTime() % 100000}")
        val main = signIn()
        val ownerToken = token()
        val listUi = addAccount(main, id, "pass1234")
        // edit: sign the saved account in again
        val accountId = json(call("GET", "me/profile", token = login(id, "pass1234")).second)["account_id"].asInt
        // A saved account's token is kept under this prefix plus its account id.
        val saved = prefs().getString("pref_studio_token_prefix_$accountId", null)
        click(listUi.mList, string(R.string.setting_accounts_id, id))
        val edit = main.waitShown<AccountEditFragment>().mAnkoUI()
        assertEquals(string(R.string.setting_accounts_edit_title), edit.mTitle.text.toString())
        assertEquals(id, edit.mId.getText().toString())
        edit.mPassword.setInputText("pass1234")
        edit.mConfirm.performClick()
        waitFor("edited") { main.shown<AccountEditFragment>() == null }
        // Editing a saved account replaces only that account's stored token. The current session's
        // token stays as it was.
        assertEquals(ownerToken, token())
        assertNotEquals(saved, prefs().getString("pref_studio_token_prefix_$accountId", null))
        // switch from home's studio name
        main.onBackPressed()
        idle()
        clickTab(main, 0)
        val home = main.waitShown<HomeFragment>()
        // Waits for the studio triangle before pressing the studio name, which opens the account
        // picker.
        waitFor("studio name") { home.mAnkoUI.mStudioTriangle.isShown }
        home.mAnkoUI.mStudioButton.performClick()
        idle()
        click(latestDialog()!!.window!!.decorView, id)
        // Picking the saved id swaps the stored session token. The profile then belongs to that
        // identity.
        waitFor("switched") { token() != ownerToken }
        assertEquals(id, json(call("GET", "me/profile", token = token()).second)["account"].asJsonObject["identity"].asString)
        waitFor("home of the other account") { main.shown<HomeFragment>() != null }
        // delete it again, from the settings list (now the owner is the other account)
        clickTab(main, 3)
        click(main.waitShown<SettingFragment>().mAnkoUI.mMainLayout, string(R.string.setting_accounts_title))
        val list = main.waitShown<AccountListFragment>().mAnkoUI()
        // After the switch, the former owner becomes the saved account in the list.
        waitFor("owner listed") { string(R.string.setting_accounts_id, OWNER) in texts(list.mList) }
        click(list.mList, string(R.string.setting_accounts_id, OWNER))
        main.waitShown<AccountEditFragment>().mAnkoUI().mDelete.performClick()
        // Deleting the only saved account leaves the list with no texts.
        waitFor("deleted") { main.shown<AccountEditFragment>() == null && texts(list.mList).isEmpty() }
    }

    @Test
    fun accountEditChecksInputAndShowsSignInDialogs() {
        val main = signIn()
        val setting = settings(main)
        click(setting.mAnkoUI.mMainLayout, string(R.string.setting_accounts_title))
        main.waitShown<AccountListFragment>().mAnkoUI().mAdd.performClick()
        val edit = main.waitShown<AccountEditFragment>().mAnkoUI()
        edit.mDomain.setInputText("demo")
        edit.mConfirm.performClick()
        idle()
        // Confirming with an empty id moves focus to the id field.
        assertTrue("focus", edit.mId.getInputText().hasFocus())
        edit.mId.setInputText("teacher")
        edit.mPassword.setInputText("teacher")
        // With the password "teacher", the confirm button is grey. With "wrong1234" below, it
        // turns blue. The button's look follows the password input.
        assertEquals(R.drawable.button_background_grey_fill, shadowOf(edit.mConfirm.background).createdFromResId)
        edit.mPassword.setInputText("wrong1234")
        assertEquals(R.drawable.button_background_blue_fill, shadowOf(edit.mConfirm.background).createdFromResId)
        edit.mConfirm.performClick()
        waitDialog(string(R.string.error_unathorized_sign_desc))
        clickDialog()
        edit.mDomain.setInputText("nostudio")
        edit.mPassword.setInputText("teacher1234")
        edit.mConfirm.performClick()
        waitDialog(string(R.string.error_unknown_studio_key))
        // After the studio error, the edit page stays open.
        assertTrue(main.shown<AccountEditFragment>() != null)
    }

    // G9

    @Test
    fun logoutOfTheOnlyAccountReturnsToSignIn() {
        val main = signIn()
        val before = token()
        val setting = settings(main)
        waitFor("account info") { setting.mAnkoUI.mProfileName.text.isNotEmpty() }
        click(setting.mAnkoUI.mMainLayout, string(R.string.setting_logout_title))
        assertTrue(string(R.string.setting_logout_desc) in dialogTexts())
        clickDialog()
        val intro = next<IntroActivity>(main)
        intro.waitShown<SignFragment>()
        assertEquals(null, token())
        // The server refuses the old token after logout.
        assertEquals(401, call("GET", "me/profile", token = before).first)
    }

    @Test
    fun logoutWithAnotherSavedAccountSwitchesToIt() {
        val main = signIn()
        val ownerToken = token()
        addAccount(main, "teacher", "teacher1234")
        main.onBackPressed()
        idle()
        val setting = main.waitShown<SettingFragment>()
        click(setting.mAnkoUI.mMainLayout, string(R.string.setting_logout_title))
        // With another saved account, the logout text is the multi-account one, and confirming
        // switches to teacher instead of leaving.
        assertTrue(string(R.string.setting_multi_logout_desc) in dialogTexts())
        clickDialog()
        waitFor("home tab") { main.shown<HomeFragment>() != null }
        assertNotEquals(ownerToken, token())
        assertEquals("teacher", json(call("GET", "me/profile", token = token()).second)["account"].asJsonObject["identity"].asString)
    }

    // I4 (a server's message reaching the dialog: changePasswordChecksRulesMismatchAndTheServersAnswer)

    @Test
    fun staffCallsCarryTheTokenAndAppHeaders() {
        val id = newStaff("헤더${System.nanoTime() % 100000}")
        val main = signIn(id, "pass1234")
        main.waitShown<HomeFragment>()
        fun account() = json(call("GET", "me/profile", token = token()).second)["account"].asJsonObject
        // The profile's app_version is null until the app has made a staff call. The wait ends
        // once one has carried the app's headers.
        waitFor("the app's calls") { !account()["app_version"].isJsonNull }
        // The account record must show app type "A" and the installed versionName, as sent by the
        // app.
        assertEquals("A", account()["app_type"].asString)
        assertEquals(main.packageManager.getPackageInfo(main.packageName, 0).versionName, account()["app_version"].asString)
    }

    // I5

    @Test
    fun expiredTokenIsRefreshedAndTheCallReplayed() {
        val id = newStaff("갱신${System.nanoTime() % 100000}")
        val main = signIn(id, "pass1234")
        main.waitShown<HomeFragment>()
        val before = token()
        // the name changes elsewhere; the replayed call brings it to the screen
        val name = "새이름${System.nanoTime() % 100000}"
        val staffId = json(call("GET", "me/profile", token = before).second)["id"].asInt
        // The name is changed straight on the server with the old token, while it is still valid.
        assertEquals(200, call("PATCH", "staff/staff/$staffId/profile", """{"staff_profile":{"name":"$name"}}""", before).first)
        // Leaving home first means that returning to it after the clock jump makes new calls with
        // the expired token.
        clickTab(main, 3)
        // Moving the server's clock 13 hours ahead makes the stored token expire.
        server.moveClock(Duration.ofHours(13))
        try {
            clickTab(main, 0)
            main.waitShown<HomeFragment>()
            waitFor("refreshed token") { token() != before }
            // I6: the offset from /ping follows the server's clock
            assertTrue(Math.abs(prefs().getLong("pref_server_time_key", 0) - Duration.ofHours(13).toMillis()) < 60_000)
            clickTab(main, 3)
            val setting = main.waitShown<SettingFragment>()
            waitFor("name of the replayed call") { setting.mAnkoUI.mProfileName.text.toString() == name }
            // After the refresh, the old token is refused and the new one works.
            assertEquals(401, call("GET", "me/profile", token = before).first)
            assertEquals(200, call("GET", "me/profile", token = token()).first)
        } finally {
            // Moves the server's clock back even if an assertion fails, since the server is shared
            // with later tests.
            server.moveClock(Duration.ofHours(-13))
        }
    }

    @Test
    fun refusedRefreshReturnsToSignIn() {
        val main = signIn()
        main.waitShown<HomeFragment>()
        idle()
        // the session ends elsewhere: its token is revoked through the server's logout
        assertEquals(200, call("POST", "staff/logout", token = token()).first)
        // the app's task, as a device has one (the app finishes it)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java))
            .setAppTasks(listOf(ShadowAppTask.newInstance()))
        // Opening tab 1 makes a staff call, and the refused refresh sends the app back to sign-in.
        clickTab(main, 1)
        val intro = next<IntroActivity>(main)
        intro.waitShown<SignFragment>()
        assertEquals(null, token())
        // The return to sign-in is announced with the unauthorized toast.
        assertEquals(string(R.string.error_unathorized_desc), ShadowToast.getTextOfLatestToast())
    }
}
