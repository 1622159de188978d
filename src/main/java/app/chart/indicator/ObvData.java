/*
 * Builds one OBV value per bar from a k-line list when setKlineData runs (the constructor calls
 * it), and serves it by index or as range extremes.
 */
package app.chart.indicator;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

/** OBV: running total of volume, added on up closes and taken away on down closes; 0 on the first bar. */
public class ObvData {

    private List<KlineBar> bars;
    private final List<Float> obvValues = new ArrayList<>();

    public ObvData(List<KlineBar> bars) {
        setKlineData(bars);
    }

    public void setKlineData(List<KlineBar> bars) {
        this.bars = bars;
        calculate();
    }

    public float getObv(int index) {
        return Series.at(obvValues, index);
    }

    public float getMax(int start, int end) {
        return Series.max(start, end, obvValues);
    }

    public float getMin(int start, int end) {
        return Series.min(start, end, obvValues);
    }

    private void calculate() {
        obvValues.clear();
        if (bars == null) {
            return;
        }
        double obv = 0;
        for (int i = 0; i < bars.size(); i++) {
            // The first bar has no previous close, so it stays 0.
            if (i > 0) {
                int change = bars.get(i).getClosePrice() - bars.get(i - 1).getClosePrice();
                // signum makes a flat close add nothing. Closes 100, 101, 99 with volumes 500 and
                // 300 on the later bars give 0, 500, 200.
                obv += Integer.signum(change) * (double) bars.get(i).getTotal();
            }
            obvValues.add((float) obv);
        }
    }
}
