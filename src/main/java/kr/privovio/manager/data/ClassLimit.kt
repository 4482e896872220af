/*
 * Holds a class's limits for booking, cancelling, auto-closing, changing and entering, and checks
 * that the booking and cancel windows are consistent. checkLimit uses each rule type to pick which
 * fields to compare. The date-based rule measures from the server time given by BaseUtil.
 */
package kr.privovio.manager.data

import android.content.Context
import java.util.Calendar
import kr.privovio.manager.anko.custom.ClassLimitPickerUI
import kr.privovio.manager.util.BaseUtil

/**
 * Of the Calendar fields, checkLimit reads only hour, minute and second.
 */
data class ClassLimit(
  var bookingRuleType: ClassLimitPickerUI.Rule?,
  var cancelRuleType: ClassLimitPickerUI.Rule?,
  var autocloseDeadline: Int?,//시간 전 자동 마감
  var bookingDeadline: Int?,//시간 이전 예약 불가
  var bookingCancelDeadline: Int?,//시간 이전에 취소 요청
  var bookingStartline: Int?,
  var bookingCancelStartline: Int?,
  var bookingStartDays: Int?,
  var bookingStartTime: Calendar,
  var bookingEndDays: Int?,
  var bookingEndTime: Calendar,
  var bookingCancelStartDays: Int?,
  var bookingCancelStartTime: Calendar,
  var bookingCancelEndDays: Int?,
  var bookingCancelEndTime: Calendar,
  var bookingChangeDeadline: Int?,
  var enterStartline: Int?,
  var enterDeadline: Int?) {

  /**
   * The copy is built field by field, so its Calendar fields refer to the same Calendar objects as
   * this instance; changing one through the copy also changes the original.
   */
  fun clone(): ClassLimit {
    return ClassLimit(
      bookingRuleType = bookingRuleType,
      cancelRuleType = cancelRuleType,
      autocloseDeadline = autocloseDeadline,
      bookingDeadline = bookingDeadline,
      bookingCancelDeadline = bookingCancelDeadline,
      bookingStartline = bookingStartline,
      bookingCancelStartline = bookingCancelStartline,
      bookingStartDays = bookingStartDays,
      bookingStartTime = bookingStartTime,
      bookingEndDays = bookingEndDays,
      bookingEndTime = bookingEndTime,
      bookingCancelStartDays = bookingCancelStartDays,
      bookingCancelStartTime = bookingCancelStartTime,
      bookingCancelEndDays = bookingCancelEndDays,
      bookingCancelEndTime = bookingCancelEndTime,
      bookingChangeDeadline = bookingChangeDeadline,
      enterStartline = enterStartline,
      enterDeadline = enterDeadline
    )
  }

  /**
   * Returns true unless one of the two checks fails. A rule type other than RR or AR, including
   * null, skips its check.
   */
  fun checkLimit(context : Context): Boolean {
    var result : Boolean = true

    if (bookingRuleType == ClassLimitPickerUI.Rule.RR) {
      // relative rule: the deadline must lie before the start line
      if ((bookingDeadline ?: 0) >= (bookingStartline ?: 0))
        // A null value counts as 0, so if both values are null, 0 >= 0 fails the check. For
        // example, a deadline of 2 and a start line of 24 passes.
        result = false
    } else if (bookingRuleType == ClassLimitPickerUI.Rule.AR) {
      // The opening is the server time moved back bookingStartDays days, with its clock set to
      // bookingStartTime. For example, 3 days at 09:00 against 1 day at 18:00 puts the opening
      // before the close, so the check passes.
      val openBooking = Calendar.getInstance()
      openBooking.time = BaseUtil.getServerTime(context)
      openBooking.add(Calendar.DAY_OF_YEAR, -(bookingStartDays ?: 0))
      openBooking[Calendar.HOUR_OF_DAY] = bookingStartTime[Calendar.HOUR_OF_DAY]
      openBooking[Calendar.MINUTE] = bookingStartTime[Calendar.MINUTE]
      openBooking[Calendar.SECOND] = bookingStartTime[Calendar.SECOND]

      val closeBooking = Calendar.getInstance()
      closeBooking.time = BaseUtil.getServerTime(context)
      closeBooking.add(Calendar.DAY_OF_YEAR, -(bookingEndDays ?: 0))
      closeBooking[Calendar.HOUR_OF_DAY] = bookingEndTime[Calendar.HOUR_OF_DAY]
      closeBooking[Calendar.MINUTE] = bookingEndTime[Calendar.MINUTE]
      closeBooking[Calendar.SECOND] = bookingEndTime[Calendar.SECOND]

      // after is strict, so an opening equal to the close still passes.
      if (openBooking.after(closeBooking))
        result = false
    }

    // Applies the same checks as the booking rule, using the cancel fields.
    if (cancelRuleType == ClassLimitPickerUI.Rule.RR) {
      if ((bookingCancelDeadline ?: 0) >= (bookingCancelStartline ?: 0))
        result = false
    } else if (cancelRuleType == ClassLimitPickerUI.Rule.AR) {
      val openCancel = Calendar.getInstance()
      openCancel.time = BaseUtil.getServerTime(context)
      openCancel.add(Calendar.DAY_OF_YEAR, -(bookingCancelStartDays ?: 0))
      openCancel[Calendar.HOUR_OF_DAY] = bookingCancelStartTime[Calendar.HOUR_OF_DAY]
      openCancel[Calendar.MINUTE] = bookingCancelStartTime[Calendar.MINUTE]
      openCancel[Calendar.SECOND] = bookingCancelStartTime[Calendar.SECOND]

      val closeCancel = Calendar.getInstance()
      closeCancel.time = BaseUtil.getServerTime(context)
      closeCancel.add(Calendar.DAY_OF_YEAR, -(bookingCancelEndDays ?: 0))
      closeCancel[Calendar.HOUR_OF_DAY] = bookingCancelEndTime[Calendar.HOUR_OF_DAY]
      closeCancel[Calendar.MINUTE] = bookingCancelEndTime[Calendar.MINUTE]
      closeCancel[Calendar.SECOND] = bookingCancelEndTime[Calendar.SECOND]

      if (openCancel.after(closeCancel))
        result = false
    }

    return result
  }
}
