package app.chart.indicator;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

/**
 * MACD: DIFF = EMA(C, short) - EMA(C, long), DEA = EMA(DIFF, mid), MACD = 2 * (DIFF - DEA). The
 * EMAs start from the first close. Values are kept in raw price units and divided by the price
 * unit when read.
 */
public class MacdData {

    /** short, long, mid; shared by all instances, read at the next calculation. */
    private static int[] periods = {12, 26, 9};

    private List<KlineBar> bars;
    private final List<Float> diffValues = new ArrayList<>();
    private final List<Float> deaValues = new ArrayList<>();
    private final List<Float> macdValues = new ArrayList<>();
    /** A raw 12345 reads as 12.345 at the default 1000. */
    private float priceUnit = 1000f;

    public MacdData(List<KlineBar> bars) {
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

    /** Applies to the next read; the stored values stay raw. */
    public void setPriceUint(float unit) {
        this.priceUnit = unit;
    }

    public float getDiff(int index) {
        return Series.at(diffValues, index) / priceUnit;
    }

    public float getDea(int index) {
        return Series.at(deaValues, index) / priceUnit;
    }

    public float getMacd(int index) {
        return Series.at(macdValues, index) / priceUnit;
    }

    /** Largest of DIFF, DEA and MACD over [start, end]. */
    public float getMax(int start, int end) {
        return Series.max(start, end, diffValues, deaValues, macdValues) / priceUnit;
    }

    public float getMin(int start, int end) {
        return Series.min(start, end, diffValues, deaValues, macdValues) / priceUnit;
    }

    private void calculate() {
        diffValues.clear();
        deaValues.clear();
        macdValues.clear();
        if (bars == null) {
            return;
        }
        int shortPeriod = periods[0];
        int longPeriod = periods[1];
        int midPeriod = periods[2];
        double emaShort = 0;
        double emaLong = 0;
        double dea = 0;
        for (int i = 0; i < bars.size(); i++) {
            double close = bars.get(i).getClosePrice();
            if (i == 0) {
                emaShort = close;
                emaLong = close;
            } else {
                emaShort = (2 * close + (shortPeriod - 1) * emaShort) / (shortPeriod + 1);
                emaLong = (2 * close + (longPeriod - 1) * emaLong) / (longPeriod + 1);
            }
            double diff = emaShort - emaLong;
            // DIFF is 0 on the first bar, so DEA starts from 0 too.
            dea = (2 * diff + (midPeriod - 1) * dea) / (midPeriod + 1);
            diffValues.add((float) diff);
            deaValues.add((float) dea);
            macdValues.add((float) (2 * (diff - dea)));
        }
    }
}
