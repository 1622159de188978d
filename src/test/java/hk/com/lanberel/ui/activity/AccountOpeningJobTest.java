package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.openAccount.Camera2VideoActivity;
import hk.com.lanberel.ui.activity.openAccount.NotificateActivtiy;
import hk.com.lanberel.ui.activity.openAccount.SignPDFActivity;
import stubs.StandIns;

/**
 * Account opening (KYC) from the app's start against the KYC server stand-in: the application web
 * view, the video capture on the camera stand-in with the upload, the notice, the status page,
 * signing and the signed form. Under Robolectric a WebView loads nothing, so the test fetches
 * each page the web view was told to load from the stand-in and taps its links through the web
 * view's client, as the platform would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountOpeningJobTest {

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
    public void accountOpeningJob() throws Exception {
        installFrontCamera();
        AppHost.useStandIns();
        AppHost host = new AppHost();
        host.start();
        Activity login = host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 20000);

        // The login screen's "Open an account" opens the online application, which asks for the
        // mobile number; the form's submission loads the application.
        host.run(300);
        AuthSteps.tap(login, R.id.openAccountButton);
        Activity form = host.runUntilShown(SecWebViewReDirectActivity.class, 5000);
        assertEquals(ExtendedApplication.apiBaseUrl + "AUTO/onlineKYC.php?lang=eng", loadedUrl(form));
        assertTrue(fetch(loadedUrl(form)).contains("<input name=\"mobile\">"));
        navigate(form, ExtendedApplication.apiBaseUrl + "AUTO/onlineKYC.php?mobile=91234567&lang=eng");
        String page = fetch(loadedUrl(form));
        assertTrue(page, page.contains("CHAN Tai Man") && page.contains("Video: missing"));
        tap(form, page, "record");
        String token = ExtendedApplication.onlineToken;
        assertTrue(token, token != null && token.matches("K[A-Z0-9]{11}"));

        // The video screen on the camera stand-in: the preview surface comes up, record, stop.
        Camera2VideoActivity camera = host.runUntilShown(Camera2VideoActivity.class, 5000);
        TextureView preview = camera.findViewById(R.id.cameraTextureView);
        SurfaceTexture texture = new SurfaceTexture(false);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 480);
        final Button record = camera.findViewById(R.id.recordButton);
        host.run(500);
        record.performClick();
        host.runUntil(() -> "停止".contentEquals(record.getText()), 5000);
        // The stand-in recorder writes no file: the test writes what the encoder would.
        File video = new File(camera.getExternalFilesDir(null), "kyc/kyc_video.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        record.performClick();
        host.runUntil(() -> host.dialog() instanceof AlertDialog && !(host.dialog() instanceof ProgressDialog)
                && host.dialog().isShowing(), 10000);
        assertTrue(textsOf(host.dialog()).toString(),
                textsOf(host.dialog()).contains(camera.getString(R.string.kyc_upload_success)));
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The notice leads to the status page, which offers signing once photo and video are in.
        Activity notice = host.runUntilShown(NotificateActivtiy.class, 5000);
        notice.findViewById(R.id.checkStatusButton).performClick();
        Activity status = host.runUntilShown(SecWebViewReDirectActivity.class, 5000);
        page = fetch(loadedUrl(status));
        assertTrue(page, page.contains("Photo: received") && page.contains("Video: received"));
        tap(status, page, "sign");

        // Signing posts the token to api.php and opens the signed form it answers.
        SignPDFActivity sign = host.runUntilShown(SignPDFActivity.class, 5000);
        Activity signed = host.runUntil(() -> host.current() instanceof SecWebViewReDirectActivity
                && host.current() != status, 10000);
        page = fetch(loadedUrl(signed));
        assertTrue(page, page.contains("Signed") && page.contains("HKCA-2024-000117"));
        tap(signed, page, "status");
        assertEquals(ExtendedApplication.apiBaseUrl + "AUTO/statusEnquiry.php?lang=eng&token=" + token, loadedUrl(signed));
        assertTrue(fetch(loadedUrl(signed)).contains("Form: signed"));

        // The certificate of the applicant, as the sign screen's "Get certificate" shows it.
        sign.findViewById(R.id.getCert).performClick();
        TextView info = sign.findViewById(R.id.returnContent);
        host.runUntil(() -> info.getText().length() > 0, 10000);
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("Certificate HKCA-2024-000117 issued to CHAN Tai Man"));
    }

    @Test
    public void kycUrlRules() throws Exception {
        String kyc = ExtendedApplication.apiBaseUrl + "AUTO/";
        // kycMode: the token runs from "token=" to the "&" before "lang=", or to the end of the URL.
        Activity form = open(SecWebViewReDirectActivity.class, kyc + "onlineKYC.php?mobile=91234567&lang=eng", "kycMode");
        navigate(form, kyc + "onlineKYC.php?step=2&token=AB12CD&lang=big5");
        assertEquals("AB12CD", ExtendedApplication.onlineToken);
        navigate(form, kyc + "onlineKYC.php?step=3&token=EF34GH");
        assertEquals("EF34GH", ExtendedApplication.onlineToken);
        navigate(form, kyc + "onlineKYC.php?lang=eng&token=IJ56KL");
        assertEquals("IJ56KL", ExtendedApplication.onlineToken);
        assertNull(shadowOf(form).getNextStartedActivity());
        // agreeKYCData (and restoreForm) end the form on the notice screen.
        navigate(form, kyc + "onlineKYC.php?agreeKYCData=true&token=EF34GH&lang=eng");
        assertEquals(NotificateActivtiy.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());

        // kycMode1: a status-enquiry link opens signing; other modes load it with the encoded token.
        Activity status = open(SecWebViewReDirectActivity.class, kyc + "statusEnquiry.php?token=EF34GH&lang=eng", "kycMode1");
        navigate(status, kyc + "statusEnquiry.php?step=sign&lang=eng");
        assertEquals(SignPDFActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
        ExtendedApplication.onlineToken = "A1 B+2";
        Activity signed = open(SecWebViewReDirectActivity.class, kyc + "viewForm.php?doc=F00001&lang=eng", "kycMode2");
        navigate(signed, kyc + "statusEnquiry.php?lang=eng");
        assertEquals(kyc + "statusEnquiry.php?lang=eng&token=" + URLEncoder.encode("A1 B+2", "UTF-8"), loadedUrl(signed));
        assertNull(shadowOf(signed).getNextStartedActivity());

        // SecWebViewActivity in kycMode: the restored form's URL gives the token, cut before "&lang=".
        Activity web = open(SecWebViewActivity.class, "https://kycserver.example/AUTO/onlineKYC.php?restoreForm=1", "kycMode");
        WebView webView = web.findViewById(R.id.contentWebView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView,
                "https://kycserver.example/AUTO/onlineKYC.php?restoreForm=1&token=QW12ER34&lang=eng");
        assertEquals("QW12ER34", ExtendedApplication.onlineToken);
        Intent notice = shadowOf(web).getNextStartedActivity();
        assertEquals(NotificateActivtiy.class.getName(), notice.getComponent().getClassName());
        assertEquals("QW12ER34", notice.getStringExtra("token"));

        // A closed screen lets go of its download receiver.
        int receivers = downloadReceivers();
        Robolectric.buildActivity(SecWebViewReDirectActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SecWebViewReDirectActivity.class).putExtra(SecWebViewReDirectActivity.contentUrlKey, kyc + "statusEnquiry.php?lang=eng")
                .putExtra(SecWebViewReDirectActivity.contentUrlExtraKey, "kycMode1")).setup().pause().stop().destroy();
        assertEquals(receivers, downloadReceivers());
    }

    private static int downloadReceivers() {
        return (int) shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).count();
    }

    @Test
    public void refusedUploadAndSigningOpenNothing() throws Exception {
        // A new application, and no photo on the phone yet: the upload the form asks for is refused.
        String url = ExtendedApplication.apiBaseUrl + "AUTO/onlineKYC.php?mobile=98765432&lang=eng";
        Activity form = open(SecWebViewReDirectActivity.class, url, "kycMode");
        tap(form, fetch(url), "upload");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(textsOf(ShadowDialog.getLatestDialog()).contains(form.getString(R.string.kyc_upload_failed)));

        // Without photo and video the server does not sign: the sign screen stays and opens nothing.
        ShadowDialog.getLatestDialog().dismiss();
        SignPDFActivity sign = (SignPDFActivity) open(SignPDFActivity.class, null, null);
        TextView info = sign.findViewById(R.id.returnContent);
        sign.findViewById(R.id.getCert).performClick();
        await(() -> info.getText().length() > 0);
        assertTrue(info.getText().toString(), info.getText().toString().contains("WONG Mei Ling"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(sign).getNextStartedActivity());

        // With the server out of reach, signing ends its loading dialog.
        String server = ExtendedApplication.apiBaseUrl;
        ExtendedApplication.apiBaseUrl = "http://127.0.0.1:1/";
        try {
            open(SignPDFActivity.class, null, null);
        } finally {
            ExtendedApplication.apiBaseUrl = server;
        }
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Lets the main looper run while the stand-in answers, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static Activity open(Class<? extends Activity> type, String url, String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(SecWebViewReDirectActivity.contentUrlKey, url)
                .putExtra(SecWebViewReDirectActivity.contentUrlExtraKey, mode);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void navigate(Activity activity, String url) {
        WebView webView = activity.findViewById(R.id.contentWebView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The camera stand-in: one front camera. */
    static void installFrontCamera() {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("1", front);
    }

    /** The texts a dialog shows. */
    static List<String> textsOf(Dialog dialog) {
        List<String> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static String loadedUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.contentWebView)).getLastLoadedUrl();
    }

    /** Taps the link with the given id of the page, as the web view would report it to its client. */
    static void tap(Activity activity, String page, String id) throws Exception {
        WebView webView = activity.findViewById(R.id.contentWebView);
        Matcher link = Pattern.compile("<a id=\"" + id + "\" href=\"([^\"]*)\"").matcher(page);
        assertTrue("no link " + id + " in " + page, link.find());
        String url = new URI(loadedUrl(activity)).resolve(link.group(1).replace("&amp;", "&")).toString();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The page at the URL from the stand-in (the web view's load). */
    static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ExtendedApplication.resolveUrl(url)).openConnection();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
