package hk.com.lanberel.ui.tabbar;

import android.content.Context;

/**
 * The tab row of SlidingTabLayout2: the same strip as SlidingTabLayout's, under the names that
 * layout calls.
 */
class TabStrip extends SlidingTabStrip {

    TabStrip(Context context) {
        super(context);
    }

    void setCustomTabColorizer(SlidingTabLayout2.TabColorizer customTabColorizer) {
        invalidate();
    }

    void onPageScrolled(int position, float positionOffset) {
        onViewPagerPageChanged(position, positionOffset);
    }
}
