/*
 * Shows the software-token help page in a WebView. onCreate hides the layout's title bar, clears
 * the cache and sets zoom and JavaScript options. It then builds the URL from a stored link plus a
 * language suffix. onResume hides the action bar's drawer control and shows its back button
 * instead.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppLanguage;

public class SecWebView2FAHelpActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final WebView webView = (WebView) findViewById(R.id.contentWebView);
		final RelativeLayout title = (RelativeLayout) findViewById(R.id.sec_webview_title_layout);
		final Button backButton = (Button) findViewById(R.id.sec_webview_backActionButton);

		title.setVisibility(View.GONE);

		// Passing true also clears cached disk files, so the page is fetched fresh each time the
		// screen is created.
		webView.clearCache(true);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(false);

		if (true) {
			webView.getSettings().setJavaScriptEnabled(true);
		}

		// Pinch zoom stays available through the built-in controls, while the on-screen zoom
		// buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		// A plain WebViewClient keeps followed links inside this WebView rather than handing them
		// to a browser.
		webView.setWebViewClient(new WebViewClient());

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// A non-null link from the user setting overwrites the shared ExtendedApplication value,
		// so other code reading that field sees it too. Otherwise the existing value is used.
		if (SessionManager.getInstance().getUserSetting().getSoftwareTokenHelpPageLink() != null) {
			ExtendedApplication.softwareTokenHelpPageLink = SessionManager.getInstance().getUserSetting().getSoftwareTokenHelpPageLink();
		}

		// The help page link is completed with the current language code
		if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
			// Language 1 appends "eng", 2 appends "big5" and 3 appends "gb". Any other language
			// value loads no page.
			webView.loadUrl(ExtendedApplication.softwareTokenHelpPageLink + "eng");
		} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
			webView.loadUrl(ExtendedApplication.softwareTokenHelpPageLink + "big5");
		} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
			webView.loadUrl(ExtendedApplication.softwareTokenHelpPageLink + "gb");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
        getActionBarFragment().setLeftDrawerWithoutDrawerLayoutVisible(false);
        getActionBarFragment().setbackButtonWithoutDrawerLayoutVisible(true);
	}

	@Override
	public void onFragmentAttached(Fragment fragment) {

	}

	@Override
	public void initContent(Bundle bundle) {

	}

	@Override
	public boolean handleEvent(int eventCode, int keycode, Object sender) {
		return false;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_sec_webview;
	}
}
