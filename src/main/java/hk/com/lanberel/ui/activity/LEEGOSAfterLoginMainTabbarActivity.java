/*
 * Hosts the logged-in CN-mode screen: a bottom bar of five tabs, whose third tab nests a
 * per-market sub-tab bar, plus a left drawer of settings rows and optional quote-usage figures.
 * onCreate sends a logged-out user back to login; otherwise it starts usage tracking and fires a
 * profile request whose entries are appended to exchangeModels. A broadcast receiver, registered
 * between onResume and onPause, retitles the action bar when a tab reports its barID and rebuilds
 * the drawer on a quotemeter update. UsageManager pushes balance, total and quota through
 * onCheckUsageSuccess into fields that buildLeftDrawerAdapter reads. Drawer picks arrive in
 * onAfterPageChange, where each index opens a dialog or screen, and most choices are saved to
 * AppSettings before the app restarts.
 */
package hk.com.lanberel.ui.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.fragment.CNActionBarFragment;
import hk.com.lanberel.ui.fragment.CNHomeFragment;
import hk.com.lanberel.ui.fragment.CNTradeFragment;
import hk.com.lanberel.ui.fragment.MarketNowFragment;
import hk.com.lanberel.ui.adapter.LeftDrawerAdapter;
import hk.com.lanberel.ui.marketinfo.FragmentSecond;
import hk.com.lanberel.ui.marketinfo.NewsFragment;
import hk.com.lanberel.ui.tabbar.SlidingTabLayout;
import hk.com.lanberel.ui.tabbar.TabItem;
import hk.com.lanberel.ui.tabbar.TabbarFragment;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.HttpClient;
import hk.com.lanberel.util.UsageManager;
import hk.com.lanberel.xml.model.CNHomeExchangeModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements UsageCallback so UsageManager can report figures back; of its callbacks, only
 * onCheckUsageSuccess does any work here.
 */
public class LEEGOSAfterLoginMainTabbarActivity extends BeforeLoginMainActivity implements FragmentHost.FragmentHostListener, UsageManager.UsageCallback {
    /**
     * Built once by createPageFragment and returned on every later call; the receiver reads its
     * view to hide the footbar, so a title broadcast that arrives before it is built ends in the
     * receiver's catch.
     */
    private TabbarFragment tabbarFragment;
    /**
     * Created in the constructor, and this one instance is both registered in onResume and
     * unregistered in onPause; a different instance could not be unregistered.
     */
    private BroadcastReceiver actionReceiver;
    /**
     * Filled from checkSessionExpiry's response callback with one model per profile entry; nothing
     * here clears it, so each call appends.
     */
    private List<CNHomeExchangeModel> exchangeModels;

    /**
     * One adapter for the activity's life; buildLeftDrawerAdapter clears and refills it in place,
     * so any holder of this reference sees the new rows.
     */
    LeftDrawerAdapter leftDrawerAdapter;
    /**
     * Written only by onCheckUsageSuccess and shown in the drawer only while UsageManager is enabled;
     * they stay 0 until the first callback arrives.
     */
    private int quotemeterTotal, quotemeterBalance, quotemeterQuota;

    /**
     * Called from onCreate after the login check and the usage start; both hooks are empty here.
     */
    public void setupViews() {
    }

    public void setupListeners() {
    }


    /**
     * Handles the two actions registered in onResume; any exception, such as a null or non-numeric
     * barID, is printed and swallowed, so a bad broadcast only stops partway.
     */
    private class TabbarActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("changeActionBarTitleText")) {
                    String barID = intent.getStringExtra("barID");
                    // The footbar is hidden before barID is parsed, so even an unparsable or
                    // unknown barID hides it.
                    tabbarFragment.getView().findViewById(hk.com.lanberel.leegos.trade.R.id.footbarFragment).setVisibility(View.GONE);
                    // barID is the id given as the last createTabItem argument: 1 CNHomeFragment,
                    // 2 FragmentSecond, 3 the watchlist bar and each of its market sub-tabs, 4
                    // NewsFragment, 5 CNTradeFragment.
                    switch (Integer.parseInt(barID)) {
                        case 1:
                            // Tab 1 uses the item_1_sp title string, not the item_1 string that
                            // labels the tab itself.
                            getCNActionBarFragment().setheaderLogoTextViewStr(getResources().getString(hk.com.lanberel.leegos.trade.R.string.CN_Tabbar_item_1_sp_title_text));
                            getCNActionBarFragment().setRightDrawerVisible(true);
                            getCNActionBarFragment().setLeftDrawerVisible(true);
                            getCNActionBarFragment().setPortfolioRefreshButtonVisible(false);
                            break;
                        case 2:
                            getCNActionBarFragment().setheaderLogoTextViewStr(getResources().getString(hk.com.lanberel.leegos.trade.R.string.CN_Tabbar_item_2_title_text));
                            getCNActionBarFragment().setRightDrawerVisible(true);
                            getCNActionBarFragment().setLeftDrawerVisible(true);
                            getCNActionBarFragment().setPortfolioRefreshButtonVisible(false);

                            break;
                        case 3:
                            getCNActionBarFragment().setheaderLogoTextViewStr(getResources().getString(hk.com.lanberel.leegos.trade.R.string.CN_Tabbar_item_3_title_text));
                            // Only tab 3 shows the portfolio refresh button; the same case runs
                            // for the watchlist tab and for every market sub-tab, since all of
                            // them use id 3.
                            getCNActionBarFragment().setPortfolioRefreshButtonVisible(true);
                            getCNActionBarFragment().setRightDrawerVisible(true);
                            getCNActionBarFragment().setLeftDrawerVisible(true);
                            break;
                        case 4:
                            getCNActionBarFragment().setheaderLogoTextViewStr(getResources().getString(hk.com.lanberel.leegos.trade.R.string.CN_Tabbar_item_4_title_text));
                            getCNActionBarFragment().setRightDrawerVisible(true);
                            getCNActionBarFragment().setLeftDrawerVisible(true);
                            getCNActionBarFragment().setPortfolioRefreshButtonVisible(false);
                            break;
                        case 5:
                            getCNActionBarFragment().setheaderLogoTextViewStr(getResources().getString(hk.com.lanberel.leegos.trade.R.string.CN_Tabbar_item_5_title_text));
                            // Tab 5 is the only tab that hides both drawers; moving to tabs 1 to 4
                            // shows them again.
                            getCNActionBarFragment().setRightDrawerVisible(false);
                            getCNActionBarFragment().setLeftDrawerVisible(false);
                            getCNActionBarFragment().setPortfolioRefreshButtonVisible(false);
                            break;
                        default:
                            // An unknown id blanks the title but leaves drawer and refresh-button
                            // visibility as the previous tab set them.
                            getCNActionBarFragment().setheaderLogoTextViewStr("");
                    }
                } else if (intent.getAction().equals("updateQuotemeter")) {
                    // The rebuild is deferred by 200 ms, the same delay onCheckUsageSuccess uses.
                    ExtendedApplication.getInstance().runDelayed(200, new Runnable() {
                        @Override
                        public void run() {
                            buildLeftDrawerAdapter();
                        }
                    });
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Fields are set here rather than in onCreate, so the receiver and the adapter exist before
     * any lifecycle callback uses them.
     */
    public LEEGOSAfterLoginMainTabbarActivity() {
        actionReceiver = new TabbarActionReceiver();
        exchangeModels = new ArrayList<CNHomeExchangeModel>();
        leftDrawerAdapter = new LeftDrawerAdapter(hk.com.lanberel.leegos.trade.R.layout.cell_cn_kimeng_left_drawer);

    }

    /**
     * pageIndex is ignored: the tab bar is built once, and the drawer rows, which share it, only
     * run their settings. Tabs appear in the order added, and the last argument of createTabItem
     * is the id later sent back as barID.
     */
    @Override
    protected Fragment createPageFragment(int pageIndex) {
        if (tabbarFragment != null) {
            return tabbarFragment;
        }
        tabbarFragment = new TabbarFragment();
        tabbarFragment.setSwipeAble(false);
        tabbarFragment.setHighlightEnabled(false);
        ArrayList<TabItem> pageItems = new ArrayList<TabItem>();
        ArrayList<TabItem> watchlistPageItems = new ArrayList<TabItem>();
        TabItem item;
        item = TabbarFragment.createTabItem(hk.com.lanberel.leegos.trade.R.string.CN_Tabbar_item_1_title_text, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item1, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item1_selected, new CNHomeFragment(), 1);
        pageItems.add(item);

        TabbarFragment watchlistTabbarFragment = new TabbarFragment();

        watchlistTabbarFragment.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);

        FragmentSecond fragmentSecond = new FragmentSecond();
        Bundle bundle = new Bundle();
        fragmentSecond.setArguments(bundle);
        item = TabbarFragment.createTabItem(hk.com.lanberel.leegos.trade.R.string.CN_Tabbar_item_2_title_text, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item2, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item2_selected, fragmentSecond, 2);
        pageItems.add(item);

        watchlistPageItems = new ArrayList<TabItem>();

        watchlistTabbarFragment = new TabbarFragment();
        watchlistTabbarFragment.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);

        // Each market sub-tab is added only when ExtendedApplication.supportedMarkets lists its
        // code, always in the fixed order HKEX, SHA, US whatever the array's order. Example:
        // supportedMarkets holding US and SHA gives two sub-tabs, SHA then US.
        if (Arrays.asList(ExtendedApplication.supportedMarkets).contains("HKEX")) {
            item = TabbarFragment.createTabItem(hk.com.lanberel.leegos.trade.R.string.CN_watchlist_item2_text, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item3, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("HKEX"), 3);
            watchlistPageItems.add(item);
        }

        if (Arrays.asList(ExtendedApplication.supportedMarkets).contains("SHA")) {
            item = TabbarFragment.createTabItem(hk.com.lanberel.leegos.trade.R.string.CN_watchlist_item1_text, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item3, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("SHA"), 3);
            watchlistPageItems.add(item);
        }

        if (Arrays.asList(ExtendedApplication.supportedMarkets).contains("US")) {
            item = TabbarFragment.createTabItem(hk.com.lanberel.leegos.trade.R.string.CN_watchlist_item3_text, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item3, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("US"), 3);
            watchlistPageItems.add(item);
        }
        watchlistTabbarFragment.setPageItems(watchlistPageItems);
        // The nested tab bar built above becomes the page of the third bottom tab, id 3.
        item = TabbarFragment.createTabItem(hk.com.lanberel.leegos.trade.R.string.CN_Tabbar_item_3_title_text, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item3, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item3_selected, watchlistTabbarFragment, 3);
        pageItems.add(item);

        NewsFragment newsFragment = new NewsFragment();
        Bundle bundle2 = new Bundle();
        newsFragment.setArguments(bundle2);
        item = TabbarFragment.createTabItem(hk.com.lanberel.leegos.trade.R.string.CN_Tabbar_item_4_title_text, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item4, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item4_selected, newsFragment, 4);
        pageItems.add(item);

        CNTradeFragment tradeFragment = new CNTradeFragment();
        item = TabbarFragment.createTabItem(hk.com.lanberel.leegos.trade.R.string.CN_Tabbar_item_5_title_text, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item5, hk.com.lanberel.leegos.trade.R.drawable.theme_10_tabbar_item5_selected, tradeFragment, 5);
        pageItems.add(item);

        tabbarFragment.setPageItems(pageItems);
        tabbarFragment.setLayoutID(hk.com.lanberel.leegos.trade.R.layout.view_bottom_bar);
        return (Fragment) tabbarFragment;
    }



    /**
     * Maps a drawer key to the subtitle showing the current setting: 1 theme (100 or 101), 2 app
     * language (1 en_lang, 2 tc_lang, 3 sc_lang), 3 up/down colour (10 or 11), 4 stored language
     * setting (201 to 203). A value outside those lists breaks out to the final empty string, and
     * any other key returns it at once. Example: key 2 with language code 2 returns the tc_lang
     * string.
     */
    public String getDrawerSubtitle(int drawerItem){
        switch (drawerItem) {
            case 1:
                if(AppSettings.getInstance().getThemeSetting() == 100)
                    return getResources().getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_3_subtitle_1_text);
                else if(AppSettings.getInstance().getThemeSetting() == 101)
                    return getResources().getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_3_subtitle_2_text);
                break;
            case 2:
                if(AppLanguage.getInstance().getCurrentAppLangauge() == 1){
                    return getResources().getString(hk.com.lanberel.leegos.trade.R.string.en_lang);
                }else if(AppLanguage.getInstance().getCurrentAppLangauge() == 2){
                    return getResources().getString(hk.com.lanberel.leegos.trade.R.string.tc_lang);
                }else if(AppLanguage.getInstance().getCurrentAppLangauge() == 3){
                    return getResources().getString(hk.com.lanberel.leegos.trade.R.string.sc_lang);
                }
                break;
            case 3:
                if(AppSettings.getInstance().getUpDownColourSetting() == 10){
                    return getResources().getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_4_subtitle_2_text);
                }else if(AppSettings.getInstance().getUpDownColourSetting() == 11){
                    return getResources().getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_4_subtitle_1_text);
                }
                break;
            case 4:
                // Key 4 reads AppSettings' language value rather than AppLanguage's code, and 201
                // shows the item_9 subtitle instead of en_lang.
                if(AppSettings.getInstance().getLanguageSetting() == 201){
                    return getResources().getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_9_subtitle_text);
                }else if(AppSettings.getInstance().getLanguageSetting() == 202){
                    return getResources().getString(hk.com.lanberel.leegos.trade.R.string.tc_lang);
                }else if(AppSettings.getInstance().getLanguageSetting() == 203){
                    return getResources().getString(hk.com.lanberel.leegos.trade.R.string.sc_lang);
                }
                break;
            default:
                return "";
        }
        return "";
    }
    /**
     * Rebuilds on every request rather than handing back the cached rows, so each request reflects
     * the current settings and quotemeter figures.
     */
    @Override
    public LeftDrawerAdapter getLeftDrawerListViewAdapter() {

        return buildLeftDrawerAdapter();
    }

    /**
     * Row positions line up with the cases of onAfterPageChange: 0 language, 1 the item_9 row, 2
     * theme, 3 up/down colour, 4 the trade_item5 row, then, only while usage tracking is enabled,
     * 5 total, 6 balance and 7 quota, which fall to that switch's default. Inserting or moving a
     * row here shifts those indices.
     */
    public LeftDrawerAdapter buildLeftDrawerAdapter() {


        // Clearing first keeps repeated rebuilds, from the receiver and the usage callback, from
        // stacking duplicate rows.
        this.leftDrawerAdapter.clear();
        String languageMessage = "updateListViewAdapter: called" + AppSettings.getInstance().getLanguageSetting();


        leftDrawerAdapter.addDetailItem(this.getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_1_title_text), getDrawerSubtitle(2), "");

        // The item_9 row has a fixed subtitle; picking it runs case 1 of onAfterPageChange, which
        // leaves CN mode.
        leftDrawerAdapter.addDetailItem(this.getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_9_title_text), this.getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_9_subtitle_text), "");
        leftDrawerAdapter.addDetailItem(this.getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_3_title_text), getDrawerSubtitle(1), "");

        leftDrawerAdapter.addDetailItem(this.getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_4_title_text), getDrawerSubtitle(3), "");


        leftDrawerAdapter.addDetailItem(getString(hk.com.lanberel.leegos.trade.R.string.CN_trade_item5_text), "", "");

        if (UsageManager.getInstance().isEnabled()) {
            String balanceMessage = ">>>>>>>>quotemeter_balance= " + quotemeterBalance;
            // Each figure is the stored int turned into decimal text, in the order total, balance,
            // quota.
            leftDrawerAdapter.addDetailItem(this.getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_10_title_text), quotemeterTotal + "", "");
            leftDrawerAdapter.addDetailItem(this.getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_11_title_text), quotemeterBalance + "", "");
            leftDrawerAdapter.addDetailItem(this.getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_12_title_text), quotemeterQuota + "", "");
        }

        // Notifies the list once, after all rows are in place.
        leftDrawerAdapter.notifyDataSetChanged();

        return leftDrawerAdapter;
    }

    /**
     * Requests the profile endpoint through a callback and turns each entry of its data array into
     * a CNHomeExchangeModel appended to exchangeModels. A failed request, a non-success code or a
     * parse error changes nothing in this activity beyond a printed stack trace.
     */
    public void checkSessionExpiry() {
        try {
            HttpClient.getInstance().get("https://mobile.trading.example:8443/MobileAPI/profile.php", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            // The body is read once; status and data are required, because
                            // getString throws on a missing key and the catch below then ends
                            // parsing.
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);

                            String status = json.getString("status");
                            String data = json.getString("data");
                            if (json.has("status"))
                                status = json.getString("status");
                            if (json.has("data"))
                                data = json.getString("data");
                            // data holds a JSON array encoded as a string, so it is parsed a
                            // second time; an element that is not an object fails the cast and
                            // lands in the catch.
                            JSONArray jsonArrary = new JSONArray(data);
                            for (int i = 0; i < jsonArrary.length(); i++) {
                                JSONObject item = (JSONObject) jsonArrary.get(i);

                                // A missing key throws here and stops the loop, while models added
                                // for earlier entries stay. Example: if the third of five entries
                                // lacks broker_queue, two models are appended.
                                String market = item.getString("market");
                                String exchange = item.getString("exchange");
                                String market_depth = item.getString("market_depth");
                                String broker_queue = item.getString("broker_queue");
                                String pricequote_entitlement = item.getString("pricequote_entitlement");
                                String list_entitlement = item.getString("list_entitlement");
                                String portfolio_entitlement = item.getString("portfolio_entitlement");
                                String watchlist_entitlement = item.getString("watchlist_entitlement");
                                String price_quote_url = item.getString("price_quote_url");

                                exchangeModels.add(new CNHomeExchangeModel(market, exchange, market_depth, broker_queue, pricequote_entitlement, list_entitlement, portfolio_entitlement, watchlist_entitlement, price_quote_url));
                            }

                        } else {
                            // The unread response is closed before throwing; the throw is caught
                            // just below and only printed.
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String m = "e = " + e.toString();

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate returns after returnToLogin, so usage tracking and the profile fetch below
        // do not start.
        if (!SessionManager.getInstance().isLoggedIn()) {
            ExtendedApplication.getInstance().returnToLogin();
            return;
        }
        // The callback is set here, cleared in onStop and restored in onResume.
        if (UsageManager.getInstance().isEnabled()) {
            UsageManager.getInstance().start();
            UsageManager.getInstance().setUsageCallback(this);
        }

        // checkSessionExpiry does not block; its models arrive later through the HTTP callback.
        setupViews();
        setupListeners();
        checkSessionExpiry();
    }

    @Override

    protected void onResume() {
        super.onResume();
        //Register BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("changeActionBarTitleText");
        intentFilter.addAction("updateQuotemeter");
        // Registered on the global context, so onPause must unregister from that same context;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        AppUtils.getGlobalContext().registerReceiver(actionReceiver, intentFilter);
        if (UsageManager.getInstance().isEnabled()) {
            UsageManager.getInstance().setUsageCallback(this);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registered again on the next resume, so a broadcast reaches this screen once.
        AppUtils.getGlobalContext().unregisterReceiver(actionReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped, UsageManager has no callback here, so the quotemeter fields keep their
        // last values until onResume sets it again.
        UsageManager.getInstance().setUsageCallback(null);
    }

    @Override
    protected void onAfterPageChange(int pageIndex) {
        // Every drawer pick first resets the footer to the disclaimer text and URL and shows the
        // right drawer, whatever the index.
        super.onAfterPageChange(pageIndex);
        getFooterBarFragment().setText(hk.com.lanberel.leegos.trade.R.string.disclaimer_providedby_lanberel);
        getFooterBarFragment().setVisible(true);
        getFooterBarFragment().setDisclaimerURL(ExtendedApplication.getDisclaimerUrl());
        getCNActionBarFragment().setRightDrawerVisible(true);
        switch (pageIndex) {
            case 0:

                // App language 1, 2 or 3 checks dialog row 0, 1 or 2; any other code leaves row 0
                // checked. Example: code 3 checks the sc_lang row.
                int checkedItem = 0;
                final CharSequence[] languageNames = new CharSequence[]{getResources().getString(hk.com.lanberel.leegos.trade.R.string.en_lang),
                        getResources().getString(hk.com.lanberel.leegos.trade.R.string.tc_lang),
                        getResources().getString(hk.com.lanberel.leegos.trade.R.string.sc_lang)};

                if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
                    checkedItem = 0;
                } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
                    checkedItem = 1;
                } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                    checkedItem = 2;
                }

                // The anonymous Runnable can only capture a final value, so the computed row is
                // copied here before the 200 ms post.
                final int checkedItem2 = checkedItem;
                AppUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(LEEGOSAfterLoginMainTabbarActivity.this)
                                .setSingleChoiceItems(languageNames, checkedItem2, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        String message = "ogogjgojso: " + languageNames[which];
                                        // Each row writes both stores, AppSettings 201, 202 or 203
                                        // and AppLanguage 1, 2 or 3, which getDrawerSubtitle keys
                                        // 4 and 2 read back. Example: row 1 stores 202 and 2.
                                        if (which == 0) {
                                            dialog.dismiss();

                                            AppSettings.getInstance().setLanguageSetting(201);
                                            AppLanguage.getInstance().setCurrentAppLanguage(1);

                                        } else if (which == 1) {
                                            dialog.dismiss();

                                            AppSettings.getInstance().setLanguageSetting(202);
                                            AppLanguage.getInstance().setCurrentAppLanguage(2);

                                        } else if (which == 2) {
                                            dialog.dismiss();

                                            AppSettings.getInstance().setLanguageSetting(203);
                                            AppLanguage.getInstance().setCurrentAppLanguage(3);

                                        }
                                        // Refresh and restart follow any tap, so choosing the row
                                        // that is already checked still restarts the app.
                                        AppRefresher.refresh();
                                        ExtendedApplication.getInstance().restartApp();


                                    }
                                })
                                .create()
                                .show();
                    }
                }, 200);
                break;
            case 1:
                // Leaving CN mode sets both the stored flag and the static flags, so code that runs
                // before the restart sees the mode as off. The theme is set to 10.
                AppSettings.getInstance().setHkCnModeSetting("N");
                ExtendedApplication.cnMode = false;
                ExtendedApplication.useCnTheme = false;
                AppSettings.getInstance().setThemeSetting(10);
                ExtendedApplication.getInstance().restartApp();
                break;
            case 2:
                final CharSequence[] themeNames = new CharSequence[]{getResources().getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_3_subtitle_1_text),
                        getResources().getString(hk.com.lanberel.leegos.trade.R.string.CN_leftdrawer_item_3_subtitle_2_text)};
                // Theme 100 checks row 0 and 101 row 1; any other theme, such as 10, leaves row 0
                // checked.
                int themeCheckedItem = 0;
                if (AppSettings.getInstance().getThemeSetting() == 100) {
                    themeCheckedItem = 0;
                } else {
                    if (AppSettings.getInstance().getThemeSetting() == 101) {
                        themeCheckedItem = 1;
                    }
                }

                final int themeCheckedItem2 = themeCheckedItem;
                // Posted after 100 ms, half the delay used by the language and colour dialogs.
                AppUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(LEEGOSAfterLoginMainTabbarActivity.this)
                                .setSingleChoiceItems(themeNames, themeCheckedItem2, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Both AppSettings entries get the same value, 100 for row
                                        // 0 or 101 for row 1, before refresh and restart apply it.
                                        int themeSetting = 100;

                                        if (which == 0) {
                                            dialog.dismiss();
                                            themeSetting = 100;
                                            AppSettings.getInstance().setThemeSetting(themeSetting);
                                            AppSettings.getInstance().setCnModeTheme(themeSetting);

                                        } else if (which == 1) {
                                            dialog.dismiss();
                                            themeSetting = 101;
                                            AppSettings.getInstance().setThemeSetting(themeSetting);
                                            AppSettings.getInstance().setCnModeTheme(themeSetting);

                                        }
                                        AppRefresher.refresh();
                                        ExtendedApplication.getInstance().restartApp();


                                    }
                                })
                                .create()
                                .show();
                    }
                }, 100);
                break;

            case 3:
                final CharSequence[] upDownColourNames = new CharSequence[]{getResources().getString(hk.com.lanberel.leegos.trade.R.string.settingchangeupdowncolour_greenrisereddown),
                        getResources().getString(hk.com.lanberel.leegos.trade.R.string.settingchangeupdowncolour_redrisegreendown)};
                int colourCheckedItem = 0;
                // Colour 10 checks the greenrisereddown row and 11 the redrisegreendown row; any
                // other value leaves row 0 checked.
                if (AppSettings.getInstance().getUpDownColourSetting() == 10) {
                    colourCheckedItem = 0;
                } else {
                    if (AppSettings.getInstance().getUpDownColourSetting() == 11) {
                        colourCheckedItem = 1;
                    }
                }

                final int upDownColourCheckedItem = colourCheckedItem;
                AppUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(LEEGOSAfterLoginMainTabbarActivity.this)
                                .setSingleChoiceItems(upDownColourNames, upDownColourCheckedItem, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Row 0 stores 10 and row 1 stores 11, the values
                                        // getDrawerSubtitle key 3 reads back.
                                        if (which == 0) {
                                            dialog.dismiss();
                                            AppSettings.getInstance().setUpDownColourSetting(10);

                                        } else if (which == 1) {
                                            dialog.dismiss();
                                            AppSettings.getInstance().setUpDownColourSetting(11);

                                        }
                                        AppRefresher.refresh();
                                        ExtendedApplication.getInstance().restartApp();


                                    }
                                })
                                .create()
                                .show();
                    }
                }, 200);
                break;
            case 4:
                // Opens the password-change screen with its back button shown and its left drawer
                // hidden; unlike the cases above, nothing is saved and the app does not restart.
                Intent intent = new Intent(this, SecChangePasswordActivity.class);

                intent.putExtra(CNActionBarFragment.EXTRA_SHOW_BACK_BUTTON, true);
                intent.putExtra(CNActionBarFragment.EXTRA_SHOW_LEFT_DRAWER, false);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onBeforePageChange(int pageIndex) {
        super.onBeforePageChange(pageIndex);

    }

    @Override
    protected int getDefaultActivePageIndex() {
        // 200 lies outside the indices 0 to 4 handled in onAfterPageChange, so it matches none of
        // its cases.
        return 200;
    }


    @Override
    public void onCheckUsageSuccess(int balance, int usage, int total, int quota, String message, int code) {
        quotemeterTotal = total;
        quotemeterBalance = balance;
        quotemeterQuota = quota;
        ExtendedApplication.getInstance().runDelayed(200, new Runnable() {
            @Override
            public void run() {
                buildLeftDrawerAdapter();
            }
        });
    }

    /**
     * Detail, failure and stop callbacks change nothing, so the drawer keeps the last figures
     * stored by onCheckUsageSuccess.
     */
    @Override
    public void onUsageDetailsReceived(int balance, int usage, int total, int quota, String message, int code, ArrayList<String> dates, ArrayList<String> records, int count) {

    }


    @Override
    public void onFragmentAttached(Fragment f) {

    }

    @Override
    public void onCheckUsageFailed() {

    }

    @Override
    public void onUsageStopped() {

    }

    @Override
    public int getLayoutResourceId() {
        return hk.com.lanberel.leegos.trade.R.layout.activity_kimeng_after_login_tabbar_main;
    }

}
