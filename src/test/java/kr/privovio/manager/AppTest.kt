package kr.privovio.manager

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kr.privovio.manager.activity.IntroActivity
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.fragment.SignFragment
import kr.privovio.manager.viewmodel.ViewModelFactory
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.time.Duration

/**
 * Runs the app from its launcher against the backend replacement, started once in this JVM on 127.0.0.1.
 * Remote config's service_domain points the app at it, as README says for a run.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        const val DOMAIN_KEY = "firebase.remoteconfig.service_domain"
        /** A backend replacement already running, given as -Dfirebase.remoteconfig.service_domain=URL; else one starts here. */
        private val givenDomain: String? = System.getProperty(DOMAIN_KEY)
        val server: StubServer by lazy { StubServer.start() }
        const val OWNER = "owner"
        const val OWNER_PASSWORD = "owner1234"
    }

    @Before
    fun pointAtServer() {
        // Each test is a new process: the view models that the app caches statically go with it.
        ViewModelFactory.hashMapViewModel.clear()
        System.setProperty(DOMAIN_KEY, givenDomain ?: server.url)
    }

    @After
    fun clearConfig() {
        System.getProperties().stringPropertyNames().filter { it.startsWith("firebase.remoteconfig.") }
            .forEach { System.clearProperty(it) }
    }

    /** Lets the main looper's clock run while replies arrive on background threads, until [done] holds. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    fun idle(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    inline fun <reified T : Fragment> FragmentActivity.shown(): T? =
        supportFragmentManager.fragments.lastOrNull { it is T && it.isVisible } as T?

    inline fun <reified T : Fragment> FragmentActivity.waitShown(): T {
        waitFor(T::class.java.simpleName) { shown<T>() != null }
        return shown<T>()!!
    }

    /** The launcher, left at the sign-in screen. */
    fun startAtSignIn(): IntroActivity {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        intro.waitShown<SignFragment>()
        return intro
    }

    /** The next activity [from] started, created and shown as the system would. */
    inline fun <reified T : Activity> next(from: Activity): T {
        var intent: Intent? = null
        waitFor("start of ${T::class.java.simpleName}") { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        check(intent!!.component!!.className == T::class.java.name) { "started ${intent!!.component}" }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** Signs in through the sign-in screen as a user does and returns the home screen's activity. */
    fun signIn(id: String = OWNER, password: String = OWNER_PASSWORD, domain: String = "demo"): MainActivity {
        val intro = startAtSignIn()
        val ui = intro.shown<SignFragment>()!!.mAnkoUI
        ui.mInput1.setInputText(domain)
        ui.mInput1Sub.setInputText(id)
        ui.mInput2.setInputText(password)
        ui.mNextButton.performClick()
        return next(intro)
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts a view tree shows, to read a screen or a dialog as a user would. */
    fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun dialogTexts(): List<String> = texts(latestDialog()?.window?.decorView)

    fun string(id: Int, vararg args: Any): String =
        org.robolectric.RuntimeEnvironment.getApplication().getString(id, *args)
}
