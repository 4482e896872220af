/*
 * Orders elements by EventInfo start date, ascending; each element is cast, so a non-EventInfo
 * element throws ClassCastException.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.EventInfo

class EventStartDateComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as EventInfo).startDate,(o2 as EventInfo).startDate)
    }
}
