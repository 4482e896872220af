/*
 * A function object that looks through a list of remote users for the one whose id matches the
 * given ticket's member id.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.data.response.UserTicketV2

class DuplicateUserFinder(private val remoteUsers: ArrayList<UserTicketInfo>, private val data: UserTicketV2) :
    () -> UserTicketInfo? {

    override fun invoke(): UserTicketInfo? {
        // Linear scan that returns the first match, so only the earliest of several equal ids is
        // found; an empty list yields null.
        for (user in remoteUsers) {
            if(user.id == data.member.id) {
                return user
            }
        }
        return null
    }
}
