package hk.com.lanberel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import fingerprint.FingerprintIdentify;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.CNActionBarFragment;
import hk.com.lanberel.ui.fragment.FooterBarFragment;
import hk.com.lanberel.ui.fragment.UOBOBottomNavigationBarFragment;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.ThemeResources;

/**
 * Base of the app's screens: sets the layout named by getLayoutResourceId, shows the messages
 * passed in EXTRA_ERROR_MESSAGE / POST_MESSAGE, and gives access to the loading dialog, the
 * fingerprint dialog, the drawer and the chrome fragments of the layout.
 */
public abstract class ExtendedActivity extends Activity implements FragmentHost.FragmentHostListener, ContentInitializer, EventHandler {

    /** An error shown as an alert when the screen opens, e.g. the reason of a logout. */
    public static final String EXTRA_ERROR_MESSAGE = "hk.com.lanberel.EXTRA_ERROR_MESSAGE";
    /** A notice shown as an alert when the screen opens, e.g. after the disclaimer. */
    public static final String POST_MESSAGE = "hk.com.lanberel.POST_MESSAGE";

    /** Failed scans before the fingerprint dialog gives up. */
    private static final int MAX_FINGERPRINT_NOT_MATCH = 5;

    private ProgressDialog progressDialog;
    /** The scan of the fingerprint library, made at the first fingerprint dialog. */
    private FingerprintIdentify fingerprintIdentify;
    private AlertDialog fingerprintDialog;
    private int fingerprintNotMatchCount;
    private boolean clientSelectionEnabled = true;

    /** The screen's layout; 0 when the screen sets its content itself. */
    public int getLayoutResourceId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme of the theme setting, before any view is made.
        setTheme(ThemeResources.getInstance().getActiveAndroidTheme());
        super.onCreate(savedInstanceState);
        ExtendedApplication app = ExtendedApplication.getInstance();
        boolean allowed = app == null || app.checkActivityStart(this);
        int layoutResId = getLayoutResourceId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
        initContent(savedInstanceState);
        if (!allowed) {
            finish();
            return;
        }
        showIntentMessages(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showIntentMessages(intent);
    }

    /** Shows and consumes the message extras, so a recreated screen does not show them again. */
    private void showIntentMessages(Intent intent) {
        if (intent == null) {
            return;
        }
        String[] keys = { EXTRA_ERROR_MESSAGE, POST_MESSAGE };
        for (String key : keys) {
            String message = intent.getStringExtra(key);
            if (message != null && !message.isEmpty()) {
                intent.removeExtra(key);
                AppUtils.getInstance().showAlert(this, message);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExtendedApplication app = ExtendedApplication.getInstance();
        if (app != null) {
            app.setCurrentActivity(this);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ExtendedApplication.notifyUserInteraction();
    }

    @Override
    protected void onDestroy() {
        stopFingerprintIdentify();
        dismissFingerprintDialog();
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean handleEvent(int aWhat, int aLevel, Object aObject) {
        return false;
    }

    /** Tells the shown page fragments that they are coming into view. */
    @Override
    public void notifyAllChildWillAppear() {
        for (Fragment f : getFragmentManager().getFragments()) {
            if (f instanceof ExtendedFragment && f.isAdded() && !f.isHidden()) {
                ((ExtendedFragment) f).notifyAllChildWillAppear();
            }
        }
    }

    /** Tells the shown page fragments that they are going out of view. */
    @Override
    public void notifyAllChildWillHidden() {
        for (Fragment f : getFragmentManager().getFragments()) {
            if (f instanceof ExtendedFragment && f.isAdded() && !f.isHidden()) {
                ((ExtendedFragment) f).notifyAllChildWillHidden();
            }
        }
    }

    // Loading dialog: one dialog under every name the screens use.

    public void showProgressDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ExtendedActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(true);
                }
                progressDialog.setMessage(message != null ? message : getString(R.string.loading));
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        });
    }

    public void showProgressDialog() {
        showProgressDialog((String) null);
    }

    /** The first message, when given, replaces the default loading text. */
    public void showLoading(String... messages) {
        showProgressDialog(messages != null && messages.length > 0 ? messages[0] : null);
    }

    public void showProgress(String... messages) {
        showLoading(messages);
    }

    public void showLoadingDialog() {
        showProgressDialog();
    }

    public void hideProgressDialog() {
        dismissProgressDialog();
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    public void hideProgress() {
        dismissProgressDialog();
    }

    public void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    public void dismissLoading() {
        dismissProgressDialog();
    }

    public void dismissDialog() {
        dismissProgressDialog();
    }

    /** Ends a pull or button refresh: the loading dialog goes away. */
    public void finishRefresh() {
        dismissProgressDialog();
    }

    // Alerts.

    public void showAlert(Activity activity, int messageResId) {
        AppUtils.getInstance().showAlertResId(activity, messageResId);
    }

    public void showErrorDialog(Activity activity, int messageResId) {
        dismissProgressDialog();
        showAlert(activity, messageResId);
    }

    // Fingerprint.

    /** Resets the fingerprint state before a new fingerprint login. */
    public void prepareFingerPrintLogin() {
        stopFingerprintIdentify();
        dismissFingerprintDialog();
        fingerprintNotMatchCount = 0;
    }

    /**
     * Shows the fingerprint dialog and starts the sensor. A match is dispatched by mode (see
     * FingerprintCallback): 0 login broadcast, 1 second factor, 2 passcode re-register, 3 get
     * passcode. Cancel stops the scan.
     */
    public void showFingerprintDialog(final Context context, final int mode) {
        fingerprintNotMatchCount = 0;
        final FingerprintCallback callback = new FingerprintCallback(this, mode, context);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                dismissFingerprintDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(ExtendedActivity.this,
                        ExtendedApplication.getInstance().getDialogTheme());
                builder.setMessage(R.string.login_fringerprint_dialog_message);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.alert_cancel_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopFingerprintIdentify();
                        dismissFingerprintDialog();
                        dismissProgressDialog();
                    }
                });
                fingerprintDialog = builder.show();
                if (fingerprintIdentify == null) {
                    fingerprintIdentify = new FingerprintIdentify(ExtendedActivity.this, new ExceptionCallback(ExtendedActivity.this));
                }
                fingerprintIdentify.startIdentify(MAX_FINGERPRINT_NOT_MATCH, callback);
            }
        });
    }

    public void startFingerPrintLogin(Activity activity, int mode) {
        showFingerprintDialog(activity, mode);
    }

    public void stopFingerprintIdentify() {
        if (fingerprintIdentify != null) {
            fingerprintIdentify.cancelIdentify();
        }
    }

    public void dismissFingerprintDialog() {
        final AlertDialog dialog = fingerprintDialog;
        fingerprintDialog = null;
        if (dialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /** After too many failed scans the dialog closes and the scan stops. */
    public void onFingerprintNotMatch() {
        if (++fingerprintNotMatchCount >= MAX_FINGERPRINT_NOT_MATCH) {
            stopFingerprintIdentify();
            dismissFingerprintDialog();
            dismissProgressDialog();
        }
    }

    // Chrome fragments of the layout.

    /** The fragment with this id, looked up in the activity and then in its fragments' children. */
    private Fragment findChromeFragment(int id) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(id);
        if (fragment == null) {
            for (Fragment f : fm.getFragments()) {
                if (f == null || !f.isAdded()) {
                    continue;
                }
                fragment = f.getChildFragmentManager().findFragmentById(id);
                if (fragment != null) {
                    break;
                }
            }
        }
        return fragment;
    }

    public ActionBarFragment getActionBarFragment() {
        Fragment f = findChromeFragment(R.id.actionbarFragment);
        return f instanceof ActionBarFragment ? (ActionBarFragment) f : null;
    }

    public CNActionBarFragment getCNActionBarFragment() {
        Fragment f = findChromeFragment(R.id.actionbarFragment);
        return f instanceof CNActionBarFragment ? (CNActionBarFragment) f : null;
    }

    public FooterBarFragment getFooterBarFragment() {
        Fragment f = findChromeFragment(R.id.footbarFragment);
        return f instanceof FooterBarFragment ? (FooterBarFragment) f : null;
    }

    public UOBOBottomNavigationBarFragment getUOBOBottomNavigationBarFragment() {
        Fragment f = findChromeFragment(R.id.bottomNavigationBarFragment);
        return f instanceof UOBOBottomNavigationBarFragment ? (UOBOBottomNavigationBarFragment) f : null;
    }

    /** The bottom menu bar, which screens hide while they show the footer. */
    public UOBOBottomNavigationBarFragment getMenuBarFragment() {
        return getUOBOBottomNavigationBarFragment();
    }

    public void setFooterVisible(boolean visible) {
        FooterBarFragment footer = getFooterBarFragment();
        if (footer != null) {
            footer.setVisible(visible);
        }
    }

    // Drawer.

    private DrawerLayout getDrawerLayout() {
        View view = findViewById(R.id.mainDrawerLayout);
        return view instanceof DrawerLayout ? (DrawerLayout) view : null;
    }

    public void openLeftDrawer() {
        DrawerLayout drawer = getDrawerLayout();
        if (drawer != null) {
            drawer.openDrawer(Gravity.START);
        }
    }

    public void openRightDrawer() {
        DrawerLayout drawer = getDrawerLayout();
        if (drawer != null) {
            drawer.openDrawer(Gravity.END);
        }
    }

    public void closeLeftDrawer() {
        DrawerLayout drawer = getDrawerLayout();
        if (drawer != null) {
            drawer.closeDrawers();
        }
    }

    public void closeDrawer() {
        closeLeftDrawer();
    }

    /** Locks the drawer on this side closed, or unlocks it. */
    public void setDrawerEnabled(int gravity, boolean enabled) {
        DrawerLayout drawer = getDrawerLayout();
        if (drawer != null) {
            drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, gravity);
        }
    }

    // Other.

    /** Whether the screen lets the user switch the client account; the disclaimer turns it off. */
    public void setClientSelectionEnabled(boolean enabled) {
        this.clientSelectionEnabled = enabled;
    }

    /** Rebuilds this screen, e.g. after the session asks for a reload. */
    public void reload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    recreate();
                }
            }
        });
    }

    public void closeActivity() {
        finish();
    }
}
