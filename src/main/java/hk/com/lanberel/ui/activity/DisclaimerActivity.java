/*
 * Shows a disclaimer page in a web view after login, then sends the user on once they agree.
 * onCreate registers a broadcast receiver and picks the content source: inline HTML from the
 * intent, one URL loaded directly, or two URLs fetched with HttpClient and merged by renderHtml.
 * onAgreeClicked may first show the CME agreements 4A and 7, using the showingAgreement4A and
 * showingAgreement7 flags, before continueAfterDisclaimer picks either a password-change screen or
 * the login-success activity. Disagree logs out and finishes. The static forcePwdChanged flag, set
 * by the receiver, and the static nextActivityClass are shared across instances.
 */
package hk.com.lanberel.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import common.util.debug.log.DebugLog;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.ObservableWebView;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.view.AdsView;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.HttpClient;
import hk.com.lanberel.util.ThemeResources;

import java.io.IOException;

public class DisclaimerActivity extends ExtendedActivity implements
        FragmentHost.FragmentHostListener {

    /**
     * Intent extra key read in onCreate. When true, the bottom button row and both buttons are set
     * to GONE and no click listeners are attached, so neither agree nor disagree can be triggered
     * from this screen.
     */
    public static String bottomButtonHiddenExtra = DebugLog.prefixedKey(new StringBuilder(), ".BOTTOM_BUTTON_HIDDEN");
    private static boolean bottomButtonHiddenDefault = false;

    /**
     * Static, so a broadcast received by any instance is kept for later ones. It is set only by
     * DisclaimerReceiver and read only when ExtendedApplication.checkForcePwdChangedFlag is on,
     * where it skips the password screen and goes straight to the login-success activity.
     */
    private static boolean forcePwdChanged = false;

    /**
     * The main page URL has the language key appended in onCreate. The inline HTML under
     * contentDataExtra is used only in inlineDisclaimerMode. contentUrlExtraKey names an optional
     * second page that is merged into the first.
     */
    public static String contentUrlExtra = DebugLog.prefixedKey(new StringBuilder(), ".CONTENT_URL");
    public static String contentDataExtra = DebugLog.prefixedKey(new StringBuilder(), ".CONTENT_PHILLIP");
    public static String contentUrlExtraKey = DebugLog.prefixedKey(new StringBuilder(), ".CONTENT_URL_EXTRA");

    /**
     * Fully qualified class name that startLoginSuccessActivity resolves by reflection. Without
     * it, AfterLoginMainActivity is launched.
     */
    public static String loginSuccessClassExtra = DebugLog.prefixedKey(new StringBuilder(), ".LOGIN_SUCCESS_ACTIVITY_CLASS");

    private ObservableWebView contentWebView;

    /**
     * Registered on the global application context rather than on this activity, so it is not tied
     * to this activity's lifetime.
     */
    public BroadcastReceiver receiver = new DisclaimerReceiver();

    /**
     * At most one of these flags is true, because the two loadAgreement methods set them as a
     * pair. onAgreeClicked reads them to know whether the current click accepts 4A, accepts 7, or
     * should first show an agreement.
     */
    private boolean showingAgreement4A = false;
    private boolean showingAgreement7 = false;

    /**
     * Written from the HttpClient response callback of the main page fetch. renderHtml reads it
     * together with contentHtmlExtra.
     */
    private String contentHtml = null;

    private String contentHtmlExtra = null;

    /**
     * Once both pages have arrived it is set and takes precedence over contentHtml on every later
     * render.
     */
    private String combinedHtml = null;

    public DisclaimerActivity() {
        this.setClientSelectionEnabled(false);
    }

    /**
     * Returns without doing anything while session init is incomplete, so an agree click has no
     * effect until then. Password checks are skipped for the posang package, in inline disclaimer
     * mode, and when CME agreements are skipped. A forced change opens SecChangePasswordActivity
     * in securities mode, otherwise ChangePasswordActivity; any exception also falls back to
     * ChangePasswordActivity. With checkForcePwdChangedFlag on and the change already broadcast,
     * it goes straight to the login-success activity with no post message.
     */
    private void continueAfterDisclaimer() {
        if (!SessionManager.getInstance().isInitCompleted()) {
            return;
        }

        String postMessage = null;
        if (!this.getPackageName().equals("hk.com.lanberel.posang.trade")&&!ExtendedApplication.inlineDisclaimerMode&&!ExtendedApplication.skipCMEAgreement) {
            if ("True".equals(SessionManager.getInstance().getClientAuthResponse().force_change_pwd)) {
                try {
                    if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
                        Intent intent = new Intent(this, SecChangePasswordActivity.class);
                        // Hiding both action-bar buttons and the back button leaves the user no
                        // visible way off the password screen.
                        intent.putExtra(ActionBarFragment.hideLeftButtonExtra, true);
                        intent.putExtra(ActionBarFragment.hideRightButtonExtra, true);
                        intent.putExtra(ActionBarFragment.showBackButtonExtra, false);
                        this.startActivity(intent);
                    } else if (ExtendedApplication.checkForcePwdChangedFlag) {
                        if (forcePwdChanged) {
                            startLoginSuccessActivity(getIntent().getStringExtra(loginSuccessClassExtra), null, this);
                        } else {
                            Intent intent = new Intent(this, ChangePasswordActivity.class);
                            intent.putExtra(ActionBarFragment.hideLeftButtonExtra, true);
                            intent.putExtra(ActionBarFragment.hideRightButtonExtra, true);
                            intent.putExtra(ActionBarFragment.showBackButtonExtra, false);
                            this.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(this, ChangePasswordActivity.class);
                        intent.putExtra(ActionBarFragment.hideLeftButtonExtra, true);
                        intent.putExtra(ActionBarFragment.hideRightButtonExtra, true);
                        intent.putExtra(ActionBarFragment.showBackButtonExtra, false);
                        this.startActivity(intent);
                    }
                } catch (Throwable e) {
                    Intent intent = new Intent(this, ChangePasswordActivity.class);
                    intent.putExtra(ActionBarFragment.hideLeftButtonExtra, true);
                    intent.putExtra(ActionBarFragment.hideRightButtonExtra, true);
                    intent.putExtra(ActionBarFragment.showBackButtonExtra, false);
                    this.startActivity(intent);
                }
                // Returning here keeps the login-success activity from starting while a password
                // change is pending. This activity is not finished.
                return;
            }

            // A non-forced alert only attaches a message. startLoginSuccessActivity passes it to
            // the next activity as the POST_MESSAGE extra.
            if ("True".equals(SessionManager.getInstance().getClientAuthResponse().alert_change_pwd)) {
                postMessage = getString(R.string.alert_change_password);
            }
        }

        try {
            // When the server says the mobile disclaimer can be skipped, the server's version is
            // stored locally. Any failure is printed and ignored, so navigation below still runs.
            if(SessionManager.getInstance().getUserSetting().SkipAgreedMobDisclaimer()){
                AppSettings.getInstance().setMobDisclaimerVersion(SessionManager.getInstance().getUserSetting().MobDisclaimerVersion());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


        startLoginSuccessActivity(getIntent().getStringExtra(DisclaimerActivity.loginSuccessClassExtra), postMessage, this);
    }

    /**
     * A failed loadUrl is swallowed, but the flags and header are still updated. If reading the
     * user setting throws, nothing changes and the previous page stays.
     */
    private void loadAgreement4A() {
        try {
            String mobileCMEAgreement4AURL = SessionManager.getInstance().getUserSetting().getMobileCMEAgreement4AURL();
            try {
                this.contentWebView.loadUrl(mobileCMEAgreement4AURL);
            } catch (Throwable e) {
            }
            this.showingAgreement4A = true;
            this.showingAgreement7 = false;
            ((TextView) this.findViewById(R.id.headerTextView))
                    .setText(getString(R.string.disclaimerView_header_agreement4A));
        } catch (Throwable e) {
        }
    }

    /**
     * Mirrors loadAgreement4A, but marks agreement 7 as showing and clears the 4A flag.
     */
    private void loadAgreement7() {
        try {
            String mobileCMEAgreement7URL = SessionManager.getInstance().getUserSetting().getMobileCMEAgreement7URL();
            try {
                this.contentWebView.loadUrl(mobileCMEAgreement7URL);
            } catch (Throwable e) {
            }
            this.showingAgreement4A = false;
            this.showingAgreement7 = true;
            ((TextView) this.findViewById(R.id.headerTextView))
                    .setText(getString(R.string.disclaimerView_header_agreement7));
        } catch (Throwable e) {
        }
    }

    /**
     * "Y" selects activity_disclaimer. Null, any other value, or an exception while reading the
     * setting selects activity_disclaimer_2.
     */
    @Override
    public int getLayoutResourceId() {
        try {
            if ((SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight != null
                    && SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight.equals("Y"))) {
                return R.layout.activity_disclaimer;
            } else {
                return R.layout.activity_disclaimer_2;
            }
        } catch (Throwable e) {
        }
        return R.layout.activity_disclaimer_2;

    }

    /**
     * Ignored while the session is busy, so repeated taps during a request do nothing.
     */
    void onAgreeClicked() {
        if (SessionManager.getInstance().isBusy()) {
            return;
        }

        DebugLog.messageBuilder("didAgreeDisclaimer:goog ").append(AppSettings.getInstance().getHKCNModeSetting()).toString();
        if("Y".equals(AppSettings.getInstance().getHKCNModeSetting())){
            ExtendedApplication.cnMode = true;
            // The CN-mode screens draw in the CN theme (e.g. the tab-bar screen's drawer rows).
            ExtendedApplication.useCnTheme = true;
            // Only theme 101 is carried over. Any other CN theme value, for example 102, is stored
            // as theme 100.
            if(AppSettings.getInstance().getCNModeThemeSetting() == 101){
                AppSettings.getInstance().setThemeSetting(101);
            }else {
                AppSettings.getInstance().setThemeSetting(100);
            }
        }

        boolean shouldPromptForAcceptAgreement4A = false;
        boolean shouldPromptForAcceptAgreement7 = false;

        try {
            // With CME agreements skipped, both prompts stay false and the click goes straight to
            // continueAfterDisclaimer.
            if(ExtendedApplication.skipCMEAgreement){
                shouldPromptForAcceptAgreement7 = false;
            }else {
                shouldPromptForAcceptAgreement4A = SessionManager.getInstance().getUserCMEInfo().shouldPromptForAcceptAgreement4A();
                shouldPromptForAcceptAgreement7 = SessionManager.getInstance().getUserCMEInfo().shouldPromptForAcceptAgreement7();
            }
        } catch (Throwable e) {
            // If fetching the CME info throws, both prompts stay false and the user proceeds as if
            // nothing needs accepting.
            DebugLog.messageBuilder("didAgreeDisclaimer  - Exception: ").append(e.toString()).toString();
        }

        // The prompts are recomputed on every click. With both needed, the first click loads 4A.
        // The second click posts "4A" and loads 7. The third click posts "7" and continues. With
        // only 7 needed, the first click loads 7 and the second posts it and continues.
        if(!shouldPromptForAcceptAgreement4A&&!shouldPromptForAcceptAgreement7){
            continueAfterDisclaimer();
        }else if (this.showingAgreement7) {
            // sendPendingRequests flushes the queued agreement post right away instead of leaving
            // it queued.
            ApiClient.getInstance().postDisclaimerVersionAgree("7");
            ApiClient.getInstance().sendPendingRequests();
            continueAfterDisclaimer();
        } else if (this.showingAgreement4A) {
            ApiClient.getInstance().postDisclaimerVersionAgree("4A");
            ApiClient.getInstance().sendPendingRequests();
            loadAgreement7();
        } else {
            // Whether both agreements or only 4A are needed, 4A is shown first. The onAgreeClicked
            // branch that handles an accepted 4A then moves on to 7.
            if (shouldPromptForAcceptAgreement4A && shouldPromptForAcceptAgreement7) {
                loadAgreement4A();
            } else if (shouldPromptForAcceptAgreement4A) {
                loadAgreement4A();
            } else if (shouldPromptForAcceptAgreement7) {
                loadAgreement7();
            }
        }
    }

    /**
     * Logs out and clears the logged-in flag before finishing. No next activity is started.
     */
    void onDisagreeClicked() {

        SessionManager.getInstance().logout();

        ExtendedApplication.isLoggedIn = false;
        this.finish();
    }

    /**
     * Called from each fetch callback, and either page may arrive first. Every "</body>" is
     * replaced by the trimmed extra HTML, then "</body>" is appended. For example,
     * "<body>A</body>" with extra "B" becomes "<body>AB</body>". If only the extra page has
     * arrived, content is null.
     */
    public void renderHtml() {
        // Insert the extra content just before the closing body tag
        if (this.contentHtml != null && this.contentHtmlExtra != null) {
            this.combinedHtml = this.contentHtml.trim().replace("</body>",
                    this.contentHtmlExtra.trim()) + "</body>";
        }

        final String content;
        if (this.combinedHtml != null) {
            content = this.combinedHtml;
        } else {
            if (this.contentHtml != null) {
                content = this.contentHtml;
            } else {
                content = null;
            }
        }

        // The load is queued with a 100 ms delay through runDelayed rather than run on the okhttp
        // callback thread. Errors from the WebView are swallowed.
        ExtendedApplication.getInstance().runDelayed(100L, new Runnable() {
            @Override
            public void run() {
                try {
                    DisclaimerActivity.this.contentWebView.loadDataWithBaseURL(
                            null, content,
                            "text/html", "UTF-8", null);
                } catch (Throwable e) {
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Listens for "changeForcePwdToFalse". From API 33 (TIRAMISU), the receiver is registered
        // as not exported.
        IntentFilter intentFilter = DebugLog.filterFor("changeForcePwdToFalse");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().registerReceiver(receiver, intentFilter);
        }

        boolean bottomButtonHidden = this.getIntent().getBooleanExtra(
                bottomButtonHiddenExtra, bottomButtonHiddenDefault);

        Button disagreeButton = (Button) this
                .findViewById(R.id.disagreeButton);
        Button agreeButton = (Button) this
                .findViewById(R.id.agreeButton);

        // When scrolling is required, agree starts disabled, and the scroll listener below enables
        // it.
        if (ExtendedApplication.requireScrollToAgree) {
            setAgreeEnabled(false);
        }

        View bottomButtonsLayout = this.findViewById(R.id.bottomButtonsLayout);
        if (bottomButtonHidden) {
            bottomButtonsLayout.setVisibility(View.GONE);
            disagreeButton.setVisibility(View.GONE);
            agreeButton.setVisibility(View.GONE);
        } else {
            disagreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DisclaimerActivity.this.onDisagreeClicked();
                }
            });

            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DisclaimerActivity.this.onAgreeClicked();
                }
            });
        }

        AdsView adsImage = (AdsView) this.findViewById(R.id.kimengBannerImageView);

        // Setting the height to 0 as well as INVISIBLE keeps the hidden banner from taking layout
        // space.
        if(!ExtendedApplication.getInstance().getBANNERENABLE()){
            adsImage.setVisibility(View.INVISIBLE);
            adsImage.getLayoutParams().height = 0;
        }

        try {
            this.contentWebView = (ObservableWebView) this
                    .findViewById(R.id.contentWebView);

            if (ExtendedApplication.requireScrollToAgree) {
                this.contentWebView
                        .setOnScrollChangeListener(new ObservableWebView.OnScrollChangeListener() {

                            @Override
                            public void onScrolled(WebView view, int l, int t,
                                                   int oldl, int oldt) {
                                // The threshold uses the scaled content height. For example,
                                // contentHeight 2000 at scale 1.5 gives 3000; with a view height
                                // of 800, agree is enabled once t reaches 3000 - 800 - 10 = 2190.
                                // It is never disabled again.
                                int contentHeight = contentWebView
                                        .getContentHeight();
                                float scaledContentHeight = contentHeight
                                        * contentWebView.getScale();
                                // Enable the agree button once scrolled to the bottom
                                if (t >= (int) Math.floor(scaledContentHeight)
                                        - contentWebView.getHeight() - 10) {
                                    setAgreeEnabled(true);
                                }
                            }

                        });
            }

            // String concatenation means contentUrl is never null, even without the extra. So the
            // choice of branch below depends only on whether the extra page URL is present.
            final String postfix = AppLanguage.getInstance().getXMLMessageLanguageKey();
            String contentUrl = this.getIntent().getStringExtra(
                    DisclaimerActivity.contentUrlExtra)
                    + postfix;

            // Without an extra page the main page is loaded alone (below).
            String contentUrlExtra = this.getIntent().getStringExtra(
                    DisclaimerActivity.contentUrlExtraKey) == null ? null
                    : this.getIntent().getStringExtra(DisclaimerActivity.contentUrlExtraKey) + postfix;

            String contentHtml = this.getIntent().getStringExtra(
                    DisclaimerActivity.contentDataExtra);

            // In inline mode the HTML from the intent is loaded directly, and neither URL is
            // fetched.
            if (ExtendedApplication.inlineDisclaimerMode) {
                this.contentWebView.loadDataWithBaseURL(null, contentHtml, "text/html", "UTF-8", null);

            } else {
                // Both fetches run at once. Each stores its body and calls renderHtml. A
                // non-success response is closed and raised as an IOException. onFailure does
                // nothing, so a failed fetch just means that part is never rendered.
                if (contentUrl != null && contentUrlExtra != null) {
                    HttpClient.getInstance().get(contentUrl,
                            new Callback() {

                                @Override
                                public void onResponse(Call call,
                                                       Response response) throws IOException {
                                    if (!response.isSuccessful()) {
                                        response.close();
                                        throw new IOException("Unexpected code "
                                                + response);
                                    }

                                    try {
                                        DisclaimerActivity.this.contentHtml = new String(response.body()
                                                .bytes(), "UTF-8");
                                        DisclaimerActivity.this.renderHtml();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call call,
                                                      IOException e) {

                                }

                            });


                    HttpClient.getInstance().get(contentUrlExtra,
                            new Callback() {

                                @Override
                                public void onResponse(Call call,
                                                       Response response) throws IOException {
                                    if (!response.isSuccessful()) {
                                        response.close();
                                        throw new IOException("Unexpected code "
                                                + response);
                                    }

                                    try {
                                        DisclaimerActivity.this.contentHtmlExtra = new String(response.body().bytes(), "UTF-8");
                                        DisclaimerActivity.this.renderHtml();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call call,
                                                      IOException e) {

                                }

                            });
                }else {
                    // With a single page, the WebView loads the URL itself, and renderHtml is not
                    // used.
                    this.contentWebView
                            .loadUrl(contentUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppUtils.disableWebViewZoom(contentWebView);

        {
            // agree / disagree button
            Drawable background = disagreeButton.getBackground();
            // Each button's own color becomes the BorderDrawable fill. "Y" passes
            // (true,false,true,false) and a null setting passes (true,false,false,true). Any other
            // non-null value leaves the BorderDrawable's default sides. Unlike
            // getLayoutResourceId, this read is not guarded by a try.
            if (background instanceof ColorDrawable) {
                int color = ((ColorDrawable) background).getColor();
                BorderDrawable borderDrawable = new BorderDrawable();
                borderDrawable.setFillColor(color);
                if (SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight != null) {
                    if (SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight.equals("Y")) {
                        borderDrawable.setBorderSides(true,
                                false,true,false);
                    }
                } else {
                    borderDrawable.setBorderSides(true,
                            false,false,true);
                }
                disagreeButton.setBackgroundDrawable(borderDrawable);
            }


            background = agreeButton.getBackground();
            if (background instanceof ColorDrawable) {
                int color = ((ColorDrawable) background).getColor();
                BorderDrawable borderDrawable = new BorderDrawable();
                borderDrawable.setFillColor(color);
                if (SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight != null) {
                    if (SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight.equals("Y")) {
                        borderDrawable.setBorderSides(true, false,true,false);
                    }
                } else {
                    borderDrawable.setBorderSides(true, false,false,true);
                }
                agreeButton.setBackgroundDrawable(borderDrawable);
            }
        }

    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    /**
     * Acts only when scrolling is required. Otherwise the agree button's enabled state is never
     * changed here.
     */
    public void setAgreeEnabled(boolean enabled) {
        if (ExtendedApplication.requireScrollToAgree) {
            Button agreeButton = (Button) this
                    .findViewById(R.id.agreeButton);
            if (enabled) {
                agreeButton.setEnabled(true);
            } else {
                agreeButton.setEnabled(false);
            }
        }
    }

    /**
     * Only a plain ColorDrawable header is replaced. The new fill is the theme main color rather
     * than the header's original color, with only the first two border sides set.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {
        {
            TextView headerTextView = (TextView) this
                    .findViewById(R.id.headerTextView);
            Drawable background = headerTextView.getBackground();
            if (background instanceof ColorDrawable) {
                int color = ((ColorDrawable) background).getColor();
                BorderDrawable borderDrawable = new BorderDrawable();
                borderDrawable.setFillColor(ThemeResources.getInstance()
                        .getMainColor());
                borderDrawable.setBorderSides(true,
                        true,
                        false,
                        false);
                headerTextView.setBackgroundDrawable(borderDrawable);
            }
        }
    }

    @Override
    public boolean handleEvent(int shortcutKey, int action, Object option) {
        // No shortcut keys are handled here.
        return false;
    }

    /**
     * Empty on purpose in effect: back is swallowed, so the user must agree or disagree to leave.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Set by startLoginSuccessActivity. startNextActivity launches whatever class was last chosen.
     */
    private static Class nextActivityClass = null;

    /**
     * NEW_TASK with CLEAR_TASK replaces the whole task with the new activity. Exceptions are
     * printed and nothing is started.
     */
    public static void startNextActivity(String postMessage, Activity activity) {
        try {
            Intent intent = new Intent(activity, nextActivityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (postMessage != null) {
                intent.putExtra(POST_MESSAGE, postMessage);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A class name that fails to resolve is printed and no activity is started. A null name
     * launches AfterLoginMainActivity. In both successful cases the task is cleared, which also
     * removes this disclaimer.
     */
    public static void startLoginSuccessActivity(String className, String postMessage, Activity activity) {
        if(className!=null){
            try{
                nextActivityClass = Class.forName(className);
                Intent intent = new Intent(activity, nextActivityClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (postMessage != null) {
                    intent.putExtra(POST_MESSAGE, postMessage);
                }
                activity.startActivity(intent);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            nextActivityClass = AfterLoginMainActivity.class;
            Intent intent = new Intent(activity, AfterLoginMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (postMessage != null) {
                intent.putExtra(POST_MESSAGE, postMessage);
            }
            activity.startActivity(intent);
        }


    }

    /**
     * A null intent is ignored. A null action throws inside the try and is only printed. Only
     * "changeForcePwdToFalse" sets the static flag, which is never reset in this class.
     */
    private class DisclaimerReceiver extends BroadcastReceiver {
        DisclaimerReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            try {
                if (intent.getAction().equals("changeForcePwdToFalse")) {
                    forcePwdChanged = true;
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
}
