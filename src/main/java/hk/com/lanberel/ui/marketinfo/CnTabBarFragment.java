/*
 * Hosts a set of BaseMarketFragment pages in a ViewPager driven by a TabBar, and tracks which page
 * is selected so that appear and hide callbacks reach only that page. A subclass supplies the
 * pages through setFragments before the view exists. onViewCreated then wraps that list in
 * TabPagerAdapter, links the tab bar to the pager, keeps every page alive offscreen and selects
 * page 0. The selection state is written both by selectTab and by the tab bar's onTabSelected
 * callback.
 */
package hk.com.lanberel.ui.marketinfo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import hk.lanberel.ketradepro.marketinfo.fragments.BaseMarketFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBar;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.leegos.trade.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CnTabBarFragment extends TabFragment implements TabBar.TabBarListener {
    /**
     * Reads the outer fragments list on every call, so the page count, the items and the titles
     * all reflect whatever list setFragments last installed. Each page's TabBarItem serves as both
     * its tab item and its page title.
     */
    class TabPagerAdapter extends androidx.legacy.app.FragmentPagerAdapter implements TabBar.ItemProvider {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public TabBarItem getTabBarItem2(int i) {
            return fragments.get(i).getTabBarItem();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return fragments.get(i).getTabBarItem().getTitle();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Each BaseMarketFragment is handed to the pager as a platform Fragment, so every page
            // must also be one.
            return (Fragment) fragments.get(i);
        }
    }

    protected boolean useToolbar = false;
    private TabBar tabBar;
    private BaseMarketFragment selectedFragment;
    private ViewPager viewPager;
    /**
     * -1 means no tab has been chosen yet; it stays that way until onViewCreated calls
     * selectTab(0).
     */
    private int selectedIndex = -1;
    private List<BaseMarketFragment> fragments = new ArrayList();

    /**
     * Updates the index, the pager position and the selected page together, and switches pages
     * without animation (false). index must be a valid position in fragments.
     */
    protected void selectTab(int index) {
        selectedIndex = index;
        viewPager.setCurrentItem(index, false);
        this.selectedFragment = this.fragments.get(index);
    }

    /**
     * Only the selected page gets willAppear; offscreen pages receive nothing.
     */
    @Override
    public void notifyAllChildWillAppear() {
        if (this.getSelectedFragment() != null) {
            this.getSelectedFragment().willAppear();
        }

    }

    @Override
    public void notifyAllChildWillHidden() {
        if (this.getSelectedFragment() != null) {
            this.getSelectedFragment().willHide();
        }

    }

    public BaseMarketFragment getSelectedFragment() {
        return this.selectedFragment;
    }

    protected int getSelectedIndex() {
        return this.selectedIndex;
    }

    protected TabBar getTabBar() {
        return this.tabBar;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // useToolbar picks between a layout with a toolbar and one with only the tab bar. Either
        // layout must contain R.id.view_pager and R.id.tab_bar, because onViewCreated looks both
        // up.
        return inflater.inflate(this.useToolbar ? R.layout.fragment_cntabbar_toolbar : R.layout.fragment_cntabbar_tabbar, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the platform's cached child fragment manager so it is recreated on re-attach
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this.getChildFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        tabBar = (TabBar) view.findViewById(R.id.tab_bar);
        this.tabBar.setViewPager(this.viewPager);
        this.tabBar.setTabBarListener(this);
        // The offscreen limit equals the page count, so with 7 pages all 7 stay created and none
        // is destroyed while swiping. This line must run after setAdapter because it reads the
        // count from the adapter.
        this.viewPager.setOffscreenPageLimit(this.viewPager.getAdapter().getCount());
        // Selecting page 0 here also sets selectedFragment, which gives the notify methods a
        // target.
        this.selectTab(0);
    }

    /**
     * Call this before the view is created, since onViewCreated sizes the pager and picks page 0
     * from this list.
     */
    protected void setFragments(List<BaseMarketFragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public void onTabSelected(TabBar tabBar1, TabBarItem tabBarItem) {
        // The item's position in the tab bar's own item list is used directly as an index into
        // fragments, so both lists are expected to be in the same order.
        this.selectedIndex = tabBar1.getItems().indexOf(tabBarItem);
        this.selectedFragment = fragments.get(this.selectedIndex);
    }
}
