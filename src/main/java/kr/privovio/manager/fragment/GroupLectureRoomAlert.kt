/*
 * Configures an Anko alert that shows the room message. OK runs the fragment's saveAction, and
 * Cancel only dismisses the dialog.
 */
package kr.privovio.manager.fragment

import android.content.DialogInterface

import kr.privovio.manager.R

import org.jetbrains.anko.AlertBuilder

class GroupLectureRoomAlert(val fragment: GroupLectureFragment)
    : (AlertBuilder<out DialogInterface>) -> Unit
{
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.messageResource = R.string.lecture_alert_room
        alert.positiveButton(R.string.label_ok, {
            fragment.saveAction()
        })
        alert.negativeButton(R.string.label_cancel, {
            it.dismiss()
        })
    }
}
