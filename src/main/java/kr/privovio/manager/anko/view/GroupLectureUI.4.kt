package kr.privovio.manager.anko.view

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import kr.privovio.manager.R
import kr.privovio.manager.data.WeekDayScheduleInfo
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import java.util.Calendar

class GroupLectureUI : AnkoComponent<Context> {

    private lateinit var mClassLayout: LinearLayout

    // Focus handlers that move the cursor to the end of an edit field when it gains focus.
    companion object {
        var setCursorToEndOnFocus = fun(editText: EditText, view: View, hasFocus: Boolean)  {
            // Placing the caret at text length puts it after the last character, e.g. 3 for "abc".
            if (hasFocus) editText.setSelection(editText.text.length)
        }

        var setCursorToEndOnFocus2 = fun(editText: EditText, view: View, hasFocus: Boolean)  {
            if (hasFocus) editText.setSelection(editText.text.length)
        }

        var setCursorToEndOnFocus3 = fun(editText: EditText, view: View, hasFocus: Boolean)  {
            if (hasFocus) editText.setSelection(editText.text.length)
        }
    }

    /**
     * setClassSchedule = 그룹 수업 스케줄 정보를 표시 하기 위해 호출하는 메서드
     * @param ctx = 그룹 수업 정보를 표시할 뷰의 context
     * @param infos = 그룹 수업 스케줄 정보가 담긴 리스트
     * @param color = 스케줄을 표시할 텍스트 색상
     * */
    fun setClassSchedule(ctx: Context, infos: ArrayList<WeekDayScheduleInfo>, color: Int) {
        // Clearing first makes each call replace the rows already shown rather than add to them.
        // mClassLayout is lateinit, so calling this before it is assigned throws
        // UninitializedPropertyAccessException.
        mClassLayout.removeAllViews()
        infos.forEachIndexed { _, schedule ->
            val view = ClassScheduleUI(schedule, color).createView(AnkoContext.create(ctx))
            mClassLayout.addView(view)
        }
    }

    /**
     * Anko DSL 기반으로 그룹 수업 스케줄 정보를 표시하는 하위 레이아웃 클레스
     * @param data = 특정 요일의 그룹 수업 스케줄 정보가 담긴 객체
     * @param color = 스케줄을 표시할 텍스트 색상
     * */
    class ClassScheduleUI(private val data: WeekDayScheduleInfo, private val color: Int) : AnkoComponent<Context> {
        override fun createView(ui: AnkoContext<Context>): View = with(ui) {
            frameLayout {
                // weekdayIndex must be a valid index into this array, or the lookup throws.
                val weekDayStringList = ctx.resources.getStringArray(R.array.day_of_week_string_array)
                // The label receives five values: day name, start hour and minute, end hour and
                // minute, with hours 0–23 (e.g. 9, 30, 18, 0).
                val schedule = String.format(ctx.getString(R.string.group_class_schedule_label),
                        weekDayStringList[data.weekdayIndex],
                        data.start.get(Calendar.HOUR_OF_DAY), data.start.get(Calendar.MINUTE),
                        data.end.get(Calendar.HOUR_OF_DAY), data.end.get(Calendar.MINUTE))

                textView(schedule) {
                    textSize = 16f
                    textColor = color
                }.lparams(wrapContent, wrapContent) {
                    bottomMargin = dip(18)
                }
            }
        }

    }

}
