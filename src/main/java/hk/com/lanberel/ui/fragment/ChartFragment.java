/*
 * Shows one product's intraday chart in a FenshiView that fills a FrameLayout. newInstance puts
 * the orientation, product code and exchange code into the arguments, and onCreate reads them
 * back. initContent starts refresh, which asks the market-data web API for the quote through
 * HttpClient; the realtime or delayed endpoint is chosen by the user's entitlement for the market.
 * PriceDataTask fetches the minute series in the background from the timeline URL template. Both
 * replies are handled by callbacks that get a reference to this fragment. TIME_LABELS is built
 * once per class load from the two session ranges.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.quote.model.BaseQuote;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.price.PriceVolumeChart;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.view.FenshiView;
import hk.com.lanberel.util.DzhiEntitlementManager;
import hk.com.lanberel.util.HttpClient;
import hk.com.lanberel.xml.model.LanberelStock;

import java.util.ArrayList;

/**
 * Intraday chart of one product: its quote (name, last and previous close) from the market-data
 * web API, then the minute closes and turnover of the day, drawn by FenshiView over the two
 * trading sessions 09:30-12:00 and 13:00-16:00.
 */
public class ChartFragment extends ExtendedFragment {

    /** One label per trading minute, "HH:mm", in the order of the "ohlc" points. */
    public static final String[] TIME_LABELS = buildTimeLabels();

    LanberelStock stock = new LanberelStock(null);
    String stockName = "";
    String stockCode;
    String marketCode;
    BaseQuote quote;
    /**
     * Bound to the main looper and handed to the chart, so messages posted through it run on the
     * UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    FenshiView priceChart;
    PriceVolumeChart volumeChart = new PriceVolumeChart();
    private boolean landscape;

    private static String[] buildTimeLabels() {
        ArrayList<String> labels = new ArrayList<String>();
        // Sessions are given in minutes since midnight, with the end excluded: 570 is 09:30, 720
        // is 12:00, 780 is 13:00 and 960 is 16:00. That gives 150 + 180 = 330 labels, the last
        // being "11:59" and "15:59".
        int[][] sessions = new int[][]{{570, 720}, {780, 960}};
        for (int[] session : sessions) {
            for (int minute = session[0]; minute < session[1]; minute++) {
                // Hours come from division and minutes from the remainder: 570 gives 9 and 30,
                // formatted as "09:30".
                labels.add(String.format("%02d:%02d", minute / 60, minute % 60));
            }
        }
        return labels.toArray(new String[labels.size()]);
    }

    public static ChartFragment newInstance(boolean landscape, String productCode, String exchangeCode) {
        ChartFragment fragment = new ChartFragment();
        Bundle args = new Bundle();
        args.putBoolean("landscape", landscape);
        args.putString("productCode", productCode);
        args.putString("exchangeCode", exchangeCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the codes stay null, so refresh returns before sending anything.
        if (getArguments() != null) {
            landscape = getArguments().getBoolean("landscape", false);
            stockCode = getArguments().getString("productCode");
            marketCode = getArguments().getString("exchangeCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        priceChart = new FenshiView(getActivity());
        priceChart.setLand(landscape);
        priceChart.setMsgHandler(handler);
        // A touch opens the landscape chart of the product (FenshiView's "fragment" mode).
        priceChart.setMode("fragment");
        // Passes the name as it is at view creation; the field starts as an empty string.
        priceChart.setProductInfo(stockCode, marketCode, stockName);
        layout.addView(priceChart, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        refresh();
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }

    Context getRequestContext() {
        // Falls back to the application context when the fragment is not attached to an activity,
        // so a request still gets a non-activity context.
        return getActivity() != null ? getActivity() : ExtendedApplication.getAppContext();
    }

    /**
     * Loads the quote again; the chart data follows it (StockQuoteCallback, then PriceDataTask).
     */
    public void refresh() {
        // A missing market or a missing or empty product code sends no request; an empty market
        // code is not checked.
        if (stockCode == null || marketCode == null || stockCode.length() == 0) {
            return;
        }
        String domain = SessionManager.getInstance().getUserSetting().WebAPIDataServerDomain();
        // A realtime entitlement for the market selects the Product endpoint; otherwise the
        // DelayProduct endpoint is used.
        String endpoint = SessionManager.getInstance().hasRealtimeEntitlement(marketCode) ? "/api/MarketData/Product?uid="
                : "/api/MarketData/DelayProduct?uid=";
        // The product parameter is "<market>:<code>", the same form as the timeline request uses.
        String url = domain + endpoint + DzhiEntitlementManager.getInstance().getUserCode()
                + "&P=" + marketCode + ":" + stockCode
                + "&k=" + SessionManager.getInstance().getUserSetting().LanberelFDServiceV2Token()
                + "&fmt=j&f=16,24,25,66";
        // Any exception from the request is printed and dropped, and the chart keeps whatever it
        // showed before.
        try {
            HttpClient.getInstance().get(url, new StockQuoteCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the day's minute data of one product; PriceChartCallback fills priceItems and the
     * chart.
     */
    class PriceDataTask extends AsyncTask<String, Void, Void> {
        /**
         * Gives the callback, which receives this task, a way to reach the fragment that owns the
         * chart.
         */
        final ChartFragment chartFragment = ChartFragment.this;
        final ArrayList<BaseQuote> priceItems = new ArrayList<BaseQuote>();
        private final String code;
        private final String market;

        PriceDataTask(Context context, String code, String market) {
            this.code = code;
            this.market = market;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Becomes the second format argument: "0" with a realtime entitlement and "1" without
            // one.
            String delayed = SessionManager.getInstance().hasRealtimeEntitlement(market) ? "0" : "1";
            // The arguments are product, delay flag and "ohlc", in that order, and they must match
            // the placeholders of g_timelineUrl.
            String url = String.format(ExtendedApplication.g_timelineUrl, market + ":" + code, delayed, "ohlc");
            try {
                // Runs on the background thread. The task itself returns nothing, so the data
                // arrives only through PriceChartCallback.
                HttpClient.getInstance().get(url, new PriceChartCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
