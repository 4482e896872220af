/*
 * Studio kinds, each with a numeric index and a theme color.
 */
package kr.privovio.manager.data

import android.graphics.Color

enum class StudioType(val index: Int, val theme: Int) {
    Pilates(1, Color.rgb(100, 174, 255)),
    Etc(0, Color.rgb(100, 174, 255))

}
