/*
 * A fragment that lists market news, either the latest news for a category or the news for one
 * stock code, and opens an item when it is tapped. refreshMarketInfo loads the first page. By
 * default it sends a paged NewsListRequest through the spice manager. When the updated news API
 * setting is on, it instead starts an AsyncTask that fills placeholders in a headline URL and
 * issues an HTTP GET. loadMoreNews fetches the page after pageNumber and appends only items whose
 * ids are new. newsList is the same list the adapter shows, so it is changed in place and then
 * pushed again through reloadData. The loading flag keeps paged requests from overlapping,
 * canLoadMore drives the adapter's "load more" cell, and onVisible starts the first load whenever
 * the list is empty.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.ApiWrapper;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.MarketCategory;
import hk.com.lanberel.ui.adapter.NewsAdapter;
import hk.com.lanberel.util.HttpClient;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.network.NewsListRequest;
import hk.com.lanberel.leegos.trade.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends BaseMarketFragment {

    /**
     * Selects the query: Company asks for news of stockCode in market and shows the search bar,
     * and any other value asks for the latest news of that category.
     */
    private MarketCategory listType;
    private String stockCode;
    private int market;
    private Date date;
    private ListView listView;
    private EditText searchEditText;
    private NewsAdapter newsAdapter;
    /**
     * This is the same instance given to the adapter, so it is only cleared or appended to and
     * never replaced.
     */
    ArrayList<News> newsList = new ArrayList<News>();
    /**
     * Set just before a spice request starts and cleared in both its success and failure
     * callbacks; refreshMarketInfo and loadMoreNews return at once while it is true.
     */
    boolean loading;
    /**
     * True when the last page came back full, for example 20 items with pageSize 20; with 19 items
     * there is assumed to be no further page.
     */
    boolean canLoadMore;
    /**
     * The last page loaded successfully. A refresh resets it to 1, and load-more asks for
     * pageNumber + 1 but stores that number only after the request succeeds, so a failed page can
     * be asked for again.
     */
    private int pageNumber = 1;
    private int pageSize = 20;

    /**
     * The argument bundle stays empty, so list type, stock code and market must be set through the
     * setters after creation.
     */
    public static NewsListFragment newInstance() {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListType(MarketCategory s) {
        listType = s;
    }

    public MarketCategory getListType() {
        return this.listType;
    }

    public ListView getListView() {
        return this.listView;
    }

    public ArrayList<News> getNewsArrayList() {
        return this.newsList;
    }

    public EditText getSearchEditText() {
        return this.searchEditText;
    }

    public boolean getcanLoadMore() {
        return this.canLoadMore;
    }

    public void setMarket(int market) {
        this.market = market;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the company list needs the stock-code search bar, so the top layout is revealed
        // only in that case.
        if (listType == MarketCategory.Company) {
            view.findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
        }

        listView = (ListView) view.findViewById(R.id.listview);

        // The adapter shares this same list instance, and setItems is called with it again whenever
        // the list changes.
        newsAdapter = new NewsAdapter(newsList, canLoadMore);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // View type 1 is the "load more" cell
                if (newsAdapter.getItemViewType(position) == 1) {
                    // The load-more cell fetches the next page instead of opening an article.
                    NewsListFragment.this.loadMoreNews();
                } else {
                    News s = newsAdapter.getItem(position);
                    NewsListFragment.this.openNews(s);
                }

            }
        });

        searchEditText = (EditText) view.findViewById(R.id.search_edittext);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Clears the field on focus so a new code can be typed without deleting the
                    // old one first.
                    NewsListFragment.this.searchEditText.setText("");
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String sCode = v.getText().toString();
                // Handles both the keyboard's search action and a hardware Enter key; returning
                // false for anything else lets the default editor handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    AppUtils.hideKeyboard(searchEditText);

                    // Runs 500 ms after the keyboard is hidden. It then normalises the typed code,
                    // shows the normalised form in the field, drops focus and reloads the list.
                    AppUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A typed search always uses market 1, which replaces any market set
                            // earlier through setMarket or loadCompanyNews.
                            market = 1;

                            String dataString = sCode;
                            int mkt = market;
                            NewsListFragment.this.stockCode = AppSettings.formatStockCode(dataString);

                            String logMessage = "1 news_stockCode : " + NewsListFragment.this.stockCode;

                            NewsListFragment.this.searchEditText.setText(NewsListFragment.this.stockCode);

                            searchEditText.clearFocus();
                            NewsListFragment.this.refreshMarketInfo();
                        }
                    }, 500L);

                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void refreshMarketInfo() {
        if (loading) {
            return;
        }

        // Paged request unless the updated news API is enabled
        if (AppSettings.getInstance().getUpdatedNewsAPI() == false) {
            // A refresh always starts again from page 1, so the next load-more asks for page 2.
            pageNumber = 1;

            final NewsListRequest request = new NewsListRequest();
            request.setRequest(pageNumber, pageSize);

            if (listType == MarketCategory.Company) {
                // Without a stock code there is nothing to ask for, so the current list is only
                // redrawn and the loading flag stays untouched.
                if (StringUtils.isEmpty(stockCode)) {
                    reloadData();
                    return;
                }
                request.setQueryCompanyNews(stockCode, market);
            }
            else {
                request.setQueryLatestNews(listType, date);
            }

            // Set before execute so that a second refresh or load-more started while this request
            // is in flight returns early.
            loading = true;
            this.getSpiceManager().execute(request, new RequestListener() {

                @Override
                public void onRequestFailure(SpiceException exception) {
                    loading = false;
                }

                @Override
                public void onRequestSuccess(Object result) {
                    Newses newses = (Newses)result;
                    // A null result leaves the list as it was but still clears loading.
                    if (newses != null) {
                        // Changed in place rather than reassigned, because the adapter holds this
                        // same list.
                        newsList.clear();
                        newsList.addAll(newses);
                        canLoadMore = newses.size() >= request.getPageSize();
                        reloadData();
                    }
                    loading = false;
                }
            });
        }
        else {

            if(listType == MarketCategory.Company) {
                if(StringUtils.isEmpty(stockCode)){
                    reloadData();
                    return;
                }

                // Builds the company headline URL from the server domain and user id. The token
                // and product-code placeholders are filled in later by NewsDetailTask on its
                // background thread.
                String dataString = String.format("%s%s",
                        ApiWrapper.getWrapperInstance().getWebApiServerDomain(),
                        "/api/News/SearchHeadline?uid=" + AppSettings.getInstance().userId +
                        "&k=[TOKEN]&pid=HKEX:[PRODUCT_CODE]");
                // The raw stockCode is passed here, not a reformatted one; it replaces the
                // product-code placeholder as it is.
                String productCode = stockCode;
                new NewsDetailTask(dataString, productCode).execute();

            } else {

                String dataString = String.format("%s%s",
                        ApiWrapper.getWrapperInstance().getWebApiServerDomain(),
                        "/api/News/SearchHeadline?uid=" + AppSettings.getInstance().userId +
                        "&k=[TOKEN]");

                new HeadlineTask(dataString).execute();
            }
        }
    }

    /**
     * Pushes the current list and the canLoadMore flag to the adapter. Any exception is printed
     * and ignored, such as the NullPointerException thrown when this runs before onViewCreated has
     * created the adapter.
     */
    @Override
    public void reloadData() {
        try {
            newsAdapter.setItems(newsList, canLoadMore);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMoreNews(){
        if (loading == true) {
            return;
        }

        final NewsListRequest request = new NewsListRequest();
        // Requests the page after the last successful one without changing pageNumber yet.
        request.setRequest(pageNumber + 1, pageSize);

        if (listType == MarketCategory.Company) {
            if(StringUtils.isEmpty(stockCode)){
                reloadData();
                return;
            }
            request.setQueryCompanyNews(stockCode, market);
        } else {
            request.setQueryLatestNews(listType, date);
        }

        loading = true;
        this.getSpiceManager().execute(request, new RequestListener() {

            @Override
            public void onRequestFailure(SpiceException exception) {
                loading = false;
            }

            @Override
            public void onRequestSuccess(Object result) {
                Newses newses = (Newses)result;

                if (newses != null) {
                    // pageNumber moves forward only here, after a non-null response.
                    pageNumber = request.getPageNumber();
                    // Uses the raw page size before duplicates are removed. For example, if 20
                    // items come back and 3 are already listed, only 17 are appended but
                    // canLoadMore is still true.
                    canLoadMore = newses.size() >= request.getPageSize();

                    // Remove duplicated news that already load in from previous page
                    Iterator<News> loadMore = newses.iterator();
                    // Removes each incoming item whose id matches any item already listed. For
                    // example, if the list holds A and B and the page returns B and C, only C is
                    // added. The check compares every new item with every old one.
                    while (loadMore.hasNext()) {
                        News newLoadNews = loadMore.next();
                        for (News oldNews : newsList) {
                            if (newLoadNews.getId().equals(oldNews.getId())) {
                                loadMore.remove();
                                break;
                            }
                        }
                    }
                    newsList.addAll(newses);

                    reloadData();
                }
                loading = false;
            }
        });
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onVisible() {
        try {
            // Company and Latest lists show one disclaimer and every other category shows the
            // other. The broadcast is sent 100 ms after the fragment becomes visible, if it is
            // still attached then.
            if (listType == MarketCategory.Company || listType == MarketCategory.Latest) {

                AppUtils.postDelayed(new Runnable() {

                    public void run() {
                        if (!isAdded()) return;
                        AppUtils.getGlobalContext().sendBroadcast(
                                AppUtils.createIntent("AYUpdateDisclaimerAction",
                                        "AYUpdateDisclaimerActionKey", getString(R.string.disclaimer_providedby_news1)));
                    }
                }, 100L);

            } else {

                AppUtils.postDelayed(new Runnable() {

                    public void run() {
                        if (!isAdded()) return;
                        AppUtils.getGlobalContext().sendBroadcast(
                                AppUtils.createIntent("AYUpdateDisclaimerAction",
                                        "AYUpdateDisclaimerActionKey", getString(R.string.disclaimer_providedby_news2)));
                    }
                }, 100L);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Starts the first load whenever the list is empty on becoming visible, including after an
        // earlier failed refresh.
        if (newsList.size() == 0) {
            refreshMarketInfo();
        }
    }

    /**
     * Public entry to load-more, with the same guards as loadMoreNews.
     */
    public void loadNextPage() {
        loadMoreNews();
    }

    /**
     * Switches the fragment to company mode. Before the view exists (listView is null) the values
     * are only stored, and the next onVisible loads them if the list is still empty.
     */
    public void loadCompanyNews(String mStockCode, int mMarket) {
        listType = MarketCategory.Company;
        stockCode = mStockCode;
        market = mMarket;
        if (listView != null) {
            searchEditText.setText(stockCode);
            searchEditText.clearFocus();
            refreshMarketInfo();
        }
    }

    /**
     * Opening the article is handed to ApiWrapper, with this fragment passed as the caller.
     */
    protected void openNews(News news) {
        ApiWrapper.getWrapperInstance().openNewsDetail(NewsListFragment.this, news);
    }

    /**
     * Background task for the company headline URL: it fills the placeholders, sends the GET, and
     * turns the headlines array into the list.
     */
    class NewsDetailTask extends AsyncTask<String, Void, Boolean> {

        final NewsListFragment fragment = NewsListFragment.this;

        private String productCode;
        JSONArray headlines;
        JSONObject newsObject;
        private String url;

        public NewsDetailTask(String URLstring,
                              String pCode) {

            productCode = pCode;
            url = URLstring;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String dataString = url;
                // The product code is substituted first and the token second, on this background
                // thread.
                dataString = dataString.replace("[PRODUCT_CODE]", productCode);
                dataString = dataString.replace("[TOKEN]", AppSettings.getInstance().getFd2Token());

                // The request is handed to HlistResponseCallback together with this task, and
                // doInBackground returns false whatever the outcome.
                HttpClient.getInstance().get(dataString, new HlistResponseCallback(this));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Acts only when headlines is non-null; otherwise the list, loading and canLoadMore
            // are left unchanged.
            if (headlines != null) {
                newsList.clear();

                int arrayCount = headlines.length();
                for (int i = 0; i < arrayCount; i++) {
                    try {
                        News s = new News();
                        s.setId(headlines.getJSONObject(i).getString("Id"));
                        // Date and title both come from the first entry of each item's Hline
                        // array, and each item's id comes from its Id field.
                        s.setDate(headlines.getJSONObject(i).getJSONArray("Hline").getJSONObject(0).getString("Time"));
                        s.setTitle(headlines.getJSONObject(i).getJSONArray("Hline").getJSONObject(0).getString("Text"));
                        newsList.add(s);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed item stops parsing; the items parsed before it stay in the
                        // list and the rest are skipped.
                        break;
                    }
                }
                // This branch needs more than pageSize items, for example 21 with pageSize 20,
                // before load-more is offered; exactly 20 gives false.
                canLoadMore = arrayCount > pageSize;
                // The adapter update is posted to the main looper's queue instead of being called
                // directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                    }
                });
                loading = false;
            }
        }
    }

    /**
     * Background task for the general headline URL: it fills in the token and sends the GET with a
     * NewsResponseCallback that is given this task.
     */
    class HeadlineTask extends AsyncTask<String, Void, Boolean> {

        final NewsListFragment fragment = NewsListFragment.this;

        JSONArray headlines;
        JSONObject newsObject;
        private String url;

        public HeadlineTask(String URLstring) {
            url = URLstring;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                // The token is written back into url itself, so the field holds the final URL
                // after this runs.
                url = url.replace("[TOKEN]", AppSettings.getInstance().getFd2Token());

                HttpClient.getInstance().get(url, new NewsResponseCallback(this));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * No fragment state is touched here: list, canLoadMore and loading are left as they were.
         */
        @Override
        protected void onPostExecute(Boolean success) {

            // do nothing
            super.onPostExecute(success);
        }
    }
}
