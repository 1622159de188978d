/*
 * Opens a payment page whose URL comes from the Intent, with a data parameter built by
 * PpsDataBuilder from merchant credentials held in ExtendedApplication, the session's client
 * account code, the Intent's currency and amount, and a language code. The WebViewClient shows
 * progress while a page loads and finishes the activity when navigation reaches homeUrl. The title
 * bar is always hidden.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import common.util.debug.log.DebugLog;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost.FragmentHostListener;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.PpsDataBuilder;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedActivity;

public class SecWebViewPPSActivity extends ExtendedActivity implements FragmentHostListener{
    /**
     * Intent extra keys for the payment URL, currency and amount string, built with the same
     * DebugLog prefix as the other web activities.
     */
    public static String ppsUrlKey = DebugLog.appendPrefix(new StringBuilder(), ".PPS_URL");
    public static String ppsCcyKey = DebugLog.appendPrefix(new StringBuilder(), ".PPS_ccy");
    public static String ppsAmountKey = DebugLog.appendPrefix(new StringBuilder(), ".PPS_amount");

    /**
     * Any navigated URL containing this string closes the activity.
     */
    private static String homeUrl = "https://home.example/";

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

        titleLayout.setVisibility(View.GONE);
        wv.clearCache(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.setWebViewClient(new WebViewClient());
        // Page scripts may open windows without a user gesture.
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Replaces the WebView's default user agent with this fixed value.
        wv.getSettings().setUserAgentString("user-agent-string");
        // Registers an object with no methods under the name "ok".
        wv.addJavascriptInterface(new Object() {}, "ok");
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Progress follows every page load, not only the first one.
                showProgress();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String _view_LOG = DebugLog.builderOf("view = ").append(view.getUrl()).toString();

                // Returning false lets WebView load the URL even when finish() has just been
                // called.
                if(url.contains(homeUrl)){
                    SecWebViewPPSActivity.this.finish();
                }
                return false;
            }
        });

        String _ppsUrl = getIntent().getStringExtra(ppsUrlKey);
        String _merchantId = ExtendedApplication.ppsMerchantId;
        String _merchantPassword = ExtendedApplication.ppsMerchantPassword;
        String _clientId = SessionManager.getInstance().getClientAccCode();
        String _ccyId = getIntent().getStringExtra(ppsCcyKey);
        String _ppsAmount = getIntent().getStringExtra(ppsAmountKey);
        String _lang = "";
        // Language codes 1, 2 and 3 map to "eng", "big5" and "gb"; any other code leaves the
        // string empty.
        if(AppLanguage.getInstance().getCurrentAppLangauge() == 1){
            _lang = "eng";
        }else if(AppLanguage.getInstance().getCurrentAppLangauge() == 2){
            _lang = "big5";
        }else if(AppLanguage.getInstance().getCurrentAppLangauge() == 3){
            _lang = "gb";
        }

        // The amount must parse as a number or onCreate throws; it is then truncated, e.g.
        // "150.75" becomes 150.0 and then "150" through intValue.
        Double _depositAmount = Double.parseDouble(_ppsAmount);

        String _ppsData = PpsDataBuilder.getInstance().buildData(_merchantId, _merchantPassword, _clientId, _ccyId, ""+_depositAmount.intValue(), _lang);

        // The data string is appended after "&" without encoding, so the payment URL is expected
        // to already carry a query string.
        wv.loadUrl(_ppsUrl + "&data=" + _ppsData);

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

    @Override
    public boolean handleEvent(int level, int what, Object data) {
        return false;
    }
}
