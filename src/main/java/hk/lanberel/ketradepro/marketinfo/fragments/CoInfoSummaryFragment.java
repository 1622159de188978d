/*
 * Shows a stock's long description text. setStockCode and onVisible call refreshMarketInfo, which
 * shows a loading dialog and, half a second later, asks HttpConnectionManager to send a coinfo
 * enquiry for the code. The reply is not returned to the caller: it is read from
 * HttpConnectionManager's resultObj when a "QUOTE_ENQ_CO_INFO" broadcast reaches
 * CoInfoQuoteReceiver, which fills the text view and dismisses the dialog. The receiver is
 * registered in onViewCreated and released in onDestroyView.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joanzapata.pdfview.HttpConnectionManager;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPhillip;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoProfile;
import hk.com.lanberel.leegos.trade.R;

public class CoInfoSummaryFragment extends BaseMarketFragment implements MarketInfoFragment.StockCodeListener {

    private TextView descriptionView;
    private String stockCode;

    /**
     * Only ever assigned null in this class; the text shown comes from the broadcast, not from
     * this field.
     */
    private CoInfoProfile coInfoProfile;

    private CoInfoQuoteReceiver quoteReceiver;


    @Override
    public void onVisible() {

        refreshMarketInfo();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_co_info_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Register this receiver before any refresh, because the enquiry reply arrives only as
        // this broadcast. Each onViewCreated registers a new receiver, released in onDestroyView.
        IntentFilter intentFilter = new IntentFilter("QUOTE_ENQ_CO_INFO");
        quoteReceiver = new CoInfoQuoteReceiver();
        getActivity().registerReceiver(quoteReceiver, intentFilter);

        descriptionView = (TextView) view.findViewById(R.id.textview);
    }

    @Override
    public void onDestroyView() {
        if (quoteReceiver != null) {
            getActivity().unregisterReceiver(quoteReceiver);
            quoteReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void refreshMarketInfo() {

        new StringBuilder("reloadData textView :refreshMarketInfo").append(coInfoProfile).toString();
        if (StringUtils.isNotEmpty(stockCode)) {
            // The loading dialog shown here is dismissed when the broadcast is received, or when
            // sending the enquiry fails.
            final Activity loadingActivity = getActivity();
            AppSettings.getInstance().showLoadingDialog(loadingActivity);
            // The runnable reads stockCode when it runs, so a code change within the 500 ms delay
            // sends the enquiry for the newer code.
            AppUtils.runDelayed(new Runnable() {
                @Override
                public void run() {
                    String enquiryUrl = AppSettings.getCoinfoUrl();
                    String deviceId = AppSettings.getInstance().getDevice_id();
                    AppSettings.getInstance();
                    // Extends the enquiry URL from AppSettings with the device id, coinfo_type=8
                    // and the code as counter_id.
                    String urlPriceData = enquiryUrl +
                            "&device_id=" + deviceId +
                            "&coinfo_type=8&counter_id=" + stockCode;
                    try {
                        HttpConnectionManager.getInstance().sendHttpRequest(getActivity(), urlPriceData, HttpConnectionManager.getInstance().QUOTE_ENQ_CO_INFO);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The dialog is dismissed on the captured activity because that is the
                        // activity it was shown on.
                        AppSettings.getInstance().dismissLoadingDialog(loadingActivity);
                    }
                }
            }, 500L);


        } else {
            coInfoProfile = null;
            reloadData();
        }
    }

    @Override
    public void setStockCode(String stockCodeChanged) {

        // A null on either side always triggers a refresh; an unchanged code does not.
        if (stockCode == null || stockCodeChanged == null || stockCode.equals(stockCodeChanged) == false) {
            stockCode = stockCodeChanged;
            refreshMarketInfo();
        }
    }


    /**
     * Listens only for the "QUOTE_ENQ_CO_INFO" action, and nothing from the intent is read.
     */
    private class CoInfoQuoteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                // The result is taken from HttpConnectionManager's resultObj rather than from the
                // intent; a null result shows an empty description.
                CoInfoPhillip coInfoPhillip = (CoInfoPhillip) HttpConnectionManager.getInstance().resultObj;
                String s = coInfoPhillip != null ? coInfoPhillip.getLong_desc() : "";
                descriptionView.setText(s);

                AppSettings.getInstance().dismissLoadingDialog(getActivity());


            } catch (Throwable e) {
                // A failure here is printed, and the dismissal above is then skipped.
                e.printStackTrace();
            }
        }
    }


}
