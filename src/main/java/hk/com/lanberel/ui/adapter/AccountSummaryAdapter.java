/*
 * Feeds a ListView with account summary rows, each an AccountSummaryItem shown as a label and a
 * value in a cell_account_summary view. Items come in through setDataObject, which replaces the
 * list, or appendDataObject, which adds to it. getCount and getView then read that list by
 * position. getView restores the value's default colour and applies colour and suffix rules,
 * choosing each rule by comparing the label with localized strings. For total-cash rows it also
 * fills a nested cash list and wires the info icon to expand or collapse it.
 */
package hk.com.lanberel.ui.adapter;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import common.util.debug.log.DebugLog;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.account.summary.AccountSummaryItem;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.ThemeResources;
import hk.com.lanberel.xml.model.portfolio_response_cash;

import java.util.ArrayList;

public class AccountSummaryAdapter extends BaseAdapter {

	/**
	 * Backing list read by getCount and getView, both of which treat null as an empty adapter.
	 */
	private ArrayList<AccountSummaryItem> accountItems = null;

	public AccountSummaryAdapter() {
		accountItems = new ArrayList<AccountSummaryItem>();
	}

	/**
	 * Adds to the current list without calling notifyDataSetChanged, so new rows appear only after
	 * the caller refreshes the list view.
	 */
	public void appendDataObject(ArrayList<AccountSummaryItem> object) {
		accountItems.addAll(object);
		StringBuilder builder = new StringBuilder().append("AccountSummaryListEntry appendDataObject : ");
		DebugLog.appendList(accountItems, builder);
	}

	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {
		// A missing list or a position past its end yields no view.
		if (accountItems == null) {
			return null;
		} else if (pos >= accountItems.size()) {
			return null;
		}

		// Only a fresh cell is inflated. A recycled convertView keeps the text, colours,
		// visibility and listeners of its previous row, so the steps below set them again.
		if (convertView == null) {

			final LayoutInflater inflater = ExtendedApplication.getCurrentActivity().getLayoutInflater();
			convertView = inflater.inflate(R.layout.cell_account_summary, parent, false);

		}

		final LinearLayout topLayout = (LinearLayout) convertView.findViewById(R.id.cellTopLayout);

		final TextView valueTextView = (TextView) convertView.findViewById(R.id.cellValueTextView);
		final TextView titleTextView = (TextView) convertView.findViewById(R.id.cellTitleTextView);

		final ImageView infoImageView = (ImageView) convertView.findViewById(R.id.cellValueImageView);

		ViewGroup topViewGroup = (ViewGroup) convertView.findViewById(R.id.cellTopLayout);
		final View view = convertView.findViewById(R.id.cellBottomLayout); // Layout toggled by the info icon
		final LinearLayout l = (LinearLayout) convertView.findViewById(R.id.cellTopLayout); // Layout used for calling post method

		final AccountSummaryItem item = accountItems.get(pos);

		final String titleString = item.label;
		final String valueString = item.value;
		ArrayList<portfolio_response_cash> cash = item.cashPositions;

		titleTextView.setText(titleString);
		valueTextView.setText(valueString);

		Context curContext = ExtendedApplication.getCurrentContext();

		// The first bind stores the cell's original ColorStateList in a tag keyed by the value
		// view's id. Every later bind restores it first, so a recycled cell drops the up, down,
		// red or blue colour of its earlier row.
		if (valueTextView.getTag(R.id.cellValueTextView) == null) {
			valueTextView.setTag(R.id.cellValueTextView, valueTextView.getTextColors());
		}
		valueTextView.setTextColor((ColorStateList) valueTextView.getTag(R.id.cellValueTextView));

		if (ExtendedApplication.colourAccountSummaryValue && AppUtils.isNumeric(valueString)) {
			int colour;

			// Commas are stripped before parsing: "1,250.50" becomes 1250.5 and takes the up
			// colour, "-3" takes the down colour, and exactly zero keeps the restored colour.
			colour = Double.parseDouble(valueString.replace(",", "")) == 0 ? valueTextView.getCurrentTextColor() : Double.parseDouble(valueString.replace(",", "")) > 1E-12 ? ThemeResources.getInstance().getUpTextColour() : Double.parseDouble(valueString.replace(",", "")) < -1E-12 ? ThemeResources.getInstance().getDownTextColour() : 0;
			valueTextView.setTextColor(colour);

		}
		// Color margin ratio if below 80% to red
		if (ExtendedApplication.highlightMarginRatio && titleTextView.getText().toString().equals(AppLanguage.getInstance().getStringResource(R.string.accountsummary_today_margin_ratio))) {
			try {
				// The threshold sits just above 80, so 79.5 and 80 both turn red while 80.5 keeps
				// its colour.
				if (Double.parseDouble(AppUtils.removeCommas(valueString)) < 80.000000000001) {
					valueTextView.setTextColor(curContext.getResources().getColor(R.color.red));
				}
			} catch (NumberFormatException e) {
				// Non-numeric values keep the default colour
			}
			// The percent sign is appended whenever the title matches, even when the value failed
			// to parse.
			valueTextView.setText(valueTextView.getText().toString() + "%");

		}
		
		// Color surplus call amount if greater than 0 to blue, less than 0 to red
		if (ExtendedApplication.colourSurplusCallAmount && titleTextView.getText().toString().equals(AppLanguage.getInstance().getStringResource(R.string.accountsummary_today_surplus_call_amt))) {
			try {
				// Values within 1E-12 of zero in either direction keep the restored colour.
				if (Double.parseDouble(AppUtils.removeCommas(valueString)) > 1E-12) {
					valueTextView.setTextColor(curContext.getResources().getColor(R.color.Blue));
				} else if(Double.parseDouble(valueString.replace(",", "")) < -1E-12) {
					valueTextView.setTextColor(curContext.getResources().getColor(R.color.red));
				}
			} catch (NumberFormatException e) {
				// Non-numeric values keep the default colour
			}


		}		

		// Rules match on the label text: the currency row must equal its localized string, while
		// total-cash rows only need to contain theirs.
		if (titleTextView.getText().toString().equals(AppLanguage.getInstance().getStringResource(R.string.accountsummary_currency)) || titleTextView.getText().toString().contains(AppLanguage.getInstance().getStringResource(R.string.accountsummary_total_cash))) {
			// Show info Icon
			infoImageView.setVisibility(View.VISIBLE);
		} else {
			// Hide info Icon
			infoImageView.setVisibility(View.GONE);
		}

		// Append the equivalent suffix to the currency value unless disabled in ExtendedApplication
		if (titleTextView.getText().toString().equals(AppLanguage.getInstance().getStringResource(R.string.accountsummary_currency))) {
			if (ExtendedApplication.hideCurrencyEqv) {
				valueTextView.setText(valueTextView.getText().toString());
			} else {
				// The localized eqv string is appended directly after the value, with no
				// separator.
				valueTextView.setText(valueTextView.getText().toString() + AppLanguage.getInstance().getStringResource(R.string.accountsummary_eqv));
			}
		}

		// By default, hide the bottom layout
		view.setVisibility(View.GONE);
		// Each bind starts collapsed with the open icon, so a recycled cell that was expanded does
		// not stay open.
		infoImageView.setImageDrawable(curContext.getResources().getDrawable(R.drawable.ordersummary_open));

		if (infoImageView != null) {
			// Only total-cash rows go on to the nested cash list and toggle listener; currency
			// rows show the icon but return here.
			if (titleTextView.getText().toString().contains(AppLanguage.getInstance().getStringResource(R.string.accountsummary_total_cash))) {

			} else {
				return convertView;
			}
		} else {
			return convertView;
		}

		final View cellView = convertView;

		// The nested list is filled in a Runnable posted to the top layout, so it runs on the UI
		// thread after this bind returns.
		if (cash != null && l != null) {

			// Fill the cash list once the layout has been posted
			l.post(new Runnable() {
				@Override
				public void run() {

					ListView cashListView = (ListView) cellView.findViewById(R.id.cash_posListView);

					// A new CashAdapter is built on each run, so rebinding replaces the shown
					// entries rather than adding to them.
					CashAdapter cashAdapter = new CashAdapter();

					ViewGroup.LayoutParams params = cashListView.getLayoutParams();
					// Height in pixels is 100 per cash entry, so 3 entries give 300.
					params.height = 100 * cash.size();
					cashListView.setLayoutParams(params);

					for (int i = 0; i < cash.size(); i++) {

						portfolio_response_cash cashEntry = cash.get(i);
						cashAdapter.addCash(cashEntry);
					}
					cashListView.setAdapter(cashAdapter);
					cashAdapter.notifyDataSetChanged();
				}
			});
		}

		final ViewGroup t_topLayout = topViewGroup;
		final View t_view = view;
		final ImageView t_imageView = infoImageView;
		final Context t_ctx = curContext;

		// Expand or collapse the bottom layout
		t_imageView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// Catching Throwable here means a failed transition setup is only printed, and the
				// toggle below still runs.
				try {
					// Animate layout changes of the top layout when the bottom layout is toggled
					LayoutTransition lt = new LayoutTransition();
					lt.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
					t_topLayout.setLayoutTransition(lt);
				} catch (Throwable e) {
					e.printStackTrace();
				}

				// The bottom layout's visibility is the toggle state. When it is visible, a click
				// collapses it and shows the open icon; otherwise a click expands it and shows the
				// close icon.
				if (t_view.getVisibility() == View.VISIBLE) {

					t_view.setVisibility(View.GONE);

					t_imageView.setImageDrawable(t_ctx.getResources().getDrawable(R.drawable.ordersummary_open));

				} else {

					t_view.setVisibility(View.VISIBLE);

					t_imageView.setImageDrawable(t_ctx.getResources().getDrawable(R.drawable.ordersummary_close));

				}

			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		if (accountItems == null) {
			return 0;
		} else {
			// Logs the whole list on each call before returning its size.
			DebugLog.appendList(accountItems, DebugLog.newBuilder("AccountSummaryListEntry getCount : "));
			return accountItems.size();
		}
	}

	@Override
	public Object getItem(int pos) {
		// Always null; getView reads rows from accountItems by position.
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Replaces the list reference itself, so later appendDataObject calls add to the caller's
	 * list. No refresh is triggered here.
	 */
	public void setDataObject(ArrayList<AccountSummaryItem> object) {
		this.accountItems = object;
		DebugLog.appendList(accountItems, DebugLog.newBuilder("AccountSummaryListEntry setDataObject : "));
	}

}
