/*
 * A reusable callback object that just dismisses the dialog passed in.
 */
package kr.privovio.manager.anko.view

import android.content.DialogInterface

internal object DismissDialog : (DialogInterface) -> Unit
{
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}
