/*
 * Gives any view press feedback: applyPressEffect installs a touch listener that fades the view to
 * half opacity over 100 ms on touch down. On release or cancel, it fades the view back to the
 * alpha it had when the listener was made. This replaces any earlier touch listener on the view,
 * and the fades only run on Jelly Bean or later.
 */
package hk.com.lanberel.ui.view;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class TouchEffects {
	public static void applyPressEffect(View view) {
		view.setOnTouchListener(new AlphaTouchListener(view));
	}
	
	private static class AlphaTouchListener implements View.OnTouchListener {
		
		/**
		 * The alpha to return to is captured once, when the listener is built, so later alpha
		 * changes made to the view are not picked up.
		 */
		float normalAlpha							= 1.0f;
		
		public AlphaTouchListener (View view) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				normalAlpha = view.getAlpha();
			}
		}
		
        @Override
        public boolean onTouch(View v, MotionEvent event){
            try {
            	switch(event.getAction()) {
            	case MotionEvent.ACTION_DOWN:
            		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            			final long animDuration = 100;
            			v.animate().setDuration(animDuration).alpha(0.5f);
            		}
            		break;
            		
            	case MotionEvent.ACTION_MOVE:
            		break;
            		
            	case MotionEvent.ACTION_CANCEL:
            	case MotionEvent.ACTION_UP:
            		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        			final long animDuration = 100;
	        			v.animate().setDuration(animDuration).alpha(normalAlpha);
	        		}
            		break;
            	}
            }catch(Exception e) { e.printStackTrace(); }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        }
	}
}
