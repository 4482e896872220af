/*
 * When a request finishes, marks the user data as modified, asks the UserViewModel to reload the
 * user's tickets, and then leaves with one back press.
 */
package kr.privovio.manager.fragment

import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.UserViewModel

class TicketDoneOneBackListener(private val fragment: TicketFragment) : BaseViewModel.OnRequestProccesListener {
    override fun onDone(value: Any?) {
        (fragment.mViewModel as UserViewModel).modifyFlag.postValue(true)
        (fragment.mViewModel as UserViewModel).requestUserTickets(fragment.activity)

        fragment.activity?.onBackPressed()
    }
}
