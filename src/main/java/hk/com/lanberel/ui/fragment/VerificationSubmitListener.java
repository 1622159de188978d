/*
 * Collects the verification code for the current authentication method from the dialog's input
 * views and submits it. authMethod selects the source: 1 reads the SMS field, 2 the email field, 3
 * builds a code from second-password boxes, 4 the token field, and any other value returns without
 * doing anything. An empty code shows an alert; otherwise a loading indicator appears and
 * ApiClient submits the code.
 */
package hk.com.lanberel.ui.fragment;

import android.view.View;
import android.widget.EditText;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppUtils;

/**
 * this handle onclick event for verification input subviews
 */
class VerificationSubmitListener implements View.OnClickListener {

    /**
     * Supplies dialogView for the lookups and the activity for the alert and loading indicator.
     */
    final LoginFragment.AuthDialogFragment dialog;

    /**
     * constructor
     *
     * @param dialog container dialog
     */
    VerificationSubmitListener(LoginFragment.AuthDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * get verification code, and request for verification
     *
     * @param v the view that user click
     */
    @Override
    public void onClick(View v) {
        String requestString = "";

        if (LoginFragment.AuthDialogFragment.authMethod == 1) {
            requestString = ((EditText) this.dialog.dialogView.findViewById(R.id.smsloginViewCode)).getText().toString();
        } else if (LoginFragment.AuthDialogFragment.authMethod == 2) {
            requestString = ((EditText) this.dialog.dialogView.findViewById(R.id.emailloginViewCode)).getText().toString();
        } else if (LoginFragment.AuthDialogFragment.authMethod == 3) {
            // i points into passwordPositions at the characters holding the box positions: 1
            // first, then 3.
            int i = 1;
            int []secondPasswordViews = new int[]{R.id.secondpwtextfield1, R.id.secondpwtextfield2, R.id.secondpwtextfield3, R.id.secondpwtextfield4, R.id.secondpwtextfield5, R.id.secondpwtextfield6, R.id.secondpwtextfield7, R.id.secondpwtextfield8};
            // positions of the requested password digits are read from every second character
            for (int j = 0; j < 6; j++) {
                EditText numberEntry = (EditText) this.dialog.dialogView.findViewById(secondPasswordViews[j]);
                // Each position digit is matched only in box order. For example, digits 2 and 5
                // take box 2 at j = 1 and box 5 at j = 4. A second digit not greater than the
                // first is never matched, so that box is skipped.
                if (i < 4) {
                    int numberPos = Integer.parseInt(LoginFragment.AuthDialogFragment.passwordPositions.substring(i, i + 1));
                    if (j + 1 == numberPos) {
                        requestString = requestString.concat(numberEntry.getText().toString());
                        i += 2;
                    }
                }
            }
            // The character at index 5 picks the last box: 1 takes the eighth box, any other digit
            // the seventh, giving up to three characters in all.
            if (Integer.parseInt(LoginFragment.AuthDialogFragment.passwordPositions.substring(5, 6)) == 1) {
                requestString = requestString.concat(((EditText) this.dialog.dialogView.findViewById(secondPasswordViews[7])).getText().toString());
            } else {
                requestString = requestString.concat(((EditText) this.dialog.dialogView.findViewById(secondPasswordViews[6])).getText().toString());
            }
        } else if (LoginFragment.AuthDialogFragment.authMethod == 4) {
            EditText numberEntry = (EditText) this.dialog.dialogView.findViewById(R.id.tokenloginViewCode);
            numberEntry.setGravity(1);
            requestString = numberEntry.getText().toString();
        } else {
            return;
        }
        // An empty code, for example when no field was filled in, stops here with an alert and
        // sends nothing.
        if (requestString.isEmpty()) {
            AppUtils.getInstance().showAlertResId(dialog.getActivity(), R.string.cssf_empty_token);
        } else {
            ((ExtendedActivity) this.dialog.getActivity()).showLoading();
            ApiClient.getInstance().submitVerification(requestString, 1008);
        }
    }
}
