/*
 * Takes each row built by WatchlistAdapter and sets its background by position, with table colour
 * 1 on even rows and colour 2 on odd rows, so the list alternates.
 */
package hk.com.lanberel.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;

public class StripedAdapter extends WatchlistAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View baseView = super.getView(position, convertView, parent);
		if(position%2==0){ //even number
			baseView.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_1));
		}else{
			baseView.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_2));
		}
		return baseView;
	}
	
}
