package hk.lanberel.ketradepro.config.format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text conversions of the company-info tables, e.g. "20231231" read with "yyyyMMdd" and
 * written with "yyyy/MM" as "2023/12".
 */
public class DateFormatUtils {

    private DateFormatUtils() {
    }

    /** The date in text of the given pattern; null for null or unreadable text. */
    public static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** The date as text of the given pattern; "" for null. */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static Date parseDate(String text, String pattern) {
        return parse(text, pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }
}
