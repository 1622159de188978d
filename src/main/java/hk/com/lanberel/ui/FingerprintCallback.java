/*
 * Acts on the results of fingerprint identification for an activity. On success it stops
 * identification, closes the fingerprint dialog, and then takes a further step chosen by mode: a
 * broadcast for modes 0, 2 and 3, or a verified call to ApiClient for mode 1. The failure
 * callbacks each show a centred short toast, and a mismatch also tells the activity.
 */
package hk.com.lanberel.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import common.util.debug.log.DebugLog;
import fingerprint.FingerprintListeners;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;

class FingerprintCallback implements FingerprintListeners.IdentifyListener {
    final ExtendedActivity activity;
    /**
     * Chooses the step after success; 0 to 3 are the only values acted on.
     */
    final int mode;
    final Context context;

    FingerprintCallback(ExtendedActivity activity, int mode,Context context){
        this.activity = activity;
        this.mode = mode;
        this.context = context;
    }

    /**
     * Stops and dismisses before dispatching, so the dialog is closed whichever mode follows.
     */
    @Override
    public void a(String encryptedMessage)
    {
        DebugLog.log("onSucceed - ", encryptedMessage);

        activity.stopFingerprintIdentify();
        activity.dismissFingerprintDialog();
        // Any mode other than 0 to 3 gets only the stop and dismiss above.
        if (mode == 0)
        {
            Intent intent = DebugLog.buildIntent("receive_fingerprint", "receive_fingerprint", "receive_fingerprint");
            context.sendBroadcast(intent);

        }
        else if(mode == 1) {
            ApiClient.getInstance().onFingerprintVerified();
        }
        else if(mode == 2) {
            Intent intent = DebugLog.buildIntent("receive_fingerprint_re_register", "receive_fingerprint_re_register", "receive_fingerprint_re_register");
            context.sendBroadcast(intent);
        }
        else if(mode == 3) {
            Intent intent = DebugLog.buildIntent("receive_fingerprint_get_passcode", "receive_fingerprint_get_passcode", "receive_fingerprint_get_passcode");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Shows the not-matched message, then lets the activity react through onFingerprintNotMatch.
     */
    @Override
    public void a(int errcode)
    {
        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.error_fingerprint_not_match), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        activity.onFingerprintNotMatch();
    }

    /**
     * Shows the general fingerprint error toast, whatever the flag's value.
     */
    @Override
    public void a(boolean isStartAuth)
    {

        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.error_fingerprint_error), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shows the fingerprint failure toast; no activity method is called.
     */
    @Override
    public void a()
    {

        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.error_fingerprint_fail), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
