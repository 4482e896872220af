/*
 * Pairs an id with a single nullable string; id is the identity and the string alone is the
 * content.
 */
package kr.privovio.manager.data

import kr.privovio.manager.util.BaseUtil

data class SimpleInfo(
    var id: Int,
    val data: String?,
) : BaseRecyclerData() {
    override fun getStableId(): Long {
        return id.toLong()
    }

    override fun isSameId(compare: BaseRecyclerData): Boolean {
        return getStableId() == (compare as SimpleInfo).getStableId()
    }

    /**
     * A different BaseRecyclerData type yields false rather than an exception.
     */
    override fun isSameContent(compare: BaseRecyclerData): Boolean {
        return if (compare is SimpleInfo) {
            BaseUtil.equal(compare.data, data)
        } else {
            false
        }
    }
}
