/*
 * When run, moves the given SlidingTabLayout2's view pager straight to the stored position, with
 * no scroll animation.
 */
package hk.com.lanberel.ui.tabbar;

class TabScrollRunnable2 implements Runnable {
    final SlidingTabLayout2 tabLayout;
    final int position;

    TabScrollRunnable2(SlidingTabLayout2 tabLayout, int position) {
        this.tabLayout = tabLayout;
        this.position = position;
    }

    @Override public void run() {
        tabLayout.viewPager.setCurrentItem(position, false);
    }
}
