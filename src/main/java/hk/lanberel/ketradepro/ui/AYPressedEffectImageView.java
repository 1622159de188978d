/*
 * Dims itself by changing its alpha each time its drawable state changes, such as on a press or a
 * change of enabled state.
 */
package hk.lanberel.ketradepro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button that dims while pressed or disabled.
 */
public class AYPressedEffectImageView extends ImageView {

    public AYPressedEffectImageView(Context context) {
        super(context);
    }

    public AYPressedEffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AYPressedEffectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Disabled wins over pressed: a disabled view shows 0.3 even while pressed, a pressed one
        // shows 0.5, and otherwise the view is fully opaque.
        setAlpha(!isEnabled() ? 0.3f : isPressed() ? 0.5f : 1f);
    }
}
