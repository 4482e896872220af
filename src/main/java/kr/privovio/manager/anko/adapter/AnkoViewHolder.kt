/*
 * Builds its view once, on the first read of view, by calling the subclass's createView with an
 * AnkoContext that sets no content view.
 */
package kr.privovio.manager.anko.adapter

import android.content.Context
import android.view.View
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

abstract class AnkoViewHolder<T>(ctx: Context): AnkoViewProvider, AnkoComponent<Context> {
    private val viewDelegate = lazy { createView(AnkoContext.create(ctx, false)) }
    override val view: View by viewDelegate

    abstract override fun createView(ui: AnkoContext<Context>): View
}
