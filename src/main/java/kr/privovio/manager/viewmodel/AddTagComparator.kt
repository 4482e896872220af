/*
 * Orders SimpleInfo items by ascending data; null items or data values sort first.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.SimpleInfo

class AddTagComparator: Comparator<SimpleInfo> {
    override fun compare(o1: SimpleInfo?, o2: SimpleInfo?): Int {
        return compareValues(o1?.data, o2?.data)
    }
}
