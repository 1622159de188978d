/*
 * Home screen fragment that shows market shortcut tiles for the enabled markets, loads a home web
 * page with device parameters appended, and scales a banner image to the screen width. All wiring
 * happens in onActivityCreated, after onCreateView has inflated the layout. Tapping a market tile
 * clears the shared order product and opens the trade detail activity on the tab that matches the
 * tile. In demo mode all three market tiles are forced visible, and the first, third and eighth
 * tiles are rebound to the statement, IPO and deposit screens, replacing the listeners set
 * earlier.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.CNTradeDepositActivity;
import hk.com.lanberel.ui.activity.CNTradeDetailActivity;
import hk.com.lanberel.ui.activity.CNTradeIPOActivity;
import hk.com.lanberel.ui.activity.CNTradeStatementActivity;
import hk.com.lanberel.ui.quote.OrderInfo;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.DeviceInfo;

import java.util.Arrays;

public class CNHomeFragment extends ExtendedFragment {
    public WebView webView;
    public ImageView imageView;

    protected RelativeLayout item1Layout;
    protected RelativeLayout item2Layout;
    protected RelativeLayout item3Layout;
    protected RelativeLayout item8Layout;

    @Override
    public void onFragmentAttached(Fragment childFragment) {
    }

    /**
     * Clears the product held by the shared OrderInfo singleton before launching. initTabIndex is
     * passed in the "initTab" extra; the tiles below pass 0, 1 or 2.
     */
    public void openTradeDetail(int initTabIndex) {
        OrderInfo.getInstance().clearProduct();

        Intent intent = new Intent(getActivity(), CNTradeDetailActivity.class);
        intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
        intent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
        intent.putExtra("initTab", initTabIndex);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView has already returned the inflated
        // view_cn_home layout.
        webView = (WebView) getView().findViewById(R.id.contentWebView);

        item1Layout = (RelativeLayout) getView().findViewById(R.id.cn_home_item1);
        item2Layout = (RelativeLayout) getView().findViewById(R.id.cn_home_item2);
        item3Layout = (RelativeLayout) getView().findViewById(R.id.cn_home_item3);

        // All three tiles start hidden. Each becomes visible only if its market code is in
        // EnabledMarkets: SHA for item1, HKEX for item2, US for item3. The demo-mode block at the
        // end can override this.
        item1Layout.setVisibility(View.GONE);
        item2Layout.setVisibility(View.GONE);
        item3Layout.setVisibility(View.GONE);

        if(Arrays.asList(ExtendedApplication.EnabledMarkets).contains(  "SHA"     ) )  {
            item1Layout.setVisibility(View.VISIBLE);
        }
        if(Arrays.asList(ExtendedApplication.EnabledMarkets).contains(  "HKEX"     ) )  {
            item2Layout.setVisibility(View.VISIBLE);
        }
        if(Arrays.asList(ExtendedApplication.EnabledMarkets).contains(  "US"    ) )  {
            item3Layout.setVisibility(View.VISIBLE);
        }

        // The eighth tile is not filtered by market, so its visibility comes from the layout
        // alone.
        item8Layout = (RelativeLayout) getView().findViewById(R.id.cn_home_item8);

        if (webView != null) {
            AppUtils.enableWebViewZoom(webView, getActivity());
            // The parameters are appended with a leading '&' directly onto HomePageURL; no '?' is
            // added here.
            String appendxtra = "&app_id=" + getActivity().getPackageName().toString() + "&device_id=" + DeviceInfo.getDeviceId() + "&model=" + DeviceInfo.getModel();
            String homeUrl = ExtendedApplication.HomePageURL + appendxtra;
            webView.loadUrl(homeUrl);
            webView.getSettings().setDomStorageEnabled(true);
            // An initial scale of 1, together with overview mode and a wide viewport, makes the
            // page start zoomed out to fit the view width.
            webView.setInitialScale(1);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // Every geolocation prompt is answered at once by granting the origin access
                    // without retaining the grant (the third argument is false), so the page never
                    // shows a permission dialog.
                    callback.invoke(origin, true, false);
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            });
        }

        item1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTradeDetail(0);
            }
        });

        item2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTradeDetail(1);
            }
        });

        item3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTradeDetail(2);
            }
        });

        item8Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast that asks the host to switch to tab "5" is posted to run 100 ms
                // after the tap instead of being sent inside the click handler. The tab index is
                // passed as a String.
                hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent("goToPageIndex");
                        i.putExtra("tabIndex", "5");
                        getActivity().sendBroadcast(i);
                    }
                }, 100L);
            }
        });

        imageView = (ImageView) getView().findViewById(R.id.contentImageView);
        if (imageView != null) {
            Matrix matrix = imageView.getImageMatrix();
            // The banner is scaled by screen width over drawable width on both axes, so its aspect
            // ratio is kept. For example, a 720-pixel drawable on a 1080-pixel screen gives a
            // ratio of 1.5.
            float imageWidth = imageView.getDrawable().getIntrinsicWidth();
            float screenWidth = getResources().getDisplayMetrics().widthPixels;
            float ratio = screenWidth/imageWidth;
            matrix.postScale(ratio, ratio);
            imageView.setImageMatrix(matrix);
        }

        // The listeners set here replace the ones set above for item1, item3 and item8. item2
        // keeps its market listener, which opens tab 1.
        if (ExtendedApplication.EnableDemoMode) {
            item1Layout.setVisibility(View.VISIBLE);
            item2Layout.setVisibility(View.VISIBLE);
            item3Layout.setVisibility(View.VISIBLE);
            item1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The statement screen opens only for a logged-in session; otherwise the tap
                    // does nothing.
                    if (SessionManager.getInstance().isLoggedIn()) {
                        Intent statementActivityIntent = new Intent(getActivity(), CNTradeStatementActivity.class);
                        statementActivityIntent.putExtra(CNActionBarFragment.EXTRA_SHOW_BACK, true);
                        statementActivityIntent.putExtra(CNActionBarFragment.EXTRA_SHOW_MENU, false);
                        startActivity(statementActivityIntent);
                    }
                }
            });

            item3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent ipoActivityIntent = new Intent(getActivity(), CNTradeIPOActivity.class);
                    ipoActivityIntent.putExtra(CNActionBarFragment.EXTRA_SHOW_BACK, true);
                    ipoActivityIntent.putExtra(CNActionBarFragment.EXTRA_SHOW_MENU, false);
                    startActivity(ipoActivityIntent);
                }
            });

            item8Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent depostActivityIntent = new Intent(getActivity(), CNTradeDepositActivity.class);
                    depostActivityIntent.putExtra(CNActionBarFragment.EXTRA_SHOW_BACK, true);
                    depostActivityIntent.putExtra(CNActionBarFragment.EXTRA_SHOW_MENU, false);
                    startActivity(depostActivityIntent);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_cn_home, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    /**
     * The parent's appear and hide notifications are ignored, so the web page is not reloaded when
     * this tab shows again.
     */
    @Override
    public void notifyAllChildWillAppear() {

    }

    @Override
    public void notifyAllChildWillHidden() {

    }
}
