/*
 * Copies text from the input screen into the group lecture fragment's introduction view, and
 * re-checks the class only in class-modify mode.
 */
package kr.privovio.manager.fragment

import kr.privovio.manager.data.MemoInfo

class GroupLectureIntroduceListener(val fragment: GroupLectureFragment) : InputFragment.OnInputChangeListener {
    override fun onChangeListener(text: String, memoInfo: MemoInfo?) {
        fragment.mAnkoUI.mIntroduce.text = text

        if (GroupLectureFragment.mType == GroupLectureFragment.PageType.ClassModify)
            fragment.checkClass()
    }
}
