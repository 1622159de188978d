/*
 * A WebView that reports each scroll-position change to at most one registered listener, after
 * WebView's own handling has run.
 */
package hk.com.lanberel;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {
	private OnScrollChangeListener scrollListener;

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OnScrollChangeListener getOnScrollChangeListener() {
		return scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener receives the new and previous left/top scroll offsets; when no listener is
		// set, the call is skipped.
		if (scrollListener != null)
			scrollListener.onScrolled(this, l, t, oldl, oldt);

	}

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setOnScrollChangeListener(OnScrollChangeListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public static interface OnScrollChangeListener {
		public void onScrolled(WebView view, int l, int t, int oldl, int oldt);
	}
}
