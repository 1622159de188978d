package hk.com.lanberel.ui.adapter;

import android.view.View;

import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.util.AppUtils;

/**
 * Click handler for a row's minus button, the twin of IncrementClickListener: it lowers the value
 * by one step (the tick below the value in securities mode; in options mode the contract size or
 * one unit of the last typed decimal for the price; otherwise 1), never below 0.
 */
class DecrementClickListener implements View.OnClickListener {
    final KeyValueAdapter.KeyValueHolder holder;

    DecrementClickListener(KeyValueAdapter.KeyValueHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String tempValueString = holder.valueEditText.getText().toString();
        if (tempValueString.isEmpty()) {
            tempValueString = "0";
        }
        double tempValue = NumberFormatter.parseNumber(tempValueString);
        if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
            // The tick is the one just below the value, so 10.00 steps down to 9.99 where the
            // spread changes at 10.
            double tick = AppRefresher.getInstance().getLowerTick(KeyValueAdapter.exchangeCode, tempValue);
            tempValue -= tick;
            if (tempValue < 0) {
                tempValue = 0;
            }
            tempValue = holder.roundToStep(tempValue, tick);
            holder.valueEditText.setText(NumberFormatter.formatDecimal(tempValue));
        } else if (ExtendedApplication.optionsTradingEnabled && holder.entry.key.equals("price")) {
            String contractSize = KeyValueAdapter.contractSize;
            int numDecimal;
            double step;
            if (contractSize != null && !contractSize.equals("") && AppUtils.isNumeric(contractSize)) {
                numDecimal = decimalsOf(contractSize);
                step = Double.parseDouble(contractSize);
            } else {
                numDecimal = decimalsOf(tempValueString);
                step = Math.pow(10, -numDecimal);
            }
            // More than 5 decimals leaves the field as it is, as the plus button does.
            if (numDecimal <= 5) {
                tempValue -= step;
                tempValueString = tempValue < 0 ? String.valueOf(0) : String.format("%." + numDecimal + "f", tempValue);
            }
            holder.valueEditText.setText(tempValueString);
        } else {
            int number = Integer.parseInt(tempValueString.replace(",", ""));
            number = Math.max(0, number - 1);
            holder.valueEditText.setText("" + number);
        }
    }

    private static int decimalsOf(String text) {
        String[] parts = text.split("\\.");
        return parts.length > 1 ? parts[1].length() : 0;
    }
}
