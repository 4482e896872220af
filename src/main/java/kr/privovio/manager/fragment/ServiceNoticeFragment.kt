/*
 * Shows a searchable, paged list of service notices in one tab of a parallax header pager, driven
 * by the serviceNoticeList LiveData of a BoardViewModel. onCreate builds the view model, and
 * onActivityCreated wires the list, refresh, paging and search callbacks before it starts
 * observing. Every load goes through loadList, which sends the current search text to the view
 * model. attachFragment and detachFragment add and remove the list observer as the tab is shown or
 * hidden, so observeData has to run before either of them uses mObserver.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kr.privovio.manager.R
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.adapter.BaseAdapter
import kr.privovio.manager.adapter.ServiceNoticeAdapter
import kr.privovio.manager.anko.view.BoardContentUI
import kr.privovio.manager.data.ServiceNoticeInfo
import kr.privovio.manager.viewmodel.BoardViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolderFragment
import org.jetbrains.anko.setTextResource

class ServiceNoticeFragment : ScrollTabHolderFragment() {

    companion object {

        var ARG_POSITION = "position"

        /**
         * Stores the tab position in the arguments, so onCreate can read it back after the
         * fragment is recreated.
         */
        fun newInstance(position: Int): ServiceNoticeFragment {
            val fragment = ServiceNoticeFragment()
            val b = Bundle()
            b.putInt(ARG_POSITION, position)
            fragment.arguments = b
            return fragment
        }

    }

    /**
     * The Anko layout holder is created together with the fragment, so every callback below can
     * reach its views.
     */
    private val mAnkoUI = setAnko(BoardContentUI()) as BoardContentUI

    private var mPosition = 0
    /**
     * Assigned only in observeData, so nothing may use it before initUI has run.
     */
    private lateinit var mObserver: Observer<ArrayList<ServiceNoticeInfo>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPosition = arguments!!.getInt(ARG_POSITION)
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initUI()
        addObserver()
    }

    override fun attachFragment() {
        addObserver()

        (mViewModel as BoardViewModel).serviceNoticeNextPage = null
        // Clearing serviceNoticeNextPage first makes this load start again from the first page
        // instead of appending.
        loadList(false)
        // The visit is recorded after the load has read the last one, so newer notices are marked.
        context?.let {
            (mViewModel as BoardViewModel).initEnterTime(it, "pref_entertime_service_notice_code_key", false)
        }
        mAnkoUI.mList.smoothScrollToPosition(0)
    }

    override fun detachFragment() {
        mViewModel?.let {
            (mViewModel as BoardViewModel).serviceNoticeList.removeObserver(mObserver)
        }
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(BoardViewModel::class.java)
        mViewModel?.let {
            lifecycle.addObserver(mViewModel as LifecycleObserver)
        }
    }

    private fun initUI() {
        mAnkoUI.mListEmpty.setTextResource(R.string.service_notice_list_empty_label)

        mAnkoUI.mList.adapter = ServiceNoticeAdapter(requireContext()).apply {
            setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                // Puts the tapped notice on the view model so the detail screen can read it. It
                // then hides the bottom navigation and opens the detail fragment through the
                // parent's fragment manager.
                override fun onItemClickListener(data: Any) {
                    (mViewModel as BoardViewModel).selectServiceNotice.value = data as ServiceNoticeInfo

                    (activity as MainActivity).hideBottomNavigation(true)
                    (activity as MainActivity).setBehaviorTranslationEnabled(false)

                    val fragment = ServiceNoticeDetailFragment.newInstance()
                    addFragment(parentFragment?.fragmentManager, R.id.activity_framelayout_content, fragment, ServiceNoticeDetailFragment::class.java.name)
                }
            })
        }

        mAnkoUI.mListLayout.setOnRefreshListener {
            // Pull-to-refresh passes true, so the view model can tell it apart from paging and
            // search loads.
            loadList(true)
        }

        mAnkoUI.mList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val itemCount = mAnkoUI.mList.layoutManager?.itemCount ?: 0
                // Fires once the last item is fully visible; with 20 items that means position 19
                // >= 19. With no items, itemCount - 1 is -1, which NO_POSITION also meets, so the
                // empty-list check below is what stops a load.
                if ((mAnkoUI.mList.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() >= itemCount - 1) {
                    val list = ((mViewModel as BoardViewModel).serviceNoticeList.value ?: return)
                    if (list.isNotEmpty()) {
                        // A null next page marks the end of the results, so scrolling further
                        // makes no request.
                        if ((mViewModel as BoardViewModel).serviceNoticeNextPage != null) {
                            loadList(false)
                        }
                    }
                }
            }
        })

        mAnkoUI.mSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                (mViewModel as BoardViewModel).serviceNoticeNextPage = null
                // Search resets paging and reloads with the text in mSearch; returning true
                // consumes the editor action.
                loadList(false)
                hideKeyboard()
                return@setOnEditorActionListener true
            }
            false
        }

        observeData()
    }

    private fun observeData() {
        // The spinner is stopped before the null check, so a failed or empty pull never leaves it
        // spinning.
        mObserver = Observer { list ->
            mAnkoUI.mListLayout.isRefreshing = false

            if (list == null) return@Observer

            (mAnkoUI.mList.adapter as ServiceNoticeAdapter).updateListItems(list)
            // Toggles between the list and the empty label set in initUI.
            mAnkoUI.setListUI(list.isEmpty())
        }
    }

    /**
     * LiveData ignores a repeat registration of the same observer with the same owner, so calling
     * this from both onActivityCreated and attachFragment registers it only once.
     */
    private fun addObserver() {
        (mViewModel as BoardViewModel).serviceNoticeList.observe(viewLifecycleOwner, mObserver)
    }

    private fun loadList(isPull: Boolean) {
        (mViewModel as BoardViewModel).requestServiceNoticeList(activity, mAnkoUI.mSearch.text.toString(), isPull)
    }

    override fun adjustScroll(scrollHeight: Int) {}

    override fun onScroll(view: View, pagePosition: Int) = 0f
}
