/*
 * Compares two SimpleInfo items by id through compareValues, which gives ascending order with
 * nulls first.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.SimpleInfo

class SimpleIdOrderComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as SimpleInfo).id,(o2 as SimpleInfo).id)
    }
}
