/*
 * A dialog button listener that does nothing, so pressing the button only closes the dialog.
 */
package hk.com.lanberel.ui.fragment;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * The argument is accepted but never stored.
     */
    NoOpDialogClickListener(SecondPasswordClickListener secondPasswordClickListener) {

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // NoOp
    }
}
