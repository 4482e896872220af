package kr.privovio.manager.widget.parallaxheaderviewpager

import android.view.View

/**
 * Callbacks that pass a scroll height and per-page scroll positions between pages.
 */
interface ScrollTabHolder {
    fun adjustScroll(scrollHeight: Int)
    fun onScroll(view: View, pagePosition: Int) : Float
}
