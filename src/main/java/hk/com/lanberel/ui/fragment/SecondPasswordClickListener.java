/*
 * Checks the two second-password fields when the button is clicked. Both must be 8 to 16
 * characters long and identical. If not, it shows an alert with one message, taken from the first
 * check that fails in this order: too short, too long, not the same. On success it shows the host
 * activity's loading indicator and submits the first field's text through ApiClient.
 */
package hk.com.lanberel.ui.fragment;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.ui.ExtendedActivity;

import common.util.debug.log.DebugLog;

class SecondPasswordClickListener implements View.OnClickListener {
    /**
     * The holder gives access to the form view, the resources and the activity.
     */
    final RegistrationFragment.RegistrationFormHolder holder;

    SecondPasswordClickListener(RegistrationFragment.RegistrationFormHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Get the texts of regPwTF1 and regPwTF2
        EditText regPwTF1Text = (EditText) holder.fragment.findViewById(R.id.regPwTF1);
        EditText regPwTF2Text = (EditText) holder.fragment.findViewById(R.id.regPwTF2);

        // check if 2 password is same
        String aOri = regPwTF1Text.getText().toString();
        String aDst = regPwTF2Text.getText().toString();
        boolean isachieved = false;
        String msg = "";
        // The length checks cover both fields. Example: "abc12345" and "abc12346" are 8 characters
        // each, so they pass both length checks but differ and get the not-same message. A
        // 7-character entry gets too-short, whatever the other field holds.
        if ((aOri.length() >= 8) && (aDst.length() >= 8)) {
            if ((aOri.length() <= 16) && (aDst.length() <= 16)) {
                if (aOri.equals(aDst)) {
                    isachieved = true;
                } else {
                    msg = holder.getResources().getString(R.string.uisetsecondpwviewalert_notsame_message);
                }

            } else {
                msg = holder.getResources().getString(R.string.uisetsecondpwviewalert_toolongpw_message);
            }
        } else {
            msg = holder.getResources().getString(R.string.uisetsecondpwviewalert_tooshortpw_message);
        }

        if (isachieved == false) {
            // The alert cannot be cancelled and has a single OK button whose listener does
            // nothing, so pressing OK only closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(holder.fragment.getContext());

            builder.setTitle(R.string.uisetsecondpwviewalert_invalidinput);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(holder.getResources().getString(R.string.uisetsecondpwviewalert_okbtn), new NoOpDialogClickListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        }
        if (isachieved == true) {
            DebugLog.newBuilder("regPwTF1.getText().toString(): ").append(regPwTF1Text.getText().toString()).toString();
            String temp = "regPwTF1.getText().toString(): " + regPwTF1Text.getText().toString();

            ((ExtendedActivity) holder.getActivity()).showLoading();

            ApiClient.getInstance().submitSecondPassword(regPwTF1Text.getText().toString());
        }
    }
}
