package kr.privovio.manager.adapter

import androidx.recyclerview.widget.DiffUtil

import kr.privovio.manager.data.BaseRecyclerData

/**
 * Items are matched by the data's own identity check and compared by its content check.
 */
class BaseDiffCallback(private val oldList: List<BaseRecyclerData>, private val newList: List<BaseRecyclerData>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList[oldItemPosition].isSameId(newList[newItemPosition])

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList[oldItemPosition].isSameContent(newList[newItemPosition])
}
