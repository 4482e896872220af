/*
 * Positive-button handler for the private lecture alert; pressing OK runs saveAction on the
 * fragment it was built with.
 */
package kr.privovio.manager.fragment

import android.content.DialogInterface

import kotlin.jvm.internal.Lambda

internal class PrivateLectureSaveOnPositive(private val fragment: PrivateLectureFragment) : Lambda<Unit>(1),
        (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        fragment.saveAction()
    }
}
