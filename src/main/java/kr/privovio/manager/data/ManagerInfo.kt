/*
 * Holds a manager's id, name and photo; id gives the stable identity, and name plus photo are the
 * content compared for changes.
 */
package kr.privovio.manager.data

import kr.privovio.manager.util.BaseUtil

data class ManagerInfo(
    val id: Int,
    val name: String?,
    val photoUrl: Any?
) : BaseRecyclerData() {

    override fun getStableId(): Long {
        return id.toLong()
    }

    /**
     * The unchecked cast means compare must be a ManagerInfo, or a ClassCastException is thrown.
     */
    override fun isSameId(compare: BaseRecyclerData): Boolean {
        return getStableId() == (compare as ManagerInfo).getStableId()
    }

    override fun isSameContent(compare: BaseRecyclerData): Boolean {
        return if (compare is ManagerInfo) {
            BaseUtil.equal(compare.name, name)
                && BaseUtil.equal(compare.photoUrl, photoUrl)
        } else {
            false
        }
    }
}
