/*
 * Holds one history record for a recycler list. Identity comes from id alone, while content
 * equality compares every other field, pair by pair, through BaseUtil.equal.
 */
package kr.privovio.manager.data

import java.util.Date

import kr.privovio.manager.util.BaseUtil

data class HistoryInfo(
    val id : Int,
    val studioId : Int?,
    val lectureId : Int?,
    val ticketId : Long?,
    val courseId : Int?,
    val staffId : Int?,
    val ticketName : String?,
    val title : String?,
    val startDate : Date?,
    var endDate : Date?,
    var updateDate : Date?,
    val staffName : String?,
    val staffPhotoUrl : String?,
    val maxCount : Int?,
    val minCount : Int?,
    val currentCount : Int?,
    val lectureType: EventInfo.Type,
    val status : UserTicketInfo.Status?
) : BaseRecyclerData() {
    /**
     * Widens the Int id to Long, so a record with id 42 gets stable id 42L.
     */
    override fun getStableId(): Long = id.toLong()

    override fun isSameId(compare: BaseRecyclerData): Boolean = getStableId() == (compare as HistoryInfo).getStableId()

    /**
     * Checks the type first, then compares every field except id. The mutable endDate and
     * updateDate are included, so changing either one makes the record differ in content.
     */
    override fun isSameContent(compare: BaseRecyclerData): Boolean = compare is HistoryInfo && compare.let {BaseUtil.equal(it.studioId, studioId) && BaseUtil.equal(it.lectureId, lectureId) && BaseUtil.equal(it.ticketId, ticketId) && BaseUtil.equal(it.courseId, courseId) && BaseUtil.equal(it.staffId, staffId) && BaseUtil.equal(it.ticketName, ticketName) && BaseUtil.equal(it.title, title) && BaseUtil.equal(it.startDate, startDate) && BaseUtil.equal(it.endDate, endDate) && BaseUtil.equal(it.updateDate, updateDate) && BaseUtil.equal(it.staffName, staffName) && BaseUtil.equal(it.staffPhotoUrl, staffPhotoUrl) && BaseUtil.equal(it.maxCount, maxCount) && BaseUtil.equal(it.minCount, minCount) && BaseUtil.equal(it.currentCount, currentCount) && BaseUtil.equal(it.lectureType, lectureType) && BaseUtil.equal(it.status, status)}
}
