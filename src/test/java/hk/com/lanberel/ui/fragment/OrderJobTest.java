package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import stubs.StandIns;

/**
 * The order jobs from the app's start, logged in as demo: the order ticket of the Buy / Sell page
 * places an order that the stand-in's book and the outstanding orders page show; it is modified
 * and cancelled from that page; a filled order shows in the journal with its trade.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {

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

    /** Each test is a new start of the app: no order ticket is left from an earlier one. */
    @Before
    public void noTicketYet() throws Exception {
        // Clears OrderEntryFragment's static instance field, so openTicket's wait on
        // getSharedInstance only succeeds once the new run's ticket exists, not the fragment left
        // by the previous test.
        Field shared = OrderEntryFragment.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    /**
     * Set by openTicket; every step below reads it, so openTicket must run before any other step
     * in a test.
     */
    private AppHost host;

    @Test
    public void placedOrderShowsAsOutstanding() throws Exception {
        View ticket = openTicket();
        // Opened with the page's empty quote, the ticket shows the default exchange.
        assertEquals("HKEX", text(ticket, R.id.exchangeSeletButton));
        // The ticket's own product field: exchange, code, then its quote and currencies.
        ticket.findViewById(R.id.exchangeSeletButton).performClick();
        // Picks the exchange from the chooser list that the button click opened.
        AccountSteps.choose(host, "HKEX");
        EditText product = ticket.findViewById(R.id.productSelectEditText);
        product.setText("00941");
        // The Done action starts the product lookup; the wait below needs both the name and the
        // currency, because they can fill in at different times.
        product.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.runUntil(() -> text(ticket, R.id.productNameTextView).length() > 0
                && text(ticket, R.id.currencySeletButton).length() > 0, 10000);
        assertEquals("CHINA MOBILE", text(ticket, R.id.productNameTextView));
        assertEquals("HKD", text(ticket, R.id.currencySeletButton));

        // One plus click from the empty quantity gives one lot, which the confirm dialog shows as
        // 500 for 00941.
        ticket.findViewById(R.id.plusQtyButton).performClick();
        ((EditText) ticket.findViewById(R.id.priceEditText)).setText("70.00");
        ticket.findViewById(R.id.orderinputBuyButton).performClick();
        // Lets the confirm dialog show before its texts are read.
        host.run(300);
        List<String> confirm = AppHost.textsOf(ShadowDialog.getLatestDialog());
        // The dialog lists the product line, the quantity and the price at three decimals.
        assertTrue(confirm.toString(), confirm.contains("HKEX 00941 CHINA MOBILE") && confirm.contains("500") && confirm.contains("70.000"));
        confirmDialog();
        // Book lines read side, exchange:code, quantity@price, filled count and status, as in the
        // string compared here.
        host.runUntil(() -> book().contains("B HKEX:00941 500@70.000 0 NEW"), 10000);

        // Drawer row 6 is the outstanding orders page.
        ListView outstanding = openPage(6);
        host.runUntil(() -> rowWith(outstanding, "Buy 00941") != null, 10000);
        String row = rowWith(outstanding, "Buy 00941");
        // The row shows the status word, filled/total quantity and the price.
        assertTrue(row, row.contains("New") && row.contains("0/500") && row.contains("70.000"));
    }

    @Test
    public void outstandingOrderIsModified() throws Exception {
        // Price 59.00 is used only by this test, so its row is unique among leftover orders.
        placeOrder("400", "59.00");
        ListView outstanding = openPage(6);
        View cell = cellOf(outstanding, "@HKD 59.000");

        // The open icon is tapped first, so that the cell's edit icon can be reached.
        cell.findViewById(R.id.cellOpenImageView).performClick();
        cell.findViewById(R.id.cellEditImageView).performClick();
        host.run(300);
        // In the modify dialog the first EditText holds the price and the second the quantity.
        List<EditText> edits = AccountSteps.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        edits.get(0).setText("59.50");
        edits.get(1).setText("800");
        confirmDialog();

        // The modify changes the existing book line in place: quantity 800, price 59.500, still
        // NEW with nothing filled.
        host.runUntil(() -> book().contains("B HKEX:00005 800@59.500 0 NEW"), 10000);
        host.runUntil(() -> rowWith(outstanding, "@HKD 59.500") != null, 10000);
        assertTrue(rowWith(outstanding, "@HKD 59.500").contains("0/800"));
    }

    @Test
    public void outstandingOrderIsCancelled() throws Exception {
        // Price 58.00 belongs to this test alone.
        placeOrder("400", "58.00");
        ListView outstanding = openPage(6);
        View cell = cellOf(outstanding, "@HKD 58.000");

        cell.findViewById(R.id.cellOpenImageView).performClick();
        cell.findViewById(R.id.cellCancelImageView).performClick();
        host.run(300);
        // The dialog shown is the cancel action's, identified by its title string.
        assertTrue(AppHost.textsOf(ShadowDialog.getLatestDialog()).contains(AccountSteps.string(R.string.orderaction_title_cancel)));
        confirmDialog();

        host.runUntil(() -> book().contains("B HKEX:00005 400@58.000 0 CAN"), 10000);
        // It leaves the outstanding list once the page refreshes.
        host.runUntil(() -> rowWith(outstanding, "@HKD 58.000") == null, 10000);
    }

    @Test
    public void filledOrderShowsItsTrade() throws Exception {
        // The stand-in's price of 00005 is 61.30: a buy at 61.50 fills there at once.
        placeOrder("400", "61.50");
        // A filled line reads 400 filled and status FEX.
        host.runUntil(() -> book().contains("B HKEX:00005 400@61.500 400 FEX"), 10000);

        // Drawer row 5 is the journal.
        ListView journal = openPage(5);
        host.runUntil(() -> rowWith(journal, "@HKD 61.500") != null, 10000);
        String row = rowWith(journal, "@HKD 61.500");
        // The journal row carries the label of the filled filter and a filled count of 400/400.
        assertTrue(row, row.contains(AccountSteps.string(R.string.orderhistory_filter_fex)) && row.contains("400/400"));

        cellOf(journal, "@HKD 61.500").performClick();
        // Tapping a journal cell opens the order's trades screen.
        Activity detail = host.runUntilShown(hk.com.lanberel.ui.activity.SecOrderTradesActivity.class, 10000);
        host.run(300);
        List<String> trades = AccountSteps.rows(detail.findViewById(R.id.orderTradesListView));
        assertEquals(trades.toString(), 1, trades.size());
        assertTrue(trades.toString(), trades.get(0).contains("400") && trades.get(0).contains("61.300"));
        // A filled order cannot be cancelled from its detail screen.
        assertTrue(!detail.findViewById(R.id.cancelOrderButton).isEnabled());
    }

    // ---- rules the jobs rest on

    @Test
    public void ticketStepsPriceByTickAndQuantityByLot() throws Exception {
        View ticket = openTicket();
        showQuote(ticket, "00005");
        EditText qty = ticket.findViewById(R.id.qtyEditText);
        EditText price = ticket.findViewById(R.id.priceEditText);
        View plusQty = ticket.findViewById(R.id.plusQtyButton);
        View minusQty = ticket.findViewById(R.id.minusQtyButton);

        // HSBC trades in lots of 400; the quantity never goes below 0.
        qty.setText("");
        // From an empty field, plus gives one lot of 400.
        plusQty.performClick();
        assertEquals("400", qty.getText().toString());
        plusQty.performClick();
        assertEquals("800", qty.getText().toString());
        minusQty.performClick();
        minusQty.performClick();
        minusQty.performClick();
        // From 800, the three minus clicks give 400, then 0, and then stay at 0.
        assertEquals("0", qty.getText().toString());

        // The HKEX spread table: 0.05 from 20 to 100, 0.02 from 10 to 20, 0.01 from 0.5 to 10,
        // 0.005 from 0.25 and 0.001 below; the price never goes below 0.
        String[][] steps = {
                {"61.35", "plus", "61.400"}, {"61.35", "minus", "61.300"},
                {"20.00", "plus", "20.050"}, {"20.00", "minus", "19.980"},
                {"10.00", "minus", "9.990"}, {"0.25", "minus", "0.249"}, {"0.25", "plus", "0.255"},
                {"0", "minus", "0.000"}};
        // Each row holds the start price, the button and the expected text. For example, 20.00
        // minus falls under the 0.02 band to 19.980, and 0.25 minus falls under the 0.001 band to
        // 0.249.
        for (String[] step : steps) {
            price.setText(step[0]);
            ticket.findViewById("plus".equals(step[1]) ? R.id.plusPriceButton : R.id.minusPriceButton).performClick();
            assertEquals(step[0] + " " + step[1], step[2], price.getText().toString());
        }
    }

    @Test
    public void goodTillOrdersNeedTheirDate() throws Exception {
        View ticket = openTicket();
        showQuote(ticket, "02800");
        View expiry = ticket.findViewById(R.id.orderExpiryDateSelectbutton);
        // At the ticket's default validity the expiry date button is disabled.
        assertTrue(!expiry.isEnabled());
        ((EditText) ticket.findViewById(R.id.qtyEditText)).setText("500");
        ((EditText) ticket.findViewById(R.id.priceEditText)).setText("17.90");
        // The book size is taken before the attempts, so the size check below can show that none
        // of them sent an order.
        int before = standIns.trade.getBook().orderBookOf("C000123").size();

        // Good till date and good till week take a date; without one no order is sent.
        int[][] validities = {{R.string.orderhistory_order_validity_gtd, R.string.alert_empty_date_gtd},
                {R.string.orderhistory_order_validity_gtw, R.string.alert_empty_date_gtw}};
        // For each dated validity, the label shows on the button, the expiry is enabled, and a
        // sell without a date raises that validity's own empty-date alert, which is then
        // dismissed.
        for (int[] validity : validities) {
            chooseValidity(ticket, validity[0]);
            assertEquals(AccountSteps.string(validity[0]), text(ticket, R.id.orderValiditySelectButton));
            assertTrue(expiry.isEnabled());
            ticket.findViewById(R.id.orderinputSellButton).performClick();
            host.run(300);
            AccountSteps.ok(host, AccountSteps.string(validity[1]));
        }
        host.run(500);
        // An unchanged line count proves both refused attempts stayed in the app.
        assertEquals(before, standIns.trade.getBook().orderBookOf("C000123").size());

        // Today needs none.
        chooseValidity(ticket, R.string.orderhistory_order_validity_today);
        assertTrue(!expiry.isEnabled());
        // With Today the same ticket reaches the confirm dialog and the book.
        ticket.findViewById(R.id.orderinputBuyButton).performClick();
        host.run(300);
        confirmDialog();
        host.runUntil(() -> book().contains("B HKEX:02800 500@17.900 0 NEW"), 10000);
    }

    @Test
    public void conditionAndHoldGoWithTheOrder() throws Exception {
        View ticket = openTicket();
        showQuote(ticket, "02800");

        // HOLD and the stop loss exclude each other; a held order waits although its price crosses.
        CheckBox hold = ticket.findViewById(R.id.invalidEnableCheckBox);
        // Ticking HOLD disables the stop loss box.
        hold.performClick();
        assertTrue(!ticket.findViewById(R.id.slTriggerPriceEnableCheckBox).isEnabled());
        order(ticket, "500", "18.65");
        // The HOLD flag is appended to the book line.
        host.runUntil(() -> book().contains("B HKEX:02800 500@18.650 0 NEW HOLD"), 10000);
        // After sending, the ticket unticks HOLD and enables the stop loss box again.
        assertTrue(!hold.isChecked() && ticket.findViewById(R.id.slTriggerPriceEnableCheckBox).isEnabled());

        // The condition panel: OK keeps the condition and its trigger, Cancel goes back to them.
        View marker = ticket.findViewById(R.id.conditionEnabledMarker);
        assertEquals(View.GONE, marker.getVisibility());
        // a condition chosen in the panel takes the place of a ticked stop loss
        ticket.findViewById(R.id.slTriggerPriceEnableCheckBox).performClick();
        // Choosing UT at 20.00 and pressing OK shows the condition marker.
        setCondition(ticket, R.string.orderhistory_type_ut, "20.00", R.id.okConditionButton);
        assertEquals(View.VISIBLE, marker.getVisibility());
        // A second edit to DT at 17.00 is dropped by Cancel, leaving the UT choice and its
        // trigger.
        setCondition(ticket, R.string.orderhistory_type_dt, "17.00", R.id.cancelConditionButton);
        assertEquals(AccountSteps.string(R.string.orderhistory_type_ut), text(ticket, R.id.conditionSelectButton));
        assertEquals("20.000", text(ticket, R.id.triggerPriceEditText));

        // An up trigger above the price keeps the order waiting.
        order(ticket, "500", "18.55");
        host.runUntil(() -> book().contains("B HKEX:02800 500@18.550 0 NEW UT@20.000"), 10000);
        // Sending the order clears the condition marker.
        assertEquals(View.GONE, marker.getVisibility());
    }

    @Test
    public void wrongInputIsRefused() throws Exception {
        View ticket = openTicket();
        showQuote(ticket, "02800");
        EditText qty = ticket.findViewById(R.id.qtyEditText);
        EditText price = ticket.findViewById(R.id.priceEditText);

        // The server takes whole lots only and prices within the limits its quote gives.
        qty.setText("450");
        price.setText("17.50");
        ticket.findViewById(R.id.orderinputBuyButton).performClick();
        host.run(300);
        confirmDialog();
        // 450 is not a multiple of the 500 lot, so the server's refusal comes back as an alert
        // after the confirm.
        AccountSteps.ok(host, "Quantity must be a positive multiple of the lot size 500");
        // The rejected line is kept with status REJ and its price as 0.000.
        assertTrue(book().contains("B HKEX:02800 450@0.000 0 REJ"));

        qty.setText("500");
        price.setText("30.00");
        ticket.findViewById(R.id.orderinputBuyButton).performClick();
        host.run(300);
        confirmDialog();
        // 30.00 lies outside the range that the server gives, 9.250 to 27.750.
        AccountSteps.ok(host, "Price must be between 9.250 and 27.750");
        assertTrue(book().contains("B HKEX:02800 500@30.000 0 REJ"));

        // A modify needs a quantity above zero.
        qty.setText("500");
        price.setText("17.80");
        ticket.findViewById(R.id.orderinputBuyButton).performClick();
        host.run(300);
        confirmDialog();
        host.runUntil(() -> book().contains("B HKEX:02800 500@17.800 0 NEW"), 10000);
        ListView outstanding = openPage(6);
        View cell = cellOf(outstanding, "@HKD 17.800");
        cell.findViewById(R.id.cellOpenImageView).performClick();
        cell.findViewById(R.id.cellEditImageView).performClick();
        host.run(300);
        AlertDialog modify = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second EditText of the modify dialog is the quantity, here set to zero.
        AccountSteps.all(modify.getWindow().getDecorView(), EditText.class).get(1).setText("0");
        modify.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(300);
        AccountSteps.ok(host, AccountSteps.string(R.string.alert_invalid_price_or_qty));
        // The refused modify leaves its dialog open, and the book line keeps 500 at 17.800.
        assertTrue(modify.isShowing());
        assertTrue(book().contains("B HKEX:02800 500@17.800 0 NEW"));
    }

    @Test
    public void journalFiltersByStatus() throws Exception {
        View ticket = openTicket();
        showQuote(ticket, "02800");
        order(ticket, "500", "18.60");
        // 18.60 fills at once while 17.70 stays NEW, giving one row for each filter.
        host.runUntil(() -> book().contains("B HKEX:02800 500@18.600 500 FEX"), 10000);
        order(ticket, "500", "17.70");
        host.runUntil(() -> book().contains("B HKEX:02800 500@17.700 0 NEW"), 10000);

        ListView journal = openPage(5);
        host.runUntil(() -> rowWith(journal, "@HKD 17.700") != null && rowWith(journal, "@HKD 18.600") != null, 10000);
        String fex = AccountSteps.string(R.string.orderhistory_filter_fex);
        String fresh = AccountSteps.string(R.string.orderhistory_filter_new);
        // Each entry gives a filter label, a row that must show under it and a row that must not.
        for (String[] filter : new String[][] {{fex, "@HKD 18.600", "@HKD 17.700"}, {fresh, "@HKD 17.700", "@HKD 18.600"}}) {
            host.current().findViewById(R.id.orderStatusFilterButton).performClick();
            AccountSteps.choose(host, filter[0]);
            assertNotNull(filter[0], rowWith(journal, filter[1]));
            assertEquals(filter[0], null, rowWith(journal, filter[2]));
            // Every row left after filtering carries the filter's label.
            for (String row : AccountSteps.rows(journal)) {
                assertTrue(row, row.contains(filter[0]));
            }
        }
        host.current().findViewById(R.id.orderStatusFilterButton).performClick();
        AccountSteps.choose(host, AccountSteps.string(R.string.orderhistory_filter_all));
        assertTrue(rowWith(journal, "@HKD 17.700") != null && rowWith(journal, "@HKD 18.600") != null);

        // In the order sent the filled one comes first; sorted by status the new one does.
        assertTrue(position(journal, "@HKD 18.600") < position(journal, "@HKD 17.700"));
        // Sorting by status puts the new order before the filled one.
        host.current().findViewById(R.id.sortByOrderStatusButton).performClick();
        assertTrue(position(journal, "@HKD 17.700") < position(journal, "@HKD 18.600"));
    }

    @Test
    public void cancelAllAsksFirst() throws Exception {
        View ticket = openTicket();
        showQuote(ticket, "02800");
        order(ticket, "500", "17.60");
        order(ticket, "1000", "17.50");
        // The 1000 line is the later of the two orders, so waiting for it also covers the first.
        host.runUntil(() -> book().contains("1000@17.500 0 NEW"), 10000);
        ListView outstanding = openPage(6);
        host.runUntil(() -> rowWith(outstanding, "@HKD 17.500") != null, 10000);

        String ask = AccountSteps.string(R.string.alert_cancel_all_orders);
        host.current().findViewById(R.id.cancelAllOrderImageButton).performClick();
        host.runUntil(() -> AccountSteps.alertWith(ask) != null, 5000);
        // The negative button must leave every order in place.
        AccountSteps.alertWith(ask).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.run(500);
        assertTrue(book().contains("500@17.600 0 NEW"));

        host.current().findViewById(R.id.cancelAllOrderImageButton).performClick();
        AccountSteps.ok(host, ask);
        // After the confirmed cancel all, no NEW line is left in the account's whole book, which
        // includes orders left by earlier tests.
        host.runUntil(() -> !book().contains(" NEW"), 10000);
        host.runUntil(() -> AccountSteps.rows(outstanding).isEmpty(), 10000);
    }

    // ---- steps

    /** From the app's start: the quote searched on the Buy / Sell page fills its ticket. */
    private void placeOrder(String qty, String price) {
        // Each call logs in again and searches 00005.
        View ticket = openTicket();
        showQuote(ticket, "00005");
        order(ticket, qty, price);
    }

    /** Types the code into the quote screen's search; the ticket takes the quote's product. */
    private void showQuote(View ticket, String code) {
        // The search field belongs to the quote screen around the ticket, reached through the
        // current activity.
        EditText search = host.current().findViewById(R.id.search_edittext);
        search.setText(code);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait ends only when the ticket's product field shows the searched code and its name
        // has loaded.
        host.runUntil(() -> code.equals(text(ticket, R.id.productSelectEditText))
                && text(ticket, R.id.productNameTextView).length() > 0, 10000);
    }

    /** Sends a buy from the ticket on screen, confirmed. */
    private void order(View ticket, String qty, String price) {
        ((EditText) ticket.findViewById(R.id.qtyEditText)).setText(qty);
        ((EditText) ticket.findViewById(R.id.priceEditText)).setText(price);
        // This step confirms with the buy button only.
        ticket.findViewById(R.id.orderinputBuyButton).performClick();
        host.run(300);
        confirmDialog();
        // This is a fixed pause after confirming; callers that need the order in the book still
        // poll book().
        host.run(700);
    }

    /**
     * Opens the condition panel, picks the condition by its label, types the trigger, and then
     * presses the given OK or Cancel button.
     */
    private void setCondition(View ticket, int condition, String trigger, int button) {
        ticket.findViewById(R.id.conditionPanelButton).performClick();
        ticket.findViewById(R.id.conditionSelectButton).performClick();
        AccountSteps.choose(host, AccountSteps.string(condition));
        ((EditText) ticket.findViewById(R.id.triggerPriceEditText)).setText(trigger);
        ticket.findViewById(button).performClick();
    }

    private void chooseValidity(View ticket, int label) {
        ticket.findViewById(R.id.orderValiditySelectButton).performClick();
        AccountSteps.choose(host, AccountSteps.string(label));
    }

    /** The first row of the order list that shows the text. */
    private static String rowWith(ListView list, String text) {
        // Rows are matched by substring; the method returns null when none contains the text.
        for (String row : AccountSteps.rows(list)) {
            if (row.contains(text)) {
                return row;
            }
        }
        return null;
    }

    private static int position(ListView list, String text) {
        // Gives the index of the first matching row text in AccountSteps.rows.
        return AccountSteps.rows(list).indexOf(rowWith(list, text));
    }

    /** The cell of the first row that shows the text, scrolled onto the screen. */
    private View cellOf(ListView list, String text) {
        // Waits for the row to show and lets the list settle before its index is read.
        host.runUntil(() -> rowWith(list, text) != null, 10000);
        host.run(200);
        int position = position(list, text);
        // The list is scrolled so the row becomes a child view.
        list.setSelection(position);
        host.run(200);
        // ListView children cover only the visible rows; for example, position 12 with the first
        // visible row at 10 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String book() {
        // Joining with newlines lets contains match one whole book line.
        return String.join("\n", standIns.trade.getBook().orderBookOf("C000123"));
    }

    /** Logs in and opens the Buy / Sell page, whose quote screen shows the order ticket. */
    private View openTicket() {
        host = AccountSteps.logIn(false);
        GridView tiles = host.current().findViewById(R.id.kimengHomeGridView);
        // Tile 1 of the home grid is the Buy / Sell page.
        tiles.performItemClick(tiles.getChildAt(1), 1, 1);
        // This wait depends on noTicketYet having cleared the static instance.
        host.runUntil(() -> OrderEntryFragment.getSharedInstance() != null
                && OrderEntryFragment.getSharedInstance().isVisible(), 10000);
        host.run(300);
        return OrderEntryFragment.getSharedInstance().getView();
    }

    /** Opens a page of the main screen from its left drawer and returns its order list. */
    private ListView openPage(int page) {
        Activity main = host.current();
        // Taps the drawer row with the given index; the order list is then looked up in the same
        // activity.
        AccountSteps.tapRow(main.findViewById(R.id.leftDrawerList), page);
        host.run(500);
        return main.findViewById(R.id.orderHistoryListView);
    }

    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(300);
    }

    private static String text(View root, int id) {
        // EditText and Button both extend TextView, so this reads buttons such as
        // exchangeSeletButton too.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
