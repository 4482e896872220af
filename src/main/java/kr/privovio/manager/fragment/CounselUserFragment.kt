/*
 * Shows a paged, filterable list of counsel events in one tab of a parent UserFragment, fed by the
 * eventInfos live data of a UserViewModel. onCreate reads the tab position and builds the view
 * model, and onActivityCreated wires the channel filter, search field, pull-to-refresh, item
 * clicks and endless scroll, then creates the observer. attachFragment must run after that: it
 * registers the observer, shows or hides the parent's toggle button and requests the first page,
 * while detachFragment unregisters the observer. Every request reads the current search text and
 * channel tag straight from the UI.
 */
package kr.privovio.manager.fragment

import android.app.Dialog
import android.graphics.Color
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
import kr.privovio.manager.adapter.CounselAdapter
import kr.privovio.manager.anko.view.CounselUserUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.util.setOnClick
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.BottomSelectDialog
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolderFragment
import org.jetbrains.anko.textResource

class CounselUserFragment : ScrollTabHolderFragment() {
    companion object {
        var ARG_POSITION = "position"

        /**
         * The position travels in the arguments bundle, and onCreate reads it back with
         * arguments!!, so an instance created without this factory throws there.
         */
        fun newInstance(position: Int): CounselUserFragment {
            val f = CounselUserFragment()
            val b = Bundle()
            b.putInt(ARG_POSITION, position)
            f.arguments = b
            return f
        }
    }

    private var mPosition: Int = 0
    /**
     * The observer is only assigned in observeData, reached through onActivityCreated, so
     * attachFragment or detachFragment running earlier would throw an uninitialized-property
     * error.
     */
    private lateinit var mObserver: Observer<List<EventInfo>>
    private val mAnkoUI: CounselUserUI = setAnko(CounselUserUI())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        mPosition = args.getInt(ARG_POSITION)
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns the view already held by the base class instead of inflating one.
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    override fun adjustScroll(scrollHeight: Int) {}
    override fun onScroll(view: View, pagePosition: Int): Float  { return 0F}

    override fun attachFragment() {
        addObserver()

        // The comparison with false means a null view model still shows the button; only an
        // explicit missing CounselAdd permission hides it.
        if (mViewModel?.havePermission(AccountInfo.StaffPermission.CounselAdd) == false) {
            (parentFragment as UserFragment).hideToggleButton()
        }
        else {
            (parentFragment as UserFragment).showToggleButton()
        }

        loadCounselData(false, true)
    }

    override fun detachFragment() {
        if (mViewModel != null) {
            (mViewModel as UserViewModel).eventInfos.removeObserver(mObserver)
        }
    }

    private fun initViewModel() {
        // The view model is scoped to this fragment and also observes its lifecycle.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(UserViewModel::class.java)
        mViewModel?.let {
            lifecycle.addObserver(it)
        }
    }

    private fun initUI() {
        mAnkoUI.mChannelButton.setOnClick {
            context?.let {
                // Both lists are parallel: entry i of the labels matches entry i of the tags, and
                // the null tag stands for all channels, so an untagged button preselects index 0.
                val textArray = listOf(R.string.label_counsel_all, R.string.label_counsel_phone, R.string.label_counsel_visit, R.string.label_counsel_chat, R.string.label_counsel_etc)
                val tagArray = listOf(null, "phone", "visit", "chat", "etc")

                BottomSelectDialog(it,
                        null,
                        textArray,
                        tagArray.indexOf(mAnkoUI.mChannelButton.tag),
                        object : BottomSelectDialog.OnSelectListener {
                    override fun onSelect(dialog: Dialog, selectIndex: Int) {
                        var textColor = Color.rgb(100, 174, 255)
                        var backgroundColor = R.drawable.button_background_blue_thin
                        // Index 0 (all channels) gets grey styling, and any specific channel gets
                        // blue.
                        if (selectIndex ==0) {
                            textColor = Color.rgb(138, 138, 138)
                            backgroundColor = R.drawable.button_background_grey_thin
                        }

                        mAnkoUI.mChannelButton.tag = tagArray[selectIndex]
                        mAnkoUI.mChannelButton.setBackgroundResource(backgroundColor)
                        // The tag is stored as Any, so it is cast back to a nullable String before
                        // the label lookup.
                        mAnkoUI.mChannel.textResource = EventInfo.getCounselString(mAnkoUI.mChannelButton.tag as String?)
                        mAnkoUI.mChannel.setTextColor(textColor)
                        mAnkoUI.mChannelImage.setColorFilter(textColor)
                        // The filter change restarts paging from the first page before the dialog
                        // closes.
                        loadCounselData(false, true)
                        dialog.onBackPressed()
                    }
                }).show()
            }
        }

        mAnkoUI.mSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadCounselData(false, true)
                hideKeyboard()
            }

            // Returning false leaves the editor's default action handling in place.
            false
        }

        mAnkoUI.mListLayout.setOnRefreshListener {
            loadCounselData(true, true)
        }

        mAnkoUI.mList.adapter = context?.let { context ->
            CounselAdapter(context).apply {
                setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                    override fun onItemClickListener(data: Any) {
                        (activity as MainActivity).hideBottomNavigation(true)
                        (activity as MainActivity).setBehaviorTranslationEnabled(false)

                        addFragment(
                                parentFragment?.fragmentManager,
                                R.id.activity_framelayout_content,
                                CounselDetailFragment.newInstance(data as EventInfo),
                                CounselDetailFragment::class.java.name
                        )
                    }
                })
            }
        }        

        // Load the next page once the last item is fully visible
        mAnkoUI.mList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Despite its name this is the last index: with 20 items it is 19, and the load
                // fires once position 19 is fully visible.
                val totalItemCount = (mAnkoUI.mList.layoutManager?.itemCount ?: 0) - 1
                val lastVisibleItem = (mAnkoUI.mList.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()

                if (lastVisibleItem >= totalItemCount) {
                    val list = (mViewModel as UserViewModel).eventInfos.value

                    // With an empty list both sides can be -1, so this check stops a load from
                    // firing on an empty adapter.
                    if (list != null && list.isNotEmpty()) {
                        // A null nextPage means no further page is known, so scrolling to the end
                        // does nothing.
                        if ((mViewModel as UserViewModel).nextPage != null) {
                            loadCounselData(false, false)
                        }
                    }
                }
            }
        })

        observeData()
    }

    fun loadCounselData(isPull: Boolean, isInit: Boolean) {
        // Clearing nextPage makes the request start again from the first page instead of
        // appending.
        if (isInit) {
            (mViewModel as UserViewModel).nextPage = null
        }

        (mViewModel as UserViewModel).requestCounselList(activity, mAnkoUI.mSearch.text.toString(), mAnkoUI.mChannelButton.tag as String?, isPull)
    }

    private fun observeData() {
        // This flag lives in the closure of the single observer, so only the first delivery ever
        // received skips the empty-state update, even across later re-attaches.
        var isInitObserver = true
        mObserver = Observer { list ->
            mAnkoUI.mListLayout.isRefreshing = false

            list?.let {
                (mAnkoUI.mList.adapter as CounselAdapter).updateListItems(it)

                if (!isInitObserver) {
                    mAnkoUI.setListEmptyUI(it.isEmpty())
                }
                else {
                    isInitObserver = false
                }
            }
        }
    }

    private fun addObserver() {
        (mViewModel as UserViewModel).eventInfos.observe(this, mObserver)
    }
}
