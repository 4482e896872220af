/*
 * Binds one EventInfo into a CounselListUI row, filling in title, start time, staff name, channel
 * label and memo.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.view.View
import kr.privovio.manager.R
import kr.privovio.manager.anko.adapter.CounselListUI
import kr.privovio.manager.data.BaseRecyclerData
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.textResource

class CounselAdapter(val context: Context) : BaseAdapter(context) {
    override val ui: AnkoComponent<Context> get() {
        return CounselListUI()
    }

    override fun View.bind(item: BaseRecyclerData, ui: AnkoComponent<*>) {
        val counselUi = ui as CounselListUI
        val eventInfo = item as EventInfo

        counselUi.mName.text = eventInfo.title
        // A missing start date leaves the date blank; otherwise the date is formatted with the
        // pattern held in counsel_time_format.
        if (eventInfo.startDate == null) {
            counselUi.mDate.text = ""
        } else {
            counselUi.mDate.text = BaseUtil.getDateFormatString(eventInfo.startDate, this.context.getString(R.string.counsel_time_format))
        }
        counselUi.mStaff.text = eventInfo.name
        // EventInfo.getCounselString turns the channel into a string resource id, which
        // textResource then resolves.
        counselUi.mChannel.textResource = EventInfo.getCounselString(eventInfo.channel)
        counselUi.mDesc.text = eventInfo.memo
    }
}
