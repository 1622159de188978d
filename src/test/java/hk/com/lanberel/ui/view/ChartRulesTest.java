/*
 * Feeds fixed chart-server JSON straight into the response handlers and checks the bars and minute
 * slots they store on a WinnerLandScapeView. Prices become integer thousandths. A minute slot with
 * no data of its own takes the close of the next minute with zero turnover. The second test lays
 * out a KLineView over 40 rising bars, presses and slides on it, and reads the header messages its
 * Handler receives, checking the reported close and change against values computed from the bar
 * index.
 */
package hk.com.lanberel.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.protocol.SecurityCode;
import app.quote.bar.KlineBar;
import hk.com.lanberel.price.StockIndicators;
import hk.com.lanberel.xml.model.LanberelStock;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The chart rules: the chart server's day bars ("hist", or "mhist" by month) become K-line bars in
 * thousandths; the intraday minutes ("ohlc") fill the session's minute slots, a slot without its
 * own minute taking the next minute's close with no turnover; the K-line cursor reports the day
 * under it (9997) and its lifting clears the header (9998).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartRulesTest {

    /**
     * A 200 OkHttp Response with a JSON body and a fixed request, so the handlers can be called
     * directly, with a null call, and no network.
     */
    private static Response answer(String json) {
        return new Response.Builder().request(new Request.Builder().url("http://chart.test/hdata.php").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), json)).build();
    }

    @Test
    public void historyAndMinutesBecomeBarsAndSlots() throws Exception {
        // The view is never laid out; it only collects the bars and priceVolItems that the
        // handlers store.
        WinnerLandScapeView view = new WinnerLandScapeView(RuntimeEnvironment.getApplication());
        // A ChartState with true reads the daily "hist" array; one with false reads "mhist", whose
        // entries are keyed by a date string.
        new HistoryResponseHandler(new WinnerLandScapeView.ChartState(view, true)).onResponse(null, answer(
                "{\"hist\":[{\"d\":20240102,\"o\":10.5,\"h\":11.2349,\"l\":10,\"c\":11,\"to\":12345.9}]}"));
        new HistoryResponseHandler(new WinnerLandScapeView.ChartState(view, false)).onResponse(null, answer(
                "{\"mhist\":[{\"2024-01-31\":[{\"o\":10.5,\"c\":12,\"h\":12.5,\"l\":9.8,\"to\":99000}]}]}"));
        assertEquals(2, view.bars.size());
        KlineBar day = view.bars.get(0);
        assertEquals(20240102L, day.getDate());
        // 10.5 becomes 10500 and the high 11.2349 becomes 11234, so the digits past thousandths
        // are cut, not rounded.
        assertEquals(10500, day.getOpenPrice());
        assertEquals(11234, day.getMaxPrice());
        assertEquals(11000, day.getClosePrice());
        // Turnover 12345.9 is stored as 12345, without its fraction.
        assertEquals(12345L, day.getTotal());
        // The month's date key string becomes the same yyyyMMdd number form as a day bar's date.
        assertEquals(20240131L, view.bars.get(1).getDate());
        assertEquals(12000, view.bars.get(1).getClosePrice());
        // 2.01 * 1000 is 2009.999... as a double; the bar keeps 2010
        new HistoryResponseHandler(new WinnerLandScapeView.ChartState(view, true)).onResponse(null, answer(
                "{\"hist\":[{\"d\":20240103,\"o\":2.01,\"h\":2.01,\"l\":2.01,\"c\":2.01,\"to\":1}]}"));
        // The third answer appends a third bar rather than replacing the first two.
        assertEquals(2010, view.bars.get(2).getClosePrice());

        new OhlcResponseCallback(new WinnerLandScapeView.OhlcLoader(view)).onResponse(null, answer(
                "{\"ohlc\":[{\"m\":\"09:31\",\"c\":10.2,\"to\":500},{\"m\":\"09:33\",\"c\":10.4,\"to\":700}]}"));
        // Two minutes of data give four slots, 09:30 to 09:33, so the slots start before the first
        // minute in the answer.
        assertEquals(4, view.priceVolItems.size());
        // 09:30 takes the 09:31 close with no turnover, 09:32 takes the 09:33 close with no
        // turnover, and the two minutes with data keep their own close and turnover.
        long[][] slots = {{10200, 0}, {10200, 500}, {10400, 0}, {10400, 700}};
        for (int i = 0; i < slots.length; i++) {
            // The slot's minute is the assertion message, so a failure names the slot.
            assertEquals("09:3" + i, slots[i][0], view.priceVolItems.get(i).getNewPrice());
            assertEquals("09:3" + i, slots[i][1], view.priceVolItems.get(i).getTotal());
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void klineCursorReportsTheDayUnderIt() {
        // Dates are consecutive integers from 20240101, so a bar's index is its date minus that
        // start, and each close is 10 above the one before.
        List<KlineBar> bars = new ArrayList<KlineBar>();
        for (int i = 0; i < 40; i++) {
            KlineBar bar = new KlineBar();
            bar.setDate(20240101 + i);
            bar.setOpenPrice(10000 + 10 * i);
            bar.setMaxPrice(10100 + 10 * i);
            bar.setMinPrice(9900 + 10 * i);
            bar.setClosePrice(10050 + 10 * i);
            bar.setTotal(1000);
            bars.add(bar);
        }
        StockIndicators data = new StockIndicators();
        data.setmStockCompDayDataExList(bars);
        // Indicators are computed before the data is handed to the view.
        data.calcIndicators();
        final List<Message> messages = new ArrayList<Message>();
        // Message.obtain copies each message, since the original can be recycled once
        // handleMessage returns.
        Handler header = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        KLineView kline = new KLineView(RuntimeEnvironment.getApplication());
        kline.setStock(new LanberelStock(new SecurityCode("00700", 8451)));
        kline.setData(data, header);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A 480 by 640 layout, an idle main looper and one draw give the chart its geometry before
        // any touch.
        screen.setContentView(kline, new FrameLayout.LayoutParams(480, 640));
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
        kline.draw(canvas);

        // a long press, then a slide: the cursor's day goes to the header
        touch(kline, MotionEvent.ACTION_DOWN, 240, 200);
        // 1200 ms passes the long-press timeout, so the press turns into a cursor before the
        // slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // A 20-pixel slide moves the cursor; the redraw and idle let the header message arrive.
        touch(kline, MotionEvent.ACTION_MOVE, 260, 200);
        kline.draw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kline.isCursorShow());
        Message day = messages.get(messages.size() - 1);
        assertEquals(9997, day.what);
        // The bar under the cursor is found from its date, so the test does not depend on the
        // exact pixel-to-bar mapping.
        int index = (int) (kline.getCurrentDate() - 20240101);
        // At index 20 the close is 10250 thousandths, shown as "10.250".
        String close = String.format("%.3f", (10050 + 10 * index) / 1000f);
        assertEquals(close, day.getData().getString("closePrice"));
        // The change is 10 over the previous close, 10040 + 10 * index; at index 20 that is 10 /
        // 10240 * 100, shown as "+0.10%".
        float change = 10f / (10040 + 10 * index) * 100;
        assertEquals(String.format("+%.2f%%", change), day.getData().getString("range"));

        // Lifting the finger must send 9998 last and hide the cursor.
        touch(kline, MotionEvent.ACTION_UP, 260, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9998, messages.get(messages.size() - 1).what);
        assertTrue(!kline.isCursorShow());
    }
}
