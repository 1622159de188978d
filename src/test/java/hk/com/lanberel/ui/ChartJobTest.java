package hk.com.lanberel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.CNMarketDetailActivity;
import hk.com.lanberel.ui.activity.LanberelChartActivity;
import hk.com.lanberel.ui.view.FenshiView;
import hk.com.lanberel.ui.view.KLineView;
import stubs.StandIns;

/**
 * Charts of the build with the new charts (newChartEnabled), from a stock found in the CN-mode
 * watchlist's search: the intraday chart on the detail's time tab and the K-line tab, both from
 * the chart stand-in; then the landscape chart screen, whose header follows the K-line and
 * intraday cursors.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartJobTest {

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

    @After
    public void endProcess() {
        JobSession.endProcess();
    }

    /**
     * A long press, then a short slide to the right; the finger stays down. Tried again (the
     * finger lifted) while the chart's data is still on its way and no cursor shows.
     */
    static void slide(AppHost host, View chart, float x, float y) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            JobSession.touch(chart, MotionEvent.ACTION_DOWN, x, y);
            host.run(1200);
            JobSession.touch(chart, MotionEvent.ACTION_MOVE, x + 20, y);
            host.run(100);
            JobSession.draw(chart);
            boolean shown = chart instanceof KLineView ? ((KLineView) chart).isCursorShow() : ((FenshiView) chart).isCursorShow();
            if (shown || System.currentTimeMillis() > end) {
                return;
            }
            JobSession.touch(chart, MotionEvent.ACTION_UP, x + 20, y);
            host.run(500);
        }
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void intradayKlineAndLandscapeChartWithCursorHeader() throws Exception {
        ExtendedApplication.newChartEnabled = true;
        AppHost host = new AppHost();
        JobSession.login(host, true);
        CNMarketDetailActivity detail = JobSession.openDetail(host, "700");

        // time tab: the intraday chart, bound to the stock once the stand-in's minutes arrived
        host.runUntil(() -> !JobSession.views(detail.findViewById(R.id.newChartView), FenshiView.class).isEmpty()
                && JobSession.views(detail.findViewById(R.id.newChartView), FenshiView.class).get(0).getStock() != null, 10000);
        FenshiView intraday = JobSession.views(detail.findViewById(R.id.newChartView), FenshiView.class).get(0);
        assertEquals("TENCENT", intraday.getStock().getStockName());

        // K-line tab: the day bars; a long press then a slide puts the cursor on a day
        detail.findViewById(R.id.klineButton).performClick();
        host.runUntil(() -> !JobSession.views(detail.findViewById(R.id.companyFragment), KLineView.class).isEmpty(), 8000);
        KLineView kline = JobSession.views(detail.findViewById(R.id.companyFragment), KLineView.class).get(0);
        slide(host, kline, kline.getWidth() / 2f, kline.getHeight() / 3f);
        assertTrue(kline.isCursorShow());
        assertTrue(String.valueOf(kline.getCurrentDate()), kline.getCurrentDate() > 20000101);
        JobSession.touch(kline, MotionEvent.ACTION_UP, kline.getWidth() / 2f + 20, kline.getHeight() / 3f);

        // a touch on the intraday chart opens the landscape chart screen, with the quote header over both charts
        detail.findViewById(R.id.timeButton).performClick();
        host.run(300);
        host.runUntil(() -> !JobSession.views(detail.findViewById(R.id.newChartView), FenshiView.class).isEmpty(), 5000);
        FenshiView shown = JobSession.views(detail.findViewById(R.id.newChartView), FenshiView.class).get(0);
        JobSession.touch(shown, MotionEvent.ACTION_DOWN, shown.getWidth() / 2f, shown.getHeight() / 2f);
        LanberelChartActivity chart = host.runUntilShown(LanberelChartActivity.class, 5000);
        host.runUntil(() -> ((TextView) chart.findViewById(R.id.stock_name)).getText().length() > 0, 8000);
        assertEquals("(00700)", ((TextView) chart.findViewById(R.id.stock_code)).getText().toString());
        KLineView landKline = JobSession.views(chart.getWindow().getDecorView(), KLineView.class).get(0);
        FenshiView landIntraday = JobSession.views(chart.getWindow().getDecorView(), FenshiView.class).get(0);
        host.run(1500);
        host.screenshot("landscape");

        // long press then slide on the K-line: the header shows that day; lifting restores it
        float y = landKline.getHeight() / 3f;
        slide(host, landKline, landKline.getWidth() / 2f, y);
        host.run(200);
        assertTrue(shown(chart, R.id.kline_foucus_layout));
        assertTrue(((TextView) chart.findViewById(R.id.kline_close)).getText().length() > 0);
        JobSession.touch(landKline, MotionEvent.ACTION_UP, landKline.getWidth() / 2f + 20, y);
        host.run(200);
        assertTrue(!shown(chart, R.id.kline_foucus_layout) && shown(chart, R.id.default_layout));

        // the same on the intraday chart
        slide(host, landIntraday, landIntraday.getWidth() * 0.4f, landIntraday.getHeight() / 3f);
        host.screenshot("landscape-intraday-cursor");
        host.run(200);
        assertTrue(shown(chart, R.id.fenshi_foucus_layout));
        JobSession.touch(landIntraday, MotionEvent.ACTION_UP, landIntraday.getWidth() * 0.4f + 20, landIntraday.getHeight() / 3f);
        host.run(200);
        assertTrue(!shown(chart, R.id.fenshi_foucus_layout) && shown(chart, R.id.default_layout));
    }
}
