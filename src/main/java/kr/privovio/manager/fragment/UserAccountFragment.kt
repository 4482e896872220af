/*
 * A form for creating or modifying one user account, with the mode read from the fragment's
 * arguments. onCreate obtains a UserViewModel, and onActivityCreated does two things: initUI fills
 * the widgets from selectUserInfo (Modify) or from defaults and counsel data (Create), and
 * observeData attaches LiveData observers. Widgets keep the display text in their text and the
 * value to send in their tag, for example the phone digits without dashes, the gender code, the
 * date value string and the grade SimpleInfo. Save reads those tags. In Modify mode each edit
 * calls checkModify, which posts modifyFlag; the observer recolours the save button, and save is
 * refused while the flag is false.
 */
package kr.privovio.manager.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import com.haibin.calendarview.Calendar
import java.io.File
import java.util.Locale
import kr.privovio.manager.R
import kr.privovio.manager.anko.view.UserAccountUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.SimpleInfo
import kr.privovio.manager.data.Ticket
import kr.privovio.manager.data.response.CheckPhoneResponse
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.util.equal
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.BottomSelectDialog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource

class UserAccountFragment: BaseFragment() {
    /**
     * Create starts from empty fields and calls requestAddUser; Modify loads selectUserInfo,
     * tracks edits through modifyFlag and calls requestEditUser.
     */
    enum class PageType { Create, Modify }

    /**
     * Set from the profile editor's photoRemove result and sent with requestEditUser; Create mode
     * never sends it.
     */
    var mIsPhotoDeleting = false
    /**
     * The address field shows address and detail joined together, so the two parts are kept here
     * separately and sent as separate values on save.
     */
    var mTempAddress: String? = null
    var mTempAddressDetail: String? = null
    /**
     * The photo picked in the profile editor; when non-null, save wraps it as the multipart part
     * "representativeAvatar[image]", and it is handed back to the editor when that editor is
     * reopened.
     */
    var mTempPhoto: File? = null
    private var mCurrent = java.util.Calendar.getInstance()

    /**
     * Built once with the fragment; initUI and every listener reach the widgets through it.
     */
    var mAnkoUI = setAnko(UserAccountUI()) as UserAccountUI

    /**
     * True when the user has no photo; Modify sets it from an empty photoUrl string, and the
     * profile editor both receives it and overwrites it.
     */
    var mIsDefault = true

    /**
     * Re-read from arguments on each access; it is null when no type was stored, and then every
     * when in this class takes its empty else branch.
     */
    private val mType: PageType? get() = arguments?.getSerializable(ARG_PAGE_TYPE) as PageType?

    /**
     * The date and listener are shared by the whole process, not held per instance. Every
     * newInstance call overwrites them for any UserAccountFragment already on screen, and they are
     * not restored from saved state. The mode is kept in each fragment's own arguments.
     */
    companion object {
        private const val ARG_PAGE_TYPE = "arg_page_type"
        var mSelectedCalendar: Calendar? = null
        var mAddUserListener: UserFragment.OnAddUserListener? = null

        fun newInstance(selectedCalendar: Calendar, type: PageType, addUserListener: UserFragment.OnAddUserListener?): UserAccountFragment {
            mSelectedCalendar = selectedCalendar
            mAddUserListener = addUserListener

            val fragment = UserAccountFragment()
            fragment.arguments = Bundle().apply { putSerializable(ARG_PAGE_TYPE, type) }
            // The page slides in from the end edge and leaves toward the start edge.
            fragment.enterTransition = BaseFragment.createTransitionAnimation(Slide(Gravity.END))
            fragment.exitTransition = BaseFragment.createTransitionAnimation(Slide(Gravity.START))
            return fragment
        }
    }

    /**
     * Only the Create branch of initUI reads these, so setCounselData must run before
     * onActivityCreated to prefill the name and phone.
     */
    private var mCounselName: String? = null
    private var mCounselPhone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here so the view model exists before onActivityCreated and onDetach cast and use
        // it.
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view comes from the base class, built from mAnkoUI; nothing is inflated here.
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initUI runs first so that the Create branch's empty ticket list and the pickers are in
        // place before observeData starts reacting to LiveData.
        initUI()
        observeData()
    }

    override fun onDetach() {
        (mViewModel as UserViewModel).selectUserInfo.removeObservers(this)
        // Observers are removed first so this fragment does not react to the nulls posted next;
        // only Create mode clears the selection and ticket list.
        if (mType == PageType.Create) (mViewModel as UserViewModel).selectUserInfo.postValue(null)
        (mViewModel as UserViewModel).accountTickets.removeObservers(this)
        if (mType == PageType.Create) (mViewModel as UserViewModel).accountTickets.postValue(null)
        super.onDetach()
    }

    fun setCounselData(name: String?, phone: String?) {
        mCounselName = name
        mCounselPhone = phone
    }

    private fun initViewModel() {
        // Scoped to this fragment through ViewModelProviders.of(this, ...), and registered as a
        // lifecycle observer of the fragment.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(UserViewModel::class.java)
        mViewModel?.let { lifecycle.addObserver(it) }
    }

    private fun initUI() {
        // Register date source: the date handed to newInstance, or a fresh Calendar when none was
        // set.
        val calendar = mSelectedCalendar ?: Calendar()
        val birthday = Calendar()
        // The default birthday shown when the user has none is 1990-1-1 with a 1-based month; the
        // picker init later passes month - 1 = 0, which is January for DatePicker.
        birthday.year = 1990
        birthday.month = 1
        birthday.day = 1

        when(mType) {
            PageType.Create -> {
                // An empty tag stands for "no phone" until the text watcher or counsel data fills
                // it.
                mAnkoUI.mPhone.tag = ""
                mAnkoUI.mSave.backgroundResource = R.drawable.button_background_blue_fill
                mAnkoUI.mSave.textResource = R.string.user_account_add_title_label

                (mViewModel as UserViewModel).accountTickets.postValue(ArrayList())
                setTicketList(ArrayList())
                mCounselName?.let { mAnkoUI.mProfile.setText(it) }
                mCounselPhone?.let {
                    mAnkoUI.mPhone.setText(BaseUtil.getPhoneString(it))
                    mAnkoUI.mPhone.tag = it
                }
                updateDate(mAnkoUI.mRegisterDate, calendar.year, calendar.month, calendar.day)

                // The grade row is hidden unless the studio info says grades are used; a missing
                // studio info counts as not used.
                if (mViewModel?.studioInfo?.value?.isUseGrade != true) mAnkoUI.mGradeButton.visibility = View.GONE
            }
            PageType.Modify -> {
                (mViewModel as UserViewModel).modifyFlag.postValue(false)
                mAnkoUI.mTitle.textResource = R.string.user_account_modify_title_label
                mAnkoUI.mSave.backgroundResource = R.drawable.button_background_grey_fill
                mAnkoUI.mSave.textResource = R.string.label_save

                (mViewModel as UserViewModel).selectUserInfo.value?.let {
                    mAnkoUI.mProfile.setText(it.name)
                    mIsDefault = it.photoUrl.toString().isEmpty()

                    // 등록일
                    it.resisterDate?.let { date ->
                        val datetime = java.util.Calendar.getInstance()
                        datetime.time = date

                        // java.util.Calendar months are 0-based, so March (2) becomes 3 here; the
                        // register picker is later initialised with calendar.month - 1.
                        calendar.year = datetime[java.util.Calendar.YEAR]
                        calendar.month = datetime[java.util.Calendar.MONTH] + 1
                        calendar.day = datetime[java.util.Calendar.DAY_OF_MONTH]
                        updateDate(mAnkoUI.mRegisterDate, calendar.year, calendar.month, calendar.day)
                    }

                    // 전화번호
                    mAnkoUI.mPhone.setText(BaseUtil.getPhoneString(it.phone))
                    // The text is the formatted phone while the tag keeps the raw value that save
                    // and checkModify use.
                    mAnkoUI.mPhone.tag = it.phone

                    // 주소
                    val address = it.address ?: ""
                    val addressDetail = it.addressDetail ?: ""
                    // Address and detail are joined with no separator, matching how
                    // UserAddressFragment's result is shown.
                    mAnkoUI.mAddress.setText(address + addressDetail)

                    // 성별
                    it.gender?.let { value ->
                        mAnkoUI.mGender.textResource = if (value.contentEquals("M")) R.string.label_male else R.string.label_female
                        // Only "M" shows the male label; any other code shows female, but the tag
                        // keeps the code exactly as received.
                        mAnkoUI.mGender.tag = value
                    }

                    // 생년월일
                    it.birthday?.let { date ->
                        val datetime = java.util.Calendar.getInstance()
                        datetime.time = date

                        birthday.year = datetime[java.util.Calendar.YEAR]
                        birthday.month = datetime[java.util.Calendar.MONTH] + 1
                        birthday.day = datetime[java.util.Calendar.DAY_OF_MONTH]
                        updateDate(mAnkoUI.mBirthday, birthday.year, birthday.month, birthday.day)
                    }

                    // 주소
                    mTempAddress = it.address
                    mTempAddressDetail = it.addressDetail

                    // 이용권
                    setTicketList((mViewModel as UserViewModel).accountTickets.value)

                    // 회원등급
                    if (it.grade != null) {
                        // The tag keeps the whole SimpleInfo so save can send it and the grade
                        // picker can preselect it.
                        mAnkoUI.mGrade.text = it.grade?.data
                        mAnkoUI.mGrade.tag = it.grade
                    }

                    // In Modify mode a studio without grades keeps the row visible but disabled
                    // and greyed, rather than hiding it as Create does.
                    if (mViewModel?.studioInfo?.value?.isUseGrade != true) {
                        mAnkoUI.mGradeButton.isEnabled = false
                        mAnkoUI.mGrade.textColor = Color.rgb(138, 138, 138)
                    }
                }
            }
            else -> {}
        }

        mCurrent.time = BaseUtil.getServerTime(context)

        // [EVENT] back button
        mAnkoUI.mBack.setOnClickListener {
            // Back and cancel behave the same: they pop via the activity's back handling and then
            // hide the keyboard.
            activity?.onBackPressed()
            hideKeyboard()
        }

        // [EVENT] cancel button
        mAnkoUI.mCancel.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
        }

        // [EVENT] save
        mAnkoUI.mSave.setOnClickListener {
            // 이름이 등록되어 있지 않을 경우
            if (mAnkoUI.mProfile.text.isNullOrBlank()) BaseUtil.showAlertDialog(activity, null, R.string.user_account_profile_name_alert)
            // 등록일이 등록되어 있지 않을 경우
            else if (mAnkoUI.mRegisterDate.text.isNullOrBlank()) BaseUtil.showAlertDialog(activity, null, R.string.user_account_profile_register_alert)
            // 전화번호는 입력이 되어있는데, 전화번호 정책이 맞지 않을 경우
            else if (mAnkoUI.mPhone.text.isNotEmpty() && !BaseUtil.isPhoneValid(mAnkoUI.mPhone.text.toString())) BaseUtil.showAlertDialog(activity, null, R.string.sign_valid_phone)
            else {
                // Checks run in order (name, register date, then phone format only when a phone
                // was typed); the first failing one shows its alert and nothing is sent.
                var photo: MultipartBody.Part? = null
                mTempPhoto?.let { file ->
                    val requestFile = RequestBody.create("image/*".toMediaTypeOrNull(), file)
                    photo = MultipartBody.Part.createFormData("representativeAvatar[image]", file.name, requestFile)
                }

                when(mType) {
                    PageType.Create -> {
                        // Values come from the tags: phone digits without dashes, the grade id,
                        // the gender code or "" when none was chosen, the raw birthday tag string,
                        // and the register date tag parsed with the pattern "yyyy-M-d".
                        hideKeyboard()
                        (mViewModel as UserViewModel).requestAddUser(activity,
                                mAnkoUI.mPhone.tag as String?,
                                (mAnkoUI.mGrade.tag as SimpleInfo?)?.id,
                                mAnkoUI.mProfile.text.toString(), mAnkoUI.mGender.tag as String? ?: "",
                                mAnkoUI.mBirthday.tag?.toString(),
                                BaseUtil.getDateFormat(mAnkoUI.mRegisterDate.tag?.toString(), "yyyy-M-d"),
                                mTempAddress,
                                mTempAddressDetail,
                                photo, object: BaseViewModel.OnRequestProccesListener {
                            // On success it refreshes UserFragment's list, shows a toast, pops
                            // this page and then notifies the listener given to newInstance.
                            override fun onDone(data: Any?) {
                                updateUserList()
                                context?.let { context ->
                                    val toast = Toast.makeText(context, R.string.user_account_add_success_message, Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                                activity?.onBackPressed()
                                mAddUserListener?.onAddUser()
                            }
                        })
                    }
                    PageType.Modify -> {
                        // Only an explicit false blocks saving; a null flag lets the request go
                        // ahead.
                        if ((mViewModel as UserViewModel).modifyFlag.value == false) {
                            BaseUtil.showAlertDialog(activity, null, R.string.modify_private_alert_same)
                            return@setOnClickListener
                        }

                        (mViewModel as UserViewModel).selectUserInfo.value?.let {
                            // Edited values are written into the selectUserInfo object itself
                            // before requestEditUser is called, so that object already holds them
                            // when the request is made.
                            it.phone = mAnkoUI.mPhone.tag as String?
                            it.grade = mAnkoUI.mGrade.tag as SimpleInfo?

                            it.name = mAnkoUI.mProfile.text.toString()
                            it.gender = mAnkoUI.mGender.tag as String?
                            it.birthday = BaseUtil.getDateFormat(mAnkoUI.mBirthday.tag?.toString(), "yyyy-M-d")
                            it.resisterDate = BaseUtil.getDateFormat(mAnkoUI.mRegisterDate.tag?.toString(), "yyyy-M-d")
                            it.address = mTempAddress
                            it.addressDetail = mTempAddressDetail

                            hideKeyboard()
                            (mViewModel as UserViewModel).requestEditUser(activity, photo, mIsPhotoDeleting, object: BaseViewModel.OnRequestProccesListener {
                                override fun onDone(data: Any?) {
                                    // On success updateUserData refetches the user and then closes
                                    // this page.
                                    updateUserData()
                                }
                            })
                        }
                    }
                    else -> {}
                }
            }
        }

        // [EVENT] user profile button
        mAnkoUI.mProfileButton.let {
            setOnClick(it) {
                addFragment(R.id.activity_framelayout_content,
                    UserProfileEditFragment.newInstance(mAnkoUI.mProfile.text.toString(), mIsDefault, mTempPhoto, object: UserProfileEditFragment.OnSaveListener {
                        override fun onSave(isDefault: Boolean, name: String, photoRemove: Boolean, photo: File?) {
                            mAnkoUI.mProfile.setText(name)
                            mIsPhotoDeleting = photoRemove
                            mTempPhoto = photo
                            mIsDefault = isDefault
                            // A Boolean tag on the button marks the profile as edited; checkModify
                            // then treats it as changed even if the same name was saved.
                            it.tag = true

                            if (mType == PageType.Modify) checkModify()
                        }
                    }),
                    UserProfileEditFragment::class.java.name)
            }
        }

        // [EVENT] phone number text change
        mAnkoUI.mPhone.addTextChangedListener(object: PhoneNumberFormattingTextWatcher(Locale.getDefault().country) {
            // A new tag with dashes removed is set on every change, so "010-1234-5678" is stored
            // as "01012345678" before the base watcher reformats the text.
            override fun afterTextChanged(editable: Editable?) {
                // phone number remove "-"
                mAnkoUI.mPhone.tag = editable.toString().replace("-", "")

                super.afterTextChanged(editable)

                if (mType == PageType.Modify) checkModify()
            }
        })

        // [EVENT] phone number change focus
        mAnkoUI.mPhone.setOnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                // Each time focus is lost with a tag set, the server is asked whether the number
                // is already used. A successful answer with is_overlap_mobile true shows the
                // warning and any other value hides it; a failed response leaves the warning
                // unchanged.
                mAnkoUI.mPhone.tag?.let {
                    (mViewModel as UserViewModel).requestCheckPhonenumber(activity, it as String).observe(viewLifecycleOwner, Observer { response ->
                        if (response.isSuccessful) {
                            when((response.body() as CheckPhoneResponse).is_overlap_mobile) {
                                true -> mAnkoUI.mPhoneWarning.visibility = View.VISIBLE
                                else -> mAnkoUI.mPhoneWarning.visibility = View.GONE
                            }
                        }
                    })
                }
            }
        }

        // [EVENT] register date button
        mAnkoUI.mRegisterDateButton.setOnClickListener {
            hideKeyboard()

            // The button toggles the picker. In Create mode, opening it also copies the picker's
            // current value into the field, converting its 0-based month with +1.
            if (mAnkoUI.mRegisterLayout.visibility == View.GONE) {
                mAnkoUI.mRegisterLayout.visibility = View.VISIBLE

                if (mType == PageType.Create) updateDate(mAnkoUI.mRegisterDate, mAnkoUI.mRegisterPicker.year, mAnkoUI.mRegisterPicker.month + 1, mAnkoUI.mRegisterPicker.dayOfMonth)
            }
            else mAnkoUI.mRegisterLayout.visibility = View.GONE
        }

        // [EVENT] register date picker change
        mAnkoUI.mRegisterPicker.init(calendar.year, calendar.month - 1, calendar.day) { _: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->
            updateDate(mAnkoUI.mRegisterDate, year, monthOfYear + 1, dayOfMonth)

            if (mType == PageType.Modify) checkModify()
        }

        // [EVENT] phone number button
        mAnkoUI.mPhoneButton.let {
            // The phone row is hidden only in Modify mode when havePermission returns false; a
            // missing view model gives null and leaves the row visible.
            if (mType == PageType.Modify && mViewModel?.havePermission(AccountInfo.StaffPermission.UserShowPhone) == false) it.visibility = View.GONE
        }

        // [EVENT] user address button
        mAnkoUI.mAddressButton.let {
            setOnClick(it) {
                hideKeyboard()

                addFragment(fragmentManager, R.id.activity_framelayout_content,
                    UserAddressFragment.newInstance(mTempAddress, mTempAddressDetail, object: UserAddressFragment.OnSaveListener {
                        override fun onSave(address: String, addressDetail: String) {
                            // Like the profile button, a Boolean tag marks the address as edited
                            // for checkModify.
                            it.tag = true

                            mTempAddress = address
                            mTempAddressDetail = addressDetail
                            mAnkoUI.mAddress.setText((address ?: "") + (addressDetail ?: ""))

                            if (mType == PageType.Modify) checkModify()
                        }
                    }),
                    UserAddressFragment::class.java.name)
            }
        }

        // [EVENT] user gender button
        mAnkoUI.mGenderButton.let {
            setOnClick(it) {
                context?.let { context ->
                    val data = listOf(R.string.label_female, R.string.label_male)
                    val codes = listOf("F", "M")
                    // data and codes are aligned by index (0 = female "F", 1 = male "M"); indexOf
                    // gives -1 when no gender has been chosen yet.
                    BottomSelectDialog(context, null, data, codes.indexOf(mAnkoUI.mGender.tag), object: BottomSelectDialog.OnSelectListener{
                        @SuppressLint("SetTextI18n")
                        override fun onSelect(dialog: Dialog, selectIndex: Int) {
                            mAnkoUI.mGender.tag = codes[selectIndex]
                            mAnkoUI.mGender.textResource = data[selectIndex]

                            if (mType == PageType.Modify) checkModify()

                            // Back press on the dialog closes it once the choice has been applied.
                            dialog.onBackPressed()
                        }
                    }).show()
                }
            }
        }

        // [EVENT] user birthday button
        mAnkoUI.mBirthdayButton.setOnClickListener {
            hideKeyboard()

            if (mAnkoUI.mBirthdayLayout.visibility == View.GONE) {
                mAnkoUI.mBirthdayLayout.visibility = View.VISIBLE
                // The scroll is delayed 100 ms so it runs after the picker becomes visible, which
                // brings the picker into view at the bottom.
                mAnkoUI.mScroll.postDelayed({ mAnkoUI.mScroll.fullScroll(View.FOCUS_DOWN) }, 100)
            }
            else mAnkoUI.mBirthdayLayout.visibility = View.GONE
        }

        // [EVENT] user birthday picker change
        mAnkoUI.mBirthdayPicker.init(birthday.year, birthday.month - 1, birthday.day) { _: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->
            updateDate(mAnkoUI.mBirthday, year, monthOfYear + 1, dayOfMonth)
            // checkModify runs in a posted runnable on a later main-loop pass rather than inside
            // the picker callback.
            mAnkoUI.mBirthday.post { if (mType == PageType.Modify) checkModify() }
        }

        // [EVENT] user grade button
        mAnkoUI.mGradeButton.let {
            setOnClick(it) {
                hideKeyboard()

                addFragment(fragmentManager, R.id.activity_framelayout_content,
                    UserGradeFragment.newInstance(UserGradeFragment.PageType.Account, mAnkoUI.mGrade.tag as SimpleInfo?, object: UserGradeFragment.OnSelectListener {
                        override fun onSelect(data: SimpleInfo?) {
                            mAnkoUI.mGrade.text = data?.data
                            mAnkoUI.mGrade.tag = data

                            if (mType == PageType.Modify) checkModify()
                        }
                    }),
                    UserGradeFragment::class.java.name)
            }
        }

        // check data
        if (mType == PageType.Modify) checkModify()
    }

    /**
     * Ticket rows carry a Ticket tag, while the row with a null tag opens TicketsFragment. Opening
     * an existing ticket for editing also needs the UserEditTicket permission, otherwise the click
     * does nothing. The UserAddTicket result is passed to the UI builder.
     */
    private fun setTicketList(data: ArrayList<Ticket>?) {
        val havePermission = mViewModel?.havePermission(AccountInfo.StaffPermission.UserAddTicket) == true
        mAnkoUI.setTicketList(context, data, havePermission) {
            if (it.tag == null) {
                hideKeyboard()

                addFragment(fragmentManager, R.id.activity_framelayout_content,
                    TicketsFragment.newInstance(),
                    TicketsFragment::class.java.name)
            } else {
                val havePermission = mViewModel?.havePermission(AccountInfo.StaffPermission.UserEditTicket) == true
                if (havePermission) {
                    val ticket = it.tag as Ticket
                    addFragment(fragmentManager, R.id.activity_framelayout_content,
                        TicketFragment.newInstance(ticket, TicketFragment.PageType.Modify),
                        TicketFragment::class.java.name)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateDate(tv: TextView, year: Int, month: Int, day: Int) {
        // Text and tag come from two string resources filled with the same year, 1-based month and
        // day, so the display and value formats can differ; the dark colour replaces any
        // placeholder colour.
        tv.textColor = Color.rgb(52, 52, 52)
        tv.text = String.format(getString(R.string.user_account_date_format), year, month, day)
        tv.tag = String.format(getString(R.string.user_account_date_value_format), year, month, day)
    }

    private fun observeData() {
        // The flag is observed only in Modify mode: true turns save blue, false grey, and null
        // changes nothing.
        if (mType == PageType.Modify) {
            (mViewModel as UserViewModel).modifyFlag.observe(viewLifecycleOwner, Observer {
                it?.let {
                    if (it) mAnkoUI.mSave.backgroundResource = R.drawable.button_background_blue_fill
                    else mAnkoUI.mSave.backgroundResource = R.drawable.button_background_grey_fill
                }
            })
        }

        (mViewModel as UserViewModel).accountTickets.observe(viewLifecycleOwner, Observer {
            setTicketList(it)
        })
    }

    /**
     * Refetches the user's info, tickets and reservations through the view model, then pops this
     * page and hides the keyboard.
     */
    fun updateUserData() {
        (mViewModel as UserViewModel).requestUserInfo(activity)
        (mViewModel as UserViewModel).requestUserTickets(activity)
        (mViewModel as UserViewModel).requestReservation(activity)
        activity?.onBackPressed()
        hideKeyboard()
    }

    fun updateUserList() {
        // Looks up UserFragment by its class-name tag and does nothing when it is not in the
        // fragment manager.
        val fragment: Fragment? = fragmentManager?.findFragmentByTag(UserFragment::class.java.name)
        if (fragment != null) {
            val userFragment = fragment as UserFragment
            userFragment.updateUserList()
        }
    }

    /**
     * Each isXModify is true when that field still matches the loaded user, and the flag posted is
     * the negation of all of them combined. For example, if only the gender tag goes from "M" to
     * "F", isGenderModify is false, the conjunction is false, true is posted and save turns blue.
     * Nothing is posted when no user is selected.
     */
    fun checkModify() {
        (mViewModel as UserViewModel).selectUserInfo.value?.let {
            val isProfileModify = mAnkoUI.mProfileButton.tag !is Boolean
            val isRegisterModify = it.resisterDate.equal(BaseUtil.getDate(mAnkoUI.mRegisterPicker))
            val isPhoneModify = (BaseUtil.getPhoneString(it.phone) ?: "").equal(mAnkoUI.mPhone.text.toString())
            val isAddressModify = mAnkoUI.mAddressButton.tag !is Boolean
            val isGenderModify = it.gender.equal(mAnkoUI.mGender.tag)
            // An originally empty birthday with a date now shown counts as changed. With no date
            // shown, the picker's date is compared with itself and counts as unchanged.
            val isBirthdayModify = if (it.birthday == null && mAnkoUI.mBirthday.text.isNotEmpty()) false
                else (it.birthday?:BaseUtil.getDate(mAnkoUI.mBirthdayPicker)).equal(BaseUtil.getDate(mAnkoUI.mBirthdayPicker))
            // The grade is compared by its display text, with a missing grade treated as "".
            val isGradeModify = (it.grade?.data ?: "").equal(mAnkoUI.mGrade.text)

            (mViewModel as UserViewModel).modifyFlag.postValue(!(isProfileModify && isRegisterModify && isPhoneModify && isAddressModify && isGenderModify && isBirthdayModify && isGradeModify))
        }
    }

    fun getPageType(): PageType? {
        return mType
    }
}
