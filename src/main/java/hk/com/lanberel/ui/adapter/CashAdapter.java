/*
 * Shows cash balances in a list, one cell per currency, with the amount formatted to two decimals
 * and, when the colour flag is on, tinted by sign. Entries come either from addCash one at a time
 * or from setDataObject, and getView recycles cells through a CashHolder kept in each view's tag.
 */
package hk.com.lanberel.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.ThemeResources;
import hk.com.lanberel.xml.model.portfolio_response_cash;

import java.util.ArrayList;

import common.util.debug.log.DebugLog;

public class CashAdapter extends BaseAdapter {
    /**
     * Starts empty. setDataObject may replace it with the caller's list or with null, and addCash
     * then appends to whichever list is current.
     */
    private ArrayList<portfolio_response_cash> cashList = null;

    public CashAdapter() {
        this.cashList = new ArrayList<portfolio_response_cash>();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addCash(portfolio_response_cash cash) {
        this.cashList.add(cash);
    }

    @Override
    public int getCount() {
        // A null list passed to setDataObject counts as no rows.
        if (cashList == null) {
            return 0;
        }
        return cashList.size();
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {

        View view = null;
        if (this.cashList == null)
            return view;
        CashHolder holder = null;
        // defaultValueColour is read from the freshly inflated value view, before any colouring,
        // so zero amounts can restore it on a recycled cell.
        if (convertView == null) {
            LayoutInflater mInflater = ExtendedApplication.getCurrentActivity()
                    .getLayoutInflater();
            convertView = mInflater.inflate(
                    R.layout.cell_account_summary_cash_pos, parentView, false);
            view = convertView;

            holder = new CashHolder();
            view.setTag(holder);

            holder.titleView = (TextView) view
                    .findViewById(R.id.cellBottomLayoutTitleView);
            holder.valueView = (TextView) view
                    .findViewById(R.id.cellBottomLayoutValueView);
            holder.defaultValueColour = holder.valueView.getCurrentTextColor();

        } else {
            view = convertView;
            holder = (CashHolder) view.getTag();
            if (holder == null) {
                DebugLog.concat("_holderisnull: why ", position);
            }
        }

        // The holder is rebound to the cash entry at this position. The title is the currency
        // code, and the value is amt passed through formatWithDecimals with 2, so an amt of
        // '1234.5' is shown with two decimal places.
        holder.cash = this.cashList.get(position);

        holder.titleView.setText("");
        holder.valueView.setText("");

        portfolio_response_cash aCash = holder.cash;

        String enQuoted = aCash.ccy;
        String valQuoted = aCash.amt;
        holder.titleView.setText(enQuoted);
        holder.valueView.setText(NumberFormatter.formatWithDecimals(valQuoted, 2));

        // Colouring applies only when the flag is on and the amount is numeric. Commas are
        // stripped before parsing, so "1,234.50" is read as 1234.5. Zero uses the row's original
        // text colour.
        if (ExtendedApplication.colourCashBalanceEnabled) {
            if (AppUtils.isNumeric(valQuoted)) {
                int colorChange = 0;
                if (Double.parseDouble(valQuoted.replace(",", "")) == 0) {
                    colorChange = holder.defaultValueColour;
                } else if (Double.parseDouble(valQuoted.replace(",", "")) > 1e-12) {
                    colorChange = ThemeResources.getInstance()
                            .getUpTextColour();
                } else if (Double.parseDouble(valQuoted.replace(",", "")) < -1e-12) {
                    colorChange = ThemeResources.getInstance()
                            .getDownTextColour();
                }
                holder.valueView.setTextColor(colorChange);
            }

        }

        return view;
    }

    public void setDataObject(ArrayList<portfolio_response_cash> cashList) {
        this.cashList = cashList;
    }

    /**
     * View holder stored in each cell's tag, so getView reaches the views without another lookup.
     */
    public static class CashHolder {
        public portfolio_response_cash cash;

        public TextView titleView;
        public TextView valueView;
        public int defaultValueColour;

    }

}
