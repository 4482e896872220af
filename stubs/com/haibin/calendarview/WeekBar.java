// Stands in for com.haibin.calendarview.WeekBar (the calendar library's weekday header), which no registry
// serves. Written from the app's caller widget/CustomWeekBar: a layout the subclass fills with its own
// labels; the calendar tells it the selected day and the first day of the week.
package com.haibin.calendarview;

import android.content.Context;
import android.widget.LinearLayout;

public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** A day was selected (isClick: by a tap). */
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
    }

    /**
     * The week starts on weekStart (java.util.Calendar.SUNDAY ...); isCurrent: the shown month (or week)
     * holds today.
     */
    protected void onWeekStartChange(int weekStart, boolean isCurrent) {
    }

    /** Column (0-6) of the day in a week that starts on weekStart. */
    protected int getViewIndexByCalendar(Calendar calendar, int weekStart) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
        return (c.get(java.util.Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
    }
}
