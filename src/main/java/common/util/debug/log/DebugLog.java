package common.util.debug.log;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.util.Log;

import app.common.CommonApplication;

import java.text.DecimalFormat;

/**
 * Small shared helpers: log lines and the builders that make them, package-prefixed extra keys,
 * broadcast Intent/IntentFilter builders and the chart coordinate arithmetic of the K-line views.
 */
public final class DebugLog {

    private DebugLog() {
    }

    // ---- log

    /** Writes one debug line; the value is printed with String.valueOf. */
    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInt(String tag, int value) {
        log(tag, value);
    }

    // ---- string builders: a builder holding the given parts in order

    public static StringBuilder newBuilder(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static StringBuilder builderOf(String... parts) {
        return newBuilder(parts);
    }

    public static StringBuilder log(String text) {
        return newBuilder(text);
    }

    public static StringBuilder stringBuilder(String text) {
        return newBuilder(text);
    }

    public static StringBuilder newStringBuilder(String text) {
        return newBuilder(text);
    }

    public static StringBuilder builder(String text) {
        return newBuilder(text);
    }

    public static StringBuilder begin(String text) {
        return newBuilder(text);
    }

    public static StringBuilder start(String text) {
        return newBuilder(text);
    }

    public static StringBuilder startLog(String text) {
        return newBuilder(text);
    }

    public static StringBuilder startMessage(String text) {
        return newBuilder(text);
    }

    public static StringBuilder message(String text) {
        return newBuilder(text);
    }

    public static StringBuilder messageBuilder(String text) {
        return newBuilder(text);
    }

    public static StringBuilder newMessage(String text) {
        return newBuilder(text);
    }

    /** "Watchlist 1 : start " + 3 + " " gives a builder holding "Watchlist 1 : start 3 ". */
    public static StringBuilder startWithNumber(String prefix, int number, String suffix) {
        return new StringBuilder(prefix).append(number).append(suffix);
    }

    /** Sets the paint to the label's colour and starts the label text. */
    public static StringBuilder colorBuilder(Paint paint, int color, String label) {
        paint.setColor(color);
        return new StringBuilder(label);
    }

    /** Ends the first message with first, and starts the next one with next. */
    public static StringBuilder appendPair(StringBuilder sb, String first, String next) {
        sb.append(first);
        return new StringBuilder(next);
    }

    // ---- strings

    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    public static String joinText(String a, String b, String c) {
        return join(a, b, c);
    }

    public static String concat(String text, int number) {
        return text + number;
    }

    public static String withNumber(String text, int number) {
        return concat(text, number);
    }

    /** "12.35" and "万" give "12.35万". */
    public static String appendUnit(String number, String unit) {
        return number + unit;
    }

    public static String padWith(String pad, String text) {
        return pad + text;
    }

    /** The builder's text followed by the value in the given format. */
    public static String formatLabel(DecimalFormat format, float value, StringBuilder sb) {
        return sb.append(format.format(value)).toString();
    }

    public static String appendFormatted(DecimalFormat format, float value, StringBuilder sb) {
        return formatLabel(format, value, sb);
    }

    public static String appendList(Object list, StringBuilder sb) {
        return sb.append(list).toString();
    }

    public static String appendValue(Object value, StringBuilder sb) {
        return appendList(value, sb);
    }

    /** The order-type and condition pages take the language code at the end of their URL. */
    public static String localizeUrl(String url, String language) {
        return url + language;
    }

    // ---- extra keys: the application package name followed by the suffix

    /** ".CONTENT_URL" gives e.g. "hk.com.lanberel.leegos.trade.CONTENT_URL". */
    public static String prefixedKey(StringBuilder sb, String suffix) {
        return sb.append(CommonApplication.getApplication().getPackageName()).append(suffix).toString();
    }

    public static String buildKey(StringBuilder sb, String suffix) {
        return prefixedKey(sb, suffix);
    }

    public static String appendPrefix(StringBuilder sb, String suffix) {
        return prefixedKey(sb, suffix);
    }

    public static String buildString(StringBuilder sb, String suffix) {
        return prefixedKey(sb, suffix);
    }

    // ---- broadcasts

    public static IntentFilter newIntentFilter(String action) {
        return new IntentFilter(action);
    }

    public static IntentFilter intentFilter(String action) {
        return newIntentFilter(action);
    }

    public static IntentFilter createIntentFilter(String action) {
        return newIntentFilter(action);
    }

    public static IntentFilter filterFor(String action) {
        return newIntentFilter(action);
    }

    /** A broadcast Intent for the action carrying one string extra. */
    public static Intent buildIntent(String action, String key, String value) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        return intent;
    }

    public static Intent createIntent(String action, String key, String value) {
        return buildIntent(action, key, value);
    }

    public static Intent newIntent(String action, String key, String value) {
        return buildIntent(action, key, value);
    }

    // ---- chart coordinates

    /**
     * Y of a value in a panel whose top shows max: (max - value) * height / range + top. For
     * example max 100, value 25, height 200, range 100 and top 10 give 160.
     */
    public static float scaleY(float max, float value, float height, float range, float top) {
        return (max - value) * height / range + top;
    }

    public static float volumeBarTop(float max, float value, float height, float range, float top) {
        return scaleY(max, value, height, range, top);
    }

    /** Left edge of bar i when bars of the given width start at x from bar start. */
    public static int barSlot(int i, int start, int width, int x) {
        return (i - start) * width + x;
    }

    /** (a + b) / divisor + offset: the centre of a candle, or the middle of a panel below a label. */
    public static int candleX(int a, int b, int divisor, int offset) {
        return (a + b) / divisor + offset;
    }

    /** (a - b) / divisor + offset: where a row of height b sits centred in a height a. */
    public static int rowCenter(int a, int b, int divisor, int offset) {
        return (a - b) / divisor + offset;
    }
}
