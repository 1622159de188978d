package hk.com.lanberel.ui.fragment;

import static hk.com.lanberel.ui.fragment.AccountSteps.all;
import static hk.com.lanberel.ui.fragment.AccountSteps.ok;
import static hk.com.lanberel.ui.fragment.AccountSteps.row;
import static hk.com.lanberel.ui.fragment.AccountSteps.rows;
import static hk.com.lanberel.ui.fragment.AccountSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.CNTradeIPOActivity;
import hk.com.lanberel.ui.activity.IPOAppActivity;
import stubs.StandIns;

/**
 * Job 22, IPO list and application, against the trade-server stand-in's IPOs: 09999 NEW TECH
 * GROUP (HKD 12.50, lot 500) and 06666 GREEN ENERGY HOLDINGS (HKD 3.80, lot 1,000), both open; an
 * application takes its amount and a 1% fee from demo's HKD cash, a cancel gives them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class IpoJobTest {

    /**
     * Shared by every test; started before the first test and closed after the last one.
     */
    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        System.setProperty("LEEGOS_HOST", "127.0.0.1");
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    @After
    public void endProcess() {
        AccountSteps.endProcess();
    }

    private static double hkd() {
        return standIns.trade.getBook().cashOf("C000123", "HKD");
    }

    private static List<String> applications() {
        return standIns.trade.getBook().ipoApplicationsOf("C000123");
    }

    /** The IPO page's two lists: the IPOs open, then the client's applications. */
    private static List<ListView> ipoLists(Activity screen, AppHost host) {
        // Waits until exactly two ListViews exist and the first one has both IPO rows. The lists
        // are then fetched again, because the lambda only reports readiness and does not return
        // them.
        host.runUntil(() -> {
            List<ListView> lists = all(screen.getWindow().getDecorView(), ListView.class);
            return lists.size() == 2 && rows(lists.get(0)).size() == 2;
        }, 10000);
        return all(screen.getWindow().getDecorView(), ListView.class);
    }

    /** Taps the IPO and applies for the quantity in the dialog. */
    private static void apply(AppHost host, ListView ipos, String code, String qty) {
        // Finds the IPO by its row's text, then taps that row by its position in the list.
        tapRow(ipos, rows(ipos).indexOf(row(ipos, code)));
        host.runUntil(() -> applyDialog() != null, 5000);
        AlertDialog dialog = applyDialog();
        // The dialog's first EditText takes the quantity, then the positive button sends it.
        all(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(qty);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
    }

    /** The quantity dialog of an application, when shown. */
    private static AlertDialog applyDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a showing AlertDialog that has an EditText counts, so message dialogs such as
            // error alerts are skipped.
            if (d.isShowing() && d instanceof AlertDialog && !all(d.getWindow().getDecorView(), EditText.class).isEmpty()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void ipoIsAppliedForAndTheApplicationListed() {
        double cash = hkd();
        AppHost host = AccountSteps.logIn(true);
        AccountSteps.openTradeTab(host);
        host.current().findViewById(R.id.IPOButton).performClick();
        Activity screen = host.runUntilShown(CNTradeIPOActivity.class, 10000);
        List<ListView> lists = ipoLists(screen, host);
        // The whole row text is fixed: code, name, the two dates and the Apply action.
        assertEquals("09999 | NEW TECH GROUP | 2024-01-01 | 2099-12-31 | Apply", row(lists.get(0), "09999"));
        assertTrue(row(lists.get(0), "06666").startsWith("06666 | GREEN ENERGY HOLDINGS"));

        apply(host, lists.get(0), "09999", "1000");
        ListView mine = lists.get(1);
        host.runUntil(() -> row(mine, "09999") != null, 10000);
        // 1,000 shares at 12.50 come to 12,500.00, and the 1% fee is 125.00.
        assertTrue(row(mine, "09999"), row(mine, "09999").startsWith("09999 | NEW TECH GROUP | "
                + "Applied qty: 1,000 | Amount: 12,500.00 | Loan amount: 0.00 | Interest: 0.00 | Total fee: 125.00 | Applied on: "));
        assertTrue(applications().contains("09999 1000 A"));
        // The cash falls by the amount plus the fee: 12,500 + 125 = 12,625.
        assertEquals(cash - 12500 - 125, hkd(), 0.001);
    }

    @Test
    public void applicationsKeepToTheLotAndOnePerIpoAndCanBeCancelled() {
        double cash = hkd();
        AppHost host = AccountSteps.logIn(true);
        AccountSteps.openTradeTab(host);
        host.current().findViewById(R.id.IPOButton).performClick();
        Activity screen = host.runUntilShown(CNTradeIPOActivity.class, 10000);
        List<ListView> lists = ipoLists(screen, host);
        ListView ipos = lists.get(0);
        ListView mine = lists.get(1);

        // not a multiple of the 1,000 lot: refused before anything is sent
        apply(host, ipos, "06666", "1500");
        // 1,500 is not a multiple of the 1,000 lot, so the app refuses it and the book gets no
        // 06666 entry.
        ok(host, "The quantity must be at least 1000 and a multiple of 1000.");
        assertFalse(applications().toString(), applications().stream().anyMatch(a -> a.startsWith("06666")));

        apply(host, ipos, "06666", "2000");
        host.runUntil(() -> row(mine, "06666") != null, 10000);
        assertTrue(applications().contains("06666 2000 A"));
        // 2,000 at 3.80 is 7,600, plus the 1% fee of 76.
        assertEquals(cash - 7600 - 76, hkd(), 0.001);

        // a second application for the same IPO: the server's refusal is shown
        apply(host, ipos, "06666", "1000");
        // Unlike the lot check, this message comes from the server, shown after it refuses the
        // duplicate application.
        ok(host, "IPO 06666 has been applied for already");

        // the application's cancel button, confirmed: cancelled at the stand-in, the cash back
        View cancel = mine.getChildAt(rows(mine).indexOf(row(mine, "06666"))).findViewById(R.id.cellCancelIPOButton);
        cancel.performClick();
        ok(host, AccountSteps.string(R.string.ipo_application_cancel_confirm));
        host.runUntil(() -> applications().contains("06666 2000 C"), 10000);
        // Cancelling returns both the 7,600 amount and the 76 fee.
        assertEquals(cash, hkd(), 0.001);
        // The button is disabled only after the list refreshes, so the test waits for it rather
        // than checking at once.
        host.runUntil(() -> !mine.getChildAt(rows(mine).indexOf(row(mine, "06666"))).findViewById(R.id.cellCancelIPOButton).isEnabled(), 10000);
    }

    @Test
    public void ipoScreenShowsItsListOnlyAfterTheDisclaimerIsAgreed() {
        AppHost host = AccountSteps.logIn(true);
        // nothing in the app opens this screen, so the host does
        host.current().startActivity(new Intent(host.current(), IPOAppActivity.class));
        Activity first = host.runUntilShown(IPOAppActivity.class, 10000);
        assertTrue(first.findViewById(R.id.disclaimerLayout).isShown());
        assertFalse(first.findViewById(R.id.ipoAppLayout).isShown());
        first.findViewById(R.id.disagreeButton).performClick();
        // Disagreeing finishes the screen without ever showing the list.
        assertTrue(first.isFinishing());

        host.current().startActivity(new Intent(host.current(), IPOAppActivity.class));
        // The condition excludes the first instance, so the wait ends only when a new
        // IPOAppActivity is current.
        Activity again = host.runUntil(() -> host.current() != first && host.current() instanceof IPOAppActivity, 10000);
        again.findViewById(R.id.agreeButton).performClick();
        assertFalse(again.findViewById(R.id.disclaimerLayout).isShown());
        assertTrue(again.findViewById(R.id.ipoAppLayout).isShown());
        // The lists fill only after the user agrees.
        List<ListView> lists = ipoLists(again, host);
        assertTrue(lists.get(0).isShown());
        assertTrue(row(lists.get(0), "09999") != null);
    }
}
