/*
 * Shows a stock's company profile as label and value rows in a list. refreshMarketInfo asks for
 * the profile through the spice manager; the listener keeps the reply if its code is still
 * current, redraws through reloadData and gives the reply's stock to a MarketInfoFragment parent.
 * The rows list is shared with the adapter and rebuilt in place on each redraw.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.adapter.CoInfoGridSheetAdapter;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoProfile;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoProfileRequest;

import java.util.ArrayList;

/**
 * Profile tab of the company info: chairman, industry, activities, listing date, web site and
 * address of the current stock.
 */
public class CoInfoProfileFragment extends BaseMarketFragment implements MarketInfoFragment.StockCodeListener {

    private String stockCode;
    private CoInfoProfile profile;
    /**
     * Given to the adapter in onCreateView, so reloadData clears and refills it rather than
     * replacing it.
     */
    private final ArrayList<CoInfoGridSheetItem> rows = new ArrayList<CoInfoGridSheetItem>();
    private CoInfoGridSheetAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new CoInfoGridSheetAdapter(rows);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onVisible() {
        refreshMarketInfo();
    }

    @Override
    public void refreshMarketInfo() {
        // With no code the list is emptied and no request is sent.
        if (StringUtils.isEmpty(stockCode)) {
            profile = null;
            reloadData();
            return;
        }
        // The captured code ties each reply to the code it was asked for.
        final String code = stockCode;
        getSpiceManager().execute(new CoInfoProfileRequest(code), new RequestListener<CoInfoProfile>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failed request (e.g. an unknown code) shows no rows, as with no code.
                if (code.equals(stockCode)) {
                    profile = null;
                    reloadData();
                }
            }

            @Override
            public void onRequestSuccess(CoInfoProfile result) {
                // A reply for a code that has since changed is dropped.
                if (!code.equals(stockCode)) {
                    return;
                }
                profile = result;
                reloadData();
                if (result != null && getParentFragment() instanceof MarketInfoFragment) {
                    ((MarketInfoFragment) getParentFragment()).setStock(result.getStock());
                }
            }
        });
    }

    @Override
    public void reloadData() {
        rows.clear();
        // getString needs the fragment attached, so a reply after it is detached leaves the list
        // empty.
        if (profile != null && getActivity() != null) {
            // Each row has a label and a value, with an empty third cell.
            rows.add(new CoInfoGridSheetItem(getString(R.string.coinfo_profile_chairman), profile.chairman, ""));
            rows.add(new CoInfoGridSheetItem(getString(R.string.coinfo_profile_industry), profile.industry, ""));
            rows.add(new CoInfoGridSheetItem(getString(R.string.coinfo_profile_activities), profile.principalActivities, ""));
            rows.add(new CoInfoGridSheetItem(getString(R.string.coinfo_profile_listing_date), profile.listingDate, ""));
            rows.add(new CoInfoGridSheetItem(getString(R.string.coinfo_profile_website), profile.website, ""));
            rows.add(new CoInfoGridSheetItem(getString(R.string.coinfo_profile_address), profile.address, ""));
        }
        if (adapter != null) {
            adapter.setItems(rows);
        }
    }

    @Override
    public void setStockCode(String code) {
        // A new request goes out when the code differs or either code is null; the same non-null
        // code again sends nothing.
        if (stockCode == null || code == null || !stockCode.equals(code)) {
            stockCode = code;
            refreshMarketInfo();
        }
    }
}
