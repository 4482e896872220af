/*
 * Draws each day cell of a single week row: a selected day gets a blue filled circle, days with a
 * scheme get a small dot below, and day numbers are white on the circle or blue, dark or gray
 * otherwise. onPreviewHook sizes the circle from the cell. The drawing calls reuse the same
 * proportions as the range month view.
 */
package kr.privovio.manager.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.WeekView
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.dip

class CustomWeekView(context: Context) : WeekView(context) {

    private var mRadius = 0f
    private val mPointPaint = Paint()
    private val mPointRadius = context.dip(2f).toFloat()

    init {
        mPointPaint.isAntiAlias = true
        mPointPaint.style = Paint.Style.FILL
        mPointPaint.textAlign = Paint.Align.CENTER
        mPointPaint.color = Color.rgb(100, 174, 255)
    }

    override fun onPreviewHook() {
        // A 100 × 90 px cell gives a radius of 90 / 2.9 ≈ 31.0 px.
        mRadius = (Math.min(mItemWidth, mItemHeight) / 2.9).toFloat()
    }

    override fun onDrawSelected(canvas: Canvas?, calendar: Calendar?, x: Int, hasScheme: Boolean): Boolean {
        val cx: Int = x + mItemWidth / 2
        // These draw callbacks take no y parameter, so y here is the view's own y property rather
        // than a row offset.
        val cy = y + mItemHeight / 2.6f
        mSelectedPaint.color = Color.rgb(100, 174, 255)
        canvas?.drawCircle(cx.toFloat(), cy, mRadius, mSelectedPaint)
        return true
    }

    override fun onDrawScheme(canvas: Canvas?, calendar: Calendar?, x: Int) {
        canvas?.drawCircle((x + mItemWidth / 2).toFloat(), y + mItemHeight / 1.15F,
            mPointRadius, mPointPaint)
    }

    override fun onDrawText(canvas: Canvas?, calendar: Calendar?, x: Int, hasScheme: Boolean, isSelected: Boolean) {
        val cx = x + mItemWidth / 2
        val cy = y - mItemHeight / 7
        if (isSelected) {
            mSelectTextPaint.color = Color.WHITE
            // A null calendar draws the text "null" here, while the unselected branch below throws
            // on calendar!!.
            canvas?.drawText((calendar?.day).toString(), cx.toFloat(), mTextBaseLine + cy, mSelectTextPaint)
        } else {
            mCurDayTextPaint.color = Color.rgb(100, 174, 255)
            mCurDayTextPaint.typeface = BaseUtil.lightTypeface
            mCurMonthTextPaint.color = Color.rgb(26, 26, 26)
            mCurMonthTextPaint.typeface = BaseUtil.lightTypeface
            mOtherMonthTextPaint.color = Color.rgb(138, 138, 138)
            mOtherMonthTextPaint.typeface = BaseUtil.lightTypeface
            canvas?.drawText(
                (calendar?.day).toString(), cx.toFloat(), mTextBaseLine + cy,
                if (calendar!!.isCurrentDay) mCurDayTextPaint else if (calendar.isCurrentMonth) mCurMonthTextPaint else mOtherMonthTextPaint
            )
        }
    }

}
