/*
 * Binds NotificationInfo entries into NotificationListUI rows with a default icon, description,
 * title, relative timestamp and a mark shown when the date is later than diffTime.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import kr.privovio.manager.R
import kr.privovio.manager.anko.adapter.NotificationListUI
import kr.privovio.manager.data.BaseRecyclerData
import kr.privovio.manager.data.NotificationInfo
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent

class NotificationAdapter(context: Context, private val studioName: String) : BaseAdapter(context) {


    override val ui: AnkoComponent<Context>
        get() = NotificationListUI()

    override fun View.bind(item: BaseRecyclerData, ui: AnkoComponent<*>) {
        val ui = ui as NotificationListUI
        val item = item as NotificationInfo

        BaseUtil.setProfileImage(ctx, ui.mImage, R.drawable.notification_default)

        ui.mDesc.text = item.desc

        // A null title falls back to the studio name passed to the constructor.
        ui.mTitle.text = if (item.title != null) item.title else studioName
        ui.mTitle.setTypeface(Typeface.DEFAULT_BOLD)
        ui.mDate.text = BaseUtil.getTimeStampString(ctx, item.date)

        // With a null date the mark keeps whatever visibility the row had from its previous bind.
        // Example: date.time 1500 against diffTime 1000 shows the mark; 1000 hides it.
        item.date?.let {
            if (it.time > item.diffTime) {
                ui.mMark.visibility = View.VISIBLE
            } else {
                ui.mMark.visibility = View.GONE
            }
        }


    }

}
