/*
 * Draws a six-tab bottom bar and keeps its highlight in step with the page on screen. onCreateView
 * inflates the layout, and onActivityCreated then registers a broadcast receiver and binds the tab
 * views. It also gives each tab a click handler that schedules a back press and a "goToPageIndex"
 * broadcast carrying that tab's number. The receiver listens for six page actions, clears every
 * tab with resetTabs and then marks the tab that matches. The receiver is registered on the global
 * application context in onActivityCreated and unregistered in onDestroyView, so those two calls
 * must stay paired.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.util.debug.log.DebugLog;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;

public class UOBOBottomNavigationBarFragment extends ExtendedFragment implements FragmentHost.FragmentHostListener {

    /**
     * The tab containers, bound in onActivityCreated; they stay null until then. Trade is tab 1,
     * watchlist 2, option master 3, account 4, orders 5 and setting 6.
     */
    public RelativeLayout tradeButton;
    public RelativeLayout watchlistButton;
    public RelativeLayout optionMasterButton;
    public RelativeLayout accountButton;
    public RelativeLayout ordersButton;
    public RelativeLayout settingButton;

    /**
     * The tab icons, whose drawables are switched between tabbar_itemN and tabbar_itemN_selected,
     * where N is the tab number.
     */
    public ImageView tradeImage;
    public ImageView watchlistImage;
    public ImageView optionMasterImage;
    public ImageView accountImage;
    public ImageView ordersImage;
    public ImageView settingImage;

    /**
     * The tab labels, recoloured between the normal and the selected text colour.
     */
    public TextView tradeText;
    public TextView watchlistText;
    public TextView optionMasterText;
    public TextView accountText;
    public TextView ordersText;
    public TextView settingText;


    // receiver that highlights the tab of the currently shown page
    public BroadcastReceiver navigationReceiver = new NavigationReceiver();
    /**
     * An inner class, not a static one, so it can reach the fragment's view fields and
     * getResources(). The action strings it compares must match the ones added to the IntentFilter
     * in onActivityCreated.
     */
    private class NavigationReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored without touching the tabs.
            if(intent==null)return;

            // Each action check resets all tabs before it marks one, so only one tab looks
            // selected at a time. A null action, or view fields not yet bound, throws a
            // NullPointerException that the catch below swallows.
            try{

                // The settings tab is the only one whose background is also changed on selection,
                // which is why resetTabs clears that background.
                if(intent.getAction().equals("settingActivity") ){
                    resetTabs();
                    settingImage.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_item6_selected));
                    settingText.setTextColor(getResources().getColor(R.color.theme1_tabfragment_item_menu_text_selected));
                    settingButton.setBackgroundResource(R.color.theme1_tabfragment_tab_menu_background_selected);
                }

                // Marks the same settings tab as "settingActivity" does.
                if(intent.getAction().equals("webViewOpened") ){
                    resetTabs();
                    settingImage.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_item6_selected));
                    settingText.setTextColor(getResources().getColor(R.color.theme1_tabfragment_item_menu_text_selected));
                    settingButton.setBackgroundResource(R.color.theme1_tabfragment_tab_menu_background_selected);
                }
                // No action here selects the account tab; it only ever returns to the unselected
                // look through resetTabs.
                if(intent.getAction().equals("derivativeSelectFragment") ){
                    resetTabs();
                    tradeImage.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_item1_selected));
                    tradeText.setTextColor(getResources().getColor(R.color.theme1_tabfragment_item_text_selected));

                }
                if(intent.getAction().equals("UOBOStockOptionFragment") ){
                    resetTabs();
                    optionMasterImage.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_item3_selected));
                    optionMasterText.setTextColor(getResources().getColor(R.color.theme1_tabfragment_item_text_selected));

                }
                if(intent.getAction().equals("watchlistFragment") ){
                    resetTabs();
                    watchlistImage.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_item2_selected));
                    watchlistText.setTextColor(getResources().getColor(R.color.theme1_tabfragment_item_text_selected));

                }
                if(intent.getAction().equals("orderTradesFragment") ){
                    resetTabs();
                    ordersImage.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_item5_selected));
                    ordersText.setTextColor(getResources().getColor(R.color.theme1_tabfragment_item_text_selected));

                }

            }catch (Throwable t){
                // The exception is printed and dropped, so a failure leaves the tabs in whatever
                // state the steps before it produced, often all reset.
                t.printStackTrace();
            }
        }
    }

    // resets all tab images and texts to the unselected state
    public void resetTabs(){
        // Sets icons, text colours and the settings button's background back to normal. It needs
        // the image, text and settings button fields bound, otherwise it throws.
        tradeImage.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_item1));
        // Each icon gets the unselected drawable whose suffix matches its tab number, 1 to 6.
        watchlistImage.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_item2));
        optionMasterImage.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_item3));
        accountImage.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_item4));
        ordersImage.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_item5));
        settingImage.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_item6));

        tradeText.setTextColor(getResources().getColor(R.color.theme1_tabfragment_item_text));
        watchlistText.setTextColor(getResources().getColor(R.color.theme1_tabfragment_item_text));
        optionMasterText.setTextColor(getResources().getColor(R.color.theme1_tabfragment_item_text));
        accountText.setTextColor(getResources().getColor(R.color.theme1_tabfragment_item_text));
        ordersText.setTextColor(getResources().getColor(R.color.theme1_tabfragment_item_text));
        settingText.setTextColor(getResources().getColor(R.color.theme1_tabfragment_item_text));
        // A resource id of 0 removes the background that "settingActivity" and "webViewOpened" set
        // on the settings button.
        settingButton.setBackgroundResource(0);
    }

    /**
     * These host-listener callbacks and initContent are empty: the bar does nothing when children
     * appear, hide or attach.
     */
    @Override
    public void notifyAllChildWillAppear() {

    }

    @Override
    public void notifyAllChildWillHidden() {

    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    @Override
    public void initContent(Bundle savedInstanceState) {

    }

    /**
     * A public no-argument constructor lets the framework create the fragment again, for example
     * after the activity is recreated.
     */
    public UOBOBottomNavigationBarFragment() {
        super();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity();

        // Holds exactly the six actions that NavigationReceiver compares. Supporting a new page
        // takes a new action both here and in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("settingActivity");
        intentFilter.addAction("webViewOpened");
        intentFilter.addAction("derivativeSelectFragment");
        intentFilter.addAction("UOBOStockOptionFragment");
        intentFilter.addAction("watchlistFragment");
        intentFilter.addAction("orderTradesFragment");
        // Registered on the application-wide context, not the activity, so the receiver stays
        // active until onDestroyView unregisters it.
        AppUtils.getGlobalContext().registerReceiver(this.navigationReceiver, intentFilter);

        // The views are found here, after onCreateView has returned the inflated layout, so
        // getView() is not null. A receiver call that reached the fields before this point would
        // hit nulls and be caught in onReceive.
        tradeButton = (RelativeLayout) getView().findViewById(R.id.tradeButton);
        watchlistButton = (RelativeLayout) getView().findViewById(R.id.watchlistButton);
        optionMasterButton = (RelativeLayout) getView().findViewById(R.id.optionMasterButton);
        accountButton = (RelativeLayout) getView().findViewById(R.id.accountButton);
        ordersButton = (RelativeLayout) getView().findViewById(R.id.ordersButton);
        settingButton = (RelativeLayout) getView().findViewById(R.id.settingButton);

        tradeImage = (ImageView) getView().findViewById(R.id.tradeImage);
        watchlistImage = (ImageView) getView().findViewById(R.id.watchlistImage);
        optionMasterImage = (ImageView) getView().findViewById(R.id.optionMasterImage);
        accountImage = (ImageView) getView().findViewById(R.id.accountImage);
        ordersImage = (ImageView) getView().findViewById(R.id.ordersImage);
        settingImage = (ImageView) getView().findViewById(R.id.settingImage);

        tradeText = (TextView) getView().findViewById(R.id.tradeText);
        watchlistText = (TextView) getView().findViewById(R.id.watchlistText);
        optionMasterText = (TextView) getView().findViewById(R.id.optionMasterText);
        accountText = (TextView) getView().findViewById(R.id.accountText);
        ordersText = (TextView) getView().findViewById(R.id.ordersText);
        settingText = (TextView) getView().findViewById(R.id.settingText);

        //button action
        tradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Two runnables are each scheduled 100 ms later: one triggers the activity's back
                // press and one sends the tab-switch broadcast. getActivity() is evaluated only
                // when they run.
                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 100);

                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The value "1" is the trade tab's number; the other buttons send "2" to
                        // "6" in the same order as their drawables.
                        Intent homeIntent = DebugLog.buildIntent("goToPageIndex", "tabIndex", "1");
                        getActivity().sendBroadcast(homeIntent);
                    }
                }, 100);
            }
        });

        watchlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 100);

                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sends "2", the watchlist tab's number.
                        Intent homeIntent = DebugLog.buildIntent("goToPageIndex", "tabIndex", "2");
                        getActivity().sendBroadcast(homeIntent);
                    }
                }, 100);
            }
        });

        optionMasterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 100);

                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sends "3", the option master tab's number.
                        Intent homeIntent = DebugLog.buildIntent("goToPageIndex", "tabIndex", "3");
                        getActivity().sendBroadcast(homeIntent);
                    }
                }, 100);
            }
        });

        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 100);

                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sends "4" for the account tab, which no received action highlights.
                        Intent homeIntent = DebugLog.buildIntent("goToPageIndex", "tabIndex", "4");
                        getActivity().sendBroadcast(homeIntent);
                    }
                }, 100);

            }
        });

        ordersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 100);

                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sends "5", the orders tab's number.
                        Intent homeIntent = DebugLog.buildIntent("goToPageIndex", "tabIndex", "5");
                        getActivity().sendBroadcast(homeIntent);
                    }
                }, 100);
            }
        });

        settingButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 100);

                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sends "6", the settings tab's number.
                        Intent homeIntent = DebugLog.buildIntent("goToPageIndex", "tabIndex", "6");
                        getActivity().sendBroadcast(homeIntent);
                    }
                }, 100);
            }
        });


    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.view_bottom_navigationbar, container, false);
    }




    @Override
    public void onDestroyView() {
        // Undoes the registration from onActivityCreated on the same global context. Unregistering
        // a receiver that is not registered throws IllegalArgumentException, so this relies on
        // onActivityCreated having run first.
        AppUtils.getGlobalContext().unregisterReceiver(this.navigationReceiver);
        super.onDestroyView();
    }

    /**
     * onPause and onSaveInstanceState only call the superclass; the bar saves no state of its own.
     */
    public void onPause() {
        super.onPause();
    }


    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Apart from the superclass call, this only reads the arguments and does not use them.
     */
    public void onStart() {
        super.onStart();
        getArguments();
    }

    /**
     * Needs the view to exist, which holds between onCreateView and onDestroyView. GONE hides the
     * bar and also removes the space it takes in the layout.
     */
    public void setBarHidden(boolean hidden) {
        View qouteInfoView = (View)getView().findViewById(R.id.bottomNavigationBarLayout);

        qouteInfoView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setTradeButtonClickable(boolean isClickable) {
        getActivity();
        // Before onActivityCreated has bound tradeButton the call does nothing, and the requested
        // state is not kept for later.
        if (this.tradeButton != null) {
            if (isClickable) {
                this.tradeButton.setClickable(true);
            } else {
                this.tradeButton.setClickable(false);
            }
        }
    }

}
