/*
 * Fills a ViewPager with the pages given to setTabFragments, through an adapter that also gives
 * the TabBar each page's item. selectedIndex is the one record of which page is current. Tab taps
 * and swipes reach onTabSelected through the bar, while selectTab calls it directly. Visibility,
 * refresh and reload calls go only to the selected page, and only once that page is added.
 */
package hk.lanberel.ketradepro.marketinfo.tabbar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hk.com.lanberel.leegos.trade.R;
import hk.lanberel.ketradepro.marketinfo.fragments.BaseMarketFragment;

import java.util.ArrayList;

/**
 * Market-info page that hosts child pages in a ViewPager (R.id.view_pager) under a TabBar
 * (R.id.tab_bar). setTabFragments must be called before the view is created, usually in onCreate.
 * Refreshes and visibility changes are passed on to the selected page.
 */
public class TabBarFragment extends BaseMarketFragment implements TabBar.TabBarListener {

    /**
     * Held as passed, not copied. The adapter reads it on every call, so its order is the tab
     * order.
     */
    private ArrayList<BaseMarketFragment> fragments = new ArrayList<BaseMarketFragment>();
    private TabBar tabBar;
    private ViewPager viewPager;
    private int selectedIndex = -1;

    /**
     * Serves pages and tab items from fragments by position. Implementing ItemProvider lets the
     * bar show each page's icon as well as its title.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements TabBar.ItemProvider {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTabBarItem().getTitle();
        }

        @Override
        public TabBarItem getTabBarItem2(int position) {
            return fragments.get(position).getTabBarItem();
        }
    }

    protected void setTabFragments(ArrayList<BaseMarketFragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cntabbar_tabbar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The child fragment manager is used because the pages live inside this fragment.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        // Every page stays alive, so a page keeps its data while another tab is shown.
        viewPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
        tabBar = (TabBar) view.findViewById(R.id.tab_bar);
        tabBar.setViewPager(viewPager);
        // Building the tabs marks the current page without telling any listener, so the first
        // selection comes from selectTab below.
        tabBar.setTabBarListener(this);
        if (!fragments.isEmpty()) {
            selectTab(0);
        }
    }

    public TabBar getTabBar() {
        return tabBar;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public BaseMarketFragment getSelectedFragment() {
        if (selectedIndex < 0 || selectedIndex >= fragments.size()) {
            return null;
        }
        return fragments.get(selectedIndex);
    }

    /**
     * Turns to the page; onTabSelected runs for it even when the pager already shows it.
     */
    public void selectTab(int index) {
        // Out-of-range indexes are ignored, and so is every index when there are no pages.
        if (index < 0 || index >= fragments.size()) {
            return;
        }
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, false);
        }
        if (selectedIndex != index) {
            // Called directly because the bar's own select skips a tab it has already marked, such
            // as tab 0 after the first build, while selectedIndex here is still -1.
            onTabSelected(tabBar, tabBar.getItems().get(index));
        }
    }

    @Override
    public void onTabSelected(TabBar tabBar, TabBarItem item) {
        // TabBarItem does not override equals, so indexOf matches the object itself. Both callers
        // pass an item taken from the bar's own list.
        int index = tabBar.getItems().indexOf(item);
        if (index < 0) {
            return;
        }
        selectedIndex = index;
        // Guarded so that a pager already on the page, as after a swipe or tap, is not set again.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Called when this tab host comes into view; the selected page is told it appears.
     */
    public void onShown() {
        BaseMarketFragment fragment = getSelectedFragment();
        // A page the pager has not yet added is skipped.
        if (fragment != null && fragment.isAdded()) {
            fragment.willAppear();
        }
    }

    public void notifyWillAppear() {
        onShown();
    }

    /**
     * Mirror of onShown for hiding, with the same isAdded guard.
     */
    public void notifyWillHidden() {
        BaseMarketFragment fragment = getSelectedFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.willHide();
        }
    }

    /**
     * When this host is itself a page of another host, the visibility notice is passed one level
     * further down.
     */
    @Override
    public void onVisible() {
        onShown();
    }

    @Override
    public void onHidden() {
        notifyWillHidden();
    }

    @Override
    public void refreshMarketInfo() {
        BaseMarketFragment fragment = getSelectedFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.refreshMarketInfo();
        }
    }

    @Override
    public void reloadData() {
        BaseMarketFragment fragment = getSelectedFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.reloadData();
        }
    }
}
