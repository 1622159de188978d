/*
 * Shows the order-trades screen with its own layout. A close request finishes the activity. The
 * fragment, content, reload and event hooks do nothing, and handleEvent returns false to report
 * each event as unhandled.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import hk.com.lanberel.leegos.trade.R;

public class DeOrderTradesActivity extends SecOrderTradesActivity {

    @Override
    public void onCloseRequested() {
        this.finish();
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    @Override
    public void initContent(Bundle savedInstanceState) {

    }

    @Override
    public boolean handleEvent(int keyCode, int event, Object data) {
        return false;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_de_ordertrades;
    }

    @Override
    public void onReload() {

    }
}
