/*
 * Holds one memo with its dates, author, text, attached images and roles, identified by id;
 * isSameContent compares every constructor field except id, so two memos with the same id differ
 * whenever any of those fields changed.
 */
package kr.privovio.manager.data

import java.util.ArrayList
import java.util.Date

import kr.privovio.manager.util.BaseUtil

data class MemoInfo(
    var id: Int,
    val createDate: Date?,
    val updateDate: Date?,
    val staffId: Int?,
    val staffName: String?,
    var memo: String?,
    var images: ArrayList<SimpleInfo>,
    var roles: String?,
) : BaseRecyclerData() {

    /**
     * id is a var, so reassigning it changes the stable id reported for this memo.
     */
    override fun getStableId(): Long {
        return id.toLong()
    }

    override fun isSameId(compare: BaseRecyclerData): Boolean {
        return getStableId() == (compare as MemoInfo).getStableId()
    }

    override fun isSameContent(compare: BaseRecyclerData): Boolean {
        return if (compare is MemoInfo) {
            BaseUtil.equal(compare.createDate, createDate)
                && BaseUtil.equal(compare.updateDate, updateDate)
                && BaseUtil.equal(compare.staffId, staffId)
                && BaseUtil.equal(compare.staffName, staffName)
                && BaseUtil.equal(compare.memo, memo)
                && BaseUtil.equal(compare.images, images)
                && BaseUtil.equal(compare.roles, roles)
        } else {
            false
        }
    }
}
