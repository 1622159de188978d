package hk.com.lanberel;

import android.graphics.Color;

import hk.com.lanberel.util.AppSettings;

/**
 * Colours of the intraday and K-line charts. Rise and fall follow the up/down colour setting
 * (AppSettings.getUpDownColours): entry 0 of each pair is the rise colour, entry 1 the fall
 * colour. The chart background is white with grey axis text.
 */
public class ColorRes {

    public static final int backgroundColor = Color.WHITE;
    public static final int axisTextColor = 0xFF9D9D9D;
    public static final int panelTextColor = 0xFF666666;
    public static final int prevCloseLineColor = 0xFFB0B0B0;
    public static final int cursorDateBgColor = 0xFF737D89;
    public static final int cursorDateTextColor = Color.WHITE;
    /** Neither rise nor fall. */
    public static final int flatColor = 0xFF333333;

    /** MA5, MA10, MA20. */
    public static final int[] maColors = {0xFFFF9900, 0xFF3399FF, 0xFFCC33CC};
    /** The first, second and third line of an indicator panel. */
    public static final int[] indicatorColors = {0xFFFF9900, 0xFF3399FF, 0xFFCC33CC};

    public static final int[] upDownColors = riseFall();
    public static final int[] candleColors = riseFall();
    public static final int[] volumeColors = riseFall();

    private static int[] riseFall() {
        int[] colours = null;
        try {
            colours = AppSettings.getInstance().getUpDownColours(ExtendedApplication.getAppContext());
        } catch (Throwable t) {
        }
        if (colours == null || (colours[0] == 0 && colours[1] == 0)) {
            colours = new int[]{0xFF43A047, 0xFFE53935};
        }
        return colours;
    }

    /** The rise colour above the reference price, the fall colour below it, else flatColor. */
    public static int getPriceColor(double price, double reference) {
        if (price > reference) {
            return upDownColors[0];
        } else if (price < reference) {
            return upDownColors[1];
        }
        return flatColor;
    }

    public static int priceColor(double price, double reference) {
        return getPriceColor(price, reference);
    }
}
