/*
 * Dialog button handler that asks the ApiClient singleton to reconnect when clicked, passing true
 * for both flags.
 */
package hk.com.lanberel.price;

import android.content.DialogInterface;

class ReconnectAllClickListener implements DialogInterface.OnClickListener {

    ReconnectAllClickListener(SessionManager sessionManager) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApiClient.getInstance().reconnect(true, true);
    }

}
