/*
 * Dialog button handler that opens a stored URL. On click it parses the URL into an ACTION_VIEW
 * intent and starts it from the activity that ExtendedApplication.getActivity returns.
 */
package hk.com.lanberel.price;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import hk.com.lanberel.ExtendedApplication;

class OpenUrlClickListener implements DialogInterface.OnClickListener {
    final String url;

    OpenUrlClickListener(SessionManager sessionManager, final String url) {
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String url = this.url;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        ExtendedApplication.getActivity((Fragment) null).startActivity(intent);
    }

}
