/*
 * Binds `CNTradeQueryEntrustModel` entries into entrust rows for a ListView-style `BaseAdapter`,
 * reusing recycled cells through a tag-held `EntrustViewHolder`. `getView` inflates a cell and
 * caches its views only when no convert view is given, then fills every text from the model. It
 * paints all of them, and the tag background, with one colour chosen by the tag name. The list is
 * replaced wholesale through `setDataObject`; the adapter does not notify on that call.
 */
package hk.com.lanberel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.util.debug.log.DebugLog;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.CNTradeQueryEntrustModel;

import java.util.ArrayList;

public class EntrustAdapter extends BaseAdapter {

	private ArrayList<CNTradeQueryEntrustModel> dataObject = null;

	/**
	 * A null list yields zero rows rather than an error.
	 */
	public int getCount() {
		if (dataObject == null) {
			return 0;
		}

		return dataObject.size();
	}

	public ArrayList<CNTradeQueryEntrustModel> getDataObject() {
		return dataObject;
	}

	/**
	 * There is no null or range guard here, unlike `getView`.
	 */
	public Object getItem(int position) {
		return dataObject.get(position);
	}

	public long getItemId(int position) {

		// The id is just the position, so ids are not stable when the list changes order.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// These guards return no view when the list is null or the position is past its end.
		if (dataObject == null) {
			return null;
		}

		if (position >= dataObject.size()) {
			return null;
		}

		EntrustViewHolder holder = null;
		CNTradeQueryEntrustModel data = dataObject.get(position);

		if (convertView == null) {

			LayoutInflater li = LayoutInflater.from(parent.getContext());
			// The first inflation builds the holder and stores it on the cell's tag, so later
			// recycles skip the `findViewById` lookups.
			convertView = li.inflate(R.layout.cell_cn_trade_entrust, parent,false);

			holder = new EntrustViewHolder();
			convertView.setTag(holder);
            holder.productNameText = (TextView) convertView.findViewById(R.id.productName);
            holder.dealTimeText = (TextView) convertView.findViewById(R.id.dealTime);
            holder.entrustPriceText = (TextView) convertView.findViewById(R.id.entrustPrice);
            holder.avgPriceText = (TextView) convertView.findViewById(R.id.avgPrice);
            holder.entrustAmountText = (TextView) convertView.findViewById(R.id.entrustAmount);
            holder.dealAmountText = (TextView) convertView.findViewById(R.id.dealAmount);
            holder.entrustStatus1Text = (TextView) convertView.findViewById(R.id.entrustStatus1);
            holder.entrustStatus2Text = (TextView) convertView.findViewById(R.id.entrustStatus2);
            holder.tagImageText = (TextView) convertView.findViewById(R.id.tagImage);
			holder.orderNumberText = (TextView) convertView.findViewById(R.id.orderNumber);

		} else {
			holder = (EntrustViewHolder) convertView.getTag();
			if (holder == null) {

				// A recycled cell without a holder tag is only logged with its position.
				DebugLog.withNumber("_holderisnull: why ", position);
			}

		}

		// -1 is opaque white as an ARGB int. It is kept for tag names other than "B" and "S", and
		// the tag name must be non-null for the checks below.
		int colour = -1;

		if (data.getTag_name().equals("B")) {
			colour = AppUtils.getThemeColor((Context) ExtendedApplication.getCurrentContext(), R.attr.cn_trade_cell_entrust_order_buy_text_color);
		} else if (data.getTag_name().equals("S")) {

			colour = AppUtils.getThemeColor((Context) ExtendedApplication.getCurrentContext(), R.attr.cn_trade_cell_entrust_order_sell_text_color);
		}

		holder.productNameText.setText(data.getProduct_name());
		holder.dealTimeText.setText(data.getDeal_time());
		holder.entrustPriceText.setText(data.getEntrust_price());
		holder.avgPriceText.setText(data.getAvg_price());
		// Both amounts pass through `NumberFormatter.formatNumber` with argument 3; prices and
		// times are shown as given.
		holder.entrustAmountText.setText(NumberFormatter.formatNumber(data.getEntrust_amount(), 3));
		holder.dealAmountText.setText(NumberFormatter.formatNumber(data.getDeal_amount(), 3));
		holder.entrustStatus1Text.setText(data.getEntrust_status_1());
		holder.entrustStatus2Text.setText(data.getDisplayStatus());
		holder.tagImageText.setText(data.getDisplayTag());
		holder.orderNumberText.setText(data.getOrder_number());

		holder.productNameText.setTextColor(colour);
		holder.dealTimeText.setTextColor(colour);
		holder.entrustPriceText.setTextColor(colour);
		holder.avgPriceText.setTextColor(colour);

		holder.entrustAmountText.setTextColor(colour);
		holder.dealAmountText.setTextColor(colour);
		holder.entrustStatus1Text.setTextColor(colour);
		holder.entrustStatus2Text.setTextColor(colour);

		holder.tagImageText.setBackgroundColor(colour);
		holder.orderNumberText.setTextColor(colour);

		return convertView;
	}

	public void setDataObject(ArrayList<CNTradeQueryEntrustModel> dataObject) {
		this.dataObject = dataObject;
	}

	/**
	 * The holder is static and holds only view references, so it keeps no link to the adapter.
	 */
	public static class EntrustViewHolder {

        private TextView productNameText;
        private TextView dealTimeText;
        private TextView entrustPriceText;
        private TextView avgPriceText;
        private TextView entrustAmountText;
        private TextView dealAmountText;
        private TextView entrustStatus1Text;
        private TextView entrustStatus2Text;
        private TextView tagImageText;
		private TextView orderNumberText;

	}

}
