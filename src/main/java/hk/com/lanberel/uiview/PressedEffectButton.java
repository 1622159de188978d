package hk.com.lanberel.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button drawn at half opacity while pressed, and at reduced opacity while disabled.
 */
public class PressedEffectButton extends Button {

    public PressedEffectButton(Context context) {
        super(context);
    }

    public PressedEffectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedEffectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(!isEnabled() ? 0.5f : isPressed() ? 0.5f : 1.0f);
    }
}
