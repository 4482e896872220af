// Stands in for Anko (org.jetbrains.anko), which no registry serves. Written from the app's callers:
// AnkoComponent, AnkoContext and AnkoComponent.setContentView.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

/** The root ViewManager of a layout: it holds the single view built on it. */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    /** The single view built on this context. */
    val view: View

    companion object {
        fun create(ctx: Context, setContentView: Boolean = false): AnkoContext<Context> =
                AnkoContextImpl(ctx, setContentView)
    }
}

internal class AnkoContextImpl<T>(override val ctx: Context, private val setContentView: Boolean) : AnkoContext<T> {
    private var mView: View? = null

    override val view: View
        get() = mView ?: throw IllegalStateException("No view was built on this AnkoContext")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (mView != null) throw IllegalStateException("An AnkoContext holds one view only")
        mView = view
        if (setContentView) {
            val activity = findActivity(ctx)
            if (params != null) activity.setContentView(view, params) else activity.setContentView(view)
        }
    }

    override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) {
        throw UnsupportedOperationException("AnkoContext does not update layouts")
    }

    override fun removeView(view: View?) {
        throw UnsupportedOperationException("AnkoContext does not remove views")
    }

    private fun findActivity(context: Context): Activity = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> throw IllegalStateException("$context is not an Activity")
    }
}

/** Builds the component on [activity] and makes the created view the activity's content. */
fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View =
        createView(AnkoContextImpl(activity, true))
