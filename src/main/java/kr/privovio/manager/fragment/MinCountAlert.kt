/*
 * Builds an alert asking the user to accept a minimum count. Confirming writes that count into the
 * field's tag and into the view model's minCount, and cancelling resets both the field and
 * minCount to 0.
 */
package kr.privovio.manager.fragment

import android.content.DialogInterface
import android.graphics.Color

import kr.privovio.manager.R
import kr.privovio.manager.viewmodel.LectureViewModel

import org.jetbrains.anko.AlertBuilder

class MinCountAlert(
        val fragment: GroupLectureFragment,
        val count: Int
) : (AlertBuilder<out DialogInterface>) -> Unit
{

    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        // The count is formatted into a localized message, for example 5 into the minimum-count
        // label.
        alert.message = String.format(fragment.getString(R.string.lecture_modify_min_alert_label), count)
        alert.positiveButton(R.string.label_ok, {
            fragment.mAnkoUI.mMinCount.setTextColor(Color.rgb(52, 52, 52))
            // This places the cursor after the count's digits, so a count of 12 gives selection 2.
            fragment.mAnkoUI.mMinCount.setSelection(count.toString().length)
            fragment.mAnkoUI.mMinCount.tag = count
            (fragment.mViewModel as LectureViewModel).minCount.value = count
            it.dismiss()
        })
        alert.negativeButton(R.string.label_cancel, {
            fragment.mAnkoUI.mMinCount.setText("0")
            // The cursor goes after the single character of "0".
            fragment.mAnkoUI.mMinCount.setSelection(1)
            (fragment.mViewModel as LectureViewModel).minCount.value = 0
            it.dismiss()
        })
    }
}
