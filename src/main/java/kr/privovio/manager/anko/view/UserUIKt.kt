/*
 * Supplies the Anko DSL builder that lets layouts create a PagerSlidingTabStrip inline with an
 * init block.
 */
@file:JvmName("UserUIKt")

package kr.privovio.manager.anko.view

import android.view.ViewManager
import kr.privovio.manager.widget.parallaxheaderviewpager.PagerSlidingTabStrip
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.pagerSlidingTabStrip(theme: Int = 0, init: PagerSlidingTabStrip.() -> Unit): PagerSlidingTabStrip {
    return ankoView(::PagerSlidingTabStrip, theme) { init() }
}
