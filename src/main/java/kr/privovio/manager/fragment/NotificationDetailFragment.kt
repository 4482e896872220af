/*
 * Shows one notification's title, time and description, entering and leaving with slide
 * transitions. newInstance stores the data in companion fields, which every instance shares and
 * which keep their values after the screen closes. initUI reads them once the activity is created.
 * If the notification has no title, the studio name is shown instead.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.transition.Slide
import kr.privovio.manager.anko.view.NotificationDetailUI
import kr.privovio.manager.data.NotificationInfo
import kr.privovio.manager.util.BaseUtil

class NotificationDetailFragment : BaseFragment() {

    companion object {
        var mInfo: NotificationInfo? = null
        var mStudioName: String? = null

        fun newInstance(data: NotificationInfo, studioName: String): NotificationDetailFragment {
            mInfo = data
            mStudioName = studioName

            return NotificationDetailFragment().apply {
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    private var mAnkoUI = setAnko(NotificationDetailUI()) as NotificationDetailUI

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = mView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initUI()
    }


    private fun initUI() {
        // When mInfo is null, back navigation is requested, but the lines below still run: the
        // title falls back to mStudioName and the other fields get null.
        if (mInfo == null) activity?.onBackPressed()

        mAnkoUI.mBack.setOnClickListener { activity?.onBackPressed() }

        mAnkoUI.mTitle.text = mInfo?.title ?: mStudioName
        // The pattern gives year, month and day, an AM/PM marker, then 12-hour time.
        mAnkoUI.mTime.text = BaseUtil.getDateFormatString(mInfo?.date, "yyyy. M. d. a hh:mm")
        mAnkoUI.mDesc.text = mInfo?.desc
    }

}
