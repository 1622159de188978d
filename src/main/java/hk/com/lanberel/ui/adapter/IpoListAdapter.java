/*
 * Shows ipo_master_enq_response_ipo entries as cells with code, name, start time and close time,
 * and reports a tap on a cell to an EventHandler. The list and the handler come from outside
 * through setDataObject and setCallback or setListActionInterface. getView inflates a cell only
 * when there is no recycled view, caches its TextViews in an IpoViewHolder kept as the view's tag,
 * and rebinds that holder on every call. The layout comes from cellLayoutResourceId when it is
 * positive, and otherwise from ExtendedApplication.useCnLayout.
 */
package hk.com.lanberel.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.ipo_master_enq_response_ipo;
import hk.com.lanberel.ui.EventHandler;

import java.util.ArrayList;

public class IpoListAdapter extends BaseAdapter {
	/**
	 * Per-cell view cache. item and position are rewritten on every bind, so the click listener,
	 * which reads them back through the view's tag, sees the row currently shown rather than the
	 * row the view was first inflated for.
	 */
	public static class IpoViewHolder {
		public ipo_master_enq_response_ipo item = null;
		public int position = 0;
		public TextView productCodeText;
		public TextView productNameText;
		public TextView startDateText;
		public TextView closeDateText;

		public TextView startCaptionText;
		public TextView closeCaptionText;

		public LinearLayout topLayout2;
		public LinearLayout topLayout3;
		public View topLayout1;
	}

	/**
	 * Stays null until setDataObject is called; getCount treats null as empty, while getItem
	 * indexes it directly.
	 */
	private ArrayList<ipo_master_enq_response_ipo> ipos = null;
	private EventHandler callback;

	/**
	 * When positive, it replaces the built-in layout choice in getView. It only affects cells
	 * inflated after it is set, because recycled views keep their layout.
	 */
	protected int cellLayoutResourceId = 0;

	@Override
	public int getCount() {
		if (ipos == null)
			return 0;
		else
			return ipos.size();
	}

	@Override
	public Object getItem(int index) {
		return ipos.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IpoViewHolder holder;

		// An unset or empty list, or a position at or past the end, returns null before anything
		// is inflated.
		if (getCount() == 0)
			return null;

		if (getCount() <= position)
			return null;

		if (convertView == null) {

			if (getCellLayoutResourceId() > 0) {
				convertView = ExtendedApplication.getCurrentActivity()
						.getLayoutInflater()
						.inflate(getCellLayoutResourceId(), parent, false);
			} else {
				if (ExtendedApplication.useCnLayout) {
					convertView = ExtendedApplication.getCurrentActivity()
							.getLayoutInflater()
							.inflate(R.layout.cell_cn_sec_current_ipo, parent, false);
				} else {

					convertView = ExtendedApplication.getCurrentActivity()
							.getLayoutInflater()
							.inflate(R.layout.cell_sec_current_ipo, parent, false);
				}
			}
			holder = new IpoViewHolder();
			// The holder is attached as the tag here; recycled views and the click listener read
			// it back from the view.
			convertView.setTag(holder);
			holder.productCodeText = (TextView) convertView
					.findViewById(R.id.productCodeTextView);
			holder.productNameText = (TextView) convertView
					.findViewById(R.id.productNameTextView);
			holder.startDateText = (TextView) convertView
					.findViewById(R.id.startDateTextView);
			holder.closeDateText = (TextView) convertView
					.findViewById(R.id.closeDateTextView);
			TextView imageView = (TextView) convertView.findViewById(R.id.IPOImageVIew);
			
			// Set here and refreshed on every bind below. The click listener reads this
			// value.
			holder.position = position;
			// Caption texts and top layouts are looked up only for the CN layout and stay null
			// otherwise; the colouring block below reads them only under the same flag.
			if (ExtendedApplication.useCnLayout) {
				holder.startCaptionText = (TextView) convertView.findViewById(R.id.startCaptionText);
				holder.closeCaptionText = (TextView) convertView.findViewById(R.id.closeCaptionText);
				holder.topLayout1 = (View) convertView.findViewById(R.id.cellTopLayout1);
				
				holder.topLayout2 = (LinearLayout) convertView.findViewById(R.id.cellTopLayout2);
				holder.topLayout3 = (LinearLayout) convertView.findViewById(R.id.cellTopLayout3);
			}
		} else
			holder = (IpoViewHolder) convertView.getTag();

		holder.item = ipos.get(position);
		holder.position = position;

		holder.productCodeText.setText("");
		holder.productNameText.setText("");
		holder.startDateText.setText("");
		holder.closeDateText.setText("");

		// A listener is attached on every bind and resolves the holder from the clicked view at
		// click time. It sends event code 4 with the position and item, and only when a callback
		// has been set.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IpoViewHolder holder = (IpoViewHolder) v.getTag();
				int position = holder.position;
				if (callback != null)
					callback.handleEvent(
							4,
							position, holder.item);
			}
		});

		// The CN layout takes its header, detail and text colours from the current theme on every
		// bind.
		if (ExtendedApplication.useCnLayout) {

			int txtColor =    AppUtils.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_ipo_cell_detail_text_color);
			int headerbg =    AppUtils.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_ipo_cell_header_background_color);
			int detailsbg =   AppUtils.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_ipo_cell_detail_background_color);
	    	
			holder.topLayout1.setBackgroundColor(headerbg);
			holder.topLayout2.setBackgroundColor(detailsbg);
			holder.topLayout3.setBackgroundColor(detailsbg);
			
			holder.startCaptionText.setTextColor(txtColor);
			holder.closeCaptionText.setTextColor(txtColor);
			holder.productCodeText.setTextColor(txtColor);
			holder.productNameText.setTextColor(txtColor);
			holder.startDateText.setTextColor(txtColor);
			holder.closeDateText.setTextColor(txtColor);

		}
		// Texts are cleared before being filled, so if reading the item throws, the exception is
		// printed and the cell shows blanks instead of the previous row's values.
		try {
			holder.productCodeText.setText("");
			holder.productNameText.setText("");
			holder.startDateText.setText("");
			holder.closeDateText.setText("");

			holder.productCodeText.setText(holder.item.product_code);
			holder.productNameText.setText(holder.item.name);
			holder.startDateText.setText(holder.item.start_time);
			holder.closeDateText.setText(holder.item.close_time);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * This and setListActionInterface write the same field, so whichever is called last decides
	 * the handler.
	 */
	public void setCallback(EventHandler callback) {
		this.callback = callback;
	}

	public void setCellLayoutResourceId(int cellLayoutResourceId) {
		this.cellLayoutResourceId = cellLayoutResourceId;
	}

	public void setDataObject(ArrayList<ipo_master_enq_response_ipo> value) {
		this.ipos = value;
	}

	public void setListActionInterface(EventHandler callback) {
		this.callback = callback;
	}

	protected int getCellLayoutResourceId() {
		return cellLayoutResourceId;
	}
}
