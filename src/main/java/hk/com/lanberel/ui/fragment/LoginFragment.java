/*
 * Builds and runs the login screen. onCreateView inflates one of two layouts, depending on whether
 * fingerprint login is enabled. It binds the views, loads a banner and logo for the current
 * language, and wires listeners for account choice, fingerprint login, passcode entry,
 * registration and the terms text. refreshOnAppear reloads the stored client lists from
 * AppSettings into static fields of ExtendedApplication and sets which username controls and
 * buttons show; updateAccountView then adjusts this for the chosen account. The selected account
 * is kept through the parent's setSelectedClientAcc and getSelectedClientAcc, and the fingerprint
 * and passcode handlers read it from there.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.GetPasscodeActivity;
import hk.com.lanberel.ui.activity.SetupPasscodeActivity;
import hk.com.lanberel.ui.activity.UOBOWebViewActivity;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.AppUtils;

import java.util.ArrayList;

/**
 * Serves as its own spinner listener through onItemSelected; the ConnectionListener callback
 * onDataReceived does nothing here.
 */
public class LoginFragment extends AuthDialogHost implements ConnectionListener, AdapterView.OnItemSelectedListener {

    /**
     * English banner image, used for every language code other than 2 and 3 in onCreateView.
     */
    private static final String webview_banner_URL = "http://www.broker.example/home/img/en/login-banner/MOBILE-APP-SO.gif";
    /**
     * View fields start null and are filled in onCreateView. An id that the inflated layout lacks
     * leaves its field null, which is why most set-up blocks check for null first.
     */
    private TextView legalDescriptionView = null;
    private LinearLayout fingerPrintLoginLayout = null;
    private TextView fingerPrintRegistrationView = null;
    private CheckBox saveUsernameCheckBox = null;
    private Button fingerprintButton = null;
    private Button passcodeButton = null;
    private LinearLayout selectionLayout = null;
    private EditText usernameEditText = null;
    private EditText passwordEditText = null;
    private Button usernameButton = null;
    /**
     * Editable username field that becomes visible, inside selectionLayout, once the manual entry
     * is chosen.
     */
    private EditText usernameEditTextWithSelection = null;
    /**
     * Opens a picker of stored accounts only, so the user can leave manual input and return to a
     * saved account.
     */
    private Button usernameButtonWithSelection = null;
    private TextView termOfUseTextView = null;

    /**
     * Language picker whose rows map to codes 1 to 3 in onItemSelected.
     */
    private Spinner languageSpinner = null;

    private WebView bannerWebView = null;
    private ImageView logoImageView = null;
    private ImageView loginImageView = null;

    /**
     * No-argument constructor for the framework to use when it recreates the fragment; the
     * two-argument constructor further down passes activity class names to the parent.
     */
    public LoginFragment() {

    }


    /**
     * Sets the username controls for the chosen value. An account with a fingerprint entry gets
     * the account button plus the fingerprint and passcode buttons. The value "manual" switches to
     * the empty editable field with its picker and dims the passcode button to half alpha. Any
     * other stored account keeps the account button and passcode but hides fingerprint.
     */
    public void updateAccountView(String value) {
        // The button label comes from the stored selection, not from value, so callers set the
        // selection first, as both selection dialogs do.
        usernameButton.setText(getSelectedClientAcc());

        // A non-null entry in the fingerprint map marks the account as registered for fingerprint
        // login.
        if (ExtendedApplication.fingerPrintClientList.get(value) != null) {

            usernameEditText.setVisibility(View.GONE);
            selectionLayout.setVisibility(View.GONE);
            usernameEditTextWithSelection.setVisibility(View.GONE);
            usernameButton.setVisibility(View.VISIBLE);
            fingerprintButton.setVisibility(View.VISIBLE);
            passcodeButton.setEnabled(true);
            passcodeButton.setAlpha(1f);
        } else {
            fingerprintButton.setVisibility(View.GONE);
            // "manual" is the value the account dialog appends for its manual-input label.
            if (value.equals("manual")) {
                usernameEditText.setVisibility(View.GONE);
                selectionLayout.setVisibility(View.VISIBLE);
                usernameEditTextWithSelection.setVisibility(View.VISIBLE);
                // The field is emptied on every switch to manual input, so earlier text does not
                // carry over.
                usernameEditTextWithSelection.setText("");
                usernameButton.setVisibility(View.GONE);
                // The passcode button is disabled and drawn at half opacity so it looks inactive.
                passcodeButton.setEnabled(false);
                passcodeButton.setAlpha(0.5f);
            } else {
                usernameEditText.setVisibility(View.GONE);
                usernameEditTextWithSelection.setVisibility(View.GONE);
                selectionLayout.setVisibility(View.GONE);
                usernameButton.setVisibility(View.VISIBLE);
                passcodeButton.setEnabled(true);
                passcodeButton.setAlpha(1f);
            }
        }
    }


    /**
     * Runs the parent refresh first. In fingerprint mode it reloads both client maps and picks
     * between the plain username field (list null or empty) and the account button with the first
     * stored account preselected. Finally it sets the save-username checkbox.
     */
    @Override
    public void refreshOnAppear() {
        super.refreshOnAppear();

        if (ExtendedApplication.fingerPrintLoginEnabled) {
            // The static maps are overwritten on each appearance, so they match the saved settings
            // at that moment.
            ExtendedApplication.fullClientList = AppSettings.getInstance().getFullClientList();
            ExtendedApplication.fingerPrintClientList = AppSettings.getInstance().getFingerPrintClientList();

            if (ExtendedApplication.fullClientList != null) {

                // An empty list leaves no account to preselect, so only the plain field shows and
                // the passcode button is disabled.
                if (ExtendedApplication.fullClientList.size() == 0) {
                    usernameEditText.setVisibility(View.VISIBLE);
                    selectionLayout.setVisibility(View.GONE);
                    usernameEditTextWithSelection.setVisibility(View.GONE);
                    usernameButton.setVisibility(View.GONE);
                    fingerprintButton.setVisibility(View.GONE);
                    passcodeButton.setEnabled(false);
                    passcodeButton.setAlpha(0.5f);
                } else {
                    usernameEditText.setVisibility(View.GONE);
                    selectionLayout.setVisibility(View.GONE);
                    usernameEditTextWithSelection.setVisibility(View.GONE);
                    usernameButton.setVisibility(View.VISIBLE);
                    fingerprintButton.setVisibility(View.VISIBLE);
                    passcodeButton.setEnabled(true);
                    passcodeButton.setAlpha(1f);
                    // preselect the first stored client account
                    usernameButton.setText(ExtendedApplication.fullClientList.keySet().toArray()[0].toString());
                    // The selection is stored before updateAccountView, which reads it back for
                    // the button text.
                    setSelectedClientAcc(usernameButton.getText().toString());
                    // The fingerprint button was shown unconditionally above; updateAccountView
                    // hides it again if this first account has no fingerprint entry.
                    updateAccountView(usernameButton.getText().toString());
                }
            } else {
                // A null list keeps the plain field; this branch leaves the fingerprint and
                // passcode buttons as they were.
                usernameEditText.setVisibility(View.VISIBLE);
                selectionLayout.setVisibility(View.GONE);
                usernameEditTextWithSelection.setVisibility(View.GONE);
                usernameButton.setVisibility(View.GONE);
            }

        }


        // The checkbox field stays null when the inflated layout lacks that id.
        if (saveUsernameCheckBox != null) {
            if (ExtendedApplication.fingerPrintLoginEnabled) {
                new StringBuilder("willAppear: googog ").append(ExtendedApplication.fingerPrintClientList == null ? 0 : ExtendedApplication.fingerPrintClientList.size()).toString();
                String clientCountMessage = "willAppear: googog3 " + (ExtendedApplication.fullClientList == null ? 0 : ExtendedApplication.fullClientList.size());

                // In fingerprint mode the checkbox shows only when the list is missing or empty,
                // the same cases in which the plain username field is visible.
                if (ExtendedApplication.fullClientList != null) {

                    if (ExtendedApplication.fullClientList.size() == 0) {
                        saveUsernameCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        saveUsernameCheckBox.setVisibility(View.GONE);
                    }
                } else {
                    saveUsernameCheckBox.setVisibility(View.VISIBLE);
                }
            } else {

                saveUsernameCheckBox.setVisibility(View.VISIBLE);

                // The tag, stored under the checkbox id, records that the extra left padding was
                // already added. Without it, each appearance would add another 20 pixels.
                if (ExtendedApplication.padSaveUsernameCheckBox && saveUsernameCheckBox.getTag(R.id.saveUsernameCheckBox) == null) {
                    saveUsernameCheckBox.setTag(R.id.saveUsernameCheckBox, Boolean.TRUE);
                    float dpi = this.getResources().getDisplayMetrics().density;
                    saveUsernameCheckBox.setPadding(saveUsernameCheckBox.getPaddingLeft() + (int) (20), saveUsernameCheckBox.getPaddingTop(),
                            saveUsernameCheckBox.getPaddingRight(),
                            saveUsernameCheckBox.getPaddingBottom());
                }

            }
        }
    }

    /**
     * Adds nothing beyond the parent reset.
     */
    @Override
    protected void onReset() {
        super.onReset();

    }


    /**
     * Calls AppRefresher.refresh and then asks the application to restart; applyLanguage calls it
     * after a language change.
     */
    void restartApp() {
        AppRefresher.refresh();
        ExtendedApplication.getInstance().restart();
    }


    /**
     * Inflates the fingerprint layout or the plain login layout and binds the views. Each view is
     * then configured only if its lookup returned non-null, because the two layouts need not share
     * ids. Returns the inflated root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        new StringBuilder("onCreateView:init ").append(ExtendedApplication.fingerPrintLoginEnabled).toString();

        View r = null;
        if (ExtendedApplication.fingerPrintLoginEnabled) {
            r = inflater.inflate(R.layout.view_sec_login_fingerprint, container, false);
        } else {
            r = inflater.inflate(R.layout.view_sec_login, container, false);
        }

        // If a cast fails or a lookup returns null before use, the catch only logs it. Fields not
        // yet assigned stay null, and set-up goes on with whatever was bound.
        try {
            legalDescriptionView = (TextView) r.findViewById(R.id.legalDescription);

            fingerPrintLoginLayout = (LinearLayout) r.findViewById(R.id.fingerPrintLoginLayout);

            fingerPrintRegistrationView = (TextView) r.findViewById(R.id.fingerPrintLogin_registrationView);

            fingerprintButton = (Button) r.findViewById(R.id.fingerPrintLogin_fingerprintButton);
            passcodeButton = (Button) r.findViewById(R.id.fingerPrintLogin_passcodeButton);
            selectionLayout = (LinearLayout) r.findViewById(R.id.linearlayoutWithSelection);
            usernameEditText = (EditText) r.findViewById(R.id.usernameEditText);
            passwordEditText = (EditText) r.findViewById(R.id.passwordEditText);

            usernameButton = (Button) r.findViewById(R.id.usernameButton);


            usernameEditTextWithSelection = (EditText) r.findViewById(R.id.usernameEditTextWithSelection);
            usernameButtonWithSelection = (Button) r.findViewById(R.id.usernameButtonWithSelection);


            saveUsernameCheckBox = (CheckBox) r.findViewById(R.id.saveUsernameCheckBox);
            languageSpinner = (Spinner) r.findViewById(R.id.setLanguageSpinner);

            bannerWebView = (WebView) r.findViewById(R.id.bannerWebView);

            logoImageView = (ImageView) r.findViewById(R.id.uoboLoginLogo);

            termOfUseTextView = (TextView) r.findViewById(R.id.termOfUseTextView);

            loginImageView=(ImageView)r.findViewById(R.id.loginImage);

            // INVISIBLE hides the image but keeps its space in the layout.
            if(ExtendedApplication.hideLoginImage){
                loginImageView.setVisibility(View.INVISIBLE);

            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (bannerWebView != null) {

            // Cookies, cache and history are cleared before loading, so the banner is fetched
            // again each time the view is created.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            bannerWebView.clearCache(true);
            bannerWebView.clearHistory();
            // Overview mode with a wide viewport scales the loaded page to the view width.
            bannerWebView.getSettings().setLoadWithOverviewMode(true);
            bannerWebView.getSettings().setUseWideViewPort(true);
            bannerWebView.getSettings().setDomStorageEnabled(true);

            // JavaScript, zoom, and file and content access are switched off for the banner view.
            bannerWebView.getSettings().setJavaScriptEnabled(false);
            bannerWebView.getSettings().setSupportZoom(false);
            bannerWebView.getSettings().setAllowFileAccess(false);
            bannerWebView.getSettings().setAllowContentAccess(false);

            // Code 2 loads the tc image path and 3 the sc path; any other code falls back to the
            // English constant.
            if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
                bannerWebView.loadUrl("http://www.broker.example/home/img/tc/login-banner/MOBILE-APP-SO.gif");
            } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                bannerWebView.loadUrl("http://www.broker.example/home/img/sc/login-banner/MOBILE-APP-SO.gif");
            } else {

                bannerWebView.loadUrl(webview_banner_URL);
            }


            // tapping the banner opens the promotion page for the current language
            bannerWebView.setOnTouchListener(new View.OnTouchListener() {
                // Returning true consumes every touch, so the banner never scrolls or zooms
                // itself.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Non-up events are swallowed without action, so one tap launches the page
                    // only once.
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return true;
                    }
                    String url = null;

                    // Codes 1, 2 and 3 pick the en, tc and sc promotion pages.
                    if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
                        url = "http://www.broker.example/en/Mobile/Latest-Promo-SO";
                    } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
                        url = "http://www.broker.example/tc/Mobile/Latest-Promo-SO";
                    } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                        url = "http://www.broker.example/sc/Mobile/Latest-Promo-SO";
                    }

                    Intent openUrl = new Intent(Intent.ACTION_VIEW);
                    openUrl.setData(Uri.parse(url));

                    // contextOf gets a context from the fragment to start the ACTION_VIEW intent,
                    // which the system hands to an app that can open the link.
                    ExtendedApplication.contextOf(LoginFragment.this).startActivity(openUrl);
                    return true;
                }
            });
        }

        // Code 1 gets one logo drawable; every other code gets the _cn variant.
        if (logoImageView != null) {
            if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
                logoImageView.setImageResource(R.drawable.login_logo_uob);
            } else {
                logoImageView.setImageResource(R.drawable.login_logo_uob_cn);
            }
        }

        // Registration, passcode and fingerprint buttons get language-specific backgrounds from
        // the same codes: 3 uses the _sc set, 2 the _tc set, anything else the default set.
        if (fingerPrintRegistrationView != null && passcodeButton != null) {
            if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                fingerPrintRegistrationView.setBackground(getResources().getDrawable(R.drawable.reg_token_sc));
                passcodeButton.setBackground(getResources().getDrawable(R.drawable.passcode_sc));
                fingerprintButton.setBackground(getResources().getDrawable(R.drawable.finger_pin_sc));
            } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
                fingerPrintRegistrationView.setBackground(getResources().getDrawable(R.drawable.reg_token_tc));
                passcodeButton.setBackground(getResources().getDrawable(R.drawable.passcode_tc));
                fingerprintButton.setBackground(getResources().getDrawable(R.drawable.finger_pin_tc));

            } else {
                fingerPrintRegistrationView.setBackground(getResources().getDrawable(R.drawable.reg_token));
                passcodeButton.setBackground(getResources().getDrawable(R.drawable.passcode));
                fingerprintButton.setBackground(getResources().getDrawable(R.drawable.finger_pin));
            }


            // refreshOnAppear and updateAccountView change only the passcode button's enabled
            // state and alpha, so once it is hidden here it stays gone.
            if(ExtendedApplication.hidePasscodeButton){
                passcodeButton.setVisibility(View.GONE);
            }
        }

        // The fingerprint block is visible only in fingerprint mode, mirroring the layout choice
        // above.
        if (fingerPrintLoginLayout != null) {
            if (ExtendedApplication.fingerPrintLoginEnabled) {
                fingerPrintLoginLayout.setVisibility(View.VISIBLE);
            } else {
                fingerPrintLoginLayout.setVisibility(View.GONE);
            }
        }

        if (fingerPrintRegistrationView != null) {
            if (ExtendedApplication.fingerPrintLoginEnabled) {
                fingerPrintRegistrationView.setVisibility(View.VISIBLE);
            } else {
                fingerPrintRegistrationView.setVisibility(View.GONE);
            }
            // Opens the passcode set-up screen with the back button and title shown and the menu
            // hidden.
            fingerPrintRegistrationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SetupPasscodeActivity.class);
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK_BUTTON, true);
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                    startActivity(intent);
                }
            });
        }


        // Spinner rows come from a string array resource, styled by one layout when closed and
        // another in the dropdown.
        if (languageSpinner != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(),

                    R.layout.spinner_exchange_select,
                    getResources().getStringArray(R.array.uobo_lang)

            );
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            languageSpinner.setAdapter(adapter);
            languageSpinner.setOnItemSelectedListener(this);


            // Preselects the row for the current code (2 to row 1, 3 to row 2, else row 0). The
            // listener is already attached, so any onItemSelected call for this row finds the code
            // unchanged and does not restart.
            if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
                languageSpinner.setSelection(1);
            } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                languageSpinner.setSelection(2);
            } else {
                languageSpinner.setSelection(0);
            }
        }

        // Makes the terms-and-conditions phrase clickable in each of two resource strings, joins
        // them with a space, and turns on link handling.
        if (legalDescriptionView != null) {

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    AppUtils.showTermsAndConditions(widget.getContext());
                }
            };
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    AppUtils.showTermsAndConditions(widget.getContext());
                }
            };

            String clickable = getResources().getString(R.string.terms_and_conditions);

            SpannableString spannableString = new SpannableString(getResources().getString(R.string.legalDescription));
            // The span range comes from indexOf in the same text. For example, a phrase of length
            // 20 found at offset 10 covers characters 10 to 30.
            int indexOfclickable = getResources().getString(R.string.legalDescription).indexOf(clickable);
            spannableString.setSpan(clickableSpan, indexOfclickable, indexOfclickable + clickable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString spannableString2 = new SpannableString(getResources().getString(R.string.legalDescription2));
            int indexOfclickable2 = getResources().getString(R.string.legalDescription2).indexOf(clickable);
            spannableString2.setSpan(clickableSpan2, indexOfclickable2, indexOfclickable2 + clickable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            legalDescriptionView.setText(
                    TextUtils.concat(spannableString, " ", spannableString2));
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            legalDescriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        }


        if (usernameButton != null) {
            // Lists every stored account, with each key used as both label and value, then appends
            // the translated manual-input label with the value "manual".
            usernameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // stored accounts plus an entry for manual input
                    ArrayList<String> labels = new ArrayList<String>();
                    ArrayList<String> values = new ArrayList<String>();

                    for (String f : ExtendedApplication.fullClientList.keySet()) {
                        labels.add(f);
                        values.add(f);
                    }

                    labels.add(getResources().getString(R.string.login_fringerprint_setup_manual_input));
                    values.add("manual");

                    // The dialog reports an index into labels. Both lists are filled in the same
                    // order, so the value at that index matches; with two stored accounts, which 2
                    // gives "manual".
                    AppUtils.getInstance().showSelectionDialog(getActivity(), labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The selection is saved before updateAccountView, so the button label
                            // shows the new account.
                            setSelectedClientAcc(values.toArray(new String[values.size()])[which]);
                            updateAccountView(values.toArray(new String[values.size()])[which]);
                        }
                    });

                }
            });
        }

        if (usernameButtonWithSelection != null) {
            // Same picker without the manual entry; choosing an account leaves manual mode through
            // updateAccountView.
            usernameButtonWithSelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ArrayList<String> labels = new ArrayList<String>();
                    ArrayList<String> values = new ArrayList<String>();

                    for (String f : ExtendedApplication.fullClientList.keySet()) {
                        labels.add(f);
                        values.add(f);
                    }


                    AppUtils.getInstance().showSelectionDialog(getActivity(), labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setSelectedClientAcc(values.toArray(new String[values.size()])[which]);
                            String s = "values[which] = " + values.toArray(new String[values.size()])[which];
                            updateAccountView(values.toArray(new String[values.size()])[which]);
                        }
                    });

                }
            });
        }

        if (fingerprintButton != null) {
            // The host activity must be an ExtendedActivity, or the casts in this handler throw.
            fingerprintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((ExtendedActivity) getActivity()).prepareFingerPrintLogin();

                    ExtendedActivity activity = (ExtendedActivity) getActivity();
                    Activity hostActivity = getActivity();
                    // The selected account is passed to expectLogin before the fingerprint flow
                    // starts.
                    expectLogin(getSelectedClientAcc());
                    activity.startFingerPrintLogin(hostActivity, 1);

                    // Clears any typed password once the fingerprint flow has been started.
                    passwordEditText.setText("");

                }
            });

        }

        if (passcodeButton != null) {
            // Opens the passcode entry screen with the selected account under the extra
            // "chosen_client_acc".
            passcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), GetPasscodeActivity.class);
                    intent.putExtra("chosen_client_acc", getSelectedClientAcc());
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK_BUTTON, true);
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
                    intent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                    startActivity(intent);
                }
            });

        }


        // Turns the clickable part of the terms-of-use text into a link through setClickableTerms.
        if (termOfUseTextView != null) {
            setClickableTerms(getContext().getString(R.string.loginview_terms_of_use_text_clickable), getContext().getString(R.string.loginview_terms_of_use_text), termOfUseTextView);
        }

        return r;
    }

    /**
     * Passes the disclaimer and login-success activity class names to the parent.
     */
    public LoginFragment(String disclaimerActivityClassName, String loginSuccessActivityClassName) {
        super(disclaimerActivityClassName, loginSuccessActivityClassName);
    }


    /**
     * Clears the background of the row shown in the spinner, then maps row 0, 1 or 2 to code 1, 2
     * or 3. Only when that differs from the current code does it store the code and restart
     * through applyLanguage; choosing the current language again does nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any exception, such as the first child not being a TextView, is logged before the
        // language is touched, so the code stays unchanged.
        try {
            ((TextView)parent.getChildAt(0)).setBackgroundColor(Color.TRANSPARENT);
            // spinner positions: 0 = English, 1 = traditional Chinese, 2 = simplified Chinese
            if (position == 0) {
                if (AppLanguage.getInstance().getCurrentAppLangauge() != 1) {
                    AppLanguage.getInstance().setCurrentAppLanguage(1);
                    applyLanguage(true);
                }
            } else if (position == 1) {
                if (AppLanguage.getInstance().getCurrentAppLangauge() != 2) {
                    AppLanguage.getInstance().setCurrentAppLanguage(2);
                    applyLanguage(true);
                }
            } else if (position == 2) {
                if (AppLanguage.getInstance().getCurrentAppLangauge() != 3) {
                    AppLanguage.getInstance().setCurrentAppLanguage(3);
                    applyLanguage(true);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connection data is ignored on this screen.
     */
    @Override
    public void onDataReceived(Bundle bundle) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sets a static flag when a session is logged in, then restarts the app only if restart is
     * true; onItemSelected always passes true.
     */
    public void applyLanguage(boolean restart){
        if (SessionManager.getInstance().isLoggedIn()) {
            ExtendedApplication.languageChangedWhileLoggedIn = true;
        }
        if(restart){
            restartApp();
        }
    }


    /**
     * Turns the clickable substring of message into a link that opens the terms-of-use document in
     * an in-app web view screen. The range comes from indexOf in message: message "Read Terms"
     * with clickable "Terms" covers 5 to 10.
     */
    public void setClickableTerms(String clickable, String message, TextView messageView) {

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), UOBOWebViewActivity.class);
                intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK_BUTTON, true);
                intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
                intent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                // The content URL extra gives the web view screen the document to load.
                intent.putExtra(UOBOWebViewActivity.CONTENT_URL_KEY, "https://vendor.example/client/broker/terms_of_use.pdf");
                getActivity().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding updateDrawState replaces the default link look: colorF, bold, no
                // underline.
                ds.setColor(getResources().getColor(R.color.colorF));
                ds.setTypeface(Typeface.DEFAULT_BOLD);
                ds.setUnderlineText(false);
            }
        };

        SpannableString spannableString = new SpannableString(message);
        int indexOfclickable = message.indexOf(clickable);
        spannableString.setSpan(clickableSpan, indexOfclickable, indexOfclickable + clickable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageView.setText(spannableString);
        // Link movement lets taps on the span reach its onClick.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
