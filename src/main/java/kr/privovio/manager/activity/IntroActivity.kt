package kr.privovio.manager.activity

import android.os.Bundle
import kr.privovio.manager.R
import kr.privovio.manager.fragment.SplashFragment

/**
 * The launcher. It shows the splash screen, which goes on to sign-in or to MainActivity; the
 * bottom navigation of ActivityUI stays hidden here.
 */
class IntroActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On a re-creation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.activity_framelayout_content, SplashFragment.newInstance())
                    .commitAllowingStateLoss()
        }
    }
}
