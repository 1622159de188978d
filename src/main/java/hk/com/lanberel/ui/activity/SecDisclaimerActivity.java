/*
 * Shows the DisclaimerActivity screen with a layout picked from the session's user setting.
 */
package hk.com.lanberel.ui.activity;

import android.os.Bundle;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;

public class SecDisclaimerActivity extends DisclaimerActivity{

    @Override
    public void initContent(Bundle bundle) {

    }

    @Override
    public int getLayoutResourceId() {
        try {

            // Only the exact value "Y" in LoginDisclaimerAgreeButtonRight selects
            // activity_sec_disclaimer. A null value, any other value, or any Throwable while
            // reading the setting leads to activity_sec_disclaimer_2.
            if (SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight != null)
            {
                if (SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight.equals("Y"))
                {
                    return R.layout.activity_sec_disclaimer;
                }
            }
        }
        catch (Throwable e) {
            // fall back to the default layout
        }
        return R.layout.activity_sec_disclaimer_2;
    }
}
