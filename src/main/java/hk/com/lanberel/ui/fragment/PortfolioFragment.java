/*
 * Shows the account's portfolio holdings as a list and keeps their prices live.
 * notifyAllChildWillAppear registers the fragment with the session, streaming and price loader
 * callbacks and requests the portfolio. onResponse2 shows all holdings through loadPortfolio when
 * no market was given; otherwise it uses reloadUI, which keeps only holdings of that market, sets
 * the footer texts and starts an auto-refresh countdown whose end requests the portfolio again.
 * Both paths subscribe to quotes, and onResults writes streamed prices and recalculated market
 * values into matching rows. Tapping a row opens or refreshes the trade detail screen, and
 * notifyAllChildWillHidden removes the callbacks, unsubscribes quotes and stops the timer.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.config.util.ModelDumper;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceApiLoader;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.ResultHandler;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.CNTradeDetailActivity;
import hk.com.lanberel.ui.adapter.CNTradeInfoAdapter;
import hk.com.lanberel.ui.quote.OrderInfo;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.xml.model.CNTradeInfoModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.portfolio_response_product;

import java.util.ArrayList;
import java.util.HashMap;

public class PortfolioFragment extends ExtendedFragment implements ConnectionListener, ResultHandler {
    protected ArrayList<CNTradeInfoModel> infoModels = null;
    /**
     * Holdings in the same order as the adapter rows; onResults and the item click handler both
     * rely on this index match.
     */
    protected ArrayList<portfolio_response_product> products = null;
    protected ListView listView;
    protected TextView footerTextView;
    /**
     * Market filter from the "currentMarket" argument; an empty string means show every holding.
     */
    protected String market;
    public TextView footerEntitleView;

    protected CNTradeInfoAdapter adapter = null;

    private CountDownTimer refreshTimer;
    /**
     * Quote subscriptions for every holding in the last reply, including holdings filtered out of
     * the list; onResults does nothing while it is null.
     */
    ArrayList<ApiClient.QuoteSubscription> subscriptions = null;

    public static PortfolioFragment newInstance(String toMarket) {
        PortfolioFragment fragment = new PortfolioFragment();
        Bundle args = new Bundle();
        args.putString("currentMarket", toMarket);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {

    }

    @Override
    public void notifyAllChildWillAppear() {
        // Each registration routes a different stream to this fragment: portfolio replies,
        // streamed quotes through onResults, and price loads.
        SessionManager.getInstance().setCallback(this);
        ApiClient.getInstance().requestPortfolio();

        PriceStreamingManager.getInstance().setSecondCallback(this);
        PriceApiLoader.getInstance().setCallback(this);

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage response, int tag) {
        if (response != null) {
            if (response instanceof portfolio_response) {
                // An empty market shows the full list without the footer timestamp or
                // auto-refresh; any other value filters and also starts the countdown.
                if (market.isEmpty()) {
                    loadPortfolio((portfolio_response) response);
                } else {
                    reloadUI((portfolio_response) response, market);
                }
            }
        }
    }


    @Override
    public void notifyAllChildWillHidden() {
        SessionManager.getInstance().setCallback(null);

        PriceStreamingManager.getInstance().setSecondCallback(null);
        PriceApiLoader.getInstance().setCallback(null);

        // Stopping the subscriptions and timer keeps a hidden fragment from updating rows or
        // requesting the portfolio again.
        ApiClient.getInstance().unsubscribeQuotes();

        if (refreshTimer != null)
            refreshTimer.cancel();
    }

    public void hideFooter() {
        footerTextView.setVisibility(View.GONE);
    }

    public CNTradeInfoAdapter createAdapter() {
        return new CNTradeInfoAdapter();
    }

    /**
     * The footer text is captured once, so each tick appends the countdown to the last-updated
     * text that reloadUI set just before.
     */
    public void startAutoRefresh() {
        final String footerText = footerTextView.getText().toString();
        if (SessionManager.getInstance().getUserSetting().getPortfolioAutoRefreshTimeInterval() > 0) {
            // The interval plus 100 ms, ticking every second; e.g. an interval of 30000 gives
            // 30100 ms and ticks showing 30, 29 and so on by integer division. An interval of zero
            // or less creates no timer, so there is no auto refresh.
            refreshTimer = new CountDownTimer(SessionManager.getInstance().getUserSetting().getPortfolioAutoRefreshTimeInterval() + 100, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    AppSettings.getInstance();
                    // In the background the countdown is dropped and only the saved footer text is
                    // shown.
                    if (ExtendedApplication.getInstance().foreground) {
                        if (getActivity() != null) {
                            footerTextView.setText(footerText + getActivity().getResources().getString(R.string.footer_reloadin_text) + " " + millisUntilFinished / 1000);
                        }
                    } else {
                        footerTextView.setText(footerText);
                    }
                }

                @Override
                public void onFinish() {
                    if (ExtendedApplication.getInstance().foreground) {
                        if (getActivity() != null) {
                            footerTextView.setText(footerText + getActivity().getResources().getString(R.string.footer_reloading_text));
                        }
                    }
                    // The request runs even when the app is in the background; its reply goes
                    // through onResponse2 and reloadUI, which starts a new countdown, so the
                    // refresh repeats.
                    ApiClient.getInstance().requestPortfolio();
                }
            }.start();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (ListView) getView().findViewById(R.id.infoListView);
        footerTextView = (TextView) getView().findViewById(R.id.footerTextView);
        // Missing "currentMarket" becomes an empty string, which selects the unfiltered path in
        // onResponse2.
        market = getArguments().getString("currentMarket", "");

        footerEntitleView = (TextView) getView().findViewById(R.id.footerEntitleView);


        if (adapter == null) {
            adapter = createAdapter();
        }
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i indexes products directly, so this depends on products matching
                // the rows shown.
                final portfolio_response_product product = products.get(i);
                OrderInfo.getInstance().setProduct_code(product.product_code);
                OrderInfo.getInstance().setExchange_code(product.exchange_code);

                // Inside the detail screen a broadcast asks it to reload the tapped product; from
                // any other screen a new detail activity opens on the tab for the product's
                // exchange.
                if (getActivity().getClass().toString().contains("CNTradeDetail")) {


                    String log2 = "onReceive:morgan :start " + i;
                    Intent bIntent = AppUtils.createBroadcastIntent("reloadDatainTrade", "currentMarket", product.exchange_code, "currentProduct", product.product_code);
                    AppUtils.getGlobalContext().sendBroadcast(bIntent);

                } else {


                    Intent intent = new Intent(ExtendedApplication.getAppContext(), CNTradeDetailActivity.class);
                    intent.putExtra(ActionBarFragment.KEY_SHOW_BACK_BUTTON, true);
                    intent.putExtra(ActionBarFragment.KEY_SHOW_MENU_BUTTON, false);
                    int marIndex = PortfolioFragment.this.marketIndex(product.exchange_code);
                    intent.putExtra("initTab", marIndex);
                    intent.putExtra("fromDetail", true);
                    startActivity(intent);

                }
                String log4 = "onReceive:morgan :start2 " + product.product_code;

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_cn_trade_info, container, false);
    }

    @Override
    public void onMessageProgress(PriceMessage msg, int msgprogress, int msgTotal) {

    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Unfiltered load: every holding becomes a row and gets a quote subscription.
     */
    public void loadPortfolio(portfolio_response _response) {
        if (_response != null && _response.product_pos != null) {
            this.products = new ArrayList<portfolio_response_product>();
            this.products = _response.product_pos;

            infoModels = new ArrayList<>();
            subscriptions = new ArrayList<>();

            for (int i = 0; i < products.size(); i++) {
                portfolio_response_product product = products.get(i);
                subscriptions.add(new ApiClient.QuoteSubscription(product.exchange_code, product.product_code));
                // Rows take name, currency, market value, profit and loss, its percentage,
                // quantity, average cost, price and product code straight from the reply.
                CNTradeInfoModel model = new CNTradeInfoModel(
                        product.product_name,
                        product.ccy,
                        product.mv,
                        product.pl,
                        product.pl_percent,
                        product.qty,
                        product.avg_cost,
                        product.price,
                        product.product_code
                );
                infoModels.add(model);
            }

            adapter.setDataObject(infoModels);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            PriceStreamingManager.getInstance().setSecondCallback(this);
            PriceApiLoader.getInstance().setCallback(this);

            // Existing subscriptions are removed before the new set is added. reloadUI does not do
            // this and passes false instead of true as the second argument.
            ApiClient.getInstance().unsubscribeQuotes();
            if (ExtendedApplication.streamingEnabled)
                ApiClient.getInstance().subscribeQuotes(subscriptions, true, false, true);
            else
                ApiClient.getInstance().subscribeQuotes(subscriptions, true);
        }


    }

    /**
     * Filtered load for toMarket; unlike loadPortfolio it also sets the footer timestamp and
     * entitlement text and restarts the countdown.
     */
    public void reloadUI(portfolio_response _response, String toMarket) {
        String log = "reloadUIFromModel:morgan " + toMarket;
        if (_response != null && _response.product_pos != null) {
            this.products = new ArrayList<portfolio_response_product>();
            this.products = _response.product_pos;

            infoModels = new ArrayList<>();
            String checkLog = "reloadUIFromModel: check " + ModelDumper.dump((ArrayList<portfolio_response_product>) products);
            subscriptions = new ArrayList<>();
            // products shown in the list, kept in the same order as infoModels
            ArrayList<portfolio_response_product> shownProducts = new ArrayList<>();

            for (int i = 0; i < products.size(); i++) {
                portfolio_response_product product = products.get(i);
                // Every holding is subscribed even when the filter below leaves it out of the
                // list.
                subscriptions.add(new ApiClient.QuoteSubscription(product.exchange_code, product.product_code));

                // "SHA" covers holdings on both SHA and SZA, "OTHER" asks SessionManager which
                // exchanges belong to it, and any other value must equal the exchange code
                // exactly.
                if (toMarket.equals("SHA")) {
                    CNTradeInfoModel model;
                    if (product.exchange_code.equals("SHA") || product.exchange_code.equals("SZA")) {
                        model = new CNTradeInfoModel(
                                product.product_name,
                                product.ccy,
                                product.mv,
                                product.pl,
                                product.pl_percent,
                                product.qty,
                                product.avg_cost,
                                product.price,
                                product.product_code
                        );
                        infoModels.add(model);
                        shownProducts.add(product);
                    }
                } else if (toMarket.equals("OTHER")) {
                    CNTradeInfoModel model;
                    if (SessionManager.getInstance().isExchangeInMarket(toMarket, product.exchange_code)) {
                        model = new CNTradeInfoModel(
                                product.product_name,
                                product.ccy,
                                product.mv,
                                product.pl,
                                product.pl_percent,
                                product.qty,
                                product.avg_cost,
                                product.price,
                                product.product_code
                        );
                        infoModels.add(model);
                        shownProducts.add(product);
                    }
                } else {
                    if (product.exchange_code.equals(toMarket)) {
                        CNTradeInfoModel model = new CNTradeInfoModel(
                                product.product_name,
                                product.ccy,
                                product.mv,
                                product.pl,
                                product.pl_percent,
                                product.qty,
                                product.avg_cost,
                                product.price,
                                product.product_code
                        );
                        infoModels.add(model);
                        shownProducts.add(product);
                    }
                }
            }
            // Replacing products with the filtered holdings keeps products index-aligned with
            // infoModels, which onResults and the click handler need.
            this.products = shownProducts;


            adapter.setDataObject(infoModels);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            PriceStreamingManager.getInstance().setSecondCallback(this);
            PriceApiLoader.getInstance().setCallback(this);


            if (ExtendedApplication.streamingEnabled)
                ApiClient.getInstance().subscribeQuotes(subscriptions, false, false, true);
            else
                ApiClient.getInstance().subscribeQuotes(subscriptions, false);
        }

        // Footer label, a space, then the reply's __lastUpdated value.
        String lastUpdated = String.format("%s %s", AppLanguage.getInstance().getStringResource(R.string.footer_lastupdated_text), _response.__lastUpdated);

        if (footerTextView != null) {
            footerTextView.setText(lastUpdated);

            // SHA and US have fixed entitlement texts; any other market shows real-time or delayed
            // text depending on whether the session has real-time quotes for it.
            if (toMarket.equals("SHA")) {
                footerEntitleView.setText(R.string.CN_market_entitlement_SHA);
            } else if (toMarket.equals("US")) {
                footerEntitleView.setText(R.string.CN_market_entitlement_US);
            } else if (SessionManager.getInstance().hasRealtimeQuote(toMarket)) {
                footerEntitleView.setText(R.string.CN_market_entitlement_HK_reatime);
            } else {
                footerEntitleView.setText(R.string.CN_market_entitlement_HK_dealy);
            }


            // The old countdown is cancelled first so that only one timer drives the footer and
            // refresh.
            if (refreshTimer != null)
                refreshTimer.cancel();


            startAutoRefresh();
        }
    }

    /**
     * Maps an exchange code to the detail screen's tab: SHA is 0, HKEX is 1, US is 2, anything
     * else is -1 (multi-market: HKEX 0, US 1, anything else 2).
     */
    private int marketIndex(String exchange_code) {
        // The multi-market trade screen's tabs are HKEX, US and OTHER (CNTradeDetailActivity).
        if (ExtendedApplication.isMultiMarket) {
            return "HKEX".equals(exchange_code) ? 0 : "US".equals(exchange_code) ? 1 : 2;
        }
        // c starts at a value none of the cases below set, so an unmatched code falls to the
        // default of -1.
        char c = 65535;
        // The switch branches on the string's hash, then equals confirms the match, since
        // different strings can share a hash.
        switch (exchange_code.hashCode()) {
            case 2219254:
                if (exchange_code.equals("HKEX")) {
                    c = 1;
                    break;
                }
                break;
            case 82060:
                if (exchange_code.equals("SHA")) {
                    c = 0;
                    break;
                }
                break;
            case 2718:
                if (exchange_code.equals("US")) {
                    c = 2;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public void onResults(HashMap<Integer, String> data) {
        String exchange_code = data.get(PriceStreamingManager.KEY_EXCHANGE_CODE);
        String product_code = data.get(PriceStreamingManager.KEY_PRODUCT_CODE);
        String quoteType = data.get(PriceStreamingManager.KEY_QUOTE_TYPE);
        // Quotes are only applied after a portfolio has been loaded.
        if (subscriptions != null) {
            for (int i = 0; i < products.size(); i++) {
                portfolio_response_product product = products.get(i);
                if (product.exchange_code.equals(exchange_code) && product.product_code.equals(product_code)) {
                    // Prices are applied only with streaming on, and for HKEX only with a
                    // real-time entitlement or a delayed-type quote; every non-HKEX exchange is
                    // always applied.
                    if (ExtendedApplication.streamingEnabled && (!exchange_code.equals("HKEX") || SessionManager.getInstance().hasRealtimeQuote(exchange_code) || quoteType.equals("QUOTE_DLY"))) {
                        String current_price = data.get(PriceStreamingManager.KEY_CURRENT_PRICE);
                        double price = Double.parseDouble(current_price);
                        // Market value is price times quantity; e.g. price "12.5" and quantity
                        // "200" give 2500.0, stored as "2500.0".
                        Double mv = price * Double.parseDouble(product.qty);
                        // Index i of products addresses the same row in the adapter data, which
                        // holds only because products and the rows are built in the same order.
                        CNTradeInfoModel model = (CNTradeInfoModel) adapter.getDataObject().get(i);
                        model.setCurrent_price(current_price);
                        model.setMarket_value(Double.toString(mv));
                    }
                }
            }
            // Redraws once per quote message, even if no row matched.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUpdate(PriceMessage msg, int msgprogress, int msgTotal) {
    }
}
