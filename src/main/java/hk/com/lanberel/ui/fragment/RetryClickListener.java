package hk.com.lanberel.ui.fragment;

import android.view.View;

import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.SessionManager;

/**
 * Click handler that retries the verification request and closes the dialog
 */
class RetryClickListener implements View.OnClickListener {

    final LoginFragment.AuthDialogFragment dialog;

    /**
     * constructor
     *
     * @param dialog the container dialog
     */
    RetryClickListener(LoginFragment.AuthDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * click handler, sends the request for the client account again and closes the dialog
     *
     * @param v the view that user click on
     */
    @Override
    public void onClick(View v) {
        // Same request as the reload handler. The first argument is always empty, and the account
        // code comes from the current session.
        ApiClient.getInstance().requestVerification("", SessionManager.getInstance().getClientAccCode());
        this.dialog.closeDialog();
    }
}
