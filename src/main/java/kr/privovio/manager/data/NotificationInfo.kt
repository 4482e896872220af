/*
 * Holds one notification with its code, title, text, date and a precomputed diffTime; id is the
 * identity, and the other fields are the content.
 */
package kr.privovio.manager.data

import java.util.Date

import kr.privovio.manager.util.BaseUtil

data class NotificationInfo(
    val id: Int,
    val code: String?,
    val title: String?,
    val desc: String?,
    val date: Date?,
    val diffTime: Long,
) : BaseRecyclerData() {

    override fun getStableId(): Long {
        return id.toLong()
    }

    override fun isSameId(compare: BaseRecyclerData): Boolean {
        // compare must be a NotificationInfo, because the unchecked cast throws ClassCastException
        // otherwise, whereas isSameContent just returns false.
        return getStableId() == (compare as NotificationInfo).getStableId()
    }

    override fun isSameContent(compare: BaseRecyclerData): Boolean {
        return if (compare is NotificationInfo) {
            BaseUtil.equal(compare.code, code)
                && BaseUtil.equal(compare.title, title)
                && BaseUtil.equal(compare.desc, desc)
                && BaseUtil.equal(compare.date, date)
                && BaseUtil.equal(compare.diffTime, diffTime)
        } else {
            false
        }
    }
}
