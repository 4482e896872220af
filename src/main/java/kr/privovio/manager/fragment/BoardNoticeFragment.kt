/*
 * Shows a searchable, paged list of notice board posts inside a parallax tab, and opens a detail
 * screen when a post is tapped. A BoardViewModel scoped to this fragment holds the list in
 * LiveData, the next-page marker and the selected post. The fragment asks it to load pages and
 * renders each list it publishes. The calls run in order: onCreate builds the view model, and
 * onActivityCreated wires the views and creates the observer. The host's attachFragment and
 * detachFragment start and stop observing as the tab is shown or hidden.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kr.privovio.manager.R
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.adapter.BaseAdapter
import kr.privovio.manager.adapter.BoardAdapter
import kr.privovio.manager.anko.view.BoardContentUI
import kr.privovio.manager.data.BoardInfo
import kr.privovio.manager.viewmodel.BoardViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolderFragment
import org.jetbrains.anko.setTextResource

class BoardNoticeFragment : ScrollTabHolderFragment() {
    private val mAnkoUI = this.setAnko(BoardContentUI()) as BoardContentUI

    private lateinit var mObserver: Observer<ArrayList<BoardInfo>>

    private var mPosition: Int = 0

    companion object {
        /**
         * Key under which newInstance stores the tab position, read back in onCreate.
         */
        var ARG_POSITION = "position"

        fun newInstance(position: Int): BoardNoticeFragment {
            return BoardNoticeFragment().apply {
                val bundle = Bundle()
                bundle.putInt(ARG_POSITION, position)
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fails if the fragment was created without newInstance, since arguments are then null.
        mPosition = arguments!!.getInt(ARG_POSITION)
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = mView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initUI must run first because it creates mObserver, which addObserver needs.
        initUI()
        addObserver()
    }

    override fun attachFragment() {
        // Registered again on each show because detachFragment removes it; LiveData ignores a
        // repeat registration with the same owner.
        addObserver()
        (mViewModel as BoardViewModel).noticeNextPage = null
        // With noticeNextPage cleared just above, this loads the first page again each time the
        // tab is shown.
        loadList(false)
        // The visit is recorded after the load has read the last one, so newer posts are marked.
        context?.let { (mViewModel as BoardViewModel).initEnterTime(it, "pref_entertime_board_notice_code_key", true) }
        mAnkoUI.mList.smoothScrollToPosition(0)
    }

    override fun detachFragment() {
        // Stops list updates from reaching the view while the tab is hidden.
        if (mViewModel != null) {
            (mViewModel as BoardViewModel).noticeList.removeObserver(mObserver)
        }
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(BoardViewModel::class.java)

        if (mViewModel != null) {
            // Lets the view model receive this fragment's lifecycle events.
            lifecycle.addObserver(mViewModel!!)
        }
    }

    private fun initUI() {
        mAnkoUI.mListEmpty.setTextResource(R.string.board_notice_list_empty_label)

        mAnkoUI.mList.apply {
            adapter = BoardAdapter(requireContext()).apply {
                setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                    override fun onItemClickListener(data: Any) {
                        (mViewModel as BoardViewModel).selectBoard.run {
                            // The tapped post is stored in selectBoard before the detail screen is
                            // added, and the bottom navigation is hidden while that screen shows.
                            value = (data as BoardInfo)
                            (activity as MainActivity).hideBottomNavigation(true)
                            (activity as MainActivity).setBehaviorTranslationEnabled(false)

                            // Added through the parent fragment's manager into the activity's
                            // content frame.
                            addFragment(parentFragment?.fragmentManager, R.id.activity_framelayout_content,
                                BoardDetailFragment.newInstance(), BoardDetailFragment::class.java.name)
                        }
                    }
                })
            }
        }

        mAnkoUI.mListLayout.setOnRefreshListener {
            // Pull-to-refresh reloads with isPull set to true; the spinner is cleared when the
            // observer next receives a list.
            loadList(true)
        }

        mAnkoUI.mList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // This is the index of the last item. With 20 items it is 19, so the next page
                // loads once findLastCompletelyVisibleItemPosition reports 19. With no items both
                // values are -1, so the test passes, but the isNotEmpty check below stops the
                // load.
                val isTotalItemCount = (mAnkoUI.mList.layoutManager?.itemCount ?: 0) - 1
                val isLastItemPosition = (mAnkoUI.mList.layoutManager as LinearLayoutManager)
                    .findLastCompletelyVisibleItemPosition()

                // Load the next page once the last item is fully visible
                if (isLastItemPosition >= isTotalItemCount) {
                    (mViewModel as BoardViewModel).noticeList.value?.run {
                        // Loads only while the list has items and noticeNextPage is set.
                        if (isNotEmpty() && (mViewModel as BoardViewModel).noticeNextPage != null) {
                            loadList(false)
                        }
                    }
                }
            }
        })

        mAnkoUI.mSearch.setOnEditorActionListener { _, i, _ ->
            when (i) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // Reloads the list from the first page using the current search text as a
                    // normal load, not a pull-to-refresh.
                    (mViewModel as BoardViewModel).noticeNextPage = null
                    loadList(false)
                    hideKeyboard()
                    // Returning true consumes the search action; any other action returns false
                    // and keeps its default handling.
                    true
                }
                else -> false
            }
        }

        observeData()
    }

    private fun observeData() {
        mObserver = Observer {
            // The refresh spinner is stopped on every emission, even a null one.
            mAnkoUI.mListLayout.isRefreshing = false

            it?.run {
                (mAnkoUI.mList.adapter as BoardAdapter).updateListItems(this)
                // Switches to the empty label when the list has no posts.
                mAnkoUI.setListUI(this.isEmpty())
            }
        }
    }

    private fun addObserver() {
        (mViewModel as BoardViewModel).noticeList.observe(this@BoardNoticeFragment.viewLifecycleOwner, mObserver)
    }

    private fun loadList(isPull: Boolean) {
        (mViewModel as BoardViewModel).requestNoticeList(activity, mAnkoUI.mSearch.text.toString(), isPull)
    }

    /**
     * adjustScroll does nothing and onScroll always returns 0, so this tab takes no action on the
     * host's scroll callbacks.
     */
    override fun adjustScroll(scrollHeight: Int) {
    }

    override fun onScroll(view: View, pagePosition: Int): Float {
        return 0f
    }
}
