/*
 * Shows a list of strings in cell_sec_daily_statement rows. ArrayAdapter binds the text, and then
 * row backgrounds are striped by position.
 */
package hk.com.lanberel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;

import java.util.ArrayList;

public class DailyStatementAdapter extends ArrayAdapter{
	
	public DailyStatementAdapter(Context context, ArrayList<String> list) {
		
		// The layout's root must be a TextView, since ArrayAdapter is given no text view id.
		super(context, R.layout.cell_sec_daily_statement, list);	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		View row = super.getView(position, convertView, parent);
		// Position 0 counts as even, so the first row takes the first colour.
		boolean even = (position % 2) == 0;
		
		// if even position, select table color 1, otherwise color 2
		if(even)
			row.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_1));
		else
			row.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_2));

		//CN themes E Statement Background Color
		if(ExtendedApplication.isCNTheme){
			// Under the CN theme, the colours just set are replaced by the theme's e-statement
			// attributes, alternating by the same parity.
			if(even)
				row.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getCurrentContext(), R.attr.cn_estatement_background_color));
			else
				row.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getCurrentContext(), R.attr.cn_estatement_background_dark_color));
		}
		return row;
	}

}
