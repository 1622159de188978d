/*
 * Loads the URL from the launching Intent into the layout's WebView with default settings and no
 * WebViewClient, so link handling follows WebView defaults. For package names containing one
 * string the title bar is shown with a back button that closes the activity; otherwise it is
 * hidden. The loaded URL is logged through DebugLog afterwards.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import common.util.debug.log.DebugLog;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost.FragmentHostListener;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.ui.ExtendedActivity;

public class SecWebViewActivity2 extends ExtendedActivity implements FragmentHostListener{
    /**
     * Built the same way as SecWebViewActivity.contentUrlKey, so both activities read the same
     * extra name.
     */
    public static String contentUrlKey = DebugLog.appendPrefix(new StringBuilder(), ".CONTENT_URL");

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_sec_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView wv = (WebView) findViewById(R.id.contentWebView);
        RelativeLayout titleLayout =(RelativeLayout)findViewById(R.id.sec_webview_title_layout);
        Button backButton = (Button)findViewById(R.id.sec_webview_backActionButton);

        if (getPackageName().toString().contains("hk.com.lanberel.kdf.trade.de")){
            titleLayout.setVisibility(View.VISIBLE);
            if(backButton != null)
            {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SecWebViewActivity2.this.finish();
                    }
                });
            }
        }else
        {
            titleLayout.setVisibility(View.GONE);
        }

        String currentXMLMessageAppLanguage = AppLanguage.getInstance().getXMLMessageLanguageKey();
        String _targetURL = getIntent().getStringExtra(contentUrlKey);

        // Cache, including disk files, is cleared before each load.
        wv.clearCache(true);
        wv.loadUrl(_targetURL);

        String _targetURL_LOG = "_targetURL = ";
        // Logs the URL under a fixed label after loading starts.
        DebugLog.log(_targetURL_LOG, _targetURL);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    @Override
    public void initContent(Bundle bundle) {

    }

    /**
     * Reports every event as not handled.
     */
    @Override
    public boolean handleEvent(int level, int what, Object data) {
        return false;
    }
}
