/*
 * Gathers app-wide helpers for an Android trading app: alert, confirm, list and date-picker
 * dialogs, notifications, WebView setup, chart and disclaimer screen launches, storage directory
 * lookup and small number and view helpers. Most dialog helpers build an AlertDialog.Builder on
 * the calling thread, then create and show it on the UI thread only while the activity is not
 * finishing. The two chart launchers write product code, delay type and URL format into the shared
 * default ChartConfig before starting the chart activity. Storage helpers pick external
 * directories only when external storage is mounted read-write and otherwise fall back to internal
 * ones.
 */
package hk.com.lanberel.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solutionslab.stocktrader.ui.isl.spine.info.SLChartingViewController;

import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.ChartConfig;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.xml.model.user_setting_response;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Stateless helper; instance methods are reached through the single eagerly created instance, and
 * static methods need no instance.
 */
@SuppressLint("NewApi")
public class AppUtils {

  /**
   * Created at class load, so getInstance never returns null and every caller shares this one
   * object.
   */
  final static AppUtils instance = new AppUtils();

  /**
   * Strips thousands separators, e.g. "1,234,567" becomes "1234567"; a null argument throws
   * NullPointerException.
   */
  public static String removeCommas(String number) {
    return number.replace(",", "");
  }

  /**
   * Reports true only for MEDIA_MOUNTED; a read-only mount, any other state, or any throwable
   * during the check all give false.
   */
  private static boolean isExternalStorageAvailable() {
    boolean externalStorageAvailable = true;
    boolean externalStorageWriteable = true;
    try {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
        // We can read and write the media
        externalStorageAvailable = externalStorageWriteable = true;
      } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        // We can only read the media
        externalStorageAvailable = true;
        externalStorageWriteable = false;
      } else {
        // Something else is wrong. It may be one of many other states, but all we need
        //  to know is we can neither read nor write
        externalStorageAvailable = externalStorageWriteable = false;
      }
    } catch (Throwable ignored) {
      externalStorageAvailable = externalStorageWriteable = false;
    }
    return (externalStorageAvailable && externalStorageWriteable);
  }

  public static File getCacheDir() {
    // When external storage is not writable, the internal cache directory is used instead.
    if (isExternalStorageAvailable()) {
      return ExtendedApplication.getAppContext().getExternalCacheDir();
    } else {
      return ExtendedApplication.getAppContext().getCacheDir();
    }
  }

  public static String getCacheDirPathName() {
    try {
      // The catch turns any failure, such as getCacheDir yielding null, into a null return, so
      // callers must handle null.
      return getCacheDir().getAbsolutePath();
    } catch (Throwable ignored) {
    }
    return null;
  }

  public static File getFileDir() {
    // Passing null to getExternalFilesDir asks for the root of the app's external files area
    // rather than a typed subfolder.
    if (isExternalStorageAvailable()) {
      return ExtendedApplication.getAppContext().getExternalFilesDir(null);
    } else {
      return ExtendedApplication.getAppContext().getFilesDir();
    }
  }

  public static String getFileDirPathName() {
    try {
      // As with the cache path, any failure here yields null instead of an exception.
      return getFileDir().getAbsolutePath();
    } catch (Throwable ignored) {
    }
    return null;
  }

  public static AppUtils getInstance() {
    return instance;
  }

  /**
   * A null activity does nothing; the OK button only dismisses the dialog.
   */
  public void showAlert(final Activity activity, String message) {
    if (activity != null) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
      dialog.setMessage(message);
      dialog.setPositiveButton(R.string.alert_ok_title,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
              }
      );
      final AlertDialog.Builder builder = dialog;
      // Checked before posting and again inside the runnable, because the activity may start
      // finishing between the post and the run.
      if (!activity.isFinishing()) {
        activity.runOnUiThread(new Runnable() {
          public void run() {
            if (!activity.isFinishing() && !activity.isFinishing()) {
              AlertDialog alert = builder.create();
              alert.show();

              // Only for this one package, the message text is shrunk to 14sp after show, once the
              // dialog's message view exists.
              if (activity.getPackageName().toString().equals("hk.com.lanberel.run.trade")) {
                TextView tv = (TextView) alert.findViewById(android.R.id.message);
                tv.setTextSize(14.0f);
              }

            }
          }
        });
      }
    }
  }

  /**
   * The caller's listener runs on OK; unlike showAlert there is no isFinishing check before
   * posting, only inside the runnable.
   */
  public void showAlertWithListener(final Activity activity, String message, DialogInterface.OnClickListener listener) {
    if (activity != null) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
      dialog.setMessage(message);
      dialog.setPositiveButton(R.string.alert_ok_title, listener);
      final AlertDialog.Builder builder = dialog;
      activity.runOnUiThread(new Runnable() {
        public void run() {
          if (!activity.isFinishing()) {
            AlertDialog alert = builder.create();
            alert.show();
          }
        }
      });
    }
  }

  /**
   * The OK press sends a broadcast carrying the message; with mode 1 the dialog cannot be
   * cancelled by back or outside touch, so OK is the only way to close it and the broadcast always
   * follows, while other modes allow a cancel that sends nothing.
   */
  public void showAlertAndBroadcast(final Activity activity, final String message, final int mode) {
    if (activity != null) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
      dialog.setMessage(message);
      dialog.setPositiveButton(R.string.alert_ok_title,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  activity.sendBroadcast(hk.lanberel.ketradepro.config.util.AppUtils.createIntent("receiveCorrectMessage", "content", message));
                }
              }
      );
      final AlertDialog.Builder builder = dialog;
      if (!activity.isFinishing()) {
        activity.runOnUiThread(new Runnable() {
          public void run() {
            if (!activity.isFinishing()) {
              AlertDialog alert = builder.create();
              if (mode == 1) {
                alert.setCancelable(false);
              }
              alert.show();

              if (activity.getPackageName().toString().equals("hk.com.lanberel.run.trade")) {
                TextView tv = (TextView) alert.findViewById(android.R.id.message);
                tv.setTextSize(14.0f);
              }

            }
          }
        });
      }
    }
  }

  /**
   * Opens on today's date; the activity must be non-null since it is dereferenced at once.
   */
  public void showDatePicker(Activity activity, DatePickerDialog.OnDateSetListener listener, int minDays, int maxDays ) {

    if (!activity.isFinishing()) {

      Calendar c = Calendar.getInstance();
      DatePickerDialog picker = new DatePickerDialog(activity, 5, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
      // Floor is now plus minDays whole days minus 500 ms, ceiling is now plus maxDays days; e.g.
      // minDays 0 and maxDays 30 give a floor half a second before now and a ceiling 2,592,000,000
      // ms ahead. The long multiplier keeps large day counts from overflowing int.
      picker.getDatePicker().setMinDate((new Date().getTime() + ((1000L * 60 * 60 * 24) * minDays) - 500));
      picker.getDatePicker().setMaxDate((new Date().getTime() + ((1000L * 60 * 60 * 24) * maxDays)));
      picker.show();
    }

  }

  /**
   * Same flow as showAlert, but the message comes from a string resource id.
   */
  public void showAlertResId(final Activity activity, int resourceId) {
    if (activity != null) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
      dialog.setMessage(resourceId);
      dialog.setPositiveButton(R.string.alert_ok_title,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
              }
      );
      final AlertDialog.Builder builder = dialog;
      activity.runOnUiThread(new Runnable() {
        public void run() {
          if (!activity.isFinishing()) {
            AlertDialog alert = builder.create();
            alert.show();
          }
        }
      });
    }
  }

  /**
   * Cancel only dismisses; the caller's listener runs for the positive button.
   */
  public void showConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
    if (activity != null) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
      dialog.setMessage(message);
      dialog.setNegativeButton(R.string.alert_cancel_title, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      });
      dialog.setPositiveButton(R.string.alert_ok_title, listener);
      final AlertDialog.Builder builder = dialog;
      activity.runOnUiThread(new Runnable() {
        public void run() {
          if (!activity.isFinishing()) {
            AlertDialog alert = builder.create();
            alert.show();
          }
        }
      });
    }
  }

  /**
   * Matches the whole string against digits, dots and commas only, so "1,234.5" passes, the empty
   * string fails, and the format is not checked, e.g. "1.2.3" also passes. A null argument throws.
   */
  public static boolean isNumeric(String str) {
    if (str.matches("[0-9.,]+")) {  //only digits, dots and commas
      return true;
    } else {
      return false;
    }
  }

  /**
   * Identical date range rules to showDatePicker; only the dialog theme differs, taken from the
   * application's dialog theme.
   */
  public void showThemedDatePicker(Activity activity, DatePickerDialog.OnDateSetListener listener, int minDays, int maxDays ) {

    if (!activity.isFinishing()) {

      Calendar c = Calendar.getInstance();

      DatePickerDialog picker = new DatePickerDialog(activity, ExtendedApplication.getInstance().getDialogThemeResId(), listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
      picker.getDatePicker().setMinDate((new Date().getTime() + ((1000L * 60 * 60 * 24) * minDays) - 500));
      picker.getDatePicker().setMaxDate((new Date().getTime() + ((1000L * 60 * 60 * 24) * maxDays)));
      picker.show();
    }

  }



  /**
   * Shows at once with no null, isFinishing or UI-thread handling, so callers must invoke it on
   * the UI thread with a live activity.
   */
  public void showListDialog(Activity activity, CharSequence items[], DialogInterface.OnClickListener listener) {
    AlertDialog.Builder b = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Dialog);
    b.setItems(items, listener);

    b.show();

  }

  public void showSelectionDialog(Activity activity, CharSequence items[], DialogInterface.OnClickListener listener) {
    showListDialog(activity, items, listener);
  }

  /**
   * Scales by the display density, e.g. 16dp on a density-2.0 screen gives 32px.
   */
  public float dpToPx(float dp) {
    float returnVal;
    DisplayMetrics metrics = ExtendedApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics();
    returnVal = dp * metrics.density;
    return returnVal;
  }

  /**
   * Disabled views are drawn at half opacity so their state is visible as well as functional.
   */
  public void setViewEnabled(View v, boolean enabled){
    v.setEnabled(enabled);
    if(enabled){
      v.setAlpha(1);
    } else {
      v.setAlpha(0.5f);
    }
  }

  /**
   * Configures the shared default ChartConfig before starting the chart activity, so the settings
   * must be in place before the launch call.
   */
  public void openChartForProduct(String productCode, String metaCode) {
    // open the chart
    Intent intent = new Intent(ExtendedApplication.getContext((Fragment) null), SLChartingViewController.class);
    String urlFormat = SessionManager.getInstance().getUserSetting().NVChartURLMapping(productCode);
    String delayType = "1";
    ChartConfig.getDefault().setURLFormat(urlFormat);
    String mappingTargetProductCode = AppRefresher.getInstance().getMappingCode(productCode);
    // A true delay flag maps to delay type "0", false to "1".
    if (SessionManager.getInstance().getPriceDelayType(productCode)) {
      delayType = "0";
    } else {
      delayType = "1";
    }

    // Joins the caller's meta code with the mapped product code, e.g. "M" and "P" give "M.P".
    String newMetaCode = String.format("%s.%s", metaCode, mappingTargetProductCode);
    ChartConfig.getDefault().setDelayType(delayType);
    ChartConfig.getDefault().setProductCode(newMetaCode);
    ChartConfig.getDefault().setURLFormat(SessionManager.getInstance().getUserSetting().NVChartURLMapping(productCode));

    ExtendedApplication.getContext((Fragment) null).startActivity(intent);

  }

  /**
   * Unlike openChartForProduct, the URL and delay lookups use the product code resolved from the
   * given code, and the chart code appends the market type instead.
   */
  public void openChartForCode(String code) {

    Intent intent = new Intent(ExtendedApplication.getContext((Fragment) null), SLChartingViewController.class);
    String mappingTargetProductCode = AppRefresher.getInstance().getProductCode(code);

    String mType = AppRefresher.getInstance().getMarketType(code);


    String urlFormat = SessionManager.getInstance().getUserSetting().NVChartURLMapping(mappingTargetProductCode);
    String delayType = "1";
    ChartConfig.getDefault().setURLFormat(urlFormat);

    if (SessionManager.getInstance().getPriceDelayType(mappingTargetProductCode)) {
      delayType = "0";
    } else {
      delayType = "1";
    }


    // The raw code is joined with its market type, e.g. "C" and "T" give "C.T".
    String newMarketCode = String.format("%s.%s", code,  mType );
    ChartConfig.getDefault().setDelayType(delayType);
    ChartConfig.getDefault().setProductCode(newMarketCode);
    ChartConfig.getDefault().setURLFormat(SessionManager.getInstance().getUserSetting().NVChartURLMapping(mappingTargetProductCode));
    ExtendedApplication.getContext((Fragment) null).startActivity(intent);

  }

  /**
   * The full content is also set as big text so an expanded notification shows all of it.
   */
  public void showNotification (String title, String content, Activity activity, int notificationId) {

    String CHANNEL_ID = "Lanberel_channel_id";

    Notification.Builder builder =
            new Notification.Builder(activity)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(content))
                    .setContentText(content);

    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

    // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title, importance);
      // Register the channel with the system;

      notificationManager.createNotificationChannel(channel);
      builder.setChannelId(CHANNEL_ID);
    }



    // Posting again with the same notificationId replaces the earlier notification rather than
    // adding another.
    notificationManager.notify(notificationId, builder.build());


  }

  /**
   * Turns zoom and wide viewport off but keeps JavaScript on; the plain WebViewClient keeps link
   * navigation inside this WebView. Any exception is swallowed.
   */
  public static void disableWebViewZoom(WebView setWebView) {
    try {
      setWebView.getSettings().setBuiltInZoomControls(false);
      setWebView.getSettings().setSupportZoom(false);
      setWebView.getSettings().setLoadWithOverviewMode(false);
      setWebView.getSettings().setUseWideViewPort(false);
      setWebView.getSettings().setJavaScriptEnabled(true);
      setWebView.getSettings().setDisplayZoomControls(false);
      setWebView.setWebViewClient(new WebViewClient());

    } catch (Exception e) {

    }
  }

  /**
   * Enables pinch zoom without on-screen controls, then may set an initial scale chosen from the
   * physical screen width.
   */
  public static void enableWebViewZoom(WebView setWebView, Activity activity) {
    try {
      setWebView.getSettings().setBuiltInZoomControls(true);
      setWebView.getSettings().setSupportZoom(true);
      setWebView.getSettings().setLoadWithOverviewMode(true);
      setWebView.getSettings().setUseWideViewPort( false );
      setWebView.getSettings().setJavaScriptEnabled(true);
      setWebView.getSettings().setDisplayZoomControls(false);

      setWebView.setWebViewClient(new WebViewClient());

      setWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);



      DisplayMetrics dm = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

      // screen width in inches
      double x = dm.widthPixels / dm.xdpi;
      int scale = 170;
      if (x < 1.5) {
        scale = 100;
      } else if (x < 2) {
        scale = 120;
      }
      else if (x < 2.5){
        scale = 150;
      }

      String deviceInfo = "device = " + DeviceInfo.getDeviceName();
      // For device names containing "Redmi" plus a "7" or "8", scale 100 overrides the width-based
      // value.
      if(DeviceInfo.getDeviceName().contains("Redmi") && (DeviceInfo.getDeviceName().contains("7") || DeviceInfo.getDeviceName().contains("8"))){
        scale = 100;
      }

      // The computed scale is applied only when one of the three web-scale flags is set; otherwise
      // the WebView keeps its default scale.
      if (ExtendedApplication.fixedWebScale || ExtendedApplication.presetWebScale || ExtendedApplication.customWebScale){
        setWebView.setInitialScale(scale);
      }

      String screenInfo = "Screeninches w1 : " + dm.widthPixels + " " +
              dm.xdpi + " " +
              x + " " +
              scale;

    } catch (Exception e) {

    }
  }

  /**
   * First renders the view at its current position and measured size; if that throws, it
   * re-measures with unspecified size, lays the view out at the origin and retries, and a second
   * failure propagates to the caller.
   */
  public static Bitmap captureViewBitmap(View v) {
    Bitmap bitmap = null;
    try {
      v.setDrawingCacheEnabled(true);
      v.layout(v.getLeft(), v.getTop(), v.getLeft() + v.getMeasuredWidth(), v.getTop() + v.getMeasuredHeight());
      v.buildDrawingCache(true);
      bitmap = Bitmap.createBitmap(v.getDrawingCache());
      v.setDrawingCacheEnabled(false); // clear drawing cache
    } catch (Throwable t) {
      // retry after measuring the view with an unspecified size
      t.printStackTrace();
      v.setDrawingCacheEnabled(true);
      int w = View.MeasureSpec.makeMeasureSpec(0,
              View.MeasureSpec.UNSPECIFIED);
      int h = View.MeasureSpec.makeMeasureSpec(0,
              View.MeasureSpec.UNSPECIFIED);
      v.measure(w, h);
      v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
      v.buildDrawingCache(true);
      bitmap = Bitmap.createBitmap(v.getDrawingCache());
      v.setDrawingCacheEnabled(false); // clear drawing cache
    }
    return bitmap;
  }

  /**
   * Uses the default mobile disclaimer URL; if that is null, openSecWebView opens nothing.
   */
  public static void openDisclaimer(Context activity) {
    String disclaimerURL = user_setting_response.getDefaultMobileDisclaimerURL();
    openSecWebView(activity, disclaimerURL);
  }

  /** The disclaimer at the given URL (the 2-argument form of openSecWebView). */
  public static void openDisclaimer(Context activity, String disclaimerURL) {
    openSecWebView(activity, disclaimerURL);
  }

  /** The terms and conditions are the mobile disclaimer page. */
  public static void showTermsAndConditions(Context context) {
    openDisclaimer(context);
  }

  /**
   * A null URL is ignored. The web screen shows back and close buttons but no menu button.
   */
  public static void openSecWebView(Context activity, String disclaimerURL) {
    if (disclaimerURL == null) {
      return;
    }

    Intent intent = null;

    intent = new Intent( activity , SecWebViewActivity.class );

    intent.putExtra(ActionBarFragment.showBackButtonKey, true);
    intent.putExtra(ActionBarFragment.showCloseButtonKey, true);
    intent.putExtra(ActionBarFragment.showMenuButtonKey, false);

    // Outside the fund module and this one package, "&" is appended to the URL before it is passed
    // on.
    if (ExtendedApplication.isFundModule() || activity.getPackageName().equals("hk.com.lanberel.tcfh.trade")) {
      intent.putExtra(SecWebViewActivity.contentUrlKey, disclaimerURL);
    } else {
      intent.putExtra(SecWebViewActivity.contentUrlKey, disclaimerURL + "&");
    }
    activity.startActivity(intent);
  }


  /**
   * Expects a Calendar.DAY_OF_WEEK value and counts days ahead from today, with today counting as
   * 0; e.g. on a Wednesday, asking for Friday returns 2. A value outside 1..7 never matches and
   * gives -1.
   */
  public int findDaysUntilWeekday(int day)
  {
    for (int i=0; i<7; i++)
    {
      Calendar c = Calendar.getInstance();
      c.setTime(new Date(System.currentTimeMillis() + (long) i * 1000 * 60 * 60 * 24));
      if (c.get(Calendar.DAY_OF_WEEK) == day)
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Resolves the attribute against the context's current theme; an unresolved attribute yields 0.
   * The finally block recycles the TypedArray even when getColor throws.
   */
  public static int getThemeColor(final Context context, final int attribute) {
    TypedArray array = context.obtainStyledAttributes(null, new int[]{attribute});
    try {
      return array.getColor(0, 0);
    } finally {
      array.recycle();
    }
  }

}
