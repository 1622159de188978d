/*
 * Stand-in for the vendor charting SDK's chart screen (com.solutionslab...SLChartingViewController),
 * which cannot be had here. It shows, as text, the chart the app asked for: the shared
 * hk.com.lanberel.ChartConfig (data URL format, product key and delay type) as AppUtils filled it
 * before starting this screen. Back closes it.
 */
package com.solutionslab.stocktrader.ui.isl.spine.info;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import hk.com.lanberel.ChartConfig;

public class SLChartingViewController extends Activity {

    private TextView configText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configText = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        configText.setPadding(padding, padding, padding, padding);
        setContentView(configText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume: the app refills the shared config before each start.
        ChartConfig config = ChartConfig.getDefault();
        configText.setText("Chart\n"
                + "product: " + config.getProductCode() + "\n"
                + "delay type: " + config.getDelayType() + ("0".equals(config.getDelayType()) ? " (real time)" : " (delayed)") + "\n"
                + "data URL format: " + config.getURLFormat());
    }
}
