// Stands in for com.haibin.calendarview.RangeMonthView (the calendar library's month grid for a range of
// days), which no registry serves. Written from the app's caller widget/CustomRangeMonthView: each day of
// the selected range is drawn knowing whether the days before and after it are selected as well.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class RangeMonthView extends BaseView {

    public RangeMonthView(Context context) {
        super(context);
    }

    /** Draws a selected day; returning true lets its scheme be drawn too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    void drawDay(Canvas canvas, Calendar calendar, int x, int y) {
        boolean hasScheme = mDelegate.hasScheme(calendar);
        boolean isSelected = mDelegate.isSelected(calendar);
        boolean drawScheme = hasScheme;
        if (isSelected) {
            boolean pre = mDelegate.isSelected(CalendarView.addDays(calendar, -1));
            boolean next = mDelegate.isSelected(CalendarView.addDays(calendar, 1));
            drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme, pre, next) && hasScheme;
        }
        if (drawScheme) onDrawScheme(canvas, calendar, x, y, isSelected);
        onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
    }
}
