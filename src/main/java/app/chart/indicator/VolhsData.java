/*
 * Keeps each bar's volume as a float, along with a moving mean of it. setKlineData, which the
 * constructor runs, rebuilds both lists together, and the getters read them by index or as range
 * extremes through Series.
 */
package app.chart.indicator;

import app.quote.bar.KlineBar;

import java.util.ArrayList;
import java.util.List;

/** Volume per bar and its mean over the first configured period (5 by default). */
public class VolhsData {

    /** Shared by all instances; periods[0] is the mean's window. */
    private static int[] periods = {5, 10, 20};

    private List<KlineBar> bars;
    private final List<Float> volumes = new ArrayList<>();
    private final List<Float> volumeMas = new ArrayList<>();

    public VolhsData(List<KlineBar> bars) {
        setKlineData(bars);
    }

    /** Null or empty is ignored. */
    public static void setParam(int[] params) {
        if (params == null || params.length < 1) {
            return;
        }
        // Takes effect on the next setKlineData; only the first entry is read.
        periods = params;
    }

    public void setKlineData(List<KlineBar> bars) {
        this.bars = bars;
        calculate();
    }

    public float getVolume(int index) {
        return Series.at(volumes, index);
    }

    public float getVolumeMa(int index) {
        return Series.at(volumeMas, index);
    }

    public float getMaxValue(int start, int end) {
        return Series.max(start, end, volumes);
    }

    public float getMinValue(int start, int end) {
        return Series.min(start, end, volumes);
    }

    public float getMaxMa(int start, int end) {
        return Series.max(start, end, volumeMas);
    }

    public float getMinMa(int start, int end) {
        return Series.min(start, end, volumeMas);
    }

    private void calculate() {
        volumes.clear();
        volumeMas.clear();
        if (bars == null) {
            return;
        }
        for (int i = 0; i < bars.size(); i++) {
            volumes.add((float) bars.get(i).getTotal());
            // The mean ends at i and uses only the volumes added so far, so early bars average
            // fewer values. With a window of 5, volumes 100 and 300 give 200 at the second bar.
            volumeMas.add(Series.mean(volumes, i, periods[0]));
        }
    }
}
