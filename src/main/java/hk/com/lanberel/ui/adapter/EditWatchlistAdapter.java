package hk.com.lanberel.ui.adapter;

import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.EventHandler;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.xml.model.CNEditWatchlistEntryModel;

import java.util.ArrayList;

/**
 * Rows for editing a watchlist. The checkbox marks selection, and the sticky icon moves an entry
 * to the top.
 */
public class EditWatchlistAdapter extends BaseAdapter {
	
	// Adapter model
	private ArrayList<CNEditWatchlistEntryModel> entries = null;
	
	private boolean editMode = false;
	/**
	 * Keys are list positions, not entries. Unchecking stores false rather than removing the key.
	 */
	private SparseBooleanArray selectedIds = new SparseBooleanArray();

	@Override
	public int getCount() {
		if (entries == null)
			return 0;
		return entries.size();
	}

	/**
	 * Returns the live list held by the adapter, not a copy.
	 */
	public ArrayList<CNEditWatchlistEntryModel> getDataObject() {
		return entries;
	}

	@Override
	public Object getItem(int position) {
		// ArrayList.get throws when the index is out of range.
		return entries.get(position);
	}
	
	public SparseBooleanArray getSelectedIds() {
		return selectedIds;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		EditWatchlistHolder holder;

		if (entries == null)
			return null;
		if (position >= entries.size())
			return null;

		CNEditWatchlistEntryModel _entry = entries.get(position);

		// Reuse the view, if available
		if (rowView == null) {

			// Otherwise, inflate a new view
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			rowView = inflater.inflate(R.layout.cell_cn_edit_watchlist, parent, false);

			// And populate the holder with pointers to each member control
			holder = new EditWatchlistHolder();
			rowView.setTag(holder);

			holder.productNameView = (TextView) rowView.findViewById(R.id.productName);
			holder.productCodeView = (TextView) rowView.findViewById(R.id.productCode);
			holder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBoxButton);
			holder.stickyImage = (ImageView) rowView.findViewById(R.id.stickyImage);
			holder.position = position;
		} else {
			holder = (EditWatchlistHolder) rowView.getTag();
			if (holder == null) {
				String message = "_holderisnull: why " + position;
			}
		}
		// A recycled row now shows this position, so its checkbox marks this entry.
		holder.position = position;

		CNEditWatchlistEntryModel _holderModel = entries.get(position);

		holder.entry = _holderModel;
		// Texts are cleared and then rebound from the new entry, so nothing stale remains.
		holder.clearDetails();

		// Add the current entry into the view's tag container for the event
		// callback to use as a reference
		holder.stickyImage.setTag(R.id.tag_cell_model, _holderModel);
		holder.stickyImage.setTag(R.id.tag_cell_index, new Integer(position));
		holder.checkBox.setTag(R.id.tag_cell_model, _holderModel);
		holder.checkBox.setTag(R.id.tag_cell_index, new Integer(position));
		
		// Theme 100 uses the plain sticky and checkbox drawables; every other theme uses the black
		// variants.
		if( AppSettings.getInstance().getThemeSetting() == 100){
			holder.stickyImage.setImageResource(R.drawable.sticky);
			holder.checkBox.setButtonDrawable(R.drawable.check_box_style);
		} else {
			holder.stickyImage.setImageResource(R.drawable.sticky_black);
			holder.checkBox.setButtonDrawable(R.drawable.check_box_black_style);
		}
		
		holder.bindDetails();

		// Attach an event listener onto the StickIcon control
		holder.stickyImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CNEditWatchlistEntryModel __entry = (CNEditWatchlistEntryModel) v
						.getTag(R.id.tag_cell_model);

				int index = ((Integer) v.getTag(R.id.tag_cell_index)).intValue();

				CNEditWatchlistEntryModel item = (CNEditWatchlistEntryModel) getItem(index);
				if (item == null) {
					return;
				}				
				// Move item to top
				removeEntryAt( index );
				insertEntry( item, 0 );
				// Update cell
				notifyDataSetChanged();
				// Signal event, base on mode
				AppUtils.getGlobalContext().sendBroadcast(new Intent("CNReloadWatchList") );
			}
		});

		// Each checkbox shows its position's selection, or editMode when none is stored. The row's
		// previous listener is still attached during this call and records the change.
		holder.checkBox.setChecked(selectedIds.get(position, editMode));
		selectedIds.put(position, holder.checkBox.isChecked());
		final EditWatchlistHolder boundHolder = holder;
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					selectedIds.put(boundHolder.position, true);
				else
					selectedIds.put(boundHolder.position, false);

			}
		});
		return rowView;
	}

	public void setDataObject(ArrayList<CNEditWatchlistEntryModel> entries) {
		this.entries = entries;
	}

	public void setCallback(EventHandler callback) {
	}
	
	/**
	 * Redraws all rows, so every checkbox becomes checked or unchecked together.
	 */
	public void setEditMode(boolean editMode) {
		try
		{
			this.editMode = editMode;
			selectedIds.clear();
	
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeEntryAt(int pos) {
		entries.remove(pos);
		notifyDataSetChanged();
	}

	public void insertEntry(CNEditWatchlistEntryModel entry, int pos) {
		entries.add(pos, entry);
		notifyDataSetChanged();
	}

	public void removeEntry(CNEditWatchlistEntryModel entry) {
		entries.remove(entry);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the map. A map obtained earlier from getSelectedIds keeps its old values.
	 */
	public void clearSelection() {
		selectedIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's views and its bound entry.
	 */
	public static class EditWatchlistHolder {

		public CNEditWatchlistEntryModel entry;
		public int position = 0;

		private TextView productNameView;
		private TextView productCodeView;

		private CheckBox checkBox;
		private ImageView stickyImage;

		/**
		 * Bind the UI (or rather, supply the UI the strings) from the bound
		 * entry
		 */
		public void bindDetails() {
			productNameView.setText(entry.getProductName());
			productCodeView.setText(entry.getExchange_code() + " - " + entry.getProductCode());
		}

		/**
		 * Clears the UI of all texts
		 */
		public void clearDetails() {
			productNameView.setText("");
			productCodeView.setText("");
		}
	}
}
