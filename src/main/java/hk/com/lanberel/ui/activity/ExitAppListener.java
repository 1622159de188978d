/*
 * Handles Yes on the quit confirmation after storage permission is refused: it finishes the splash
 * activity, then runs the SMS permission check when the application requires SMS permissions.
 */
package hk.com.lanberel.ui.activity;

import android.content.DialogInterface;

import hk.com.lanberel.ExtendedApplication;

class ExitAppListener implements DialogInterface.OnClickListener {
    final StoragePermissionDeniedListener parent;

    ExitAppListener(StoragePermissionDeniedListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.finish();
        if (ExtendedApplication.requireSmsPermissions) {
            parent.activity.checkSmsPermissions();
        }
    }
}
