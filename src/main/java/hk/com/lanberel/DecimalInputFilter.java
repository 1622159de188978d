package hk.com.lanberel;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a number field to digits (and thousands commas) with at most one '.' and at most the given number of decimals;
 * an edit that would break this is refused.
 */
public class DecimalInputFilter implements InputFilter {

    private final int maxDecimals;

    public DecimalInputFilter(int maxDecimals) {
        this.maxDecimals = maxDecimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        String pattern = maxDecimals > 0 ? "[\\d,]*(\\.\\d{0," + maxDecimals + "})?" : "[\\d,]*";
        return result.matches(pattern) ? null : "";
    }
}
