/*
 * Handles a tap on a key-value row's plus button by stepping the number in that row's edit field
 * up once and writing it back. The step depends on the mode. In securities mode it is the exchange
 * tick for the current value, read through the static exchangeCode that KeyValueAdapter records
 * while binding rows. In options mode a price row steps by the static contractSize, or by one unit
 * of its last typed decimal. Any other row adds 1 to a whole number.
 */
package hk.com.lanberel.ui.adapter;

import android.view.View;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.util.AppUtils;

class IncrementClickListener implements View.OnClickListener {
    /**
     * Holder of the row this listener was attached to. KeyValueAdapter sets a new listener on each
     * bind, so the holder matches the row's current entry.
     */
    final KeyValueAdapter.KeyValueHolder holder;

    IncrementClickListener(KeyValueAdapter.KeyValueHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String tempValueString = holder.valueEditText.getText().toString();
        // An empty field counts as 0, so the first tap gives one step up from zero.
        if (tempValueString.isEmpty()) {
            tempValueString = "0";
        }
        double tempValue = NumberFormatter.parseNumber(tempValueString);
        // The tick is looked up for the value before the step. The sum is then clamped at 0 and
        // snapped to a multiple of the tick to shed floating-point drift: 10.02 with tick 0.02
        // gives 10.04, and 10.04 / 0.02 rounds to 502, which times 0.02 is 10.04.
        if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
            double tick = AppRefresher.getInstance().getHigherTick(
                    KeyValueAdapter.exchangeCode,
                    tempValue
            );
            tempValue += tick;
            if (tempValue < 0) {
                tempValue = 0;
            }
            tempValue = holder.roundToStep(tempValue, tick);
            holder.valueEditText.setText(NumberFormatter.formatDecimal(tempValue));
        } else if (ExtendedApplication.optionsTradingEnabled) {
            // Only the row keyed 'price' steps by decimals; other options rows fall through to the
            // whole-number increment below.
            if (holder.entry.key.equals("price")) {
                if (KeyValueAdapter.contractSize != null) {
                    // The step's decimal count comes from the text after the point in
                    // contractSize. '0.05' gives 2, so 1.20 becomes 1.25 and is shown as '1.25';
                    // '100' gives 0 and a format without decimals. Counts above 5 match no case,
                    // so tempValueString keeps the typed text and the field is rewritten
                    // unchanged.
                    if (!KeyValueAdapter.contractSize.equals("") && AppUtils.isNumeric(KeyValueAdapter.contractSize)) {
                        // step by the contract size, keeping its number of decimals
                        Integer numDecimal = 0;
                        String[] contractSizeSplitResult = KeyValueAdapter.contractSize.split("\\.");
                        if (contractSizeSplitResult.length > 1) {
                            numDecimal = contractSizeSplitResult[1].length();
                        }
                        tempValue += Double.parseDouble(KeyValueAdapter.contractSize);
                        switch (numDecimal) {
                            case 0:
                                tempValueString = String.format("%.0f", tempValue);
                                break;
                            case 1:
                                tempValueString = String.format("%.1f", tempValue);
                                break;
                            case 2:
                                tempValueString = String.format("%.2f", tempValue);
                                break;
                            case 3:
                                tempValueString = String.format("%.3f", tempValue);
                                break;
                            case 4:
                                tempValueString = String.format("%.4f", tempValue);
                                break;
                            case 5:
                                tempValueString = String.format("%.5f", tempValue);
                                break;
                        }
                    } else {
                        Integer numDecimal = 0;
                        if (!tempValueString.isEmpty() && tempValueString.contains(".")) {
                            // The limit of -1 keeps a trailing empty piece, so '1.' splits into
                            // '1' and '' and counts 0 decimals, stepping by 1 to '2'. Without it,
                            // index 1 would not exist.
                            String[] priceSplitResult = tempValueString.split("\\.", -1);
                            numDecimal = priceSplitResult[1].length();
                        }
                        switch (numDecimal) {
                            case 0:
                                tempValue += 1;
                                tempValueString = String.format("%.0f", tempValue);
                                break;
                            case 1:
                                tempValue += 0.1;
                                tempValueString = String.format("%.1f", tempValue);
                                break;
                            case 2:
                                tempValue += 0.01;
                                tempValueString = String.format("%.2f", tempValue);
                                break;
                            case 3:
                                tempValue += 0.001;
                                tempValueString = String.format("%.3f", tempValue);
                                break;
                            case 4:
                                tempValue += 0.0001;
                                tempValueString = String.format("%.4f", tempValue);
                                break;
                            case 5:
                                tempValue += 0.00001;
                                tempValueString = String.format("%.5f", tempValue);
                                break;
                        }
                    }
                } else {
                    // A null contractSize uses the same typed-decimal stepping as the non-numeric
                    // case above.
                    Integer numDecimal = 0;
                    if (!tempValueString.isEmpty() && tempValueString.contains(".")) {
                        String[] priceSplitResult = tempValueString.split("\\.", -1);
                        numDecimal = priceSplitResult[1].length();
                    }
                    switch (numDecimal) {
                        case 0:
                            tempValue += 1;
                            tempValueString = String.format("%.0f", tempValue);
                            break;
                        case 1:
                            tempValue += 0.1;
                            tempValueString = String.format("%.1f", tempValue);
                            break;
                        case 2:
                            tempValue += 0.01;
                            tempValueString = String.format("%.2f", tempValue);
                            break;
                        case 3:
                            tempValue += 0.001;
                            tempValueString = String.format("%.3f", tempValue);
                            break;
                        case 4:
                            tempValue += 0.0001;
                            tempValueString = String.format("%.4f", tempValue);
                            break;
                        case 5:
                            tempValue += 0.00001;
                            tempValueString = String.format("%.5f", tempValue);
                            break;
                    }
                }
                // A negative result is shown as '0'; otherwise the field gets the formatted
                // stepped value.
                if (tempValue < 0) {
                    tempValueString = String.valueOf(0);
                }
                holder.valueEditText.setText(tempValueString);
            } else {
                // Non-price rows expect whole-number text. Commas are stripped first, so '1,000'
                // becomes 1001.
                Integer number = Integer.parseInt(tempValueString.replace(",", ""));
                number += 1;
                holder.valueEditText.setText("" + number);
            }
        } else {
            // Outside securities and options modes, every row takes this whole-number path with
            // the same comma stripping.
            Integer number = Integer.parseInt(tempValueString.replace(",", ""));
            number += 1;
            holder.valueEditText.setText("" + number);
        }
    }
}
