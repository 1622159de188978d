/*
 * Checks the e-statement screens against the StandIns: the statement page is opened from a home
 * grid tile, its daily and monthly lists are read newest first, and a tapped row must make the app
 * send out one chooser for a PDF viewer. viewerOf checks that the chooser wraps an ACTION_VIEW of
 * application/pdf with read permission granted. pdfText checks that the data URI is the
 * FileProvider URI of the saved file, and that the file starts and ends like a PDF, before its
 * text is searched. The third test reaches the same list from the trade tab instead.
 */
package hk.com.lanberel.ui.fragment;

import static hk.com.lanberel.ui.fragment.AccountSteps.rows;
import static hk.com.lanberel.ui.fragment.AccountSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.CNTradeStatementActivity;
import stubs.StandIns;

/**
 * Job 21, e-statements, against the trade-server stand-in: it lists a daily statement for each
 * day and a monthly one for each month with trades or cash movements of demo, and makes the PDF
 * of the one asked for; the app saves it and hands it to a PDF viewer through its FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StatementJobTest {

    /**
     * Shared by all tests of the class: created once before them and closed once after them.
     */
    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Set before the StandIns are created and before any test logs in, so code that reads
        // LEEGOS_HOST sees the loopback address.
        System.setProperty("LEEGOS_HOST", "127.0.0.1");
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    @After
    public void endProcess() {
        // Runs after each test, so the next test's logIn does not start from the screens the
        // previous test left open.
        AccountSteps.endProcess();
    }

    /**
     * The same day is given as yyyy-MM-dd for daily rows and file names, and as yyyy-MM for
     * monthly rows.
     */
    private static String daysAgo(int days, String format) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat(format, Locale.US).format(c.getTime());
    }

    private static ListView statementPage(AppHost host) {
        // getChildAt counts visible children, so the child at 6 matches position 6 only while the
        // grid shows its first item at the top.
        GridView tiles = host.current().findViewById(R.id.kimengHomeGridView);
        tiles.performItemClick(tiles.getChildAt(6), 6, 6);
        // Waits until the daily list both exists and holds rows, since the list view appears
        // before the answer fills it.
        host.runUntil(() -> host.current().findViewById(R.id.dailyStatementListView) != null
                && !rows(host.current().findViewById(R.id.dailyStatementListView)).isEmpty(), 10000);
        return host.current().findViewById(R.id.dailyStatementListView);
    }

    /** The app's requests to pick an app (a viewer). */
    private static List<Intent> choosers(AppHost host) {
        // Only chooser intents are kept, so their count is how many times the app asked for a
        // viewer.
        return host.outsideIntents().stream().filter(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).collect(Collectors.toList());
    }

    /** The viewer the app asked for: the chooser's ACTION_VIEW of a PDF through the FileProvider. */
    private static Intent viewerOf(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The intent to be handled is carried in the chooser's EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Without this flag the chosen viewer could not read the provider's content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return view;
    }

    /**
     * The saved PDF, which the viewer reads through the provider: the URI is the provider's for
     * that file (FileProvider's own mapping of the app's paths).
     */
    private static String pdfText(Uri uri, File saved) throws Exception {
        // The URI that FileProvider builds for the saved file under the app's authority must equal
        // the one handed to the viewer.
        assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                "hk.com.lanberel.leegos.trade.provider", saved), uri);
        // Canonical files are compared, so two spellings of the same path still count as the same
        // file.
        assertEquals(saved.getCanonicalFile(), new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                uri.getLastPathSegment()).getCanonicalFile());
        // ISO_8859_1 maps each byte to one char, so the binary parts of a PDF decode without
        // error.
        String text = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        // trim drops whatever line break follows the closing %%EOF marker.
        assertTrue(text.startsWith("%PDF-") && text.trim().endsWith("%%EOF"));
        return text;
    }

    @Test
    public void dailyStatementIsSavedAndOpenedAsPdf() throws Exception {
        AppHost host = AccountSteps.logIn(false);
        ListView days = statementPage(host);
        // newest first: the deposit 5 days ago, ..., the first trades of 2024
        List<String> shown = rows(days);
        // The first row is the newest day with activity, the deposit 5 days ago.
        assertEquals(daysAgo(5, "yyyy-MM-dd"), shown.get(0));
        assertEquals("2024-01-02", shown.get(shown.size() - 1));

        tapRow(days, 0);
        // Waits for exactly one chooser, the one this tap causes.
        host.runUntil(() -> choosers(host).size() == 1, 10000);
        Intent view = viewerOf(choosers(host).get(0));
        File saved = new File(host.current().getExternalFilesDir(null), daysAgo(5, "yyyy-MM-dd") + ".pdf");
        // Files are served under the statements path of the provider authority, with the file name
        // as the last segment.
        assertEquals("content://hk.com.lanberel.leegos.trade.provider/statements/" + saved.getName(), view.getData().toString());
        String pdf = pdfText(view.getData(), saved);
        // PDF text strings sit in parentheses, so expected lines are matched together with their
        // brackets.
        assertTrue(pdf.contains("(DAILY STATEMENT " + daysAgo(5, "yyyy-MM-dd") + ")"));
        assertTrue(pdf.contains("(Account C000123  CHAN TAI MAN)"));
        assertTrue(pdf.contains("DEPOSIT     HKD 30000.00)"));
    }

    @Test
    public void monthlyStatementIsOpenedOnce() throws Exception {
        AppHost host = AccountSteps.logIn(false);
        statementPage(host);
        // Switches the same page to its monthly list, which is awaited like the daily one.
        host.current().findViewById(R.id.monthlyStatementButton).performClick();
        host.runUntil(() -> host.current().findViewById(R.id.monthlyStatementListView) != null
                && !rows(host.current().findViewById(R.id.monthlyStatementListView)).isEmpty(), 10000);
        ListView months = host.current().findViewById(R.id.monthlyStatementListView);
        // The first month listed is the month of the deposit 5 days ago.
        assertEquals(daysAgo(5, "yyyy-MM"), rows(months).get(0));
        assertEquals("2024-01", rows(months).get(rows(months).size() - 1));

        // Taps the last row, the oldest month.
        tapRow(months, rows(months).size() - 1);
        host.runUntil(() -> !choosers(host).isEmpty(), 10000);
        // The extra second gives a duplicate chooser time to appear before the count is checked.
        host.run(1000);
        // one viewer for one tap
        assertEquals(1, choosers(host).size());
        Intent view = viewerOf(choosers(host).get(0));
        // A monthly file is named by its yyyy-MM.
        String pdf = pdfText(view.getData(), new File(host.current().getExternalFilesDir(null), "2024-01.pdf"));
        assertTrue(pdf.contains("(MONTHLY STATEMENT 2024-01)"));
        assertTrue(pdf.contains("BUY  HKEX:00700  300 @ 401.200 HKD"));
    }

    @Test
    public void cnTradeTabOpensTheStatementScreen() {
        AppHost host = AccountSteps.logIn(true);
        AccountSteps.openTradeTab(host);
        // On the trade tab, passwordButton leads to the statement screen.
        host.current().findViewById(R.id.passwordButton).performClick();
        Activity cn = host.runUntilShown(CNTradeStatementActivity.class, 10000);
        host.runUntil(() -> cn.findViewById(R.id.dailyStatementListView) != null
                && !rows(cn.findViewById(R.id.dailyStatementListView)).isEmpty(), 10000);
        // The screen shows the same newest daily row as the home page route.
        assertEquals(daysAgo(5, "yyyy-MM-dd"), rows(cn.findViewById(R.id.dailyStatementListView)).get(0));
    }
}
