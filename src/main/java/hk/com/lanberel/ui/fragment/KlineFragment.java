/*
 * Loads a product's daily price history from the chart server and draws it as a candlestick chart
 * with indicators. initContent reads the arguments, falls back to OrderInfo's exchange, hands the
 * chart view a stock with the code and name, then calls loadHistory. loadHistory fetches over
 * HTTP, turns each day into a KlineBar and posts the list to the main thread, where showBars
 * computes the indicators and gives them to the view. klineView is created in onCreateView, so
 * that must run before initContent.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.protocol.SecurityCode;
import app.quote.bar.KlineBar;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.StockIndicators;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.quote.OrderInfo;
import hk.com.lanberel.ui.view.KLineView;
import hk.com.lanberel.util.HttpClient;
import hk.com.lanberel.xml.model.LanberelStock;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Daily K-line chart with its indicators for the product in the arguments "stockcode" and
 * "stockname" (exchange "exchangecode", else the one in OrderInfo). The day bars come from the
 * chart server's history ("hist": d, o, h, l, c, to per day, oldest first).
 */
public class KlineFragment extends ExtendedFragment {

    /** Prices are kept as integers in thousandths, as StockIndicators expects. */
    static final int PRICE_SCALE = 1000;

    /**
     * Bound to the main looper because the HTTP callback runs off the main thread; parsed bars are
     * posted through it before any view is touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private KLineView klineView;
    private String stockCode;
    private String stockName;
    private String exchangeCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The chart is built in code and fills a plain frame, with no layout resource.
        FrameLayout layout = new FrameLayout(getActivity());
        klineView = new KLineView(getActivity());
        layout.addView(klineView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            stockCode = args.getString("stockcode");
            stockName = args.getString("stockname");
            exchangeCode = args.getString("exchangecode");
        }
        // An empty exchange argument counts as missing, the same as no argument at all.
        if (exchangeCode == null || exchangeCode.length() == 0) {
            exchangeCode = OrderInfo.getInstance().getExchange_code();
        }
        // The code type of the landscape chart's quote (StockQuoteCallback), which the cursor's
        // price format and amount label read.
        LanberelStock stock = new LanberelStock(new SecurityCode(stockCode, 8451));
        stock.setStockName(stockName);
        klineView.setStock(stock);
        loadHistory();
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }

    void loadHistory() {
        // Without a product code no request is made and the chart stays empty.
        if (stockCode == null || stockCode.length() == 0) {
            return;
        }
        // The delay flag is "0" when the session holds a realtime entitlement for this exchange,
        // else "1".
        String delayed = SessionManager.getInstance().hasRealtimeEntitlement(exchangeCode) ? "0" : "1";
        // The format gets three arguments in order: the symbol as exchange, colon and code
        // (exchange "X", code "700" gives "X:700"), the delay flag, and "hist".
        String url = String.format(ExtendedApplication.g_timelineUrl, exchangeCode + ":" + stockCode, delayed, "hist");
        try {
            // A failed request leaves the chart as it was; nothing is retried.
            HttpClient.getInstance().get(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The whole body is read as UTF-8 JSON; a missing "hist" array throws and
                        // is caught below, so nothing is shown.
                        JSONArray days = new JSONObject(new String(response.body().bytes(), "UTF-8")).getJSONArray("hist");
                        final ArrayList<KlineBar> bars = new ArrayList<KlineBar>();
                        for (int i = 0; i < days.length(); i++) {
                            JSONObject day = days.getJSONObject(i);
                            KlineBar bar = new KlineBar();
                            bar.setDate(day.getLong("d"));
                            // Prices become integer thousandths with rounding: an open of 12.3456
                            // gives 12345.6, rounded to 12346.
                            bar.setOpenPrice((int) Math.round(day.getDouble("o") * PRICE_SCALE));
                            bar.setMaxPrice((int) Math.round(day.getDouble("h") * PRICE_SCALE));
                            bar.setMinPrice((int) Math.round(day.getDouble("l") * PRICE_SCALE));
                            bar.setClosePrice((int) Math.round(day.getDouble("c") * PRICE_SCALE));
                            // The turnover is cast, so any fraction is dropped rather than
                            // rounded.
                            bar.setTotal((long) day.getDouble("to"));
                            bars.add(bar);
                        }
                        // The view may only be changed on the main thread, so the finished list is
                        // handed over through the handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showBars(bars);
                            }
                        });
                    } catch (Exception e) {
                        // Any parse error drops the whole reply; bars already parsed are not
                        // shown.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showBars(ArrayList<KlineBar> bars) {
        // Guards against bars arriving when the chart view has not been created.
        if (klineView == null) {
            return;
        }
        StockIndicators data = new StockIndicators();
        data.setmStockCompDayDataExList(bars);
        // Indicators are computed over the full bar list before the view receives it; invalidate
        // then forces a redraw.
        data.calcIndicators();
        klineView.setData(data, handler);
        klineView.invalidate();
    }
}
