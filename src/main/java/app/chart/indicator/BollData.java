/*
 * Computes Bollinger mid, upper and lower bands for each bar of a k-line list and serves them by
 * index or as range extremes. setKlineData, which the constructor also runs, stores the bars and
 * rebuilds all three lists together, so each list has one entry per bar. The static periods,
 * changed through setParam, take effect only on the next rebuild.
 */
package app.chart.indicator;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Bollinger bands: MID = mean of the last n closes, UPPER/LOWER = MID +/- k standard deviations
 * (population) of those closes. Early bars use the closes there are. Values are in raw price units.
 */
public class BollData {

    /** n, k; shared by all instances, read at the next calculation. */
    private static int[] periods = {26, 2};

    private List<KlineBar> bars;
    private final List<Float> midValues = new ArrayList<>();
    private final List<Float> upperValues = new ArrayList<>();
    private final List<Float> lowerValues = new ArrayList<>();

    public BollData(List<KlineBar> bars) {
        setKlineData(bars);
    }

    /** Null or fewer than 2 entries is ignored. */
    public static void setParam(int[] params) {
        if (params == null || params.length < 2) {
            return;
        }
        // Keeps the caller's array itself; entries past the second are not read.
        periods = params;
    }

    public void setKlineData(List<KlineBar> bars) {
        this.bars = bars;
        calculate();
    }

    public float getMid(int index) {
        return Series.at(midValues, index);
    }

    public float getUpper(int index) {
        return Series.at(upperValues, index);
    }

    public float getLower(int index) {
        return Series.at(lowerValues, index);
    }

    public float getMidMax(int start, int end) {
        return Series.max(start, end, midValues);
    }

    public float getMidMin(int start, int end) {
        return Series.min(start, end, midValues);
    }

    public float getUpperMax(int start, int end) {
        return Series.max(start, end, upperValues);
    }

    public float getUpperMin(int start, int end) {
        return Series.min(start, end, upperValues);
    }

    public float getLowerMax(int start, int end) {
        return Series.max(start, end, lowerValues);
    }

    public float getLowerMin(int start, int end) {
        return Series.min(start, end, lowerValues);
    }

    private void calculate() {
        midValues.clear();
        upperValues.clear();
        lowerValues.clear();
        if (bars == null) {
            return;
        }
        int n = periods[0];
        int width = periods[1];
        for (int i = 0; i < bars.size(); i++) {
            // The window holds at most n closes ending at i; when i < n - 1 it starts at 0, and
            // count is how many closes it holds.
            int from = Math.max(0, i - n + 1);
            int count = i - from + 1;
            double sum = 0;
            for (int j = from; j <= i; j++) {
                sum += bars.get(j).getClosePrice();
            }
            double mid = sum / count;
            double squares = 0;
            for (int j = from; j <= i; j++) {
                double d = bars.get(j).getClosePrice() - mid;
                squares += d * d;
            }
            // Population deviation: it divides by count, not count - 1. For closes 10 and 12 at
            // i=1, mid is 11, squares is 2 and std is 1, so with k=2 the bands are 13 and 9. On
            // the first bar std is 0, so all three bands equal the close.
            double std = Math.sqrt(squares / count);
            midValues.add((float) mid);
            upperValues.add((float) (mid + width * std));
            lowerValues.add((float) (mid - width * std));
        }
    }
}
