package app.chart.indicator;

import app.quote.bar.KlineBar;
import app.theme.util.ThemeUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 动向（ADX、ADXR）指标 */
public class AdxIndicator {

	/**
	 * Shared by every instance: periods[0] is the window for the DM and TR sums behind +DI/-DI,
	 * and periods[1] is the window for ADX and the ADXR lag. It is only read inside calculate, so
	 * a change made through setParam affects an instance only after its next recalculation.
	 */
	public static int[] periods = {14, 6};

	/**
	 * Overwritten from periods at the start of each calculate, so these initial values only hold
	 * before the first calculation.
	 */
	private int diPeriod = 14;
	private int adxPeriod = 6;

	/** +DI */
	private List<Float> plusDi;
	/** -DI */
	private List<Float> minusDi;
	/** ADX */
	private List<Float> adx;
	/** ADXR */
	private List<Float> adxr;
	/** +DM */
	private List<Float> plusDm;
	/** -DM */
	private List<Float> minusDm;
	/** DX */
	private List<Float> dx;
	/** TR */
	private List<Float> trueRange;
	/**
	 * Source bars; every series list is index-aligned with this list after calculate.
	 */
	private List<KlineBar> bars = null;

	/**
	 * Computes all series immediately, so the getters are usable as soon as the object exists.
	 */
	public AdxIndicator(List<KlineBar> bars) {
		this.bars = bars;
		calculate();
	}

	/**
	 * Ignores null or short arrays and an equal array; otherwise it stores the caller's array
	 * reference itself. Only the first two elements are used, and nothing is recalculated here.
	 */
	public static void setParam(int[] params) {
		if (params == null || params.length < 2) {
			return;
		}
		if(Arrays.equals(params, periods)) {
			return;
		}
		periods = params;
	}

	/**
	 * Returns 0 both before any calculation and for an index outside the series, so callers cannot
	 * tell a real zero from a missing value.
	 */
	public float getAdx(int index) {
		if (adx == null) {
			return 0.0f;
		}
		return (index >= 0 && index < adx.size()) ? adx.get(index) : 0.0f;
	}

	public float getAdxr(int index) {
		if (adxr == null) {
			return 0.0f;
		}
		return (index >= 0 && index < adxr.size()) ? adxr.get(index) : 0.0f;
	}

	public float getMdi(int index) {
		if (minusDi == null) {
			return 0.0f;
		}
		return (index >= 0 && index < minusDi.size()) ? minusDi.get(index) : 0.0f;
	}

	public float getPdi(int index) {
		if (plusDi == null) {
			return 0.0f;
		}
		return (index >= 0 && index < plusDi.size()) ? plusDi.get(index) : 0.0f;
	}

	/** DMI指标栏底 */
	public float getMin(int start, int end) {
		// Only plusDi is checked because calculate fills all four lists together to the same
		// length.
		if (plusDi == null || plusDi.size() <= 0) {
			return 0.0f;
		}
		float minPDI = ThemeUtils.findMin(plusDi, start, end).floatValue();
		float minMDI = ThemeUtils.findMin(minusDi, start, end).floatValue();
		float minADX = ThemeUtils.findMin(adx, start, end).floatValue();
		float minADXR = ThemeUtils.findMin(adxr, start, end).floatValue();
		return Math.min(Math.min(Math.min(minPDI, minMDI), minADX), minADXR);
	}

	/** DMI指标栏顶 */
	public float getMax(int start, int end) {
		if (plusDi == null || plusDi.size() <= 0) {
			return 0.0f;
		}
		float maxPDI = ThemeUtils.findMax(plusDi, start, end).floatValue();
		float maxMDI = ThemeUtils.findMax(minusDi, start, end).floatValue();
		float maxADX = ThemeUtils.findMax(adx, start, end).floatValue();
		float maxADXR = ThemeUtils.findMax(adxr, start, end).floatValue();
		return Math.max(Math.max(Math.max(maxPDI, maxMDI), maxADX), maxADXR);
	}

	/** 最小-DI */
	public float minMinusDi(int start, int end) {
		if (minusDi == null || minusDi.size() <= 0) {
			return 0.0f;
		}
		return ThemeUtils.findMin(minusDi, start, end).floatValue();
	}

	/**
	 * Covers the whole series, from index 0 through the last bar.
	 */
	public float getADXBottomValue() {
		if (bars == null || bars.size() == 0) {
			return 0;
		}
		return minAdx(0, bars.size() - 1);
	}

	public float getADXRBottomValue() {
		if (bars == null || bars.size() == 0) {
			return 0;
		}
		return minAdxr(0, bars.size() - 1);
	}

	public float getADXRTopValue() {
		if (bars == null || bars.size() == 0) {
			return 0;
		}
		return maxAdxr(0, bars.size() - 1);
	}

	public float getADXTopValue() {
		if (bars == null || bars.size() == 0) {
			return 0;
		}
		return maxAdx(0, bars.size() - 1);
	}

	public float getDMIBottomValue() {
		if (bars == null || bars.size() == 0) {
			return 0;
		}
		return getMin(0, bars.size() - 1);
	}

	public float getDMITopValue() {
		if (bars == null || bars.size() == 0) {
			return 0;
		}
		return getMax(0, bars.size() - 1);
	}

	public float getMDIBottomValue() {
		if (bars == null || bars.size() == 0) {
			return 0;
		}
		return minMinusDi(0, bars.size() - 1);
	}

	public float getMDITopValue() {
		if (bars == null || bars.size() == 0) {
			return 0;
		}
		return maxMinusDi(0, bars.size() - 1);
	}

	public float getPDIBottomValue() {
		if (bars == null || bars.size() == 0) {
			return 0;
		}
		return minPlusDi(0, bars.size() - 1);
	}

	public float getPDITopValue() {
		if (bars == null || bars.size() == 0) {
			return 0;
		}
		return maxPlusDi(0, bars.size() - 1);
	}

	/** 最大-DI */
	public float maxMinusDi(int start, int end) {
		if (minusDi == null || minusDi.size() <= 0) {
			return 0.0f;
		}
		return ThemeUtils.findMax(minusDi, start, end).floatValue();
	}

	/** 最小+DI */
	public float minPlusDi(int start, int end) {
		if (plusDi == null || plusDi.size() <= 0) {
			return 0.0f;
		}
		return ThemeUtils.findMin(plusDi, start, end).floatValue();
	}

	/** 最大+DI */
	public float maxPlusDi(int start, int end) {
		if (plusDi == null || plusDi.size() <= 0) {
			return 0.0f;
		}
		return ThemeUtils.findMax(plusDi, start, end).floatValue();
	}

	/**
	 * Replaces the bars and recomputes every series, reusing the existing lists.
	 */
	public void setKlineData(List<KlineBar> bars) {
		this.bars = bars;
		calculate();
	}

	/** 最小动向指数 */
	public float minAdx(int start, int end) {
		if (adx == null || adx.size() <= 0) {
			return 0.0f;
		}
		return ThemeUtils.findMin(adx, start, end).floatValue();
	}

	/** 最小动向指数平均值 */
	public float minAdxr(int start, int end) {
		if (adxr == null || adxr.size() <= 0) {
			return 0.0f;
		}
		return ThemeUtils.findMin(adxr, start, end).floatValue();
	}

	/** 最大动向指数平均值 */
	public float maxAdxr(int start, int end) {
		if (adxr == null || adxr.size() <= 0) {
			return 0.0f;
		}
		return ThemeUtils.findMax(adxr, start, end).floatValue();
	}

	/** 最大动向指数 */
	public float maxAdx(int start, int end) {
		if (adx == null || adx.size() <= 0) {
			return 0.0f;
		}
		return ThemeUtils.findMax(adx, start, end).floatValue();
	}

	/**
	 * The lists are created once and cleared on each run. Index 0 is seeded with 0 because bar 0
	 * has no previous bar. With an empty bar list, each series still ends up holding that single
	 * zero.
	 */
	private void calculate() {
		if (bars == null) {
			return;
		}

		int size = bars.size();
		if (plusDi == null) {
			plusDi = new ArrayList<>(size);
		}
		plusDi.clear();
		if (minusDi == null) {
			minusDi = new ArrayList<>(size);
		}
		minusDi.clear();
		if (adx == null) {
			adx = new ArrayList<>(size);
		}
		adx.clear();
		if (adxr == null) {
			adxr = new ArrayList<>(size);
		}
		adxr.clear();
		if (plusDm == null) {
			plusDm = new ArrayList<>(size);
		}
		plusDm.clear();
		if (minusDm == null) {
			minusDm = new ArrayList<>(size);
		}
		minusDm.clear();
		if (dx == null) {
			dx = new ArrayList<>(size);
		}
		dx.clear();
		if (trueRange == null) {
			trueRange = new ArrayList<>(size);
		}
		trueRange.clear();

		plusDm.add(0, 0.0f);
		minusDm.add(0, 0.0f);
		dx.add(0, 0.0f);
		trueRange.add(0, 0.0f);
		plusDi.add(0, 0.0f);
		minusDi.add(0, 0.0f);
		adx.add(0, 0.0f);
		adxr.add(0, 0.0f);

		diPeriod = periods[0];
		adxPeriod = periods[1];

		// Running window sums are kept in double; each bar adds its newest value and, once the
		// window is full, drops the one diPeriod (or adxPeriod) bars back.
		double temp_pdm = 0.0;
		double temp_mdm = 0.0;
		double temp_TR = 0.0;
		double temp_DX = 0.0;

		for (int i = 1; i < size; i++) {
			// 计算 +DM、-DM：负值取0，较小者置0，二者相等时均置0
			plusDm.add(i, (float) (bars.get(i).getMaxPrice() - bars.get(i - 1).getMaxPrice()));
			// Example: the high rises by 2 and the low falls by 1, so +DM is 2 and -DM is 1, and
			// the smaller one, -DM, is then zeroed.
			if (plusDm.get(i) < 0) {
				plusDm.set(i, 0.0f);
			}
			minusDm.add(i, (float) (bars.get(i - 1).getMinPrice() - bars.get(i).getMinPrice()));
			if (minusDm.get(i) < 0) {
				minusDm.set(i, 0.0f);
			}
			if (plusDm.get(i) > minusDm.get(i)) {
				minusDm.set(i, 0.0f);
			} else if (plusDm.get(i) < minusDm.get(i)) {
				plusDm.set(i, 0.0f);
			} else {
				minusDm.set(i, 0.0f);
				plusDm.set(i, 0.0f);
			}

			// 计算多日+DM、-DM、TR
			if (i < diPeriod) {
				// Because index 0 holds the seeded 0, at i == diPeriod the subtracted value is
				// that zero. With a period of 14, the sum then covers bars 1 through 14, exactly
				// 14 values.
				temp_pdm += plusDm.get(i);
			} else {
				temp_pdm = temp_pdm + (plusDm.get(i) - plusDm.get(i - diPeriod));
			}

			if (i < diPeriod) {
				temp_mdm += minusDm.get(i);
			} else {
				temp_mdm = temp_mdm + (minusDm.get(i) - minusDm.get(i - diPeriod));
			}

			// True range is the largest of the bar's own high-low span and the gaps from the
			// previous close to this high and low.
			trueRange.add(i, (float) Math.max(
					Math.max(Math.abs(bars.get(i).getMaxPrice() - bars.get(i).getMinPrice()),
							Math.abs(bars.get(i).getMaxPrice() - bars.get(i - 1).getClosePrice())),
					Math.abs(bars.get(i).getMinPrice() - bars.get(i - 1).getClosePrice())));

			if (i < diPeriod) {
				temp_TR += trueRange.get(i);
			} else {
				temp_TR = temp_TR + (trueRange.get(i) - trueRange.get(i - diPeriod));
			}

			// 计算+DI和-DI
			if (temp_TR != 0.0) {
				plusDi.add(i, (float) (temp_pdm / temp_TR * 100));
				minusDi.add(i, (float) (temp_mdm / temp_TR * 100));
			} else {
				plusDi.add(i, 0.0f);
				minusDi.add(i, 0.0f);
			}

			// 计算DX
			if (plusDi.get(i) + minusDi.get(i) != 0) {
				dx.add(i, Math.abs(plusDi.get(i) - minusDi.get(i)) / (plusDi.get(i) + minusDi.get(i)) * 100);
			} else {
				dx.add(i, 0.0f);
			}

			// 计算ADX(DX的平均值)
			if (i < adxPeriod) {
				temp_DX += dx.get(i);
				adx.add(i, (float) (temp_DX / (i + 1)));
			} else {
				temp_DX = temp_DX + (dx.get(i) - dx.get(i - adxPeriod));
				adx.add(i, (float) (temp_DX / adxPeriod));
			}

			// 计算ADXR(当前ADX与前期ADX的平均值)
			if (i < adxPeriod) {
				adxr.add(i, (float)((adx.get(i) + adx.get(i-1)) / 2.0));
			} else {
				adxr.add(i, (float) ((adx.get(i) + adx.get(i - adxPeriod)) / 2.0));
			}
		}
	}
}
