package kr.privovio.manager.activity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.transition.Slide
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.concurrent.thread
import kr.privovio.manager.App
import kr.privovio.manager.R
import kr.privovio.manager.api.BoardApi
import kr.privovio.manager.api.SimpleTokenInterceptor
import kr.privovio.manager.fragment.AccountEditFragment
import kr.privovio.manager.fragment.AccountListFragment
import kr.privovio.manager.fragment.BaseFragment
import kr.privovio.manager.fragment.BoardDetailFragment
import kr.privovio.manager.fragment.BoardEditFragment
import kr.privovio.manager.fragment.BoardFragment
import kr.privovio.manager.fragment.CompleteFragment
import kr.privovio.manager.fragment.CounselDetailFragment
import kr.privovio.manager.fragment.CounselFragment
import kr.privovio.manager.fragment.GroupLectureFragment
import kr.privovio.manager.fragment.HomeFragment
import kr.privovio.manager.fragment.InputFragment
import kr.privovio.manager.fragment.LectureDetailFragment
import kr.privovio.manager.fragment.NotificationDetailFragment
import kr.privovio.manager.fragment.PrivateLectureFragment
import kr.privovio.manager.fragment.ProfileEditFragment
import kr.privovio.manager.fragment.ProfileFragment
import kr.privovio.manager.fragment.ServiceNoticeDetailFragment
import kr.privovio.manager.fragment.SettingFragment
import kr.privovio.manager.fragment.SignFragment
import kr.privovio.manager.fragment.UserAccountFragment
import kr.privovio.manager.fragment.UserDetailFragment
import kr.privovio.manager.fragment.UserFragment
import kr.privovio.manager.fragment.WebFragment
import kr.privovio.manager.util.BaseUtil
import me.leolin.shortcutbadger.ShortcutBadger
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class MainActivity : BaseActivity() {
    //앱 내 임시 저장
    companion object {
        //공지사항
        const val PREF_MAIN_NOTICE_TIMESTAMP_FLAG = "pref_main_notice_timestamp_code_key"

        //본 앱을 사용한 마지막 시점
        const val PREF_ENTERTIME_NOTIFICATION_FLAG = "pref_entertime_notification_code_key"
        const val PREF_ENTERTIME_BOARD_QA_FLAG = "pref_entertime_board_qa_code_key"
        const val PREF_ENTERTIME_BOARD_NOTICE_FLAG = "pref_entertime_board_notice_code_key"
        const val PREF_ENTERTIME_SERVICE_NOTICE_FLAG = "pref_entertime_service_notice_code_key"

        //푸시알람
        const val PREF_NOTIFICATION_COUNT_FLAG = "pref_notification_count_code_key"
    }

    lateinit var mNavigation: AHBottomNavigation

    /**
     * Fragment currently in the content frame. Its exit transition is set just before it is
     * replaced.
     */
    private var mPrevInstance: Fragment = HomeFragment.newInstance()

    /**
     * 자주 사용하는 객체 (by lazy)
     */
    private val mPref: SharedPreferences      by lazy { getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Notification channels only exist from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            val channelId = getString(R.string.default_notification_channel_id)
            val channelName = getString(R.string.default_notification_channel_name)
            val notificationManager = getSystemService(NotificationManager::class.java)!!
            notificationManager.createNotificationChannel(NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH))
        }

        // The home screen is added first to match the home item, which is added first below.
        supportFragmentManager
                .beginTransaction()
                .add(R.id.activity_framelayout_content, mPrevInstance)
                .commitAllowingStateLoss()

        mNavigation = findViewById<AHBottomNavigation>(R.id.main_bottomnavigationview_navigation)

        // Create items
        val homeItem = AHBottomNavigationItem(getString(R.string.nav_home), R.drawable.home)
        val userItem = AHBottomNavigationItem(getString(R.string.nav_notification), R.drawable.notification)
        val clientItem = AHBottomNavigationItem(getString(R.string.nav_client), R.drawable.client)
        val settingItem = AHBottomNavigationItem(getString(R.string.nav_setting), R.drawable.setting)

        mNavigation.visibility = View.VISIBLE
        mNavigation.setTitleTextSizeInSp(12f, 12f)
        mNavigation.setAccentColor(Color.rgb(100, 174, 255))
        mNavigation.setInactiveColor(Color.argb(178, 52, 58, 64))
        mNavigation.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW
        mNavigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"))

        mNavigation.addItem(homeItem)
        mNavigation.addItem(userItem)
        mNavigation.addItem(clientItem)
        mNavigation.addItem(settingItem)

        // Reselecting the current tab does nothing. Returning true lets the tab become selected.
        mNavigation.setOnTabSelectedListener { position, wasSelected ->
            if (!wasSelected) {
                val direction: Int
                // currentItem still holds the previous tab here, so comparing it with position
                // gives the slide direction. The old screen slides out one way, and direction is
                // handed to the new Board or User fragment.
                if (mNavigation.currentItem > position) {
                    mPrevInstance.exitTransition = BaseFragment.createTransitionAnimation(Slide(Gravity.END))
                    direction = Gravity.START
                } else {
                    mPrevInstance.exitTransition = BaseFragment.createTransitionAnimation(Slide(Gravity.START))
                    direction = Gravity.END
                }

                when (position) {
                    0 -> {
                        mPrevInstance = HomeFragment.newInstance()
                        replaceFragment(R.id.activity_framelayout_content, mPrevInstance, HomeFragment::class.java.name)
                    }

                    1 -> {
                        mPrevInstance = BoardFragment.newInstance(direction)
                        replaceFragment(R.id.activity_framelayout_content, mPrevInstance, BoardFragment::class.java.name)
                    }

                    2 -> {
                        mPrevInstance = UserFragment.newInstance(direction)
                        replaceFragment(R.id.activity_framelayout_content, mPrevInstance, UserFragment::class.java.name)
                    }

                    3 -> {
                        mPrevInstance = SettingFragment.newInstance()
                        replaceFragment(R.id.activity_framelayout_content, mPrevInstance, SettingFragment::class.java.name)
                    }
                }
            }

            true
        }

        // Starts the badge polling loop. It needs mNavigation, so it must come after findViewById.
        notificationState()
    }

    override fun onResume() {
        super.onResume()

        //갱신 푸시 개수 업데이트
        thread {
            try {
                // Lenient parsing accepts slightly malformed JSON.
                val gson: Gson       by lazy { GsonBuilder().setLenient().create() }

                val client = OkHttpClient.Builder()
                        .addInterceptor(SimpleTokenInterceptor(applicationContext))
                        .build()

                val retrofitBuilder = Retrofit.Builder()

                retrofitBuilder.baseUrl(App.getAppDomain(this))
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson))
                retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                retrofitBuilder.client(client)

                val response = retrofitBuilder.build().create(BoardApi::class.java).requestNotificationList().execute()

                if (response.isSuccessful) {
                    val baseResponse = response?.body()
                    val list = baseResponse!!.data

                    // Time of the last visit. With the default of 0, every listed notification
                    // counts as new.
                    val entertimePush = mPref.getLong(PREF_ENTERTIME_NOTIFICATION_FLAG, 0L)

                    var count = 0
                    for (data in list) {
                        // A notification counts only if it was created after that time. For
                        // example, 5 items with 2 newer than the stored time give 2.
                        val date = BaseUtil.getDateTime(data.created_at)
                        if (date!!.time > entertimePush) {
                            count++
                        }
                    }

                    mPref.edit()?.putInt(PREF_NOTIFICATION_COUNT_FLAG, count)?.apply()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Polled every 100 ms. It re-posts itself through notificationState() at the end, so the loop
     * runs as long as mNavigation exists. It copies the count stored by onResume onto the launcher
     * badge and the tab badge.
     */
    private val notificationRunnable = Runnable {
        val fragment = supportFragmentManager.findFragmentById(R.id.activity_framelayout_content)
        // While the notification list (page 0 of the board screen in the content frame) is on
        // screen, the stored count is reset to 0, so the badges clear in this same run.
        if (fragment is BoardFragment && fragment.mAnkoUI.mViewPager.currentItem == 0) {
            mPref.edit()?.putInt(PREF_NOTIFICATION_COUNT_FLAG, 0)?.apply()
        }

        val count = mPref.getInt(PREF_NOTIFICATION_COUNT_FLAG, 0)
        if (count > 0) {
            ShortcutBadger.applyCount(this, count)
            // Tab badge text is capped: a count of 12 shows "9+", a count of 3 shows "3".
            val badgeCount = if (count > 9) "9+" else count.toString()
            if (::mNavigation.isInitialized) {
                // Index 1 is the notification tab, the second item added in onCreate.
                mNavigation.setNotification(badgeCount, 1)
            }
            if (::mNavigation.isInitialized) {
                mNavigation.setNotificationAnimationDuration(300L)
            }
        } else {
            ShortcutBadger.removeCount(this)
            if (::mNavigation.isInitialized) {
                // Empty text removes the tab badge.
                mNavigation.setNotification("", 1)
            }
        }

        notificationState()
    }

    private fun notificationState() {
        if (::mNavigation.isInitialized) {
            mNavigation.postDelayed(notificationRunnable, 100)
        }
    }

    /**
     * commitAllowingStateLoss lets the swap happen even after state is saved, but the change can
     * be lost if the activity is recreated.
     */
    private fun replaceFragment(layoutRes: Int, f: Fragment, tag: String) {
        supportFragmentManager.beginTransaction().replace(layoutRes, f, tag).commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.activity_framelayout_content)
        // Settings shows an inner page by hiding mMainLayout. Back returns to that layout instead
        // of leaving.
        if (fragment is SettingFragment) {
            val ankoUI = fragment.mAnkoUI
            if (ankoUI.mMainLayout.visibility != View.VISIBLE) {
                ankoUI.backButtonClick()
                return
            }
        }

        if (fragment is LectureDetailFragment) {
            // Bottom navigation comes back only when no UserFragment is held by the manager.
            val ishave = BaseFragment.isHaveFragment(fragment.getFragmentManager(), UserFragment::class.java.name)
            if (!ishave) {
                showBottomNavigation(true)
                setBehaviorTranslationEnabled(true)
            }

            callSuperOnBackPressed()
            return
        } else if ((fragment is InputFragment)) {
            (fragment as InputFragment).cancelAction()
            return
        }

        // The checks below use fragment as it was before the pop. Closing a listed screen restores
        // bottom navigation. Several only do so in Create mode, or when no CounselDetail,
        // LectureDetail or AccountList screen remains in the manager.
        if (supportFragmentManager.getBackStackEntryCount() > 0) {
            callSuperOnBackPressed()

            if (fragment is ProfileEditFragment ||
                    fragment is SignFragment ||
                    fragment is ProfileFragment ||
                    fragment is WebFragment ||
                    fragment is CompleteFragment ||
                    (fragment is UserDetailFragment && !BaseFragment.isHaveFragment(supportFragmentManager, CounselDetailFragment::class.java.name) && !BaseFragment.isHaveFragment(supportFragmentManager, LectureDetailFragment::class.java.name)) ||
                    fragment is CounselDetailFragment ||
                    fragment is ServiceNoticeDetailFragment ||
                    fragment is BoardDetailFragment ||
                    (fragment is BoardEditFragment && (fragment as BoardEditFragment).mMemoInfo == null) ||
                    (fragment is PrivateLectureFragment && PrivateLectureFragment.mType == GroupLectureFragment.PageType.Create) ||
                    (fragment is GroupLectureFragment && (fragment as GroupLectureFragment).pageType == GroupLectureFragment.PageType.Create) ||
                    (fragment is CounselFragment && (fragment as CounselFragment).getPageType() == CounselFragment.PageType.Create) ||
                    (fragment is UserAccountFragment && (fragment as UserAccountFragment).getPageType() == UserAccountFragment.PageType.Create && !BaseFragment.isHaveFragment(supportFragmentManager, CounselDetailFragment::class.java.name)) ||
                    fragment is NotificationDetailFragment ||
                    fragment is AccountListFragment ||
                    (fragment is AccountEditFragment && !BaseFragment.isHaveFragment(supportFragmentManager, AccountListFragment::class.java.name))) {
                showBottomNavigation(true)
                setBehaviorTranslationEnabled(true)
            }
        } else {
            // With an empty back stack, back closes the activity.
            finish()
        }
    }

    /**
     * Lets fragments run the default back handling without the checks in onBackPressed.
     */
    fun callSuperOnBackPressed() {
        super.onBackPressed()
    }

    /**
     * The isInitialized guards make these calls do nothing before onCreate sets mNavigation.
     */
    fun hideBottomNavigation(withAnim: Boolean) {
        if (::mNavigation.isInitialized) {
            mNavigation.hideBottomNavigation(withAnim)
        }
    }

    fun showBottomNavigation(withAnim: Boolean) {
        if (::mNavigation.isInitialized) {
            mNavigation.restoreBottomNavigation(withAnim)
        }
    }

    fun setBehaviorTranslationEnabled(enable: Boolean) {
        if (::mNavigation.isInitialized) {
            mNavigation.setBehaviorTranslationEnabled(enable)
        }
    }
}
