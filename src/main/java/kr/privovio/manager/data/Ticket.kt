/*
 * Ticket holds one pass's class limits, counts, schedule, hold period and payment breakdown as a
 * row item for a list built on BaseRecyclerData. getStableId and isSameId match rows by id alone,
 * while isSameContent compares every constructor field to tell whether a matched row's data
 * changed. clone produces a separate Ticket object whose vars can be reassigned without touching
 * the original.
 */
package kr.privovio.manager.data

import java.util.Date
import kr.privovio.manager.util.BaseUtil

/**
 * 수강권
 */
data class Ticket(
        val id: Long,
        val paymentId: Int?,
        val title: String?,
        val type: String?,
        val classType: String?,     // 수업 유형
        val maxTrainee: Int?,       // 최대 수강생
        val period: Int?,           // 기간
        var maxCount: Int?,         // 수강권 총 수업
        var currentCount: Int?,     // 수강권 현재 수업
        val availableCount: Int?,
        var cancelCount: Int?,      // 취소 횟수
        var autoCoupon: Int?,       // 쿠폰
        var changeLimit: Int?,      // 일정 변경 가능 회수
        var weekLimit: Int?,        // 1주 내 가능 수업 회수
        var monthLimit: Int?,       // 1달 내 가능 수업 회수
        var staffs: List<ManagerInfo>,  // 수강권 담당자
        var startDate: Date?,       // 시작 시간
        var endDate: Date?,         // 종료 시간
        val isHold: Boolean?,       // 홀딩
        val holdStartDate: Date?,   // 홀딩 시작 시간.
        val holdEndDate: Date?,     // 홀딩 종료 시간.
        var isShared: Boolean?,
        var isShowCancel: Boolean?,
        var price: Int?,            // 결제 금액
        var discount: Int?,         // 할인 금액
        var cash: Int?,             // 현금
        var card: Int?,             // 신용카드
        var unpaid: Int?,           // 미수금
        var transper: Int?,         // 계좌이체
        var cardPeriod: Int?,       // 카드할부 개월
        var orderMethod: String?,   // 주문방법
        var orderDate: Date?,       // 주문 날짜
        var ticketInfo: TicketInfo?
) : BaseRecyclerData() {
    /**
     * The id field is the row's identity, so two tickets with the same id are treated as one item
     * even when every other field differs.
     */
    public override fun getStableId(): Long {
        return id
    }

    /**
     * Casts compare to Ticket and matches on stable id only; field changes are left to
     * isSameContent.
     */
    public override fun isSameId(compare: BaseRecyclerData): Boolean {
        return getStableId() == (compare as Ticket).getStableId()
    }

    public override fun isSameContent(compare: BaseRecyclerData): Boolean {
        // A non-Ticket gives false before any field is read, and the type check smart-casts
        // compare so its fields can be read. The && chain stops at the first field that differs,
        // so a true result means every constructor field, ticketInfo included, passed
        // BaseUtil.equal.
        return compare is Ticket &&
                BaseUtil.equal(compare.id, id) &&
                BaseUtil.equal(compare.paymentId, paymentId) &&
                BaseUtil.equal(compare.title, title) &&
                BaseUtil.equal(compare.type, type) &&
                BaseUtil.equal(compare.classType, classType) &&
                BaseUtil.equal(compare.maxTrainee, maxTrainee) &&
                BaseUtil.equal(compare.period, period) &&
                BaseUtil.equal(compare.maxCount, maxCount) &&
                BaseUtil.equal(compare.currentCount, currentCount) &&
                BaseUtil.equal(compare.availableCount, availableCount) &&
                BaseUtil.equal(compare.cancelCount, cancelCount) &&
                BaseUtil.equal(compare.autoCoupon, autoCoupon) &&
                BaseUtil.equal(compare.changeLimit, changeLimit) &&
                BaseUtil.equal(compare.weekLimit, weekLimit) &&
                BaseUtil.equal(compare.monthLimit, monthLimit) &&
                BaseUtil.equal(compare.staffs, staffs) &&
                BaseUtil.equal(compare.startDate, startDate) &&
                BaseUtil.equal(compare.endDate, endDate) &&
                BaseUtil.equal(compare.isHold, isHold) &&
                BaseUtil.equal(compare.holdStartDate, holdStartDate) &&
                BaseUtil.equal(compare.holdEndDate, holdEndDate) &&
                BaseUtil.equal(compare.isShared, isShared) &&
                BaseUtil.equal(compare.isShowCancel, isShowCancel) &&
                BaseUtil.equal(compare.price, price) &&
                BaseUtil.equal(compare.discount, discount) &&
                BaseUtil.equal(compare.cash, cash) &&
                BaseUtil.equal(compare.card, card) &&
                BaseUtil.equal(compare.unpaid, unpaid) &&
                BaseUtil.equal(compare.transper, transper) &&
                BaseUtil.equal(compare.cardPeriod, cardPeriod) &&
                BaseUtil.equal(compare.orderMethod, orderMethod) &&
                BaseUtil.equal(compare.orderDate, orderDate) &&
                BaseUtil.equal(compare.ticketInfo, ticketInfo)
    }

    /**
     * Builds a new Ticket from the current field values, in the same result as the data class
     * copy() with no arguments.
     */
    fun clone(): Ticket {
        // Object fields are passed by reference, so the clone shares staffs, ticketInfo and the
        // Date objects. Setting clone.maxCount = 5 leaves the original's maxCount alone, but
        // changing the time of clone.startDate also changes the original's startDate.
        return Ticket(id, paymentId, title, type, classType, maxTrainee, period, maxCount, currentCount,
                availableCount, cancelCount, autoCoupon, changeLimit, weekLimit, monthLimit, staffs, startDate, endDate,
                isHold, holdStartDate, holdEndDate, isShared, isShowCancel, price, discount, cash, card, unpaid,
                transper, cardPeriod, orderMethod, orderDate, ticketInfo)
    }
}
