/*
 * Shows the quote screen for one product: it requests prices for an exchange and product code,
 * turns each reply into the screen's Quote, and redraws the bid/ask depth board, the chart and the
 * shared order entry panel from it. Streaming replies arrive in onResults as a tag-keyed map, and
 * XML replies from ApiClient arrive in onResponse2. Requests go out through updateQuote,
 * requestQuoteWithLogin, or by pushing a locally built map into PriceStreamingManager. The
 * fragment makes itself the feed callback in onVisible and before each new request, and clears it
 * in onHidden and onDestroyView. A broadcast receiver registered in onViewCreated and unregistered
 * in onDestroyView lets other parts of the app reload a product or open the order panel.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.ApiWrapper;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.CenterTab;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.PpsDataBuilder;
import hk.com.lanberel.QuoteWrapper;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceApiLoader;
import hk.com.lanberel.price.PriceFeedManager;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.ResultHandler;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ChartFragment;
import hk.com.lanberel.ui.fragment.OrderEntryFragment;
import hk.com.lanberel.ui.quote.OrderInfo;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.HttpClient;
import hk.com.lanberel.xml.model.AHMapping;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.mg_quote_enq_response;
import hk.com.lanberel.xml.model.product_info_enq_response;
import hk.com.lanberel.xml.model.product_lite_response_product;
import hk.com.lanberel.xml.model.quote_enq_response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Quote screen that listens to both price sources (PriceStreamingManager and PriceApiLoader) and
 * to the XML gateway, and reacts to exchange-selection results from ExchangeSelectDialog.
 */
public class QuoteFragment extends QuoteFragment2 implements ResultHandler, ExchangeSelectDialog.ExchangeSelectListener, ConnectionListener {

    /**
     * Last dialog opened by showTargetDialog; kept so its callback can reach this fragment.
     */
    ExchangeSelectDialog targetDialog;
    /**
     * Chart fragment most recently placed in newChartView by onChartContainerLayoutChanged; each
     * call creates and installs a new one.
     */
    private ChartFragment chartFragment;
    /**
     * Cached by setupBidAskBoard from getBidAskBoard; toggleBidAskBoard reads it, so
     * setupBidAskBoard must have run before the first toggle.
     */
    private View bidAskBoard2;
    /**
     * Null until onResults or onResponse2 fetches it. Until then setupBidAskBoard attaches no
     * expand/collapse listener.
     */
    private LinearLayout bidAskExpandLayout2;
    /**
     * Kept so onDestroyView can unregister it; reset to null afterwards so a second onDestroyView
     * does not unregister it again.
     */
    private BroadcastReceiver quoteReceiver;

    /**
     * Fills ExtendedApplication.g_chartUrl with the product code, its market code, a fixed 0, the
     * scaled chart size and the delayed/real-time flag. Exchange and market codes are inferred
     * from the code alone, not taken from the quote.
     */
    private String buildChartUrl(String quoteCode) {
        String exchangeCode = AppRefresher.getOrderTypeRegistry().getExchangeCodeFor(quoteCode);
        String productCode = AppRefresher.getOrderTypeRegistry().getMarketCodeFor(quoteCode);

        // Size is read from the chart view at call time; before layout both are 0, which falls
        // through every branch below unchanged.
        int width = getChartView().getWidth();
        int height = getChartView().getHeight();

        String widthMessage = "ChartImageDownload AYQuoteFragment3-1 output_width " + width;
        String heightMessage = "ChartImageDownload AYQuoteFragment3-2 output_height " + height;

        // Scaling by width band, with integer division: 1080x540 becomes 270x135, 450x300 becomes
        // 150x100, 300x200 becomes 150x100, and widths of 200 or less keep their size.
        if (width > 600) {
            width = width / 4;
            height = height / 4;
        } else if (width > 400) {
            width = width / 3;
            height = height / 3;
        } else if (width > 200) {
            width = width / 2;
            height = height / 2;
        }

        String scaledWidthMessage = "ChartImageDownload AYQuoteFragment3-3 output_width " + width;
        String scaledHeightMessage = "ChartImageDownload AYQuoteFragment3-4 output_height " + height;

        // The last format argument (real=) is 0 for delayed exchanges and 1 otherwise. The fixed 0
        // before width is passed through unchanged.
        int delayedExchange = SessionManager.getInstance().isDelayedExchange(exchangeCode) ? 0 : 1;
        return String.format(ExtendedApplication.g_chartUrl, quoteCode, productCode, 0, width, height, delayedExchange);
    }

    /**
     * Handles the two in-app actions registered in onViewCreated, on the main thread as usual for
     * receivers registered without a handler. The whole body is inside a catch of Throwable, so a
     * malformed intent or a missing view only prints a stack trace and the broadcast is dropped.
     */
    private class QuoteBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            try {
            // AYQuoteReload switches the screen to the product in AYStockCode. The callbacks are
            // pointed at this fragment first, so the reply to whatever request follows lands here
            // even if the screen was hidden.
            if (intent.getAction().equals("AYQuoteReload")) {
                String stock_code = (String) intent.getSerializableExtra("AYStockCode");
                PriceStreamingManager.getInstance().setCallback(QuoteFragment.this);
                PriceApiLoader.getInstance().setCallback(QuoteFragment.this);

                String reloadMessage = "AYQuoteReload!!! = " + stock_code;

                // With no stock code nothing is reloaded, but the callbacks set above stay on this
                // fragment.
                if (stock_code == null)
                    return;
                    String exchange_code = (String) intent.getSerializableExtra("AYExchangeCode");
                    // Without an exchange extra, the code is normalized and its exchange inferred
                    // by the registry; with one, the code is normalized for that exchange.
                    // onShareToggleClick sends this action without an exchange.
                    if (exchange_code == null) {
                        stock_code = AppRefresher.getOrderTypeRegistry().normalizeCode(stock_code);
                        exchange_code = AppRefresher.getOrderTypeRegistry().getExchangeCodeFor(stock_code);
                    }else{
                        stock_code = AppRefresher.getOrderTypeRegistry().normalizeCodeForExchange(stock_code,exchange_code);
                    }
                    String productName = (String) intent.getSerializableExtra("AYProductName");

                    // Clears the search box so text typed earlier does not stay beside the newly
                    // loaded product.
                    getSearchEditText().setText("");
                    // Three outcomes: when a price filter after search applies to this exchange, a
                    // filtered map is built locally and pushed with flag true, with no
                    // subscription; otherwise a live request goes out through updateQuote when
                    // CCOG pricing is on or the code does not match the exchange; in the remaining
                    // case the same filtered local path is used.
                    if(SessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchange_code)){
                        java.util.HashMap<Integer, String> map = PriceStreamingManager.buildFilteredQuoteMap(exchange_code, stock_code, productName, 0);
                        PriceStreamingManager.getInstance().applyFilteredMap(map,true);
                        AppRefresher.getOrderTypeRegistry().rememberProduct(exchange_code,stock_code);
                    }else{
                        if((SessionManager.getInstance().getUserSetting().CCOGPriceEnabled() || !AppRefresher.getOrderTypeRegistry().isCodeMatch(exchange_code,stock_code))){
                            updateQuote(exchange_code, stock_code);
                        }else {
                            java.util.HashMap<Integer, String> map = PriceStreamingManager.buildFilteredQuoteMap(exchange_code, stock_code, productName, 0);
                            PriceStreamingManager.getInstance().applyFilteredMap(map, true);
                            AppRefresher.getOrderTypeRegistry().rememberProduct(exchange_code,stock_code);
                        }
                    }
            }else if(intent.getAction().equals("AYQuoteOrderAction")){
                String orderActionEnabled = (String) intent.getSerializableExtra("AYOrderActionEnabled");
                String orderActionDisabled = (String) intent.getSerializableExtra("AYOrderActionDisabled");
                if(orderActionDisabled != null){
                    OrderEntryFragment.dismissShared();
                }
                if(orderActionEnabled == null)
                    return;
                String stock_code = (String) intent.getSerializableExtra("AYStockCode");
                // Without a stock code the panel opens for the quote already on screen, passing
                // "12" through unchanged. This happens when getAvailExchange is non-zero and the
                // package name differs from one specific value; otherwise nothing opens.
                if (stock_code == null){
                    if(SessionManager.getInstance().getAvailExchange() != 0 && !QuoteFragment.this.getActivity().getPackageName().equals("com.example.quoteapp.beta")) {
                        OrderEntryFragment.showForQuote(QuoteFragment.this, QuoteFragment.this.getOrderInputLayoutId(),QuoteFragment.this.getQuote().getExchangeCode(), QuoteFragment.this.getQuote(), "12");
                    }
                    return;
                }
                String exchange_code = (String) intent.getSerializableExtra("AYExchangeCode");
                // Same code/exchange resolution as in the reload branch.
                if (exchange_code == null) {
                    stock_code = AppRefresher.getOrderTypeRegistry().normalizeCode(stock_code);
                    exchange_code = AppRefresher.getOrderTypeRegistry().getExchangeCodeFor(stock_code);
                }else{
                    stock_code = AppRefresher.getOrderTypeRegistry().normalizeCodeForExchange(stock_code,exchange_code);
                }
                String productName = (String) intent.getSerializableExtra("AYProductName");
                    // A missing product name is passed on as an empty string.
                    if(productName == null){
                        productName = "";
                    }

                    if (getQuote().getCode() != null) {
                        getQuote().getCode().length();
                    }
                    // Same availability and package gate as above; the AYOrderActionEnabled value
                    // is passed on as the panel's last argument.
                    if(SessionManager.getInstance().getAvailExchange() != 0 && !QuoteFragment.this.getActivity().getPackageName().equals("com.example.quoteapp.beta")) {
                        OrderEntryFragment.showForProduct(QuoteFragment.this, QuoteFragment.this.getOrderInputLayoutId(),exchange_code, stock_code, productName, orderActionEnabled);
                        // The quantity extra is applied after the panel is shown, so it lands in
                        // the newly opened panel.
                        String qty = (String) intent.getSerializableExtra("AYQty");
                        if (qty != null)
                            OrderEntryFragment.setQtyStatic(qty);
                    }

            }
            }catch (Throwable e){
                e.printStackTrace();
            }

        }
    }


    /**
     * Wires the depth board so that tapping a bid or ask level opens order input, if no shared
     * order panel exists, and sets its price to that level. Views are looked up from the root
     * view. Listeners are attached for real-time quotes only, and listeners set by an earlier
     * real-time quote are not removed when a delayed quote arrives. It runs after every update,
     * replacing the listeners each time.
     */
    private void setupBidAskBoard() {
        Quote q = getQuote();
        bidAskBoard2 = getBidAskBoard();
        LinearLayout bidBoard = (LinearLayout)bidAskBoard2.getRootView().findViewById(R.id.bid_board);
        LinearLayout askBoard = (LinearLayout)bidAskBoard2.getRootView().findViewById(R.id.ask_board);

        if (q.isRealTime) {
            // Every child is cast to TextView, so the board layouts must hold only TextViews, or a
            // ClassCastException stops the setup.
            if(bidBoard!=null)
            for (int i0 = 0; i0 < bidBoard.getChildCount(); i0++) {
                // Child position b is used directly as the array index, so the layout's child
                // order must match the arrays: child 0 reads bidPrices[0], child 3 reads
                // bidPrices[3]. The price is read from the current quote at click time, so it
                // reflects the latest update.
                final int b = i0;
                ((TextView) bidBoard.getChildAt(i0)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        // Taps are ignored when feed names are in use.
                        if(!ExtendedApplication.useFeedNames) {
                            Quote cq = getQuote();
                            new StringBuilder("cq.bidPrices[counter] = ").append(cq.bidPrices[b]).toString();
                            if (OrderEntryFragment.getSharedInstance() == null) {
                                ApiWrapper.getWrapperInstance().openOrderInputAction(QuoteFragment.this, getQuote().getExchangeCode(), getQuote().getCode(), getOrderInputLayoutId());
                            }
                            ApiWrapper.getWrapperInstance().updateQuotePrice(QuoteFragment.this, getQuote().getExchangeCode(), getQuote().getCode(), "" + cq.bidPrices[b], getOrderInputLayoutId(), "");
                        }
                    }
                });
            }
            // Ask side is wired the same way, with child position b reading askPrices[b].
            if(askBoard!=null)
            for (int i1 = 0; i1 < askBoard.getChildCount(); i1++) {
                final int b = i1;
                ((TextView) askBoard.getChildAt(i1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view3) {
                        if(!ExtendedApplication.useFeedNames) {
                            Quote cq = getQuote();
                            new StringBuilder("cq.askPrices[counter] = ").append(cq.askPrices[b]).toString();
                            if (OrderEntryFragment.getSharedInstance() == null) {
                                ApiWrapper.getWrapperInstance().openOrderAction(QuoteFragment.this, getQuote().getExchangeCode(), getQuote().getCode(), getOrderInputLayoutId());
                            }
                            ApiWrapper.getWrapperInstance().updateQuotePrice(QuoteFragment.this, getQuote().getExchangeCode(), getQuote().getCode(), "" + cq.askPrices[b], getOrderInputLayoutId(), "");
                        }
                    }
                });
            }

            // The expand/collapse listener is attached only once onResults or onResponse2 has
            // cached the layout.
            if(this.bidAskExpandLayout2!=null) {
                this.bidAskExpandLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view3) {
                        QuoteFragment.toggleBidAskBoard(QuoteFragment.this);
                    }
                });
            }
        }
    }

    // Shows or hides the bid/ask depth levels 6 to 10 and resizes the board accordingly.
    static void toggleBidAskBoard(QuoteFragment fragment){
        // The current state is judged from bid level 6 alone and the other nine views follow it.
        // Height is counted in list items: 6 rows collapsed and 11 expanded, so with the item
        // height of 28 that gives 168 against 308, and with the zoom height of 56 it gives 336
        // against 616.
        int listItemHeight = fragment.getListItemHeight();
        TextView bidPrice6 = (TextView) fragment.bidAskBoard2.getRootView().findViewById(R.id.bid_price6_textview);
        TextView bidPrice7 = (TextView) fragment.bidAskBoard2.getRootView().findViewById(R.id.bid_price7_textview);
        TextView bidPrice8 = (TextView) fragment.bidAskBoard2.getRootView().findViewById(R.id.bid_price8_textview);
        TextView bidPrice9 = (TextView) fragment.bidAskBoard2.getRootView().findViewById(R.id.bid_price9_textview);
        TextView bidPrice10 = (TextView) fragment.bidAskBoard2.getRootView().findViewById(R.id.bid_price10_textview);
        TextView askPrice6 = (TextView) fragment.bidAskBoard2.getRootView().findViewById(R.id.ask_price6_textview);
        TextView askPrice7 = (TextView) fragment.bidAskBoard2.getRootView().findViewById(R.id.ask_price7_textview);
        TextView askPrice8 = (TextView) fragment.bidAskBoard2.getRootView().findViewById(R.id.ask_price8_textview);
        TextView askPrice9 = (TextView) fragment.bidAskBoard2.getRootView().findViewById(R.id.ask_price9_textview);
        TextView askPrice10 = (TextView) fragment.bidAskBoard2.getRootView().findViewById(R.id.ask_price10_textview);
        // Looked up from the root of the expand layout, so it must be non-null; the method is
        // reached only through the listener that setupBidAskBoard sets once that layout is cached.
        TextView expandTextView = (TextView) fragment.bidAskExpandLayout2.getRootView().findViewById(R.id.bid_ask_expand_layout_textview);
        // Collapse: hides levels 6 to 10 on both sides, shrinks the board to 6 rows, gives the
        // expand area weight 10 and shows the expand label.
        if (bidPrice6.getVisibility() == View.VISIBLE) {
            bidPrice6.setVisibility(View.GONE);
            bidPrice7.setVisibility(View.GONE);
            bidPrice8.setVisibility(View.GONE);
            bidPrice9.setVisibility(View.GONE);
            bidPrice10.setVisibility(View.GONE);
            askPrice6.setVisibility(View.GONE);
            askPrice7.setVisibility(View.GONE);
            askPrice8.setVisibility(View.GONE);
            askPrice9.setVisibility(View.GONE);
            askPrice10.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = fragment.bidAskBoard2.getLayoutParams();
            layoutParams.height = listItemHeight * 6;
            fragment.bidAskBoard2.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 10.0F);
            fragment.bidAskExpandLayout2.setLayoutParams(params);
            expandTextView.setText(fragment.getActivity().getString(R.string.bid_ask_boader_expand));
        } else {
            // Expand: shows levels 6 to 10, grows the board to 11 rows, gives the expand area
            // weight 20 and shows the resume label.
            bidPrice6.setVisibility(View.VISIBLE);
            bidPrice7.setVisibility(View.VISIBLE);
            bidPrice8.setVisibility(View.VISIBLE);
            bidPrice9.setVisibility(View.VISIBLE);
            bidPrice10.setVisibility(View.VISIBLE);
            askPrice6.setVisibility(View.VISIBLE);
            askPrice7.setVisibility(View.VISIBLE);
            askPrice8.setVisibility(View.VISIBLE);
            askPrice9.setVisibility(View.VISIBLE);
            askPrice10.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = fragment.bidAskBoard2.getLayoutParams();
            layoutParams.height = listItemHeight * 11;
            fragment.bidAskBoard2.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 20.0F);
            fragment.bidAskExpandLayout2.setLayoutParams(params);
            expandTextView.setText(fragment.getActivity().getString(R.string.bid_ask_boader_resume));
        }
    }

    /**
     * Runs when the screen becomes visible. It makes this activity the session UI context,
     * schedules a default product load, fixes the real-time flag of an empty quote, points both
     * price callbacks here and re-requests prices when none are available for the shown exchange.
     */
    @Override
    public void onVisible() {
        SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());

        // The runnable re-reads the quote code after 800 ms, so a default is loaded only if no
        // product is shown by then. Each of the two checks re-reads the code, but updateQuote does
        // not set it, so both checks can send a request.
        ExtendedApplication.getHandler().postDelayed(800L, new Runnable() {
            @Override
            public void run() {
                // For one specific package name the default product is SHA 601988, and the search
                // field gets focus.
                if(ExtendedApplication.getAppContext().getPackageName().equals("com.example.quoteapp.alpha")){
                    String productCode=getQuote().getCode();
                    if(productCode==null||productCode.equals("")){
                        getSearchEditText().requestFocus();
                        updateQuote("SHA", "601988");
                    }
                }
                // Configured defaults apply when both the default product code and the default
                // exchange code are set.
                if(ExtendedApplication.defaultProductCode!=null
                        &&ExtendedApplication.defaultExchangeCode!=null){
                    String productCode=getQuote().getCode();
                    if(productCode==null||productCode.equals("")){
                        getSearchEditText().requestFocus();
                        updateQuote(ExtendedApplication.defaultExchangeCode, ExtendedApplication.defaultProductCode);
                    }


                }

            }
        });

        if(getQuote().getCode().equals("")) {
            // For an empty quote, real-time means the quote's market is listed as either a
            // real-time or a delayed exchange; the layout is then rebuilt for that flag.
            getQuote().isRealTime = SessionManager.getInstance().isRealTimeExchange(getQuote().market) || SessionManager.getInstance().isDelayedExchange(getQuote().market);
            updateLayoutForStockType();
        }
        PriceStreamingManager.getInstance().setCallback(this);
        PriceApiLoader.getInstance().setCallback(this);

        String productCode = getQuote().getCode();
        String willAppearMessage = "QuoteFragment : willAppear : " + productCode;
        // For a shown product, the quote's own exchange is preferred and the code-inferred one is
        // used only when the quote has none. If that exchange has no price yet, refreshMarketInfo
        // requests it again.
        if (productCode != null && !productCode.equals("")) {
            String inferedExchangeCode = AppRefresher.getOrderTypeRegistry().getExchangeCodeFor(productCode);
            String exchangeCode = null;
            if(getQuote().getExchangeCode() != null && !getQuote().getExchangeCode().equals("")) {
                exchangeCode = getQuote().getExchangeCode();
            }else{
                exchangeCode = inferedExchangeCode;
            }
            if (!SessionManager.getInstance().isPriceAvailable(exchangeCode)) {
                refreshMarketInfo();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Its view is gone (the screen closed, as at logout): the feed stops calling it.
        PriceStreamingManager.getInstance().setCallback(null);
        PriceApiLoader.getInstance().setCallback(null);
        if (quoteReceiver != null) {
            AppUtils.getGlobalContext().unregisterReceiver(quoteReceiver);
            quoteReceiver = null;
        }
    }

    /**
     * Clears the UI context, both callbacks and all feed subscriptions, so no updates reach the
     * screen while it is hidden. onVisible restores the callbacks, but subscriptions come back
     * only through a later request such as refreshMarketInfo.
     */
    @Override
    public void onHidden() {
        super.onHidden();
        SessionManager.getInstance().setUIContext(null);
        PriceStreamingManager.getInstance().setCallback(null);
        PriceApiLoader.getInstance().setCallback(null);
        ApiClient.getInstance().resetSubscriptions();
    }

    /**
     * Applies one price update map. Gates drop the map when the price is missing, the product is
     * neither subscribed nor cached, or a product change is not allowed. A changed product gets a
     * fresh Quote. Then every field and depth level is copied into the current quote before the
     * board, the views and the order panel are refreshed. Any exception prints and ends the
     * update, possibly after part of it has been applied.
     */
    @Override
    public void onResults(HashMap<Integer, String> map) {
        try {
            PriceStreamingManager.getInstance();
            String close = map.get(PriceStreamingManager.TAG_NOMINAL);
            String exchange = map.get(PriceStreamingManager.TAG_EXCHANGE_CODE);
            String code = map.get(PriceStreamingManager.TAG_PRODUCT_CODE);
            // The lot size goes into the shared OrderInfo before any gate, so an update dropped
            // below still changes it.
            String lotSize = map.get(PriceStreamingManager.TAG_LOT_SIZE);
            OrderInfo.getInstance().setLot_size(lotSize);

            getClass().toString();
            String resultMessage = "----AYQuoteFragment3 : " + getClass().toString() + " " + exchange + " " + code + " " + close;

            // Exchanges without the tag filter need a nominal price, and one specific package also
            // shows a not-found alert when it is missing. Filtered exchanges need a close price
            // instead.
            if (!SessionManager.getInstance().getUserSetting().PriceQuoteTagFilteredForExchange(exchange)){
                if(close == null){
                    if(ExtendedApplication.getAppContext().getPackageName().equals("com.example.quoteapp.alpha")) {
                        hk.com.lanberel.util.AppUtils.getInstance().showAlertResId(getActivity(), R.string.alert_stock_not_found);
                    }
                    return;
                }
            }else if(map.get(PriceStreamingManager.TAG_CLOSE) == null){
                return;
            }

            String firstCheckMessage = "QuoteFragment before FDURLFormat 0 " + exchange + " " + code;
            String command = map.get(PriceStreamingManager.TAG_COMMAND);
            // Without both an exchange and a code the update cannot be matched to a product and is
            // dropped.
            if (exchange == null||code == null)
                return;

            // For an update about another product, the chart area is set up first: hidden when the
            // market-data setting is on for the exchange, otherwise shown as a container or as an
            // image depending on chartDisabled. Errors here are swallowed so a layout problem does
            // not stop the price update.
            try {
                if (!exchange.equals(getQuote().getExchangeCode())
                        || !code.equals(getQuote().getCode())) {
                    if (SessionManager.getInstance().getUserSetting() != null
                            && SessionManager.getInstance().getUserSetting().LanberelReutersMarketDataEnabledForExchange(exchange)) {
                        getChartView().setVisibility(View.GONE);
                        getChartViewLayout().setVisibility(View.GONE);
                        getActionImageview().setVisibility(View.GONE);
                        updateViewSizes();
                    }else {
                        if(ExtendedApplication.chartDisabled){
                            getChartView().setVisibility(View.GONE);
                            getChartViewLayout().setVisibility(View.VISIBLE);
                            getChartContainer().setVisibility(View.VISIBLE);
                        }else{
                            getChartView().setVisibility(View.VISIBLE);
                            getChartViewLayout().setVisibility(View.VISIBLE);
                            getActionImageview().setVisibility(View.VISIBLE);
                            updateViewSizes();
                        }
                    }
                }
            }catch (Throwable e){
            }

                // The key joins exchange and code with a colon; HKEX and 700 give "HKEX:700".
                // Unless the command is QUOTE_LOCAL_NON_BLOCK or QUOTE_LOCAL, the update is
                // dropped when the key is neither subscribed in the streaming manager nor cached
                // in the API loader, so late pushes for an earlier product do not overwrite the
                // screen.
                String exchangeCodeAndCodeKey = String.format("%s:%s", exchange, code);
                String keyCheckMessage = "QuoteFragment before FDURLFormat 0 " + exchange + " " + code;
                if( !command.equals("QUOTE_LOCAL_NON_BLOCK") &&!command.equals("QUOTE_LOCAL")&& (!(PriceStreamingManager.getInstance().isSubscribedTo(exchangeCodeAndCodeKey) ||  (PriceApiLoader.getInstance().isCacheReady(exchangeCodeAndCodeKey) )))){
                    String lastCodeMessage = "isLastCodeString 2 isRealTime " + command;
                    return;
                }

                // An update for a different product is accepted only while the streaming manager
                // reports the quote screen ready.
                if(!exchange.equals(getQuote().getExchangeCode())||!code.equals(getQuote().getCode())) {
                    if(!PriceStreamingManager.getInstance().isQuoteScreenReady()){
                        return;
                    }
                }

                String secondCheckMessage = "QuoteFragment before FDURLFormat 1 " + exchange + " " + code + " " + getQuote().getCode();
                // A fresh Quote is built when the product code differs or the current quote came
                // from a QUOTE_LOCAL_NON_BLOCK command. Only the code is compared here, not the
                // exchange.
                boolean sameproduct = code.equals(getQuote().getCode());
                if (!sameproduct|| (getQuote()!=null && getQuote().command.equals("QUOTE_LOCAL_NON_BLOCK"))) {
                    String newProductMessage = "QuoteFragment before FDURLFormat " + exchange + " " + code;
                    try {
                        // Built as a copy of the current quote. It becomes the current quote
                        // through QuoteWrapper and setQuote2 further down, so the field copy after
                        // this block writes into it.
                        Quote localQuote = new Quote(getQuote());
                        localQuote.command = command;
                        if (!command.equals("QUOTE_LOCAL_NON_BLOCK")) {
                            // Real-time unless the command is QUOTE_DLY or QUOTE_LOCAL. A
                            // QUOTE_LOCAL_NON_BLOCK update keeps the flag copied from the old
                            // quote and skips the entitlement step.
                            localQuote.isRealTime = command.equals("QUOTE_DLY") || command.equals("QUOTE_LOCAL") ? false : true;

                            String exchangeEntitlementMessage = "AYQuoteFragment3-1 " + SessionManager.getInstance().getUserSetting().LanberelReutersExchangeEntitlement;
                            String exchangeMessage = "AYQuoteFragment3-1 " + exchange;

                            String marketDepth = SessionManager.getInstance().getUserSetting().LanberelReutersMarketDepthForExchange(exchange);
                            String entitlement = SessionManager.getInstance().getUserSetting().LanberelReutersEntitlementForExchange(exchange);
                            String marketDepthMessage = "AYQuoteFragment3-1 " + marketDepth;
                            String entitlementMessage = "AYQuoteFragment3-1 " + entitlement;

                            // When both per-exchange depth and entitlement settings exist, they
                            // override the command: depth "1" means not real-time, and entitlement
                            // R or S means real-time entitlement. The fundamentals below are
                            // copied only when their tags are present; otherwise the values copied
                            // from the old quote stay.
                            if (marketDepth != null && entitlement != null) {
                                localQuote.isRealTime = ! marketDepth.equals("1");
                                localQuote.isRealTimeEntitlement = entitlement.equals("R") || entitlement.equals("S");
                                String realTimeCodeMessage = "AYQuoteFragment3-isRealTime" + localQuote.getCode();
                                String realTimeExchangeMessage = "AYQuoteFragment3-isRealTime" + localQuote.getExchangeCode();
                                String realTimeMessage = "AYQuoteFragment3-isRealTime" + localQuote.isRealTime;
                                String realTimeEntitlementMessage = "AYQuoteFragment3-isRealTimeEntitlement" + localQuote.isRealTimeEntitlement;
                                String y = map.get(PriceStreamingManager.TAG_YIELD);
                                if (y != null)
                                    localQuote.yield = NumberFormatter.parseDouble(y);
                                y = map.get(PriceStreamingManager.TAG_PE);
                                if (y != null)
                                    localQuote.p_e = NumberFormatter.parseDouble(y);
                                y = map.get(PriceStreamingManager.TAG_MARKET_CAP);
                                if (y != null)
                                    localQuote.setMarketCapDoubleString(y);

                                y = map.get(PriceStreamingManager.TAG_WEEK52_HIGH);
                                if (y != null)
                                    localQuote.week52High = NumberFormatter.parseDouble(y);
                                y = map.get(PriceStreamingManager.TAG_WEEK52_LOW);
                                if (y != null)
                                    localQuote.week52Low = NumberFormatter.parseDouble(y);

                                y = map.get(PriceStreamingManager.TAG_WEEK52_HIGH);
                                if (y != null)
                                    localQuote.week52HighDate = y;
                                y = map.get(PriceStreamingManager.TAG_WEEK52_LOW);
                                if (y != null)
                                    localQuote.week52LowDate = y;

                            }
                        }

                        // Marks the quote as local only for the QUOTE_LOCAL command.
                        localQuote.isQuoteLocal = command.equals("QUOTE_LOCAL") ;

                        // For one specific package name, SHA and SZA quotes are forced to not
                        // real-time after all the rules above.
                        boolean forcedDelayedForUS = QuoteFragment.this.getActivity().getPackageName().equals("com.example.quoteapp.alpha");
                        if(forcedDelayedForUS){
                            if(exchange.equals("SHA") || exchange.equals("SZA") ){
                                localQuote.isRealTime = false;
                            }
                        }
                        String snapshotMessage = "LicenseTypeRealtimeSnapshot 2 isRealTime " + command;

                        localQuote.setName(map.get(PriceStreamingManager.TAG_NAME));
                        localQuote.setCode(code);
                        localQuote.setExchangeCode(exchange);

                        // Starts as type 2; the HKEX lookup below can change it to 3 or 4.
                        localQuote.type = 2;
                        localQuote.market = AppRefresher.getOrderTypeRegistry().getMarketFor(localQuote.getStock().getCode());

                        localQuote.isSHHK = false;
                        localQuote.isSZHK = false;

                        // isAShare is set when an HKEX counterpart exists for the code, and
                        // isHShare when an SHA counterpart exists.
                        String sh_code = AHMapping.getInstance().shaProductCode(localQuote.getStock().getCode());
                        String hk_code = AHMapping.getInstance().hkexProductCode(localQuote.getStock().getCode());
                        boolean isAShare = hk_code != null?true:false;
                        boolean isHShare = sh_code != null?true:false;
                        localQuote.setAShare(isAShare);
                        localQuote.setHShare(isHShare);
                        // When suspension checks are on, this fragment becomes the third callback
                        // and the answer comes back to onResponse2 as a product_info_enq_response.
                        if (SessionManager.getInstance().getUserSetting().QuoteCheckProductSuspend()) {
                            SessionManager.getInstance().setThirdCallback(this);
                            ApiClient.getInstance().checkProductSuspended(exchange, code);
                        }


                        String ahMessage = "currnetQuoteAH : " + isAShare + " " + isHShare + " " + localQuote.getStock().getExchangeCode() + " " + localQuote.getStock().getCode();

                        // The shared wrapper and the fragment get the new quote before the URL is
                        // built and before any HKEX response can arrive.
                        QuoteWrapper.getInstance().setQuote(localQuote);
                        setQuote2(localQuote);
                        // The configured format takes the product code, the web service auth code
                        // and the web service language, in that order.
                        String FDURLFormat = String.format(SessionManager.getInstance().getUserSetting().FDURLFormatCfg(), localQuote.getCode(), QuoteWrapper.getInstance().getLanberelWebServiceAuthCode(), PpsDataBuilder.getInstance().getLanberelWebServiceLanguage());
                        String fdUrlMessage = "------------> FDURLFormat " + FDURLFormat;

                        // For HKEX only, an asynchronous GET fetches extra fields. The callback
                        // runs on an OkHttp worker thread and writes into whatever getQuote
                        // returns when the response arrives, which may already be a later product.
                        if (exchange.equals("HKEX")) {

                            HttpClient.getInstance().get(FDURLFormat, new okhttp3.Callback() {
                                @Override
                                public void onFailure(okhttp3.Call call, IOException e) {

                                }

                                @Override
                                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                                    // On a non-success status the body is closed and an
                                    // IOException is thrown out of the callback; the quote is left
                                    // as it was.
                                    if (!response.isSuccessful()) {
                                        response.close();
                                        throw new IOException("Unexpected code " + response);
                                    }

                                    try {
                                        Quote cq = getQuote();

                                        JSONObject json = new JSONObject(new String(response.body().bytes(), "UTF-8"));
                                        // pt, sh and sz are read with getString, which throws
                                        // JSONException when a key is missing; the catch below
                                        // then leaves any fields already set. sh and sz count as
                                        // true only for exactly "Y".
                                        String pt = json.getString("pt");

                                        cq.isSHHK = "Y".equals(json.getString("sh"));
                                        cq.isSZHK = "Y".equals(json.getString("sz"));

                                        // Product type mapping: S and E give 2, W gives 3, C gives
                                        // 4, and any other value leaves the type as it is.
                                        if (pt.equals("S")) {
                                            cq.type = 2;
                                        } else if (pt.equals("E")) {
                                            cq.type = 2;
                                        } else if (pt.equals("W")) {
                                            cq.type = 3;
                                        } else if (pt.equals("C")) {
                                            cq.type = 4;
                                        }
                                        // Optional numbers are read through the NumberFormatter
                                        // helpers, then calculate recomputes the derived values
                                        // from them.
                                        cq.p_e = NumberFormatter.getJsonDouble(json, "pe");
                                        cq.yield = NumberFormatter.getJsonDouble(json, "y");
                                        cq.setMarketCap(NumberFormatter.getJsonValue(json, "mc"));

                                        cq.month1Low = NumberFormatter.getJsonDouble(json, "ml");
                                        cq.month1High = NumberFormatter.getJsonDouble(json, "mh");
                                        cq.week52Low = NumberFormatter.getJsonDouble(json, "yl");
                                        cq.week52High = NumberFormatter.getJsonDouble(json, "yh");
                                        cq.callPrice = NumberFormatter.getJsonDouble(json, "cp");
                                        cq.e_price = NumberFormatter.getJsonDouble(json, "sp");
                                        cq.i_v = NumberFormatter.getJsonDouble(json, "iv");
                                        cq.daysToExp = NumberFormatter.getJsonInt(json, "dte");

                                        cq.isc = NumberFormatter.getJsonFlag(json, "isc");
                                        cq.egRatio = NumberFormatter.getJsonDouble(json, "eg");
                                        cq.calculate();

                                        getClass().toString();
                                        String beforeLayoutMessage = getClass().toString() + " onStockDidChange ";
                                        // The layout update is posted through the app handler
                                        // rather than run on the HTTP worker thread.
                                        ExtendedApplication.getHandler().postDelayed(0L, new Runnable() {
                                            @Override
                                            public void run() {
                                                updateLayoutForStockType();
                                            }
                                        });


                                        getClass().toString();
                                        String afterLayoutMessage = getClass().toString() + " onStockDidChange ";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // After a product switch the chart is rebuilt: with charts disabled the
                    // container gets a new chart fragment, otherwise the chart image is reloaded.
                    // The layout for the stock type is redone in both cases.
                    if(ExtendedApplication.chartDisabled){
                        getChartView().setVisibility(View.GONE);
                        getChartViewLayout().setVisibility(View.VISIBLE);
                        getChartContainer().setVisibility(View.VISIBLE);
                        onChartContainerLayoutChanged();
                    }else{
                        onChartLayoutChanged();
                    }
                    updateLayoutForStockType();
                }

            // From here the update applies to the current quote, which is the fresh one if the
            // product just changed.
            Quote cq = getQuote();
            if (ExtendedApplication.useFeedNames) {
                String value= PriceStreamingManager.getInstance().getTagValue(map, PriceFeedManager.changeTag);
                // When the app language is not 1, the local-name tag is used, falling back to
                // TAG_NAME when that tag is absent.
                if(AppLanguage.getInstance().getCurrentAppLangauge() != 1){
                    value=PriceStreamingManager.getInstance().getTagValue(map, PriceFeedManager.localNameTag);
                    if(value==null){
                        value=map.get(PriceStreamingManager.TAG_NAME);
                    }
                }
                cq.setName(value);
            } else {
                cq.setName(map.get(PriceStreamingManager.TAG_NAME));
            }
            cq.setCode(code);
            cq.market = AppRefresher.getOrderTypeRegistry().getMarketFor(cq.getStock().getCode());

            // Status is replaced only by a non-empty value, so an update without a status keeps
            // the earlier one, such as a suspended mark set by onResponse2.
            String status = map.get(PriceStreamingManager.TAG_STATUS);
            if (status != null && !status.equals(""))
                cq.setStatus(status);

            cq.nominal = NumberFormatter.parseDouble(map.get(PriceStreamingManager.TAG_NOMINAL));
            cq.open = NumberFormatter.parseDouble(map.get(PriceStreamingManager.TAG_OPEN));
            cq.high = NumberFormatter.parseDouble(map.get(PriceStreamingManager.TAG_HIGH));
            cq.low = NumberFormatter.parseDouble(map.get(PriceStreamingManager.TAG_LOW));
            cq.setVolume(map.get(PriceStreamingManager.TAG_VOLUME));
            String dateTime = map.get(PriceStreamingManager.TAG_TIME);
            // Values longer than 9 characters are taken as a full date and time. Shorter ones are
            // treated as a time and prefixed with today's date as yyyy-MM-dd, so "10:15:30"
            // becomes that date, a space, then "10:15:30". Without a time tag the date tag is used
            // as it is, even when null.
            if (dateTime != null) {
                if (dateTime.length() > 9) {
                    cq.date = dateTime;
                } else {
                    long timestamp = new Date().getTime();
                    cq.date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(timestamp) + " " + dateTime;
                }
            } else {
                dateTime = map.get(PriceStreamingManager.TAG_DATE);
                cq.date = dateTime;
            }
            cq.setTurnover(map.get(PriceStreamingManager.TAG_TURNOVER));

            // All 11 levels on both sides are reset before filling, so levels missing from this
            // update show empty rather than stale values. The arrays must have at least 11
            // entries.
            for (int i = 0; i < 11; i++) {
                cq.askBrokers[i] = 0;
                cq.bidBrokers[i] = 0;
                cq.askPrices[i] = 0.0d;
                cq.bidPrices[i] = 0.0d;
                cq.askVolumes[i] = "";
                cq.bidVolumes[i] = "";
            }

            // Fetched and shown here so that setupBidAskBoard, further down, can attach the
            // expand/collapse listener.
            bidAskExpandLayout2 = getBidaskexpandlayout();
            bidAskExpandLayout2.setVisibility(View.VISIBLE);

            // Index 0 holds the best ask and bid from the top-level tags; indices 1 to 10 hold the
            // queue levels parsed below.
            cq.askPrices[0] = NumberFormatter.parseDouble(map.get(PriceStreamingManager.TAG_ASK_PRICE));
            cq.askVolumes[0] = map.get(PriceStreamingManager.TAG_ASK_VOLUME);
            cq.bidPrices[0] = NumberFormatter.parseDouble(map.get(PriceStreamingManager.TAG_BID_PRICE));
            cq.bidVolumes[0] = map.get(PriceStreamingManager.TAG_BID_VOLUME);

            cq.close = NumberFormatter.parseDouble(map.get(PriceStreamingManager.TAG_CLOSE));
            cq.setCCY(map.get(PriceStreamingManager.TAG_CURRENCY));
            cq.lot = NumberFormatter.parseInt(map.get(PriceStreamingManager.TAG_LOT_SIZE));

            // Same rule as for a fresh quote: QUOTE_DLY and QUOTE_LOCAL mean delayed, and
            // QUOTE_LOCAL_NON_BLOCK keeps the existing flag.
            if (!command.equals("QUOTE_LOCAL_NON_BLOCK"))
                cq.isRealTime = command.equals("QUOTE_DLY")|| command.equals("QUOTE_LOCAL") ? false : true;
            cq.isQuoteLocal = (command.equals("QUOTE_LOCAL")) ;

            // Same forced-delayed rule for SHA and SZA under the one package name, applied again
            // to the current quote.
            boolean forcedDelayedForUS = QuoteFragment.this.getActivity().getPackageName().equals("com.example.quoteapp.alpha");
            if(forcedDelayedForUS){
                if(exchange.equals("SHA") || exchange.equals("SZA") ){
                    cq.isRealTime = false;
                }
            }
            String snapshotMessage = "LicenseTypeRealtimeSnapshot 1 isRealTime " + command;

            // The spread below the best bid and above the best ask comes from the feed name when
            // feed names are in use, and from the exchange otherwise. The feed branch catches any
            // failure so that a missing feed tag does not end the update.
            String feed = PriceStreamingManager.getInstance().getTagValue(map, PriceFeedManager.feedTag);
                if(ExtendedApplication.useFeedNames) {
                try {
                    cq.spreadDown = AppRefresher.getOrderTypeRegistry().getSpreadForFeed(feed,cq.bidPrices[0]);
                    cq.spreadUp = AppRefresher.getOrderTypeRegistry().getSpreadForFeed(feed, cq.askPrices[0]);
                    if (! SessionManager.getInstance().isRealTimeExchange(exchange)) {
                        // get p/e and yield
                        String lotSizeValue=PriceStreamingManager.getInstance().getTagValue(map, PriceFeedManager.lotSizeTag);
                        String changePercent=PriceStreamingManager.getInstance().getTagValue(map, PriceFeedManager.changePercentTag);
                        cq.p_e=(Double.parseDouble(close)/Double.parseDouble(lotSizeValue));
                        cq.yield = ((Double.parseDouble(changePercent)/Double.parseDouble(close))*100);
                        String peYieldMessage = "here 3" + cq.p_e + ", " + cq.yield;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                }else{
                    cq.spreadDown = AppRefresher.getOrderTypeRegistry().getSpreadForExchange(exchange,cq.bidPrices[0]);
                    cq.spreadUp = AppRefresher.getOrderTypeRegistry().getSpreadForExchange(exchange,cq.askPrices[0]);
                }

            //handle broker
                String transTime = map.get(PriceStreamingManager.TAG_TRANS_TIMES);
                String bidBrokerIds = map.get(PriceStreamingManager.TAG_BID_BROKER_IDS);
                String askBrokerIds = map.get(PriceStreamingManager.TAG_ASK_BROKER_IDS);

                if (transTime != null) {
                    // Trade times are split on "@", so "a@b@c" gives three entries. They replace
                    // the previous list.
                    String[] values = transTime.split("@");
                    if (values != null) {
                        cq.transTimes.clear();
                        for (String s : values) {
                            cq.transTimes.add(s);
                        }
                    }
                }

                if (bidBrokerIds != null) {
                    // Broker ids are split on ",,,,,@", then any remaining ",,,,," and "@" are
                    // removed from each piece: "1,2,,,,,@3,4,,,,," gives "1,2" and "3,4". The list
                    // replaces the previous one.
                    String[] values = bidBrokerIds.split(",,,,,@");
                    if (values != null) {
                        cq.bidBrokerIDs.clear();
                        for (String s : values) {
                            int removePartEnd = s.indexOf(",,,,,");
                            if (removePartEnd != -1) {
                                s = s.replace(",,,,,", "");
                            }
                            s = s.replace("@", "");
                            cq.bidBrokerIDs.add(s);
                        }
                    }
                }

                if (askBrokerIds != null) {
                    // Ask broker ids are parsed the same way as the bid ones.
                    String[] values = askBrokerIds.split(",,,,,@");
                    if (values != null) {
                        cq.askBrokerIDs.clear();
                        for (String s : values) {
                            int removePartEnd = s.indexOf(",,,,,");
                            if (removePartEnd != -1) {
                                s = s.replace(",,,,,", "");
                            }
                            s = s.replace("@", "");
                            cq.askBrokerIDs.add(s);
                        }
                    }
                }

                // The bid queue is split on "@" into levels of "broker,price,volume". Levels 1 to
                // 10 are cleared, then up to 10 entries fill indices 1 to 10:
                // "12,10.5,2000@13,10.4,500" sets level 1 to broker 12, price 10.5, volume "2000"
                // and level 2 to 13, 10.4, "500".
                String bidBrokers = map.get(PriceStreamingManager.TAG_BID_QUEUE);
                if (bidBrokers != null) {
                    String[] bbs = bidBrokers.split("@");
                    if (bbs != null) {
                        for (int bi = 1; bi < 11; bi++) {
                            cq.bidBrokers[bi] = 0;
                            cq.bidPrices[bi] = 0.0;
                            cq.bidVolumes[bi] = "";
                        }

                        int min = bbs.length < 10 ? bbs.length : 10;
                        for (int bi = 0; bi < min; bi++) {

                            String values[] = bbs[bi].split(",");
                            // Entries with fewer than three fields are skipped and keep the
                            // cleared values. Because split drops trailing empty strings,
                            // "5,10.5," yields only two fields and is skipped, while "5,,100"
                            // yields three.
                            if (values.length >= 3) {
                                cq.bidBrokers[bi + 1] = NumberFormatter.parseInt(values[0]);
                                // When the first level has an empty price, it takes the top-level
                                // best bid price instead.
                                if (bi == 0 && values[1].equals("")) {
                                    cq.bidPrices[bi + 1] = NumberFormatter.parseDouble(map.get(PriceStreamingManager.TAG_BID_PRICE));
                                } else {
                                    cq.bidPrices[bi + 1] = NumberFormatter.parseDouble(values[1]);
                                }
                                cq.bidVolumes[bi + 1] = values[2];
                            }
                        }
                    }
                }

                // The ask queue is parsed like the bid queue, with the top-level best ask filling
                // an empty first price.
                String askBrokers = map.get(PriceStreamingManager.TAG_ASK_QUEUE);
                if (askBrokers != null) {
                    String[] bbs = askBrokers.split("@");
                    if (bbs != null) {
                        for (int bi = 1; bi < 11; bi++) {
                            cq.askBrokers[bi] = 0;
                            cq.askPrices[bi] = 0.0;
                            cq.askVolumes[bi] = "";
                        }

                        int min = bbs.length < 10 ? bbs.length : 10;
                        for (int bi = 0; bi < min; bi++) {

                            String values[] = bbs[bi].split(",");
                            if (values.length >= 3) {
                                cq.askBrokers[bi + 1] = NumberFormatter.parseInt(values[0]);
                                if (bi == 0 && values[1].equals("")) {
                                    cq.askPrices[bi + 1] = NumberFormatter.parseDouble(map.get(PriceStreamingManager.TAG_ASK_PRICE));
                                } else {
                                    cq.askPrices[bi + 1] = NumberFormatter.parseDouble(values[1]);
                                }
                                cq.askVolumes[bi + 1] = values[2];
                            }
                        }
                    }
                }
                // If level 1 is still empty, because there was no queue or its first entry was
                // skipped, it takes the best price and volume from index 0 so the board shows at
                // least the top level.
                if(cq.askPrices[1]==0)
                    cq.askPrices[1] = cq.askPrices[0];
                if(cq.askVolumes[1].equals(""))
                    cq.askVolumes[1] = cq.askVolumes[0];

                if(cq.bidPrices[1]==0)
                    cq.bidPrices[1] = cq.bidPrices[0];
                if(cq.bidVolumes[1].equals(""))
                    cq.bidVolumes[1] = cq.bidVolumes[0];

            //end handle broker

            cq.calculate();

            // calculate runs before reloadData so the redrawn views show the recomputed values;
            // the board listeners are refreshed just before the redraw.
            setupBidAskBoard();
            getClass().toString();
            String beforeReloadMessage = getClass().toString() + " Before reload data ";
            reloadData();
            getClass().toString();
            String afterReloadMessage = getClass().toString() + " After reload data ";


            String qtyBeforeMessage = "updateqty updatePriceIfEmptyStatic : " + OrderEntryFragment.getSharedInstance().getOrderInputModel().qty + "<<>>" + OrderEntryFragment.getSharedInstance().getOrderInputModel().price;
            String currentPrice = map.get(PriceStreamingManager.TAG_NOMINAL);
            // The nominal price fills the order panel only if its price is empty, so a price the
            // user typed stays; the panel is then refreshed from the quote.
            OrderEntryFragment.setPriceIfEmptyStatic(currentPrice);
            OrderEntryFragment.updateFromQuote(exchange, cq,null,false,false);
            String qtyAfterMessage = "updateqty : " + OrderEntryFragment.getSharedInstance().getOrderInputModel().qty + "<<>>" + OrderEntryFragment.getSharedInstance().getOrderInputModel().price;

        } catch (Exception e) {
            QuoteFragment.class.toString();
            String exceptionMessage = QuoteFragment.class.toString() + " Exception_here , full update cannot be done " + e.getMessage();
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The list item height is set before super.onViewCreated so the parent's layout uses it:
        // 56 with zoom support, and 28 without it or when there are no user settings.
        if( SessionManager.getInstance().getUserSetting() != null ){
            if( SessionManager.getInstance().getUserSetting().SecQuoteZoomSupported() ){
                setListItemHeight(56);
                setIsZoom(true);
            }else{
                setListItemHeight(28);
                setIsZoom(false);
            }
        }else{
            setListItemHeight(28);
            setIsZoom(false);
        }
        super.onViewCreated(view, savedInstanceState);
        try {
            // The zoom button is hidden when zoom is unsupported; any failure here, such as
            // missing user settings, is ignored.
            if ( null != view.findViewById(R.id.actionZoom_imageview) ) {
                if( !SessionManager.getInstance().getUserSetting().SecQuoteZoomSupported() ) {
                    view.findViewById(R.id.actionZoom_imageview).setVisibility(View.GONE);
                }
            }
        }catch (Throwable t){

        }
        new StringBuilder("setNameValueWithProperty onViewCreated 1 : ")
            .append(AppSettings.getInstance().getquoteTitlefontSize())
            .append(" ")
            .append(AppSettings.getInstance().getquoteValuefontSize())
            .toString();

        // Tapping the chart opens the full chart for the trimmed product code, for exchanges that
        // support charts and when a code is shown.
        getChartView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(!SessionManager.getInstance().getUserSetting().shouldChartSupported(getQuote().getStock().getExchangeCode())) {
                        return;
                    }
                    String productCode  = getQuote().getCode();
                    String chartClickMessage = "Chart on click : " + getQuote().getCode();
                    if(productCode != null && productCode.length() > 0) {
                        hk.com.lanberel.util.AppUtils.getInstance().openChartForCode(productCode.trim());
                    }
                }catch(Throwable t){
                    t.printStackTrace();
                }
            }
        });

        // With auto-complete search, releasing a touch on the search field opens the exchange
        // selection dialog. Returning true consumes every touch event, and focus is requested then
        // cleared, so the field itself does not keep focus for typing.
        if (AppSettings.getInstance().getAutoCompleteSearch()) {
            getSearchEditText().setOnTouchListener(new View.OnTouchListener(){

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        view.requestFocus();
                        view.clearFocus();
                        showTargetDialog();
                    }
                    return true;
                }
            });
        }

        //  Register Broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("AYQuoteReload");
        filter.addAction("AYQuoteOrderAction");
        BroadcastReceiver Receiver = new QuoteFragment.QuoteBroadcastReceiver();
        quoteReceiver = Receiver;
        // On Android 13 and later the receiver is registered as not exported; before that it
        // requires the app's signature permission of the sender. Either way only broadcasts from
        // within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppUtils.getGlobalContext().registerReceiver(Receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppUtils.getGlobalContext().registerReceiver(Receiver, filter,
                    AppUtils.getGlobalContext().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // The lot fields are shown only when lot calculation is enabled.
        if (SessionManager.getInstance().getUserSetting().LotCalcuationEnabled()) {
            getLotEditText().setVisibility(View.VISIBLE);
            getLotTextView().setVisibility(View.VISIBLE);
        }else {
            getLotEditText().setVisibility(View.GONE);
            getLotTextView().setVisibility(View.GONE);
        }

        // For one specific package name the buy, sell, add and action buttons are hidden.
        if(this.getActivity().getPackageName().equals("com.example.quoteapp.alpha")){
            view.findViewById(R.id.buy_imageview).setVisibility(View.GONE);
            view.findViewById(R.id.sell_imageview).setVisibility(View.GONE);
            view.findViewById(R.id.add_imageview).setVisibility(View.GONE);
            view.findViewById(R.id.action_imageview).setVisibility(View.GONE);
        }
    }

    /**
     * Requests the shown product again. The code is trimmed and, for HKEX, SHA or SZA, normalized;
     * the quote's own exchange is used when non-empty, otherwise the one inferred from the code.
     * Any exception, such as a null code, is printed and no request is sent.
     */
    @Override
    public void refreshMarketInfo(){
        try {
            String productCode = getQuote().getCode().trim();
            if(getQuote().getExchangeCode() != null && ( getQuote().getExchangeCode().equals("HKEX") ||getQuote().getExchangeCode().equals("SHA") || getQuote().getExchangeCode().equals("SZA"))) {
                productCode  = AppRefresher.getOrderTypeRegistry().normalizeCode(productCode);
            }

            String exchangeCode = AppRefresher.getOrderTypeRegistry().getExchangeCodeFor(productCode);
            if(getQuote().getExchangeCode() != null && !getQuote().getExchangeCode().equals("")) {
                updateQuote(getQuote().getExchangeCode(), productCode);
            }else{
                updateQuote(exchangeCode, productCode);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens a new exchange selection dialog each time, with an empty argument, and sets this
     * fragment as its callback.
     */
    void showTargetDialog() {
        targetDialog = ExchangeSelectDialog.newInstance("");
        targetDialog.show(getFragmentManager(), "target");
        targetDialog.setCallback(this);

    }

    public void setCustomLayoutInflater(LayoutInflater inflater) {
    }

    /**
     * Searches for the typed code: it is trimmed and normalized, and its exchange is always
     * inferred from the code alone before the request goes out.
     */
    @Override
    protected void onSearch() {
        try {
            String productCode = getSearchEditText().getText().toString().trim();
            String searchMessage = "didSearchShouldStart_product_code : " + productCode;
            productCode  = AppRefresher.getOrderTypeRegistry().normalizeCode(productCode);
            String exchangeCode = AppRefresher.getOrderTypeRegistry().getExchangeCodeFor(productCode);
            updateQuote(exchangeCode, productCode);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReady(){}

    /**
     * Reloads the chart image for the shown product. It does nothing without a quote and stock,
     * when charts are disabled, or when the exchange does not support charts.
     */
    @Override
    public void onChartLayoutChanged(){
        if(getQuote() == null || getQuote().getStock() == null) {
            return;
        }
        final String code = getQuote().getCode();

        if(ExtendedApplication.chartDisabled) {
            new StringBuilder("------------> ChartImageDownload skipped :").append(ExtendedApplication.chartDisabled).toString();
            return;
        }else {

            if(SessionManager.getInstance().getUserSetting().shouldChartSupported(getQuote().getStock().getExchangeCode())) {

                new StringBuilder("------------> ChartImageDownload ").append(buildChartUrl(code)).toString();

                // The URL is built inside the runnable, so the chart size is read 100 ms later.
                // The code was captured before the delay, so a product switch within that time
                // still loads the old code's chart.
                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new StringBuilder("aftergotopage 1 ")
                            .append(CenterTab.Quote)
                                .toString();
                        getChartView().loadChartUrl(buildChartUrl(code));
                        String afterPageMessage = "aftergotopage 2 " + CenterTab.Quote;
                    }
                }, 100L);

            }

        }
    }

    @Override
    public void onChartContainerLayoutChanged(){
        if(getQuote() == null || getQuote().getStock() == null) {
            return;
        }
        final String code = getQuote().getCode();
        final String exchangeCode= getQuote().getExchangeCode();
        boolean newChart = SessionManager.getInstance().getUserSetting().shouldChartSupported(getQuote().getStock().getExchangeCode());
        new StringBuilder("reloadNewChart:1111 ").append(code).append(" ").append(exchangeCode).append(" ").append(newChart).toString();
        // Both branches replace the chart fragment after 150 ms, with the quote shown by then (a
        // product switch resizes the chart before it sets its new quote). Only the
        // supported-exchange branch skips a null code.
        if(SessionManager.getInstance().getUserSetting().shouldChartSupported(getQuote().getStock().getExchangeCode())) {
            if (code != null) {
                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each run creates a new ChartFragment and replaces whatever sits in
                        // newChartView; commit schedules the replacement rather than performing it
                        // at once.
                        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                        chartFragment = ChartFragment.newInstance(false, getQuote().getCode(), getQuote().getExchangeCode());
                        ft.replace(R.id.newChartView, chartFragment);
                        ft.commit();
                    }
                }, 150L);
            }
        }else{
            AppUtils.runDelayed(new Runnable() {
                @Override
                public void run() {
                    android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                    chartFragment = ChartFragment.newInstance(false, getQuote().getCode(),getQuote().getExchangeCode());
                    ft.replace(R.id.newChartView, chartFragment);
                    ft.commit();
                }
            }, 150L);
        }
    }

    /**
     * Remembers the product, then requests its prices. With the mobile gateway feed, it subscribes
     * through ApiClient with this fragment as the third callback, and the reply comes back to
     * onResponse2; empty codes skip the subscription but still return. Otherwise it subscribes
     * through the streaming feed and replies come to onResults.
     */
    public void updateQuote(String exchange_code, String stock_code) {
        AppRefresher.getOrderTypeRegistry().rememberProduct(exchange_code,stock_code);
        if (SessionManager.getInstance().getUserSetting().MobileGatewayPricefeedEnabled()) {
            if (exchange_code != null && stock_code != null &&
                !exchange_code.equals("") && !stock_code.equals("")) {
                SessionManager.getInstance().setThirdCallback(this);
                ApiClient.getInstance().subscribeQuote(exchange_code, stock_code);
            }
            return;
        }

        String updateQuoteMessage = "----------AYQuote_updateQuote : " + exchange_code + " " + stock_code;

        final ArrayList<ApiClient.QuoteSubscription> stocks = new ArrayList<>();
        stocks.add(new ApiClient.QuoteSubscription(exchange_code, stock_code));

        // If the quote screen is not ready, the subscription is deferred once by 500 ms and not
        // checked again. The deferred run also allows the quote screen to change its product code
        // from the price feed.
        if(!PriceStreamingManager.getInstance().isQuoteScreenReady()){
            ExtendedApplication.getHandler().postDelayed(500L, new Runnable() {
                @Override
                public void run() {
                    ApiClient.getInstance().resetSubscriptions();
                    PriceStreamingManager.getInstance().setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed(true);
                    PriceStreamingManager.getInstance().setCallback(QuoteFragment.this);
                    PriceApiLoader.getInstance().setCallback(QuoteFragment.this);
                    ApiClient.getInstance().subscribeQuotes(stocks,false);
                }
            });
            return;
        }

        // Existing subscriptions are reset first, so after this call only the requested product is
        // subscribed, with both callbacks pointed here.
        ApiClient.getInstance().resetSubscriptions();
        PriceStreamingManager.getInstance().setCallback(this);
        PriceApiLoader.getInstance().setCallback(this);

        ApiClient.getInstance().subscribeQuotes(stocks,false);
    }

    /**
     * Subscribes by product_code (goToSearchResult passes the counter id) together with the
     * session's login and session ids. The exchange and stock codes are remembered and checked for
     * emptiness but not sent.
     */
    public void requestQuoteWithLogin(String exchange_code, String stock_code, String product_code) {
        AppRefresher.getOrderTypeRegistry().rememberProduct(exchange_code,stock_code);
        if (exchange_code != null && stock_code != null &&
                !exchange_code.equals("") && !stock_code.equals("")) {
            SessionManager.getInstance().setThirdCallback(this);
            ApiClient.getInstance().subscribeWithLogin(product_code,SessionManager.getInstance().get__phillip_login_id(), SessionManager.getInstance().get__phillip_session_id());
        }
    }

    /**
     * Progress and incremental update events are ignored; price data reach the screen through
     * onResults and onResponse2.
     */
    @Override
    public void onMessageProgress(PriceMessage message, int current, int total) {
        return;
    }

    @Override
    public void onUpdate(PriceMessage message, int current, int total) {
    }

    /**
     * Handles gateway XML replies. A quote enquiry reply builds and installs a new quote and
     * redraws as onResults does. A product info reply can mark the shown product suspended. A
     * plain quote enquiry reply and any other type are ignored, and a null response returns at
     * once.
     */
    @Override
    public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage response, int cycle_number) {

        if (response == null) {
            return;
        }

        if (response instanceof mg_quote_enq_response) {
            mg_quote_enq_response msg = (mg_quote_enq_response) response;
            String exchange_code = msg.exchange_code;
            String product_code = msg.product_code;
            String exchangeMessage = "mg_quote_enq_response exchange_code " + exchange_code;
            String productMessage = "mg_quote_enq_response product_code " + product_code;
            // The new quote is built from the current one and installed without checking that the
            // reply's exchange and product match the shown product.
            Quote cq = msg.newQuote(getQuote());
            setQuote2(cq);
            QuoteWrapper.instance.setQuote(cq);
            bidAskExpandLayout2 = getBidaskexpandlayout();
            bidAskExpandLayout2.setVisibility(View.VISIBLE);
            setupBidAskBoard();
            reloadData();
            OrderEntryFragment.updateFromQuote(exchange_code, cq,null,false,false);
        } else if (response instanceof product_info_enq_response) {
            product_info_enq_response msg = (product_info_enq_response) response;
            Stock cq = getQuote();
            String exchange_code = msg.exchange_code;
            String product_code = msg.product_code;
            try {
                // The suspended mark is set only when the reply matches the shown exchange and
                // code and its status is "S"; other statuses do not clear an earlier mark. Any
                // failure, such as a null field, is printed.
                if (cq.getExchangeCode().equals(exchange_code) && cq.getCode().equals(product_code)
                        && msg.status.equals("S")) {
                    cq.setStatus(msg.status);
                    updateSuspendedStatus();
                }
            }catch(Throwable t){
                t.printStackTrace();
            }
            String exchangeMessage = "product_info_enq_response exchange_code " + exchange_code;
            String productMessage = "product_info_enq_response product_code " + product_code;
        } else if (response instanceof quote_enq_response) {
            quote_enq_response msg = (quote_enq_response) response;
        }
        return;
    }


    /**
     * After the parent's handling, switches to the paired listing of the shown product: the HKEX
     * counterpart is preferred over the SHA one. After 100 ms an AYQuoteReload broadcast carries
     * the code without an exchange, so the receiver infers the exchange from the code. Failures
     * are ignored.
     */
    @Override
    public void onShareToggleClick(View v) {
        super.onShareToggleClick(v);
        try {
            //handle AH part
            String baseMessage = "ahShareToggleImageView : base " + getQuote().getStock().getCode();
            String code = null;
            String hkexCode = AHMapping.getInstance().hkexProductCode(getQuote().getStock().getCode());
            String shaCode = AHMapping.getInstance().shaProductCode(getQuote().getStock().getCode());
            if (hkexCode != null) {
                code = hkexCode;
            } else if (shaCode != null) {
                code = shaCode;
            }
            if (code != null) {
                final String finalCode = code;
                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.getGlobalContext().sendBroadcast(AppUtils.createBroadcastIntent("AYQuoteReload", "AYStockCode", finalCode));
                    }
                }, 100L);
            }
        }catch(Throwable t){

        }
    }

    /**
     * Loads a product chosen from search results. A null or blank code is ignored, and a blank
     * exchange is inferred from the code. Exchanges with a price filter after search get a
     * filtered local map and no subscription.
     */
    @Override
    public void goToSearchResult(product_lite_response_product responseProduct){
        try {
            String stock_code = responseProduct.product_code;
            String exchange_code = responseProduct.exchange_code;
            String counter_id = responseProduct.counter_id;
            if (stock_code == null) {
                return;
            }
            stock_code = stock_code.trim();
            if (stock_code.length() > 0) {
                if(NumberFormatter.isNullOrEmpty(exchange_code)){
                    exchange_code  = AppRefresher.getOrderTypeRegistry().getExchangeCodeFor(stock_code);
                }

                String searchResultMessage = "goToSearchResult : " + stock_code + " " + responseProduct.exchange_code + " " + SessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchange_code);
                if(SessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchange_code)){
                    PriceStreamingManager.getInstance().setCallback(this);
                    PriceApiLoader.getInstance().setCallback(this);
                    java.util.HashMap<Integer, String> map = PriceStreamingManager.buildFilteredQuoteMap(exchange_code, stock_code, responseProduct.name, 0);
                    PriceStreamingManager.getInstance().applyFilteredMap(map,true);
                    AppRefresher.getOrderTypeRegistry().rememberProduct(exchange_code,stock_code);
                }else {
                    // Otherwise a local quote map is pushed first with flag false, so the product
                    // appears before live prices arrive. A login-based subscription by counter id
                    // follows when counter ids are enabled, and updateQuote otherwise.
                    PriceStreamingManager.getInstance().setCallback(this);
                    PriceApiLoader.getInstance().setCallback(this);
                    java.util.HashMap<Integer, String> map = PriceStreamingManager.buildQuoteMap(exchange_code, stock_code, responseProduct.name, 0);
                    PriceStreamingManager.getInstance().applyQuoteMap(map,false);

                    if(ExtendedApplication.counterIdEnabled){
                        requestQuoteWithLogin(exchange_code, stock_code, counter_id);
                    }else{
                        updateQuote(exchange_code, stock_code);
                    }
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


}
