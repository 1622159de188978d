package app.chart.indicator;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

/**
 * TRIX: TR = EMA(EMA(EMA(C, n), n), n), TRIX = (TR - previous TR) * 100 / previous TR, MATRIX =
 * mean of TRIX over m bars.
 */
public class TrixData {

    /** n, m; shared by all instances, read at the next calculation. */
    private static int[] periods = {12, 9};

    private List<KlineBar> bars;
    private final List<Float> trixValues = new ArrayList<>();
    private final List<Float> maTrixValues = new ArrayList<>();

    public TrixData(List<KlineBar> bars) {
        setKlineData(bars);
    }

    /** Null or fewer than 2 entries is ignored. */
    public static void setParamValue(int[] params) {
        if (params == null || params.length < 2) {
            return;
        }
        periods = params;
    }

    public void setKlineData(List<KlineBar> bars) {
        this.bars = bars;
        calculate();
    }

    /** The bar count and the last TRIX and MATRIX. */
    @Override
    public String toString() {
        int last = trixValues.size() - 1;
        return "TrixData{bars=" + trixValues.size() + ", trix=" + Series.at(trixValues, last)
                + ", matrix=" + Series.at(maTrixValues, last) + "}";
    }

    private void calculate() {
        trixValues.clear();
        maTrixValues.clear();
        if (bars == null) {
            return;
        }
        int n = periods[0];
        double e1 = 0;
        double e2 = 0;
        double e3 = 0;
        for (int i = 0; i < bars.size(); i++) {
            double close = bars.get(i).getClosePrice();
            double previous = e3;
            if (i == 0) {
                e1 = close;
                e2 = close;
                e3 = close;
            } else {
                e1 = (2 * close + (n - 1) * e1) / (n + 1);
                e2 = (2 * e1 + (n - 1) * e2) / (n + 1);
                e3 = (2 * e2 + (n - 1) * e3) / (n + 1);
            }
            trixValues.add(i == 0 || previous == 0 ? 0f : (float) ((e3 - previous) * 100 / previous));
            maTrixValues.add(Series.mean(trixValues, i, periods[1]));
        }
    }
}
