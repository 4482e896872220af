/*
 * Runs a screen for choosing one user grade from a searchable list and hands the choice back
 * through a listener shared in the companion object. Grades arrive through the UserViewModel
 * manageGrades LiveData. Each emission rebuilds mAllGradeList without the selected grade, sorts it
 * by id, and shows it through filterData. Tapping an item moves it into the single selection slot,
 * and removing the selection puts it back among the choices. The calls must run in a set order:
 * the view model is created in onCreate, then onActivityCreated seeds the selection, builds the UI
 * and observes the data before it requests the list.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide

import kr.privovio.manager.R
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.adapter.BaseAdapter
import kr.privovio.manager.adapter.SimpleAdapter
import kr.privovio.manager.anko.view.UserGradeUI
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

import org.jetbrains.anko.setTextResource

class UserGradeFragment : BaseFragment() {

    /**
     * Holds at most one chosen grade. While it is non-null, item clicks are ignored and the grade
     * is kept out of mAllGradeList.
     */
    private var mSelectGrade: SimpleInfo? = null
    private var mAnkoUI: UserGradeUI = setAnko(UserGradeUI()) as UserGradeUI
    /**
     * Unfiltered choices with the selected grade left out. filterData always derives the displayed
     * list from this.
     */
    private val mAllGradeList = arrayListOf<SimpleInfo>()

    interface OnSelectListener {
        fun onSelect(data: SimpleInfo?)
    }

    enum class PageType {
        Account,
        Filter;
    }

    companion object {

        private const val ARG_PAGE_TYPE = "arg_page_type"
        private var mSelect: SimpleInfo? = null
        private var mListener: OnSelectListener? = null

        /**
         * Stores the selection and listener in the companion object, so every instance shares them
         * and the latest call overwrites them. The type goes in each instance's own arguments.
         */
        fun newInstance(type: PageType, select: SimpleInfo?, listener: OnSelectListener?): UserGradeFragment {
            mListener = listener
            mSelect = select
            return UserGradeFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_PAGE_TYPE, type) }
                enterTransition = createTransitionAnimation(Slide(GravityCompat.END))
                exitTransition = createTransitionAnimation(Slide(GravityCompat.START))
            }
        }
    }

    /**
     * Read from the arguments on each access. It is null when there are no arguments, and initUI
     * then falls through to the Account title.
     */
    private val mType: PageType? get() = arguments?.getSerializable(ARG_PAGE_TYPE) as PageType?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Copied from the shared companion value before the observer is registered, so the first
        // emission already leaves out the preselected grade.
        mSelectGrade = mSelect
        initUI()
        observeData()
        (mViewModel as UserViewModel).requestGradeList(activity)
    }

    override fun onDetach() {
        (mViewModel as UserViewModel).manageGrades
                .removeObservers(this)
        (mViewModel as UserViewModel).manageGrades
                .postValue(arrayListOf())
        // Only the Filter page restores the bottom navigation. The cast requires the host to be
        // MainActivity.
        if( mType == PageType.Filter ) {
            (activity as MainActivity).apply {
                showBottomNavigation(true)
                setBehaviorTranslationEnabled(true)
            }
        }
        super.onDetach()
    }

    override fun onDestroy() {
        // The companion listener outlives the instance, so it is kept across configuration changes
        // and cleared otherwise, including when activity is null.
        if( activity?.isChangingConfigurations != true ) {
            mListener = null
        }
        super.onDestroy()
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders
                .of(this, ViewModelFactory(this))
                .get(UserViewModel::class.java)
                .apply {
                    lifecycle.addObserver(this)
                }
    }

    private fun initUI() {
        when(mType) {
            PageType.Filter -> mAnkoUI.mTitle
                    .setTextResource(R.string.user_filter_grade_title)
            else -> mAnkoUI.mTitle
                    .setTextResource(R.string.user_account_grade_title)
        }
        mAnkoUI.mCancel.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
        }
        mAnkoUI.mConfirm.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
            // Runs after onBackPressed and passes null when nothing is selected.
            mListener ?.onSelect(mSelectGrade)
        }
        mAnkoUI.mSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                filterData(p0.toString())
            }
            override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
            ) {}
            override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
            ) {}
        })
        mAnkoUI.mList.adapter = context ?.let {
            SimpleAdapter(it)
                .apply {
                    setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                        override fun onItemClickListener(data: Any) {
                            // Only one selection at a time: further taps do nothing until the
                            // current grade is removed through the selection UI.
                            if( mSelectGrade != null ) return
                            mSelectGrade = data as SimpleInfo
                            // Moves the tapped grade out of the choices, then re-filters with the
                            // current search text so the visible list drops it too.
                            mAllGradeList.remove(mSelectGrade!!)
                            if( mAllGradeList.size > 1 ) {
                                mAllGradeList.sortBy { it.id }
                            }
                            filterData(mAnkoUI.mSearch.text.toString())
                            updateSelectData()
                        }
                    })
                    // Initial render of whatever selection was seeded in onActivityCreated.
                    updateSelectData()
                }
        }
    }

    private fun filterData(filterString: String) {
        (mAnkoUI.mList.adapter as SimpleAdapter).apply {
            updateListItems(
                    if( filterString.isEmpty() ) {
                        mAllGradeList
                    } else {
                        ArrayList<SimpleInfo>().apply {
                            mAllGradeList.forEach {
                                if( it.data != null && it.data!!
                                    .lowercase()
                                    .contains(filterString.lowercase())) {
                                    add(it)
                                }
                            }
                        }
                    }
            )
        }
    }

    private fun observeData() {
        // Local to this observer, so the first emission never touches the empty-list UI and later
        // ones do.
        var isInitObserver = true
        (mViewModel as UserViewModel).manageGrades.observe(viewLifecycleOwner, Observer {
            it ?.let { list ->
                mAllGradeList.clear()
                list.forEach { info ->
                    if( mSelectGrade ?.id != info.id ) {
                        mAllGradeList.add(info)
                    }
                }
                if( mAllGradeList.size > 1 ) {
                    mAllGradeList.sortBy { it.id }
                }
                (mAnkoUI.mList.adapter as SimpleAdapter)
                        .updateListItems(mAllGradeList)
                // Overrides the unfiltered list set just above, so a search typed before data
                // arrived still applies.
                filterData(mAnkoUI.mSearch.text.toString())
                if( !isInitObserver ) {
                    // The empty state follows the received list, not the filtered one.
                    mAnkoUI.setListEmptyUI(list.isEmpty())
                } else {
                    isInitObserver = false
                }
            }
        })
    }

    /**
     * Redraws the selection area. Its remove callback returns the grade to the choices, clears
     * mSelectGrade and redraws again with null.
     */
    private fun updateSelectData() {
        mAnkoUI.setSelectDataList(
                context,
                mSelectGrade,
                object : UserGradeUI.UserGradeSelectUI.OnItemRemoveListener {
                    override fun onItemRemove() {
                        mSelectGrade?.let {
                            mAllGradeList.add(it)
                            if( mAllGradeList.size > 1 ) {
                                mAllGradeList.sortBy { it.id }
                            }
                        }
                        filterData(mAnkoUI.mSearch.text.toString())
                        mSelectGrade = null
                        updateSelectData()
                    }
                }
        )
    }
}
