package app.theme.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import java.util.List;

/**
 * Helpers for theme attributes, colors, animators, numbers and byte reading.
 */
@SuppressWarnings("WeakerAccess")
public final class ThemeUtils {

    /**
     * Formats minutes as 'H:MM', wrapped into one day.
     */
    public static String formatTime(int totalMinutes) {
        // Java's % keeps the dividend's sign, so -90 % 1440 is -90. Adding 1440 gives 1350, shown
        // as "22:30". An input of 1500 wraps to 60 and shows as "1:00". Hours are never
        // zero-padded.
        totalMinutes = totalMinutes % (60 * 24);
        if (totalMinutes < 0) {
            totalMinutes += (60 * 24);
        }
        StringBuffer sb = new StringBuffer();
        int hours = totalMinutes / 60;
        sb.append(hours).append(":");
        int min = totalMinutes % 60;
        // Pads minutes to two digits, so 5 becomes "05".
        if(min < 10) {
            sb.append("0");
        }
        sb.append(min);
        return sb.toString();
    }

    /**
     * Quick search [From, To] has the largest number of Number
     *
     * @param data  Data
     * @param start Starting position
     * @param end   End position
     * @return Return the largest number of Number
     */
    public static Number findMax(List<?> data, int start, int end) {
        if(data == null || data.size() <= 0) {
            return 0;
        }
        if(start < 0) {
            start = 0;
        }
        // A negative end or one past the list clamps to the last index. A start beyond the end
        // collapses the range to that one element.
        if(end < 0 || end >= data.size()) {
            end = data.size() - 1;
        }
        if(start > end) {
            start = end;
        }
        // The search is seeded from the first Number in the range. A range with no Numbers
        // returns 0.
        Number max = null;
        for(int i = start; i < data.size() && i <= end; i++) {
            Object obj = data.get(i);
            if(obj instanceof Number) {
                Number temp = (Number) obj;
                // Compares by doubleValue so mixed Number types can be ranked. On a tie the first
                // element is kept, and the element itself is returned.
                if(max == null || temp.doubleValue() > max.doubleValue()) {
                    max = temp;
                }
            }
        }
        return max == null ? 0 : max;
    }

    /**
     * Quick search [From, To] has the smallest number of Number
     *
     * @param data  Data
     * @param start Starting position
     * @param end   End position
     * @return Return the smallest number of Number
     */
    public static Number findMin(List<?> data, int start, int end) {
        if(data == null || data.size() <= 0) {
            return 0;
        }
        if(start < 0) {
            start = 0;
        }
        if(end < 0 || end >= data.size()) {
            end = data.size() - 1;
        }
        if(start > end) {
            start = end;
        }
        // Only the first element of the range is checked here. If it is not a Number, the method
        // returns 0 even when later elements are Numbers.
        if(!(data.get(start) instanceof Number)) {
            return 0;
        }
        // Seeded from the range itself, so this can return a negative value.
        Number min = (Number) data.get(start);
        for(int i = start; i < data.size() && i <= end; i++) {
            Object obj = data.get(i);
            if(obj instanceof Number) {
                Number temp = (Number) obj;
                if(temp.doubleValue() < min.doubleValue()) {
                    min = temp;
                }
            }
        }
        return min;
    }

    /**
     * Reads a little-endian int from the four bytes at the offset.
     *
     * @param bs     Data
     * @param offset Offset
     */
    public static int readInt(byte[] bs, int offset) {
        // Builds bytes 3, 2 and 1 from the high end, then adds byte 0. Bytes {0x01, 0x02, 0x03,
        // 0x04} give 0x04030201. The array must hold offset + 3, or the read throws
        // ArrayIndexOutOfBoundsException.
        int b = 0;
        for(int i = 3; i > 0; i--) {
            int tb = bs[i + offset];
            // Lifts a signed byte into 0..255 so its sign bits do not spread into the sum. For
            // example, -1 becomes 255.
            tb = (tb < 0 ? tb + 256 : tb);
            // There are three shifts in all, which puts byte 3 in bits 24 to 31. A top bit set
            // there yields a negative int.
            b = (b + tb) << 8;
        }
        b = b + (bs[0 + offset] < 0 ? bs[0 + offset] + 256 : bs[0 + offset]);
        return b;
    }

    /**
     * Reads a little-endian short from the two bytes at the offset.
     *
     * @param bs     Data
     * @param offset Offset
     */
    public static short readShort(byte[] bs, int offset) {
        // Bytes {0x34, 0x12} give 0x1234, which is 4660. Bytes {0xFF, 0xFF} give -1 because the
        // short casts wrap.
        short b = 0;
        for(int i = 1; i > 0; i--) {
            short tb = bs[i + offset];
            tb = (tb < 0 ? (short) (tb + 256) : (short) tb);
            b = (short) ((tb + b) << 8);
        }
        b = (short) (b + (bs[0 + offset] < 0 ? (short) (bs[0 + offset] + 256) : (short) bs[0 + offset]));
        if(bs[1 + offset] >> 7 == -1) {
            b = (short) (b - 65536);
        }
        return b;
    }

    /**
     * Whether the value lies within 0.001 of zero.
     *
     * @param value Data
     */
    public static boolean isNearZero(float value) {
        // Both bounds are exclusive, so 0.001f itself is not near zero.
        return (value < 0.001f && value > -0.001f);
    }

    /**
     * Rounds half away from zero.
     *
     * @param value Value
     * @return Return the rounded value
     */
    public static int roundToInt(float value) {
        // A cast truncates toward zero, so the value is shifted by half first. For example, 2.5
        // gives 3, -2.5 gives -3 and -2.4 gives -2. Values past the int range clamp to its bounds,
        // and NaN gives 0.
        return (int) (value + (value < 0 ? -0.5f : 0.5f));
    }

    /**
     * Whether all four values are zero.
     *
     * @param f1 Data 1
     * @param f2 Data 2
     * @param f3 Data 3
     * @param f4 Data 4
     */
    public static boolean allZero(float f1, float f2, float f3, float f4) {
        // Uses non-short-circuit &, so all four comparisons run. The value -0f counts as zero and
        // NaN does not.
        return (f1 == 0 & f2 == 0 & f3 == 0 & f4 == 0);
    }

    /** Maps code "1A0001" to "000001" when the key has 0x1000 in its 0xF000 bits and a zero low byte. */
    public static String normalizeCode(String resource, final int cacheKey) {
        // Any resource other than exactly "1A0001", including null, is returned unchanged. For
        // example, key 0x1200 passes both tests, while 0x1201 fails the low-byte test.
        return ((cacheKey & 0xF000) == 0x1000 && (cacheKey & 0xFF) == 0 && "1A0001".equals(resource) ? "000001" : resource);
    }

    /** Plays the animators together, led by an empty animator spanning their total duration. */
    public static void playTogetherWithTotalDuration(AnimatorSet animator, List<Animator> animators) {
        // The total is the latest end among the children, each counted as start delay plus one
        // duration. A delay of 100 with a duration of 300 and a delay of 0 with a duration of 250
        // give 400. An empty list gives 0, so setDuration never sees a negative value.
        long totalDuration = 0;
        for(int i = 0, size = animators.size(); i < size; i++) {
            Animator animatorItem = animators.get(i);
            long startDelay = animatorItem.getStartDelay();
            long startForDuration = startDelay + animatorItem.getDuration();
            totalDuration = Math.max(totalDuration, startForDuration);
        }

        // This animator runs from 0 to 0, so it changes no value and only its duration counts.
        ValueAnimator totDurationAnim = ValueAnimator.ofInt(0, 0);
        totDurationAnim.setDuration(totalDuration);
        // Inserts into the caller's list, which must be mutable. The size read above was taken
        // before this insert.
        animators.add(0, totDurationAnim);

        animator.playTogether(animators);
    }

    /** Distance between two points (float) */
    public static float distance(float x1, float y1, float x2, float y2){
        float dx1 = x1 - x2;
        float dy1 = y1 - y2;

        return (float) Math.sqrt(dx1*dx1 + dy1*dy1);
    }

    /** Distance between two points (int) */
    public static float distance(int x1, int y1, int x2, int y2){
        // Squares are computed in int, so a difference beyond 46340 overflows before the square
        // root is taken.
        int dx1 = x1 - x2;
        int dy1 = y1 - y2;

        return (float) Math.sqrt(dx1*dx1 + dy1*dy1);
    }

    /**
     * Resolves a theme attribute; returns null if the theme doesn't set it.
     */
    public static TypedValue resolveThemeAttribute(Context context, int attrRes) {
        TypedValue tv = new TypedValue();
        // With resolveRefs set to true, references are followed, so the value holds the final
        // data.
        if (context.getTheme().resolveAttribute(attrRes, tv, true)) {
            return tv;
        }
        return null;
    }

    /** Creates a tint filter for the drawable's current state, or null without tint or mode */
    public static PorterDuffColorFilter createTintFilter(
            Drawable tintDrawable, ColorStateList tint, PorterDuff.Mode tintMode) {
        if (tint == null || tintMode == null) {
            return null;
        }
        // The color is read from the drawable's state at this moment, so the filter must be
        // rebuilt when that state changes. A state with no match falls back to transparent.
        final int color = tint.getColorForState(tintDrawable.getState(), Color.TRANSPARENT);
        return new PorterDuffColorFilter(color, tintMode);
    }

    /** Returns the attribute's data, or throws if the theme doesn't set it */
    public static int getThemeAttributeDataOrThrow(
            Context context, int attributeRes, String errorMessageComponent) {
        TypedValue tv = resolveThemeAttribute(context, attributeRes);
        if (tv == null) {
            throw new IllegalArgumentException(
                    String.format(
                            "%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                            errorMessageComponent, context.getResources().getResourceName(attributeRes)));
        }
        return tv.data;
    }

    /** Returns the attribute's data, or the default if the theme doesn't set it */
    public static int getThemeAttributeDataOrDefault(Context context, int attributeRes, int defValue) {
        TypedValue tv = resolveThemeAttribute(context, attributeRes);
        if (tv != null) {
            return tv.data;
        }
        return defValue;
    }

    /** Returns the attribute's data from the view's theme, or throws naming the view's class */
    public static int getViewThemeAttributeData(View view, int attributeRes) {
        // getCanonicalName is null for anonymous and local classes, so the message would then read
        // "null".
        return ThemeUtils.getThemeAttributeDataOrThrow(
                view.getContext(), attributeRes, view.getClass().getCanonicalName());
    }

    /** Returns the boolean attribute, or the default if it is unset or no boolean */
    public static boolean getThemeBoolean(Context context, int attributeRes, boolean defValue) {
        TypedValue tv = resolveThemeAttribute(context, attributeRes);
        // Only a true boolean is accepted. An attribute set to another type falls back to the
        // default instead of testing its raw data.
        if (tv != null && tv.type == TypedValue.TYPE_INT_BOOLEAN) {
            return tv.data != 0;
        }
        return defValue;
    }

    /** Composites the second color, its alpha scaled, over the first */
    public static int applyAlpha(int realColor, int needColor, float alpha) {
        // Get the rounded alpha that is affected by the alpha of the mask color.
        int themedAlpha = Math.round(Color.alpha(needColor) * alpha);
        // Get the maskColor modified with the new alpha.
        int color_1 = ColorUtils.setAlphaComponent(needColor, themedAlpha);
        // With the mask color at alpha 200 and alpha 0.5, the rounded result is 100.
        // setAlphaComponent throws for a result outside 0..255, so alpha must keep the product in
        // that range.
        return ColorUtils.compositeColors(color_1, realColor);
    }

}
