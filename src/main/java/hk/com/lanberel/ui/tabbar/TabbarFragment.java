/*
 * Hosts a tab bar over a lockable view pager whose pages come from a list of TabItems. The list
 * and layout options must be set before the view exists, because onViewCreated reads them once to
 * build the adapter and wire the SlidingTabLayout. On page selection the previous page is told it
 * will hide and the new one that it will appear. Both calls recurse through nested
 * TabbarFragments, so only leaf pages receive them. Static application flags decide which
 * broadcasts carry the shown page's ID. onResume and onPause do the same show and hide work when
 * this bar is not itself a pager page.
 */
package hk.com.lanberel.ui.tabbar;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.view.PressedEffectImageButton;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.DeviceInfo;
import hk.com.lanberel.xml.model.user_setting_response;

import java.util.ArrayList;

public class TabbarFragment extends ExtendedFragment implements ViewPager.OnPageChangeListener {
    /**
     * ID of the most recently announced leaf page, taken from its TabItem; it is boxed so
     * toString() can feed the String broadcasts. Starts at 0.
     */
    private Integer viewPageId = 0;

    /**
     *
     * @param tab_idx : if -1, follow current tab
     */
    protected void hideTab(int tab_idx)
    {
        // Any value other than -1 must be a valid index into pageItems, or get throws
        // IndexOutOfBoundsException.
        int l_target_idx = tab_idx == -1 ? viewPager.getCurrentItem() : tab_idx;
        // getFragment() throws IllegalStateException when the page cannot be made. onPageSelected
        // swallows that, but onPause does not.
        ExtendedFragment item = pageItems.get(l_target_idx).getFragment();
        // A nested tab bar is not notified itself; it passes the hide to its own current page, so
        // the call ends on the innermost visible leaf. Example: outer page 2 holds a
        // TabbarFragment showing its page 1, so hideTab(2) ends with that inner page 1 being told
        // it will hide.
        if(item instanceof TabbarFragment)
            ((TabbarFragment)item).hideTab(-1);
        else
        {
            String itemMessage = "ex_willHidden_1112 : " + item.getClass().getName();
            if(ExtendedApplication.sTradeMarket)
            {
                // Applies only in trade-market mode and only to a page whose exact runtime class
                // name equals this string, so a subclass does not match. The broadcast goes out
                // before the page's own hide notification.
                if(item.getClass().getName().equals("hk.com.lanberel.ui.fragment.QuickEnterOrderFragment"))
                {
                    Intent intent_back = new Intent();
                    intent_back.setAction("goBackToQuickOrderInput");
                    intent_back.putExtra("goBackToQuickOrderInput", "goBackToQuickOrderInput");
                    intent_back.putExtra("hideTabbar", "show");
                    getActivity().sendBroadcast(intent_back);
                }
            }
            item.notifyAllChildWillHidden();
        }
    }
    /**
     * Opens the disclaimer in an in-app web view and picks the address source from a static
     * application flag.
     */
    protected void showDisclaimer()
    {
        if(ExtendedApplication.sUseRedirectDisclaimerURL)
        {
            // Redirect address: it carries the redirection-specific language key, then the app
            // package name, device ID and device model as query values.
            String temp = "https://ws.example:9443/r/rd?platform=Android&id=9999&lang=" + AppLanguage.getInstance().getXMLMessageLanguageKeyForRedirection();
            temp += "&app_id=" + getActivity().getPackageName().toString() + "&device_id=" + DeviceInfo.getDeviceUniqueID() + "&model=" + DeviceInfo.getModel();
            AppUtils.openSecWebView((Context) getActivity(),temp);
        }
        else
        {
            String URL;
            URL = SessionManager.getInstance().getUserSetting().getMobileDisclaimerURL();
            String temp;
            try {
                temp =  URL + AppLanguage.getInstance().getXMLMessageLanguageKey();
            }catch(Throwable ee)
            {
                // Used when building the user-setting address throws: the default disclaimer
                // address from user_setting_response, with the same language key appended.
                temp = user_setting_response.getDefaultMobileDisclaimerURL() + AppLanguage.getInstance().getXMLMessageLanguageKey();
            }
            if (null!=temp)
                AppUtils.openSecWebView((Context) getActivity(),temp);
        }

    }

    private Fragment footerFragment;
    private Button disclaimerButton;


    public int getLayoutID() {
        return layoutID;
    }

    public int getViewPagerID() {
        return viewPagerID;
    }

    protected int getTabBarID()
    {
        return tabBarID;
    }
    /**
     * True when this tab bar is itself a page inside a parent ViewPager; it reads getView(), so it
     * only works while the view exists.
     */
    protected boolean isInViewPager(){
        return getView().getParent() instanceof ViewPager;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }


    public boolean isSwipeAble() {
        return swipeAble;
    }

    /**
     * Follows nested tab bars down to the innermost current page, tells that page it will appear,
     * then sends broadcasts. The two flag blocks are independent, so both may fire. Each reads the
     * page ID from the TabItem at the pager's current index, which is 0 when the item was built
     * without one.
     */
    protected void showCurrentTab()
    {
        ExtendedFragment item = pageItems.get(viewPager.getCurrentItem()).getFragment();
        if(item instanceof TabbarFragment)
            ((TabbarFragment)item).showCurrentTab();
        else
        {
            String itemMessage = "ex_willAppear_1112 : " + item.getClass().getName();
            item.notifyAllChildWillAppear();
            TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
            if(ExtendedApplication.sTradeMarket)
            {
                viewPageId = adapter.getPageItem(viewPager.getCurrentItem()).getViewPageID();
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("changeBtnBackground");
                // Sent as an Integer extra here but as a String in the broadcasts below, so each
                // receiver must read the matching type.
                broadcastIntent.putExtra("barID", viewPageId);
                getActivity().sendBroadcast(broadcastIntent);
            }
            if(ExtendedApplication.sBroadcastTabSelection)
            {
                viewPageId = adapter.getPageItem(viewPager.getCurrentItem()).getViewPageID();

                Intent  intent = new Intent();
                intent.setAction("changeActionBarTitleText");
                intent.putExtra("barID",viewPageId.toString());
                getActivity().sendBroadcast(intent);

                Intent intent2 = new Intent();
                intent2.setAction("gotoQueryDetail");
                intent2.putExtra("barID", viewPageId.toString());
                getActivity().sendBroadcast(intent2);
                // remember the selected page for the current tab group
                switch(ExtendedApplication.currentMarketIndex)
                {
                    // A market index outside 0 to 2 stores nothing and leaves all three group page
                    // IDs unchanged.
                    case 0:
                        ExtendedApplication.sTabGroup0PageID = viewPageId;
                        break;
                    case 1:
                        ExtendedApplication.sTabGroup1PageID = viewPageId;
                        break;
                    case 2:
                        ExtendedApplication.sTabGroup2PageID = viewPageId;
                        break;
                }
            }
        }
    }
    @Override
    public void initContent(Bundle state) {
        //
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must hold a LockableViewPager under viewPagerID and a
        // SlidingTabLayout under tabBarID, because onViewCreated casts both; setLayoutID only has
        // effect before this runs.
        return inflater.inflate(layoutID, container, false);
    }
    @Override
    public void onPause()
    {
        super.onPause();

        // Only a top-level tab bar hides its current page on pause; a nested one is reached
        // through its parent's hideTab recursion.
        if(!isInViewPager())
            hideTab(-1);
    }
    @Override
    public void onResume() {
        super.onResume();
        // A nested bar only seeds lastSelectedPosition, after 500 ms. A top-level bar, after 200
        // ms, seeds it and announces its current page. Seeding lets the next selection hide the
        // right page: resumed on page 0, then page 2 selected, gives hideTab(0), then
        // showCurrentTab, then lastSelectedPosition 2.
        if(isInViewPager()) {

            ExtendedApplication.getInstance().runDelayed(500L,new Runnable() {
                @Override
                public void run() {
                    if(lastSelectedPosition == -1)
                        lastSelectedPosition = viewPager.getCurrentItem();
                }
            });
        } else {
            ExtendedApplication.getInstance().runDelayed(200L,new Runnable() {
                @Override
                public void run() {
                    if(lastSelectedPosition == -1)
                        lastSelectedPosition = viewPager.getCurrentItem();
                    // Skips the announcement if the fragment was detached while the task waited,
                    // since showCurrentTab can broadcast through getActivity().
                    if (getActivity() != null)
                        showCurrentTab();
                }
            });
        }

        //finding footer fragment by id
        footerFragment = getFragmentManager().findFragmentById(R.id.footbarFragment);

        // Each resume sets a new click listener, which replaces the previous one, so the footer
        // button opens the disclaimer through the most recently resumed tab bar.
        if(getFragmentManager().findFragmentById(R.id.footbarFragment) != null){
            footerFragment = getFragmentManager().findFragmentById(R.id.footbarFragment);
            if(footerFragment.getView().findViewById(R.id.leftFooterBarDisclaimerButton) != null){
                disclaimerButton = (Button) (footerFragment.getView().findViewById(R.id.leftFooterBarDisclaimerButton));
                disclaimerButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showDisclaimer();
                    }
                });

            }
        }
    }

    @Override
    public void onFragmentAttached(Fragment childFragment) {
        //
    }

    /**
     * Layout and tab options with their defaults; onViewCreated reads them once, so the setters
     * below must be called before the view is created.
     */
    protected int viewPagerID =R.id.viewpager;
    protected int tabBarID = R.id.sliding_tabs;
    protected int layoutID = R.layout.view_top_bar;
    protected boolean swipeAble = true;
    private boolean highlightEnabled = true;
    private SlidingTabLayout.TabbarMode tabbarMode = SlidingTabLayout.TabbarMode.TEXT_IMAGE;
    /**
     * Pages in tab order. The adapter keeps the list instance it was given, so calling
     * setPageItems after onViewCreated changes this field but not what the pager shows.
     */
    private ArrayList<TabItem> pageItems = new ArrayList<>();

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * -1 means no selection has been recorded yet; onPageSelected skips hiding while it is -1.
     */
    private int lastSelectedPosition = -1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = (LockableViewPager) view.findViewById(getViewPagerID());
        ((LockableViewPager)viewPager).setSwipeable(isSwipeAble());
        String message = "LanberelTabFragment onViewCreated : " + pageItems.size();
        // The limit equals the page count, so every page stays created; for example, 4 tabs keep
        // all 4 pages alive. ViewPager raises a limit below 1 to 1, which covers an empty list.
        viewPager.setOffscreenPageLimit(pageItems.size());
        // Pages are children of this fragment, hence the child fragment manager; the adapter
        // shares this pageItems instance.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(),pageItems,getContext()));
        tabLayout = (SlidingTabLayout) view.findViewById(getTabBarID());
        // The back button is optional in the layout. When present, it finishes the activity and
        // the tab strip gets a right offset of 200.
        PressedEffectImageButton btn =  (PressedEffectImageButton) this.getView().findViewById(R.id.tabbarBackActionImageButton);
        if(null!=btn)
        {
            String buttonMessage = "ActionBarFragment : onClick _backImageButton not null " + btn.getWidth();
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();

                }
            });
            tabLayout.setRightOffset(200);
        }
        tabLayout.setHighlightEnabled(isHighlightEnabled());
        tabLayout.setTabbarMode(tabbarMode);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(this);
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setLayoutID(int layoutID) {
        this.layoutID = layoutID;
    }

    public void setPageItems(ArrayList<TabItem> pageItems) {
        this.pageItems = pageItems;
    }

    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
    }

    public void setTabBarID(int tabBarID) {
        this.tabBarID = tabBarID;
    }

    public void setTabbarMode(SlidingTabLayout.TabbarMode tabbarMode) {
        this.tabbarMode = tabbarMode;
    }

    public void setViewPagerID(int viewPagerID) {
        this.viewPagerID = viewPagerID;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        String message = "onPageScrolled LanberelTabFragment LanberelTabFragment : " + position + " " + positionOffset + " " + positionOffsetPixels;
    }

    @Override
    public void onPageSelected(int position) {

        try
        {
            // Hiding and showing run in separate try blocks that drop every Throwable, so a
            // failure while hiding the old page still lets the new one be shown, and
            // lastSelectedPosition is updated either way. Example: last 1 and position 3 hide page
            // 1, then show the pager's current item.
            if(lastSelectedPosition!=position && lastSelectedPosition !=-1)
            {
                @SuppressWarnings("unused")
                String currentMessage = "ex_willHidden_11 : " + this.getClass().getName();
                String hiddenMessage = "ex_willHidden_11 : " + pageItems.get(lastSelectedPosition).getFragment().getClass().getName();
                hideTab(lastSelectedPosition);
            }
        }catch(Throwable ee)
        {
            //
        }
        try
        {
            showCurrentTab();
        }catch(Throwable ee)
        {
            //
        }
        lastSelectedPosition = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        String message = "onPageScrollStateChanged LanberelTabFragment LanberelTabFragment : " + state;
    }

    /**
     * The fragment is set directly, so getFragment returns it with no class needed; viewPageID
     * stays 0 in this overload.
     */
    public static TabItem createTabItem(int titleResID,int imageResID,int selectedImageResID,ExtendedFragment fragment)
    {
        TabItem item = new TabItem();
        item.setFragment(fragment);
        item.setTitleResID(titleResID);
        item.setImageResID(imageResID);
        item.setSelectedImagesResID(selectedImageResID);
        return item;
    }

    public static TabItem createTabItem(int titleResID,int imageResID,int selectedImageResID,ExtendedFragment fragment,int viewPageID)
    {
        TabItem item = new TabItem();
        item.setFragment(fragment);
        item.setTitleResID(titleResID);
        item.setImageResID(imageResID);
        item.setSelectedImagesResID(selectedImageResID);
        item.setViewPageID(viewPageID);
        return item;
    }
    public static TabItem createTabItem(int titleResID,ExtendedFragment fragment,int viewPageID)
    {
        TabItem item = new TabItem();
        item.setFragment(fragment);
        item.setTitleResID(titleResID);
        item.setViewPageID(viewPageID);
        return item;
    }
}
