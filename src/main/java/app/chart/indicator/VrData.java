package app.chart.indicator;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

/**
 * VR over n bars: (volume of up bars + half the volume of flat bars) * 100 / (volume of down bars
 * + half the volume of flat bars); 0 when there is nothing below the line.
 */
public class VrData {

    /** n; shared by all instances, read at the next calculation. */
    private static int[] periods = {26};

    private List<KlineBar> bars;
    private final List<Float> vrValues = new ArrayList<>();

    public VrData(List<KlineBar> bars) {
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

    public float getVr(int index) {
        return Series.at(vrValues, index);
    }

    public float getMax(int start, int end) {
        return Series.max(start, end, vrValues);
    }

    public float getMin(int start, int end) {
        return Series.min(start, end, vrValues);
    }

    private void calculate() {
        vrValues.clear();
        if (bars == null) {
            return;
        }
        int n = periods[0];
        for (int i = 0; i < bars.size(); i++) {
            double up = 0;
            double down = 0;
            double flat = 0;
            for (int j = Math.max(1, i - n + 1); j <= i; j++) {
                int change = bars.get(j).getClosePrice() - bars.get(j - 1).getClosePrice();
                long volume = bars.get(j).getTotal();
                if (change > 0) {
                    up += volume;
                } else if (change < 0) {
                    down += volume;
                } else {
                    flat += volume;
                }
            }
            double below = down + flat / 2;
            vrValues.add(below == 0 ? 0f : (float) ((up + flat / 2) * 100 / below));
        }
    }
}
