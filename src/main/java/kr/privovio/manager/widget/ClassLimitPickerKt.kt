/*
 * Anko DSL builders for placing a ClassLimitPicker in a layout; JvmName sets the Java class that
 * holds these functions.
 */
@file:JvmName("ClassLimitPickerKt")

package kr.privovio.manager.widget

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * Adds a [ClassLimitPicker] to this view manager.
 */
inline fun ViewManager.classLimitPicker(theme: Int = 0) = classLimitPicker(theme, {})


inline fun ViewManager.classLimitPicker(theme: Int = 0, init: ClassLimitPicker.() -> Unit) : ClassLimitPicker {
    // ankoView creates the picker from the parent's context, applies the theme and the init block,
    // and adds it to this parent.
    return ankoView({ ClassLimitPicker(it) }, theme, init)
}
