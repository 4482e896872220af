/*
 * Binds SimpleInfo items into SimpleListUI rows exactly as SimpleAdapter does, writing each item's
 * data into the name view.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.view.View
import kr.privovio.manager.anko.adapter.SimpleListUI
import kr.privovio.manager.data.BaseRecyclerData
import kr.privovio.manager.data.SimpleInfo
import org.jetbrains.anko.AnkoComponent

class TagAdapter(val context: Context) : BaseAdapter(context) {

    override val ui: AnkoComponent<Context>
        get() = SimpleListUI()

    /**
     * Non-SimpleInfo items make the cast throw ClassCastException.
     */
    override fun View.bind(item: BaseRecyclerData, uiComponent: AnkoComponent<*>) {
        val ui = uiComponent as SimpleListUI
        val item = item as SimpleInfo

        ui.mName.text = item.data

    }

}
