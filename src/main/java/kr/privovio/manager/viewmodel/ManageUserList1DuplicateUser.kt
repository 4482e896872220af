/*
 * Returns the first remoteUsers entry whose id equals the ticket's member id, or null when none
 * matches.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.data.response.UserTicketV2

class ManageUserList1DuplicateUser(private val remoteUsers: ArrayList<UserTicketInfo>, private val data: UserTicketV2): () -> UserTicketInfo? {
    override fun invoke(): UserTicketInfo? {
        return remoteUsers.find { it.id == data.member.id}
    }
}
