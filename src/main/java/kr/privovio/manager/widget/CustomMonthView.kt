/*
 * Draws the month grid for the calendar library's MonthView, with a filled circle behind the
 * selected day, a small dot under days that have a scheme, and day numbers shifted up to sit
 * inside that circle. The library calls onPreviewHook before drawing so the circle radius matches
 * the current cell size, then calls the draw hooks for each cell. Each paint is recoloured on
 * every draw.
 */
package kr.privovio.manager.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.dip

class CustomMonthView(context: Context) : MonthView(context) {

    private val mPointPaint = Paint()
    private val mPointRadius: Float
    private var mRadius: Float = 0.toFloat()


    init {
        mPointPaint.isAntiAlias = true
        mPointPaint.style = Paint.Style.FILL
        mPointPaint.textAlign = Paint.Align.CENTER
        mPointPaint.color = Color.rgb(100, 174, 255)
        // Scheme dots have a fixed 2dp radius, whatever the cell size.
        mPointRadius = context.dip(2f).toFloat()
    }

    override fun onPreviewHook() {
        // The radius follows the smaller cell side; for example, a 120×100 cell gives 100 / 2.9 ≈
        // 34.5 px.
        mRadius = (Math.min(mItemWidth, mItemHeight) / 2.9).toFloat()

    }

    override fun onDrawSelected(
        canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean
    ): Boolean {
        val cx = x + mItemWidth / 2
        // The centre sits above the cell's middle; with a height of 100 it is at y + 38.5.
        val cy =  y + mItemHeight / 2.6f
        mSelectedPaint.color = Color.rgb(100, 174, 255)

        canvas.drawCircle(
            cx.toFloat(), cy, mRadius,
            mSelectedPaint
        )
        return true
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {

        val cx = x + mItemWidth / 2
        // The dot goes near the bottom of the cell; with a height of 100 it is at y + 87.
        val cy = (y + mItemHeight / 1.15f)
        canvas.drawCircle(
            cx.toFloat(), cy, mPointRadius,
            mPointPaint
        )
    }

    override fun onDrawText(
        canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean
    ) {
        val cx = x + mItemWidth / 2
        // mItemHeight is an Int, so this is integer division; a height of 100 moves the text up by
        // 14 px so it stays centred in the raised circle.
        val cy = y - mItemHeight / 7
        if(isSelected)
        {
            mSelectTextPaint.color = Color.WHITE
            canvas.drawText(
                calendar.day.toString(), cx.toFloat(),
                mTextBaseLine + cy, mSelectTextPaint
            )

        }
        else{
            // The light typeface and the colours are set on every unselected draw: blue for today,
            // dark for the current month, grey for other months.
            mCurDayTextPaint.color = Color.rgb(100, 174, 255)
            mCurDayTextPaint.typeface = BaseUtil.getLightTypeface()

            mCurMonthTextPaint.color = Color.rgb(26, 26, 26)
            mCurMonthTextPaint.typeface = BaseUtil.getLightTypeface()

            mOtherMonthTextPaint.color = Color.rgb(138, 138, 138)
            mOtherMonthTextPaint.typeface = BaseUtil.getLightTypeface()



            canvas.drawText(
                calendar.day.toString(), cx.toFloat(), mTextBaseLine + cy,
                if (calendar.isCurrentDay)
                    mCurDayTextPaint
                else
                    if(calendar.isCurrentMonth) mCurMonthTextPaint else mOtherMonthTextPaint
            )
        }

    }
}
