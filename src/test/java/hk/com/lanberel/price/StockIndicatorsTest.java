package hk.com.lanberel.price;

import static org.junit.Assert.assertEquals;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The K-line indicators as KLineView gets them: StockIndicators.calcIndicators over five daily
 * bars with the parameters KLineView applies. Prices are raw (unit 1000): closes 10, 11, 12, 11, 13.
 */
public class StockIndicatorsTest {
    private StockIndicators data;

    @Before
    public void setUp() {
        StockIndicators.setParam_MA(new int[]{5, 10, 30});
        StockIndicators.setParam_MACD(new int[]{12, 26, 9});
        StockIndicators.setParam_RSI(new int[]{6, 12, 24});
        StockIndicators.setParam_KDJ(new int[]{9, 3, 3});
        StockIndicators.setParam_BOLL(new int[]{26, 2});
        List<KlineBar> bars = new ArrayList<>();
        bars.add(bar(20240102, 10000, 10500, 9500, 10000));
        bars.add(bar(20240103, 10000, 11500, 9800, 11000));
        bars.add(bar(20240104, 11000, 12500, 10500, 12000));
        bars.add(bar(20240105, 12000, 12200, 10800, 11000));
        bars.add(bar(20240108, 11000, 13200, 10900, 13000));
        data = new StockIndicators();
        data.setmStockCompDayDataExList(bars);
        data.calcIndicators();
    }

    private static KlineBar bar(long date, int open, int high, int low, int close) {
        KlineBar bar = new KlineBar();
        bar.setDate(date);
        bar.setOpenPrice(open);
        bar.setMaxPrice(high);
        bar.setMinPrice(low);
        bar.setClosePrice(close);
        bar.setTotal(100);
        return bar;
    }

    @Test
    public void movingAverage() {
        // (10 + 11 + 12 + 11 + 13) / 5; the first four bars are warm-up zeros
        assertEquals(11.4f, data.getMaValueAt(5, 4), 1e-4);
        assertEquals(0f, data.getMaValueAt(5, 3), 0f);
        assertEquals(0f, data.getMaValueAt(10, 4), 0f);
    }

    @Test
    public void kdj() {
        // RSV 50, 75, 83.33 (close against the 9.5 .. 10.5/11.5/12.5 range); K = (2K' + RSV) / 3,
        // D = (2D' + K) / 3 from 50: K 50, 58.33, 66.67; D 50, 52.78, 57.41
        assertEquals(58.3333f, data.getKdjData().getK(1), 1e-3);
        assertEquals(66.6667f, data.getKdjData().getK(2), 1e-3);
        assertEquals(57.4074f, data.getKdjData().getD(2), 1e-3);
        assertEquals(3 * 66.6667f - 2 * 57.4074f, data.getKdjData().getJ(2), 1e-3);
    }

    @Test
    public void macd() {
        // EMA12 = (2*11 + 11*10) / 13 = 132/13, EMA26 = (2*11 + 25*10) / 27 = 272/27
        float diff = 132f / 13 - 272f / 27;
        assertEquals(0.079772f, diff, 1e-6);
        assertEquals(diff, data.getMacdData().getDiff(1), 1e-5);
        // DEA = 2 * DIFF / 10 after a first DEA of 0, MACD = 2 * (DIFF - DEA)
        assertEquals(diff / 5, data.getMacdData().getDea(1), 1e-5);
        assertEquals(1.6f * diff, data.getMacdData().getMacd(1), 1e-5);
        assertEquals(0f, data.getMacdData().getDiff(0), 0f);
    }

    @Test
    public void rsi() {
        // changes +1, +1, -1, +2: up and move averages start at 1, then (x + 5 * prev) / 6
        assertEquals(100f, data.getRsiData().getRsi(6, 2), 1e-4);
        assertEquals(83.3333f, data.getRsiData().getRsi(6, 3), 1e-3);
        // up (2 + 5 * 0.8333) / 6 = 1.02778, move (2 + 5) / 6 = 1.16667
        assertEquals(88.0952f, data.getRsiData().getRsi(6, 4), 1e-3);
        // (0 + 11) / 12 against 1
        assertEquals(91.6667f, data.getRsiData().getRsi(12, 3), 1e-3);
        assertEquals(0f, data.getRsiData().getRsi(6, 0), 0f);
    }

    @Test
    public void boll() {
        // five bars inside the 26-bar window: mean 11400, variance (1400^2 + 400^2 + 600^2 +
        // 400^2 + 1600^2) / 5 = 1040000, so the bands are 11400 +/- 2 * 1019.804 (raw units)
        assertEquals(11400f, data.getBollData().getMid(4), 1e-2);
        assertEquals(13439.608f, data.getBollData().getUpper(4), 1e-2);
        assertEquals(9360.392f, data.getBollData().getLower(4), 1e-2);
        // one bar: no spread
        assertEquals(10000f, data.getBollData().getUpper(0), 1e-3);
    }
}
