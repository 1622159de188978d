package app.chart.indicator;

import app.theme.util.ThemeUtils;

import java.util.List;

/** Shared arithmetic of the indicator series: bounded reads, ranges and moving means. */
final class Series {

    private Series() {
    }

    /** The value at i, or 0 outside the list. */
    static float at(List<Float> values, int i) {
        return (values != null && i >= 0 && i < values.size()) ? values.get(i) : 0f;
    }

    /** Largest value of the lists over [start, end], never below 0 (ThemeUtils.findMax). */
    @SafeVarargs
    static float max(int start, int end, List<Float>... lists) {
        float max = 0f;
        for (List<Float> values : lists) {
            max = Math.max(max, ThemeUtils.findMax(values, start, end).floatValue());
        }
        return max;
    }

    /** Smallest value of the lists over [start, end]; 0 when they are empty. */
    @SafeVarargs
    static float min(int start, int end, List<Float>... lists) {
        float min = 0f;
        boolean first = true;
        for (List<Float> values : lists) {
            if (values == null || values.isEmpty()) {
                continue;
            }
            float v = ThemeUtils.findMin(values, start, end).floatValue();
            min = first ? v : Math.min(min, v);
            first = false;
        }
        return min;
    }

    /**
     * Mean of the n values ending at i. Early positions use the values there are: n=3 at i=1 is
     * (v0+v1)/2.
     */
    static float mean(List<Float> values, int i, int n) {
        int from = Math.max(0, i - n + 1);
        float sum = 0f;
        for (int j = from; j <= i; j++) {
            sum += values.get(j);
        }
        return sum / (i - from + 1);
    }
}
