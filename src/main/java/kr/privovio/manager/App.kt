/*
 * Holds process-wide setup and the choice of server mode for the app. onCreate stores the instance
 * and builds the Dagger component with an ApiModule over the base context, so getInstance and
 * appComponent must not be read before the Application is created. getAppDomain returns the domain
 * stored in shared preferences when it is non-empty, and otherwise the domain of the mode from
 * getAppMode. Each Mode pairs a title, a base URL and an HTTP logging level.
 */
package kr.privovio.manager

import android.app.Application
import android.content.Context
import kr.privovio.manager.di.component.AppComponent
import kr.privovio.manager.di.component.DaggerAppComponent
import kr.privovio.manager.di.module.ApiModule
import kr.privovio.manager.util.AnalyticsUtil
import okhttp3.logging.HttpLoggingInterceptor

class App : Application() {

    companion object {
        const val TAG = "manager"
        const val OS = "A"

        private lateinit var ins: App
        lateinit var appComponent: AppComponent

        const val PREF_APP_MODE = "pref_app_mode_key"

        fun getAppMode (context: Context?): Mode {
            val prefs = context?.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
            prefs?.getString("pref_remote_service_domain_key", "")


            var result = Mode.Release
            if (result.isQa) {
                // A missing key (default 0, the ordinal of QA), a null context or any other stored
                // ordinal selects QA.
                val savedMode = context?.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)?.getInt(PREF_APP_MODE, 0)
                when (savedMode) {
                    Mode.ReleaseTest.ordinal -> result = Mode.ReleaseTest
                    Mode.Staging.ordinal -> result = Mode.Staging
                    else -> result = Mode.QA
                }
            }

            return result
        }

        // A stored remote domain takes precedence over the domain of the current mode
        fun getAppDomain (context: Context?): String {
            val prefs = context?.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
            val domain = prefs?.getString("pref_remote_service_domain_key", "")

            var result = domain
            if (domain == null || domain.isEmpty()) {
                result = getAppMode(context).domain
            }

            // result cannot be null here, because a null or empty stored domain was replaced by
            // the mode's domain, so the assertion also holds for a null context.
            return result!!
        }

        fun getInstance(): App {
            return ins
        }
    }

    enum class Mode (val title: String, val domain: String, val logLevel: HttpLoggingInterceptor.Level) {
        QA ("QA Test", "https://api.qa.service.example", HttpLoggingInterceptor.Level.BODY),
        Staging ("Staging Test", "https://api.staging.service.example", HttpLoggingInterceptor.Level.BODY),
        ReleaseTest ("Release Test", "https://api.service.example", HttpLoggingInterceptor.Level.BODY),
        Release ("Release", "https://api.service.example", HttpLoggingInterceptor.Level.NONE);

        /**
         * True for every mode except Release.
         */
        val isQa get() = this == QA || this == Staging || this == ReleaseTest
    }

    override fun onCreate() {
        super.onCreate()

        ins = this

        AnalyticsUtil.init(this)

        appComponent = DaggerAppComponent.builder().apiModule(ApiModule(baseContext)).build()
    }
}
