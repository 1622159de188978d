/*
 * Exercises the industries page with price streaming switched on, so that the quote's options list
 * includes Industry. It logs in, opens drawer row 2, searches 700, taps the action icon and picks
 * entry 2 of the dialog that appears. It then checks the industry picker and the stock table,
 * chooses the second industry and checks the table again. The streaming flag is global and is
 * turned back off in finally.
 */
package hk.lanberel.ketradepro.marketinfo;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.marketinfo.fragments.IndustryFragment;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import stubs.StandIns;

/**
 * Industries (job 26): from the quote screen's options, the industries and the stocks of the
 * one picked. The options list is the one of a build with price streaming, where it includes
 * Industry (without streaming the action icon opens company news straight away).
 */
@RunWith(RobolectricTestRunner.class)
public class IndustryJobTest {

    /**
     * Opened once in startStandIns and closed after MarketInfoApp.endProcess in stopStandIns.
     */
    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.useStandIns();
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        MarketInfoApp.endProcess();
        standIns.close();
    }

    /**
     * Reads positions 0 to count−1 of the adapter, so the list follows the table's order. Each
     * item is cast to Quote.
     */
    private static List<String> codes(ListView table) {
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < table.getAdapter().getCount(); i++) {
            codes.add(((Quote) table.getAdapter().getItem(i)).getCode());
        }
        return codes;
    }

    @Test
    public void stocksOfAnIndustryFromTheQuoteOptions() throws Exception {
        AppSettings.getInstance().setPriceStreaming(true);
        try {
            MarketInfoApp app = new MarketInfoApp();
            app.logIn(false);
            app.openDrawerPage(2);
            // The centre page is looked up through the activity's container, not through a
            // fragment.
            View centre = app.host.current().findViewById(R.id.fragmentContainerLayout);
            app.search((EditText) centre.findViewById(R.id.search_edittext), "700");
            app.waitForText(centre, "00700  TENCENT");
            centre.findViewById(R.id.action_imageview).performClick();
            // Runs the host for 300 ms after the tap so that the options dialog has been shown
            // before the latest dialog is read.
            app.host.run(300);
            AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
            // The entry at index 2 must be Industry. It is then clicked with position 2 and id 2.
            assertEquals("Industry", options.getListView().getAdapter().getItem(2));
            options.getListView().performItemClick(null, 2, 2);

            IndustryFragment industries = app.fragment(IndustryFragment.class);
            Spinner picker = industries.getView().findViewById(R.id.spinner);
            ListView table = industries.getView().findViewById(R.id.listview);
            // Eight industries in the picker and six stocks of the first one must both be present
            // before anything is read.
            app.host.runUntil(() -> picker.getAdapter().getCount() == 8 && table.getAdapter().getCount() == 6, 15000);
            assertEquals("Banks & Finance", picker.getSelectedItem().toString());
            // Only the first three codes are compared, in table order.
            assertEquals(List.of("00005", "00011", "00388"), codes(table).subList(0, 3));

            // Choosing the second entry reloads the table, and the wait ends once it holds three
            // rows.
            picker.setSelection(1);
            app.host.runUntil(() -> table.getAdapter().getCount() == 3, 15000);
            assertEquals("Insurance", picker.getSelectedItem().toString());
            assertEquals("01299", codes(table).get(0));
        } finally {
            AppSettings.getInstance().setPriceStreaming(false);
        }
    }
}
