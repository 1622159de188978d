package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.RadioGroup;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppSettings;

/**
 * Push message setting page opened from the settings screen: push on (30) or off (31). The choice
 * is stored, and while logged in the device is registered with or removed from the server's push.
 */
public class PushMessageActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener {

    private RadioGroup pushGroup;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_push_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushGroup = (RadioGroup) findViewById(R.id.pushNotificationSegmentGroup);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is removed while the stored choice is shown, so showing it sends nothing.
        pushGroup.setOnCheckedChangeListener(null);
        if (AppSettings.getInstance().getPushNotificationSetting() == 31) {
            pushGroup.check(R.id.pushNotificationDisableButton);
        } else {
            pushGroup.check(R.id.pushNotificationEnableButton);
        }
        pushGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean enable = checkedId == R.id.pushNotificationEnableButton;
                AppSettings.getInstance().setPushNotificationSetting(enable ? 30 : 31);
                try {
                    if (SessionManager.getInstance().isLoggedIn()) {
                        if (enable) {
                            ApiClient.getInstance().registerPush();
                        } else {
                            ApiClient.getInstance().unregisterPush();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }
}
