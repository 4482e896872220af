/*
 * Anko DSL builders for three library views. Each one creates its view through ankoView with the
 * given theme, runs init on it, and adds it to the receiving ViewManager. This lets ActivityUI
 * nest these views like built-in Anko builders.
 */
@file:JvmName("ActivityUIKt")

package kr.privovio.manager.anko.view

import android.view.ViewManager

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.wang.avi.AVLoadingIndicatorView

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.aHBottomNavigation(theme: Int = 0, init: AHBottomNavigation.() -> Unit): AHBottomNavigation {
    return ankoView({ AHBottomNavigation(it) }, theme, { init() })
}

inline fun ViewManager.aVLoadingIndicatorView(theme: Int = 0, init: AVLoadingIndicatorView.() -> Unit): AVLoadingIndicatorView {
    return ankoView({ AVLoadingIndicatorView(it) }, theme, { init() })
}

inline fun ViewManager.xCoordinatorLayout(theme: Int = 0, init: CoordinatorLayout.() -> Unit): CoordinatorLayout {
    return ankoView({ CoordinatorLayout(it) }, theme, { init() })
}
