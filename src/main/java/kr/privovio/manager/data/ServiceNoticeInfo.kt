/*
 * Holds one service notice with title, content, writer, dates and diffTime, identified by id for
 * list comparison.
 */
package kr.privovio.manager.data

import java.util.Date

import kr.privovio.manager.util.BaseUtil

data class ServiceNoticeInfo(
    val id: Int,
    val title: String?,
    val content: String?,
    val writer: String?,
    val createDate: Date?,
    val updateDate: Date?,
    val diffTime: Long
) : BaseRecyclerData() {

    override fun getStableId(): Long {
        return id.toLong()
    }

    override fun isSameId(compare: BaseRecyclerData): Boolean {
        // Comparing the Int ids directly matches comparing getStableId, since toLong keeps every
        // Int value; the cast throws ClassCastException if compare is another type.
        return id== (compare as ServiceNoticeInfo).id
    }

    override fun isSameContent(compare: BaseRecyclerData): Boolean {
        return if (compare is ServiceNoticeInfo) {
            BaseUtil.equal(compare.title, title)
                    && BaseUtil.equal(compare.content, content)
                    && BaseUtil.equal(compare.writer, writer)
                    && BaseUtil.equal(compare.createDate, createDate)
                    && BaseUtil.equal(compare.diffTime, diffTime)
        } else {
            false
        }
    }
}
