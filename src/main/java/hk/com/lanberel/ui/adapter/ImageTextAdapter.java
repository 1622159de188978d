/*
 * Binds ImageTextItem objects to rows of a layout the caller chooses, showing each item's title,
 * bitmap and background colour. getView inflates the layout once per row view and caches the three
 * child views in a holder stored as the tag.
 */
package hk.com.lanberel.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.leegos.trade.R;

import java.util.ArrayList;

public class ImageTextAdapter extends ArrayAdapter<ImageTextItem> {
	Context context;
	int layoutResource;
	ArrayList<ImageTextItem> items = new ArrayList<ImageTextItem>();

	public ImageTextAdapter(Context context, int layoutResource, ArrayList<ImageTextItem> items) {
		super(context, layoutResource, items);
		this.layoutResource = layoutResource;
		this.context = context;
		// This is the same list handed to ArrayAdapter, and getView reads from it directly by
		// position.
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ImageTextViewHolder holder = null;

		if (row == null) {
			// The context must be an Activity, or this cast throws ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResource, parent, false);

			holder = new ImageTextViewHolder();
			holder.titleView = (TextView) row.findViewById(R.id.item_text);
			holder.imageView = (ImageView) row.findViewById(R.id.item_image);
			holder.backgroundView = (LinearLayout) row.findViewById(R.id.item_bg);

			row.setTag(holder);
		}
		else {
			holder = (ImageTextViewHolder) row.getTag();
		}

		ImageTextItem item = items.get(position);
		holder.titleView.setText(item.getTitle());
		holder.imageView.setImageBitmap(item.getImage());
		// item_bg is optional: layouts without it skip the background colour.
		if(holder.backgroundView != null)holder.backgroundView.setBackgroundColor(item.getBackground());
		return row;
	}

	static class ImageTextViewHolder { 
		TextView titleView;
		ImageView imageView;
		LinearLayout backgroundView;
	}
}
