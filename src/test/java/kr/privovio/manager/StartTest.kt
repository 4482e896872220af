package kr.privovio.manager

import kr.privovio.manager.fragment.HomeFragment
import kr.privovio.manager.fragment.SignFragment
import kr.privovio.manager.fragment.SplashFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import kr.privovio.manager.activity.IntroActivity

class StartTest : AppTest() {

    @Test
    fun launcherShowsSplashThenSignInWithNoRemoteConfig() {
        clearConfig()
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        assertNotNull(intro.shown<SplashFragment>())
        val sign = intro.waitShown<SignFragment>()
        assertTrue(sign.mAnkoUI.mInput1.isShown)
    }

    @Test
    fun seededOwnerSignsInToHome() {
        val main = signIn()
        main.waitShown<HomeFragment>()
    }
}
