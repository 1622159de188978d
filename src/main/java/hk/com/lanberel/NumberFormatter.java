package hk.com.lanberel;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import hk.com.lanberel.price.SessionManager;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Number, price and date formatting for the screens, the safe number parsers, the JSON field
 * readers of the fundamentals replies, and the hash and block cipher of the trade and price
 * protocols. Formatting always uses '.' and ',' (Locale.US) whatever the app language.
 */
public class NumberFormatter {

    private static final DecimalFormatSymbols US = DecimalFormatSymbols.getInstance(Locale.US);

    private NumberFormatter() {
    }

    // ---- protocol

    /**
     * Encrypts a trade request body already padded to a multiple of 8 bytes with the session's
     * application key (SessionManager.setAppKey), in the cipher of PpsDataBuilder.encrypt.
     */
    public static byte[] encrypt(byte[] data) throws GeneralSecurityException {
        return PpsDataBuilder.getInstance().encrypt(data, SessionManager.getInstance().getAppKey());
    }

    /** Decrypts a trade reply body encrypted as encrypt does; the padding spaces stay. */
    public static byte[] decrypt(byte[] data) {
        try {
            return PpsDataBuilder.getInstance().decrypt(data, SessionManager.getInstance().getAppKey());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Upper-case hexadecimal MD5 of the UTF-8 text: the price LOGIN token and the server-notice
     * req_key.
     */
    public static String hash(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Debug logging is on in the test environments only. */
    public static boolean isLogEnabled() {
        return ExtendedApplication.p_build_environment != ExtendedApplication.BuildEnvironment.PRODUCTION;
    }

    // ---- text tests

    /** Null, empty or only blanks. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    /** Digits only, e.g. a stock code "00700". */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("\\d+");
    }

    // ---- parsing

    /** The number in text, thousands separators ignored; 0 for null or non-numeric text. */
    public static double parseDouble(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Double.parseDouble(text.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double toDouble(String text) {
        return parseDouble(text);
    }

    public static double parseNumber(String text) {
        return parseDouble(text);
    }

    /** The whole number in text ("12" or "12.0"); 0 for null or non-numeric text. */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        String plain = text.replace(",", "").trim();
        try {
            return Integer.parseInt(plain);
        } catch (NumberFormatException e) {
            return (int) parseDouble(plain);
        }
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    // ---- JSON fields of the fundamentals replies (missing or blank fields read as 0 / "")

    public static double getJsonDouble(JSONObject json, String key) {
        return parseDouble(getJsonValue(json, key));
    }

    public static int getJsonInt(JSONObject json, String key) {
        return parseInt(getJsonValue(json, key));
    }

    /** A whole-number field too large for an int, e.g. the issued share capital "isc". */
    public static long getJsonFlag(JSONObject json, String key) {
        String value = getJsonValue(json, key).replace(",", "");
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return (long) parseDouble(value);
        }
    }

    public static String getJsonValue(JSONObject json, String key) {
        if (json == null || key == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "").trim();
    }

    public static double readDecimal(JSONObject json, String key) {
        return getJsonDouble(json, key);
    }

    public static String readAmount(JSONObject json, String key) {
        return getJsonValue(json, key);
    }

    public static int readInteger(JSONObject json, String key) {
        return getJsonInt(json, key);
    }

    public static long readFlag(JSONObject json, String key) {
        return getJsonFlag(json, key);
    }

    // ---- amounts and quantities

    /** A trimmed identifier, "" for null. */
    public static String format(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Groups the whole part of a numeric text every groupSize digits with ',' and keeps its
     * decimals as written: ("1234567.50", 3) gives "1,234,567.50". Text that is not a number
     * comes back unchanged.
     */
    public static String format(String text, int groupSize) {
        if (text == null) {
            return "";
        }
        String plain = text.replace(",", "").trim();
        if (!plain.matches("[-+]?\\d*(\\.\\d*)?") || plain.replaceAll("[-+.]", "").isEmpty()) {
            return text;
        }
        String sign = "";
        if (plain.startsWith("-") || plain.startsWith("+")) {
            sign = plain.startsWith("-") ? "-" : "";
            plain = plain.substring(1);
        }
        int dot = plain.indexOf('.');
        String whole = dot < 0 ? plain : plain.substring(0, dot);
        String decimals = dot < 0 ? "" : plain.substring(dot);
        if (whole.isEmpty()) {
            whole = "0";
        }
        StringBuilder grouped = new StringBuilder();
        int size = groupSize > 0 ? groupSize : 3;
        for (int i = 0; i < whole.length(); i++) {
            if (i > 0 && (whole.length() - i) % size == 0) {
                grouped.append(',');
            }
            grouped.append(whole.charAt(i));
        }
        return sign + grouped + decimals;
    }

    /**
     * An amount in the base currency shown in the currency whose rate (base units per unit) is
     * given, with thousands separators and 2 decimals: ("7800", 7.8) gives "1,000.00". A rate of 0
     * or less leaves the amount unconverted; null or non-numeric text comes back unchanged.
     */
    public static String format(String amount, double rate) {
        if (amount == null) {
            return null;
        }
        String plain = amount.replace(",", "").trim();
        double value;
        try {
            value = Double.parseDouble(plain);
        } catch (NumberFormatException e) {
            return amount;
        }
        if (rate > 0) {
            value = value / rate;
        }
        return new DecimalFormat("#,##0.00", US).format(value);
    }

    public static String formatNumber(String text) {
        return format(text, 3);
    }

    public static String formatNumber(String text, int groupSize) {
        return format(text, groupSize);
    }

    public static String formatNumber(String amount, double rate) {
        return format(amount, rate);
    }

    /** Thousands separators and only the decimals the value needs: 12500.5 gives "12,500.5". */
    public static String formatNumber(double value) {
        return new DecimalFormat("#,##0.#########", US).format(value);
    }

    public static String formatPlainText(String text) {
        return format(text, 3);
    }

    /**
     * An amount with thousands separators and 2 decimals, "18,510.00"; null when the text is not
     * a number.
     */
    public static String formatAmount(String amount) {
        if (amount == null) {
            return null;
        }
        try {
            double value = Double.parseDouble(amount.replace(",", "").trim());
            return new DecimalFormat("#,##0.00", US).format(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String formatWithDecimals(String amount, int decimals) {
        if (amount == null) {
            return null;
        }
        try {
            double value = Double.parseDouble(amount.replace(",", "").trim());
            return new DecimalFormat(decimals > 0 ? "#,##0." + repeat('0', decimals) : "#,##0", US).format(value);
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /**
     * A turnover compacted to K, M or B with up to 2 decimals: 12500000 gives "12.5M"; below 1000
     * the whole number is shown.
     */
    public static String formatTurnover(double value) {
        double size = Math.abs(value);
        DecimalFormat twoDecimals = new DecimalFormat("#,##0.##", US);
        if (size >= 1e9) {
            return twoDecimals.format(value / 1e9) + "B";
        } else if (size >= 1e6) {
            return twoDecimals.format(value / 1e6) + "M";
        } else if (size >= 1e3) {
            return twoDecimals.format(value / 1e3) + "K";
        }
        return new DecimalFormat("#,##0", US).format(value);
    }

    // ---- prices

    /**
     * A price with 3 decimals below 10 and 2 from 10 up, grouped: 0.255 gives "0.255", 345.6
     * gives "345.60".
     */
    public static String formatPrice(double price) {
        if (Double.isNaN(price) || Double.isInfinite(price)) {
            return "--";
        }
        return new DecimalFormat(Math.abs(price) < 10 ? "#,##0.000" : "#,##0.00", US).format(price);
    }

    /** A price or volume already in text: grouped, its decimals kept; "" and "--" unchanged. */
    public static String formatPrice(String text) {
        return format(text, 3);
    }

    public static String formatQuotePrice(double price) {
        return formatPrice(price);
    }

    public static String formatDisplayValue(double price) {
        return formatPrice(price);
    }

    public static String formatNominal(double price) {
        return formatPrice(price);
    }

    public static String formatNominal(String text) {
        return formatPrice(text);
    }

    /** A signed change with only the decimals it needs: "+0.25", "-1.2", "+0". */
    public static String formatChange(double change) {
        return new DecimalFormat("+#,##0.###;-#,##0.###", US).format(change);
    }

    /** A signed percentage with 2 decimals, without the % sign: "+1.23". */
    public static String formatChangePercent(double percent) {
        return new DecimalFormat("+0.00;-0.00", US).format(percent);
    }

    // ---- decimals

    /**
     * Typed number text kept to digits, one '.', a leading '-' and at most maxDecimals decimals,
     * without rounding: ("12.34567", 2) gives "12.34"; "12." stays "12." while being typed.
     */
    public static String formatDecimal(String text, int maxDecimals) {
        if (text == null) {
            return "";
        }
        String input = text.replace(",", "").trim();
        if (input.matches("[-+]?\\d*\\.?\\d+[eE][-+]?\\d+")) {
            input = new BigDecimal(input).toPlainString();
        }
        StringBuilder out = new StringBuilder();
        boolean dot = false;
        int decimals = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '-' && out.length() == 0) {
                out.append(c);
            } else if (c == '.' && !dot) {
                if (maxDecimals <= 0) {
                    break;
                }
                dot = true;
                out.append(c);
            } else if (c >= '0' && c <= '9') {
                if (dot) {
                    if (decimals >= maxDecimals) {
                        continue;
                    }
                    decimals++;
                }
                out.append(c);
            }
        }
        return out.toString();
    }

    public static String formatDecimalText(String text) {
        return formatDecimal(text, 2);
    }

    /** The value with the given number of decimals, no grouping: (18510, 2) gives "18510.00". */
    public static String formatDecimal(double value, int decimals) {
        return String.format(Locale.US, "%." + Math.max(decimals, 0) + "f", value);
    }

    public static String formatTwoDecimals(double value) {
        return formatDecimal(value, 2);
    }

    /** The value as plain text without exponent or trailing zeros: 10.10 gives "10.1". */
    public static String formatDecimal(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "0";
        }
        String plain = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        return plain.equals("-0") ? "0" : plain;
    }

    public static String toPlainText(double value) {
        return formatDecimal(value);
    }

    // ---- other text

    /** A news title with HTML entities decoded and runs of blanks folded; "" for null. */
    public static String formatTitle(String title) {
        if (title == null) {
            return "";
        }
        String text = Html.fromHtml(title).toString();
        return text.replaceAll("\\s+", " ").trim();
    }

    /** A file name for a URL: the hash of the URL, so one URL always maps to one file. */
    public static String toFileName(String url) {
        return hash(url);
    }

    /** Today's style of date, "yyyy-MM-dd" (10 characters), as the trade server writes dates. */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** Appends text in the given colour. */
    public static void appendColoredText(SpannableStringBuilder builder, String text, int color) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
