/*
 * Orders SimpleInfo items by ascending id; null items or ids sort first.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.SimpleInfo

class AddRoomComparator: Comparator<SimpleInfo> {
    override fun compare(o1: SimpleInfo?, o2: SimpleInfo?): Int {
        return compareValues(o1?.id, o2?.id)
    }
}
