// Stands in for Anko (org.jetbrains.anko.internals), which no registry serves. Written from the app's
// callers (widget/InputEditTextKt.kt, widget/LectureLimitPickerKt.kt and the builders of this stand-in).
package org.jetbrains.anko.internals

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext

object AnkoInternals {

    /** The context a new child of [manager] is created in. */
    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        is AnkoContext<*> -> manager.ctx
        else -> throw IllegalArgumentException("$manager is neither a ViewGroup nor an AnkoContext")
    }

    /** Wraps [ctx] in the given theme; a theme of 0 keeps [ctx] as it is. */
    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context =
            if (theme != 0) ContextThemeWrapper(ctx, theme) else ctx

    /** Adds [view] to [manager]: a ViewGroup takes it as a child, an AnkoContext as its only view. */
    fun addView(manager: ViewManager, view: View) {
        when (manager) {
            is ViewGroup -> manager.addView(view)
            is AnkoContext<*> -> manager.addView(view, null)
            else -> throw IllegalArgumentException("$manager is neither a ViewGroup nor an AnkoContext")
        }
    }
}
