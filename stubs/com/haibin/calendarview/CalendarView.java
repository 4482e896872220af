// Stands in for com.haibin.calendarview.CalendarView (the calendar library's calendar), which no registry
// serves. Written from the app's callers (HomeFragment, CounselFragment, PrivateLectureFragment,
// GroupLectureFragment, LectureScheduleFragment, GuideDialogUI and the anko/view layouts): a weekday
// header over a month grid, or over a one-week row when its CalendarLayout is shrunk, drawn by the app's
// own MonthView/RangeMonthView/WeekView/WeekBar subclasses. A tap selects a day (or the ends of a range),
// a horizontal swipe moves a month (or a week), and the listeners hear of each change.
package com.haibin.calendarview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps today, the selection or range, and the shown month or week, and refills the app's month
 * and week day views from them. It swaps the two views by visibility and moves only when a
 * horizontal swipe is released. The library instead pages its month and week views in
 * ViewPager-based pagers that follow the finger, so this stub has no paging animation and no
 * neighbouring pages.
 */
public class CalendarView extends LinearLayout {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        /** Called for a range-size limit; no caller sets one, so the view never reports it. */
        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    private final FrameLayout mFrame;
    private WeekBar mWeekBar;
    private BaseView mMonthView;
    private BaseView mWeekView;

    private int mWeekStart = java.util.Calendar.SUNDAY;
    private int mItemHeight;
    private boolean mFixMode;
    private boolean mRangeMode;
    private boolean mMonthMode = true;
    /** False while the selection is only the initial "today". */
    private boolean mUserSelected;

    private Calendar mToday;
    private Calendar mSelected;
    private Calendar mRangeStart, mRangeEnd;
    private int mShownYear, mShownMonth;
    private Calendar mWeekFirst;
    private int mMinKey = 19000101, mMaxKey = 20991231;
    private Map<String, Calendar> mSchemes = new HashMap<>();

    private OnMonthChangeListener mMonthChangeListener;
    private OnCalendarSelectListener mSelectListener;
    private OnWeekChangeListener mWeekChangeListener;
    private OnViewChangeListener mViewChangeListener;
    private OnCalendarRangeSelectListener mRangeSelectListener;

    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mSwiping;

    public CalendarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        mToday = from(java.util.Calendar.getInstance());
        mSelected = mToday.copy();
        mShownYear = mToday.getYear();
        mShownMonth = mToday.getMonth();
        mWeekFirst = weekFirstOf(mToday);
        mFrame = new FrameLayout(context);
        addView(mFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setWeekBarView(new DefaultWeekBar(context));
    }

    // ---- set-up -------------------------------------------------------------------------------

    public void setWeekStarWithSun() {
        mWeekStart = java.util.Calendar.SUNDAY;
        mWeekFirst = weekFirstOf(mWeekFirst);
        refresh();
        updateWeekBar();
    }

    public void setWeekBar(Class<?> cls) {
        setWeekBarView((WeekBar) create(cls));
    }

    public void setMonthView(Class<?> cls) {
        if (mMonthView != null) mFrame.removeView(mMonthView);
        mMonthView = attach((BaseView) create(cls));
        refresh();
    }

    public void setWeekView(Class<?> cls) {
        if (mWeekView != null) mFrame.removeView(mWeekView);
        mWeekView = attach((BaseView) create(cls));
        refresh();
    }

    public void setCalendarItemHeight(int height) {
        mItemHeight = height;
        if (mMonthView != null) mMonthView.setItemHeight(height);
        if (mWeekView != null) mWeekView.setItemHeight(height);
    }

    /** Month grids always show six weeks. */
    public void setFixMode() {
        mFixMode = true;
        refresh();
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        mMinKey = minYear * 10000 + minMonth * 100 + minDay;
        mMaxKey = maxYear * 10000 + maxMonth * 100 + maxDay;
        invalidateDays();
    }

    /** Days whose yyyyMMdd key is in the map carry that entry's scheme. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = new HashMap<>(schemes);
        invalidateDays();
    }

    public void setSelectSingleMode() {
        mRangeMode = false;
        mRangeStart = mRangeEnd = null;
        invalidateDays();
    }

    public void setSelectRangeMode() {
        mRangeMode = true;
        invalidateDays();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
        // the listener learns the month shown now
        if (listener != null) listener.onMonthChange(mShownYear, mShownMonth);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        mWeekChangeListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        mViewChangeListener = listener;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        mRangeSelectListener = listener;
    }

    // ---- state --------------------------------------------------------------------------------

    /** Today is the given date; a selection that was only the old today follows it. */
    public void updateCurrentDate(Date date) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(date);
        mToday = from(c);
        if (!mUserSelected) {
            mSelected = mToday.copy();
            if (mWeekBar != null) mWeekBar.onDateSelected(mSelected.copy(), mWeekStart, false);
            showDay(mSelected);
        } else {
            refresh();
        }
        updateWeekBar();
    }

    /** Selects the day (today when it is not a valid date), shows it and tells the select listener. */
    public void setSelectedCalendar(Calendar calendar) {
        select(calendar != null && calendar.isValid() ? calendar.copy() : mToday.copy(), false);
    }

    public Calendar getSelectedCalendar() {
        return mSelected.copy();
    }

    public void setSelectCalendarRange(List<Calendar> range) {
        if (range == null || range.isEmpty()) {
            mRangeStart = mRangeEnd = null;
        } else {
            List<Calendar> sorted = new ArrayList<>(range);
            Collections.sort(sorted, (a, b) -> Integer.compare(a.key(), b.key()));
            mRangeStart = sorted.get(0).copy();
            mRangeEnd = sorted.get(sorted.size() - 1).copy();
            mSelected = mRangeStart.copy();
            mUserSelected = true;
        }
        invalidateDays();
    }

    /** Every day from the range's start to its end, or empty while no end is chosen. */
    public List<Calendar> getSelectCalendarRange() {
        List<Calendar> days = new ArrayList<>();
        if (mRangeStart == null || mRangeEnd == null) return days;
        for (Calendar d = mRangeStart.copy(); d.key() <= mRangeEnd.key(); d = addDays(d, 1)) days.add(d);
        return days;
    }

    public boolean isMonthView() {
        return mMonthMode;
    }

    public List<Calendar> getCurrentWeekCalendars() {
        return weekItems(mMonthMode ? weekFirstOf(focusDay()) : mWeekFirst);
    }

    /** Tells the week bar the week start again, and whether the shown month (or week) holds today. */
    public void updateWeekBar() {
        if (mWeekBar != null) mWeekBar.onWeekStartChange(mWeekStart, isCurrentShown());
    }

    // ---- moving -------------------------------------------------------------------------------

    /** Shows today; in single-select mode today is selected too (when selectable). */
    public void scrollToCurrent(boolean smoothScroll) {
        // The smoothScroll argument is ignored and the jump is always immediate, unlike the
        // library, which animates its pager to today when smoothScroll is true.
        if (!mRangeMode && isInRange(mToday)) select(mToday.copy(), false);
        else showDay(mToday);
    }

    /** Shows the day; in single-select mode it is selected too (when selectable). */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar calendar = new Calendar(year, month, day);
        if (!calendar.isValid()) return;
        if (!mRangeMode && isInRange(calendar)) select(calendar, false);
        else showDay(calendar);
    }

    void onDayClick(Calendar day) {
        if (!isInRange(day)) {
            if (mRangeMode) {
                if (mRangeSelectListener != null) mRangeSelectListener.onCalendarSelectOutOfRange(day);
            } else if (mSelectListener != null) {
                mSelectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        if (!mRangeMode) {
            select(day, true);
            return;
        }
        boolean isEnd = mRangeStart != null && mRangeEnd == null && day.key() >= mRangeStart.key();
        if (isEnd) {
            mRangeEnd = day.copy();
        } else {
            mRangeStart = day.copy();
            mRangeEnd = null;
        }
        mSelected = day.copy();
        mUserSelected = true;
        showDay(day);
        invalidateDays();
        if (mRangeSelectListener != null) mRangeSelectListener.onCalendarRangeSelect(day.copy(), isEnd);
    }

    private void select(Calendar day, boolean isClick) {
        mSelected = day;
        mUserSelected = true;
        showDay(day);
        if (mWeekBar != null) mWeekBar.onDateSelected(day.copy(), mWeekStart, isClick);
        invalidateDays();
        if (mSelectListener != null) mSelectListener.onCalendarSelect(day.copy(), isClick);
    }

    /** Makes the day visible, telling the listeners when the month or the week changes. */
    private void showDay(Calendar day) {
        boolean monthChanged = day.getYear() != mShownYear || day.getMonth() != mShownMonth;
        Calendar weekFirst = weekFirstOf(day);
        boolean weekChanged = !weekFirst.equals(mWeekFirst);
        mShownYear = day.getYear();
        mShownMonth = day.getMonth();
        mWeekFirst = weekFirst;
        refresh();
        if (monthChanged && mMonthChangeListener != null) mMonthChangeListener.onMonthChange(mShownYear, mShownMonth);
        if (weekChanged && !mMonthMode && mWeekChangeListener != null) mWeekChangeListener.onWeekChange(getCurrentWeekCalendars());
    }

    /** Next (+1) or previous (-1) month, or week in week mode, not past the selectable range. */
    private void move(int delta) {
        if (mMonthMode) {
            int target = mShownYear * 12 + (mShownMonth - 1) + delta;
            int minMonth = (mMinKey / 10000) * 12 + (mMinKey / 100 % 100 - 1);
            int maxMonth = (mMaxKey / 10000) * 12 + (mMaxKey / 100 % 100 - 1);
            if ((delta < 0 && target < minMonth) || (delta > 0 && target > maxMonth)) return;
            mShownYear = target / 12;
            mShownMonth = target % 12 + 1;
            refresh();
            if (mMonthChangeListener != null) mMonthChangeListener.onMonthChange(mShownYear, mShownMonth);
        } else {
            Calendar first = addDays(mWeekFirst, 7 * delta);
            if ((delta < 0 && addDays(first, 6).key() < mMinKey) || (delta > 0 && first.key() > mMaxKey)) return;
            mWeekFirst = first;
            Calendar middle = addDays(first, 3);
            boolean monthChanged = middle.getYear() != mShownYear || middle.getMonth() != mShownMonth;
            mShownYear = middle.getYear();
            mShownMonth = middle.getMonth();
            refresh();
            if (monthChanged && mMonthChangeListener != null) mMonthChangeListener.onMonthChange(mShownYear, mShownMonth);
            if (mWeekChangeListener != null) mWeekChangeListener.onWeekChange(getCurrentWeekCalendars());
        }
    }

    /** Month grid (true) or week row (false); used by CalendarLayout's expand and shrink. */
    boolean setMonthMode(boolean monthMode) {
        if (monthMode == mMonthMode || (!monthMode && mWeekView == null)) return false;
        boolean monthChanged = false;
        if (monthMode) {
            Calendar day = mSelected.key() >= mWeekFirst.key() && mSelected.key() <= addDays(mWeekFirst, 6).key()
                    ? mSelected : addDays(mWeekFirst, 3);
            monthChanged = day.getYear() != mShownYear || day.getMonth() != mShownMonth;
            mShownYear = day.getYear();
            mShownMonth = day.getMonth();
        } else {
            mWeekFirst = weekFirstOf(focusDay());
        }
        mMonthMode = monthMode;
        refresh();
        if (monthChanged && mMonthChangeListener != null) mMonthChangeListener.onMonthChange(mShownYear, mShownMonth);
        if (mViewChangeListener != null) mViewChangeListener.onViewChange(monthMode);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                    mSwiping = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                // A swipe moves at most one month or week, and only once the finger lifts; the
                // library's pager follows the drag and settles by its own paging rules.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) move(dx < 0 ? 1 : -1);
                mSwiping = false;
                return true;
        }
        return true;
    }

    // ---- for the day views --------------------------------------------------------------------

    boolean isInRange(Calendar calendar) {
        int key = calendar.key();
        return key >= mMinKey && key <= mMaxKey;
    }

    boolean isSelected(Calendar calendar) {
        if (!mRangeMode) return calendar.equals(mSelected);
        if (mRangeStart == null) return false;
        if (mRangeEnd == null) return calendar.equals(mRangeStart);
        return calendar.key() >= mRangeStart.key() && calendar.key() <= mRangeEnd.key();
    }

    boolean hasScheme(Calendar calendar) {
        return mSchemes.get(calendar.toString()) != null;
    }

    void applyScheme(Calendar calendar) {
        Calendar scheme = mSchemes.get(calendar.toString());
        calendar.setScheme(scheme != null ? scheme.getScheme() : null);
    }

    static Calendar addDays(Calendar calendar, int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
        c.add(java.util.Calendar.DATE, days);
        return from(c);
    }

    // ---- internals ----------------------------------------------------------------------------

    private static Calendar from(java.util.Calendar c) {
        return new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private Calendar weekFirstOf(Calendar day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(day.getYear(), day.getMonth() - 1, day.getDay());
        return addDays(day, -((c.get(java.util.Calendar.DAY_OF_WEEK) - mWeekStart + 7) % 7));
    }

    /** The day a week row opens on: the selection, else today, else the 1st, of the shown month. */
    private Calendar focusDay() {
        if (mSelected.getYear() == mShownYear && mSelected.getMonth() == mShownMonth) return mSelected;
        if (mToday.getYear() == mShownYear && mToday.getMonth() == mShownMonth) return mToday;
        return new Calendar(mShownYear, mShownMonth, 1);
    }

    private boolean isCurrentShown() {
        if (mMonthMode) return mToday.getYear() == mShownYear && mToday.getMonth() == mShownMonth;
        return mToday.key() >= mWeekFirst.key() && mToday.key() <= addDays(mWeekFirst, 6).key();
    }

    private Calendar item(Calendar day) {
        day.currentDay = day.equals(mToday);
        day.currentMonth = day.getYear() == mShownYear && day.getMonth() == mShownMonth;
        return day;
    }

    private List<Calendar> monthItems() {
        Calendar first = new Calendar(mShownYear, mShownMonth, 1);
        Calendar start = weekFirstOf(first);
        int offset = (int) Math.round((first.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
        int days = new java.util.GregorianCalendar(mShownYear, mShownMonth - 1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        int rows = mFixMode ? 6 : (offset + days + 6) / 7;
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < rows * 7; i++) items.add(item(addDays(start, i)));
        return items;
    }

    private List<Calendar> weekItems(Calendar first) {
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < 7; i++) items.add(item(addDays(first, i)));
        return items;
    }

    private void refresh() {
        if (mMonthView != null) {
            mMonthView.setItems(monthItems());
            mMonthView.setVisibility(mMonthMode || mWeekView == null ? VISIBLE : GONE);
        }
        if (mWeekView != null) {
            mWeekView.setItems(weekItems(mWeekFirst));
            mWeekView.setVisibility(mMonthMode ? GONE : VISIBLE);
        }
    }

    private void invalidateDays() {
        if (mMonthView != null) mMonthView.invalidate();
        if (mWeekView != null) mWeekView.invalidate();
    }

    private BaseView attach(BaseView view) {
        view.mDelegate = this;
        view.setItemHeight(mItemHeight);
        // at the top of the frame, so the row's own y is 0
        mFrame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void setWeekBarView(WeekBar bar) {
        if (mWeekBar != null) removeView(mWeekBar);
        mWeekBar = bar;
        addView(bar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bar.onDateSelected(mSelected.copy(), mWeekStart, false);
        updateWeekBar();
    }

    private Object create(Class<?> cls) {
        try {
            return cls.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + cls.getName() + "(Context)", e);
        }
    }

    /** Weekday names, used until a week bar class is set. */
    static class DefaultWeekBar extends WeekBar {
        private final LinearLayout mRow;

        DefaultWeekBar(Context context) {
            super(context);
            mRow = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                TextView label = new TextView(context);
                label.setGravity(Gravity.CENTER);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                mRow.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(mRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onWeekStartChange(int weekStart, boolean isCurrent) {
            String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
            for (int i = 0; i < 7; i++) {
                ((TextView) mRow.getChildAt(i)).setText(names[(weekStart - 1 + i) % 7 + 1]);
            }
        }
    }
}
