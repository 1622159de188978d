/*
 * Shows a table of stock quotes, or of A/H share pairs, loaded through RoboSpice requests on the
 * base fragment's spice manager. refreshMarketInfo picks one of three sources from stockType and
 * industryCode: the A/H share list, a paged industry list starting at page 1, or a list for the
 * stock type. Tapping the load-more row fetches the next industry page, which StocksQuoteListener
 * appends. The isRequestingData flag allows one request at a time, and every listener callback
 * clears it. Each success stamps lastUpdateTime and calls reloadData, which sets the bottom tip
 * and pushes the data to the current adapter.
 */
package hk.com.lanberel.ui.marketinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.ApiWrapper;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.StockType;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.BaseMarketFragment;
import hk.lanberel.ketradepro.marketinfo.models.AHShares;
import hk.lanberel.ketradepro.marketinfo.models.StocksQuote;
import hk.lanberel.ketradepro.marketinfo.network.AHSharesRequest;
import hk.lanberel.ketradepro.marketinfo.network.StocksQuoteRequest;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.adapter.AHStockAdapter;
import hk.com.lanberel.ui.adapter.QuoteAdapter;
import hk.com.lanberel.xml.model.AHMapping;

public class StockTableFragment2 extends BaseMarketFragment {


    /**
     * Null selects the stock-type list; an empty string empties the table without a request; any
     * other value requests that industry page by page.
     */
    private String industryCode;
    private StockType stockType;

    private String v2RankingCode;

    /**
     * pageNumber, hasMorePages, isRequestingData, lastUpdateTime and quotes are package-visible so
     * StocksQuoteListener can update them after a next-page request.
     */
    int pageNumber;
    boolean hasMorePages;
    private int pageSize;

    private ListView listView;
    private TextView bottomTextView;
    private View headerView;
    /**
     * True from sending a request until its listener runs; while it is true, refreshMarketInfo and
     * the load-more tap send nothing.
     */
    boolean isRequestingData;

    String lastUpdateTime = "";

    /**
     * Kept as one list object: refreshes clear and refill it, and the next-page listener appends
     * to it through getQuotes.
     */
    StocksQuote quotes;
    private AHShares ahShares;

    private QuoteAdapter quoteAdapter;
    private AHStockAdapter ahSharesAdapter;

    /**
     * Starts at page 1 with 20 rows per page and empty lists, so the adapters have data objects
     * before the first response arrives.
     */
    public StockTableFragment2() {
        super();
        quotes = new StocksQuote();
        pageNumber = 1;
        pageSize = 20;
        ahShares = new AHShares();
    }


    public static StockTableFragment2 newInstance() {
        StockTableFragment2 fragment = new StockTableFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_table_stock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        bottomTextView = (TextView) view.findViewById(R.id.bottom_textview);

        listView = (ListView) view.findViewById(R.id.listview);

        // initAdapter needs listView to be found first; it binds the adapter for the current
        // stockType.
        initAdapter();

        // If the theme colour lookup throws, the stack trace is printed and the default
        // backgrounds stay.
        try {
            int bottom_background_color = hk.com.lanberel.util.AppUtils.getThemeColor(ExtendedApplication.getFragmentContext(this),
                    R.attr.cn_market_overview_bottom_background_color);
            this.getView().setBackgroundColor(bottom_background_color);
            bottomTextView.setBackgroundColor(bottom_background_color);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping the row of view type 1 loads the next page of an industry list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (stockType == StockType.AHShares) {
                    int viewType = ahSharesAdapter.getItemViewType(position);
                    if (viewType == 1) {
                        if (stockType != StockType.AHShares) {
                            if (isRequestingData == false) {
                                if (industryCode != null) {
                                    if (ApiWrapper.getWrapperInstance().isSuspended()) {
                                        return;
                                    }
                                    isRequestingData = true;
                                    final StocksQuoteRequest request = new StocksQuoteRequest();
                                    request.setRequest(industryCode, AppSettings.getInstance().getLicenseType());
                                    request.setRequest(pageNumber + 1, pageSize);
                                    getSpiceManager().execute(request, new StocksQuoteListener(StockTableFragment2.this, request));
                                }
                            }
                        }
                    }
                } else {
                    int viewType = quoteAdapter.getItemViewType(position);
                    if (viewType == 1) {
                        if (stockType != StockType.AHShares) {
                            // Nothing happens while a request is in flight or outside industry
                            // mode. A suspended API wrapper returns before the flag is set, so a
                            // later tap can retry.
                            if (isRequestingData == false) {
                                if (industryCode != null) {
                                    if (ApiWrapper.getWrapperInstance().isSuspended()) {
                                        return;
                                    }
                                    isRequestingData = true;
                                    final StocksQuoteRequest request = new StocksQuoteRequest();
                                    request.setRequest(industryCode, AppSettings.getInstance().getLicenseType());
                                    // The next page is pageNumber + 1, and pageNumber only
                                    // advances when StocksQuoteListener gets a non-null result, so
                                    // after a failure a retry asks for the same page.
                                    request.setRequest(pageNumber + 1, pageSize);
                                    getSpiceManager().execute(request, new StocksQuoteListener(StockTableFragment2.this, request));
                                }
                            }
                        }
                    }
                }
            }
        });

        // This runs once the view exists; earlier calls from the setters return at once because
        // getView() is still null.
        setupHeader();
    }

    @Override
    public void onVisible() {
        // License type 2 gets no refresh on becoming visible. In industry mode a fetch happens
        // only while the list is empty, so pages already loaded stay; in the other modes every
        // call refreshes.
        if (AppSettings.getInstance().getLicenseType() != 2) {
            if (industryCode != null) {
                if (quotes.size() == 0) {
                    refreshMarketInfo();
                }
            } else {
                refreshMarketInfo();
            }
        }
    }


    public String getIndustryCode() {
        return industryCode;
    }

    public StockType getStockType() {
        return stockType;
    }

    public String getV2RankingCode() {
        return v2RankingCode;
    }


    /**
     * A new type drops the industry code, so the next refresh uses the stock-type request. The
     * adapter is rebound only once listView exists, and initAdapter reuses any adapter built
     * earlier.
     */
    public void setStockType(StockType stockType) {
        if (this.stockType != stockType) {
            this.stockType = stockType;
            this.industryCode = null;
            setupHeader();
            if (listView != null) {
                setupHeader();
                initAdapter();
            }
        }
    }

    /**
     * Always switches to Industry mode. A refresh is sent unless the argument is the very object
     * already stored, and the header is redrawn for the industry columns either way.
     */
    public void setIndustryCode(String industryCode) {
        this.stockType = StockType.Industry;
        if (this.industryCode != industryCode) {
            this.industryCode = industryCode;
            refreshMarketInfo();
        }
        setupHeader();
    }

    public void setV2RankingCode(String v2RankingCode) {
        this.v2RankingCode = v2RankingCode;
    }

    public void setIsRequestignData(boolean isRequestingData) {
        this.isRequestingData = isRequestingData;
    }

    /**
     * Replaces the list object, unlike the refreshes, which refill the existing list in place.
     */
    protected void setQuotes(StocksQuote quotes) {
        this.quotes = quotes;
    }



    /**
     * Reads the response status of the first row of the list for the current type. The return
     * inside finally discards any exception thrown there, so the method then yields false.
     */
    public boolean isResponseQuoteFromRealtimeSnapshotToDelay() {
        boolean isDelay = false;
        try {
            if (stockType == StockType.AHShares) {
                isDelay = isDelayedResponse(ahShares.get(0).response);
            } else {
                isDelay = isDelayedResponse(quotes.get(0).response);
            }

        } finally {
            return isDelay;
        }
    }

    // Any non-empty response other than "OK" or "OK1" marks delayed data
    public static boolean isDelayedResponse(String response) {
        boolean isDelay = false;
        // A null response keeps the result at false.
        if (response != null) {
            if (!response.equals("")) {
                isDelay = !(response.equals("OK") || response.equals("OK1"));
            } else {
                isDelay = false;
            }
        }
        return isDelay;
    }



    @Override
    public void refreshMarketInfo() {

        // One request at a time: a call during a pending request does nothing and is not queued.
        if (isRequestingData) {
            return;
        }

        if (stockType == StockType.AHShares) {
            // While the API wrapper is suspended no request goes out and the flag stays clear.
            if (ApiWrapper.getWrapperInstance().isSuspended()) {
                return;
            }

            isRequestingData = true;
            AHSharesRequest request = new AHSharesRequest(AppSettings.getInstance().getLicenseType());
            getSpiceManager().execute(request, new RequestListener<AHShares>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    isRequestingData = false;
                }

                @Override
                public void onRequestSuccess(final AHShares result) {
                    if (result != null) {
                        // The new A/H list replaces the old object and is also passed to
                        // AHMapping.
                        ahShares = result;
                        AHMapping.getInstance().update(result);
                        new StringBuilder("registerRealtimeSreamingQuote onRequestSuccess AHShares : ").append(ahShares.get(0).getaCode()).toString();
                        String _t = "registerRealtimeSreamingQuote onRequestSuccess AHShares : " + ahShares.get(0).gethCode();
                        _t = "registerRealtimeSreamingQuote onRequestSuccess AHShares : " + ahShares.get(0).hNominal;
                        _t = "registerRealtimeSreamingQuote onRequestSuccess AHShares : " + ahShares.get(0).aNominal;

                        lastUpdateTime = AppUtils.getDefaultYYYYMMDDHHMMSSTimeString();
                        reloadData();
                    }
                    // The flag is cleared after success whether or not the result was null;
                    // otherwise no later refresh could run.
                    isRequestingData = false;
                }
            });
        } else {
            if (industryCode != null) {
                // An empty industry code clears the table locally, with no request and no further
                // pages.
                if (industryCode.length() == 0) {
                    hasMorePages = false;
                    quotes.clear();
                    reloadData();
                    return;
                }
                if (ApiWrapper.getWrapperInstance().isSuspended()) {
                    return;
                }
                isRequestingData = true;
                // A refresh always restarts at page 1 and replaces the list, discarding any pages
                // appended by StocksQuoteListener.
                pageNumber = 1;
                final StocksQuoteRequest request = new StocksQuoteRequest();
                request.setRequest(industryCode, AppSettings.getInstance().getLicenseType());
                request.setRequest(pageNumber, pageSize);
                getSpiceManager().execute(request, new RequestListener<StocksQuote>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        isRequestingData = false;
                    }

                    @Override
                    public void onRequestSuccess(final StocksQuote result) {
                        if (result != null) {
                            // A full page suggests more rows: with pageSize 20, a result of 20
                            // rows sets hasMorePages and one of 13 rows clears it. The flag
                            // reaches the quote adapter in updateAdapter.
                            hasMorePages = result.size() >= request.getPageSize();
                            // The list is cleared and refilled rather than reassigned, so the same
                            // object stays shared with getQuotes and the listener.
                            quotes.clear();
                            quotes.addAll(result);
                            lastUpdateTime = AppUtils.getDefaultYYYYMMDDHHMMSSTimeString();
                            reloadData();
                        }
                        isRequestingData = false;
                    }
                });
            } else {
                if (ApiWrapper.getWrapperInstance().isSuspended()) {
                    return;
                }
                isRequestingData = true;
                // The stock-type request is not paged, so hasMorePages keeps its last value.
                final StocksQuoteRequest request = new StocksQuoteRequest();
                request.setRequest(stockType, AppSettings.getInstance().getLicenseType());
                getSpiceManager().execute(request, new RequestListener<StocksQuote>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        isRequestingData = false;
                    }

                    @Override
                    public void onRequestSuccess(final StocksQuote result) {
                        if (result != null) {
                            quotes.clear();
                            quotes.addAll(result);
                            lastUpdateTime = AppUtils.getDefaultYYYYMMDDHHMMSSTimeString();
                            reloadData();
                        }
                        isRequestingData = false;
                    }
                });
            }
        }
    }


    @Override
    public void reloadData() {
        new StringBuilder("LicenseTypeRealtimeSnapshot Market Table ")
                .append(AppSettings.getInstance().getLicenseType())
                .toString();

        // License type 1 shows the realtime tip and 0 the delayed tip. Type 2 chooses between them
        // from the first row's response and adds lastUpdateTime to the realtime tip. Any other
        // value leaves the bottom text unchanged. bottomTextView must already be set, so
        // onViewCreated has to have run.
        if (AppSettings.getInstance().getLicenseType() == 1) {
            this.bottomTextView.setText(String.format("%s",
                    this.getString(R.string.index_rt_tip)));
            this.bottomTextView.setVisibility(View.VISIBLE);
        } else if (AppSettings.getInstance().getLicenseType() == 2) {
            if (true ==isResponseQuoteFromRealtimeSnapshotToDelay()) {
                this.bottomTextView.setText(this
                        .getString(R.string.index_delayed_tip));
                this.bottomTextView.setVisibility(View.VISIBLE);
            } else {
                this.bottomTextView.setText(String.format("%s %s",
                        this.getString(R.string.index_rt_tip), lastUpdateTime));
                this.bottomTextView.setVisibility(View.VISIBLE);
            }
        } else if (AppSettings.getInstance().getLicenseType() == 0) {
            this.bottomTextView.setText(this
                    .getString(R.string.index_delayed_tip));
            this.bottomTextView.setVisibility(View.VISIBLE);
        }


        // updateAdapter needs the adapter for the current type to exist, which initAdapter
        // creates.
        updateAdapter();
    }

    /**
     * Each adapter is built once, on first need, and then reused; switching type only rebinds
     * listView. Both adapters get cnhk mode 1.
     */
    private void initAdapter() {
        if (stockType == StockType.AHShares) {
            if (ahSharesAdapter == null) {
                ahSharesAdapter = new AHStockAdapter(ahShares);
                int _0buyOnly_1cnhkOnly_2all = 1;
                ahSharesAdapter.setCnhkMode(_0buyOnly_1cnhkOnly_2all);
            }
            listView.setAdapter(ahSharesAdapter);
        } else {
            if (quoteAdapter == null) {
                quoteAdapter = new QuoteAdapter(stockType, quotes, hasMorePages);
                int _0buyOnly_1cnhkOnly_2all = 1;
                quoteAdapter.setCnhkMode(_0buyOnly_1cnhkOnly_2all);
            }
            listView.setAdapter(quoteAdapter);
        }
    }

    /**
     * Passes the current list, and for quotes also the type and hasMorePages, to the adapter for
     * the current type; it does not rebind listView.
     */
    protected void updateAdapter() {
        if (stockType == StockType.AHShares) {
            ahSharesAdapter.updateData(ahShares);
        } else {
            quoteAdapter.updateData(stockType, quotes, hasMorePages);
        }
    }

    /**
     * Writes the default header of code/name, nominal/today change and change/percent, then
     * overrides some columns for A/H shares and industry lists; the right toolbar and toggle label
     * are always hidden.
     */
    private void setupHeader() {

        final View view = getView();
        if (view == null) {
            return;
        }

        headerView = view.findViewById(R.id.listview_header);

        TextView leftTextView1 = (TextView) view.findViewById(R.id.left_textview1);
        TextView leftTextView2 = (TextView) view.findViewById(R.id.left_textview2);

        TextView midTextView1 = (TextView) view.findViewById(R.id.mid_textview1);
        TextView midTextView2 = (TextView) view.findViewById(R.id.mid_textview2);

        TextView rightTextView1 = (TextView) view.findViewById(R.id.right_textview1);
        TextView rightTextView2 = (TextView) view.findViewById(R.id.right_textview2);

        TextView toggleTextView = (TextView) view.findViewById(R.id.toggle_textview);

        view.findViewById(R.id.right_view).setBackground(null);


        hk.com.lanberel.util.AppUtils.getThemeColor(ExtendedApplication.getFragmentContext(this), R.attr.cn_market_overview_value_text_color);

        int titleTextColor = hk.com.lanberel.util.AppUtils.getThemeColor(ExtendedApplication.getFragmentContext(this), R.attr.cn_market_overview_title_text_color);
        int headerViewColor = hk.com.lanberel.util.AppUtils.getThemeColor(ExtendedApplication.getFragmentContext(this), R.attr.cn_tabfragment_tab_text_2);

        leftTextView1.setTextColor(titleTextColor);
        leftTextView2.setTextColor(titleTextColor);
        midTextView1.setTextColor(titleTextColor);
        midTextView2.setTextColor(titleTextColor);
        rightTextView1.setTextColor(titleTextColor);
        rightTextView2.setTextColor(titleTextColor);
        toggleTextView.setTextColor(titleTextColor);
        headerView.setBackgroundColor(headerViewColor);

        leftTextView1.setText(R.string.market_stock_quote_header_code);
        leftTextView2.setText(R.string.market_stock_quote_header_name);

        midTextView1.setText(R.string.market_stock_quote_header_nominal);
        midTextView2.setText(R.string.market_stock_quote_header_today_change);

        rightTextView1.setText(R.string.market_stock_quote_header_chg);
        rightTextView2.setText(R.string.market_stock_quote_header_chgper);

        view.findViewById(R.id.right_toolbar).setVisibility(View.GONE);
        toggleTextView.setVisibility(View.GONE);
        toggleTextView.setText(R.string.market_stock_quote_header_action);

        // The A/H layout folds code and name into one name column and hides the right column pair.
        if (stockType == StockType.AHShares) {
            leftTextView1.setText(R.string.market_stock_quote_header_name);
            leftTextView2.setVisibility(View.GONE);
            midTextView1.setText(R.string.market_stock_quote_header_ahshare_ha);
            midTextView2.setText(R.string.market_stock_quote_header_ahshare_premium);
            view.findViewById(R.id.right_view).setVisibility(View.GONE);
        } else if (stockType == StockType.Industry) {
            leftTextView2.setVisibility(View.GONE);
            leftTextView1.setText(R.string.market_stock_quote_header_industry_symbol);
            midTextView1.setText(R.string.market_stock_quote_header_industry_last);
        }

    }


    protected AHShares getAhShares() {
        return ahShares;
    }

    protected StocksQuote getQuotes() {
        return quotes;
    }

}
