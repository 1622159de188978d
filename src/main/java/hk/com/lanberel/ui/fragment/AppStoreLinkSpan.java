/*
 * Clickable text span that, when tapped, opens the store page of the software-token app through
 * the dialog that hosts it.
 */
package hk.com.lanberel.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import hk.com.lanberel.price.SessionManager;

class AppStoreLinkSpan extends ClickableSpan {

    /**
     * Dialog whose startActivity launches the store intent. The span keeps no other state.
     */
    final LoginFragment.AuthDialogFragment host;

    AppStoreLinkSpan(LoginFragment.AuthDialogFragment host) {
        super();
        this.host = host;
    }

    @Override
    public void onClick(View view) {

        // Starts from the details URL plus the Android app id in the user setting, or an empty id
        // when that is null. A configured store URL, when present, replaces the whole link.
        String appStoreLink =  "https://play.google.com/store/apps/details?id=" +(SessionManager.getInstance().getUserSetting().getSoftwareTokenTokenAppIdAndroid() != null ? SessionManager.getInstance().getUserSetting().getSoftwareTokenTokenAppIdAndroid() : "");
        if (SessionManager.getInstance().getUserSetting().getSoftwareTokenTokenStoreURLAndroid() != null) {
            appStoreLink = SessionManager.getInstance().getUserSetting().getSoftwareTokenTokenStoreURLAndroid();
        }

        try {
            // If no activity handles the direct VIEW intent, the same intent is retried through a
            // system chooser.
            host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreLink)));
        } catch (ActivityNotFoundException anf) {
            host.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreLink)), null));
        }
    }
}
