/*
 * Reads the KYC still image and, optionally, the video from the app's external "kyc" folder and
 * posts each to the API through HttpClient.uploadFile with the same form fields. The image request
 * goes first. The video request is wrapped in a Runnable that UploadCallback runs only when the
 * image reply reports success. Either the final outcome or the first failure ends the chain in
 * showResult, which hides the loading indicator and shows a single dialog.
 */
package hk.com.lanberel.kyc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.openAccount.Camera2VideoActivity;
import hk.com.lanberel.ui.activity.openAccount.NotificateActivtiy;
import hk.com.lanberel.util.HttpClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Uploads the account-opening media to the KYC server's api.php (action=uploadKycMedia): the
 * still image and, when asked, the video that Camera2VideoActivity saved, with the mobile number,
 * the application token and the re-upload flag ("Y"/"N"). The reply is JSON with error_no "0" on
 * success. After a successful re-upload from the video screen the notice screen opens.
 */
public class KycMediaUploader {

    public static final String IMAGE_FILE_NAME = "kyc_image.jpg";
    public static final String VIDEO_FILE_NAME = "kyc_video.mp4";

    /**
     * upload reads both files from this folder, so the media must be saved here under the two
     * names above.
     */
    public static File getMediaDir(Activity activity) {
        File dir = new File(activity.getExternalFilesDir(null), "kyc");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void upload(final Activity activity, Boolean withVideo, String mobileNo, String token, String reUpload) {
        File dir = getMediaDir(activity);
        File image = new File(dir, IMAGE_FILE_NAME);
        File video = new File(dir, VIDEO_FILE_NAME);
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("action", "uploadKycMedia");
        fields.put("token", token == null ? "" : token);
        fields.put("mobile", mobileNo == null ? "" : mobileNo);
        // Null inputs fall back to an empty token, an empty mobile number and a re-upload flag of
        // "N".
        fields.put("reupload", reUpload == null ? "N" : reUpload);
        String url = ExtendedApplication.apiBaseUrl + "a_common/a_api/api.php";

        // The video is sent only if the flag is non-null and true and the file exists. For
        // example, withVideo true with no video file sends the image alone and chains nothing.
        final boolean sendVideo = withVideo != null && withVideo.booleanValue() && video.exists();
        if (activity instanceof ExtendedActivity) {
            ((ExtendedActivity) activity).showLoading();
        }
        try {
            // Both files are read before any request starts, so a read error shows the failure
            // dialog without contacting the server. A missing image passes null for both the part
            // name and the bytes.
            byte[] imageBytes = image.exists() ? Files.readAllBytes(image.toPath()) : null;
            final byte[] videoBytes = sendVideo ? Files.readAllBytes(video.toPath()) : null;
            // A separate copy of the fields for the second request, so the video upload does not
            // share the image's map.
            final HashMap<String, String> videoFields = new HashMap<String, String>(fields);
            // The image goes first; the video follows in a second part once the image was taken.
            HttpClient.getInstance().uploadFile(url, new UploadCallback(activity, sendVideo ? new Runnable() {
                @Override
                public void run() {
                    HttpClient.getInstance().uploadFile(ExtendedApplication.apiBaseUrl + "a_common/a_api/api.php",
                            new UploadCallback(activity, null), "video", videoBytes, videoFields);
                }
            } : null), imageBytes != null ? "image" : null, imageBytes, fields);
        } catch (IOException e) {
            e.printStackTrace();
            showResult(activity, false);
        }
    }

    /**
     * Callbacks may arrive off the main thread, so the dialog and hideLoading are posted with
     * runOnUiThread.
     */
    static void showResult(final Activity activity, final boolean success) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof ExtendedActivity) {
                    ((ExtendedActivity) activity).hideLoading();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, ExtendedApplication.getInstance().getDialogTheme());
                builder.setMessage(success ? R.string.kyc_upload_success : R.string.kyc_upload_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The notice screen opens only after a success on the video screen.
                        // Otherwise OK simply closes the dialog.
                        if (success && activity instanceof Camera2VideoActivity) {
                            activity.startActivity(new Intent(activity, NotificateActivtiy.class));
                            activity.finish();
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Reads error_no from the JSON reply; a follow-up upload runs only after a success.
     */
    static class UploadCallback implements Callback {
        final Activity activity;
        /**
         * The upload to start after this one succeeds, or null when this is the last step.
         */
        final Runnable next;

        UploadCallback(Activity activity, Runnable next) {
            this.activity = activity;
            this.next = next;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A transport failure on either request ends the chain with the failure dialog.
            showResult(activity, false);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            boolean success = false;
            try {
                String body = new String(response.body().bytes(), "UTF-8");
                // The body may carry text around the JSON object.
                body = body.substring(body.indexOf('{'), body.lastIndexOf('}') + 1);
                success = "0".equals(new JSONObject(body).optString("error_no"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (success && next != null) {
                // The video upload starts from this callback while the loading indicator is still
                // shown; its own callback later shows the result.
                next.run();
            } else {
                showResult(activity, success);
            }
        }
    }
}
