/*
 * Specializes the shared news list screen. The factories store an optional product code in the
 * arguments, and onViewCreated installs a NewsAdapter over the inherited news data. Clicks on the
 * list either load the next page or open a news detail screen. For the CompanyWebPage list type, a
 * web view shows a page chosen by app language in place of the header. When a product code is
 * present, the list switches to company news for that stock and refreshes. reloadData pushes the
 * inherited list back into the same adapter.
 */
package hk.com.lanberel.ui.marketinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import hk.lanberel.ketradepro.config.MarketCategory;
import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.adapter.NewsAdapter;
import hk.com.lanberel.ui.cn.activity.CNNewsDetailActivity;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.DeviceInfo;

public class NewsListFragment extends hk.lanberel.ketradepro.marketinfo.fragments.NewsListFragment {

    /**
     * The code is stored under "productcode", the key onViewCreated reads back.
     */
    public static NewsListFragment newInstanceForProduct(String productCode) {
        NewsListFragment newsListFragment = new NewsListFragment();
        Bundle b = new Bundle();
        b.putString("productcode", productCode);
        newsListFragment.setArguments(b);
        return newsListFragment;
    }

    /**
     * An empty Bundle keeps getArguments() non-null, and onViewCreated relies on that when it
     * calls args.getString.
     */
    public static NewsListFragment newInstance() {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle b) {
        return inflater.inflate(R.layout.fragment_cn_news_list, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        super.onViewCreated(view, b);
        Bundle args = this.getArguments();
        // The default "" marks the case with no product code, which skips the company branch
        // further down.
        String productCode = args.getString("productcode","");


        // Built from the inherited news list and load-more flag; reloadData later refreshes this
        // same adapter instance.
        newsAdapter2 = new NewsAdapter(getNewsArrayList(),getcanLoadMore());
        getListView().setAdapter(newsAdapter2);


        View tabBar = view.findViewById(R.id.top_layout);
        WebView newsWebview = getView().findViewById(R.id.newsWebview);

        // The web view starts hidden and is shown only in the CompanyWebPage branch.
        if(newsWebview!=null) {
            newsWebview.setVisibility(View.GONE);
        }
        // Company web page: show the embedded page instead of the list header
        if(getListType() == MarketCategory.CompanyWebPage) {



            if(newsWebview!=null) {
                newsWebview.setVisibility(View.VISIBLE);
                tabBar.setVisibility(View.GONE);
                AppUtils.enableWebViewZoom(newsWebview,this.getActivity());


                String fromLanguage = "Android&";
                // paramDetail begins with "&", so it continues the query string of whichever base
                // URL is chosen below.
                String paramDetail = "&app_id="+this.getActivity().getPackageName().toString()+"&device_id="+ DeviceInfo.getDeviceId()+"&model="+DeviceInfo.getModel();
                String finalURL = "";
                // The locale codes eng, big5 and gb map to lang=en, tc and sc. For any other code
                // finalURL stays "", and only paramDetail is passed to loadUrl.
                if (AppLanguage.getInstance().getWebserviceLocale().equals("eng"))
                    finalURL = "https://ws.broker.example:9443/r/rd?platform=" + fromLanguage + "id=8" + "&lang=en";
                else if (AppLanguage.getInstance().getWebserviceLocale().equals("big5"))
                    finalURL = "https://ws.broker.example:9443/r/rd?platform=" + fromLanguage + "id=8"+"&lang=tc";
                else if (AppLanguage.getInstance().getWebserviceLocale().equals("gb"))
                    finalURL = "https://ws.broker.example:9443/r/rd?platform=" + fromLanguage + "id=8"+"&lang=sc";


                newsWebview.loadUrl(finalURL + paramDetail);

                newsWebview.getSettings().setDomStorageEnabled(true);
                // An initial scale of 1, with overview mode and a wide viewport, makes the page
                // zoom out to fit the view width.
                newsWebview.setInitialScale(1);
                newsWebview.getSettings().setLoadWithOverviewMode(true);
                newsWebview.getSettings().setUseWideViewPort(true);
                newsWebview.getSettings().setJavaScriptEnabled(true);
                newsWebview.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                        // Grants geolocation to the requesting origin (true) without keeping that
                        // permission for later requests (false).
                        callback.invoke(origin, true, false);
                        super.onGeolocationPermissionsShowPrompt(origin, callback);
                    }
                });
            }


        }

        // The company branch runs after the web page check. It sets the list type to Company,
        // hides the header, takes the stock code from the arguments and then refreshes.
        if(!productCode.isEmpty()) {
            this.setListType(MarketCategory.Company);
            view.findViewById(R.id.top_layout).setVisibility(View.GONE);
            this.setStockCode(this.getArguments().getString("productcode"));
            this.refreshMarketInfo();
        }


        // The search box background is chosen from the theme setting; only a setting of exactly
        // 100 gets the white background.
        if(AppSettings.getInstance().getThemeSetting() == 100) {
            getSearchEditText().setBackgroundResource(R.drawable.round_corner_background_whitecolor);
        }else {
            getSearchEditText().setBackgroundResource(R.drawable.round_corner_background_blackcolor);
        }


        getListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, android.view.View view, int position, long id) {
                // view type 1 is the "load more" row
                if(newsAdapter2.getItemViewType(position) == 1) {
                    loadNextPage();
                }else {
                    // Any row that is not the load-more row is a news item, fetched from the
                    // adapter by its position.
                    News news = newsAdapter2.getItem(position);
                    openNews(news);
                }
            }


        });

    }

    @Override
    public void reloadData() {

        // Replaces the items in the existing adapter rather than creating a new one, so the click
        // listener's reference stays valid.
        newsAdapter2.setItems(getNewsArrayList(),getcanLoadMore());

    }

    /**
     * Assigned in onViewCreated; the click listener and reloadData both use it.
     */
    private NewsAdapter newsAdapter2;
    @Override
    protected void openNews(News news) {
        // Only the news id and title go to the detail activity.
        getActivity().startActivity(CNNewsDetailActivity.createIntent(getActivity(),news.getId(),news.getTitle()));

    }
}
