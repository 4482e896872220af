/*
 * Ranks SimpleInfo elements by ascending id; equal ids return zero, so a stable sort keeps their
 * original order.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.SimpleInfo

class SimpleIdRankComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as SimpleInfo).id,(o2 as SimpleInfo).id)
    }
}
