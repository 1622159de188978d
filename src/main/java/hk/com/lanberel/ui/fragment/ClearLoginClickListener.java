package hk.com.lanberel.ui.fragment;

import android.view.View;
import android.widget.EditText;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;

/**
 * this class handle onclick event that clears the login input
 */
class ClearLoginClickListener implements View.OnClickListener {

    final LoginFragment.AuthDialogFragment dialog;

    /**
     * constructor
     *
     * @param dialog container dialog
     */
    ClearLoginClickListener(LoginFragment.AuthDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * clears the login fields, clears the session and dismisses the dialog
     *
     * @param v the view that user click on
     */
    @Override
    public void onClick(View v) {
        // Needs the static loginFragment to be set and its view created. Otherwise getView() gives
        // nothing to clear.
        String log1 = "left_button 1 " + LoginFragment.AuthDialogFragment.loginFragment;
        String log2 = "left_button 2 " + LoginFragment.AuthDialogFragment.loginFragment.getView();

        ((EditText) LoginFragment.AuthDialogFragment.loginFragment.getView().findViewById(R.id.usernameEditText)).setText("");
        ((EditText) LoginFragment.AuthDialogFragment.loginFragment.getView().findViewById(R.id.passwordEditText)).setText("");
        LoginFragment.AuthDialogFragment.loginFragment.resetLoginView();

        // The fields are cleared before the session, so the login screen is blank once the session
        // ends.
        SessionManager.getInstance().clearSession();

        this.dialog.dismiss();
        // The dialog's timer is cancelled as well, so it cannot act after the dialog is dismissed.
        this.dialog.timer.cancel();
    }

}
