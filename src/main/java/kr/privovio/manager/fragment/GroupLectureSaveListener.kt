/*
 * When a save request finishes, this hides the activity's loading indicator, reloads lecture info
 * through the view model, and then refreshes the fragment's home data.
 */
package kr.privovio.manager.fragment

import kr.privovio.manager.activity.BaseActivity
import kr.privovio.manager.viewmodel.BaseViewModel
import kr.privovio.manager.viewmodel.LectureViewModel

class GroupLectureSaveListener(val fragment: GroupLectureFragment) : BaseViewModel.OnRequestProccesListener {
    override fun onDone(value: Any?) {
        (fragment.activity as BaseActivity).hideLoading()
        (fragment.mViewModel as LectureViewModel).requestLectureInfo(fragment.activity, null)
        fragment.updateHomeData()
    }
}
