// Stands in for the calendar library's common base of its day views (com.haibin.calendarview), which no
// registry serves. Written from the app's callers: widget/CustomMonthView, CustomRangeMonthView and
// CustomWeekView read the cell size, the text baseline and the paints below and override onPreviewHook.
// It lays the days out seven to a row, draws each through the subclass hooks and selects a day on a tap.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {

    protected int mItemWidth;
    protected int mItemHeight;
    /** Baseline of a day's text, measured from the top of its cell. */
    protected float mTextBaseLine;

    protected Paint mSelectedPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();

    CalendarView mDelegate;
    List<Calendar> mItems = new ArrayList<>();

    private final int mTouchSlop;
    private float mDownX = -1, mDownY = -1;
    private float mUpX = -1, mUpY = -1;

    public BaseView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        for (Paint p : new Paint[]{mSelectTextPaint, mCurDayTextPaint, mCurMonthTextPaint, mOtherMonthTextPaint}) {
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(textSize);
        }
        mSelectTextPaint.setColor(Color.WHITE);
        mCurDayTextPaint.setColor(Color.RED);
        mCurMonthTextPaint.setColor(Color.BLACK);
        mOtherMonthTextPaint.setColor(Color.GRAY);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
    }

    /** Called before each drawing pass, once the cell size is known. */
    protected void onPreviewHook() {
    }

    /** Draws one day whose cell starts at (x, y). */
    abstract void drawDay(Canvas canvas, Calendar calendar, int x, int y);

    void setItems(List<Calendar> items) {
        if (items.size() / 7 != mItems.size() / 7) requestLayout();
        mItems = items;
        invalidate();
    }

    void setItemHeight(int height) {
        mItemHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rows = Math.max(1, mItems.size() / 7);
        setMeasuredDimension(width, rows * mItemHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = (w - getPaddingLeft() - getPaddingRight()) / 7;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDelegate == null || mItems.isEmpty()) return;
        mItemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f + (fm.bottom - fm.top) / 2f - fm.bottom;
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = getPaddingLeft() + (i % 7) * mItemWidth;
            int y = getPaddingTop() + (i / 7) * mItemHeight;
            mDelegate.applyScheme(calendar);
            if (mDelegate.isInRange(calendar)) {
                drawDay(canvas, calendar, x, y);
            } else {
                // days outside the selectable range are drawn faded
                int saved = canvas.saveLayerAlpha(x, y, x + mItemWidth, y + mItemHeight, 90);
                drawDay(canvas, calendar, x, y);
                canvas.restoreToCount(saved);
            }
        }
    }

    /** The day under (x, y), or null. */
    Calendar dayAt(float x, float y) {
        if (mItemWidth <= 0 || mItemHeight <= 0) return null;
        int col = (int) ((x - getPaddingLeft()) / mItemWidth);
        int row = (int) ((y - getPaddingTop()) / mItemHeight);
        if (x < getPaddingLeft() || y < getPaddingTop() || col > 6) return null;
        int index = row * 7 + col;
        return index < mItems.size() ? mItems.get(index) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    mUpX = event.getX();
                    mUpY = event.getY();
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDownX = mDownY = -1;
                return true;
        }
        return true;
    }

    /** A click selects the day under the last tap. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        Calendar day = dayAt(mUpX, mUpY);
        mUpX = mUpY = -1;
        if (day != null && mDelegate != null) {
            mDelegate.onDayClick(day.copy());
            return true;
        }
        return handled;
    }
}
