/*
 * Applies the staff picked in the manager selector to the ticket screen. The picks become both the
 * fragment's mManagerInfos and the shared ticket's staffs. Each name is formatted with a label
 * string and the results are joined with ", ", so picks A and B show as label(A), label(B).
 */
package kr.privovio.manager.fragment

import kr.privovio.manager.R
import kr.privovio.manager.data.ManagerInfo

class TicketStaffSelectListener(private val fragment: TicketFragment) : LectureManagerFragment.OnSelectListener {
    override fun onSelectListener(data: ArrayList<ManagerInfo>) {
        var content = ""

        if (data.size > 0) {
            data.forEachIndexed { i, managerInfo ->
                if (i > 0) {
                    content += ", "
                }
                content += String.format(fragment.getString(R.string.user_detail_history_staff_label), managerInfo.name)
            }

            fragment.mManagerInfos = data
            TicketFragment.mTicket.staffs = data
            fragment.mAnkoUI.mManager.text = content
        } else {
            fragment.mManagerInfos = arrayListOf()
            TicketFragment.mTicket.staffs = arrayListOf()
            fragment.mAnkoUI.mManager.text = ""
        }
    }
}
