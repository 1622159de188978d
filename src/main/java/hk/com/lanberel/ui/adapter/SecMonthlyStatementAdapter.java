/*
 * Shows a list of strings in cell_sec_monthly_statement rows via ArrayAdapter, overriding getView
 * only to stripe the row backgrounds.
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

public class SecMonthlyStatementAdapter extends ArrayAdapter {
	
	public SecMonthlyStatementAdapter(Context context, ArrayList<String> list) {
		super(context, R.layout.cell_sec_monthly_statement, list);
	}
	
	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {
		
		// ArrayAdapter inflates or reuses the row and sets its text from the string at pos.
		final View view = super.getView(pos, convertView, parent);
		
		// Even rows take general table colour 1 and odd rows colour 2. Under the CN theme these
		// are overwritten with the estatement theme attributes, so row 3, for example, gets the
		// dark colour.
		if ((pos % 2) == 0) {
			view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_1));
		} else {
			view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_2));
		}
		
		if (ExtendedApplication.useCnTheme) {
			
			if ((pos % 2) == 0) {
				view.setBackgroundColor(AppUtils.getThemeColor((Context)ExtendedApplication.getCurrentActivity(), R.attr.cn_estatement_background_color));
			} else {
				view.setBackgroundColor(AppUtils.getThemeColor((Context)ExtendedApplication.getCurrentActivity(), R.attr.cn_estatement_background_dark_color));
			}
			
		}
		
		return view;
	}

}
