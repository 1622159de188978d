/*
 * Shows the trades of one order as cells with ID, side with quantity at price, date, creation time
 * and charges. setDataObject keeps both the OrderInputOrderModel and its trades list, and getView
 * reads the order's currency and buy/sell flag from that model, so setDataObject must run before
 * any row is drawn. Cells are inflated only when there is no recycled view, and their TextViews
 * are cached in a TradeViewHolder kept as the view's tag. setCallback and setListActionInterface
 * store nothing, and no click listener is set.
 */
package hk.com.lanberel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.EventHandler;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.order_response_order;
import hk.com.lanberel.xml.model.order_response_trade;

import java.util.ArrayList;

public class TradeListAdapter extends BaseAdapter {

	/**
	 * Holds the bound trade together with the side and currency resolved for it, plus the five
	 * cell texts.
	 */
	public static class TradeViewHolder {
		public order_response_trade trade;
		public String side;
		public String currency;
		public TextView tradeIdText;
		public TextView tradeActionText;
		public TextView tradeDateText;
		public TextView chargesText;
		public TextView tradeCreatedText;

		/**
		 * Blanks all five texts so a recycled cell keeps nothing from its earlier row.
		 */
		public void clearViews() {
			tradeIdText.setText("");
			tradeActionText.setText("");
			tradeDateText.setText("");
			chargesText.setText("");
			tradeCreatedText.setText("");
		}

	}

	/**
	 * Set only through setDataObject, together with trades; getView reads ccy and bs_flag from it.
	 */
	private OrderInputOrderModel orderModel = null;
	private ArrayList<order_response_trade> trades = null;

	protected int cellLayoutResourceId = 0;

	protected int getCellLayoutResourceId() {
		return cellLayoutResourceId;
	}

	@Override
	public int getCount() {
		// Debug text is built but never logged
		new StringBuilder("orderInputOrderModel : getCount ").append(trades).toString();
		if (trades == null)
			return 0;
		else
			new StringBuilder("orderInputOrderModel : getCount ").append(trades).toString();
		return trades.size();
	}

	@Override
	public Object getItem(int index) {
		return trades.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TradeViewHolder holder;
		
		// A null list or a position at or past the end returns null before any inflation, the same
		// bounds that getCount uses.
		if (trades == null)
			return null;

		if (trades.size() <= position)
			return null;

		if (convertView == null) {
			if (getCellLayoutResourceId() > 0) {
				convertView = ExtendedApplication.getCurrentActivity()
						.getLayoutInflater()
						.inflate(getCellLayoutResourceId(), parent, false);
			} else {
				convertView = ExtendedApplication.getCurrentActivity()
						.getLayoutInflater()
						.inflate(R.layout.cell_sec_order_trades, parent, false);
			}
			holder = new TradeViewHolder();
			convertView.setTag(holder);
			holder.tradeIdText = (TextView) convertView
					.findViewById(R.id.tradeIdTextView);
			holder.tradeActionText = (TextView) convertView
					.findViewById(R.id.tradeActionTextView);
			holder.tradeDateText = (TextView) convertView
					.findViewById(R.id.tradeDateTextView);
			holder.chargesText = (TextView) convertView
					.findViewById(R.id.chargesTextView);
			holder.tradeCreatedText = (TextView) convertView
					.findViewById(R.id.tradeCreatedTextView);
		} else {
			holder = (TradeViewHolder) convertView.getTag();
		}

		holder.trade = trades.get(position);
		// OrderInputOrderModel is used as an order_response_order, and supplies the order-level
		// currency and side shared by all its trades.
		order_response_order order = orderModel;
		holder.currency = order.ccy;

		// A trade's own bs_flag wins; the order's flag is used only when the trade's flag is null.
		if (holder.trade.bs_flag != null)
			holder.side = holder.trade.bs_flag;
		else
			holder.side = order.bs_flag;

		holder.clearViews();

		try {
			holder.clearViews();

			Context context = ExtendedApplication.getAppContext();

			// Each text is a caption string from resources followed by the value. For the trade
			// line, side "S" with qty 1000, currency HKD and price 12.5 gives "<sell text>
			// 1000@HKD 12.5"; any other side, null included, uses the buy text.
			String tradeId = String.format("%s %s",
					context.getString(R.string.ordertrades_tradeid),
					holder.trade.trade_id);
			String tradeDate = String.format("%s %s",
					context.getString(R.string.ordertrades_tradedate),
					holder.trade.trade_date);
			String trade = String.format("%s %s@%s %s", "S".equals(holder.side) ? context
					.getString(R.string.orderhistory_sell_text) : context
					.getString(R.string.orderhistory_buy_text),
					holder.trade.qty, holder.currency, holder.trade.price);
			
			String created = String.format("%s %s",
					context.getString(R.string.ordertrades_created),
					holder.trade.create_time);
			String charges = String.format("%s %s %s",
					context.getString(R.string.ordertrades_charges),
					holder.trade.charge, holder.currency);

			String vhText = "ViewHolder : "+tradeId;
			
			vhText = "ViewHolder : "+tradeDate;
			
			vhText = "ViewHolder : "+trade;
			
			vhText = "ViewHolder : "+created;
			
			vhText = "ViewHolder : "+charges;
			
			holder.tradeIdText.setText(tradeId);
			holder.tradeDateText.setText(tradeDate);
			holder.tradeActionText.setText(trade);
			holder.tradeCreatedText.setText(created);
			holder.chargesText.setText(charges);
			// Charges are filled in but hidden when hideTradeCharges is set.
			if(ExtendedApplication.hideTradeCharges){
				holder.chargesText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		  // Here even rows get colour 2 and odd rows colour 1, the reverse of StripedAdapter and
		  // OrderHistoryAdapter. The stripe is set after the try, so it applies even when
		  // formatting failed.
		  if(position%2==0){ //even number
          	convertView.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_2));
          }else {
          	convertView.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_1));
          }

		return convertView;
	}

	/**
	 * Accepts a handler but keeps nothing.
	 */
	public void setCallback(EventHandler callback) {
	}

	public void setCellLayoutResourceId(int cellLayoutResourceId) {
		this.cellLayoutResourceId = cellLayoutResourceId;
	}

	/**
	 * value must be non-null. Its trades list is cast to ArrayList and kept by reference, so the
	 * adapter reads the model's own list rather than a copy.
	 */
	public void setDataObject(OrderInputOrderModel value) {
		this.orderModel = value;
		this.trades = (ArrayList<order_response_trade>) value.trades;
	}

	/**
	 * Accepts a handler but keeps nothing.
	 */
	public void setListActionInterface(EventHandler callback) {
	}
}
