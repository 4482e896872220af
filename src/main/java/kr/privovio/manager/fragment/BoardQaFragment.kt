/*
 * Shows the Q&A board as a searchable, paged list inside a parallax-header tab pager, backed by a
 * BoardViewModel scoped to this fragment. Requests go out through loadList with the current search
 * text, and results come back through the qaList LiveData to a single observer that fills the
 * adapter. observeData (called from initUI) must assign mObserver before addObserver or
 * detachFragment use it, which is why onActivityCreated calls initUI first. attachFragment and
 * detachFragment re-attach and drop that observer as the tab is selected or left, and
 * attachFragment reloads the list from the first page.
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

import org.jetbrains.anko.setTextResource

import kr.privovio.manager.R
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.adapter.BaseAdapter
import kr.privovio.manager.adapter.BoardAdapter
import kr.privovio.manager.anko.view.BoardContentUI
import kr.privovio.manager.data.BoardInfo
import kr.privovio.manager.viewmodel.BoardViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolderFragment

class BoardQaFragment : ScrollTabHolderFragment() {
    companion object {
        var ARG_POSITION: String = "position"

        fun newInstance(position: Int): BoardQaFragment {
            val args = Bundle()
            args.putInt(ARG_POSITION, position)
            val f = BoardQaFragment()
            f.arguments = args

            return f
        }
    }

    private lateinit var mObserver: Observer<ArrayList<BoardInfo>>

    /**
     * The UI object is built when the fragment instance is constructed, before onCreate, and
     * onCreateView hands back the base class's mView instead of inflating a layout.
     */
    private var mAnkoUI = setAnko(BoardContentUI()) as BoardContentUI
    private var mPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the fragment was created without arguments, so instances must come from
        // newInstance.
        val args = arguments!!
        mPosition = args.getInt(ARG_POSITION)

        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initUI()
        addObserver()
    }

    /**
     * The list does not follow the parallax header, so scroll adjustment is ignored and onScroll
     * always reports an offset of 0.
     */
    override fun adjustScroll(scrollHeight: Int) {}

    override fun onScroll(view: View, pagePosition: Int): Float {
        return 0f
    }

    override fun attachFragment() {
        addObserver()

        (mViewModel as BoardViewModel).qaNextPage = null
        // With qaNextPage cleared just above, this load starts again from the first page rather
        // than appending.
        loadList(false)
        // The visit is recorded after the load has read the last one, so newer posts are marked.
        context?.let { (mViewModel as BoardViewModel).initEnterTime(it, "pref_entertime_board_qa_code_key", true) }
        // Returns the list to the top.
        mAnkoUI.mList.smoothScrollToPosition(0)
    }

    override fun detachFragment() {
        if (mViewModel != null) {
            (mViewModel as BoardViewModel).qaList.removeObserver(mObserver)
        }
    }

    private fun initViewModel() {
        // Scoped to this fragment, so the view model lives as long as this fragment and not the
        // activity.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(BoardViewModel::class.java)
        mViewModel?.let {
            lifecycle.addObserver(it)
        }
    }

    private fun initUI() {
        mAnkoUI.mListEmpty.setTextResource(R.string.board_qa_list_empty_label)

        mAnkoUI.mList.apply {
            adapter = BoardAdapter(requireContext()).apply {
                setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                    override fun onItemClickListener(data: Any) {
                        (mViewModel as BoardViewModel).selectBoard.value = data as BoardInfo

                        (activity as MainActivity).apply {
                            // The bottom navigation is hidden and its scroll behaviour turned off
                            // before the detail fragment is added.
                            hideBottomNavigation(true)
                            setBehaviorTranslationEnabled(false)
                        }

                        // Added through the parent fragment's manager into the activity's content
                        // frame, so the detail covers the whole pager and not just this tab.
                        addFragment(
                            parentFragment?.fragmentManager,
                            R.id.activity_framelayout_content,
                            BoardDetailFragment.newInstance(),
                            BoardDetailFragment::class.java.name
                        )
                    }
                })
            }
        }

        mAnkoUI.mListLayout.setOnRefreshListener { loadList(true) }
        mAnkoUI.mList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // With 20 items the last position is 19, and the next page loads once item 19 is
                // fully visible. With an empty list the value is -1 and the check passes, but the
                // isEmpty test below stops the load.
                val lastPostion = (mAnkoUI.mList.layoutManager?.itemCount ?: 0) - 1
                val layoutManager = mAnkoUI.mList.layoutManager as LinearLayoutManager
                if (layoutManager.findLastCompletelyVisibleItemPosition() >= lastPostion) {
                    (mViewModel as BoardViewModel).qaList.value?.let {
                        if (!it.isEmpty() && (mViewModel as BoardViewModel).qaNextPage != null) loadList(false)
                    }
                }
            }
        })
        // A new search clears qaNextPage so results start again at the first page.
        mAnkoUI.mSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                (mViewModel as BoardViewModel).qaNextPage = null
                loadList(false)
                hideKeyboard()
                true
            } else {
                false
            }
        }

        observeData()
    }

    private fun observeData() {
        mObserver = Observer {
            // Stops the pull-to-refresh spinner on every emission, including a null one.
            mAnkoUI.mListLayout.isRefreshing = false
            it?.let {
                (mAnkoUI.mList.adapter as BoardAdapter).apply {
                    updateListItems(it)
                    mAnkoUI.setListUI(it.isEmpty())
                }
            }
        }
    }

    /**
     * LiveData ignores a repeat registration of the same observer with the same owner, so
     * attachFragment calling this again adds no duplicate.
     */
    private fun addObserver() {
        (mViewModel as BoardViewModel).qaList.observe(viewLifecycleOwner, mObserver)
    }

    /**
     * isPull is true only for pull-to-refresh. Paging position is held in qaNextPage, not passed
     * here.
     */
    private fun loadList(isPull: Boolean) {
        (mViewModel as BoardViewModel).requestQaList(activity, mAnkoUI.mSearch.text.toString(), isPull)
    }
}
