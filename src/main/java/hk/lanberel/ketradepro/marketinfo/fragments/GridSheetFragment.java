/*
 * Base screen for a two-column grid with a period picker. onViewCreated binds the title, the two
 * column headers and a list view whose adapter wraps the shared listItems, and it fills a spinner
 * with full-year and half-year labels. Picking a period stores it in selectedPeriod and calls
 * refreshMarketInfo. getSelectedPeriod exposes the choice, and updateGrid replaces the headers and
 * rows. The view fields are null until onViewCreated runs, so setTitle and updateGrid must not be
 * called before then.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import hk.lanberel.ketradepro.config.CoInfoPeriod;
import hk.com.lanberel.ui.adapter.CoInfoGridSheetAdapter;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.com.lanberel.leegos.trade.R;

import java.util.ArrayList;
import java.util.List;

public class GridSheetFragment extends BaseMarketFragment {

	protected void setTitle(String value) {
		this.titleTextView.setText(value);
	}

	protected CoInfoPeriod getSelectedPeriod() {
		return this.selectedPeriod;
	}

	private Spinner periodSpinner;
	private TextView titleTextView;
	private TextView col1TitleTextView;

	public TextView getCol1TitleTextView() {
		return col1TitleTextView;
	}

	public TextView getCol2TitleTextView() {
		return col2TitleTextView;
	}

	public ArrayList<CoInfoGridSheetItem> getListItems() {
		return listItems;
	}

	public ListView getListView() {
		return listView;
	}

	private TextView col2TitleTextView;
	private ListView listView;
	private CoInfoGridSheetAdapter adapter;
	/**
	 * The adapter is built on this same list instance, so updateGrid refills the list in place
	 * instead of replacing it.
	 */
	private ArrayList<CoInfoGridSheetItem> listItems = new ArrayList<CoInfoGridSheetItem>();
	/**
	 * Order must match periodStrings, because the spinner position indexes straight into this
	 * array; for example, position 1 gives HalfYear.
	 */
	private CoInfoPeriod[] periods = new CoInfoPeriod[] { CoInfoPeriod.FullYear, CoInfoPeriod.HalfYear };
	private CoInfoPeriod selectedPeriod = CoInfoPeriod.FullYear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_co_info_grid_sheet, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		periodSpinner = (Spinner) view.findViewById(R.id.spinner);
		titleTextView = (TextView) view.findViewById(R.id.title_textview);
		col1TitleTextView = (TextView) view.findViewById(R.id.col1_textview);
		col2TitleTextView = (TextView) view.findViewById(R.id.col2_textview);
		listView = (ListView) view.findViewById(R.id.listview);

		adapter = new CoInfoGridSheetAdapter(listItems);
		listView.setAdapter(adapter);

		// Periods
		String[] periodStrings = new String[] {
			getActivity().getString(R.string.coinfo_gridsheet_period_fullyear),
			getActivity().getString(R.string.coinfo_gridsheet_period_halfyear)
		};
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, periodStrings);
		periodSpinner.setAdapter(adapter2);
		// Position 0 is FullYear, matching the initial selectedPeriod. It is selected before the
		// listener is set, so no refresh runs while a subclass has not built its views yet.
		periodSpinner.setSelection(0);
		periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Clears the background of the spinner's shown label. If the child is missing or
				// is not a TextView, the exception is swallowed so the period change still goes
				// ahead.
				try {
					((TextView) arg0.getChildAt(0)).setBackgroundColor(Color.TRANSPARENT);
				} catch (Exception e) {
				}
				// get selected item
				selectedPeriod = periods[arg2];
				// reload data
				refreshMarketInfo();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Headers are set first, then the rows are swapped. Passing the list returned by getListItems
	 * as items would leave it empty, because clear runs before addAll on the same object.
	 */
	protected void updateGrid(String col1Title, String col2Title, List<CoInfoGridSheetItem> items) {
		col1TitleTextView.setText(col1Title);
		col2TitleTextView.setText(col2Title);
		listItems.clear();
		listItems.addAll(items);
		adapter.setItems(listItems);
	}

}
