/*
 * Runs the app's launch activity under Robolectric and checks its first screens. Right after setup
 * the splash fragment is shown, and it then gives way to the sign-in fragment, whose first input
 * must be visible. Signing in leads to the home fragment, whose texts must come to contain the
 * studio's name. Each test prints the texts of the screen it reached.
 */
package kr.privovio.manager

import kr.privovio.manager.activity.IntroActivity
import kr.privovio.manager.fragment.HomeFragment
import kr.privovio.manager.fragment.SignFragment
import kr.privovio.manager.fragment.SplashFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The app's start; README's run command runs this class and prints what the first screens show. */
class StartTest : AppTest() {

    @Test
    fun launcherShowsSplashThenSignInWithNoRemoteConfig() {
        clearConfig()
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        assertNotNull(intro.shown<SplashFragment>())
        val sign = intro.waitShown<SignFragment>()
        assertTrue(sign.mAnkoUI.mInput1.isShown)
        println("sign-in screen: " + texts(sign.view))
    }

    @Test
    fun seededOwnerSignsInToHome() {
        val home = signIn().waitShown<HomeFragment>()
        waitFor("the studio's name") { texts(home.view).contains("데모 필라테스") }
        println("home screen: " + texts(home.view))
    }
}
