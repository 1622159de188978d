/*
 * Shows a time-based code for the account named in the intent and regenerates it once per second
 * while the screen is resumed. refreshTask reposts itself on a main-thread handler. onResume
 * starts that loop at once, and onPause removes any pending post so nothing refreshes while the
 * screen is hidden. Each tick passes the current Unix seconds, the app-wide key and the account to
 * the token helper, then shows the seconds left in the current time step.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.LanberelAuthenticator.AuthTokenHelper;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;

/**
 * Shows the software-token passcode of the account in extra "chosen_client_acc" and the seconds
 * it stays valid, refreshed every second while the screen is in front.
 */
public class ShowPasscodeActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener {

    private String chosenClientAccount;
    private TextView passcodeView;
    private TextView countdownView;
    /**
     * Bound to the main looper so that every refresh touches the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * After each run the task posts itself again one second later, so it keeps looping until
     * onPause removes it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshPasscode();
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_show_passcode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is absent; the value is shown and used for the token as it is.
        chosenClientAccount = getIntent().getStringExtra("chosen_client_acc");
        TextView accountView = (TextView) findViewById(R.id.show_passcode_account_textview);
        passcodeView = (TextView) findViewById(R.id.show_passcode_passcode_textview);
        countdownView = (TextView) findViewById(R.id.show_passcode_countdown_textview);
        Button doneButton = (Button) findViewById(R.id.show_passcode_done_btn);
        accountView.setText(chosenClientAccount);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void refreshPasscode() {
        // Integer division drops the milliseconds, so every refresh within the same second passes
        // the same value.
        long now = System.currentTimeMillis() / 1000L;
        passcodeView.setText(AuthTokenHelper.getInstance().generateToken(ExtendedApplication.authenticatorKey,
                chosenClientAccount, now));
        // Time step minus the part already used up. If the step were 30 and now % 30 were 12, this
        // gives 18. Exactly on a boundary it gives the full step, never 0.
        long remaining = AuthTokenHelper.TIME_STEP_SECONDS - (now % AuthTokenHelper.TIME_STEP_SECONDS);
        countdownView.setText(String.format(getString(R.string.login_fringerprint_show_passcode_countdown), remaining));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses post rather than postDelayed so the first code appears immediately, not after a
        // one-second blank.
        handler.post(refreshTask);
    }

    @Override
    public void onPause() {
        // Without this the self-reposting task would keep running and updating views while the
        // screen is in the background.
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }
}
