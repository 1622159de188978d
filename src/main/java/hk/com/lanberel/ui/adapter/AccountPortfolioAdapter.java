/*
 * Binds portfolio product rows to a list view, one cell per product showing its code and name,
 * quantity, price, day change against the previous close, average cost, profit or loss, covered
 * quantity and an up/down marker. The adapter keeps two lists. getCount and getItem use the
 * product list while it has entries and otherwise fall back to the position list, whereas getView
 * only ever draws from the product list. Cells are recycled through a PortfolioHolder kept in each
 * view's tag, so every bind first clears the text it is about to set. Flags on ExtendedApplication
 * choose the options-trading label and the two-decimal P/L format.
 */
package hk.com.lanberel.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.ThemeResources;
import hk.com.lanberel.xml.model.portfolio_phillip_response_product_pos;
import hk.com.lanberel.xml.model.portfolio_response_product;

import java.util.ArrayList;
import java.util.List;

import common.util.debug.log.DebugLog;

public class AccountPortfolioAdapter extends BaseAdapter {

    /**
     * Both lists start empty. The setDataObject methods replace them with the caller's list
     * itself, so later changes to that list appear on the next bind.
     */
    public List<portfolio_response_product> products = null;
    public List<portfolio_phillip_response_product_pos> phillipPositions = null;

    @Override
    public long getItemId(int position) {
        return position;
    }

    public AccountPortfolioAdapter() {
        this.products = new ArrayList<portfolio_response_product>();
        this.phillipPositions = new ArrayList<portfolio_phillip_response_product_pos>();

    }

    public void setActivityContext(Activity context) {

    }

    /**
     * Returns null instead of throwing when the list is null or empty, or when pos is out of
     * range, because any Throwable from get is swallowed.
     */
    public portfolio_response_product getProduct(int pos) {
        try {
            if (products != null && products.size() > 0) {
                return products.get(pos);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * The product list wins whenever it has entries: 3 products and 5 positions give 3, while 0
     * products and 5 positions give 5. Only the case where both lists are null returns 0 early.
     */
    @Override
    public int getCount() {
        if (products == null && phillipPositions == null)
            return 0;
        DebugLog.builder("AccountPortfolioListViewAdapter getCount : ").append(
                products.size()).toString();
        String phillipCountText = "AccountPortfolioListViewAdapter getCount : " + phillipPositions.size();

        if (products.size() > 0) {
            return products.size();
        } else {
            return phillipPositions.size();
        }


    }

    /**
     * Makes the same choice as getCount, so an index is looked up in the product list while it is
     * non-empty and in the position list otherwise. Any failure, such as an out-of-range index,
     * yields null.
     */
    @Override
    public Object getItem(int pos) {

        try {
            if (products != null && products.size() > 0) {
                return products.get(pos);
            } else {
                return phillipPositions.get(pos);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Returns null without building a view when the product list is null or position is past its
     * end. Otherwise it inflates or reuses the cell, fills every field from the product at that
     * index, and colours the price, change, product label and P/L parts.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {

        View view = null;
        if (this.products == null)
            return view;

        if (position >= this.products.size())
            return view;

        PortfolioHolder holder = null;
        // A new cell looks up its view references once and stores them in the tag.
        // defaultTextColor is the product label's colour straight from the layout, captured before
        // any bind recolours it, so later binds can restore it.
        if (convertView == null) {
            LayoutInflater mInflater = ExtendedApplication.getCurrentActivity()
                    .getLayoutInflater();
            convertView = mInflater.inflate(R.layout.cell_account_portfolio,
                    parentView, false);
            view = convertView;
            holder = new PortfolioHolder();
            view.setTag(holder);
            holder.productInfoView = (TextView) view
                    .findViewById(R.id.cellTextView1_1);
            holder.defaultTextColor = holder.productInfoView.getCurrentTextColor();
            holder.qtyView = (TextView) view.findViewById(R.id.cellTextView1_2);
            holder.priceView = (TextView) view
                    .findViewById(R.id.cellTextView1_3);
            holder.changeView = (TextView) view
                    .findViewById(R.id.cellTextView1_4);
            holder.avgCostView = (TextView) view
                    .findViewById(R.id.cellTextView2_1);
            holder.plValueView = (TextView) view
                    .findViewById(R.id.cellTextView2_2);
            holder.coveredQtyView = (TextView) view.findViewById(R.id.cellTextView_covered_qty);

            holder.upDownImageView = (ImageView) view
                    .findViewById(R.id.upDownImageView);

            holder.bottomRightLayout = (LinearLayout) view.findViewById(R.id.cellBottomRightLayout);
        } else {
            view = convertView;
            holder = (PortfolioHolder) view.getTag();
            if (holder == null) {
                DebugLog.concat("_holderisnull: why ", position);
            }

        }

        holder.product = this.products.get(position);

        // Clearing every field first means a recycled cell never shows the previous product's text
        // in a field whose value fails to build, such as average cost or P/L when their strings do
        // not parse.
        holder.productInfoView.setText("");
        holder.avgCostView.setText("");
        holder.plValueView.setText("");
        holder.qtyView.setText("");
        holder.priceView.setText("");
        holder.changeView.setText("");
        holder.coveredQtyView.setText("");


        // The default label joins exchange, code and name with ' - ': exchange 'X', code '123' and
        // name 'ABC' give 'X - 123 - ABC'.
        String thisProductInfo = String.format("%s - %s - %s",
                holder.product.exchange_code, holder.product.product_code,
                holder.product.product_name);

        // With options trading on, the label drops the exchange code. When the current language
        // value is 2 or 3, a name containing 'PUT OPTIONS' or 'CALL OPTIONS' has that phrase
        // swapped for the localized string, and any other or null name becomes empty. For example,
        // code '123' with name 'ABC PUT OPTIONS' yields '123 - ABC ' followed by the localized put
        // text. In other languages the name is kept as is.
        if (ExtendedApplication.optionsTradingEnabled) {
            String testChinMat = holder.product.product_name;
            final int appLang = AppLanguage.getInstance().getCurrentAppLangauge();
            if (appLang == 3 || appLang == 2) {
                if (testChinMat != null) {
                    if (testChinMat.contains("PUT OPTIONS")) {
                        testChinMat = testChinMat.replace("PUT OPTIONS", ExtendedApplication.getAppContext().getString(R.string.uobo_put_options));
                    } else if (testChinMat.contains("CALL OPTIONS")) {
                        testChinMat = testChinMat.replace("CALL OPTIONS", ExtendedApplication.getAppContext().getString(R.string.uobo_call_options));
                    } else {
                        testChinMat = "";
                    }
                } else {
                    testChinMat = "";
                }

            }

            thisProductInfo = String.format("%s - %s",
                    holder.product.product_code, testChinMat);


        }
        final String qtyCellText = String.format("%s %s",
                AppLanguage.getInstance().getStringResource(
                        R.string.accountportfolio_qty_cell_text),
                NumberFormatter.formatNumber(holder.product.qty));
        final String priceCellText = String.format("%s",
                NumberFormatter.formatNumber(holder.product.price));
        // diff and ratio stay 0 when price or prev_close does not parse, so the change renders as
        // zero in the default colour. Price 10.5 and prev_close 10 give diff 0.5 and a ratio of
        // 5.0 percent. A prev_close of 0 makes the division yield an infinite or NaN ratio rather
        // than an exception.
        double diff = 0;
        double ratio = 0;
        try {
            double currentPrice = Double.parseDouble(holder.product.price);
            double prevClosePrice = Double.parseDouble(holder.product.prev_close);
            diff = currentPrice - prevClosePrice;
            ratio = (diff / prevClosePrice) * 100.0d;
        } catch (Exception e) {
        }

        // A positive diff gets an explicit '+' on both the amount and the percentage, giving '+',
        // formatted 0.5, '(+', formatted 5.0, '%)'. Zero and negative values rely on the sign
        // already in the number's text, so price 9.5 over 10 shows formatted -0.5, '(', formatted
        // -5.0, '%)'.
        String changeCellText;
        if (diff > 0) {
            changeCellText = DebugLog.builder("+")
                    .append(String.format("%s", NumberFormatter.formatNumber("" + diff)))
                    .append("(+")
                    .append(String.format("%s",
                            NumberFormatter.formatDecimalText("" + ratio) + "%)"))
                    .toString();
        } else {
            changeCellText = String.format("%s",
                    NumberFormatter.formatNumber("" + diff))
                    + "("
                    + String.format("%s",
                    NumberFormatter.formatDecimalText("" + ratio) + "%)");
        }
        // Colour uses a 1e-12 tolerance instead of the plain sign test above. A diff that is
        // non-zero only through rounding noise therefore keeps the default colour even though its
        // text carries a '+'.
        int colorChange = holder.defaultTextColor;
        if (diff > 1e-12) {
            colorChange = ThemeResources.getInstance().getUpTextColour();
        } else if (diff < -1e-12) {
            colorChange = ThemeResources.getInstance().getDownTextColour();
        }

        holder.priceView.setTextColor(colorChange);
        holder.changeView.setTextColor(colorChange);
        String avgCostCellText = "";
        String plValueCellText = "";

        // The cells fill in order. If avg_cost fails to parse, both cells stay empty. In
        // two-decimal mode a pl that fails to parse leaves only the P/L cell empty, because the
        // average cost text was already built.
        try {
            if (ExtendedApplication.twoDecimalPortfolioEnabled) {//show pl & average cost in 2dp
                avgCostCellText = String.format("%s %s",
                        AppLanguage.getInstance().getStringResource(
                                R.string.accountportfolio_avgcost_cell_text),
                        NumberFormatter.formatTwoDecimals(Double.parseDouble(holder.product.avg_cost)));

                String plValueInTwoDE = NumberFormatter.formatTwoDecimals(Double.parseDouble(holder.product.pl));
                plValueCellText = String.format("%s %s", plValueInTwoDE, holder.product.ccy);
            } else {
                avgCostCellText = String.format("%s %s",
                        AppLanguage.getInstance().getStringResource(
                                R.string.accountportfolio_avgcost_cell_text),
                        NumberFormatter.formatPlainText(NumberFormatter.toPlainText(Double.parseDouble(holder.product.avg_cost))));

                plValueCellText = String.format(
                        "%s %s %s",
                        AppLanguage.getInstance().getStringResource(
                                R.string.accountportfolio_landl_cell_text),
                        NumberFormatter.formatNumber(holder.product.pl),
                        holder.product.ccy);
            }
        } catch (Exception e) {
        }

        String coverQtyCellText = String.format("%s %s",
                AppLanguage.getInstance().getStringResource(
                        R.string.accountportfolio_covered_qty_cell_text),
                NumberFormatter.formatNumber(holder.product.cover_qty));

        holder.productInfoView.setText(thisProductInfo);
        holder.qtyView.setText(qtyCellText);
        holder.avgCostView.setText(avgCostCellText);
        holder.plValueView.setText(plValueCellText);
        holder.priceView.setText(priceCellText);
        holder.changeView.setText(changeCellText);
        holder.coveredQtyView.setText(coverQtyCellText);

        // The label colour is reset to the layout default first because a recycled cell may still
        // carry the buy or sell colour of a previous product. The test looks for the English
        // phrases in the final label, so after translation in languages 2 and 3 it matches only if
        // the localized text still contains them.
        holder.productInfoView.setTextColor(holder.defaultTextColor);
        if (ExtendedApplication.optionsTradingEnabled) {
            if (thisProductInfo.contains("CALL OPTIONS")) {
                holder.productInfoView.setTextColor(ThemeResources.getInstance().getSideColour("B"));
            } else if (thisProductInfo.contains("PUT OPTIONS")) {
                holder.productInfoView.setTextColor(ThemeResources.getInstance().getSideColour("S"));
            }
        }

        // A pl that does not parse counts as 0, which hides the arrow and leaves the background
        // transparent.
        double currPL = 0;
        try {
            currPL = Double.parseDouble(holder.product.pl);
        } catch (Exception e) {

        }
        String plLogText = "currPLcurrPL : " + currPL + "<<>>" + holder.product.pl + "<<>>";
        // Profit shows the up arrow over the up colour, and loss the down arrow over the down
        // colour. In two-decimal mode the P/L text is white on those backgrounds and black on the
        // transparent one; without the flag its colour is left as it was.
        if (currPL > 0) {
            holder.upDownImageView.setVisibility(View.VISIBLE);
            holder.upDownImageView.setImageResource(R.drawable.up);
            if (ExtendedApplication.twoDecimalPortfolioEnabled) {
                holder.plValueView.setTextColor(ThemeResources.getInstance()
                        .getColorById(R.color.White));
            }

            holder.bottomRightLayout.setBackgroundColor(ThemeResources.getInstance().getUpTextColour());
        } else if (currPL < 0) {
            holder.upDownImageView.setVisibility(View.VISIBLE);
            holder.upDownImageView.setImageResource(R.drawable.down);

            if (ExtendedApplication.twoDecimalPortfolioEnabled) {
                holder.plValueView.setTextColor(ThemeResources.getInstance()
                        .getColorById(R.color.White));
            }

            holder.bottomRightLayout.setBackgroundColor(ThemeResources.getInstance().getDownTextColour());
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift
            // between profit and flat rows.
            holder.upDownImageView.setVisibility(View.INVISIBLE);

            if (ExtendedApplication.twoDecimalPortfolioEnabled) {
                holder.plValueView.setTextColor(ThemeResources.getInstance()
                        .getColorById(R.color.Black));
            }

            holder.bottomRightLayout.setBackgroundColor(ThemeResources.getInstance().getColorById(R.color.transparent_colour));

        }

        return view;
    }

    public void setDataObject(ArrayList<portfolio_response_product> products) {
        this.products = products;
    }

    public void setDataObject_philllip(ArrayList<portfolio_phillip_response_product_pos> phillipPositions) {
        this.phillipPositions = phillipPositions;
    }

    /**
     * View holder kept in each cell's tag. product is the entry last bound to the cell, and
     * defaultTextColor is the label colour read at inflation.
     */
    public static class PortfolioHolder {
        public portfolio_response_product product;
        public TextView productInfoView;// exchange_code, product_code, product_name
        public int defaultTextColor;
        public TextView avgCostView; // avg_cost
        public TextView plValueView; // pl, ccy

        public TextView qtyView; // qty
        public TextView priceView; // price
        public TextView changeView; // price - prev_close, (price - prev_close) /
        // prev_close

        public TextView coveredQtyView;
        public ImageView upDownImageView;
        public LinearLayout bottomRightLayout;
    }

}
