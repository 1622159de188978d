/*
 * Sets up an order entry screen on top of OrderEntryFragment. New and default order models get
 * t1_session "N", and the validity list starts from the GTC-including defaults with GTD and GTW
 * hidden. A user setting decides whether the condition-order panel or the stop-loss trigger
 * controls are shown. onCreateView wires plus and minus buttons that read quantity or price from
 * orderInputModel, step the value, write both quantity and price back into the model, then call
 * refreshOrderView. Price steps use ps_code when it is numeric, or else one unit of the decimals
 * shown in the price field, and the precision is kept in the shared decimalPlaces field.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.OrderTypeRegistry.OrderValidity;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.xml.model.ListFilter;
import hk.com.lanberel.xml.model.OrderInputOrderModel;

public class OrderInputFragment3 extends OrderEntryFragment {

	Button qtyPlusButton = null;
	Button qtyMinusButton = null;

	Button pricePlusButton = null;
	Button priceMinusButton = null;
	/**
	 * Holds the last computed price text and is shared by both price handlers; the delayed task in
	 * onCreateView seeds it from the price field, and a switch with no matching case leaves it
	 * unchanged.
	 */
	String formattedPrice = "";
	/**
	 * Shared across clicks and both price buttons, it is reassigned only when ps_code is numeric
	 * or the price field contains a decimal point; otherwise a step reuses the precision from an
	 * earlier click, starting from 0.
	 */
	Integer decimalPlaces = 0;

	@Override
	public OrderInputOrderModel createOrderModel(String defaultDate) {
		OrderInputOrderModel orderInputModel = super.createOrderModel(defaultDate);

		// Both model factories change only t1_session on the parent's model, so new and default
		// orders carry the same value.
		orderInputModel.t1_session = "N";

		return orderInputModel;
	}

	@Override
	public OrderInputOrderModel getDefault() {

		OrderInputOrderModel defaultModel = super.getDefault();

		defaultModel.t1_session = "N";

		// Return
		return defaultModel;
	}

	@Override
	public OrderValidity[] getDefaultOrderValidity() {
		// Offers the default validity choices including GTC; the filter below then removes GTD and
		// GTW from them.
		return OrderValidity.getDefaultWithGTC();
	}

	@Override
	public ListFilter.ListFilterInterface getOrderValidityFilter() {
		// Do not show GTW and GTD
		return new ListFilter.ListFilterInterface() {

			@Override
			public boolean shouldFilter(Object object) {
				// The cast assumes every list item is an OrderValidity, and any other object
				// throws ClassCastException; returning true for a GTD or GTW code drops that
				// option.
				OrderValidity option = (OrderValidity) object;

				if ("GTD".equals(option.code) || "GTW".equals(option.code)) {
					return true;
				}

				return false;
			}

		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		qtyPlusButton = (Button) view.findViewById(R.id.qtyPlusButton);
		qtyMinusButton = (Button) view.findViewById(R.id.qtyMinusButton);

		pricePlusButton = (Button) view.findViewById(R.id.pricePlusButton);
		priceMinusButton = (Button) view.findViewById(R.id.priceMinusButton);

		/*
		 Conditional order panel depends on the user setting
		 */
		try {
		    // When the user setting enables condition orders, the condition panel replaces the
		    // stop-loss trigger checkbox, label and field, and otherwise the reverse; any failure
		    // here, such as a missing view, is only logged, leaving the layout's own visibilities.
		    if (SessionManager.getInstance().getUserSetting().FUTURES_CONDITION_ORDER_SUPPORT()) {
                view.findViewById(R.id.conditionPanelButtonPanel).setVisibility(View.VISIBLE);
                view.findViewById(R.id.slTriggerPriceEnableCheckBox).setVisibility(View.GONE);
                view.findViewById(R.id.slTriggerPriceTextView).setVisibility(View.GONE);
                view.findViewById(R.id.slTriggerPriceEditText).setVisibility(View.GONE);

            } else {
                view.findViewById(R.id.conditionPanelButtonPanel).setVisibility(View.GONE);
                view.findViewById(R.id.slTriggerPriceEnableCheckBox).setVisibility(View.VISIBLE);
                view.findViewById(R.id.slTriggerPriceTextView).setVisibility(View.VISIBLE);
                view.findViewById(R.id.slTriggerPriceEditText).setVisibility(View.VISIBLE);
            }

        } catch (Throwable th) {
            th.printStackTrace();
        }

		// About one second after the view is built, the price field's text is copied into
		// formattedPrice, so a later step whose precision matches no switch case stores this text
		// rather than an empty string.
		hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				formattedPrice = priceEdit.getText().toString();

			}
		}, 1000L);

		// Layouts without these buttons leave the fields null, and no listener is attached.
		if (qtyPlusButton != null) {
			qtyPlusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				// Reads the model, not the quantity field; an empty quantity counts as 0 and
				// commas are stripped, so "1,000" becomes 1001.0 and is stored as the Double
				// string "1001.0".
				String qty = orderInputModel.qty;
				if (qty.isEmpty()) {
					qty = "0";
				}

				Double qtyInt = Double.parseDouble(qty.replace(",", ""))+1;
				orderInputModel.qty = qtyInt.toString();
				// The price field's current text is copied into the model as well, so the typed
				// price goes with the new quantity into refreshOrderView.
				orderInputModel.price  = priceEdit.getText().toString();
					refreshOrderView();
				}
			});
		}

		if (qtyMinusButton != null) {
			qtyMinusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String qty = orderInputModel.qty;
					if (qty.isEmpty()) {
						qty = "0";
					}

					// The decrement can go below zero, e.g. "0.5" gives -0.5, which is then stored
					// as "0"; the earlier assignment is overwritten either way.
					Double qtyInt = Double.parseDouble(qty.replace(",", ""))-1;
					orderInputModel.qty = qtyInt.toString();
					orderInputModel.price  = priceEdit.getText().toString();

					if (qtyInt < 0) {
						orderInputModel.qty = "0";
					}else {
						orderInputModel.qty = qtyInt.toString();
					}
					refreshOrderView();
				}
			});
		}


		if (pricePlusButton != null) {
			pricePlusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Steps the price held in the model, with an empty price treated as 0; with
					// decimal prices on, the step size comes from ps_code or from the field's
					// decimals, and otherwise it is a whole-number step.
					String price = orderInputModel.price;

					if (price.isEmpty()) {
						price = "0";
					}
						if (ExtendedApplication.decimalPriceEnabled) {
							double priceInt = NumberFormatter.toDouble(price);
							String format;

							new StringBuilder("ps_code:").append(orderInputModel.ps_code).toString();

							if (orderInputModel.ps_code != null) {
							// A numeric ps_code is itself the step, and its digits after the point
							// set the precision, e.g. ps_code "0.05" on price 10.20 gives
							// decimalPlaces 2 and "10.25".
							if(!orderInputModel.ps_code.equals("") && AppUtils.isNumeric(orderInputModel.ps_code)) {
								// Step by the spread given in ps_code
								String[] mnfPrecisionSplit = orderInputModel.ps_code.split("\\.");
								decimalPlaces = mnfPrecisionSplit.length > 1 ? mnfPrecisionSplit[1].length() : 0;

								priceInt += Double.parseDouble(orderInputModel.ps_code);

								// Only 0 to 5 decimals are handled; with more, no case matches and
								// formattedPrice keeps its earlier value.
								switch (decimalPlaces) {
									case 0:
										format = "%.0f";
										formattedPrice = String.format(format, (priceInt));
										break;
									case 1:
										format = "%.1f";
										formattedPrice = String.format(format, (priceInt));
										break;
									case 2:
										format = "%.2f";
										formattedPrice = String.format(format, (priceInt));
										break;
									case 3:
										format = "%.3f";
										formattedPrice = String.format(format, (priceInt));
										break;
									case 4:
										format = "%.4f";
										formattedPrice = String.format(format, (priceInt));
										break;
									case 5:
										format = "%.5f";
										formattedPrice = String.format(format, (priceInt));
										break;
								}
							}else {
								// Step by one unit of the decimal places shown in the price field
								formattedPrice = priceEdit.getText().toString();

								// An empty or non-numeric ps_code falls back to the price field,
								// whose digits after the point set a one-unit step, e.g. "12.345"
								// steps by 0.001 to "12.346"; splitting with limit -1 keeps a
								// trailing empty part, so "12." gives 0 decimals and a step of 1.
								if (!formattedPrice.isEmpty()){
									if(formattedPrice.contains(".")) {
										String[] mnfPrecisionSplit = formattedPrice.split("\\.", -1);
										decimalPlaces = mnfPrecisionSplit[1].length();
									}
								}

								switch (decimalPlaces) {
									case 0:
										format = "%.0f";
										priceInt += 1.0;
										formattedPrice = String.format(format, (priceInt));
										break;
									case 1:
										format = "%.1f";
										priceInt += 0.1;
										formattedPrice = String.format(format, (priceInt));
										break;
									case 2:
										format = "%.2f";
										priceInt += 0.01;
										formattedPrice = String.format(format, (priceInt));
										break;
									case 3:
										format = "%.3f";
										priceInt += 0.001;
										formattedPrice = String.format(format, (priceInt));
										break;
									case 4:
										format = "%.4f";
										priceInt += 0.0001;
										formattedPrice = String.format(format, (priceInt));
										break;
									case 5:
										format = "%.5f";
										priceInt += 0.00001;
										formattedPrice = String.format(format, (priceInt));
										break;
								}

							}

							}else{

								// A null ps_code takes the same field-based step as an empty or
								// non-numeric one.
								formattedPrice = priceEdit.getText().toString();

								if (!formattedPrice.isEmpty()){
									if(formattedPrice.contains(".")) {
										String[] mnfPrecisionSplit = formattedPrice.split("\\.", -1);
										decimalPlaces = mnfPrecisionSplit[1].length();
									}
								}

								switch (decimalPlaces) {
									case 0:
										format = "%.0f";
										priceInt += 1.0;
										formattedPrice = String.format(format, (priceInt));
										break;
									case 1:
										format = "%.1f";
										priceInt += 0.1;
										formattedPrice = String.format(format, (priceInt));
										break;
									case 2:
										format = "%.2f";
										priceInt += 0.01;
										formattedPrice = String.format(format, (priceInt));
										break;
									case 3:
										format = "%.3f";
										priceInt += 0.001;
										formattedPrice = String.format(format, (priceInt));
										break;
									case 4:
										format = "%.4f";
										priceInt += 0.0001;
										formattedPrice = String.format(format, (priceInt));
										break;
									case 5:
										format = "%.5f";
										priceInt += 0.00001;
										formattedPrice = String.format(format, (priceInt));
										break;
								}

							}

							// A negative result is replaced by the plain string "0", without the
							// chosen number of decimals.
							if (priceInt < 0) {
								formattedPrice = String.valueOf(0);
							}

							orderInputModel.price = formattedPrice;
						} else {
							// Integer mode expects a whole-number price; commas are stripped, so
							// "1,234" becomes "1235", while text with a decimal point makes
							// parseInt throw NumberFormatException.
							Integer priceInt = Integer.parseInt(price.replace(",", ""));

						priceInt++;

						orderInputModel.price = priceInt.toString();

					}

					// The quantity field's text is copied into the model before refreshing, in the
					// same way the quantity buttons carry the price.
					orderInputModel.qty  = qtyEdit.getText().toString();
					refreshOrderView();
				}
			});
		}

		if (priceMinusButton != null) {
			priceMinusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Mirrors the plus handler with subtraction: ps_code "0.05" on 10.20 gives
					// "10.15", and the field-based step on "12.345" gives "12.344".
					String price = orderInputModel.price;

					if (price.isEmpty()) {
						price = "0";
					}

					if (ExtendedApplication.decimalPriceEnabled) {

					double priceInt = NumberFormatter.toDouble(price);

					String format;

					if (orderInputModel.ps_code != null) {
					if(!orderInputModel.ps_code.equals("") && AppUtils.isNumeric(orderInputModel.ps_code)) {
						// Step by the spread given in ps_code
						String[] mnfPrecisionSplit = orderInputModel.ps_code.split("\\.");
						decimalPlaces = mnfPrecisionSplit.length > 1 ? mnfPrecisionSplit[1].length() : 0;

						priceInt -= Double.parseDouble(orderInputModel.ps_code);

						switch (decimalPlaces) {
							case 0:
								format = "%.0f";
								formattedPrice = String.format(format, (priceInt));
								break;
							case 1:
								format = "%.1f";
								formattedPrice = String.format(format, (priceInt));
								break;
							case 2:
								format = "%.2f";
								formattedPrice = String.format(format, (priceInt));
								break;
							case 3:
								format = "%.3f";
								formattedPrice = String.format(format, (priceInt));
								break;
							case 4:
								format = "%.4f";
								formattedPrice = String.format(format, (priceInt));
								break;
							case 5:
								format = "%.5f";
								formattedPrice = String.format(format, (priceInt));
								break;
						}
					}else {
						// Step by one unit of the decimal places shown in the price field
						formattedPrice = priceEdit.getText().toString();

						if (!formattedPrice.isEmpty()){
							if (formattedPrice.contains(".")) {
								String[] mnfPrecisionSplit = formattedPrice.split("\\.", -1);
								decimalPlaces = mnfPrecisionSplit[1].length();
							}
						}

						// The same precision limit applies here: with more than 5 decimals no case
						// matches and the field text is stored unchanged.
						switch (decimalPlaces) {
							case 0:
								format = "%.0f";
								priceInt -= 1.0;
								formattedPrice = String.format(format, (priceInt));
								break;
							case 1:
								format = "%.1f";
								priceInt -= 0.1;
								formattedPrice = String.format(format, (priceInt));
								break;
							case 2:
								format = "%.2f";
								priceInt -= 0.01;
								formattedPrice = String.format(format, (priceInt));
								break;
							case 3:
								format = "%.3f";
								priceInt -= 0.001;
								formattedPrice = String.format(format, (priceInt));
								break;
							case 4:
								format = "%.4f";
								priceInt -= 0.0001;
								formattedPrice = String.format(format, (priceInt));
								break;
							case 5:
								format = "%.5f";
								priceInt -= 0.00001;
								formattedPrice = String.format(format, (priceInt));
								break;
						}

					}

					}else{

						formattedPrice = priceEdit.getText().toString();

						if (!formattedPrice.isEmpty()){
							if (formattedPrice.contains(".")) {
								String[] mnfPrecisionSplit = formattedPrice.split("\\.", -1);
								decimalPlaces = mnfPrecisionSplit[1].length();
							}
						}

						switch (decimalPlaces) {
							case 0:
								format = "%.0f";
								priceInt -= 1.0;
								formattedPrice = String.format(format, (priceInt));
								break;
							case 1:
								format = "%.1f";
								priceInt -= 0.1;
								formattedPrice = String.format(format, (priceInt));
								break;
							case 2:
								format = "%.2f";
								priceInt -= 0.01;
								formattedPrice = String.format(format, (priceInt));
								break;
							case 3:
								format = "%.3f";
								priceInt -= 0.001;
								formattedPrice = String.format(format, (priceInt));
								break;
							case 4:
								format = "%.4f";
								priceInt -= 0.0001;
								formattedPrice = String.format(format, (priceInt));
								break;
							case 5:
								format = "%.5f";
								priceInt -= 0.00001;
								formattedPrice = String.format(format, (priceInt));
								break;
						}

					}

					// As with the plus button, a result below zero becomes "0"; e.g. field "0.0"
					// minus 0.1 gives "0".
					if (priceInt < 0) {
						formattedPrice = String.valueOf(0);
					}

					orderInputModel.price = formattedPrice;
				} else {
					Integer priceInt = Integer.parseInt(price.replace(",", ""));

					// Integer mode clamps at zero, so "0" stays "0" rather than becoming "-1".
					priceInt = Math.max(priceInt - 1, 0);

					orderInputModel.price = priceInt.toString();
				}
					orderInputModel.qty  = qtyEdit.getText().toString();

					refreshOrderView();
				}
			});
		}

		return view;
	}

	@Override
	public int getOrderInputMainResourceID() {
		return R.layout.view_orderinput_main_3;
	}

	@Override
	public int getOrderInputConditionOrder() {
		return R.layout.view_orderinput_condition_2;
	}
}
