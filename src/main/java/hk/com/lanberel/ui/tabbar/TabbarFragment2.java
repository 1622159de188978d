/*
 * Hosts a tab bar built on a LockableViewPager and a SlidingTabLayout2, with pages from TabItems
 * set before the view is created. On page selection the old leaf page is told it will hide and the
 * new one that it will appear; the calls recurse only through nested TabbarFragment2 pages. The
 * layout may also carry a refresh button, exposed through getRefreshButton, and a back button that
 * closes the activity. When a leaf page is shown, its ID is broadcast under static application
 * flags, and onResume wires the footer's disclaimer button.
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

public class TabbarFragment2 extends ExtendedFragment implements ViewPager.OnPageChangeListener {
    /**
     * ID of the last announced leaf page, taken from its TabItem; it is 0 until one is shown.
     */
    private Integer viewPageId = 0;
    /**
     *
     * @param tab_idx : if -1, follow current tab
     */
    protected void hideTab(int tab_idx)
    {
        // -1 means the pager's current item; any other value must be a valid index into pageItems.
        int l_target_idx = tab_idx == -1 ? viewPager.getCurrentItem() :tab_idx;
        ExtendedFragment item = pageItems.get(l_target_idx).getFragment();
        // Only TabbarFragment2 is followed down; any other page type, a TabbarFragment included,
        // is treated as a leaf and told directly.
        if(item instanceof TabbarFragment2)
            ((TabbarFragment2)item).hideTab(-1);
        else
        {
            String itemMessage = "ex_willHidden_1112 : " + item.getClass().getName();
            if(ExtendedApplication.sTradeMarket)
            {
                // Matches the exact runtime class name only, and only in trade-market mode; the
                // broadcast goes out before the page's hide notification.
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
    protected void showDisclaimer()
    {
        // The address comes either from a redirect query, built from the redirection language key,
        // package name, device ID and model, or from the user setting's disclaimer address plus
        // the language key.
        if(ExtendedApplication.sUseRedirectDisclaimerURL)
        {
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
                // Used when building the user-setting address throws, with the same language key
                // appended.
                temp = user_setting_response.getDefaultMobileDisclaimerURL() + AppLanguage.getInstance().getXMLMessageLanguageKey();
            }
            if (null!=temp)
                AppUtils.openSecWebView((Context) getActivity(),temp);
        }

    }


    private Fragment footerFragment;
    private Button disclaimerButton;


    /**
     * Set in onViewCreated; null before that, or when the layout has no portfolioRefreshButton.
     */
    private PressedEffectImageButton refreshButton;

    public int getLayoutID() {
        return layoutID;
    }

    public PressedEffectImageButton getRefreshButton() { return refreshButton; }

    public int getViewPagerID() {
        return viewPagerID;
    }

    protected int getTabBarID()
    {
        return tabBarID;
    }
    /**
     * Requires a created view; true when this bar is a page of a parent ViewPager.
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
     * A nested TabbarFragment2 passes the call to its own current page; a leaf page is told it
     * will appear, and then the flag-driven broadcasts go out.
     */
    protected void showCurrentTab()
    {
        // getFragment() throws IllegalStateException when the page cannot be made.
        ExtendedFragment item = pageItems.get(viewPager.getCurrentItem()).getFragment();
        if(item instanceof TabbarFragment2)
            ((TabbarFragment2)item).showCurrentTab();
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
                // Integer extra here, but String extras in the broadcasts below; each receiver
                // must read the matching type.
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
                // The second broadcast asks for a market change with the page ID as a String; no
                // tab-group page ID is stored here.
                intent2.setAction("changeMarket");
                intent2.putExtra("barID", viewPageId.toString());
                getActivity().sendBroadcast(intent2);
            }
        }
    }
    @Override
    public void initContent(Bundle state) {
        //
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutID defaults to view_top_bar2; the layout must hold a LockableViewPager and a
        // SlidingTabLayout2 under the configured IDs, since onViewCreated casts both.
        return inflater.inflate(layoutID, container, false);
    }
    @Override
    public void onPause()
    {
        super.onPause();

        // A nested bar is hidden through its parent's recursion, so only a top-level bar hides its
        // page here.
        if(!isInViewPager())
            hideTab(-1);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Nested: seed lastSelectedPosition after 500 ms. Top-level: after 200 ms, seed it, then
        // announce the current page unless the fragment has been detached. A value already set by
        // an earlier page selection is kept.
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
                    if (getActivity() != null)
                        showCurrentTab();
                }
            });
        }

        //finding footer fragment by id
        footerFragment = getFragmentManager().findFragmentById(R.id.footbarFragment);

        // Each resume replaces the disclaimer button's listener, pointing it at this fragment's
        // showDisclaimer.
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
     * Defaults are read once in onViewCreated; change them through the setters before the view
     * exists.
     */
    protected int viewPagerID =R.id.viewpager;
    protected int tabBarID = R.id.sliding_tabs;
    protected int layoutID = R.layout.view_top_bar2;
    protected boolean swipeAble = true;
    private boolean highlightEnabled = true;
    private SlidingTabLayout2.TabMode tabbarMode = SlidingTabLayout2.TabMode.TEXT_IMAGE;
    /**
     * The pager adapter keeps this instance, so replacing the list after onViewCreated does not
     * change the pages shown.
     */
    private ArrayList<TabItem> pageItems = new ArrayList<>();

    private ViewPager viewPager;
    private SlidingTabLayout2 tabLayout;

    /**
     * -1 until a page selection or a resume records one; no hide happens while it is -1.
     */
    private int lastSelectedPosition = -1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = (LockableViewPager) view.findViewById(getViewPagerID());
        ((LockableViewPager)viewPager).setSwipeable(isSwipeAble());
        String message = "LanberelTabFragment onViewCreated : " + pageItems.size();
        // One offscreen slot per page keeps every page created; ViewPager treats a limit below 1
        // as 1.
        viewPager.setOffscreenPageLimit(pageItems.size());
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(),pageItems,getContext()));
        tabLayout = view.findViewById(getTabBarID());


        // Both buttons are optional. Only a present back button gets a click handler, which
        // finishes the activity, and it also gives the tab strip a right offset of 200.
        PressedEffectImageButton btn =  this.getView().findViewById(R.id.tabbarBackActionImageButton);
        refreshButton =  this.getView().findViewById(R.id.portfolioRefreshButton);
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

    public void setTabbarMode(SlidingTabLayout2.TabMode tabbarMode) {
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
            // Hiding the old page and showing the current one run in separate try blocks that drop
            // every Throwable, and lastSelectedPosition is updated regardless. Re-selecting the
            // same page, or a first selection, only shows.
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
}
