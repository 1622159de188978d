/*
 * Shows profit-and-loss figures for the current stock in the two-column grid of GridSheetFragment.
 * refreshMarketInfo asks for them through the spice manager with the code and getSelectedPeriod;
 * the listener stores the reply in pls, redraws through reloadData and passes the reply's stock to
 * a MarketInfoFragment parent. reloadData turns the first two periods of the reply into the column
 * titles and one row per figure.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.com.lanberel.leegos.trade.R;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPL;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPLs;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoPLsRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Profit-and-loss tab of the company info: the two latest full or half years side by side.
 */
public class CoInfoPLFragment extends GridSheetFragment implements MarketInfoFragment.StockCodeListener {

    private String stockCode;
    /**
     * Latest reply for stockCode; null when there is no code or the request failed.
     */
    private CoInfoPLs pls;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.coinfo_pl));
    }

    @Override
    public void onVisible() {
        refreshMarketInfo();
    }

    @Override
    public void refreshMarketInfo() {
        if (StringUtils.isEmpty(stockCode)) {
            pls = null;
            reloadData();
            return;
        }
        // The code is captured so a reply can be matched with stockCode when it arrives; if the
        // code has since changed or been set to null, the reply is dropped.
        final String code = stockCode;
        getSpiceManager().execute(new CoInfoPLsRequest(code, getSelectedPeriod()), new RequestListener<CoInfoPLs>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (!code.equals(stockCode)) {
                    return;
                }
                pls = null;
                reloadData();
            }

            @Override
            public void onRequestSuccess(CoInfoPLs result) {
                if (!code.equals(stockCode)) {
                    return;
                }
                pls = result;
                reloadData();
                // The parent's stock is updated only on a matching, non-null reply.
                if (result != null && getParentFragment() instanceof MarketInfoFragment) {
                    ((MarketInfoFragment) getParentFragment()).setStock(result.getStock());
                }
            }
        });
    }

    @Override
    public void reloadData() {
        // Nothing is drawn while getCol1TitleTextView returns null.
        if (getCol1TitleTextView() == null) {
            return;
        }
        ArrayList<CoInfoGridSheetItem> items = new ArrayList<CoInfoGridSheetItem>();
        String col1 = "";
        String col2 = "";
        // Fewer than two periods leave both titles empty and no rows; with more than two only the
        // first two are used.
        if (pls != null && pls.getList() != null && pls.getList().size() >= 2) {
            List<CoInfoPL> list = pls.getList();
            CoInfoPL a = list.get(0);
            CoInfoPL b = list.get(1);
            col1 = yearMonth(a.getDate());
            col2 = yearMonth(b.getDate());
            // Column one holds the first period in the reply and column two the second, row by
            // row.
            items.add(new CoInfoGridSheetItem(getString(R.string.coinfo_pl_turnover), a.turnover, b.turnover));
            items.add(new CoInfoGridSheetItem(getString(R.string.coinfo_pl_gross_profit), a.grossProfit, b.grossProfit));
            items.add(new CoInfoGridSheetItem(getString(R.string.coinfo_pl_operating_profit), a.operatingProfit, b.operatingProfit));
            items.add(new CoInfoGridSheetItem(getString(R.string.coinfo_pl_profit_before_tax), a.profitBeforeTax, b.profitBeforeTax));
            items.add(new CoInfoGridSheetItem(getString(R.string.coinfo_pl_tax), a.tax, b.tax));
            items.add(new CoInfoGridSheetItem(getString(R.string.coinfo_etprofit_mn), a.netProfit, b.netProfit));
            items.add(new CoInfoGridSheetItem(getString(R.string.coinfo_earnings_per_share), a.earningsPerShare, b.earningsPerShare));
            items.add(new CoInfoGridSheetItem(getString(R.string.coinfo_dividend_per_share), a.dividendPerShare, b.dividendPerShare));
            items.add(new CoInfoGridSheetItem(getString(R.string.coinfo_currency), a.getCurrency(), b.getCurrency()));
            items.add(new CoInfoGridSheetItem(getString(R.string.coinfo_balance_unit), a.getUnit(), b.getUnit()));
        }
        updateGrid(col1, col2, items);
    }

    /**
     * yyyyMMdd shown as yyyy/MM.
     */
    private static String yearMonth(String date) {
        // For example 12345678 gives "1234/56"; null or fewer than six characters gives an empty
        // title.
        return date != null && date.length() >= 6 ? date.substring(0, 4) + "/" + date.substring(4, 6) : "";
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
