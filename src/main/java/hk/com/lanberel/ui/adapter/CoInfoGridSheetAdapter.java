/*
 * Shows CoInfoGridSheetItem rows as three text columns in list_item_coinfo_gridsheet views.
 * BaseListAdapter calls createItemView to inflate a view and bindView to fill it. Row backgrounds
 * alternate by position, and each column's text colour comes from one theme attribute.
 */
package hk.com.lanberel.ui.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.config.adapters.BaseListAdapter;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;

import java.util.List;

public class CoInfoGridSheetAdapter extends BaseListAdapter<CoInfoGridSheetItem> {

    public CoInfoGridSheetAdapter(List<CoInfoGridSheetItem> data) {
        super(data);
    }

    @Override
    public View createItemView(int position, ViewGroup parent, BaseListAdapter.ViewHolder viewHolder) {
        return inflateView(R.layout.list_item_coinfo_gridsheet, parent);
    }

    @Override
    public void bindView(int position, BaseListAdapter.ViewHolder viewHolder, CoInfoGridSheetItem obj) {
        // Odd positions (1, 3, 5) take the highlight background and even ones (0, 2, 4) the news
        // background. Both are set on every bind, so recycled views are recoloured.
        if (position % 2 == 1) {
            viewHolder.getRootView().setBackgroundColor(AppUtils.getThemeColor((Context) ExtendedApplication.getActivity((Fragment)null), R.attr.cn_market_company_highlight_bg_color));
        } else {
            viewHolder.getRootView().setBackgroundColor(AppUtils.getThemeColor((Context) ExtendedApplication.getActivity((Fragment)null), R.attr.cn_news_bg_color));
        }
        viewHolder.findTextView(R.id.col0_textview).setText(obj.getCol0_Text());
        viewHolder.findTextView(R.id.col1_textview).setText(obj.getCol1_Text());
        viewHolder.findTextView(R.id.col2_textview).setText(obj.getCol2_Text());

        // All three columns share the earning table text colour, resolved through the current
        // activity's theme.
        viewHolder.findTextView(R.id.col0_textview).setTextColor(AppUtils.getThemeColor((Context) ExtendedApplication.getCurrentActivity(), R.attr.cn_co_info_earning_table_text_color));
        viewHolder.findTextView(R.id.col1_textview).setTextColor(AppUtils.getThemeColor((Context) ExtendedApplication.getCurrentActivity(), R.attr.cn_co_info_earning_table_text_color));
        viewHolder.findTextView(R.id.col2_textview).setTextColor(AppUtils.getThemeColor((Context) ExtendedApplication.getCurrentActivity(), R.attr.cn_co_info_earning_table_text_color));

    }
}
