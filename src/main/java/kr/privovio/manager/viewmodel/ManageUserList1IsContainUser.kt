/*
 * Reports whether selectUsers holds the given ticket, matching each ticketId to the ticket's id,
 * not its member id.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.data.response.UserTicketV2

class ManageUserList1IsContainUser(private val selectUsers: ArrayList<UserTicketInfo>, private val data: UserTicketV2): () -> Boolean {
    override fun invoke(): Boolean {
        return selectUsers.any { it.ticketId == data.id }
    }
}
