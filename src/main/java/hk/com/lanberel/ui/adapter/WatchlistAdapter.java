/*
 * Renders watch-list entries in a ListView-style `BaseAdapter` and reports taps to an
 * `EventHandler`: event 1 for the row and event 2 for the delete button. `getView` recycles a
 * tag-held `WatchlistViewHolder`, clears its texts and binds code, name, volume or turnover,
 * nominal and change. It colours nominal and change by the sign of the numeric change.
 * `ExtendedApplication` flags switch the options-mode and turnover formats. The editing flag, set
 * through `setEditing`, swaps the delete button for a drag handle and disables taps. `removeItem`
 * and `insertItem` edit the stored list in place and then redraw.
 */
package hk.com.lanberel.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import common.util.debug.log.DebugLog;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.EventHandler;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.ThemeResources;
import hk.com.lanberel.xml.model.WatchlistEntryModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * An implementation of {@link BaseAdapter} for watch lists.
 *
 */
public class WatchlistAdapter extends BaseAdapter {

	public static class WatchlistViewHolder {

		public WatchlistEntryModel model;
		public ImageButton deleteButton;
		public TextView codeText;
		public TextView productNameText;
		public TextView volumeText;
		public TextView nominalText;
		public TextView changeText;
		public ImageView dragHandle;

		/**
		 * Rewritten on every bind; the row click handler reads it to report the current index.
		 */
		public int position = 0;

		/**
		 * Blanks the texts before binding, so a failure partway through the try block leaves empty
		 * fields instead of a recycled row's old values.
		 */
		public void clearTexts() {
			this.codeText.setText("");
			this.codeText.setText("");
			this.productNameText.setText("");
			this.volumeText.setText("");
			this.nominalText.setText("");
			this.changeText.setText("");
		}
	}

	private ArrayList<WatchlistEntryModel> dataObject = null;
	private EventHandler callback;
	/**
	 * Zero, or any non-positive value, selects the default `cell_watchlist` layout in `getView`;
	 * only positive ids are inflated.
	 */
	protected int cellLayoutResourceId = 0;
	protected boolean editing;

	public int getCount() {
		if (this.dataObject == null) {return 0;}

		return this.dataObject.size();
	}

	/**
	 * Gets the data object.
	 *
	 * @return the data object
	 */
	public ArrayList<WatchlistEntryModel> getDataObject() {
		return this.dataObject;
	}

	public Object getItem(int position) {
		return this.dataObject.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		DebugLog.startWithNumber("Watchlist 1 : start ", position, " ").append(this.dataObject).toString();

		if (this.dataObject == null) {
			return null; // <- TODO: using blank view is better
		}

		if (position >= this.dataObject.size()) {return null; // <- TODO: using
																// blank
																// view is
																// better
		}

		WatchlistViewHolder holder = null;

		if (convertView == null) {

			if (getCellLayoutResourceId() > 0) {
				// The inflater comes from the current activity rather than from `parent`, so a
				// current activity must exist when rows are built.
				convertView = ExtendedApplication.getCurrentActivity().getLayoutInflater()
						.inflate(getCellLayoutResourceId(), parent, false);
			} else {
				convertView = ExtendedApplication.getCurrentActivity().getLayoutInflater()
						.inflate(R.layout.cell_watchlist, parent, false);
			}

			holder = new WatchlistViewHolder();
			convertView.setTag(holder);

			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.cellDeleteButton);
			holder.codeText = (TextView) convertView.findViewById(R.id.cellTextView1_1);
			holder.productNameText = (TextView) convertView.findViewById(R.id.cellTextView2_1);

			holder.volumeText = (TextView) convertView.findViewById(R.id.cellTextView1_mid);

			holder.nominalText = (TextView) convertView.findViewById(R.id.cellTextView1_2);

			holder.changeText = (TextView) convertView.findViewById(R.id.cellTextView2_2);

			holder.dragHandle = (ImageView) convertView.findViewById(R.id.dragHandleButton);

			holder.position = position;
		} else {
			holder = (WatchlistViewHolder) convertView.getTag();
			if (holder == null) {

				DebugLog.withNumber("_holderisnull: why ", position);
			}

		}

		DebugLog.start("Watchlist 1 : start 4 : ").append(this.dataObject.get(position))
				.append(" holder ").append(holder).toString();

		final WatchlistEntryModel data = this.dataObject.get(position);
		holder.model = data;
		holder.position = position;
		holder.clearTexts();
		// The model and index ride on the delete button's tags, and its click listener reads them
		// back from the view at click time.
		holder.deleteButton.setTag(R.id.tag_cell_model, data);
		holder.deleteButton.setTag(R.id.tag_cell_index, new Integer(position));

		// Any exception while filling texts is printed and swallowed. The listeners and the
		// editing state below are still applied, so the row stays usable with whatever was set.
		try {

			holder.clearTexts();

			holder.codeText.setText(String.format("%s %s", holder.model.exchange_code,
					holder.model.product_code));
			// In options mode the exchange prefix is dropped and only the product code is shown.
			if (ExtendedApplication.isOptionsMode) {
				holder.codeText.setText(String.format("%s", holder.model.product_code));
			}
			holder.productNameText.setText(holder.model.product_name);
			if (ExtendedApplication.isOptionsMode) {
				String name = holder.model.product_name;
				// The name is split at the first space into at most two parts. For language 2 or 3
				// only the second part is kept, and English PUT or CALL OPTIONS is swapped for the
				// localised string; any other second part becomes empty. Example: "ABC PUT OPTIONS
				// 7" keeps "PUT OPTIONS 7", which becomes the localised put text followed by " 7".
				// Other languages keep the full name.
				String[] tempName = name.split(" ", 2);

				if (AppLanguage.getInstance().getCurrentAppLangauge() == 3 || AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
					if (tempName.length > 1 && tempName[1] != null) {
						if (tempName[1].contains("PUT OPTIONS")) {
							name = tempName[1].replace("PUT OPTIONS", ExtendedApplication.getAppContext().getString(R.string.uobo_put_options));

						} else if (tempName[1].contains("CALL OPTIONS")) {
							name = tempName[1].replace("CALL OPTIONS", ExtendedApplication.getAppContext().getString(R.string.uobo_call_options));

						} else {
							name = "";
						}

					} else {
						name = "";
					}

				}

				holder.productNameText.setText(name);

			}
			// Turnover replaces volume only when turnover display is on and the user is in
			// securities mode. If turnover is null in that case, the field stays blank from
			// `clearTexts`.
			if (ExtendedApplication.showTurnover) {

				if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {

					if (holder.model.turnover != null) {
						String vol = ExtendedApplication.getAppContext().getString(
								R.string.watchlist_turn_cell_text);
						try {
							// The turnover string is parsed and shortened through `formatAmount`.
							// Any failure, including a parse error, falls back to the raw turnover
							// text.
							holder.volumeText.setText(String.format("%s %s", vol,
									(holder.model.turnover == null) ? "" : WatchlistAdapter
											.formatAmount(Double
													.parseDouble(holder.model.turnover))));
						} catch (Throwable e) {
							holder.volumeText.setText(String.format("%s %s", vol,
									(holder.model.turnover == null) ? ""
											: holder.model.turnover));
						}

					}

				} else {
					String vol = ExtendedApplication.getAppContext().getString(
							R.string.watchlist_vol_cell_text);
					holder.volumeText.setText(String.format("%s %s", vol,
							(holder.model.volume == null) ? "" : holder.model.volume));

				}

			} else {
				String vol = ExtendedApplication.getAppContext().getString(
						R.string.watchlist_vol_cell_text);
				holder.volumeText.setText(String.format("%s %s", vol,
						(holder.model.volume == null) ? "" : holder.model.volume));

			}

			holder.nominalText.setText(holder.model.nominal);
			if (data.changesInValueStr != null) {

				if (data.changesInPercentStr != null) {

					// "+0" is rewritten to "0" on the model itself, so the change persists in the
					// shared list.
					if (holder.model.changesInValueStr.equals("+0")) {holder.model.changesInValueStr = "0";}
					if (holder.model.changesInPercentStr.equals("+0")) {holder.model.changesInPercentStr = "0";}

					// A missing prev_close, or one equal to "0", shows "--". Otherwise value
					// "+1.5" and percent "+2.3" render as "+1.5(+2.3%)", where %% yields a literal
					// percent sign.
					if (holder.model.prev_close != null && !holder.model.prev_close.equals("0")) {
						holder.changeText.setText(String.format("%s(%s%%)",
								holder.model.changesInValueStr,
								holder.model.changesInPercentStr));
					} else {
						holder.changeText.setText("--");
					}

				}
			}

			// Options rows with nominal "0" blank both nominal and change, overriding the texts
			// set above.
			if (ExtendedApplication.isOptionsMode) {
				if (holder.model.nominal.equals("0")) {
					holder.nominalText.setText("");
					holder.changeText.setText("");
				}

			}

			int ct = 0;

			// Changes within ±1E-12 count as zero and take the product name's current text colour
			// as the neutral colour.
			if (data.changesInValue > 1E-12) {
				ct = ThemeResources.getInstance().getUpTextColour();
			} else if (data.changesInValue < -1E-12) {
				ct = ThemeResources.getInstance().getDownTextColour();
			} else {
				ct = holder.productNameText.getCurrentTextColor();
			}

			holder.nominalText.setTextColor(ct);
			// The change text follows the up or down colour only when prev_close is usable,
			// matching the "--" case above.
			if (holder.model.prev_close != null && !holder.model.prev_close.equals("0")) {
				holder.changeText.setTextColor(ct);
			} else {
				holder.changeText.setTextColor(holder.productNameText.getCurrentTextColor());
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		// Both listeners are replaced on every bind. The row handler gets its holder from the view
		// tag, so it always sees the latest model and position.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				WatchlistEntryModel model = (WatchlistEntryModel) v.getTag(R.id.tag_cell_model);
				int position = ((Integer) v.getTag(R.id.tag_cell_index)).intValue();

				if (WatchlistAdapter.this.callback != null) {
					callback.handleEvent(2, position, model);
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				WatchlistViewHolder holder = (WatchlistViewHolder) v.getTag();
				int position = holder.position;

				if (WatchlistAdapter.this.callback != null) {
					callback.handleEvent(1, position, holder.model);
				}

			}
		});

		// In editing mode the drag handle appears, the delete button becomes INVISIBLE (keeping
		// its space), and both the button and the row stop taking clicks.
		if (this.editing) {
			holder.dragHandle.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.INVISIBLE);

			holder.deleteButton.setClickable(false);
			convertView.setClickable(false);
		} else {
			holder.dragHandle.setVisibility(View.INVISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);

			holder.deleteButton.setClickable(true);
			convertView.setClickable(true);
		}

		return convertView;
	}

	/**
	 * Sets the callback for event handling.
	 *
	 * @param callback
	 *            the new callback
	 */
	public void setCallback(EventHandler callback) {
		this.callback = callback;
	}

	/**
	 * Sets the cell layout resource.
	 *
	 * @param cellLayoutResourceId
	 *            the new cell layout resource id
	 */
	public void setCellLayoutResourceId(int cellLayoutResourceId) {
		this.cellLayoutResourceId = cellLayoutResourceId;
	}

	/**
	 * Sets the data object.
	 *
	 * @param dataObject
	 *            the new data object
	 */
	public void setDataObject(ArrayList<WatchlistEntryModel> dataObject) {
		this.dataObject = dataObject;
	}

	/**
	 * Set whether watch list is in editing mode.
	 *
	 * @param editing
	 *            the new editing mode
	 */
	public void setEditing(boolean editing) {
		// `notifyDataSetChanged` rebinds visible rows so the new mode takes effect right away.
		try {
			this.editing = editing;
			this.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This writes the same field as `setCallback`, so whichever is called last wins.
	 */
	public void setListActionInterface(EventHandler callback) {
		this.callback = callback;
	}

	public void removeItem(int index) {
		// The list set through `setDataObject` is changed in place, and an index outside it throws
		// before the redraw.
		this.dataObject.remove(index);
		this.notifyDataSetChanged();
	}

	public void insertItem(WatchlistEntryModel wl, int index) {
		this.dataObject.add(index, wl);
		this.notifyDataSetChanged();
	}

	/**
	 * Gets the cell layout resource id.
	 *
	 * @return the cell layout resource id
	 */
	protected int getCellLayoutResourceId() {
		return cellLayoutResourceId;
	}

	// Scales the amount down by thousands and appends a K, M or B suffix.
	public static String formatAmount(double amount) {
		NumberFormat formatter = new DecimalFormat("#,###.##");
		// Example: 1,234,567 gives log10 ≈ 6.09, so power is 6, then 6 / 3 = 2. Dividing by 10^6
		// gives 1.234567, formatted as "1.23", plus "M". Amounts under 1000 get power 0 and a
		// trailing space. The four-character suffix table covers inputs from 1 to just under
		// 10^12.
		int power = (int) StrictMath.log10(amount);

		power /= 3;

		amount = amount / Math.pow(10, ((power) * 3));

		return formatter.format(amount) + " KMB".charAt(power);
	}

}
