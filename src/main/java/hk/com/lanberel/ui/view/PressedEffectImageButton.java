/*
 * Ties the button's own opacity to its state, with no state-list drawable needed.
 */
package hk.com.lanberel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton drawn at half opacity while pressed or disabled.
 */
public class PressedEffectImageButton extends ImageButton {

    public PressedEffectImageButton(Context context) {
        super(context);
    }

    public PressedEffectImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedEffectImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Called on every state change such as press, release or enable, so the alpha follows each
        // one; enabled and not pressed gives full opacity.
        setAlpha(!isEnabled() || isPressed() ? 0.5f : 1.0f);
    }
}
