/*
 * Screen that shows a single news item. It builds on the shared news-detail activity, supplying
 * its own layout and a factory for the launch intent. It also points the footer's disclaimer at a
 * language-specific URL, and it registers itself with the application's activity tracker while in
 * the foreground.
 */
package hk.com.lanberel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import hk.com.lanberel.NumberFormatter;
import hk.lanberel.ketradepro.marketinfo.activities.NewsDetailActivity;
import hk.com.lanberel.ActivityTracker;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.FooterBarFragment;
import hk.com.lanberel.util.AppLanguage;

public class AYNewsDetailActivity extends NewsDetailActivity {
    /**
     * The first argument is formatted into the "newsID" extra, and a null name becomes an empty
     * title. The action bar shows the back button and title and hides the menu.
     */
    public static Intent createIntent(Context aContext, String aStockCode, String stockName) {
        Intent intent = new Intent(aContext, AYNewsDetailActivity.class);
        intent.putExtra("newsID", NumberFormatter.format(aStockCode));
        intent.putExtra("newsTitle", stockName == null ? "" : stockName);

        intent.putExtra(ActionBarFragment.backButtonVisibleKey, true);
        intent.putExtra(ActionBarFragment.titleVisibleKey, true);
        intent.putExtra(ActionBarFragment.menuVisibleKey, false);
        return intent;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_aynewsdetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        FooterBarFragment f = null;
        // The disclaimer URL is the base disclaimer address followed by the current message
        // language key. If the footer fragment is missing, the failure is only printed and the
        // screen opens without it.
        try {
            f = (FooterBarFragment) getFragmentManager().findFragmentById(R.id.footbarFragment);
            String languageKey = AppLanguage.getInstance().getXMLMessageLanguageKey();

            f.setDisclaimerURL(ExtendedApplication.disclaimerUrl + languageKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the tracker's current activity when leaving the foreground. Any failure, including an
     * application that is not an ActivityTracker, is ignored.
     */
    protected void onPause() {
        super.onPause();
        try {
            ((ActivityTracker) getApplication()).clearCurrentActivity();
        } catch (Throwable t) {

        }
    }

    /**
     * Registers this screen as the tracker's current activity each time it returns to the
     * foreground.
     */
    protected void onResume() {
        super.onResume();
        try {
            ((ActivityTracker) getApplication()).setCurrentActivity(this);
        } catch (Throwable t) {

        }

    }

}
