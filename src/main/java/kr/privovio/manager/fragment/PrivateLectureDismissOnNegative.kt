/*
 * Negative-button handler for the private lecture alert that dismisses the dialog without saving.
 */
package kr.privovio.manager.fragment

import android.content.DialogInterface

import kotlin.jvm.internal.Lambda

internal object PrivateLectureDismissOnNegative : Lambda<Unit>(1), (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
