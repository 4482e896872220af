package kr.privovio.manager.util

import android.view.View

fun View.setOnClick(action: () -> Unit) {
    setOnClickListener { action() }
}

/**
 * Same comparison as BaseUtil.equal, with the receiver as the first value.
 */
fun Any?.equal(other: Any?): Boolean = BaseUtil.equal(this, other)
