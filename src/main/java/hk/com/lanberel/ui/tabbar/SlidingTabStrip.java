/*
 * Draws its decoration itself in onDraw, on top of a plain LinearLayout of tab views. The owning
 * layout passes the pager's position and offset to onViewPagerPageChanged. Every setter stores its
 * value and calls invalidate, so the next onDraw picks it up. The colour arrays are cycled by tab
 * index, so a single colour covers all tabs.
 */
package hk.com.lanberel.ui.tabbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside SlidingTabLayout. It draws a thin bottom border, dividers between
 * the tabs and, when highlighting is on, an underline under the selected tab that slides with the
 * pager's scroll offset.
 */
class SlidingTabStrip extends LinearLayout {

    /**
     * Sizes are in dp and are converted to pixels once, in the constructor.
     */
    private static final int BOTTOM_BORDER_THICKNESS_DIPS = 1;
    private static final byte BOTTOM_BORDER_COLOR_ALPHA = 0x26;
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int DIVIDER_THICKNESS_DIPS = 1;
    /**
     * Divider length as a share of the strip height; onDraw clamps it to 0..1.
     */
    private static final float DIVIDER_HEIGHT = 0.5f;
    private static final byte DIVIDER_COLOR_ALPHA = 0x20;

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint = new Paint();
    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    private int[] indicatorColors;
    private int[] dividerColors;
    private boolean highlightEnabled = true;

    /**
     * Tab the underline starts from, and how far (0..1) it has moved towards the next tab.
     */
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default; this turns drawing on so the decoration appears.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;
        int foreground = Color.BLACK;
        indicatorColors = new int[]{DEFAULT_SELECTED_INDICATOR_COLOR};
        // Defaults are one underline colour and one divider colour: black with its alpha replaced.
        dividerColors = new int[]{setColorAlpha(foreground, DIVIDER_COLOR_ALPHA)};

        // The int cast truncates, e.g. at density 1.5, 1 dp gives 1 px and 3 dp gives 4 px.
        bottomBorderThickness = (int) (BOTTOM_BORDER_THICKNESS_DIPS * density);
        bottomBorderPaint.setColor(setColorAlpha(foreground, BOTTOM_BORDER_COLOR_ALPHA));
        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        dividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIPS * density));
    }

    /**
     * TabColorizer declares no colours, so the strip keeps drawing with the colours set below.
     */
    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        invalidate();
    }

    /** Colours of the underline, used in turn by tab position. */
    void setSelectedIndicatorColors(int... colors) {
        // A null or empty array is ignored, so neither array is ever empty and the modulo in
        // onDraw never divides by zero.
        if (colors != null && colors.length > 0) {
            indicatorColors = colors;
        }
        invalidate();
    }

    /** Colours of the dividers, used in turn by tab position. */
    void setDividerColors(int... colors) {
        if (colors != null && colors.length > 0) {
            dividerColors = colors;
        }
        invalidate();
    }

    /** Whether the selected tab is underlined. */
    void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
        invalidate();
    }

    /**
     * Moves the underline to position, offset towards the next tab by positionOffset (0..1).
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // e.g. a height of 48 px gives a 24 px divider.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, DIVIDER_HEIGHT), 1f) * height);

        // The position can be past the last tab, e.g. before tabs are added; no underline is drawn
        // then.
        if (highlightEnabled && childCount > 0 && selectedPosition < childCount) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = indicatorColors[selectedPosition % indicatorColors.length];

            // Between tabs both edges move linearly. Example: offset 0.25 from a tab at 0..100
            // towards one at 100..200 gives left 25 and right 125. The last tab has no next tab,
            // so its underline does not move.
            if (selectionOffset > 0f && selectedPosition < (childCount - 1)) {
                int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
                // Blending is skipped when both tabs use the same colour.
                if (color != nextColor) {
                    color = blendColors(nextColor, color, selectionOffset);
                }
                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }

        // Drawn after the underline, so the border paints over the underline's lowest rows.
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Dividers are centred vertically and drawn at each tab's right edge except the last, so n
        // tabs get n-1 dividers.
        int separatorTop = (height - dividerHeightPx) / 2;
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(dividerColors[i % dividerColors.length]);
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx,
                    dividerPaint);
        }
    }

    private static int setColorAlpha(int color, byte alpha) {
        // Keeps the RGB of color and replaces only its alpha.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Mixes color1 and color2; ratio 1 gives color1, 0 gives color2.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Each channel is mixed on its own, e.g. ratio 0.5 of red 200 and red 100 gives 150. Alpha
        // is not mixed: Color.rgb returns an opaque colour.
        final float inverseRation = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
        // The int casts truncate, e.g. 150.9 becomes 150.
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
