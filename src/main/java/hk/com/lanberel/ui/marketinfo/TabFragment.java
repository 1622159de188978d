/*
 * Base tab page on top of SpiceFragment. It holds the page's TabBarItem and shows a placeholder
 * TextView. It forwards setUserVisibleHint changes to the onVisible and onHidden hooks, but only
 * while the fragment is resumed.
 */
package hk.com.lanberel.ui.marketinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;

public class TabFragment extends SpiceFragment {

    private TabBarItem tabBarItem;

    /**
     * Lazily creates an item with an empty title and 0, so the getter never returns null, even
     * after setTabBarItem(null).
     */
    public TabBarItem getTabBarItem() {
        if (tabBarItem == null) {
            tabBarItem = new TabBarItem("", 0);
        }
        return tabBarItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView base = new TextView(getActivity());
        base.setText("BaseFragment");
        return base;
    }

    public void setTabBarItem(TabBarItem item) {
        this.tabBarItem = item;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive while the fragment is not resumed are passed to super but fire neither
        // hook.
        if (isResumed()) {
            if (isVisibleToUser) {
                onVisible();
            } else {
                onHidden();
            }
        }
    }

    public void onVisible() {
    }

    public void onHidden() {

    }
}
