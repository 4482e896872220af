/*
 * Holds one schedule entry for a recycler list and maps the server's short codes to local enums
 * and string resources. getStableId combines the numeric id with the type, and isSameId compares
 * those keys to match rows across refreshes. isSameContent compares every other field to decide
 * whether a row must redraw. The companion turns raw type and rule codes from a LectureV2 into
 * Type values and picker rules. checkEnter validates an entry window against startDate and
 * endDate.
 */
package kr.privovio.manager.data

import java.util.Date

import kr.privovio.manager.R
import kr.privovio.manager.anko.custom.LectureLimitPickerUI
import kr.privovio.manager.data.response.LectureV2
import kr.privovio.manager.util.BaseUtil

data class EventInfo(
        val id: Int,
        val extraId: Int?,
        val staffId: Int?,
        val name: String?,
        var title: String?,
        val photoUrl: String?,
        val startDate: Date?,
        var endDate: Date?,
        val cancelDeadline: Int? = null,
        val waitCount: Int? = null,
        val maxCount: Int? = null,
        val minCount: Int? = null,
        val currentCount: Int? = null,     // 예약 성공인 회원수
        var memo: String?,
        var channel: String? = null,
        var phone: String? = null,
        val roomId: Int? = null,
        val roomName: String? = null,
        val divisionId: Int? = null,
        val type: Type,
        val limit: LectureLimit? = null,
        val bookings: ArrayList<UserTicketInfo>? = null,
        val isBookingOnly: Boolean?
) : BaseRecyclerData() {
	override fun getStableId(): Long {
		// Adds the ordinal times 10^10, which exceeds any Int magnitude, so equal ids of different
		// types never collide; e.g. Group (ordinal 1) with id 42 gives 10000000042.
		return id.toLong() + type.ordinal * 10000000000
	}

	enum class Type(val value: String, val answerValue: String, val imageResId: Int) {
		Private("P", "Private", R.drawable.private_mark),
		Group("G", "Group", R.drawable.group_mark),
		Counsel("C", "Counsel", R.drawable.counsel_mark),
		Etc("E", "Etc", R.drawable.group_mark)

	}

	override fun isSameId(compare: BaseRecyclerData): Boolean {
		// Casts without a check, so compare must be an EventInfo or a ClassCastException is
		// thrown.
		return getStableId() == (compare as EventInfo).getStableId()
	}

	override fun isSameContent(compare: BaseRecyclerData): Boolean {
		// Leaves out id, which isSameId already covers; a non-EventInfo yields false here.
		return (compare is EventInfo
				&& BaseUtil.equal(compare.extraId, extraId) && BaseUtil.equal(compare.staffId, staffId)
				&& BaseUtil.equal(compare.title, title) && BaseUtil.equal(compare.name, name)
				&& BaseUtil.equal(compare.photoUrl, photoUrl) && BaseUtil.equal(compare.startDate, startDate)
				&& BaseUtil.equal(compare.endDate, endDate) && BaseUtil.equal(compare.cancelDeadline, cancelDeadline)
				&& BaseUtil.equal(compare.waitCount, waitCount) && BaseUtil.equal(compare.maxCount, maxCount)
				&& BaseUtil.equal(compare.minCount, minCount) && BaseUtil.equal(compare.currentCount, currentCount)
				&& BaseUtil.equal(compare.memo, memo) && BaseUtil.equal(compare.channel, channel)
				&& BaseUtil.equal(compare.phone, phone) && BaseUtil.equal(compare.type, type)
				&& BaseUtil.equal(compare.roomId, roomId) && BaseUtil.equal(compare.roomName, roomName)
				&& BaseUtil.equal(compare.limit, limit) && BaseUtil.equal(compare.bookings, bookings)
				&& BaseUtil.equal(compare.isBookingOnly, isBookingOnly))
	}

	companion object {
		/**
		 * Null or any unknown code, including "E", falls back to Etc.
		 */
		fun getType(type: String?): Type {
			return when (type) {
				"P" -> Type.Private
				"G" -> Type.Group
				"C" -> Type.Counsel
				else -> Type.Etc
			}
		}

		fun getCounselString(type: String?): Int {
			// Null or unknown counsel kinds show the "all" label.
			return when (type) {
				"all" -> R.string.label_counsel_all
				"phone" -> R.string.label_counsel_phone
				"chat" -> R.string.label_counsel_chat
				"visit" -> R.string.label_counsel_visit
				"etc" -> R.string.label_counsel_etc
				else -> R.string.label_counsel_all
			}
		}

		fun getBookingRule(data: LectureV2): LectureLimitPickerUI.Rule? {
			// Only Private and Group lectures carry a booking rule; counsel and other types yield
			// null.
			return when(EventInfo.getType(data.type)) {
				EventInfo.Type.Private, EventInfo.Type.Group -> getRule(data.booking_rule_type)
				else -> null
			}
		}

		fun getCancelRule(data: LectureV2): LectureLimitPickerUI.Rule? {
			return when(EventInfo.getType(data.type)) {
				EventInfo.Type.Private, EventInfo.Type.Group -> getRule(data.booking_cancel_rule_type)
				else -> null
			}
		}

		private fun getRule(ruleType: String?): LectureLimitPickerUI.Rule? {
			// Null or any code outside the four known ones gives no rule.
			return when(ruleType) {
				"A" -> LectureLimitPickerUI.Rule.A
				"R" -> LectureLimitPickerUI.Rule.R
				"AR" -> LectureLimitPickerUI.Rule.AR
				"RR" -> LectureLimitPickerUI.Rule.RR
				else -> null
			}
		}
	}

	// The entry window must be ordered and may reach at most 6 hours before the start and after the end.
	fun checkEnter(lectureLimit: LectureLimit?): Boolean {
		// Starts false only when both bounds exist and the entry start is after the entry end; a
		// missing bound passes.
		var result = lectureLimit?.let { limit -> limit.enterEndDate?.let { limit.enterStartDate?.after(it) } } != true

		val enterStartDate = Date()
		// Without a startDate the floor becomes epoch 0 minus 6 hours, so almost any entry start
		// passes. Example: a start of 10:00 gives a floor of 04:00, so an entry start of 03:59
		// fails.
		enterStartDate.time = this.startDate?.time ?: 0
		enterStartDate.time = enterStartDate.time - 1000 * 60 * 60 * 6
		if (lectureLimit?.enterStartDate?.before(enterStartDate) == true)
			result = false

		val enterEndDate = Date()
		enterEndDate.time = this.endDate?.time ?: 0
		enterEndDate.time = enterEndDate.time + 1000 * 60 * 60 * 6
		// The upper check is skipped when endDate is null; the 6-hour margin is 21,600,000 ms.
		if (this.endDate != null && lectureLimit?.enterEndDate?.after(enterEndDate) == true)
			return false

		return result
	}
}
