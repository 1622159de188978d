package app.chart.indicator;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

/**
 * KDJ: RSV = (C - lowest low) * 100 / (highest high - lowest low) over n bars, K = SMA(RSV, m1),
 * D = SMA(K, m2), J = 3K - 2D; K and D start from 50.
 */
public class KdjData {

    /** n, m1, m2; shared by all instances, read at the next calculation. */
    private static int[] periods = {9, 3, 3};

    private List<KlineBar> bars;
    private final List<Float> kValues = new ArrayList<>();
    private final List<Float> dValues = new ArrayList<>();
    private final List<Float> jValues = new ArrayList<>();

    public KdjData(List<KlineBar> bars) {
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

    public float getK(int index) {
        return Series.at(kValues, index);
    }

    public float getD(int index) {
        return Series.at(dValues, index);
    }

    public float getJ(int index) {
        return Series.at(jValues, index);
    }

    /** Largest of K, D and J over [start, end]. */
    public float getMax(int start, int end) {
        return Series.max(start, end, kValues, dValues, jValues);
    }

    public float getMin(int start, int end) {
        return Series.min(start, end, kValues, dValues, jValues);
    }

    private void calculate() {
        kValues.clear();
        dValues.clear();
        jValues.clear();
        if (bars == null) {
            return;
        }
        int n = periods[0];
        int m1 = periods[1];
        int m2 = periods[2];
        float k = 50f;
        float d = 50f;
        for (int i = 0; i < bars.size(); i++) {
            // Early bars use the bars there are.
            int from = Math.max(0, i - n + 1);
            int high = bars.get(from).getMaxPrice();
            int low = bars.get(from).getMinPrice();
            for (int j = from + 1; j <= i; j++) {
                high = Math.max(high, bars.get(j).getMaxPrice());
                low = Math.min(low, bars.get(j).getMinPrice());
            }
            float rsv = high == low ? 0f : (bars.get(i).getClosePrice() - low) * 100f / (high - low);
            k = ((m1 - 1) * k + rsv) / m1;
            d = ((m2 - 1) * d + k) / m2;
            kValues.add(k);
            dValues.add(d);
            jValues.add(3 * k - 2 * d);
        }
    }
}
