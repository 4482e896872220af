/*
 * Holds the row list shared by list adapters whose subclasses supply an Anko row layout through ui
 * and fill it in bind. Each created row keeps its component in the view tag, so onBindViewHolder
 * can pass that same component back to bind. Clicks hand the row's item to an optional listener,
 * and updateListItems replaces the list with diffed notifications.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kr.privovio.manager.data.BaseRecyclerData
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

abstract class BaseAdapter(val ctx: Context) : RecyclerView.Adapter<BaseAdapter.BaseHolder>() {
    private val items = mutableListOf<BaseRecyclerData>()
    private lateinit var itemClickListener: OnItemClickListener

    abstract val ui: AnkoComponent<Context>

    init {
        // This is set in init, before any observer is attached, and the ids come from each item's
        // getStableId.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val ui = this.ui
        val holder = BaseHolder(ui.createView(AnkoContext.create(ctx)))
        holder.itemView.tag = ui
        holder.itemView.setOnClickListener({ v ->
            // Block repeated taps for a short while
            holder.itemView.isClickable = false
            holder.itemView.postDelayed({
                holder.itemView.isClickable = true
            }, 500)
            // NO_POSITION means the holder is no longer tied to a row, so the click is dropped.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                // Until setOnItemClickListener is called, clicks are ignored rather than throwing.
                if (::itemClickListener.isInitialized)
                    itemClickListener.onItemClickListener(items[pos])
            }
        })
        return holder
    }

    override fun getItemId(position: Int): Long {
        return items[position].getStableId()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        holder.itemView.bind(items[position], holder.itemView.tag as AnkoComponent<*>)
    }

    protected open fun View.bind(item: BaseRecyclerData, ui: AnkoComponent<*>) {}

    fun getItemIndex(item: BaseRecyclerData): Int = items.indexOf(item)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun updateListItems(newList: List<BaseRecyclerData>) {
        // The diff is taken against the old contents before they are replaced, and it is
        // dispatched only after items holds the new list.
        val diffResult = DiffUtil.calculateDiff(BaseDiffCallback(items, newList))
        items.clear()
        items.addAll(newList)
        diffResult.dispatchUpdatesTo(this)
    }

    open class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnItemClickListener {
        fun onItemClickListener(data: Any)
    }
}
