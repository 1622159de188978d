/*
 * Feeds a ListView with one row per CNTradeInfoModel holding, taken from the list given to
 * setDataObject. getView inflates cell_cn_trade_info once per row view, keeps its text views in a
 * holder set as the view's tag, and on every bind fills name, code, currency, market value,
 * position, prices and profit. The sign of the profit amount picks one colour, which the profit
 * amount and the profit ratio share.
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
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.xml.model.CNTradeInfoModel;

import java.util.ArrayList;

public class CNTradeInfoAdapter extends BaseAdapter {
	/**
	 * Null until setDataObject is called, and getCount reports 0 meanwhile so the list draws
	 * nothing. The list is stored by reference, not copied.
	 */
	private ArrayList<CNTradeInfoModel> dataObject = null;
	public CNTradeInfoAdapter() {
	}
	@Override
	public int getCount() {
		if(this.dataObject == null){
			return 0;
		}
		return this.dataObject.size();
	}
	public ArrayList<CNTradeInfoModel> getDataObject() {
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
		CNTradeInfoViewHolder holder;
		if(this.dataObject == null){
			return null;
		}
		// Positions past the end of the list yield no view instead of reaching get with a bad
		// index.
		if(arg0 >= this.dataObject.size()){
			return null;
		}
		
		CNTradeInfoModel model = this.dataObject.get(arg0);
		if (arg1 == null) {
			LayoutInflater inflater = LayoutInflater.from(arg2.getContext());
			arg1 = inflater.inflate(R.layout.cell_cn_trade_info, arg2, false);
			// Find the views and save to view holder
			holder = new CNTradeInfoViewHolder();
			// Tagging the holder lets later binds of this recycled view skip the findViewById
			// lookups.
			arg1.setTag(holder);
			holder.productName = (TextView) arg1.findViewById(R.id.productName);
			holder.currency = (TextView) arg1.findViewById(R.id.ccyTitle);
			holder.marketValue = (TextView) arg1.findViewById(R.id.marketValueTitle);
			holder.profitAmount = (TextView) arg1.findViewById(R.id.profitAmount);
			holder.profitRatio = (TextView) arg1.findViewById(R.id.profitRatio);
			holder.position = (TextView) arg1.findViewById(R.id.position);
			holder.costPrice = (TextView) arg1.findViewById(R.id.costPrice);
			holder.currentPrice = (TextView) arg1.findViewById(R.id.currentPrice);
			holder.productCode = (TextView) arg1.findViewById(R.id.productCode);
		} else {
			holder = (CNTradeInfoViewHolder) arg1.getTag();
		}
		int profitAmtColor;
		// The profit amount must parse as a double. A negative amount takes entry 1 of the up/down
		// colour pair and a positive one takes entry 0. Exactly zero gets plain white, so "-12.5"
		// picks entry 1 and "0" picks white.
		if(Double.valueOf(model.getProfit_amount()) < 0){
			profitAmtColor = AppSettings.getInstance().getUpDownColours(ExtendedApplication.getCurrentContext())[1];
		}
		else if(Double.valueOf(model.getProfit_amount()) > 0){
			profitAmtColor = AppSettings.getInstance().getUpDownColours(ExtendedApplication.getCurrentContext())[0];
		}
		
		else{
			profitAmtColor = ExtendedApplication.getCurrentContext().getResources().getColor(R.color.White);

		}
		holder.productName.setText(model.getProduct_name());
		holder.currency.setText(model.getCurrency());
		holder.marketValue.setText(NumberFormatter.format(model.getMarket_value(), 3));
		holder.profitAmount.setText(NumberFormatter.format(model.getProfit_amount(), 3));
		// The ratio is shown as given with a percent sign appended, e.g. "3.2" becomes "3.2%".
		holder.profitRatio.setText(model.getProfit_ratio()+"%");
		holder.position.setText(NumberFormatter.format(model.getPosition_amount(), 3));
		holder.costPrice.setText(model.getCost_price());
		holder.currentPrice.setText(model.getCurrent_price());
		holder.productCode.setText(model.getProduct_code());
		
		// An empty ratio hides its view with GONE. Recycled rows pass here too, so visibility is
		// set again on every bind.
		holder.profitRatio.setVisibility(model.getProfit_ratio().isEmpty() ? View.GONE : View.VISIBLE);
		holder.profitAmount.setTextColor(profitAmtColor);
		holder.profitRatio.setTextColor(profitAmtColor);
		return arg1;
	}
	public void setDataObject(ArrayList<CNTradeInfoModel> da) {
		this.dataObject = da;
	}
	public static class CNTradeInfoViewHolder{
		private TextView productName;
		private TextView currency;
		private TextView marketValue;
		private TextView profitAmount;
		private TextView profitRatio;
		private TextView position;
		private TextView costPrice;
		private TextView currentPrice;
		private TextView productCode;
	}
}
