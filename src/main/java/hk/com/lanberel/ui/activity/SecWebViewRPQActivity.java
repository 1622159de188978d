/*
 * Loads a form page from the Intent URL and inspects each navigation the page requests. Each
 * requested URL is split into its "&"-separated pieces and known parameter names are picked out by
 * substring match. When the "ayaction" value is "rpqform" the activity finishes and sends an
 * in-app broadcast named "rpq_done_notification" with fourteen parsed values as string extras;
 * other navigations are parsed and discarded. onResume sets the action bar to show a back button
 * instead of the drawer.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import common.util.debug.log.DebugLog;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost.FragmentHostListener;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;

public class SecWebViewRPQActivity extends ExtendedActivity implements FragmentHostListener{
    /**
     * Same key text as the other web activities, so a caller can launch this one with the same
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

        // The title bar is always hidden for this form.
        titleLayout.setVisibility(View.GONE);

        wv.clearCache(true);
        // Zoom is supported but the on-screen controls are not shown, and the page is laid out at
        // screen width without a wide viewport.
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.setWebViewClient(new WebViewClient());
        // Page scripts may open windows without a user gesture.
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.setWebViewClient(new WebViewClient() {
            // Start and finish are ignored, so no progress indicator is shown for this form.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            // Collects the RPQ result parameters from the URL and broadcasts them once the form is done
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String splitStr = "&";
                String[] arr = url.split(splitStr);

                // Every value starts empty, so parameters missing from the URL are broadcast as
                // empty strings.
                String stringToPass_MarketGroup = "";
                String stringToPass_AssetClass = "";
                String stringToPass_ProductFamily = "";
                String stringToPass_ExoticDerivative = "";
                String stringToPass_RiskTolerance = "";
                String stringToPass_exoticDerivativeScore = "";
                String stringToPass_knowledgeAndExperienceTotalScore = "";
                String stringToPass_riskToleranceScore = "";
                String stringToPass_InvestmentStrategy = "";
                String stringToPass_RiskLevel = "";
                String stringToPass_RawInvestStrategy = "";
                String stringToPass_assetClassScore = "";
                String stringToPass_productFamilyScore = "";
                String stringToPass_PiAssessmentScore = "";
                String stringToPass_aya = "";
                // Matching is a case-sensitive substring test on the whole piece, names and values
                // alike, and every test runs, so a later matching piece overwrites an earlier
                // value; lower-case "riskToleranceScore" does not match "RiskTolerance".
                for (String str : arr) {
                    if (str.contains("MarketGroup")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        // Element 1 is the text between the first and second "=", not URL-decoded;
                        // "RiskLevel=" splits to one element and leaves the value unchanged, and
                        // "a=b=c" yields "b".
                        if (arr1.length > 1) {
                            stringToPass_MarketGroup = arr1[1];
                        }
                    } if (str.contains("AssetClass")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        if (arr1.length > 1) {
                            stringToPass_AssetClass = arr1[1];
                        }
                    } if (str.contains("ProductFamily")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        if (arr1.length > 1) {
                            stringToPass_ProductFamily = arr1[1];
                        }
                    } if (str.contains("ExoticDerivative")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        if (arr1.length > 1) {
                            stringToPass_ExoticDerivative = arr1[1];
                        }
                    } if (str.contains("RiskTolerance")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        if (arr1.length > 1) {
                            stringToPass_RiskTolerance = arr1[1];
                        }
                    } if (str.contains("exoticDerivativeScore")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        if (arr1.length > 1) {
                            stringToPass_exoticDerivativeScore = arr1[1];
                        }
                    } if (str.contains("knowledgeAndExperienceTotalScore")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        if (arr1.length > 1) {
                            stringToPass_knowledgeAndExperienceTotalScore = arr1[1];
                        }
                    } if (str.contains("riskToleranceScore")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        if (arr1.length > 1) {
                            stringToPass_riskToleranceScore = arr1[1];
                        }
                    } if (str.contains("InvestmentStrategy")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        if (arr1.length > 1) {
                            stringToPass_InvestmentStrategy = arr1[1];
                        }
                    } if (str.contains("RiskLevel")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        if (arr1.length > 1) {
                            stringToPass_RiskLevel = arr1[1];
                        }
                    } if (str.contains("RawInvestStrategy")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        if (arr1.length > 1) {
                            stringToPass_RawInvestStrategy = arr1[1];
                        }
                    } if (str.contains("assetClassScore")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        if (arr1.length > 1) {
                            stringToPass_assetClassScore = arr1[1];
                        }
                    } if (str.contains("productFamilyScore")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        if (arr1.length > 1) {
                            stringToPass_productFamilyScore = arr1[1];
                        }
                    } if (str.contains("PiAssessmentScore")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        if (arr1.length > 1) {
                            stringToPass_PiAssessmentScore = arr1[1];
                        }
                    } if (str.contains("ayaction")) {
                        String splitStr1 = "=";
                        String[] arr1 = str.split(splitStr1);
                        if (arr1.length > 1) {
                            stringToPass_aya = arr1[1];
                        }
                    }
                }
                // Only the exact value "rpqform" ends the form; any other navigation is parsed and
                // discarded.
                if(stringToPass_aya.equals("rpqform")){
                    // finish() does not stop this method, so the broadcast below is still built
                    // and sent.
                    SecWebViewRPQActivity.this.finish();


                    Intent intent = new Intent();
                    intent.setAction("rpq_done_notification");
                    // Setting the package limits delivery to receivers inside this app.
                    intent.setPackage(getPackageName());
                    intent.putExtra("MarketGroup", stringToPass_MarketGroup);
                    intent.putExtra("AssetClass",stringToPass_AssetClass);
                    intent.putExtra("ProductFamily",stringToPass_ProductFamily);
                    intent.putExtra("ExoticDerivative", stringToPass_ExoticDerivative);
                    intent.putExtra("RiskTolerance", stringToPass_RiskTolerance);
                    intent.putExtra("exoticDerivativeScore", stringToPass_exoticDerivativeScore);
                    intent.putExtra("knowledgeAndExperienceTotalScore",stringToPass_knowledgeAndExperienceTotalScore);
                    intent.putExtra("riskToleranceScore",stringToPass_riskToleranceScore);
                    intent.putExtra("InvestmentStrategy",stringToPass_InvestmentStrategy);
                    intent.putExtra("RiskLevel",stringToPass_RiskLevel);
                    intent.putExtra("RawInvestStrategy",stringToPass_RawInvestStrategy);
                    intent.putExtra("assetClassScore",stringToPass_assetClassScore);
                    intent.putExtra("productFamilyScore",stringToPass_productFamilyScore);
                    intent.putExtra("PiAssessmentScore",stringToPass_PiAssessmentScore);

                    // Sent once per matching navigation; receivers get the values only as string
                    // extras.
                    sendBroadcast(intent);
                }

                // Returning false lets WebView load every requested URL itself, including the one
                // that ended the form.
                return false;
            }
        });
        // Loaded only after the client is set, so the first navigation from the page is already
        // inspected.
        wv.loadUrl(getIntent().getStringExtra(contentUrlKey));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume: the drawer control is hidden and the back button shown.
        getActionBarFragment().setLeftDrawerWithoutDrawerLayoutVisible(false);
        getActionBarFragment().setbackButtonWithoutDrawerLayoutVisible(true);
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
