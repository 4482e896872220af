/*
 * Lets any RecyclerView adapter compute a DiffUtil diff between two lists and send the resulting
 * insert, remove, move and change notifications to itself.
 */
package kr.privovio.manager.adapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

interface AutoUpdatableAdapter {

    fun <T> RecyclerView.Adapter<*>.autoNotify(old: List<T>, new: List<T>, compare: (T, T) -> Boolean) {
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            // Item identity comes from the caller's compare, while content equality below uses
            // equals.
            override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean = compare(old[oldPos], new[newPos])

            override fun getOldListSize(): Int = old.size

            override fun getNewListSize(): Int = new.size

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = old[oldItemPosition] == new[newItemPosition]
        })
        diff.dispatchUpdatesTo(this)
    }
}
