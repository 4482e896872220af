/*
 * A text span that draws an underline in its own colour and thickness instead of the text colour.
 */
package kr.privovio.manager.widget

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

class ColoredUnderlineSpan(private val mColor:Int, private val mThickness:Float) : CharacterStyle(), UpdateAppearance {


    override fun updateDrawState(tp: TextPaint) {
        try {
            // setUnderlineText(int, float) is looked up by reflection; if the lookup or the call
            // fails, the span falls back to a plain underline in the text colour.
            val underlineText = TextPaint::class.java.getMethod("setUnderlineText", Integer.TYPE, java.lang.Float.TYPE)
            underlineText.invoke(tp, mColor, mThickness)
        } catch (e: Exception) {
            tp.isUnderlineText = true
        }
    }
}
