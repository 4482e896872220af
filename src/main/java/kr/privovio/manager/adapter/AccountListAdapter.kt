/*
 * Binds one account into an AccountsListUI row, showing studio name, domain and account id, and
 * greys out accounts with no token.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import kr.privovio.manager.R
import kr.privovio.manager.anko.adapter.AccountsListUI
import kr.privovio.manager.data.AccountListInfo
import kr.privovio.manager.data.BaseRecyclerData
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource

class AccountListAdapter(val context: Context) : BaseAdapter(context) {
    override val ui: AnkoComponent<Context> get() {
        return AccountsListUI()
    }

    override fun View.bind(item: BaseRecyclerData, ui: AnkoComponent<*>) {
        // The component comes from the row's tag, where BaseAdapter stored the AccountsListUI
        // instance that built this view, so the cast matches.
        val item2 = ui as AccountsListUI
        val accountInfo = item as AccountListInfo
        item2.mName.text = accountInfo.studioName
        item2.mDomain.text = String.format(this.context.getString(R.string.setting_accounts_domain, accountInfo.studioDomain))

        // A null and an empty account id both fall back to the fixed placeholder text.
        if (accountInfo.accountId.isNullOrEmpty()) {
            item2.mId.textResource = R.string.setting_accounts_id_empty
        } else {
            item2.mId.text = String.format(this.context.getString(R.string.setting_accounts_id, accountInfo.accountId))
        }

        // An empty token draws the name in light grey and shows mState; any other token uses dark
        // grey and hides mState.
        if (accountInfo.token.isEmpty()) {
            item2.mName.textColor = Color.rgb(0xb2, 0xb2, 0xb2)
            item2.mState.visibility = View.VISIBLE
        } else {
            item2.mName.textColor = Color.rgb(0x34, 0x34, 0x34)
            item2.mState.visibility = View.GONE
        }
    }
}
