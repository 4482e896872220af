/*
 * Reports whether selectUsers holds an entry whose ticketId equals the given ticket's id.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.data.response.UserTicketV2

class ManageUserList2IsContainUser(private val selectUsers: ArrayList<UserTicketInfo>, private val data: UserTicketV2): () -> Boolean {
    override fun invoke(): Boolean {
        val selectUserIndex = selectUsers.indexOfFirst {
            it.ticketId == data.id
        }

        // indexOfFirst yields -1 when nothing matches, including when the list is empty.
        return selectUserIndex != -1
    }
}
