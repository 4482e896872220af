/*
 * Draws each day cell of a month grid for range selection: selected days form a blue band of
 * circles joined by rectangles, days with a scheme get a small dot below, and day numbers are
 * white on the band or blue, dark or gray otherwise. onPreviewHook sets the circle radius from the
 * cell size. The band and the dot are both centred on the cell's horizontal middle.
 */
package kr.privovio.manager.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.RangeMonthView
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.dip

class CustomRangeMonthView(context: Context) : RangeMonthView(context){

    /**
     * Radius of the selection circles and half-height of the band. It stays 0, so the band has no
     * height, until onPreviewHook sets it.
     */
    private var mRadius = 0f
    private val mPointPaint = Paint()
    /**
     * Dot radius is 2 dp converted to pixels once, at construction.
     */
    private val mPointRadius = context.dip(2f).toFloat()

    init {
        mPointPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            color = Color.rgb(100, 174, 255)
        }
    }

    override fun onDrawSelected(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean, isSelectedPre: Boolean, isSelectedNext: Boolean): Boolean {
        val cx: Int = x + mItemWidth / 2
        // The band's centre line sits at 1/2.6 of the cell height, above the middle; a 90 px tall
        // cell gives cy = y + 34.6.
        val cy: Float = y + mItemHeight / 2.6f

        mSelectedPaint.color = Color.rgb(100,174,255)

        // The neighbour flags pick the shape so adjacent cells merge into one band. Both
        // neighbours selected gives a full-width rectangle. Only the previous one gives the left
        // half plus a round cap. Only the next one gives the right half plus a cap. Neither gives
        // a lone circle.
        if (isSelectedPre) {
            if (isSelectedNext) {
                canvas?.drawRect(x.toFloat(), cy - mRadius, (x + mItemWidth).toFloat(), cy + mRadius, mSelectedPaint)
            } else {
                canvas?.drawRect(x.toFloat(), cy - mRadius, cx.toFloat(), cy + mRadius, mSelectedPaint)
                // 绘制圆头
                canvas?.drawCircle(cx.toFloat(), cy, mRadius, mSelectedPaint)
            }
        } else {
            if (isSelectedNext) {
                canvas?.drawRect(cx.toFloat(), cy - mRadius, (x + mItemWidth).toFloat(), cy + mRadius, mSelectedPaint)
            }
            // 绘制圆头
            canvas?.drawCircle(cx.toFloat(), cy, mRadius, mSelectedPaint)
        }

        return true
    }

    override fun onDrawScheme(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int, isSelected: Boolean) {
        // The dot sits at 1/1.15 of the cell height, below the number; a 90 px cell gives y +
        // 78.3.
        canvas?.drawCircle((x + mItemWidth / 2).toFloat(), y + mItemHeight / 1.15F,mPointRadius, mPointPaint)
    }

    override fun onPreviewHook() {
        // The smaller cell side divided by 2.9; a 100 × 90 px cell gives 90 / 2.9 ≈ 31.0 px.
        mRadius = (mItemWidth.coerceAtMost(mItemHeight) / 2.9).toFloat()
    }

    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        val cx = x + mItemWidth / 2
        // mItemHeight / 7 is integer division, so a 90 px cell raises the text 12 px.
        val cy = y - mItemHeight / 7
        if (isSelected) {
            mSelectTextPaint.color = Color.WHITE
            canvas.drawText(calendar.day.toString(), cx.toFloat(), mTextBaseLine + cy, mSelectTextPaint)
        } else {
            // These paints are restyled on every unselected draw. The current day takes precedence
            // over the current month, and days outside the month use gray.
            mCurDayTextPaint.color = Color.rgb(100, 174, 255)
            mCurDayTextPaint.typeface = BaseUtil.lightTypeface
            mCurMonthTextPaint.color = Color.rgb(26, 26, 26)
            mCurMonthTextPaint.typeface = BaseUtil.lightTypeface
            mOtherMonthTextPaint.color = Color.rgb(138, 138, 138)
            mOtherMonthTextPaint.typeface = BaseUtil.lightTypeface
            canvas.drawText(
                calendar.day.toString(), cx.toFloat(), mTextBaseLine + cy,
                if (calendar.isCurrentDay) mCurDayTextPaint else if (calendar.isCurrentMonth) mCurMonthTextPaint else mOtherMonthTextPaint
            )
        }
    }
}
