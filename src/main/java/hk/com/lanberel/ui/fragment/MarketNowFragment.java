/*
 * Shows the watchlist of one market as a list of quote rows, and keeps those rows updated from
 * streaming prices while the screen is visible. When the screen appears, it registers itself as
 * the result callback and calls refreshQuotes, which rebuilds the models and rows and can
 * subscribe to quotes. Each result that arrives through onResults updates the matching model and
 * row, then sets the time label. When the screen is hidden, the callbacks and subscriptions are
 * cleared. A "reloadFromSearch" broadcast also triggers a refresh, and the edit button and row
 * clicks open other activities.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import common.util.debug.log.DebugLog;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.PriceApiLoader;
import hk.com.lanberel.price.PriceFeedManager;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.ResultHandler;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.CNMarketDetailActivity;
import hk.com.lanberel.ui.activity.CNeditWatchlistActivity;
import hk.com.lanberel.ui.adapter.CNWatchlistAdapter;
import hk.com.lanberel.ui.quote.OrderInfo;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.DzhiEntitlementManager;
import hk.com.lanberel.util.WatchlistManager;
import hk.com.lanberel.xml.model.CNWatchlistEntryModel;
import hk.com.lanberel.xml.model.WatchlistEntryModel;

import java.util.ArrayList;
import java.util.HashMap;

public class MarketNowFragment extends ExtendedFragment implements ResultHandler{

	protected Button editButton;

	/**
	 * Set from the position of marketCode in exchangeCodes; it is -1 when the market is not
	 * listed.
	 */
	protected int selectedExchangeIndex = 0;
	protected String marketCode = "" ;

	/**
	 * Models of the current market, with SZA entries appended for SHA; onResults matches them by
	 * exchange and product code.
	 */
	protected ArrayList<WatchlistEntryModel> watchlistModels = null;
	protected ArrayList<WatchlistEntryModel> szaWatchlistModels = null;

	protected ArrayList<String> exchangeCodes = null;
	protected ListView stockListView = null;

	/**
	 * One display row per model, in the same order, rebuilt by each refresh; onResults finds a row
	 * by product code alone.
	 */
	protected ArrayList<CNWatchlistEntryModel> displayEntries = null;
	protected CNWatchlistAdapter adapter = null;
	
	/**
	 * Registered on the global context in onActivityCreated and unregistered in onDestroyView, so
	 * it listens only while the view exists.
	 */
	private BroadcastReceiver reloadReceiver = new ReloadReceiver();
	
	@Override
	public void notifyAllChildWillAppear() {

		ActionBarFragment actionBar = getMActivity().getCNActionBarFragment();
		actionBar.getPortfolioRefreshButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshQuotes(true);
			}
		});

		// Routes streaming and loader results to onResults; notifyAllChildWillHidden sets both
		// callbacks back to null.
		PriceStreamingManager.getInstance().setCallback(this);
		PriceApiLoader.getInstance().setCallback(this);
		((TextView) getView().findViewById(R.id.timeUpdateTextView)).setText("");
		if(getArguments() != null){
			marketCode = getArguments().getString("selectMarket");

			exchangeCodes = WatchlistManager.getInstance().getExchangeInWatchlist();

			// Stays -1 when the market is not one of the four codes, and indexOf also gives -1
			// when it is missing from the list; for example, exchangeCodes [HKEX, SHA] with "US"
			// gives -1.
			selectedExchangeIndex = -1;
			if(marketCode.equals("HKEX")){
				selectedExchangeIndex = exchangeCodes.indexOf("HKEX");
			} else if(marketCode.equals("SHA")){
				selectedExchangeIndex = exchangeCodes.indexOf("SHA");
			} else if(marketCode.equals("US")){
				selectedExchangeIndex = exchangeCodes.indexOf("US");
			} else if(marketCode.equals("SZA")){
				selectedExchangeIndex = exchangeCodes.indexOf("SZA");
			}
		}

		// For real-time HKEX, a new subscription is made only in extended quote mode; otherwise
		// the rows are built from cached quotes alone. Every other market, including an empty
		// marketCode when no arguments were set, subscribes.
		if(marketCode.equals("HKEX") && SessionManager.getInstance().isRealTimeExchange("HKEX")){		
			if(ExtendedApplication.extendedQuoteMode){
				DebugLog.begin("marketNow_isRealTimeSnapshotForExchange 1 : ").append(marketCode).toString();
				refreshQuotes(true);
			}else{
				refreshQuotes(false);
			}
			
		} else{
			DebugLog.begin("marketNow_isRealTimeSnapshotForExchange 2 : ").append(marketCode).toString();
			refreshQuotes(true);
		}
	}

	/**
	 * Undoes what notifyAllChildWillAppear set up, so no results or subscriptions remain while the
	 * screen is hidden.
	 */
	@Override
	public void notifyAllChildWillHidden() {
		PriceStreamingManager.getInstance().setCallback(null);
		PriceApiLoader.getInstance().setCallback(null);
		ApiClient.getInstance().clearSubscriptions();
	}
	
	/**
	 * Public and non-final, so a subclass can supply another adapter; it is called only when no
	 * adapter exists yet.
	 */
	public CNWatchlistAdapter createAdapter() {
		return new CNWatchlistAdapter();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		stockListView = (ListView) getView().findViewById(R.id.stockListView);
		if (adapter == null) {
			adapter = createAdapter();
		}

		stockListView.setAdapter(adapter);
		editButton =(Button) getView().findViewById(R.id.editButton);

		// Passes the current rows, when there are any, and the market code to the edit screen,
		// which is configured with select-all and back buttons but no delete button.
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MarketNowFragment.this.getActivity(), CNeditWatchlistActivity.class);
				if(displayEntries != null) {
					intent.putExtra("marketWatch",displayEntries);
				}
				intent.putExtra("marketNow",marketCode);
				intent.putExtra(ActionBarFragment.EXTRA_SHOW_DELETE, false);
				intent.putExtra(ActionBarFragment.EXTRA_SHOW_SELECT_ALL, true);
				intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
				MarketNowFragment.this.getActivity().startActivity(intent);

			}
		});

		stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen product reaches the detail screen through the OrderInfo singleton,
				// not through the intent; clearProduct runs first so that fields from an earlier
				// product do not carry over.
				CNWatchlistEntryModel entry = (CNWatchlistEntryModel)parent.getItemAtPosition(position);

				Intent intent = new Intent(ExtendedApplication.getAppContext(), CNMarketDetailActivity.class);

				intent.putExtra(ActionBarFragment.EXTRA_SHOW_SELECT_ALL, true);
				intent.putExtra(ActionBarFragment.EXTRA_SHOW_ACTION_BAR, true);
				intent.putExtra(ActionBarFragment.EXTRA_SHOW_SEARCH, false);

				OrderInfo.getInstance().clearProduct();
				OrderInfo.getInstance().setProduct_code(entry.product_code);
				OrderInfo.getInstance().setExchange_code(entry.exchange_code);

				intent.putExtra("fromSearch", true);

				startActivity(intent);
			}
		});
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("reloadFromSearch");


		AppUtils.getGlobalContext().registerReceiver(reloadReceiver, iFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_cn_watchlist, container, false);
	}

	@Override
	public void onDestroyView() {
		AppUtils.getGlobalContext().unregisterReceiver(reloadReceiver);
		super.onDestroyView();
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
	 * The market code stored under "selectMarket" is read each time the screen appears, not at
	 * creation.
	 */
	public static MarketNowFragment newInstance(String defaultSelectedTitle) {
		MarketNowFragment fragment = new MarketNowFragment();

		Bundle args = new Bundle();

		args.putString("selectMarket", defaultSelectedTitle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void initContent(Bundle args) {
		getActivity();
	}

	/**
	 * Copies one streamed quote into every model whose exchange and product code match, recomputes
	 * its changes with calcuate, and writes the values into the matching display row.
	 */
	@Override
	public void onResults(HashMap<Integer, String> result) {
		String exchange_code = result.get(PriceStreamingManager.EXCHANGE_KEY);
		String product_code = result.get(PriceStreamingManager.PRODUCT_KEY);
		String time = result.get(PriceStreamingManager.DATE_KEY);
		String quoteType = result.get(PriceStreamingManager.QUOTE_TYPE_KEY);

		if (watchlistModels != null) {
			for (int i=0; i< watchlistModels.size(); i++) {
				WatchlistEntryModel entryModel = watchlistModels.get(i);
				if (entryModel.exchange_code.equals(exchange_code) && entryModel.product_code.equals(product_code)) {
					// In extended mode with language 1, the stored name is kept; the existing
					// comment below covers the other case.
					if (ExtendedApplication.extendedQuoteMode) {
						// In extended mode with language 1, the stored name is kept. Otherwise the
						// name comes from the localNameTag field, falling back to the plain product
						// name.
						if (AppLanguage.getInstance().getCurrentAppLangauge() != 1) {
							entryModel.product_name = PriceStreamingManager.getInstance().getField(result, PriceFeedManager.localNameTag);
							if(entryModel.product_name == null){
								entryModel.product_name = result.get(PriceStreamingManager.PRODUCT_NAME_KEY);
							}
						}
					} else {
						entryModel.product_name = result.get(PriceStreamingManager.PRODUCT_NAME_KEY);
					}
					entryModel.nominal = result.get(PriceStreamingManager.NOMINAL_KEY);
					entryModel.prev_close = result.get(PriceStreamingManager.PREV_CLOSE_KEY);
					entryModel.volume = result.get(PriceStreamingManager.VOLUME_KEY);
					entryModel.turnover = result.get(PriceStreamingManager.TURNOVER_KEY);
					entryModel.calcuate();

					// Display rows are matched by product code only, so the first row with that
					// code receives the values.
					String code = entryModel.product_code;
					int j = 0;
					for (; j < displayEntries.size(); ++j) {
						if (displayEntries.get(j).product_code.equals(code))
							break;
					}
					// When no row has the code, j is reset to 0 and the first row receives the
					// values.
					if (j >= displayEntries.size()) j = 0;

					displayEntries.get(j).set(entryModel.exchange_code, entryModel.product_name, entryModel.product_code,
							entryModel.nominal, entryModel.changesInPercentStr, entryModel.changesInValueStr, 
							entryModel.volume, entryModel.turnover);
				}
			}

			// The adapter is notified once after the loop, not once per matching model.
			adapter.notifyDataSetChanged();
		}

		// The time label is chosen by the first rule that applies: an empty label while the
		// entitlement check is running for HKEX, an empty label when the price filter applies
		// after search, the real-time label for real-time markets, and otherwise the delayed label
		// or the real-time label followed by the quote time. Any exception while doing this is
		// swallowed.
		try {
			final String mktCode = marketCode;
			if (mktCode != null) {
				// update time
				TextView textView = (TextView)getView().findViewById(R.id.timeUpdateTextView);

				if (textView != null) {
					DzhiEntitlementManager dzhiManager = DzhiEntitlementManager.getInstance();

					if (dzhiManager.isChecking() && mktCode.equals("HKEX")){
						textView.setText("");
					}
					else if (SessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(mktCode)) {
						textView.setText("");
					}
					else if (SessionManager.getInstance().isRealtime(mktCode)) {
						textView.setText(getString(R.string.quote_realtime));
					}
					else {
						// A quote type of "QUOTE_DLY" gives the delayed label; any other type
						// gives the real-time label, a space and the TIME_KEY value.
						String text = result.get(PriceStreamingManager.QUOTE_TYPE_KEY).equals("QUOTE_DLY")? getString(R.string.quote_delayed) :
							String.format("%s %s", getString(R.string.quote_realtime), result.get(PriceStreamingManager.TIME_KEY));
							textView.setText(text);
					}
				}

			}
		}catch(Throwable t){}
	}

	/**
	 * Rebuilds the models and display rows for marketCode. needLoad controls only whether a quote
	 * subscription is sent; cached snapshots are always used to fill the rows.
	 */
	private void refreshQuotes(boolean needLoad){
		DebugLog.begin("marketNow_isRealTimeSnapshotForExchange 3 : ").append(marketCode).append(needLoad).toString();
		try{
			// An index past the end of exchangeCodes empties the list; -1 and any valid index load
			// the watchlist by marketCode.
			if (selectedExchangeIndex >= exchangeCodes.size()) {
				watchlistModels = null;
				displayEntries = new ArrayList<CNWatchlistEntryModel>();
				adapter.setDataObject(displayEntries);
				adapter.notifyDataSetChanged();
			} else {
				watchlistModels = (ArrayList<WatchlistEntryModel>)WatchlistManager.getInstance().getWatchlistByExchange(marketCode).item;

				szaWatchlistModels = (ArrayList<WatchlistEntryModel>)WatchlistManager.getInstance().getWatchlistByExchange("SZA").item;

				// SHA shows Shanghai and Shenzhen together, so the SZA models are appended to the
				// SHA list.
				if (marketCode.equals("SHA")){
					watchlistModels.addAll(szaWatchlistModels);
				}

			}

			displayEntries = new ArrayList<CNWatchlistEntryModel>();
			ArrayList<ApiClient.QuoteSubscription> subscriptions = new ArrayList<ApiClient.QuoteSubscription>();

			// Each model gets a subscription entry and a new display row, and the row is filled
			// from any cached quote so that it shows prices before the next stream update.
			if (watchlistModels.size() != 0) {
				for (int i = 0; i < watchlistModels.size(); i++) {
					final WatchlistEntryModel entryModel = watchlistModels.get(i);
					subscriptions.add(new ApiClient.QuoteSubscription(entryModel.exchange_code, entryModel.product_code));
					final CNWatchlistEntryModel displayEntry = 
							new CNWatchlistEntryModel(entryModel.product_name, entryModel.product_code, String.valueOf(entryModel.changesInPercent), entryModel.exchange_code);
					displayEntries.add(displayEntry);

					HashMap<Integer, String> hkexSnapshot = PriceStreamingManager.getInstance().getQuoteMap(entryModel.exchange_code, entryModel.product_code);

					if (hkexSnapshot != null) {
						entryModel.nominal = hkexSnapshot.get(PriceStreamingManager.NOMINAL_KEY);
						entryModel.prev_close = hkexSnapshot.get(PriceStreamingManager.PREV_CLOSE_KEY);
						entryModel.volume = hkexSnapshot.get(PriceStreamingManager.VOLUME_KEY);
						entryModel.turnover = hkexSnapshot.get(PriceStreamingManager.TURNOVER_KEY);
						entryModel.calcuate();

						displayEntry.set(entryModel.exchange_code, entryModel.product_name, entryModel.product_code,
								entryModel.nominal, entryModel.changesInPercentStr, entryModel.changesInValueStr, 
								entryModel.volume, entryModel.turnover);
					}
				}

				// Extended quote mode uses the four-argument subscribe with extra flags; otherwise
				// the two-argument form is used.
				if(needLoad){
					if(ExtendedApplication.extendedQuoteMode){
						ApiClient.getInstance().subscribe(subscriptions, true,false,true);
					}else{
						ApiClient.getInstance().subscribe(subscriptions, true);
					}

				}

			}

			// The adapter receives the new row list, so later updates in onResults change the
			// objects it displays.
			adapter.setDataObject(displayEntries);
			adapter.notifyDataSetChanged();

		} catch(Throwable t) {
			t.printStackTrace();
		}
	}



	@Override
	public void onUpdate(PriceMessage result, int count, int type) {
	}

	@Override
	public void onFragmentAttached(Fragment fragment){
	}

	/**
	 * Rebuilds the list when a search broadcasts "reloadFromSearch"; any exception is swallowed.
	 */
	private class ReloadReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if (intent == null )
					return;
				
				String action = intent.getAction();
				if(action.equals("reloadFromSearch")){
					// Same rule as on appearing, except that extended quote mode is not checked:
					// real-time HKEX never subscribes again here.
					if(marketCode.equals("HKEX") && SessionManager.getInstance().isRealTimeExchange("HKEX")){		
						String sssdebug = "marketNow_isRealTimeSnapshotForExchange 1 : " + marketCode;
						refreshQuotes(false);
						
					} else{
						String sssdebug = "marketNow_isRealTimeSnapshotForExchange 2 : " + marketCode;
						refreshQuotes(true);
					}
				}
				
	
			}catch(Exception e){}
		}
	}
}
