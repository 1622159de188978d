/*
 * Shows the page named by the CONTENT_URL_KEY extra in a WebView with JavaScript, DOM storage and
 * file and content access enabled. Downloads started by the page go to the system DownloadManager
 * and are saved under public Downloads. When the page asks for a file, FileChooserChromeClient
 * opens a chooser for image content plus, if possible, a camera capture into a new JPEG in public
 * Pictures. onActivityResult then passes the chosen Uri back to the page. The chooser and the
 * result handler share filePathCallback, cameraFilePath and photoFileName, so a chooser launch
 * must come before its result.
 */
package hk.com.lanberel.ui.activity;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UOBOWebViewActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener {

    /**
     * Intent extra keys; CONTENT_URL_KEY names the URL that onCreate loads.
     */
    public static String CONTENT_URL_KEY = ".CONTENT_URL";
    public static String CONTENT_URL_EXTRA_KEY = ".CONTENT_URL_EXTRA";
    WebView contentWebView;

    private Uri imageUri=null;
    /**
     * Set by FileChooserChromeClient and read by onActivityResult: the pending WebView callback
     * plus the camera target's path and file name.
     */
    private String cameraFilePath;
    private String photoFileName;
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Creates an empty JPEG in public Pictures, named "JPEG_" plus a yyyyMMdd_HHmmss stamp and
     * "_", then a random createTempFile suffix and ".jpg". The name is kept in photoFileName so
     * onActivityResult can rebuild the path. It throws IOException if the file cannot be made.
     */
    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        photoFileName = imageFile.getName();
        return imageFile;
    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        int sdk = Build.VERSION.SDK_INT;
        // Only request code 1 with a pending callback is handled here; everything else goes to the
        // base class.
        if (requestCode != 1 || this.filePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        Uri[] uris = null;
        // On success, three sources are tried in order. No result intent means the camera wrote to
        // EXTRA_OUTPUT, so cameraFilePath is used. A data string is a picked content Uri.
        // Otherwise the photoFileName file in Pictures is used only if it decodes as a bitmap.
        if (resultCode == RESULT_OK) {
            if (intent == null) {
                if (cameraFilePath != null) {
                    uris = new Uri[]{Uri.parse(cameraFilePath)};
                }
            } else {
                String action = intent.getDataString();
                if (action != null) {
                    uris = new Uri[]{Uri.parse(action)};
                } else {
                    File newImg = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photoFileName);
                    Uri newImgUri = Uri.fromFile(newImg);
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), newImgUri);
                        if (bitmap != null) {
                            uris = new Uri[]{newImgUri};
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        // The callback receives null on cancel or failure as well, and is then cleared so a later
        // chooser starts with none pending.
        this.filePathCallback.onReceiveValue(uris);
        filePathCallback = null;
    }

    /**
     * Replaces the page's file picker with a system chooser that offers image content plus, when a
     * target file can be created, a camera capture.
     */
    public class FileChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Double check that we don't have any existing callbacks
            if (UOBOWebViewActivity.this.filePathCallback != null) {
                // A callback still pending is answered with null first, so that request ends
                // before the new one replaces it.
                UOBOWebViewActivity.this.filePathCallback.onReceiveValue(null);
            }
            UOBOWebViewActivity.this.filePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    // Error occurred while creating the File
                    Log.e("Alex", "Unable to create Image File", e);
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The file: prefix makes Uri.parse in onActivityResult produce a file Uri for
                    // the captured photo.
                    cameraFilePath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra("PhotoPath", cameraFilePath);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    // If the image file could not be created, the camera option is dropped and
                    // only content selection is offered.
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            // EXTRA_INITIAL_INTENTS places the camera entry beside the apps that can answer the
            // image content request.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Request code 1 is the one onActivityResult checks. Returning true tells the WebView
            // the app will deliver the result through the stored callback.
            startActivityForResult(chooserIntent, 1);
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The view is looked up in the layout from getLayoutResourceId; this class calls no
        // setContentView.
        contentWebView = (WebView) findViewById(R.id.contentWebView);

        AppUtils.enableWebViewZoom(contentWebView, this);

        String targetURL_org = getIntent().getStringExtra(CONTENT_URL_KEY);
        String targetURL = getIntent().getStringExtra(CONTENT_URL_KEY);
        String targetURLExtra = getIntent().getStringExtra(CONTENT_URL_EXTRA_KEY);

        // The bottom navigation fragment is hidden only for one fixed document URL.
        if (getUOBOBottomNavigationBarFragment() != null && (targetURL.equals("https://portal.example/client/terms_of_use.pdf")) ){
            getUOBOBottomNavigationBarFragment().setVisible(false);
        }

        // A marker suffix is added to the user agent so requests from this WebView carry it. Cache
        // and history are then cleared, so each opening starts fresh.
        contentWebView.getSettings().setUserAgentString( contentWebView.getSettings().getUserAgentString()+";EMBEDDED_AOS" );
        contentWebView.clearCache(true);
        contentWebView.clearHistory();

        contentWebView.getSettings().setDomStorageEnabled(true);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setSupportZoom(false);
        contentWebView.getSettings().setAllowFileAccess(true);
        contentWebView.getSettings().setAllowContentAccess(true);
        contentWebView.loadUrl(targetURL);
        // Downloads go to the system DownloadManager rather than the WebView. The request sends
        // the WebView's cookies for that URL and its user agent. It saves under public Downloads
        // with a name guessed from the URL, content disposition and MIME type, and shows a
        // notification when done.
        contentWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));

                request.setMimeType(mimetype);
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file...");
                request.setTitle(URLUtil.guessFileName(url, contentDisposition,
                        mimetype));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                String fileName = URLUtil.guessFileName(url, contentDisposition,
                        mimetype);
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, fileName);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
            }
        });
        contentWebView.setWebChromeClient(new FileChooserChromeClient());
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
    public int getLayoutResourceId() {
        // Layout id handed to the ExtendedActivity base class; it must contain contentWebView for
        // onCreate.
        return R.layout.activity_uobo_webview;
    }


    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    @Override
    public void initContent(Bundle state) {

    }

    @Override
    public boolean handleEvent(int eventId, int eventType, Object eventData) {
        return false;
    }
}
