package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;

/**
 * Dialog that sets the second password during a login that asks for its digits before one was
 * set: two fields (regPwTF1, regPwTF2), confirm and clear.
 */
public class RegistrationFragment extends DialogFragment {

    /** The dialog on screen, if any. */
    static RegistrationFragment shown;

    /**
     * The form's views for its click listeners: the inflated layout and the dialog holding it.
     */
    public class RegistrationFormHolder {
        public final View rootView;
        public final Dialog fragment;

        RegistrationFormHolder(View rootView, Dialog dialog) {
            this.rootView = rootView;
            this.fragment = dialog;
        }

        public Resources getResources() {
            return RegistrationFragment.this.getResources();
        }

        public Activity getActivity() {
            return RegistrationFragment.this.getActivity();
        }
    }

    static void dismissShown() {
        if (shown != null && shown.isAdded()) {
            shown.dismissAllowingStateLoss();
        }
        shown = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        shown = this;
        setCancelable(false);
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_second_password_registration, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), ExtendedApplication.getInstance().getDialogTheme())
                .setTitle(R.string.uisetsecondpwview_title)
                .setView(rootView)
                .setNegativeButton(R.string.alert_cancel_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Giving up ends the pending login.
                        SessionManager.getInstance().clearSession();
                        d.dismiss();
                    }
                })
                .create();
        RegistrationFormHolder holder = new RegistrationFormHolder(rootView, dialog);
        rootView.findViewById(R.id.regPwConfirmButton).setOnClickListener(new SecondPasswordClickListener(holder));
        rootView.findViewById(R.id.regPwClearButton).setOnClickListener(new ClearPasswordClickListener(holder));
        return dialog;
    }
}
