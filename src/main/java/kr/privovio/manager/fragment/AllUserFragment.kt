/*
 * Shows a pageable, filterable list of users inside a parent UserFragment tab, backed by a
 * fragment-scoped UserViewModel. Each filter button keeps its current value in its view tag, and
 * loadUserData gathers those tags plus the search text into one requestUserList call. Results come
 * back through the allUsers LiveData to an observer that refreshes the adapter. Lifecycle order
 * matters: onCreate builds the view model, onActivityCreated wires the UI and creates mObserver,
 * and only after that may attachFragment register the observer and start the first load. Scrolling
 * to the end fetches the next page.
 */
package kr.privovio.manager.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.NumberPicker
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kr.privovio.manager.R
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.adapter.BaseAdapter
import kr.privovio.manager.adapter.UserAdapter
import kr.privovio.manager.anko.view.AllUserUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.data.UserTicketInfo
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.BottomSelectDialog
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolderFragment
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.numberPicker
import org.jetbrains.anko.wrapContent

/**
 * Tab page whose view is built ahead of time by AllUserUI; onCreateView only hands back the stored
 * view.
 */
open class AllUserFragment : ScrollTabHolderFragment() {
    /**
     * Built when the fragment object is constructed, so the filter views and list exist before any
     * lifecycle callback reads their tags.
     */
    private val mAnkoUI = setAnko(AllUserUI()) as AllUserUI

    /**
     * Filled from the ARG_POSITION argument in onCreate.
     */
    private var mPosition = 0
    /**
     * Assigned in observeData, which initUI runs from onActivityCreated; addObserver and
     * detachFragment touch it, so calling them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mObserver: Observer<ArrayList<UserTicketInfo>>
    /**
     * True from the start of a reset load until 500 ms after its data arrives; while set, the
     * scroll listener will not request another page.
     */
    private var mIsInit: Boolean = false

    /**
     * Registers the list observer, then shows or hides the parent's toggle button based on the
     * UserAdd permission, then starts a reset load.
     */
    override fun attachFragment() {
        addObserver()
        // Only an explicit false hides the button; a null view model makes the comparison false
        // and the button stays visible.
        if (mViewModel?.havePermission(AccountInfo.StaffPermission.UserAdd) == false) (this.parentFragment as UserFragment).hideToggleButton()
        else (this.parentFragment as UserFragment).showToggleButton()
        loadUserData(false, true)
    }

    /**
     * initUI runs here because it needs both the view model from onCreate and a view lifecycle
     * owner for the userCount observer.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initUI()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    /**
     * Removes mObserver from allUsers, plus any userCount observers registered with the fragment
     * itself as owner; does nothing if the view model is null.
     */
    override fun detachFragment() {
        (mViewModel as UserViewModel?)?.apply {
            allUsers.removeObserver(mObserver)
            userCount.removeObservers(this@AllUserFragment)
        }
    }

    /**
     * The view model is scoped to this fragment and registered as an observer of its lifecycle;
     * the cast to LifecycleObserver throws if the view model is not one.
     */
    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(UserViewModel::class.java)
        mViewModel?.apply { lifecycle.addObserver(this as LifecycleObserver) }
    }

    /**
     * Attaches handlers to every search, filter and sort control, sets up the adapter and paging
     * listener, then creates the list observer.
     */
    private fun initUI() {
        /**
         * Search and Filter - Search
         */
        mAnkoUI.mSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadUserData(false, true)
                hideKeyboard()
            }

            false
        }
        // The tag holds the field key for the search text; it starts at the name field.
        mAnkoUI.mFilterSearchButton.tag = "search_name"
        setOnClick(mAnkoUI.mFilterSearchButton) {
            context?.let {
                val labelValues = listOf(
                    R.string.user_search_name_label,
                    R.string.user_search_address_label,
                    R.string.user_search_memo_label
                )
                val dialogLabelValues = listOf(
                    R.string.user_filter_search_namephone_label,
                    R.string.user_filter_search_address_label,
                    R.string.user_filter_search_memo_label
                )
                val fieldValues = listOf(
                    "search_name",
                    "search_addr",
                    "search_memo"
                )

                // The preselected row is the tag's position in fieldValues, e.g. "search_addr"
                // gives 1, the address row.
                BottomSelectDialog(it, null, dialogLabelValues, fieldValues.indexOf(mAnkoUI.mFilterSearchButton.tag as String), object : BottomSelectDialog.OnSelectListener {
                    override fun onSelect(dialog: Dialog, selectIndex: Int) {
                        // Changing the search field only updates the hint and button; the list is
                        // not reloaded until the next search.
                        mAnkoUI.mSearch.hintResource = labelValues[selectIndex]
                        mAnkoUI.setFilterButton(mAnkoUI.mFilterSearchButton, fieldValues[selectIndex], getString(dialogLabelValues[selectIndex]), true)
                        dialog.onBackPressed()
                    }
                }).show()
            }
        }

        /**
         * Search and Filter - User
         */
        var isInitObserver = true
        // Index 0 is null, meaning no status filter; the other entries are sent as the user filter
        // value.
        val listValues = listOf<String?>(null, "active", "inHolding", "inactive", "unpaid")
        val labelValues = ArrayList<String>()
        (mViewModel as UserViewModel).userCount.observe(viewLifecycleOwner) {
            labelValues.clear()
            // Each label is its text followed by the summary string formatted with that status's
            // count.
            labelValues.add(getString(R.string.user_filter_user_all_label) + String.format(getString(R.string.label_user_summary), it.total_count))
            labelValues.add(getString(R.string.user_filter_user_active_label) + String.format(getString(R.string.label_user_summary), it.active_count))
            labelValues.add(getString(R.string.user_filter_user_hold_label) + String.format(getString(R.string.label_user_summary), it.holding_count))
            labelValues.add(getString(R.string.user_filter_user_inactive_label) + String.format(getString(R.string.label_user_summary), it.inactive_count))
            labelValues.add(getString(R.string.user_filter_user_unpaid_label) + String.format(getString(R.string.label_user_summary), it.unpaid_count))

            // Only the first emission resets the button to the "all" entry, so later count updates
            // leave the user's choice in place.
            if (isInitObserver) {
                mAnkoUI.setFilterButton(mAnkoUI.mFilterUserButton, listValues[0], labelValues[0], true)
                isInitObserver = false
            }

            setOnClick(mAnkoUI.mFilterUserButton) {
                context?.let {
                    // A null tag finds the null entry at index 0, so "all" is preselected when no
                    // filter is active.
                    BottomSelectDialog(it, null, labelValues, listValues.indexOf(mAnkoUI.mFilterUserButton.tag), object : BottomSelectDialog.OnSelectListener {
                        override fun onSelect(dialog: Dialog, selectIndex: Int) {
                            // The last argument is true only for index 0, the unfiltered choice;
                            // the same pattern is used by the other dialogs.
                            mAnkoUI.setFilterButton(mAnkoUI.mFilterUserButton, listValues[selectIndex], labelValues[selectIndex], selectIndex == 0)
                            loadUserData(false, true)
                            dialog.onBackPressed()
                        }
                    }).show()
                }
            }
        }

        /**
         * Search and Filter - Type All
         */
        setOnClick(mAnkoUI.mFilterTypeButton) {
            context?.let {
                val labelValues = listOf(
                    R.string.user_filter_type_all_label,
                    R.string.user_filter_type_group_label,
                    R.string.user_filter_type_private_label
                )
                // null means all types; "G" and "P" are the values sent for the group and private
                // choices.
                val listValues = listOf<String?>(null, "G", "P")

                BottomSelectDialog(it, null, labelValues, listValues.indexOf(mAnkoUI.mFilterTypeButton.tag), object : BottomSelectDialog.OnSelectListener {
                    override fun onSelect(dialog: Dialog, selectIndex: Int) {
                        mAnkoUI.setFilterButton(mAnkoUI.mFilterTypeButton, listValues[selectIndex], getString(labelValues[selectIndex]), selectIndex == 0)
                        loadUserData(false, true)
                        dialog.onBackPressed()
                    }
                }).show()
            }
        }

        /**
         * Search and Filter - Order Name
         */
        setOnClick(mAnkoUI.mOrderNameButton) {
            context?.let {
                val labelValues = listOf(
                    R.string.user_order_name_all_label,
                    R.string.user_order_name_asc_label,
                    R.string.user_order_name_desc_label
                )
                // null leaves name order unset; "asc" and "desc" are sent as the sort direction.
                val listValues = listOf<String?>(null, "asc", "desc")

                BottomSelectDialog(it, null, labelValues, listValues.indexOf(mAnkoUI.mOrderNameButton.tag), object : BottomSelectDialog.OnSelectListener {
                    override fun onSelect(dialog: Dialog, selectIndex: Int) {
                        mAnkoUI.setFilterButton(mAnkoUI.mOrderNameButton, listValues[selectIndex], getString(labelValues[selectIndex]), selectIndex == 0)
                        loadUserData(false, true)
                        dialog.onBackPressed()
                    }
                }).show()
            }
        }

        /**
         * Search and Filter - Order Date
         */
        setOnClick(mAnkoUI.mOrderDateButton) {
            context?.let {
                val labelValues = listOf(
                    R.string.user_order_date_all_label,
                    R.string.user_order_date_asc_label,
                    R.string.user_order_date_desc_label
                )
                val listValues = listOf<String?>(null, "asc", "desc")

                BottomSelectDialog(it, null, labelValues, listValues.indexOf(mAnkoUI.mOrderDateButton.tag), object : BottomSelectDialog.OnSelectListener {
                    override fun onSelect(dialog: Dialog, selectIndex: Int) {
                        // The "all" label gets -0.15 letter spacing and the others none, so each
                        // change sets the spacing on the inner text view.
                        mAnkoUI.mOrderDateButton.findViewById<TextView>(R.id.user_filter_text).apply {
                            if (selectIndex == 0) letterSpacing = -0.15f
                            else letterSpacing = 0f
                        }
                        mAnkoUI.setFilterButton(mAnkoUI.mOrderDateButton, listValues[selectIndex], getString(labelValues[selectIndex]), selectIndex == 0)
                        loadUserData(false, true)
                        dialog.onBackPressed()
                    }
                }).show()
            }
        }

        /**
         * Search and Filter - Grade
         */
        setOnClick(mAnkoUI.mGradeButton) {
            // Opens a separate grade picker screen instead of a dialog.
            hideKeyboard()

            // The chosen SimpleInfo lives on the inner text view's tag and is passed back in as
            // the current selection next time.
            val button = mAnkoUI.mGradeButton.findViewById<TextView>(R.id.user_filter_text)

            val fragment = UserGradeFragment.newInstance(UserGradeFragment.PageType.Filter, button.tag as SimpleInfo?, object : UserGradeFragment.OnSelectListener {
                override fun onSelect(data: SimpleInfo?) {
                    button.tag = data

                    data?.let {
                        // A chosen grade becomes the filter value as its id in text form, labelled
                        // with its data.
                        mAnkoUI.setFilterButton(mAnkoUI.mGradeButton, data.id.toString(), data.data, false)
                    } ?: run {
                        // A null selection clears the grade filter and shows the "all" label.
                        mAnkoUI.setFilterButton(mAnkoUI.mGradeButton, null, getString(R.string.user_filter_grade_all_label), true)
                    }
                    loadUserData(false, true)
                }
            })
            // The picker is added to the parent's fragment manager in the main content container,
            // and the bottom navigation is hidden while it is open.
            addFragment(parentFragment?.fragmentManager, R.id.activity_framelayout_content, fragment, UserGradeFragment::class.java.name)
            (activity as MainActivity).apply {
                hideBottomNavigation(true)
                setBehaviorTranslationEnabled(false)
            }
        }

        /**
         * Search and Filter - Expire
         */
        setOnClick(mAnkoUI.mFilterExpireButton) {
            // Number picker dialog for the expire filter; the count and date filters below work
            // the same way with their own strings.
            context?.alert {
                val button = mAnkoUI.mFilterExpireButton.findViewById<TextView>(R.id.user_filter_text)
                titleResource = R.string.user_filter_expire_picker_title_label
                messageResource = R.string.user_filter_expire_picker_desc_label
                var picker: NumberPicker? = null
                customView = AnkoContext.create(requireContext()).frameLayout {
                    // Values run from 1 to 1000 without wrapping; it starts at the last value
                    // stored on the inner text view's tag, or 1 if none.
                    picker = numberPicker(R.style.AppTheme_Picker) {
                        maxValue = 1000
                        minValue = 1
                        wrapSelectorWheel = false
                        value = button.tag as Int? ?: 1
                    }.lparams(dip(100), wrapContent) {
                        gravity = Gravity.CENTER
                    }
                }
                positiveButton(android.R.string.ok) {
                    // Choosing 30, for example, stores 30 on the inner tag, sends "30" as the
                    // filter value and formats the label with 30.
                    button.tag = picker?.value
                    mAnkoUI.setFilterButton(mAnkoUI.mFilterExpireButton, picker?.value.toString(), String.format(getString(R.string.user_filter_expire_label), picker?.value), false)
                    loadUserData(false, true)
                    it.dismiss()
                }
                negativeButton(android.R.string.cancel) {
                    it.dismiss()
                }
                // Clears the filter to null but still keeps the picker's value on the inner tag,
                // so the next opening starts from it.
                neutralPressed(R.string.user_filter_expire_all_label) {
                    button.tag = picker?.value
                    mAnkoUI.setFilterButton(mAnkoUI.mFilterExpireButton, null, getString(R.string.user_filter_expire_all_label), true)
                    loadUserData(false, true)
                    it.dismiss()
                }
            }?.show()
        }

        /**
         * Search and Filter - Count
         */
        setOnClick(mAnkoUI.mFilterCountButton) {
            context?.alert {
                val button = mAnkoUI.mFilterCountButton.findViewById<TextView>(R.id.user_filter_text)
                titleResource = R.string.user_filter_count_picker_title_label
                messageResource = R.string.user_filter_count_picker_desc_label
                var picker: NumberPicker? = null
                customView = AnkoContext.create(requireContext()).frameLayout {
                    picker = numberPicker(R.style.AppTheme_Picker) {
                        maxValue = 1000
                        minValue = 1
                        wrapSelectorWheel = false
                        value = button.tag as Int? ?: 1
                    }.lparams(dip(100), wrapContent) {
                        gravity = Gravity.CENTER
                    }
                }
                positiveButton(android.R.string.ok) {
                    button.tag = picker?.value
                    mAnkoUI.setFilterButton(mAnkoUI.mFilterCountButton, picker?.value.toString(), String.format(getString(R.string.user_filter_count_label), picker?.value), false)
                    loadUserData(false, true)
                    it.dismiss()
                }
                negativeButton(android.R.string.cancel) {
                    it.dismiss()
                }
                neutralPressed(R.string.user_filter_count_all_label) {
                    button.tag = picker?.value
                    mAnkoUI.setFilterButton(mAnkoUI.mFilterCountButton, null, getString(R.string.user_filter_count_all_label), true)
                    loadUserData(false, true)
                    it.dismiss()
                }
            }?.show()
        }

        /**
         * Search and Filter - Date
         */
        setOnClick(mAnkoUI.mFilterDateButton) {
            context?.alert {
                val button = mAnkoUI.mFilterDateButton.findViewById<TextView>(R.id.user_filter_text)
                titleResource = R.string.user_filter_date_picker_title_label
                messageResource = R.string.user_filter_date_picker_desc_label
                var picker: NumberPicker? = null
                customView = AnkoContext.create(requireContext()).frameLayout {
                    picker = numberPicker(R.style.AppTheme_Picker) {
                        maxValue = 1000
                        minValue = 1
                        wrapSelectorWheel = false
                        value = button.tag as Int? ?: 1
                    }.lparams(dip(100), wrapContent) {
                        gravity = Gravity.CENTER
                    }
                }
                positiveButton(android.R.string.ok) {
                    button.tag = picker?.value
                    mAnkoUI.setFilterButton(mAnkoUI.mFilterDateButton, picker?.value.toString(), String.format(getString(R.string.user_filter_date_label), picker?.value), false)
                    loadUserData(false, true)
                    it.dismiss()
                }
                negativeButton(android.R.string.cancel) {
                    it.dismiss()
                }
                neutralPressed(R.string.user_filter_date_all_label) {
                    button.tag = picker?.value
                    mAnkoUI.setFilterButton(mAnkoUI.mFilterDateButton, null, getString(R.string.user_filter_date_all_label), true)
                    loadUserData(false, true)
                    it.dismiss()
                }
            }?.show()
        }

        /**
         * Search and Filter - Refresh Listener
         */
        mAnkoUI.mListLayout.setOnRefreshListener {
            // Pull to refresh is the only caller that passes isPull as true.
            loadUserData(true, true)
        }

        /**
         * Init RecyclerView
         */
        mAnkoUI.mList.adapter = context?.let {
            // Both flags are read once when the adapter is built; later permission or studio
            // changes do not reach it.
            val canShowPhone = mViewModel?.havePermission(AccountInfo.StaffPermission.UserShowPhone) == true
            val useGrade = mViewModel?.studioInfo?.value?.isUseGrade == true
            UserAdapter(it, canShowPhone, useGrade).apply {
                setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                    override fun onItemClickListener(data: Any) {
                        hideKeyboard()

                        (activity as MainActivity).apply {
                            hideBottomNavigation(true)
                            setBehaviorTranslationEnabled(false)
                        }

                        (mViewModel as UserViewModel).selectUserInfo.postValue(data as UserTicketInfo)
                        val fragment = UserDetailFragment.newInstance()
                        addFragment(parentFragment?.fragmentManager, R.id.activity_framelayout_content, fragment, UserDetailFragment::class.java.name)
                    }
                })
            }
        }

        // Loads the next page when the last item is fully visible.
        mAnkoUI.mList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // With 20 items this is 19; an empty list gives -1, which the last visible
                // position also reaches, so the isNotEmpty check is what stops a request then.
                val lastItemPosition = (mAnkoUI.mList.layoutManager?.itemCount ?: 0) - 1
                val lastVisibleItemPosition = (mAnkoUI.mList.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                // nextPage must be non-null, meaning another page exists, and no reset load may be
                // in progress, which avoids stacking requests.
                if (lastVisibleItemPosition >= lastItemPosition && (mViewModel as UserViewModel).allUsers.value?.isNotEmpty() == true && (mViewModel as UserViewModel).nextPage != null && !mIsInit) {
                    loadUserData(false, false)
                }
            }
        })

        /**
         * Observe Data
         */
        observeData()
    }

    /**
     * Builds the allUsers observer that fills the adapter and ends refreshes; addObserver
     * registers it.
     */
    private fun observeData() {
        var isInitObserver = true
        // Every emission stops the refresh spinner, even when the data is null.
        mObserver = Observer { data ->
            mAnkoUI.mListLayout.isRefreshing = false

            data?.let {
                (mAnkoUI.mList.adapter as UserAdapter).updateListItems(it)
                // The first emission only marks the observer as initialised; empty state is shown
                // or hidden from the second emission onwards.
                if (isInitObserver.not()) mAnkoUI.setListEmptyUI(it.isEmpty())
                else isInitObserver = false

                // After a reset load the list scrolls back to the top; clearing mIsInit after the
                // 500 ms delay is what lets paging resume.
                if (mIsInit) {
                    mAnkoUI.mList.postDelayed({
                        mAnkoUI.mList.smoothScrollToPosition(0)
                        mIsInit = false
                    }, 500)
                }
            }
        }
    }

    /**
     * Observes with the fragment as owner, so the registration stays until the fragment is
     * destroyed or detachFragment removes it.
     */
    private fun addObserver() {
        (mViewModel as UserViewModel).allUsers.observe(this, mObserver)
    }

    /**
     * isInit starts again from the first page; false appends the next page. isPull marks a pull to
     * refresh.
     */
    fun loadUserData(isPull: Boolean, isInit: Boolean) {
        mIsInit = isInit

        (mViewModel as UserViewModel?)?.apply {
            // Clearing nextPage drops the paging position the scroll listener checks before
            // fetching more.
            if (isInit) nextPage = null
            // The argument order is fixed: search text, search field, grade, date order, name
            // order, count, date, expire, type, user status, then isPull; null tags leave that
            // filter unset.
            requestUserList(
                activity,
                mAnkoUI.mSearch.text.toString(),
                mAnkoUI.mFilterSearchButton.tag as String?,
                mAnkoUI.mGradeButton.tag as String?,
                mAnkoUI.mOrderDateButton.tag as String?,
                mAnkoUI.mOrderNameButton.tag as String?,
                mAnkoUI.mFilterCountButton.tag as String?,
                mAnkoUI.mFilterDateButton.tag as String?,
                mAnkoUI.mFilterExpireButton.tag as String?,
                mAnkoUI.mFilterTypeButton.tag as String?,
                mAnkoUI.mFilterUserButton.tag as String?,
                isPull
            )
        }
    }

    /**
     * Opens an empty UserDetailFragment after a 500 ms delay, like an item click but without
     * posting a selected user.
     */
    open fun moveAddUserDetail() {
        mAnkoUI.mList.postDelayed({
            hideKeyboard()

            (activity as MainActivity).also {
                it.hideBottomNavigation(true)
                it.setBehaviorTranslationEnabled(false)
            }

            val fragment = UserDetailFragment.newInstance()
            addFragment(parentFragment?.fragmentManager, R.id.activity_framelayout_content, fragment, UserDetailFragment::class.java.name)
        }, 500)
    }

    /**
     * Left empty, so the parallax header changes nothing when this tab is adjusted.
     */
    override fun adjustScroll(scrollHeight: Int) {
    }

    /**
     * Always reports a zero offset for this page, whatever the position.
     */
    override fun onScroll(view: View, pagePosition: Int): Float {
        return 0f
    }

    companion object {
        var ARG_POSITION = "position"

        /**
         * The position goes into the arguments because onCreate reads it from there.
         */
        fun newInstance(position: Int): AllUserFragment {
            val bundle = Bundle().apply {
                putInt(ARG_POSITION, position)
            }
            return AllUserFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! means the fragment must be created through newInstance; with no arguments this
        // throws.
        mPosition = arguments!!.getInt(ARG_POSITION)
        // Created here so the view model exists before onActivityCreated runs initUI and casts it.
        initViewModel()
    }
}
