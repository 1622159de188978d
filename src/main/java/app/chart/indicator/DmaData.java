package app.chart.indicator;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

/**
 * DMA: DDD = mean close over n1 bars - mean close over n2 bars, DMA = mean of DDD over m bars.
 * Kept in raw price units and divided by the price unit when read.
 */
public class DmaData {

    /** n1, n2, m; shared by all instances, read at the next calculation. */
    private static int[] periods = {10, 50, 10};

    private List<KlineBar> bars;
    private final List<Float> dddValues = new ArrayList<>();
    private final List<Float> dmaValues = new ArrayList<>();
    private float priceUnit = 1000f;

    public DmaData(List<KlineBar> bars) {
        setKlineData(bars);
    }

    /** Null or fewer than 3 entries is ignored. */
    public static void setParam(int[] params) {
        if (params == null || params.length < 3) {
            return;
        }
        periods = params;
    }

    public void setKlineData(List<KlineBar> bars) {
        this.bars = bars;
        calculate();
    }

    /** Applies to the next read; the stored values stay raw. */
    public void setPriceUint(float unit) {
        this.priceUnit = unit;
    }

    public float getDdd(int index) {
        return Series.at(dddValues, index) / priceUnit;
    }

    public float getDma(int index) {
        return Series.at(dmaValues, index) / priceUnit;
    }

    public float getMaxDdd(int start, int end) {
        return Series.max(start, end, dddValues) / priceUnit;
    }

    public float getMinDdd(int start, int end) {
        return Series.min(start, end, dddValues) / priceUnit;
    }

    public float getMaxDma(int start, int end) {
        return Series.max(start, end, dmaValues) / priceUnit;
    }

    public float getMinDma(int start, int end) {
        return Series.min(start, end, dmaValues) / priceUnit;
    }

    private void calculate() {
        dddValues.clear();
        dmaValues.clear();
        if (bars == null) {
            return;
        }
        List<Float> closes = new ArrayList<>(bars.size());
        for (int i = 0; i < bars.size(); i++) {
            closes.add((float) bars.get(i).getClosePrice());
            dddValues.add(Series.mean(closes, i, periods[0]) - Series.mean(closes, i, periods[1]));
            dmaValues.add(Series.mean(dddValues, i, periods[2]));
        }
    }
}
