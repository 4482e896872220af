/*
 * Sorts user ticket entries by name; compareValues ranks a null name below any non-null one.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.UserTicketInfo

class UserTicketInfoNameComparator: Comparator<UserTicketInfo> {
    override fun compare(o1: UserTicketInfo, o2: UserTicketInfo): Int {
        return compareValues(o1.name, o2.name)
    }
}
