/*
 * Shows one tab title per ViewPager page in a horizontally scrolling row, and paints an underline,
 * a moving indicator and dividers behind the titles. setViewPager stores the pager, registers a
 * PageListener and builds the tabs through notifyDataSetChanged. From then on, PageListener writes
 * the current position and swipe offset, scrolls the row and requests a redraw, and onDraw reads
 * those two fields to place the indicator. Style setters either restyle the existing tabs through
 * updateTabStyles or only redraw, depending on whether the value lives on the tab views or is
 * painted. Each page event is passed on to the optional delegate listener after the strip's own
 * handling.
 */
package kr.privovio.manager.widget.parallaxheaderviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles over a ViewPager, one per page, with an indicator bar under the current
 * page that follows the swipe. Tapping a title shows its page. Kept in Java so that callers may
 * use both the property form and the get/set form of each style value.
 *
 * Sizes (textSize, indicatorHeight, tabPaddingLeftRight, tabMargin) are in pixels.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Child i is the tab for page i; onDraw, scrollToChild and the click listeners rely on that
     * order.
     */
    private final LinearLayout mTabsContainer;
    /**
     * One Paint serves all three painted layers; its color is set before each one is drawn.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    private int mCurrentPosition = 0;
    /**
     * The fraction of the swipe from mCurrentPosition toward the next page, from 0 up to but not
     * including 1. It is reset to 0 when scrolling goes idle or the tabs are rebuilt.
     */
    private float mCurrentPositionOffset = 0f;

    private int mIndicatorColor = Color.rgb(100, 174, 255);
    private int mIndicatorHeight;
    private int mUnderlineColor = Color.rgb(235, 235, 235);
    private int mUnderlineHeight;
    private int mDividerColor = Color.rgb(235, 235, 235);
    private int mDividerWidth;
    private int mDividerPadding;
    private int mTabPaddingLeftRight;
    private int mTabMargin = 0;
    private int mTextSize;
    private int mTextColor = Color.rgb(52, 52, 52);
    private Typeface mTypeface = Typeface.DEFAULT;
    private int mTypefaceStyle = Typeface.NORMAL;

    public PagerSlidingTabStrip(Context context) {
        super(context);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; without this call, the underline, indicator and
        // dividers would not be painted.
        setWillNotDraw(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Default sizes are converted from dp and truncated by the int cast: on a screen with
        // density 1.5, dp(3) is 4.5 and becomes 4 px.
        mIndicatorHeight = dp(3);
        mUnderlineHeight = dp(1);
        mDividerWidth = dp(1);
        mDividerPadding = dp(12);
        mTabPaddingLeftRight = dp(24);
        // Stored as pixels, because updateTabStyles passes it with COMPLEX_UNIT_PX.
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Builds one tab per page of the pager's adapter and starts following its page changes.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * The listener gets every page change after the strip has handled it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * Needs setViewPager first and a pager that has an adapter, since both are dereferenced. Call
     * it again when the page count or the titles change.
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title still gets an empty tab, which keeps the tab index equal to the page
            // index.
            addTab(i, title == null ? "" : title.toString());
        }
        // Starts from the pager's current item with no offset, so the indicator sits fully under
        // the selected tab.
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per tab, so tapping tab i shows page i.
                mPager.setCurrentItem(position);
            }
        });
        mTabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Reapplies padding, right margin and text style to each existing tab. notifyDataSetChanged
     * calls it for new tabs, and the style setters call it for changes.
     */
    private void updateTabStyles() {
        int count = mTabsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mTabsContainer.getChildAt(i);
            v.setPadding(mTabPaddingLeftRight, 0, mTabPaddingLeftRight, 0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            // The margin separates neighbouring tabs; the last tab has none after it.
            params.rightMargin = i < count - 1 ? mTabMargin : 0;
            v.setLayoutParams(params);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                tab.setTextColor(mTextColor);
                tab.setTypeface(mTypeface, mTypefaceStyle);
            }
        }
        invalidate();
    }

    /**
     * Scrolls so that the tab's left edge plus offset lands at the strip's left edge. A missing
     * child is ignored, and HorizontalScrollView clamps the value to its scroll range.
     */
    private void scrollToChild(int position, int offset) {
        View child = mTabsContainer.getChildAt(position);
        if (child == null) {
            return;
        }
        scrollTo(child.getLeft() + offset, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();

        // underline across the whole strip
        mPaint.setColor(mUnderlineColor);
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);

        // indicator under the current tab, moved toward the next one while swiping
        View current = mTabsContainer.getChildAt(Math.min(mCurrentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        if (mCurrentPositionOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // Linear blend by the offset. Example: current tab spans 0–100, next spans 100–250,
            // offset 0.4 gives left 0.4*100+0.6*0 = 40 and right 0.4*250+0.6*100 = 160.
            left = mCurrentPositionOffset * next.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * next.getRight() + (1f - mCurrentPositionOffset) * right;
        }
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);

        // dividers between the tabs
        mPaint.setColor(mDividerColor);
        // Draws count-1 dividers, one at the right edge of each tab but the last, inset by
        // mDividerPadding at top and bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), mDividerPadding, tab.getRight() + mDividerWidth, height - mDividerPadding, mPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            View child = mTabsContainer.getChildAt(position);
            if (child != null) {
                // The row scrolls by the same fraction of the tab's width: offset 0.5 on a 200 px
                // tab scrolls to its left edge plus 100.
                scrollToChild(position, (int) (positionOffset * child.getWidth()));
            }
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The stored position is not changed here; it follows the scroll callbacks and the
            // idle state.
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, position and offset snap to the pager's current item, so the
            // indicator rests exactly under one tab.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mCurrentPosition = mPager.getCurrentItem();
                mCurrentPositionOffset = 0f;
                scrollToChild(mCurrentPosition, 0);
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }

    public void setTypeface(Typeface typeface, int style) {
        mTypeface = typeface;
        mTypefaceStyle = style;
        updateTabStyles();
    }

    public int getIndicatorColor() {
        return mIndicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        // Indicator, underline and divider values are only painted, so redrawing is enough.
        // Padding, margin and text values live on the tab views and go through updateTabStyles.
        mIndicatorColor = indicatorColor;
        invalidate();
    }

    public int getIndicatorHeight() {
        return mIndicatorHeight;
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public int getUnderlineColor() {
        return mUnderlineColor;
    }

    public void setUnderlineColor(int underlineColor) {
        mUnderlineColor = underlineColor;
        invalidate();
    }

    public int getDividerColor() {
        return mDividerColor;
    }

    public void setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
        invalidate();
    }

    public int getTabPaddingLeftRight() {
        return mTabPaddingLeftRight;
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPaddingLeftRight = paddingPx;
        updateTabStyles();
    }

    public int getTabMargin() {
        return mTabMargin;
    }

    public void setTabMargin(int marginPx) {
        mTabMargin = marginPx;
        updateTabStyles();
    }

    public int getTextSize() {
        return mTextSize;
    }

    /**
     * Takes pixels; converting from sp is left to the caller, as the constructor does for the
     * default.
     */
    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        updateTabStyles();
    }
}
