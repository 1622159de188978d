/*
 * Handles No on the storage quit confirmation, which gives the user another route to storage
 * access. If Android will no longer show the prompt for the refused permission, it shows a toast,
 * opens this app's system settings page and finishes the splash. Otherwise it asks again for read
 * and write storage under request code 10, so SplashActivity.onRequestPermissionsResult handles
 * the answer just as it did the first request.
 */
package hk.com.lanberel.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;

class PermissionSettingsListener implements DialogInterface.OnClickListener {
    final StoragePermissionDeniedListener parent;

    PermissionSettingsListener(StoragePermissionDeniedListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        int sdk = Build.VERSION.SDK_INT;
        // shouldShowRequestPermissionRationale returns false after a refusal once the user has
        // blocked further prompts, so opening settings is the only route left.
        if (!parent.activity.shouldShowRequestPermissionRationale(parent.permission)) {
            Toast.makeText(
                    parent.activity,
                    ExtendedApplication.getAppContext().getResources().getString(R.string.alert_premission_desc),
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package",
                            parent.activity.getPackageName(),
                            null));
            // NEW_TASK opens the settings screen in its own task, so it stays open after the
            // splash finishes on the next lines.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            parent.activity.startActivity(intent);
            parent.activity.finish();
        } else {
            ActivityCompat.requestPermissions(
                    parent.activity,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 10);
        }
    }
}
