/*
 * Supplies rows for a left drawer list; each row is a HashMap keyed by "Title", plus "Icon",
 * "SubTitle" or "Sign" depending on which add method built it. Rows are added through the chaining
 * add methods or replaced wholesale through setDataObject. getView maps those keys onto the row
 * layout's views. Outside the CN theme, the selected row, held in a static field, gets its own
 * background, and setSelectedPosition redraws the list when the selection changes.
 */
package hk.com.lanberel.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.ThemeResources;

import java.util.ArrayList;
import java.util.HashMap;

public class LeftDrawerAdapter extends BaseAdapter {

	/**
	 * Layout inflated for each new row; the no-argument constructor uses cell_left_drawer.
	 */
	protected int layoutId = 0;
	private ArrayList<HashMap<String, Object >> items = null;
	/**
	 * Static, so one selection is shared by every LeftDrawerAdapter. The layout-id constructor
	 * resets it to -1 (no selection), while the no-argument one leaves it unchanged.
	 */
	private static int selectedPosition = -1;

	public LeftDrawerAdapter() {
		items = new ArrayList<HashMap<String, Object>>();
		layoutId = R.layout.cell_left_drawer;
	}

	public LeftDrawerAdapter(final int layoutId) {

		selectedPosition = -1;

		this.layoutId = layoutId;
		items = new ArrayList<HashMap<String, Object>>();
	}

	/**
	 * Empties the list and returns this for chaining; no refresh is triggered here.
	 */
	public LeftDrawerAdapter clear() {
		HashMap<String, Object> m = new HashMap<String, Object>();
		items.clear();

		return this;
	}

	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {
		try {
			if (items == null) {
				return null;
			} else if (pos >= items.size()) {
				return null;
			}

			if (convertView == null) {
				// Under the CN theme, rows are inflated with the parent's context; otherwise the
				// current activity's inflater is used.
				if (ExtendedApplication.useCnTheme) {
					final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
					convertView = inflater.inflate( layoutId, parent, false );
				} else {
					final LayoutInflater inflater = ExtendedApplication.getCurrentActivity().getLayoutInflater();
					convertView = inflater.inflate( layoutId, parent, false );
				}
			}

			final LinearLayout topLayout = (LinearLayout) convertView.findViewById(R.id.cellTopLayout);

			final ImageView imageView = (ImageView) convertView.findViewById(R.id.iconImageView);
			final TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);

			// Outside the CN theme the background is set on every bind, so a recycled row loses an
			// earlier selection highlight.
			if (!ExtendedApplication.useCnTheme) {
				if (pos == selectedPosition) {
					convertView.setBackgroundColor( ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_left_drawer_selected_background_colour) );
				} else {
					convertView.setBackgroundColor( ExtendedApplication.getInstance().getApplicationContext().getResources().getColor( R.color.theme1_left_drawer_background_colour ) );
				}
			}

			HashMap<String, Object> map = items.get( pos );

			final String titleString = (String) map.get( "Title" );

			if (!ExtendedApplication.useCnTheme) {
				// The Icon entry is unboxed to an int. addIconItem and addResIconItem store one;
				// addDetailItem does not.
				final int iconId = (Integer) map.get( "Icon" );
				imageView.setImageResource( iconId );
			}

			titleTextView.setText( titleString );

			// Subtitle and sign views are optional. In a layout without them findViewById returns
			// null, the exception is ignored, and the row keeps just its title and icon.
			try {
				TextView subTitleTextView = (TextView) convertView.findViewById(R.id.subTitleTextView);
				TextView signTextView = (TextView) convertView.findViewById(R.id.signTextView);

				final String subTitleString = (String) map.get( "SubTitle" );
				final String signString = (String) map.get( "Sign" );

				subTitleTextView.setText( subTitleString );
				signTextView.setText( signString );
			} catch (final Exception ex) {
			}

			return convertView;
		} catch (final Throwable t) {
			return convertView;
		}
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	public void setDataObject(ArrayList<HashMap<String, Object >> object) {
		this.items = object;
	}

	/**
	 * Stores the shared selection and notifies the list so each visible row redraws its
	 * background.
	 */
	public void setSelectedPosition(final int pos) {

		selectedPosition = pos;

		notifyDataSetChanged();
	}

	public LeftDrawerAdapter addIconItem(final String title, final String iconName) {
		final HashMap<String, Object> m = new HashMap<String, Object>();

		m.put( "Title", title );
		// The icon name is resolved to a drawable id through the theme when the item is added, not
		// when the row is drawn.
		m.put("Icon", ThemeResources.getInstance().getThemeDrawableId(iconName));
		items.add( m );

		return this;
	}

	public LeftDrawerAdapter addDetailItem(final String title, final String subTitle, final String sign) {
		final HashMap<String, Object> m = new HashMap<String, Object>();

		m.put( "Title", title );
		m.put("SubTitle", subTitle);
		m.put("Sign", sign);
		items.add( m );

		return this;
	}

	public LeftDrawerAdapter addResIconItem(final String title, final int iconRes) {
		final HashMap<String, Object> m = new HashMap<String, Object>();

		m.put( "Title", title );
		m.put( "Icon", iconRes );

		items.add( m );

		return this;
	}
	
	/**
	 * Returns the index of the first row whose Title equals the argument, or -1 if none does. Each
	 * add method stores a Title.
	 */
	public int indexOfTitle(final String title) {
		
		for (HashMap<String, Object> m : items) {
			if (m.get("Title").equals(title)) {
				return items.indexOf(m);
			}
		}
		
		return -1;
	}

}
