// Stands in for com.aurelhubert.ahbottomnavigation.AHBottomNavigation (a bottom tab bar), which no registry
// serves. Written from the app's callers (MainActivity, SettingFragment, GuideDialogUI, ActivityUI): a row
// of clickable tabs (icon, title, badge) tinted with the accent colour when current and the inactive colour
// otherwise; a tap asks the listener with (position, wasSelected) and becomes current when it returns true.
// It slides out of sight and back on hide/restore and, while behaviour translation is on, when the content
// of its CoordinatorLayout scrolls down/up.
package com.aurelhubert.ahbottomnavigation;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends FrameLayout {

    /**
     * TitleState here has only SHOW_WHEN_ACTIVE and ALWAYS_SHOW, while the library's enum also has
     * SHOW_WHEN_ACTIVE_FORCE and ALWAYS_HIDE, so in this stub a title can never be hidden on every
     * tab at once.
     */
    public enum TitleState {
        /** Only the current tab shows its title (the default). */
        SHOW_WHEN_ACTIVE,
        ALWAYS_SHOW
    }

    public interface OnTabSelectedListener {
        /** Returns true to make the tab current. */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> mItems = new ArrayList<>();
    private final List<String> mNotifications = new ArrayList<>();
    private final LinearLayout mRow;
    private OnTabSelectedListener mListener;
    private int mCurrentItem = 0;
    private int mAccentColor = Color.BLACK;
    private int mInactiveColor = Color.GRAY;
    private float mTitleActiveSp = 14f, mTitleInactiveSp = 12f;
    private TitleState mTitleState = TitleState.SHOW_WHEN_ACTIVE;
    private int mNotificationBackgroundColor = Color.RED;
    private long mNotificationAnimationDuration = 150L;
    private boolean mHidden;
    private boolean mBehaviorTranslationEnabled = true;
    private ObjectAnimator mSlideAnimator;

    /**
     * Only this one-argument constructor exists in this stub, so the bar can be built in code but
     * not inflated from XML, unlike the library, which also has (Context, AttributeSet) and
     * (Context, AttributeSet, int) constructors.
     */
    public AHBottomNavigation(Context context) {
        super(context);
        mRow = new LinearLayout(context);
        addView(mRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(56)));
    }

    public void addItem(AHBottomNavigationItem item) {
        mItems.add(item);
        mNotifications.add("");
        final int position = mItems.size() - 1;

        FrameLayout tab = new FrameLayout(getContext());
        tab.setClickable(true);
        tab.setOnClickListener(v -> selectTab(position, true));

        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.getDrawableRes());
        column.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        TextView title = new TextView(getContext());
        title.setText(item.getTitle());
        title.setSingleLine(true);
        column.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tab.addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView badge = new TextView(getContext());
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(dp(16));
        badge.setMinHeight(dp(16));
        badge.setPadding(dp(4), 0, dp(4), 0);
        badge.setVisibility(GONE);
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.topMargin = dp(4);
        badgeParams.leftMargin = dp(20);
        tab.addView(badge, badgeParams);

        mRow.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        updateTabs();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Makes the tab current; with useCallback the listener is asked as for a tap. */
    public void setCurrentItem(int position, boolean useCallback) {
        selectTab(position, useCallback);
    }

    private void selectTab(int position, boolean useCallback) {
        if (position < 0 || position >= mItems.size()) return;
        boolean wasSelected = position == mCurrentItem;
        // the listener still sees the previous currentItem
        if (useCallback && mListener != null && !mListener.onTabSelected(position, wasSelected)) return;
        mCurrentItem = position;
        updateTabs();
    }

    public void setAccentColor(int color) {
        mAccentColor = color;
        updateTabs();
    }

    public void setInactiveColor(int color) {
        mInactiveColor = color;
        updateTabs();
    }

    public void setTitleTextSizeInSp(float activeSize, float inactiveSize) {
        mTitleActiveSp = activeSize;
        mTitleInactiveSp = inactiveSize;
        updateTabs();
    }

    public TitleState getTitleState() {
        return mTitleState;
    }

    public void setTitleState(TitleState titleState) {
        mTitleState = titleState;
        updateTabs();
    }

    public void setNotificationBackgroundColor(int color) {
        mNotificationBackgroundColor = color;
        updateTabs();
    }

    public void setNotificationAnimationDuration(long duration) {
        mNotificationAnimationDuration = duration;
    }

    /** Badge text of a tab; empty text removes the badge. */
    public void setNotification(String title, int itemPosition) {
        if (itemPosition < 0 || itemPosition >= mItems.size()) return;
        mNotifications.set(itemPosition, title == null ? "" : title);
        TextView badge = badge(itemPosition);
        boolean wasShown = badge.getVisibility() == VISIBLE;
        updateTabs();
        if (!wasShown && badge.getVisibility() == VISIBLE) {
            badge.setScaleX(0f);
            badge.setScaleY(0f);
            badge.animate().scaleX(1f).scaleY(1f).setDuration(mNotificationAnimationDuration).start();
        }
    }

    public void hideBottomNavigation(boolean withAnimation) {
        mHidden = true;
        slide(getHeight(), withAnimation);
    }

    public void restoreBottomNavigation(boolean withAnimation) {
        mHidden = false;
        slide(0, withAnimation);
    }

    /** While on, scrolling content in the CoordinatorLayout down hides the bar and scrolling up restores it. */
    public void setBehaviorTranslationEnabled(boolean enabled) {
        mBehaviorTranslationEnabled = enabled;
        applyBehavior();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyBehavior();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mHidden) setTranslationY(h);
    }

    private void applyBehavior() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) params).setBehavior(mBehaviorTranslationEnabled ? new ScrollBehavior() : null);
        }
    }

    private void slide(float translationY, boolean withAnimation) {
        if (mSlideAnimator != null) mSlideAnimator.cancel();
        if (withAnimation) {
            mSlideAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, translationY).setDuration(300L);
            mSlideAnimator.start();
        } else {
            setTranslationY(translationY);
        }
    }

    private TextView badge(int position) {
        return (TextView) ((ViewGroup) mRow.getChildAt(position)).getChildAt(1);
    }

    private void updateTabs() {
        for (int i = 0; i < mItems.size(); i++) {
            ViewGroup tab = (ViewGroup) mRow.getChildAt(i);
            ViewGroup column = (ViewGroup) tab.getChildAt(0);
            boolean current = i == mCurrentItem;
            int color = current ? mAccentColor : mInactiveColor;
            tab.setSelected(current);
            ((ImageView) column.getChildAt(0)).setColorFilter(color);
            TextView title = (TextView) column.getChildAt(1);
            title.setTextColor(color);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, current ? mTitleActiveSp : mTitleInactiveSp);
            title.setVisibility(mTitleState == TitleState.ALWAYS_SHOW || current ? VISIBLE : GONE);

            TextView badge = badge(i);
            String text = mNotifications.get(i);
            badge.setText(text);
            badge.setVisibility(text.isEmpty() ? GONE : VISIBLE);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(8));
            background.setColor(mNotificationBackgroundColor);
            badge.setBackground(background);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Hides the bar while the coordinated content scrolls down, restores it when it scrolls up. */
    static class ScrollBehavior extends CoordinatorLayout.Behavior<AHBottomNavigation> {
        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AHBottomNavigation child,
                                           @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedPreScroll(@NonNull CoordinatorLayout parent, @NonNull AHBottomNavigation child,
                                      @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
            if (dy > 0 && !child.mHidden) child.hideBottomNavigation(true);
            else if (dy < 0 && child.mHidden) child.restoreBottomNavigation(true);
        }
    }
}
