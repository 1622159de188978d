/*
 * Runs an order-entry ticket where the user picks a product, side, price, quantity, validity,
 * order type and an optional trigger condition. On confirm, a copy of the filled
 * OrderInputOrderModel goes to OrderActionDialog. onCreateView inflates and binds the views once
 * and keeps rootView; onActivityCreated then wires every listener once, behind the initialized
 * flag. The public setStock, reloadUI and setDataList take in the product codes, portfolio rows
 * and quote map, and from cash, price and lot size they work out buyable and sellable lots.
 * setStock (or onProductSelected) must run before quote data arrives, and onActivityCreated must
 * run first because it creates orderModel. The handlers share mutable fields (side, mode, lotSize,
 * the lot counts, amountType, orderModel), so each reads whatever the last quote, portfolio update
 * or button press left there.
 */
package hk.com.lanberel.ui.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.CNTradeDetailActivity;
import hk.com.lanberel.uiview.PressedEffectButton;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.price.PriceFeedManager;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.quote.OrderInfo;
import hk.com.lanberel.ui.fragment.order.OrderActionDialog;
import hk.com.lanberel.xml.model.ListFilter;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.exchange_master_response_exchange_order_type;
import hk.com.lanberel.xml.model.portfolio_response_product;
import hk.com.lanberel.xml.model.product_lite_response_product;
import hk.lanberel.ketradepro.marketinfo.fragments.StockSearchDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the search dialog's ProductSelectListener, so a product picked in the dialog opened
 * by showMarketInfoDialog comes back through onProductSelected.
 */
public class TradeInputFragment  extends ExtendedFragment implements StockSearchDialogFragment.ProductSelectListener {
	View rootView;
	/**
	 * Cash available for buying, read from OrderInfo and clamped to at least 0, so buyableLots
	 * computed from it is never negative.
	 */
	protected double totalCash = 0;
	/**
	 * Share step for the quantity +/- controls, the fraction buttons and the lot-multiple check.
	 * It starts at 100, is forced to 1 for the "US" market and is replaced by the quote's lot size
	 * in setDataList.
	 */
	protected int lotSize = 100;
	/**
	 * Read from the host activity's intent; when false, the four fraction buttons stay disabled
	 * until a matching quote reaches setDataList.
	 */
	protected boolean fromDetail;
	protected TextView availableQtyText;
	protected EditText productEdit;
	protected EditText priceEdit;
	protected TextView endText;
	protected EditText quantityEdit;
	protected EditText triggerPriceEdit;
	protected EditText stopPriceEdit;
	protected PressedEffectButton orderValidityButton;
	protected PressedEffectButton orderTypeButton;
	protected PressedEffectButton allButton;
	protected PressedEffectButton halfButton;
	protected PressedEffectButton thirdButton;
	protected PressedEffectButton fourthButton;
	protected PressedEffectButton conditionSelectButton;
	protected PressedEffectButton buyButton;
	protected PressedEffectButton sellButton;
	protected PressedEffectButton conditionButton;
	protected PressedEffectButton confirmButton;
	protected StockSearchDialogFragment marketInfoDialog;
	protected TextView titleText;
	/**
	 * Parallel to orderTypeCodes: both are rebuilt together in reloadUI, and the index picked from
	 * the names list selects the code at the same index.
	 */
	protected String[] orderTypeNames;
	protected String[] orderTypeCodes;
	protected String orderType;
	protected String productCode;
	protected String productName;
	protected String exchangeCode;
	protected String price;
	protected String lotSizeText;
	protected String market;
	protected String triggerPrice;
	protected String stopPrice;
	/**
	 * Either "Buy" or "Sell" with that exact capitalisation, which every equals check in the
	 * handlers relies on; highlightSide takes its own lowercase strings.
	 */
	protected String side;
	protected String availableSellQty;
	/**
	 * Either "input" or "condition"; it decides whether confirm submits the order or only closes
	 * the condition panel.
	 */
	protected String mode;
	/**
	 * Registered in onActivityCreated and unregistered in onDestroyView, so it only updates
	 * priceEdit while a view exists.
	 */
	protected BroadcastReceiver priceReceiver = new PriceReceiver();
	protected RelativeLayout pricePlusLayout;
	protected RelativeLayout priceMinusLayout;
	protected RelativeLayout amountPlusLayout;
	protected RelativeLayout amountMinusLayout;
	protected TextView totalValueText;
	/**
	 * Text form of buyableLots × lotSize, shown as the available quantity while side is "Buy".
	 */
	protected String buyableQty;
	protected String totalValue;
	protected int buyableLots;
	protected int sellableLots;
	protected LinearLayout inputDetailLayout;
	protected LinearLayout conditionDetailLayout;
	/**
	 * Last fraction chosen ("all", "half", "third" or "fourth"), or null until one is pressed. It
	 * is reapplied whenever the side or the quote changes, so the quantity follows the new lot
	 * counts.
	 */
	protected String amountType;
	/**
	 * Created in onActivityCreated and filled in place by the dialogs and handlers; confirm passes
	 * a copy from confirmedOrder rather than this object.
	 */
	protected OrderInputOrderModel orderModel;
	protected ArrayList<portfolio_response_product> portfolioList;
	/**
	 * Needed because onCreateView reuses the cached rootView: without the flag, a second
	 * onActivityCreated would add a second set of text watchers to the same fields.
	 */
	boolean initialized = false;
	/**
	 * These ExtendedFragment hooks have empty bodies; setup happens in onCreateView and
	 * onActivityCreated.
	 */
	@Override
	public void initContent(Bundle savedInstanceState) {

	}

	@Override
	public void notifyAllChildWillAppear() {

	}

	@Override
	public void notifyAllChildWillHidden() {

	}

	@Override
	public void onFragmentAttached(Fragment fragment) {
	}

    // show Calendar
	private void showExpiryDatePicker() {
		// The picker range runs from offset 1 to the user's expiry offset plus 1, so a setting of
		// 5 gives an end of 6. When the holiday-inclusive setting is positive, the end is instead
		// day_offset + holiday count − 1, so "7" and "2" give 8. Both strings go through
		// Integer.parseInt, which throws NumberFormatException on non-integer text.
		int start = 1;
		int end = SessionManager.getInstance().getUserSetting().OrderExpiryDateOffset() + start;
		int holiday = SessionManager.getInstance().getUserSetting()
				.OrderExpiryDateOffsetIncHoliday();
		String holiday_note = "";
		if (holiday > 0) {
			String holiday_cnt = SessionManager.getInstance().getExchangeHolidayCount()
					.getExchangeHolidayCount(exchangeCode);
			holiday_note= SessionManager.getInstance().getExchangeHolidayCount().getDay_offset();
			end = Integer.parseInt(holiday_note)+Integer.parseInt(holiday_cnt) -1;
		}
		AppUtils.getInstance().showThemedDatePicker(getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int day) {
						// DatePicker months are zero-based, hence month + 1; the date is stored as
						// zero-padded year-month-day, so month 0 and day 5 become "-01-05".
						// validateOrder later checks that a GTD order has this date set.
						orderModel.order_expiry_date = String.format("%04d-%02d-%02d", year,
								month + 1, day);
						orderValidityButton.setText(orderModel.order_expiry_date);
					}
				}, start, end);
	}

	/**
	 * Used by the fraction buttons when the chosen portion comes to 0 lots. OK only dismisses it,
	 * and the caller still goes on to setAmount, which fills in 0.
	 */
	private void showWarningDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(TradeInputFragment.this.getActivity());
		builder.setMessage(R.string.CN_trade_input_warning_message);
		builder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		builder.show();

	}

	/**
	 * Called first in onProductSelected, so values from the previous product do not stay on
	 * screen. Setting empty text fires the price and quantity watchers, but they skip it because
	 * "" is not numeric. The "clearBidAskData" broadcast goes out through the global context.
	 */
	public void clearInputs() {
		productEdit.setText("");
		priceEdit.setText("");
		quantityEdit.setText("");
		availableQtyText.setText("");
		totalValueText.setText("");
		Intent i = new Intent("clearBidAskData");
		hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(i);
	}

	// round the quantity up to a whole number of lots
	public void roundUpQuantity(){
		// Rounds up, never down: "1,250" with lot size 100 gives 12.5 lots, ceil 13, so 1300; an
		// empty field counts as 0 and stays 0. This runs from the OK of confirm's lot-size alert,
		// and the user must press confirm again to submit.
		if (quantityEdit != null) {
			int lotUnitSize = lotSize;
			String qty = removeCommas(quantityEdit.getText().toString());
			int roundUpQty = 0;
			if (qty.isEmpty()) {
				qty = "0";
			}
			roundUpQty = ((int) Math.ceil(Double.parseDouble(qty) / lotUnitSize)) * lotUnitSize;
			quantityEdit.setText(NumberFormatter.format(String.valueOf(roundUpQty), 3));
		}
	}
	/**
	 * Markets "SHA" and "OTHER" both open the search on "SZ"; any other market is passed through
	 * as is. market comes from the fragment arguments in onActivityCreated, so it must be set
	 * before this runs. The callback is attached after show().
	 */
	public void showMarketInfoDialog() {
		if(market.equals("SHA")||market.equals("OTHER")){
			marketInfoDialog = StockSearchDialogFragment.newInstance("SZ", SessionManager.getInstance().getClientAccCode());
		}else {
			marketInfoDialog = StockSearchDialogFragment.newInstance(market, SessionManager.getInstance().getClientAccCode());
		}
		marketInfoDialog.show(getFragmentManager(), "target");

		marketInfoDialog.setCallback(this);
	}


		/**
		 * Listener wiring runs only on the first call; receiver registration at the end runs on
		 * every call, paired with the unregister in onDestroyView.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			new StringBuilder("CNTradeInputFragment : onActivityCreated1 : ").append(this.hashCode()).toString();
			if (!initialized) {
				// A fresh ticket starts on the Buy side in input mode, which the confirm, fraction
				// and plus handlers all read.
				productEdit.setFocusable(true);
				side = "Buy";
				mode = "input";
					//get current language
					int language = AppSettings.getInstance().getLanguageSetting();
				if(language == 201)
				{
					endText.setVisibility(View.GONE);
				}

				// Trigger and stop fields stay disabled until a condition other than "now" is
				// picked in the conditionSelectButton dialog.
				AppUtils.getInstance().setViewEnabled(triggerPriceEdit, false);
				AppUtils.getInstance().setViewEnabled(stopPriceEdit, false);
				titleText.setText(R.string.CN_trade_input_available);
				// getArguments() must carry "currentMarket"; a null market would fail at the
				// equals call. The US lot size of 1 holds only until setDataList reads a lot size
				// from a quote.
				market = getArguments().getString("currentMarket");
				if (market.equals("US")) {
					lotSize=1;
				}
				buyableQty = "0";
				availableSellQty = "0";
				// orderModel must exist before setDataList or any confirm handler runs, since both
				// write to it directly.
				orderModel = new OrderInputOrderModel();
				orderModel.order_validity = "";
				// Recomputes the total as quantity × price whenever the price text changes, but
				// only when both parse as numbers: "1,200" becomes "1200", and at price "3.45" the
				// total is "4140.00". Empty or partial text leaves the last total on screen.
				priceEdit.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
						String quantity = removeCommas(quantityEdit.getText().toString());
						if (isNumeric(priceEdit.getText().toString())) {
							if (isNumeric(quantity)) {
								String price = priceEdit.getText().toString();
								if (totalValueText != null) {
									double pr = Double.parseDouble(price);
									totalValue = String.format("%.2f", Double.parseDouble(quantity) * pr);
									totalValueText.setText(NumberFormatter.format(totalValue,3));
								}
							}
						}
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
				});
				// Same calculation as the price watcher, so editing either field refreshes the
				// total, including when the fraction buttons or the +/- controls set the quantity.
				quantityEdit.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
						String quantity = removeCommas(quantityEdit.getText().toString());
						if (isNumeric(priceEdit.getText().toString())) {
							if (isNumeric(quantity)) {
								String price = priceEdit.getText().toString();
								if (totalValueText != null) {
									double pr = Double.parseDouble(price);
									totalValue = String.format("%.2f", Double.parseDouble(quantity) * pr);
									totalValueText.setText(NumberFormatter.format(totalValue,3));
								}
							}
						}
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
				});
				// Steps the price down by one tick, treating an empty field as 0. With the new
				// lookup, the tick comes from the feed's product code found through
				// PriceStreamingManager's product map; otherwise it comes from the exchange code.
				// When the price is not above the tick, the result is 0, never negative: 10.5 with
				// tick 0.02 gives "10.480", and 0.005 with tick 0.01 gives "0.000".
				priceMinusLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String initial = priceEdit.getText().toString();
						double price = 0;
						double newPrice = 0;
						double tick = 0;
						if(initial!=null && !priceEdit.getText().toString().isEmpty()) {
							price = Double.parseDouble(priceEdit.getText().toString());
						}
						if (ExtendedApplication.useNewPriceLookup) {
							String exchangecode = exchangeCode;
							String productcode = productCode;
							HashMap<Integer, String> data = PriceStreamingManager.getInstance().getProductMap(exchangecode, productcode);
							String productcode2 = PriceStreamingManager.getInstance().getTagValue(data, PriceFeedManager.feedTag);
							tick =  AppRefresher.getInstance().getLowerTickForProduct(productcode2, price);
						}else{
							tick =  AppRefresher.getInstance().getLowerTick(exchangeCode, price);
						}

						if (price > tick) {
							newPrice = price -tick;
						}
						priceEdit.setText(String.format("%.3f", newPrice));
					}
				});
				// Steps up by the higher tick from the same lookup paths, with no upper limit; an
				// empty field counts as 0, so the first press gives one tick.
				pricePlusLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						double price = 0;
						double newPrice = 0;
						double tick = 0;
						if(priceEdit.getText().toString()!=null && !priceEdit.getText().toString().isEmpty()) {
							price = Double.parseDouble(priceEdit.getText().toString());
						}
						if (ExtendedApplication.useNewPriceLookup) {
							String exchangecode = exchangeCode;
							String productcode = productCode;
							HashMap<Integer, String> data = PriceStreamingManager.getInstance().getProductMap(exchangecode, productcode);
							String productcode2 = PriceStreamingManager.getInstance().getTagValue(data, PriceFeedManager.feedTag);
							tick =  AppRefresher.getInstance().getHigherTickForProduct(productcode2, price);
						}else{
							tick =  AppRefresher.getInstance().getHigherTick(exchangeCode, price);
						}

						newPrice = price + tick;
						priceEdit.setText(String.format("%.3f", newPrice));
					}
				});
				// Quantity text is parsed with Integer.parseInt after the commas are removed, so a
				// decimal such as "12.5" throws. It goes down one lot only when at least one lot
				// is left: 250 with lot 100 gives 150, and 50 gives 0.
				amountMinusLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String qty = quantityEdit.getText().toString();
						int quantity = 0;
						int newQuantity = 0;
						if (qty != null && !quantityEdit.getText().toString().isEmpty()) {
							quantity = Integer.parseInt(removeCommas(quantityEdit.getText().toString()));
						}
						if (quantity >= lotSize) {
							newQuantity = quantity - lotSize;
						}
						quantityEdit.setText(NumberFormatter.format(String.valueOf(newQuantity), 3));
					}
				});
				// An empty field is first set to "0", then one lot is added; "1,200" with lot 100
				// becomes 1300. Both sides add the same amount.
				amountPlusLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int quantity = 0;
						int newQuantity = 0;
						if (quantityEdit.getText().toString() != null && !quantityEdit.getText().toString().isEmpty()) {
							quantity = Integer.parseInt(removeCommas(quantityEdit.getText().toString()));
						} else {
							quantityEdit.setText("0");
						}
						if (side.equals("Buy")) {
							newQuantity = quantity + lotSize;
							quantityEdit.setText(NumberFormatter.format(String.valueOf(newQuantity), 3));
						} else {
							newQuantity = quantity + lotSize;
							quantityEdit.setText(NumberFormatter.format(String.valueOf(newQuantity), 3));
						}
					}
				});
				// On finger-up the search dialog opens and the event is consumed, so the EditText
				// does not handle that touch itself; other actions return false and pass through.
				productEdit.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							showMarketInfoDialog();
							return true;
						}
						return false;
					}
				});
				// Maps the picked row to a validity code: row 0 is today (""), then "FAK", "FOK"
				// and "GTD". Each non-GTD choice also clears order_expiry_date. GTD keeps any
				// earlier date until the picker sets a new one, and validateOrder rejects GTD
				// without a date.
				orderValidityButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String validity[] = {getString(R.string.orderhistory_order_validity_today),
								getString(R.string.orderhistory_order_validity_fak),
								getString(R.string.orderhistory_order_validity_fok),
								getString(R.string.orderhistory_order_validity_gtd)
						};
						AppUtils.getInstance().showListDialog(
								TradeInputFragment.this.getActivity(),
								validity,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int item) {
										switch (item) {
											case 0:
												orderValidityButton.setText(R.string.orderhistory_order_validity_today);
												orderModel.order_validity = "";
												orderModel.order_expiry_date = "";
												break;
											case 1:
												orderValidityButton.setText(R.string.orderhistory_order_validity_fak);
												orderModel.order_validity = "FAK";
												orderModel.order_expiry_date = "";
												break;
											case 2:
												orderValidityButton.setText(R.string.orderhistory_order_validity_fok);
												orderModel.order_validity = "FOK";
												orderModel.order_expiry_date = "";
												break;
											case 3:
												orderValidityButton.setText(R.string.orderhistory_order_validity_gtd);
												orderModel.order_validity = "GTD";
												showExpiryDatePicker();
												break;
											default:
												orderValidityButton.setText(R.string.orderhistory_order_validity_today);
												orderModel.order_validity = "";
												orderModel.order_expiry_date = "";
												break;

										}
									}
								});
					}
				});
				// With no exchangeCode (no product chosen yet) it only shows an alert. Otherwise
				// the row index picks the code from orderTypeCodes, and the label changes only
				// when the code differs from the current orderType.
				orderTypeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(exchangeCode == null){
							AlertDialog.Builder builder = new AlertDialog.Builder(TradeInputFragment.this.getActivity());
							builder.setMessage(R.string.CN_trade_input_message);
							builder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {

								}
							});

							builder.show();
						}else{
							AppUtils.getInstance().showListDialog(
								TradeInputFragment.this.getActivity(),
								orderTypeNames,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int item) {
										if (!(orderTypeCodes[item]).equals(orderType)) {
											orderType = orderTypeCodes[item];
											orderTypeButton.setText(AppRefresher.getInstance().getOrderTypeLabel(orderType));
										}
									}
								});
						}
					}
				});
				// The lot count here only decides whether to warn; setAmount repeats the
				// calculation and fills the quantity either way. With buyableLots 3, "all" gives 3
				// lots, "half" and "third" give 1, and "fourth" gives 0, which shows the warning
				// and sets the quantity to 0.
				allButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						amountType = "all";
						int lots = side.equals("Buy") ? buyableLots : sellableLots;
						if (lots == 0) {
							showWarningDialog();

						}
						setAmount(amountType);
					}
				});
				halfButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						amountType = "half";
						int lots = side.equals("Buy") ? (buyableLots / 2) : (sellableLots / 2);
						if (lots == 0) {
							showWarningDialog();

						}
						setAmount(amountType);
					}
				});
				thirdButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						amountType = "third";
						int lots = side.equals("Buy") ? (buyableLots / 3) : (sellableLots / 3);
						if (lots == 0) {
							showWarningDialog();

						}
						setAmount(amountType);
					}
				});
				fourthButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						amountType = "fourth";
						int lots = side.equals("Buy") ? (buyableLots / 4) : (sellableLots / 4);
						if (lots == 0) {
							showWarningDialog();

						}
						setAmount(amountType);
					}
				});
				// Switches to Buy, shows buyableQty from the last quote and reapplies the chosen
				// fraction to the buy lots.
				buyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						side = "Buy";
						highlightSide("buy");
						titleText.setText(R.string.CN_trade_input_available);
						availableQtyText.setText(NumberFormatter.format(buyableQty,3));
						if (amountType != null) {
							setAmount(amountType);
						}
					}
				});
				// Looks for the first portfolio row whose exchange and product codes both match
				// the current product. When either code is null, exchangeequal stays empty, so
				// indexOf returns -1 and the shown quantity becomes "0". Either way the quantity
				// and total are cleared before the fraction is reapplied.
				sellButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						side = "Sell";
						highlightSide("sell");
						titleText.setText(R.string.CN_trade_input_sell_available);
						if (portfolioList != null) {
							String codes[] = new String[portfolioList.size()];
							String product_codes[] = new String[portfolioList.size()];
							ArrayList<Boolean> exchangeequal = new ArrayList<Boolean>();

							for (int i = 0; i < portfolioList.size(); i++) {
								codes[i] = portfolioList.get(i).exchange_code;
								product_codes[i] = portfolioList.get(i).product_code;
							}
							if (exchangeCode != null && productCode != null) {
								for (int i = 0; i < portfolioList.size(); i++) {
									exchangeequal.add(exchangeCode.equals(codes[i]) && productCode.equals(product_codes[i]));
								}
							}
							if (exchangeequal.indexOf(true) != -1) {
								int index = exchangeequal.indexOf(true);
									availableSellQty = portfolioList.get(index).avail_sell_qty;
									// Sellable lots are the available sell quantity truncated and
									// divided by the lot size. For example, "1250" with lot size
									// 100 gives 12 lots. A negative value is clamped to 0
									// quantity and 0 lots.
									sellableLots = ((int) Double.parseDouble(availableSellQty)) / lotSize;
									if (Double.parseDouble(availableSellQty) < 0) {
										availableSellQty = "0";
										sellableLots = 0;
									}
										availableQtyText.setText(NumberFormatter.format(availableSellQty,3));
								quantityEdit.setText("");
								totalValueText.setText("");
							} else {
								availableQtyText.setText("0");
								quantityEdit.setText("");
								totalValueText.setText("");
							}
						}
						if (amountType != null) {
							setAmount(amountType);
						}
					}
				});
				// In input mode it validates and submits; in condition mode it saves the trigger
				// and stop text and returns to the input panel without submitting.
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mode.equals("input")) {
							String quantity = removeCommas(quantityEdit.getText().toString());
							if (quantity.isEmpty()) {
								quantity = "0";
							}
							// An empty quantity counts as 0 and passes, since 0 % lot is 0. A
							// non-multiple shows an alert that ends with the quote's lotSizeText
							// and a ")", and pressing OK rounds the quantity up instead of
							// submitting.
							if (!isLotMultiple(quantity) && getActivity() != null) {
                        			AppUtils.getInstance().showAlertWithListener(ExtendedApplication.getHostActivity(TradeInputFragment.this),
									getActivity().getResources().getString(R.string.CN_trade_input_error_lot_message) + lotSizeText + ")",
									new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												roundUpQuantity();
											}
												});
							} else if (side.equals("Buy")) {
								if (isNumeric(removeCommas(quantityEdit.getText().toString()))) {
									orderModel.qty = removeCommas(quantityEdit.getText().toString());
								}
								if (validateOrder(orderModel)) {
									// When SessionManager reports the market unavailable, the
									// condition code and prices come from the shared OrderInfo.
									// Otherwise the trigger and stop saved when the condition
									// panel was closed are used, with the condition code already
									// set by the condition dialog.
									if (!SessionManager.getInstance().isMarketAvailable(market)) {
										orderModel.condition_code = OrderInfo.getInstance().getOrder_condition();
										orderModel.trigger_price = OrderInfo.getInstance().getTriger_price();
										orderModel.stop_price = OrderInfo.getInstance().getStoplimit_price();
									} else {
										orderModel.trigger_price = triggerPrice;
										orderModel.stop_price = stopPrice;
									}
									if (orderType != null) {
										orderModel.order_type = orderType;
									}
									// For "US", the product fields are reseeded from this fragment
									// and lot_size is forced to 1, whatever the last quote set.
									if (market.equals("US")){
										orderModel.exchange_code = exchangeCode;
										orderModel.enabled_order_action = "12";
										orderModel.resetExchange();
										orderModel.product_code = productCode;
										orderModel.product_name = productName;
										orderModel.price = priceEdit.getText().toString();
										orderModel.qty = removeCommas(quantityEdit.getText().toString());
										orderModel.lot_size = 1;
									}
									orderModel.bs_flag = "B";
									orderModel.price = priceEdit.getText().toString();
									orderModel.validInput();
									// The dialog gets a copy from confirmedOrder, and only when
									// validInput() leaves a price and a non-empty qty.
									if(orderModel.price != null && orderModel.qty!= null && !orderModel.qty.isEmpty()){
										OrderActionDialog.newInstance(confirmedOrder(), "0").show(getFragmentManager(), "");

									}
								}

							} else if (side.equals("Sell")) {
								removeCommas(quantityEdit.getText().toString());
								removeCommas(availableQtyText.getText().toString());
								// On the sell side, the saved trigger and stop are copied only
								// when at least one is non-null, and the OrderInfo values then
								// override them when the market is unavailable.
								if (triggerPrice != null || stopPrice != null) {
									orderModel.trigger_price = triggerPrice;
									orderModel.stop_price = stopPrice;
								}
								if (isNumeric(removeCommas(quantityEdit.getText().toString()))) {
									orderModel.qty = removeCommas(quantityEdit.getText().toString());
								}
								if (!SessionManager.getInstance().isMarketAvailable(market)) {
									orderModel.condition_code = OrderInfo.getInstance().getOrder_condition();
									orderModel.trigger_price = OrderInfo.getInstance().getTriger_price();
									orderModel.stop_price = OrderInfo.getInstance().getStoplimit_price();
								}
								if (orderType != null) {
									orderModel.order_type = orderType;
								}
								if (validateOrder(orderModel)) {
									orderModel.bs_flag = "S";
									orderModel.price = priceEdit.getText().toString();
									orderModel.validInput();
									// Besides the buy-side checks, qty must parse as an int of at
									// least 0; a non-integer qty throws NumberFormatException
									// here.
									if(orderModel.price != null && orderModel.qty!= null && !orderModel.qty.isEmpty() && Integer.parseInt(orderModel.qty)>=0){
										OrderActionDialog.newInstance(confirmedOrder(), "0").show(getFragmentManager(), "");

									}
								}

							}


						} else {
							// Saves the raw text of both fields, empty or not; the next Buy or
							// Sell confirm copies these values into the order model.
							triggerPrice = triggerPriceEdit.getText().toString();
							stopPrice = stopPriceEdit.getText().toString();
							inputDetailLayout.setVisibility(View.VISIBLE);
							conditionDetailLayout.setVisibility(View.GONE);
							conditionButton.setText(R.string.CN_trade_input_condition);
							mode = "input";
							confirmButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(TradeInputFragment.this), R.attr.cn_trade_input_confirm_button_background_color));
							confirmButton.setTextColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(TradeInputFragment.this), R.attr.cn_trade_input_confirm_button_text_color));
							conditionButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(TradeInputFragment.this), R.attr.cn_trade_input_cancel_button_background_color));
							conditionButton.setTextColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(TradeInputFragment.this), R.attr.cn_trade_input_cancel_button_text_color));
						}
					}
				});
				// Assumes the host is CNTradeDetailActivity with intent extras; other hosts fail
				// with ClassCastException and missing extras with NullPointerException. Without
				// "fromDetail", the fraction buttons wait for setDataList to enable them.
				fromDetail = ((CNTradeDetailActivity) getActivity()).getIntent().getExtras().getBoolean("fromDetail");
				if (!fromDetail) {
					allButton.setEnabled(false);
					halfButton.setEnabled(false);
					thirdButton.setEnabled(false);
					fourthButton.setEnabled(false);
				}
				// If the OrderInfo cash text fails to parse, the trace is printed and totalCash
				// keeps its earlier value; a negative total is then clamped to 0.
				try {
					totalCash = Double.parseDouble(OrderInfo.getInstance().getTotal_cash());
				}catch (Exception e) {
					e.printStackTrace();
				}
				if (totalCash < 0) {
					totalCash = 0;
				}
				conditionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When the market is unavailable it does not toggle the panels; it
						// broadcasts "CNshowConditionalOrder" instead. Otherwise it swaps the
						// input and condition panels, the button label, the colours and mode
						// together, so confirm's behaviour follows the visible panel.
						if (!SessionManager.getInstance().isMarketAvailable(market)) {
							Intent i = hk.lanberel.ketradepro.config.util.AppUtils.createIntent("CNshowConditionalOrder", "", "");
							hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(i);
						} else {
							if (mode.equals("input")) {
								inputDetailLayout.setVisibility(View.GONE);
								conditionDetailLayout.setVisibility(View.VISIBLE);
								conditionButton.setText(R.string.alert_cancel_title);
								mode = "condition";
								confirmButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_trade_input_confirm_button_condition_background_color));
								confirmButton.setTextColor(AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_trade_input_confirm_button_condition_text_color));
								conditionButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_trade_input_cancel_button_condition_background_color));
								conditionButton.setTextColor(AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_trade_input_cancel_button_condition_text_color));
							} else {
								inputDetailLayout.setVisibility(View.VISIBLE);
								conditionDetailLayout.setVisibility(View.GONE);
								conditionButton.setText(R.string.CN_trade_input_condition);
								mode = "input";
								confirmButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_trade_input_confirm_button_background_color));
								confirmButton.setTextColor(AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_trade_input_confirm_button_text_color));
								conditionButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_trade_input_cancel_button_background_color));
								conditionButton.setTextColor(AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_trade_input_cancel_button_text_color));
							}
						}
					}
				});
				// Picks the condition code: "now" clears both prices and disables both fields.
				// "SL", "UT" and "DT" enable only the trigger field and clear the stop. "OCO"
				// enables both fields and keeps their text.
				conditionSelectButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String orderAction[] = {getString(R.string.orderhistory_type_now),
								getString(R.string.orderhistory_type_sl),
								getString(R.string.orderhistory_type_ut),
								getString(R.string.orderhistory_type_dt),
								getString(R.string.orderhistory_type_oco)
						};
						AppUtils.getInstance().showListDialog(
								TradeInputFragment.this.getActivity(),
								orderAction,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int item) {
										switch (item) {
											case 0:
												conditionSelectButton.setText(R.string.orderhistory_type_now);
												orderModel.condition_code = "";
												triggerPriceEdit.setText("");
												stopPriceEdit.setText("");
												AppUtils.getInstance().setViewEnabled(triggerPriceEdit, false);
												AppUtils.getInstance().setViewEnabled(stopPriceEdit, false);
												break;
											case 1:
												conditionSelectButton.setText(R.string.orderhistory_type_sl);
												orderModel.condition_code = "SL";
												stopPriceEdit.setText("");
												AppUtils.getInstance().setViewEnabled(triggerPriceEdit, true);
												AppUtils.getInstance().setViewEnabled(stopPriceEdit, false);
												break;
											case 2:
												conditionSelectButton.setText(R.string.orderhistory_type_ut);
												orderModel.condition_code = "UT";
												stopPriceEdit.setText("");
												AppUtils.getInstance().setViewEnabled(triggerPriceEdit, true);
												AppUtils.getInstance().setViewEnabled(stopPriceEdit, false);
												break;
											case 3:
												conditionSelectButton.setText(R.string.orderhistory_type_dt);
												orderModel.condition_code = "DT";
												stopPriceEdit.setText("");
												AppUtils.getInstance().setViewEnabled(triggerPriceEdit, true);
												AppUtils.getInstance().setViewEnabled(stopPriceEdit, false);
												break;
											case 4:
												conditionSelectButton.setText(R.string.orderhistory_type_oco);
												orderModel.condition_code = "OCO";
												AppUtils.getInstance().setViewEnabled(triggerPriceEdit, true);
												AppUtils.getInstance().setViewEnabled(stopPriceEdit, true);
												break;
											default:
												conditionSelectButton.setText(R.string.orderhistory_type_now);
												orderModel.condition_code = "";
												triggerPriceEdit.setText("");
												stopPriceEdit.setText("");
												break;
										}
									}
								});
					}
				});
				// Set last, so later calls that reuse the cached view skip all wiring above.
				initialized = true;
	}
			// Registration sits outside the initialized guard, because onDestroyView unregisters
			// on every view teardown. From API 33 it registers with RECEIVER_NOT_EXPORTED, so only
			// this app's broadcasts are delivered.
			IntentFilter inf = new IntentFilter("CNReloadPrice");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().registerReceiver(priceReceiver, inf, Context.RECEIVER_NOT_EXPORTED);
			} else {
				hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().registerReceiver(priceReceiver, inf);
			}
		}
	/**
	 * Inflates and binds the views only once and returns the cached rootView on every later call,
	 * which is why the listeners in onActivityCreated are guarded.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.view_cn_trade_input, container, false);
			availableQtyText = (TextView) rootView.findViewById(R.id.inputTradeTextView4);
			endText = (TextView) rootView.findViewById(R.id.inputEnd);
			orderValidityButton = (PressedEffectButton) rootView.findViewById(R.id.orderValidityButton);
			orderTypeButton = (PressedEffectButton) rootView.findViewById(R.id.orderTypeButton);
			priceMinusLayout = (RelativeLayout) rootView.findViewById(R.id.input_price_minus);
			pricePlusLayout = (RelativeLayout) rootView.findViewById(R.id.input_price_plus);
			amountMinusLayout = (RelativeLayout) rootView.findViewById(R.id.input_amount_minus);
			amountPlusLayout = (RelativeLayout) rootView.findViewById(R.id.input_amount_plus);
			productEdit = (EditText) rootView.findViewById(R.id.inputEditText1);
			priceEdit = (EditText) rootView.findViewById(R.id.inputEditText2);
			quantityEdit = (EditText) rootView.findViewById(R.id.inputEditText3);
			allButton = (PressedEffectButton) rootView.findViewById(R.id.position_choice1);
			halfButton = (PressedEffectButton) rootView.findViewById(R.id.position_choice2);
			thirdButton = (PressedEffectButton) rootView.findViewById(R.id.position_choice3);
			fourthButton = (PressedEffectButton) rootView.findViewById(R.id.position_choice4);
			conditionSelectButton = (PressedEffectButton) rootView.findViewById(R.id.conditionSelectButton);
			triggerPriceEdit = (EditText) rootView.findViewById(R.id.triggerPriceEditText);
			stopPriceEdit = (EditText) rootView.findViewById(R.id.stopLimitPriceEditText);
			buyButton = (PressedEffectButton) rootView.findViewById(R.id.infoButtonBuy);
			sellButton = (PressedEffectButton) rootView.findViewById(R.id.infoButtonSell);
			confirmButton = (PressedEffectButton) rootView.findViewById(R.id.confirmButton);
			conditionButton = (PressedEffectButton) rootView.findViewById(R.id.conditionButton);
			totalValueText = (TextView) rootView.findViewById(R.id.totalCashValue);
			titleText = (TextView) rootView.findViewById(R.id.inputTitle);
			inputDetailLayout = (LinearLayout) rootView.findViewById(R.id.inputDetailLayout);
			conditionDetailLayout = (LinearLayout) rootView.findViewById(R.id.conditionDetail);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Unregisters the receiver that onActivityCreated registered for this view; unregistering a
	 * receiver that is not registered throws IllegalArgumentException.
	 */
	@Override
	public void onDestroyView() {
		hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().unregisterReceiver(priceReceiver);
		super.onDestroyView();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();

	}
	/**
	 * Maps the fraction name to a case, then sets the quantity to that share of the side's lots ×
	 * lotSize, with integer division truncating. With sellableLots 7 and lot 100: "all" gives 700,
	 * "half" 300, "third" 200 and "fourth" 100. An unknown name leaves the case at −1 and changes
	 * nothing. Setting the text fires the quantity watcher, which refreshes the total.
	 */
	public void setAmount(String amount) {
		if (removeCommas(availableQtyText.getText().toString()) != null) {
			if (removeCommas(availableQtyText.getText().toString()) != null) {
				int lots = -1;
				switch (amount) {
					case "all":
						lots = 0;
						break;
					case "half":
						lots = 1;
						break;
					case "third":
						lots = 2;
						break;
					case "fourth":
						lots = 3;
						break;

				}
				switch (lots) {
					case 0:
						int multiplier = side.equals("Buy") ? buyableLots : sellableLots;
						quantityEdit.setText(NumberFormatter.format("" + (multiplier * lotSize), 3));
						break;
					case 1:
						multiplier = side.equals("Buy") ? buyableLots / 2 : sellableLots / 2;
						quantityEdit.setText(NumberFormatter.format("" + (multiplier * lotSize), 3));
						break;
					case 2:
						multiplier = side.equals("Buy") ? buyableLots / 3 : sellableLots / 3;
						quantityEdit.setText(NumberFormatter.format("" + (multiplier * lotSize), 3));
						break;
					case 3:
						multiplier = side.equals("Buy") ? buyableLots / 4 : sellableLots / 4;
						quantityEdit.setText(NumberFormatter.format("" + (multiplier * lotSize), 3));
						break;
				}
			}
		}


	}
	public void setDataList(HashMap<Integer, String> data)
	{
		buyableQty = "0";
		conditionButton.setEnabled(true);
		String debug = "productcode1: "+ productCode +", TAG_PRODUCT_CODE: "+data.get(PriceStreamingManager.TAG_PRODUCT_CODE);
		// Applies the map only when both its product and exchange codes match the current product,
		// so quotes for other products are ignored. productCode and exchangeCode must already be
		// non-null, or equals throws.
		if ((productCode.equals(data.get(PriceStreamingManager.TAG_PRODUCT_CODE)) && exchangeCode.equals(data.get(PriceStreamingManager.TAG_EXCHANGE_CODE)))) {
			if (ExtendedApplication.useNewPriceLookup) {
				String productcode2 = "productcode1: "+ productCode +", TAG_PRODUCT_CODE: "+data.get(PriceStreamingManager.TAG_PRODUCT_CODE);
				// When the language is not 1, the localNameTag name is used, falling back to
				// TAG_PRODUCT_NAME when it is null.
				if (AppLanguage.getInstance().getCurrentAppLangauge() != 1) {
					String productcode3 = "productcode1: "+ productCode +", TAG_PRODUCT_CODE: "+data.get(PriceStreamingManager.TAG_PRODUCT_CODE);
					productName = PriceStreamingManager.getInstance().getTagValue(data, PriceFeedManager.localNameTag);
					if(productName==null) {
						String productcode4 = "productcode2: "+ productCode +", TAG_PRODUCT_CODE: 1 "+data.get(PriceStreamingManager.TAG_PRODUCT_CODE);
						productName = data.get(PriceStreamingManager.TAG_PRODUCT_NAME);
					}
					String productcode4 = "productcode2: "+ productCode +", TAG_PRODUCT_CODE: 1 "+data.get(PriceStreamingManager.TAG_PRODUCT_CODE)+" "+ productName;
				} else {
					productName = data.get(PriceStreamingManager.TAG_PRODUCT_NAME);
				}


			}else{
				String productcode2 = "productcode2: "+ productCode +", TAG_PRODUCT_CODE: 2 "+data.get(PriceStreamingManager.TAG_PRODUCT_CODE);
				productName = data.get(PriceStreamingManager.TAG_PRODUCT_NAME);
				String productcode4 = "productcode2: "+ productCode +", TAG_PRODUCT_CODE: 1 "+data.get(PriceStreamingManager.TAG_PRODUCT_CODE)+" "+ productName;
			}
			// A missing name becomes "" so the product field never shows "null".
			if (productName == null) {
				productName = "";
			}

			String productcode4 = "productcode2: "+ productCode +", TAG_PRODUCT_CODE: "+data.get(PriceStreamingManager.TAG_PRODUCT_CODE);
			price = data.get(PriceStreamingManager.TAG_PRICE);
			lotSizeText = data.get(PriceStreamingManager.TAG_LOT_SIZE);
			// Whole shares are cash divided by price, then whole lots: totalCash 10000 at price
			// "3.2" gives 3125 shares, and with lot size "100" that is 31 lots and buyableQty
			// "3100". The lot size is parsed as a double and truncated, so "100.0" also gives 100.
			double buyQtyValue = ((double) totalCash / Double.parseDouble(price));
			lotSize = (int) Double.parseDouble(lotSizeText);
			int buyQuantity = (int) buyQtyValue;
			buyableLots = buyQuantity / lotSize;
			buyableQty = String.valueOf(buyableLots * lotSize);
			String product = "product_code2: "+ productCode +", name" + productName + ", quote:"+ OrderInfo.getInstance().getProduct_code();
			productEdit.setText(productCode + " " + productName);
			priceEdit.setText(price);
			if(side.equals("Buy")) {
				availableQtyText.setText(NumberFormatter.format(buyableQty,3));
			}
			allButton.setEnabled(true);
			halfButton.setEnabled(true);
			thirdButton.setEnabled(true);
			fourthButton.setEnabled(true);
			// Reseeds the product fields with qty "0" and the quote's lot size, so a later confirm
			// uses this quote's price and lot size.
			orderModel.exchange_code = exchangeCode;
			orderModel.enabled_order_action = "12";
			orderModel.resetExchange();
			orderModel.product_code = productCode;
			orderModel.product_name = productName;
			orderModel.price = price;
			orderModel.qty = "0";
			orderModel.lot_size = lotSize;
			if (amountType != null) {
				setAmount(amountType);
			}
			// Runs the current side's click handler again: for Sell, this re-reads the portfolio
			// row, clears the quantity and reapplies the fraction.
			if (side.equals("Buy")) {
				buyButton.performClick();
			} else {
				sellButton.performClick();
			}
			// An "initPrice" intent extra replaces the quote price on every matching quote, not
			// only the first.
			if ((getActivity().getIntent().getStringExtra("initPrice")) != null) {
				String currentPrice2 = "currentPrice2: "+ priceEdit.getText();
				priceEdit.setText(getActivity().getIntent().getStringExtra("initPrice"));
			}
		}
	}
	/**
	 * Gives the selected background to the one button named by the type and the plain background
	 * to the other three; an unknown type leaves all colours as they are.
	 */
	public void setSelectbutton(String type) {
		switch (type) {
			case "fourth":
				allButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_background_color));
				halfButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_background_color));
				thirdButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_background_color));
				fourthButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_selected_background_color));
				break;
			case "all":
				allButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_selected_background_color));
				halfButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_background_color));
				thirdButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_background_color));
				fourthButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_background_color));
				break;
			case "half":
				allButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_background_color));
				halfButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_selected_background_color));
				thirdButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_background_color));
				fourthButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_background_color));
				break;
			case "third":
				allButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_background_color));
				halfButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_background_color));
				thirdButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_selected_background_color));
				fourthButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getHostActivity(this),R.attr.cn_trade_input_textview_background_color));
				break;

			default:
				break;
		}


	}
	/**
	 * Takes lowercase "buy" or "sell", unlike the side field; any other string changes nothing.
	 * When the package name contains "elong", a separate theme colour is used for a selected Sell.
	 */
	private void highlightSide(String side) {
		int selectedColor = AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_trade_input_selected_button);
		int unselectedColor = AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_trade_input_unselected_button);
		int selectedsColor = AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_trade_input_elong_selected_button);
		if (side.equals("buy")) {
			buyButton.setBackgroundColor(selectedColor);
			sellButton.setBackgroundColor(unselectedColor);
		} else if (side.equals("sell")) {
			buyButton.setBackgroundColor(unselectedColor);
			if(ExtendedApplication.getAppContext().getPackageName().contains("elong"))
			{
				sellButton.setBackgroundColor(selectedsColor);
			}
			else {
				sellButton.setBackgroundColor(selectedColor);
			}
		}
	}
	/**
	 * Stores the portfolio rows, applies the quote when one is given, then rebuilds the order type
	 * lists for the current exchange. The filtered list must hold at least one type, and each
	 * reload resets orderType to the first one, replacing any earlier pick. Sellable lots are
	 * recomputed here only under the new price lookup, and the shown quantity changes only while
	 * Sell is selected.
	 */
	public void reloadUI(ArrayList<portfolio_response_product> info,HashMap<Integer, String> data) {
		portfolioList = info;
		if (data != null) {
			String debug1 = "reloadUIFromModel:123 "+ (data.get(PriceStreamingManager.TAG_PRODUCT_CODE)) +" "+ (data.get(PriceStreamingManager.TAG_EXCHANGE_CODE));
			setDataList(data);

		}
		ArrayList resultList = SessionManager.getInstance().getExchangeMaster().getExchangeOrderType(exchangeCode);
		resultList = ListFilter.filterArray(resultList, ListFilter.getDefault());
		ArrayList<String> typeNames = new ArrayList<String>();
		ArrayList<String> typeCodes = new ArrayList<String>();
		for (exchange_master_response_exchange_order_type type : (ArrayList<exchange_master_response_exchange_order_type>) resultList)
		{
			typeCodes.add(type.ordertype);
			typeNames.add(AppRefresher.getInstance().getOrderTypeLabel(type.ordertype));
		}
		orderTypeNames = typeNames.toArray(new String[typeNames.size()]);
		orderTypeCodes = typeCodes.toArray(new String[typeCodes.size()]);
		orderType = orderTypeCodes[0];  // first order type is the default
		orderTypeButton.setText(AppRefresher.getInstance().getOrderTypeLabel(orderType));
		if (ExtendedApplication.useNewPriceLookup) {
			if (portfolioList != null) {
				String codes[] = new String[portfolioList.size()];
				String product_codes[] = new String[portfolioList.size()];
				ArrayList<Boolean> exchangeequal = new ArrayList<Boolean>();
				for (int i = 0; i < portfolioList.size(); i++) {
					codes[i] = portfolioList.get(i).exchange_code;
					product_codes[i] = portfolioList.get(i).product_code;
				}
				if (exchangeCode != null && productCode != null) {
					for (int i = 0; i < portfolioList.size(); i++) {
						exchangeequal.add(exchangeCode.equals(codes[i]) && productCode.equals(product_codes[i]));
					}
				}
				if (exchangeequal.indexOf(true) != -1) {
					int index = exchangeequal.indexOf(true);
					availableSellQty = portfolioList.get(index).avail_sell_qty;
					sellableLots = ((int) Double.parseDouble(availableSellQty)) / lotSize;
					if (Double.parseDouble(availableSellQty) < 0) {
						availableSellQty = "0";
						sellableLots = 0;
					}
					if (side.equals("Sell")) {
						availableQtyText.setText(NumberFormatter.format(availableSellQty,3));
					}
				} else {
					quantityEdit.setText("");
					totalValueText.setText("");
				}
			}
		}
	}
	/**
	 * Strips every comma, so "1,234,500" becomes "1234500"; the input must be non-null, because
	 * replaceAll is called on it directly.
	 */
	public static String removeCommas(String value){
		try{
			String amount = value.replaceAll(",", "");
			return amount;
		}catch(NumberFormatException e){
			String amount = "NAN";
			return amount;
		}
	}
	/**
	 * Accepts whatever Double.parseDouble accepts, including "1e3" and surrounding spaces; an
	 * empty string returns false. A null value throws NullPointerException, which is not caught
	 * here.
	 */
	public static boolean isNumeric(String value) {
		try {
			Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
	/**
	 * Sets the product and exchange pair that setDataList compares incoming quotes against; it
	 * must be called before quote data arrives.
	 */
	public void setStock(String exchangecode, String productcode) {
		productCode = productcode;
		exchangeCode = exchangecode;
	}
	/**
	 * Clears the ticket, updates the shared OrderInfo product, shows the new product and re-reads
	 * cash, clamped to at least 0. A cash string that does not parse throws here, unlike in
	 * onActivityCreated. It then broadcasts "CNReloadStock" with the current market under
	 * "currentMarket".
	 */
	@Override
	public void onProductSelected(product_lite_response_product product) {
		clearInputs();
		OrderInfo.getInstance().clearProduct();
		OrderInfo.getInstance().setProduct_code(product.product_code);
		productName = product.name;
		productCode = product.product_code;
		OrderInfo.getInstance().setProduct_name(productName);
		exchangeCode = product.exchange_code;
		OrderInfo.getInstance().setExchange_code(product.exchange_code);
		String product1 = "product_code: "+ product.product_code +", name"+ productName + ", QuoteStatus: "+ OrderInfo.getInstance().getProduct_code();
		productEdit.setText(product.product_code + "  " + productName);
		quantityEdit.setText("");
		totalCash = Double.parseDouble(OrderInfo.getInstance().getTotal_cash());
		if (totalCash < 0) {
			totalCash = 0;
		}
		Intent appInfo = hk.lanberel.ketradepro.config.util.AppUtils.createIntent("CNReloadStock", "currentMarket", market);
		hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(appInfo);

	}
	/**
	 * The order as confirmed, for the dialog: setDataList resets the ticket's own model on quote
	 * and portfolio updates, which must not change an order waiting for OK.
	 */
	private OrderInputOrderModel confirmedOrder() {
		OrderInputOrderModel order = new OrderInputOrderModel();
		order.copyFrom(orderModel);
		return order;
	}

	//check the validation of date;
	private boolean validateOrder(OrderInputOrderModel input)
	{
		// Rejects a GTD or GTW order that has no expiry date and shows the matching alert. If
		// anything inside the check throws, the order is treated as valid.
		try
		{
					if ("GTD".equals(input.order_validity) && (input.order_expiry_date == null || input.order_expiry_date.isEmpty()))
					{
						AppUtils.getInstance().showAlertResId(getActivity(), R.string.alert_empty_date_gtd);
						return false;
					}
					else if ("GTW".equals(input.order_validity) && (input.order_expiry_date == null || input.order_expiry_date.isEmpty()))
					{
						AppUtils.getInstance().showAlertResId(getActivity(), R.string.alert_empty_date_gtw);
						return false;
					}
		}
		catch (Throwable e)
		{
		}
		return true;
	}
	/**
	 * Quantity must be integer text, since Integer.parseInt throws on "12.5". "1300" with lot 100
	 * passes, "1250" fails because 50 remains, "0" passes, and a lot size of 0 always fails.
	 */
	public boolean isLotMultiple(String quantity){
		boolean isMultiply = false;
		int quantityValue = Integer.parseInt(quantity);
		int lotSizeValue = lotSize;
		if(lotSizeValue == 0)
		{
			return false;
		}
		if(quantityValue % lotSizeValue == 0) isMultiply = true;
		return  isMultiply;
	}
	/**
	 * Copies the broadcast's "tablePrice" into the price field only when AppRefresher supports the
	 * current order type and the broadcast's "market" equals this fragment's market. The locals
	 * price and market shadow the fields, so the field is reached through
	 * TradeInputFragment.this.market.
	 */
	private class PriceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent == null) {
				return;
			}
			if (intent.getAction().equals("CNReloadPrice"))
			{
				String price = (String) intent.getSerializableExtra("tablePrice");
				String market = (String) intent.getSerializableExtra("market");
				if (AppRefresher.getInstance().isOrderTypeSupported(orderType) && market.equals(TradeInputFragment.this.market)) {
					priceEdit.setText(price);
				}
			}
		}
	}
}
