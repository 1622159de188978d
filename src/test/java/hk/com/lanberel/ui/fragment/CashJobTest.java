package hk.com.lanberel.ui.fragment;

import static hk.com.lanberel.ui.fragment.AccountSteps.all;
import static hk.com.lanberel.ui.fragment.AccountSteps.choose;
import static hk.com.lanberel.ui.fragment.AccountSteps.ok;
import static hk.com.lanberel.ui.fragment.AccountSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.CNTradeDepositActivity;
import hk.com.lanberel.ui.activity.FundIOListActivity;
import hk.com.lanberel.ui.activity.SecWebViewPPSActivity;
import stubs.StandIns;

/**
 * Job 20, cash in and out, against the trade-server stand-in: demo holds HKD 250,000, CNY 50,000
 * and USD 3,000; a deposit or withdrawal moves the stand-in's cash and lands in its cash records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CashJobTest {

    /**
     * Shared by both tests; it exists only between startStandIns and stopStandIns, so cash() works
     * only inside a test.
     */
    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Set before StandIns is constructed, so the loopback host is already in place by the time
        // anything starts.
        System.setProperty("LEEGOS_HOST", "127.0.0.1");
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    @After
    public void endProcess() {
        // JUnit runs this after every test, failed ones included, so each test ends its app
        // process.
        AccountSteps.endProcess();
    }

    private static double cash(String ccy) {
        return standIns.trade.getBook().cashOf("C000123", ccy);
    }

    /** The trade tab's deposit / withdrawal button: the screen with both forms. */
    private static Activity cashScreen(AppHost host) {
        AccountSteps.openTradeTab(host);
        host.current().findViewById(R.id.depositWithdrawalButton).performClick();
        // Waits up to 10 seconds for the deposit screen; the extra 500 ms lets its fragments
        // finish laying out before form looks for them.
        Activity screen = host.runUntilShown(CNTradeDepositActivity.class, 10000);
        host.run(500);
        return screen;
    }

    /** The form of the page (DepositReceiptFragment or WithdrawalFragment) on the screen. */
    private static View form(Activity screen, Class<? extends Fragment> page) {
        // Returns the view of the first fragment that is an instance of page; if none is found,
        // the AssertionError names the missing page so the failure is readable.
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** Types into the form's fields in order (currency and amount first), then taps Submit. */
    private static void submit(AppHost host, View form, String... fields) {
        // Fields are matched by position: the i-th string goes into the i-th EditText, so
        // arguments must follow the form's layout order. Fields past the last string keep their
        // text, and passing more strings than there are fields throws IndexOutOfBoundsException.
        List<EditText> edits = all(form, EditText.class);
        for (int i = 0; i < fields.length; i++) {
            edits.get(i).setText(fields[i]);
        }
        for (Button button : all(form, Button.class)) {
            // The button is found by its label, not its id; the 300 ms run after the tap gives the
            // reply time to arrive before the caller checks.
            if ("Submit".contentEquals(button.getText())) {
                button.performClick();
                host.run(300);
                return;
            }
        }
        throw new AssertionError("no Submit");
    }

    /**
     * Returns the first text starting with "Up to ", such as "Up to HKD 255,000.00", or null when
     * none is shown, which the runUntil conditions treat as not ready yet.
     */
    private static String maximum(View form) {
        for (TextView text : all(form, TextView.class)) {
            if (text.getText().toString().startsWith("Up to ")) {
                return text.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void depositAndWithdrawalMoveTheCashAndAreListed() {
        // Read before logging in, so every later check is relative to this balance and is
        // unaffected by what the other test withdrew.
        double hkd = cash("HKD");
        AppHost host = AccountSteps.logIn(true);
        Activity screen = cashScreen(host);

        View deposit = form(screen, DepositReceiptFragment.class);
        assertTrue(deposit.isShown());
        // The amount comes first, then the form's other two fields in layout order.
        submit(host, deposit, "5000", "004", "123-456789-001");
        // the receipt of the accepted deposit, with the stand-in's reference
        ok(host, "Deposit notice sent: HKD 5000 from account 123-456789-001");
        assertEquals(hkd + 5000, cash("HKD"), 0.001);

        screen.findViewById(R.id.withdrawalButton).performClick();
        View withdrawal = form(screen, WithdrawalFragment.class);
        // With a starting balance of 250,000, after the 5,000 deposit the limit must read "Up to
        // HKD 255,000.00"; Locale.US fixes the comma grouping and the dot decimal.
        host.runUntil(() -> withdrawal.isShown() && ("Up to HKD " + String.format(Locale.US, "%,.2f", hkd + 5000)).equals(maximum(withdrawal)), 10000);
        submit(host, withdrawal, "1000", "123-456789-001");
        // Exact == is used here, which works because whole amounts of this size are held exactly
        // in a double.
        host.runUntil(() -> cash("HKD") == hkd + 4000, 10000);
        host.runUntil(() -> ("Up to HKD " + String.format(Locale.US, "%,.2f", hkd + 4000)).equals(maximum(withdrawal)), 10000);

        // with a PPS merchant a deposit is paid on the PPS site: its page opens for the amount
        ExtendedApplication.ppsMerchantId = "M0427";
        // These are static settings, so the finally block resets them; otherwise they would carry
        // over into the other test.
        ExtendedApplication.ppsMerchantPassword = "pps-secret";
        ExtendedApplication.ppsUrl = "https://pps.example/pay?site=leegos";
        try {
            screen.findViewById(R.id.depositButton).performClick();
            submit(host, deposit, "1500.75", "004", "123-456789-001");
            Activity pps = host.runUntilShown(SecWebViewPPSActivity.class, 5000);
            // The loaded URL must be the configured base URL followed by a data parameter that
            // begins with the merchant id.
            assertTrue(shadowOf((WebView) pps.findViewById(R.id.contentWebView)).getLastLoadedUrl()
                    .startsWith("https://pps.example/pay?site=leegos&data=M0427-"));
            assertEquals("HKD 1500.75", pps.getIntent().getStringExtra(SecWebViewPPSActivity.ppsCcyKey) + " "
                    + pps.getIntent().getStringExtra(SecWebViewPPSActivity.ppsAmountKey));
            pps.finish();
        } finally {
            ExtendedApplication.ppsMerchantId = "";
            ExtendedApplication.ppsMerchantPassword = "";
            ExtendedApplication.ppsUrl = null;
        }
        assertEquals(hkd + 4000, cash("HKD"), 0.001);

        // the fund in/out list (nothing in the app opens it, so the host does): both, today
        screen.startActivity(new Intent(screen, FundIOListActivity.class));
        Activity list = host.runUntilShown(FundIOListActivity.class, 10000);
        ListView records = list.findViewById(R.id.infoListView);
        // Today's date in the form the list rows carry, so only records made during this run can
        // match.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Passes only when both today's 5,000.00 deposit and today's 1,000.00 withdrawal are
        // listed, whatever order they appear in.
        host.runUntil(() -> rows(records).stream().anyMatch(r -> r.contains(today) && r.contains("| 5,000.00 |"))
                && rows(records).stream().anyMatch(r -> r.contains(today) && r.contains("| 1,000.00 |")), 10000);
    }

    @Test
    public void withdrawalIsHeldToTheAvailableCashOfItsCurrency() {
        double hkd = cash("HKD");
        AppHost host = AccountSteps.logIn(true);
        Activity screen = cashScreen(host);
        screen.findViewById(R.id.withdrawalButton).performClick();
        View withdrawal = form(screen, WithdrawalFragment.class);
        // The limit starts at the full HKD balance, for example "Up to HKD 250,000.00".
        String all = "Up to HKD " + String.format(Locale.US, "%,.2f", hkd);
        host.runUntil(() -> all.equals(maximum(withdrawal)), 10000);

        // more than the HKD cash (though less than all currencies together) is refused at once
        submit(host, withdrawal, String.valueOf(hkd + 1), "123-456789-001");
        ok(host, AccountSteps.string(R.string.cashio_withdrawal_over_maximum));
        // no amount
        submit(host, withdrawal, "", "123-456789-001");
        ok(host, AccountSteps.string(R.string.cashio_invalid_amount));

        // another currency: its own cash is the maximum
        for (Button button : all(withdrawal, Button.class)) {
            // The currency button is found by its current label, HKD; tapping it opens the choice
            // that choose then answers.
            if ("HKD".contentEquals(button.getText())) {
                button.performClick();
            }
        }
        choose(host, "USD");
        assertEquals("Up to USD 3,000.00", maximum(withdrawal));
        // One cent over the USD 3,000 limit is refused; exactly 3,000 is then accepted, which
        // empties the USD cash and leaves HKD untouched.
        submit(host, withdrawal, "3000.01", "123-456789-001");
        ok(host, AccountSteps.string(R.string.cashio_withdrawal_over_maximum));
        submit(host, withdrawal, "3000", "123-456789-001");
        host.runUntil(() -> cash("USD") == 0, 10000);
        assertEquals(hkd, cash("HKD"), 0.001);
    }
}
