/*
 * Closes the given AuthDialogFragment when the view it is attached to is clicked.
 */
package hk.com.lanberel.ui.fragment;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final LoginFragment.AuthDialogFragment dialog;

	DismissClickListener(LoginFragment.AuthDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
