/*
 * Binds a list of ManagerInfo items into ManagerListUI rows, showing each manager's name and
 * profile photo through BaseUtil.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.view.View
import kr.privovio.manager.anko.adapter.ManagerListUI
import kr.privovio.manager.data.BaseRecyclerData
import kr.privovio.manager.data.ManagerInfo
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent

class ManagerAdapter(val context: Context) : BaseAdapter(context) {

    override val ui: AnkoComponent<Context>
        get() = ManagerListUI()

    /**
     * Every item given here must be a ManagerInfo and ui a ManagerListUI, or the casts throw
     * ClassCastException.
     */
    override fun View.bind(item: BaseRecyclerData, ui: AnkoComponent<*>) {
        val ui = ui as ManagerListUI
        val item = item as ManagerInfo

        ui.mName.text = item.name
        BaseUtil.setProfileImage(context, ui.mPhoto, item.photoUrl)

    }

}
