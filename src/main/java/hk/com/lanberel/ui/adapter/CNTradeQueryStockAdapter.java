/*
 * Feeds a ListView with stock movement rows from CNTradeQueryStockModel objects, laid out like the
 * cash query list but with product name and code added. getView inflates cell_cn_trade_stock once
 * per row view, keeps six text views in a holder stored as the view's tag, and rebinds them on
 * every call. One theme text colour covers all texts, and the tag's background colour follows the
 * operation type.
 */
package hk.com.lanberel.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.CNTradeQueryStockModel;
import common.util.debug.log.DebugLog;

import java.util.ArrayList;

public class CNTradeQueryStockAdapter extends BaseAdapter {
	/**
	 * Null until setDataObject is called, and getCount returns 0 meanwhile. The list is stored by
	 * reference, not copied.
	 */
	private ArrayList<CNTradeQueryStockModel> dataObject = null;
	public CNTradeQueryStockAdapter() {
	}
	@Override
	public int getCount() {
		if(this.dataObject == null){
			return 0;
		}
		return this.dataObject.size();
	}
	public ArrayList<CNTradeQueryStockModel> getDataObject() {
		return this.dataObject;
	}
	@Override
	public Object getItem(int arg0) {
		return this.dataObject.get(arg0);
	}
	
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		CNTradeQueryStockViewHolder holder;
		if(this.dataObject == null){
			return null;
		}
		if(arg0 >= this.dataObject.size()){
			// Out-of-range positions return null instead of reaching get.
			return null;
		}
		
		CNTradeQueryStockModel model = this.dataObject.get(arg0);
		if (arg1 == null) {
			LayoutInflater inflater = LayoutInflater.from(arg2.getContext());
			arg1 = inflater.inflate(R.layout.cell_cn_trade_stock, arg2, false);
			// Find the views and save to view holder
			holder = new CNTradeQueryStockViewHolder();
			// The holder saved as the tag lets recycled views skip the findViewById lookups.
			arg1.setTag(holder);
			holder.productName = (TextView) arg1.findViewById(R.id.productName);
			holder.productCode = (TextView) arg1.findViewById(R.id.productCode);
			holder.dealTime = (TextView) arg1.findViewById(R.id.dealTime);
			holder.dealAmount = (TextView) arg1.findViewById(R.id.dealAmount);
			holder.dealStatus = (TextView) arg1.findViewById(R.id.dealStatus);
			holder.tagAction = (TextView) arg1.findViewById(R.id.tagAction);
			
		} else {
			holder = (CNTradeQueryStockViewHolder) arg1.getTag();
			
			if(holder == null){
				DebugLog.log("_holderisnull: why ", arg0);
			}
		}
		// Colours are resolved from theme attributes of the current context on each bind, so they
		// follow the theme active at that moment.
		int color = AppUtils.getThemeColor(ExtendedApplication.getCurrentContext(), R.attr.cn_trade_cell_query_text_color);
		// "Deposit" picks the deposit colour and "Withdraw" the withdrawal colour, matched
		// case-sensitively. Any other value yields -1, which Android reads as opaque white
		// (0xFFFFFFFF).
		int depositColor = model.getOperation_act().equals("Deposit") ? AppUtils.getThemeColor(ExtendedApplication.getCurrentContext(), R.attr.cn_trade_cell_query_deposit_text_color) : model.getOperation_act().equals("Withdraw") ? AppUtils.getThemeColor(ExtendedApplication.getCurrentContext(), R.attr.cn_trade_cell_query_withdrawal_text_color) : -1;
		
		holder.productName.setText(model.getProduct_name());
		holder.productCode.setText(model.getProduct_code());
		holder.dealTime.setText(model.getDeal_time());
		holder.dealAmount.setText(NumberFormatter.format(model.getDeal_amount(), 3));
		holder.dealStatus.setText(model.getDeal_status());
		holder.tagAction.setText(model.getDisplayTag());
		// The background is written on every bind, so recycled rows do not carry over the last
		// operation's colour.
		holder.tagAction.setBackgroundColor(depositColor);
		holder.tagAction.setTextColor(color);
		holder.productName.setTextColor(color);
		holder.productCode.setTextColor(color);
		holder.dealTime.setTextColor(color);
		holder.dealAmount.setTextColor(color);
		holder.dealStatus.setTextColor(color);
		
		return arg1;
	}
	public void setDataObject(ArrayList<CNTradeQueryStockModel> da) {
		this.dataObject = da;
	}
	public static class CNTradeQueryStockViewHolder{
		private TextView productName;
		private TextView productCode;
		private TextView dealTime;
		private TextView dealAmount;
		private TextView dealStatus;
		private TextView tagAction;
	}
}
