/*
 * Lists dividend records and can add one "load more" row after them. When showLoadMore is set,
 * getCount adds one row and the last position reports view type 1. For that type, getItem returns
 * null, createItemView inflates the load-more layout and bindView does nothing. Dividend rows
 * alternate backgrounds. When showStockView is set, they also show a stock strip whose color
 * alternates with the same parity.
 */
package hk.com.lanberel.ui.adapter;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.config.QuoteColorScheme;
import hk.lanberel.ketradepro.config.adapters.BaseListAdapter;
import hk.lanberel.ketradepro.marketinfo.models.Dividend;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;

import java.util.List;

public class DividendAdapter extends BaseListAdapter<Dividend> {
	
	/**
	 * When true, one load-more row is appended after the dividends.
	 */
	private boolean showLoadMore;
	
	/**
	 * Chooses whether each dividend row shows or hides its stock strip.
	 */
	private boolean showStockView;

	public DividendAdapter(List<Dividend> datas, boolean showMoreBtn, boolean isChina, boolean showStockView) {
		super(datas);
		this.showLoadMore = showMoreBtn;
		this.showStockView = showStockView;
	}
	
	@Override
	public int getViewTypeCount() {
		// dividend rows & the load more row
		return 2;
	}
	
	@Override
	public int getCount() {
		// For example, 5 dividends with showLoadMore gives 6 rows: positions 0–4 are dividends and
		// position 5 is the load-more row.
		return super.getCount() + (showLoadMore ? 1 : 0);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Because this compares against getCount, only the last position is type 1, for example
		// position 5 of 6.
		if (showLoadMore && position == getCount() - 1) {
			return 1;
		}
		return 0;
	}
	
	@Override
	public Dividend getItem(int position) {
		// The load-more row has no Dividend behind it.
		if (getItemViewType(position) == 1) {	// load more
			return null;
		}
		return super.getItem(position);
	}
	
	@Override
	public View createItemView(int position, ViewGroup parent, ViewHolder holder) {
		if (getItemViewType(position) == 1) {	// load more
			return inflateView(R.layout.list_cn_item_load_more, parent);
		}
		return inflateView(R.layout.list_cn_dividend, parent);
	}
	
	@Override
	public void bindView(int position, ViewHolder holder, Dividend data) {
		
		// The load-more layout has nothing to bind.
		if (getItemViewType(position) == 1) { // load more	
			return;
		}

		// Odd rows use the plain news background and even rows use the highlight color.
		if (position % 2 == 1)
			holder.getRootView()
					.setBackgroundColor(
							AppUtils.getThemeColor(
									ExtendedApplication.getContext((Fragment) null),
									R.attr.cn_news_bg_color));
		else // highlight
			holder.getRootView()
					.setBackgroundColor(
							AppUtils.getThemeColor(
									ExtendedApplication.getCurrentActivity(),
									R.attr.cn_news_highlight_bg_color));
		
		// stock view
		if (showStockView) {
			holder.findView(R.id.stock_view).setVisibility(View.VISIBLE);
			
			// The strip takes its two colors from QuoteColorScheme, using the same odd/even split
			// as the row.
			if (position % 2 == 1) {
				holder.findView(R.id.stock_view).setBackgroundColor(QuoteColorScheme.getInstance().dividendBackgroundColor);
			} else {
				holder.findView(R.id.stock_view).setBackgroundColor(QuoteColorScheme.getInstance().highlightBackgroundColor);
			}
		} else {
			// GONE removes the strip from the layout, so it takes no space.
			holder.findView(R.id.stock_view).setVisibility(View.GONE);
		}
		
		holder.findTextView(R.id.stock_code_textview).setText(data.getStockCode());
		holder.findTextView(R.id.stock_name_textview).setText(data.getStockName());
		holder.findTextView(R.id.announceTextView).setText(data.getAnnounce());
		holder.findTextView(R.id.yearEndedTextView).setText(data.getYearEnded());
		holder.findTextView(R.id.eventTextView).setText(data.getEvent());
		holder.findTextView(R.id.typeTextView).setText(data.getType());
		holder.findTextView(R.id.particularTextView).setText(data.getParticular());
		holder.findTextView(R.id.bookCloseTextView).setText(data.getBookClose());
		holder.findTextView(R.id.exDateTextView).setText(data.getEXDate());
		holder.findTextView(R.id.payableTextView).setText(data.getPayable());
	}
}
