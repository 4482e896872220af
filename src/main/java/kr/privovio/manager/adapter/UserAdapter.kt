/*
 * Binds UserTicketInfo members into UserListUI rows: name, phone formatted according to the
 * permission flag, a connection badge, ticket list, photo, join date and an optional grade label.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.view.View
import android.widget.Toast
import kr.privovio.manager.R
import kr.privovio.manager.anko.adapter.UserListUI
import kr.privovio.manager.data.BaseRecyclerData
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent

class UserAdapter(val context: Context, private val permission: Boolean, private val isUseGrade: Boolean) : BaseAdapter(context) {

    override val ui: AnkoComponent<Context>
        get() = UserListUI()

    override fun View.bind(item: BaseRecyclerData, ui: AnkoComponent<*>) {
        val ui = ui as UserListUI
        val item = item as UserTicketInfo

        ui.mName.text = item.name
        ui.mPhone.text = BaseUtil.getPhoneString(item.phone, permission)

        // The badge shows only for users with an accountId; tapping it toasts the email, and does
        // nothing when email is null.
        if (item.accountId == null) ui.mConnect.visibility = View.GONE
        else ui.mConnect.visibility = View.VISIBLE
        ui.mConnect.setOnClickListener {
            item.email?.let {
                Toast.makeText(context, "$it", Toast.LENGTH_SHORT).show()
            }
        }

        ui.setTicketList(context, item.tickets)
        BaseUtil.setProfileImage(context, ui.mPhoto, item.photoUrl)
        // The join date is formatted as yyyy. M. d and placed into the user_joindate_label
        // template.
        ui.mJoinDate.text =
                String.format(context.getString(R.string.user_joindate_label),
                        BaseUtil.getDateFormatString(item.resisterDate, "yyyy. M. d"))

        //회원등급
        if (item.grade != null && isUseGrade) {
            // Reached only when the member has a grade and the constructor enabled grades.
            ui.mGrade.visibility = View.VISIBLE
            ui.mGrade.text = item.grade?.data
        } else {
            ui.mGrade.visibility = View.GONE
        }
    }

}
