/*
 * Shows a searchable, pull-to-refresh list of UserTicketInfo entries inside a tab of a parallax
 * header pager. onCreate obtains a UserViewModel, and onActivityCreated wires the search box,
 * refresh layout and adapter and builds mObserver. attachFragment then subscribes mObserver to
 * myUsers and requests the list, and detachFragment unsubscribes it. Each emission is kept in
 * allUserTicketList, so search text changes re-filter locally by case-insensitive name match
 * without a new request.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import kr.privovio.manager.R
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.adapter.BaseAdapter
import kr.privovio.manager.adapter.UserAdapter
import kr.privovio.manager.anko.view.MyUserUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.util.AnalyticsUtil
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolderFragment

class MyUserFragment : ScrollTabHolderFragment() {

    companion object {
        var ARG_POSITION = "position"

        fun newInstance(position: Int): MyUserFragment = MyUserFragment().apply {
            arguments = Bundle()
            arguments?.putInt(ARG_POSITION, position)
        }
    }

    /**
     * Returning 0f here and doing nothing in adjustScroll keeps this tab out of the header's
     * scroll syncing.
     */
    override fun onScroll(view: View, pagePosition: Int): Float = 0f

    override fun adjustScroll(scrollHeight: Int) {
    }

    private var mPosition: Int = 0

    private var mAnkoUI = setAnko(MyUserUI()) as MyUserUI

    private var allUserTicketList = listOf<UserTicketInfo>()

    /**
     * Assigned only in observeData, so attachFragment and detachFragment must not run before
     * initUI, or the lateinit access throws.
     */
    private lateinit var mObserver: Observer<ArrayList<UserTicketInfo>>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requires arguments set by newInstance; a fragment created any other way throws here.
        mPosition = arguments!!.getInt(ARG_POSITION)

        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = mView


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initUI()
    }

    /**
     * Subscribes before requesting, so the response reaches mObserver.
     */
    override fun attachFragment() {
        addObserver()
        (parentFragment as UserFragment).hideToggleButton()

        (mViewModel as UserViewModel).requestMyUserList(activity, null, false, false)
    }

    /**
     * Removing the observer stops list updates while the tab is not attached.
     */
    override fun detachFragment() {
        if (mViewModel != null) {
            (mViewModel as UserViewModel).myUsers.removeObserver(mObserver)
        }
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(UserViewModel::class.java)
        // Registers the view model as a lifecycle observer of this fragment.
        mViewModel?.let { lifecycle.addObserver(it) }
    }

    private fun initUI() {
        AnalyticsUtil.callAnswerContentView("my page history", "screen", "my-2")

        // Returning false lets the editor also apply its default action handling after the
        // keyboard is hidden.
        mAnkoUI.mSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) hideKeyboard()
            false
        }

        mAnkoUI.mSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(edit: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(edit: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Example: the text "Kim" keeps users whose lowercased name contains "kim", and users
            // with a null name are dropped. Empty text restores the full list.
            override fun afterTextChanged(edit: Editable?) {
                var tempList = edit.toString().let {
                    if (it.isEmpty()) allUserTicketList else {
                        ArrayList<UserTicketInfo>().apply {
                            allUserTicketList.forEach { user ->
                                user.name?.lowercase()?.let { userName ->
                                    if (userName.contains(it.lowercase())) add(user)
                                }
                            }
                        }
                    }
                }

                (mAnkoUI.mList.adapter as UserAdapter).updateListItems(tempList)
            }
        })

        // Clearing the text first fires afterTextChanged, which resets the adapter to the full
        // cached list before the new request. The last argument is true here but false in
        // attachFragment.
        mAnkoUI.mListLayout.setOnRefreshListener {
            mAnkoUI.mSearch.setText(null)
            (mViewModel as UserViewModel).requestMyUserList(activity, null, false, true)
        }


        // The adapter stays null when there is no context. Both permission flags are read once,
        // when the adapter is built.
        mAnkoUI.mList.adapter = context?.let {
            UserAdapter(
                    it,
                    mViewModel?.havePermission(AccountInfo.StaffPermission.UserShowPhone) == true,
                    mViewModel?.studioInfo?.value?.isUseGrade == true).also {
                it.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                    // Posts the tapped user to the shared view model, then opens the detail screen
                    // in the parent's fragment manager.
                    override fun onItemClickListener(data: Any) {
                        (activity as MainActivity).hideBottomNavigation(true)
                        (activity as MainActivity).setBehaviorTranslationEnabled(false)
                        (mViewModel as UserViewModel).selectUserInfo.postValue(data as UserTicketInfo)
                        addFragment(parentFragment?.fragmentManager, R.id.activity_framelayout_content, UserDetailFragment.newInstance(), UserDetailFragment::class.java.name)
                    }
                })
            }
        }

        observeData()
    }

    private fun observeData() {
        // The first emission does not update the empty-list view
        var isInitObserver = true
        mObserver = Observer {
            // Stops the refresh spinner even when the value is null.
            mAnkoUI.mListLayout.isRefreshing = false

            if (it == null) return@Observer

            allUserTicketList = it

            // Applies the current query again, so new data stays filtered the same way as
            // afterTextChanged.
            val query = mAnkoUI.mSearch.text.toString().lowercase()
            (mAnkoUI.mList.adapter as UserAdapter).updateListItems(
                    if (query.isEmpty()) it else it.filter { user -> user.name?.lowercase()?.contains(query) == true })
            // The first emission after observeData skips the empty-list view. Later ones toggle it
            // by list emptiness.
            if (!isInitObserver) mAnkoUI.setListEmptyUI(it.isEmpty()) else isInitObserver = false
        }
    }

    private fun addObserver() {
        (mViewModel as UserViewModel).myUsers.observe(this, mObserver)
    }

}
