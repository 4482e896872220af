/*
 * Shows a searchable list of managers and lets the user pick some of them for the page type given
 * to newInstance. onCreate builds the LectureViewModel. onActivityCreated then runs these steps in
 * order: it picks the LiveData that holds the picks and the pick limit for the type, seeds that
 * LiveData if it is empty, wires the UI, starts observing manageManagers and asks the view model
 * to load managers. The current picks live in mSelectManagerInfos, and each add or remove there is
 * mirrored through the view model's addManager and removeManager. Confirm posts the picks back and
 * passes them to the shared listener.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kr.privovio.manager.R
import kr.privovio.manager.adapter.BaseAdapter
import kr.privovio.manager.adapter.ManagerAdapter
import kr.privovio.manager.anko.view.LectureManagerUI
import kr.privovio.manager.data.ManagerInfo
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import org.jetbrains.anko.setHintResource
import org.jetbrains.anko.setTextResource

class LectureManagerFragment : BaseFragment(){

    /**
     * Chooses the title, search hint, target LiveData and pick limit in onActivityCreated; Filter
     * keeps the default texts and has no limit.
     */
    enum class PageType { Filter, Ticket, PrivateLectureCreate, PrivateLectureModify, GroupLectureCreate, GroupLectureModify, CounselCreate, CounselModify, Etc }

    /**
     * Called on confirm with mSelectManagerInfos itself, the same list this fragment goes on
     * changing, not a copy.
     */
    interface OnSelectListener{
        fun onSelectListener(data: ArrayList<ManagerInfo>)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    /**
     * The inflater is not used; the view returned is mView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Filter binds to filterManagerInfos and every other type binds to selectManagerInfos; a
        // null type matches the else branch and keeps all defaults.
        when(mType){
            PageType.Filter -> {
                mManagerData = (mViewModel as LectureViewModel).filterManagerInfos
            }
            PageType.PrivateLectureCreate,
            PageType.PrivateLectureModify,
            PageType.GroupLectureCreate,
            PageType.GroupLectureModify,
            PageType.Etc -> {
                mManagerData = (mViewModel as LectureViewModel).selectManagerInfos
                mAnkoUI.mTitle.setTextResource(R.string.lecture_create_manager_label)
                mSelectCount = 1
            }
            PageType.CounselCreate -> {
                mManagerData = (mViewModel as LectureViewModel).selectManagerInfos
                mAnkoUI.mTitle.setTextResource(R.string.counsel_manager_label)
                mAnkoUI.mSearch.setHintResource(R.string.counsel_manager_search_hint)
                mSelectCount = 1
            }
            PageType.CounselModify -> {
                mManagerData = (mViewModel as LectureViewModel).selectManagerInfos
                mAnkoUI.mTitle.setTextResource(R.string.counsel_manager_label)
                mAnkoUI.mSearch.setHintResource(R.string.counsel_manager_search_hint)
                mSelectCount = 1
            }
            PageType.Ticket -> {
                mManagerData = (mViewModel as LectureViewModel).selectManagerInfos
                mAnkoUI.mTitle.setTextResource(R.string.user_account_ticket_manager_title_label)
                mAnkoUI.mSearch.setHintResource(R.string.user_account_ticket_manager_search_label)
                // The selection limit comes from remote config; 3 is used when the fetch fails
                Handler().post {
                    with(FirebaseRemoteConfig.getInstance()){
                        // Within an hour (3600 s) of the last fetch, cached values are used
                        // instead of a new request.
                        setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(
                            3600L).build())
                        activity?.let { activity ->
                            fetch().addOnCompleteListener(activity) {task ->
                                val tempCount = if (task.isSuccessful) {
                                    activate()
                                    // activate() makes the fetched values live before they are
                                    // read; a key with no value reads as 0, which the click
                                    // handler treats as no limit.
                                    getLong("ticket_manager_count").toInt()
                                }else{
                                    3
                                }
                                mSelectCount = tempCount
                            }
                        }
                    }
                }
            }
            else -> {}
        }

        // An empty list is posted only when there is no value, so earlier picks in the view model
        // are kept; postValue delivers later, so initUI's copy of existing picks finds nothing in
        // that case.
        if (mManagerData?.value == null) mManagerData?.postValue(arrayListOf())

        initUI()
        observeData()

        (mViewModel as LectureViewModel).requestManagersList(activity, mManagerData, mType)
    }

    /**
     * Drops every myUsers observer that used this fragment as its owner.
     */
    override fun onDetach() {
        (mViewModel as LectureViewModel).myUsers.removeObservers(this)
        super.onDetach()
    }

    companion object {
        fun newInstance(type: PageType, listener: OnSelectListener?): LectureManagerFragment{
            // The listener lives in the companion object, so every instance shares the one from
            // the most recent newInstance call. The type goes in each instance's own arguments.
            mListener = listener
            return LectureManagerFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_PAGE_TYPE, type) }
                // The page slides in from the end edge and leaves toward the start edge.
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }

        private var mListener: OnSelectListener? = null
        private const val ARG_PAGE_TYPE = "arg_page_type"
    }

    /**
     * Read from the arguments on each access, so it is null when newInstance was not used.
     */
    private val mType: PageType? get() = arguments?.getSerializable(ARG_PAGE_TYPE) as PageType?

    private var mManagerData: MutableLiveData<ArrayList<ManagerInfo>>? = null

    private val mAnkoUI: LectureManagerUI = setAnko(LectureManagerUI())

    /**
     * Picks in the order they were clicked, seeded from mManagerData in initUI.
     */
    private val mSelectManagerInfos = arrayListOf<ManagerInfo>()
    /**
     * The unfiltered list last delivered by manageManagers; every search filters from this list.
     */
    private var mAllManagerList: List<ManagerInfo> = listOf()

    // Maximum number of selectable managers; zero or less means no limit
    private var mSelectCount = -1

    private fun initViewModel() {
        // The view model is registered as a lifecycle observer so it receives this fragment's
        // lifecycle events.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
        mViewModel?.let {
            lifecycle.addObserver(it)
        }
    }

    private fun initUI() {
        mAnkoUI.mCancel.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
        }
        // Goes back first, then publishes the picks; the same list instance is posted and passed
        // to the listener.
        mAnkoUI.mConfirm.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()

            mManagerData?.postValue(mSelectManagerInfos)

            mListener?.onSelectListener(mSelectManagerInfos)

            if (mType == PageType.CounselCreate)(mViewModel as LectureViewModel).selectManagerInfos.postValue(mSelectManagerInfos)
        }
        mAnkoUI.mSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) hideKeyboard()
            // Returning false lets the default editor action still run after the keyboard is
            // hidden.
            false
        }
        mAnkoUI.mSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(edit: Editable?) {
                // Each edit filters the list again from the full list.
                filterManager(edit.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        mAnkoUI.mList.adapter = context?.let { ctx ->
            ManagerAdapter(ctx).apply {
                setOnItemClickListener(object : BaseAdapter.OnItemClickListener{
                    override fun onItemClickListener(data: Any) {
                        // With a limit of 1 and one pick already made, clicks are ignored until a
                        // pick is removed; a limit of -1 or 0 allows any count.
                        if (mSelectCount > 0 && mSelectManagerInfos.size >= mSelectCount) return

                        // A manager that is already selected is not added again.
                        if (mSelectManagerInfos.contains(data as ManagerInfo)) return
                        // The pick is added here and through the view model, so the two stay in
                        // step.
                        mSelectManagerInfos.add(data)
                        (mViewModel as LectureViewModel).addManager(data)
                        updateSelectManager()
                    }
                })
                updateSelectManager()
            }
        }

        // Existing picks are copied in so that reopening the page shows them as already selected.
        mManagerData?.value?.let {
            mSelectManagerInfos.addAll(it)
            updateSelectManager()
        }
    }

    private fun filterManager(filterString: String) {
        (mAnkoUI.mList.adapter as ManagerAdapter).updateListItems(
            if (filterString.isEmpty()) mAllManagerList else ArrayList<ManagerInfo>().apply {
                // Case-insensitive substring match on the name: "kim" matches "Kim Min". A manager
                // with a null name never matches a non-empty filter.
                for (item in mAllManagerList) if (item.name?.lowercase()?.contains(filterString.lowercase()) == true) add(item)
            }
        )
    }

    private fun observeData(){
        // The empty-list UI is skipped for the first delivered value
        var isInitObserver = true
        (mViewModel as LectureViewModel).manageManagers.observe(this.viewLifecycleOwner, Observer { dataList ->
            dataList?.let {
                // Stored first so that the filter call below works on the new data.
                mAllManagerList = dataList
                (mAnkoUI.mList.adapter as ManagerAdapter).updateListItems(dataList)
                // Applies the current search text again, replacing the unfiltered update just
                // above, so a refresh keeps the user's filter.
                filterManager(mAnkoUI.mSearch.text.toString())

                // From the second value on, the empty-list UI shows when the delivered list is
                // empty and hides otherwise.
                if (!isInitObserver) mAnkoUI.setListEmptyUI(dataList.isEmpty()) else isInitObserver = false
            }
        })
    }

    private fun updateSelectManager() {
        // The selected-manager views are rebuilt from the whole list each time; a removal updates
        // both lists and then calls this method again.
        mAnkoUI.setManagerList(context, mSelectManagerInfos, object : LectureManagerUI.LectureSelectManagerUI.OnItemRemoveListener{
            override fun onItemRemove(data: ManagerInfo) {
                mSelectManagerInfos.remove(data)
                (mViewModel as LectureViewModel).removeManager(data)
                updateSelectManager()
            }
        })
    }

}
