/*
 * Drives one market's trade-detail screen by hosting five child fragments: order input, ask table,
 * bid table, portfolio info and conditional order. It feeds them with portfolio and quote data.
 * When shown for its own market, it drops old quote subscriptions, requests the portfolio and
 * subscribes to one product, taken from OrderInfo or from the last product shown. Portfolio
 * replies reach onResponse2, which rebuilds the children, fills the footer texts and starts a
 * countdown that requests the portfolio again. Quote updates reach onResults, which fills the
 * tables and the input. Broadcasts heard between onStart and onStop trigger reloads and switch
 * between the order tables and the conditional-order panel.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.config.util.ModelDumper;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceApiLoader;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.ResultHandler;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.quote.OrderInfo;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.portfolio_response_product;

import common.util.debug.log.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The fragment registers itself as the callback of the SessionManager, PriceStreamingManager and
 * PriceApiLoader singletons while shown. Of its callback methods, only onResponse2 and onResults
 * do any work; the other three are empty.
 */
public class CnTradeDetailFragment extends ExtendedFragment implements ConnectionListener, ResultHandler {
    /**
     * Static, so it is shared by every instance: the latest newInstance call or matching reload
     * broadcast decides which market notifyAllChildWillAppear accepts.
     */
    private static String  marketType;

    /**
     * The ask and bid tables are created once in onActivityCreated and reused, so replaceFragments
     * keeps putting the same instances back.
     */
    protected TradeTableFragment askTable;
    protected TradeTableFragment bidTable;
    protected PortfolioFragment infoFragment;
    protected TradeInputFragment inputFragment;
    protected ConditionalOrderFragment conditionFragment;
    /**
     * Holds the latest portfolio reply, set in onResponse2 before updateDisplay reads it; it stays
     * null until the first reply arrives.
     */
    protected portfolio_response portfolioResponse;
    protected FrameLayout table1Layout;
    protected FrameLayout table2Layout;
    protected FrameLayout conditionLayout;
    /**
     * A copy of the positions from the last portfolio reply. onResults hands it to the input on
     * the first realtime quote and then swaps in an empty list, so positions are pushed only once
     * per reply.
     */
    protected ArrayList<portfolio_response_product> productPositions = new ArrayList<>();

    private TextView footerTextView;
    private TextView timeUpdateView;
    private TextView entitlementView;

    /**
     * At most one countdown is live: updateDisplay cancels the old one before starting a new one,
     * and onStop cancels it.
     */
    private CountDownTimer refreshTimer;

    private View dummyLayoutView;
    /**
     * Quote type of the last accepted quote. It is null until then, and while it is null the
     * broadcasts that show or hide the conditional panel change nothing.
     */
    private String quoteMode;
    /**
     * The last product subscribed is kept in exchangeCode and productCode, so requestQuotes can
     * subscribe it again after OrderInfo has been cleared.
     */
    protected String exchangeCode;
    protected String productCode;

    // cn stock
    public static CnTradeDetailFragment newInstance(String regionId, int stock_type) {
        // regionId is stored under "currentMarket" and read back in onActivityCreated. The static
        // marketType set below must equal it for notifyAllChildWillAppear to load anything.
        CnTradeDetailFragment fragment = new CnTradeDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putString("currentMarket", regionId);

        fragment.setArguments(bundle);

        // Example: stock_type 0 gives "SHA", 1 gives "HKEX", and any other value gives "US".
        if (stock_type == 0){
            marketType = "SHA";
        }else if (stock_type == 1){
            marketType = "HKEX";
        }else {
            marketType = "US";
        }

        // With excludeShaMarket set, every type moves one market along: 0 gives "HKEX", 1 gives
        // "US" and anything else gives "OTHER".
        if (ExtendedApplication.excludeShaMarket) {
            if (stock_type == 0){
                marketType = "HKEX";
            }else if (stock_type == 1){
                marketType = "US";
            }else {
                marketType = "OTHER";
            }
        }


        return fragment;
    }

    public CnTradeDetailFragment() {
        setFragmentLiveCycle(true);
    }

    /**
     * There are two paths. A product pending in OrderInfo is adopted and remembered; otherwise the
     * remembered productCode is subscribed again. Both paths clear OrderInfo afterwards, so a
     * pending selection is used once. With neither, only the portfolio is requested.
     */
    private void requestQuotes() {
        // turn off all subscription

        ApiClient.getInstance().unsubscribeAll();

        // The session callback is set before the request, so the portfolio reply reaches
        // onResponse2 on this instance.
        SessionManager.getInstance().setCallback(this);
        ApiClient.getInstance().requestPortfolio();


        if (!OrderInfo.getInstance().getProduct_code().isEmpty()) {
            ArrayList<ApiClient.QuoteSubscription>      products                = new ArrayList<ApiClient.QuoteSubscription>();

            // The quote callbacks are set before subscribing, so the first quote already arrives
            // at onResults.
            PriceStreamingManager.getInstance().setCallback(this);
            PriceApiLoader.getInstance().setCallback(this);

            exchangeCode = OrderInfo.getInstance().getExchange_code();
            productCode = OrderInfo.getInstance().getProduct_code();
            inputFragment.setStock(exchangeCode, productCode);


            products.add(new ApiClient.QuoteSubscription(OrderInfo.getInstance().getExchange_code(), OrderInfo.getInstance().getProduct_code()));

            // streamingEnabled picks which subscribeQuotes overload is used; every flag passed is
            // false in both cases.
            if (ExtendedApplication.streamingEnabled) {
                ApiClient.getInstance().subscribeQuotes(products, false, false, false);

            }else{
                ApiClient.getInstance().subscribeQuotes(products, false);

            }

            // Clearing the pending product makes later calls fall through to the remembered
            // productCode branch.
            OrderInfo.getInstance().clearProduct();
            OrderInfo.getInstance().clearConditions();
        }else if (productCode != null){

            ArrayList<ApiClient.QuoteSubscription>      products                = new ArrayList<ApiClient.QuoteSubscription>();

            PriceStreamingManager.getInstance().setCallback(this);
            PriceApiLoader.getInstance().setCallback(this);

            products.add(new ApiClient.QuoteSubscription(exchangeCode, productCode));

            if (ExtendedApplication.streamingEnabled) {
                ApiClient.getInstance().subscribeQuotes(products, false, false, false);

            }else{
                ApiClient.getInstance().subscribeQuotes(products,false);

            }

            OrderInfo.getInstance().clearProduct();
            OrderInfo.getInstance().clearConditions();


        }

    }

    @Override
    public void notifyAllChildWillAppear() {
        // Only loads when the shared static marketType matches this instance's market. Setting
        // readyFlag to "N" lets the first realtime quote after this reload refresh the input even
        // when there are no positions.
        if( marketType.equals(currentMarket) ) {
            readyFlag = "N";
            requestQuotes();
        }
    }

    @Override
    public void notifyAllChildWillHidden() {
        // Detaching from all three singletons, then unsubscribing, stops quote and portfolio
        // replies from reaching this fragment while it is hidden.
        PriceStreamingManager.getInstance().setCallback(null);
        PriceApiLoader.getInstance().setCallback(null);

        SessionManager.getInstance().setCallback(null);

        ApiClient.getInstance().unsubscribeAll();

    }

    /**
     * Puts the same five child instances into their containers again. The footer is cleared here,
     * and updateDisplay fills it in afterwards.
     */
    public void replaceFragments(){

        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        fragmentTransaction.replace(R.id.fragmentInput, inputFragment);
        fragmentTransaction.replace(R.id.fragmentTable1, askTable);
        fragmentTransaction.replace(R.id.fragmentTable2, bidTable);
        fragmentTransaction.replace(R.id.fragmentInfo, infoFragment);
        fragmentTransaction.replace(R.id.fragmentCondition, conditionFragment);

        fragmentTransaction.commit();

        footerTextView.setText("");
    }

    /**
     * currentMarket is the market argument given to newInstance, read in onActivityCreated;
     * broadcasts and marketType are compared against it.
     */
    protected String currentMarket;
    /**
     * readyFlag is "N" after a reload and "Y" once a realtime quote has refreshed the input.
     */
    protected String readyFlag;
    /**
     * Called from onResponse2 after portfolioResponse is set; it needs that reply for the
     * portfolio view and the footer time.
     */
    public void updateDisplay(){

        replaceFragments();


        infoFragment.reloadUI(portfolioResponse, currentMarket);
        infoFragment.hideFooter();
        infoFragment.footerEntitleView.setVisibility(View.GONE);

        String clientType = "";
        String quoteText = "";



            // In realtime mode the time line is hidden and the bid table carries the realtime
            // label. Otherwise the time line shows either the delay text or the label followed by
            // the current time formatted as yyyy-MM-dd HH:mm:ss.
            if (SessionManager.getInstance().isRealtime(currentMarket)){
                timeUpdateView.setVisibility(View.GONE);
                clientType = getString(R.string.hkex_realtime);
                bidTable.setTableClientType(clientType);
                timeUpdateView.setText("");
            }else {

                timeUpdateView.setVisibility(View.VISIBLE);
                clientType = getString(R.string.hkex_realtime);

                if (SessionManager.getInstance().isDelayed(currentMarket)){
                    quoteText = getString(R.string.hkex_delay);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    quoteText = clientType + " " + sdf.format(new Date());
                }

                bidTable.setTableClientType("");
                timeUpdateView.setText(quoteText);
            }



        // The footer reads as the localized "last updated" text, a space, and the reply's
        // __lastUpdated value.
        String footerLastUpdatedText = String.format("%s %s",
                AppLanguage.getInstance().getStringResource(R.string.footer_lastupdated_text), portfolioResponse.__lastUpdated);


        // The same time is also stored in OrderInfo.
        OrderInfo.getInstance().setLast_updated_string(portfolioResponse.__lastUpdated);

        if (footerTextView != null) {
            footerTextView.setText(footerLastUpdatedText);

            // The entitlement text is chosen in this order: SHA, then US, then HK realtime when
            // the session is realtime for this market, otherwise HK delayed.
            if (currentMarket.equals("SHA")){
                entitlementView.setText(R.string.CN_market_entitlement_SHA);
            } else if (currentMarket.equals("US")){
                entitlementView.setText(R.string.CN_market_entitlement_US);
            } else if (SessionManager.getInstance().isRealtime(currentMarket)){
                entitlementView.setText(R.string.CN_market_entitlement_HK_reatime);//market realtime
            } else {
                entitlementView.setText(R.string.CN_market_entitlement_HK_dealy);//market delayed
            }

            // The old timer is cancelled before restarting, so repeated portfolio replies never
            // leave two countdowns requesting the portfolio.
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }

            startRefreshCountdown();
        }
    }

    /**
     * The setting value plus 100 is given to CountDownTimer as its total in milliseconds, with a
     * tick every 1000 ms. A value of zero or less turns auto refresh off. Example: 10000 gives a
     * 10100 ms countdown whose ticks show 10, 9, 8 and so on.
     */
    public void startRefreshCountdown() {

        // The footer text is captured once, so each tick appends the countdown to the original
        // text instead of piling up on the previous tick's text.
        final String currentText = footerTextView.getText().toString();

        long seconds = SessionManager.getInstance().getUserSetting().getPortfolioAutoRefreshTimeInterval();
        if (seconds > 0) {
            refreshTimer = new CountDownTimer(seconds + 100, 1000) {
                @Override
                public void onTick(long millis) {
                    AppSettings.getInstance();

                    if (ExtendedApplication.getInstance().showFooterReloadStatus) {
                        if (getActivity() != null) {
                            footerTextView.setText(currentText + getActivity().getResources().getString(R.string.footer_reloadin_text) + " " + millis / 1000);
                        }
                    } else {
                        footerTextView.setText(currentText);
                    }
                }

                @Override
                public void onFinish() {
                    // Requesting the portfolio leads back through onResponse2 to updateDisplay,
                    // which starts the next countdown, so refreshing repeats until the timer is
                    // cancelled.
                    if (ExtendedApplication.getInstance().showFooterReloadStatus && getActivity() != null) {
                        footerTextView.setText(currentText + getActivity().getResources().getString(R.string.footer_reloading_text));
                    }
                    ApiClient.getInstance().requestPortfolio();
                }
            }.start();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DebugLog.newBuilder("CNTradeInputFragment : onActivityCreated1 : ").append(hashCode()).toString();
        // The views and the market argument must be read before the children are created, because
        // the portfolio and input children receive currentMarket.
        footerTextView = (TextView) getView().findViewById(R.id.footerTextView);
        timeUpdateView = (TextView)getView().findViewById(R.id.timeUpdateTextView);

        entitlementView = (TextView)getView().findViewById(R.id.footerEntitleView);

        currentMarket = getArguments().getString("currentMarket");


        // The null checks keep the existing children when the activity is created again, so their
        // state survives.
        if (infoFragment == null) {//portFolio fragment
            infoFragment = PortfolioFragment.newInstance(currentMarket);
        }

        if (askTable == null) {
            askTable = TradeTableFragment.newInstance("ask");
        }

        if (bidTable == null) {
            bidTable = TradeTableFragment.newInstance("bid");
        }


        table1Layout = (FrameLayout)getView().findViewById(R.id.fragmentTable1);
        table2Layout = (FrameLayout)getView().findViewById(R.id.fragmentTable2);
        conditionLayout = (FrameLayout)getView().findViewById(R.id.fragmentCondition);
        dummyLayoutView = getView().findViewById(R.id.dummyLayout);




        // The input fragment gets the market through its arguments Bundle instead of a factory
        // method.
        if (inputFragment == null) {
            TradeInputFragment newInputFragment = new TradeInputFragment();
            Bundle arguments = new Bundle();
            arguments.putString("currentMarket", currentMarket);
            newInputFragment.setArguments(arguments);
            inputFragment = newInputFragment;
        }

        if (conditionFragment == null) {//condition fragment
            conditionFragment = new ConditionalOrderFragment();
        }

        // The children are put in place now so they exist before the first portfolio reply calls
        // updateDisplay.
        replaceFragments();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment host adds the returned view itself.
        return inflater.inflate(R.layout.view_cn_trade_detail, container, false);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered on the application context so the receiver can still hear broadcasts when
        // this view is not shown. Registered at each start, unregistered in onStop.
        IntentFilter filter = new IntentFilter();
        // These five actions are the ones StockEventReceiver handles.
        filter.addAction("CNReloadStock");
        filter.addAction("CNshowConditionalOrder");
        filter.addAction("CNhideConditionalOrder");
        filter.addAction("reloadDatainTrade");
        filter.addAction("CNReloadQuote");


        AppUtils.getGlobalContext().registerReceiver(stockReceiver, filter);

        Bundle bundle = getArguments();
    }

    @Override
    public void onStop() {
        super.onStop();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is ignored here.
        try{
            AppUtils.getGlobalContext().unregisterReceiver(stockReceiver);
        }catch (Exception ex){/* Do nothing */}

        // Cancelling the timer stops the periodic portfolio requests while the fragment is
        // stopped.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }





    @Override
    public void initContent(Bundle aBundle) {
        Activity activity = getActivity();
        if( activity == null) {
            return;
        }
    }



    @Override
    public void onFragmentAttached(Fragment aFragment){
    }


    /**
     * Any exception while handling a broadcast is caught and printed, so it does not escape
     * onReceive.
     */
    private class StockEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null ) {
                return;
            }

            try {



                // Only acts for this instance's market. Writing marketType first makes
                // notifyAllChildWillAppear's check pass. The bar id comes from currentMarketIndex
                // 0 to 2, any other index leaves it at 0, and it is sent as text in a
                // gotoQueryDetail broadcast.
                if (intent.getAction().equals("CNReloadStock")) {

                    String currentMarketFromQuote = intent.getStringExtra("currentMarket");//CN market
                    // use Market instead of exchange_code
                    if (currentMarket.equals(currentMarketFromQuote)){

                        marketType = currentMarketFromQuote;

                        notifyAllChildWillAppear();
                        int barID = 0;
                        if( ExtendedApplication.currentMarketIndex == 0 ) {
                            barID = ExtendedApplication.sTabGroup0PageID;
                        } else if( ExtendedApplication.currentMarketIndex == 1 ){
                            barID = ExtendedApplication.sTabGroup1PageID;
                        } else if( ExtendedApplication.currentMarketIndex == 2 ){
                            barID = ExtendedApplication.sTabGroup2PageID;
                        }

                        String temp = "(CNReloadStock) = " + ExtendedApplication.currentMarketIndex + " : " + barID;

                        // In delayed mode the reload also puts the tables and the spacer back in
                        // place of the conditional panel.
                        if (quoteMode != null && quoteMode.equals("QUOTE_DLY")){
                            conditionLayout.setVisibility(View.GONE);
                            table1Layout.setVisibility(View.VISIBLE);
                            table2Layout.setVisibility(View.VISIBLE);
                            dummyLayoutView.setVisibility(View.VISIBLE);
                        }

                        AppUtils.getGlobalContext().sendBroadcast(AppUtils.createIntent("gotoQueryDetail","barID",barID + ""));
                    }
                } else if (intent.getAction().equals("CNshowConditionalOrder")) {

                    // Both branches show the conditional panel and hide the tables and the spacer;
                    // nothing changes before any quote has set quoteMode.
                    if (quoteMode != null && quoteMode.equals("QUOTE_DLY")){
                        conditionLayout.setVisibility(View.VISIBLE);
                        table1Layout.setVisibility(View.GONE);
                        table2Layout.setVisibility(View.GONE);
                        dummyLayoutView.setVisibility(View.GONE);
                    }else if (quoteMode != null) {
                        conditionLayout.setVisibility(View.VISIBLE);
                        table1Layout.setVisibility(View.GONE);
                        table2Layout.setVisibility(View.GONE);
                        dummyLayoutView.setVisibility(View.GONE);
                    }


                } else if (intent.getAction().equals("CNhideConditionalOrder")) {

                    // Hiding the panel brings the tables back. The spacer returns only in delayed
                    // mode, matching how onResults shows it.
                    if (quoteMode != null && quoteMode.equals("QUOTE_DLY")){
                        conditionLayout.setVisibility(View.GONE);
                        table1Layout.setVisibility(View.VISIBLE);
                        table2Layout.setVisibility(View.VISIBLE);
                        dummyLayoutView.setVisibility(View.VISIBLE);
                    }else if (quoteMode != null) {
                        conditionLayout.setVisibility(View.GONE);
                        table1Layout.setVisibility(View.VISIBLE);
                        table2Layout.setVisibility(View.VISIBLE);
                        dummyLayoutView.setVisibility(View.GONE);
                    }


                } else if (intent.getAction().equals("reloadDatainTrade")) {
                    // Handled the same way as CNReloadStock, minus the text built there.
                    String currentMarketFromQuote = intent.getStringExtra("currentMarket");

                    if (currentMarket.equals(currentMarketFromQuote)) {

                        marketType = currentMarketFromQuote;

                        notifyAllChildWillAppear();
                        int barID = 0;
                        if (ExtendedApplication.currentMarketIndex == 0) {
                            barID = ExtendedApplication.sTabGroup0PageID;
                        } else if (ExtendedApplication.currentMarketIndex == 1) {
                            barID = ExtendedApplication.sTabGroup1PageID;
                        } else if (ExtendedApplication.currentMarketIndex == 2) {
                            barID = ExtendedApplication.sTabGroup2PageID;
                        }

                        if (quoteMode != null && quoteMode.equals("QUOTE_DLY")) {
                            conditionLayout.setVisibility(View.GONE);
                            table1Layout.setVisibility(View.VISIBLE);
                            table2Layout.setVisibility(View.VISIBLE);
                            dummyLayoutView.setVisibility(View.VISIBLE);
                        }

                        AppUtils.getGlobalContext().sendBroadcast(AppUtils.createIntent("gotoQueryDetail","barID",barID + ""));
                    }


                }else if (intent.getAction().equals("CNReloadQuote")) {

                    // There is no market check here; notifyAllChildWillAppear only reloads if
                    // marketType already matches.
                    notifyAllChildWillAppear();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
    /**
     * The single instance lets onStop unregister the same receiver that onStart registered.
     */
    private BroadcastReceiver stockReceiver = new StockEventReceiver();




    /**
     * Handles portfolio replies: it stores the reply and total cash, copies the positions into a
     * new list, redraws, and then reloads the input with the positions or an empty list.
     */
    @Override
    public void onResponse2(XmlRequestMessage aRequest, XMLApiResponseMessage aResponse, int messageNo)
    {
        if( aResponse != null && aResponse instanceof portfolio_response ) {
            DebugLog.newBuilder("onreceive messageReceviedForRequest: ").append(ModelDumper.dump(((portfolio_response)aResponse).product_pos)).toString();

            portfolioResponse = (portfolio_response) aResponse;
            OrderInfo.getInstance().setTotal_cash(portfolioResponse.total_avail_cash);


            // A fresh list keeps the reply's own product_pos untouched when onResults later swaps
            // productPositions out.
            productPositions = new ArrayList<>();

            productPositions.addAll(portfolioResponse.product_pos);

            updateDisplay();


            if (productPositions.size() != 0){
                inputFragment.reloadUI(productPositions, selectionMap);
            } else {
                inputFragment.reloadUI(new ArrayList<portfolio_response_product>(), selectionMap);
            }

        }

        // Any reply with status "0" and non-empty information subscribes to quotes again when
        // streaming is on.
        if( aResponse != null && aResponse.status.equals("0")) {
            if( !aResponse.information.equals("") ) {
                if (ExtendedApplication.streamingEnabled) {
                    requestQuotes();
                }
            }
        }

    }

    /**
     * The field map of the last quote, keyed by PriceStreamingManager field ids. It is also handed
     * to the input from onResponse2 and stays null before the first quote.
     */
    protected HashMap<Integer, String> selectionMap;
    /**
     * Quotes for any product other than productCode are dropped. A delayed quote shows nominal ask
     * and bid, empties the input positions, shows the spacer and shrinks both tables. A realtime
     * quote fills both tables and pushes positions to the input at most once.
     */
    @Override
    public void onResults(HashMap<Integer, String> aSelection)
    {
        String strExChange;
        String strProduct;
        String strAk;
        String strBid;
        selectionMap = aSelection;
        DebugLog.newBuilder("streamingResponse selec: ").append(selectionMap).toString();
        strExChange = selectionMap.get(PriceStreamingManager.FIELD_EXCHANGE_CODE);
        strProduct = selectionMap.get(PriceStreamingManager.FIELD_PRODUCT_CODE);

        if ( !productCode.equals(strProduct) ) {
            return;
        }

        // ignore non-realtime quotes when the market only accepts realtime ones
        if(ExtendedApplication.streamingEnabled && strExChange.equals("HKEX")) {
            if (SessionManager.getInstance().isRealtimeOnly("HKEX")) {
                String isRealTimeStr = selectionMap.get(PriceStreamingManager.FIELD_REALTIME_FLAG);
                if(!"Y".equals(isRealTimeStr)) {
                    return;
                }
            }
        }

        inputFragment.setStock(strExChange,strProduct);
        // quoteMode is updated on every accepted quote, and the broadcast handlers use it to
        // choose the layout.
        quoteMode = selectionMap.get(PriceStreamingManager.FIELD_QUOTE_TYPE);

        strAk = selectionMap.get(PriceStreamingManager.FIELD_ASK);
        strBid = selectionMap.get(PriceStreamingManager.FIELD_BID);

        DebugLog.newBuilder("streamingResponse selec: ").append(quoteMode).toString();

        if (quoteMode.equals("QUOTE_DLY")){//delay
            askTable.showNominalPrice(strAk, strBid);
            bidTable.showNominalPrice(strAk, strBid);
            inputFragment.reloadUI(new ArrayList<portfolio_response_product>(), selectionMap);

            dummyLayoutView.setVisibility(View.VISIBLE);
            // LayoutParams heights are in pixels, so both tables become 150 px high in delayed
            // mode.
            table1Layout.getLayoutParams().height = 150;
            table2Layout.getLayoutParams().height = 150;

        } else {//realtime
            if ( strProduct.equals(productCode) ) {
                DebugLog.newBuilder("here here product_code: ", strProduct, ", product: ").append(productCode).toString();
                askTable.showQuote(strExChange, strProduct, selectionMap);
                bidTable.showQuote(strExChange, strProduct, selectionMap);
            }

            dummyLayoutView.setVisibility(View.GONE);

            // Positions from the last portfolio reply go to the input on the first realtime quote
            // and are then replaced with an empty list. Without positions, the input is refreshed
            // once after each reload, guarded by readyFlag.
            if (productPositions.size() != 0){
                inputFragment.reloadUI(productPositions, selectionMap);
                productPositions = new ArrayList<>();
            }else {
                if( readyFlag.equals("N") ) {
                    inputFragment.reloadUI(productPositions, selectionMap);
                    readyFlag = "Y";
                }
            }

        }

        //reset the condtionOrder price
        conditionFragment.setPrices(strAk, strBid);

    }


    @Override
    public void onReady() {}

    @Override
    public void onMessageProgress(PriceMessage paramMessage, int type, int itemCount) {}

    @Override
    public void onUpdate(PriceMessage paramMessage, int type, int itemCount) {}

}
