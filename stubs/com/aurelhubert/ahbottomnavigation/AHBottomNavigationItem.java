// Stands in for com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem (a tab of the bottom bar), which
// no registry serves. Written from the app's callers (MainActivity, GuideDialogUI): a title and an icon.
package com.aurelhubert.ahbottomnavigation;

public class AHBottomNavigationItem {

    private final String mTitle;
    private final int mDrawableRes;

    public AHBottomNavigationItem(String title, int drawableRes) {
        mTitle = title;
        mDrawableRes = drawableRes;
    }

    String getTitle() {
        return mTitle;
    }

    int getDrawableRes() {
        return mDrawableRes;
    }
}
