/*
 * Shows one account's profile held in LectureViewModel.accountInfo: name, phone, photo,
 * introduction, career lines and work and rest schedules. onCreate builds the view model and the
 * account observer, onActivityCreated draws whatever value is already there, and each initUI call
 * fills the views and then registers the observer against the view lifecycle so later values
 * redraw the screen. Text sections whose source is empty are hidden rather than shown blank.
 * onDestroy detaches the observer. Because mAccountObserver is lateinit, observeData must run
 * before addObserver or onDestroy touch it.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import kr.privovio.manager.R
import kr.privovio.manager.anko.view.ProfileUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.EventTime
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

/**
 * 프로필 화면
 * */
class ProfileFragment : BaseFragment() {

    /**
     * Cast back to ProfileUI so the named views (mCancel, mProfileName, mWork and others) can be
     * reached directly.
     */
    var mAnkoUI = setAnko(ProfileUI()) as ProfileUI

    companion object {
        /**
         * Builds the fragment with a slide-in from the end edge and a slide-out toward the start
         * edge.
         */
        fun newInstance(): ProfileFragment {
            return ProfileFragment().apply {
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onActivityCreated so the view model and observer both exist when the first
        // draw happens.
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 데이터 초기값 있는지 확인하고 업데이트 해준다
        (mViewModel as LectureViewModel).accountInfo.value?.let {
            // Only a value already present is drawn here; with no value yet, nothing is shown and
            // the observer is not registered on this path.
            initUI(it)
        }
    }

    private fun initViewModel() {
        // The factory receives this fragment, and the model is scoped to this fragment rather than
        // to the activity.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(LectureViewModel::class.java)
        mViewModel?.let { lifecycle.addObserver(it) }
        // 데이터 옵저버
        observeData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 데이터 해제
        if (mViewModel != null) {
            // The cast holds because initViewModel only ever stores a LectureViewModel.
            val lectureViewModel = mViewModel as LectureViewModel
            // 강사정보 옵저버 해제
            lectureViewModel.accountInfo.removeObserver(mAccountObserver)
        }
    }

    private fun initUI(account: AccountInfo) {
        //종료 버튼
        mAnkoUI.mCancel.setOnClickListener {
            activity?.onBackPressed()
        }
        mAnkoUI.mProfileName.text = account.name
        mAnkoUI.mProfilePhone.text = BaseUtil.getPhoneString(account.mobile)
        context?.let {
            BaseUtil.setProfileImage(context = it, view = mAnkoUI.mProfileImage, path = account.profileImage)
        }
        if (account.introduction.isNullOrEmpty()) {
            mAnkoUI.mIntroduction.visibility = View.GONE
        } else {
            mAnkoUI.mIntroduction.visibility = View.VISIBLE
            mAnkoUI.mIntroduction.text = account.introduction
        }
        // An empty career list yields an empty string, which hides the section instead of leaving
        // a blank line.
        val careers = getCareers(account.career)
        if (careers.isEmpty()) {
            mAnkoUI.mCareer.visibility = View.GONE
        } else {
            mAnkoUI.mCareer.visibility = View.VISIBLE
            mAnkoUI.mCareer.text = careers
        }
        val works = getEvents(account.workTime)
        if (works.isEmpty()) {
            mAnkoUI.mWork.visibility = View.GONE
        } else {
            mAnkoUI.mWork.visibility = View.VISIBLE
            mAnkoUI.mWork.text = works
        }
        val rests = getEvents(account.restTime)
        if (rests.isEmpty()) {
            mAnkoUI.mRest.visibility = View.GONE
        } else {
            mAnkoUI.mRest.visibility = View.VISIBLE
            mAnkoUI.mRest.text = rests
        }
        // 강사정보 옵저버
        addObserver()
    }

    private fun addObserver() {
        val lectureViewModel = mViewModel as LectureViewModel
        // 강사정보 옵저버 설정
        lectureViewModel.accountInfo.observe(viewLifecycleOwner, mAccountObserver)
    }

    /**
     * Assigned in observeData during onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAccountObserver: Observer<AccountInfo>

    private fun observeData() {
        mAccountObserver = Observer {
            if (it != null) {
                initUI(it)
            }
        }
    }

    /**
     * Joins entries with newlines, so ["A", "B"] gives "A\nB" and an empty list gives "". A null
     * entry is concatenated as the text "null".
     */
    private fun getCareers(list: List<String?>): String {
        val size = list.size
        var result = ""
        var index = 0
        if (size > 0) {
            do {
                result += if (index > 0) {
                    "\n"
                } else {
                    ""
                }
                result += list[index]
            } while (++index < size)
        }
        return result
    }

    /**
     * One line per event: the day name taken from day_of_week_string_array at index dayOfWeek,
     * then the start and end times, joined by newlines. dayOfWeek must be a valid index into that
     * array.
     */
    private fun getEvents(list: List<EventTime>): String {
        val week = requireActivity().resources.getStringArray(R.array.day_of_week_string_array)
        val size = list.size
        var result = ""
        var index = 0
        if (size > 0) {
            do {
                val event = list[index]
                event?.let {
                    // The raw start and end values go through getDateFormat first; the result is
                    // then reformatted as " a hh:mm" for display.
                    val start = BaseUtil.getDateFormat(it.startTime, "HH:mm:dd")
                    val end = BaseUtil.getDateFormat(it.endTime, "HH:mm:dd")
                    result += (if (index > 0) {
                        "\n"
                    } else {
                        ""
                    }
                            + week[it.dayOfWeek]
                            + BaseUtil.getDateFormatString(start, " a hh:mm ~")
                            + BaseUtil.getDateFormatString(end, " a hh:mm"))
                }
            } while (++index < size)
        }
        return result
    }
}
