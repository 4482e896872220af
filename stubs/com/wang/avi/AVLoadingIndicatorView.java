// Stands in for com.wang.avi.AVLoadingIndicatorView (an animated loading indicator), which no registry
// serves. Written from the app's caller (ActivityUI: setIndicator("LineScaleIndicator") and a colour):
// five rounded bars that grow and shrink one after another, in the given colour, while the view is shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final long PERIOD = 1000L;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBar = new RectF();
    private String mIndicator = "LineScaleIndicator";

    public AVLoadingIndicatorView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** The indicator's name; the line-scale bars are the one indicator drawn here. */
    public void setIndicator(String indicatorName) {
        mIndicator = indicatorName;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) return;
        // 5 bars with 4 gaps of half a bar between them
        float barWidth = width / 7f;
        float centerY = getPaddingTop() + height / 2f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 5; i++) {
            // each bar runs 100 ms behind the one before; its scale goes 1 -> 0.4 -> 1 over a period
            float phase = ((now + PERIOD - (i + 1) * 100L) % PERIOD) / (float) PERIOD;
            float scale = 1f - 0.6f * (float) Math.sin(Math.PI * phase);
            float left = getPaddingLeft() + i * barWidth * 1.5f;
            float half = height * scale / 2f;
            mBar.set(left, centerY - half, left + barWidth, centerY + half);
            canvas.drawRoundRect(mBar, barWidth / 2f, barWidth / 2f, mPaint);
        }
        if (isShown()) postInvalidateOnAnimation();
    }
}
