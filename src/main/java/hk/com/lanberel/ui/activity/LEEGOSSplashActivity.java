/*
 * Sends the splash screen on to the pre-login main screen and finishes it, so Back does not return
 * there.
 */
package hk.com.lanberel.ui.activity;

import android.content.Intent;

public class LEEGOSSplashActivity extends SplashActivity {

    @Override
    public void openBeforeLogin() {
        Intent intent = new Intent(this, LEEGOSBeforeLoginMainActivity.class);
        this.startActivity(intent);
        this.finish();
    }
}
