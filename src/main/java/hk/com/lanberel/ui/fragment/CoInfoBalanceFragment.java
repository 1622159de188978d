/*
 * Shows a balance-sheet comparison of two periods for the current stock code in a two-column grid.
 * setStockCode stores a changed code and calls refreshMarketInfo, which sends a
 * CoInfoBalancesRequest with the selected period through the spice manager. The callback stores
 * the response in balances, rebuilds the rows in reloadData, pushes them through updateGrid and
 * passes the response's stock up to the parent fragment. Replies that arrive after the code has
 * changed are dropped. gridAdapter is created in onViewCreated, so that must run before any grid
 * update.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.config.format.DateFormatUtils;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.GridSheetFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalance;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalances;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoBalancesRequest;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.adapter.CoInfoGridSheetAdapter;

import java.util.ArrayList;
import java.util.List;

public class CoInfoBalanceFragment extends GridSheetFragment implements MarketInfoFragment.StockCodeListener {
    /**
     * Last response for the current stockCode; set to null when the code is empty or the request
     * fails, which makes reloadData clear the grid.
     */
    private CoInfoBalances balances;
    /**
     * Code whose data is shown; null or empty means no request is sent.
     */
    private String stockCode;

    /**
     * Built in onViewCreated over getListItems(); updateGrid dereferences it.
     */
    private CoInfoGridSheetAdapter gridAdapter;

    /**
     * Fetches again each time the fragment becomes visible, so the data follows the current code
     * and period.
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
        setTitle(getActivity().getString(R.string.coinfo_balance));
        // The adapter wraps the same list that updateGrid clears and refills, so both work on one
        // list of rows.
        gridAdapter = new CoInfoGridSheetAdapter(getListItems());
        getListView().setAdapter(gridAdapter);
    }

    @Override
    public void refreshMarketInfo() {
        if (StringUtils.isNotEmpty(stockCode)) {
            // Captures the code at send time. The callbacks compare it with the field: if a
            // request for "00005" is followed by setStockCode("00700"), the "00005" reply fails
            // the equals check and is ignored.
            final String requestedCode = stockCode;
            getSpiceManager().execute(
                    new CoInfoBalancesRequest(stockCode, getSelectedPeriod()),
                    new RequestListener<CoInfoBalances>() {
                        @Override
                        public void onRequestSuccess(CoInfoBalances coInfoBalances) {
                            if (!requestedCode.equals(stockCode)) {
                                return;
                            }
                            // Store first, then rebuild the grid, then notify the parent, so
                            // reloadData reads the new response.
                            balances = coInfoBalances;
                            reloadData();
                            notifyParentStock(coInfoBalances.getStock());
                        }

                        @Override
                        public void onRequestFailure(SpiceException e) {
                            if (!requestedCode.equals(stockCode)) {
                                return;
                            }
                            // A failed request for the current code empties the grid instead of
                            // leaving the previous data.
                            balances = null;
                            reloadData();
                        }
                    });
        } else {
            // With no code, the grid is cleared locally and no request is sent.
            balances = null;
            reloadData();
        }
    }

    @Override
    public void reloadData() {
        // Empty titles are used whenever there is no data, so stale headers are cleared as well.
        String col1Title = "";
        String col2Title = "";

        if (balances == null) {
            updateGrid(col1Title, col2Title, new ArrayList<CoInfoGridSheetItem>());
            return;
        }

        ArrayList<CoInfoGridSheetItem> newItems = new ArrayList<CoInfoGridSheetItem>();
        // Needs at least two entries. Index 0 fills column 1 and index 1 fills column 2, and any
        // further entries are ignored. With fewer than two, the grid gets empty titles and no
        // rows.
        if (balances.getList() != null && balances.getList().size() >= 2) {
            List<CoInfoBalance> coInfoBalances = balances.getList();
            // Each period date arrives as an eight-digit year-month-day string and is reparsed so
            // the column header shows only year and month.
            col1Title = DateFormatUtils.formatDate(
                    DateFormatUtils.parseDate(coInfoBalances.get(0).getDate(), "yyyyMMdd"),
                    "yyyy/MM"
            );

            col2Title = DateFormatUtils.formatDate(
                    DateFormatUtils.parseDate(coInfoBalances.get(1).getDate(), "yyyyMMdd"),
                    "yyyy/MM"
            );

            // Banks get 11 rows that include liquid funds, loans and deposits. Other companies get
            // 10 rows that include long-term debt and cash on hand. Both share assets, other and
            // current liabilities, equity, currency and unit.
            if (balances.isBank()) {
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_fixed_assets), coInfoBalances.get(0).fixedAssets, coInfoBalances.get(1).fixedAssets));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_current_assets), coInfoBalances.get(0).currentAssets, coInfoBalances.get(1).currentAssets));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_total_asssets), coInfoBalances.get(0).totalAssets, coInfoBalances.get(1).totalAssets));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_other_liabilities), coInfoBalances.get(0).otherLiabilities, coInfoBalances.get(1).otherLiabilities));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_current_liabilities), coInfoBalances.get(0).currentLiabilities, coInfoBalances.get(1).currentLiabilities));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_equity), coInfoBalances.get(0).equity, coInfoBalances.get(1).equity));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_liquid_funds), coInfoBalances.get(0).liquidFunds, coInfoBalances.get(1).liquidFunds));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_loans), coInfoBalances.get(0).loans, coInfoBalances.get(1).loans));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_deposits), coInfoBalances.get(0).deposits, coInfoBalances.get(1).deposits));
                // Currency and unit are read through getters, unlike the numeric rows above, which
                // read public fields directly.
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_currency), coInfoBalances.get(0).getCurrency(), coInfoBalances.get(1).getCurrency()));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_unit), coInfoBalances.get(0).getUnit(), coInfoBalances.get(1).getUnit()));
            } else {
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_fixed_assets), coInfoBalances.get(0).fixedAssets, coInfoBalances.get(1).fixedAssets));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_current_assets), coInfoBalances.get(0).currentAssets, coInfoBalances.get(1).currentAssets));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_total_asssets), coInfoBalances.get(0).totalAssets, coInfoBalances.get(1).totalAssets));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_total_long_term_debt), coInfoBalances.get(0).longTermDebt, coInfoBalances.get(1).longTermDebt));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_other_liabilities), coInfoBalances.get(0).otherLiabilities, coInfoBalances.get(1).otherLiabilities));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_current_liabilities), coInfoBalances.get(0).currentLiabilities, coInfoBalances.get(1).currentLiabilities));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_equity), coInfoBalances.get(0).equity, coInfoBalances.get(1).equity));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_total_cash_on_hand), coInfoBalances.get(0).cashOnHand, coInfoBalances.get(1).cashOnHand));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_currency), coInfoBalances.get(0).getCurrency(), coInfoBalances.get(1).getCurrency()));
                newItems.add(new CoInfoGridSheetItem(getActivity().getString(R.string.coinfo_balance_unit), coInfoBalances.get(0).getUnit(), coInfoBalances.get(1).getUnit()));
            }
        }

        updateGrid(col1Title, col2Title, newItems);
    }

    /**
     * Refreshes only on a change. "00005" set twice triggers a single fetch. A null on either side
     * always counts as a change, so setting null again reruns refreshMarketInfo, which clears the
     * grid.
     */
    @Override
    public void setStockCode(String stockCode) {
        if (this.stockCode == null || stockCode == null || !this.stockCode.equals(stockCode)) {
            this.stockCode = stockCode;
            refreshMarketInfo();
        }
    }

    /**
     * Does nothing unless the parent fragment is a MarketInfoFragment.
     */
    public void notifyParentStock(Stock stock) {
        if (getParentFragment() instanceof MarketInfoFragment) {
            ((MarketInfoFragment) getParentFragment()).setStock(stock);
        }
    }

    /**
     * Sets both column headers, replaces the contents of the shared row list in place and hands
     * that list back to the adapter.
     */
    @Override
    protected void updateGrid(String col1Title, String col2Title, List<CoInfoGridSheetItem> items) {
        getCol1TitleTextView().setText(col1Title);
        getCol2TitleTextView().setText(col2Title);
        getListItems().clear();
        getListItems().addAll(items);
        gridAdapter.setItems(getListItems());
    }
}
