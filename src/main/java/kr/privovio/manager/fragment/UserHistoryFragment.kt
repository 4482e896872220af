/*
 * Shows one user's history entries as a paged list with filters for sort order, status and ticket,
 * and lets an entry be cancelled. The current filters live in the tags of the three filter
 * buttons: each dialog selection writes a tag and calls loadHistoryData, which reads all three
 * tags and asks UserViewModel for data. Results come back through selectUserHistorys to mObserver,
 * which fills HistoryAdapter, while historySummary rebuilds the status labels. mObserver is built
 * in onActivityCreated through initUI, so attachFragment, which registers it, must run after that,
 * and detachFragment removes the observers again. mIsInit decides whether a load restarts from the
 * first page and scrolls to the top.
 */
package kr.privovio.manager.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kr.privovio.manager.R
import kr.privovio.manager.adapter.BaseAdapter
import kr.privovio.manager.adapter.HistoryAdapter
import kr.privovio.manager.anko.view.UserHistoryUI
import kr.privovio.manager.data.HistoryInfo
import kr.privovio.manager.data.TicketInfo
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.data.response.HistorySummary
import kr.privovio.manager.util.setOnClick
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.BottomSelectDialog
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolderFragment

import org.jetbrains.anko.alert

class UserHistoryFragment : ScrollTabHolderFragment() {
    /**
     * Registered on selectUserHistorys in attachFragment and removed in detachFragment; it is
     * lateinit and assigned only in observeData, so using it before initUI runs throws.
     */
    private lateinit var mObserver: Observer<ArrayList<HistoryInfo>>

    private var mPosition: Int = 0
    internal val mAnkoUI = setAnko(UserHistoryUI()) as UserHistoryUI

    /**
     * Status labels with counts, rebuilt on every non-null historySummary; index i labels
     * optionType[i], so both lists must keep the same six-entry order.
     */
    internal val filterOptions = arrayListOf<String>()
    /**
     * When true, the next load clears nextPage to start from the first page, and the result
     * scrolls the list to the top; pagination and post-cancel reloads set it false to keep the
     * paging position.
     */
    internal var mIsInit = true

    companion object {
        var ARG_POSITION = "position"

        fun newInstance(position: Int): UserHistoryFragment {
            val bundle = Bundle()
            bundle.putInt(ARG_POSITION, position)

            val fragment = UserHistoryFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without arguments, so create it through newInstance.
        mPosition = arguments!!.getInt(UserHistoryFragment.ARG_POSITION)

        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    override fun adjustScroll(scrollHeight: Int) {}

    override fun attachFragment() {
        addObserver()

        // Resets the order and status filters to their starting values and requests the first
        // page; the ticket tag keeps whatever value it had.
        mAnkoUI.mFilterOrderButton.tag = "desc"
        mAnkoUI.mFilterStatusButton.tag = "booked"
        mIsInit = true
        loadHistoryData(false)
    }

    override fun detachFragment() {
        // Posting null clears the summary, which the summary observer skips through its null
        // check.
        mViewModel?.let { vm ->
            (vm as UserViewModel).selectUserHistorys.removeObserver(mObserver)
            (vm as UserViewModel).historySummary.removeObservers(this)
            (vm as UserViewModel).historySummary.postValue(null)
            (vm as UserViewModel).selectUserAllTickets.removeObservers(this)
        }
    }

    private fun initViewModel() {
        // Scoped to this fragment, and added as a lifecycle observer so the view model receives
        // this fragment's lifecycle events.
        mViewModel = ViewModelProviders.of(this,
            ViewModelFactory(this))
            .get(UserViewModel::class.java)
        mViewModel?.let { vm ->
            lifecycle.addObserver(vm)
        }
    }

    private fun initUI() {
        mAnkoUI.mFilterOrderButton.setOnClick {
            val items = listOf(R.string.user_history_filter_order_desc, R.string.user_history_filter_order_asc)
            // keys[i] is the tag stored for items[i]; the index of the current tag marks the
            // preselected row.
            val keys = listOf("desc", "asc")

            context?.let { ctx ->
                BottomSelectDialog(ctx, null, items, keys.indexOf(mAnkoUI.mFilterOrderButton.tag), object : BottomSelectDialog.OnSelectListener {
                    override fun onSelect(dialog: Dialog, selectIndex: Int) {
                        // The flag is true only for index 0, desc, the same order attachFragment
                        // sets.
                        mAnkoUI.setFilterButton(context, mAnkoUI.mFilterOrderButton, keys[selectIndex], items[selectIndex], selectIndex == 0)
                        mIsInit = true
                        loadHistoryData(false)
                        dialog.onBackPressed()
                    }
                }).show()
            }
        }
        mAnkoUI.mFilterStatusButton.setOnClick {
            context?.let { ctx ->
                BottomSelectDialog(ctx, null, filterOptions, optionType.indexOf(mAnkoUI.mFilterStatusButton.tag), object : BottomSelectDialog.OnSelectListener {
                    override fun onSelect(dialog: Dialog, selectIndex: Int) {
                        // The flag is true for index 1, booked, which is the status attachFragment
                        // sets; index 0 stores a null tag, meaning no status filter.
                        mAnkoUI.setFilterButton(context, mAnkoUI.mFilterStatusButton, optionType[selectIndex], filterOptions[selectIndex], selectIndex == 1)
                        mIsInit = true
                        loadHistoryData(false)
                        dialog.onBackPressed()
                    }
                }).show()
            }
        }
        mAnkoUI.mFilterTicketButton.setOnClick {
            // First entry (null) means "all tickets"; active, unexpired tickets are listed before the rest
            val columns = arrayListOf<TicketInfo?>()
            columns.add(null)
            // Falls back to an empty list when no tickets are loaded, leaving only the all entry.
            val ticketInfos = (mViewModel as UserViewModel).selectUserAllTickets.value ?: arrayListOf()

            val defaultTicketInfos = ArrayList<TicketInfo>()
            ticketInfos.forEach { FilterData ->
                if (FilterData.isActive && FilterData.isExpire == false) {
                    columns.add(FilterData)
                } else {
                    defaultTicketInfos.add(FilterData)
                }
            }
            columns.addAll(defaultTicketInfos)

            context?.let { ctx ->
                BottomSelectDialog(ctx, null, columns, columns.indexOf(mAnkoUI.mFilterTicketButton.tag), object : BottomSelectDialog.OnSelectListener {
                    override fun onSelect(dialog: Dialog, selectIndex: Int) {
                        // Stores the TicketInfo itself as the tag; loadHistoryData later reads its
                        // id, and the null entry means no ticket filter.
                        mAnkoUI.setFilterButton(context, mAnkoUI.mFilterTicketButton, columns[selectIndex], columns[selectIndex]?.title, selectIndex == 0)
                        mIsInit = true
                        loadHistoryData(false)
                        dialog.onBackPressed()
                    }
                }).show()
            }
        }

        mAnkoUI.mListLayout.setOnRefreshListener {
            mIsInit = true
            // isPull true tells requestHistory this is a pull-to-refresh; mObserver stops the
            // spinner on the next emission.
            loadHistoryData(true)
        }

        mAnkoUI.mList.adapter = context?.let { ctx ->
            val adapter = HistoryAdapter(ctx, mViewModel?.accountInfo?.value)
            adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                override fun onItemClickListener(data: Any) {

                }
            })
            adapter.setOnMenuClickListener(object : HistoryAdapter.OnMenuClickListener {
                override fun onCancelClick(data: HistoryInfo, statusString: String) {
                    adapter.context.alert {
                        // A no-show entry gets a different alert text; both texts insert
                        // statusString into the message.
                        message = if (data.status == UserTicketInfo.Status.Noshow) {
                            String.format(getString(R.string.popup_cancel_alert2), statusString)
                        } else {
                            String.format(getString(R.string.popup_cancel_alert1), statusString)
                        }
                        positiveButton(android.R.string.ok, {
                            (mViewModel as UserViewModel).requestCancelLecture(activity, data.id, data.ticketId, data.lectureId, object : BaseViewModel.OnRequestProccesListener {
                                override fun onDone(value: Any?) {
                                    // Reloads without clearing nextPage and without scrolling back
                                    // to the top.
                                    mIsInit = false
                                    loadHistoryData(false)
                                }
                            })
                        })
                        negativeButton(android.R.string.cancel, {
                            it.dismiss()
                        })
                    }.show()
                }
            })
            adapter
        }

        mAnkoUI.mList.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Load the next page once the last item is fully visible
                val lastItemPosition = (mAnkoUI.mList.layoutManager?.itemCount ?: 0) - 1
                val lastVisibleItemPosition = (mAnkoUI.mList.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                // Example: 20 items with item 19 fully visible triggers a load; with no items both
                // positions are -1, but the empty-list check stops the request.
                if (lastVisibleItemPosition >= lastItemPosition) {
                    (mViewModel as UserViewModel).selectUserHistorys.value?.let { list ->
                        if (!list.isEmpty() && (mViewModel as UserViewModel).nextPage != null) {
                            // Keeps nextPage so requestHistory fetches the following page; loading
                            // stops once nextPage is null.
                            mIsInit = false
                            loadHistoryData(false)
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The header is flat while the list is at its top and raised by dipToPixel(5) once
                // it has scrolled.
                if (!mAnkoUI.mList.canScrollVertically(-1)) {
                    mAnkoUI.mHeader.elevation = dipToPixel(0).toFloat()
                } else {
                    mAnkoUI.mHeader.elevation = dipToPixel(5).toFloat()
                }
            }
        })

        observeData()
    }

    private fun observeData() {
        mObserver = Observer<ArrayList<HistoryInfo>> { t ->
            mAnkoUI.mListLayout.isRefreshing = false

            t?.let { infos ->
                val adapter = mAnkoUI.mList.adapter
                (adapter as HistoryAdapter).updateListItems(infos)

                mAnkoUI.setListEmptyUI(infos.isEmpty())

                // Only loads flagged as fresh return the list to the first item, after a 500 ms
                // delay.
                if (mIsInit) {
                    mAnkoUI.mList.postDelayed({
                        mAnkoUI.mList.smoothScrollToPosition(0)
                    }, 500)
                }
            }
        }

        (mViewModel as UserViewModel).historySummary.observe(this.viewLifecycleOwner, Observer<HistorySummary> { t ->
            t?.let { summary ->
                filterOptions.clear()

                filterOptions.add(String.format(getString(R.string.user_detail_history_all_label), summary.total_count))
                // Reservations count booked plus waiting entries, with null counts taken as 0: 3
                // booked and 2 waiting give 5.
                filterOptions.add(String.format(getString(R.string.user_detail_history_reservation_label), (summary.booked_count ?: 0) + (summary.booking_waiting_count ?: 0)))
                filterOptions.add(String.format(getString(R.string.user_detail_history_attendance_label), summary.attendance_count))
                filterOptions.add(String.format(getString(R.string.user_detail_history_absence_label), summary.absence_count))
                filterOptions.add(String.format(getString(R.string.user_detail_history_noshow_label), summary.noshow_count))
                filterOptions.add(String.format(getString(R.string.user_detail_history_cancel_label), summary.cancel_count))

                // Re-labels the status button with its new count while keeping the current status
                // selection.
                val selectIndex = optionType.indexOf(mAnkoUI.mFilterStatusButton.tag)
                mAnkoUI.setFilterButton(context, mAnkoUI.mFilterStatusButton, optionType[selectIndex], filterOptions[selectIndex], selectIndex == 1)
            }
        })
    }

    /**
     * Status tags by dialog index; null at index 0 requests all statuses.
     */
    internal val optionType = listOf(null, "booked", "attendance", "absence", "noshow", "cancel")

    /**
     * Observes with the fragment as owner, and detachFragment removes this exact observer.
     */
    private fun addObserver() {
        (mViewModel as UserViewModel).selectUserHistorys.observe(this, mObserver)
    }

    /**
     * Builds the request from the button tags: the status string or null, the selected ticket's id
     * or null, and the order key.
     */
    fun loadHistoryData(isPull: Boolean) {
        if (mIsInit) {
            (mViewModel as UserViewModel).nextPage = null
        }

        (mViewModel as UserViewModel).requestHistory(activity, mAnkoUI.mFilterStatusButton.tag as String?, (mAnkoUI.mFilterTicketButton.tag as TicketInfo?)?.id, mAnkoUI.mFilterOrderButton.tag as String?, isPull)
    }

    /**
     * Returns 0 for every scroll, and adjustScroll above is likewise empty.
     */
    override fun onScroll(view: View, pagePosition: Int): Float {
        return 0.0f
    }
}
