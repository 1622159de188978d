package hk.lanberel.ketradepro.config.adapters;

import android.widget.ImageView;

import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.lanberel.ketradepro.config.QuoteColorScheme;
import hk.lanberel.ketradepro.config.StockType;
import hk.lanberel.ketradepro.marketinfo.models.Quote;

import java.util.List;

/**
 * Market-table rows of quotes: code and name, nominal and change, change percent and turnover,
 * coloured by the sign of the change.
 */
public class QuoteBaseAdapter extends StockTypeAdapter<Quote> {

    public QuoteBaseAdapter(StockType stockType, List<Quote> quotes, boolean hasLoadMore) {
        super(stockType, quotes, hasLoadMore);
    }

    @Override
    public void updateData(StockType stockType, List<Quote> quotes, boolean hasLoadMore) {
        super.updateData(stockType, quotes, hasLoadMore);
    }

    @Override
    public String getItemCode(int position) {
        return getItem(position).getCode();
    }

    @Override
    public void bindView(int position, ViewHolder holder, Quote quote) {
        super.bindView(position, holder, quote);
        if (getItemViewType(position) == 1) {
            return;
        }
        QuoteColorScheme scheme = QuoteColorScheme.getInstance();
        int color = scheme.getRiseFallColor(quote.change);
        if (getStockType() == StockType.Industry) {
            holder.findTextView(R.id.left_textview1).setText(String.format("%s\n%s", quote.getCode(), quote.getName()));
        } else {
            holder.findTextView(R.id.left_textview1).setText(quote.getCode());
            holder.findTextView(R.id.left_textview2).setText(quote.getName());
        }
        holder.findTextView(R.id.mid_textview1).setText(quote.nominal > 0 ? NumberFormatter.formatPrice(quote.nominal) : "--");
        holder.findTextView(R.id.mid_textview1).setTextColor(color);
        holder.findTextView(R.id.mid_textview2).setText(quote.close > 0 ? String.format("%+.3f", quote.change) : "--");
        holder.findTextView(R.id.mid_textview2).setTextColor(color);
        holder.findTextView(R.id.right_textview1).setText(quote.close > 0 ? String.format("%+.2f%%", quote.changePer) : "--");
        holder.findTextView(R.id.right_textview1).setTextColor(color);
        holder.findTextView(R.id.right_textview2).setText(quote.getTurnover());
        // Modes 1 and 2 show the Stock Connect, warrant or CBBC icon of the product.
        ImageView icon = (ImageView) holder.findView(R.id.stocktype_imageview);
        icon.setImageDrawable(getCnhkMode() >= 1 ? scheme.getStockIcon(quote) : null);
    }
}
