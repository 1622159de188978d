/*
 * Handles a pick in the order type dialog: it stores the chosen code on the trade input fragment
 * and shows its name on the order type button. It then enables the price field and its minus and
 * plus controls only for types that AppRefresher reports as having an editable price.
 */
package hk.com.lanberel.ui.fragment;

import android.content.DialogInterface;

import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.util.AppUtils;

/**
 * Order Type Select Listener
 */
class OrderTypeSelectListener implements DialogInterface.OnClickListener {
    final TradeInputFragment fragment;

    OrderTypeSelectListener(TradeInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped item's position; it indexes orderTypeCodes, so the codes must be in
        // the same order as the dialog items.
        this.fragment.orderType = this.fragment.orderTypeCodes[which];
        String log = "selectOrderType: " + this.fragment.orderTypeCodes[which] + "selectOrderType: " + this.fragment.orderTypeNames[which];
        this.fragment.orderTypeButton.setText(AppRefresher.getInstance().getOrderTypeName(this.fragment.orderType));
        // Price-editable types enable all three price controls and return early; every other type
        // falls through and disables them.
        if (AppRefresher.getInstance().isPriceEditable(this.fragment.orderType)) {
            AppUtils.getInstance().setViewEnabled(this.fragment.priceMinusLayout, true);
            AppUtils.getInstance().setViewEnabled(this.fragment.priceEdit, true);
            AppUtils.getInstance().setViewEnabled(this.fragment.pricePlusLayout, true);
            return;
        }
        AppUtils.getInstance().setViewEnabled(this.fragment.priceMinusLayout, false);
        AppUtils.getInstance().setViewEnabled(this.fragment.priceEdit, false);
        AppUtils.getInstance().setViewEnabled(this.fragment.pricePlusLayout, false);
    }
}
