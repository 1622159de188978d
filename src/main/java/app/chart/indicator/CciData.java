/*
 * Computes the commodity channel index for each bar of a k-line list. setKlineData, which the
 * constructor also runs, rebuilds the series from the bars using the shared n read at that moment;
 * getCci, getMax and getMin then read it.
 */
package app.chart.indicator;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

/**
 * CCI: TP = (H + L + C) / 3, CCI = (TP - mean TP) / (0.015 * mean deviation of TP), over n bars.
 */
public class CciData {

    /** n; shared by all instances, read at the next calculation. */
    private static int[] periods = {14};

    private List<KlineBar> bars;
    private final List<Float> cciValues = new ArrayList<>();

    public CciData(List<KlineBar> bars) {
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

    public float getCci(int index) {
        return Series.at(cciValues, index);
    }

    public float getMax(int start, int end) {
        return Series.max(start, end, cciValues);
    }

    public float getMin(int start, int end) {
        return Series.min(start, end, cciValues);
    }

    private void calculate() {
        cciValues.clear();
        if (bars == null) {
            return;
        }
        int n = periods[0];
        // Typical prices grow with the loop, so Series.mean can average the window ending at i
        // before later bars are added.
        List<Float> typical = new ArrayList<>(bars.size());
        for (int i = 0; i < bars.size(); i++) {
            KlineBar bar = bars.get(i);
            typical.add((bar.getMaxPrice() + bar.getMinPrice() + bar.getClosePrice()) / 3f);
            float mean = Series.mean(typical, i, n);
            int from = Math.max(0, i - n + 1);
            float deviation = 0f;
            for (int j = from; j <= i; j++) {
                deviation += Math.abs(typical.get(j) - mean);
            }
            deviation /= (i - from + 1);
            // Zero deviation, as on the first bar, gives 0. For typical prices 10 then 13 with
            // n=14, the mean is 11.5 and the deviation is 1.5, so CCI is 1.5 / 0.0225, about 66.7.
            cciValues.add(deviation == 0f ? 0f : (typical.get(i) - mean) / (0.015f * deviation));
        }
    }
}
