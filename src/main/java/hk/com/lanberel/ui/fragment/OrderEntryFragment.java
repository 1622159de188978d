/*
 * Runs an order-entry form that edits one OrderInputOrderModel and mirrors it in a main panel and
 * a condition-order panel, both stacked in one vertical LinearLayout. Typed values move into the
 * model through readInputsIntoModel and the focus and editor handlers. Model values go back to the
 * widgets through updateViews, usually by way of refreshOrderView. Other screens reach the form
 * through the static instance field, using showForProduct, showForQuote, updateFromQuote and the
 * static setters, all of which do nothing while it is null. Buy and Sell check the input, make
 * this fragment the SessionManager callback and open OrderActionDialog, and onResponse2 resets the
 * form once a response carries an order number.
 */
package hk.com.lanberel.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.androidtreeviewdemo.treeview.TreeItemClickListener;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.ExchangeSelectDialog;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.DecimalInputFilter;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.OrderTypeRegistry;
import hk.com.lanberel.OrderTypeRegistry.ConditionType;
import hk.com.lanberel.OrderTypeRegistry.OrderValidity;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceApiLoader;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.ResultHandler;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.QuotePriceActivity;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.ui.fragment.order.OrderActionDialog;
import hk.com.lanberel.xml.model.AYQuote;
import hk.com.lanberel.xml.model.ListFilter;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.exchange_master_response_exchange_order_type;
import hk.com.lanberel.xml.model.order_response_order;
import hk.com.lanberel.xml.model.product_lite_response_product;
import hk.com.lanberel.xml.model.quote_enq_response;
import hk.com.lanberel.xml.model.quote_enq_response_trade_info;
import hk.com.lanberel.xml.model.quote_enq_response_trade_info_settle_ccy;
import hk.com.lanberel.xml.model.response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * One object handles clicks, focus changes, editor actions, checkbox toggles and the session and
 * price callbacks, so each handler finds its source by comparing the view against the stored
 * widget fields.
 */
public class OrderEntryFragment extends ExtendedFragment implements
		View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener,
		ConnectionListener, ResultHandler, CompoundButton.OnCheckedChangeListener,
		ExchangeSelectDialog.ExchangeSelectListener, TreeItemClickListener.TreeItemCallback {

	/**
	 * Read only by onResponse2: while true, an accepted order outside securities mode keeps the
	 * typed quantity instead of resetting it to the default quantity.
	 */
	private boolean keepSetting = false;
	/**
	 * Set by onResponse2 after an accepted order when backupPriceEnabled is on; the next full
	 * updateViews then blanks the price field unless priceInputReset is set, and
	 * notifyAllChildWillAppear clears it again.
	 */
	private boolean resetPriceOnShow = false;

	/**
	 * Closes the child price list when a "goBackToQuickOrderInput" broadcast arrives, picking
	 * quickPriceFragment or priceListFragment by quickOrderMode, the same choice the product field
	 * click listener made when it created the child.
	 */
	private class GoBackReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is ignored; any other failure, such as a null action making
			// action.equals throw, is caught and printed below.
			if (intent == null) return;
			try {
				String action = intent.getAction();
				if (action.equals("goBackToQuickOrderInput")) {
					if (ExtendedApplication.quickOrderMode) {
						if (quickPriceFragment != null) {
							// The child list had taken over the session callback, so this fragment
							// takes it back before removing the child, or later session responses
							// would not reach onResponse2.
							SessionManager.getInstance().setCallback(OrderEntryFragment.this);
							getFragmentManager().beginTransaction()
									.remove(quickPriceFragment).commit();
							// Pops the "lavasvas" back stack entry that the product field click
							// listener added along with the child fragment.
							getFragmentManager().popBackStack();
						}
					} else {
						if (priceListFragment != null) {
							SessionManager.getInstance().setCallback(OrderEntryFragment.this);
							getFragmentManager().beginTransaction().remove(priceListFragment).commit();
							getFragmentManager().popBackStack();
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The form currently on screen. showForProduct and showForQuote assign it, dismiss clears it,
	 * and every static method checks it for null before use.
	 */
	private static OrderEntryFragment instance;

	/**
	 * Writes counter_id straight into the current model and does not refresh the views; any
	 * exception, such as a null model, is swallowed.
	 */
	public static void setCounterId(String counter_id) {
		try {
			if (instance != null) {
				order_response_order orderModel = instance.getOrderInputModel();
				orderModel.counter_id = counter_id;

				if (!orderModel.counter_id.equals(counter_id)) {
					orderModel.counter_id = counter_id;
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Returns null before any showFor call has run or after dismiss.
	 */
	public static OrderEntryFragment getSharedInstance() {
		return instance;
	}

	// TESTING
	public static OrderInputOrderModel getTesting() {

		// Builds a fixed sample order for product "00005" on HKEX with lot size 400; resetExchange
		// runs right after exchange_code is set and before the product fields are filled, so those
		// fields are written after it.
		OrderInputOrderModel om = new OrderInputOrderModel();
		om.enabled_order_action = "12";
		om.exchange_code = "HKEX";
		om.resetExchange();
		om.product_code = "00005";
		om.product_name = "hsbc name";
		om.lot_size = 400;

		return om;
	}

	/**
	 * Fills the price only when the model price is null or blank: with a model price of "  " and
	 * an argument of "12.5", both the model and priceEdit become "12.5", while a model price of
	 * "10" is left as it is. Every path returns false.
	 */
	public static boolean setPriceIfEmptyStatic(String price) {

		try {
			if (price != null && instance != null) {
				order_response_order orderInputModel = instance.getOrderInputModel();
				if (orderInputModel != null) {
					if (orderInputModel.price == null || orderInputModel.price.trim().equals("")) {
						orderInputModel.price = price;
						// Setting the text also fires any watchers on priceEdit, such as the
						// derivatives-mode formatter added in onCreateView.
						instance.priceEdit.setText(price);
					}
				}

			}
		} catch (Throwable e) {

		}

		return false;
	}

	/**
	 * Widgets bound from the main and condition layouts in onCreateView; each button routes its
	 * clicks to onClick in this class.
	 */
	Button orderTypeButton, orderExpiryDateButton, conditionPanelButton,
			cancelConditionButton, okConditionButton;
	/**
	 * Public so other classes can reach them; updateViews sets their enabled state from
	 * enabled_order_action and product_code.
	 */
	public Button buyButton;
	public Button sellButton;
	/**
	 * This checkbox, the other optional checkboxes and slTriggerPriceEdit may be missing from the
	 * inflated layout, so every use of them is guarded by a null check or a catch.
	 */
	CheckBox t1CheckBox;
	CheckBox slTriggerCheckBox;
	EditText slTriggerPriceEdit;
	CheckBox keepSettingCheckBox;
	CheckBox invalidCheckBox;
	TextView triggerPriceCaption, stopLimitPriceCaption;

	ImageButton conditionHelpButton, triggerPriceHelpButton, stopLimitPriceHelpButton;
	Button conditionSelectButton;
	EditText triggerPriceEdit, stopLimitPriceEdit;

	ExchangeSelectDialog exchangeSelectDialog;
	/**
	 * Child price list added in normal mode by the product field click; GoBackReceiver and
	 * onReturnFromProduct remove it.
	 */
	QuickOrderInputFragment priceListFragment;
	/**
	 * Same child list type, created instead of priceListFragment when quickOrderMode is on.
	 */
	QuickOrderInputFragment quickPriceFragment;

	public static void dismissShared() {
		if (instance != null) instance.dismiss();
	}

	/**
	 * Removes the form with a close transition and clears instance, so later static updates do
	 * nothing and the next showFor call builds a new fragment.
	 */
	private void dismiss() {
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.remove(this);
		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		trans.commit();
		instance = null;
	}

	/**
	 * Runs first in every onClick and when price or quantity loses focus, so handlers work on what
	 * the user typed. The trimmed field text goes into the model and then through updatePrice(2)
	 * and updateQty(2).
	 */
	private void readInputsIntoModel() {
		try {
			OrderInputOrderModel orderModel = getOrderInputModel();
			String debugText = "updateqty tryToUpdatePriceAndQty : " + orderModel.qty + "<<>>" + orderModel.price;
			String debugQty = "productSelectEditText : start : tryToUpdatePriceAndQty " + orderModel.qty;
			String debugPrice = "productSelectEditText : start : tryToUpdatePriceAndQty " + orderModel.price;

			orderModel.price = priceEdit.getText().toString().trim();
			orderModel.qty = qtyEdit.getText().toString().trim();
			// The +/- buttons call these same model methods with 0 and 1.
			orderModel.updatePrice(2);
			orderModel.updateQty(2);

			// Has its own catch so that a null slTriggerPriceEdit only skips the trigger step; the
			// price and quantity set above stay in the model.
			try {
				orderModel.trigger_price = slTriggerPriceEdit.getText().toString().trim();
				orderModel.updateTriggerPrice(2);
			} catch ( Throwable e) {
				e.printStackTrace();
			}

			String debugResult = "updateqty tryToUpdatePriceAndQty : " + orderModel.qty + "<<>>" + orderModel.price;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false and shows the matching alert when the validity is GTD or GTW and no expiry
	 * date is set; every other validity, and any exception, returns true.
	 */
	private boolean validateExpiryDate() {
		try {
			if ("GTD".equals(orderInputModel.order_validity)) {
				if (orderInputModel.order_expiry_date == null
						|| orderInputModel.order_expiry_date.isEmpty()) {
					AppUtils.getInstance().showAlertResId(getActivity(),
							R.string.alert_empty_date_gtd);
					return false;
				}
			} else if ("GTW"
					.equals(orderInputModel.order_validity)) {
				if (orderInputModel.order_expiry_date == null
						|| orderInputModel.order_expiry_date.isEmpty()) {
					AppUtils.getInstance().showAlertResId(getActivity(),
							R.string.alert_empty_date_gtw);
					return false;
				}
			}
		} catch (Throwable e) {
		}
		return true;
	}

	/**
	 * Changes exchange first because changeExchange calls resetOrder, which would otherwise
	 * discard the product code set next. The reload broadcast reads the model's exchange, which
	 * matches exchange_code whenever that was non-null.
	 */
	public void selectProduct(String product_code, String exchange_code) {
		if (exchange_code != null && !exchange_code.equals(getOrderInputModel().exchange_code)) {
			changeExchange(exchange_code);
		}
		updateProductCode(product_code);
		sendReloadBroadcast(getOrderInputModel().exchange_code, product_code);
	}

	/**
	 * resetOrder runs after the new exchange code is stored.
	 */
	public void changeExchange(String exchange_code) {
		OrderInputOrderModel orderModel = getOrderInputModel();
		orderModel.exchange_code = exchange_code;
		orderModel.resetOrder();

		refreshOrderView();
	}

	/**
	 * Returns true only when the parsed size differs from the current one: "100" against a lot
	 * size of 400 stores 100 and returns true. Text that does not parse is printed and returns
	 * false, leaving the size unchanged.
	 */
	public boolean updateLotSize(String lot_size) {
		try {
			int ls = Integer.parseInt(lot_size);
			if (orderInputModel.lot_size != ls) {
				orderInputModel.lot_size = ls;
				return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void notifyAllChildWillAppear() {
		// Makes this fragment the session callback and UI context again each time the form is
		// shown; notifyAllChildWillHidden clears both.
		SessionManager.getInstance().setCallback(this);
		SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());

		if (this.getOrderInputModel() == null) {
			this.setOrderInputModel(getDefault());
		}
		this.refreshOrderView();

		// Runs after refreshOrderView, so a non-null DefaultExchange setting replaces the model's
		// exchange code on the button text.
		String defaultExchange_TEXT = SessionManager.getInstance().getUserSetting().DefaultExchange;
		if (defaultExchange_TEXT != null) {
			exchangeSelectButton.setText(defaultExchange_TEXT);
		}

		// Cleared after the refresh, so a pending price blank affects at most the one refresh made
		// here.
		resetPriceOnShow = false;
	}

	/**
	 * Sends the reload broadcast with no product or exchange extras, unlike sendReloadBroadcast.
	 */
	public void sendQuoteReload() {
		hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(
				new Intent("AYQuoteReload"));
	}

	/**
	 * Any failure reading the user setting falls back to ListFilter.getDefault.
	 */
	public ListFilter.ListFilterInterface getConditionOrderTypeFilter() {
		try {
			return SessionManager.getInstance().getUserSetting().getConditionOrderTypesFilter();
		} catch (Throwable e) {
		}
		return ListFilter.getDefault();
	}

	/**
	 * Uses the first exchange in the exchange master and action "12". If the master is missing or
	 * empty, the error is printed and the partly filled model is still returned.
	 */
	public OrderInputOrderModel getDefault() {
		OrderInputOrderModel newOrderModel = new OrderInputOrderModel();
		try {

			newOrderModel.exchange_code = (String) SessionManager.getInstance().getExchangeMaster().getExchange().get(0);
			newOrderModel.enabled_order_action = "12";
			newOrderModel.resetExchange();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return newOrderModel;
	}

	public OrderValidity[] getDefaultOrderValidity() {
		return OrderValidity.getDefault();
	}

	/**
	 * Filter applied to the order type list opened from orderTypeButton.
	 */
	public ListFilter.ListFilterInterface getExchangeOrderTypeFilter() {

		return ListFilter.getDefault();
	}

	public OrderInputOrderModel getOrderInputModel() {
		return orderInputModel;
	}

	/**
	 * Validity filter for the model's current exchange, falling back to the default filter on any
	 * failure.
	 */
	public ListFilter.ListFilterInterface getOrderValidityFilter() {
		try {
			return SessionManager.getInstance().getUserSetting()
					.getSeOrderValidityFilter(getOrderInputModel().exchange_code);
		} catch (Throwable e) {
		}
		return ListFilter.getDefault();
	}

	/**
	 * Used in place of the filter above when cssfMode is on.
	 */
	public ListFilter.ListFilterInterface getOrderValidityFilterCSSF() {
		try {
			return SessionManager.getInstance().getUserSetting()
					.getSeOrderValidityFilter(getOrderInputModel().exchange_code);
		} catch (Throwable e) {
		}
		return ListFilter.getDefault();
	}

	/**
	 * Opens the exchange-select search dialog for the current exchange and registers this fragment
	 * as its callback after show.
	 */
	void showProductSearch() {
		exchangeSelectDialog = ExchangeSelectDialog.newInstance(orderInputModel.exchange_code);
		exchangeSelectDialog.show(getFragmentManager(), "target");
		exchangeSelectDialog.setCallback(this);
	}

	/**
	 * Focus on the product, price or quantity field counts as editing, and updateFromQuote skips
	 * its full path while this is true. Before the views exist the checks throw, and the catch
	 * returns false.
	 */
	public boolean isUserEditingOrder() {
		try {
			String debugProduct = "isUserEditingOrder : " + productSelectEdit;
			String debugPrice = "isUserEditingOrder : " + priceEdit;
			String debugQty = "isUserEditingOrder : " + qtyEdit;
			if (productSelectEdit.isFocused()) return true;
			if (priceEdit.isFocused()) return true;
			if (qtyEdit.isFocused()) return true;
			return false;
		} catch (Throwable e) {

		}
		return false;
	}

	/**
	 * A "PRICE_QUOTE" extra in the hosting activity's intent replaces the model with a new one for
	 * the quote's exchange, filled with its product, name, nominal price and the default quantity.
	 * Without one, an existing model is kept, or a default one is built.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		AYQuote quote = null;

		try {
			// When the intent has no extras, getExtras returns null and the resulting exception is
			// printed, leaving quote null.
			quote = (AYQuote) getActivity().getIntent().getExtras().get("PRICE_QUOTE");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (quote != null) {
			OrderInputOrderModel currentOrderInputModel = getOrderInputModel();

			OrderInputOrderModel newOrderInputModel = createOrderModel(quote.exchange_code);
			this.setOrderInputModel(newOrderInputModel);
			newOrderInputModel.product_code = quote.product_code;
			newOrderInputModel.enabled_order_action = "12";
			newOrderInputModel.product_name = quote.product_name;
			newOrderInputModel.price = quote.nominalString;
			newOrderInputModel.qty = "" + AppSettings.getInstance().getDefaultOrderQuantity();

			String debugText = "quote AYQuote : " + quote.exchange_code + " " + quote.product_code;
		} else if (this.getOrderInputModel() == null) {
			this.setOrderInputModel(getDefault());
		}

	}

	/**
	 * The order being edited. setOrderInputModel replaces it as a whole, and most methods read it
	 * without a null check, so it must be set before views are refreshed.
	 */
	protected OrderInputOrderModel orderInputModel = null;

	/**
	 * Each checkbox writes its flag into the model. The SL trigger and invalid checkboxes disable
	 * each other, so only one of the two can be ticked at a time.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == t1CheckBox) {
			if (isChecked) {
				orderInputModel.t1_session = "Y";
			} else {
				orderInputModel.t1_session = "N";
			}
			// Passing true skips the block of updateViews that rewrites the product, price and
			// quantity fields from the model, so typing there is kept.
			updateViews(true);
		} else if (buttonView == slTriggerCheckBox) {
			if (isChecked) {
				orderInputModel.condition_code = "SL";
				if (invalidCheckBox != null) {
					AppUtils.getInstance().setViewEnabled(invalidCheckBox, false);
				}
			} else {
				// Clears the condition only when it is "SL", so a condition chosen in the
				// condition panel, such as "OCO", survives unticking this box.
				if ("SL".equals(orderInputModel.condition_code)) {
					orderInputModel.condition_code = "";
					orderInputModel.trigger_price = "";
				}
				if (invalidCheckBox != null) {
					AppUtils.getInstance().setViewEnabled(invalidCheckBox, true);
				}
			}
			updateViews(true);
		} else if (buttonView == keepSettingCheckBox) {
			if (isChecked) {
				// Only stored here; onResponse2 reads it after an order is accepted.
				keepSetting = true;
			} else {
				keepSetting = false;
			}
		} else if (buttonView == invalidCheckBox) {
			if (isChecked) {
				// updateViews ticks this box again only when the value is "HOLD", so "N" shows as
				// unticked.
				orderInputModel.hold_release_condition = "HOLD";
				if (slTriggerCheckBox != null) {
					AppUtils.getInstance().setViewEnabled(slTriggerCheckBox, false);
				}
			} else {
				orderInputModel.hold_release_condition = "N";
				if (slTriggerCheckBox != null) {
					AppUtils.getInstance().setViewEnabled(slTriggerCheckBox, true);
				}
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		// Runs before the branch test, so every button, and a tap on rootLayout, which has no
		// branch of its own, stores the typed price and quantity first.
		readInputsIntoModel();
		if (arg0 == closeButton) {
			dismiss();
		} else if (arg0 == minusQtyButton) {
			// The minus buttons pass 1 and the plus buttons pass 0 to the model's step methods,
			// and refreshOrderView writes the stepped value back into the fields.
			getOrderInputModel().updateQty(1);
			refreshOrderView();
		} else if (arg0 == plusQtyButton) {
			getOrderInputModel().updateQty(0);

			refreshOrderView();
		} else if (arg0 == minusPriceButton) {
			getOrderInputModel().updatePrice(1);
			refreshOrderView();
		} else if (arg0 == plusPriceButton) {
			getOrderInputModel().updatePrice(0);
			refreshOrderView();
		} else if (arg0 == exchangeSelectButton) {

			// The exchange cannot be changed in currency mode.
			if (ExtendedApplication.currencyMode)
				return;

			final String[] exchanges = SessionManager.getInstance()
					.getExchangeMaster().getExchange()
					.toArray(new String[SessionManager.getInstance()
							.getExchangeMaster().getExchange().size()]);

			// Two passes over the exchange master: the first counts the allowed exchanges and the
			// second fills an array of exactly that size. An exchange is skipped when
			// disallow_order_input is "Y", and in one application package HKEX is skipped too. For
			// [HKEX, SHA marked "Y", US] the list is ["HKEX", "US"], or ["US"] in that package.
			int exchangeCount = 0;
			for (int i = 0; i < SessionManager.getInstance()
					.getExchangeMaster().exchange.size(); i++) {
				String code = SessionManager.getInstance().getExchangeMaster().exchange
						.get(i).disallow_order_input;
				if (code != null && code.equals("Y")) {
				} else {
					if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
						if (!SessionManager.getInstance()
								.getExchangeMaster().exchange.get(i).exchange_code
								.equals("HKEX")) {
							exchangeCount++;
						}
					} else {
						exchangeCount++;
					}
				}
			}
			// The second pass must apply the same tests as the first, or the fill would overrun
			// the array or leave null slots.
			final String[] exchangesNEW = new String[exchangeCount];
			exchangeCount = 0;

			for (int i = 0; i < SessionManager.getInstance()
					.getExchangeMaster().exchange.size(); i++) {

				String code = SessionManager.getInstance().getExchangeMaster().exchange
						.get(i).disallow_order_input;

				if (code != null && code.equals("Y")) {

				} else {
					if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
						if (!SessionManager.getInstance()
								.getExchangeMaster().exchange.get(i).exchange_code
								.equals("HKEX")) {
							exchangesNEW[exchangeCount] = SessionManager
									.getInstance().getExchangeMaster().exchange
									.get(i).exchange_code;
							exchangeCount++;
						}
					} else {
						exchangesNEW[exchangeCount] = SessionManager
								.getInstance().getExchangeMaster().exchange
								.get(i).exchange_code;
						exchangeCount++;
					}
				}
			}

			AppUtils.getInstance().showListDialog(getActivity(), exchangesNEW,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Picking the exchange already in use does nothing. A new one resets
							// the order through changeExchange and opens the keyboard on the
							// product field, ready for a code.
							String newExchange = exchangesNEW[arg1];
							if (!getOrderInputModel().exchange_code.equals(newExchange)) {
								changeExchange(newExchange);
								if (productSelectEdit != null) {

									String debugText = "AYQuoteOrderAction : showKeyboardAt productSelectEditText " + productSelectEdit;
									hk.lanberel.ketradepro.config.util.AppUtils.showKeyboard(productSelectEdit);
								}
							}
						}
					});
		} else if (arg0 == orderValiditySelectButton) {
			// labels and values are built as parallel lists, so the index the dialog reports
			// selects the matching value from v.
			ArrayList<OrderValidity> ovs = ListFilter.filterArray(
					getDefaultOrderValidity(), getOrderValidityFilter());

			// In cssfMode the list is rebuilt with the CSSF filter, replacing the one just
			// computed.
			if (ExtendedApplication.cssfMode) {
				ovs = ListFilter.filterArray(getDefaultOrderValidity(),
						getOrderValidityFilterCSSF());
			}

			ArrayList<String> labels = new ArrayList<String>();
			final ArrayList<String> values = new ArrayList<String>();
			for (OrderValidity ot : ovs) {
				String debugText = "ot.value = " + ot.value;
				values.add(ot.value);
				labels.add(ot.label);
			}

			final String[] v = values.toArray(new String[values.size()]);
			AppUtils.getInstance().showListDialog(getActivity(),
					labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							String newV = v[arg1];

							// updateViews then enables the expiry date button only for GTD and
							// GTW.
							getOrderInputModel().order_validity = newV;
							refreshOrderView();
						}
					});
		} else if (arg0 == orderTypeButton) {
			// Order types come from the exchange master for the current exchange; the registry
			// turns each code into its display name.
			ArrayList<exchange_master_response_exchange_order_type> ots = ListFilter
					.filterArray(
							SessionManager.getInstance().getExchangeMaster()
									.getExchangeOrderType(getOrderInputModel().exchange_code),
							getExchangeOrderTypeFilter());

			ArrayList<String> labels = new ArrayList<String>();
			final ArrayList<String> values = new ArrayList<String>();
			for (exchange_master_response_exchange_order_type ot : ots) {
				values.add(ot.ordertype);
				labels.add(OrderTypeRegistry.getInstance().getOrderTypeName(ot.ordertype));
			}

			final String[] v = values.toArray(new String[values.size()]);
			AppUtils.getInstance().showListDialog(getActivity(),
					labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							order_response_order orderModel = getOrderInputModel();
							String newV = v[arg1];
							// The refresh enables or disables the price field and its buttons
							// according to whether the registry marks the new type as
							// price-editable.
							orderModel.order_type = newV;
							String debugText = "orderModel.order_type = " + orderModel.order_type;
							refreshOrderView();
						}
					});
		} else if (arg0 == orderExpiryDateButton) {
			// The latest selectable expiry comes from the user setting. When the holiday-inclusive
			// setting is positive, it is replaced by the exchange holiday count plus the day
			// offset minus one: a count of "2" and an offset of "5" give 6.
			int expiryDateOffset = SessionManager.getInstance().getUserSetting().OrderExpiryDateOffset();
			if (SessionManager.getInstance().getUserSetting()
					.OrderExpiryDateOffsetIncHoliday() > 0) {

				String exchangeHolidayCount = SessionManager.getInstance()
						.getExchangeHolidayCount().getExchangeHolidayCount(
								getOrderInputModel().exchange_code);
				String dyeOffset = SessionManager.getInstance()
						.getExchangeHolidayCount().getDay_offset();

				int exchangeHolidayCountINT = Integer
						.parseInt(exchangeHolidayCount);

				int dyeOffsetINT = Integer.parseInt(dyeOffset);

				expiryDateOffset = exchangeHolidayCountINT + dyeOffsetINT - 1;

			}

			int startYearOffset = 0;

			// For GTW the end offset becomes the days until Friday. The start offset stays 0
			// unless the days until Monday are fewer than the days until Friday, in which case it
			// takes the Monday count.
			if ("GTW"
					.equals(orderInputModel.order_validity)) {
				int f = AppUtils.getInstance().findDaysUntilWeekday(
						Calendar.MONDAY);
				int t = AppUtils.getInstance().findDaysUntilWeekday(
						Calendar.FRIDAY);

				expiryDateOffset = t;
				if (f < t) {
					startYearOffset = f;
				}

			}

			// Both pickers store the date as zero-padded year-month-day; DatePicker months start
			// at 0, so the +1 turns month 0 into "01".
			if (ExtendedApplication.useAltDatePicker) {
				AppUtils.getInstance().showDatePicker(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
							                      int monthOfYear, int dayOfMonth) {
								// Save selected date into model
								getOrderInputModel().order_expiry_date = String.format(
										"%04d-%02d-%02d", year, monthOfYear + 1,
										dayOfMonth);
								refreshOrderView();
							}
						}, startYearOffset, expiryDateOffset);
			} else {
				AppUtils.getInstance().showThemedDatePicker(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
							                      int monthOfYear, int dayOfMonth) {
								// Save selected date into model
								getOrderInputModel().order_expiry_date = String.format(
										"%04d-%02d-%02d", year, monthOfYear + 1,
										dayOfMonth);
								refreshOrderView();
							}
						}, startYearOffset, expiryDateOffset);
			}
		} else if (arg0 == conditionPanelButton) {
			// Backs up the condition settings before opening the panel so the Cancel button can
			// restore them.
			getOrderInputModel().backupConditionOrderSetting();
			setConditionPanelVisible(true);
		} else if (arg0 == buyButton) {

			// In currency mode, a price-editable order needs a price within the quote's lower and
			// upper limits, with commas removed before parsing: against an upper limit of
			// "1,000.5", a price of "1,001" parses as 1001 and raises the "higher" alert. Price
			// and quantity must then be non-empty, and the quantity non-zero.
			if (ExtendedApplication.currencyMode) {
				try {
					if (OrderTypeRegistry.getInstance().isPriceEditable(orderInputModel.order_type) == true) {

						double upperLimit = Double
								.parseDouble(quoteEnqInfo.upper_limit
										.replace(",", ""));

						double lowerLimit = Double
								.parseDouble(quoteEnqInfo.lower_limit
										.replace(",", ""));

						double priceValue = Double.parseDouble(priceEdit
								.getText().toString().trim().replace(",", ""));

						String message = null;

						if (priceValue > upperLimit) {
							message = String.format(getActivity().getString(
									R.string.alert_price_cannot_higher_then),
									quoteEnqInfo.upper_limit);
						} else if (priceValue < lowerLimit) {
							message = String.format(getActivity().getString(
									R.string.alert_price_cannot_lower_then),
									quoteEnqInfo.lower_limit);
						}

						if (message != null) {
							AppUtils.getInstance().showAlert(getActivity(), message);
							return;
						}

						// The quantity is parsed with Integer.parseInt, so "1.5" throws and
						// reaches the catch below, which shows the invalid price or quantity
						// alert.
						if ((priceEdit.getText().toString().trim().length() == 0)
								|| (qtyEdit.getText().toString().trim().length() == 0)
								|| (Integer.parseInt(qtyEdit.getText()
								.toString().trim().replace(",", "")) == 0)) {
							AppUtils.getInstance().showAlertResId(
									getActivity(),
									R.string.alert_invalid_price_or_qty);
							return;
						}
					} else {

						if ((qtyEdit.getText().toString().trim().length() == 0)
								|| (Integer.parseInt(qtyEdit.getText()
								.toString().trim().replace(",", "")) == 0)) {
							AppUtils.getInstance().showAlertResId(
									getActivity(),
									R.string.alert_invalid_price_or_qty);
							return;
						}
					}

				} catch (Throwable e) {
					// Any parse failure, or a null quoteEnqInfo, ends here with the same alert,
					// and no order dialog opens.
					AppUtils.getInstance().showAlertResId(
							getActivity(),
							R.string.alert_invalid_price_or_qty);
					return;
				}
			}

			// The expiry date check applies in every mode, after the currency-mode checks.
			if (!validateExpiryDate()) {
				return;
			}

			// The order result arrives through the session callback, so this fragment must be
			// registered before the dialog submits.
			SessionManager.getInstance().setCallback(this);

			OrderInputOrderModel orderModel = getOrderInputModel();
			// The side is set before validInput runs and before the model field itself is handed
			// to OrderActionDialog.
			orderModel.bs_flag = "B";
			orderModel.validInput();

			OrderActionDialog.newInstance(orderInputModel,
					"0").show(getFragmentManager(), "");
		} else if (arg0 == sellButton) {

			// Same checks as the Buy branch above, ending with side "S".
			if (ExtendedApplication.currencyMode) {
				try {
					if (OrderTypeRegistry.getInstance().isPriceEditable(orderInputModel.order_type) == true) {

						double upperLimit = Double
								.parseDouble(quoteEnqInfo.upper_limit
										.replace(",", ""));

						double lowerLimit = Double
								.parseDouble(quoteEnqInfo.lower_limit
										.replace(",", ""));

						double priceValue = Double.parseDouble(priceEdit
								.getText().toString().trim().replace(",", ""));

						String message = null;

						if (priceValue > upperLimit) {
							message = String.format(getActivity().getString(
									R.string.alert_price_cannot_higher_then),
									quoteEnqInfo.upper_limit);
						} else if (priceValue < lowerLimit) {
							message = String.format(getActivity().getString(
									R.string.alert_price_cannot_lower_then),
									quoteEnqInfo.lower_limit);
						}

						if (message != null) {
							AppUtils.getInstance().showAlert(getActivity(), message);
							return;
						}

						if ((priceEdit.getText().toString().trim().length() == 0)
								|| (qtyEdit.getText().toString().trim().length() == 0)
								|| (Integer.parseInt(qtyEdit.getText()
								.toString().trim().replace(",", "")) == 0)) {
							AppUtils.getInstance().showAlertResId(
									getActivity(),
									R.string.alert_invalid_price_or_qty);
							return;
						}
					} else {

						if ((qtyEdit.getText().toString().trim().length() == 0)
								|| (Integer.parseInt(qtyEdit.getText()
								.toString().trim().replace(",", "")) == 0)) {
							AppUtils.getInstance().showAlertResId(
									getActivity(),
									R.string.alert_invalid_price_or_qty);
							return;
						}
					}

				} catch (Throwable e) {
					AppUtils.getInstance().showAlertResId(
							getActivity(),
							R.string.alert_invalid_price_or_qty);
					return;
				}
			}

			if (!validateExpiryDate()) {
				return;
			}

			SessionManager.getInstance().setCallback(this);

			OrderInputOrderModel orderModel = getOrderInputModel();
			orderModel.bs_flag = "S";
			orderModel.validInput();

			OrderActionDialog.newInstance(orderInputModel,
					"0").show(getFragmentManager(), "");

		} else if (arg0 == cancelConditionButton) {
			// Hides the panel and brings back the settings saved when it was opened.
			setConditionPanelVisible(false);
			getOrderInputModel().restoreConditionOrderSetting();
			refreshOrderView();
		} else if (arg0 == okConditionButton) {
			setConditionPanelVisible(false);
			// Saves the current condition with the untrimmed trigger and stop field text.
			getOrderInputModel().saveConditionOrderSetting(getOrderInputModel().condition_code,
					triggerPriceEdit.getText().toString(),
					stopLimitPriceEdit.getText().toString());
			refreshOrderView();
		} else if (arg0 == orderTypeHelpButton) {

			// Each help button opens the web view with the same three flags and one of four
			// configured content addresses.
			Intent webViewIntent = new Intent(getActivity(), SecWebViewActivity.class);

			webViewIntent.putExtra(ActionBarFragment.EXTRA_FLAG_1, true);
			webViewIntent.putExtra(ActionBarFragment.EXTRA_FLAG_2, true);
			webViewIntent.putExtra(ActionBarFragment.EXTRA_FLAG_3, false);
			webViewIntent.putExtra(SecWebViewActivity.contentUrlKey, ExtendedApplication.secWebUrl1);
			getActivity().startActivity(webViewIntent);
		} else if (arg0 == conditionHelpButton) {

			Intent webViewIntent = new Intent(getActivity(), SecWebViewActivity.class);

			webViewIntent.putExtra(ActionBarFragment.EXTRA_FLAG_1, true);
			webViewIntent.putExtra(ActionBarFragment.EXTRA_FLAG_2, true);
			webViewIntent.putExtra(ActionBarFragment.EXTRA_FLAG_3, false);
			webViewIntent.putExtra(SecWebViewActivity.contentUrlKey, ExtendedApplication.secWebUrl2);

			getActivity().startActivity(webViewIntent);
		} else if (arg0 == triggerPriceHelpButton) {

			Intent webViewIntent = new Intent(getActivity(), SecWebViewActivity.class);

			webViewIntent.putExtra(ActionBarFragment.EXTRA_FLAG_1, true);
			webViewIntent.putExtra(ActionBarFragment.EXTRA_FLAG_2, true);
			webViewIntent.putExtra(ActionBarFragment.EXTRA_FLAG_3, false);
			webViewIntent.putExtra(SecWebViewActivity.contentUrlKey, ExtendedApplication.secWebUrl3);
			getActivity().startActivity(webViewIntent);
		} else if (arg0 == stopLimitPriceHelpButton) {

			Intent webViewIntent = new Intent(getActivity(), SecWebViewActivity.class);

			webViewIntent.putExtra(ActionBarFragment.EXTRA_FLAG_1, true);
			webViewIntent.putExtra(ActionBarFragment.EXTRA_FLAG_2, true);
			webViewIntent.putExtra(ActionBarFragment.EXTRA_FLAG_3, false);
			webViewIntent.putExtra(SecWebViewActivity.contentUrlKey, ExtendedApplication.secWebUrl4);
			getActivity().startActivity(webViewIntent);
		} else if (arg0 == conditionSelectButton) {
			// Offers the condition types allowed by the user's filter, with labels and values kept
			// as parallel lists.
			ArrayList<ConditionType> ovs = ListFilter.filterArray(ConditionType.getDefault(),
					getConditionOrderTypeFilter());

			ArrayList<String> labels = new ArrayList<String>();
			final ArrayList<String> values = new ArrayList<String>();
			for (ConditionType ot : ovs) {
				values.add(ot.value);
				labels.add(ot.label);
			}

			final String[] v = values.toArray(new String[values.size()]);
			AppUtils.getInstance().showListDialog(getActivity(),
					labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							String newV = v[arg1];
							// Only a different condition clears the trigger and stop prices, so
							// values typed for the old condition are not carried over; picking the
							// same one keeps them.
							if (!newV.equals(getOrderInputModel().condition_code)) {
								order_response_order orderModel = getOrderInputModel();
								orderModel.condition_code = newV;
								orderModel.trigger_price = "";
								orderModel.stop_price = "";
								refreshOrderView();
							}
						}
					});

		} else if (arg0 == currencySelectButton) {
			// The currencies come from the last quote enquiry; without one, the button does
			// nothing.
			if (quoteEnqInfo != null && quoteEnqInfo.settle_ccys != null) {
				final String[] ccyNames = new String[quoteEnqInfo.settle_ccys.size()];

				for (int i = 0; i < quoteEnqInfo.settle_ccys.size(); i++) {
					ccyNames[i] = quoteEnqInfo.settle_ccys.get(i).settle_ccy_value;
				}

				AppUtils.getInstance().showListDialog(getActivity(), ccyNames,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								String selectedCCY = ccyNames[arg1];
								if (!getOrderInputModel().ccy.equals(selectedCCY)) {
									getOrderInputModel().ccy = selectedCCY;
									// Uses the UI-only refresh, so the typed product, price and
									// quantity are not rewritten.
									updateViews(true);
								}
							}
						});
			}
		}
	}

	Button exchangeSelectButton, currencySelectButton,
			orderValiditySelectButton;

	ImageButton closeButton, minusPriceButton, plusPriceButton, minusQtyButton,
			plusQtyButton, orderTypeHelpButton;

	public EditText productSelectEdit;
	EditText priceEdit, qtyEdit;

	/**
	 * Built once: while it is non-null, onCreateView reuses it and its children and runs only the
	 * steps after the build block.
	 */
	LinearLayout rootLayout = null;
	LinearLayout oddLotLayout = null;

	View mainView = null, conditionView = null;

	TextView productNameTextView, totalAmountTextView = null;

	ImageView conditionEnabledMarker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Pan mode moves the window instead of resizing it when the keyboard opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Registered here as well as on appear, so responses reach this form as soon as its view
		// exists.
		SessionManager.getInstance().setCallback(this);

		if (rootLayout == null) {

			if (container != null) {
				rootLayout = new LinearLayout(container.getContext());
			} else {
				rootLayout = new LinearLayout(ExtendedApplication.getAppContext(this));
			}

			// Transparent background, vertical stacking and a 40 dp bottom margin, which becomes
			// 80 px on a screen with density 2.0.
			rootLayout.setBackgroundColor(0x00000000);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
					this.getResources().getDisplayMetrics());
			layoutParams.bottomMargin = pixel;

			rootLayout.setLayoutParams(layoutParams);

			if (mainView == null) {
				// Layout IDs come from public getters that a subclass can override to supply other
				// layouts.
				mainView = inflater.inflate(getOrderInputMainResourceID(), container, false);

				conditionEnabledMarker = (ImageView) mainView.findViewById(R.id.conditionEnabledMarker);

				// UI binding : store references to the embedded views
				closeButton = (ImageButton) mainView.findViewById(R.id.closeOrderInputButton);

				minusQtyButton = (ImageButton) mainView.findViewById(R.id.minusQtyButton);
				plusQtyButton = (ImageButton) mainView.findViewById(R.id.plusQtyButton);
				minusPriceButton = (ImageButton) mainView.findViewById(R.id.minusPriceButton);
				plusPriceButton = (ImageButton) mainView.findViewById(R.id.plusPriceButton);

				orderTypeHelpButton = (ImageButton) mainView.findViewById(R.id.orderTypeHelpButton);

				exchangeSelectButton = (Button) mainView.findViewById(R.id.exchangeSeletButton);
				currencySelectButton = (Button) mainView.findViewById(R.id.currencySeletButton);
				orderValiditySelectButton = (Button) mainView.findViewById(R.id.orderValiditySelectButton);
				orderTypeButton = (Button) mainView.findViewById(R.id.orderTypeSelectButton);
				orderExpiryDateButton = (Button) mainView.findViewById(R.id.orderExpiryDateSelectbutton);

				conditionPanelButton = (Button) mainView.findViewById(R.id.conditionPanelButton);
				buyButton = (Button) mainView.findViewById(R.id.orderinputBuyButton);
				sellButton = (Button) mainView.findViewById(R.id.orderinputSellButton);

				oddLotLayout = (LinearLayout) mainView.findViewById(R.id.oddLotLinearLayout);

				t1CheckBox = (CheckBox) mainView.findViewById(R.id.t1EnableCheckBox);
				if (t1CheckBox != null) t1CheckBox.setOnCheckedChangeListener(this);

				slTriggerCheckBox = (CheckBox) mainView.findViewById(R.id.slTriggerPriceEnableCheckBox);
				if (slTriggerCheckBox != null) slTriggerCheckBox.setOnCheckedChangeListener(this);

				slTriggerPriceEdit = (EditText) mainView.findViewById(R.id.slTriggerPriceEditText);
				if (slTriggerPriceEdit != null) {
					slTriggerPriceEdit.setOnFocusChangeListener(this);
					slTriggerPriceEdit.setOnEditorActionListener(this);
				}

				keepSettingCheckBox = (CheckBox) mainView.findViewById(R.id.keepSettingEnableCheckBox);
				if (keepSettingCheckBox != null) {
					keepSettingCheckBox.setOnCheckedChangeListener(this);
				}

				invalidCheckBox = (CheckBox) mainView.findViewById(R.id.invalidEnableCheckBox);
				if (invalidCheckBox != null) {
					invalidCheckBox.setOnCheckedChangeListener(this);
				}

				closeButton.setOnClickListener(this);

				minusQtyButton.setOnClickListener(this);
				plusQtyButton.setOnClickListener(this);
				minusPriceButton.setOnClickListener(this);
				plusPriceButton.setOnClickListener(this);

				exchangeSelectButton.setOnClickListener(this);
				if (currencySelectButton != null) {
					currencySelectButton.setOnClickListener(this);
				}

				// In quick order mode these two buttons get no listener, so validity and order
				// type cannot be changed there.
				if (!ExtendedApplication.quickOrderMode) {
					orderValiditySelectButton.setOnClickListener(this);
					orderTypeButton.setOnClickListener(this);
				}

				orderTypeHelpButton.setOnClickListener(this);

				orderExpiryDateButton.setOnClickListener(this);

				conditionPanelButton.setOnClickListener(this);
				buyButton.setOnClickListener(this);
				sellButton.setOnClickListener(this);

				productSelectEdit = (EditText) mainView.findViewById(R.id.productSelectEditText);

				// With auto-complete search on, lifting a finger opens the product search dialog;
				// returning true consumes every touch, so the field does not take typing.
				// Otherwise each text change is copied into product_code by updateProductCode.
				if (hk.lanberel.ketradepro.config.AppSettings.getInstance().getAutoCompleteSearch()) {
					productSelectEdit.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (MotionEvent.ACTION_UP == event.getAction()) {
								v.requestFocus();
								v.clearFocus();
								showProductSearch();
							}
							return true;
						}
					});
				} else {
					productSelectEdit.addTextChangedListener(new TextWatcher() {

						public void afterTextChanged(Editable s) {
							updateProductCode(s.toString());
						}

						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
					});
				}
				// In one application package a tap empties the product field. A View keeps one
				// click listener, so the listener set below replaces this one when
				// conditionOnClickEnabled is on.
				if (getActivity().getPackageName().toString().contains("hk.com.lanberel.hsing.trade")) {
					productSelectEdit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							productSelectEdit.setText("");
						}
					});
				}

				priceEdit = (EditText) mainView.findViewById(R.id.priceEditText);
				qtyEdit = (EditText) mainView.findViewById(R.id.qtyEditText);

				productSelectEdit.setOnFocusChangeListener(this);
				priceEdit.setOnFocusChangeListener(this);
				qtyEdit.setOnFocusChangeListener(this);

				productSelectEdit.setOnEditorActionListener(this);
				priceEdit.setOnEditorActionListener(this);
				qtyEdit.setOnEditorActionListener(this);

				// Tapping the product field opens a price list in the shared container, added to
				// the back stack. The result returns through onReturnFromProduct, and the
				// goBackToQuickOrderInput broadcast closes it.
				if (ExtendedApplication.conditionOnClickEnabled) {
					productSelectEdit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// Asks the host to hide the header text and, in quick order mode, the
							// tab bar; onReturnFromProduct later broadcasts "show" for it.
							Intent intent0 = new Intent("hideFragmentHeaderTextView");
							intent0.putExtra("hideFragmentHeaderTextView", "hideFragmentHeaderTextView");
							if (ExtendedApplication.quickOrderMode) {
								intent0.putExtra("hideTabbar", "hide");

							}
							getActivity().sendBroadcast(intent0);

							if (ExtendedApplication.quickOrderMode) {
								quickPriceFragment = new QuickOrderInputFragment();
								quickPriceFragment
										.setCallback(OrderEntryFragment.this);
								FragmentTransaction trans = getFragmentManager()
										.beginTransaction();
								trans.replace(R.id.priceFragmentContainerLayout,
										quickPriceFragment, "lavasvas");

								trans.addToBackStack("lavasvas");
								trans.commit();
							} else {
								priceListFragment = new QuickOrderInputFragment();
								priceListFragment
										.setCallback(OrderEntryFragment.this);

								FragmentTransaction trans = getFragmentManager()
										.beginTransaction();
								trans.replace(R.id.priceFragmentContainerLayout,
										priceListFragment, "lavasvas");
								trans.addToBackStack("lavasvas");
								trans.commit();
							}

						}

					});
				}

				if (SessionManager.getInstance().getUserSetting()
						.isDerivativesMode()) {
					// In derivatives mode the price accepts the decimals allowed by
					// DecimalInputFilter(9), and after each edit letters are stripped and the text
					// is reformatted to 9 places. The updating flag stops the setText inside the
					// watcher from running the watcher again without end.
					priceEdit.setFilters(new InputFilter[]{((new DecimalInputFilter(9)))});
					priceEdit.addTextChangedListener(new TextWatcher() {

						boolean updating = false;

						public void afterTextChanged(Editable s) {
							if (updating != true) {
								updating = true;
								priceEdit.setText(NumberFormatter.formatDecimal(priceEdit.getText()
														.toString().replaceAll("[a-zA-Z]", "")
														.trim(),
												9));

								// Moves the cursor to the end, because setText would otherwise
								// leave it at the start.
								priceEdit.setSelection(priceEdit.getText().length());

								updating = false;
							}

						}

						public void beforeTextChanged(CharSequence s,
						                              int start, int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start,
						                          int before, int count) {
						}
					});
				}

				// Outside one application package, the quantity is reformatted by
				// NumberFormatter.formatNumber after every edit, guarded by the same flag.
				if (!getActivity().getPackageName().toString().equals("hk.com.lanberel.posang.trade")) {
					qtyEdit.addTextChangedListener(new TextWatcher() {

						boolean updating = false;

						public void afterTextChanged(Editable s) {
							if (!updating) {
								updating = true;
								qtyEdit.setText(NumberFormatter
										.formatNumber(s.toString()));

								qtyEdit.setSelection(qtyEdit.getText()
										.length());
								updating = false;
							}

						}

						public void beforeTextChanged(CharSequence s,
						                              int start, int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start,
						                          int before, int count) {
						}
					});
				}

				try {
					// The total row is shown only when the setting asks for it; otherwise
					// totalAmountTextView stays null and updateViews skips the total.
					if (SessionManager.getInstance().getUserSetting().SecOrderInputShowTotalAmount()) {

						totalAmountTextView = (TextView) mainView.findViewById(R.id.totalAmountTextView);

						View totalAmountLayout = (View) mainView.findViewById(R.id.totalAmountLayout);
						totalAmountLayout.setVisibility(View.VISIBLE);
					}
				} catch (Throwable ex) {
				}

				productNameTextView = (TextView) mainView.findViewById(R.id.productNameTextView);

				TextView orderExpiryCaptionTextView = (TextView) mainView.findViewById(R.id.orderExpiryCaptionTextView);
			}

			if (conditionView == null) {
				conditionView = inflater.inflate(getOrderInputConditionOrder(), container, false);

				// UI binding : store references to the embedded views
				cancelConditionButton = (Button) conditionView.findViewById(R.id.cancelConditionButton);
				okConditionButton = (Button) conditionView.findViewById(R.id.okConditionButton);

				conditionHelpButton = (ImageButton) conditionView.findViewById(R.id.conditionHelpButton);
				triggerPriceHelpButton = (ImageButton) conditionView.findViewById(R.id.triggerPriceHelpButton);
				stopLimitPriceHelpButton = (ImageButton) conditionView.findViewById(R.id.stopLimitPriceHelpButton);
				conditionSelectButton = (Button) conditionView.findViewById(R.id.conditionSelectButton);

				cancelConditionButton.setOnClickListener(this);
				okConditionButton.setOnClickListener(this);

				conditionHelpButton.setOnClickListener(this);
				triggerPriceHelpButton.setOnClickListener(this);
				stopLimitPriceHelpButton.setOnClickListener(this);
				conditionSelectButton.setOnClickListener(this);

				triggerPriceEdit = (EditText) conditionView.findViewById(R.id.triggerPriceEditText);
				stopLimitPriceEdit = (EditText) conditionView.findViewById(R.id.stopLimitPriceEditText);

				triggerPriceEdit.setOnFocusChangeListener(this);
				stopLimitPriceEdit.setOnFocusChangeListener(this);

				triggerPriceEdit.setOnEditorActionListener(this);
				stopLimitPriceEdit.setOnEditorActionListener(this);

				TextView conditionCaptionTextView = (TextView) conditionView
						.findViewById(R.id.conditionCaptionTextView);

				triggerPriceCaption = (TextView) conditionView.findViewById(R.id.triggerPriceCaptionTextView);
				stopLimitPriceCaption = (TextView) conditionView.findViewById(R.id.stoplimitPriceCaptionTextView);
			}

			rootLayout.setVisibility(View.VISIBLE);

			// Both panels sit in the same root, and only one is visible at a time; the condition
			// panel starts hidden.
			rootLayout.addView(mainView);
			rootLayout.addView(conditionView);

			setConditionPanelVisible(false);

			// A tap on the background reaches onClick, which matches no branch but still stores
			// the typed price and quantity.
			rootLayout.setOnClickListener(this);

			// With futures condition orders supported, letters are stripped from the trigger and
			// stop prices as they are typed, using the same re-entry guard.
			if (SessionManager.getInstance().getUserSetting().FUTURES_CONDITION_ORDER_SUPPORT()) {
				triggerPriceEdit.addTextChangedListener(new TextWatcher() {

					boolean updating = false;

					public void afterTextChanged(Editable s) {
						if (!updating) {
							updating = true;
							triggerPriceEdit.setText(s.toString().replaceAll(
									"[a-zA-Z]", "").trim());

							triggerPriceEdit.setSelection(triggerPriceEdit
									.getText().length());
							updating = false;
						}

					}

					public void beforeTextChanged(CharSequence s, int start,
					                              int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
					                          int before, int count) {
					}
				});
				stopLimitPriceEdit.addTextChangedListener(new TextWatcher() {

					boolean updating = false;

					public void afterTextChanged(Editable s) {
						if (!updating) {
							updating = true;
							stopLimitPriceEdit.setText(s.toString().replaceAll(
									"[a-zA-Z]", "").trim());
							stopLimitPriceEdit.setSelection(stopLimitPriceEdit
									.getText().length());
							updating = false;
						}

					}

					public void beforeTextChanged(CharSequence s, int start,
					                              int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
					                          int before, int count) {
					}
				});
			}

		}

		// One application package hides the close button.
		if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
			closeButton.setVisibility(View.GONE);
		}

		// In currency mode the currency selector replaces the product field.
		if (ExtendedApplication.currencyMode) {
			currencySelectButton.setVisibility(View.VISIBLE);
			productSelectEdit.setVisibility(View.GONE);
		}

		if (!ExtendedApplication.oddLotEnabled) {
			if (oddLotLayout != null) {
				oddLotLayout.setVisibility(View.GONE);
			}
		}

		IntentFilter intentFilter = new IntentFilter("goBackToQuickOrderInput");
		// Registered on each onCreateView and unregistered in onDestroyView, so the two calls stay
		// paired.
		getActivity().registerReceiver(goBackReceiver, intentFilter);

		// Moves focus to the root so none of the three fields starts focused. A focused field
		// would make isUserEditingOrder block quote updates, and gaining focus clears a field.
		rootLayout.setFocusableInTouchMode(true);
		productSelectEdit.clearFocus();
		priceEdit.clearFocus();
		qtyEdit.clearFocus();
		rootLayout.requestFocus();

		if (instance != null && instance.getOrderInputModel() != null) {
			String debugText = "AYQuoteOrderAction BS 11 : update isUserEditingOrder " + instance.isUserEditingOrder();
		}
		return rootLayout;
	}

	private BroadcastReceiver goBackReceiver = new GoBackReceiver();

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(goBackReceiver);
		super.onDestroyView();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Handles Done, Search or the Enter key; any other action returns false and leaves it to
		// the default handling.
		if ((actionId == EditorInfo.IME_ACTION_DONE)
				|| (actionId == EditorInfo.IME_ACTION_SEARCH)
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			// Good time to process edit text

			if (v == productSelectEdit || v == priceEdit || v == qtyEdit
					|| v == triggerPriceEdit || v == stopLimitPriceEdit || v == slTriggerPriceEdit) {
				hk.lanberel.ketradepro.config.util.AppUtils.hideKeyboard((EditText) v);

				String text = v.getText().toString();
				// Empty text returns false after the keyboard is hidden, so nothing is applied.
				if (StringUtils.isEmpty(text)) {
					return false;
				}

				if (v == productSelectEdit) {
					// Pressing Done on the product field starts a quote request through
					// applyProductCode. The trigger and stop fields are consumed here but not
					// stored; the condition panel's OK button saves them.
					applyProductCode(text);
				} else if (v == priceEdit) {
					readInputsIntoModel();
				} else if (v == qtyEdit) {
					readInputsIntoModel();
				} else if (v == triggerPriceEdit) {
					String debugText = "QuoteOrderInput onEditorAction triggerPriceEditText " + text;
				} else if (v == stopLimitPriceEdit) {
					String debugText = "QuoteOrderInput onEditorAction stopLimitPriceEditText " + text;
				} else if (v == slTriggerPriceEdit) {

					getOrderInputModel().trigger_price = slTriggerPriceEdit.getText().toString().trim();
				}

				return true;
			}
		}

		return false;
	}

	@Override
	public void onFocusChange(View arg0, boolean arg1) {
		// Gaining focus empties the product, price or quantity field unless the model is in
		// useHitTicksMode, so the user types a fresh value; the model keeps its old value until
		// the field loses focus.
		if (arg1) {
			if (arg0 == productSelectEdit) {
				String debugText = "QuoteOrderInput onFocusChange productSelectEditText :" + arg1;
			} else if (arg0 == priceEdit) {
				String debugText = "QuoteOrderInput onFocusChange priceEditText " + arg1;
			} else if (arg0 == qtyEdit) {
				String debugText = "QuoteOrderInput onFocusChange qtyEditText " + arg1;
			} else if (arg0 == triggerPriceEdit) {
				String debugText = "QuoteOrderInput onFocusChange triggerPriceEditText " + arg1;
			} else if (arg0 == stopLimitPriceEdit) {

				String debugText = "QuoteOrderInput onFocusChange stopLimitPriceEditText " + arg1;
			}

			if (arg0 == productSelectEdit || arg0 == priceEdit || arg0 == qtyEdit) {

				if (getOrderInputModel() != null && !getOrderInputModel().useHitTicksMode) {
					((EditText) arg0).setText("");
				}
			}
		} else if (arg0.isEnabled()) {
			if (arg0 == priceEdit) {

				readInputsIntoModel();
			} else if (arg0 == qtyEdit) {

				readInputsIntoModel();
			} else if (arg0 == slTriggerPriceEdit) {

				getOrderInputModel().trigger_price = slTriggerPriceEdit.getText().toString().trim();
			}
		}
	}

	/**
	 * These setters write single fields without a refresh; the next updateViews shows the result.
	 */
	public void setContractSizeFromQuotePrice(String cs) {
		orderInputModel.contract_size = cs;
	}

	public void setInvalidEnableCheckBoxFromQuotePrice(String cs) {
		orderInputModel.hold_release_condition = cs;
	}

	public void setOrderInputModel(OrderInputOrderModel orderModel) {
		orderInputModel = orderModel;
	}

	public void setPsCodeFromQuotePrice(String ps_code) {
		orderInputModel.ps_code = ps_code;
	}

	public void setT1EnableCheckBoxFromQuotePrice(String t1Flag) {
		orderInputModel.t1_session = t1Flag;
	}

	public void sendReloadBroadcast(String exchangeCode, String productCode) {
		// The broadcast carries productCode under "AYStockCode" and the model's current exchange
		// code under "AYExchangeCode".
		hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(
				hk.lanberel.ketradepro.config.util.AppUtils.createBroadcastIntent("AYQuoteReload",
						"AYStockCode", productCode, "AYExchangeCode", getOrderInputModel().exchange_code));
	}

	/**
	 * Writes the model and the field only when the quantity differs, e.g. "200" over "100"; every
	 * path returns false.
	 */
	public static boolean setQtyStatic(String qty) {

		try {
			if (qty != null && instance != null) {
				order_response_order orderInputModel = instance.getOrderInputModel();
				if (orderInputModel != null) {
					if (orderInputModel.qty == null || !orderInputModel.qty.equals(qty)) {
						orderInputModel.qty = qty;
						instance.qtyEdit.setText(qty);
					}
				}
			}
		} catch (Throwable e) {

		}

		return false;
	}

	/**
	 * Unlike setPriceIfEmptyStatic, this also accepts null and runs a full updateViews, which
	 * rewrites the product, price and quantity fields from the model.
	 */
	public static void setPriceStatic(String price) {
		try {
			if (instance != null) {
				order_response_order orderInputModel = instance.getOrderInputModel();
				if (orderInputModel != null) {
					if (orderInputModel.price == null || !orderInputModel.price.equals(price)) {
						orderInputModel.price = price;
					}
				}
				instance.updateViews(false);
			}
		} catch (Throwable e) {

		}
	}

	private void updateProductCode(String text) {
		String pcode = text.trim();
		// Blank text is ignored, so clearing the field keeps the previous product code in the
		// model.
		if (pcode.length() > 0) {
			if (getOrderInputModel() != null) {
				getOrderInputModel().product_code = pcode;
			}
		}
	}

	public void applyProductCode(String pcode) {

		// Outside hit-ticks mode the product field gives up focus, so isUserEditingOrder no longer
		// blocks the incoming quote.
		if (!getOrderInputModel().useHitTicksMode) {
			productSelectEdit.clearFocus();
		}

		String exchangeCode = getOrderInputModel().exchange_code;

		try {
			// Codes for SHA and SZA go through the registry's converter; a failure there keeps the
			// code as typed.
			if ("SHA".equals(exchangeCode) || "SZA".equals(exchangeCode)) {
				pcode = OrderTypeRegistry.getInstance().convertStockCode(pcode);
			}
		} catch (Throwable e) {

		}

		// Clears the old name and price in the model and the views before the new quote arrives;
		// priceEdit gets the just-emptied name, so it ends up blank.
		try {
			orderInputModel.product_name = "";
			productNameTextView.setText(orderInputModel.product_name);
			orderInputModel.price = "";
			priceEdit.setText(orderInputModel.product_name);
		} catch (Throwable e) {
		}

		sendReloadBroadcast(getOrderInputModel().exchange_code, pcode);

		// The quote enquiry response comes back through onResponse2 and then updateSettleCurrency.
		ApiClient.getInstance().requestQuote(getOrderInputModel().exchange_code, pcode);
	}

	/**
	 * Latest trade info from a quote enquiry; it supplies the currency list and, in currency mode,
	 * the price limits used by Buy and Sell.
	 */
	private quote_enq_response_trade_info quoteEnqInfo = null;

	public void updateSettleCurrency(quote_enq_response_trade_info info) {

		try {

			// For the same counter, a currency is filled in only when none is set, so the user's
			// choice survives. A new counter replaces the stored info and takes its first settle
			// currency: with counter A showing USD, another response for A keeps USD, while one
			// for B switches to B's first currency.
			if (quoteEnqInfo != null && quoteEnqInfo.counter_id.equals(info.counter_id)) {
				if (getOrderInputModel() != null) {
					if (getOrderInputModel().ccy == null || getOrderInputModel().ccy.equals("")) {
						getOrderInputModel().ccy = quoteEnqInfo.settle_ccys.get(0).settle_ccy_value;
						updateViews(true);
					}
				}
			} else {
				quoteEnqInfo = info;

				if (getOrderInputModel() != null) {
					getOrderInputModel().ccy = quoteEnqInfo.settle_ccys.get(0).settle_ccy_value;
					updateViews(true);
				}
			}

		} catch (Throwable e) {
		}
	}

	@Override
	public void notifyAllChildWillHidden() {
		// Stops session responses and UI prompts from targeting this form while it is hidden.
		SessionManager.getInstance().setCallback(null);
		SessionManager.getInstance().setUIContext(null);
	}

	public void refreshOrderView() {
		updateViews(false);
		// Repeats the exchange label that updateViews already wrote to the button.
		exchangeSelectButton.setText(orderInputModel.exchange_code);
	}

	/**
	 * Only the model changes; the caller must refresh the views.
	 */
	public boolean updatePriceIfEmpty(String price) {
		try {
			if (orderInputModel.price == null || orderInputModel.price.trim().equals("")) {
				orderInputModel.price = price;
				return true;
			}

		} catch (Throwable e) {

		}
		return false;
	}

	public static void updateFromQuote(String exchange_code, Quote quote,
	                                   String enabledOrderAction, boolean needUpdateSafe, boolean immediate) {

		// The immediate path changes only enabled_order_action and ignores the quote. A null
		// exchange_code falls through to the full path below.
		if (immediate && exchange_code != null) {
			if (instance == null) return;

			OrderInputOrderModel orderModel = instance.getOrderInputModel();

			boolean quickUpdate = false;

			if (enabledOrderAction != null
					&& !enabledOrderAction
					.equals(orderModel.enabled_order_action)) {
				orderModel.enabled_order_action = enabledOrderAction;
				quickUpdate = true;
			}

			// While the product or quantity field has focus, the form is refreshed only when the
			// action changed and needUpdateSafe is false, so the fields being typed in stay as
			// they are.
			if (instance.productSelectEdit.isFocused()) {

				if (!needUpdateSafe) {
					if (quickUpdate)
						instance.refreshOrderView();
				}

				return;
			} else if (instance.qtyEdit.isFocused()) {
				if (!needUpdateSafe) {
					if (quickUpdate)
						instance.refreshOrderView();
				}

				return;
			}

			// With neither field focused, a changed action causes a refresh only when the quote's
			// exchange differs from the model's.
			if (!exchange_code.equals(orderModel.exchange_code)
					&& !needUpdateSafe) {
				if (quickUpdate) {

					instance.refreshOrderView();
				}
			}
			return;
		}

		if (instance == null)
			return;

		OrderInputOrderModel orderModel = instance.getOrderInputModel();

		if (orderModel == null) return;

		String debugEditing = "AYQuoteOrderAction BS : update isUserEditingOrder " + instance.isUserEditingOrder();
		// The full path stops while any of the three fields is focused, leaving the model
		// untouched.
		if (instance.isUserEditingOrder()) return;

		String product_code = quote.getCode();
		if (product_code != null) {
			product_code = product_code.trim();
		}

		String product_name;

		// A non-empty code is resolved through the registry, and a missing exchange is derived from
		// it. A null or empty code falls to the else branch, which defaults the exchange to HKEX.
		if (product_code != null && product_code.length() > 0) {

			// The registry resolves the code against the exchange, and a missing exchange is then
			// derived from the resolved code.
			product_code = OrderTypeRegistry.getInstance().resolveProductCode(product_code, exchange_code);

			if (exchange_code == null) {
				exchange_code = OrderTypeRegistry.getInstance().resolveExchangeCode(product_code);
			}

			product_name = quote.getName();

		} else {
			product_code = "";
			if (exchange_code == null) {
				exchange_code = "HKEX";
			}
			product_name = "";
		}

		String price = NumberFormatter.formatNumber(quote.nominal);
		int newLotSize = quote.lot;

		boolean needUpdate = false;

		// For the same product and exchange, the price is replaced only when the current one is
		// below 0.000000001 or fails to parse: "0.00" or an empty string takes the quote price,
		// while "12.5" stays. A different product takes the quote price and clears the quantity.
		if (exchange_code.equals(orderModel.exchange_code)
				&& product_code.equals(orderModel.product_code)) {

			try {

				String debugPrice1 = "modelprice : 1 |" + orderModel.price + "|" + price + "|" + quote.nominal;
				if (Double.parseDouble(orderModel.price) < 0.000000001) {
					orderModel.price = price;
					needUpdate = true;
				}

				String debugPrice2 = "modelprice : 2 |" + orderModel.price + "|";
			} catch (Throwable e) {
				orderModel.price = price;
				String debugPrice3 = "modelprice : 3 |" + orderModel.price + "|" + price + "|" + quote.nominal;

				needUpdate = true;
			}

		} else {
			orderModel.price = price;
			orderModel.qty = "";
			needUpdate = true;
		}

		if (!product_code.equals(orderModel.product_code)) {
			orderModel.product_code = product_code;
			needUpdate = true;
		}

		if (!exchange_code.equals(orderModel.exchange_code)) {
			orderModel.exchange_code = exchange_code;
			String backupPrice = orderModel.price;

			// resetOrder wipes the order, so the price and product code set above are restored
			// afterwards; the name and lot size are set after this block and therefore survive.
			orderModel.resetOrder();
			orderModel.price = backupPrice;
			orderModel.product_code = product_code;
			needUpdate = true;
		}

		if (!product_name.equals(orderModel.product_name)) {
			orderModel.product_name = product_name;
			needUpdate = true;
		}

		if (orderModel.lot_size != newLotSize) {
			orderModel.lot_size = newLotSize;
			needUpdate = true;
		}

		String debugAction = "AYQuoteOrderAction BS 11111 :  " + enabledOrderAction + " " + orderModel.enabled_order_action;

		if (enabledOrderAction != null
				&& !enabledOrderAction.equals(orderModel.enabled_order_action)) {

			orderModel.enabled_order_action = enabledOrderAction;
			needUpdate = true;
		}

		// needUpdateSafe suppresses only the refresh; the model changes above are kept.
		if (!needUpdateSafe) {
			if (needUpdate) {
				instance.refreshOrderView();
			}
		}

	}

	public static void updateCurrencyStatic(quote_enq_response_trade_info info) {
		if (instance != null) {
			instance.updateSettleCurrency(info);
		}
	}

	/**
	 * Shows exactly one of the two panels.
	 */
	private void setConditionPanelVisible(boolean val) {
		if (val) {
			mainView.setVisibility(View.GONE);
			conditionView.setVisibility(View.VISIBLE);

		} else {
			mainView.setVisibility(View.VISIBLE);
			conditionView.setVisibility(View.GONE);
		}
	}

	static public void showForProduct(Fragment parentFragment, int anchor_view_id, String exchangeCode, String productCode, String productName, String enabledOrderAction) {

		// A visible form gets a fresh default model filled with the given product and is refreshed
		// on the spot.
		if (instance != null && instance.isVisible()) {
			instance.getOrderInputModel();

			OrderInputOrderModel newOrderModel = null;
			newOrderModel = instance.getDefault();

			instance.setOrderInputModel(newOrderModel);

			newOrderModel.exchange_code = exchangeCode;
			newOrderModel.product_code = productCode;

			String debugOldAction = "AYQuoteOrderAction enabled_order_action : " + newOrderModel.enabled_order_action;

			newOrderModel.enabled_order_action = enabledOrderAction;
			newOrderModel.product_name = productName;

			instance.refreshOrderView();

			return;
		}

		// Otherwise a new fragment replaces the contents of the anchor view; its widgets do not
		// exist yet, so the model is filled without a refresh.
		instance = new OrderEntryFragment();

		OrderInputOrderModel orderModel = instance.getOrderInputModel();

		if (orderModel == null) {
			orderModel = instance.getDefault();
		}

		instance.setOrderInputModel(orderModel);

		orderModel.exchange_code = exchangeCode;
		orderModel.product_code = productCode;
		orderModel.enabled_order_action = enabledOrderAction;
		orderModel.product_name = productName;

		instance.attachTo(parentFragment, anchor_view_id);
	}

	static public void showForQuote(final Fragment parentFragment, final int anchor_view_id, final String exchangeCode, final Quote quote, final String enabledOrderAction) {

		// A visible form keeps its model and applies the quote through the immediate path, which
		// updates only the enabled actions.
		if (instance != null && instance.isVisible()) {
			OrderInputOrderModel orderModel = instance.getOrderInputModel();

			if (orderModel == null) {
				orderModel = instance.getDefault();
			}

			instance.setOrderInputModel(orderModel);

			if (quote != null) {
				updateFromQuote(exchangeCode, quote, enabledOrderAction, false, true);
			} else {
				orderModel.enabled_order_action = enabledOrderAction;

				instance.refreshOrderView();
			}
			return;
		}

		instance = new OrderEntryFragment();

		OrderInputOrderModel orderModel = instance.getOrderInputModel();
		if (orderModel == null) {
			orderModel = instance.getDefault();
		}

		instance.setOrderInputModel(orderModel);

		instance.attachTo(parentFragment, anchor_view_id);

		// For a new fragment the quote is applied 100 ms later through the full path, after the
		// transaction has had time to create the views that refreshOrderView uses.
		hk.lanberel.ketradepro.config.util.AppUtils.runDelayed(new Runnable() {
			@Override
			public void run() {
				if (quote != null) {
					updateFromQuote(exchangeCode, quote, enabledOrderAction, false, false);
				}
			}
		}, 100L);

		// Without a quote, only the allowed actions are stored.
		if (quote == null) {
			orderModel.enabled_order_action = enabledOrderAction;
		}
	}

	public OrderInputOrderModel createOrderModel(String exchangeCode) {
		// Same setup as getDefault, but for the given exchange instead of the first one in the
		// exchange master.
		OrderInputOrderModel orderModel = new OrderInputOrderModel();
		orderModel.exchange_code = exchangeCode;
		orderModel.enabled_order_action = "12";
		orderModel.resetExchange();
		return orderModel;
	}

	private void attachTo(Fragment parentFragment, int anchor_view_id) {

		String debugText = "QuoteOrderInput onClick showImpl start " + parentFragment;
		String debugManager = "QuoteOrderInput onClick showImpl start " + parentFragment.getFragmentManager();
		if (parentFragment.getFragmentManager() != null) {
			FragmentTransaction trans = parentFragment
					.getFragmentManager().beginTransaction();
			// The fragment manager call replaces whatever sits in the anchor view, and the
			// transaction is not added to the back stack; nothing happens when the parent has no
			// fragment manager.
			trans.replace(anchor_view_id, this);

			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			trans.commit();
		}
	}

	public void updateViews(boolean needUiOnly) {

		if (orderInputModel != null) {
			// validInput runs on the model before any of its fields are shown.
			orderInputModel.validInput();
			exchangeSelectButton.setText(orderInputModel.exchange_code);

			// Editability of the price field and its +/- buttons follows the registry's check on
			// the order type.
			if (OrderTypeRegistry.getInstance().isPriceEditable(orderInputModel.order_type)) {
				AppUtils.getInstance().setViewEnabled(priceEdit, true);
				AppUtils.getInstance().setViewEnabled(plusPriceButton, true);
				AppUtils.getInstance().setViewEnabled(minusPriceButton, true);
			} else {
				AppUtils.getInstance().setViewEnabled(priceEdit, false);
				AppUtils.getInstance().setViewEnabled(plusPriceButton, false);
				AppUtils.getInstance().setViewEnabled(minusPriceButton, false);
			}

			if (!needUiOnly) {

				String debugStart = "productSelectEditText : start : " + orderInputModel.price;

				// For an "AO" order the field shows "0" and the real price is saved in
				// backup_price once. The next refresh with another type shows that saved price and
				// clears it: with a price of "10", choosing AO shows "0", and switching back shows
				// "10".
				if (orderInputModel.order_type.equals("AO")) {
					if (orderInputModel.backup_price == null) {
						orderInputModel.backup_price = orderInputModel.price;
					}

					priceEdit.setText("0");
				} else if (resetPriceOnShow && !ExtendedApplication.priceInputReset) {
					priceEdit.setText("");
				} else {
					if (orderInputModel.backup_price != null) {
						priceEdit.setText(orderInputModel.backup_price);
						orderInputModel.backup_price = null;
					} else {
						priceEdit.setText(orderInputModel.price);
					}
				}

				productSelectEdit.setText(orderInputModel.product_code);
				qtyEdit.setText(orderInputModel.qty);
				String debugEnd1 = "productSelectEditText : end 1 : " + orderInputModel.price;
			}

			// In currency mode a price that is set and not "0" is saved as the backup, and the
			// field shows the backup only when the order type allows a price.
			if (ExtendedApplication.currencyMode) {
				if (orderInputModel.price != null && orderInputModel.price.length() > 0 &&
						!orderInputModel.price.equals("0")) {
					orderInputModel.backup_price = orderInputModel.price;
				}

				if (OrderTypeRegistry.getInstance().isPriceEditable(orderInputModel.order_type) == false) {
					priceEdit.setText("");
				} else {
					priceEdit.setText(orderInputModel.backup_price);
				}
			}

			String debugEnd2 = "productSelectEditText : end 2 : " + orderInputModel.exchange_code;

			// With backup prices on, the first refresh saves the price and shows it; any later
			// refresh that finds a backup already saved blanks the field.
			if (ExtendedApplication.backupPriceEnabled) {
				if (orderInputModel.backup_price == null) {
					orderInputModel.backup_price = orderInputModel.price;
					priceEdit.setText(orderInputModel.backup_price);
				} else {
					priceEdit.setText("");
				}
			}

			String debugEnd3 = "productSelectEditText : end 3 : " + orderInputModel.exchange_code;

			if (currencySelectButton != null) {
				currencySelectButton.setText(orderInputModel.ccy);
			}

			try {
				if (totalAmountTextView != null) {
					// Commas are removed before multiplying: a quantity of "1,000" and a price of
					// "2.5" give 2500, which is then formatted. A blank or non-numeric value
					// throws, and the total is shown blank.
					String qty = orderInputModel.qty.replace(",", "");
					String price = orderInputModel.price.replace(",", "");

					String amountStr = NumberFormatter.formatAmount(
							NumberFormatter.formatDecimal(Double.parseDouble(qty) * Double.parseDouble(price)));
					if (amountStr != null) {
						totalAmountTextView.setText(amountStr);
					} else {
						totalAmountTextView.setText("");
					}
				}
			} catch (Throwable e) {

				if (totalAmountTextView != null) {
					totalAmountTextView.setText("");
				}
			}

			String debugEnd5 = "productSelectEditText : end 5 : " + orderInputModel.exchange_code
					+ "orderinputfragment_updateui productSelectEditText : end : 1 " + orderInputModel.product_name;

			productNameTextView.setText(orderInputModel.product_name);

			if (ExtendedApplication.quickOrderMode) {

				String productName = orderInputModel.product_name;
				String displayName = "";
				// For app language values 2 and 3 the English option words in the product name are
				// replaced with localized strings; for other languages the name is shown as it is.
				if (AppLanguage.getInstance().getCurrentAppLangauge() != 3
						&& AppLanguage.getInstance().getCurrentAppLangauge() != 2) {
					displayName = productName;
				} else if (productName != null) {
					displayName = productName;

					if (productName.contains("PUT OPTIONS")) {
						displayName = productName.replace("PUT OPTIONS",
								getString(R.string.uobo_put_options));
					} else if (productName.contains("CALL OPTIONS")) {
						displayName = productName
								.replace(
										"CALL OPTIONS",
										getString(R.string.uobo_call_options));
					}
				}

				productNameTextView.setText(displayName);
			}

			orderValiditySelectButton
					.setText(OrderValidity.getLabel(orderInputModel.order_validity));

			// The expiry date can be picked only for GTD and GTW.
			if ("GTD"
					.equals(orderInputModel.order_validity)) {
				AppUtils.getInstance().setViewEnabled(orderExpiryDateButton, true);
			} else if ("GTW"
					.equals(orderInputModel.order_validity)) {
				AppUtils.getInstance().setViewEnabled(orderExpiryDateButton, true);
			} else {
				AppUtils.getInstance().setViewEnabled(orderExpiryDateButton, false);
			}

			// Per-package overrides: one package always allows validity and the condition panel,
			// and another disables the validity button.
			if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
				AppUtils.getInstance().setViewEnabled(orderValiditySelectButton, true);
				AppUtils.getInstance().setViewEnabled(conditionPanelButton, true);
				conditionPanelButton.setVisibility(View.VISIBLE);
			} else if (getActivity().getPackageName().equals("hk.com.lanberel.jasia.trade")) {
				AppUtils.getInstance().setViewEnabled(orderValiditySelectButton, false);
			}

			if (ExtendedApplication.currencyMode) {

				conditionPanelButton.setVisibility(View.GONE);
			}

			orderExpiryDateButton.setText(orderInputModel.order_expiry_date);

			orderTypeButton.setText(OrderTypeRegistry.getInstance().getOrderTypeName(orderInputModel.order_type));

			// "10" leaves only Buy enabled, "11" only Sell, and any other value both; the block
			// after the model check overrides this again using the product code.
			if ("10".equals(orderInputModel.enabled_order_action)) {
				AppUtils.getInstance().setViewEnabled(buyButton, true);
				AppUtils.getInstance().setViewEnabled(sellButton, false);
			} else if ("11".equals(orderInputModel.enabled_order_action)) {
				AppUtils.getInstance().setViewEnabled(buyButton, false);
				AppUtils.getInstance().setViewEnabled(sellButton, true);
			} else {
				AppUtils.getInstance().setViewEnabled(buyButton, true);
				AppUtils.getInstance().setViewEnabled(sellButton, true);
			}

			// A lot size of 0 disables the quantity step buttons.
			if (orderInputModel.lot_size == 0) {
				AppUtils.getInstance().setViewEnabled(plusQtyButton, false);
				AppUtils.getInstance().setViewEnabled(minusQtyButton, false);
			} else {
				AppUtils.getInstance().setViewEnabled(plusQtyButton, true);
				AppUtils.getInstance().setViewEnabled(minusQtyButton, true);
			}

			// When exchange-level condition support is off, the panel button depends on the
			// condition trade setting being 20; otherwise it depends on the per-exchange setting.
			if (!SessionManager.getInstance().getUserSetting().ExchangeConditionOrderEnabled()) {
				if (AppSettings.getInstance().getConditionTradeSetting() == 20) {
					AppUtils.getInstance().setViewEnabled(conditionPanelButton, true);
					conditionPanelButton.setVisibility(View.VISIBLE);
				} else {
					AppUtils.getInstance().setViewEnabled(conditionPanelButton, false);
					conditionPanelButton.setVisibility(View.GONE);
				}
			} else {
				if (SessionManager.getInstance().getUserSetting().ConditionOrderEnabledForExchange(orderInputModel.exchange_code)) {
					AppUtils.getInstance().setViewEnabled(conditionPanelButton, true);
					conditionPanelButton.setVisibility(View.VISIBLE);
				} else {
					AppUtils.getInstance().setViewEnabled(conditionPanelButton, false);
					conditionPanelButton.setVisibility(View.GONE);
				}
			}

			// "OCO" enables both the trigger and stop price inputs, any other active condition
			// only the trigger, and no condition neither.
			if (orderInputModel.isConditionEnabled()) {
				conditionEnabledMarker.setVisibility(View.VISIBLE);
				if ("OCO".equals(orderInputModel.condition_code)) {
					AppUtils.getInstance().setViewEnabled(triggerPriceCaption, true);
					AppUtils.getInstance().setViewEnabled(triggerPriceEdit, true);

					AppUtils.getInstance().setViewEnabled(stopLimitPriceCaption, true);
					AppUtils.getInstance().setViewEnabled(stopLimitPriceEdit, true);
				} else {
					AppUtils.getInstance().setViewEnabled(triggerPriceCaption, true);
					AppUtils.getInstance().setViewEnabled(triggerPriceEdit, true);

					AppUtils.getInstance().setViewEnabled(stopLimitPriceCaption, false);
					AppUtils.getInstance().setViewEnabled(stopLimitPriceEdit, false);
				}
			} else {
				conditionEnabledMarker.setVisibility(View.GONE);
				AppUtils.getInstance().setViewEnabled(triggerPriceCaption, false);
				AppUtils.getInstance().setViewEnabled(triggerPriceEdit, false);

				AppUtils.getInstance().setViewEnabled(stopLimitPriceCaption, false);
				AppUtils.getInstance().setViewEnabled(stopLimitPriceEdit, false);
			}

			conditionSelectButton.setText(ConditionType.getLabel(
					orderInputModel.condition_code));

			// The trigger and stop fields are rewritten from the model on every refresh, so
			// unsaved typing in the condition panel is replaced.
			triggerPriceEdit.setText(orderInputModel.trigger_price);
			stopLimitPriceEdit.setText(orderInputModel.stop_price);

			if (t1CheckBox != null) {
				t1CheckBox.setChecked("Y".equals(orderInputModel.t1_session));
			}

			if (invalidCheckBox != null) {
				invalidCheckBox.setChecked("HOLD"
						.equals(orderInputModel.hold_release_condition));
			}

			// Keeps the SL checkbox and its trigger field in step with condition_code.
			if (orderInputModel.condition_code != null && orderInputModel.condition_code.equals("SL")) {
				if (slTriggerPriceEdit != null) {
					AppUtils.getInstance().setViewEnabled(slTriggerPriceEdit, true);
				}

				if (slTriggerCheckBox != null) {
					slTriggerCheckBox.setChecked(true);

				}
			} else {
				if (slTriggerPriceEdit != null) {
					AppUtils.getInstance().setViewEnabled(slTriggerPriceEdit, false);
				}

				if (slTriggerCheckBox != null) {
					slTriggerCheckBox.setChecked(false);

				}
			}

			if (slTriggerPriceEdit != null) {
				slTriggerPriceEdit.setText(getOrderInputModel().trigger_price);
			}

			// INVISIBLE hides the stop-limit widgets but keeps their space in the layout.
			if (SessionManager.getInstance().getUserSetting().ConditionSLVisible()) {
				if (stopLimitPriceCaption != null) {
					stopLimitPriceCaption.setVisibility(View.VISIBLE);
				}

				if (stopLimitPriceEdit != null) {
					stopLimitPriceEdit.setVisibility(View.VISIBLE);
				}
				if (stopLimitPriceHelpButton != null) {
					stopLimitPriceHelpButton.setVisibility(View.VISIBLE);
				}
			} else {
				if (stopLimitPriceCaption != null) {
					stopLimitPriceCaption.setVisibility(View.INVISIBLE);
				}

				if (stopLimitPriceEdit != null) {
					stopLimitPriceEdit.setVisibility(View.INVISIBLE);
				}
				if (stopLimitPriceHelpButton != null) {
					stopLimitPriceHelpButton.setVisibility(View.INVISIBLE);
				}
			}
		}

		if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
			AppUtils.getInstance().setViewEnabled(conditionPanelButton, true);
			conditionPanelButton.setVisibility(View.VISIBLE);
		}

		// Final Buy/Sell state: with no product code both are disabled; otherwise "11" disables
		// Buy and "10" disables Sell, which matches the earlier block.
		if (orderInputModel.product_code.isEmpty()) {
			AppUtils.getInstance().setViewEnabled(buyButton, false);
			AppUtils.getInstance().setViewEnabled(sellButton, false);
		} else {
			AppUtils.getInstance().setViewEnabled(buyButton, !"11".equals(orderInputModel.enabled_order_action));
			AppUtils.getInstance().setViewEnabled(sellButton, !"10".equals(orderInputModel.enabled_order_action));
		}

		// Cleared after every refresh, so the flag affects only one refresh.
		ExtendedApplication.priceInputReset = false;
	}

	@Override
	public void onResponse2(XmlRequestMessage req, XMLApiResponseMessage res,
	                        int resultCounter) {
		// The quote enquiry of a typed product brings its settle currencies.
		if (res instanceof quote_enq_response) {
			updateSettleCurrency(((quote_enq_response) res).trade_info);
		}
		if (res != null && res instanceof response) {

			// A response whose information contains "order_no=" counts as an accepted order.
			// Securities mode resets the whole order; other modes reset only the quantity, and
			// only while keepSetting is false.
			if (res.information != null && res.information.length() > 0
					&& res.information.indexOf("order_no=") != (-1)) {
				if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
					getOrderInputModel().resetOrder();
				} else {
					if (keepSetting == false) {
						orderInputModel.qty = "" + AppSettings.getInstance().getDefaultOrderQuantity();
					}
				}

				if (ExtendedApplication.backupPriceEnabled) {
					resetPriceOnShow = true;
				}

				refreshOrderView();
				// In quick order mode the activity backs out after 500 ms when it is a
				// QuotePriceActivity, and after 100 ms a broadcast asks for tab index "5".
				if (ExtendedApplication.quickOrderMode) {
					if (getActivity() instanceof QuotePriceActivity) {
						hk.lanberel.ketradepro.config.util.AppUtils.runDelayed(new Runnable() {
							@Override
							public void run() {
								getActivity().onBackPressed();
							}
						}, 500L);
					}

					hk.lanberel.ketradepro.config.util.AppUtils.runDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent0 = new Intent("goToPageIndex");
							intent0.putExtra("tabIndex", "5");
							getActivity().sendBroadcast(intent0);
						}
					}, 100L);
				}

			}
		}
	}

	@Override
	public void goToSearchResult(product_lite_response_product product) {
		final String productName = product.name;
		final String productCode = product.product_code;
		final String exchangeCode = product.exchange_code;

		// When the setting applies the price filter after search, the quote list is reloaded and
		// the product is subscribed with the filter and recorded in the registry. Otherwise it is
		// set as the unfiltered subscription and selected on this form after 300 ms.
		if (SessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchangeCode)) {
			sendQuoteReload();

			HashMap<Integer, String> dataMap = PriceStreamingManager.buildProductMap(exchangeCode, productCode, productName, 0);
			PriceStreamingManager.getInstance().subscribe(dataMap, true);
			OrderTypeRegistry.getInstance().recordProductSearch(exchangeCode, productCode);
		} else {
			HashMap<Integer, String> dataMap = PriceStreamingManager.buildProductMapNoFilter(
					exchangeCode,
					productCode,
					productName,
					0);
			PriceStreamingManager.getInstance().setSubscriptions(dataMap, false);
			ExtendedApplication.getHandler().runDelayed(300L, new Runnable() {
				@Override
				public void run() {
					OrderEntryFragment.this.selectProduct(productCode, exchangeCode);
				}
			});
		}
	}

	@Override
	public void onReturnFromProduct(String orginalProduct, String regionExchangeCode, String actionType) {

		if (ExtendedApplication.quickOrderMode) {

			if (quickPriceFragment != null) {
				Intent intent0 = new Intent("goBackToQuickOrderInput");
				intent0.putExtra("hideTabbar", "show");
				getActivity().sendBroadcast(intent0);
				// Takes back the session, price streaming and API loader callbacks that the child
				// list had taken, then removes the child and pops its back stack entry.
				SessionManager.getInstance().setCallback(this);
				SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
				PriceStreamingManager.getInstance().setCallback(this);
				PriceApiLoader.getInstance().setCallback(this);
				getFragmentManager().beginTransaction().remove(quickPriceFragment).commit();
				getFragmentManager().popBackStack();

				// The returned regionExchangeCode is used as the product code: it is written into
				// the field, which fires the field's watcher, and then applied to request a quote.
				productSelectEdit.setText(regionExchangeCode);

				applyProductCode(regionExchangeCode);

			}

		} else {

			if (priceListFragment != null) {

				SessionManager.getInstance().setCallback(this);
				SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
				PriceStreamingManager.getInstance().setCallback(this);
				PriceApiLoader.getInstance().setCallback(this);
				getFragmentManager().beginTransaction().remove(priceListFragment).commit();
				getFragmentManager().popBackStack();

				productSelectEdit.setText(regionExchangeCode);

				applyProductCode(regionExchangeCode);
			}
		}

	}

	/**
	 * Price result and progress callbacks are accepted but ignored here.
	 */
	@Override
	public void onResults(HashMap<Integer, String> dataMap) {

	}

	/**
	 * Layout resources used by onCreateView; a subclass can override them to use other layouts.
	 */
	public int getOrderInputConditionOrder() {
		return R.layout.view_orderinput_condition_2;
	}

	public int getOrderInputMainResourceID() {
		return R.layout.view_orderinput_main;
	}

	@Override
	public void onUpdate(PriceMessage m, int index, int error) {

	}

	@Override
	public void onMessageProgress(PriceMessage m, int index, int error) {

	}

	@Override
	public void initContent(Bundle mBundle) {
	}

	@Override
	public void onFragmentAttached(Fragment targetFragment) {
	}

	@Override
	public void onReady() {
	}

}
