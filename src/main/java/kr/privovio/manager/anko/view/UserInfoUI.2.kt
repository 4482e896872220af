package kr.privovio.manager.anko.view

import android.view.ViewManager
import androidx.constraintlayout.widget.ConstraintLayout
import org.jetbrains.anko.custom.ankoView

/**
 * Adds a ConstraintLayout to this parent, configured by init.
 */
inline fun ViewManager.xConstraintLayout(theme: Int = 0, init: androidx.constraintlayout.widget.ConstraintLayout.() -> Unit) = ankoView(::androidx.constraintlayout.widget.ConstraintLayout, theme) { init() }
