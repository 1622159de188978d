package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.CNTradeDetailActivity;
import hk.com.lanberel.ui.activity.CNTradeQueryDetailActivity;
import stubs.StandIns;

/**
 * The CN trade jobs from the app's start, logged in as demo in CN mode: the HK stock ticket of
 * the trade tab (CNTradeDetailActivity) places orders the stand-in's book takes; a filled one
 * shows in today's trades and entrusts, an outstanding one is cancelled from the cancel tab. The
 * A-share ticket's search finds the Shanghai and Shenzhen shares the trade stand-in trades, the US
 * ticket's its US stocks, which then take their price and bid/ask from the price feed.
 */
@RunWith(RobolectricTestRunner.class)
public class CnTradeJobTest {

    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns = new StandIns();
        AppHost.useStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    private AppHost host;
    /** The market of the trade screen's page under test. */
    private String market = "HKEX";

    @Test
    public void filledOrderShowsInTradesAndEntrusts() throws Exception {
        View ticket = openTicket();
        selectProduct(ticket, "00005");
        assertTrue(text(ticket, R.id.inputEditText1).contains("HSBC HOLDINGS"));

        // The depth tables beside the ticket show five levels a side from the price stream.
        CnTradeDetailFragment detail = fragment(CnTradeDetailFragment.class);
        for (TradeTableFragment table : new TradeTableFragment[] {detail.askTable, detail.bidTable}) {
            host.runUntil(() -> AccountSteps.rows((ListView) table.getView().findViewById(R.id.tradeTable)).size() == 5, 10000);
            for (String row : AccountSteps.rows((ListView) table.getView().findViewById(R.id.tradeTable))) {
                assertTrue(row, row.matches(".*\\| 61\\.\\d+ \\|.*"));
            }
        }

        // The stand-in's price of 00005 is 61.30: a buy at 61.50 fills there at once.
        ticket.findViewById(R.id.input_amount_plus).performClick();
        ((EditText) ticket.findViewById(R.id.inputEditText2)).setText("61.50");
        confirm(ticket);
        host.runUntil(() -> book().contains("B HKEX:00005 400@61.500 400 FEX"), 10000);

        ListView trades = openQuery(0);
        host.runUntil(() -> !AccountSteps.rows(trades).isEmpty(), 10000);
        assertTrue(AccountSteps.rows(trades).toString(), AccountSteps.rows(trades).stream()
                .anyMatch(row -> row.contains("00005") && row.contains("61.300") && row.contains("400")));
        host.current().finish();
        host.run(300);

        ListView entrusts = openQuery(2);
        host.runUntil(() -> !AccountSteps.rows(entrusts).isEmpty(), 10000);
        assertTrue(AccountSteps.rows(entrusts).toString(), AccountSteps.rows(entrusts).stream()
                .anyMatch(row -> row.contains("HSBC HOLDINGS") && row.contains("61.500")));
    }

    @Test
    public void outstandingOrderIsCancelledFromTheCancelTab() throws Exception {
        View ticket = openTicket();
        selectProduct(ticket, "00005");
        ticket.findViewById(R.id.input_amount_plus).performClick();
        ((EditText) ticket.findViewById(R.id.inputEditText2)).setText("59.80");
        confirm(ticket);
        host.runUntil(() -> book().contains("B HKEX:00005 400@59.800 0 NEW"), 10000);

        showTab(AccountSteps.string(R.string.CN_trade_detail_item2_text));
        RecyclerView orders = fragment(CancelOrderFragment.class).getView().findViewById(R.id.infoListView);
        host.runUntil(() -> rowWith(orders, "59.800") != null, 10000);
        assertTrue(texts(rowWith(orders, "59.800")).toString(), texts(rowWith(orders, "59.800")).contains("00005"));

        rowWith(orders, "59.800").performClick();
        host.run(300);
        assertTrue(AppHost.textsOf(ShadowDialog.getLatestDialog()).contains(AccountSteps.string(R.string.orderaction_title_cancel)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> book().contains("B HKEX:00005 400@59.800 0 CAN"), 10000);
        host.runUntil(() -> rowWith(orders, "59.800") != null
                && rowWith(orders, "59.800").findViewById(R.id.modifyImage).getVisibility() == View.GONE, 10000);
    }

    @Test
    public void ticketChecksProductLotsAndSteps() throws Exception {
        View ticket = openTicket();

        // The order type needs a product first.
        ticket.findViewById(R.id.orderTypeButton).performClick();
        AccountSteps.ok(host, AccountSteps.string(R.string.CN_trade_input_message));

        selectProduct(ticket, "00005");
        EditText price = ticket.findViewById(R.id.inputEditText2);
        EditText qty = ticket.findViewById(R.id.inputEditText3);

        // Price steps by the HKEX tick, quantity by HSBC's lot of 400.
        price.setText("20.00");
        ticket.findViewById(R.id.input_price_plus).performClick();
        assertEquals("20.050", price.getText().toString());
        ticket.findViewById(R.id.input_price_minus).performClick();
        ticket.findViewById(R.id.input_price_minus).performClick();
        assertEquals("19.980", price.getText().toString());
        qty.setText("");
        ticket.findViewById(R.id.input_amount_plus).performClick();
        ticket.findViewById(R.id.input_amount_plus).performClick();
        assertEquals("800", qty.getText().toString());
        ticket.findViewById(R.id.input_amount_minus).performClick();
        assertEquals("400", qty.getText().toString());

        // A quantity that is not a whole number of lots is refused; OK rounds it up.
        qty.setText("450");
        int before = standIns.trade.getBook().orderBookOf("C000123").size();
        ticket.findViewById(R.id.confirmButton).performClick();
        AccountSteps.ok(host, AccountSteps.string(R.string.CN_trade_input_error_lot_message) + "400)");
        assertEquals("800", qty.getText().toString());
        assertEquals(before, standIns.trade.getBook().orderBookOf("C000123").size());

        // 1/2 and 1/4 take that share of the lots the cash buys (shown as available), in whole lots.
        int lots = Integer.parseInt(text(ticket, R.id.inputTradeTextView4).replace(",", "")) / 400;
        assertTrue(lots > 4);
        ticket.findViewById(R.id.position_choice2).performClick();
        assertEquals(String.format("%,d", lots / 2 * 400), qty.getText().toString());
        ticket.findViewById(R.id.position_choice4).performClick();
        assertEquals(String.format("%,d", lots / 4 * 400), qty.getText().toString());
    }

    @Test
    public void aShareTicketFindsShanghaiAndShenzhenShares() throws Exception {
        market = "SHA";
        View ticket = openTicket(R.id.cnTradeButton);
        selectProduct(ticket, "600519");
        assertTrue(text(ticket, R.id.inputEditText1).contains("KWEICHOW MOUTAI"));
        selectProduct(ticket, "000001");
        assertTrue(text(ticket, R.id.inputEditText1).contains("PING AN BANK"));
    }

    @Test
    public void usTicketFindsAndPricesUsStocks() throws Exception {
        market = "US";
        View ticket = openTicket(R.id.usTradeButton);
        selectProduct(ticket, "AAPL");
        assertTrue(text(ticket, R.id.inputEditText1).contains("APPLE INC"));
        assertTrue(text(ticket, R.id.inputEditText2), text(ticket, R.id.inputEditText2).matches("189\\.\\d+"));
        CnTradeDetailFragment detail = fragment(CnTradeDetailFragment.class);
        for (TradeTableFragment table : new TradeTableFragment[] {detail.askTable, detail.bidTable}) {
            host.runUntil(() -> text(table.getView(), R.id.nominalText).matches("189\\.\\d+"), 10000);
        }
    }

    // ---- steps

    private String book() {
        return String.join("\n", standIns.trade.getBook().orderBookOf("C000123"));
    }

    private View openTicket() {
        return openTicket(R.id.hkTradeButton);
    }

    /** Logs in in CN mode and opens the market's trading from the trade tab: the ticket's view. */
    private View openTicket(int button) {
        host = AccountSteps.logIn(true);
        AccountSteps.openTradeTab(host);
        host.current().findViewById(button).performClick();
        host.runUntilShown(CNTradeDetailActivity.class, 10000);
        host.runUntil(() -> fragment(TradeInputFragment.class) != null
                && fragment(TradeInputFragment.class).getView() != null, 10000);
        host.run(500);
        return fragment(TradeInputFragment.class).getView();
    }

    /** Taps the stock field, picks the code from the product search and waits for its price. */
    private void selectProduct(View ticket, String code) {
        ticket.findViewById(R.id.inputEditText1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        host.runUntil(() -> searchDialog() != null, 5000);
        Dialog search = searchDialog();
        ((EditText) search.findViewById(R.id.serachBox)).setText(code);
        ListView results = search.findViewById(R.id.listView);
        host.runUntil(() -> results.getAdapter().getCount() > 0 && AccountSteps.rows(results).get(0).contains(code), 10000);
        results.performItemClick(results.getChildAt(0), 0, 0);
        // A quote of the previous product still queued can write that product back first.
        host.runUntil(() -> text(ticket, R.id.inputEditText1).startsWith(code + " ")
                && text(ticket, R.id.inputEditText2).length() > 0, 10000);
    }

    private static Dialog searchDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.serachBox) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Confirm on the ticket, then OK on the order dialog. */
    private void confirm(View ticket) {
        ticket.findViewById(R.id.confirmButton).performClick();
        host.run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(500);
    }

    /** Taps a tab of the HK stock page (Buy/Sell, Cancel, Positions, Query). */
    private void showTab(String label) {
        View page = fragment(CnTradeDetailFragment.class).getParentFragment().getView();
        for (TextView tab : AccountSteps.all(page, TextView.class)) {
            if (label.equals(tab.getText().toString()) && tab.isShown()) {
                View clickable = tab;
                while (!clickable.hasOnClickListeners()) {
                    clickable = (View) clickable.getParent();
                }
                clickable.performClick();
                host.run(500);
                return;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    /** Opens a row of the Query tab and returns the list of the query screen. */
    private ListView openQuery(int row) {
        showTab(AccountSteps.string(R.string.CN_trade_detail_item4_text));
        ListView menu = (ListView) fragment(AppSessionHolder.class).getView();
        AccountSteps.tapRow(menu, row);
        Activity query = host.runUntilShown(CNTradeQueryDetailActivity.class, 10000);
        host.run(500);
        return query.findViewById(R.id.infoListView);
    }

    /** The market's page's fragment of the type on the trade screen. */
    private <T extends Fragment> T fragment(Class<T> type) {
        return find(host.current().getFragmentManager(), type);
    }

    private <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.getArguments() != null && market.equals(f.getArguments().getString("currentMarket"))) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (TextView text : AccountSteps.all(view, TextView.class)) {
            out.add(text.getText().toString());
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
