/*
 * Binds Ticket items into TicketListUI rows. The raw type and class type are converted through
 * TicketInfo, and those results choose the minicard image and drive the summary and sub-info text
 * along with the ticket title.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.view.View
import kr.privovio.manager.anko.adapter.TicketListUI
import kr.privovio.manager.data.BaseRecyclerData
import kr.privovio.manager.data.Ticket
import kr.privovio.manager.data.TicketInfo
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.imageResource

class TicketAdapter(val context: Context) : BaseAdapter(context) {

    override val ui: AnkoComponent<Context>
        get() = TicketListUI()

    override fun View.bind(item: BaseRecyclerData, ui: AnkoComponent<*>) {
        val ui = ui as TicketListUI
        val item = item as Ticket

        val type = TicketInfo.getType(item.type)
        val ticketType = TicketInfo.getClassType(item.classType)
        ui.mTicketImage.imageResource = TicketInfo.getMinicardImageRes(ticketType)
        // Missing autoCoupon, weekLimit or monthLimit values are passed as 0, while maxTrainee
        // goes through unchanged.
        ui.mTicketInfo.text = TicketInfo.getTypeString(context
                , type
                , ticketType
                , item.maxTrainee
                , item.autoCoupon ?: 0
                , item.weekLimit ?: 0
                , item.monthLimit ?: 0)
        ui.mTicketName.text = item.title

        // Null changeLimit or maxCount is likewise sent as 0.
        ui.mTicketCount.text = TicketInfo.getSubInfoString(context
                , type
                , -1
                , item.changeLimit ?: 0
                , 0
                , item.maxCount ?: 0
                , item.period)

    }

}
