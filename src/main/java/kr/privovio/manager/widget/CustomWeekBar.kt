/*
 * Shows the weekday header row built by an Anko UI and relabels its text views whenever the week
 * start changes. The first date selection records which column to emphasise. Each later week-start
 * change recolours that column: blue and bold when isCurrent, dark gray with the default typeface
 * otherwise.
 */
package kr.privovio.manager.widget

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.WeekBar
import kr.privovio.manager.R
import kr.privovio.manager.anko.custom.CustomWeekBarUI
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoContext

class CustomWeekBar(context: Context) : WeekBar(context) {

    private var mSelectedIndex: Int = -1 // 默认选中的星期为-1

    private var ankoUI = CustomWeekBarUI() // AnkoComponent을 이용해 커스텀 WeekBar 구성

    init {
        addView(ankoUI.createView(AnkoContext.create(context, false)))
    }

    override fun onDateSelected(calendar: Calendar, weekStart: Int, isClick: Boolean) {
        // Only the first selection is stored. Later calls leave the index unchanged, so the
        // emphasised column stays fixed.
        if (mSelectedIndex < 0) {
            mSelectedIndex = getViewIndexByCalendar(calendar, weekStart)
        }
    }

    override fun onWeekStartChange(weekStart: Int, isCurrent: Boolean) {
        val count = ankoUI.mWeeks.childCount
        if (count > 0) {
            for (i in 0 until count) {
                (ankoUI.mWeeks.getChildAt(i) as TextView).text = getWeekString(i, weekStart)
            }
        }
        if (mSelectedIndex >= 0) {
            if (isCurrent) {
                (ankoUI.mWeeks.getChildAt( mSelectedIndex)as TextView).setTextColor(Color.rgb(100, 174, 255))
                (ankoUI.mWeeks.getChildAt( mSelectedIndex)as TextView).typeface = BaseUtil.boldTypeface
            } else {
                (ankoUI.mWeeks.getChildAt( mSelectedIndex)as TextView).setTextColor(Color.rgb(78,78, 78))
                (ankoUI.mWeeks.getChildAt( mSelectedIndex)as TextView).typeface = BaseUtil.defaultTypeface
            }
        }
    }

    private fun getWeekString(index: Int, weekStart: Int): String {
        val stringArray: Array<out String> = context.resources.getStringArray(R.array.week_string_array)

        // Rotates the string array by weekStart. A value of 1 uses it as is. A value of 2 shifts
        // left by one, with index 6 wrapping to entry 0. Any other value shifts right, with index
        // 0 taking entry 6. For example, weekStart 2 at index 0 gives entry 1. The array needs at
        // least seven entries.
        return when (weekStart) {
            1 -> {
                stringArray[index]
            }

            2 -> {
                if (index == 6) {
                    stringArray[0]
                } else {
                    stringArray[index + 1]
                }
            }

            else -> {
                if (index == 0) {
                    stringArray[6]
                } else {
                    stringArray[index - 1]
                }
            }
        }
    }

}
