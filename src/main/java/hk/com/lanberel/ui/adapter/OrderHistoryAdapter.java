/*
 * Gives OrderCellBinder the order-history icons for cancel, close, open and edit, and stripes the
 * rows it builds. getView lets OrderCellBinder build each row and then sets the row's background
 * by position.
 */
package hk.com.lanberel.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;

public class OrderHistoryAdapter extends OrderCellBinder {

	@Override
	protected Drawable getCancelIcon() {
		Context context = ExtendedApplication.getAppContext();
		ExtendedApplication.getAppContext().getResources();
		return context.getResources().getDrawable(R.drawable.orderhistory_cancel);
	}

	@Override
	protected Drawable getCloseIcon() {
		Context context = ExtendedApplication.getAppContext();
		ExtendedApplication.getAppContext().getResources();
		return context.getResources().getDrawable(R.drawable.orderhistory_close);
	}

	@Override
	protected Drawable getOpenIcon() {
		Context context = ExtendedApplication.getAppContext();
		ExtendedApplication.getAppContext().getResources();
		return context.getResources().getDrawable(R.drawable.orderhistory_open);
	}

	@Override
	protected Drawable getEditIcon() {
		Context context = ExtendedApplication.getAppContext();
		ExtendedApplication.getAppContext().getResources();
		return context.getResources().getDrawable(R.drawable.orderhistory_edit);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View baseView = super.getView(position, convertView, parent);
		// Even rows get table colour 1 and odd rows colour 2, so row 0 gets colour_1 and row 1
		// gets colour_2. Because this runs after super.getView, it replaces any background the
		// base class set.
		if(position%2==0){ //even number
			baseView.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_1));
		}else{
			baseView.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_2));
		}
		return baseView;
	}
}
