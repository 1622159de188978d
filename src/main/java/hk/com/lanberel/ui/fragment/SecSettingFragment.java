/*
 * A settings screen fragment that builds its rows from the login session, build-wide flags in
 * ExtendedApplication and the stored values in AppSettings and AppLanguage, then writes the user's
 * choices back to those stores. refreshSettings does all of this: it shows or hides rows, checks
 * the radio button that matches each stored value, and attaches click, touch and radio-group
 * listeners. Several of those listeners call refreshSettings again, so every pass looks up the
 * views and attaches listeners anew. notifyAllChildWillAppear runs the refresh and subscribes to
 * UsageManager, notifyAllChildWillHidden unsubscribes and removes listeners, and the usage
 * callbacks fill in the snapshot quota figures.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.PushMessageActivity;
import hk.com.lanberel.ui.activity.SecChange2ndPasswordActivity;
import hk.com.lanberel.ui.activity.SecChangePasswordActivity;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.DeviceInfo;
import hk.com.lanberel.util.UsageManager;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost.FragmentHostListener;

import java.util.ArrayList;

/**
 * Settings page hosted as a child fragment; it receives the host's appear and hide notifications
 * and acts as the UsageManager callback that supplies the quota numbers.
 */
public class SecSettingFragment extends ExtendedFragment implements FragmentHostListener,
        UsageManager.UsageCallback {

    /**
     * Reads the host activity into a local that nothing else uses; the view setup happens in
     * refreshSettings and the lifecycle methods instead.
     */
    @Override
    public void initContent(Bundle aArgs) {
        final Activity viewActivity = getActivity();
    }

    /**
     * Runs each time the host is about to show this page, so the rows and listeners reflect the
     * current session and settings, not the state when the view was inflated.
     */
    @Override
    public void notifyAllChildWillAppear() {
        refreshSettings();
        // Quota figures are asked for only when the usage feature is on, which matches
        // onActivityCreated showing the quota layout only in that case.
        if (UsageManager.getInstance().isEnabled()) {
            UsageManager.getInstance().checkUsage();
            // The callback is registered after checkUsage is started; onCheckUsageSuccess fills
            // the quota text views from this registration.
            UsageManager.getInstance().setUsageCallback(this);
        }
    }

    /**
     * Undoes notifyAllChildWillAppear: with the callback set to null, usage results that arrive
     * while the page is hidden no longer reach it, and clearListeners removes the view listeners.
     */
    @Override
    public void notifyAllChildWillHidden() {
        UsageManager.getInstance().setUsageCallback(null);
        clearListeners();
    }


    /**
     * Rebuilds the page from the current state in three steps: row visibility, then the checked
     * button of each group, then the listeners. Style, push, fingerprint and conditional-trade
     * changes call this method again, so it must stay safe to run many times on the same view.
     */
    void refreshSettings() {
        // Every view is looked up through getView, so this needs the fragment's view to exist;
        // anything thrown below is printed by the final catch and the remaining steps are skipped.
        try {
            RadioGroup langSettingGroup = (RadioGroup) getView().findViewById(R.id.languageSettingSegmentGroup);
            RadioGroup styleSettingGroup = (RadioGroup) getView().findViewById(R.id.styleSettingSegmentGroup);
            RadioGroup condTradeSettingGroup = (RadioGroup) getView().findViewById(R.id.condTradeSegmentGroup);
            boolean hkCnModeSettingEnabled = ExtendedApplication.hkCnModeSettingEnabled;
            RadioGroup CNHKModeSettingGroup = (RadioGroup) getView().findViewById(R.id.CNHKModeSettingSegmentGroup);
            RadioGroup pushNotificationGroup = (RadioGroup) getView().findViewById(R.id.pushNotificationSegmentGroup);
            RadioGroup fingerPrintGroup = (RadioGroup) getView().findViewById(R.id.fingerPrintSegmentGroup);
            LinearLayout condTradeLayout = (LinearLayout) getView().findViewById(R.id.condTradeSettingLayout);
            LinearLayout changePasswordLayout = (LinearLayout) getView().findViewById(R.id.changePasswordSettingLayout);
            LinearLayout change2ndPasswordLayout = (LinearLayout) getView().findViewById(R.id.change2ndPasswordSettingLayout);
            LinearLayout providerDisclaimerLayout = (LinearLayout) getView().findViewById(R.id.providerDisclaimerLayout);
            LinearLayout pushNotificationLayout = (LinearLayout) getView().findViewById(R.id.pushNotificationLayout);
            LinearLayout fingerPrintLayout = (LinearLayout) getView().findViewById(R.id.fingerPrintLayout);

            LinearLayout pushMessageLayout = (LinearLayout) getView().findViewById(R.id.pushMessageSettingLayout);
            LinearLayout styleLayout = (LinearLayout) getView().findViewById(R.id.styleSettingLayout);
            LinearLayout HKCnModeLayout = (LinearLayout) getView().findViewById(R.id.HKCNModeSettingLayout);
            TextView versionTextView = (TextView) getView().findViewById(R.id.verionNumberTextView);
            TextView headerTextView = (TextView) getView().findViewById(R.id.headerTextView);
            TextView condTradeCaptionTextView = (TextView) getView().findViewById(R.id.condTradeCaptionTextView);

            Button changePasswordButton = (Button) getView().findViewById(R.id.changePasswordSettingButton);
            Button change2ndPasswordButton = (Button) getView().findViewById(R.id.change2ndPasswordSettingButton);
            Button providerDisclaimerButton = (Button) getView().findViewById(R.id.providerDisclaimerButton);
            Button pushMessageButton = (Button) getView().findViewById(R.id.pushMessageSettingButton);

            // Visibility is decided in layers: login state first, then the checks on the package
            // name, then hideAccountSettings. A later layer can hide a row that an earlier one
            // showed.
            boolean isLoggedIn = SessionManager.getInstance().isLoggedIn();
            // Logged in: the account rows depend on the user setting returned by the session.
            if (SessionManager.getInstance().isLoggedIn()) {

                // When the exchange's conditional-order setting is enabled, the app's own
                // conditional-trade row is hidden; otherwise it is shown.
                if (SessionManager.getInstance().getUserSetting().ExchangeConditionOrderEnabled()) {
                    condTradeLayout.setVisibility(View.GONE);
                } else {
                    condTradeLayout.setVisibility(View.VISIBLE);
                }
                changePasswordLayout.setVisibility(View.VISIBLE);
                change2ndPasswordLayout.setVisibility(View.GONE);
                pushMessageLayout.setVisibility(View.GONE);
                if (ExtendedApplication.fingerPrintEnabled) {
                    fingerPrintLayout.setVisibility(View.GONE);
                } else {
                    fingerPrintLayout.setVisibility(View.GONE);
                }
                // A SettingConditionDisabled value of exactly "Y" hides the conditional-trade row,
                // its caption and its radio group, overriding the choice just above; null or any
                // other value leaves them as they were.
                if (SessionManager.getInstance().getUserSetting().SettingConditionDisabled() != null && SessionManager.getInstance().getUserSetting().SettingConditionDisabled().equals("Y")) {
                    condTradeLayout.setVisibility(View.GONE);
                    condTradeCaptionTextView.setVisibility(View.GONE);
                    condTradeSettingGroup.setVisibility(View.GONE);
                }

                // The HK/CN mode row is offered only to logged-in users, and only when the
                // application-wide flag allows it.
                if (ExtendedApplication.hkCnModeSettingEnabled) {
                    HKCnModeLayout.setVisibility(View.VISIBLE);
                } else {
                    HKCnModeLayout.setVisibility(View.GONE);
                }
            } else {
                // Logged out: every row that needs an account is hidden, including HK/CN mode
                // whatever its flag says.
                condTradeLayout.setVisibility(View.GONE);
                changePasswordLayout.setVisibility(View.GONE);
                change2ndPasswordLayout.setVisibility(View.GONE);
                fingerPrintLayout.setVisibility(View.GONE);
                HKCnModeLayout.setVisibility(View.GONE);
            }

            // Checks on the package name let one code base serve several builds. This build drops
            // the second-password and conditional-trade rows and shows the provider disclaimer
            // only to logged-in users.
            if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                change2ndPasswordLayout.setVisibility(View.GONE);
                condTradeLayout.setVisibility(View.GONE);

                if (!SessionManager.getInstance().isLoggedIn()) {
                    providerDisclaimerLayout.setVisibility(View.GONE);
                }
                else{
                    providerDisclaimerLayout.setVisibility(View.VISIBLE);
                }
            }

            // This build shows the provider disclaimer only after login and keeps the other rows
            // from the earlier layers.
            if (getActivity().getPackageName().equals("hk.com.lanberel.sungrow.trade")) {
                if (!SessionManager.getInstance().isLoggedIn()) {
                    providerDisclaimerLayout.setVisibility(View.GONE);
                }
                else{
                    providerDisclaimerLayout.setVisibility(View.VISIBLE);
                }
            }

            // In these two builds the change-password row is hidden, and in the second one the
            // second-password row as well, whatever the login state.
            if (getActivity().getPackageName().equals("hk.com.lanberel.tcfh.trade")) {
                changePasswordLayout.setVisibility(View.GONE);
            }

            if (getActivity().getPackageName().equals("hk.com.lanberel.csys.trade")) {
                changePasswordLayout.setVisibility(View.GONE);
                change2ndPasswordLayout.setVisibility(View.GONE);
            }

            // Applied last, so when this flag is set the three account rows end hidden whatever
            // the earlier layers chose.
            if (ExtendedApplication.hideAccountSettings) {
                condTradeLayout.setVisibility(View.GONE);
                changePasswordLayout.setVisibility(View.GONE);
                change2ndPasswordLayout.setVisibility(View.GONE);
            }

            // The push-notification row is hidden on every pass, so its radio group below is set
            // up but not shown.
            pushNotificationLayout.setVisibility(View.GONE);

            // The stored values are mapped to child positions in each group, so the button order
            // in the layout must match these branches. The listeners below store the same codes:
            // language 2, 3 and 1 for the tc, sc and en buttons, colour 10 and 11, conditional
            // trade 20 and 21, push 30 and 31.
            int currentlangauge = AppLanguage.getInstance().getCurrentAppLangauge();
            int condTradeSetting = AppSettings.getInstance().getConditionTradeSetting();
            int upDownColour = AppSettings.getInstance().getUpDownColourSetting();
            int CNHKMode = AppSettings.getInstance().getCNHKModeSetting();
            int pushNotification = AppSettings.getInstance().getPushNotificationSetting();
            RadioButton tempButton = null;

            // Language code 2 selects child 0, code 3 child 1 and code 1 child 2.
            if (currentlangauge == 2) {
                tempButton = (RadioButton) langSettingGroup.getChildAt(0);
            } else if (currentlangauge == 3) {
                tempButton = (RadioButton) langSettingGroup.getChildAt(1);
            } else if (currentlangauge == 1) {
                tempButton = (RadioButton) langSettingGroup.getChildAt(2);
            }
            tempButton.setChecked(true);

            // tempButton is reused across the groups, so each group's branches decide which button
            // gets checked before setChecked is called.
            if (upDownColour == 10) {
                tempButton = (RadioButton) styleSettingGroup.getChildAt(0);
            } else if (upDownColour == 11) {
                tempButton = (RadioButton) styleSettingGroup.getChildAt(1);
            }
            tempButton.setChecked(true);

            // The mode codes are mapped in the opposite order to the colour codes: 11 selects
            // child 0 and 10 selects child 1.
            if (CNHKMode == 11) {
                tempButton = (RadioButton) CNHKModeSettingGroup.getChildAt(0);
            } else if (CNHKMode == 10) {
                tempButton = (RadioButton) CNHKModeSettingGroup.getChildAt(1);
            }
            tempButton.setChecked(true);

            // Conditional trade: 20 selects child 0 and 21 child 1.
            if (condTradeSetting == 20) {
                tempButton = (RadioButton) condTradeSettingGroup.getChildAt(0);
            } else if (condTradeSetting == 21) {
                tempButton = (RadioButton) condTradeSettingGroup.getChildAt(1);
            }
            tempButton.setChecked(true);

            // Push notification: 30 selects child 0 and 31 child 1.
            if (pushNotification == 30) {
                tempButton = (RadioButton) pushNotificationGroup.getChildAt(0);
            } else if (pushNotification == 31) {
                tempButton = (RadioButton) pushNotificationGroup.getChildAt(1);
            }
            tempButton.setChecked(true);

            ((RadioButton) fingerPrintGroup.getChildAt(1)).setChecked(true);
            // The version label text is set on each pass; the touch listener below replaces the
            // previous one, and its tap count starts again from zero.
            versionTextView.setText(DeviceInfo.getVersionNumber());
            // Three quick taps show the version details
            versionTextView.setOnTouchListener(new View.OnTouchListener() {
                // Each listener instance has its own handler, tap count and last-tap time, so
                // separate passes of refreshSettings don't share counts.
                Handler handler = new Handler();

                // Number of consecutive quick taps so far; it resets to 1 when a tap comes later
                // than the double-tap timeout.
                int tapCount = 0;
                long lastTapTime = 0;

                // Returning true for every action consumes ACTION_DOWN as well, which Android
                // requires before it delivers the ACTION_UP that does the counting.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int eventaction = event.getAction();
                    switch (eventaction) {
                        // Taps are counted on release only, so a press without a release adds
                        // nothing.
                        case MotionEvent.ACTION_DOWN:
                            break;

                        // With a 300 ms timeout, releases at 0, 200 and 450 ms give counts 1, 2
                        // and 3 because each gap is under 300 ms, and the third opens the dialog;
                        // a release 400 ms after the one before resets the count to 1.
                        case MotionEvent.ACTION_UP:
                            handler.removeCallbacksAndMessages(null);

                            // The gap is measured from the previous release, not the first one, so
                            // a chain of quick taps can last longer than the timeout in total.
                            if (System.currentTimeMillis() - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                                ++tapCount;
                            } else {
                                tapCount = 1;
                            }

                            // Stored after the comparison, so the next tap is measured against
                            // this one.
                            lastTapTime = System.currentTimeMillis();

                            // Only the third tap opens the dialog; a fourth quick tap makes the
                            // count 4, so the dialog doesn't open again until the chain breaks and
                            // starts over.
                            if (tapCount == 3) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(ExtendedApplication.getInstance().getResources().getString(R.string.settingview_version_text));
                                EditText editTextTemp = new EditText(getActivity());
                                editTextTemp.setSingleLine(false);
                                editTextTemp.setMinLines(4);
                                editTextTemp.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                                editTextTemp.setText(DeviceInfo.getVersionDetails());
                                builder.setCancelable(false);
                                builder.setView(editTextTemp);
                                builder.setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }
                                );
                                // The dialog's views exist only once it is shown, so the title is
                                // looked up after show().
                                Dialog dialog = builder.show();
                                // The platform's title view is found by its resource name because
                                // the app has no id of its own for it; the title then takes the
                                // theme's dialog title colour.
                                TextView messageText = (TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
                                messageText.setTextColor(getResources().getColor(R.color.theme1_setting_version_dialog_title_color));
                            }
                            break;
                        default:
                            break;

                    }
                    // Consuming every event means the label never passes touches on to its parent.
                    return true;
                }
            });
            // The certificate viewer is attached only in this build; it uses the same three-tap
            // counting as the version label.
            if(getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                // Three quick taps on the header show the pinned certificates
                headerTextView.setOnTouchListener(new View.OnTouchListener() {
                    Handler handler = new Handler();

                    int tapCount = 0;
                    long lastTapTime = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int eventaction = event.getAction();
                        switch (eventaction) {
                            case MotionEvent.ACTION_DOWN:
                                break;

                            case MotionEvent.ACTION_UP:
                                handler.removeCallbacksAndMessages(null);

                                if (System.currentTimeMillis() - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                                    ++tapCount;
                                } else {
                                    tapCount = 1;
                                }

                                lastTapTime = System.currentTimeMillis();

                                if (tapCount == 3) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(ExtendedApplication.getInstance().getResources().getString(R.string.settingview_pinned_cert_title_text));
                                    // Stays empty when no pinned certificate exists; the old
                                    // certificate is added only when a current one exists too,
                                    // after the localized caption and a blank line.
                                    String certMessage = "";
                                    if (DeviceInfo.getPinnedCert() != null) {
                                        certMessage = "" + DeviceInfo.getPinnedCert();
                                        if (DeviceInfo.getOldPinnedCert() != null) {
                                            certMessage = certMessage + ExtendedApplication.getInstance().getResources().getString(R.string.settingview_old_pinned_cert_text) + "\n\n" + DeviceInfo.getOldPinnedCert();
                                        }
                                    }
                                    EditText editTextTemp = new EditText(getActivity());
                                    editTextTemp.setSingleLine(false);
                                    editTextTemp.setMinLines(20);
                                    editTextTemp.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                                    editTextTemp.setText(certMessage);
                                    builder.setCancelable(false);
                                    builder.setView(editTextTemp);
                                    builder.setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }
                                    );
                                    Dialog dialog = builder.show();
                                    TextView messageText = (TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
                                    messageText.setTextColor(getResources().getColor(R.color.theme1_setting_version_dialog_title_color));
                                }
                                break;
                            default:
                                break;

                        }
                        return true;
                    }
                });
            }

            // The arrow opens the change-password screen directly, without the external-URL check
            // that the change-password button makes.
            getView().findViewById(R.id.arrowTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent drillIn = new Intent(getActivity(), SecChangePasswordActivity.class);
                    drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
                    drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_HOME, true);
                    drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                    startActivity(drillIn);
                }
            });

            // Opens the provider disclaimer in the in-app web view with back and home shown and
            // the menu hidden, like the other drill-in screens here.
            providerDisclaimerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent drillIn = new Intent(getActivity(), SecWebViewActivity.class);
                    drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
                    drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_HOME, true);
                    drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                    // The disclaimer URL and its extra are read from the user setting at click
                    // time, not when the listener is set; the URL ends in "lang=", which takes the
                    // app's language as the other disclaimer links do.
                    drillIn.putExtra(SecWebViewActivity.contentUrlKey, SessionManager.getInstance().getUserSetting().getMobileDisclaimerURL()
                            + AppLanguage.getInstance().getXMLMessageLanguageKey());
                    // The extra value is passed next to the URL, and the web view activity reads
                    // it under its own key.
                    drillIn.putExtra(SecWebViewActivity.contentUrlExtraKey, SessionManager.getInstance().getUserSetting().getMobileDisclaimerURLExtra());
                    startActivity(drillIn);
                }
            });

            // Picks an external browser or the in-app screen when the button is pressed, so a
            // later change to the language or flag takes effect without another refresh.
            changePasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With external change enabled, the URL is chosen by language code: 3 uses the
                    // Sc URL, 2 the Tc URL, and any other code, 1 included, the En URL. When the
                    // chosen URL is null, pressing the button does nothing.
                    if (ExtendedApplication.externalChangePasswordEnabled) {
                        // The language is read again here, not taken from the value this pass
                        // read, so it matches any switch made since the page appeared.
                        if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                            if (ExtendedApplication.changePasswordUrlSc != null) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(ExtendedApplication.changePasswordUrlSc));
                                ExtendedApplication.getAppContext(SecSettingFragment.this).startActivity(i);
                            }
                        } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
                            if (ExtendedApplication.changePasswordUrlTc != null) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(ExtendedApplication.changePasswordUrlTc));
                                ExtendedApplication.getAppContext(SecSettingFragment.this).startActivity(i);
                            }

                        } else {
                            // The ACTION_VIEW intent is started through the context that
                            // getAppContext returns for this fragment, not through startActivity
                            // on the fragment as the other branch does.
                            if (ExtendedApplication.changePasswordUrlEn != null) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(ExtendedApplication.changePasswordUrlEn));
                                ExtendedApplication.getAppContext(SecSettingFragment.this).startActivity(i);
                            }
                        }
                    } else {
                        // Without external change, the in-app change-password screen opens with
                        // the same extras as the arrow.
                        Intent drillIn = new Intent(getActivity(), SecChangePasswordActivity.class);
                        drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
                        drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_HOME, true);
                        drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                        startActivity(drillIn);
                    }
                }
            });

            // Opens the push message list; its row is hidden on both login branches above, so this
            // button is reachable only when no earlier layer hides the row.
            pushMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent drillIn = new Intent(getActivity(), PushMessageActivity.class);
                    drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
                    drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_HOME, true);
                    drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                    startActivity(drillIn);
                }
            });

            // Whether the second-password change is supported is decided by the client auth
            // response at press time; if it isn't, a localized alert appears and no screen opens.
            change2ndPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This call needs a client auth response in the session; if it is missing, the
                    // exception is thrown inside this click handler, not inside refreshSettings.
                    if (SessionManager.getInstance().getClientAuthResponse().should2ndPasswordUpdateSupported()) {
                        Intent drillIn = new Intent(getActivity(), SecChange2ndPasswordActivity.class);
                        drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
                        drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_HOME, true);
                        drillIn.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
                        startActivity(drillIn);
                    } else {
                        AppUtils.getInstance().showAlertResId(getActivity(), R.string.alert_function_not_support_this_function);
                    }
                }
            });


            // A radio group reports both the unchecked and the newly checked button, so each
            // listener acts only when the reported button is now checked.
            langSettingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The button is looked up inside the group by the reported id, so the ids
                    // compared below must belong to this group's children.
                    RadioButton button = ((RadioButton) group.findViewById(checkedId));
                    boolean isButtonChecked = button.isChecked();
                    String log = "radiogroup languageSettingSegmentGroup : " + checkedId + " " + R.id.tcSetButton + " " + R.id.enSetButton + " " + R.id.scSetButton + " " + isButtonChecked;
                    // Stores the language code that the button-position mapping above reads back:
                    // tc 2, sc 3, en 1.
                    if (isButtonChecked) {
                        if (checkedId == R.id.tcSetButton) {
                            AppLanguage.getInstance().setCurrentAppLanguage(2);
                        } else if (checkedId == R.id.scSetButton) {
                            AppLanguage.getInstance().setCurrentAppLanguage(3);
                        } else if (checkedId == R.id.enSetButton) {
                            AppLanguage.getInstance().setCurrentAppLanguage(1);
                        }
                        // Changing language refreshes the app and the main controller rather than
                        // calling refreshSettings, so the page's labels are rebuilt by those
                        // refreshes.
                        AppRefresher.refresh();
                        ExtendedApplication.getMainController().refresh();
                    }
                }
            });

            // Stores colour code 10 or 11 and then rebuilds the page, which also attaches new
            // listeners to every group.
            styleSettingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton button = ((RadioButton) group.findViewById(checkedId));
                    boolean isButtonChecked = button.isChecked();
                    String log = "radiogroup styleSettingSegmentGroup : " + checkedId + " " + R.id.tcStyleSetButton + " " + R.id.cnStyleSetButton + "  " + isButtonChecked;
                    if (isButtonChecked) {
                        if (checkedId == R.id.tcStyleSetButton) {
                            AppSettings.getInstance().setUpDownColourSetting(10);
                        } else if (checkedId == R.id.cnStyleSetButton) {
                            AppSettings.getInstance().setUpDownColourSetting(11);
                        }
                        // Runs refreshSettings again from inside its own listener; the group
                        // already shows the new choice, so checking the same button again in the
                        // rebuild does not call the listener again.
                        refreshSettings();
                    }
                }
            });

            // Switching mode writes the stored mode, the in-memory flags and the theme together,
            // then refreshes the main controller so the new theme is applied.
            CNHKModeSettingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton button = ((RadioButton) group.findViewById(checkedId));
                    boolean isButtonChecked = button.isChecked();
                    String log = "radiogroup styleSettingSegmentGroup : " + checkedId + " " + R.id.HKNOButton + " " + R.id.CNNOButton + "  " + isButtonChecked;
                    if (isButtonChecked) {
                        // CN stores "Y" and HK "N", and the in-memory flag follows, so the two stay
                        // in step.
                        if (checkedId == R.id.CNNOButton) {
                            AppSettings.getInstance().setHkCnModeSetting("Y");
                            ExtendedApplication.cnMode = true;

                            // Entering CN mode picks theme 101 only when the stored CN theme is
                            // 101; any other value gives 100.
                            if (AppSettings.getInstance().getCNModeThemeSetting() == 101) {
                                AppSettings.getInstance().setThemeSetting(101);
                            } else {
                                AppSettings.getInstance().setThemeSetting(100);
                            }
                        } else {
                            // As leaving CN mode from the tab-bar drawer: theme 10.
                            AppSettings.getInstance().setHkCnModeSetting("N");
                            ExtendedApplication.cnMode = false;
                            ExtendedApplication.useCnTheme = false;
                            AppSettings.getInstance().setThemeSetting(10);
                        }

                        // Only the main controller is refreshed, not this page, so this page shows
                        // the new mode on its next refreshSettings.
                        ExtendedApplication.getMainController().refresh();
                    }
                }
            });

            // Stores push code 30 or 31 first, then changes the server registration only for a
            // logged-in user, so a change made while logged out is stored without any server call.
            pushNotificationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton button = ((RadioButton) group.findViewById(checkedId));
                    boolean isButtonChecked = button.isChecked();
                    String log = "radiogroup pushNotificationSegmentGroup : " + checkedId + " " + R.id.pushNotificationEnableButton + " " + R.id.pushNotificationDisableButton + "  " + isButtonChecked;
                    if (isButtonChecked) {
                        // Enabling registers for push and disabling unregisters; a failure in
                        // either call is printed and the stored setting is kept.
                        if (checkedId == R.id.pushNotificationEnableButton) {
                            AppSettings.getInstance().setPushNotificationSetting(30);
                            // The token is read into a local that neither call is given, so the
                            // client is used without it here.
                            try {
                                if (SessionManager.getInstance().isLoggedIn()) {
                                    ApiClient apiClient = ApiClient.getInstance();
                                    String pushToken = ExtendedApplication.pushToken;
                                    apiClient.registerPush();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (checkedId == R.id.pushNotificationDisableButton) {
                            AppSettings.getInstance().setPushNotificationSetting(31);
                            try {
                                if (SessionManager.getInstance().isLoggedIn()) {
                                    ApiClient apiClient = ApiClient.getInstance();
                                    String pushToken = ExtendedApplication.pushToken;
                                    apiClient.unregisterPush();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Rebuilds the page after the store, whether or not the server call
                        // succeeded.
                        refreshSettings();
                    }
                }
            });

            // The fingerprint choice is not stored; on each pass refreshSettings checks child 1,
            // so any choice made here is undone when the page is rebuilt.
            fingerPrintGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton button = ((RadioButton) group.findViewById(checkedId));
                    boolean isButtonChecked = button.isChecked();
                    String log = "radiogroup pushNotificationSegmentGroup : " + checkedId + " " + R.id.enableFingerPrintButton + " " + R.id.disableFingerPrintButton + "  " + isButtonChecked;
                    // Rebuilding checks child 1 again, which fires this listener once more if
                    // child 0 had been chosen, and the second call finds child 1 already checked.
                    if (isButtonChecked) {
                        refreshSettings();
                    }
                }
            });

            // Stores conditional-trade code 20 or 21 that the mapping above reads back, then
            // rebuilds the page.
            condTradeSettingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton button = ((RadioButton) group.findViewById(checkedId));
                    boolean isButtonChecked = button.isChecked();
                    if (isButtonChecked) {
                        // An id matching neither button stores nothing but still rebuilds the
                        // page.
                        if (checkedId == R.id.condTradeEnableSetButton) {
                            AppSettings.getInstance().setConditionTradeSetting(20);
                        } else if (checkedId == R.id.condTradeDisableSetButton) {
                            AppSettings.getInstance().setConditionTradeSetting(21);
                        }
                        // Rebuilding can hide this row again, for instance when the user setting
                        // disables conditions, whatever was just chosen.
                        refreshSettings();
                    }
                }
            });


        } catch (Throwable t) {
            // Any exception from view lookup, casting or setup ends the pass here; rows and
            // listeners that come after the failing step stay as they were.
            t.printStackTrace();
        }
    }

    /**
     * Removes the listeners from the language, style, push and conditional-trade groups and from
     * the three account buttons so that they don't run while the page is hidden.
     */
    void clearListeners() {
        try {
            // Views are found through the activity, not the fragment's view, so this depends on
            // those ids being reachable from the activity's layout; a failed lookup is printed and
            // the rest is skipped.
            Activity viewActivity = getActivity();
            RadioGroup langSettingGroup = (RadioGroup) viewActivity.findViewById(R.id.languageSettingSegmentGroup);
            RadioGroup styleSettingGroup = (RadioGroup) viewActivity.findViewById(R.id.styleSettingSegmentGroup);
            RadioGroup condTradeSettingGroup = (RadioGroup) viewActivity.findViewById(R.id.condTradeSegmentGroup);
            RadioGroup pushNotificationGroup = (RadioGroup) viewActivity.findViewById(R.id.pushNotificationSegmentGroup);
            Button changePasswordButton = (Button) viewActivity.findViewById(R.id.changePasswordSettingButton);
            Button change2ndPasswordButton = (Button) viewActivity.findViewById(R.id.change2ndPasswordSettingButton);
            Button pushMessageButton = (Button) viewActivity.findViewById(R.id.pushMessageSettingButton);

            // Groups are cleared before buttons; a failure on any group skips the button lines
            // after it.
            langSettingGroup.setOnCheckedChangeListener(null);
            styleSettingGroup.setOnCheckedChangeListener(null);
            pushNotificationGroup.setOnCheckedChangeListener(null);
            condTradeSettingGroup.setOnCheckedChangeListener(null);

            changePasswordButton.setOnClickListener(null);
            change2ndPasswordButton.setOnClickListener(null);
            pushMessageButton.setOnClickListener(null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Shows the snapshot quota layout only when usage tracking is on; this runs once when the
     * activity is created, not on each appear.
     */
    @Override
    public void onActivityCreated(Bundle aSavedInstance) {
        super.onActivityCreated(aSavedInstance);
        // getView is valid here because onCreateView has already returned the inflated layout.
        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.snapshotQuotaLayout);
        if (UsageManager.getInstance().isEnabled()) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * The view is built once from the layout; refreshSettings fills it later on each appearance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.view_sec_setting, container, false);
    }

    /**
     * Nothing extra is saved; settings live in AppSettings and AppLanguage, so a recreated page
     * reads them again on refresh.
     */
    @Override
    public void onSaveInstanceState(Bundle aSavedInstance) {
        super.onSaveInstanceState(aSavedInstance);
    }

    /**
     * getArguments is called and its result dropped, so starting the fragment has no effect beyond
     * the default behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();
        getArguments();
    }

    /**
     * A failed usage check leaves the quota views with whatever text they last showed.
     */
    @Override
    public void onCheckUsageFailed() {

    }

    /**
     * Stopping usage tracking changes nothing on this page.
     */
    @Override
    public void onUsageStopped() {

    }

    /**
     * Of the values delivered, only total, remaining and used quota are shown; the snapshot,
     * client and concurrency values are ignored.
     */
    @Override
    public void onCheckUsageSuccess(int remainingSharesQuota, int totalSnapshots, int totalQuota, int usedQuota, String clientNo, int totalConcurrent) {

        // Each figure is formatted as a whole number; with a total of 500 and 120 used, the views
        // read 500 and 120, and remaining shows whatever value the callback passes.
        TextView totalTextView = (TextView) getView().findViewById(R.id.totalQuotaValueTextView);
        totalTextView.setText(String.format("%d", totalQuota));

        TextView remainingTextView = (TextView) getView().findViewById(R.id.remainingQuotaValueTextView);
        remainingTextView.setText(String.format("%d", remainingSharesQuota));

        TextView usedTextView = (TextView) getView().findViewById(R.id.usedQuotaValueTextView);
        usedTextView.setText(String.format("%d", usedQuota));

    }

    /**
     * Detailed subscription data is not shown on this page.
     */
    @Override
    public void onUsageDetailsReceived(int remainingSharesQuota, int totalSnapshots, int totalSnapshotSubids, int totalQuota, String clientNo, int totalConcurrent, ArrayList<String> snapshotSubIds, ArrayList<String> sharesPermitted, int totalShareSubscribed) {

    }

    /**
     * The page has no child fragments to set up, so the notice is ignored.
     */
    @Override
    public void onFragmentAttached(Fragment aChildFragment) {

    }
}
