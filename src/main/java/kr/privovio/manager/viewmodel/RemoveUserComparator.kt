/*
 * Orders UserTicketInfo items by ascending name; null items or names sort first.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.UserTicketInfo

class RemoveUserComparator: Comparator<UserTicketInfo> {
    override fun compare(o1: UserTicketInfo?, o2: UserTicketInfo?): Int {
        return compareValues(o1?.name, o2?.name)
    }
}
