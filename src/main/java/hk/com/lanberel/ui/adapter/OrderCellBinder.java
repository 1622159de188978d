/*
 * Binds a list of order records to list cells and forwards taps to an EventHandler. getView
 * inflates the configured layout only for new views and caches the looked-up views in an
 * OrderCellViews tag. On every bind the cell is collapsed again and all its texts are rewritten
 * from the order. The amend and cancel icons appear only when OrderTypeRegistry allows them, and
 * release also needs cancel rights and a "HOLD" condition. Icons come from overridable getters,
 * and a null icon keeps the layout's drawable.
 */
package hk.com.lanberel.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.lanberel.OrderTypeRegistry;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.EventHandler;
import hk.com.lanberel.xml.model.OrderLabels;
import hk.com.lanberel.xml.model.order_response_order;

import java.util.ArrayList;

/**
 * Lists orders, one cell per order. Tapping a cell reports event 5; the toggle icon opens the
 * cell's action row, whose icons report 6 (amend), 7 (cancel) and 11 (release a held order). The
 * event carries the row index and the order. Subclasses supply the icons.
 */
public class OrderCellBinder extends BaseAdapter {

	/**
	 * The event codes are passed to EventHandler.handleEvent together with the row index and the
	 * order.
	 */
	public static final int EVENT_CELL_CLICK = 5;
	public static final int EVENT_ORDER_EDIT = 6;
	public static final int EVENT_ORDER_CANCEL = 7;
	public static final int EVENT_ORDER_RELEASE = 11;

	/**
	 * The views of one order cell (a list row or the order header of the trades screen). Rows
	 * a layout lacks stay null and are skipped.
	 */
	public static class OrderCellViews {
		/**
		 * Read by bindLayout and bindValues; getView sets it before each bind.
		 */
		public order_response_order orderModel;

		public TextView orderCodeText;
		public TextView orderStatusText;
		public TextView statusBelowText;
		public TextView orderPriceText;
		public TextView orderQuantityText;
		public TextView avgPriceText;
		public TextView secondRowLeftText;
		public TextView secondRowMiddleText;
		public TextView secondRowRightText;
		public TextView thirdRowLeftText;
		public TextView thirdRowRightText;
		/**
		 * getView never looks up the third-, fourth- or fifth-row views, so in list cells they
		 * stay null and set() skips them.
		 */
		public TextView fourthRowLeftText;
		public TextView fourthRowRightText;
		public TextView fifthRowLeftText;
		public TextView fifthRowRightText;
		public ImageView condTradeIndicator;
		public View bottomLayout;
		public ViewGroup topLayout;

		/**
		 * Starts the cell collapsed, with the conditional-order mark shown for orders that carry a
		 * condition.
		 */
		public void bindLayout() {
			// Collapsing on every bind matters because a recycled view may still show the action
			// row it had for another order.
			if (bottomLayout != null) {
				bottomLayout.setVisibility(View.GONE);
			}
			if (condTradeIndicator != null) {
				// Without an order the mark is hidden.
				boolean conditional = orderModel != null && orderModel.isConditionEnabled();
				condTradeIndicator.setVisibility(conditional ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * Writes the order into the cell: side and product, status, price and quantities, times,
		 * order number, type, validity and the condition's prices.
		 */
		public void bindValues() {
			order_response_order order = orderModel;
			// With no order nothing is written, and the texts from the previous bind remain.
			if (order == null) {
				return;
			}
			// The space is added only when a name exists, giving "<side> <code> <name>", or just
			// "<side> <code>" without a name.
			String name = order.product_name == null ? "" : " " + order.product_name;
			set(orderCodeText, OrderLabels.side(order.bs_flag) + " " + text(order.product_code) + name);
			set(orderStatusText, OrderLabels.status(order.order_status));
			set(statusBelowText, "HOLD".equals(order.hold_release_condition) ? "HOLD" : "");
			set(orderPriceText, "@" + (order.ccy == null ? "" : order.ccy + " ") + text(order.price));
			set(orderQuantityText, text(order.exec_qty) + "/" + text(order.qty));
			set(avgPriceText, isZero(order.exec_price) ? "" : text(order.exec_price));
			set(secondRowLeftText, text(order.create_time));
			set(secondRowMiddleText, text(order.order_no));
			set(secondRowRightText, OrderTypeRegistry.getInstance().getOrderTypeName(order.order_type));
			set(thirdRowLeftText, OrderTypeRegistry.OrderValidity.getLabel(order.order_validity));
			set(thirdRowRightText, text(order.order_expiry_date));
			set(fourthRowLeftText, order.isConditionEnabled()
					? OrderTypeRegistry.ConditionType.getLabel(order.condition_code) : "");
			set(fourthRowRightText, order.isConditionEnabled() ? text(order.trigger_price) : "");
			set(fifthRowLeftText, text(order.updated_time));
			set(fifthRowRightText, order.isConditionEnabled() ? text(order.stop_price) : "");
		}

		/**
		 * A null view or a null value becomes a skip or an empty text, so partial layouts and
		 * missing fields never throw here.
		 */
		private static void set(TextView view, String value) {
			if (view != null) {
				view.setText(value == null ? "" : value);
			}
		}

		private static String text(String value) {
			return value == null ? "" : value;
		}

		/**
		 * Null or numeric zero (for example "0.000") blanks the average price. Text that does not
		 * parse is not treated as zero, so it is shown as it is.
		 */
		private static boolean isZero(String value) {
			try {
				return value == null || Double.parseDouble(value) == 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}

	/**
	 * Null until setDataObject is called, and getCount then reports 0 rows.
	 */
	private ArrayList<order_response_order> dataObject = null;
	private EventHandler callback = null;
	/**
	 * A changed id applies only to cells inflated afterwards; recycled views keep the layout they
	 * were inflated with.
	 */
	protected int cellLayoutResourceId = R.layout.cell_sec_order_history;

	public void setCellLayoutResourceId(int cellLayoutResourceId) {
		this.cellLayoutResourceId = cellLayoutResourceId;
	}

	public void setCallback(EventHandler callback) {
		this.callback = callback;
	}

	public void setDataObject(ArrayList<order_response_order> dataObject) {
		this.dataObject = dataObject;
	}

	/** Icon of the cancel action; null keeps the layout's own. */
	protected Drawable getCancelIcon() {
		return null;
	}

	/** Icon of the toggle while the action row is open. */
	protected Drawable getCloseIcon() {
		return null;
	}

	/** Icon of the toggle while the action row is closed, and of the release action. */
	protected Drawable getOpenIcon() {
		return null;
	}

	/** Icon of the amend action. */
	protected Drawable getEditIcon() {
		return null;
	}

	@Override
	public int getCount() {
		return dataObject == null ? 0 : dataObject.size();
	}

	@Override
	public Object getItem(int position) {
		return dataObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids do not stay with an order when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderCellViews cell;
		// Views are looked up only once per inflated cell; recycled cells reuse the holder stored
		// in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(cellLayoutResourceId, parent, false);
			cell = new OrderCellViews();
			cell.orderCodeText = (TextView) convertView.findViewById(R.id.cellTextView1_1);
			cell.orderStatusText = (TextView) convertView.findViewById(R.id.cellTextView1_2);
			cell.statusBelowText = (TextView) convertView.findViewById(R.id.cellTextView1_2_below);
			cell.orderPriceText = (TextView) convertView.findViewById(R.id.cellTextView1_4);
			cell.orderQuantityText = (TextView) convertView.findViewById(R.id.cellTextView1_5);
			cell.avgPriceText = (TextView) convertView.findViewById(R.id.avgPriceTextView);
			cell.secondRowLeftText = (TextView) convertView.findViewById(R.id.cellTextView2_1);
			cell.secondRowMiddleText = (TextView) convertView.findViewById(R.id.cellTextView2_2);
			cell.secondRowRightText = (TextView) convertView.findViewById(R.id.cellTextView2_3);
			cell.condTradeIndicator = (ImageView) convertView.findViewById(R.id.condTradeIndicator);
			cell.bottomLayout = convertView.findViewById(R.id.cellBottomLayout);
			cell.topLayout = (ViewGroup) convertView.findViewById(R.id.cellTopLayout);
			convertView.setTag(cell);
		} else {
			cell = (OrderCellViews) convertView.getTag();
		}

		// Kept final so the listeners created in this bind report this row's order. Each bind
		// replaces those listeners on a recycled view.
		final order_response_order order = dataObject.get(position);
		cell.orderModel = order;
		cell.bindLayout();
		cell.bindValues();

		final boolean canUpdate = OrderTypeRegistry.getInstance().canUpdate(order);
		final boolean canCancel = OrderTypeRegistry.getInstance().canCancel(order);
		// Release is offered only for orders that can also be cancelled.
		final boolean canRelease = canCancel && "HOLD".equals(order.hold_release_condition);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report(EVENT_CELL_CLICK, position, order);
			}
		});

		bindAction(convertView, R.id.cellEditImageView, getEditIcon(), canUpdate, EVENT_ORDER_EDIT, position, order);
		bindAction(convertView, R.id.cellCancelImageView, getCancelIcon(), canCancel, EVENT_ORDER_CANCEL, position, order);
		bindAction(convertView, R.id.cellReleaseImageView, getOpenIcon(), canRelease, EVENT_ORDER_RELEASE, position, order);

		final View bottomLayout = cell.bottomLayout;
		final ImageView toggle = (ImageView) convertView.findViewById(R.id.cellOpenImageView);
		if (toggle != null) {
			// The toggle is hidden when there is no bottom row, or when neither amend nor cancel
			// is allowed; a release right alone does not show it.
			boolean hasActions = bottomLayout != null && (canUpdate || canCancel);
			toggle.setVisibility(hasActions ? View.VISIBLE : View.GONE);
			// Goes back to the closed icon because bindLayout has just collapsed the row.
			setIcon(toggle, getOpenIcon());
			toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens when the row is not visible and closes it otherwise, swapping the icon
					// to match.
					boolean open = bottomLayout.getVisibility() != View.VISIBLE;
					bottomLayout.setVisibility(open ? View.VISIBLE : View.GONE);
					setIcon(toggle, open ? getCloseIcon() : getOpenIcon());
				}
			});
		}
		return convertView;
	}

	private void bindAction(View cellView, int viewId, Drawable icon, boolean enabled, final int event,
			final int position, final order_response_order order) {
		ImageView action = (ImageView) cellView.findViewById(viewId);
		// Skipped when the layout has no view for this action.
		if (action == null) {
			return;
		}
		setIcon(action, icon);
		// Set on every bind, since a recycled view may still be showing another order's state.
		action.setVisibility(enabled ? View.VISIBLE : View.GONE);
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report(event, position, order);
			}
		});
	}

	private static void setIcon(ImageView view, Drawable icon) {
		if (icon != null) {
			view.setImageDrawable(icon);
		}
	}

	private void report(int event, int position, order_response_order order) {
		// Without a callback, taps are silently ignored.
		if (callback != null) {
			callback.handleEvent(event, position, order);
		}
	}
}
