// Stands in for Anko (org.jetbrains.anko), which no registry serves. Written from the app's callers:
// Context.alert { } with the AlertBuilder members they set and call; show() builds and shows a platform
// AlertDialog whose buttons call back with the DialogInterface.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View

/**
 * Only the AlertBuilder members the app uses are declared here; Anko's own interface has more,
 * such as icon, build() and onCancelled. Anko also makes reading these properties a compile-time
 * error, while in this stub a read compiles and fails only when it runs.
 */
interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context

    var title: CharSequence
    var titleResource: Int
    var message: CharSequence
    var messageResource: Int
    var customView: View
    var isCancelable: Boolean

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun neutralPressed(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun <T> items(items: List<T>, onItemSelected: (dialog: DialogInterface, item: T, index: Int) -> Unit)

    fun show(): D
}

internal class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val mBuilder = AlertDialog.Builder(ctx)

    override var title: CharSequence
        get() = noGetter()
        set(value) {
            mBuilder.setTitle(value)
        }

    override var titleResource: Int
        get() = noGetter()
        set(value) {
            mBuilder.setTitle(value)
        }

    override var message: CharSequence
        get() = noGetter()
        set(value) {
            mBuilder.setMessage(value)
        }

    override var messageResource: Int
        get() = noGetter()
        set(value) {
            mBuilder.setMessage(value)
        }

    override var customView: View
        get() = noGetter()
        set(value) {
            mBuilder.setView(value)
        }

    override var isCancelable: Boolean
        get() = noGetter()
        set(value) {
            mBuilder.setCancelable(value)
        }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        mBuilder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        mBuilder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun neutralPressed(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        mBuilder.setNeutralButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun <T> items(items: List<T>, onItemSelected: (dialog: DialogInterface, item: T, index: Int) -> Unit) {
        mBuilder.setItems(Array<CharSequence>(items.size) { items[it].toString() }) { dialog, which ->
            onItemSelected(dialog, items[which], which)
        }
    }

    override fun show(): AlertDialog = mBuilder.show()

    /**
     * Anko throws its own AnkoException for a property read, not UnsupportedOperationException.
     */
    private fun noGetter(): Nothing = throw UnsupportedOperationException("This property can only be set")
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
        AndroidAlertBuilder(this).apply { init() }

fun AlertBuilder<*>.yesButton(handler: (dialog: DialogInterface) -> Unit) = positiveButton(android.R.string.yes, handler)

fun AlertBuilder<*>.noButton(handler: (dialog: DialogInterface) -> Unit) = negativeButton(android.R.string.no, handler)
