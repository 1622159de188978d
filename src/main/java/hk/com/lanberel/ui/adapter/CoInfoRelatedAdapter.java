/*
 * Shows related-company rows, each with three left and three right cells taken from two arrays, in
 * a striped list, and turns a tap on any non-empty cell into opening the market detail screen with
 * that cell's text as the product code. bindView fills the six cells and attaches this adapter as
 * their click listener. onClick stores the tapped code and the HKEX exchange in the shared
 * OrderInfo singleton and then starts CNMarketDetailActivity. If the current screen is already a
 * detail screen, its back button is clicked first.
 */
package hk.com.lanberel.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import hk.lanberel.ketradepro.config.adapters.BaseListAdapter;
import hk.com.lanberel.NumberFormatter;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelatedItem;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.CNMarketDetailActivity;
import hk.com.lanberel.ui.fragment.CNActionBarFragment;
import hk.com.lanberel.ui.quote.OrderInfo;
import hk.com.lanberel.util.AppUtils;

import java.util.List;

public class CoInfoRelatedAdapter extends BaseListAdapter<CoInfoRelatedItem> implements android.view.View.OnClickListener {

	public CoInfoRelatedAdapter(List<CoInfoRelatedItem> datas) {
		super(datas);
		
	}

	@Override
	public View createItemView(int position, ViewGroup parent, ViewHolder holder) {
		View convertView = inflateView(R.layout.list_item_cn_coinfo_related, parent);
		
		return convertView;
	}

	@Override
	public void bindView(int position, ViewHolder holder, CoInfoRelatedItem data) {
		
		// Rows alternate backgrounds by position: even rows (0, 2, 4…) get the company highlight
		// color and odd rows get the news background.
		View convertView = holder.getRootView();
		
		// highlight
		if (position % 2 == 0)
			convertView.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_company_highlight_bg_color));
		else 
			convertView.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_news_bg_color));
	
		// Only the first left cell goes through formatStockCode. Each of the other five cells
		// shows an empty string when its array entry is null.
		holder.findTextView(R.id.col00_textview).setText(hk.lanberel.ketradepro.config.AppSettings.formatStockCode(data.leftItems[0]));
		holder.findTextView(R.id.col01_textview).setText((data.leftItems[1] == null ? "" : data.leftItems[1]));
		holder.findTextView(R.id.col02_textview).setText((data.leftItems[2] == null ? "" : data.leftItems[2]));

		holder.findTextView(R.id.col10_textview).setText((data.rightItems[0] == null ? "" : data.rightItems[0]));
		holder.findTextView(R.id.col11_textview).setText((data.rightItems[1] == null ? "" : data.rightItems[1]));
		holder.findTextView(R.id.col12_textview).setText((data.rightItems[2] == null ? "" : data.rightItems[2]));
		
		// All six cells share this one listener, and onClick tells them apart only by their text.
		holder.findTextView(R.id.col00_textview).setOnClickListener(this);
		holder.findTextView(R.id.col01_textview).setOnClickListener(this);
		holder.findTextView(R.id.col02_textview).setOnClickListener(this);
		holder.findTextView(R.id.col10_textview).setOnClickListener(this);
		holder.findTextView(R.id.col11_textview).setOnClickListener(this);
		holder.findTextView(R.id.col12_textview).setOnClickListener(this);
	}
	
	@Override
	public void onClick(final View v) {
		
		String text = (String) ((TextView) v).getText();
		
		// Cells bound from null entries hold "", so tapping them does nothing.
		if (text == null || text.equals("")) {
			return ;
		}
		
		final Activity activity = ExtendedApplication.getCurrentActivity();
		final ImageButton backBtn = (ImageButton) activity.findViewById(R.id.backActionImageButton);
		
		// This matches on the class name of the activity now in front.
		if (activity.getClass().getName().contains("CNMarketDetailActivity")) { // 当前在详细报价界面
			backBtn.callOnClick();
		}
	    Intent intent = new Intent(activity, CNMarketDetailActivity.class);
	    // Back and search buttons are shown and the menu button is hidden. The fromSearch flag is
	    // also set.
	    intent.putExtra(CNActionBarFragment.EXTRA_SHOW_BACK_BUTTON, true);
        intent.putExtra(CNActionBarFragment.EXTRA_SHOW_SEARCH_BUTTON, true);
        intent.putExtra(CNActionBarFragment.EXTRA_SHOW_MENU_BUTTON, false);          
        intent.putExtra("fromSearch", true);
        
        // The product reaches the detail screen through the OrderInfo singleton, not the intent.
        // Clearing it first drops the fields of any earlier product before the code and exchange
        // are set.
        OrderInfo.getInstance().clearProduct();
        OrderInfo.getInstance().setProduct_code(text);
        OrderInfo.getInstance().setExchange_code("HKEX");
               
        activity.startActivity(intent);	        
	}
}
