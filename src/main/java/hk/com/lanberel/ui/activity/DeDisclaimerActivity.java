/*
 * Shows the disclaimer screen with a layout chosen from a user setting, and overrides initContent
 * to do nothing.
 */
package hk.com.lanberel.ui.activity;

import android.os.Bundle;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;

public class DeDisclaimerActivity extends DisclaimerActivity {
    @Override
    public int getLayoutResourceId() {
        // Only the exact value "Y" selects the first layout. A null or other value, or any error
        // reading the settings, falls through to the second layout.
        try {
            if (SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight != null && SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight.equals("Y")) {
                return R.layout.activity_de_disclaimer;
            }
        } catch (Throwable e) {

        }

        return R.layout.activity_de_disclaimer_2;

    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }
}
