/*
 * Wraps Firebase Analytics behind static calls. init must run first: it stores a context and,
 * outside QA mode, creates the analytics instance. Every other call re-checks App.getAppMode and
 * returns at once in QA mode, so the analytics instance left unset there is never read. Login,
 * sign-up and content views map to Firebase's standard events. Custom events turn an attribute map
 * into a Bundle and add a stored error code when the result is "Failed".
 */
package kr.privovio.manager.util

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.properties.Delegates
import kr.privovio.manager.App
import kr.privovio.manager.R
import kr.privovio.manager.data.AccountInfo

/**
 * 파이어베이스 애널리틱스 사용 유틸
 */
class AnalyticsUtil {
    /**
     * The id is passed verbatim as the event name in callAnswerCustomEvent.
     */
    enum class Event(val id: String) {
        BookAction("Book Action"),
        BookResult("Book Result")
    }

    /**
     * The id is the Bundle key each attribute is logged under.
     */
    enum class Attribute(val id: String) {
        Action("Action"),
        StudioName("Studio Name"),
        TicketName("Ticket Name"),
        CourseType("Course Type"),
        Result("Result"),
        ErrorCode("Error Code")
    }

    /**
     * Keying attributes by enum means each attribute appears at most once per event.
     */
    data class EventData(
        val event: Event,
        val attributes: HashMap<Attribute, Any>
    )

    companion object {
        /**
         * Reading ctx before init throws IllegalStateException, so any call made before init fails
         * on its QA check.
         */
        private var ctx by Delegates.notNull<Context>()
        private lateinit var analytics: FirebaseAnalytics

        fun init(context: Context) {
            ctx = context

            // Returns before analytics is assigned; the same check in the other methods keeps the
            // lateinit property unread in QA mode.
            if (App.getAppMode(ctx).isQa) return

            // Initialize Firebase Analytics.
            analytics = FirebaseAnalytics.getInstance(context)
        }

        fun setCrashlyticsInfo(accountInfo: AccountInfo) {
            if (App.getAppMode(ctx).isQa) return

            // The numeric id is sent as its string form, for example 42 becomes "42".
            analytics.setUserId(accountInfo.id.toString())
            analytics.setUserProperty("Name", accountInfo.name)
            analytics.setUserProperty("Phone", accountInfo.mobile)
        }

        fun callAnswerContentView(contentName: String, contentType: String, contentId: String) {
            if (App.getAppMode(ctx).isQa) return

            val bundle = Bundle().apply {
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
                putString(FirebaseAnalytics.Param.ITEM_ID, contentId)
                putString(FirebaseAnalytics.Param.ITEM_NAME, contentName)
            }
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        }

        fun callAnswerLogin(success: Boolean) {
            if (App.getAppMode(ctx).isQa) return

            val bundle = Bundle().apply {
                putString(FirebaseAnalytics.Param.METHOD, "Android")
                // Success is sent as a Long, 1 or 0, rather than a boolean.
                putLong(FirebaseAnalytics.Param.SUCCESS, if (success) 1L else 0L)
            }
            analytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)
        }

        fun callAnswerSignup(success: Boolean) {
            if (App.getAppMode(ctx).isQa) return

            val bundle = Bundle().apply {
                putString(FirebaseAnalytics.Param.METHOD, "Android")
                putLong(FirebaseAnalytics.Param.SUCCESS, if (success) 1L else 0L)
            }
            analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle)
        }

        /**
         * Each value is stored with its own type. Other types fall back to toString, so a Boolean
         * true is sent as "true".
         */
        fun callAnswerCustomEvent(data: EventData) {
            if (App.getAppMode(ctx).isQa) return

            val bundle = Bundle().apply {
                data.attributes.forEach { (key, value) ->
                    when (value) {
                        is String -> putString(key.id, value)
                        is Long -> putLong(key.id, value)
                        is Int -> putInt(key.id, value)
                        is Double -> putDouble(key.id, value)
                        is Float -> putFloat(key.id, value)
                        else -> putString(key.id, value.toString())
                    }

                    // Only a Result of exactly "Failed" reads the stored error code. Nothing saved,
                    // or any numeric code below 10000, adds nothing. A stored 10042 is sent as
                    // "10042" under "Error Code"; TokenInterceptor also stores string codes under
                    // the same key, and those are sent as they are.
                    if (key == Attribute.Result) {
                        val result = value.toString()
                        if (result.contentEquals("Failed")) {
                            ctx.getSharedPreferences(
                                ctx.getString(R.string.preference_file_key),
                                Context.MODE_PRIVATE
                            ).let { pref ->
                                val code = pref.all["pref_error_code_key"]
                                if (code is String || (code is Int && code >= 10000)) {
                                    putString(Attribute.ErrorCode.id, code.toString())
                                }
                            }
                        }
                    }
                }
            }
            // Logged under the event's id, for example "Book Result" for Event.BookResult.
            analytics.logEvent(data.event.id, bundle)
        }
    }
}
