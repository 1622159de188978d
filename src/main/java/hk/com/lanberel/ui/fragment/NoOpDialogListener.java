package hk.com.lanberel.ui.fragment;

import android.content.DialogInterface;

/**
 * This class handle the onclick event on dialog buttons
 */
class NoOpDialogListener implements DialogInterface.OnClickListener {

    /**
     * this constructor contains nothing
     */
    NoOpDialogListener(TradeInputFragment tradeInputFragment) {
    }

    /**
     * The constructor keeps no reference to the fragment it is given.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
