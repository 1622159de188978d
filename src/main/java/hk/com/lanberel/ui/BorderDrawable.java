/*
 * Paints a solid fill over the bounds and then, for each enabled side, a one-pixel strip along
 * that edge on top of it. setFillColor sets the fill and derives the border colour from it, and
 * setBorderSides (or its alias setBorders) picks the sides. Every setter calls invalidateSelf so
 * the host redraws.
 */
package hk.com.lanberel.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A plain colour background with a one-pixel border on the chosen sides (left, top, right,
 * bottom), drawn in a darker shade of the fill.
 */
public class BorderDrawable extends Drawable {

    private final Paint fillPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private boolean left;
    private boolean top;
    private boolean right;
    private boolean bottom;

    public BorderDrawable() {
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.FILL);
        setFillColor(0);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        // The unsigned shift gives the fill alpha as 0..255, and the border alpha is raised to at
        // least 0x40. So a transparent fill (the constructor's 0) still yields a faint black
        // border of 0x40000000.
        int alpha = Math.max(color >>> 24, 0x40);
        // Each channel is scaled to 70% and truncated, e.g. fill 0xFF336699 gives border
        // 0xFF23476B (51→35, 102→71, 153→107).
        int r = (int) (((color >> 16) & 0xff) * 0.7);
        int g = (int) (((color >> 8) & 0xff) * 0.7);
        int b = (int) ((color & 0xff) * 0.7);
        borderPaint.setColor((alpha << 24) | (r << 16) | (g << 8) | b);
        invalidateSelf();
    }

    public void setBorderSides(boolean left, boolean top, boolean right, boolean bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        invalidateSelf();
    }

    public void setBorders(boolean left, boolean top, boolean right, boolean bottom) {
        setBorderSides(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // The fill is drawn first so the border strips cover its edge pixels.
        canvas.drawRect(r, fillPaint);
        if (left) {
            canvas.drawRect(r.left, r.top, r.left + 1, r.bottom, borderPaint);
        }
        if (top) {
            canvas.drawRect(r.left, r.top, r.right, r.top + 1, borderPaint);
        }
        if (right) {
            canvas.drawRect(r.right - 1, r.top, r.right, r.bottom, borderPaint);
        }
        if (bottom) {
            canvas.drawRect(r.left, r.bottom - 1, r.right, r.bottom, borderPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // This replaces the alpha of both paints, including the border alpha derived in
        // setFillColor.
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
