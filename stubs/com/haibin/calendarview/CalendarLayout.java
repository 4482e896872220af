// Stands in for com.haibin.calendarview.CalendarLayout (the calendar library's holder of a calendar and
// the content below it), which no registry serves. Written from the app's callers: HomeUI builds it with
// (context, null), puts a CalendarView and a content view in it and registers the content with
// setContentView; GuideDialogUI expands and shrinks it. Expanded shows the month grid, shrunk the week
// row; dragging up shrinks it, dragging down (with the content scrolled to its top) expands it.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    private ViewGroup mContentView;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mDragging;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The content fills the height the calendar leaves. */
    public void setContentView(ViewGroup content) {
        mContentView = content;
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Shows the month grid; false when it already shows. */
    public boolean expand() {
        CalendarView calendar = calendarView();
        return calendar != null && calendar.setMonthMode(true);
    }

    /** Shows only the week row; false when it already shows (or the calendar has no week view). */
    public boolean shrink() {
        CalendarView calendar = calendarView();
        return calendar != null && calendar.setMonthMode(false);
    }

    private CalendarView calendarView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CalendarView) return (CalendarView) getChildAt(i);
        }
        return null;
    }

    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != VISIBLE) return false;
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        CalendarView calendar = calendarView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (calendar != null && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(event.getX() - mDownX)) {
                    mDragging = dy < 0 ? calendar.isMonthView()
                            : !calendar.isMonthView() && (mContentView == null || !canScrollUp(mContentView));
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(event.getX() - mDownX)) {
                    if (dy < 0) shrink();
                    else expand();
                }
                mDragging = false;
                return true;
        }
        return true;
    }
}
