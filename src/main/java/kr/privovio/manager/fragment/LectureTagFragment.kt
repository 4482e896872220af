/*
 * Lets the user pick lecture tags from a searchable list, with a limit on how many can be chosen,
 * and hands the chosen list back through LectureViewModel. onCreate gets the view model.
 * onActivityCreated then wires the UI, starts observing manageDivision and asks the view model to
 * load the tags. Each loaded list replaces mAllTagList, and the shown list is filtered again by
 * the current search text. Selecting or removing a tag edits mSelectTags and sends the same change
 * to the view model; confirm posts the whole list to selectDivision.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import kr.privovio.manager.adapter.BaseAdapter
import kr.privovio.manager.adapter.SimpleAdapter
import kr.privovio.manager.anko.view.LectureTagUI
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

class LectureTagFragment : BaseFragment() {
    private var mAnkoUI = setAnko(LectureTagUI()) as LectureTagUI

    /**
     * Selected tags in the order they were picked. When selectDivision already holds a list,
     * initUI replaces this field with that same list object, so later adds and removes change the
     * view model's list in place.
     */
    private var mSelectTags = ArrayList<SimpleInfo>()
    /**
     * The full, unfiltered list from the last manageDivision emission; filterTag always starts
     * from this list.
     */
    private var mAllTagList = listOf<SimpleInfo>()
    // Maximum number of selectable tags; 0 or less means no limit
    private var mSelectCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
        // initUI must run first because the observer casts mList.adapter to SimpleAdapter, and
        // initUI is what creates that adapter. Tags are requested only after observing starts, so
        // the result reaches the observer.
        observeData()

        (mViewModel as LectureViewModel).requestTagList(activity)
    }

    override fun onDetach() {
        (mViewModel as LectureViewModel).manageDivision.removeObservers(this)
        super.onDetach()
    }

    companion object {
        fun newInstance(): LectureTagFragment =
            LectureTagFragment()
                .apply {
                    enterTransition =
                        createTransitionAnimation(Slide(Gravity.END))
                    exitTransition =
                        createTransitionAnimation(Slide(Gravity.START))
                }
    }


    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(
            this,
            ViewModelFactory(this)
        ).get(LectureViewModel::class.java)
        mViewModel.apply {
            if (this != null) {
                lifecycle.addObserver(this)
            }
        }
    }

    private fun initUI() {
        mAnkoUI.mCancel.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
        }

        // Confirm hands back mSelectTags. Cancel above posts nothing, but each add and remove has
        // already been sent to the view model through addTag and removeTag.
        mAnkoUI.mConfirm.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
            (mViewModel as LectureViewModel).selectDivision.postValue(mSelectTags)
        }

        mAnkoUI.mSearch.setOnEditorActionListener { v, actionId: Int, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                this@LectureTagFragment.hideKeyboard()
            }
            // Returning false keeps the default IME handling after the keyboard is hidden.
            return@setOnEditorActionListener false
        }
        mAnkoUI.mSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(edit: Editable?) {
                filterTag(edit.toString())
            }
        })

        mAnkoUI.mList.adapter = context?.run {
            SimpleAdapter(this).apply {
                setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                    override fun onItemClickListener(data: Any) {
                        // With mSelectCount at 1, a click while one tag is already selected is
                        // ignored until that tag is removed. No check is made for an item that is
                        // already selected, so the same tag can be added twice.
                        if (mSelectCount > 0 &&
                            mSelectTags.size >= mSelectCount
                        ) {
                            return
                        }

                        mSelectTags.add(data as SimpleInfo)
                        (mViewModel as LectureViewModel).addTag(data)
                        updateSelectTag()
                    }
                })
                // Draws the selection area once while the adapter is being built, before any saved
                // selection is restored below.
                updateSelectTag()
            }
        }

        (mViewModel as LectureViewModel).selectDivision.value?.run {
            mSelectTags = this
            updateSelectTag()
        }
    }

    /**
     * Matches substrings without regard to case, so "ab" keeps "Abc" and "xAB". An empty string
     * shows every tag; any other string drops tags whose data is null.
     */
    private fun filterTag(filterString: String) {
        (if (filterString.isEmpty()) {
            mAllTagList
        } else {
            mAllTagList
                .filter {
                    val data = it.data ?: return@filter false
                    return@filter data.lowercase().contains(filterString.lowercase())
                }
        })
            .let {
                (mAnkoUI.mList.adapter as SimpleAdapter)
                    .updateListItems(it)
            }
    }

    private fun observeData() {
        // The first emission does not update the empty view
        var isInitObserver = true
        (mViewModel as LectureViewModel).manageDivision.observe(viewLifecycleOwner, Observer {
            it?.run {
                mAllTagList = this
                (mAnkoUI.mList.adapter as SimpleAdapter)
                    .updateListItems(this)

                // The list was just set without a filter; this applies any search text typed
                // before the data arrived.
                filterTag(mAnkoUI.mSearch.text.toString())

                if (isInitObserver.not()) {
                    mAnkoUI.setListEmptyUI(this.isEmpty())
                } else {
                    isInitObserver = false
                }
            }
        })
    }

    /**
     * Rebuilds the selected-tag area from mSelectTags. Each removal drops the tag here and in the
     * view model, then redraws through this same method.
     */
    private fun updateSelectTag() {
        mAnkoUI.setSelectTag(context, mSelectTags, object :
            LectureTagUI.LectureSelectTagUI.OnItemRemoveListener {
            override fun onItemRemove(data: SimpleInfo) {
                mSelectTags.remove(data)
                (mViewModel as LectureViewModel).removeTag(data)
                updateSelectTag()
            }
        })
    }


}
