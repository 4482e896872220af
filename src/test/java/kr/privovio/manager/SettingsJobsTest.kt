/*
 * Drives the app's settings, profile, start-up and analytics jobs through Robolectric on top of
 * the shared AppTest helpers. Most tests begin with openSettings, which signs in, opens the
 * settings tab and waits for the header to fill. They then press on-screen text with tap and check
 * fragment UI fields, started intents, dialogs and the logged analytics events. Remote-config
 * values are set as system properties before the splash or sign-in starts. The name-change test
 * writes to a shared server and puts the old name back in its finally block.
 */
package kr.privovio.manager

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import kr.privovio.manager.activity.IntroActivity
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.api.TokenInterceptor
import kr.privovio.manager.fragment.CompleteFragment
import kr.privovio.manager.fragment.HomeFragment
import kr.privovio.manager.fragment.ProfileEditFragment
import kr.privovio.manager.fragment.ProfileFragment
import kr.privovio.manager.fragment.SettingFragment
import kr.privovio.manager.fragment.SignFragment
import kr.privovio.manager.fragment.SplashFragment
import kr.privovio.manager.fragment.WebFragment
import kr.privovio.manager.viewmodel.LectureViewModel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs G1, G2, G5, G6, G7 (settings, my profile) and I7, I8 (remote config at the start, analytics). */
class SettingsJobsTest : AppTest() {

    /**
     * The analytics instance is fetched with a null context, and its whole log is read. Tests take
     * its size before acting and drop that many entries, so they see only the new events.
     */
    private fun events() = FirebaseAnalytics.getInstance(null).loggedEvents

    /** Signs in and taps the settings tab; waits until the header shows my name. */
    private fun openSettings(id: String = OWNER, password: String = OWNER_PASSWORD): Pair<MainActivity, SettingFragment> {
        // Signs in as the given account, which is the seeded owner unless a test passes another
        // one.
        val main = signIn(id, password)
        main.waitShown<HomeFragment>()
        (main.mNavigation.getChildAt(0) as ViewGroup).getChildAt(3).performClick()
        // The tap just before this presses the fourth item (index 3) in the bottom navigation's
        // menu view, which opens this fragment.
        val setting = main.waitShown<SettingFragment>()
        // Waiting for a non-empty name means the account info has arrived, so later header
        // assertions do not race the load.
        waitFor("my name in the header") { setting.mAnkoUI.mProfileName.text.isNotEmpty() }
        return main to setting
    }

    /**
     * Depth-first search in child order for the first TextView whose whole text equals text. It
     * returns null for a null root or when nothing matches. Hidden views are searched too.
     */
    private fun find(view: View?, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Taps the row or button that shows [text], as a finger on that text would. */
    private fun tap(root: View?, text: String) {
        // A missing text fails the test at once, naming the text, rather than failing later with a
        // null.
        var view: View? = find(root, text) ?: error("no \"$text\" on screen")
        // The text usually sits inside a clickable row, so the loop climbs parents until one has a
        // click listener. If none has one, view ends as null and the next line throws.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        // 800 ms of idling lets the fragment transition or dialog caused by the click settle
        // before the caller checks the screen.
        idle(800)
    }

    /** Opens a settings sub-page (user or help) by its row. */
    private fun openSubPage(setting: SettingFragment, title: Int) {
        tap(setting.mAnkoUI.mMainLayout, string(title))
        // A sub-page opens inside the same SettingFragment by hiding the main list, so GONE shows
        // the switch happened.
        assertTrue(setting.mAnkoUI.mMainLayout.visibility == View.GONE)
    }

    /**
     * Throws a ClassCastException if the latest dialog is not an AlertDialog.
     */
    private fun dialogButton(which: Int) = (latestDialog() as AlertDialog).getButton(which)

    @Test
    fun g1_myProfileShowsNameMobilePhotoIntroductionCareersAndHours() {
        val (main, setting) = openSettings()
        assertEquals("김대표", setting.mAnkoUI.mProfileName.text.toString())
        // Hyphens are stripped so the check holds however the phone number is formatted.
        assertTrue(setting.mAnkoUI.mProfilePhone.text.toString().replace("-", "") == "01011112222")

        setting.mAnkoUI.mProfile.performClick()
        val ui = main.waitShown<ProfileFragment>().mAnkoUI
        assertEquals("김대표", ui.mProfileName.text.toString())
        assertEquals("01011112222", ui.mProfilePhone.text.toString().replace("-", ""))
        assertEquals("스튜디오를 운영하는 대표 강사입니다.", ui.mIntroduction.text.toString())
        assertEquals("필라테스 지도자 과정 수료\n스튜디오 운영 10년", ui.mCareer.text.toString())
        val work = ui.mWork.text.toString().lines()
        // Six work-hour lines are expected. Each one starts with a day name and holds a start and
        // end time around "~".
        assertEquals(6, work.size)
        assertTrue(work[0], work[0].startsWith("월요일 ") && work[0].contains("09:00 ~") && work[0].endsWith("09:00"))
        assertTrue(work[5], work[5].startsWith("토요일 ") && work[5].contains("10:00 ~") && work[5].endsWith("02:00"))
        val rest = ui.mRest.text.toString().lines()
        // The rest-time text has five lines in the same day-and-range form as the work hours.
        assertEquals(5, rest.size)
        assertTrue(rest[0], rest[0].startsWith("월요일 ") && rest[0].contains("12:00 ~") && rest[0].endsWith("01:00"))
        assertTrue(ui.mProfileImage.drawable != null)
    }

    @Test
    fun g2_changeMyNameAndPhoto() {
        // Uses the teacher account so the owner's seeded name, which other tests assert, is never
        // touched.
        val (main, setting) = openSettings("teacher", "teacher1234")
        val before = setting.mAnkoUI.mProfileName.text.toString()
        // Takes nanoTime modulo 100000 as a suffix, so each run saves a name unlike the stored
        // one. This lets the wait below tell the reread profile apart.
        val name = "새이름${System.nanoTime() % 100000}"
        try {
            openSubPage(setting, R.string.setting_user_title)
            tap(setting.mAnkoUI.mAccount, string(R.string.setting_profile_title))
            val edit = main.waitShown<ProfileEditFragment>()
            assertTrue(texts(edit.view).contains(string(R.string.setting_profile_title)))

            // The photo: the picker dialog, then the camera's picture comes back to the screen.
            edit.mAnkoUI.run {
                mProfileImage.performClick()
                idle(300)
                tap(latestDialog()!!.window!!.decorView, string(R.string.profile_take_picture))
                // The camera option starts an activity for result. The shadow records it, and
                // receiveResult feeds back a 16x16 bitmap under the "data" extra, as a camera
                // thumbnail result would.
                val started = shadowOf(main).nextStartedActivityForResult
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
                shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
                        Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)))

                mInput.setInputText(name)
                mSave.performClick()
            }
            val complete = main.waitShown<CompleteFragment>()
            assertEquals(string(R.string.complete_editprofile_title), complete.mAnkoUI.mTitle.text.toString())
            val vm = setting.mViewModel as LectureViewModel
            // Saving makes the view model read the profile again. The test waits until the new
            // name shows up there.
            waitFor("my profile read again") { vm.accountInfo.value?.name == name }
            // The stored image path containing "/files/" shows the new photo was uploaded.
            assertTrue(vm.accountInfo.value!!.profileImage, vm.accountInfo.value!!.profileImage.contains("/files/"))

            complete.mAnkoUI.mButton1.performClick()
            idle(800)
            val back = main.waitShown<SettingFragment>()
            assertEquals(name, back.mAnkoUI.mProfileName.text.toString())
        } finally {
            // The server outlives this test: teacher gets the seeded name back.
            val token = TokenInterceptor.TokenManager(main).getToken()
            // The session token is reused to PATCH staff 2's profile straight on the server, and
            // the response is closed.
            OkHttpClient().newCall(Request.Builder().url("${System.getProperty(DOMAIN_KEY)}staff/staff/2/profile").header("Authorization", "Bearer $token")
                    .patch("{\"staff_profile\":{\"name\":\"$before\"}}".toRequestBody("application/json".toMediaType())).build()).execute().close()
        }
    }

    @Test
    fun g2_profileEditChecksEmptyAndUnchangedName() {
        val (main, setting) = openSettings()
        openSubPage(setting, R.string.setting_user_title)
        tap(setting.mAnkoUI.mAccount, string(R.string.setting_profile_title))
        val edit = main.waitShown<ProfileEditFragment>()
        val ui = edit.mAnkoUI
        assertEquals("김대표", ui.mInput.getText().toString())

        // An empty name: the save button greys out and saving does nothing.
        ui.mInput.setInputText("")
        // Keeping the current dialog lets the check below prove, by identity, that saving opened
        // no new one.
        val shownBefore = latestDialog()
        ui.mSave.performClick()
        idle(800)
        assertNull(main.shown<CompleteFragment>())
        assertTrue(latestDialog() === shownBefore)
        // createdFromResId shows which drawable the save button's background came from. Here it is
        // the grey one.
        assertEquals(R.drawable.button_background_grey_fill, shadowOf(ui.mSave.background).createdFromResId)

        // The same name and no new photo: told that nothing changed.
        ui.mInput.setInputText("김대표")
        ui.mSave.performClick()
        waitFor("the unchanged alert") { dialogTexts().contains(string(R.string.modify_private_alert_same)) }
        assertNull(main.shown<CompleteFragment>())
    }

    @Test
    fun g5_notificationSettingsOfTheSystem() {
        val (main, setting) = openSettings()
        tap(setting.mAnkoUI.mMainLayout, string(R.string.setting_noti_title))
        // nextStartedActivity takes the intent the row launched. It points at the system's
        // notification page for this package.
        val noti = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, noti.action)
        assertEquals(main.packageName, noti.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun g6_feedbackMail() {
        val (main, setting) = openSettings()
        openSubPage(setting, R.string.setting_help_title)
        tap(setting.mAnkoUI.mFeedback, string(R.string.setting_feedback_title))
        val mail = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        // single() also asserts there is exactly one recipient.
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals(string(R.string.setting_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(string(R.string.setting_email_text), mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun g7_termsFromRemoteConfigAndPrivacyFallback() {
        // Set before sign-in so the remote config read at start-up already has this terms address.
        System.setProperty("firebase.remoteconfig.terms_url", "https://terms.example/app")
        val (main, setting) = openSettings()
        openSubPage(setting, R.string.setting_help_title)
        val before = events().size
        tap(setting.mAnkoUI.mTerm, string(R.string.setting_terms_title))
        val terms = main.waitShown<WebFragment>()
        assertEquals(string(R.string.setting_terms_title), terms.mAnkoUI.mTitle.text.toString())
        waitFor("the terms page") { shadowOf(terms.mAnkoUI.mWeb).lastLoadedUrl == "https://terms.example/app" }
        assertTrue(terms.mAnkoUI.mWeb.settings.javaScriptEnabled && terms.mAnkoUI.mWeb.settings.domStorageEnabled)
        // Only events logged after the tap are searched, for a SELECT_CONTENT whose item id names
        // the terms page.
        assertTrue(events().drop(before).any { it.name == FirebaseAnalytics.Event.SELECT_CONTENT && it.params.getString(FirebaseAnalytics.Param.ITEM_ID) == "terms-of-service" })

        terms.mAnkoUI.mPrevButton.performClick()
        idle(800)
        tap(setting.mAnkoUI.mPrivacy, string(R.string.setting_privacy_title))
        // The terms WebFragment may still be in the fragment list after going back, so the privacy
        // page is taken as the last WebFragment that is not it.
        val privacy = main.supportFragmentManager.fragments.last { it is WebFragment && it !== terms } as WebFragment
        assertEquals(string(R.string.setting_privacy_title), privacy.mAnkoUI.mTitle.text.toString())
        // No privacy_url is configured: the built-in page.
        waitFor("the privacy page") { shadowOf(privacy.mAnkoUI.mWeb).lastLoadedUrl == "https://app.example/privacy/index.html" }
    }

    private fun startSplash(): IntroActivity {
        // setup() runs create, start and resume, so the splash fragment must already be showing.
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        assertTrue(intro.shown<SplashFragment>() != null)
        return intro
    }

    @Test
    fun i7_updatePromptForNewerBuildCanBeClosedAndKeepsServiceDomain() {
        System.setProperty("firebase.remoteconfig.build_number", "60")
        val intro = startSplash()
        waitFor("the update prompt") { dialogTexts().contains(string(R.string.app_install_desc)) }
        // Even while the update prompt is up, the service domain pref already holds the domain the
        // tests run against.
        assertEquals(System.getProperty(DOMAIN_KEY), intro.getSharedPreferences(string(R.string.preference_file_key), 0)
                .getString(SplashFragment.PREF_REMOTE_SERVICE_DOMAIN, null))
        assertEquals(string(R.string.close_label), dialogButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        // The negative button closes the prompt, and the app goes on to the sign page.
        dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        intro.waitShown<SignFragment>()
    }

    @Test
    fun i7_forcedUpdateWhenExpiryBuildIsPassed() {
        System.setProperty("firebase.remoteconfig.build_number", "60")
        System.setProperty("firebase.remoteconfig.expire_build_number", "60")
        val intro = startSplash()
        // Both buttons end the app here: the prompt is read, not answered.
        waitFor("the forced update") { dialogTexts().contains(string(R.string.app_forceinstall_desc)) }
        assertEquals(string(R.string.update_label), dialogButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        // After a full second of idling, the sign page still has not appeared, so the forced
        // prompt stops start-up.
        idle(1000)
        assertNull(intro.shown<SignFragment>())
    }

    @Test
    fun i7_serviceNoticeFlagOneBlocksAndHigherFlagContinues() {
        System.setProperty("firebase.remoteconfig.service_flag", "1")
        System.setProperty("firebase.remoteconfig.service_message", "서버 점검 중입니다 1")
        val blocked = startSplash()
        // Flag 1: closing ends the app, so the notice is read and left open.
        waitFor("the blocking notice") { dialogTexts().contains("서버 점검 중입니다 1") }
        idle(1000)
        assertNull(blocked.shown<SignFragment>())
        // Closes the first notice so it is not left open under the second splash's dialog.
        latestDialog()!!.dismiss()

        // A second splash with flag 2 shows that a higher flag lets start-up go on once the notice
        // is closed.
        System.setProperty("firebase.remoteconfig.service_flag", "2")
        System.setProperty("firebase.remoteconfig.service_message", "새 기능 안내 2")
        val intro = startSplash()
        waitFor("the notice") { dialogTexts().contains("새 기능 안내 2") }
        dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        intro.waitShown<SignFragment>()
    }

    @Test
    fun i8_analyticsLogsSignInAndContentViews() {
        val before = events().size
        openSettings()
        val logged = events().drop(before)
        // single() fails unless exactly one LOGIN event was logged. Its SUCCESS parameter must be
        // 1.
        val login = logged.single { it.name == FirebaseAnalytics.Event.LOGIN }
        assertEquals(1L, login.params.getLong(FirebaseAnalytics.Param.SUCCESS))
        // Opening settings logs a SELECT_CONTENT with item id "setting".
        assertTrue(logged.any { it.name == FirebaseAnalytics.Event.SELECT_CONTENT && it.params.getString(FirebaseAnalytics.Param.ITEM_ID) == "setting" })
    }
}
