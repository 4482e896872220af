/*
 * Anko DSL builders for LectureLimitPicker: the theme wraps the parent's context, init runs before
 * the view is added to the parent, and the new view is returned.
 */
package kr.privovio.manager.widget

import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.lectureLimitPicker(theme: Int = 0) = lectureLimitPicker(theme) {}
inline fun ViewManager.lectureLimitPicker(theme: Int = 0, init: LectureLimitPicker.() -> Unit): LectureLimitPicker {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = LectureLimitPicker(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
