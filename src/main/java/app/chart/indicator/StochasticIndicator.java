/*
 * Computes, for each bar and each configured look-back period, (highest high − close) × 100 /
 * (highest high − lowest positive low) over the window ending at that bar, storing one list of
 * values per period. The periods live in a static array shared by all instances, which setParam
 * replaces. recalculate copies that array, so a new setting only reaches instances rebuilt
 * afterwards by the constructor or setKlineData. getValuesForPeriod and getWr then find a list by
 * its period value rather than by position.
 */
package app.chart.indicator;

import app.quote.bar.KlineBar;
import app.theme.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 按周期计算 (最高价 - 收盘价) * 100 / (最高价 - 最低价) 的指标
 */
public class StochasticIndicator {

    private List<KlineBar> klineData = null;
    private List<List<Float>> indicatorValues;  //每个周期一列指标值
    private int[] builtPeriods;  //计算指标值时使用的周期
    /**
     * Default periods, shared by every instance and read at each recalculation.
     */
    private static int[] levelPeriods = {14, 28};

    public StochasticIndicator(List<KlineBar> data) {
        klineData = data;
        recalculate();
    }

    /**
     * Null or fewer than two periods are ignored; otherwise the caller's array itself is kept, not
     * a copy.
     */
    public static void setParam(int[] numParams) {
        if (numParams == null || numParams.length < 2) {
            return;
        }
        if (Arrays.equals(numParams, levelPeriods)) {
            return;
        }
        levelPeriods = numParams;
    }

    //获取指定周期在指定位置的指标值
    public float getWr(int numParam, int index) {
        List<Float> values = getValuesForPeriod(numParam);
        if (values == null) {
            return 0;
        }
        // An unknown period or out-of-range index returns 0, which looks the same as a real value
        // of 0.
        if (index >= 0 && index < values.size()) {
            return values.get(index);
        } else {
            return 0;
        }
    }

    public void setKlineData(List<KlineBar> data) {
        klineData = data;
        recalculate();
    }

    /**
     * 获取某个周期上的指标值列表
     */
    public List<Float> getValuesForPeriod(int numParam) {
        if (indicatorValues == null || builtPeriods == null) {
            return null;
        }
        // Column i was built for builtPeriods[i]. A period not in the array returns null.
        for (int i = 0; i < builtPeriods.length; i++) {
            if (numParam == builtPeriods[i]) {
                return indicatorValues.get(i);
            }
        }
        return null;
    }

    private void recalculate() {
        if (indicatorValues == null) {
            indicatorValues = new ArrayList<>();
        } else {
            indicatorValues.clear();
        }

        if (klineData == null) {
            builtPeriods = null;
            return;
        }

        // The copy keeps column i tied to builtPeriods[i] even if levelPeriods is replaced later.
        builtPeriods = levelPeriods.clone();
        int paramNum = builtPeriods.length;
        for (int i = 0; i < paramNum; ++i) {
            indicatorValues.add(new ArrayList<>());
        }

        int sizeOfKline = klineData.size();
        List<Integer> maxPriceList = new ArrayList<>();
        List<Integer> minPriceList = new ArrayList<>();

        for (int i = 0; i < sizeOfKline; i++) {
            maxPriceList.add(klineData.get(i).getMaxPrice());
            minPriceList.add(klineData.get(i).getMinPrice());
            for (int l = 0; l < paramNum; l++) {
                int numParam = builtPeriods[l];
                int currentDateIndex = i;
                // Early bars get a shorter window: period 14 at i = 5 gives -8, which is clamped
                // to bar 0 for the lows, so the window covers bars 0..5.
                int firstDateIndex = i - numParam + 1;
                float max = ThemeUtils.findMax(maxPriceList, firstDateIndex, currentDateIndex).floatValue();
                float min;
                Number tempMin = 0;
                if (minPriceList.size() > 0) {
                    int min1 = firstDateIndex < 0 ? 0 : firstDateIndex;
                    // minPriceList holds i + 1 entries here, so max1 is i, and the loop ending at
                    // the list size stops right after max1.
                    int max1 = currentDateIndex < 0 || currentDateIndex >= minPriceList.size() ? minPriceList.size() - 1 : currentDateIndex;
                    min1 = min1 > max1 ? max1 : min1;
                    if (minPriceList.get(min1) instanceof Number) {
                        tempMin = (Number) minPriceList.get(min1);
                        for (int j = min1; j < minPriceList.size() && min1 <= max1; j++) {
                            Object tempNum = minPriceList.get(j);
                            // Lows of zero or below are skipped, and a starting zero is replaced
                            // by the first positive low; if every low is zero, min stays 0.
                            if (tempNum instanceof Number && ((Number) tempNum).doubleValue() > 0) {
                                if (tempMin.doubleValue() == 0 || ((Number) tempNum).doubleValue() < tempMin.doubleValue()) {
                                    tempMin = (Number) tempNum;
                                }
                            }
                        }
                    }

                }
                min = tempMin.floatValue();

                // A flat window is widened: high 100 and low 100 make max 101, so a close of 100
                // gives (101 − 100) × 100 / 1 = 100.
                max = max <= min ? min + 1 : max;

                List<Float> values = indicatorValues.get(l);
                float divided = max - min;//分母
                if (divided == 0) {
                    values.add(0f);//当最大值和最小值都相等的时候直接添加一个0
                } else {
                    // Example: high 120, low 100 and close 105 give (120 − 105) × 100 / 20 = 75.
                    values.add(((max - ((float) klineData.get(i).getClosePrice())) * 100.0f / (divided)));
                }
            }
        }
    }
}
