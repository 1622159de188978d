/*
 * Dialog button handler that asks the ApiClient singleton to reconnect when clicked, passing true,
 * then false.
 */
package hk.com.lanberel.price;

import android.content.DialogInterface;

class ReconnectClickListener implements DialogInterface.OnClickListener {

    ReconnectClickListener(SessionManager sessionManager) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApiClient.getInstance().reconnect(true, false);
    }

}
