package hk.lanberel.ketradepro.config.adapters;

import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.leegos.trade.R;
import hk.lanberel.ketradepro.ApiWrapper;
import hk.lanberel.ketradepro.config.StockType;

import java.util.List;

/**
 * Rows of a market table for one stock type, with an optional load-more row (view type 1) at the
 * end. The display mode picks the row action: 0 a buy button, 1 the Stock Connect icon only, 2
 * both.
 */
public abstract class StockTypeAdapter<T> extends BaseListAdapter<T> {

    private StockType stockType;
    private boolean hasLoadMore;
    private int cnhkMode = 2;

    public StockTypeAdapter(StockType stockType, List<T> items, boolean hasLoadMore) {
        super(items);
        this.stockType = stockType;
        this.hasLoadMore = hasLoadMore;
    }

    /**
     * Code of the product on the row, used by the row's buy button.
     */
    public abstract String getItemCode(int position);

    public StockType getStockType() {
        return stockType;
    }

    public int getCnhkMode() {
        return cnhkMode;
    }

    public void setCnhkMode(int cnhkMode) {
        this.cnhkMode = cnhkMode;
        notifyDataSetChanged();
    }

    public void updateData(List<T> items) {
        setItems(items);
    }

    protected void updateData(StockType stockType, List<T> items, boolean hasLoadMore) {
        this.stockType = stockType;
        this.hasLoadMore = hasLoadMore;
        setItems(items);
    }

    @Override
    public int getCount() {
        return super.getCount() + (hasLoadMore ? 1 : 0);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return hasLoadMore && position == getCount() - 1 ? 1 : 0;
    }

    @Override
    public T getItem(int position) {
        return getItemViewType(position) == 1 ? null : super.getItem(position);
    }

    @Override
    public View createItemView(int position, ViewGroup parent, ViewHolder holder) {
        if (getItemViewType(position) == 1) {
            return inflateView(R.layout.list_cn_item_load_more, parent);
        }
        return inflateView(R.layout.list_item_market_table_stock, parent);
    }

    /**
     * Lays the row out like the table header: AH and industry rows have no second left column.
     */
    @Override
    public void bindView(final int position, ViewHolder holder, T item) {
        if (getItemViewType(position) == 1) {
            return;
        }
        holder.findView(R.id.left_textview2).setVisibility(
                stockType == StockType.AHShares || stockType == StockType.Industry ? View.GONE : View.VISIBLE);
        View buyView = holder.findView(R.id.buy_imageview);
        buyView.setVisibility(cnhkMode == 1 ? View.GONE : View.VISIBLE);
        buyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiWrapper.getWrapperInstance().openOrderInputAction(null, null, getItemCode(position), -1);
            }
        });
    }
}
