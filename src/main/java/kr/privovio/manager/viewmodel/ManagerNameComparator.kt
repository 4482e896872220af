/*
 * Sorts ManagerInfo elements by name, ascending, through compareValues, which puts any null name
 * before non-null ones.
 */
package kr.privovio.manager.viewmodel

import kr.privovio.manager.data.ManagerInfo

class ManagerNameComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as ManagerInfo).name,(o2 as ManagerInfo).name)
    }
}
