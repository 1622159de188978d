package app.chart.indicator;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

/**
 * ASI: running total of Wilder's swing index SI = 16 * X / R * max(A, B), with
 * A = |H - LC|, B = |L - LC|, C = |H - LL|, D = |LC - LO| and X = C - LC + (C - O) / 2 + LC - LO
 * (L = previous bar); MASI is the mean of ASI over 6 bars. Values are in raw price units.
 */
public class AsiData {

    private static final int MA_PERIOD = 6;

    private List<KlineBar> bars;
    private final List<Float> asiValues = new ArrayList<>();
    private final List<Float> masiValues = new ArrayList<>();

    public AsiData(List<KlineBar> bars) {
        setKlineData(bars);
    }

    public void setKlineData(List<KlineBar> bars) {
        this.bars = bars;
        calculate();
    }

    public float getAsi(int index) {
        return Series.at(asiValues, index);
    }

    public float getMasi(int index) {
        return Series.at(masiValues, index);
    }

    public float getMaxAsi(int start, int end) {
        return Series.max(start, end, asiValues);
    }

    public float getMinAsi(int start, int end) {
        return Series.min(start, end, asiValues);
    }

    public float getMaxMasi(int start, int end) {
        return Series.max(start, end, masiValues);
    }

    public float getMinMasi(int start, int end) {
        return Series.min(start, end, masiValues);
    }

    private void calculate() {
        asiValues.clear();
        masiValues.clear();
        if (bars == null) {
            return;
        }
        double asi = 0;
        for (int i = 0; i < bars.size(); i++) {
            if (i > 0) {
                KlineBar bar = bars.get(i);
                KlineBar prev = bars.get(i - 1);
                double lc = prev.getClosePrice();
                double a = Math.abs(bar.getMaxPrice() - lc);
                double b = Math.abs(bar.getMinPrice() - lc);
                double c = Math.abs(bar.getMaxPrice() - prev.getMinPrice());
                double d = Math.abs(lc - prev.getOpenPrice());
                double r;
                if (a > b && a > c) {
                    r = a + b / 2 + d / 4;
                } else if (b > c && b > a) {
                    r = b + a / 2 + d / 4;
                } else {
                    r = c + d / 4;
                }
                double x = bar.getClosePrice() - lc + (bar.getClosePrice() - bar.getOpenPrice()) / 2.0
                        + lc - prev.getOpenPrice();
                asi += r == 0 ? 0 : 16 * x / r * Math.max(a, b);
            }
            asiValues.add((float) asi);
            masiValues.add(Series.mean(asiValues, i, MA_PERIOD));
        }
    }
}
