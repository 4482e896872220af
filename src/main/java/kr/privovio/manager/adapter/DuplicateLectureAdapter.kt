/*
 * Binds each EventInfo row into a DuplicateLectureListUI and paints red whichever of staff, room
 * and time clashes with the selection given to the constructor. Staff and room are plain id
 * comparisons. The time check walks every entry in schedules and, for each one on the event's
 * weekday, moves that entry's hours onto the event's own dates before asking
 * BaseUtil.isDuplicateTime about overlap.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import java.util.Calendar
import java.util.Date
import kr.privovio.manager.anko.adapter.DuplicateLectureListUI
import kr.privovio.manager.data.BaseRecyclerData
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.data.WeekDayScheduleInfo
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.textColor

class DuplicateLectureAdapter(context : Context, private val schedules : ArrayList<WeekDayScheduleInfo>, private val staffId : Int, private val roomId : Int) : BaseAdapter(context) {

    override val ui: AnkoComponent<Context> get() {
        return DuplicateLectureListUI()
    }

    override fun View.bind(item: BaseRecyclerData, ui: AnkoComponent<*>) {
        // Both casts throw ClassCastException unless the rows are DuplicateLectureListUI and the
        // items are EventInfo.
        ui as DuplicateLectureListUI
        item as EventInfo

        ui.mTitle.text = item.title
        ui.mDate.text = BaseUtil.getDateFormatString(item.startDate, "yyyy. MM. dd.(E)")
        ui.mStaff.text = item.name
        // Each branch assigns a colour, so the result never depends on what the view showed
        // before; room and time follow the same pattern.
        if(staffId == item.staffId) ui.mStaff.textColor = Color.rgb(249,84,84) else ui.mStaff.textColor = Color.BLACK
        ui.mRoom.text = item.roomName
        if(roomId == item.roomId) ui.mRoom.textColor = Color.rgb(249,84,84) else ui.mRoom.textColor = Color.BLACK
        ui.mTime.text = BaseUtil.getDateFormatString(item.startDate, "HH:mm") + "~" + BaseUtil.getDateFormatString(item.endDate, "HH:mm")

        val sCalendar = Calendar.getInstance()
        sCalendar.time = item.startDate ?: Date()

        val eCalendar = Calendar.getInstance()
        eCalendar.time = item.endDate ?: Date()

        // the time turns red when it overlaps a schedule on the same weekday
        var isDuplicate = false

        for(info in schedules)
        {
            println((info.weekdayIndex+1).toString()+ " : " + sCalendar.get(Calendar.DAY_OF_WEEK).times(1))
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekdayIndex 0 is Sunday
            // and a Monday event (2) matches weekdayIndex 1. times(1) leaves the value unchanged.
            if(info.weekdayIndex+1 == sCalendar.get(Calendar.DAY_OF_WEEK).times(1))
            {
                // The entry's start hour and minute go onto the event's start day, so an entry of
                // 10:30–12:00 and an event of 10:00–11:00 are compared on the same date.
                val sDiffCalendar = Calendar.getInstance()
                sDiffCalendar.time = item.startDate ?: Date()
                sDiffCalendar.apply {
                    set(Calendar.HOUR_OF_DAY, info.start.get(Calendar.HOUR_OF_DAY))
                    set(Calendar.MINUTE, info.start.get(Calendar.MINUTE))
                }

                // The end is built from endDate's day, so an event ending after midnight also puts
                // the entry's end on that later day.
                val eDiffCalendar = Calendar.getInstance()
                eDiffCalendar.time = item.endDate ?: Date()
                eDiffCalendar.apply {
                    set(Calendar.HOUR_OF_DAY, info.end.get(Calendar.HOUR_OF_DAY))
                    set(Calendar.MINUTE, info.end.get(Calendar.MINUTE))
                }

                if(BaseUtil.isDuplicateTime(sDiffCalendar.time, eDiffCalendar.time, sCalendar.time, eCalendar.time)){
                    isDuplicate = true
                }

            }
        }

        if(isDuplicate) ui.mTime.textColor = Color.rgb(249,84,84) else ui.mTime.textColor = Color.BLACK

    }
}
