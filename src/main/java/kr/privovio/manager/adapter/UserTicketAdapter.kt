/*
 * Fills recycler rows with user ticket data through the ui and bind hooks of BaseAdapter: name,
 * ticket list and profile photo.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.view.View
import kr.privovio.manager.anko.adapter.UserTicketListUI
import kr.privovio.manager.data.BaseRecyclerData
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent

class UserTicketAdapter(val context: Context) : BaseAdapter(context) {
    /**
     * The getter builds a new UserTicketListUI on each access.
     */
    override val ui: AnkoComponent<Context> get() {
        return UserTicketListUI()
    }

    /**
     * The casts assume every item is a UserTicketInfo and that ui was made by this adapter's ui
     * getter.
     */
    override fun View.bind(item: BaseRecyclerData, ui: AnkoComponent<*>) {
        val userTicketListUI = ui as UserTicketListUI
        val user = item as UserTicketInfo

        with(userTicketListUI) {
            mName.text = user.name
            // 이용권 목록 설정
            setTicketList(this@bind.context, user.tickets)

            // This uses the row view's context, not the adapter's context field.
            BaseUtil.setProfileImage(this@bind.context, mPhoto, user.photoUrl)
        }
    }
}
