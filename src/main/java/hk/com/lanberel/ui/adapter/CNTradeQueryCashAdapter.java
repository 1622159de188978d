/*
 * Feeds a ListView with cash movement rows from CNTradeQueryCashModel objects. getView inflates
 * cell_cn_trade_cash once per row view, keeps its four text views in a holder stored as the view's
 * tag, and then fills tag, time, amount and status on every bind. All texts share one theme
 * colour, while the tag's background depends on the operation type.
 */
package hk.com.lanberel.ui.adapter;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.CNTradeQueryCashModel;
import common.util.debug.log.DebugLog;

import java.util.ArrayList;

public class CNTradeQueryCashAdapter extends BaseAdapter {
	private ArrayList<CNTradeQueryCashModel> dataObject = null;
	public CNTradeQueryCashAdapter() {
	}
	@Override
	public int getCount() {
		if(this.dataObject == null){
			return 0;
		}
		return this.dataObject.size();
	}
	public ArrayList<CNTradeQueryCashModel> getDataObject() {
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
		CNTradeQueryCashViewHolder holder;
		if(this.dataObject == null){
			return null;
		}
		if(arg0 >= this.dataObject.size()){
			return null;
		}
		
		CNTradeQueryCashModel model = this.dataObject.get(arg0);
		if (arg1 == null) {
			LayoutInflater inflater = LayoutInflater.from(arg2.getContext());
			arg1 = inflater.inflate(R.layout.cell_cn_trade_cash, arg2, false);
			// Find the views and save to view holder
			holder = new CNTradeQueryCashViewHolder();
			arg1.setTag(holder);

			holder.tagAction = (TextView) arg1.findViewById(R.id.tagAction);
			holder.dealTime = (TextView) arg1.findViewById(R.id.dealTime);
			holder.dealAmount = (TextView) arg1.findViewById(R.id.dealAmount);
			holder.dealStatus = (TextView) arg1.findViewById(R.id.dealStatus);	
		} else {
			holder = (CNTradeQueryCashViewHolder) arg1.getTag();
			if(holder == null){
				DebugLog.log("_holderisnull: why ", arg0);
			}
		}
		// Casting null to Fragment selects the Fragment overload of getContext. The text colour is
		// read from the current theme's cn_trade_cell_query_text_color attribute on every bind.
		int color = AppUtils.getThemeColor(ExtendedApplication.getContext((Fragment) null), R.attr.cn_trade_cell_query_text_color);
		// "Deposit" maps to the deposit colour attribute and "Withdraw" to the withdrawal one,
		// compared case-sensitively. Any other value gives -1, which as an ARGB int is 0xFFFFFFFF,
		// opaque white.
		int depositColor = model.getOperation_act().equals("Deposit") ? AppUtils.getThemeColor(ExtendedApplication.getContext((Fragment) null), R.attr.cn_trade_cell_query_deposit_text_color): model.getOperation_act().equals("Withdraw") ? AppUtils.getThemeColor(ExtendedApplication.getContext((Fragment) null), R.attr.cn_trade_cell_query_withdrawal_text_color) : -1;
		
		holder.tagAction.setText(model.getDisplayTag());
		holder.dealTime.setText(model.getDeal_time());
		holder.dealAmount.setText(NumberFormatter.format(model.getDeal_amount(), 3));
		holder.dealStatus.setText(model.getDeal_status());
		// The background is written on every bind, so a recycled row does not keep the previous
		// operation's colour.
		holder.tagAction.setBackgroundColor(depositColor);
		holder.tagAction.setTextColor(color);
		holder.dealTime.setTextColor(color);
		holder.dealAmount.setTextColor(color);
		holder.dealStatus.setTextColor(color);

		// The tag is set VISIBLE on each bind whatever its text.
		holder.tagAction.setVisibility(View.VISIBLE);
		
		return arg1;
	}
	public void setDataObject(ArrayList<CNTradeQueryCashModel> da) {
		this.dataObject = da;
	}
	public static class CNTradeQueryCashViewHolder{
		private TextView tagAction;
		private TextView dealTime;
		private TextView dealAmount;
		private TextView dealStatus;
	}
}
