/*
 * Sorts SimpleInfo items by data ascending, placing null items or null data first.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.SimpleInfo

class RemoveTagComparator: Comparator<SimpleInfo> {
    override fun compare(o1: SimpleInfo?, o2: SimpleInfo?): Int {
        return compareValues(o1?.data, o2?.data)
    }
}
