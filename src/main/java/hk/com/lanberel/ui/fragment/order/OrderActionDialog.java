/*
 * Builds a read-only summary of the order in code, with no layout file; price and quantity become
 * editable only for a modify. The OK button is hooked up after show, so confirm can refuse bad
 * input and leave the dialog open. A valid confirm sends the order, stops the timeout, dismisses
 * the dialog and then tells the listener to reload and to close. onStart arms the timeout and
 * onStop clears it, so the countdown starts over each time the dialog becomes visible again.
 */
package hk.com.lanberel.ui.fragment.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderTypeRegistry;
import hk.com.lanberel.OrderTypeRegistry.OrderValidity;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.OrderInputOrderModel;

/**
 * Confirmation dialog for placing ("0"), modifying ("1"), cancelling ("2") or releasing ("14") an
 * order. Confirm sends the order through ApiClient; the reply goes to the session callback of the
 * screen that opened the dialog. A confirmation timeout from the settings closes it unsent.
 */
public class OrderActionDialog extends BaseOrderActionDialog {

    private EditText priceEdit;
    private EditText qtyEdit;
    /**
     * Bound to the main looper so the timeout runs on the UI thread, where the dialog can be
     * dismissed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The fragment may already be detached when the timer fires. The state-loss variant
            // avoids failing if state was already saved.
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        }
    };

    /**
     * The dialog keeps the given model itself, so edits made by the caller afterwards are sent.
     */
    public static OrderActionDialog newInstance(OrderInputOrderModel order, String action) {
        OrderActionDialog dialog = new OrderActionDialog();
        // Set directly as well as in the arguments; the base onCreate then keeps this same
        // reference rather than the bundle copy.
        dialog.order = order;
        dialog.action = action;
        dialog.setArguments(buildArguments(order, action));
        return dialog;
    }

    /**
     * Any code other than "1", "2" or "14" gets the new-order title.
     */
    private int titleResId() {
        if (ACTION_MODIFY.equals(action)) {
            return R.string.orderaction_title_modify;
        } else if (ACTION_CANCEL.equals(action)) {
            return R.string.orderaction_title_cancel;
        } else if (ACTION_RELEASE.equals(action)) {
            return R.string.orderaction_title_release;
        }
        return R.string.orderaction_title_new;
    }

    private TextView addRow(LinearLayout form, int captionResId, String value) {
        Activity activity = getActivity();
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView caption = new TextView(activity);
        caption.setText(captionResId);
        // Zero width with weight 1 on both views gives the caption and the value equal halves of
        // the row.
        row.addView(caption, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView text = new TextView(activity);
        // A null value shows as empty text.
        text.setText(value == null ? "" : value);
        row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        form.addView(row);
        return text;
    }

    private EditText addEditRow(LinearLayout form, int captionResId, String value, boolean decimal) {
        Activity activity = getActivity();
        TextView caption = new TextView(activity);
        caption.setText(captionResId);
        form.addView(caption);
        EditText edit = new EditText(activity);
        // The price field accepts decimals; the quantity field accepts whole numbers only.
        edit.setInputType(decimal ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
        edit.setText(value == null ? "" : value);
        form.addView(edit);
        return edit;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels, e.g. density 2 gives 32 px; the bottom is left unpadded.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, 0);

        if (order != null) {
            // The order number row is left out for a new order.
            if (!ACTION_NEW.equals(action)) {
                addRow(form, R.string.orderaction_caption_order_no, order.order_no);
            }
            addRow(form, R.string.orderaction_caption_product, order.exchange_code + " " + order.product_code
                    + (order.product_name != null ? " " + order.product_name : ""));
            addRow(form, R.string.orderaction_caption_side,
                    getString("S".equals(order.bs_flag) ? R.string.orderhistory_sell_text : R.string.orderhistory_buy_text));
            // If the registry lookup throws, the raw order type code is shown instead.
            try {
                addRow(form, R.string.orderaction_caption_type, OrderTypeRegistry.getInstance().getOrderTypeName(order.order_type));
            } catch (Throwable t) {
                addRow(form, R.string.orderaction_caption_type, order.order_type);
            }
            if (ACTION_MODIFY.equals(action)) {
                priceEdit = addEditRow(form, R.string.orderaction_caption_price, order.price, true);
                qtyEdit = addEditRow(form, R.string.orderinput_qty, order.qty, false);
            } else {
                addRow(form, R.string.orderaction_caption_price, order.price);
                addRow(form, R.string.orderinput_qty, order.qty);
            }
            if (order.order_validity != null && order.order_validity.length() > 0) {
                String validity = order.order_validity;
                // Falls back to the raw validity code when the label lookup throws. An expiry
                // date, if present, is appended after a space.
                try {
                    validity = OrderValidity.getLabel(order.order_validity);
                } catch (Throwable t) {
                }
                if (order.order_expiry_date != null && order.order_expiry_date.length() > 0) {
                    validity = validity + " " + order.order_expiry_date;
                }
                addRow(form, R.string.orderaction_caption_validity, validity);
            }
            if (order.trigger_price != null && order.trigger_price.length() > 0) {
                addRow(form, R.string.orderaction_caption_trigger_price, order.trigger_price);
            }
        }

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(form);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ExtendedApplication.getInstance().getDialogTheme());
        builder.setTitle(titleResId());
        builder.setView(scroll);
        // No listener here, because a dialog button with a listener always dismisses; the real
        // handler is attached in onShow.
        builder.setPositiveButton(R.string.alert_ok_title, null);
        builder.setNegativeButton(R.string.alert_cancel_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        // The OK button is wired after show, so a refused input keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The dialog's buttons exist only once it is shown, which is why the handler is
                // attached here.
                Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirm();
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The setting is in seconds and is posted in milliseconds, e.g. 30 gives 30000 ms; 0 or
        // less means no timeout.
        long timeout = AppSettings.getInstance().getComfirmationTimeout();
        if (timeout > 0) {
            // Removing first leaves a single pending timeout when onStart runs again.
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, timeout * 1000L);
        }
    }

    @Override
    public void onStop() {
        // A hidden dialog does not time out; the next onStart arms the timer again.
        handler.removeCallbacks(timeoutTask);
        super.onStop();
    }

    /**
     * A modify needs a non-zero quantity and a price; the edited values go into the order before
     * it is sent.
     */
    void confirm() {
        // With no order nothing is sent; the dialog just closes without telling the listener.
        if (order == null) {
            dismiss();
            return;
        }
        if (ACTION_MODIFY.equals(action)) {
            // Commas are stripped, so "1,000" is checked and sent as "1000".
            String price = priceEdit.getText().toString().trim().replace(",", "");
            String qty = qtyEdit.getText().toString().trim().replace(",", "");
            boolean valid;
            try {
                // Examples: qty "0", "abc" or an empty price fails; price "0" passes. Unparseable
                // text lands in the catch as invalid.
                valid = qty.length() > 0 && Long.parseLong(qty) > 0
                        && price.length() > 0 && Double.parseDouble(price) >= 0;
            } catch (NumberFormatException e) {
                valid = false;
            }
            if (!valid) {
                // Returning without dismissing keeps the dialog open so the values can be
                // corrected.
                AppUtils.getInstance().showAlertResId(getActivity(), R.string.alert_invalid_price_or_qty);
                return;
            }
            // The cleaned strings are written into the order model before it is sent.
            order.price = price;
            order.qty = qty;
        }
        // For new, cancel and release, the order is sent unchanged.
        ApiClient.getInstance().requestOrderAction(order, action);
        handler.removeCallbacks(timeoutTask);
        dismiss();
        // The listener is told to reload before it is told to close.
        notifyReload();
        notifyClosed();
    }
}
