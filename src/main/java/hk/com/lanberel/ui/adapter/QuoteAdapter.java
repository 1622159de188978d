/*
 * Binds quote rows through QuoteBaseAdapter and then stripes them, resolving theme colours through
 * ExtendedApplication.getActivityContext with a null fragment.
 */
package hk.com.lanberel.ui.adapter;

import android.app.Fragment;

import hk.lanberel.ketradepro.config.StockType;
import hk.lanberel.ketradepro.config.adapters.BaseListAdapter;
import hk.lanberel.ketradepro.config.adapters.QuoteBaseAdapter;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;

import java.util.List;

public class QuoteAdapter extends QuoteBaseAdapter {

	public QuoteAdapter(StockType stockType, List<Quote> list, boolean wantIcon) {
		super(stockType, list, wantIcon);
	}

	@Override
	public void bindView(int position, BaseListAdapter.ViewHolder holder, Quote item) {
		super.bindView(position, holder, item);
		
		// Here even positions get the highlight colour, so row 0 is highlighted, the reverse of
		// AHStockAdapter and NewsAdapter; this runs after super.bindView, so it replaces any
		// background the base class set.
		if (position % 2 == 0) {
            holder.getRootView().setBackgroundColor(
                    AppUtils.getThemeColor(ExtendedApplication.getActivityContext((Fragment) null), R.attr.cn_news_highlight_bg_color));
        } else {
            holder.getRootView().setBackgroundColor(
                    AppUtils.getThemeColor(ExtendedApplication.getActivityContext((Fragment) null), R.attr.cn_news_bg_color));
        }
	}
	
}
