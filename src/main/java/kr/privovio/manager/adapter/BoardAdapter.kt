/*
 * Binds a board post into a BoardListUI row with its title and formatted creation time. For "qna"
 * posts it also shows the author and a comment counter, and it shows a mark for recently updated
 * posts.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.view.View
import kr.privovio.manager.R
import kr.privovio.manager.anko.adapter.BoardListUI
import kr.privovio.manager.data.BaseRecyclerData
import kr.privovio.manager.data.BoardInfo
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent

class BoardAdapter(context: Context) : BaseAdapter(context) {
    override val ui: AnkoComponent<Context> get() {
        return BoardListUI()
    }

    override fun View.bind(item: BaseRecyclerData, ui: AnkoComponent<*>) {
        val item2 = item as BoardInfo
        val ui2 = ui as BoardListUI

        /** 제목 */
        ui2.mTitle.text = item2.title
        // Posted so that the layout request on mTitleLayout runs after the current binding, once
        // the new title text is in place.
        ui2.mTitle.post { ui2.mTitleLayout.requestLayout() }

        /** 시간 */
        ui2.mTime.text = BaseUtil.getDateFormatString(item2.createDate, "yyyy. MM. dd. HH:mm")
        if (item2.type == "qna") {
            // Zero comments hide both the icon and the count; three comments show both, with the
            // count text "3".
            if (item2.comments.size <= 0) {
                ui2.mComment.visibility = View.GONE
                ui2.mCommentCount.visibility = View.GONE
            } else {
                ui2.mComment.visibility = View.VISIBLE
                ui2.mCommentCount.visibility = View.VISIBLE
                ui2.mCommentCount.text = item2.comments.size.toString()
            }
            ui2.mUser.visibility = View.VISIBLE
            // Only qna rows show the author, filled into the board_user_label format.
            ui2.mUser.text = String.format(this.context.getString(R.string.board_user_label), item2.userName)
        } else {
            // Any type other than "qna" hides the comment and author views.
            ui2.mComment.visibility = View.GONE
            ui2.mCommentCount.visibility = View.GONE
            ui2.mUser.visibility = View.GONE
        }

        /** 최근 업데이트 날짜 표시 */
        if (item2.updateDate != null) {
            // The mark shows when the update time is later than diffTime, both in milliseconds. It
            // is hidden when updateDate is missing.
            if (item2.updateDate!!.time > item2.diffTime) ui2.mMark.visibility = View.VISIBLE else ui2.mMark.visibility = View.GONE
        } else {
            ui2.mMark.visibility = View.GONE
        }
    }
}
