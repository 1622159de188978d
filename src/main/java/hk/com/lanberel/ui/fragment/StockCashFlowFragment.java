/*
 * Shows a company's cash-flow figures for two periods side by side in a grid sheet. A parent
 * fragment supplies the stock code through setStockCode, which triggers refreshMarketInfo; that
 * runs an asynchronous request for the code and the selected period. The response is stored in
 * cashflows, and reloadData turns it into grid rows, which updateGrid writes into the shared list
 * items and the adapter. A successful response also passes its stock back to a parent
 * MarketInfoFragment.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.config.QuoteColorScheme;
import hk.lanberel.ketradepro.config.format.DateFormatUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.GridSheetFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoCashflow;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoCashflows;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoCashflowsRequest;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.adapter.CoInfoGridSheetAdapter;

import java.util.ArrayList;
import java.util.List;

public class StockCashFlowFragment extends GridSheetFragment implements MarketInfoFragment.StockCodeListener {

    /**
     * Null or empty means no request is made and the grid is cleared.
     */
    private String stockCode;
    /**
     * Created in onViewCreated; updateGrid calls into it, so grid updates depend on the view
     * having been created first.
     */
    private CoInfoGridSheetAdapter adapter2;
    /**
     * Latest response for the current code, or null when there is no data to show.
     */
    private CoInfoCashflows cashflows;

    /**
     * Data is fetched again each time the fragment becomes visible.
     */
    @Override
    public void onVisible() {
        refreshMarketInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cn_co_info_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(getActivity().getString(R.string.coinfo_cash_flow));

        adapter2 = new CoInfoGridSheetAdapter(getListItems());
        getListView().setAdapter(adapter2);
    }

    @Override
    public void refreshMarketInfo() {
        if (StringUtils.isNotEmpty(stockCode)) {
            // The code is captured so that late callbacks can be matched against the current code.
            // For example, if a request for A is still running when the code changes to B, A's
            // result is dropped.
            final String requestedCode = stockCode;
            getSpiceManager().execute(new CoInfoCashflowsRequest(stockCode, getSelectedPeriod()), new RequestListener
                    () {
                // A failed request for the current code clears the grid.
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    if (!requestedCode.equals(stockCode)) {
                        return;
                    }
                    // Writes the outer field explicitly, matching the success branch, where a
                    // local variable shadows the field.
                    StockCashFlowFragment.this.cashflows = null;
                    reloadData();
                }

                @Override
                public void onRequestSuccess(Object result) {
                    if (!requestedCode.equals(stockCode)) {
                        return;
                    }
                    final CoInfoCashflows cashflows = (CoInfoCashflows) result;
                    StockCashFlowFragment.this.cashflows = cashflows;
                    reloadData();

                    // Runs after the grid is rebuilt, so the parent learns the stock only from a
                    // successful response for the current code.
                    propagateStock(cashflows.getStock());
                }
            });
        } else {
            // With no code, the previous data is dropped and the grid is emptied at once.
            cashflows = null;
            reloadData();
        }
    }

    @Override
    public void reloadData() {
        if (cashflows == null) {
            // No data leaves both column titles blank and shows no rows.
            updateGrid("", "", new ArrayList<CoInfoGridSheetItem>());
            return;
        }

        List<CoInfoGridSheetItem> list = new ArrayList<CoInfoGridSheetItem>();

        String col1Date = "";
        String col2Date = "";
        // Two periods are shown side by side, so at least two entries are needed
        if (cashflows.getList() != null && cashflows.getList().size() >= 2) {
            // Only the first two entries are read; any further periods are ignored.
            List<CoInfoCashflow> cashflows = this.cashflows.getList();

            // The period dates arrive as yyyyMMdd and are shown as yyyy/MM, so the day is dropped
            // from each column title.
            col1Date = DateFormatUtils.format(DateFormatUtils
                    .parse(cashflows.get(0).getDate(), "yyyyMMdd"), "yyyy/MM");
            col2Date = DateFormatUtils.format(DateFormatUtils
                    .parse(cashflows.get(1).getDate(), "yyyyMMdd"), "yyyy/MM");

            list.add(new CoInfoGridSheetItem(getString(R.string.coinfo_etprofit_mn),
                    cashflows.get(0).netProfit, cashflows.get(1).netProfit,
                    4));

            // The %+.2f format always shows a sign and two decimals, e.g. 3.456 becomes "+3.46"
            // and -1.2 becomes "-1.20".
            String data1 = String.format("%+.2f", Double.valueOf(cashflows.get(0).netProfitGrowth));
            String data2 = String.format("%+.2f", Double.valueOf(cashflows.get(1).netProfitGrowth));

            CoInfoGridSheetItem item = new CoInfoGridSheetItem(getString(R.string.coinfo_netprofit_growth),
                    data1, data2);
            // Each growth cell is coloured from the quote colour scheme using its raw value, not
            // the formatted text.
            item.col1_TextColor = QuoteColorScheme.getInstance().getRiseFallColor(cashflows.get(0).netProfitGrowth);
            item.col2_TextColor = QuoteColorScheme.getInstance().getRiseFallColor(cashflows.get(1).netProfitGrowth);

            list.add(item);

            list.add(new CoInfoGridSheetItem(getString(R.string.coinfo_earnings_per_share),
                    cashflows.get(0).earningsPerShare, cashflows.get(1).earningsPerShare,
                    4));

            // data1, data2 and item are reused here for the EPS growth row, which follows the same
            // format-and-colour pattern.
            data1 = String.format("%+.2f", Double.valueOf(cashflows.get(0).epsGrowth));
            data2 = String.format("%+.2f", Double.valueOf(cashflows.get(1).epsGrowth));
            item = new CoInfoGridSheetItem(getString(R.string.coinfo_eps_growth),
                    data1, data2);
            item.col1_TextColor = QuoteColorScheme.getInstance().getRiseFallColor(cashflows.get(0).epsGrowth);
            item.col2_TextColor = QuoteColorScheme.getInstance().getRiseFallColor(cashflows.get(1).epsGrowth);

            list.add(item);

            list.add(new CoInfoGridSheetItem(getString(R.string.coinfo_dividend_per_share),
                    cashflows.get(0).dividendPerShare, cashflows.get(1).dividendPerShare,
                    4));

            list.add(new CoInfoGridSheetItem(getString(R.string.coinfo_pe_ratio),
                    cashflows.get(0).peRatio, cashflows.get(1).peRatio,
                    4));

            list.add(new CoInfoGridSheetItem(getString(R.string.coinfo_yield),
                    cashflows.get(0).yield, cashflows.get(1).yield,
                    4));

            list.add(new CoInfoGridSheetItem(getString(R.string.coinfo_dividend_payout),
                    cashflows.get(0).dividendPayout, cashflows.get(1).dividendPayout,
                    4));

            list.add(new CoInfoGridSheetItem(getString(R.string.coinfo_nav),
                    cashflows.get(0).nav, cashflows.get(1).nav,
                    4));

            // The currency row uses the three-argument constructor, passing the currency text for
            // each period as is.
            list.add(new CoInfoGridSheetItem(getString(R.string.coinfo_currency),
                    cashflows.get(0).getCurrency(), cashflows.get(1).getCurrency()));
        }

        // With fewer than two entries, this still runs with blank titles and an empty list, which
        // clears the grid.
        updateGrid(col1Date, col2Date, list);
    }

    @Override
    public void setStockCode(String stockCode) {
        // A repeated non-null code is ignored. A null on either side always refreshes, so passing
        // null clears the grid each time.
        if (this.stockCode == null || stockCode == null ||
                !this.stockCode.equals(stockCode)) {
            this.stockCode = stockCode;
            refreshMarketInfo();
        }
    }

    public void propagateStock(Stock stock) {
        // With any other parent, or no parent, the stock goes nowhere.
        if (getParentFragment() instanceof MarketInfoFragment) {
            ((MarketInfoFragment) getParentFragment()).setStock(stock);
        }
    }

    @Override
    protected void updateGrid(String title1, String title2, List<CoInfoGridSheetItem> list) {
        getCol1TitleTextView().setText(title1);
        getCol2TitleTextView().setText(title2);

        // The list is emptied and refilled in place, then handed to the adapter, so the adapter
        // and the base class share the same list object.
        getListItems().clear();
        getListItems().addAll(list);

        adapter2.setItems(getListItems());
    }
}
