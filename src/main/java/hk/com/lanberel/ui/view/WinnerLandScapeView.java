package hk.com.lanberel.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.quote.bar.KlineBar;
import app.quote.model.BaseQuote;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.price.PriceVolumeChart;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.StockIndicators;
import hk.com.lanberel.ui.fragment.ChartFragment;
import hk.com.lanberel.util.HttpClient;
import hk.com.lanberel.xml.model.LanberelStock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The landscape chart screen's view: the quote header (QuoteObjectStockView) over the day's
 * intraday chart (FenshiView, from the chart server's "ohlc" minutes) beside the daily K-line chart
 * (KLineView, from its "hist" bars). Both load when setData is given the product's quote; the
 * charts' cursor messages (987/988, 9997/9998) go to the header.
 */
public class WinnerLandScapeView extends LinearLayout {

    /** One slot per trading minute, "HH:mm", 09:30-11:59 and 13:00-15:59. */
    public static final String[] TIME_SLOTS = ChartFragment.TIME_LABELS;

    private static final short PERIOD_DAY = 16;

    /** History prices are stored in bars as price x priceScale. */
    int priceScale = 1000;
    /** Intraday prices are stored in quotes as price x priceUnit. */
    float priceUnit = 1000.0F;

    final List<KlineBar> bars = new ArrayList<KlineBar>();
    final List<BaseQuote> priceVolItems = new ArrayList<BaseQuote>();
    BaseQuote currentQuote;
    LanberelStock stock;

    final PriceVolumeChart trendData = new PriceVolumeChart();
    final FenshiView trendView;
    final KLineView klineView;
    final QuoteObjectStockView header;
    /** Hands the charts' cursor messages to the header. */
    private final Handler pressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            header.setPressData(msg);
        }
    };
    private final StockIndicators klineData = new StockIndicators();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private String exchange;
    private String product;

    /**
     * Parse state of one history answer ("hist" day bars or "mhist" month bars).
     */
    static class ChartState {
        final WinnerLandScapeView landScapeView;
        final boolean isDayHist;
        JSONArray dayHistory;
        JSONArray monthHistory;
        JSONObject monthHistoryEntry;
        int monthCount;
        KlineBar currentBar;

        ChartState(WinnerLandScapeView view, boolean isDayHist) {
            this.landScapeView = view;
            this.isDayHist = isDayHist;
        }
    }

    /**
     * Owner of one intraday ("ohlc") request.
     */
    static class OhlcLoader {
        final WinnerLandScapeView winnerView;

        OhlcLoader(WinnerLandScapeView view) {
            this.winnerView = view;
        }
    }

    public WinnerLandScapeView(Context context) {
        this(context, null);
    }

    public WinnerLandScapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new QuoteObjectStockView(context);
        header.setOrientation(VERTICAL);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout charts = new LinearLayout(context);
        charts.setOrientation(HORIZONTAL);
        trendView = new FenshiView(context);
        trendView.setLand(true);
        trendView.setMsgHandler(pressHandler);
        klineView = new KLineView(context);
        klineView.setLand(true);
        klineView.setPeriod(PERIOD_DAY);
        charts.addView(trendView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F));
        charts.addView(klineView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F));
        addView(charts, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0F));
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    /**
     * Shows the product's quote and loads both charts again. Nothing happens before the screen is
     * ready (0) or without a product.
     */
    public void setData(LanberelStock stock, int ready) {
        if (ready == 0 || stock == null || stock.getCodeInfo() == null || exchange == null || product == null) {
            return;
        }
        this.stock = stock;
        header.setCodeInfo(stock);
        header.updateStockPrice(stock.getStockName(), stock.getNewPrice(), stock.getPrevClosePrice());
        trendView.setStock(stock);
        trendView.setProductInfo(product, exchange, stock.getStockName());
        klineView.setStock(stock);
        klineData.setAnsCodeInfo(stock.getCodeInfo());
        trendData.setAnsCodeInfo(stock.getCodeInfo());
        priceUnit = trendData.getPriceUint();
        priceScale = (int) klineData.getPriceUint();
        priceVolItems.clear();
        bars.clear();
        trendData.setPriceVolItems(new ArrayList<BaseQuote>());
        trendData.setPreClosePrice(stock.getPrevClosePrice() * priceUnit);
        request("ohlc", new OhlcResponseCallback(new OhlcLoader(this)));
        request("hist", new HistoryResponseHandler(new ChartState(this, true)));
    }

    /**
     * Chart server query for this product; realtime-entitled users get undelayed data.
     */
    private void request(String type, okhttp3.Callback callback) {
        String delayed = SessionManager.getInstance().hasRealtimeEntitlement(exchange) ? "0" : "1";
        String url = String.format(ExtendedApplication.g_timelineUrl, exchange + ":" + product, delayed, type);
        try {
            HttpClient.getInstance().get(url, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the network thread once the bars are parsed: rebuilds the K-line data and its
     * indicators and redraws the chart.
     */
    void onHistoryLoaded() {
        final ArrayList<KlineBar> loaded = new ArrayList<KlineBar>(bars);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                klineData.setmStockCompDayDataExList(loaded);
                klineData.calcIndicators();
                klineView.setData(klineData, pressHandler);
                klineView.invalidate();
            }
        });
    }

    /**
     * Called on the network thread once the intraday arrays are set: redraws the intraday chart.
     */
    void updateTrendChart() {
        if (stock != null) {
            uiHandler.post(new WinnerRefreshTask(this));
        }
    }
}
