/*
 * Holds one comment row for a recycler list: its author's name, sub-name and image, a parent link,
 * a secret flag and a date. The identity and content checks let a list differ tell a moved item
 * from an edited one.
 */
package kr.privovio.manager.data

import java.util.Date

import kr.privovio.manager.util.BaseUtil

data class CommentInfo(
    val id: Int,
    val userId: Int?,
    val parentId: Int?,
    val contents: String?,
    val isSecret: Boolean?,
    val userName: String?,
    val userNameSub:String?,
    val userImage: String?,
    val date: Date?
) : BaseRecyclerData() {

    override fun getStableId(): Long {
        // The stable id is the Int id widened to Long, so 42 becomes 42L.
        return id.toLong()
    }

    override fun isSameId(compare: BaseRecyclerData): Boolean {
        // The cast throws if compare is not a CommentInfo. isSameContent returns false for that
        // case instead.
        val data = compare as CommentInfo
        return this.id == data.id
    }

    override fun isSameContent(compare: BaseRecyclerData): Boolean {
        return if (compare !is CommentInfo) {
            false
        } else {
            // The id is left out because isSameId already checks it. Every other field must match
            // through BaseUtil.equal, including the nullable ones.
            BaseUtil.equal(compare.userId, this.userId)
                    && BaseUtil.equal(compare.parentId, this.parentId)
                    && BaseUtil.equal(compare.contents, this.contents)
                    && BaseUtil.equal(compare.isSecret, this.isSecret)
                    && BaseUtil.equal(compare.userName, this.userName)
                    && BaseUtil.equal(compare.userNameSub, this.userNameSub)
                    && BaseUtil.equal(compare.userImage, this.userImage)
                    && BaseUtil.equal(compare.date, this.date)
        }
    }

}
