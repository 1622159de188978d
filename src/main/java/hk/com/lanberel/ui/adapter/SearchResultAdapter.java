package hk.com.lanberel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.lanberel.ketradepro.ApiWrapper;
import hk.lanberel.ketradepro.TradeService;
import hk.lanberel.ketradepro.marketinfo.fragments.SearchItem;
import hk.com.lanberel.leegos.trade.R;

import java.util.ArrayList;

/**
 * Adapter over SearchItem rows. The resource id 0 given to super is never inflated, because
 * getView inflates its own layout.
 */
public class SearchResultAdapter extends ArrayAdapter<SearchItem> {
    public SearchResultAdapter(Context context, ArrayList<SearchItem> SearchItems) {
       super(context, 0, SearchItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       // Get the data item for this position
       final SearchItem item = getItem(position);
       // Check if an existing view is being reused, otherwise inflate the view
       TextView textCode ;
       TextView textItemType ;
       TextView textItemName ;
       ImageView image ;
       ImageView imageAdd ;
       // A layout is inflated only when no recycled row is offered. Views are looked up again on
       // every call because no holder is kept in the tag.
       if (convertView == null) {
          convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_cn_search, parent, false);
       }

       textCode =  (TextView) convertView.findViewById(R.id.itemCode);
       textItemName =  (TextView) convertView.findViewById(R.id.itemName);
       image = (ImageView) convertView.findViewById(R.id.imageitemType);
       textItemType = (TextView) convertView.findViewById(R.id.textitemType);
       imageAdd = (ImageView) convertView.findViewById(R.id.addTowatchlist);

       // A new listener is set on every bind. A recycled row therefore adds the item it now shows,
       // not the one it was first built for.
       imageAdd.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
             TradeService apiDelegate = ApiWrapper.getWrapperInstance();

             // Only market and code identify the stock here; the other arguments are passed as
             // null.
             apiDelegate.addToWatchlist(null, item.market, item.code, null, null);
          }
       });

       textCode.setText(item.code);
       textItemName.setText(item.name);
       image.setVisibility(View.GONE);
       // market must be non-null, since equals is called on it. "HKEX" shows as "H", "SHA" and
       // "SZA" as "A", and any other market code is shown unchanged.
       if(item.market.equals("HKEX")){
          textItemType.setText("H");
       }else if(item.market.equals("SHA") || item.market.equals("SZA")){
          textItemType.setText("A");
       }
       else{
          textItemType.setText(item.market);
       }

       // Return the completed view to render on screen
       return convertView;
    }
}
