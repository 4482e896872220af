/*
 * Shows a studio's notification list paged from BoardViewModel, with pull-to-refresh, load-more on
 * scroll and a channel filter picked from a bottom dialog. onCreate builds the UI object, binds
 * the view model and reads the stored entry time. Once the activity exists, the studio info
 * request sets up the list UI, stamps a new entry time and starts observing notificationList.
 * attachFragment and detachFragment start and stop that observation as the tab is shown or hidden,
 * and every reload goes through loadNotificationData with the channel held in mChannelButton.tag.
 * The observer exists only after initUI, so addObserver does nothing before the studio info
 * arrives.
 */
package kr.privovio.manager.fragment

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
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
import kr.privovio.manager.adapter.NotificationAdapter
import kr.privovio.manager.anko.view.NotificationUI
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.data.NotificationInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.util.setOnClick
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.BoardViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.BottomSelectDialog
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolderFragment

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource

class NotificationFragment : ScrollTabHolderFragment() {

    /**
     * Entry time read from preferences in onCreate; it stays 0 when there are no preferences or no
     * stored value.
     */
    private var mEnterTime = 0L
    /**
     * Created by observeData inside initUI and null until then, so addObserver and detachFragment
     * do nothing before that point.
     */
    private var mObserver: Observer<ArrayList<NotificationInfo>>? = null
    private var mPref: SharedPreferences? = null
    var mAnkoUI: NotificationUI = setAnko(NotificationUI()) as NotificationUI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAnkoUI = setAnko(NotificationUI()) as NotificationUI

        initViewModel()
        val pref = context?.getSharedPreferences(getString(R.string.preference_file_key), Context
                .MODE_PRIVATE)
        mPref = pref
        mEnterTime = mPref?.let {
            it.getLong("pref_entertime_notification_code_key", 0L)
        } ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The list UI needs the studio name, so all setup waits for this request; a null result
        // falls back to the app label.
        mViewModel?.requestStudioInfo(object : BaseViewModel.OnRequestProccesListener {
            override fun onDone(value: Any?) {
                context?.let {
                    initUI(value as String? ?: it.getString(R.string.app_label))
                    initEnterTime()
                    addObserver()
                }
            }
        })
    }

    /**
     * Runs when this tab becomes current: it clears the stored next page before loading, the same
     * reset the channel filter does, then scrolls back to the top.
     */
    override fun attachFragment() {
        initEnterTime()
        addObserver()
        (mViewModel as BoardViewModel).notificationNextPage = null
        loadNotificationData(false)
        mAnkoUI.mList.smoothScrollToPosition(0)
    }

    /**
     * Stops list updates while the tab is hidden; attachFragment registers the observer again.
     */
    override fun detachFragment() {
        mViewModel?.let { viewModel ->
            mObserver?.let {
                (viewModel as BoardViewModel).notificationList.removeObserver(it)
            }
        }
    }

    /**
     * Scopes the BoardViewModel to this fragment and registers it as a lifecycle observer so it
     * receives this fragment's lifecycle events.
     */
    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this))
                .get(BoardViewModel::class.java)
        mViewModel?.let {
            lifecycle.addObserver(it)
        }
    }

    private fun initUI(studioName: String) {
        // Opening the list resets the stored notification count to 0.
        mPref?.edit()?.putInt("pref_notification_count_code_key", 0)?.apply()
        mAnkoUI.mListLayout.setOnRefreshListener {
            loadNotificationData(true)
        }
        with(mAnkoUI.mList) {
            val mContext = this@NotificationFragment.context
            // No adapter is set when the fragment has no context.
            adapter = if (mContext == null) {
                null
            } else {
                NotificationAdapter(mContext, studioName).apply {
                    setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                        // Hides the bottom navigation, turns off its translation behavior and
                        // stacks the detail fragment on the parent's fragment manager, passing the
                        // studio name from the view model or else the app label.
                        override fun onItemClickListener(data: Any) {
                            (data as NotificationInfo).also {
                                (activity as MainActivity).hideBottomNavigation(true)
                                (activity as MainActivity).setBehaviorTranslationEnabled(false)
                                addFragment(parentFragment?.fragmentManager, R.id
                                        .activity_framelayout_content, NotificationDetailFragment
                                        .newInstance(it, mViewModel?.studioInfo?.value?.name
                                        ?: mContext.getString(R.string.app_label)),
                                        NotificationDetailFragment::class.java.name)
                            }
                        }
                    })
                }
            }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Index of the last item: with 20 items this is 19, so the next page is
                    // requested once row 19 is fully visible.
                    val totalItemCount = (mAnkoUI.mList.layoutManager as? LinearLayoutManager)
                            ?.itemCount?.minus(1) ?: 0

                    if ((mAnkoUI.mList.layoutManager as LinearLayoutManager)
                                    .findLastCompletelyVisibleItemPosition() >= totalItemCount) {
                        (mViewModel as BoardViewModel).let { viewModel ->
                            viewModel.notificationList.value?.let {
                                // With an empty list both the last index and the visible position
                                // are -1, so the comparison above passes and this check is what
                                // prevents a load; a null next page also stops further loads.
                                if (it.isNotEmpty()) {
                                    if (viewModel.notificationNextPage != null) {
                                        loadNotificationData(false)
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
        mAnkoUI.mChannelButton.setOnClick {
            context?.let {
                // labels and data are parallel lists: the label at an index names the channel key
                // at the same index, and index 0 pairs with null for all channels.
                val labels = listOf(R.string.label_notification_all, R.string
                        .label_notification_ledture, R.string
                        .label_notification_booking, R.string
                        .label_notification_ticket, R.string
                        .label_notification_class, R.string
                        .label_notification_counsel, R.string
                        .label_notification_board, R.string
                        .label_notification_checkin)
                val data = listOf(null, "lecture",
                        "booking", "ticket",
                        "course", "counsel",
                        "board", "enter")
                // The current tag picks the preselected row; a null tag matches index 0.
                BottomSelectDialog(it, null, labels, data.indexOf(mAnkoUI.mChannelButton.tag),
                        object : BottomSelectDialog.OnSelectListener {
                            override fun onSelect(dialog: Dialog, selectIndex: Int) {
                                var color = Color.rgb(100, 174, 255)
                                var icon = R.drawable.button_background_blue_thin
                                // Index 0 (all) is shown grey; any specific channel is shown blue.
                                if (selectIndex == 0) {
                                    color = Color.rgb(138, 138, 138)
                                    icon = R.drawable.button_background_grey_thin
                                }
                                // The tag is the filter that loadNotificationData sends, so it
                                // must be set before the reload below.
                                mAnkoUI.mChannelButton.tag = data[selectIndex]
                                mAnkoUI.mChannelButton.backgroundResource = icon
                                mAnkoUI.mChannel.textResource = labels[selectIndex]
                                mAnkoUI.mChannel.textColor = color
                                mAnkoUI.mChannelImage.setColorFilter(color)
                                (mViewModel as BoardViewModel).let {
                                    it.notificationNextPage = null
                                    loadNotificationData(false)
                                }
                                // Closes the dialog after the selection has been applied.
                                dialog.onBackPressed()
                            }
                        }).show()
            }
        }
        // Must run before addObserver, which only registers an observer that already exists.
        observeData()
    }

    private fun observeData() {
        // Every emission stops the refresh spinner; a non-null list replaces the adapter items and
        // switches between the list and the empty-state layout.
        mObserver = Observer {
            mAnkoUI.mListLayout.isRefreshing = false
            it?.apply {
                (mAnkoUI.mList.adapter as NotificationAdapter).updateListItems(this)
                mAnkoUI.setListUI(this.isEmpty())
            }
        }
    }

    private fun addObserver() {
        // Each time observation starts, the entry time is stamped again.
        initEnterTime()
        mObserver?.let {
            (mViewModel as BoardViewModel).notificationList.observe(this, it)
        }
    }

    /**
     * isPull is true only for the swipe refresh; first-page loads, scroll paging and filter
     * changes pass false. The channel comes from the button tag, which is null for the all row.
     */
    internal fun loadNotificationData(isPull: Boolean) {
        (mViewModel as BoardViewModel).loadNotificationList(activity, isPull, mAnkoUI.mChannelButton
                .tag as String?)
    }

    private fun initEnterTime() {
        // Stores the current server time, not the device clock, as the entry time.
        mPref?.edit()?.putLong("pref_entertime_notification_code_key", BaseUtil.getServerTime(context)
                .time)?.apply()
    }

    companion object {
        private val ARG_POSITION = "position"

        /**
         * Puts the tab position into the arguments bundle under ARG_POSITION.
         */
        fun newInstance(position: Int): NotificationFragment {
            val args = Bundle()
            args.putInt(ARG_POSITION, position)
            val f = NotificationFragment()
            f.arguments = args
            return f
        }
    }

    /**
     * No parallax adjustment is done here, and onScroll likewise reports 0.
     */
    override fun adjustScroll(scrollHeight: Int) {

    }

    override fun onScroll(view: View, pagePosition: Int) = 0f
}
