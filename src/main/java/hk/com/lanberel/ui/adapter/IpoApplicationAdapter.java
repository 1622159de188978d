/*
 * Lists a client's IPO applications as reusable rows. Each row shows the code, the name and
 * labelled amounts, and has a cancel button. Both the cancel button and a tap on the row are
 * reported to a single EventHandler. getView inflates either a caller-chosen layout or the default
 * on first use and caches the row's views in an IpoHolder stored as the row tag. Every call then
 * rebinds the texts, colors, listeners and striped background. setCallback and
 * setListActionInterface write the same handler field. Events carry code 10 for cancel and 9 for
 * details, together with the position and the application.
 */
package hk.com.lanberel.ui.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.EventHandler;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.client_ipo_enq_response_application;

import java.util.ArrayList;

public class IpoApplicationAdapter extends BaseAdapter {
	/**
	 * Shared by every row's listeners. While it is null, taps are ignored.
	 */
	private EventHandler callback;

	private ArrayList<client_ipo_enq_response_application> entries = null;

	/**
	 * A value of 0 or below selects the default layout cell_sec_applied_ipo_1.
	 */
	protected int cellLayoutResourceId = 0;
	
	@Override
	public int getCount() {
		if (entries == null)
			return 0;
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		IpoHolder holder;

		// Returns null when no data is set or the position is past the end.
		if (entries == null)
			return null;
		if (position >= entries.size())
			return null;

		// Only new rows are inflated. A recycled row keeps the layout it was first inflated with,
		// even if the layout id has changed since.
		if (rowView == null) {
			if (getCellLayoutResourceId() > 0)
				rowView = ExtendedApplication.getCurrentActivity().getLayoutInflater()
						.inflate(getCellLayoutResourceId(), parent, false);
			else
				rowView = ExtendedApplication.getCurrentActivity().getLayoutInflater()
						.inflate(R.layout.cell_sec_applied_ipo_1, parent, false);

			holder = new IpoHolder();
			rowView.setTag(holder);
			
			holder.productCodeView = (TextView) rowView
					.findViewById(R.id.productCodeTextView);
			holder.productNameView = (TextView) rowView
					.findViewById(R.id.productNameTextView);
			holder.amountView = (TextView) rowView
					.findViewById(R.id.amountTextView);

			holder.loanAmountView = (TextView) rowView
					.findViewById(R.id.lamountTextView);
			holder.interestView = (TextView) rowView
					.findViewById(R.id.ipoInterestDetailsTextView);
			holder.totalFeeView = (TextView) rowView
					.findViewById(R.id.totalFeeTextView);
			holder.qtyView = (TextView) rowView
					.findViewById(R.id.qtyTextView);
			holder.applyDateView = (TextView) rowView
					.findViewById(R.id.applyDateTextView);
			holder.cancelButton = (ImageButton) rowView
					.findViewById(R.id.cellCancelIPOButton);
			holder.position = position;
		}
		else {
			holder = (IpoHolder) rowView.getTag();
		}

		holder.application = entries.get(position);
		// Reset on every bind because a recycled row may now show a different entry.
		holder.position = position;

		// set texts
		holder.clearTexts();
		// The cancel listener is replaced on each bind. It captures this position and reads the
		// application from the button tag, so both match the entry bound last.
		final int boundPosition = holder.position;
		holder.cancelButton.setTag(holder.application);
		holder.cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				client_ipo_enq_response_application app = (client_ipo_enq_response_application) v
						.getTag();
				int position = boundPosition;

				if (callback != null) {
					// 10: cancel the application
					callback.handleEvent(10, position, app);					
				}
			}

		});

		// The row listener reads the holder from the tag at click time, so it reports the row's
		// current position and application.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IpoHolder ipoHolder = (IpoHolder) v.getTag();
				int position = ipoHolder.position;

				if (callback != null) {
					// 9: show the application details
					callback.handleEvent(9, position, ipoHolder.application);
				}
			}
		});

		// The CN theme gives all eight text views one theme color instead of the layout's own
		// colors.
		if (ExtendedApplication.useCNTheme) {
			int detailColor = AppUtils.getThemeColor(ExtendedApplication.getContext((Fragment) null), R.attr.cn_ipo_cell_detail_text_color);
			holder.productCodeView.setTextColor(detailColor);
			holder.productNameView.setTextColor(detailColor);
			holder.amountView.setTextColor(detailColor);
			holder.loanAmountView.setTextColor(detailColor);
			holder.interestView.setTextColor(detailColor);
			holder.totalFeeView.setTextColor(detailColor);
			holder.qtyView.setTextColor(detailColor);
			holder.applyDateView.setTextColor(detailColor);
		}
		
		// bind details		
		try {
			// If anything in this block throws, the exception is printed and binding stops. Fields
			// not reached yet stay blank from the clear.
			holder.clearTexts();

			holder.productCodeView.setText(holder.application.product_code);
			holder.productNameView.setText(holder.application.name);
			
			Context context = ExtendedApplication.getAppContext();			
			String amtText = null;
			String loanAmountText = null;
			String interestText = null;
			String totalFeeText = null;
			String qtyText = null;
			String applyDateText = null;
			
			// Each optional amount is shown as its label followed by the formatted number. A null
			// value gives an empty string.
			if (holder.application.amount != null)
				amtText = String.format("%s %s", context.getString(R.string.ipoapplist_apply_amt), NumberFormatter.formatNumber(holder.application.amount));
			else
				amtText = "";	
			
			if (holder.application.loan_amt != null)
				loanAmountText = String.format("%s %s", context.getString(R.string.ipoapplist_apply_loan_amt), NumberFormatter.formatNumber(holder.application.loan_amt));
			else
				loanAmountText = "";
			
			if (holder.application.interest != null)
				interestText = String.format("%s %s", context.getString(R.string.ipoapplist_apply_interest),  NumberFormatter.formatNumber(holder.application.interest));
			else
				interestText = "";
			
			if (holder.application.charge != null) {
				// The total fee is interest plus charge, rounded to two decimals before
				// formatting. For example, interest "12.5" and charge "100" give "112.50". Only
				// charge is checked for null here.
				String totalFee = String.format("%.2f", NumberFormatter.toDouble(holder.application.interest) + NumberFormatter.toDouble(holder.application.charge));
				totalFeeText = String.format("%s %s", context.getString(R.string.ipoapplist_total_fee),  NumberFormatter.formatNumber(totalFee));
			} else
				totalFeeText = "";
			
			if (holder.application.qty != null)
				qtyText = String.format("%s %s", context.getString(R.string.ipoapp_applyqty_caption_text),  NumberFormatter.formatNumber(holder.application.qty));
			else
				qtyText = "";
			
			// The date line has no null check and is always built with its label.
			applyDateText = String.format("%s %s", context.getString(R.string.ipoapplist_apply_date), holder.application.create_time);
			
			holder.amountView.setText(amtText);
			holder.loanAmountView.setText(loanAmountText);
			holder.interestView.setText(interestText);
			holder.totalFeeView.setText(totalFeeText);
			holder.qtyView.setText(qtyText);
			holder.applyDateView.setText(applyDateText);
			
			// The cancel button is enabled only when web_cancel is exactly "Y". Null or any other
			// value disables it.
			if ("Y".equals(holder.application.web_cancel))
				AppUtils.getInstance().setViewEnabled(holder.cancelButton, true);
			else
				AppUtils.getInstance().setViewEnabled(holder.cancelButton, false);
	} catch (Exception e)
		{
	e.printStackTrace();
	}


		// Even rows use table colour 2 and odd rows use colour 1. Under the CN theme, theme
		// attribute colors replace both.
		if (position % 2 == 0) {
			rowView.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_2));
			if (ExtendedApplication.useCNTheme)
				rowView.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getContext((Fragment) null), R.attr.cn_ipo_cell_header_background_color) );
		}
		else {
			rowView.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_1));
			if (ExtendedApplication.useCNTheme)
				rowView.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getContext((Fragment) null), R.attr.cn_ipo_fragment_background_color) );
		}
		
		return rowView;
	}

	/**
	 * Set the event callback interface for listview click event handling
	 * 
	 * @param listActionInterface
	 *            EventCallback interface object
	 */
	public void setListActionInterface(EventHandler listActionInterface) {
		// Writes the same field as setCallback, so the last call of either one wins.
		this.callback = listActionInterface;
	}

	public void setDataObject(ArrayList<client_ipo_enq_response_application> entries) {
		this.entries = entries;
	}

	public void setCallback(EventHandler callback) {
		this.callback = callback;
	}
	
	/**
	 * Sets the layout used for list entries
	 * 
	 * @param cellLayoutResourceId
	 *            layout resource id, 0 for the default layout
	 */
	public void setCellLayoutResourceId(int cellLayoutResourceId) {
		this.cellLayoutResourceId = cellLayoutResourceId;
	}
	
	/**
	 * Returns the layout used for list entries
	 * 
	 * @return layout resource id, 0 for the default layout
	 */
	protected int getCellLayoutResourceId() {
		// Read only when a row is inflated.
		return this.cellLayoutResourceId;
	}

	
	/**
	 * Caches one row's views, its current application and its position. It is stored as the row
	 * tag and read back by the row's click listener.
	 */
	public static class IpoHolder {
		public client_ipo_enq_response_application application;
		public int position = 0;

		public TextView productCodeView;
		public TextView productNameView;
		
		public TextView amountView;
		public TextView loanAmountView;
		public TextView interestView;
		public TextView totalFeeView;
		public TextView qtyView;
		public TextView applyDateView;
		
		public ImageButton cancelButton;

		/**
		 * Clears the UI of all texts
		 */
		public void clearTexts() {
			// Blanks all eight text views, so a recycled row shows no text left over from an
			// earlier entry.
			productCodeView.setText("");
			productNameView.setText("");
			amountView.setText("");
			loanAmountView.setText("");
			interestView.setText("");
			totalFeeView.setText("");
			qtyView.setText("");
			applyDateView.setText("");
		}
	}
}
