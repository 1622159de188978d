/*
 * Keeps the order and its action code and rebuilds them from the arguments bundle when the dialog
 * is created. Subclasses fill the bundle with buildArguments. When they finish they call
 * notifyReload and notifyClosed, which do nothing if no listener was set.
 */
package hk.com.lanberel.ui.fragment.order;

import android.app.DialogFragment;
import android.os.Bundle;

import hk.com.lanberel.xml.model.OrderInputOrderModel;

/**
 * Base of the order confirmation dialogs: holds the order, the action code ("0" new, "1" modify,
 * "2" cancel, "14" release) and the listener told when the dialog is done.
 */
public abstract class BaseOrderActionDialog extends DialogFragment {

    public static final String ACTION_NEW = "0";
    public static final String ACTION_MODIFY = "1";
    public static final String ACTION_CANCEL = "2";
    public static final String ACTION_RELEASE = "14";

    /**
     * Bundle keys shared by buildArguments and onCreate.
     */
    protected static final String ARG_ORDER = "order";
    protected static final String ARG_ACTION = "action";

    /**
     * Told after a request was sent (onReload) and when the dialog closes (onCloseRequested).
     */
    public interface OrderActionListener {
        void onCloseRequested();

        void onReload();
    }

    protected OrderInputOrderModel order;
    protected String action = ACTION_NEW;
    /**
     * Not kept in the arguments, so after the dialog is re-created it stays null until setCallback
     * is called again.
     */
    protected OrderActionListener callback;

    protected static Bundle buildArguments(OrderInputOrderModel order, String action) {
        Bundle args = new Bundle();
        // putSerializable takes a Serializable, so the order model has to implement it.
        args.putSerializable(ARG_ORDER, order);
        args.putString(ARG_ACTION, action);
        return args;
    }

    public void setCallback(OrderActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // An order set directly on the instance, as newInstance does, takes precedence over
            // the bundle copy. After re-creation the field is null and the copy in the bundle is
            // read.
            if (this.order == null) {
                this.order = (OrderInputOrderModel) getArguments().getSerializable(ARG_ORDER);
            }
            // The action is always re-read from the bundle and falls back to "0" (new) when
            // missing.
            this.action = getArguments().getString(ARG_ACTION, ACTION_NEW);
        }
    }

    public OrderInputOrderModel getOrder() {
        return order;
    }

    public String getAction() {
        return action;
    }

    protected void notifyReload() {
        if (callback != null) {
            callback.onReload();
        }
    }

    protected void notifyClosed() {
        if (callback != null) {
            callback.onCloseRequested();
        }
    }
}
