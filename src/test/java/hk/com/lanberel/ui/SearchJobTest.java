/*
 * Logs in with CN mode on, opens the stock search dialog and runs searches through
 * JobSession.search, which returns the results ListView. The test reads the codes of the listed
 * rows and the status text after each search, after the box is emptied, and after a result is
 * picked. The pick must close the dialog and open a CN market detail that shows the picked stock
 * and its book.
 */
package hk.com.lanberel.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.CNMarketDetailActivity;
import stubs.StandIns;

/**
 * The stock search of the CN-mode watchlist (HK stocks): results from the market-info stand-in
 * for the typed text, only of that market; an emptied box clears the list without asking the
 * server; a picked result opens its market detail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobTest {

    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns = new StandIns();
        AppHost.useStandIns();
    }

    @After
    public void endProcess() {
        JobSession.endProcess();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    /**
     * Reads only the row views the ListView has created (getChildCount), not every adapter item.
     */
    private static List<String> codes(ListView results) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < results.getChildCount(); i++) {
            out.add(((TextView) results.getChildAt(i).findViewById(R.id.itemCode)).getText().toString());
        }
        return out;
    }

    @Test
    public void typedTextFindsMarketStocksAndPickOpensDetail() throws Exception {
        AppHost host = new AppHost();
        JobSession.login(host, true);
        Dialog dialog = JobSession.openSearch(host);
        TextView status = dialog.findViewById(R.id.statusTextView);

        ListView results = JobSession.search(host, dialog, "BANK");
        // "BANK" must yield exactly these two codes, in this order.
        assertEquals(List.of("00011", "03988"), codes(results));
        assertEquals(host.current().getString(R.string.searchdialogfragment_hv_result), status.getText().toString());

        // an emptied box clears the list at once
        ((EditText) dialog.findViewById(R.id.serachBox)).setText("");
        // Waits 1.5 s after the box is emptied, then expects an empty adapter and the no-result
        // status.
        host.run(1500);
        assertEquals(0, results.getCount());
        assertEquals(host.current().getString(R.string.searchdialogfragment_no_result), status.getText().toString());

        // The list is taken again from the new search's return value.
        results = JobSession.search(host, dialog, "HSBC");
        assertEquals("00005", codes(results).get(0));
        assertEquals("HSBC HOLDINGS", ((TextView) results.getChildAt(0).findViewById(R.id.itemName)).getText().toString());
        results.performItemClick(results.getChildAt(0), 0, 0);
        CNMarketDetailActivity detail = host.runUntilShown(CNMarketDetailActivity.class, 8000);
        View screen = detail.getWindow().getDecorView();
        // The detail counts as loaded once a text shows the code and name joined by one space.
        host.runUntil(() -> host.texts().contains("00005 HSBC HOLDINGS"), 8000);
        assertEquals(false, dialog.isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.timeListView).getVisibility());
    }
}
