/*
 * Binds list rows for stocks that carry both an hNominal and an aNominal price, on top of the row
 * binding in StockTypeAdapter. bindView lets the superclass bind first, then stripes the row and
 * fills the name, a combined price column and a premium column. getChangeColor picks each price's
 * colour from its own percentage change. getItemCode identifies a row by its H code.
 */
package hk.com.lanberel.ui.adapter;

import android.text.SpannableStringBuilder;

import hk.lanberel.ketradepro.config.StockType;
import hk.lanberel.ketradepro.config.adapters.BaseListAdapter;
import hk.lanberel.ketradepro.config.adapters.StockTypeAdapter;
import hk.com.lanberel.NumberFormatter;
import hk.lanberel.ketradepro.marketinfo.models.AHStock;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.AppUtils;

import java.util.List;

public class AHStockAdapter extends StockTypeAdapter<AHStock> {

	public AHStockAdapter(List<AHStock> list) {
		super(StockType.AHShares, list,false);
	}

	@Override
	public void bindView(int position, BaseListAdapter.ViewHolder holder, AHStock stock) {
		// The superclass binds first, so anything set below replaces what it set on the same
		// views.
		super.bindView(position, holder, stock);

        {
            // Odd positions get the highlight colour and even ones the plain colour, so row 3 is
            // highlighted and row 4 is not; this runs before the view-type check, so rows of every
            // type are striped.
            if (position % 2 == 1) {
                holder.getRootView().setBackgroundColor(
                        AppUtils.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_news_highlight_bg_color));
            } else {
                holder.getRootView().setBackgroundColor(
                        AppUtils.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_news_bg_color));
            }
        }

		// Rows of view type 1 keep only the stripe; none of the name or price views below are
		// touched for them.
		if (getItemViewType(position) == 1) {
			return;
		}

		holder.findTextView(R.id.left_textview1).setText(stock.getFormatedNameString());

        // Theme text colour shared by all four texts and the "/" separator; getChangeColor also
        // falls back to it for an unchanged price.
        int primaryColor = AppUtils.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_tabfragment_tab_text);

        holder.findTextView(R.id.left_textview1).setTextColor(primaryColor);
        holder.findTextView(R.id.left_textview2).setTextColor(primaryColor);
        holder.findTextView(R.id.mid_textview1).setTextColor(primaryColor);
        holder.findTextView(R.id.mid_textview2).setTextColor(primaryColor);

        // Builds "H/A" in one spannable, with each price coloured by its own change and the slash
        // in the primary colour; an aNominal of exactly 0 shows "--" in place of the A price.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        NumberFormatter.appendColoredText(spannableStringBuilder, NumberFormatter.formatNominal(stock.hNominal), getChangeColor(stock.hChangePer));
        NumberFormatter.appendColoredText(spannableStringBuilder, "/", primaryColor);
        if(stock.aNominal==0){
            NumberFormatter.appendColoredText(spannableStringBuilder, "--", getChangeColor(stock.aChangePer));
        } else {
            NumberFormatter.appendColoredText(spannableStringBuilder, NumberFormatter.formatNominal(stock.aNominal), getChangeColor(stock.aChangePer));
        }
		holder.findTextView(R.id.mid_textview1).setText(spannableStringBuilder);
		// The premium is signed with three decimals, so 12.3456 gives "+12.346%" and -0.5 gives
		// "-0.500%"; a zero aNominal shows "--" here too, matching the price column.
		if(stock.aNominal==0)
			holder.findTextView(R.id.mid_textview2).setText("--");
		else
			holder.findTextView(R.id.mid_textview2).setText(String.format("%+.3f%%", stock.premium));
	}

    /**
     * Starts from the theme text colour, so a change of exactly 0, or NaN (both comparisons are
     * false), stays neutral; a negative change takes element 1 of getUpDownColours and a positive
     * one takes element 0.
     */
    public int getChangeColor(double changePer) {

		int color = AppUtils.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_tabfragment_tab_text);
		if (changePer < 0)
            color = AppSettings.getInstance().getUpDownColours(ExtendedApplication.getCurrentActivity())[1];
		else if (changePer > 0)
            color = AppSettings.getInstance().getUpDownColours(ExtendedApplication.getCurrentActivity())[0];

		return color;
	}
	@Override
	public String getItemCode(int position) {
		// Rows are keyed by the stock's H code, not its A code.
		return getItem(position).gethCode();
    }
}
