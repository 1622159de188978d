/*
 * Feeds a price table of CNTradeTableModel rows whose look depends on a mode string fixed at
 * construction. getView sizes each newly inflated row to a fraction of the parent's height and
 * keeps the row's original background and price colours in the holder. On every bind it first
 * restores those defaults and then applies buy/sell colouring and mode-specific styling. The order
 * matters, because each later setting overrides the earlier ones on the same view.
 */
package hk.com.lanberel.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.CNTradeTableModel;
import common.util.debug.log.DebugLog;

import java.util.ArrayList;

public class CNTradeTableAdapter extends BaseAdapter {
    private ArrayList<CNTradeTableModel> dataObject = null;
	/**
	 * The no-argument constructor leaves this empty. An empty mode matches neither "market" nor
	 * "trade", so rows get five-per-height sizing and no borders or highlights.
	 */
	private String mode = "";
	/**
	 * Recomputed from mode at each inflation: 10 in market mode and 5 otherwise.
	 */
	private int rowDivisor = 0;

	public CNTradeTableAdapter() {
	}
	@Override
	public int getCount() {
		if(this.dataObject == null){
			return 0;
		}
		return this.dataObject.size();
	}
	public ArrayList<CNTradeTableModel> getDataObject() {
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
		CNTradeTableViewHolder holder;
		if(this.dataObject == null){
			return null;
		}
		if(arg0 >= this.dataObject.size()){
			return null;
		}
		
		CNTradeTableModel model = this.dataObject.get(arg0);
		if (arg1 == null) {
			LayoutInflater inflater = LayoutInflater.from(arg2.getContext());
			arg1 = inflater.inflate(R.layout.cell_cn_trade_table, arg2, false);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			if(mode.equals("market")){
				rowDivisor = 10;
			}else{
				rowDivisor = 5;
			}

			// A 600 px parent gives 600/10-3 = 57 px rows in market mode and 600/5-3 = 117 px
			// otherwise.
			lp.height = ((arg2.getHeight()/rowDivisor)-3);

			arg1.setLayoutParams(lp);

			holder = new CNTradeTableViewHolder();
			arg1.setTag(holder);
			holder.tableTitle = (TextView) arg1.findViewById(R.id.tableTitle);
			holder.stockNumber = (TextView) arg1.findViewById(R.id.stockNumber);
			holder.stockTotal = (TextView) arg1.findViewById(R.id.stockTotal);
			holder.stockRatio = (TextView) arg1.findViewById(R.id.stockRatio);
			// Keeps the inflated background as a ConstantState and the price view's colour list,
			// so every later bind can put the row back to its layout defaults.
			holder.defaultBackground = arg1.getBackground() == null ? null : arg1.getBackground().getConstantState();
			holder.defaultPriceColors = holder.stockNumber.getTextColors();
		} else {
			// Sizing is applied only when a row is inflated. A recycled view is rebound below.
			holder = (CNTradeTableViewHolder) arg1.getTag();
			if(holder == null){
				DebugLog.log("_holderisnull: why ", arg0);
				// Without a holder, the recycled view is returned as it is and still shows its
				// previous data.
				return arg1;
			}
		}
		// The reset comes before any styling, because a recycled row may still carry a border,
		// highlight or price colour from its last position. newDrawable gives each row its own
		// drawable instead of a shared instance.
		arg1.setBackgroundDrawable(holder.defaultBackground == null ? null : holder.defaultBackground.newDrawable(arg1.getResources()));
		holder.stockNumber.setTextColor(holder.defaultPriceColors);

			// "B" gives the price the buy colour and "S" the sell colour. Other order types keep
			// the restored default. Bid and ask borders apply only in trade mode.
			if(model.getOrderType().equals("B")){

				holder.stockNumber.setTextColor(AppUtils.getThemeColor(ExtendedApplication.getCurrentContext(), R.attr.cn_cell_trade_table_stock_price_buy_color));
				if(mode.equals("trade")){
					arg1.setBackgroundResource(R.drawable.border_cn_bid);
				}
			}else if(model.getOrderType().equals("S")){
				holder.stockNumber.setTextColor(AppUtils.getThemeColor(ExtendedApplication.getCurrentContext(), R.attr.cn_cell_trade_table_stock_price_sell_color));
				if(mode.equals("trade")){
					arg1.setBackgroundResource(R.drawable.border_cn_ask);
				}
			}

			// This runs after the order-type branch, so in market mode positions 4 and 5 override
			// both the background and the price colour.
			if(mode.equals("market")){
				if(arg0 == 4){
					arg1.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getCurrentContext(), R.attr.cn_market_sell_bg_color));
					holder.stockNumber.setTextColor(AppUtils.getThemeColor(ExtendedApplication.getCurrentContext(), R.attr.cn_cell_trade_table_stock_price_highlight_color));
				}else if(arg0 == 5){
					arg1.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getCurrentContext(), R.attr.cn_market_buy_bg_color));
					holder.stockNumber.setTextColor(AppUtils.getThemeColor(ExtendedApplication.getCurrentContext(), R.attr.cn_cell_trade_table_stock_price_highlight_color));
				}
			}
			holder.tableTitle.setText(model.getTitle());
			holder.stockNumber.setText(model.getStockPrice());
			holder.stockTotal.setText(model.getStockQty());
			// The volume is wrapped in brackets, e.g. 1200 shows as "(1200)".
			holder.stockRatio.setText(DebugLog.startMessage("(").append(model.getStockVolumes()).append(")").toString());
		return arg1;
	}

    public void setDataObject(ArrayList<CNTradeTableModel> da) {
		this.dataObject = da;
	}

	/**
	 * Mode is set here only. It is read each time a row is inflated or bound.
	 */
	public CNTradeTableAdapter(String mode) {
		this.mode = mode;
	}

	public static class CNTradeTableViewHolder{
		private TextView tableTitle;
		private TextView stockNumber;
		private TextView stockTotal;
		private TextView stockRatio;
		private Drawable.ConstantState defaultBackground;
		private ColorStateList defaultPriceColors;
	}
}
