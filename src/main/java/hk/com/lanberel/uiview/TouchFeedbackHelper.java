/*
 * Gives a view press feedback: it fades to half opacity over 100 ms on touch down, then animates
 * back on release or cancel to the alpha the view had when the helper was attached.
 */
package hk.com.lanberel.uiview;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class TouchFeedbackHelper {

  public static void applyTouchFeedback(View view) {
    // Replaces any touch listener already set on the view.
    view.setOnTouchListener(new AlphaTouchListener(view));
  }


  private static class AlphaTouchListener implements View.OnTouchListener {

    float originalAlpha = 1.0f;

    public AlphaTouchListener(View view) {
      if (Build.VERSION.SDK_INT >= 11) {
        // The starting alpha is captured only once here, so an alpha change made later elsewhere
        // is undone on the next release.
        originalAlpha = view.getAlpha();
      }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      try {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            if (Build.VERSION.SDK_INT >= 11) {
              v.animate().setDuration(100).alpha(0.5f);
            }
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            if (Build.VERSION.SDK_INT >= 11) {
              v.animate().setDuration(100).alpha(originalAlpha);
            }
            break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Returning false leaves the event unconsumed, so the view's own click handling still runs.
      return false;

    }

  }

}
