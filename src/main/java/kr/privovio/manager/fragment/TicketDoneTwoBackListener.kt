/*
 * Runs the same completion steps as the single-back listener, but presses back twice, so two
 * screens are popped. Both presses are skipped when no activity is attached.
 */
package kr.privovio.manager.fragment

import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.UserViewModel

class TicketDoneTwoBackListener(private val fragment: TicketFragment) : BaseViewModel.OnRequestProccesListener {
    override fun onDone(value: Any?) {
        (fragment.mViewModel as UserViewModel).modifyFlag.postValue(true)
        (fragment.mViewModel as UserViewModel).requestUserTickets(fragment.activity)

        fragment.activity?.onBackPressed()
        fragment.activity?.onBackPressed()
    }
}
