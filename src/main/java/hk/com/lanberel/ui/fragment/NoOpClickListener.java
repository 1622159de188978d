package hk.com.lanberel.ui.fragment;

import android.view.View;

/**
 * Click listener that does nothing
 */
class NoOpClickListener implements View.OnClickListener {
    /**
     * constructor
     *
     * @param dialog the container dialog
     */
    NoOpClickListener(LoginFragment.AuthDialogFragment dialog) {
    }

    /**
     * click handler, don't do anything
     *
     * @param v the view that user click on
     */
    @Override
    public void onClick(View v) {
    }
}
