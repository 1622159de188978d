/*
 * Shows one product's market detail screen and keeps it fed with streamed prices. onCreate binds
 * the views, creates the ask, bid and drop-down fragments, and registers a broadcast receiver on
 * the global context; onDestroy unregisters it. onResume picks productCode and exchangeCode from
 * OrderInfo, subscribes to that single quote, rebuilds the kline, f10 and info fragments, and
 * starts an HTTP quote request. onResults turns each price map into the header texts, an order
 * book in quote, and either a list-based quote table with a chart image or the ask/bid and chart
 * fragments, as ExtendedApplication.newChartEnabled selects. Four tab buttons swap fragments into
 * companyFragment through selectTab and restyle themselves through setTabButtonStyles.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.util.debug.log.DebugLog;

import hk.lanberel.ketradepro.ApiWrapper;
import hk.com.lanberel.NumberFormatter;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.views.ChartView;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.PpsDataBuilder;
import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.QuoteWrapper;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.PriceApiLoader;
import hk.com.lanberel.price.ResultHandler;
import hk.com.lanberel.price.PriceFeedManager;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.adapter.CNTradeTableAdapter;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.ChartFragment;
import hk.com.lanberel.ui.fragment.CoInfoDividendsFragment;
import hk.com.lanberel.ui.fragment.KlineFragment;
import hk.com.lanberel.ui.fragment.MarketInfoDropdownFragment;
import hk.com.lanberel.ui.fragment.TradeTableFragment;
import hk.com.lanberel.ui.quote.OrderInfo;
import hk.com.lanberel.ui.marketinfo.NewsFragment;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.HttpClient;
import hk.com.lanberel.xml.model.CNTradeTableModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementing ResultHandler lets onResume register this activity with both PriceStreamingManager
 * and PriceApiLoader, so each delivers its field maps to onResults.
 */
public class CNMarketDetailActivity extends BeforeLoginMainActivity implements ResultHandler{


    /**
     * Starts false, so the drop-down begins collapsed; only the toggle button's listener flips it,
     * and that listener reads it to choose between expanding and collapsing.
     */
    private boolean dropDownExpanded = false;
    /**
     * Registered on the global application context in onCreate rather than on the activity, so it
     * stays registered until onDestroy unregisters it.
     */
    protected BroadcastReceiver reloadPriceReceiver = new ReloadPriceReceiver();

    /**
     * Left empty: per-message updates change nothing on this screen, and only onResults refreshes
     * it.
     */
    @Override
    public void onUpdate(PriceMessage pm, int index, int total) {
    }

    /**
     * Maps the tab name to the numbering that setTabButtonStyles also uses: time 0, kline 1, f10
     * 2, info 3. An unknown name leaves -1 and falls to the default, which changes nothing. A null
     * name would throw in the String switch, but every caller passes a literal.
     */
    private void selectTab(String tab) {
        int tabType = -1;
        switch (tab) {
            case "time":
                tabType = 0;
                break;
            case "kline":
                tabType = 1;
                break;
            case "info":
                tabType = 3;
                break;
            case "f10":
                tabType = 2;
                break;
        }
        switch (tabType) {

            // The time tab sends no new request and redraws from the quote fields already filled
            // by the last onResults, either as the list table or as the ask/bid fragments.
            case 0:

                imageLayout.setVisibility(View.VISIBLE);
                if(!ExtendedApplication.newChartEnabled){
                    populateQuoteTable();
                }else{
                    showAskBidFragments();
                }
                break;
            // klineFragment, f10Fragment and infoFragment are rebuilt in every onResume, so each
            // replace here shows the fragment built for the product chosen at the latest resume.
            case 1: //kline
                imageLayout.setVisibility(View.GONE);
                FragmentManager fmk = getFragmentManager();
                FragmentTransaction ftK = fmk.beginTransaction();
                ftK.replace(R.id.companyFragment, klineFragment);
                ftK.commit();
                break;
            case 2: //f10
                imageLayout.setVisibility(View.GONE);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.companyFragment, f10Fragment);
                ft.commit();
                break;
            case 3: //info
                imageLayout.setVisibility(View.GONE);
                FragmentManager fmI = getFragmentManager();
                FragmentTransaction ftI = fmI.beginTransaction();
                ftI.replace(R.id.companyFragment, infoFragment);
                ftI.commit();
                break;
            default:
                break;
        }
    }

    /**
     * bidPrice and askPrice are running prices for the feed-pricing ladder in onResults. Level 0
     * sets them from BID_PRICE or ASK_PRICE, and each deeper level steps them by one tick.
     */
    protected Double bidPrice;
    protected Double askPrice;
    /**
     * peRatio is set in onResults to last price divided by the value under lotSizeTag (last 20,
     * value 4 gives 5.0), and pbRatio to change over last times 100 (change 0.3, last 15 gives
     * 2.0). Both stay null until the first computable map arrives.
     */
    protected Double peRatio;
    protected Double pbRatio;

    /**
     * productCode and exchangeCode are set only in onResume, from OrderInfo, and stay null until a
     * product is found there; productName and lotSize are set only by a matching onResults.
     */
    private String productCode;
    private String productName;
    private String exchangeCode;
    private String lotSize;

    private TextView priceText;
    private TextView changeText;
    private TextView openPriceText;
    private TextView highPriceText;
    private TextView lowPriceText;
    private TextView prevClosePriceText;
    private TextView turnoverText;
    private TextView volumeText;
    private TextView timeUpdateText;
    private ListView timeList;
    private Button timeTabButton;
    private Button klineTabButton;
    private Button f10TabButton;
    private Button infoTabButton;
    private Button toggleDropDownButton;
    private FrameLayout dropDownLayout;
    private FrameLayout companyFragmentLayout;
    private LinearLayout askBidLayout;
    /**
     * Records the last clicked tab as "time", "kline", "f10" or "info"; each tab listener writes
     * it.
     */
    private String currentTab;
    /**
     * Holds the order-book arrays that onResults fills and that populateQuoteTable reads. The
     * no-queue branches in onResults write up to index 10, so each array needs at least 11 slots.
     */
    Quote quote;
    private ChartView chartView;
    private FrameLayout newChartLayout;
    /**
     * Created in onResume only when newChartEnabled is set; onResults checks it for null before
     * refreshing it.
     */
    private ChartFragment chartFragment;
    private TradeTableFragment askFragment;
    private TradeTableFragment bidFragment;

    /**
     * Created once in onCreate and given every matching price update in onResults, whether or not
     * it is shown.
     */
    MarketInfoDropdownFragment dropDownFragment;

    /**
     * All three are replaced by new instances in each onResume, carrying that resume's product
     * code as arguments.
     */
    private KlineFragment klineFragment;
    private CoInfoDividendsFragment f10Fragment;
    private NewsFragment infoFragment;

    private LinearLayout imageLayout;
    private Button tradeButton;
    private RelativeLayout addToFavouriteButton;

    //quote table
    private ArrayList<CNTradeTableModel> brokerTableModels;
    /**
     * Titles for the five displayed levels on each side; populateQuoteTable rebuilds them on every
     * call.
     */
    private ArrayList<String> askTitles;
    private ArrayList<String> bidTitles;
    private CNTradeTableAdapter quoteAdapter;


    /**
     * Resets all four buttons to the inactive colours, then highlights the button for tabType (0
     * time, 1 kline, 2 f10, 3 info). Any other value highlights the time button, the same as 0.
     */
    private void setTabButtonStyles(int tabType,Button timeTabButton,Button klineTabButton,Button f10,Button information){
        timeTabButton.setBackgroundColor(AppUtils.getThemeColor(this,R.attr.cn_market_buttontab_inactive_color));
        timeTabButton.setTextColor(AppUtils.getThemeColor(this,R.attr.cn_market_buttontab_title_color));
        klineTabButton.setBackgroundColor(AppUtils.getThemeColor(this,R.attr.cn_market_buttontab_inactive_color));
        klineTabButton.setTextColor(AppUtils.getThemeColor(this,R.attr.cn_market_buttontab_title_color));
        f10.setBackgroundColor(AppUtils.getThemeColor(this,R.attr.cn_market_buttontab_inactive_color));
        f10.setTextColor(AppUtils.getThemeColor(this,R.attr.cn_market_buttontab_title_color));
        information.setBackgroundColor(AppUtils.getThemeColor(this,R.attr.cn_market_buttontab_inactive_color));
        information.setTextColor(AppUtils.getThemeColor(this,R.attr.cn_market_buttontab_title_color));
        switch (tabType) {
            case 0:
                timeTabButton.setBackgroundColor(AppUtils.getThemeColor(this,R.attr.cn_market_infotab_bg_color));
                timeTabButton.setTextColor(AppUtils.getThemeColor(this, R.attr.cn_market_buttontab_active_color));
                break;
            case 1: //kline
                klineTabButton.setBackgroundColor(AppUtils.getThemeColor(this,R.attr.cn_market_infotab_bg_color));
                klineTabButton.setTextColor(AppUtils.getThemeColor(this, R.attr.cn_market_buttontab_active_color));
                break;
            case 2: //f10
                f10.setBackgroundColor(AppUtils.getThemeColor(this,R.attr.cn_market_infotab_bg_color));
                f10.setTextColor(AppUtils.getThemeColor(this, R.attr.cn_market_buttontab_active_color));
                break;
            case 3: //info
                information.setBackgroundColor(AppUtils.getThemeColor(this,R.attr.cn_market_infotab_bg_color));
                information.setTextColor(AppUtils.getThemeColor(this, R.attr.cn_market_buttontab_active_color));
                break;
            default:
                timeTabButton.setBackgroundColor(AppUtils.getThemeColor(this,R.attr.cn_market_infotab_bg_color));
                timeTabButton.setTextColor(AppUtils.getThemeColor(this, R.attr.cn_market_buttontab_active_color));
                break;
        }
    }
    /**
     * On a fresh instance every field below starts null, so the null guards always create the
     * adapter, quote and fragments here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // checkSessionExpiry only builds a new CNTradeTableAdapter("market"); the adapter is set
        // on timeList each time populateQuoteTable runs.
        if (quoteAdapter == null) {
            quoteAdapter = checkSessionExpiry();
        }
        if (quote == null) {
            quote = new Quote();
        }
        priceText = (TextView) findViewById(R.id.textView40);
        changeText = (TextView) findViewById(R.id.textView43);

        openPriceText = (TextView) findViewById(R.id.marketValue1);
        highPriceText = (TextView) findViewById(R.id.marketValue4);
        lowPriceText = (TextView) findViewById(R.id.marketValue2);
        prevClosePriceText = (TextView) findViewById(R.id.marketValue5);
        turnoverText = (TextView) findViewById(R.id.marketValue3);
        volumeText = (TextView) findViewById(R.id.marketValue6);
        timeUpdateText = (TextView) findViewById(R.id.timeUpdateTextView);
        timeList = (ListView) findViewById(R.id.timeListView);


        timeTabButton = (Button) findViewById(R.id.timeButton);
        klineTabButton = (Button) findViewById(R.id.klineButton);
        f10TabButton = (Button) findViewById(R.id.f10Button);
        infoTabButton = (Button) findViewById(R.id.informationButton);
        toggleDropDownButton = (Button) findViewById(R.id.showDownButton);
        dropDownLayout = (FrameLayout) findViewById(R.id.dropDownLayout);
        companyFragmentLayout = (FrameLayout) findViewById(R.id.companyFragment);
        chartView = (ChartView) findViewById(R.id.chartView);
        newChartLayout = (FrameLayout) findViewById(R.id.newChartView);
        // The ask and bid fragments are created once and reused by showAskBidFragments and by the
        // delayed runnable in onResults, which passes them new maps.
        if(askFragment == null){
            askFragment = TradeTableFragment.newInstance("ask");
        }
        if(bidFragment == null){
            bidFragment = TradeTableFragment.newInstance("bid");
        }
        askBidLayout = (LinearLayout)findViewById(R.id.askbidLayout);


        imageLayout = (LinearLayout) findViewById(R.id.imageLayout);
        tradeButton = (Button) findViewById(R.id.tradeButton);
        addToFavouriteButton = (RelativeLayout)findViewById(R.id.addToFavouriteButton);


        // Highlights the time tab at start, to match the time content in imageLayout shown by
        // default.
        setTabButtonStyles(0,timeTabButton,klineTabButton,f10TabButton,infoTabButton);


        // A row click opens the trade screen, preselecting the row's price and the tab for
        // exchangeCode. The rows only exist after onResults, which runs after onResume has set
        // exchangeCode.
        timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final CNTradeTableModel item = (CNTradeTableModel) parent.getItemAtPosition(position);
                Intent marketDetailIntent = new Intent(CNMarketDetailActivity.this,CNTradeDetailActivity.class);
                marketDetailIntent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
                marketDetailIntent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                marketDetailIntent.putExtra("initTab",marketCodeToIndex(exchangeCode));
                marketDetailIntent.putExtra("initPrice",item.getStockPrice());
                marketDetailIntent.putExtra("fromDetail",true);
                startActivity(marketDetailIntent);
            }

        });


        // The time tab's content lives in imageLayout, so it hides companyFragment; the other
        // three tabs make companyFragment visible before swapping a fragment into it.
        timeTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                companyFragmentLayout.setVisibility(View.GONE);

                currentTab = "time";
                selectTab("time");
                setTabButtonStyles(0,timeTabButton,klineTabButton,f10TabButton,infoTabButton);

            }
        });

        klineTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                companyFragmentLayout.setVisibility(View.VISIBLE);
                currentTab = "kline";
                selectTab("kline");
                setTabButtonStyles(1,timeTabButton,klineTabButton,f10TabButton,infoTabButton);

            }
        });

        f10TabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                companyFragmentLayout.setVisibility(View.VISIBLE);
                currentTab = "f10";
                selectTab("f10");
                setTabButtonStyles(2,timeTabButton,klineTabButton,f10TabButton,infoTabButton);

            }
        });

        infoTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                companyFragmentLayout.setVisibility(View.VISIBLE);
                currentTab = "info";
                selectTab("info");
                setTabButtonStyles(3,timeTabButton,klineTabButton,f10TabButton,infoTabButton);

            }
        });

        // Expanding replaces the drop-down fragment into its layout on every expand. Collapsing
        // only hides the layout, so the fragment and its last values stay in place.
        toggleDropDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (CNMarketDetailActivity.this.dropDownExpanded == true) {
                    toggleDropDownButton.setText(getResources().getString(R.string.CN_market_dashboard_extend_down));
                    dropDownLayout.setVisibility(View.GONE);
                    dropDownExpanded = false;
                } else {

                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();


                    ft.replace(R.id.dropDownLayout, dropDownFragment);

                    ft.commit();
                    dropDownLayout.setVisibility(View.VISIBLE);
                    toggleDropDownButton.setText(getResources().getString(R.string.CN_market_dashboard_extend_up));
                    dropDownExpanded = true;
                }
            }
        });

        // Opens the same trade screen as a row click, without an initPrice extra.
        // marketCodeToIndex throws on a null exchangeCode unless isMultiMarket is set.
        tradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent marketDetailIntent = new Intent(CNMarketDetailActivity.this,CNTradeDetailActivity.class);
                marketDetailIntent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
                marketDetailIntent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                marketDetailIntent.putExtra("initTab",marketCodeToIndex(exchangeCode));
                marketDetailIntent.putExtra("fromDetail",true);
                String test="onClick: tradebutton"+productCode+exchangeCode+productName+lotSize;
                startActivity(marketDetailIntent);

            }
        });

        // Adds the current exchange and product to the watchlist; the other three arguments are
        // passed as null.
        addToFavouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApiWrapper.getWrapperInstance().addToWatchlist(null, exchangeCode, productCode,null,null);

            }
        });

        // The drop-down fragment has to exist before the first onResults, which calls its setter
        // methods without a null check.
        if(dropDownFragment == null){
            MarketInfoDropdownFragment fragment = new MarketInfoDropdownFragment();
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);
            dropDownFragment = fragment;
        }


        // newChartEnabled picks one of two display paths: the new chart and ask/bid fragments, or
        // the chart image and list-based quote table. Each branch hides the other path's views.
        if(ExtendedApplication.newChartEnabled){
            chartView.setVisibility(View.GONE);
            timeList.setVisibility(View.GONE);
            newChartLayout.setVisibility(View.VISIBLE);
            askBidLayout.setVisibility(View.VISIBLE);

            newChartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both codes are null until onResume finds a product in OrderInfo, so a tap
                    // before that does nothing.
                    if (productCode != null && exchangeCode != null) {
                        QuoteWrapper.instance.openChart(CNMarketDetailActivity.this, productCode, exchangeCode);
                    }
                }
            });
        }else{
            chartView.setVisibility(View.VISIBLE);
            timeList.setVisibility(View.VISIBLE);
            newChartLayout.setVisibility(View.GONE);
            askBidLayout.setVisibility(View.GONE);
            chartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The chart opens only when the user setting supports this exchange and
                        // quote holds a non-empty code, which onResults sets from productCode. Any
                        // failure is only printed, so a tap cannot crash the screen.
                        if (SessionManager.getInstance().getUserSetting().shouldChartSupported(exchangeCode)) {
                            String code = quote.getCode();
                            if (code != null && code.length() > 0) {
                                AppUtils.getInstance().openChartForCode(code.trim());
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }

        // ReloadPriceReceiver checks for the same "CNReloadPrice" action used to build this
        // filter.
        IntentFilter showPosIntentFilter = DebugLog.intentFilter("CNReloadPrice");
        hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().registerReceiver(reloadPriceReceiver,showPosIntentFilter);

    }

    @Override
    protected void onResume() {



        super.onResume();
        // A pending product_code in OrderInfo takes priority over the stored product. The chosen
        // pair is then written back to both slots, so the next resume and the chart fragment see
        // the same product. productCode stays null while neither slot holds a product.
        if(!OrderInfo.getInstance().getStoredProduct().isEmpty()){
            this.productCode = OrderInfo.getInstance().getStoredProduct();
            this.exchangeCode = OrderInfo.getInstance().getStoredExchange();
        }
        if(!OrderInfo.getInstance().getProduct_code().isEmpty()){
            this.productCode = OrderInfo.getInstance().getProduct_code();
            this.exchangeCode = OrderInfo.getInstance().getExchange_code();

        }
        if(this.productCode != null && !this.productCode.isEmpty()){
            OrderInfo.getInstance().setStoredExchange(this.exchangeCode);
            OrderInfo.getInstance().setStoredProduct(this.productCode);
            OrderInfo.getInstance().setExchange_code(this.exchangeCode);
            OrderInfo.getInstance().setProduct_code(this.productCode);
        }
        // This activity becomes the callback for both price sources. Clearing all subscriptions
        // first leaves this single product as the only one subscribed, so maps for other products
        // can still reach onResults only from earlier or other requests.
        PriceStreamingManager.getInstance().setCallback(this);
        PriceApiLoader.getInstance().setCallback(this);
        ArrayList<ApiClient.QuoteSubscription> quoteSubscriptions = new ArrayList<ApiClient.QuoteSubscription>();
        quoteSubscriptions.add(new ApiClient.QuoteSubscription(this.exchangeCode, this.productCode));
        ApiClient.getInstance().clearSubscriptions();
        ApiClient.getInstance().subscribe(quoteSubscriptions, false);



        // The kline and f10 fragments share bundle b. Its stockname is the productName from the
        // last matching onResults, which is still null on the first resume.
        Bundle b = new Bundle();

        klineFragment = new KlineFragment();
        // The later setArguments call replaces this empty bundle on a fragment that has not been
        // added yet.
        klineFragment.setArguments(new Bundle());

        b.putString("stockcode",productCode);
        b.putString("stockname",productName);
        klineFragment.setArguments(b);

        f10Fragment = new CoInfoDividendsFragment();
        f10Fragment.setArguments(new Bundle());
        f10Fragment.setArguments(b);

        // The news fragment is keyed only by product code, under the "productcode" argument.
        String currentStockCDE = productCode;
        String queryByTitlePara = currentStockCDE;
        this.infoFragment = new NewsFragment();
        Bundle bounde = new Bundle();
        bounde.putString("productcode", queryByTitlePara);
        this.infoFragment.setArguments(bounde);


        DebugLog.stringBuilder("cnmarketAct: ").append(this.productName).append(" ").append(this.productCode).append(" ").append(this.exchangeCode).toString();
        // The format string from the user setting gets the product code, the web-service auth code
        // and the language, in that order. Any failure to start the request is printed, and the
        // rest of onResume still runs.
        String httpURL = String.format(SessionManager.getInstance().getUserSetting().FDURLFormatCfg(), this.productCode, QuoteWrapper.instance.getLanberelWebServiceAuthCode(), PpsDataBuilder.getInstance().getLanberelWebServiceLanguage());
        try {
            HttpClient.getInstance().get(httpURL, new StockQuoteCallback2(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //new chart fragment
        if(ExtendedApplication.newChartEnabled){

            FragmentManager fmc = getFragmentManager();
            FragmentTransaction ftc = fmc.beginTransaction();
            this.chartFragment = ChartFragment.newInstance(false,OrderInfo.getInstance().getProduct_code(),OrderInfo.getInstance().getExchange_code());
            ftc.replace(R.id.newChartView, chartFragment);
            ftc.commit();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters from the same global context used in onCreate, before super, so no broadcast can
     * reach a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().unregisterReceiver(reloadPriceReceiver);
        super.onDestroy();
    }


    /**
     * Scales the request down by the view width: above 600 by 4, above 400 by 3, above 200 by 2,
     * otherwise 1. For example, 720x480 gives scale 4 and a 180x120 request. s_size is 1 only when
     * the product's exchange feed is enabled, and imageType is always 0.
     */
    private String buildChartUrl(String productCode){
        String exchFeed = AppRefresher.getInstance().getExchangeFeed(productCode);
        String realProduct = AppRefresher.getInstance().getRealProductCode(productCode);
        int height = chartView.getHeight() ;
        int width =chartView.getWidth();
        int s_size = 0;
        int imageType = 0;
        float scale = 1;
        if(width  > 600) {
            scale = 4;
        }
        else  if(width > 400) {
            scale = 3;
        }else if(width > 200){
            scale = 2;
        }
        width = (int) ((float) width/ scale);
        height = (int) ((float) height / scale);
        if(SessionManager.getInstance().isFeedEnabled(exchFeed)){
            s_size = 1;
        }else{
            s_size = 0;
        }
        return  String.format(ExtendedApplication.g_chartUrl,productCode,realProduct,imageType,width,height,s_size);

    }


    /**
     * Does nothing when the new chart is enabled. When the chart view has been laid out, it
     * downloads after 100 ms; otherwise it only posts an empty runnable, and the next onResults
     * call tries again.
     */
    private void scheduleChartImageDownload(){
        int width = chartView.getWidth();
        int height = chartView.getHeight();
        if (ExtendedApplication.newChartEnabled) {
            DebugLog.stringBuilder("------------> ChartImageDownload skipped1 :").append(ExtendedApplication.newChartEnabled).toString();
            return;
        }
        if(width > 0 && height > 0){
            hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // buildChartUrl reads the view size again when the runnable runs, not the
                    // values checked above.
                    chartView.loadChartUrl(buildChartUrl(productCode));
                }
            }, 100);
        }else{
            try{
                Runnable repeatMe = new Runnable() {
                    @Override
                    public void run() {
                        // intentionally empty: no download while the chart has no size
                    }
                };
                hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(repeatMe, 2000);
            }catch(Throwable t){
                t.printStackTrace();
            }

        }
    }


    /**
     * Every map hides the loading indicator, updates quote's name, code and market, and ends with
     * finishRefresh. Only a map whose exchange and product equal the current ones updates the
     * header, the order book and the drop-down. The chart refresh at the end runs for any map.
     */
    @Override
    public void onResults(HashMap<Integer, String> map) {



        hideLoading();
        // Missing fields become "", so the equals and isEmpty calls below never see null for these
        // locals.
        String exchange = map.get(PriceStreamingManager.EXCHANGE_CODE) != null ? map.get(PriceStreamingManager.EXCHANGE_CODE) : "";
        String product = map.get(PriceStreamingManager.PRODUCT_CODE) != null ? map.get(PriceStreamingManager.PRODUCT_CODE) : "";
        String last = map.get(PriceStreamingManager.LAST_PRICE) != null ? map.get(PriceStreamingManager.LAST_PRICE) : "";
        String chinese_name = map.get(PriceStreamingManager.PRODUCT_NAME) != null ? map.get(PriceStreamingManager.PRODUCT_NAME) : "";
        String lotSize = map.get(PriceStreamingManager.LOT_SIZE) != null ? map.get(PriceStreamingManager.LOT_SIZE) : "";
        String quote_status = map.get(PriceStreamingManager.QUOTE_STATUS) != null ? map.get(PriceStreamingManager.QUOTE_STATUS) : "";
        // Written for any map, before the product check, so OrderInfo's lot size can come from a
        // different product's update.
        OrderInfo.getInstance().setLot_size(lotSize);
        String feedCode = PriceStreamingManager.getInstance().getValue(map, PriceFeedManager.feedTag) != null ? PriceStreamingManager.getInstance().getValue(map, PriceFeedManager.feedTag):"";
        String bidPriceStr = map.get(PriceStreamingManager.BID_PRICE) != null ? map.get(PriceStreamingManager.BID_PRICE) : "";
        String askPriceStr = map.get(PriceStreamingManager.ASK_PRICE) != null ? map.get(PriceStreamingManager.ASK_PRICE) : "";

        // Turnover is last times quote.isc and is computed only when isc is positive and last is
        // present; for example, 12.5 × 1,000,000 is formatted from 12,500,000. Otherwise the
        // drop-down gets "".
        long isc = this.quote.isc;
        Double pe;
        Double pb;
        String turnover = "";
        if(isc > 0 && !last.isEmpty()){
            turnover = NumberFormatter.formatTurnover(Double.parseDouble(last) * isc);
        }
        // These exchange-based values are passed to the drop-down as pe and pb, unless feed
        // pricing replaces them just below with feed-based ones.
        pb = AppRefresher.getInstance().getBidTickByExchange(this.exchangeCode, NumberFormatter.parseDouble(bidPriceStr));
        pe = AppRefresher.getInstance().getAskTickByExchange(exchangeCode,NumberFormatter.parseDouble(askPriceStr));

        if (ExtendedApplication.feedPricingEnabled) {
            pb = AppRefresher.getInstance().getBidTick(feedCode, NumberFormatter.parseDouble(bidPriceStr));
            pe = AppRefresher.getInstance().getAskTick(feedCode,NumberFormatter.parseDouble(askPriceStr));
            String mPeStr = PriceStreamingManager.getInstance().getValue(map, PriceFeedManager.lotSizeTag)!= null ? PriceStreamingManager.getInstance().getValue(map, PriceFeedManager.lotSizeTag):"";
            // The literal string "null" counts as absent too. A present value divides last by it,
            // so a parseable value of 0 gives infinity.
            if(mPeStr != null && !mPeStr.equals("") && !mPeStr.equals("null")) {
                peRatio = Double.parseDouble(last) / Double.parseDouble(mPeStr);
            }

            String changeStr = PriceStreamingManager.getInstance().getValue(map, PriceFeedManager.changeTag)!= null ? PriceStreamingManager.getInstance().getValue(map, PriceFeedManager.changeTag):"";
            if(changeStr != null && !changeStr.equals("") && !changeStr.equals("null")) {
                pbRatio = (Double.parseDouble(changeStr) / Double.parseDouble(last)) * 100;
            }
        }


        // quote's name and code are set even for a non-matching map. The code always comes from
        // productCode, so the chart-opening listener in onCreate opens the current product.
        this.quote.setName(map.get(PriceStreamingManager.PRODUCT_NAME));
        this.quote.setCode(this.productCode);

        this.quote.market = AppRefresher.getInstance().getMarket(this.quote.getStock().getCode());




        // A map missing either code defaulted to "", so it never matches a current product; while
        // exchangeCode is null, nothing matches.
        if(exchange.equals(this.exchangeCode) && product.equals(this.productCode)){


            String priceStr = map.get(PriceStreamingManager.LAST_PRICE);
            // Despite the local's name, this is the previous close, and it is the base for the
            // change. For example, last 10.5 and close 10 give delta 0.5 and "+0.500(+5.00%)" in
            // the up colour.
            String changeStr = map.get(PriceStreamingManager.PREV_CLOSE);

            String timeUpdateStr="";
            // The value "QUOTE_DLY" selects the delayed label, and any other value, or a missing
            // QUOTE_STATUS, selects the realtime label.
            if (quote_status.equals("QUOTE_DLY")) {
                timeUpdateStr = getString(R.string.quote_delayed);
            } else {
                timeUpdateStr = getString(R.string.hkex_realtime);
            }


            DebugLog.log("_header_format= ", timeUpdateStr);
            timeUpdateText.setText(timeUpdateStr);




            // The colour defaults to the open-price text colour, so a zero change or missing data
            // keeps the neutral colour. Index 0 of getUpDownColours is used for a rise and index 1
            // for a fall.
            int data_color = openPriceText.getCurrentTextColor();
            // A close of "0" shows "--" instead of dividing by zero, as does a missing last price
            // or close.
            if ((changeStr != null) && (priceStr != null) && (!changeStr.equals("0"))) {
                double val = Double.parseDouble(priceStr);
                double openVal = Double.parseDouble(changeStr);
                double delta = val - openVal;
                double changePercent = (delta / openVal) * 100;
                if (delta > 0f) {
                    changeText.setText(String.format("+%.3f(+%.2f%%)", delta,changePercent));
                    data_color = AppSettings.getInstance().getUpDownColours(this)[0];

                } else if (delta < 0f) {
                    changeText.setText(String.format("%.3f(%.2f%%)", delta,changePercent));
                    data_color = AppSettings.getInstance().getUpDownColours(this)[1];
                } else {
                    changeText.setText(String.format("+%.3f(+%.2f%%)", delta,changePercent));
                }
            } else {
                changeText.setText("--");
            }

            NumberFormatter.formatNominal(map.get(PriceStreamingManager.LAST_PRICE));

            // Each field is set only when the map has it, so a partial update keeps the previous
            // text. Open and high use formatDisplayValue, while last, low and previous close use
            // formatPrice.
            if (map.get(PriceStreamingManager.LAST_PRICE) != null) {
                priceText.setText(NumberFormatter.formatPrice(Double.parseDouble(map.get(PriceStreamingManager.LAST_PRICE))));
            }

            if (map.get(PriceStreamingManager.OPEN_PRICE) != null) {
                openPriceText.setText(NumberFormatter.formatDisplayValue(Double.parseDouble(map.get(PriceStreamingManager.OPEN_PRICE))));
            }
            if (map.get(PriceStreamingManager.HIGH_PRICE) != null) {
                highPriceText.setText(NumberFormatter.formatDisplayValue(Double.parseDouble(map.get(PriceStreamingManager.HIGH_PRICE))));
            }
            if (map.get(PriceStreamingManager.LOW_PRICE) != null) {
                lowPriceText.setText(NumberFormatter.formatPrice(Double.parseDouble(map.get(PriceStreamingManager.LOW_PRICE))));
            }
            if (map.get(PriceStreamingManager.PREV_CLOSE) != null) {
                prevClosePriceText.setText(NumberFormatter.formatPrice(Double.parseDouble(map.get(PriceStreamingManager.PREV_CLOSE))));
            }

            // With feed pricing, turnover is shortened by formatAmount (e.g. "283.46M"), and the
            // raw string is shown if parsing or formatting throws. Without feed pricing the raw
            // field is shown as it arrives.
            if (map.get(PriceStreamingManager.TURNOVER) != null && ExtendedApplication.feedPricingEnabled) {
                try {
                    turnoverText.setText(formatAmount(Double.parseDouble(map.get(PriceStreamingManager.TURNOVER))));
                } catch (Throwable t) {
                    turnoverText.setText(map.get(PriceStreamingManager.TURNOVER));
                }

            } else {
                turnoverText.setText(map.get(PriceStreamingManager.TURNOVER));

            }
            // Volume follows the same rule as turnover: shortened with feed pricing, and raw
            // otherwise or on failure.
            if (map.get(PriceStreamingManager.VOLUME) != null && ExtendedApplication.feedPricingEnabled) {
                try {
                    volumeText.setText(formatAmount(Double.parseDouble(map.get(PriceStreamingManager.VOLUME))));
                } catch (Throwable t) {
                    volumeText.setText(map.get(PriceStreamingManager.VOLUME));
                }
            } else {
                volumeText.setText(map.get(PriceStreamingManager.VOLUME));
            }

//get name here
            if(ExtendedApplication.feedPricingEnabled) {
                String vlp = PriceStreamingManager.getInstance().getValue(map, PriceFeedManager.changePercentTag);
                // With feed pricing, language 1 takes the name from the changePercentTag value.
                // Other languages take it from the localNameTag value and fall back to PRODUCT_NAME.
                // These tags are used as they stand.
                if(AppLanguage.getInstance().getCurrentAppLangauge() != 1){
                    vlp = PriceStreamingManager.getInstance().getValue(map, PriceFeedManager.localNameTag);
                    if(vlp == null){
                        vlp = map.get(PriceStreamingManager.PRODUCT_NAME);
                    }
                }
                this.productName = vlp;
            }else{
                this.productName = map.get(PriceStreamingManager.PRODUCT_NAME);
            }

            // The local lotSize declared at the top of this method shadows this field. The field
            // takes the raw value, which may be null, while the drop-down calls below pass the
            // local, which defaults to "".
            this.lotSize = map.get(PriceStreamingManager.LOT_SIZE);

            priceText.setTextColor(data_color);
            changeText.setTextColor(data_color);
            OrderInfo.getInstance().setLot_size(this.lotSize);
            OrderInfo.getInstance().setProduct_nominal(NumberFormatter.formatNominal(map.get(PriceStreamingManager.LAST_PRICE)));
            OrderInfo.getInstance().setProduct_name(this.productName);
            // The action-bar title becomes "code name", using the name just chosen.
            getCNActionBarFragment().setheaderLogoTextViewStr(this.productCode+" "+this.productName);
            getCNActionBarFragment().setRightDrawerVisible(true);

            Quote currentQuote = this.quote;
            //update quote
            String bid_price1 = map.get(PriceStreamingManager.BID_PRICE);
            String bid_volume1 = map.get(PriceStreamingManager.BID_VOLUME);
            String bid_broker1 = map.get(PriceStreamingManager.BID_QUEUE);
            String feed = PriceStreamingManager.getInstance().getValue(map, PriceFeedManager.feedTag);
            String key = "__PD_bid"+":"+bid_broker1;
            try {
                // The queue is entries separated by "@", each holding broker, price and volume
                // separated by ",". For example, "12,10.50,300@15,10.48,200" fills two levels. All
                // ten levels are cleared first, and at most ten entries are read; an entry with
                // fewer than three fields keeps its cleared values.
                if (bid_broker1!= null) {
                    String[] ent = bid_broker1.split("@");
                    if (ent != null) {
                        for (int i = 0; i < 10; i++) {

                            currentQuote.bidBrokers[i] = 0;
                            currentQuote.bidPrices[i] = 0.0;
                            currentQuote.bidVolumes[i] = "";
                        }
                        int ilen = 10;
                        if (ent.length < 10) {
                            ilen = ent.length;
                        }

                        for (int i = 0; i < ilen; i++) {
                            String key_ent = ent[i];
                            String[] sent = key_ent.split(",");
                            if (sent.length >= 3) {
                                currentQuote.bidBrokers[i] = NumberFormatter.parseInt(sent[0]);
                                // With feed pricing the queue's own price is ignored. Level 0
                                // takes BID_PRICE, and each deeper level steps down one bid tick
                                // from the level above: 10.00 with a 0.01 tick gives 9.99, then
                                // 9.98. The step is skipped when the feed is "" or the running
                                // price is not positive.
                                if (ExtendedApplication.feedPricingEnabled) {
                                    if (i == 0) {
                                        bidPrice = NumberFormatter.parseDouble(map.get(PriceStreamingManager.BID_PRICE));
                                        this.quote.bidPrices[i] = bidPrice;
                                    } else {
                                        if (!"".equals(feed) && bidPrice > 0) {
                                            bidPrice -= AppRefresher.getInstance().getBidTick(feed, bidPrice);
                                            this.quote.bidPrices[i] = bidPrice;
                                        }
                                    }
                                } else {
                                    // Without feed pricing each level uses its own price field,
                                    // except that an empty price at level 0 falls back to
                                    // BID_PRICE.
                                    if (i == 0 && sent[1].equals("")) {
                                        currentQuote.bidPrices[i] = NumberFormatter.parseDouble(map.get(PriceStreamingManager.BID_PRICE));
                                    } else {
                                        currentQuote.bidPrices[i] = NumberFormatter.parseDouble(sent[1]);
                                    }
                                }
                                currentQuote.bidVolumes[i] = sent[2];
                            }

                        }
                    }
                } else {
                    // With no bid queue only level 0 is filled from BID_PRICE and BID_VOLUME, and
                    // the rest show "-". A missing BID_PRICE throws here, and the catch below
                    // skips the remaining book and table update.
                    currentQuote.bidBrokers[0] = 0;
                    currentQuote.bidPrices[0] = Double.parseDouble(bid_price1);
                    currentQuote.bidVolumes[0] = bid_volume1;
                    for(int i = 1; i < 11;i++){
                        currentQuote.bidBrokers[i] = 0;
                        currentQuote.bidPrices[i] = 0;
                        currentQuote.bidVolumes[i] = "-";
                    }
                }
                String ask_price1 = map.get(PriceStreamingManager.ASK_PRICE);
                String ask_volume1 = map.get(PriceStreamingManager.ASK_VOLUME);
                String ask_broker1 = map.get(PriceStreamingManager.ASK_QUEUE);

                // Mirrors the bid side with the same entry format, using the ask queue and
                // ASK_PRICE.
                if(ask_broker1!= null){
                    String[] ent = ask_broker1.split("@");
                    if(ent!= null) {


                        for(int i = 0; i < 10; i++ ){

                            currentQuote.askBrokers[i] = 0;
                            currentQuote.askPrices[i] = 0.0;
                            currentQuote.askVolumes[i] = "";
                        }
                        int ilen = 10;
                        if(ent.length < 10){
                            ilen = ent.length;
                        }

                        for (int i = 0; i < ilen; i++) {
                            String key_ent = ent[i];
                            String[] sent = key_ent.split(",");
                            if (sent.length >= 3) {
                                currentQuote.askBrokers[i] = NumberFormatter.parseInt(sent[0]);
                                if(ExtendedApplication.feedPricingEnabled) {

                                    // Ask levels step upward: ASK_PRICE 10.02 with a 0.01 tick
                                    // gives 10.03, then 10.04.
                                    if(i == 0){
                                        askPrice = NumberFormatter.parseDouble(map.get(PriceStreamingManager.ASK_PRICE));
                                        this.quote.askPrices[i] = askPrice;
                                    }else{
                                        if(!"".equals(feed) && askPrice > 0){
                                            double adj = AppRefresher.getInstance().getAskTick(feed,askPrice);
                                            askPrice += adj;
                                            this.quote.askPrices[i] = askPrice;
                                        }
                                    }
                                }else {
                                    if (i == 0 && sent[1].equals("")) {
                                        currentQuote.askPrices[i] = NumberFormatter.parseDouble(map.get(PriceStreamingManager.ASK_PRICE));
                                    } else {
                                        currentQuote.askPrices[i] = NumberFormatter.parseDouble(sent[1]);
                                    }
                                }
                                currentQuote.askVolumes[i] = sent[2];
                            }

                        }
                    }

                }else{
                    // With no ask queue only level 0 is filled and levels 1 to 10 are reset to
                    // "-"; a missing ASK_PRICE throws into the catch below.
                    currentQuote.askBrokers[0] = 0;
                    currentQuote.askPrices[0] = Double.parseDouble(ask_price1);
                    currentQuote.askVolumes[0] = ask_volume1;
                    for(int i = 1; i < 11;i++){
                        currentQuote.askBrokers[i] = 0;
                        currentQuote.askPrices[i] = 0;
                        currentQuote.askVolumes[i] = "-";
                    }
                }

                // The legacy path redraws the list table and asks for a new chart image on every
                // matching update; the new path swaps the ask/bid fragments back in.
                if(!ExtendedApplication.newChartEnabled){

                    populateQuoteTable();
                    scheduleChartImageDownload();
                }else{

                    showAskBidFragments();

                }
            }catch(Throwable t){
                t.printStackTrace();
            }
            // The fields start null until a feed map carries the needed tag, so they default to
            // 0.0 and no null ratio is handed on.
            if(ExtendedApplication.feedPricingEnabled){
                if(peRatio == null){
                    peRatio = 0.0;
                }
                if(pbRatio == null){
                    pbRatio = 0.0;
                }
                // With feed pricing the drop-down also gets both ratios and the exchange;
                // otherwise it gets turnover, lot size and the two tick values only.
                dropDownFragment.setDisplayValues(turnover,lotSize,pe,pb,peRatio,pbRatio,this.exchangeCode);
            }
            else{
                dropDownFragment.setBasicValues(turnover,lotSize,pe,pb);
            }

        }



        DebugLog.log("messageReceviedForResponse:gogogo ", quote_status);

        // chartFragment exists only when onResume ran with the new chart enabled. The ask/bid
        // fragments get this map 300 ms after the chart refresh, and the map is held in a final
        // local for the runnable.
        if(ExtendedApplication.newChartEnabled && this.chartFragment != null ){

            chartFragment.refresh();
            final HashMap<Integer, String> updatedPrice = map;
            Runnable reloadChart = new Runnable() {
                @Override
                public void run() {
                    askFragment.showQuote(exchangeCode,productCode,updatedPrice);
                    bidFragment.showQuote(exchangeCode,productCode,updatedPrice);
                }
            };
            hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(reloadChart, 300);

            // The refresh button's listener is replaced on every update. Calling onResume directly
            // repeats product selection, resubscription, fragment rebuilding and the HTTP request.
            getCNActionBarFragment().getPortfolioRefreshButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onResume();

                }
            });
        }

        finishRefresh();
    }

    /**
     * After each page change the footer shows the data-provider disclaimer and is made visible.
     */
    @Override
    protected void onAfterPageChange(int arg0) {
        super.onAfterPageChange(arg0);
        getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
        getFooterBarFragment().setVisible(true);
    }

    @Override
    protected void onBeforePageChange(int arg0) {
        super.onBeforePageChange(arg0);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_cn_market_overview;
    }

    /**
     * Returns no page fragment for any index; this screen's content comes from its own layout and
     * fragment transactions.
     */
    @Override
    protected Fragment createPageFragment(int index) {
        return null;
    }



    /**
     * Gives the initial tab index for the trade screen: SHA 0, HKEX 1, US 2, anything else -1
     * (multi-market: HKEX 0, US 1, anything else 2). A switch on a null String throws, so
     * marketCode must not be null.
     */
    private int marketCodeToIndex(String marketCode) {
        // The multi-market trade screen's tabs are HKEX, US and OTHER (CNTradeDetailActivity).
        if (ExtendedApplication.isMultiMarket) {
            return "HKEX".equals(marketCode) ? 0 : "US".equals(marketCode) ? 1 : 2;
        }
        int index = -1;
        switch (marketCode) {
            case "SHA":
                index = 0;
                break;
            case "HKEX":
                index = 1;
                break;
            case "US":
                index = 2;
                break;
            default:
                index = -1;
        }

        return index;
    }

    /**
     * Opens the trade screen when a "CNReloadPrice" broadcast arrives, passing the broadcast's
     * table price and the tab for its market. Both extras are cast to String, and the market must
     * not be null unless isMultiMarket is set.
     */
    private class ReloadPriceReceiver extends BroadcastReceiver {

        ReloadPriceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            if (intent.getAction().equals("CNReloadPrice")) {
                String tablePrice = (String)intent.getSerializableExtra("tablePrice");
                String market = (String)intent.getSerializableExtra("market");

                Intent marketDetailIntent = new Intent(CNMarketDetailActivity.this,CNTradeDetailActivity.class);
                marketDetailIntent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
                marketDetailIntent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                marketDetailIntent.putExtra("initTab",marketCodeToIndex(market));
                marketDetailIntent.putExtra("initPrice",tablePrice);
                marketDetailIntent.putExtra("fromDetail",true);
                startActivity(marketDetailIntent);
            }

        }
    }


    /**
     * Builds up to ten rows: asks from level 5 down to level 1 (indices 4 to 0), then bids from
     * level 1 to 5, so the best ask sits right above the best bid. Ask rows are tagged "S" and bid
     * rows "B". Arrays shorter than five use only their own length. The list dividers are removed
     * even when quote is null.
     */
    private void populateQuoteTable(){
        brokerTableModels = new ArrayList<>();
        askTitles = new ArrayList<>();
        bidTitles = new ArrayList<>();
        askTitles.add(getResources().getString(R.string.CN_stock_quote_ask_title1));
        askTitles.add(getResources().getString(R.string.CN_stock_quote_ask_title2));
        askTitles.add(getResources().getString(R.string.CN_stock_quote_ask_title3));
        askTitles.add(getResources().getString(R.string.CN_stock_quote_ask_title4));
        askTitles.add(getResources().getString(R.string.CN_stock_quote_ask_title5));

        bidTitles.add(getResources().getString(R.string.CN_stock_quote_bid_title1));
        bidTitles.add(getResources().getString(R.string.CN_stock_quote_bid_title2));
        bidTitles.add(getResources().getString(R.string.CN_stock_quote_bid_title3));
        bidTitles.add(getResources().getString(R.string.CN_stock_quote_bid_title4));
        bidTitles.add(getResources().getString(R.string.CN_stock_quote_bid_title5));


        if(this.quote != null) {

            
            int size = this.quote.askBrokers.length;
            if(size < 5){
                for(int i = 0;i < this.quote.askBrokers.length;i++){
                    brokerTableModels.add(new CNTradeTableModel(askTitles.get(i),NumberFormatter.formatQuotePrice(this.quote.askPrices[i]), this.quote.askVolumes[i],String.valueOf(this.quote.askBrokers[i]),"S"));
                }
            }else{
                for(int i = 4;i >=0;i--) {
                    brokerTableModels.add(new CNTradeTableModel(askTitles.get(i),NumberFormatter.formatQuotePrice(this.quote.askPrices[i]), this.quote.askVolumes[i],String.valueOf(this.quote.askBrokers[i]),"S"));
                }
            }
            
            int size2 = this.quote.bidBrokers.length;
            if(size2 < 5){
                for(int i = 0;i < this.quote.bidBrokers.length;i++){
                    brokerTableModels.add(new CNTradeTableModel(bidTitles.get(i),NumberFormatter.formatQuotePrice(this.quote.bidPrices[i]), this.quote.bidVolumes[i],String.valueOf(this.quote.bidBrokers[i]),"B"));
                }
            }else{
                for(int i = 0;i < 5;i++) {
                    brokerTableModels.add(new CNTradeTableModel(bidTitles.get(i),NumberFormatter.formatQuotePrice(this.quote.bidPrices[i]), this.quote.bidVolumes[i],String.valueOf(this.quote.bidBrokers[i]),"B"));
                }
            }
            quoteAdapter.setDataObject(brokerTableModels);
            timeList.setAdapter(quoteAdapter);
        }

        timeList.setDivider(null);
        timeList.setDividerHeight(0);
    }

    /**
     * Only builds a new adapter for the "market" table; onCreate calls it once when quoteAdapter
     * is null.
     */
    public CNTradeTableAdapter checkSessionExpiry(){
        return new CNTradeTableAdapter("market");
    }

    /**
     * The integer log10 divided by 3 picks the suffix. 283,456,000 has log10 8.45, so the integer
     * is 8, exponent 2, multiplier 1e6, giving "283.46M". 950 gives exponent 0 and "950" followed
     * by a space. Inputs of 0 or of at least 1e12 index past " KMB" and throw, and the turnover
     * and volume callers catch that and show the raw text.
     */
    public static String formatAmount(double initial){
        final DecimalFormat format = new DecimalFormat("#,###.##");
        int exponent = (int)StrictMath.log10(initial)/3;
        double multiplier = Math.pow(10, exponent*3);
        final String number  = format.format(initial/multiplier);
        final char multiplier_char = " KMB".charAt(exponent); //return e.g. 283M;
        return DebugLog.stringBuilder(number).append(multiplier_char).toString();
    }

    /**
     * Puts both fragments into their layouts in a single transaction. It is called on each
     * matching update and on a time-tab click when the new chart is enabled.
     */
    private void showAskBidFragments(){


        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.bidLayout, bidFragment);
        ft.replace(R.id.askLayout, askFragment);
        ft.commit();
    }

}
