package app.chart.indicator;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

/**
 * PSY: the number of up closes among the last n bars * 100 / n; PSYMA is its mean over m bars.
 */
public class PsyData {

    /** n, m; shared by all instances, read at the next calculation. */
    private static int[] periods = {12, 8};

    private List<KlineBar> bars;
    private final List<Float> psyValues = new ArrayList<>();
    private final List<Float> psyMaValues = new ArrayList<>();

    public PsyData(List<KlineBar> bars) {
        setKlineData(bars);
    }

    /** Null or fewer than 2 entries is ignored. */
    public static void setParam(int[] params) {
        if (params == null || params.length < 2) {
            return;
        }
        periods = params;
    }

    public void setKlineData(List<KlineBar> bars) {
        this.bars = bars;
        calculate();
    }

    public float getPsy(int index) {
        return Series.at(psyValues, index);
    }

    public float getPsyMa(int index) {
        return Series.at(psyMaValues, index);
    }

    /** Largest of PSY and PSYMA over [start, end]. */
    public float getMax(int start, int end) {
        return Series.max(start, end, psyValues, psyMaValues);
    }

    public float getMin(int start, int end) {
        return Series.min(start, end, psyValues, psyMaValues);
    }

    private void calculate() {
        psyValues.clear();
        psyMaValues.clear();
        if (bars == null) {
            return;
        }
        int n = periods[0];
        int m = periods[1];
        for (int i = 0; i < bars.size(); i++) {
            int ups = 0;
            for (int j = Math.max(1, i - n + 1); j <= i; j++) {
                if (bars.get(j).getClosePrice() > bars.get(j - 1).getClosePrice()) {
                    ups++;
                }
            }
            psyValues.add(ups * 100f / n);
            psyMaValues.add(Series.mean(psyValues, i, m));
        }
    }
}
