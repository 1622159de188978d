/*
 * Shows one order's details, its trade list and buttons to update or cancel it. onCreate takes the
 * order model from the launching intent and binds its fields into the header views through
 * OrderCellViews. It enables each button according to OrderTypeRegistry and hands the same model
 * to a TradeListAdapter for the list. Either button opens an OrderActionDialog with this activity
 * as its listener, and onCloseRequested from that dialog closes the screen. Flags in
 * ExtendedApplication can colour the status text and hide the buttons for CAN and FEX orders.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderTypeRegistry;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.adapter.OrderCellBinder.OrderCellViews;
import hk.com.lanberel.ui.adapter.TradeListAdapter;
import hk.com.lanberel.ui.fragment.order.BaseOrderActionDialog.OrderActionListener;
import hk.com.lanberel.ui.fragment.order.OrderActionDialog;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.order_history;

public class SecOrderTradesActivity extends ExtendedActivity implements OrderActionListener, ConnectionListener {

	/**
	 * The launching intent must put the order model under this package-prefixed key. If the intent
	 * has no extras at all, getExtras returns null and onCreate throws.
	 */
	public static String orderModelExtraKey = ExtendedApplication.getAppContext().getPackageName() + ".ORDER_INPUT_MODEL";
	private OrderInputOrderModel orderInputModel;
	TradeListAdapter tradesAdapter;
	Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This registers during onCreate, so session callbacks come here from creation onward.
		SessionManager.getInstance().setCallback(this);
		SessionManager.getInstance().setUIContext(this);

		// Back action button
		backButton = (Button) findViewById(R.id.de_ordertrade_backActionButton);

		// The back button appears only when the package name contains one specific build id, and
		// is hidden in every other build. The null checks cover layouts without that view.
		if (getPackageName().toString().contains("hk.com.lanberel.kdf.trade.de")) {
			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
				backButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						finish();

					}
				});
			}
		} else {
			if (backButton != null)
				backButton.setVisibility(View.GONE);
		}

		orderInputModel = (OrderInputOrderModel) getIntent().getExtras().get(orderModelExtraKey);

		findViewById(R.id.updateOrderButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The update button passes action "1" and the cancel button passes "2", both with
				// the same model. The dialog reports back through OrderActionListener.
				OrderActionDialog frag = OrderActionDialog.newInstance(orderInputModel, "1");
				frag.setCallback(SecOrderTradesActivity.this);
				frag.show(getFragmentManager(), "");
			}
		});
		findViewById(R.id.cancelOrderButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderActionDialog frag = OrderActionDialog.newInstance(orderInputModel, "2");
				frag.setCallback(SecOrderTradesActivity.this);
				frag.show(getFragmentManager(), "");
			}
		});

		// The binder is given this activity's own header views, so the order is shown with the
		// same cell-binding code. bindLayout is called before bindValues.
		OrderCellViews cellViews = new OrderCellViews();
		cellViews.orderModel = orderInputModel;

		cellViews.orderCodeText = (TextView) findViewById(R.id.cellTextView1_1);
		cellViews.orderStatusText = (TextView) findViewById(R.id.cellTextView1_2);
		cellViews.orderPriceText = (TextView) findViewById(R.id.cellTextView1_4);
		cellViews.orderQuantityText = (TextView) findViewById(R.id.cellTextView1_5);

		cellViews.secondRowLeftText = (TextView) findViewById(R.id.cellTextView2_1);
		cellViews.secondRowRightText = (TextView) findViewById(R.id.cellTextView2_3);

		cellViews.statusBelowText = (TextView) findViewById(R.id.cellTextView1_2_below);

		cellViews.thirdRowLeftText = (TextView) findViewById(R.id.cellTextView3_1);
		cellViews.thirdRowRightText = (TextView) findViewById(R.id.cellTextView3_2);
		cellViews.fourthRowLeftText = (TextView) findViewById(R.id.cellTextView4_1);
		cellViews.fourthRowRightText = (TextView) findViewById(R.id.cellTextView4_2);

		cellViews.fifthRowLeftText = (TextView) findViewById(R.id.cellTextView5_1);
		cellViews.fifthRowRightText = (TextView) findViewById(R.id.cellTextView5_2);

		cellViews.avgPriceText = (TextView) findViewById(R.id.avgPriceTextView);

		cellViews.secondRowMiddleText = (TextView) findViewById(R.id.cellTextView2_2);
		cellViews.condTradeIndicator = (ImageView) findViewById(R.id.condTradeIndicator);
		cellViews.bottomLayout = (View)findViewById(R.id.cellBottomLayout);
		cellViews.topLayout = (ViewGroup)findViewById(R.id.cellTopLayout);

		Button updateOrderButton = (Button)findViewById(R.id.updateOrderButton);
		Button cancelOrderButton = (Button)findViewById(R.id.cancelOrderButton);


		cellViews.bindLayout();

		cellViews.bindValues();

		// Each flag both enables its button and sets its alpha. Allowed actions show at full
		// opacity, while refused ones show at 0.5 and ignore taps.
		boolean canUpdate = OrderTypeRegistry.getInstance().canUpdate(cellViews.orderModel);
		boolean canCancel = OrderTypeRegistry.getInstance().canCancel(cellViews.orderModel);

		updateOrderButton.setEnabled(canUpdate);
		if (canUpdate) {
			updateOrderButton.setAlpha(1.0F);
		} else {
			updateOrderButton.setAlpha(0.5F);
		}

		cancelOrderButton.setEnabled(canCancel);
		if (canCancel) {
			cancelOrderButton.setAlpha(1.0F);
		} else {
			cancelOrderButton.setAlpha(0.5F);
		}

		// Apply background
		Drawable bg = updateOrderButton.getBackground();
		// A plain ColorDrawable background is replaced by a BorderDrawable with the same fill
		// colour and borders on all four sides. Any other background type is left as it is.
		if (bg instanceof ColorDrawable)
		{
			int color = ((ColorDrawable) bg).getColor();

			BorderDrawable border = new BorderDrawable();
			border.setFillColor(color);
			border.setBorderSides(true, true, true, true);

			updateOrderButton.setBackgroundDrawable(border);
		}
		Drawable bg2 = cancelOrderButton.getBackground();
		if (bg2 instanceof ColorDrawable)
		{
			int color = ((ColorDrawable) bg2).getColor();

			BorderDrawable border = new BorderDrawable();
			border.setFillColor(color);
			border.setBorderSides(true, true, true, true);

			cancelOrderButton.setBackgroundDrawable(border);
		}



		ListView tradeListView = (ListView) findViewById(R.id.orderTradesListView);
		tradesAdapter = new TradeListAdapter();
		// The adapter receives the whole order model. notifyDataSetChanged after setAdapter makes
		// the list draw its rows.
		tradesAdapter.setDataObject(orderInputModel);

		String trades = "orderInputOrderModel : " + orderInputModel.trades;
		if (orderInputModel.trades != null)
		{
			trades += "orderInputOrderModel : " + orderInputModel.trades.size();
		}

		tradeListView.setAdapter(tradesAdapter);
		tradesAdapter.notifyDataSetChanged();

		// Either flag turns on status colours. order_status is compared with each OrderFilterType
		// constant in turn; for example, a CAN order gets red text and a REJ order gets pink. A
		// status matching none keeps the layout's colour, and order_status must be non-null here.
		if (ExtendedApplication.showOrderStatusColors || ExtendedApplication.hideClosedOrderActions) {

			if (orderInputModel.order_status.equals(order_history.OrderFilterType.NEW)) {
				cellViews.orderStatusText.setTextColor(this.getResources().getColor(R.color.Goldenrod));
			} else if (orderInputModel.order_status.equals(order_history.OrderFilterType.WA)) {
				cellViews.orderStatusText.setTextColor(this.getResources().getColor(R.color.Cyan));
			} else if (orderInputModel.order_status.equals(order_history.OrderFilterType.PRO)) {
				cellViews.orderStatusText.setTextColor(this.getResources().getColor(R.color.LightGrey));
			} else if (orderInputModel.order_status.equals(order_history.OrderFilterType.Q)) {
				cellViews.orderStatusText.setTextColor(this.getResources().getColor(R.color.Orange));
			} else if (orderInputModel.order_status.equals(order_history.OrderFilterType.PEX)) {
				cellViews.orderStatusText.setTextColor(this.getResources().getColor(R.color.Green));
			} else if (orderInputModel.order_status.equals(order_history.OrderFilterType.FEX)) {
				cellViews.orderStatusText.setTextColor(this.getResources().getColor(R.color.DarkSeaGreen));
			} else if (orderInputModel.order_status.equals(order_history.OrderFilterType.CAN)) {
				cellViews.orderStatusText.setTextColor(this.getResources().getColor(R.color.red));
			} else if (orderInputModel.order_status.equals(order_history.OrderFilterType.REJ)) {
				cellViews.orderStatusText.setTextColor(this.getResources().getColor(R.color.Pink));
			}

		}
		if (ExtendedApplication.hideClosedOrderActions) {
			// With hideClosedOrderActions set, CAN and FEX orders lose both buttons entirely.
			// Setting them to GONE overrides the enabled state taken from the registry.
			if (orderInputModel.order_status.equals(order_history.OrderFilterType.CAN) || orderInputModel.order_status.equals(order_history.OrderFilterType.FEX)) {

				updateOrderButton.setVisibility(View.GONE);
				cancelOrderButton.setVisibility(View.GONE);

			}
		}
	}

	@Override
	public void onCloseRequested() {
		// Called by the action dialog when it is done, and closes this screen.
		finish();
	}

	@Override
	public boolean handleEvent(int eventCode, int keycode, Object sender) {
		return false;
	}

	@Override
	public void onReady() {

	}

	@Override
	public void onFragmentAttached(Fragment fragment) {

	}

	@Override
	public void initContent(Bundle bundle) {

	}

	@Override
	public void onReload() {
	}

	@Override
	public void onMessageProgress(PriceMessage message, int index, int count) {

	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_sec_ordertrades;
	}

	@Override
	public void onResponse2(XmlRequestMessage requestSoruce, XMLApiResponseMessage apiMessage, int msgId) {
		String log = "SecOrderTradesActivity : onClick messageReceviedForRequest : " + apiMessage;
	}
}
