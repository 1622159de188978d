package hk.com.lanberel.ui.tabbar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.legacy.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter that supplies the fragment and title of each {@link TabItem}.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<TabItem> pageItems;
    private Context context;
    /**
     * Stores the caller's list itself, so later changes to it show up in getCount and getPageItem.
     */
    public TabPagerAdapter(FragmentManager fm, ArrayList<TabItem> pageItems,Context context) {
        super(fm);
        this.pageItems = pageItems;
        this.context = context;
    }

    /**
     * Returns the title of the item at {@code position}, read from its title resource.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // getString throws if the title resource ID is 0 or not found.
        int resID = pageItems.get(position).getTitleResID();
        return  context.getString(resID);
    }

    @Override
    public Fragment getItem(int i) {

        // Can be null when TabItem could not create its fragment.
        return pageItems.get(i).getFragment();
    }
    public TabItem getPageItem(int i){
        return pageItems.get(i);
    }
    @Override
    public int getCount() {
        return pageItems.size();
    }

    public void setPageItems(ArrayList<TabItem> pageItems) {
        this.pageItems = pageItems;
    }
}
