package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.com.lanberel.leegos.trade.R;

import java.util.ArrayList;

/**
 * Shows each SearchItem as code, name and type in the market_item row layout. The resource id is 0
 * because getView always inflates its own layout.
 */
public class MarketItemAdapter extends ArrayAdapter<SearchItem> {
    public MarketItemAdapter(Context context, ArrayList<SearchItem> users) {
        super(context, 0, users);
    }

    // Override and setup custom template
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SearchItem item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.market_item, parent, false);
        }
        // Lookup view for data population
        TextView tvName = (TextView) convertView.findViewById(R.id.itemCode);
        TextView tvHome = (TextView) convertView.findViewById(R.id.itemName);
        TextView tvType = (TextView) convertView.findViewById(R.id.itemType);
        // Populate the data into the template view using the data object
        tvName.setText(item.code);
        tvHome.setText(item.name);
        tvType.setText(item.type);
        // Return the completed view to render on screen
        return convertView;
    }
}
