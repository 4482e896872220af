/*
 * Contract for list items: a stable Long id plus identity and content checks.
 */
package kr.privovio.manager.data

abstract class BaseRecyclerData {
    abstract fun getStableId(): Long
    abstract fun isSameId(compare: BaseRecyclerData): Boolean
    abstract fun isSameContent(compare: BaseRecyclerData): Boolean
}
