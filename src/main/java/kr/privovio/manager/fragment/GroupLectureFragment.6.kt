package kr.privovio.manager.fragment

import android.widget.Toast

import androidx.lifecycle.Observer
import com.haibin.calendarview.CalendarView

import kr.privovio.manager.R
import kr.privovio.manager.activity.BaseActivity
import kr.privovio.manager.anko.view.GroupLectureUI
import kr.privovio.manager.data.ClassLimit
import kr.privovio.manager.data.response.Course
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.LectureViewModel

class GroupLectureFragment : BaseFragment(), CalendarView.OnMonthChangeListener, CalendarView.OnCalendarSelectListener {
    private var mCourse: Course? = null
    private var mOriginLimit: ClassLimit? = null
    var mAnkoUI: GroupLectureUI = super.setAnko(GroupLectureUI()) as GroupLectureUI

    enum class PageType {
        Create,
        LectureModify,
        ClassModify,
        Etc
    }

    /**
     * 저장 버튼을 눌렀을 때
     */
    fun saveAction() {
        // Etc saves nothing and only navigates back.
        when(mType) {
            // The schedule index and the old duplicate list are reset first, so the check starts
            // at the first schedule and no earlier results carry over.
            PageType.Create -> {
                // 중복 일정 체크
                (getMViewModel() as LectureViewModel).setScheduleIndex(0)
                (getMViewModel() as LectureViewModel).duplicateEventInfos.value = ArrayList()
                (getMViewModel() as LectureViewModel).requestCheckDuplicateLecture(activity, null, object : BaseViewModel.OnRequestProccesListener {
                    override fun onDone(data: Any?) {
                        // A null or non-Boolean result throws here.
                        data as Boolean
                        // 중복 일정 있을 경우 - 중복 일정 리스트 보기 호출
                        when(data) {
                            true -> {
                                hideKeyboard()
                                // The keyboard is hidden before the duplicate list is layered over
                                // this screen.
                                addFragment(fragmentManager, R.id.activity_framelayout_content, LectureDuplicateFragment.newInstance(LectureDuplicateFragment.PageType.Create), LectureDuplicateFragment::class.java.name)
                            }
                            // 중복 일정 없는 경우
                            else -> createGroupLecture()
                        }
                    }
                })
            }
            // The loading indicator shown here is hidden on two paths only: before the duplicate
            // list opens, or once the course change is done.
            PageType.LectureModify -> {
                (activity as BaseActivity).showLoading()
                (getMViewModel() as LectureViewModel).setScheduleIndex(0)
                (getMViewModel() as LectureViewModel).duplicateEventInfos.value = ArrayList()
                (getMViewModel() as LectureViewModel).requestCheckDuplicateLecture(activity, mCourse?.id, object : BaseViewModel.OnRequestProccesListener {
                    override fun onDone(data: Any?) {
                        data as Boolean
                        // 중복 일정 있는 경우
                        when(data) {
                            true -> {
                                (getActivity() as BaseActivity).hideLoading()

                                hideKeyboard()
                                addFragment(fragmentManager, R.id.activity_framelayout_content, LectureDuplicateFragment.newInstance(LectureDuplicateFragment.PageType.Modify), LectureDuplicateFragment::class.java.name)
                            }
                            // 중복 일정 없는 경우
                            else -> {
                                val lectureName = (getMViewModel() as LectureViewModel).lectureName.value
                                val instructor = (getMViewModel() as LectureViewModel).selectManagerInfos.value?.getOrNull(0)?.id
                                val description = mAnkoUI.mIntroduce.text.toString()
                                val roomId = (getMViewModel() as LectureViewModel).selectRoom.value?.id

                                val wait = (getMViewModel() as LectureViewModel).waitCount.value
                                val max = (getMViewModel() as LectureViewModel).maxCount.value
                                val min = (getMViewModel() as LectureViewModel).minCount.value
                                // With no division selected, did is -1 instead of the first
                                // entry's id.
                                val did = when((getMViewModel() as LectureViewModel).selectDivision.value?.size ?: 0 > 0) {
                                    true -> (getMViewModel() as LectureViewModel).selectDivision.value?.get(0)?.id
                                    else -> -1
                                }

                                // A limit is sent only when it differs from the one loaded
                                // originally, otherwise null. The same rule applies to every field
                                // in the call below: a value equal to the course's current one is
                                // sent as null, so only changes go out. A room or division that
                                // was set and is now cleared is sent as -1.
                                val limit = if(!BaseUtil.equal(mOriginLimit, (getMViewModel() as LectureViewModel).selectClassLimit.value)) (getMViewModel() as LectureViewModel).selectClassLimit.value else null
                                (getMViewModel() as LectureViewModel).requestChangeCourse(mCourse?.id, if(BaseUtil.equal(mCourse?.title, lectureName)) null else lectureName
                                        , if(BaseUtil.equal(mCourse?.instructor_id, instructor)) null else instructor
                                        , if(BaseUtil.equal(mCourse?.description, description)) null else description
                                        , if(BaseUtil.equal(mCourse?.room_id, roomId)) null else if(mCourse?.room_id != null && roomId == null) -1 else roomId
                                        , if(BaseUtil.equal(mCourse?.waiting_trainee_limit, wait)) null else wait
                                        , if(BaseUtil.equal(mCourse?.max_trainee, max)) null else max
                                        , if(BaseUtil.equal(mCourse?.min_trainee, min)) null else min
                                        , if(BaseUtil.equal(mCourse?.division?.id, did)) null else if(mCourse?.division?.id != null && did == null) -1 else did
                                        , limit, mAnkoUI.mCheckin.isChecked, object : BaseViewModel.OnRequestProccesListener {
                                            override fun onDone(data: Any?) {
                                                (getActivity() as BaseActivity).hideLoading()
                                                updateHomeData()
                                            }
                                        })

                            }
                        }
                    }
                })
            }
            PageType.ClassModify -> {
                hideKeyboard()

                (getMViewModel() as LectureViewModel).run {
                    // Unset values fall back to defaults: minimum 0, room -1 and booking-only 0.
                    // Wait and max counts are passed through even when null.
                    requestChangeLecture(activity, waitCount.value, maxCount.value, minCount.value ?: 0, selectRoom.value?.id ?: -1, isBookingOnly.value ?: 0, object : BaseViewModel.OnRequestProccesListener {
                        override fun onDone(data: Any?) {
                            // The qualifier targets the fragment, not the view model that run
                            // makes the receiver.
                            this@GroupLectureFragment.updateHomeData()
                            // 상세 정보 다시 불러오기
                            (getMViewModel() as LectureViewModel).requestLectureInfo(getActivity(), null)
                        }
                    })
                }
            }
            else -> activity?.onBackPressed()
        }
    }

    /**
     * 그룹 레슨 생성
     */
    private fun createGroupLecture() {
        (getMViewModel() as LectureViewModel).requestCreateGroupLecture(activity, mAnkoUI.mIntroduce.text as String?).observe(this, Observer { response ->
            when {
                // Only a successful response gives feedback. Failures show nothing here.
                response?.isSuccessful == true -> {
                    // context is null once the fragment is detached, and then the toast is
                    // skipped.
                    context?.let {
                        Toast.makeText(it, R.string.create_group_create_success_title, Toast.LENGTH_SHORT).show()
                    }

                    updateHomeData()
                }
            }
        })
    }
}
