/*
 * Adapts two parallel lists into cancel-order rows in a RecyclerView: `dataObject` supplies each
 * row's display fields and the row count, and `orderObject` supplies, at the same position, the
 * order object handed to the `EventHandler`. `onCreateViewHolder` inflates one cell type, and
 * `onBindViewHolder` forwards to `bindCell`. `bindCell` fills the texts and colours the tag by buy
 * or sell. For rows whose status is neither REJ nor CAN, it shows the modify icon and wires click
 * handlers that report event 6 for the icon and 7 for the row. It also shows a section divider on
 * the first row and on the row at index `orderObject.size()`.
 */
package hk.com.lanberel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.util.debug.log.DebugLog;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.EventHandler;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.CNTradeCancelOrderModel;
import hk.com.lanberel.xml.model.order_response_order;

import java.util.ArrayList;

public class CancelOrderAdapter extends RecyclerView.Adapter {

	private ArrayList<CNTradeCancelOrderModel> dataObject = null;
	private EventHandler callback;

	/**
	 * Read at the same index as `dataObject` in `bindCell`, so for every row that is not REJ or
	 * CAN it must hold at least position + 1 entries. Its size also picks which row gets the
	 * second divider.
	 */
	private ArrayList<order_response_order> orderObject = null;

	public EventHandler getCallback() {
		return callback;
	}

	public ArrayList<CNTradeCancelOrderModel> getDataObject() {
		return dataObject;
	}

	@Override
	public int getItemCount() {
		// Only `dataObject` decides the count; `orderObject` is never consulted here.
		if (dataObject != null) {
			return dataObject.size();
		}

		return 0;
	}

	public ArrayList<order_response_order> getOrderObject() {
		return orderObject;
	}

	public void setCallback(EventHandler callback) {
		this.callback = callback;
	}

	public void setDataObject(ArrayList<CNTradeCancelOrderModel> dataObject) {
		this.dataObject = dataObject;
	}

	public void setOrderObject(ArrayList<order_response_order> orderObject) {
		this.orderObject = orderObject;
	}

	public class CancelOrderViewHolder extends RecyclerView.ViewHolder {

		public TextView tagText;
		public TextView dealTimeText;
		public TextView productNameText;
		public TextView productCodeText;
		public TextView opAmountText;
		public TextView opPriceText;
		public TextView dealAmountText;
		public TextView dealStatusText;
		public ImageView modifyImage;
		public TextView dividerText;
		/**
		 * Set during binding only for active rows, and only when `orderObject` is non-null.
		 * Otherwise a recycled holder keeps the order from its earlier row.
		 */
		public order_response_order order;

		public CancelOrderViewHolder(View itemView) {
			super(itemView);

			this.tagText = (TextView) itemView.findViewById(R.id.tagAction);
			this.dealTimeText = (TextView) itemView.findViewById(R.id.dealTime);
			this.productNameText = (TextView) itemView.findViewById(R.id.productName);
			this.productCodeText = (TextView) itemView.findViewById(R.id.productCode);
			this.opAmountText = (TextView) itemView.findViewById(R.id.opAmount);
			this.opPriceText = (TextView) itemView.findViewById(R.id.opPrice);
			this.dealAmountText = (TextView) itemView.findViewById(R.id.dealAmount);
			this.dealStatusText = (TextView) itemView.findViewById(R.id.dealStatus);
			this.modifyImage = (ImageView) itemView.findViewById(R.id.modifyImage);
			this.dividerText = (TextView) itemView.findViewById(R.id.infoListViewFirstDivider);
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because `onCreateViewHolder` only ever creates `CancelOrderViewHolder`
		// and no view types are declared.
		bindCell((CancelOrderViewHolder) holder, position);
	}

	public CancelOrderViewHolder createCellViewHolder(ViewGroup parent) {
		LayoutInflater li = LayoutInflater.from(parent.getContext());

		// `attachToRoot` is false because RecyclerView attaches the cell itself.
		View cellView = li.inflate(R.layout.cell_cn_trade_cancelorder, parent, false);

		CancelOrderViewHolder viewHolder = null;

		viewHolder = new CancelOrderViewHolder(cellView);

		return viewHolder;

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createCellViewHolder(parent);
	}

	public void bindCell(final CancelOrderViewHolder holder, final int position) {
		CNTradeCancelOrderModel data = this.dataObject.get(position);

		// -1 is opaque white as an ARGB int, and it stays the tag background when the action is
		// neither "B" nor "S".
		int colour = -1;

		// The operation action must be non-null, since `equals` is called on it directly.
		if (data.getOperation_act().equals("B")) {
			colour = AppUtils.getThemeColor((Context) ExtendedApplication.getCurrentContext(),
					R.attr.cn_trade_cell_cancel_order_buy_background_color);
		} else if (data.getOperation_act().equals("S")) {
			colour = AppUtils.getThemeColor((Context) ExtendedApplication.getCurrentContext(),
					R.attr.cn_trade_cell_cancel_order_sell_background_color);
		}

		holder.tagText.setText(data.getDisplaytag());
		holder.dealTimeText.setText(data.getDeal_time());
		holder.productNameText.setText(data.getProduct_name());
		holder.productCodeText.setText(data.getProduct_code());
		holder.opAmountText.setText(NumberFormatter.formatNumber(data.getOperation_amount(), 3));
		holder.opPriceText.setText(data.getOperation_price());
		holder.dealAmountText.setText(NumberFormatter.formatNumber(data.getDeal_amount(), 3));
		holder.dealStatusText.setText(data.getDisplayStatus());

		// The deal status must be non-null. Only REJ and CAN hide the modify icon and clear both
		// click handlers.
		if (data.getDeal_status().equals("REJ") || data.getDeal_status().equals("CAN")) {
			// A recycled holder may still carry an active order's icon and handlers.
			holder.modifyImage.setVisibility(View.GONE);
			holder.modifyImage.setOnClickListener(null);
			holder.itemView.setOnClickListener(null);
		} else {

			holder.modifyImage.setVisibility(View.VISIBLE);
			if (orderObject != null) {
				holder.order = orderObject.get(position);
			}

			// The model and the index are also stored as view tags on the icon, keyed by
			// `tag_cell_model` and `tag_cell_index`.
			holder.modifyImage.setTag(R.id.tag_cell_model, holder.order);
			holder.modifyImage.setTag(R.id.tag_cell_index, Integer.valueOf(position));

			holder.modifyImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// `position` is the value captured when this row was bound, so the event
					// reports the index as of the last bind, not the row's current adapter
					// position.
					int index = position;
					order_response_order model = holder.order;

					if (callback != null) {
						// Event code 6 marks a tap on the modify icon; the row-level handler below
						// sends 7 with the same index and order.
						callback.handleEvent(6, index, model);
					}
				}
			});

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = position;
					order_response_order model = holder.order;

					if (callback != null) {
						callback.handleEvent(7, index, model);
					}
				}
			});

		}

		// Applied after both branches, so REJ and CAN rows are still tinted by action.
		holder.tagText.setBackgroundColor(colour);

		// divider

		if (position == 0) {
			holder.dividerText.setVisibility(View.VISIBLE);
			holder.dividerText.setText(R.string.CN_trade_cancelOrder_firstdivider_text);
			StringBuilder builder = new StringBuilder().append("reloadUIFromModel:gogogo3 ");
			DebugLog.appendValue(dataObject, builder);
		} else if (position == orderObject.size()) {
			holder.dividerText.setVisibility(View.VISIBLE);
			holder.dividerText.setText(R.string.CN_trade_cancelOrder_divider_text);
			StringBuilder builder = new StringBuilder().append("reloadUIFromModel:gogogo4 ");
			DebugLog.appendValue(orderObject, builder);

		} else {
			holder.dividerText.setVisibility(View.GONE);
		}
	}

}
