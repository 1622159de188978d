/*
 * Shows `CNTradeDetailModel` trade-detail rows in a ListView-style `BaseAdapter`, caching each
 * cell's views in a `TradeDetailViewHolder` stored on the cell tag. `getView` chooses one colour
 * from the tag name: a theme buy or sell colour for "B" or "S", and a white colour resource
 * otherwise. It uses that colour for the tag background and every text. The tag label is hidden
 * for rows that are neither buy nor sell.
 */
package hk.com.lanberel.ui.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.CNTradeDetailModel;

import java.util.ArrayList;

public class TradeDetailAdapter extends BaseAdapter {

	private ArrayList<CNTradeDetailModel> dataObject = null;

	/**
	 * A null list counts as empty.
	 */
	public int getCount() {
		if (dataObject == null) {
			return 0;
		}

		return dataObject.size();
	}

	public ArrayList<CNTradeDetailModel> getDataObject() {
		return dataObject;
	}

	/**
	 * There is no null or range guard here, unlike `getView`.
	 */
	public Object getItem(int position) {
		return dataObject.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Null is returned when there is no list or the position is out of range.
		if (dataObject == null) {
			return null;
		}

		if (position >= dataObject.size()) {
			return null;
		}

		TradeDetailViewHolder holder = null;
		CNTradeDetailModel data = dataObject.get(position);

		if (convertView == null) {

			LayoutInflater li = LayoutInflater.from(parent.getContext());
			// Inflated with `attachToRoot` false, since the list view adds the cell itself. The
			// holder is stored on the tag so that recycled cells reuse it.
			convertView = li.inflate(R.layout.cell_cn_trade_detail, parent,
					false);

			holder = new TradeDetailViewHolder();
			convertView.setTag(holder);
			holder.tagText = (TextView) convertView.findViewById(R.id.tagAction);
			holder.productNameText = (TextView) convertView
					.findViewById(R.id.productName);
			holder.createTimeText = (TextView) convertView
					.findViewById(R.id.createTime);
			holder.priceText = (TextView) convertView.findViewById(R.id.price);
			holder.qtyText = (TextView) convertView.findViewById(R.id.qty);
			holder.turnoverText = (TextView) convertView
					.findViewById(R.id.turnover);
			holder.orderNumberText = (TextView) convertView
					.findViewById(R.id.orderNumber);

		} else {
			holder = (TradeDetailViewHolder) convertView.getTag();
		}

		// Every branch below overwrites this value, and the tag name must be non-null for the
		// comparisons.
		int colour = -1;

		if (data.getTag_name().equals("B")) {
			colour = AppUtils.getThemeColor((Context) ExtendedApplication.getContext((Fragment) null),R.attr.cn_trade_info_buy_background_color);

			holder.tagText.setVisibility(View.VISIBLE);

		} else if (data.getTag_name().equals("S")) {
			colour = AppUtils.getThemeColor((Context) ExtendedApplication.getContext((Fragment) null), R.attr.cn_trade_info_sell_background_color);

			holder.tagText.setVisibility(View.VISIBLE);

		} else {
			colour = ExtendedApplication.getContext((Fragment) null).getResources().getColor(R.color.White);

			// INVISIBLE rather than GONE keeps the tag's space, so columns stay aligned across
			// buy, sell and other rows.
			holder.tagText.setVisibility(View.INVISIBLE);

		}

		holder.tagText.setText(data.getDisplaytag());
		// The product name field receives the product code, not a name.
		holder.productNameText.setText(data.getProduct_code());
		holder.createTimeText.setText(data.getCreate_time());
		holder.priceText.setText(data.getPrice());
		// Quantity and turnover go through `NumberFormatter` with argument 3; the price is shown
		// as given.
		holder.qtyText.setText(NumberFormatter.formatNumber(data.getQty(), 3));
		holder.turnoverText.setText(NumberFormatter.formatNumber(data.getTurnover(), 3));
		holder.orderNumberText.setText(data.getOrderNumber());

		// The tag gets the colour as its background while the texts get it as their text colour.
		// For a hidden tag the background change is not seen.
		holder.tagText.setBackgroundColor(colour);
		holder.productNameText.setTextColor(colour);
		holder.createTimeText.setTextColor(colour);
		holder.priceText.setTextColor(colour);
		holder.qtyText.setTextColor(colour);
		holder.turnoverText.setTextColor(colour);
		holder.orderNumberText.setTextColor(colour);

		return convertView;
	}

	public void setDataObject(ArrayList<CNTradeDetailModel> dataObject) {
		this.dataObject = dataObject;
	}

	public static class TradeDetailViewHolder {

		private TextView tagText;
		private TextView productNameText;
		private TextView createTimeText;
		private TextView priceText;
		private TextView qtyText;
		private TextView turnoverText;
		private TextView orderNumberText;

	}

}
