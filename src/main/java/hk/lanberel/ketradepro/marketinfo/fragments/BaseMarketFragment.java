/*
 * Base fragment for market tabs. It keeps a tab bar item that is created on first use, shows a
 * placeholder text view unless a subclass supplies its own view, and turns visibility hint changes
 * into onVisible and onHidden callbacks for subclasses to override.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;

public class BaseMarketFragment extends BaseSpiceFragment
{
    private TabBarItem tabBarItem;

    public TabBarItem getTabBarItem() {
        // Created on first access with an empty title and zero, so callers never get null even
        // when setTabBarItem was never called.
        if (tabBarItem == null) {
            tabBarItem = new TabBarItem("", 0);
        }
        return tabBarItem;
    }

    public void onVisible() {
    }

    public void onHidden() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TextView view = new TextView(getActivity());
        view.setText("BaseFragment");
        return view;
    }

    public void setTabBarItem(TabBarItem tabBarItem) {
        this.tabBarItem = tabBarItem;
    }


    /**
     * Overrides super method to indicate this fragment has been (in)visible.
     * */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hints that arrive before the fragment is resumed trigger neither callback, so subclasses
        // hear about visibility only once their views are live.
        if (isResumed()) {
            if (isVisibleToUser) {
                this.onVisible();
            }
            else {
                this.onHidden();
            }
        }
    }
}
