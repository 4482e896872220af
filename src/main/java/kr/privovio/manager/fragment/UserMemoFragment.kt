/*
 * Displays a user's memos in a pager tab, loads them through UserViewModel and re-sorts them by
 * update date on the device. Memos flow from requestUserMemoList into the view model's selectMemos
 * LiveData. The observer built in observeData sorts each list, hands a copy to MemoAdapter and
 * switches the empty state. attachFragment must run after initUI, because addObserver passes
 * mObserver, a lateinit set only in observeData. detachFragment removes that observer and posts
 * null, so the next observer first gets null, which only stops the refresh spinner.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import kr.privovio.manager.R
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.adapter.MemoAdapter
import kr.privovio.manager.adapter.OnMenuClickListener
import kr.privovio.manager.anko.view.UserMemoUI
import kr.privovio.manager.data.MemoInfo
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.parallaxheaderviewpager.ScrollTabHolderFragment

import org.jetbrains.anko.alert
import org.jetbrains.anko.textResource

import retrofit2.Response

class UserMemoFragment : ScrollTabHolderFragment() {
    private var mPosition = 0
    /**
     * Reading this before observeData has run throws UninitializedPropertyAccessException, so
     * attachFragment depends on initUI having run first.
     */
    private lateinit var mObserver: androidx.lifecycle.Observer<ArrayList<MemoInfo>>
    internal val mAnkoUI = setAnko(UserMemoUI())

    companion object {
        var ARG_POSITION = "position"
        // The position goes into the arguments Bundle so it survives fragment recreation. onCreate
        // reads it with !!, so an instance built without newInstance fails there.
        fun newInstance(position: Int) = UserMemoFragment().apply {
            arguments = Bundle().apply { putInt(ARG_POSITION, position) }
        }
    }

    override fun onScroll(view: View, pagePosition: Int): Float {
        return 0f
    }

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
    }

    override fun attachFragment() {
        addObserver()
        loadMemoData(false)
    }

    override fun detachFragment() {
        // The cast assumes the host activity is MainActivity.
        activity?.run { (this as MainActivity).hideKeyboard() }
        // After removeObserver, postValue(null) clears the shared list for any observer added
        // later.
        mViewModel?.run {
            (this as UserViewModel).selectMemos.removeObserver(mObserver)
            this.selectMemos.postValue(null)
        }
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(UserViewModel::class.java)
        mViewModel?.run { lifecycle.addObserver(mViewModel!!) }
    }

    private fun initUI() {
        mAnkoUI.mListLayout.setOnRefreshListener { loadMemoData(true) }
        mAnkoUI.mList.adapter = context?.run {
            // The adapter gets the account info current at this moment, and the whole block yields
            // the adapter itself as the result of with.
            with(MemoAdapter(this, mViewModel?.accountInfo?.value)) {
                setOnMenuClickListener(object : OnMenuClickListener {
                    override fun onEditClick(data: MemoInfo) {
                        InputFragment.newInstance(InputFragment.InputType.UserMemo, object : InputFragment.OnInputChangeListener {
                            override fun onChangeListener(text: String, memoInfo: MemoInfo?) {
                                loadMemoData(false)
                            }
                        }).apply {
                            text = data.memo
                            memoInfo = data
                        }.run {
                            // Edit and add screens go into the parent fragment's manager inside
                            // activity_framelayout_content, tagged with the InputFragment class
                            // name.
                            this@UserMemoFragment.addFragment(this@UserMemoFragment.parentFragment?.fragmentManager, R.id.activity_framelayout_content, this, InputFragment::class.java.name)
                        }
                    }

                    override fun onDeleteClick(data: MemoInfo) {
                        this@run.alert {
                            messageResource = R.string.user_detail_alert_delete_memo_label
                            positiveButton(android.R.string.ok) { deleteMemo(data.id) }
                            negativeButton(android.R.string.cancel) { it.dismiss() }
                        }.show()
                    }
                })

                this
            }
        }

        mAnkoUI.mList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // canScrollVertically(-1) is false only when the list is at its top. There the
                // header lies flat; once scrolled down it gets 5 dp of elevation.
                if (!mAnkoUI.mList.canScrollVertically(-1)) {
                    mAnkoUI.mHeader.elevation = dipToPixel(0).toFloat()
                } else {
                    mAnkoUI.mHeader.elevation = dipToPixel(5).toFloat()
                }
            }
        })

        setOnClick(mAnkoUI.mAddMemo) {
            InputFragment.newInstance(InputFragment.InputType.UserMemo, object : InputFragment.OnInputChangeListener {
                override fun onChangeListener(text: String, memoInfo: MemoInfo?) {
                    loadMemoData(false)
                    // The scroll to the top waits 1000 ms, giving the reload time to deliver the
                    // list that holds the new memo.
                    mAnkoUI.mList.postDelayed({ mAnkoUI.mList.smoothScrollToPosition(0) }, 1000)
                }
            }).run {
                this@UserMemoFragment.addFragment(this@UserMemoFragment.parentFragment?.fragmentManager, R.id.activity_framelayout_content, this, InputFragment::class.java.name)
            }
        }

        // The tag stores the ascending flag. It starts false, which means newest first.
        mAnkoUI.mSort.tag = false
        setOnClick(mAnkoUI.mSort) {
            // The current LiveData list is sorted in place, and with no data an empty list is
            // sorted instead.
            val list = (mViewModel as UserViewModel).selectMemos.value ?: ArrayList()
            mAnkoUI.mSort.tag = !(mAnkoUI.mSort.tag as Boolean)

            sortMemo(list)
            mAnkoUI.mSort.postDelayed({ mAnkoUI.mList.smoothScrollToPosition(0) }, 200)
            // flip the sort arrow vertically
            val animate = mAnkoUI.mSortImage.animate()
            animate.apply {
                duration = 150
                // scaleY moves between 1 and -1. From 1, scaleYBy(-2f) ends at -1, and from -1,
                // scaleYBy(2f) returns to 1.
                if (mAnkoUI.mSortImage.scaleY == -1f) {
                    scaleYBy(2f)
                } else {
                    scaleYBy(-2f)
                }
                interpolator = AccelerateInterpolator()
                start()
            }
        }

        observeData()
    }

    internal fun deleteMemo(dataId: Int) {
        (mViewModel as UserViewModel).requestDeleteMemo(activity, dataId).observe(this, Observer<Response<*>> {
            // Only a successful response reloads the list and shows the confirmation. Failed
            // responses produce no feedback here.
            if (it.isSuccessful) {
                loadMemoData(false)
                context?.run {
                    this.alert {
                        messageResource = R.string.user_detail_alert_delete_success_memo_label
                        positiveButton(android.R.string.ok) { it.dismiss() }
                    }.show()
                }
            }
        })
    }

    private fun sortMemo(memoList: ArrayList<MemoInfo>) {
        // With the tag set to true, memos with update dates 3, 1 and 2 come out as 1, 2, 3. With
        // false they come out as 3, 2, 1. The label shows the current direction either way.
        if ((mAnkoUI.mSort.tag as Boolean)) {
            // Lists of zero or one item skip sorting, but the adapter is still refreshed.
            if (memoList.count() > 1) { memoList.sortBy { it.updateDate } }
            mAnkoUI.mSortText.textResource = R.string.label_asc
        } else {
            if (memoList.count() > 1) { memoList.sortByDescending { it.updateDate } }
            mAnkoUI.mSortText.textResource = R.string.label_desc
        }
        (mAnkoUI.mList.adapter as MemoAdapter).updateListItems(memoList.toList())
    }

    private fun observeData() {
        mObserver = androidx.lifecycle.Observer {
            // The spinner is stopped even when the value is null, so a pull-to-refresh always ends
            // when anything is emitted.
            mAnkoUI.mListLayout.isRefreshing = false
            it?.run {
                sortMemo(this)
                mAnkoUI.setListEmptyUI(this.isEmpty())
            }
        }
    }

    private fun addObserver() {
        (mViewModel as UserViewModel).selectMemos.observe(this, mObserver)
    }

    /**
     * isPull is passed through unchanged. True comes only from the swipe-refresh listener, and
     * false comes from attach, edit, add and delete.
     */
    internal fun loadMemoData(isPull: Boolean) {
        (mViewModel as UserViewModel).requestUserMemoList(activity, isPull)
    }

    override fun adjustScroll(scrollHeight: Int) {

    }
}
