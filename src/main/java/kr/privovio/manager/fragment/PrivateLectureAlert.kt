/*
 * Configures an Anko alert with the room message, an OK button that saves through
 * PrivateLectureSaveOnPositive and a cancel button that only dismisses.
 */
package kr.privovio.manager.fragment

import android.content.DialogInterface

import kotlin.jvm.internal.Lambda

import kr.privovio.manager.R

import org.jetbrains.anko.AlertBuilder

internal class PrivateLectureAlert(private val fragment: PrivateLectureFragment) : Lambda<Unit>(1),
        (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.messageResource = R.string.lecture_alert_room
        alert.positiveButton(R.string.label_ok, PrivateLectureSaveOnPositive(fragment))
        alert.negativeButton(R.string.label_cancel, PrivateLectureDismissOnNegative)
    }
}
