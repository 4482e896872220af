/*
 * Fills the shared BoardListUI row for ServiceNoticeInfo with title and creation time, hiding the
 * comment, comment count and user views.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.view.View
import kr.privovio.manager.anko.adapter.BoardListUI
import kr.privovio.manager.data.BaseRecyclerData
import kr.privovio.manager.data.ServiceNoticeInfo
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent

class ServiceNoticeAdapter(context: Context) : BaseAdapter(context) {

    override val ui: AnkoComponent<Context>
        get() = BoardListUI()

    override fun View.bind(item: BaseRecyclerData, ui: AnkoComponent<*>) {
        val item = item as ServiceNoticeInfo
        val ui = ui as BoardListUI

        ui.mTitle.text = item.title
        // The relayout is posted so it runs after the new title text is applied.
        ui.mTitle.post { ui.mTitleLayout.requestLayout() }
        ui.mTime.text = BaseUtil.getDateFormatString(item.createDate, "yyyy. MM. dd. HH:mm")
        ui.mComment.visibility = View.GONE
        ui.mCommentCount.visibility = View.GONE
        ui.mUser.visibility = View.GONE
        // A null updateDate leaves the mark as the row last had it.
        item.updateDate?.let {
            if (it.time > item.diffTime) {
                ui.mMark.visibility = View.VISIBLE
            } else ui.mMark.visibility = View.GONE
        }

    }
}
