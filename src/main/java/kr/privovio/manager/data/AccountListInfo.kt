/*
 * Holds one staff account's studio, account id and token, keyed by staffId, and implements the
 * BaseRecyclerData checks and java.io.Serializable.
 */
package kr.privovio.manager.data

import kr.privovio.manager.util.BaseUtil

data class AccountListInfo(
    val staffId: Int,
    val studioName: String?,
    val studioDomain: String?,
    val accountId: String?,
    val token: String,
) : BaseRecyclerData(), java.io.Serializable {
    override fun getStableId(): Long
        = staffId.toLong()

    /**
     * Compare must be an AccountListInfo, as the cast is unchecked; matching uses staffId alone.
     */
    override fun isSameId(compare: BaseRecyclerData): Boolean {
        return getStableId() == (compare as AccountListInfo).getStableId()
    }

    override fun isSameContent(compare: BaseRecyclerData): Boolean {
        return compare is AccountListInfo &&
                BaseUtil.equal(compare.studioName, studioName) &&
                BaseUtil.equal(compare.studioDomain, studioDomain) &&
                BaseUtil.equal(compare.accountId, accountId) &&
                BaseUtil.equal(compare.token, token)
    }
}
