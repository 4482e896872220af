package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProviders
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kr.privovio.manager.anko.view.GroupLectureUI
import kr.privovio.manager.data.ClassLimit
import kr.privovio.manager.data.response.Course
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

class GroupLectureFragment() : BaseFragment(),
    CalendarView.OnMonthChangeListener, CalendarView.OnCalendarSelectListener {

    enum class PageType {
        /**
         * 신규 그룹레슨을 만들 때 사용하는 구분값
         */
        Create,

        /**
         * 그룹 레슨의 수업만 수정하는 경우
         */
        LectureModify,

        /**
         * 그룹 반 전체 수정하는 경우
         */
        ClassModify,

        Etc
    }

    /**
     * These live in the companion object, so every instance of this fragment shares them and they
     * outlast any single instance; a new instance starts with the values the last one left.
     */
    companion object {
        /**
         * 달력뷰에서 현재 선택된 날짜정보
         */
        private var mSelectedCalendar: Calendar? = null

        /**
         * 현재 페이지의 구분값
         */
        private var mType: PageType? = null
    }

    /**
     * 선택된 수업정보
     */
    private var mCourse: Course? = null

    /**
     * 그룹레슨 수업 변경사항 트래킹을 위한 변수
     */
    private var mOriginLimit: ClassLimit? = null

    private var prevCalendar: Calendar? = null

    var mAnkoUI = setAnko(GroupLectureUI()) as GroupLectureUI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before onActivityCreated, so mViewModel is set before observeData uses it.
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
        // The UI is set up first so observed values have views to fill.
        initUI()
        observeData()
    }

    /**
     * Each observer is removed before its value is posted as null, so this fragment never reacts
     * to the cleared values. postValue applies them later on the main thread.
     */
    override fun onDetach() {
        // The cast throws if the view model is not a LectureViewModel.
        with(mViewModel as LectureViewModel) {
            waitCount.removeObservers(this@GroupLectureFragment)
            waitCount.postValue(null)
            maxCount.removeObservers(this@GroupLectureFragment)
            maxCount.postValue(null)
            minCount.removeObservers(this@GroupLectureFragment)
            minCount.postValue(null)
            selectRoom.removeObservers(this@GroupLectureFragment)
            selectRoom.postValue(null)
            selectManagerInfos.removeObservers(this@GroupLectureFragment)
            selectManagerInfos.postValue(null)
            selectDivision.removeObservers(this@GroupLectureFragment)
            selectDivision.postValue(null)
            selectClassLimit.removeObservers(this@GroupLectureFragment)
            selectClassLimit.postValue(null)
            selectLectureLimit.removeObservers(this@GroupLectureFragment)
            selectLectureLimit.postValue(null)
            scheduleInfos.removeObservers(this@GroupLectureFragment)
            scheduleInfos.postValue(null)
            scheduleRange.removeObservers(this@GroupLectureFragment)
            scheduleRange.postValue(null)
        }
        super.onDetach()
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(
            this, ViewModelFactory((this))
        ).get(LectureViewModel::class.java)
        mViewModel?.let {
            // The cast throws unless the view model implements LifecycleObserver.
            this.lifecycle.addObserver(it as LifecycleObserver)
        }
    }

}
