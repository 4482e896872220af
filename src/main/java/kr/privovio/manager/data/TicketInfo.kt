/*
 * TicketInfo holds one user ticket as a list item, and its companion turns one-letter server codes
 * into the Type and ClassType enums and builds localized summary text from ticket counts and
 * limits. Instance properties derive the status color, the status string resource and the card
 * theme from isActive, isExpire and isHolding, checked in that order. The BaseRecyclerData
 * overrides identify an item by id and compare every other field to tell whether its shown content
 * changed.
 */
package kr.privovio.manager.data

import android.content.Context
import android.graphics.Color
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import kr.privovio.manager.R
import kr.privovio.manager.data.response.UserTicketV2
import kr.privovio.manager.util.BaseUtil

/**
 * availableCnt is the only var, so it is the one field that can change after construction; data
 * keeps an optional UserTicketV2 and takes part in the content comparison like every other field.
 */
data class TicketInfo(
    val id: Int,
    val studioId: Int?,
    val studioName: String?,
    val title: String?,
    var availableCnt: Int,
    val reservationCnt: Int,
    val availableCancelCnt: Int,
    val maxCnt: Int,
    val maxCancel: Int,
    val maxPerson: Int?,
    val weekLimit: Int,
    val monthLimit: Int,
    val changeLimit: Int,
    val changeCount: Int,
    val autoLectureCount: Int,
    val privateTimeInterval: Int?,
    val reservationLimitDay: Int?,
    val classPeriod: Int?,
    val isShare: Boolean,
    val bookingLimitDate: java.util.Date?,
    val startDate: java.util.Date?,
    val endDate: java.util.Date?,
    val isHolding: Boolean,
    val holdStartDate: java.util.Date?,
    val holdEndDate: java.util.Date?,
    val isActive: Boolean,
    val isExpire: Boolean,
    val isShowCancel: Boolean,
    val type: TicketInfo.Type,
    val classType: TicketInfo.ClassType,
    val classLimit: ClassLimit?,
    val stuidoType: StudioType,
    val data: UserTicketV2?,
): BaseRecyclerData() {

    /**
     * Each value is the one-letter code that getType maps back to the enum.
     */
    enum class Type(val value: String) {
        Times("T"),
        Period("P"),
        Etc("E")
    }

    /**
     * value is the code that getClassType parses; answerValue is a second text form that nothing
     * in this file reads.
     */
    enum class ClassType(val value: String, val answerValue: String) {
        Private("P", "Private"),
        Group("G", "Group"),
        Etc("E", "Course")
    }

    companion object {
        /**
         * Any input other than exactly "P" or "G", including null or a lowercase letter, falls
         * back to Etc.
         */
        fun getClassType(type: String?): TicketInfo.ClassType {
            return if (type == "P")
                ClassType.Private
            else if (type == "G")
                ClassType.Group
            else
                ClassType.Etc
        }

        /**
         * "P" means Period here but Private in getClassType, so a code must be passed to the
         * parser for the field it came from.
         */
        fun getType(type: String?): TicketInfo.Type {
            return if (type == "T")
                Type.Times
            else if (type == "P")
                Type.Period
            else
                Type.Etc
        }

        @DrawableRes
        fun getMinicardImageRes(classType: TicketInfo.ClassType): Int {
            return when (classType) {
                ClassType.Private -> R.drawable.ticket_mini_62_use_private
                // Group and Etc tickets share the group image.
                ClassType.Group, ClassType.Etc -> R.drawable.ticket_mini_62_use_group
            }
        }

        fun getTypeString(
            context: Context,
            type: TicketInfo.Type,
            classType: TicketInfo.ClassType,
            maxPerson: Int?,
            autoLectureCount: Int,
            weekLimit: Int,
            monthLimit: Int,
        ): String {
            // Only Times tickets choose between the auto and plain texts, by autoLectureCount
            // above zero; Period and Etc both get ticket_type_p.
            var text =
                if (type == TicketInfo.Type.Times) {
                    if (autoLectureCount > 0) context.getString(R.string.ticket_type_t_auto) else context.getString(
                        R.string.ticket_type_t
                    )
                } else {
                    context.getString(R.string.ticket_type_p)
                }
            text +=
                if (classType == TicketInfo.ClassType.Private) {
                    // maxPerson can be null and is passed straight to the string resource as its
                    // format argument.
                    String.format(context.getString(R.string.ticket_classtype_p, maxPerson))
                } else {
                    String.format(context.getString(R.string.ticket_classtype_g, maxPerson))
                }
            // At most one limit is appended and the weekly one wins, so weekLimit 2 with
            // monthLimit 8 adds only the weekly text; a zero or negative value counts as no limit.
            if (weekLimit > 0) {
                text += String.format(context.getString(R.string.ticket_limit_week, weekLimit))
            } else if (monthLimit > 0) {
                text += String.format(context.getString(R.string.ticket_limit_month, monthLimit))
            }
            return text
        }

        fun getSubInfoString(
            context: Context,
            type: TicketInfo.Type,
            reservationCnt: Int,
            changeLimit: Int,
            changeCount: Int,
            maxCnt: Int,
            classPeriod: Int?,
        ): String {
            // Etc tickets are described the same way as Times tickets.
            return when (type) {
                TicketInfo.Type.Times, TicketInfo.Type.Etc -> {
                    // A negative reservationCnt selects the texts without a used-count argument,
                    // while zero or more is shown as the number of bookings used.
                    if (reservationCnt < 0) {
                        // 변경 가능
                        if (changeLimit > 0) {
                            // The remaining change count is the raw difference here, so
                            // changeLimit 3 with changeCount 5 yields -2, while remainChangeCount
                            // clamps the same case to 0.
                            String.format(
                                context.getString(R.string.ticket_type_t_subinfo_change),
                                classPeriod,
                                maxCnt,
                                changeLimit - changeCount
                            )
                        } else {
                            String.format(
                                context.getString(R.string.ticket_type_t_subinfo),
                                classPeriod,
                                maxCnt
                            )
                        }
                    } else {
                        // 변경 가능
                        if (changeLimit > 0) {
                            String.format(
                                context.getString(R.string.ticket_type_t_subinfo_use_change),
                                classPeriod,
                                maxCnt,
                                reservationCnt,
                                changeLimit - changeCount
                            )
                        } else {
                            String.format(
                                context.getString(R.string.ticket_type_t_subinfo_use), classPeriod,
                                maxCnt,
                                reservationCnt
                            )
                        }
                    }
                }

                // Period tickets show only the class period and the change count, ignoring
                // reservationCnt and maxCnt.
                TicketInfo.Type.Period -> {
                    // 변경 가능
                    if (changeLimit > 0) {
                        String.format(
                            context.getString(R.string.ticket_type_p_subinfo_change),
                            classPeriod,
                            changeLimit - changeCount
                        )
                    } else {
                        String.format(
                            context.getString(R.string.ticket_type_p_subinfo),
                            classPeriod
                        )
                    }
                }
            }
        }
    }

    /**
     * Passes this ticket's own fields to the companion builder.
     */
    fun getTypeString(context: Context): String {
        return getTypeString(
            context,
            type,
            classType,
            maxPerson,
            autoLectureCount,
            weekLimit,
            monthLimit
        )
    }

    /**
     * An inactive ticket is red even when it is also expired or holding, because isActive is
     * checked first.
     */
    val statusTextColor: Int
        get() = when {
            !isActive -> Color.rgb(249, 84, 84)
            isExpire -> Color.BLACK
            isHolding -> Color.rgb(52, 52, 52)
            else -> Color.rgb(71, 153, 242)
        }


    /**
     * Uses the same check order as statusTextColor so the status text and its color always
     * describe the same state.
     */
    @get:StringRes
    val statusStringRes: Int
        get() = when {
            !isActive -> R.string.ticket_inactive
            isExpire -> R.string.ticket_expire
            isHolding -> R.string.ticket_holding
            else -> R.string.ticket_active
        }

    /**
     * The class type picks the theme only for an active ticket that is neither expired nor
     * holding.
     */
    val theme: StudioCardTheme
        get() = when {
            !isActive -> StudioCardTheme.Grey
            isExpire -> StudioCardTheme.DKGrey
            isHolding -> StudioCardTheme.LTGrey
            else -> when (classType) {
                ClassType.Private -> StudioCardTheme.Purple
                ClassType.Group -> StudioCardTheme.Blue
                ClassType.Etc -> StudioCardTheme.Blue
            }
        }

    /**
     * Clamped so that a changeCount above changeLimit shows 0 rather than a negative number.
     */
    val remainChangeCount: Int
        get() {
            val cnt = changeLimit - changeCount
            return if (cnt < 0) 0 else cnt
        }

    /**
     * The ticket id doubles as the stable item id.
     */
    override fun getStableId(): Long
        = id.toLong()

    override fun isSameId(compare: BaseRecyclerData): Boolean {
        // Expects compare to be a TicketInfo; any other subclass makes the cast throw
        // ClassCastException.
        return id == (compare as TicketInfo).id
    }

    override fun isSameContent(compare: BaseRecyclerData): Boolean {
        if (compare is TicketInfo) {
            // id is left out because isSameId covers it; each nullable Date is compared by its
            // millisecond time, with null mapped to -1L, so two nulls match while a null never
            // matches a set date other than -1L.
            if ((compare.studioId != studioId)
                || !BaseUtil.equal(compare.studioName, studioName)
                || !BaseUtil.equal(compare.title, title)
                || (compare.availableCnt != availableCnt)
                || (compare.reservationCnt != reservationCnt)
                || (compare.availableCancelCnt != availableCancelCnt)
                || (compare.maxCnt != maxCnt)
                || (compare.maxCancel != maxCancel)
                || (compare.maxPerson != maxPerson)
                || (compare.weekLimit != weekLimit)
                || (compare.monthLimit != monthLimit)
                || (compare.changeCount != changeCount)
                || (compare.autoLectureCount != autoLectureCount)
                || !BaseUtil.equal(compare.changeLimit, changeLimit)
                || (compare.privateTimeInterval != privateTimeInterval)
                || (compare.reservationLimitDay != reservationLimitDay)
                || !BaseUtil.equal(compare.classPeriod, classPeriod)
                || (compare.isShare != isShare)
                || ((if (compare.bookingLimitDate != null) compare.bookingLimitDate.time else -1L) != if (bookingLimitDate != null) bookingLimitDate.time else -1L)
                || ((if (compare.startDate != null) compare.startDate.time else -1L) != if (startDate != null) startDate.time else -1L)
                || ((if (compare.endDate != null) compare.endDate.time else -1L) != if (endDate != null) endDate.time else -1L)
                || (compare.isHolding != isHolding)
                || ((if (compare.holdStartDate != null) compare.holdStartDate.time else -1L) != if (holdStartDate != null) holdStartDate.time else -1L)
                || ((if (compare.holdEndDate != null) compare.holdEndDate.time else -1L) != if (holdEndDate != null) holdEndDate.time else -1L)
                || !BaseUtil.equal(compare.isActive, isActive)
                || !BaseUtil.equal(compare.isExpire, isExpire)
                || !BaseUtil.equal(compare.isShowCancel, isShowCancel)
                || !BaseUtil.equal(compare.type, type)
                || (compare.classType != classType)
                || !BaseUtil.equal(compare.classLimit, classLimit)
                || (compare.stuidoType != stuidoType)
                || !BaseUtil.equal(compare.data, data)
            ) {
                return false
            }
            return true
        }
        // An item of another type never has the same content.
        return false
    }
}
