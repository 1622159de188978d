/*
 * Shows a web page in the layout's WebView, with zoom, title bar, window handling and URL language
 * rewriting chosen by the running package name. onCreate reads a page URL and an optional extra
 * value from the launching Intent, configures the view and loads the page. It then installs a
 * WebViewClient that drives the progress indicator, opens PDF links through an online viewer and,
 * in KYC mode, takes a token from a finished page URL and opens the notification screen. For one
 * package with an extra URL, both URLs are also fetched over HTTP, and buildHtml's merged result
 * replaces the page on the UI thread. Downloads started by pages go to the system DownloadManager.
 */
package hk.com.lanberel.ui.activity;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import common.util.debug.log.DebugLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost.FragmentHostListener;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.HttpClient;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.openAccount.NotificateActivtiy;

import java.io.IOException;

public class SecWebViewActivity extends ExtendedActivity implements FragmentHostListener{
    /**
     * Assigned in onCreate and read later by the delayed Runnables that reload merged HTML.
     */
    WebView webView;
    /**
     * Callers must put the page URL under this exact key, which is whatever prefix
     * DebugLog.appendPrefix writes followed by ".CONTENT_URL".
     */
    public static String contentUrlKey = DebugLog.appendPrefix(new StringBuilder(), ".CONTENT_URL");
    /**
     * Optional second value: the literal "kycMode" turns on token capture in onPageFinished, and
     * for one package it is also fetched as a URL and merged in as the footer.
     */
    public static String contentUrlExtraKey = DebugLog.appendPrefix(new StringBuilder(), ".CONTENT_URL_EXTRA");

    RelativeLayout titleLayout;
    Button backButton;
    /**
     * Set when a PDF page starts so that its finish hides the progress indicator once and then
     * clears the flag.
     */
    boolean pdfPending = false;
    /**
     * Token cut from the KYC page URL, also copied to ExtendedApplication.onlineToken and passed
     * to the notification screen.
     */
    public String token;
    /**
     * Written from the HTTP callback thread and read by buildHtml in the posted Runnable.
     */
    private String htmlBody = null;
    /**
     * HTML from the extra URL, used by buildHtml only once the body is also present.
     */
    private String htmlFooter = null;
    /**
     * Once both parts are in, this stays set and every later call returns it.
     */
    private String mergedHtml = null;

    // Inserts the footer HTML in front of the closing body tag once both parts are loaded
    public String buildHtml(){
        // The two fetches finish in either order, so whichever callback runs second gets the full
        // merged page.
        if(htmlBody != null && htmlFooter != null){
            // Every closing body tag in the trimmed body is replaced by the trimmed footer and one
            // closing tag is appended; e.g. body "<body>A</body>" and footer " <p>F</p> " give
            // "<body>A<p>F</p></body>".
            mergedHtml = htmlBody.trim().replace("</body>", htmlFooter.trim());
            mergedHtml = mergedHtml + "</body>";
        }
        // With only the body in, it is returned alone; with no body the result is null even if the
        // footer has arrived.
        if(mergedHtml != null){
            return mergedHtml;
        } else if (htmlBody != null) {
            return htmlBody;
        } else {
            return null;
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_sec_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.contentWebView);
        titleLayout =(RelativeLayout)findViewById(R.id.sec_webview_title_layout);
        backButton = (Button)findViewById(R.id.sec_webview_backActionButton);

        // Hidden again by the WebViewClient callbacks set up below.
        showProgress();

        // One package gets zoom disabled; every other package gets the AppUtils zoom setup tied to
        // this activity.
        if (getPackageName().toString().equals("hk.com.lanberel.posang.trade")){
            AppUtils.disableWebViewZoom(webView);
        }else {
            AppUtils.enableWebViewZoom(webView,this);
        }

        // Matched with contains, so any package name holding this string gets a visible title bar
        // whose back button closes the activity.
        if (getPackageName().toString().contains("hk.com.lanberel.kdf.trade.de")){
            titleLayout.setVisibility(View.VISIBLE);
            if(backButton != null)
            {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SecWebViewActivity.this.finish();
                    }
                });
            }
        }
        else if (ExtendedApplication.showWebViewTitleBar){
            // Otherwise the application-wide flag decides: bar shown with the back button hidden,
            // or the whole bar hidden.
            titleLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        }else
        {
            titleLayout.setVisibility(View.GONE);
        }

        // Remote WebView debugging is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Used below by DebugLog.localizeUrl for order-type and condition pages.
        String currentXMLMessageAppLanguage = AppLanguage.getInstance().getXMLMessageLanguageKey();
        // Kept unchanged because _targetURL may be rewritten below, while the HTTP fetch and the
        // merged page's base URL need the original.
        String _targetURL_org = getIntent().getStringExtra(contentUrlKey);
        String _targetURL = getIntent().getStringExtra(contentUrlKey);
        String _targetURLExtra = getIntent().getStringExtra(contentUrlExtraKey);

        // For this package the URL's language segment follows the app language: code 1 maps
        // "/big5/" to "/eng/" and code 3 to "/gb/", any other code keeps it; e.g.
        // ".../big5/news.html" under code 1 becomes ".../eng/news.html". Zoom controls and
        // JavaScript are switched on as well.
        if(getPackageName().toString().equals("hk.com.lanberel.posang.trade")){
            if(_targetURL.contains("/big5/")){
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDisplayZoomControls(true);
                if(AppLanguage.getInstance().getCurrentAppLangauge() == 1){
                    _targetURL = _targetURL.replace("/big5/", "/eng/");
                }else if(AppLanguage.getInstance().getCurrentAppLangauge() == 3){
                    _targetURL = _targetURL.replace("/big5/", "/gb/");
                }
            }else if(_targetURL.contains("/tc/")){
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDisplayZoomControls(true);
                if(AppLanguage.getInstance().getCurrentAppLangauge() == 1){
                    _targetURL = _targetURL.replace("/tc/", "/en/");
                }else if(AppLanguage.getInstance().getCurrentAppLangauge() == 3){
                    _targetURL = _targetURL.replace("/tc/", "/sc/");
                }
            }
        }
        else if(getPackageName().toString().contains("hk.com.lanberel.fortu.trade")){
            // Lets pages open new windows; onCreateWindow hands a fresh WebView back through the
            // transport message and sends it, and returning true tells WebView a window was
            // supplied.
            webView.getSettings().setSupportMultipleWindows(true);
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    WebView newWebView = new WebView(view.getContext());
                    WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    return true;
                }
            });
        }
        else if(getPackageName().toString().equals("hk.com.lanberel.part.trade")){
            // Same window handling for one more package, matched by exact name rather than
            // substring.
            webView.getSettings().setSupportMultipleWindows(true);
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    WebView newWebView = new WebView(view.getContext());
                    WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    return true;
                }
            });
        }

        // Only URLs mentioning "ordertype" or "condition" are passed to localizeUrl with the
        // language key.
        if(_targetURL.contains("ordertype")||(_targetURL.contains("condition"))){
            _targetURL = DebugLog.localizeUrl(_targetURL, currentXMLMessageAppLanguage);
        }

        // Passing true also clears disk-cached files, so each launch fetches fresh content.
        webView.clearCache(true);
        webView.requestFocus();
        // JavaScript and DOM storage are enabled for every package, after the package-specific
        // settings above.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Pages of the code's hosts come from the host the app is pointed at (LEEGOS_HOST), if any.
        webView.loadUrl(ExtendedApplication.resolveUrl(_targetURL));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // PDF links are reloaded inside an online document viewer by prefixing its embed
                // URL; other links load in this same view. Returning true means WebView does not
                // load the original URL itself.
                if (url.contains(".pdf")) {
                    view.loadUrl("https://docs.google.com/viewer?embedded=true&url=" + url);
                } else {
                    view.loadUrl(url);
                    // Progress is hidden here only for non-PDF links; PDF progress is handled by
                    // onPageStarted and onPageFinished.
                    hideProgress();
                }
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only PDF URLs raise the indicator here; other page starts leave it as it is.
                if(url.contains(".pdf")) {
                    showProgress();
                    pdfPending = true;
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // PDF pages hide progress only if their start set pdfPending.
                if(url.contains(".pdf")) {
                    if(pdfPending){
                        hideProgress();
                        pdfPending = false;
                    }
                } else if("kycMode".equals(_targetURLExtra) && url.contains("https://kycserver.example/AUTO/onlineKYC.php?restoreForm=1&token=")) {
                    // This branch runs only when the extra is "kycMode" and the finished URL holds
                    // the restore-form prefix.
                    hideProgress();
                    // the token follows the 65 characters of the fixed URL prefix
                    token=url.substring(65);
                    token = token.split("&lang=")[0];
                    // Stored application-wide so other screens can read the token without this
                    // Intent.
                    ExtendedApplication.onlineToken = token;
                    String AAAonPageFinished = DebugLog.builderOf("onPageFinished:gogo1 ").append(token).toString();
                    // go to skip to the notification page
                    try{
                        // A failure to start the notification screen is only printed and this page
                        // stays open.
                        Intent intent = new Intent(SecWebViewActivity.this,NotificateActivtiy.class);
                        intent.putExtra("token",token);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Every other page hides the indicator when it finishes.
                    hideProgress();
                }
            }
        });

        // Page downloads are queued with the system DownloadManager from the URL alone, scanned by
        // the media scanner and shown in a notification that remains after completion; a toast
        // confirms the start.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
            }
        });

        // For this package, when an extra URL is given, the original URL and the extra are fetched
        // separately and their merged HTML replaces the page loaded above.
        if(getPackageName().toString().equals("hk.com.lanberel.posang.trade") && (_targetURLExtra != null)) {
            try {
                // Uses the unrewritten URL, not the language-adjusted one.
                HttpClient.getInstance().get(_targetURL_org, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e){

                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // Failed responses are closed and rethrown, so the field stays unset and
                        // the page from loadUrl remains.
                        if(!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                        try {

                            // Read as UTF-8 on the HTTP thread and left for buildHtml.
                            htmlBody = new String(response.body().bytes(), "UTF-8");

                            // The reload is posted to the UI handler after 100 ms because WebView
                            // must be used on the UI thread; both callbacks post, so the view can
                            // reload twice, the second time with the merged page.
                            ExtendedApplication.getUiHandler().postDelayed(100L, new Runnable() {
                                public void run() {
                                    try{
                                        String _htmlText = buildHtml();
                                        // The original URL is the base, so relative links in the
                                        // merged HTML resolve against it.
                                        webView.loadDataWithBaseURL(_targetURL_org, _htmlText, "text/html", "UTF-8", null);
                                    }catch(Throwable e){}
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Footer fetch, handled the same way as the body fetch above.
                HttpClient.getInstance().get(_targetURLExtra, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e){

                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        if(!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                        try {

                            // Stored for buildHtml, which ignores it until the body has also
                            // arrived.
                            htmlFooter = new String(response.body().bytes(), "UTF-8");

                            ExtendedApplication.getUiHandler().postDelayed(100L, new Runnable() {
                                public void run() {
                                    try{
                                        String _htmlText = buildHtml();
                                        webView.loadDataWithBaseURL(_targetURL_org, _htmlText, "text/html", "UTF-8", null);
                                    }catch(Throwable e){}
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Lifecycle overrides only call through to the superclass.
     */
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
