/*
 * Landscape chart screen for one product. onCreate reads the product and exchange codes from the
 * launch intent, creates an empty stock and finds the chart view. Every onResume builds a
 * market-data URL, fills in the two codes and sends it through HttpClient with a
 * StockQuoteCallback. refreshChart passes the stock and the ready value to the chart view, and
 * closes the screen if that throws.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import common.util.debug.log.DebugLog;

import hk.com.lanberel.util.HttpClient;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.view.WinnerLandScapeView;
import hk.com.lanberel.util.DzhiEntitlementManager;
import hk.com.lanberel.xml.model.LanberelStock;

public class LanberelChartActivity  extends ExtendedActivity {
    WinnerLandScapeView chartView;
    String productCode;
    String exchangeCode;
    LanberelStock stock;
    /**
     * Set to 1 in onCreate and passed with the stock on every refreshChart.
     */
    private int ready = 0;
    int maxPoints = 150;
    String productName;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.land_stock_main_layout);

        this.productCode = getIntent().getStringExtra("mainProduct");
        this.exchangeCode = getIntent().getStringExtra("mainExchange");
        getIntent().getIntExtra("lotSize", 1000);
        getWindow().setFlags(1024, 1024);
        this.stock = new LanberelStock(null);
        this.ready = 1;
        this.chartView= (WinnerLandScapeView)findViewById(R.id.colligate_landscape_chart_view);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The request is sent on every resume, so coming back to the screen fetches again. If
        // either code is missing from the intent, the String.replace call throws; the error is
        // only printed and no request is sent.
        super.onResume();
        try {
            String url = buildChartUrl().replace("[EXCHANGE_CODE]", this.exchangeCode).replace("[PRODUCT_CODE]", this.productCode);
            String str= "doInBackground:gogo set " + url;

            HttpClient.getInstance().get(url, new StockQuoteCallback(LanberelChartActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Leaves the [EXCHANGE_CODE] and [PRODUCT_CODE] placeholders for onResume to fill. The path is
     * Product for users with HKEX realtime rights and DelayProduct otherwise, for example domain +
     * "/api/MarketData/DelayProduct?uid=" + user code + "&P=[EXCHANGE_CODE]:[PRODUCT_CODE]&k=" +
     * token + "&fmt=j&f=16,24,25,66".
     */
    private String buildChartUrl() {

        String http_api_domain = SessionManager.getInstance().getUserSetting().WebAPIDataServerDomain();
        if (SessionManager.getInstance().hasRealtimeEntitlement("HKEX")) {
            return String.format("%s%s", http_api_domain,
                    DebugLog.newBuilder("/api/MarketData/Product?uid=").append(DzhiEntitlementManager.getInstance().getUserCode())
                            .append("&P=[EXCHANGE_CODE]:[PRODUCT_CODE]&k=")
                            .append(SessionManager.getInstance().getUserSetting().LanberelFDServiceV2Token())
                            .append("&fmt=j&f=16,24,25,66").toString());
        }
        return String.format("%s%s", http_api_domain,
                DebugLog.newBuilder("/api/MarketData/DelayProduct?uid=").append(DzhiEntitlementManager.getInstance().getUserCode())
                        .append("&P=[EXCHANGE_CODE]:[PRODUCT_CODE]&k=")
                        .append(SessionManager.getInstance().getUserSetting().LanberelFDServiceV2Token())
                        .append("&fmt=j&f=16,24,25,66").toString());
    }

    /**
     * Any failure while the chart view takes the data closes the activity instead of leaving a
     * broken chart.
     */
    final void refreshChart() {
        try {
            this.chartView.setData(this.stock, this.ready);
        } catch (Throwable e) {
            finish();
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {}

    @Override
    public void initContent(Bundle bundle) {}

    @Override
    public boolean handleEvent(int what, int arg1, Object obj) {
        return false;
    }
}
