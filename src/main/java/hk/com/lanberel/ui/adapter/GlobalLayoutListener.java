package hk.com.lanberel.ui.adapter;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * Once a key/value row is laid out, puts the value under the title when it does not fit beside
 * it (the value wraps). Runs once per bind.
 */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final KeyValueAdapter.KeyValueHolder holder;

    GlobalLayoutListener(KeyValueAdapter.KeyValueHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        holder.valueView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (holder.valueView.getLineCount() > 1) {
            holder.topLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }
}
