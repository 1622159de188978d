package app.chart.indicator;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

/**
 * RSI per period n: SMA(max(C - LC, 0), n) * 100 / SMA(|C - LC|, n), where SMA(x, n) is
 * (x + (n - 1) * previous) / n and starts from the first change. The first bar has no change and
 * reads 0.
 */
public class RsiData {

    /** Shared by all instances; series j belongs to periods[j]. */
    private static int[] periods = {6, 12, 24};

    private List<KlineBar> bars;
    private int[] seriesPeriods = periods;
    private final List<List<Float>> rsiSeries = new ArrayList<>();

    public RsiData(List<KlineBar> bars) {
        setKlineData(bars);
    }

    /** Null or empty is ignored. */
    public static void setParam(int[] params) {
        if (params == null || params.length < 1) {
            return;
        }
        periods = params;
    }

    public void setKlineData(List<KlineBar> bars) {
        this.bars = bars;
        calculate();
    }

    /** 0 when the period was not calculated or the index is outside the series. */
    public float getRsi(int period, int index) {
        return Series.at(seriesOf(period), index);
    }

    public float getMaxRsi(int period, int start, int end) {
        List<Float> values = seriesOf(period);
        return values == null ? 0f : Series.max(start, end, values);
    }

    public float getMinRsi(int period, int start, int end) {
        List<Float> values = seriesOf(period);
        return values == null ? 0f : Series.min(start, end, values);
    }

    private List<Float> seriesOf(int period) {
        for (int i = 0; i < seriesPeriods.length && i < rsiSeries.size(); i++) {
            if (seriesPeriods[i] == period) {
                return rsiSeries.get(i);
            }
        }
        return null;
    }

    private void calculate() {
        rsiSeries.clear();
        if (bars == null) {
            return;
        }
        seriesPeriods = periods;
        for (int n : seriesPeriods) {
            List<Float> values = new ArrayList<>(bars.size());
            float up = 0f;
            float move = 0f;
            for (int i = 0; i < bars.size(); i++) {
                if (i == 0) {
                    values.add(0f);
                    continue;
                }
                float change = bars.get(i).getClosePrice() - bars.get(i - 1).getClosePrice();
                if (i == 1) {
                    up = Math.max(change, 0f);
                    move = Math.abs(change);
                } else {
                    up = (Math.max(change, 0f) + (n - 1) * up) / n;
                    move = (Math.abs(change) + (n - 1) * move) / n;
                }
                values.add(move == 0f ? 0f : up * 100f / move);
            }
            rsiSeries.add(values);
        }
    }
}
