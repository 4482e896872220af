/*
 * Shows the memos of the currently selected lecture event and lets the user refresh, add, edit,
 * delete and re-sort them through a LectureViewModel. onCreate gets the view model and binds it to
 * the fragment lifecycle. onActivityCreated wires the controls, builds the LiveData observer,
 * subscribes it and asks for the first load. Every request goes through the view model, and
 * results come back only through selectMemos, where the observer sorts them and hands a copy to
 * MemoAdapter. The sort direction is kept as a Boolean in mSort's tag, which initUI sets before
 * any list can arrive.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide
import org.jetbrains.anko.alert
import org.jetbrains.anko.setTextResource
import kr.privovio.manager.R
import kr.privovio.manager.activity.MainActivity
import kr.privovio.manager.adapter.MemoAdapter
import kr.privovio.manager.adapter.OnMenuClickListener
import kr.privovio.manager.anko.view.LectureMemoUI
import kr.privovio.manager.data.MemoInfo
import kr.privovio.manager.util.setOnClick
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

/**
 * 수업정보 메모 프래그먼트
 */
class LectureMemoFragment : BaseFragment() {

    companion object {
        /**
         * 인스턴스 생성
         * @return LectureMemoFragment
         */
        fun newInstance(): LectureMemoFragment = LectureMemoFragment().apply {
            // The new screen slides in from the end edge and leaves toward the start edge.
            enterTransition    = createTransitionAnimation(Slide(Gravity.END))
            exitTransition     = createTransitionAnimation(Slide(Gravity.START))
        }
    }

    /**
     * ui
     */
    internal val mAnkoUI: LectureMemoUI = setAnko(LectureMemoUI()) as LectureMemoUI

    /**
     * observer
     */
    private lateinit var mObserver: Observer<ArrayList<MemoInfo>>

    /**
     * onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    /**
     * onCreateView
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mView is returned as is, so inflater and container are not used.
        return mView
    }

    /**
     * onActivityCreated
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // UI setup waits until after onCreateView because addObserver subscribes with
        // viewLifecycleOwner, which needs the view to exist.
        initUI()
    }

    /**
     * onDetach
     */
    override fun onDetach() {
        (activity as MainActivity).hideKeyboard()

        //라이브 데이터에서 옵저버 삭제
        mViewModel?.let {
            (it as LectureViewModel).selectMemos.removeObserver(mObserver)
            // Posting null leaves selectMemos without a list, and the observer's safe call skips a
            // null value.
            it.selectMemos.postValue(null)
        }

        super.onDetach()
    }

    /**
     * initViewModel
     */
    private fun initViewModel() {
        // The view model is scoped to this fragment and registered as a lifecycle observer, so it
        // follows the fragment's lifecycle events.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
        mViewModel?.let {
            lifecycle.addObserver(it)
        }
    }

    /**
     * initUI
     */
    private fun initUI() {

        mAnkoUI.apply {
            // The title is read once from selectEvent's current value, so later changes to
            // selectEvent do not update it.
            mTitle.text = (mViewModel as LectureViewModel).selectEvent.value?.title

            //새로고침
            mListLayout.setOnRefreshListener {
                // Only pull-to-refresh passes true, and the observer turns the spinner off when a
                // result arrives.
                loadMemoData(true)
            }

            //리스트
            mList.adapter = context?.let {
                // The adapter is created only when a context is available, and that same context
                // is the `it` used for the delete dialog.
                MemoAdapter(it, mViewModel?.accountInfo?.value).apply {

                    //메뉴 클릭 리스너
                    setOnMenuClickListener(object: OnMenuClickListener{
                        //수정
                        override fun onEditClick(data: MemoInfo) {
                            // Editing opens the same input screen as adding, prefilled with the
                            // memo's text and its MemoInfo, and simply reloads the list
                            // afterwards.
                            InputFragment.newInstance(InputFragment.InputType.LectureMemo, object: InputFragment.OnInputChangeListener{
                                override fun onChangeListener(text: String, memoInfo: MemoInfo?) {
                                    loadMemoData(false)
                                }
                            }).apply {
                                this.text = data.memo
                                this.memoInfo = data
                            }.also {
                                addFragment(fragmentManager, R.id.activity_framelayout_content, it, InputFragment::class.java.name)
                            }
                        }

                        //삭제
                        override fun onDeleteClick(data: MemoInfo) {
                            it.alert {
                                messageResource = R.string.user_detail_alert_delete_memo_label
                                positiveButton(android.R.string.ok){
                                    requestDeleteMemo(data.id)
                                }
                                negativeButton (android.R.string.cancel){
                                    it.dismiss()
                                }
                            }.show()
                        }
                    })
                }
            }

            mList.addOnScrollListener(object: RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when {
                        // When the list cannot scroll up it is at the top, so the header is flat;
                        // anywhere else it is raised by 5 dp. This is checked only when the scroll
                        // state changes.
                        !mList.canScrollVertically(-1) -> mHeader.elevation = dipToPixel(0).toFloat()
                        else                           -> mHeader.elevation = dipToPixel(5).toFloat()
                    }
                }
            })

            //
            //클릭 리스너
            //

            //추가
            mAddMemo.setOnClick {
                InputFragment.newInstance(InputFragment.InputType.LectureMemo, object: InputFragment.OnInputChangeListener{
                    override fun onChangeListener(text: String, memoInfo: MemoInfo?) {
                        loadMemoData(false)
                        // The scroll to the top is posted 1000 ms after the reload request, and it
                        // does not wait for the reload to finish.
                        mList.postDelayed({
                            mList.smoothScrollToPosition(0)
                        }, 1000)
                    }
                }).also {
                    addFragment(fragmentManager, R.id.activity_framelayout_content, it, InputFragment::class.java.name)
                }
            }

            //뒤로가기
            mBack.setOnClick {
                activity?.onBackPressed()
            }

            //하단 닫기
            mCancelButton.setOnClick {
                activity?.onBackPressed()
            }

            //정렬
            mSort.apply {
                // false means descending by updateDate, so the list starts newest-first; each tap
                // flips it.
                tag = false
                setOnClick {
                    (mViewModel as LectureViewModel).let {
                        mSort.tag = !(mSort.tag as Boolean)
                        // The list already held in selectMemos is re-sorted in place, or an empty
                        // list if there is none yet.
                        sortMemo((it.selectMemos.value ?: arrayListOf()))
                        mSort.postDelayed({
                            mList.smoothScrollToPosition(0)
                        }, 200)

                        //화살표 이미지 방향 변경
                        mSortImage.animate().apply {
                            duration = 150
                            // The arrow is flipped by adding to its scale: at scaleY 1, -2 gives
                            // -1, and at -1, +2 gives 1 again.
                            if(mSortImage.scaleY != -1f) scaleYBy(-2f)
                            else                         scaleYBy( 2f)
                            interpolator = AccelerateInterpolator()
                        }.start()
                    }
                }
            }
        }

        //옵저버 설정
        observeData()

        //옵저버 추가
        addObserver()

        //메모 목록
        loadMemoData(false)
    }

    /**
     * 메모 삭제 요청
     * @param dataId: 삭제할 메모 고유 값
     */
    internal fun requestDeleteMemo(dataId: Int) {
        (mViewModel as LectureViewModel).requestDeleteMemo(activity, dataId).observe(this, Observer { response ->
            if(response.isSuccessful) {
                // A successful response reloads the list and shows a confirmation; any other
                // response changes nothing on screen.
                loadMemoData(false)

                context?.alert {
                    messageResource = R.string.user_detail_alert_delete_success_memo_label
                    positiveButton(android.R.string.ok){
                        it.dismiss()
                    }
                }?.show()
            }
        })
    }

    /**
     * sortMemo
     * @param memoList: 메모 목록
     */
    private fun sortMemo(memoList: ArrayList<MemoInfo>) {
        // true sorts ascending by updateDate and false sorts descending, matching the initial tag.
        // Lists of 0 or 1 items are left as they are.
        if (mAnkoUI.mSort.tag as Boolean) {
            memoList.apply { if (size > 1) sortBy { it.updateDate } }
            mAnkoUI.mSortText.setTextResource(R.string.label_asc)

        } else {
            memoList.apply { if (size > 1) sortByDescending { it.updateDate } }
            mAnkoUI.mSortText.setTextResource(R.string.label_desc)
        }
        (mAnkoUI.mList.adapter as MemoAdapter).updateListItems(memoList.toList())
    }

    /**
     * 라이브 데이터 옵저버 설정
     */
    private fun observeData() {
        // The refresh spinner stops on every emission, including null, while only a non-null list
        // is sorted and drives the empty-state UI.
        mObserver = Observer { list ->
            mAnkoUI.mListLayout.isRefreshing = false
            list?.also {
                sortMemo(it)
                mAnkoUI.setListEmptyUI(it.isEmpty())
            }
        }
    }

    /**
     * 라이브 데이터 옵저버 추가
     */
    private fun addObserver() {
        (mViewModel as LectureViewModel).selectMemos.observe(viewLifecycleOwner, mObserver)
    }

    /**
     * 메모 데이터 가져오기
     * @param isPull: 새로고침 여부
     */
    internal fun loadMemoData(isPull: Boolean) {
        (mViewModel as LectureViewModel).requestLectureMemoList(activity, isPull)
    }
}
