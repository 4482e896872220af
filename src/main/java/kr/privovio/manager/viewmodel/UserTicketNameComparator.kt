/*
 * Sorts UserTicketInfo elements by the natural ordering of their names, ascending, with any null
 * name first.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.UserTicketInfo

class UserTicketNameComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as UserTicketInfo).name,(o2 as UserTicketInfo).name)
    }
}
