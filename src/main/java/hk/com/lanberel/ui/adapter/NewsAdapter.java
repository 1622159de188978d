/*
 * Lists News items and, when hasLoadMore is set, adds one extra row of view type 1 after them.
 * getCount, getItemViewType and getItem all derive their results from hasLoadMore, so the flag and
 * the list must change together, as setItems does.
 */
package hk.com.lanberel.ui.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.config.adapters.BaseListAdapter;
import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;

import java.util.List;

public class NewsAdapter extends BaseListAdapter<News> {
	private boolean hasLoadMore;
	
	public NewsAdapter(List<News> items, boolean hasLoadMore) {
		super(items);
		this.hasLoadMore = hasLoadMore;
	}

	@Override
	public int getCount() {
		// With 10 items and hasLoadMore, the count is 11 and position 10 is the extra row.
		return super.getCount() + (hasLoadMore ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// Only the last position is type 1, and only while hasLoadMore is true; this relies on
		// getCount already including that row.
		return hasLoadMore && position == getCount() - 1 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * The flag is set before the list so that counts read after super.setItems already include or
	 * drop the extra row.
	 */
	public void setItems(List<News> items, boolean hasLoadMore) {
		this.hasLoadMore = hasLoadMore;
		super.setItems(items);
	}

	@Override
	public News getItem(int position) {
		// The extra row has no News behind it, so null is returned rather than indexing past the
		// end of the list.
		return getItemViewType(position) == 1 ? null : super.getItem(position);
	}

	@Override
	public View createItemView(int position, ViewGroup parent, ViewHolder holder) {
		if (getItemViewType(position) == 1) {
			return inflateView(R.layout.list_cn_item_load_more, parent);
		} else {
			return inflateView(R.layout.list_cn_item_news, parent);
		}
	}

	@Override
	public void bindView(int position, ViewHolder holder, News item) {
		// The extra row is shown as inflated, with no data bound.
		if (getItemViewType(position) == 1) {
			return;
		}
		
		if (position % 2 == 1) {
            holder.getRootView().setBackgroundColor(
                    AppUtils.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_news_highlight_bg_color));
        } else {
            holder.getRootView().setBackgroundColor(
                    AppUtils.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_news_bg_color));
        }

		Resources res = hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().getResources();
		
		holder.findTextView(R.id.textview).setText(item.getTitle());
		holder.findTextView(R.id.date_textview).setText(item.getDate());
	}
}
