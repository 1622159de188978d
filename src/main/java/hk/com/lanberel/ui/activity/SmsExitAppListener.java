package hk.com.lanberel.ui.activity;

import android.content.DialogInterface;

/**
 * "Yes" on the really-quit prompt after the SMS permission was refused: the splash closes. SMS is
 * the last permission asked, so nothing else is requested.
 */
class SmsExitAppListener implements DialogInterface.OnClickListener {
    final SmsPermissionDeniedListener parent;

    SmsExitAppListener(SmsPermissionDeniedListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.finish();
    }
}
