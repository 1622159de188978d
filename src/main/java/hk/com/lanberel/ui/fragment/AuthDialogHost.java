package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.auth.AuthSessionManager;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.DisclaimerActivity;
import hk.com.lanberel.ui.activity.InputPasscodeActivity;
import hk.com.lanberel.ui.activity.ResetPasswordActivity;
import hk.com.lanberel.ui.activity.SecWebView2FAHelpActivity;
import hk.com.lanberel.ui.activity.SecWebViewReDirectActivity;
import hk.com.lanberel.ui.activity.firstLoginActivity;
import hk.com.lanberel.ui.activity.secondOTPActivity;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_2nd_auth_response;
import hk.com.lanberel.xml.model.client_auth_response;
import hk.com.lanberel.xml.model.resend_otp_response;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The login page: sends account and password, then follows the login reply. A second factor
 * opens AuthDialogFragment (SMS, e-mail, second-password digits or token), or the passcode screen
 * for an account registered for the in-app token; a first login opens the first-login screen;
 * an accepted login opens the disclaimer, which then starts the login-success screen.
 */
public class AuthDialogHost extends ExtendedFragment implements ConnectionListener {

    /** Verification code tag sent with a second-factor code. */
    static final int VERIFICATION_TAG = 1008;

    private String disclaimerActivityClassName = "hk.com.lanberel.ui.activity.DisclaimerActivity";
    private String loginSuccessActivityClassName = null;
    private String selectedClientAcc = null;

    /** What the page is waiting for: null, "login", "verify", "passcode", "register" or "firstLogin". */
    private String pendingStep = null;
    private String loginUser = null;
    private boolean disclaimerPending = false;
    private boolean disclaimerOpened = false;
    /** Set while the first-login flow runs; the one-time-password screen opens at most once. */
    private boolean otpScreenOpened = false;
    private boolean forgetPasswordMode = false;

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("gotoDisclaimer")) {
                // The passcode screen verified the second factor.
                if ("passcode".equals(pendingStep)) {
                    onLoginAccepted();
                }
            } else if (intent.getAction().equals("swap_tradingToken")) {
                // The software token app came back with the code of the pending token challenge.
                String para = intent.getStringExtra("para");
                if (para != null && para.length() > 0 && "verify".equals(pendingStep)) {
                    ApiClient.getInstance().submitVerification(para, VERIFICATION_TAG);
                }
            }
        }
    };
    private boolean receiverRegistered = false;

    public AuthDialogHost() {
        setFragmentLiveCycle(true);
    }

    /**
     * @param disclaimerActivityClassName   the disclaimer screen shown after login
     * @param loginSuccessActivityClassName the screen the disclaimer opens on agree
     */
    public AuthDialogHost(String disclaimerActivityClassName, String loginSuccessActivityClassName) {
        this();
        this.disclaimerActivityClassName = disclaimerActivityClassName;
        this.loginSuccessActivityClassName = loginSuccessActivityClassName;
    }

    public String getSelectedClientAcc() {
        return selectedClientAcc;
    }

    public void setSelectedClientAcc(String selectedClientAcc) {
        this.selectedClientAcc = selectedClientAcc;
    }

    /** Extras handed to the page: "chosen_client_acc" selects a stored account. */
    public void onDataReceived(Bundle bundle) {
        if (bundle != null && bundle.getString("chosen_client_acc") != null) {
            setSelectedClientAcc(bundle.getString("chosen_client_acc"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_sec_login, container, false);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        View root = getView();
        Button loginButton = (Button) root.findViewById(R.id.loginButton);
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });
        }
        View forgetPasswordButton = root.findViewById(R.id.forgetPasswordButton);
        if (forgetPasswordButton != null) {
            forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openForgetPassword();
                }
            });
        }
        View openAccountButton = root.findViewById(R.id.openAccountButton);
        if (openAccountButton != null) {
            openAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The online application (KYC) form; its web view leads on to the video, the
                    // notice and signing.
                    Intent intent = new Intent(getActivity(), SecWebViewReDirectActivity.class);
                    intent.putExtra(SecWebViewReDirectActivity.contentUrlKey, ExtendedApplication.apiBaseUrl
                            + "AUTO/onlineKYC.php?lang=" + AppLanguage.getInstance().getWebserviceLocale());
                    intent.putExtra(SecWebViewReDirectActivity.contentUrlExtraKey, "kycMode");
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("gotoDisclaimer");
        filter.addAction("swap_tradingToken");
        Context app = getActivity().getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(loginReceiver, filter);
        }
        receiverRegistered = true;
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            try {
                getActivity().getApplicationContext().unregisterReceiver(loginReceiver);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void notifyAllChildWillAppear() {
        super.notifyAllChildWillAppear();
        refreshOnAppear();
    }

    @Override
    public void notifyAllChildWillHidden() {
        super.notifyAllChildWillHidden();
        SessionManager.getInstance().setCallback(null);
    }

    /**
     * Runs each time the page shows: it takes the session replies again, fills in the saved user
     * name, and ends a first-login flow the user came back from (the new password is used for the
     * next login, so the session of the old one is closed).
     */
    public void refreshOnAppear() {
        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext(getActivity());
        // A passcode stored on an earlier run counts as set.
        String passcode = AppSettings.getInstance().getFingerPrintPasscode();
        ExtendedApplication.isPasscodeSet = passcode != null && !passcode.isEmpty();
        if ("firstLogin".equals(pendingStep)) {
            SessionManager.getInstance().setThirdCallback(null);
            SessionManager.getInstance().clearSession();
            pendingStep = null;
            otpScreenOpened = false;
            clearPassword();
        }
        // The passcode screen's second factor may finish the session set-up while this page is
        // hidden, so its onReady went to that screen: the disclaimer opens now.
        if (disclaimerPending && SessionManager.getInstance().isInitCompleted()) {
            openDisclaimer();
        }
        View root = getView();
        if (root == null) {
            return;
        }
        EditText usernameEditText = (EditText) root.findViewById(R.id.usernameEditText);
        CheckBox saveUsernameCheckBox = (CheckBox) root.findViewById(R.id.saveUsernameCheckBox);
        if (usernameEditText != null && AppSettings.getInstance().getSaveUsernameSetting()
                && usernameEditText.getText().length() == 0) {
            usernameEditText.setText(AppSettings.getInstance().getSavedUsername());
        }
        if (saveUsernameCheckBox != null) {
            saveUsernameCheckBox.setChecked(AppSettings.getInstance().getSaveUsernameSetting());
        }
    }

    /**
     * Back to a fresh login page; ClearLoginClickListener calls this after emptying the fields.
     */
    public void resetLoginView() {
        onReset();
        refreshOnAppear();
    }

    protected void onReset() {
        pendingStep = null;
        disclaimerPending = false;
        clearPassword();
        hideLoading();
    }

    private void clearPassword() {
        if (getView() != null) {
            EditText passwordEditText = (EditText) getView().findViewById(R.id.passwordEditText);
            if (passwordEditText != null) {
                passwordEditText.setText("");
            }
        }
    }

    private static boolean isShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * The account chosen from the stored list when its button shows, else the typed one.
     */
    String getLoginUsername() {
        View root = getView();
        View usernameButton = root.findViewById(R.id.usernameButton);
        EditText withSelection = (EditText) root.findViewById(R.id.usernameEditTextWithSelection);
        EditText usernameEditText = (EditText) root.findViewById(R.id.usernameEditText);
        if (isShown(usernameButton) && selectedClientAcc != null) {
            return selectedClientAcc;
        }
        if (isShown(withSelection)) {
            return withSelection.getText().toString().trim();
        }
        return usernameEditText == null ? "" : usernameEditText.getText().toString().trim();
    }

    /**
     * Checks the user name and password are given, stores the user name when asked to, and sends
     * the login.
     */
    void login() {
        Activity activity = getActivity();
        String username = getLoginUsername();
        EditText passwordEditText = (EditText) getView().findViewById(R.id.passwordEditText);
        String password = passwordEditText.getText().toString();
        if (username.length() == 0) {
            AppUtils.getInstance().showAlertResId(activity, R.string.alert_login_empty_username);
            return;
        }
        if (password.length() == 0) {
            AppUtils.getInstance().showAlertResId(activity, R.string.alert_login_empty_password);
            return;
        }
        CheckBox saveUsernameCheckBox = (CheckBox) getView().findViewById(R.id.saveUsernameCheckBox);
        if (isShown(saveUsernameCheckBox)) {
            boolean save = saveUsernameCheckBox.isChecked();
            AppSettings.getInstance().setSaveUsernameSetting(save);
            AppSettings.getInstance().setSavedUsername(save ? username : "");
        }
        loginUser = username;
        pendingStep = "login";
        disclaimerOpened = false;
        disclaimerPending = false;
        AuthSessionManager.getInstance().setPosang_client_acc_code(username);
        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext(activity);
        showLoading();
        ApiClient.getInstance().requestLogin(username, password);
    }

    /**
     * A login that goes out by another way than the login button (a fingerprint match sends the
     * stored credential of the account): its reply is followed as a typed login's.
     */
    void expectLogin(String username) {
        loginUser = username;
        pendingStep = "login";
        disclaimerOpened = false;
        disclaimerPending = false;
        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext(getActivity());
    }

    /**
     * Posang builds reset a forgotten password through the first-login screen (identity check,
     * then one-time password); the others through the reset-password screen.
     */
    void openForgetPassword() {
        if (ExtendedApplication.usePosangPreAuth) {
            String username = getLoginUsername();
            if (username.length() == 0) {
                AppUtils.getInstance().showAlertResId(getActivity(), R.string.alert_login_empty_username);
                return;
            }
            AuthSessionManager.getInstance().setPosang_client_acc_code(username);
            forgetPasswordMode = true;
            openFirstLogin();
        } else {
            Intent intent = new Intent(getActivity(), ResetPasswordActivity.class);
            intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
            intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
            intent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
            startActivity(intent);
        }
    }

    private void openFirstLogin() {
        pendingStep = "firstLogin";
        otpScreenOpened = false;
        // The one-time password the server sends during the flow arrives while the first-login
        // screen holds the main callback.
        SessionManager.getInstance().setThirdCallback(this);
        Intent intent = new Intent(getActivity(), firstLoginActivity.class);
        intent.putExtra("posang_from_forget_password", forgetPasswordMode ? "Y" : "N");
        intent.putExtra(ActionBarFragment.EXTRA_HAS_MENU, false);
        startActivity(intent);
    }

    private void openSecondOtp() {
        otpScreenOpened = true;
        Intent intent = new Intent(getActivity(), secondOTPActivity.class);
        intent.putExtra("posang_from_forget_password", forgetPasswordMode ? "Y" : "N");
        intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
        intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
        intent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
        startActivity(intent);
    }

    void showLoading() {
        if (getActivity() instanceof ExtendedActivity) {
            ((ExtendedActivity) getActivity()).showLoading();
        }
    }

    void hideLoading() {
        if (getActivity() instanceof ExtendedActivity) {
            ((ExtendedActivity) getActivity()).hideLoading();
        }
    }

    @Override
    public void onReady() {
        // The session set-up (user settings and the rest) finished; the disclaimer needs it.
        if (disclaimerPending) {
            openDisclaimer();
        }
    }

    @Override
    public void onMessageProgress(PriceMessage message, int current, int total) {
    }

    @Override
    public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage response, int tag) {
        if (response == null) {
            return;
        }
        if (response instanceof client_auth_response && "login".equals(pendingStep)) {
            hideLoading();
            onLoginReply((client_auth_response) response);
        } else if (response instanceof client_2nd_auth_response && "verify".equals(pendingStep)) {
            hideLoading();
            if (((client_2nd_auth_response) response).is2ndAuthSuccess()) {
                AuthDialogFragment.closeShown();
                onLoginAccepted();
            } else {
                AuthDialogFragment.clearShownCodes();
            }
        } else if (response instanceof resend_otp_response) {
            hideLoading();
            resend_otp_response otp = (resend_otp_response) response;
            if ("verify".equals(pendingStep) && otp.isSuccess()) {
                // A new code was sent: a fresh dialog for it.
                if (otp.random_code != null) {
                    AuthSessionManager.getInstance().setRandom_code(otp.random_code);
                }
                showVerificationDialog();
            } else if ("firstLogin".equals(pendingStep) && !otpScreenOpened && otp.isSuccess()) {
                // The first-login password change asked for a one-time password.
                if (otp.random_code != null) {
                    AuthSessionManager.getInstance().setRandom_code(otp.random_code);
                }
                openSecondOtp();
            }
        } else if ("register".equals(pendingStep) && request != null
                && "set_second_password".equals(request.getRequestMessage().a_type)) {
            hideLoading();
            if (response.isSuccess()) {
                RegistrationFragment.dismissShown();
                // The login is sent again; its reply now carries the digits to ask for.
                pendingStep = "login";
                showLoading();
                ApiClient.getInstance().requestLogin(loginUser, AuthSessionManager.getInstance().getLoginPwd());
            }
        }
    }

    /**
     * A refused login keeps the page (the session shows the reason). Otherwise a first login,
     * a second factor or the disclaimer follows.
     */
    void onLoginReply(client_auth_response auth) {
        if (!auth.isSuccess()) {
            pendingStep = null;
            clearPassword();
            return;
        }
        if (auth.isSecondAuthRequired()) {
            int method = 0;
            try {
                method = Integer.parseInt(auth.auth_method);
            } catch (NumberFormatException e) {
                method = 0;
            }
            AuthDialogFragment.authMethod = method;
            AuthDialogFragment.passwordPositions = auth.password_positions;
            if (method == 4 && ExtendedApplication.isPasscodeEnabled && ExtendedApplication.isPasscodeSet
                    && ExtendedApplication.fullClientList != null && ExtendedApplication.fullClientList.containsKey(loginUser)) {
                // This device holds the token for the account: the passcode screen generates it.
                pendingStep = "passcode";
                Intent intent = new Intent(getActivity(), InputPasscodeActivity.class);
                intent.putExtra("msgTag", String.valueOf(VERIFICATION_TAG));
                intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
                intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
                intent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                startActivity(intent);
            } else if (method == 3 && (auth.password_positions == null || auth.password_positions.length() < 6)) {
                // No second password yet: it is set first.
                pendingStep = "register";
                new RegistrationFragment().show(getFragmentManager(), "registration");
            } else {
                pendingStep = "verify";
                showVerificationDialog();
            }
            return;
        }
        if ("Y".equals(auth.first_login)) {
            forgetPasswordMode = false;
            openFirstLogin();
            return;
        }
        onLoginAccepted();
    }

    void showVerificationDialog() {
        AuthDialogFragment.loginFragment = this;
        AuthDialogFragment dialog = new AuthDialogFragment();
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "verification");
    }

    /**
     * The login is complete: the disclaimer opens once the session set-up has finished.
     */
    void onLoginAccepted() {
        pendingStep = null;
        if (SessionManager.getInstance().isInitCompleted()) {
            openDisclaimer();
        } else {
            disclaimerPending = true;
        }
    }

    /**
     * Opens the disclaimer screen with the disclaimer pages of the user settings and the class of
     * the screen to open on agree. Opens once per login.
     */
    void openDisclaimer() {
        disclaimerPending = false;
        if (disclaimerOpened || getActivity() == null) {
            return;
        }
        disclaimerOpened = true;
        clearPassword();
        Intent intent = new Intent();
        intent.setClassName(getActivity(), disclaimerActivityClassName);
        try {
            intent.putExtra(DisclaimerActivity.contentUrlExtra,
                    SessionManager.getInstance().getUserSetting().getMobileDisclaimerURL());
            intent.putExtra(DisclaimerActivity.contentUrlExtraKey,
                    SessionManager.getInstance().getUserSetting().getMobileDisclaimerURLExtra());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (loginSuccessActivityClassName != null) {
            intent.putExtra(DisclaimerActivity.loginSuccessClassExtra, loginSuccessActivityClassName);
        }
        intent.putExtra(ActionBarFragment.hideLeftButtonExtra, true);
        intent.putExtra(ActionBarFragment.hideRightButtonExtra, true);
        intent.putExtra(ActionBarFragment.showBackButtonExtra, false);
        startActivity(intent);
    }

    /**
     * Whether an app with the given package is installed.
     */
    public static boolean isAppInstalled(Activity activity, String packageName) {
        if (activity == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The second-factor dialog. Its page follows the static authMethod: 1 SMS code, 2 e-mail
     * code, 3 the second-password digits named by passwordPositions, 4 token (with the software
     * token launcher). The code must be sent before the countdown ends.
     */
    public static class AuthDialogFragment extends DialogFragment {

        /** Seconds a code may be entered. */
        public static final int CODE_SECONDS = 120;

        public static AuthDialogHost loginFragment;
        public static int authMethod;
        public static String passwordPositions = "";
        /** The dialog on screen, if any. */
        public static AuthDialogFragment instance;

        public View dialogView;
        public Timer timer = new Timer();
        private int secondsLeft = CODE_SECONDS;

        static final int[] SECOND_PASSWORD_FIELDS = new int[]{R.id.secondpwtextfield1, R.id.secondpwtextfield2,
                R.id.secondpwtextfield3, R.id.secondpwtextfield4, R.id.secondpwtextfield5,
                R.id.secondpwtextfield6, R.id.secondpwtextfield7, R.id.secondpwtextfield8};

        /**
         * The second-password digit fields in the order they are asked: Next moves to the next
         * empty field, and after the last one the code is sent.
         */
        public static class InputForm {
            public final Button confirmButton;
            final ArrayList<EditText> fields = new ArrayList<EditText>();

            InputForm(Button confirmButton) {
                this.confirmButton = confirmButton;
            }

            public void submit() {
                for (EditText field : fields) {
                    if (field.getText().length() == 0) {
                        field.requestFocus();
                        return;
                    }
                }
                confirmButton.performClick();
            }
        }

        static void closeShown() {
            if (instance != null) {
                instance.closeDialog();
            }
        }

        static void clearShownCodes() {
            if (instance != null && instance.dialogView != null) {
                for (int id : new int[]{R.id.smsloginViewCode, R.id.emailloginViewCode, R.id.tokenloginViewCode}) {
                    EditText edit = (EditText) instance.dialogView.findViewById(id);
                    if (edit != null) {
                        edit.setText("");
                    }
                }
                for (int id : SECOND_PASSWORD_FIELDS) {
                    EditText edit = (EditText) instance.dialogView.findViewById(id);
                    if (edit != null) {
                        edit.setText("");
                    }
                }
            }
        }

        /**
         * The digit fields the positions ask for: characters 1 and 3 name two of fields 1-6,
         * character 5 is "1" for field 8, else field 7.
         */
        static ArrayList<Integer> requestedFields(String positions) {
            ArrayList<Integer> result = new ArrayList<Integer>();
            if (positions == null || positions.length() < 6) {
                return result;
            }
            result.add(Integer.parseInt(positions.substring(1, 2)) - 1);
            result.add(Integer.parseInt(positions.substring(3, 4)) - 1);
            result.add(Integer.parseInt(positions.substring(5, 6)) == 1 ? 7 : 6);
            return result;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            instance = this;
            Activity activity = getActivity();
            dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_second_auth, null);
            int[] pages = new int[]{R.id.smsLoginLayout, R.id.emailLoginLayout, R.id.secondPasswordLayout, R.id.tokenLoginLayout};
            for (int i = 0; i < pages.length; i++) {
                View page = dialogView.findViewById(pages[i]);
                if (page != null) {
                    page.setVisibility(authMethod == i + 1 ? View.VISIBLE : View.GONE);
                }
            }

            Button submitButton = (Button) dialogView.findViewById(R.id.verificationSubmitButton);
            submitButton.setOnClickListener(new VerificationSubmitListener(this));
            View retry = dialogView.findViewById(R.id.verificationRetryButton);
            if (retry != null) {
                retry.setOnClickListener(new RetryClickListener(this));
            }
            View reload = dialogView.findViewById(R.id.verificationReloadButton);
            if (reload != null) {
                reload.setOnClickListener(new ReloadClickListener(this));
            }
            View cancel = dialogView.findViewById(R.id.verificationCancelButton);
            if (cancel != null) {
                cancel.setOnClickListener(new ClearLoginClickListener(this));
            }
            View close = dialogView.findViewById(R.id.verificationCloseButton);
            if (close != null) {
                close.setOnClickListener(new DismissClickListener(this));
            }
            // Taps beside the fields do nothing.
            dialogView.setOnClickListener(new NoOpClickListener(this));

            if (authMethod == 3) {
                InputForm form = new InputForm(submitButton);
                ArrayList<Integer> requested = requestedFields(passwordPositions);
                for (int i = 0; i < SECOND_PASSWORD_FIELDS.length; i++) {
                    EditText field = (EditText) dialogView.findViewById(SECOND_PASSWORD_FIELDS[i]);
                    boolean asked = requested.contains(i);
                    field.setEnabled(asked);
                    field.setAlpha(asked ? 1f : 0.3f);
                    if (asked) {
                        form.fields.add(field);
                        field.setOnEditorActionListener(new EditorActionHandler(form));
                        field.addTextChangedListener(new SearchTextWatcher(form));
                    }
                }
                if (!form.fields.isEmpty()) {
                    form.fields.get(0).requestFocus();
                }
            } else if (authMethod == 4) {
                View launch = dialogView.findViewById(R.id.launchSoftwareTokenButton);
                if (launch != null) {
                    launch.setOnClickListener(new SoftwareTokenLauncher(this));
                }
                TextView storeLink = (TextView) dialogView.findViewById(R.id.softwareTokenStoreLinkTextView);
                if (storeLink != null) {
                    SpannableString text = new SpannableString(storeLink.getText());
                    text.setSpan(new AppStoreLinkSpan(this), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    storeLink.setText(text);
                    storeLink.setMovementMethod(LinkMovementMethod.getInstance());
                }
                View help = dialogView.findViewById(R.id.softwareTokenHelpTextView);
                if (help != null) {
                    help.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), SecWebView2FAHelpActivity.class));
                        }
                    });
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, ExtendedApplication.getInstance().getDialogTheme());
            builder.setView(dialogView);
            return builder.create();
        }

        @Override
        public void onStart() {
            super.onStart();
            if (secondsLeft == CODE_SECONDS) {
                startCountdown();
            }
        }

        private void startCountdown() {
            final TextView countdown = (TextView) dialogView.findViewById(R.id.verificationCountdownTextView);
            final Button submitButton = (Button) dialogView.findViewById(R.id.verificationSubmitButton);
            timer.cancel();
            timer = new Timer();
            secondsLeft = CODE_SECONDS;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        cancel();
                        return;
                    }
                    secondsLeft--;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (countdown != null) {
                                countdown.setText(String.format(activity.getString(R.string.verification_countdown_text), Math.max(secondsLeft, 0)));
                            }
                            if (secondsLeft <= 0) {
                                // The code expired: only a new one (retry) or cancel is left.
                                submitButton.setEnabled(false);
                            }
                        }
                    });
                    if (secondsLeft <= 0) {
                        cancel();
                    }
                }
            }, 1000L, 1000L);
        }

        public void closeDialog() {
            timer.cancel();
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onDestroyView() {
            timer.cancel();
            if (instance == this) {
                instance = null;
            }
            super.onDestroyView();
        }
    }
}
