package hk.com.lanberel.ui.fragment;

import android.view.View;

import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.SessionManager;

/**
 * Click handler that sends the verification request again and closes the dialog
 */
class ReloadClickListener implements View.OnClickListener {
    final LoginFragment.AuthDialogFragment dialog;

    /**
     * constructor
     *
     * @param dialog the container dialog
     */
    ReloadClickListener(LoginFragment.AuthDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * click handler, sends the request for the client account and closes the dialog
     *
     * @param v the view that user click on
     */
    @Override
    public void onClick(View v) {
        // Same request as the retry handler. The first argument is always empty, and the account
        // code comes from the current session.
        ApiClient.getInstance().requestVerification("", SessionManager.getInstance().getClientAccCode());
        this.dialog.closeDialog();
    }
}
