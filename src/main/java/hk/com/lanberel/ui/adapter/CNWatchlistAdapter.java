/*
 * Feeds a watchlist ListView from CNWatchlistEntryModel rows, showing name, exchange and product
 * code, price, change, and either volume or turnover. getView inflates cell_cn_watchlist once per
 * row view and caches its views in a holder kept as the tag. The sign prefix of the change-percent
 * text picks the change cell's background. Turnover replaces volume only when showTurnover is on,
 * the session is in securities mode and the model has a turnover value.
 */
package hk.com.lanberel.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.xml.model.CNWatchlistEntryModel;
import common.util.debug.log.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CNWatchlistAdapter extends BaseAdapter {
	private ArrayList<CNWatchlistEntryModel> dataObject = null;

	public CNWatchlistAdapter() {
	}

	@Override
	public int getCount() {
		if (this.dataObject == null) {
			return 0;
		}
		return this.dataObject.size();
	}

	public ArrayList<CNWatchlistEntryModel> getDataObject() {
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
		CNWatchlistViewHolder holder;
		if (this.dataObject == null) {
			return null;
		}
		if (arg0 >= this.dataObject.size()) {
			return null;
		}

		CNWatchlistEntryModel model = this.dataObject.get(arg0);
		if (arg1 == null) {
			LayoutInflater inflater = LayoutInflater.from(arg2.getContext());
			arg1 = inflater.inflate(R.layout.cell_cn_watchlist, arg2, false);
			// Find the views and save to view holder
			holder = new CNWatchlistViewHolder();
			arg1.setTag(holder);
			holder.productName = (TextView) arg1.findViewById(R.id.productName);
			holder.productCode = (TextView) arg1.findViewById(R.id.productCode);
			holder.productPrice = (TextView) arg1.findViewById(R.id.productPrice);
			holder.changeInPercent = (TextView) arg1.findViewById(R.id.changeInPercent);
			holder.productVolume = (TextView) arg1.findViewById(R.id.productVolume);

		} else {
			holder = (CNWatchlistViewHolder) arg1.getTag();

			if (holder == null) {
				DebugLog.log("_holderisnull: why ", arg0);
			}
		}

		// Stays transparent (ARGB 0) unless a rule below picks a colour.
		int changeColor = 0x00000000; //Transparent
		// "--" is tested first because it also starts with "-"; it keeps the cell transparent. "-"
		// takes the down colour (entry 1), exactly "+0" is gray, and any other "+" value takes the
		// up colour (entry 0). Text with no sign stays transparent.
		if (!model.getChangeInPercent().startsWith("--")) {
			if (model.getChangeInPercent().startsWith("-")) {
				changeColor = AppSettings.getInstance().getUpDownColours(ExtendedApplication.getCurrentContext())[1];
			} else if (model.getChangeInPercent().startsWith("+")) {
				if (model.getChangeInPercent().equals("+0")) {
					changeColor = Color.GRAY;
				} else {
					changeColor = AppSettings.getInstance().getUpDownColours(ExtendedApplication.getCurrentContext())[0];
				}
			}
		}
		holder.changeInPercent.setBackgroundColor(changeColor);
		holder.productCode.setText(model.getExchangeCode() + " - " + model.getProductCode());
		holder.productName.setText(model.getProductName());
		holder.productPrice.setText(model.getProductPrice());
		// Price, change and volume copy the product code view's current text colour, so they
		// follow whatever colour the layout gives that view.
		holder.changeInPercent.setTextColor(holder.productCode.getCurrentTextColor());
		holder.productPrice.setTextColor(holder.productCode.getCurrentTextColor());
		holder.productVolume.setTextColor(holder.productCode.getCurrentTextColor());

		if (ExtendedApplication.showTurnover) {
			if (SessionManager.getSession().getUserSetting().isSecuritiesMode()) {
                // With no turnover value nothing is written here, and the check further down fills
                // in the volume instead.
                if(model.getProduct_turnover() != null){
                    try {
                        double number = Double.parseDouble(model.getProduct_turnover());
                        DecimalFormat formatter = new DecimalFormat("#,###.##");
						// power is the base-10 log truncated toward zero. Dividing by
						// 10^((power/3)*3) and appending character power/3 of " KMB" gives the
						// short form. For example, 1234567 gives power 6, which gives 1.234567,
						// shown as "1.23M". 999 gives power 2 and index 0, so a trailing space is
						// appended.
						int power = (int) StrictMath.log10(number);

                        // Abbreviate to thousands (K), millions (M) or billions (B)
                        String result = formatter.format(number / Math.pow(10, (power / 3) * 3)) + " KMB".charAt(power / 3);
                        holder.productVolume.setText(result);
                    } catch(Throwable t) {
                        // Any failure falls back to the raw turnover string. This covers
                        // non-numeric text, and an index past "B" for values of 10^12 and up or
                        // for zero.
                        holder.productVolume.setText(model.getProduct_turnover());
                    }
                }
			} else {
				holder.productVolume.setText(model.getProduct_volume());
			}
		} else {
			holder.productVolume.setText(model.getProduct_volume());
		}

		// A change value of "--" shows only "--". Otherwise the value and the bracketed percent go
		// on two lines, e.g. "0.12\n(+1.5%)".
		if (model.getChangeInValue().equals("--")) {
			holder.changeInPercent.setText("--");
		} else {
			holder.changeInPercent.setText(model.getChangeInValue() + "\n(" + model.getChangeInPercent() + "%)");
		}

		holder.productPrice.setTextColor(holder.productCode.getCurrentTextColor());
		holder.productVolume.setTextColor(holder.productCode.getCurrentTextColor());
		holder.changeInPercent.setTextColor(holder.productCode.getCurrentTextColor());
		// Repeats the three conditions of the turnover path, so volume is written whenever that
		// path did not write a turnover. Each bind therefore leaves productVolume set.
		if (!ExtendedApplication.showTurnover || !SessionManager.getSession().getUserSetting().isSecuritiesMode()
				|| model.getProduct_turnover() == null) {
			holder.productVolume.setText(model.getProduct_volume());
		}
		if (model.getChangeInValue().equals("--")) {
			holder.changeInPercent.setText("--");
		} else {
			holder.changeInPercent.setText(model.getChangeInValue() + "\n(" + model.getChangeInPercent() + "%)");
		}

		return arg1;
	}

	public void setDataObject(ArrayList<CNWatchlistEntryModel> da) {
		this.dataObject = da;
	}

	public static class CNWatchlistViewHolder {
		private TextView productName;
		private TextView productCode;
		private TextView productPrice;
		private TextView productVolume;
		private TextView changeInPercent;
	}
}
