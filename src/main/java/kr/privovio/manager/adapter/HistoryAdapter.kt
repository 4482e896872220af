/*
 * Binds HistoryInfo records into ReservationListUI rows that show a reservation's status, times,
 * ticket and staff. For each row it also decides whether the signed-in account may cancel. That
 * permission is one of four StaffPermission values, chosen by whether the row's staff is this
 * account and whether the lecture is a Group; a null accountInfo grants none. Cancel clicks go to
 * the listener from setOnMenuClickListener, along with the item and the localized reason text.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import kr.privovio.manager.R
import kr.privovio.manager.anko.adapter.ReservationListUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.BaseRecyclerData
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.data.HistoryInfo
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.textColor

class HistoryAdapter(val context: Context, val accountInfo: AccountInfo?) : BaseAdapter(context) {

    /**
     * Null until setOnMenuClickListener is called; clicks before that do nothing.
     */
    private var menuClickListener : OnMenuClickListener? = null

    override val ui: AnkoComponent<Context> get() {
        return ReservationListUI()
    }

    override fun View.bind(item: BaseRecyclerData, ui: AnkoComponent<*>) {
        ui as ReservationListUI
        item as HistoryInfo

        // A null status falls back to the Etc strings, both here and in the status label below.
        ui.mStatusTimeTitle.text = String.format(this.context.getString(R.string.history_statustime_title), this.context.getString(item.status?.statusStringId ?: UserTicketInfo.Status.Etc.statusLongStringId))
        ui.mStatusTime.text = BaseUtil.getDateFormatString(item.updateDate, this.context.getString(R.string.label_time_format))
        ui.mLectureTime.text = BaseUtil.getDateFormatString(item.startDate, this.context.getString(R.string.label_time_format))
        ui.mLectureName.text = item.title
        ui.mTicketName.text = item.ticketName
        ui.mStaffName.text = item.staffName
        ui.mStatus.setText(item.status?.statusLongStringId ?: UserTicketInfo.Status.Etc.statusLongStringId)
        // Reservation and Confirm share one blue. Cancel, a null status and any other value fall
        // to dark grey.
        val statusColor = when(item.status){
            UserTicketInfo.Status.Reservation -> Color.rgb(100,174,255)
            UserTicketInfo.Status.Confirm -> Color.rgb(100,174,255)
            UserTicketInfo.Status.Waiting -> Color.rgb(138,138,138)
            UserTicketInfo.Status.Noshow -> Color.rgb(178,134,240)
            UserTicketInfo.Status.Absence -> Color.rgb(249,84,84)
            UserTicketInfo.Status.Done -> Color.rgb(84, 100, 173)
            else -> Color.rgb(100,100,100)
        }
        ui.mStatus.textColor = statusColor

        ui.mCount.text = String.format(this.context.getString(R.string.user_detail_reservation_count_label), item.currentCount, item.maxCount)

        // Confirm borrows Reservation's wording, so cancelling a confirmed booking reads the same
        // as cancelling a reservation; a null status uses Etc.
        val reasonId = if(item.status == UserTicketInfo.Status.Confirm) {
            UserTicketInfo.Status.Reservation.statusStringId
        } else {
            item.status?.statusStringId ?: UserTicketInfo.Status.Etc.statusStringId
        }

        // For example, account id 5 on a Group row whose staffId is 7 needs GroupCancel, while the
        // same account on its own non-Group row needs MyPrivateCancel. Every non-Group type uses
        // the private permissions.
        val isAvailableCancel = if (!BaseUtil.equal(accountInfo?.id, item.staffId)) {
            if(item.lectureType == EventInfo.Type.Group) {
                //레슨 그룹 예약 취소 가능
                accountInfo?.havePermission(AccountInfo.StaffPermission.GroupCancel) ?: false
            } else {
                //일반 예약 취소 가능
                accountInfo?.havePermission(AccountInfo.StaffPermission.PrivateCancel) ?: false
            }
        } else {
            if(item.lectureType == EventInfo.Type.Group) {
                //레슨 그룹 예약 취소 가능
                accountInfo?.havePermission(AccountInfo.StaffPermission.MyGroupCancel) ?: false
            } else {
                //일반 예약 취소 가능
                accountInfo?.havePermission(AccountInfo.StaffPermission.MyPrivateCancel) ?: false
            }
        }

        // The button is shown only when the row is not already cancelled and the permission check
        // passed.
        if(item.status != UserTicketInfo.Status.Cancel && isAvailableCancel) {
            ui.mCancelLayout.visibility = View.VISIBLE
            var buttonLabel = String.format(
                    this.context.getString(R.string.user_detail_history_cancel_button_label)
                    , this.context.getString(reasonId))
            ui.mCancel.text = buttonLabel
        } else {
            ui.mCancelLayout.visibility = View.GONE
        }

        // The listener is set on every bind, so a reused view reports the item it was last bound
        // to. The reason id is turned into text at click time.
        ui.mCancel.setOnClickListener { menuClickListener?.onCancelClick(item, this.context.getString(reasonId)) }
    }

    interface OnMenuClickListener{
        fun onCancelClick(data: HistoryInfo, statusString : String)
    }

    fun setOnMenuClickListener(listener: OnMenuClickListener){
        menuClickListener = listener
    }
}
