package hk.lanberel.ketradepro.marketinfo.models;

import java.util.Locale;

/**
 * One row of a company-info grid: a caption and the values of two periods.
 */
public class CoInfoGridSheetItem {
    private final String col0_Text;
    private final String col1_Text;
    private final String col2_Text;
    public int col1_TextColor;
    public int col2_TextColor;

    public CoInfoGridSheetItem(String col0, String col1, String col2) {
        this.col0_Text = col0;
        this.col1_Text = col1 == null ? "" : col1;
        this.col2_Text = col2 == null ? "" : col2;
    }

    /**
     * Figures are written with thousands separators and the given number of decimals, e.g.
     * 12345.6 with 2 gives "12,345.60".
     */
    public CoInfoGridSheetItem(String col0, double col1, double col2, int decimals) {
        this(col0, format(col1, decimals), format(col2, decimals));
    }

    private static String format(double value, int decimals) {
        return String.format(Locale.ENGLISH, "%,." + decimals + "f", value);
    }

    public String getCol0_Text() {
        return col0_Text;
    }

    public String getCol1_Text() {
        return col1_Text;
    }

    public String getCol2_Text() {
        return col2_Text;
    }
}
