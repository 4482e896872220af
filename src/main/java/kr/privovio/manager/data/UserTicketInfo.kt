/*
 * Holds one member-and-ticket row for a recycler list, with a status mapped from text and a
 * switchable identity used when comparing list items. A list item is identified by getStableId,
 * which returns either the member id or the ticket id depending on the private priority set
 * through setPriority. isSameId compares those ids, while isSameContent compares every constructor
 * field. getStatus turns a status text into a Status value, and Etc is its fallback.
 */
package kr.privovio.manager.data

import java.util.ArrayList
import java.util.Date

import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil

data class UserTicketInfo(
    val id: Int,
    val ticketId: Long,
    val studioId: Int?,
    val studioUserId: Int?,
    val accountId: Int?,
    var name: String?,
    var phone: String?,
    val email: String?,
    var grade: SimpleInfo?,
    var tickets: ArrayList<TicketInfo>?,
    val photoUrl: Any?,
    val bookingId: Int?,
    var status: Status?,
    val waitNumber: Int?,
    var resisterDate: Date?,
    var gender: String?,
    var birthday: Date?,
    var address: String?,
    var addressDetail: String?,
    var memo: String?,
    val dailyDayBookingCount: Int?,
    val dailyTicketBookingCount: Int?,
    val isWeekLimit: Boolean,
    val isMonthLimit: Boolean
) : BaseRecyclerData() {
    /**
     * With the default Ticket priority, an item with id 7 and ticketId 3001 yields 3001. After
     * setPriority(User) it yields 7, so rows sharing one member collapse to the same id.
     */
    override fun getStableId(): Long {
        return when(priority) {
            Priority.User -> {
                id.toLong()
            }
            Priority.Ticket -> {
                ticketId
            }
        }
    }

    /**
     * Declared in the body rather than the constructor, so the data-class equals, hashCode and
     * copy ignore it. A copy starts again at Ticket.
     */
    private var priority: Priority = Priority.Ticket

    /**
     * The cast assumes compare is a UserTicketInfo and throws for any other type. Each side uses
     * its own priority, so two items with different priorities can match by accident.
     */
    override fun isSameId(compare: BaseRecyclerData): Boolean {
        return getStableId() == (compare as UserTicketInfo).getStableId()
    }

    /**
     * Unlike isSameId, this returns false for a foreign type instead of throwing. It checks every
     * constructor field but not priority.
     */
    override fun isSameContent(compare: BaseRecyclerData): Boolean {
        return compare is UserTicketInfo &&
                BaseUtil.equal(compare.id, id) &&
                BaseUtil.equal(compare.ticketId, ticketId) &&
                BaseUtil.equal(compare.studioId, studioId) &&
                BaseUtil.equal(compare.studioUserId, studioUserId) &&
                BaseUtil.equal(compare.accountId, accountId) &&
                BaseUtil.equal(compare.name, name) &&
                BaseUtil.equal(compare.phone, phone) &&
                BaseUtil.equal(compare.email, email) &&
                BaseUtil.equal(compare.grade, grade) &&
                BaseUtil.equal(compare.tickets, tickets) &&
                BaseUtil.equal(compare.photoUrl, photoUrl) &&
                BaseUtil.equal(compare.bookingId, bookingId) &&
                BaseUtil.equal(compare.status, status) &&
                BaseUtil.equal(compare.waitNumber, waitNumber) &&
                BaseUtil.equal(compare.gender, gender) &&
                BaseUtil.equal(compare.resisterDate, resisterDate) &&
                BaseUtil.equal(compare.birthday, birthday) &&
                BaseUtil.equal(compare.address, address) &&
                BaseUtil.equal(compare.addressDetail, addressDetail) &&
                BaseUtil.equal(compare.memo, memo) &&
                BaseUtil.equal(compare.dailyDayBookingCount, dailyDayBookingCount) &&
                BaseUtil.equal(compare.dailyTicketBookingCount, dailyTicketBookingCount) &&
                BaseUtil.equal(compare.isWeekLimit, isWeekLimit) &&
                BaseUtil.equal(compare.isMonthLimit, isMonthLimit)
    }

    /**
     * Call this before the item takes part in list comparisons, because it changes the value
     * getStableId returns.
     */
    fun setPriority(data: Priority) {
        priority = data
    }


    /**
     * statusKey is the text getStatus matches against. Report and Etc have empty keys, so
     * getStatus never returns Report and returns Etc only as its fallback. Only Confirm and Cancel
     * have a distinct long string.
     */
    enum class Status(val statusStringId: Int, val statusLongStringId: Int, val statusKey: String) {
        Reservation(R.string.lecture_list_status_complete, R.string.lecture_list_status_complete, "booked"),
        Confirm(R.string.lecture_list_status_confirm, R.string.lecture_list_status_long_confirm, "booking_confirmed"),
        Waiting(R.string.lecture_list_status_waiting, R.string.lecture_list_status_waiting, "booking_waiting"),
        Noshow(R.string.lecture_list_status_noshow, R.string.lecture_list_status_noshow, "noshow"),
        Absence(R.string.lecture_list_status_absence, R.string.lecture_list_status_absence, "absence"),
        Done(R.string.lecture_list_status_done, R.string.lecture_list_status_done, "attendance"),
        Report(R.string.lecture_list_status_report, R.string.lecture_list_status_report, ""),
        Etc(R.string.lecture_list_status_etc, R.string.lecture_list_status_etc, ""),
        Cancel(R.string.lecture_list_status_cancel, R.string.lecture_list_status_long_cancel, "cancel");
    }

    enum class Priority {
        User,
        Ticket
    }

    companion object {
        /**
         * Null, empty or unrecognised text yields Etc. For example, "booking_waiting" matches
         * Waiting.statusKey and returns Waiting, while "BOOKED" returns Etc because matching is
         * case-sensitive.
         */
        fun getStatus(status : String?) : Status {
            if(status.isNullOrEmpty()) {
                return UserTicketInfo.Status.Etc
            }

            return when(status) {
                Status.Reservation.statusKey -> {
                    UserTicketInfo.Status.Reservation
                }
                Status.Confirm.statusKey -> {
                    UserTicketInfo.Status.Confirm
                }
                Status.Cancel.statusKey -> {
                    UserTicketInfo.Status.Cancel
                }
                Status.Absence.statusKey -> {
                    UserTicketInfo.Status.Absence
                }
                Status.Noshow.statusKey -> {
                    UserTicketInfo.Status.Noshow
                }
                Status.Done.statusKey -> {
                    UserTicketInfo.Status.Done
                }
                Status.Waiting.statusKey -> {
                    UserTicketInfo.Status.Waiting
                }
                else -> {
                    UserTicketInfo.Status.Etc
                }
            }
        }
    }
}
