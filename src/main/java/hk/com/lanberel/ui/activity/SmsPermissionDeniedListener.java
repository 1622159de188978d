/*
 * Handles No on the SMS permission refusal dialog by asking whether the user really wants to quit.
 * No goes to SmsPermissionSettingsListener for another attempt, and Yes goes to
 * SmsExitAppListener. Both receive this listener so they can read the activity and the refused
 * permission. The dialog is built on the calling thread and shown on the UI thread, and a tap
 * outside it does not close it.
 */
package hk.com.lanberel.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;

class SmsPermissionDeniedListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;
    final String permission;

    SmsPermissionDeniedListener(SplashActivity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity, ExtendedApplication.getInstance().getDialogTheme());
        builder.setMessage(R.string.alert_really_quit);
        builder.setNegativeButton(R.string.alert_no_title,
                new SmsPermissionSettingsListener(SmsPermissionDeniedListener.this));
        builder.setPositiveButton(R.string.alert_yes_title,
                new SmsExitAppListener(SmsPermissionDeniedListener.this));
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dlg = builder.create();
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
            }
        });
    }
}
