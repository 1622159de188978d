/*
 * Shows one side of a stock's order book, either ask or bid, as a table of up to five rows, or as
 * a single nominal price. A caller passes a market, a stock code and a field map from the price
 * stream to showQuote. showQuote fills the shared Quote and calls loadBidAskData, which parses up
 * to ten depth levels per side into the Quote's arrays, builds the rows for this fragment's side
 * and binds them to the adapter. onActivityCreated must run before showQuote, clearTable or
 * showNominalPrice, because it finds the views, reads the side and creates the adapter and the
 * Quote. A receiver is registered in onCreateView and unregistered in onDestroyView, and it
 * empties the table when a "clearBidAskData" broadcast arrives.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import common.util.debug.log.DebugLog;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.PriceFeedManager;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.CNTradeTableAdapter;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.CNTradeTableModel;

import java.util.ArrayList;
import java.util.HashMap;

public class TradeTableFragment extends ExtendedFragment {
    protected ListView tradeTable;
    protected TextView titleText;
    protected TextView nominalText;
    protected TextView clientTypeText;
    protected String stockCode;
    protected String marketCode;
    protected String side;
    /**
     * Replaced with a new list on every load and every clear, then handed to the adapter.
     */
    protected ArrayList<CNTradeTableModel> tableRows = null;
    protected ArrayList<String> askTitles;
    protected ArrayList<String> bidTitles;
    protected CNTradeTableAdapter adapter = null;
    /**
     * These two are running prices while calculated depth is derived: each deeper level is
     * computed from the value left by the level before it, so they carry state between loop
     * iterations.
     */
    protected Double askPrice;
    protected Double bidPrice;

    /**
     * Listens for "clearBidAskData" broadcasts while the view exists; see onCreateView and
     * onDestroyView.
     */
    private BroadcastReceiver clearReceiver = new ClearBidAskReceiver();

    /**
     * Stores the side under the key "title", which onActivityCreated reads back. "ask" or "bid"
     * chooses the colours, header text and rows. Any other value keeps the default styling and
     * makes loadBidAskData build no rows.
     */
    public static TradeTableFragment newInstance(String side) {
        TradeTableFragment fragment = new TradeTableFragment();
        Bundle args = new Bundle();
        args.putString("title", side);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created in onActivityCreated. showQuote sets its name, code and market, and loadBidAskData
     * writes its broker, price and volume arrays.
     */
    protected Quote quote = null;

    /**
     * Each depth field holds levels separated by '@', and each level reads "broker,price,volume".
     * For example, "3,10.5,200@1,10.4,500" gives two levels, and the first has broker 3, price
     * 10.5 and volume "200". A level with fewer than three comma-separated parts is skipped and
     * keeps its reset values.
     */
    public void loadBidAskData(HashMap<Integer, String> result) {
        DebugLog.newStringBuilder("reloadBidAskData: ").append(stockCode).toString();
        HashMap<Integer, String> quoteMap = result;
        String bidVolume, askVolume;
        String bidPrices, askPrices;
        String bidStrs, askStrs;
        bidPrices = quoteMap.get(PriceStreamingManager.BID_PRICE);
        bidVolume = quoteMap.get(PriceStreamingManager.BID_VOLUME);
        bidStrs = quoteMap.get(PriceStreamingManager.BID_DEPTH);
        // The feed tag chooses the price-step table used when deeper levels are calculated; an
        // empty tag turns calculation off.
        String tag = PriceStreamingManager.getInstance().getFieldValue(quoteMap, PriceFeedManager.feedTag);

        if (bidStrs != null) {
            String[] bidStrsArr = bidStrs.split("@");
            if (bidStrsArr != null) {
                // Resets the first ten slots so that a shorter update does not leave levels from
                // an earlier quote on screen.
                for (int i = 0; i < 10; i++) {
                    quote.bidBrokers[i] = 0;
                    quote.bidPrices[i] = 0;
                    quote.bidVolumes[i] = "";
                }
                // Only the first ten levels are read; any extra levels in the string are ignored.
                int len = bidStrsArr.length;
                if (len >= 10) {
                    len = 10;
                }
                for (int i = 0; i < len; i++) {
                    String[] itemArr = bidStrsArr[i].split(",");
                    if (itemArr.length >= 3) {

                        // With calculated depth, prices below the top level come from price steps
                        // and not from the string; the string still supplies brokers and volumes.
                        if (ExtendedApplication.useCalculatedDepth) {
                            // The top level takes its price from the BID_PRICE field, which also
                            // seeds the running bidPrice for the deeper levels.
                            if (i == 0) {
                                bidPrice = NumberFormatter.toDouble(quoteMap.get(PriceStreamingManager.BID_PRICE));
                                quote.bidPrices[i] = bidPrice;
                                quote.bidBrokers[i] = NumberFormatter.toInt(itemArr[0]);
                                quote.bidVolumes[i] = itemArr[2];
                            } else {
                                // Deeper levels are filled only when the fragment's market code or
                                // the quote's own market is enabled; otherwise the level shows
                                // price 0, broker 0 and volume "-".
                                if (SessionManager.getInstance().isMarketEnabled(marketCode) || SessionManager.getInstance().isMarketEnabled(quote.market)) {
                                    // Each deeper level steps down from the previous price by the spread for this tag
                                    if (!"".equals(tag) && bidPrice > 0) {
                                        // For example, a top bid of 10.50 with a step of 0.01
                                        // gives 10.49, then 10.48. If the tag is empty or the
                                        // price is not positive, the price keeps its reset value
                                        // of 0, but the broker and volume are still set.
                                        double shortTick = AppRefresher.getInstance().getPriceStepBelow(tag, bidPrice);
                                        bidPrice = bidPrice - shortTick;
                                        quote.bidPrices[i] = bidPrice;
                                    }
                                    quote.bidBrokers[i] = NumberFormatter.toInt(itemArr[0]);
                                    quote.bidVolumes[i] = itemArr[2];
                                } else {
                                    quote.bidPrices[i] = 0;
                                    quote.bidBrokers[i] = 0;
                                    quote.bidVolumes[i] = "-";
                                }
                            }
                        } else {
                            // Without calculated depth, each price is read from the second part of
                            // its level. Only the top level falls back to the BID_PRICE field when
                            // that part is empty.
                            if (i == 0 && itemArr[1].equals("")) {
                                quote.bidPrices[i] = NumberFormatter.toDouble(quoteMap.get(PriceStreamingManager.BID_PRICE));
                            } else {
                                quote.bidPrices[i] = NumberFormatter.toDouble(itemArr[1]);
                            }
                            quote.bidBrokers[i] = NumberFormatter.toInt(itemArr[0]);
                            quote.bidVolumes[i] = itemArr[2];
                        }
                    }
                }
            }
        } else {
            // With no depth field, only the top level is filled, from BID_PRICE and BID_VOLUME.
            // Double.parseDouble throws if that field is missing or not numeric, and the exception
            // leaves this method; showQuote catches it.
            quote.bidBrokers[0] = 0;
            quote.bidPrices[0] = Double.parseDouble(bidPrices);
            quote.bidVolumes[0] = bidVolume;
            for (int i = 1; i < 11; i++) {
                quote.bidBrokers[i] = 0;
                quote.bidPrices[i] = 0;
                quote.bidVolumes[i] = "-";
            }
        }

        // The ask side mirrors the bid side, except that calculated levels step upward from the
        // ask price.
        askPrices = quoteMap.get(PriceStreamingManager.ASK_PRICE);
        askVolume = quoteMap.get(PriceStreamingManager.ASK_VOLUME);
        askStrs = quoteMap.get(PriceStreamingManager.ASK_DEPTH);
        if (askStrs != null) {
            String[] qStrsArr = askStrs.split("@");
            if (qStrsArr != null) {
                for (int i = 0; i < 10; i++) {
                    quote.askBrokers[i] = 0;
                    quote.askPrices[i] = 0;
                    quote.askVolumes[i] = "";
                }
                int len = qStrsArr.length;
                if (len >= 10) {
                    len = 10;
                }
                for (int i = 0; i < len; i++) {
                    String[] itemArr = qStrsArr[i].split(",");
                    if (itemArr.length >= 3) {
                        if (ExtendedApplication.useCalculatedDepth) {
                            if (i == 0) {
                                // Seeds the running askPrice that the deeper ask levels build on.
                                askPrice = NumberFormatter.toDouble(quoteMap.get(PriceStreamingManager.ASK_PRICE));
                                quote.askPrices[i] = askPrice;
                                quote.askVolumes[i] = itemArr[2];
                                quote.askBrokers[i] = NumberFormatter.toInt(itemArr[0]);
                            } else {
                                if (SessionManager.getInstance().isMarketEnabled(marketCode) || SessionManager.getInstance().isMarketEnabled(quote.market)) {
                                    // Each deeper level steps up from the previous price by the spread for this tag
                                    if (!"".equals(tag) && askPrice > 0) {
                                        // For example, a top ask of 10.50 with a step of 0.01
                                        // gives 10.51, then 10.52.
                                        double longTick = AppRefresher.getInstance().getPriceStepAbove(tag, askPrice);
                                        askPrice = askPrice + longTick;
                                        quote.askPrices[i] = askPrice;
                                    }
                                    quote.askVolumes[i] = itemArr[2];
                                    quote.askBrokers[i] = NumberFormatter.toInt(itemArr[0]);
                                } else {
                                    quote.askPrices[i] = 0;
                                    quote.askBrokers[i] = 0;
                                    quote.askVolumes[i] = "-";
                                }
                            }
                        } else {
                            // As on the bid side, only the top ask level falls back to the
                            // ASK_PRICE field when the parsed price part is empty.
                            if (i == 0 && itemArr[1].equals("")) {
                                quote.askPrices[i] = NumberFormatter.toDouble(quoteMap.get(PriceStreamingManager.ASK_PRICE));
                            } else {
                                quote.askPrices[i] = NumberFormatter.toDouble(itemArr[1]);
                            }
                            quote.askVolumes[i] = itemArr[2];
                            quote.askBrokers[i] = NumberFormatter.toInt(itemArr[0]);
                        }
                    }
                }
            }
        } else {
            // Only the top ask level is filled, from ASK_PRICE and ASK_VOLUME, and the same parse
            // failure applies as on the bid side.
            quote.askBrokers[0] = 0;
            quote.askPrices[0] = Double.parseDouble(askPrices);
            quote.askVolumes[0] = askVolume;
            for (int i = 1; i < 11; i++) {
                quote.askBrokers[i] = 0;
                quote.askPrices[i] = 0;
                quote.askVolumes[i] = "-";
            }
        }
        // Builds the displayed rows from the Quote. Ten levels are parsed, but at most five are
        // shown.
        try {
            tableRows = new ArrayList<>();

            askTitles = new ArrayList<>();
            bidTitles = new ArrayList<>();

            // Five localized titles per side; row i takes title i.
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

            if (quote != null) {
                // Only the side named in the arguments is shown. Ask rows are tagged "S" and bid
                // rows "B".
                if (side.equals("ask")) {
                    // If the Quote's arrays hold fewer than five slots, one row is made per slot.
                    if (quote.askBrokers.length < 5) {
                        for (int i = 0; i < quote.askBrokers.length; i++) {
                            tableRows.add(new CNTradeTableModel(askTitles.get(i), NumberFormatter.formatPrice(quote.askPrices[i]),
                                    quote.askVolumes[i], String.valueOf(quote.askBrokers[i]), "S"));
                        }
                    } else {
                        for (int i = 0; i < 5; i++) {
                            tableRows.add(new CNTradeTableModel(askTitles.get(i), NumberFormatter.formatPrice(quote.askPrices[i]),
                                    quote.askVolumes[i], String.valueOf(quote.askBrokers[i]), "S"));
                        }
                    }
                } else if (side.equals("bid")) {
                    if (quote.bidBrokers.length < 5) {
                        for (int i = 0; i < quote.bidBrokers.length; i++) {
                            tableRows.add(new CNTradeTableModel(bidTitles.get(i), NumberFormatter.formatPrice(quote.bidPrices[i]),
                                    quote.bidVolumes[i], String.valueOf(quote.bidBrokers[i]), "B"));
                        }
                    } else {
                        for (int i = 0; i < 5; i++) {
                            tableRows.add(new CNTradeTableModel(bidTitles.get(i), NumberFormatter.formatPrice(quote.bidPrices[i]),
                                    quote.bidVolumes[i], String.valueOf(quote.bidBrokers[i]), "B"));
                        }
                    }
                }
                // Divider settings and the adapter are reapplied on every load.
                tradeTable.setDivider(null);
                tradeTable.setDividerHeight(0);
                adapter.setDataObject(tableRows);
                tradeTable.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an empty table by giving the adapter a new empty list. It needs the adapter that
     * onActivityCreated creates; the clear receiver calls it.
     */
    public void clearTable() {
        tableRows = new ArrayList<>();
        adapter.setDataObject(tableRows);
        adapter.notifyDataSetChanged();
    }

    /**
     * View.getHeight returns 0 until the nominal view has been laid out.
     */
    public int getTextViewHeight() {
        return nominalText.getHeight();
    }

    /**
     * onActivityCreated calls this only when no adapter exists yet, so a subclass can override it
     * to supply a different adapter.
     */
    public CNTradeTableAdapter createTableAdapter() {
        return new CNTradeTableAdapter("trade");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tradeTable = (ListView) getView().findViewById(R.id.tradeTable);
        titleText = (TextView) getView().findViewById(R.id.headerTitle);
        nominalText = (TextView) getView().findViewById(R.id.nominalText);
        clientTypeText = (TextView) getView().findViewById(R.id.clientType);
        // The raw side string is set as the title first; it is then replaced by localized text
        // when the side is "ask" or "bid".
        side = getArguments().getString("title");
        titleText.setText(side);
        if (side.equals("ask")) {
            titleText.setBackgroundColor(AppUtils.getThemeColor((Context) ExtendedApplication.getActivityOf(this), R.attr.cn_cell_trade_table_ask_color));
            titleText.setText(R.string.CN_trade_order_sell);
            nominalText.setBackgroundResource(R.drawable.border_cn_ask);
        } else if (side.equals("bid")) {
            titleText.setBackgroundColor(AppUtils.getThemeColor((Context) ExtendedApplication.getActivityOf(this), R.attr.cn_cell_trade_table_bid_color));
            titleText.setText(R.string.CN_trade_order_buy);
            nominalText.setBackgroundResource(R.drawable.border_cn_bid);
        }
        // An existing adapter is kept when the view is recreated.
        if (adapter == null) {
            adapter = createTableAdapter();
        }
        // A new Quote is made each time, so depth parsed for a previous view is dropped.
        quote = new Quote();
        tradeTable.setAdapter(adapter);
        // Tapping a row broadcasts "CNReloadPrice" with that row's price and the current market
        // code. This happens only when depth is not calculated; with calculated depth, taps do
        // nothing.
        tradeTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View content, int position, long row) {
                if (!ExtendedApplication.useCalculatedDepth) {
                    CNTradeTableModel model = (CNTradeTableModel) parent.getItemAtPosition(position);
                    hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(hk.lanberel.ketradepro.config.util.AppUtils.createIntent("CNReloadPrice", "tablePrice", model.getStockPrice(), "market", marketCode));
                }
            }
        });
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered on the global context each time the view is created.
        // onDestroyView unregisters it, so each registration is paired with one unregistration per
        // view.
        IntentFilter filter = DebugLog.newIntentFilter("clearBidAskData");
        hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().registerReceiver(clearReceiver, filter);
        return inflater.inflate(R.layout.view_cn_trade_table, container, false);
    }

    @Override
    public void onDestroyView() {
        hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().unregisterReceiver(clearReceiver);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Makes the client-type label visible and sets its text; it needs the views found in
     * onActivityCreated.
     */
    public void setTableClientType(String clientType) {
        clientTypeText.setVisibility(View.VISIBLE);
        clientTypeText.setText(clientType);
    }

    @Override
    public void onFragmentAttached(Fragment childFragment) {
    }

    /**
     * Stores the market and stock codes before loadBidAskData runs, because that method reads
     * marketCode. The Quote's market is looked up from the stock code. Any exception is logged,
     * and the table keeps whatever it showed before.
     */
    public void showQuote(String market, String aCode, HashMap<Integer, String> result) {
        try {
            tradeTable.setVisibility(View.VISIBLE);
            nominalText.setVisibility(View.GONE);
            stockCode = aCode;
            marketCode = market;
            quote.setName(result.get(PriceStreamingManager.STOCK_NAME));
            quote.setCode(stockCode);
            quote.market = AppRefresher.getInstance().getMarketByCode(quote.getStock().getCode());
            loadBidAskData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the table and shows the nominal view in its place. The "ask" side shows askPrice;
     * every other side shows bidPrice. Double.parseDouble throws if the chosen string is missing
     * or not numeric.
     */
    public void showNominalPrice(String askPrice, String bidPrice) {
        tradeTable.setVisibility(View.GONE);
        nominalText.setVisibility(View.VISIBLE);
        if (side.equals("ask")) {
            titleText.setGravity(Gravity.CENTER);
            nominalText.setText(NumberFormatter.formatNominal(Double.parseDouble(askPrice)));
        } else {
            titleText.setGravity(Gravity.CENTER);
            nominalText.setText(NumberFormatter.formatNominal(Double.parseDouble(bidPrice)));
        }
    }

    @Override
    public void notifyAllChildWillAppear() {
    }

    @Override
    public void notifyAllChildWillHidden() {
    }

    /**
     * Clears the table only when the intent's action is "clearBidAskData"; a null intent is
     * ignored, and other failures are logged.
     */
    private class ClearBidAskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String filter = intent.getAction();
                if (filter.equals("clearBidAskData")) {
                    clearTable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
