/*
 * Lets the user pick a single lecture room from a list supplied by LectureViewModel, narrow that
 * list with a search box, and hand the choice back through the view model's selectRoom. The view
 * model is created in onCreate. Once the activity exists, the UI listeners are wired, then
 * manageRooms is observed, and only then is the room list requested. Each manageRooms update
 * replaces mAllSimpleList, which filterRoom narrows into the adapter. The current pick lives in
 * mSelectSimple, and updateSelectRoom redraws the selection area whenever it changes.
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
import kr.privovio.manager.anko.view.LectureRoomUI
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

/*
    수업 룸
 */
class LectureRoomFragment : BaseFragment() {
    companion object {
        /**
         * Both transitions slide, entering from the end edge and leaving toward the start edge.
         */
        fun newInstance(type: PageType) : LectureRoomFragment {
            // The page type is kept in the fragment's own arguments, so each instance reads its own.
            return LectureRoomFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_PAGE_TYPE, type) }
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }

        private const val ARG_PAGE_TYPE = "arg_page_type"
    }
    enum class PageType { Private, GroupLecture, GroupClass }

    /**
     * Read from the arguments on every access, so it is null when the fragment was built without
     * newInstance.
     */
    private val mType : PageType? get() = arguments?.getSerializable(ARG_PAGE_TYPE) as PageType?

    // AnkoUI
    private var mAnkoUI = setAnko(LectureRoomUI())
    // 전체 강의실
    private var mAllSimpleList : List<SimpleInfo> = emptyList()
    // 선택된 강의실
    private var mSelectSimple : SimpleInfo? = null

    // LifeCycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // No layout is inflated here; the view held by the base class is returned.
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 초기화
        this.initUI()
        // 강의실 구독
        this.observeData()
        // 강의실 리스트 요청
        if (mType == PageType.GroupClass) {
            (mViewModel as LectureViewModel).requestAllRoomList(activity, mType)
        } else {
            (mViewModel as LectureViewModel).requestRoomList(activity, mType)
        }
    }

    // 강의실 구독 리스트 취소
    override fun onDetach() {
        (mViewModel as LectureViewModel).manageRooms.removeObservers(this)
        super.onDetach()
    }

    /**
     * Init
     */

    // ViewModel 초기화
    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
        // Registering the view model as a lifecycle observer lets it react to this fragment's
        // lifecycle events.
        mViewModel?.let { lifecycle.addObserver(it) }
    }

    // UI 이벤트 구독
    private fun initUI() {
        // 취소 버튼 이벤트
        mAnkoUI.mCancel.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
        }
        // 확인 버튼 이벤트
        mAnkoUI.mConfirm.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()

            (mViewModel as LectureViewModel).selectRoom.postValue(mSelectSimple)
        }
        // 검색 이벤트
        mAnkoUI.mSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
            }
            // Returning false leaves the editor's default handling of the action in place.
            false
        }
        mAnkoUI.mSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edit: Editable?) {
                // Refiltering on every edit keeps the list in step with the search text.
                filterRoom(edit.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // 강의실 리스트 이벤트
        mAnkoUI.mList.adapter = context?.let {
            SimpleAdapter(it).apply {
                setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                    override fun onItemClickListener(data: Any) {
                        // Only one room can be held at a time, so further clicks are ignored until
                        // the current pick is removed.
                        if (mSelectSimple != null)
                            return

                        val info = (data as SimpleInfo).apply { mSelectSimple = this }
                        (mViewModel as LectureViewModel).addRoom(info)
                        updateSelectRoom()
                    }
                })
                // Called once at setup so the selection area is drawn even when nothing is
                // selected.
                updateSelectRoom()
            }
        }

        // A room the view model already holds, for example after the view is rebuilt, is restored
        // as the current pick.
        val selectRoom = (mViewModel as LectureViewModel).selectRoom.value
        if (selectRoom != null) {
            mSelectSimple = selectRoom
            updateSelectRoom()
        }
    }

    // 강의실 필터링
    private fun filterRoom(filterString : String) {
        // Matching is a case-insensitive substring test, and rooms whose data is null are skipped.
        // For example, "ro" keeps "Room A" but drops "Hall". An empty string shows the full list.
        val list : List<SimpleInfo> = if (filterString.isEmpty()) mAllSimpleList else ArrayList<SimpleInfo>().apply {
            for (item in mAllSimpleList) {
                if (item.data == null)
                    continue

                if (item.data!!.lowercase().contains(filterString.lowercase()))
                    this.add(item)
            }
        }

        (mAnkoUI.mList.adapter as SimpleAdapter).updateListItems(list)
    }

    /**
     * Observe
     */
    private fun observeData() {
        // This flag is captured by the observer, so it resets each time observeData is called.
        var isInitObserver = true
        (mViewModel as LectureViewModel).manageRooms.observe(viewLifecycleOwner, Observer<ArrayList<SimpleInfo>> { list ->
            if (list == null)
                return@Observer

            mAllSimpleList = list

            (mAnkoUI.mList.adapter as SimpleAdapter).updateListItems(list)
            // After a refresh, the current search text is applied again so the shown list stays
            // filtered.
            filterRoom(mAnkoUI.mSearch.text.toString())

            // The first delivery does not switch the empty-list view, so that an initial empty
            // value is not shown as "no rooms".
            if (!isInitObserver) {
                // 최초 전달은 빈 화면 표시에서 제외
                mAnkoUI.setListEmptyUI(list.isEmpty())
            } else {
                isInitObserver = false
            }
        })
    }

    /**
     * Private Method
     */

    // 선택된 강의실 갱신
    private fun updateSelectRoom() {
        // The removal callback clears the pick, tells the view model to drop the room, and
        // redraws, which allows a new item click to be accepted.
        mAnkoUI.setSelectRoom(context, mSelectSimple, object : LectureRoomUI.LectureSelectRoomUI.OnItemRemoveListener {
            override fun onItemRemove(data: SimpleInfo?) {
                mSelectSimple = null
                (mViewModel as LectureViewModel).removeRoom(data)
                updateSelectRoom()
            }
        })
    }
}
