/*
 * Orders UserTicketInfo entries by ascending name; each element is cast, so any non-UserTicketInfo
 * element throws ClassCastException.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.UserTicketInfo

class UserTicketNameOrderComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as UserTicketInfo).name,(o2 as UserTicketInfo).name)
    }
}
