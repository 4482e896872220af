/*
 * Fixed studio card color sets: a gradient start and end plus a solid background, each a packed
 * Android color Int.
 */
package kr.privovio.manager.data

import android.graphics.Color

enum class StudioCardTheme(val gradationStartColor: Int, val gradationEndColor: Int, val backgroundColor: Int) {
    /**
     * Alpha 179 of 255 is about 70% opaque, and it fades to 0, so the gradient ends fully
     * transparent.
     */
    Purple(Color.argb(179, 255, 153, 185), Color.argb(0, 255, 153, 185), Color.rgb(178, 134, 240)),
    Blue(Color.argb(179, 178, 134, 240), Color.argb(0, 178, 134, 240), Color.rgb(100, 174, 255)),
    LTGrey(Color.argb(179, 0, 0, 0), Color.argb(76, 0, 0, 0), Color.rgb(235, 235, 235)),
    Grey(Color.argb(51, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.rgb(52, 52, 52)),
    DKGrey(Color.argb(51, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.rgb(0, 0, 0))
}
