/*
 * Orders elements by SimpleInfo id, ascending; each element is cast, so other types throw
 * ClassCastException.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.SimpleInfo

class SimpleIdComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as SimpleInfo).id,(o2 as SimpleInfo).id)
    }
}
