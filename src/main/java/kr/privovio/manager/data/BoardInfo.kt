/*
 * Models one board post with author details, attachments, comments and dates as a BaseRecyclerData
 * item whose identity is the post id and whose content is every other field.
 */
package kr.privovio.manager.data

import java.util.ArrayList
import java.util.Date

import kr.privovio.manager.util.BaseUtil

/**
 * Every field except id, attachments, comments and diffTime is nullable; the two lists are mutable
 * ArrayLists.
 */
data class BoardInfo(
    val id: Int,
    val userId: Int?,
    val studioId: Int?,
    val parentId: Int?,
    val title: String?,
    val contents: String?,
    val isSecret: Boolean?,
    val isNotice: Boolean?,
    val isComment: Boolean?,
    val type: String?,
    val userType: String?,
    val userName: String?,
    val userNameSub: String?,
    val userImage: String?,
    val attachments: ArrayList<SimpleInfo>,
    val comments: ArrayList<CommentInfo>,
    val createDate: Date?,
    val updateDate: Date?,
    val diffTime: Long,
) : BaseRecyclerData() {
    override fun getStableId(): Long
        = id.toLong()

    /**
     * Compare must be a BoardInfo, as the cast is unchecked; two posts match when their ids are
     * equal, even if other fields differ.
     */
    override fun isSameId(compare: BaseRecyclerData): Boolean {
        return id == (compare as BoardInfo).id
    }

    /**
     * Returns false for any other type, then checks the remaining fields in order, stopping at the
     * first that BaseUtil.equal reports as different; id is left to isSameId.
     */
    override fun isSameContent(compare: BaseRecyclerData): Boolean {
        return compare is BoardInfo &&
                BaseUtil.equal(compare.userId, userId) &&
                BaseUtil.equal(compare.studioId, studioId) &&
                BaseUtil.equal(compare.parentId, parentId) &&
                BaseUtil.equal(compare.title, title) &&
                BaseUtil.equal(compare.contents, contents) &&
                BaseUtil.equal(compare.isSecret, isSecret) &&
                BaseUtil.equal(compare.isNotice, isNotice) &&
                BaseUtil.equal(compare.isComment, isComment) &&
                BaseUtil.equal(compare.type, type) &&
                BaseUtil.equal(compare.userType, userType) &&
                BaseUtil.equal(compare.userName, userName) &&
                BaseUtil.equal(compare.userNameSub, userNameSub) &&
                BaseUtil.equal(compare.userImage, userImage) &&
                BaseUtil.equal(compare.attachments, attachments) &&
                BaseUtil.equal(compare.comments, comments) &&
                BaseUtil.equal(compare.createDate, createDate) &&
                BaseUtil.equal(compare.updateDate, updateDate) &&
                BaseUtil.equal(compare.diffTime, diffTime)
    }
}
