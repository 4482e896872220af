/*
 * Holds the rule types and date windows that limit booking, cancelling and entering a lecture.
 * checkLimit validates only the booking and cancel windows.
 */
package kr.privovio.manager.data

import java.util.Date

import kr.privovio.manager.anko.custom.LectureLimitPickerUI

data class LectureLimit(
    val bookingRuleType : LectureLimitPickerUI.Rule?,
    val cancelRuleType : LectureLimitPickerUI.Rule?,
    var autocloseDate : Date?,
    var changeDate : Date?,
    var bookingStartDate : Date?,
    var bookingEndDate : Date?,
    var cancelStartDate : Date?,
    var cancelEndDate : Date?,
    var enterStartDate : Date?,
    var enterEndDate : Date?)
{
    /**
     * A null start date skips its check, because the safe call yields null rather than true.
     */
    fun checkLimit() : Boolean {
        var availableBooking = true
        var availableCancel = true

        // Any other rule type, or null, leaves booking allowed whatever the dates. Under RR, a
        // start of 10:00 with an end of 09:00 returns false.
        if ( bookingRuleType == LectureLimitPickerUI.Rule.RR || bookingRuleType == LectureLimitPickerUI.Rule.AR){
            if (bookingStartDate?.after(bookingEndDate) == true) {
                availableBooking = false
            }
        }

        if ( cancelRuleType == LectureLimitPickerUI.Rule.RR || cancelRuleType == LectureLimitPickerUI.Rule.AR){
            if (cancelStartDate?.after(cancelEndDate) == true) {
                availableCancel = false
            }
        }

        return availableBooking && availableCancel
    }
}
