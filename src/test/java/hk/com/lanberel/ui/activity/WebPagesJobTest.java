package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import stubs.StandIns;

/**
 * Web pages from the app's start against the HTTP stand-in: the terms of use (UOBO web view and
 * its download) on the login screen, the disclaimer after login, the order-type help page of the
 * order ticket, the 2FA help of the token dialog, and the pages opened with an intent (PPS
 * payment, the second web view). Under Robolectric a WebView loads nothing: the test reads the URL the web
 * view was told to load, fetches it from the stand-in, and reports navigation, page ends and
 * downloads to the web view's clients as the platform would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesJobTest {

    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        System.setProperty("LEEGOS_HOST", "127.0.0.1");
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    @Test
    public void webPagesJob() throws Exception {
        AppHost.useStandIns();
        AppHost host = new AppHost();
        host.start();
        Activity login = host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 20000);

        // The terms of use link of the login screen: a PDF, which the web view hands to downloads.
        TextView terms = login.findViewById(R.id.termOfUseTextView);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Activity uobo = host.runUntilShown(UOBOWebViewActivity.class, 5000);
        String pdf = loadedUrl(uobo);
        HttpURLConnection page = get(pdf);
        assertEquals(200, page.getResponseCode());
        assertEquals("application/pdf", page.getContentType());
        WebView uoboView = uobo.findViewById(R.id.contentWebView);
        ShadowDownloadManager.reset();
        shadowOf(uoboView).getDownloadListener().onDownloadStart(pdf, "Robolectric",
                page.getHeaderField("Content-Disposition"), page.getContentType(), page.getContentLength());
        DownloadManager.Request download = lastDownload(uobo);
        assertEquals("terms_of_use.pdf", shadowOf(download).getTitle().toString());
        assertTrue(shadowOf(download).getDestination().toString().endsWith("/Download/terms_of_use.pdf"));
        uobo.finish();

        // The token dialog of a login links the 2FA help: before login, the app's own help link.
        ((EditText) login.findViewById(R.id.usernameEditText)).setText("tokenuser");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("token123");
        login.findViewById(R.id.loginButton).performClick();
        Dialog token = AuthSteps.dialogWith(host, R.id.softwareTokenHelpTextView);
        AuthSteps.tap(token, R.id.softwareTokenHelpTextView);
        Activity twoFactor = host.runUntilShown(SecWebView2FAHelpActivity.class, 5000);
        assertEquals(ExtendedApplication.g_helpPath + "eng", loadedUrl(twoFactor));
        assertTrue(fetch(loadedUrl(twoFactor)).contains("<h2>Two-factor authentication help</h2>"));
        twoFactor.finish();
        AuthSteps.tap(token, R.id.verificationCancelButton);

        // Log in; the disclaimer screen shows the disclaimer page of the stand-in; agree.
        ((EditText) login.findViewById(R.id.usernameEditText)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        Activity disclaimer = host.runUntilShown(SecDisclaimerActivity.class, 20000);
        WebView disclaimerView = disclaimer.findViewById(R.id.contentWebView);
        // the extra part may come first: the screen then loads null content until the page comes
        host.runUntil(() -> shadowOf(disclaimerView).getLastLoadDataWithBaseURL() != null
                && shadowOf(disclaimerView).getLastLoadDataWithBaseURL().data != null, 5000);
        assertTrue(shadowOf(disclaimerView).getLastLoadDataWithBaseURL().data.contains("Disclaimer"));
        if (host.dialog() != null && host.dialog().isShowing()) {
            host.dialog().dismiss();
        }
        disclaimer.findViewById(R.id.agreeButton).performClick();
        Activity main = host.runUntilShown(LEEGOSAfterLoginMainActivity.class, 20000);

        // The order ticket's order-type help: the page in the app's language.
        host.run(500);
        GridView menu = main.findViewById(R.id.kimengHomeGridView);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        host.runUntil(() -> main.findViewById(R.id.orderTypeHelpButton) != null
                && main.findViewById(R.id.orderTypeHelpButton).isShown(), 10000);
        main.findViewById(R.id.orderTypeHelpButton).performClick();
        Activity help = host.runUntilShown(SecWebViewActivity.class, 5000);
        assertEquals(ExtendedApplication.resolveUrl("https://vendor.example/vendor/ordertype.php?lang=eng"), loadedUrl(help));
        assertTrue(fetch(loadedUrl(help)).contains("<h1>Order types</h1>"));
        // A PDF link opens through the document viewer; other links load as they are.
        WebView helpView = help.findViewById(R.id.contentWebView);
        shadowOf(helpView).getWebViewClient().shouldOverrideUrlLoading(helpView, pdf);
        assertEquals("https://docs.google.com/viewer?embedded=true&url=" + pdf, loadedUrl(help));
        String condition = ExtendedApplication.resolveUrl("https://vendor.example/vendor/condition.php?platform=android&lang=eng");
        shadowOf(helpView).getWebViewClient().shouldOverrideUrlLoading(helpView, condition);
        assertEquals(condition, loadedUrl(help));
        assertTrue(fetch(condition).contains("<h1>Conditional orders</h1>"));
        help.finish();

        // PPS payment for the logged-in account (the deposit opens it with a PPS merchant, see
        // CashJobTest); the payment site's return URL closes the page.
        ExtendedApplication.ppsMerchantId = "M0427";
        ExtendedApplication.ppsMerchantPassword = "pps-secret";
        main.startActivity(new Intent(main, SecWebViewPPSActivity.class)
                .putExtra(SecWebViewPPSActivity.ppsUrlKey, "https://pps.example/pay?site=leegos")
                .putExtra(SecWebViewPPSActivity.ppsCcyKey, "HKD")
                .putExtra(SecWebViewPPSActivity.ppsAmountKey, "1500.75"));
        Activity pps = host.runUntilShown(SecWebViewPPSActivity.class, 5000);
        String payUrl = loadedUrl(pps);
        assertTrue(payUrl, payUrl.startsWith("https://pps.example/pay?site=leegos&data=M0427-"));
        String[] data = decryptPps(payUrl.substring(payUrl.indexOf("-") + 1), "pps-secret").trim().split("\\|");
        assertEquals(SessionManager.getInstance().getClientAccCode(), data[1]);
        assertNotNull(data[1]);
        assertEquals("M0427,HKD,1500,eng", data[0] + "," + data[2] + "," + data[3] + "," + data[4]);
        assertTrue(data[5], data[5].matches("\\d{14}"));
        WebView ppsView = pps.findViewById(R.id.contentWebView);
        shadowOf(ppsView).getWebViewClient().shouldOverrideUrlLoading(ppsView, "https://pps.example/pay/confirm?ref=1");
        assertFalse(pps.isFinishing());
        shadowOf(ppsView).getWebViewClient().shouldOverrideUrlLoading(ppsView, "https://home.example/?result=0");
        assertTrue(pps.isFinishing());

        // The second web view loads the page it is given.
        String url = ExtendedApplication.resolveUrl("https://vendor.example/client/broker/disclaimer_en.html");
        main.startActivity(new Intent(main, SecWebViewActivity2.class).putExtra(SecWebViewActivity2.contentUrlKey, url));
        Activity second = host.runUntilShown(SecWebViewActivity2.class, 5000);
        assertEquals(url, loadedUrl(second));
        assertTrue(fetch(url).contains("<h1>Disclaimer</h1>"));
    }

    @Test
    public void rpqAnswerIsParsedAndBroadcast() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SecWebViewRPQActivity.class)
                .putExtra(SecWebViewRPQActivity.contentUrlKey, "https://rpq.example/rpq.php?client=C000123");
        Activity rpq = Robolectric.buildActivity(SecWebViewRPQActivity.class, open).setup().get();
        assertEquals("https://rpq.example/rpq.php?client=C000123", loadedUrl(rpq));
        WebView view = rpq.findViewById(R.id.contentWebView);

        // A page of the questionnaire is left to the web view; nothing is sent.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "https://rpq.example/rpq.php?page=2&RiskLevel=3&ayaction=next"));
        assertFalse(rpq.isFinishing());
        assertNull(rpqDone());

        // The form's answer: each value from its own parameter (the score names hold the others).
        String answer = "https://rpq.example/done.php?ayaction=rpqform&MarketGroup=HK&AssetClass=EQ&ProductFamily=STK"
                + "&ExoticDerivative=N&RiskTolerance=M&exoticDerivativeScore=2&knowledgeAndExperienceTotalScore=14"
                + "&riskToleranceScore=21&InvestmentStrategy=Balanced&RiskLevel=3&RawInvestStrategy=B2"
                + "&assetClassScore=7&productFamilyScore=5&PiAssessmentScore=0";
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, answer));
        assertTrue(rpq.isFinishing());
        Intent done = rpqDone();
        assertEquals(rpq.getPackageName(), done.getPackage());
        String[] names = {"MarketGroup", "AssetClass", "ProductFamily", "ExoticDerivative", "RiskTolerance",
                "exoticDerivativeScore", "knowledgeAndExperienceTotalScore", "riskToleranceScore", "InvestmentStrategy",
                "RiskLevel", "RawInvestStrategy", "assetClassScore", "productFamilyScore", "PiAssessmentScore"};
        List<String> values = new ArrayList<>();
        for (String name : names) {
            values.add(done.getStringExtra(name));
        }
        assertEquals("[HK, EQ, STK, N, M, 2, 14, 21, Balanced, 3, B2, 7, 5, 0]", values.toString());
    }

    static Intent rpqDone() {
        Intent done = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("rpq_done_notification".equals(sent.getAction())) {
                done = sent;
            }
        }
        return done;
    }

    @Test
    public void fileChooserReturnsTheCameraPhotoOrThePickedImage() throws Exception {
        // The device has a camera app and a pictures folder.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UOBOWebViewActivity.class)
                .putExtra(UOBOWebViewActivity.CONTENT_URL_KEY, "https://vendor.example/client/broker/disclaimer_en.html");
        Activity uobo = Robolectric.buildActivity(UOBOWebViewActivity.class, open).setup().get();
        WebView view = uobo.findViewById(R.id.contentWebView);
        List<Uri[]> chosen = new ArrayList<>();
        ValueCallback<Uri[]> callback = chosen::add;

        // The chooser offers the gallery and the camera, which is told where to save the photo.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        Intent chooser = shadowOf(uobo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", gallery.getAction() + " " + gallery.getType());
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("file:" + photo.getPath(), capture.getStringExtra("PhotoPath"));
        // The camera answers without data: the saved photo goes to the page.
        shadowOf(uobo).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Uri.parse("file:" + photo.getPath()), chosen.get(0)[0]);

        // Picked from the gallery: the picked image goes to the page; cancelled: nothing.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        chooser = shadowOf(uobo).getNextStartedActivityForResult().intent;
        shadowOf(uobo).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        assertEquals("content://media/external/images/media/42", chosen.get(1)[0].toString());
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        chooser = shadowOf(uobo).getNextStartedActivityForResult().intent;
        shadowOf(uobo).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get(2));
    }

    static String decryptPps(String hex, String key) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    /** The download queued since ShadowDownloadManager.reset(). */
    static DownloadManager.Request lastDownload(Activity activity) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        return downloads.getRequest(0);
    }

    static String loadedUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.contentWebView)).getLastLoadedUrl();
    }

    static HttpURLConnection get(String url) throws Exception {
        return (HttpURLConnection) new URL(ExtendedApplication.resolveUrl(url)).openConnection();
    }

    static String fetch(String url) throws Exception {
        return AccountOpeningJobTest.fetch(url);
    }
}
