/*
 * Hosts a WebView that loads the URL passed in the launching intent and routes its navigation,
 * downloads and file inputs through native code. onCreate wipes cookies and cache, configures the
 * view, and then installs four handlers: a download listener that hands files to DownloadManager,
 * a receiver that opens finished downloads through the FileProvider, a chrome client for file
 * inputs, and a WebViewClient that inspects every URL. Page file inputs open a chooser, and
 * onActivityResult sends the chosen or captured image back through the shared fileChooserCallback.
 * The extra under contentUrlExtraKey selects which KYC flow the URL routing follows, and
 * ExtendedApplication static fields carry the token and video flag between screens.
 */
package hk.com.lanberel.ui.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import common.util.debug.log.DebugLog;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost.FragmentHostListener;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.kyc.KycMediaUploader;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.openAccount.Camera2VideoActivity;
import hk.com.lanberel.ui.activity.openAccount.NotificateActivtiy;
import hk.com.lanberel.ui.activity.openAccount.SignPDFActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SecWebViewReDirectActivity extends ExtendedActivity implements
		FragmentHostListener {

	WebView webView;
	RelativeLayout titleLayout;
	Button backButton;
	/**
	 * Name of the latest temp photo from createImageFile; onActivityResult reopens it from the
	 * public Pictures directory when the result carries no data string.
	 */
	private String pictureFileName;
	private Uri imageUri = null;

	/**
	 * Intent extra key for the URL loaded in onCreate; launchers must use this same static value
	 * as the key.
	 */
	public static String contentUrlKey = DebugLog.buildKey(new StringBuilder(), ".CONTENT_URL");
	/**
	 * Intent extra key for the mode string ("kycMode", "kycMode1" or "kycMode2") that picks the
	 * branch shouldOverrideUrlLoading takes; any other value leaves only the default routing.
	 */
	public static String contentUrlExtraKey = DebugLog.buildKey(new StringBuilder(), ".CONTENT_URL_EXTRA");

	/**
	 * Creates an empty .jpg in the public Pictures directory, with a prefix built from "JPEG_", a
	 * yyyyMMdd_HHmmss timestamp and "_" plus the unique part File.createTempFile adds, and records
	 * its name in pictureFileName for the fallback in onActivityResult.
	 */
	private File createImageFile() throws IOException {
		@SuppressLint("SimpleDateFormat")
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = DebugLog.join("JPEG_", timeStamp, "_");
		File image = File.createTempFile(imageFileName,  /* prefix */
				".jpg",         /* suffix */
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)      /* directory */
		);
		pictureFileName = image.getName();
		return image;
	}

	/**
	 * Pending file-input callback from the page; set in onShowFileChooser and answered once in
	 * onActivityResult, where it is cleared so a later chooser starts fresh.
	 */
	private ValueCallback<Uri[]> fileChooserCallback;
	/**
	 * "file:" URI string of the camera's output file, used when the camera returns no Intent data.
	 */
	private String cameraImagePath;
	/**
	 * Kept so onDestroy can unregister the download-complete receiver registered in onCreate.
	 */
	private BroadcastReceiver downloadReceiver;

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent data) {
		// Request code 1 matches the startActivityForResult call in FileChooserChromeClient; other
		// codes go to the superclass.
		if ((requestCode == 1)
				&& (fileChooserCallback != null)) {
			Uri[] result = null;
			// Any non-OK result leaves result null, which tells the WebView the selection was
			// cancelled.
			if ((resultCode == RESULT_OK)) {

				// A camera capture written to EXTRA_OUTPUT can come back with no Intent, so the
				// stored camera path is used instead.
				if(data ==null) {
					if(cameraImagePath!=null){
						result = new Uri[]{Uri.parse(cameraImagePath)};
					}
				} else {
					// A picked gallery item arrives as the data URI string.
					String dataString = data.getDataString();
					if (dataString != null) {
						result = new Uri[]{Uri.parse(dataString)};
					} else {
						// With data but no URI, this falls back to the last temp photo, which is
						// accepted only if it decodes as a bitmap; a read failure is logged and
						// leaves result null.
						final File imgFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),pictureFileName);
						final Uri imgUri = Uri.fromFile(imgFile);
						try {
							if(MediaStore.Images.Media.getBitmap(getContentResolver(),imgUri)!=null){
								result = new Uri[]{imgUri};
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
			// The WebView expects one answer per chooser, null included; clearing the field stops
			// a second delivery.
			fileChooserCallback.onReceiveValue(result);
			fileChooserCallback = null;
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint({"SetJavaScriptEnabled"})
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views are looked up right after super.onCreate, so the layout from
		// getLayoutResourceId must be set by then.
		webView = (WebView) findViewById(R.id.contentWebView);
		titleLayout = (RelativeLayout) findViewById(R.id.sec_webview_title_layout);
		backButton = (Button) findViewById(R.id.sec_webview_backActionButton);

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();

		// Zoom is disabled for one specific package name and enabled through AppUtils for every
		// other build.
		if (getPackageName().toString().equals("hk.com.lanberel.posang.trade")) {
			AppUtils.disableWebViewZoom(webView);
		} else {
			AppUtils.enableWebViewZoom(webView, this);;
		}

		// The title bar, with a back button that finishes the activity, is shown only when the
		// package name contains this string.
		if (getPackageName().toString().contains("hk.com.lanberel.kdf.trade.de")) {
			titleLayout.setVisibility(View.VISIBLE);
			if (backButton != null) {
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}
		}
		else {
			titleLayout.setVisibility(View.GONE);
		}

		String _targetURL_org = getIntent().getStringExtra(contentUrlKey);
		String _targetURL = getIntent().getStringExtra(contentUrlKey);


		// The mode extra is read once here and captured by the WebViewClient below.
		String _targetURLExtra = getIntent().getStringExtra(
				contentUrlExtraKey);


		// All cookies are removed before the first load so no earlier session is sent; the
		// completion result is ignored.
		CookieManager cm = CookieManager.getInstance();
		 cm.removeAllCookies(new ValueCallback<Boolean>() {
		 @Override
		 public void onReceiveValue(Boolean aBoolean) {

		 }
		 });

		// Requests from this view are marked by appending ";EMBEDDED_AOS" to the default
		// user-agent string.
		webView.getSettings().setUserAgentString(
				webView.getSettings().getUserAgentString() + ";EMBEDDED_AOS");
		// Cache and history are cleared too, so each launch starts without earlier pages.
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);

		// File URLs are blocked inside the page while content URIs stay loadable.
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setAllowContentAccess(true);

		webView.loadUrl(_targetURL);

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimeType,
										long contentLength) {

				// Copies the WebView's cookies for the URL and its user agent into the request so
				// the download carries the page's session, then saves it under the guessed file
				// name in public Downloads with a notification on completion.
				DownloadManager.Request request = new DownloadManager.Request(
						Uri.parse(url));

				request.setMimeType(mimeType);

				String cookies = CookieManager.getInstance().getCookie(url);

				request.addRequestHeader("cookie", cookies);
				request.addRequestHeader("User-Agent", userAgent);
				request.setDescription("Downloading file...");
				request.setTitle(URLUtil.guessFileName(url, contentDisposition,
						mimeType));
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType); //Create a name for the saved file
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
				DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				dm.enqueue(request);
			}
		});


		// Opens a finished download as a PDF through the app's FileProvider; released at destroy
		registerReceiver(downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver sees every completed download; the id from the broadcast is
				// queried, and only an entry with a successful status is opened.
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
					Cursor c = downloadManager.query(query);
					if (c.moveToFirst()) {
						int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
						if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

							String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							uriString = uriString.replace("file:///","");

							File file = new File(uriString);
							// FileProvider wraps the file in a content URI under the authority
							// "<package>.provider", which must be declared with a path covering
							// the download location, or getUriForFile throws.
							Uri mUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".provider", file);
							intent.setDataAndType(mUri, "application/pdf");

							context.grantUriPermission(context.getApplicationContext().getPackageName(),mUri,Intent.FLAG_GRANT_READ_URI_PERMISSION);

							Intent shouldOpenDownloadPDF = new Intent(Intent.ACTION_VIEW,mUri);

							final String cannot_find_app_to_view_pdf = "shouldOpenDownloadPDF " + shouldOpenDownloadPDF;

							// The viewer gets read access to the content URI through this flag; if
							// no app can open it, the ActivityNotFoundException is only logged.
							shouldOpenDownloadPDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							try {
								startActivity(shouldOpenDownloadPDF);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}

						}
					}
				}
			}
		}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		// File inputs on the page go through FileChooserChromeClient.
		webView.setWebChromeClient(new FileChooserChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The loading indicator is dismissed whenever a page finishes.
				dismissLoading();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugLog.log("shouldOverrideUrlLoading:gpgp ", url);

				// During account opening, a client-validation URL for an unregistered mobile or a
				// status-enquiry URL launches another installed app by package name, with a toast
				// when that app is missing; the URL handling below still runs.
				if(ExtendedApplication.isOpenAccount){
					Intent intent = getPackageManager().getLaunchIntentForPackage("hk.com.ascent.financial.mgt");

					if(url.contains("clientValidate.php")  && url.contains("mobileRegistered=N")){
						if (intent != null) {
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							Toast.makeText(SecWebViewReDirectActivity.this, "請先註冊帳號。 正在轉跳...", Toast.LENGTH_SHORT).show();
							startActivity(intent);
						} else {
							Toast.makeText(SecWebViewReDirectActivity.this, "AFP App not found. Please install and try again ", Toast.LENGTH_LONG).show();
						}
					}else if(url.contains("statusEnquiry.php")){
						if (intent != null) {
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							Toast.makeText(SecWebViewReDirectActivity.this, "表格已提交。 正在轉跳...", Toast.LENGTH_SHORT).show();
							startActivity(intent);
						} else {
							Toast.makeText(SecWebViewReDirectActivity.this, "AFP App not found. Please install and try again ", Toast.LENGTH_LONG).show();
						}
					}
				}

				// A ".pdf" anywhere in the URL loads it through an online document viewer, with
				// the original URL appended unencoded.
				if(url.contains(".pdf")){
					view.loadUrl("https://docs.google.com/viewer?embedded=true&url=" + url);
				}

				// In kycMode each URL updates the stored token, may trigger the media upload, may
				// switch to the notification or video screen, and is then loaded here.
				if ("kycMode".equals(_targetURLExtra)) {

					String token= "";

					dismissLoading();
					// showVideo is reset on each kycMode URL and set again only by the re-upload
					// branch.
					ExtendedApplication.showVideo = false;

					// The token runs up to a "lang=" parameter after it, or to the end of the URL
					if(url.contains("token=")){
						// Example: "a?token=abc&lang=en" gives start 2 and end 12, so substring(8,
						// 11) is "abc", dropping the "&" before lang; for "a?token=abc", end is
						// length 11 plus one, and substring(8, 11) is again "abc".
						int tokenIndexStart = url.indexOf("token=");
						int tokenIndexEnd = url.indexOf("lang=", tokenIndexStart);

						if(tokenIndexEnd == -1){
							tokenIndexEnd = url.length()+1;
						}

						token = url.substring(tokenIndexStart+6, tokenIndexEnd-1);
						ExtendedApplication.onlineToken = token;
					}


					// The upload uses the stored mobile number and the token just saved, with
					// showVideo still false from the reset above.
					if(url.contains("uploadVideoAndImage=true")){
						KycMediaUploader.upload(SecWebViewReDirectActivity.this, Boolean.valueOf(ExtendedApplication.showVideo), ExtendedApplication.mobileNo, ExtendedApplication.onlineToken, "N");
					}

					// Restoring a form or agreeing to the KYC data ends this screen and opens the
					// notification screen.
					if(url.contains("onlineKYC.php?restoreForm=1&token=") || url.contains("agreeKYCData=true")){



						Intent toNotification = new Intent(SecWebViewReDirectActivity.this, NotificateActivtiy.class);
						startActivity(toNotification);
						finish();
					}


					// A re-upload request opens the video capture screen and sets showVideo before
					// finishing.
					if(url.contains("reUploadVideo=true")){

						Intent toMedia = new Intent(SecWebViewReDirectActivity.this, Camera2VideoActivity.class);
						startActivity(toMedia);

						ExtendedApplication.showVideo = true;

						finish();
					}

					view.loadUrl(url);

				} else if("kycMode1".equals(_targetURLExtra) && url.contains("statusEnquiry.php")){

					// In kycMode1 only the status-enquiry page is intercepted, and it replaces
					// this screen with SignPDFActivity.
					Intent intent = new Intent(SecWebViewReDirectActivity.this, SignPDFActivity.class);
					startActivity(intent);
					finish();

				} else if("kycMode2".equals(_targetURLExtra) && url.startsWith("statusEnquiry.php")) {

					// kycMode2 matches only URLs that begin with "statusEnquiry.php"; the stored
					// token is URL-encoded and appended as "&token=".
					String url_ = null;

					try {
						url_ = URLEncoder.encode(ExtendedApplication.onlineToken, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					url = DebugLog.join(url, "&token=", url_);

					DebugLog.log("onPageFinished:morgan ", url);

					SecWebViewReDirectActivity.this.webView.loadUrl(url);

					dismissLoading();

				} else if( url.contains("statusEnquiry.php")) {

					// Any other status-enquiry URL gets the URL-encoded token appended; for
					// example, a token "a b" is sent as "&token=a+b".
					String url_ = null;

					try {
						url_ = URLEncoder.encode(ExtendedApplication.onlineToken, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					url = DebugLog.join(url, "&token=", url_);

					view.loadUrl(url);

				} else {
					// Every remaining URL is loaded unchanged in this view.
					view.loadUrl(url);
				}

				return true;
			}

		});

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
		// never registered throws.
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The FragmentHostListener callbacks do nothing here, and handleEvent returns false for every
	 * event.
	 */
	@Override
	public void onFragmentAttached(Fragment vFragment) {

	}

	@Override
	public void initContent(Bundle vBundle) {

	}

	@Override
	public boolean handleEvent(int iEventId, int iResultId, Object oData) {
		return false;
	}

	@Override
	public int getLayoutResourceId() {
		// Layout that supplies contentWebView, the title layout and the back button looked up in
		// onCreate.
		return R.layout.activity_sec_webview;
	}

	/**
	 * Answers page file inputs with a chooser of gallery images plus, when possible, the camera.
	 */
	public class FileChooserChromeClient extends WebChromeClient {

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			// Only one pending callback is kept, so an earlier unanswered one is resolved with
			// null first.
			if (fileChooserCallback != null) {
				fileChooserCallback.onReceiveValue(null);
			}
			fileChooserCallback = filePathCallback;
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera is offered only when some app handles ACTION_IMAGE_CAPTURE and the temp
			// file could be created; the photo is written to that file's file: URI.
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				File photoFile = null;
				try {
					photoFile = createImageFile();
				} catch (IOException ex) {
					Log.e("Avery", "Unable to create Image File", ex);
				}
				if (photoFile != null) {
					cameraImagePath = DebugLog.newBuilder("file:").append(photoFile.getAbsolutePath()).toString();
					takePictureIntent.putExtra("PhotoPath", cameraImagePath);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				} else {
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
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
			// Request code 1 is what onActivityResult checks; returning true tells the WebView the
			// callback will be answered.
			startActivityForResult(chooserIntent, 1);
			return true;
		}
	}

}
