/*
 * Orders ManagerInfo items by ascending name; null items or names sort first.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.ManagerInfo

class RemoveManagerComparator: Comparator<ManagerInfo> {
    override fun compare(o1: ManagerInfo?, o2: ManagerInfo?): Int {
        return compareValues(o1?.name, o2?.name)
    }
}
