/*
 * Gathers app-wide static helpers in BaseUtil's companion. Form validators both return a verdict
 * and set a warning or the default description on the InputEditText. Other helpers parse and
 * format dates, work out Sunday-to-Saturday month bounds, load Glide images in rounded or circular
 * frames, format and mask phone numbers and counts, and return typefaces. setServerTimeDiff stores
 * a millisecond offset in the shared preferences file, and getServerTime adds it to the device
 * clock. getDaysDifference and getTimeStampString measure against that corrected time, so they
 * only match the server clock once an offset has been stored.
 */
package kr.privovio.manager.util

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TimePicker

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlin.math.abs

import kr.privovio.manager.R
import kr.privovio.manager.data.response.Response
import kr.privovio.manager.di.module.GlideApp
import kr.privovio.manager.widget.InputEditText

import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip

class BaseUtil {
    companion object {
        /**
         * Preference key for the millisecond offset that getServerTime adds to the device clock.
         */
        private const val PREF_SERVER_TIME = "pref_server_time_key"
        /**
         * Minute step used by setTimePickerMinuteInterval: 60 / 5 gives 12 picker slots labelled
         * 00 to 55.
         */
        const val TIMEPICKER_MINUTE_INTERVAL = 5

        /**
         * Opens the private preferences file named by R.string.preference_file_key;
         * setServerTimeDiff and getServerTime open the same file directly rather than through
         * here.
         */
        fun getCommonPref(context: Context): SharedPreferences {
            return context.getSharedPreferences(
                context.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun setFcmToken(context: Context, newToken: String) {
            getCommonPref(context).edit().putString("latest_fcm_token", newToken).apply()
        }

        @JvmStatic
        fun getFcmTokenLatest(context: Context): String? {
            // Returns null until setFcmToken has stored a token under the same key.
            return getCommonPref(context).getString("latest_fcm_token", null)
        }

        fun isEmailValid(editText: InputEditText?): Boolean {
            // A null field becomes the text "null" and fails the pattern. An empty field also
            // fails, but it gets the default description rather than a warning, so only non-empty
            // bad input is flagged.
            val check = android.util.Patterns.EMAIL_ADDRESS.matcher(editText?.getText().toString()).matches()
            if (!check && editText?.getText().isNullOrEmpty().not()) {
                editText?.setWarnText(R.string.sign_valid_email)
            } else {
                editText?.setDefaultDescText()
            }

            return check
        }

        fun isNameValid(editText: InputEditText?): Boolean {
            // Unlike the email check, an empty name warns at once, since emptiness is the only
            // failure.
            val check = editText?.getText().isNullOrEmpty().not()
            if (!check) {
                editText?.setWarnText(R.string.sign_valid_name)
            } else {
                editText?.setDefaultDescText()
            }

            return check
        }

        fun isPhoneValid(editText: InputEditText?): Boolean {
            // Delegates to the String overload; a null field reaches it as the text "null" and
            // fails.
            val check = isPhoneValid(editText?.getText().toString())
            if (!check && editText?.getText().isNullOrEmpty().not()) {
                editText?.setWarnText(R.string.sign_valid_phone)
            } else {
                editText?.setDefaultDescText()
            }

            return check
        }

        fun isPhoneValid(phone: String?): Boolean {
            return phone?.let {
                // Accepts 01 followed by 0, 1, 6, 7, 8 or 9, then 3 or 4 digits and 4 digits, each
                // group optionally hyphen-separated; both 010-1234-5678 and 0111234567 pass.
                val pattern = Pattern.compile("^01[016789](-|)[0-9]{3,4}(-|)[0-9]{4}$")
                pattern.matcher(phone).matches()
            } ?: false
        }

        fun isDomainValid(editText: InputEditText?): Boolean {
            // Only non-empty text is required, and no warning is ever set; an empty field just
            // gets its default description back.
            val check = !TextUtils.isEmpty(editText?.getText())
            if (!check) {
                editText?.setDefaultDescText()
            }

            return check
        }

        fun isIdValid(editText: InputEditText?): Boolean {
            val check = !TextUtils.isEmpty(editText?.getText())
            if (!check) {
                editText?.setDefaultDescText()
            }

            return check
        }

        fun isValidCode(editText: InputEditText?): Boolean {
            // A field whose code is null returns false without touching its description.
            val password = editText?.getCode() ?: return false
            // Exactly six characters of any kind, at least one a digit: "12ab56" passes, "abcdef"
            // and "1234567" fail.
            val pattern = Pattern.compile("^(?=.*?[0-9]).{6}$")
            val check = pattern.matcher(password).matches()
            if (!check && password.isNotEmpty()) {
                editText?.setWarnText(R.string.sign_valid_code)
            } else {
                editText?.setDefaultDescText()
            }

            return check
        }

        fun isPasswordValid(editText: InputEditText?): Boolean {
            val password = editText?.getText() ?: return false
            // Needs 8 to 32 characters, at least one digit and at least one letter A–Z or a–z.
            val pattern = Pattern.compile("^(?=.*?[A-Za-z])(?=.*?[0-9]).{8,32}$")
            val check = pattern.matcher(password).matches()
            // As in the other validators, empty input fails silently and non-empty bad input
            // warns.
            if (!check && password.isNotEmpty()) {
                editText?.setWarnText(R.string.sign_valid_password)
            } else {
                editText?.setDefaultDescText()
            }

            return check
        }

        fun isSameValid(origin: Any?, rewrite: InputEditText?): Boolean {
            // origin may be another field or a plain string; any other type, null included, never
            // matches.
            val check = when (origin) {
                is InputEditText -> rewrite?.getText().toString().contentEquals(origin.getText().toString())
                is String -> rewrite?.getText().toString().contentEquals(origin)
                else -> false
            }

            if (!check && rewrite?.getText().isNullOrEmpty().not()) {
                rewrite?.setWarnText(R.string.sign_valid_same)
            } else {
                rewrite?.setDefaultDescText()
            }

            return check
        }

        fun getDate(date: String?): Date? {
            // Uses the default locale and time zone; bad text throws ParseException here, unlike
            // getDateTime.
            return if (date.isNullOrEmpty()) null else SimpleDateFormat("yyyy-MM-dd").parse(date)
        }

        fun getDateTimeOrNull(date: String?): Date? {
            return date?.run { getDateTime(date) }
        }

        fun getDateFormat(date: String?, format: String): Date? {
            // Null text gives null, but unparseable text throws.
            return date?.run { SimpleDateFormat(format).parse(date) }
        }

        /**
         * Tries the full date-time pattern first, then date-only text, which parses as midnight;
         * every other failure yields null instead of throwing.
         */
        fun getDateTime(date: String?): Date? {
            return try {
                    date?.run { getDateFormat(date, "yyyy-MM-dd HH:mm:ss") }
                } catch (e: ParseException) {
                    try { date?.run { getDateFormat(date, "yyyy-MM-dd") } } catch (e: ParseException) { null }
                } catch (t: Throwable) {
                    null
                }
        }

        fun getDateTime(date: String?, time: String?): Date? {
            // A null date makes both patterns fail and returns null. A null time fails the full
            // pattern, so the date-only fallback parses the leading date as midnight.
            return getDateTime("$date $time")
        }

        fun getDateFormatString(date: Date?, format: String): String? {
            return date?.run {
                return SimpleDateFormat(format).format(date)
            }
        }

        /**
         * Same joining and fallback as getDateTime(date, time), with non-null parts.
         */
        fun getClassTime(date: String, time: String): Date? {
            return getDateTime("$date $time")
        }

        /**
         * Example: a 10:30–11:30 range against 10:00–11:00 is true through the first clause, while
         * 11:00–12:00 against 10:00–11:00 is false through every clause.
         */
        fun isDuplicateTime(startDiff: Date, endDiff: Date, start: Date, end: Date): Boolean {
            // True when startDiff lies in [start, end), endDiff lies in (start, end], or
            // [startDiff, endDiff] encloses [start, end]. Touching
            // ends, such as one range ending exactly when the other starts, do not count.
            return (start.time <= startDiff.time && startDiff.time < end.time) || (start.time < endDiff.time && endDiff.time <= end.time) ||
                    (startDiff.time <= start.time && end.time <= endDiff.time && start.time < end.time)
        }

        fun getDaysDifference(context: Context?, fromDate: Date?, toDate: Date?): Long {
            // A missing date stands for the server-corrected current time.
            val serverTime = BaseUtil.getServerTime(context)
            val fromTime = (fromDate ?: serverTime)
            val toTime = (toDate ?: serverTime)
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.KOREA)
            // Formatting and re-parsing drops the time of day, so the result counts calendar days:
            // 23:50 to 00:10 the next day gives 1. An earlier toDate gives a negative count.
            val fromCal = Calendar.getInstance().apply { time = dateFormat.parse(dateFormat.format(fromTime))!! }
            val toCal = Calendar.getInstance().apply { time = dateFormat.parse(dateFormat.format(toTime))!! }
            return TimeUnit.MILLISECONDS.toDays(toCal.timeInMillis - fromCal.timeInMillis)
        }

        fun getTimeStampString(context: Context?, compare: Date?): String? {
            // A null context returns null, and a null compare returns the "now" string. The gap is
            // absolute, so future and past times read alike.
            val serverTime = BaseUtil.getServerTime(context)
            return context?.let {
                return compare?.run {
                    val calcTime = TimeUnit.MILLISECONDS.toMinutes(abs(compare.time - serverTime.time))
                    val calcTimeHour = TimeUnit.MINUTES.toHours(calcTime)
                    val calcTimeDay = TimeUnit.HOURS.toDays(calcTimeHour)
                    // Example: a 90-minute gap gives calcTime 90, hour 1, day 0, so the hour
                    // string is formatted with 1. Gaps of 7 days or more show the date, using the
                    // notification_month resource as the pattern.
                    return if (calcTimeDay >= 7) {
                        context.getString(R.string.notification_month).run {
                            BaseUtil.getDateFormatString(compare, this)
                        }
                    } else if (calcTimeHour >= 24) {
                        context.getString(R.string.notification_day).run {
                            String.format(this, calcTimeDay)
                        }
                    } else if (calcTime >= 60) {
                        context.getString(R.string.notification_hour).run {
                            String.format(this, calcTimeHour)
                        }
                    } else if (calcTime >= 1) {
                        context.getString(R.string.notification_minute).run {
                            String.format(this, calcTime)
                        }
                    } else {
                        context.getString(R.string.notification_now)
                    }


                } ?: context.getString(R.string.notification_now)
            }
        }

        /**
         * month is 1-based. The calendar moves back from the 1st to the Sunday of that week,
         * keeping the current time of day. If the 1st is a Wednesday (DAY_OF_WEEK 4), it adds -4 +
         * 1 = -3 days.
         */
        fun getFirstCalendar(year: Int, month: Int): Calendar {
            return Calendar.getInstance().apply {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month - 1)
                set(Calendar.DAY_OF_MONTH, getActualMinimum(Calendar.DAY_OF_MONTH))
                add(Calendar.DAY_OF_YEAR, -get(Calendar.DAY_OF_WEEK) + Calendar.SUNDAY) // 전 주의 일요일 확인
            }
        }

        /**
         * month is 1-based. The calendar moves forward from the month's last day to that week's
         * Saturday. If the last day is a Thursday (5), it adds 7 - 5 = 2 days.
         */
        fun getLastCalendar(year: Int, month: Int): Calendar {
            return Calendar.getInstance().apply {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month - 1)
                set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
                add(Calendar.DAY_OF_YEAR, Calendar.SATURDAY - get(Calendar.DAY_OF_WEEK)) // 다음 주 토요일 확인
            }
        }

        fun getDate(picker: DatePicker): Date {
            // picker.month is already 0-based, unlike getFirstCalendar's argument; the time fields
            // are zeroed so the result is midnight of the picked day.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, picker.year)
            calendar.set(Calendar.MONTH, picker.month)
            calendar.set(Calendar.DAY_OF_MONTH, picker.dayOfMonth)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.time
        }

        fun getServerTimeFormat(date: String): Date {
            return try {
                // Expects millisecond precision; unparseable text is logged and falls back to
                // device now, so callers never see an exception.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
                format.parse(date) ?: Date()
            } catch (t: Throwable) {
                Log.e("BaseUtil", "서버타임 포멧 오류!!")
                Date()
            }
        }

        /**
         * The value is stored as is. getServerTime adds it to device milliseconds, so it must be
         * server time minus device time in milliseconds. A null context stores nothing.
         */
        fun setServerTimeDiff(context: Context?, time: Long) {
            context?.let {
                val sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                sharedPref?.edit()?.putLong(PREF_SERVER_TIME, time)?.apply()
            }
        }

        fun getServerTime(context: Context?): Date {
            return Date().apply {
                val localTime = this.time
                val sharedPref = context?.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                // A null context or unset key gives an offset of 0, so the result is plain device
                // time.
                val serverTime = sharedPref?.getLong(PREF_SERVER_TIME, 0) ?: 0
                this.time = localTime + serverTime
            }
        }

        fun getInputImageUrl(data: Response.Image?): String {
            return data?.run {
                // Inserts the size suffix before the extension, e.g. "a.jpg" becomes "a_0x0.jpg".
                // A name without a dot throws, and segments after the second dot are dropped.
                val fileName = "${name.split(".")[0]}_0x0.${name.split(".")[1]}"
                return "$host$path/$fileName"
            } ?: ""
        }

        fun getProfileImageUrl(data: Response.Image?): String {
            return data?.run {
                // Same rewrite with the _100x100 suffix, e.g. "a.png" becomes "a_100x100.png".
                val fileName = "${name.split(".")[0]}_100x100.${name.split(".")[1]}"
                return "$host$path/$fileName"
            } ?: ""
        }

        fun getProfileImageUrl(url: String?): String {
            return url?.run {
                val fileName = "${url.split(".")[2]}_100x100.${url.split(".")[3]}"
                return "${url.split(".")[0]}.${url.split(".")[1]}.$fileName"
            } ?: ""
        }

        fun setInputImage(context: Context, view: ImageView, path: Any?) {
            // The transparent rounded background uses the same 8dp radius as the Glide
            // RoundedCorners transform.
            view.backgroundDrawable = GradientDrawable().apply {
                this.shape = GradientDrawable.RECTANGLE
                this.setColor(Color.TRANSPARENT)
                this.cornerRadius = context.dip(8).toFloat()
            }

            // path is anything Glide can load; default_image shows while loading and on failure.
            GlideApp.with(context)
                    .load(path)
                    .transform(CenterCrop(), RoundedCorners(context.dip(8)))
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .into(view)
        }

        fun setProfileImage(context: Context, view: ImageView, path: Any?) {
            val noImage = R.drawable.notification_profile_default

            // An empty string path falls back to the default profile image
            val defaultPath = if (path is String && path.isEmpty()) noImage else path ?: noImage
            // A 1dp inset lets the grey oval stroke of the background show around the circular
            // image.
            val fixValue = context.dip(1f)

            view.setPadding(fixValue, fixValue, fixValue, fixValue)
            view.backgroundDrawable = GradientDrawable().apply {
                this.shape = GradientDrawable.OVAL
                this.setColor(Color.TRANSPARENT)
                this.setStroke(context.dip(1.2f), Color.rgb(224, 227, 230))
            }

            // An empty or null path has already become the default drawable, which is also passed
            // as the placeholder and error image.
            BaseUtil.setProfileImage(context, view, defaultPath, R.drawable.notification_profile_default)
        }

        fun setProfileImage(context: Context, view: ImageView, path: Any?, defualt: Int) {
            GlideApp.with(context)
                    .load(path)
                    .apply(RequestOptions().apply {
                        // optionalCircleCrop crops to a circle; the given drawable id serves as
                        // both the placeholder and the error image.
                        optionalCircleCrop()
                        placeholder(defualt)
                        error(defualt)
                    })
                    .into(view)
        }

        /**
         * Two nulls are equal and a single null is not. For String, Int and Date origins, compare
         * must have the same type, since it is cast.
         */
        fun equal(origin: Any?, compare: Any?): Boolean {
            if(origin == null && compare == null) {
                return true
            }else if(origin == null || compare == null) {
                return false
            }

            return when (origin) {
                is String -> origin.contentEquals(compare as String)
                is Int -> origin == (compare as Int)
                is Date -> origin.time == (compare as Date).time
                else -> origin == compare
            }
        }

        fun showAlertDialog(context: Context?, titleData: Any?, descData: Any?) {
            context?.run {
                // context must be an Activity because of the cast; a finishing activity gets no
                // dialog, so none is attached to a window being torn down.
                if((this as Activity).isFinishing.not()) {
                    alert {
                        titleData?.also {
                            // Title and message take either text or a string resource id; any
                            // other type, or null, leaves that part unset.
                            when (titleData) {
                                is String -> title = titleData
                                is Int -> titleResource = titleData
                            }
                        }

                        descData?.also {
                            when (descData) {
                                is String -> message = descData
                                is Int -> messageResource = descData
                            }
                        }

                        positiveButton(android.R.string.ok) { it.dismiss() }
                    }.show()
                }
            }
        }

        fun getPhoneString(number: String?): String {
            if(number.isNullOrEmpty()) return ""

            // Formats according to the device locale's country code, so the hyphen layout depends
            // on that setting.
            return PhoneNumberUtils.formatNumber(number, Locale.getDefault().country)
        }

        fun getPhoneString(number: String?, permission: Boolean): String? {
            if(number.isNullOrEmpty()) return ""

            var phoneString = getPhoneString(number)
            // Keeps the first hyphen group and masks each later group: "010-1234-5678" becomes
            // "010-****-****". A formatted number with no hyphens is returned whole, unmasked.
            if(permission.not()) {
                var privatePhoneString = ""
                phoneString?.split("-")
                        ?.withIndex()
                        ?.forEach {
                            privatePhoneString += if (it.index == 0) it.value else "-****"
                        }

                phoneString = privatePhoneString
            }

            return phoneString
        }

        fun getDecimalString(data: Int?): String {
            return data?.run {
                // Groups thousands with the default locale's symbols, e.g. 1234567 becomes
                // "1,234,567"; null gives "0".
                return DecimalFormat("###,###").format(data)
            } ?: "0"
        }

        // Property forms of the four getters below, for the callers that read them as properties.
        @get:JvmName("lightTypeface") val lightTypeface: Typeface get() = getLightTypeface()
        @get:JvmName("defaultTypeface") val defaultTypeface: Typeface get() = getDefaultTypeface()
        @get:JvmName("mediumTypeface") val mediumTypeface: Typeface get() = getMediumTypeface()
        @get:JvmName("boldTypeface") val boldTypeface: Typeface get() = getBoldTypeface()

        /**
         * Requests the system's light sans-serif family at normal style.
         */
        fun getLightTypeface(): Typeface {
            return Typeface.create("sans-serif-light", Typeface.NORMAL)
        }

        fun getDefaultTypeface(): Typeface {
            return Typeface.DEFAULT
        }

        fun getMediumTypeface(): Typeface {
            // Medium currently shares the bold typeface.
            return getBoldTypeface()
        }

        fun getBoldTypeface(): Typeface {
            return Typeface.DEFAULT_BOLD
        }

        /**
         * Looks up the framework's internal NumberPicker by the "minute" id. If the id is missing
         * or the view is not a NumberPicker, the caught exception leaves the picker untouched.
         */
        fun setTimePickerMinuteInterval(timePicker: TimePicker) {
            try {
                (timePicker.findViewById<View>(Resources.getSystem().getIdentifier("minute", "id", "android")) as NumberPicker)
                        .apply {
                            minValue = 0
                            // The picker value stays an index, 0 to 11, shown with the labels
                            // below, so a TimePicker minute of 3 displays "15" and must be
                            // multiplied by TIMEPICKER_MINUTE_INTERVAL.
                            maxValue = 60 / TIMEPICKER_MINUTE_INTERVAL - 1
                            val minuteList = ArrayList<String?>()
                            var minuteIndex = 0
                            while (minuteIndex < 60) {
                                minuteList.add(String.format("%02d", minuteIndex))
                                minuteIndex += TIMEPICKER_MINUTE_INTERVAL
                            }

                            displayedValues = minuteList.toTypedArray<String?>()
                        }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
