/*
 * Holds one studio's settings and booking policy, and turns a StudioResponse policy into the two
 * ClassLimit values this class needs. getRule maps each rule code to a ClassLimitPickerUI.Rule.
 * getTimeCalendar turns each days-plus-time pair into a Calendar. getPrivateClassLimit and
 * getGroupClassLimit read parallel private_ and group_ field sets, but share the autoclose, daily
 * booking change and enter deadlines. getClassLimit then picks the limit for a ticket's class
 * type.
 */
package kr.privovio.manager.data

import java.util.Calendar
import java.util.Date

import kr.privovio.manager.R
import kr.privovio.manager.anko.custom.ClassLimitPickerUI
import kr.privovio.manager.data.response.StudioResponse
import kr.privovio.manager.util.BaseUtil

/**
 * Most policy values may be null, but both ClassLimit values, the feature flags and the enter
 * deadlines are required, so both limits must be built before a StudioInfo can exist.
 */
data class StudioInfo (
        val id: Int,
        val name: String,
        val domain: String,
        val logoImage: String?,
        val privateInterval: Int?,
        val weeklyWaitingLimit: Int?,
        val bookingLimitDayTerm: Int?,
        val bookingLimitDate: String?,
        val dailyBookingLimit: Int?,
        val dailyBookingLimitBy: String?,
        val groupBookingRuleType: String?,
        val groupCancelRuleType: String?,
        val privateBookingRuleType: String?,
        val privateCancelRuleType: String?,
        val privateClassLimit: ClassLimit,
        val groupClassLimit: ClassLimit,
        val isDailyBookingLimit: Boolean,
        val isUseRoom: Boolean,
        val isUseGrade: Boolean,
        val isUseQA: Boolean,
        val isUseEnter: Boolean,
        val enterStartDeadline: Int,
        val enterEndtDeadline: Int
) {
    /**
     * Etc has no limit of its own and shares the group limit. The when has no else, so adding a
     * ClassType value stops compilation here until that value is mapped.
     */
    fun getClassLimit(classType: TicketInfo.ClassType): ClassLimit {
        return when(classType) {
            TicketInfo.ClassType.Private -> { privateClassLimit }
            TicketInfo.ClassType.Group -> { groupClassLimit }
            TicketInfo.ClassType.Etc -> { groupClassLimit }
        }
    }

    companion object {
        /**
         * Returns a string resource id. Null or unknown codes fall back to the R label, the same
         * default getRule uses, so a shown label matches the chosen rule: "AR" gives
         * group_rule_ar_label, while "X" or null gives group_rule_r_label.
         */
        fun getRuleTypeString(ruleType: String?): Int {
            return when(ruleType) {
                "R" -> { R.string.group_rule_r_label }
                "A" -> { R.string.group_rule_a_label }
                "RR" -> { R.string.group_rule_rr_label }
                "AR" -> { R.string.group_rule_ar_label }
                else -> { R.string.group_rule_r_label }
            }
        }

        /**
         * Matching is exact and case-sensitive, so "rr" or null falls to the else branch and
         * yields Rule.R.
         */
        fun getRule(ruleType: String?): ClassLimitPickerUI.Rule {
            return when(ruleType) {
                "R" -> { ClassLimitPickerUI.Rule.R }
                "A" -> { ClassLimitPickerUI.Rule.A }
                "RR" -> { ClassLimitPickerUI.Rule.RR }
                "AR" -> { ClassLimitPickerUI.Rule.AR }
                else -> { ClassLimitPickerUI.Rule.R }
            }
        }

        /**
         * Arguments are positional, so their order must match the ClassLimit constructor. Each
         * start or end days value is passed twice: once raw, and once combined with its time into
         * a Calendar through getTimeCalendar.
         */
        fun getPrivateClassLimit(response: StudioResponse): ClassLimit {
            return ClassLimit(
                    getRule(response.policy.private_booking_rule_type),
                    getRule(response.policy.private_booking_cancel_rule_type),

                    response.policy.autoclose_deadline,

                    response.policy.private_booking_deadline,
                    response.policy.private_booking_cancel_deadline,

                    response.policy.private_booking_startline,
                    response.policy.private_booking_cancel_startline,

                    response.policy.private_booking_start_days,
                    getTimeCalendar(response.policy.private_booking_start_days, response.policy.private_booking_start_time),
                    response.policy.private_booking_end_days,
                    getTimeCalendar(response.policy.private_booking_end_days, response.policy.private_booking_end_time),

                    response.policy.private_booking_cancel_start_days,
                    getTimeCalendar(response.policy.private_booking_cancel_start_days, response.policy.private_booking_cancel_start_time),
                    response.policy.private_booking_cancel_end_days,
                    getTimeCalendar(response.policy.private_booking_cancel_end_days, response.policy.private_booking_cancel_end_time),

                    response.policy.daily_booking_change_deadline,
                    response.policy.enter_start_deadline,
                    response.policy.enter_end_deadline
            )
        }

        /**
         * Rule types, deadlines, startlines and booking and cancel days and times come from the
         * group_ policy fields.
         */
        fun getGroupClassLimit(response: StudioResponse): ClassLimit {
            // Uses the same positional order as getPrivateClassLimit, and the same shared deadline
            // fields.
            return ClassLimit(
                    getRule(response.policy.group_booking_rule_type),
                    getRule(response.policy.group_booking_cancel_rule_type),

                    response.policy.autoclose_deadline,

                    response.policy.group_booking_deadline,
                    response.policy.group_booking_cancel_deadline,

                    response.policy.group_booking_startline,
                    response.policy.group_booking_cancel_startline,

                    response.policy.group_booking_start_days,
                    getTimeCalendar(response.policy.group_booking_start_days, response.policy.group_booking_start_time),
                    response.policy.group_booking_end_days,
                    getTimeCalendar(response.policy.group_booking_end_days, response.policy.group_booking_end_time),

                    response.policy.group_booking_cancel_start_days,
                    getTimeCalendar(response.policy.group_booking_cancel_start_days, response.policy.group_booking_cancel_start_time),
                    response.policy.group_booking_cancel_end_days,
                    getTimeCalendar(response.policy.group_booking_cancel_end_days, response.policy.group_booking_cancel_end_time),

                    response.policy.daily_booking_change_deadline,
                    response.policy.enter_start_deadline,
                    response.policy.enter_end_deadline
            )
        }

        // Today moved back by `days`, set to the time of day parsed from `time`
        fun getTimeCalendar(days: Int?, time: String?): Calendar {
            val calendar = Calendar.getInstance()
            // If getDateFormat returns null, the current moment is used, so the result keeps the
            // current hour, minute and second.
            calendar.time = BaseUtil.getDateFormat(time, "HH:mm:ss") ?: Date()

            // A second Calendar takes its date from now, and only the time-of-day fields are
            // copied from the parsed value.
            val result = Calendar.getInstance()
            result.time = Date()
            // Null days counts as 0, meaning today, and a negative value moves the date forward.
            // For example, days 2 and "09:30:00" on the 10th give the 8th at 09:30:00.
            result.add(Calendar.DAY_OF_YEAR, -(days ?: 0))
            result.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY))
            result.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE))
            // Milliseconds are never reset, so they carry the current clock's millisecond value.
            result.set(Calendar.SECOND, calendar.get(Calendar.SECOND))

            return result
        }
    }
}
