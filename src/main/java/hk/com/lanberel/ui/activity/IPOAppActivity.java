/*
 * Shows a web page from the intent with agree and disagree buttons. Agree swaps the disclaimer
 * layout for the app layout on the same screen, and disagree finishes the activity. The buttons
 * get bordered backgrounds built from their own colors.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import common.util.debug.log.DebugLog;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppUtils;

public class IPOAppActivity extends ExtendedActivity implements
		FragmentHost.FragmentHostListener {

	public static String contentUrlExtra = DebugLog.prefixedKey(new StringBuilder(), ".CONTENT_URL");

	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_ipoapp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			WebView contentWebView = (WebView) this
					.findViewById(R.id.contentWebView);
			// A plain WebViewClient makes links open inside this WebView instead of being handed
			// to an external browser.
			contentWebView.setWebViewClient(new WebViewClient());
			String contentUrl = this.getIntent().getStringExtra(
					contentUrlExtra);
			// Zoom is enabled here, unlike the disclaimer screen, which disables it.
			AppUtils.enableWebViewZoom(contentWebView, this);
			// A missing extra gives a null URL. Any exception during setup is printed, and the
			// buttons are still wired below.
			contentWebView.loadUrl(contentUrl);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Button agreeButton = (Button) this.findViewById(R.id.agreeButton);
		Button disagreeButton = (Button) this
				.findViewById(R.id.disagreeButton);
		disagreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IPOAppActivity.this.finish();
			}
		});

		// Agree only switches which layout is visible. Nothing is recorded or sent, so the
		// disclaimer shows again the next time the activity is opened.
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IPOAppActivity.this.findViewById(R.id.disclaimerLayout)
						.setVisibility(View.GONE);
				IPOAppActivity.this.findViewById(R.id.ipoAppLayout)
						.setVisibility(View.VISIBLE);
			}
		});

		// agree / disagree button
		{
			// Only ColorDrawable backgrounds are replaced, keeping their color. Disagree gets
			// sides (true,false,false,true) and agree gets (true,false,false,false).
			Drawable background = disagreeButton.getBackground();
			if (background instanceof ColorDrawable) {
				int color = ((ColorDrawable) background).getColor();
				BorderDrawable borderDrawable = new BorderDrawable();
				borderDrawable.setFillColor(color);
				borderDrawable.setBorderSides(true,
						false, false, true);
				disagreeButton.setBackgroundDrawable(borderDrawable);
			}

			background = agreeButton.getBackground();
			if (background instanceof ColorDrawable) {
				int color = ((ColorDrawable) background).getColor();
				BorderDrawable borderDrawable = new BorderDrawable();
				borderDrawable.setFillColor(color);
				borderDrawable.setBorderSides(true, false, false, false);
				agreeButton.setBackgroundDrawable(borderDrawable);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onFragmentAttached(Fragment fragment) {

	}

	@Override
	public boolean handleEvent(int shortcutKey, int action, Object option) {
		// No shortcut keys are handled here.
		return false;
	}

	@Override
	public void initContent(Bundle savedInstanceState) {

	}

}
