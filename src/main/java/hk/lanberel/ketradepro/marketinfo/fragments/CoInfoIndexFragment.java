/*
 * Shows one company table for the current stock code in a list. refreshMarketInfo sends the
 * enquiry through the shared HttpConnectionManager under a loading dialog; the reply is picked up
 * by a broadcast receiver registered in onViewCreated, which reads the manager's shared result
 * object, checks it belongs to this table and code, and refills rows. The same rows list is given
 * to the adapter, so reloadData only hands it over again.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.joanzapata.pdfview.HttpConnectionManager;

import hk.com.lanberel.ui.adapter.CoInfoGridSheetAdapter;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPhillip;

import java.util.ArrayList;

/**
 * One of the data API's company tables (earnings, statistics, financial strength, annual and
 * quarterly statements, peer comparison). The "CoInfoIndex" argument, 1 to 6, is sent as the
 * enquiry's coinfo_type; the reply comes as the "QUOTE_ENQ_CO_INFO" broadcast.
 */
public class CoInfoIndexFragment extends BaseMarketFragment implements MarketInfoFragment.StockCodeListener {

    private String stockCode;
    private final ArrayList<CoInfoGridSheetItem> rows = new ArrayList<CoInfoGridSheetItem>();
    private CoInfoGridSheetAdapter adapter;
    private BroadcastReceiver receiver;

    public static CoInfoIndexFragment newInstance() {
        CoInfoIndexFragment fragment = new CoInfoIndexFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Without arguments or without the key, the table type is 1.
     */
    private int getIndex() {
        return getArguments() == null ? 1 : getArguments().getInt("CoInfoIndex", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new CoInfoGridSheetAdapter(rows);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object result = HttpConnectionManager.getInstance().resultObj;
                // The summary tab shares the broadcast; only a reply of this table's type for the
                // current code is taken.
                if (!(result instanceof CoInfoPhillip)) {
                    return;
                }
                CoInfoPhillip info = (CoInfoPhillip) result;
                // A reply for another table type, or for a code that has changed since the
                // enquiry, is ignored and the loading dialog stays up.
                if (info.coinfo_type != getIndex() || stockCode == null || !stockCode.equals(info.counter_id)) {
                    return;
                }
                AppSettings.getInstance().dismissLoadingDialog(getActivity());
                rows.clear();
                if (info.rows != null) {
                    for (String[] row : info.rows) {
                        // Each row fills three cells and short arrays are padded with "", so
                        // {"EPS", "1.2"} gets an empty third cell.
                        rows.add(new CoInfoGridSheetItem(row.length > 0 ? row[0] : "",
                                row.length > 1 ? row[1] : "", row.length > 2 ? row[2] : ""));
                    }
                }
                reloadData();
            }
        };
        IntentFilter filter = new IntentFilter("QUOTE_ENQ_CO_INFO");
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onViewCreated; nulling receiver stops
        // a second call from unregistering twice.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onVisible() {
        refreshMarketInfo();
    }

    @Override
    public void refreshMarketInfo() {
        // With no code the table is emptied and no enquiry is sent.
        if (StringUtils.isEmpty(stockCode)) {
            rows.clear();
            reloadData();
            return;
        }
        String url = AppSettings.getCoinfoUrl() + "&device_id=" + AppSettings.getInstance().getDevice_id()
                + "&coinfo_type=" + getIndex() + "&counter_id=" + stockCode;
        try {
            // The dialog is dismissed by the receiver on a matching reply, or below if sending
            // throws.
            AppSettings.getInstance().showLoadingDialog(getActivity());
            HttpConnectionManager.getInstance().sendHttpRequest(getActivity(), url, HttpConnectionManager.getInstance().QUOTE_ENQ_CO_INFO);
        } catch (Exception e) {
            AppSettings.getInstance().dismissLoadingDialog(getActivity());
            e.printStackTrace();
        }
    }

    @Override
    public void reloadData() {
        if (adapter != null) {
            adapter.setItems(rows);
        }
    }

    @Override
    public void setStockCode(String code) {
        // The enquiry is repeated when the code changes and also whenever the old or new code is
        // null, so setting null twice empties the table twice.
        if (stockCode == null || code == null || !stockCode.equals(code)) {
            stockCode = code;
            refreshMarketInfo();
        }
    }
}
