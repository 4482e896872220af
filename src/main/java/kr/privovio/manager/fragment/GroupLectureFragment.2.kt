package kr.privovio.manager.fragment

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import java.util.ArrayList
import java.util.Date
import kr.privovio.manager.R
import kr.privovio.manager.anko.view.GroupLectureUI
import kr.privovio.manager.data.ClassLimit
import kr.privovio.manager.data.ManagerInfo
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.data.StudioInfo
import kr.privovio.manager.data.WeekDayScheduleInfo
import kr.privovio.manager.data.response.Course
import kr.privovio.manager.data.response.Schedule
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.LectureViewModel
import org.jetbrains.anko.alert
import org.jetbrains.anko.textResource

/**
 * One screen covers three modes: creating a group lecture, modifying one lecture, and modifying a
 * whole class. The mode comes from mType, and any other value leaves the screen.
 */
class GroupLectureFragment: BaseFragment(), CalendarView.OnMonthChangeListener, CalendarView.OnCalendarSelectListener {
	enum class PageType {
		Create,
		LectureModify,
		ClassModify,
		Etc
	}

	/**
	 * Shared state for every instance of this screen. mType must be set before the UI is built,
	 * because it selects the mode. mSelectedCalendar is overwritten when a lecture is modified.
	 */
	companion object {
		var mSelectedCalendar : Calendar? = null
		var mType : PageType? = null
	}
    private var mCourse : Course? = null
    private var mOriginLimit : ClassLimit? = null

	val mAnkoUI = setAnko(GroupLectureUI())

	private fun initUI() {
		val minTextWatcher = object: TextWatcher {
			override fun afterTextChanged(s: Editable) {
				if(s.isNotEmpty()) {
					// A leading zero is stripped, for example "05" becomes "5". The setText call
					// runs this watcher again on the new text, so this pass returns and the second
					// pass does the work.
					if(s.startsWith("0") && s.length > 1) {
						mAnkoUI.mMinCount.setText(s.subSequence(1, s.length).toString())
						return
					}
					val count = s.toString().toIntOrNull() ?: 0
					// The tag holds the last confirmed minimum and starts as 0. A count equal to
					// it is treated as unchanged, so the watcher returns without prompting.
					val currentCount = mAnkoUI.mMinCount.tag?: 0
					if(count <= 0 || count == currentCount) {
						return
					}
					val maxTrainee = (mViewModel as LectureViewModel).maxCount.value?: 0
					// The minimum is clamped to the current maximum. The setText call runs this
					// watcher again with the clamped value, which prompts if that value differs
					// from the confirmed tag.
					if(count > maxTrainee) {
						mAnkoUI.mMinCount.setText(maxTrainee.toString())
						mAnkoUI.mMinCount.setSelection(maxTrainee.toString().length)
						(mViewModel as LectureViewModel).minCount.value = maxTrainee
					}
					else if(currentCount != count && mAnkoUI.mMinCount.tag != count) {
						// A new minimum must be confirmed in a dialog. Confirm stores it in the
						// tag and in the view model. Cancel puts the last confirmed value back.
						context?.let { context ->
							context.alert {
								titleResource = R.string.dialog_min_warning_label
								messageResource = R.string.alert_lec_min
								positiveButton(R.string.label_confirm) {
									mAnkoUI.mMinCount.tag = count
									(mViewModel as LectureViewModel).minCount.value = count
									if(mType == PageType.LectureModify) {
										checkModify()
									}
									else if(mType == PageType.ClassModify) {
										checkClass()
									}
								}
								negativeButton(R.string.label_cancel) {
									// Restoring the confirmed text runs the watcher again. That
									// value equals the tag, so the second pass returns early and
									// no new dialog opens.
									val previousCount = (mAnkoUI.mMinCount.tag?: 0).toString()
									mAnkoUI.mMinCount.setText(previousCount)
									mAnkoUI.mMinCount.setSelection(previousCount.length)
								}
							}.show()
						}
					}
				}
				else {
					// Cleared input becomes "0" and resets the tag without a dialog. On the nested
					// pass, a count of 0 returns early.
					mAnkoUI.mMinCount.setText("0")
					mAnkoUI.mMinCount.setSelection(1)
					mAnkoUI.mMinCount.tag = 0
					(mViewModel as LectureViewModel).minCount.value = 0
				}

				// These checks run on every edit, including while the confirmation dialog is still
				// open. The view model's minCount is only updated once the user confirms.
				if(mType == PageType.LectureModify) {
					checkModify()
				}
				else if(mType == PageType.ClassModify) {
					checkClass()
				}
			}

			override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}

			override fun onTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}
		}

		when(mType) {
			//그룹 수업 생성
			PageType.Create -> {
				(mViewModel as LectureViewModel).initGroupCreateData()
				// Lecture-level limit and time rows apply only to an existing lecture.
				mAnkoUI.mLectureLimitButton.visibility = View.GONE
				mAnkoUI.mLectureTimeButton.visibility = View.GONE
				mAnkoUI.mWaitCount.setText("0")
				(mViewModel as LectureViewModel).waitCount.postValue(0)
                // Grey marks default values, and the darker colour marks loaded or edited ones.
                mAnkoUI.mWaitCount.setTextColor(Color.rgb(138, 138, 138))

				mAnkoUI.mMinCount.setText("0")
				(mViewModel as LectureViewModel).minCount.postValue(0)
                mAnkoUI.mMinCount.setTextColor(Color.rgb(138, 138, 138))

				mAnkoUI.mMaxCount.setText("4")
				(mViewModel as LectureViewModel).maxCount.postValue(4)
                mAnkoUI.mMaxCount.setTextColor(Color.rgb(138, 138, 138))

                mViewModel?.studioInfo?.let { studioInfo ->
                    studioInfo.value?.let { studio ->
                        setClassLimitString(studio.groupClassLimit, Color.rgb(138, 138, 138))

                        //그룹 수업 체크인 비활성화
                        if(!studio.isUseEnter) {
                            mAnkoUI.mCheckinTimeButton.visibility = View.GONE
                            mAnkoUI.mCheckinButton.visibility = View.GONE
                        }
                        else {
                            // Each deadline is split by 60 into a quotient and a remainder, for
                            // example 90 is shown as 1 and 30.
                            mAnkoUI.mCheckinTime.text = requireContext().getString(R.string.group_class_checkin_limit_label).format(
                                    studio.enterStartDeadline / 60, studio.enterStartDeadline % 60,
                                    studio.enterEndtDeadline / 60, studio.enterEndtDeadline % 60
                            )
                        }

                        if(!studio.isUseRoom) {
                            mAnkoUI.mRoomButton.visibility = View.GONE
                        }
                    }
                }
			}
			//정규, 상설 수업 수정
            PageType.LectureModify -> {
                (mViewModel as LectureViewModel).initModifyLecture()
                (mViewModel as LectureViewModel).modifyFlag.postValue(false)
                val startTime = (mViewModel as LectureViewModel).startTime?: java.util.Calendar.getInstance()
                val endTime = (mViewModel as LectureViewModel).endTime?: java.util.Calendar.getInstance()
                // java.util.Calendar months are 0-based, while the calendar view's are 1-based,
                // hence the +1. Nothing is set when mSelectedCalendar is null.
                mSelectedCalendar?.year = startTime.get(java.util.Calendar.YEAR)
                mSelectedCalendar?.month = startTime.get(java.util.Calendar.MONTH) + 1
                mSelectedCalendar?.day = startTime.get(java.util.Calendar.DATE)

                mAnkoUI.mName.setText((mViewModel as LectureViewModel).lectureName.value?: "")
                // The room row is hidden only when no room is selected and rooms are off. With a
                // room already selected it stays visible but is disabled below.
                if((mViewModel as LectureViewModel).selectRoom.value != null) {
                    mAnkoUI.mRoom.text = requireContext().getString(R.string.label_room_name).format(
                            (mViewModel as LectureViewModel).selectRoom.value?.data)
                    mAnkoUI.mRoom.setTextColor(Color.rgb(52, 52, 52))
                }
                else if((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom != true) {
                    mAnkoUI.mRoomButton.visibility = View.GONE
                }

                // With rooms off, the row may remain visible to show a selected room, but it
                // cannot be opened.
                if((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom != true) {
                    mAnkoUI.mRoomButton.isEnabled = false
                }

                mAnkoUI.mLectureButton.visibility = View.VISIBLE
                mAnkoUI.mTagButton.visibility = View.GONE
                mAnkoUI.mClassLimitButton.visibility = View.GONE
                mAnkoUI.mClassTimeButton.visibility = View.GONE
                mAnkoUI.mClassButton.visibility = View.GONE
                mAnkoUI.mIntroduceButton.visibility = View.GONE

                val selectEvent = (mViewModel as LectureViewModel).selectEvent.value
                // Auto-close only applies when the event has a minimum above 0.
                if((selectEvent?.minCount?: 0) <= 0) {
                    mAnkoUI.mAutocloseLectureLayout.visibility = View.GONE
                }

                mAnkoUI.mTitle.textResource = R.string.modify_group_title_label
                mAnkoUI.mSave.textResource = R.string.modify_group_save_label

                //이미 시작된 수업은 날짜, 시간, 제한을 바꿀 수 없음
                var textColor = Color.rgb(52, 52, 52)
                if(PageType.LectureModify == mType) {
                    // A start that is not after server time counts as already started. Date, time,
                    // limit and check-in are then greyed and marked with warnings. A null
                    // startDate compares as null, so it is not treated as started.
                    if(selectEvent?.startDate?.after(BaseUtil.getServerTime(context)) == false) {
                        textColor = Color.rgb(138, 138, 138)
                        mAnkoUI.mLectureWarn.visibility = View.VISIBLE
                        mAnkoUI.mLectureLimitWarn.visibility = View.VISIBLE
                        mAnkoUI.mLectureTimeWarn.visibility = View.VISIBLE
                        mAnkoUI.mCheckinTimeWarn.visibility = View.VISIBLE
                        mAnkoUI.mLectureLimitNext.visibility = View.GONE
                        mAnkoUI.mLectureTimeNext.visibility = View.GONE
                        mAnkoUI.mCheckinTimeNext.visibility = View.GONE
                    }
                }
                mAnkoUI.mDate.setTextColor(textColor)
                mAnkoUI.mStartTime.setTextColor(textColor)
                mAnkoUI.mTimeDivider.setTextColor(textColor)
                mAnkoUI.mEndTime.setTextColor(textColor)

                //피커의 분은 5분 단위
                mAnkoUI.mStartPicker.currentHour = startTime.get(java.util.Calendar.HOUR_OF_DAY)
                // Picker minutes are indices in 5-minute steps, for example minute 37 gives index
                // 7. Writing back multiplies by 5, so 7 becomes 35 and minutes between steps are
                // rounded down.
                mAnkoUI.mStartPicker.currentMinute = startTime.get(java.util.Calendar.MINUTE) / 5
                mAnkoUI.mEndPicker.currentHour = endTime.get(java.util.Calendar.HOUR_OF_DAY)
                mAnkoUI.mEndPicker.currentMinute = endTime.get(java.util.Calendar.MINUTE) / 5

                mAnkoUI.mMinCount.setText((selectEvent?.minCount).toString())
                mAnkoUI.mMinCount.setTextColor(Color.rgb(52, 52, 52))
                mAnkoUI.mMaxCount.setText((selectEvent?.maxCount).toString())
                mAnkoUI.mMaxCount.setTextColor(Color.rgb(52, 52, 52))
                mAnkoUI.mWaitCount.setText((selectEvent?.waitCount).toString())
                mAnkoUI.mWaitCount.setTextColor(Color.rgb(52, 52, 52))

                mViewModel?.studioInfo?.let { studioInfo ->
                    studioInfo.value?.let { studio ->
                        if(studio.isUseEnter) {
                            mAnkoUI.mCheckinTimeTitle.setTextColor(textColor)
                            mAnkoUI.mCheckinTime.setTextColor(textColor)
                            val enterStart = BaseUtil.getDateFormatString(selectEvent?.limit?.enterStartDate,
                                    getString(R.string.lecture_limit_default_date_format))
                            val enterEnd = BaseUtil.getDateFormatString(selectEvent?.limit?.enterEndDate,
                                    getString(R.string.lecture_limit_default_date_format))
                            mAnkoUI.mCheckinTime.text = "$enterStart ~ $enterEnd"
                            mAnkoUI.mCheckinTitle.setTextColor(Color.rgb(52, 52, 52))
                            // In this mode the checkbox is set before its change listener is
                            // attached further down. Loading the event's value therefore does not
                            // write isBookingOnly back.
                            mAnkoUI.mCheckin.isChecked = selectEvent?.isBookingOnly?: false
                        }
                        else {
                            mAnkoUI.mCheckinTimeButton.visibility = View.GONE
                            mAnkoUI.mCheckinButton.visibility = View.GONE
                        }
                    }
                }
            }
			//개별 수업 수정
            PageType.ClassModify -> {
                mAnkoUI.mTitle.textResource = R.string.modify_group_class_title_label
                mAnkoUI.mSave.textResource = R.string.modify_group_class_save_label
                mAnkoUI.mLectureLimitButton.visibility = View.GONE
                mAnkoUI.mLectureTimeButton.visibility = View.GONE

                (mViewModel as LectureViewModel).requestCourseInfo(activity, object: BaseViewModel.OnRequestProccesListener {
                    override fun onDone(result: Any?) {
                        (mViewModel as LectureViewModel).modifyFlag.postValue(false)
                        mAnkoUI.mClassButton.isClickable = false

                        // The result must be a Course. Any other type makes this cast throw
                        // ClassCastException.
                        mCourse = result as Course
                        mAnkoUI.mName.setText(mCourse?.title)

                        // The avatar URL comes from the first avatar, and is null when there are
                        // none. A missing instructor id becomes -1.
                        val list = mCourse?.instructor?.avatars?: arrayListOf()
                        (mViewModel as LectureViewModel).selectManagerInfos.value = arrayListOf(
                            ManagerInfo(mCourse?.instructor_id?: -1,
                                        mCourse?.instructor?.profile?.name,
                                        if(list.isNotEmpty()) BaseUtil.getProfileImageUrl(mCourse?.instructor?.avatars?.get(0)?.image) else null
                               )
                        )

                        mAnkoUI.mIntroduce.text = mCourse?.description

                        mCourse?.division?.let { division ->
                            (mViewModel as LectureViewModel).selectDivision.value = arrayListOf(
                                SimpleInfo(division.id, division.title)
                            )
                            mAnkoUI.mTag.text = division.title
                            mAnkoUI.mTag.setTextColor(Color.rgb(52, 52, 52))
                        }

                        mAnkoUI.mWaitCount.setText(mCourse?.waiting_trainee_limit.toString())
                        (mViewModel as LectureViewModel).waitCount.value = mCourse?.waiting_trainee_limit

                        mAnkoUI.mMinCount.setText(mCourse?.min_trainee.toString())
                        // The watcher is attached only after the loaded minimum is written, so
                        // filling in the course's value does not open the minimum-count
                        // confirmation dialog. Create and LectureModify attach it further down,
                        // also after their initial text is set.
                        mAnkoUI.mMinCount.addTextChangedListener(minTextWatcher)
                        (mViewModel as LectureViewModel).minCount.value = mCourse?.min_trainee

                        mAnkoUI.mMaxCount.setText(mCourse?.max_trainee.toString())
                        (mViewModel as LectureViewModel).maxCount.value = mCourse?.max_trainee

                        // A snapshot of the course's booking rules. The same object becomes
                        // selectClassLimit.
                        mOriginLimit = ClassLimit(StudioInfo.getRule(mCourse?.group_booking_rule_type),
                                                  StudioInfo.getRule(mCourse?.group_booking_cancel_rule_type),
                                                  mCourse?.autoclose_deadline,
                                                  mCourse?.group_booking_deadline,
                                                  mCourse?.group_booking_cancel_deadline,
                                                  mCourse?.group_booking_startline,
                                                  mCourse?.group_booking_cancel_startline,
                                                  mCourse?.group_booking_start_days,
                                                  StudioInfo.getTimeCalendar(mCourse?.group_booking_start_days, mCourse?.group_booking_start_time),
                                                  mCourse?.group_booking_end_days,
                                                  StudioInfo.getTimeCalendar(mCourse?.group_booking_end_days, mCourse?.group_booking_end_time),
                                                  mCourse?.group_booking_cancel_start_days,
                                                  StudioInfo.getTimeCalendar(mCourse?.group_booking_cancel_start_days, mCourse?.group_booking_cancel_start_time),
                                                  mCourse?.group_booking_cancel_end_days,
                                                  StudioInfo.getTimeCalendar(mCourse?.group_booking_cancel_end_days, mCourse?.group_booking_cancel_end_time),
                                                  mCourse?.daily_booking_change_deadline,
                                                  mCourse?.enter_start_deadline,
                                                  mCourse?.enter_end_deadline)

                        (mViewModel as LectureViewModel).selectClassLimit.value = mOriginLimit
                        // The room keeps only its id here, with an empty name, and the full room
                        // list is requested.
                        if(mCourse?.room_id != null) {
                            (mViewModel as LectureViewModel).selectRoom.value = SimpleInfo((mCourse?.room_id?: -1), "")
                            (mViewModel as LectureViewModel).requestAllRoomList(activity, null)
                        }
                        else if((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom != true) {
                            mAnkoUI.mRoomButton.visibility = View.GONE
                        }

                        if((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom != true) {
                            mAnkoUI.mRoomButton.isEnabled = false
                        }

                        mCourse?.schedules?.let { schedules ->
                            val weekDaySchedules = arrayListOf<WeekDayScheduleInfo>()
                            for(item: Schedule in schedules) {
                                val weekday = item.weekday
                                val startTime = java.util.Calendar.getInstance()
                                // Times are parsed as HH:mm:ss. If parsing fails, the current time
                                // is used instead.
                                startTime.time = BaseUtil.getDateFormat(item.start_time, "HH:mm:ss")?: Date()
                                val endTime = java.util.Calendar.getInstance()
                                endTime.time = BaseUtil.getDateFormat(item.end_time, "HH:mm:ss")?: Date()
                                weekDaySchedules.add(WeekDayScheduleInfo(weekday, startTime, endTime))
                            }

                            (mViewModel as LectureViewModel).scheduleInfos.postValue(weekDaySchedules)

                            val calendars = arrayListOf<com.haibin.calendarview.Calendar>()
                            val startCalendar = com.haibin.calendarview.Calendar()
                            // The date is split on "-" as year, month and day, and the month is
                            // used as 1-based. A missing date falls back to 1990-1-1. Fewer than
                            // three parts throws an index error, and non-numeric parts throw
                            // NumberFormatException.
                            startCalendar.year = (mCourse?.start_date?.split("-")?.get(0)?: "1990").toInt()
                            startCalendar.month = (mCourse?.start_date?.split("-")?.get(1)?: "1").toInt()
                            startCalendar.day = (mCourse?.start_date?.split("-")?.get(2)?: "1").toInt()
                            calendars.add(startCalendar)
                            val endCalendar = com.haibin.calendarview.Calendar()
                            endCalendar.year = (mCourse?.end_date?.split("-")?.get(0)?: "1990").toInt()
                            endCalendar.month = (mCourse?.end_date?.split("-")?.get(1)?: "1").toInt()
                            endCalendar.day = (mCourse?.end_date?.split("-")?.get(2)?: "1").toInt()
                            calendars.add(endCalendar)
                            (mViewModel as LectureViewModel).scheduleRange.postValue(calendars)
                        }

                        mAnkoUI.mClassNext.visibility = View.GONE
                        (mViewModel as LectureViewModel).isBookingOnly.value = if(mCourse?.is_booking_only == true) 1 else 0
                        mViewModel?.studioInfo?.value?.let { studio ->
                            //그룹 수업 체크인 비활성화
                            if(!studio.isUseEnter) {
                                mAnkoUI.mCheckinTimeButton.visibility = View.GONE
                                mAnkoUI.mCheckinButton.visibility = View.GONE
                            }
                            else {
                                mAnkoUI.mCheckinTimeTitle.setTextColor(Color.rgb(52, 52, 52))
                                mAnkoUI.mCheckinTime.setTextColor(Color.rgb(52, 52, 52))
                                // Same split by 60 as in creation. A missing deadline is shown as
                                // 0 and 0.
                                mAnkoUI.mCheckinTime.text = requireContext().getString(R.string.group_class_checkin_limit_label).format(
                                        (mCourse?.enter_start_deadline?: 0) / 60, (mCourse?.enter_start_deadline?: 0) % 60,
                                        (mCourse?.enter_end_deadline?: 0) / 60, (mCourse?.enter_end_deadline?: 0) % 60
                                )
                                mAnkoUI.mCheckinTitle.setTextColor(Color.rgb(52, 52, 52))
                                mAnkoUI.mCheckin.isChecked = mCourse?.is_booking_only?: false
                            }
                        }
                    }
                })
            }
			else -> {
				// Etc or an unset mode closes the screen.
				activity?.onBackPressed()
			}
		}

        mAnkoUI.mCheckin.setOnClickListener {
            // Create and ClassModify always allow toggling. Lecture modification allows it only
            // while the event's start is not before server time, so a null event or start blocks
            // it.
            if(mType == PageType.Create || mType == PageType.ClassModify || (mViewModel as LectureViewModel).selectEvent.value?.startDate?.before(BaseUtil.getServerTime(context)) == false) {
                mAnkoUI.mCheckin.isChecked = !mAnkoUI.mCheckin.isChecked
            }
        }

        mAnkoUI.mCheckin.setOnCheckedChangeListener { buttonView, isChecked ->
            when {
                mType == PageType.Create -> (mViewModel as LectureViewModel).isBookingOnly.value = if(isChecked) 1 else 0
                mType == PageType.ClassModify -> {
                    (mViewModel as LectureViewModel).isBookingOnly.value = if(isChecked) 1 else 0
                    checkClass()
                }
                // Modes other than Create and ClassModify ignore the checkbox state. They write
                // back the stored lecture's isBookingOnly value.
                mViewModel as LectureViewModel != null -> (mViewModel as LectureViewModel).isBookingOnly.value = if((mViewModel as LectureViewModel).selectLectureInfo.value?.isBookingOnly == true) 1 else 0
            }
        }

        // The waiting-count row is shown only when the studio's weekly waiting limit is above 0.
        if(((mViewModel as LectureViewModel).studioInfo.value?.weeklyWaitingLimit?: 0) <= 0) {
            mAnkoUI.mWaitCountButton.visibility = View.GONE
        }
        else {
            mAnkoUI.mWaitCountButton.visibility = View.VISIBLE
        }


        // The selectable range runs from server today to the same date one year later, with months
        // converted to 1-based.
        val currentCalendar = java.util.Calendar.getInstance()
        currentCalendar.time = BaseUtil.getServerTime(context)
        mAnkoUI.mCalendar.updateCurrentDate(currentCalendar.time)
        mAnkoUI.mCalendar.setOnMonthChangeListener(this)
        mAnkoUI.mCalendar.setOnCalendarSelectListener(this)
        mAnkoUI.mCalendar.setSelectSingleMode()
        // With no preselected date, an empty calendar value is passed.
        mAnkoUI.mCalendar.setSelectedCalendar(mSelectedCalendar?: Calendar())
        val maxCalendar = currentCalendar.clone() as java.util.Calendar
        maxCalendar.add(java.util.Calendar.YEAR, 1)
        mAnkoUI.mCalendar.setRange(currentCalendar.get(java.util.Calendar.YEAR),
                                   (currentCalendar.get(java.util.Calendar.MONTH) + 1),
                                   currentCalendar.get(java.util.Calendar.DATE),
                                   maxCalendar.get(java.util.Calendar.YEAR),
                                   (maxCalendar.get(java.util.Calendar.MONTH) + 1),
                                   maxCalendar.get(java.util.Calendar.DATE))

        setOnClick(mAnkoUI.mCancel) {
            (mViewModel as LectureViewModel).minCount.postValue(null)
            activity?.onBackPressed()
            hideKeyboard()
        }

        // Checks run in order, and only the first failure is reported. The room prompt comes last,
        // just before saving.
        setOnClick(mAnkoUI.mSave) {
            val managerInfos = (mViewModel as LectureViewModel).selectManagerInfos.value as ArrayList<ManagerInfo>?
            val selectClassLimit = (mViewModel as LectureViewModel).selectClassLimit.value
            val selectLectureLimit = (mViewModel as LectureViewModel).selectLectureLimit.value
            val selectEvent = (mViewModel as LectureViewModel).selectEvent.value

            if(mType == PageType.Create && (mViewModel as LectureViewModel).lectureName.value.isNullOrEmpty()) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.create_private_alert_name)
            }
            else if(mAnkoUI.mManagerButton.visibility == View.VISIBLE && (managerInfos?.size ?: 0) <= 0) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.create_private_alert_manager)
            }
            else if(mType == PageType.Create && (((mViewModel as LectureViewModel).maxCount.value?: 0) <= 0)) {
                //최대 정원 0이면 안됨
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.error_limit_class_max_error)
            }
            else if((mType == PageType.LectureModify || mType == PageType.ClassModify) && (mViewModel as LectureViewModel).modifyFlag.value == false) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.modify_private_alert_same)
            }
            else if(mType == PageType.LectureModify && !(mViewModel as LectureViewModel).isAvailableTime(activity, false)) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.error_limit_time_error)
            }
            else if(mType == PageType.LectureModify && selectLectureLimit?.checkLimit() != true) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.error_limit_lecture_limit_error)
            }
            else if(mType == PageType.LectureModify && selectEvent?.checkEnter(selectLectureLimit) != true) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.error_limit_lecture_enter_error)
            }
            else if(mType == PageType.ClassModify && context?.let { selectClassLimit?.checkLimit(it) } != true) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.error_limit_lecture_limit_error)
            }
            else if(mType == PageType.Create && ((mViewModel as LectureViewModel).scheduleInfos.value as ArrayList<WeekDayScheduleInfo>?)?.size?: 0 <= 0) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.error_limit_schedule_error)
            }
            else if(mType == PageType.Create && (mViewModel as LectureViewModel).checkScheduleTime() != true) {
                BaseUtil.showAlertDialog(activity as Context?, null, R.string.error_limit_schedule_time_error)
            }
            else if((mViewModel as LectureViewModel).studioInfo.value?.isUseRoom == true && (mViewModel as LectureViewModel).selectRoom.value == null) {
                context?.alert {
                    messageResource = R.string.alert_select_room
                    positiveButton(R.string.label_yes) {
                        saveAction()
                    }
                    negativeButton(R.string.label_select) {
                        hideKeyboard()
                        // Lecture modification picks from lecture rooms, while the other modes use
                        // class rooms.
                        var type = LectureRoomFragment.PageType.GroupLecture
                        if(mType == PageType.ClassModify || mType == PageType.Create) {
                            type = LectureRoomFragment.PageType.GroupClass
                        }
                        addFragment(fragmentManager, R.id.activity_framelayout_content,
                                    LectureRoomFragment.newInstance(type),
                                    LectureRoomFragment::class.java.name)
                    }
                }?.show()
            }
            else {
                saveAction()
            }
        }

        mAnkoUI.mName.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                (mViewModel as LectureViewModel).lectureName.value = s.toString()
                if(mType == PageType.LectureModify) {
                    checkModify()
                }
                else if(mType == PageType.Create) {
                    checkCreate()
                }
                else if(mType == PageType.ClassModify) {
                    checkClass()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        setOnClick(mAnkoUI.mIntroduceButton) {
            hideKeyboard()
            addFragment(fragmentManager, R.id.activity_framelayout_content,
                    InputFragment.newInstance(InputFragment.InputType.ClassIntroduce, object: InputFragment.OnInputChangeListener {
                        // The checks run before the introduction text is updated from content.
                        override fun OnContentChange(content: String?) {
                            if(mType == PageType.LectureModify) {
                                checkModify()
                            }
                            else if(mType == PageType.Create) {
                                checkCreate()
                            }
                            else if(mType == PageType.ClassModify) {
                                checkClass()
                            }
                            mAnkoUI.mIntroduce.setText(content?: "")
                            if(content != null && content.isNotEmpty()) {
                                mAnkoUI.mIntroduce.setTextColor(Color.rgb(52, 52, 52))
                                mAnkoUI.mIntroduceTitle.setTextColor(Color.rgb(52, 52, 52))
                            }
                        }

                    }).apply {
                        setText(mAnkoUI.mIntroduce.text.toString())
                    },
                    InputFragment::class.java.name)
        }

        setOnClick(mAnkoUI.mCalendarButton) {
            hideKeyboard()
            // The date and time panels open only for an event that has not started. A null event
            // does nothing, and opening one panel hides the other.
            if((mViewModel as LectureViewModel).selectEvent.value?.startDate?.before(BaseUtil.getServerTime(context)) == false) {
                if(mAnkoUI.mCalendarLayout.visibility == View.GONE) {
                    mAnkoUI.mCalendarLayout.visibility = View.VISIBLE
                    mAnkoUI.mTimeLayout.visibility = View.GONE
                }
                else {
                    mAnkoUI.mCalendarLayout.visibility = View.GONE
                }
            }
        }

        setOnClick(mAnkoUI.mTimeButton) {
            hideKeyboard()
            if((mViewModel as LectureViewModel).selectEvent.value?.startDate?.before(BaseUtil.getServerTime(context)) == false) {
                if(mAnkoUI.mTimeLayout.visibility == View.GONE) {
                    mAnkoUI.mTimeLayout.visibility = View.VISIBLE
                    mAnkoUI.mCalendarLayout.visibility = View.GONE
                }
                else {
                    mAnkoUI.mTimeLayout.visibility = View.GONE
                }
            }
        }

        mAnkoUI.mStartPicker.setOnTimeChangedListener { _, hour, minute ->
            val startTime = (mViewModel as LectureViewModel).startTime
            startTime?.set(java.util.Calendar.HOUR_OF_DAY, hour)
            // Picker index back to minutes: index 7 gives 35.
            startTime?.set(java.util.Calendar.MINUTE, minute * 5)
        }

        mAnkoUI.mEndPicker.setOnTimeChangedListener { _, hour, minute ->
            val endTime = (mViewModel as LectureViewModel).endTime
            endTime?.set(java.util.Calendar.HOUR_OF_DAY, hour)
            endTime?.set(java.util.Calendar.MINUTE, minute * 5)
        }

        // The count fields are not clickable. They are focused through their row buttons, which
        // also open the keyboard.
        mAnkoUI.mMaxCount.isClickable = false
        mAnkoUI.mMaxCount.isLongClickable = false
        mAnkoUI.mMaxCount.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if(s.isNotEmpty()) {
                    mAnkoUI.mMaxCount.setTextColor(Color.rgb(52, 52, 52))
                    val count = s.toString().toIntOrNull()
                    // The leading zero is stripped, and the nested pass from setText stores the
                    // count. For example "07" runs again as "7".
                    if(s.startsWith("0") && s.length > 1) {
                        mAnkoUI.mMaxCount.setText(s.subSequence(1, s.length).toString())
                        mAnkoUI.mMaxCount.setSelection(s.subSequence(1, s.length).toString().length)
                    }
                    else {
                        (mViewModel as LectureViewModel).maxCount.value = count?: 0
                    }
                }
                else {
                    // Empty becomes "0", and the nested pass stores 0 in the view model.
                    mAnkoUI.mMaxCount.setText("0")
                    mAnkoUI.mMaxCount.setSelection(1)
                }

                if(mType == PageType.LectureModify) {
                    checkModify()
                }
                else if(mType == PageType.Create) {
                    checkCreate()
                }
                else if(mType == PageType.ClassModify) {
                    checkClass()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        setOnClick(mAnkoUI.mMaxCountButton) {
            mAnkoUI.mCalendarLayout.visibility = View.GONE
            mAnkoUI.mTimeLayout.visibility = View.GONE

            mAnkoUI.mMaxCount.requestFocus()
            // Posted so the keyboard request runs on a later UI pass, after requestFocus.
            mAnkoUI.mMaxCountButton.post {
                inputMethodManager.showSoftInput(mAnkoUI.mMaxCount, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        mAnkoUI.mMinCount.isClickable = false
        mAnkoUI.mMinCount.isLongClickable = false
        // ClassModify attaches this watcher in onDone, after the course's minimum is written.
        if(mType == PageType.Create || mType == PageType.LectureModify) {
            mAnkoUI.mMinCount.addTextChangedListener(minTextWatcher)
        }
        if(mType == PageType.LectureModify) {
            updateTime(false)
        }

        setOnClick(mAnkoUI.mMinCountButton) {
            mAnkoUI.mCalendarLayout.visibility = View.GONE
            mAnkoUI.mTimeLayout.visibility = View.GONE

            mAnkoUI.mMinCount.requestFocus()
            mAnkoUI.mMinCountButton.post {
                inputMethodManager.showSoftInput(mAnkoUI.mMinCount, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        mAnkoUI.mWaitCount.isClickable = false
        mAnkoUI.mWaitCount.isLongClickable = false
        mAnkoUI.mWaitCount.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if(s.isNotEmpty()) {
                    mAnkoUI.mWaitCount.setTextColor(Color.rgb(52, 52, 52))
                    val count = s.toString().toIntOrNull()
                    if(s.startsWith("0") && s.length > 1) {
                        mAnkoUI.mWaitCount.setText(s.subSequence(1, s.length).toString())
                        mAnkoUI.mWaitCount.setSelection(s.subSequence(1, s.length).toString().length)
                    }
                    else {
                        (mViewModel as LectureViewModel).waitCount.value = count?: 0
                    }
                }
                else {
                    mAnkoUI.mWaitCount.setText("0")
                    mAnkoUI.mWaitCount.setSelection(1)
                }

                // Unlike the maximum watcher, this one does not run checkCreate.
                if(mType == PageType.LectureModify) {
                    checkModify()
                }
                else if(mType == PageType.ClassModify) {
                    checkClass()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        setOnClick(mAnkoUI.mWaitCountButton) {
            mAnkoUI.mWaitCount.requestFocus()
            mAnkoUI.mWaitCountButton.post {
                inputMethodManager.showSoftInput(mAnkoUI.mWaitCount, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        setOnClick(mAnkoUI.mManagerButton) {
            hideKeyboard()
            addFragment(fragmentManager, R.id.activity_framelayout_content,
                    LectureManagerFragment.newInstance(when(mType) {
                        PageType.Create -> LectureManagerFragment.PageType.GroupLectureCreate
                        PageType.LectureModify -> LectureManagerFragment.PageType.GroupLectureModify
                        else -> LectureManagerFragment.PageType.Etc
                    }, null),
                    LectureManagerFragment::class.java.name)
        }

        setOnClick(mAnkoUI.mRoomButton) {
            hideKeyboard()
            var type = LectureRoomFragment.PageType.GroupLecture
            if(mType == PageType.ClassModify || mType == PageType.Create) {
                type = LectureRoomFragment.PageType.GroupClass
            }
            addFragment(fragmentManager, R.id.activity_framelayout_content,
                        LectureRoomFragment.newInstance(type),
                        LectureRoomFragment::class.java.name)
        }

        setOnClick(mAnkoUI.mTagButton) {
            hideKeyboard()
            addFragment(fragmentManager, R.id.activity_framelayout_content,
                        LectureTagFragment.newInstance(),
                        LectureTagFragment::class.java.name)
        }

        setOnClick(mAnkoUI.mLectureLimitButton) {
            hideKeyboard()
            // The lecture limit editor opens only for an event that has not started, and not at
            // all when there is no event.
            if((mViewModel as LectureViewModel).selectEvent.value?.startDate?.before(BaseUtil.getServerTime(context)) == false) {
                addFragment(fragmentManager, R.id.activity_framelayout_content,
                        LectureLimitFragment.newInstance(mType),
                        LectureLimitFragment::class.java.name)
            }
        }

        setOnClick(mAnkoUI.mLectureTimeButton) {
            hideKeyboard()
            // Same rule as the limit editor: no event, or one that has started, opens nothing.
            if((mViewModel as LectureViewModel).selectEvent.value?.startDate?.before(BaseUtil.getServerTime(context)) == false) {
                addFragment(fragmentManager, R.id.activity_framelayout_content,
                        LectureTimeFragment.newInstance(mType),
                        LectureTimeFragment::class.java.name)
            }
        }

        setOnClick(mAnkoUI.mClassLimitButton) {
            hideKeyboard()
            addFragment(fragmentManager, R.id.activity_framelayout_content,
                        ClassLimitFragment.newInstance(mType),
                        ClassLimitFragment::class.java.name)
        }

        setOnClick(mAnkoUI.mClassTimeButton) {
            hideKeyboard()
            addFragment(fragmentManager, R.id.activity_framelayout_content,
                        ClassTimeFragment.newInstance(mType),
                        ClassTimeFragment::class.java.name)
        }

        setOnClick(mAnkoUI.mClassButton) {
            hideKeyboard()
            addFragment(fragmentManager, R.id.activity_framelayout_content,
                        LectureScheduleFragment.newInstance(),
                        LectureScheduleFragment::class.java.name)
        }

        setOnClick(mAnkoUI.mCheckinTimeButton) {
            hideKeyboard()
            // Same gating as the check-in toggle.
            if(mType == PageType.Create || mType == PageType.ClassModify || (mViewModel as LectureViewModel).selectEvent.value?.startDate?.before(BaseUtil.getServerTime(context)) == false) {
                addFragment(fragmentManager, R.id.activity_framelayout_content,
                        CheckinTimeFragment.newInstance(mType),
                        CheckinTimeFragment::class.java.name)
            }
        }
	}
}
