package app.chart.indicator;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Parabolic SAR: the stop moves toward the extreme price by an acceleration factor that starts at
 * step/100 and grows by it at each new extreme up to max/100; the trend flips when price crosses
 * the stop.
 */
public class SarData {

    /** step, max (in hundredths); shared by all instances, read at the next calculation. */
    private static int[] periods = {2, 20};

    private List<KlineBar> bars;
    private final List<Float> sarValues = new ArrayList<>();

    public SarData(List<KlineBar> bars) {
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

    private void calculate() {
        sarValues.clear();
        if (bars == null || bars.isEmpty()) {
            return;
        }
        float step = periods[0] / 100f;
        float maxFactor = periods[1] / 100f;
        boolean rising = bars.size() < 2 || bars.get(1).getClosePrice() >= bars.get(0).getClosePrice();
        float sar = rising ? bars.get(0).getMinPrice() : bars.get(0).getMaxPrice();
        float extreme = rising ? bars.get(0).getMaxPrice() : bars.get(0).getMinPrice();
        float factor = step;
        sarValues.add(sar);
        for (int i = 1; i < bars.size(); i++) {
            KlineBar bar = bars.get(i);
            sar = sar + factor * (extreme - sar);
            if (rising ? bar.getMinPrice() < sar : bar.getMaxPrice() > sar) {
                rising = !rising;
                sar = extreme;
                extreme = rising ? bar.getMaxPrice() : bar.getMinPrice();
                factor = step;
            } else if (rising ? bar.getMaxPrice() > extreme : bar.getMinPrice() < extreme) {
                extreme = rising ? bar.getMaxPrice() : bar.getMinPrice();
                factor = Math.min(factor + step, maxFactor);
            }
            sarValues.add(sar);
        }
    }
}
