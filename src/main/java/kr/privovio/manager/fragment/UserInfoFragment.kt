/*
 * Shows one pager tab listing a user's tickets and reservations held in a UserViewModel.
 * newInstance stores the tab position in the arguments, and onCreate reads it back and builds the
 * view model. onActivityCreated creates the two observers. attachFragment then registers them and
 * requests data, and detachFragment unregisters them. attachFragment therefore has to run after
 * onActivityCreated, or the lateinit observers are not yet set.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import kr.privovio.manager.anko.view.UserInfoUI
import kr.privovio.manager.data.HistoryInfo
import kr.privovio.manager.data.TicketInfo
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolderFragment

class UserInfoFragment : ScrollTabHolderFragment() {
    companion object {
        var ARG_POSITION = "position"

        /**
         * The position goes into fragment arguments so that Android restores it when it recreates
         * the fragment.
         */
        fun newInstance(position: Int): UserInfoFragment {
            val b = Bundle()
            b.putInt(ARG_POSITION, position)
            val fragment = UserInfoFragment()
            fragment.arguments = b
            return fragment
        }
    }

    private var mPosition: Int = 0
    private lateinit var mReservationObserver: Observer<ArrayList<HistoryInfo>>
    private lateinit var mTicketObserver: Observer<ArrayList<TicketInfo>>
    private val mAnkoUI = setAnko(UserInfoUI()) as UserInfoUI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This throws when the fragment was built without arguments, so instances should come from
        // newInstance.
        mPosition = arguments!!.getInt(ARG_POSITION)
        initViewModel()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns the view held by the base class after setAnko, instead of inflating a layout.
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeData()
    }

    override fun attachFragment() {
        addObserver()
        loadInfoData()
    }

    override fun detachFragment() {
        // Removes the same observer instances that addObserver registered, so the lists stop
        // updating while the tab is detached.
        mViewModel?.let {
            (mViewModel as UserViewModel).selectUserTickets.removeObserver(mTicketObserver)
            (mViewModel as UserViewModel).selectUserReservations.removeObserver(mReservationObserver)
        }
    }

    override fun adjustScroll(scrollHeight: Int) { }

    override fun onScroll(view: View, pagePosition: Int): Float { return 0f }

    private fun initViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so each tab instance
        // gets its own UserViewModel.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(UserViewModel::class.java)
        mViewModel?.let { lifecycle.addObserver(it as LifecycleObserver) }
    }

    // Observers are created here and only registered once the tab is attached
    private fun observeData() {
        mTicketObserver = Observer { mAnkoUI.setTicketList(context, it) }

        mReservationObserver = Observer {
            mAnkoUI.setReservationList(context, it, object : UserInfoUI.OnItemClickListener {
                override fun onItemClick(reservationInfo: HistoryInfo) { }
            })
        }
    }

    /**
     * LiveData ignores a repeat observe with the same observer and owner, so attaching twice does
     * not duplicate updates.
     */
    private fun addObserver() {
        (mViewModel as UserViewModel).selectUserTickets.observe(this, mTicketObserver)
        (mViewModel as UserViewModel).selectUserReservations.observe(this, mReservationObserver)
    }

    /**
     * Results do not come back here; they arrive through the LiveData observers and update the UI
     * lists.
     */
    private fun loadInfoData() {
        (mViewModel as UserViewModel).requestUserTickets(activity)
        (mViewModel as UserViewModel).requestReservation(activity)
    }
}
