/*
 * Shows the user's watchlist as a drag-sortable list grouped by exchange, keeps its rows updated
 * from quote data, and lets the user edit, reorder, delete and add products. When the host says
 * its children will appear, the entries are reloaded from WatchlistManager; refreshQuotes then
 * registers this fragment as callback for PriceStreamingManager and PriceApiLoader, replays cached
 * tables through onResults and subscribes each entry through ApiClient. On hide, those callbacks
 * are cleared and all subscriptions dropped. The entries, exchange codes and selectedIndex are
 * shared state rebuilt by getDataAndGroupData, and the editing flag blocks group switching and
 * quote updates while the user edits.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.androidtreeviewdemo.treeview.TreeItemClickListener;
import com.mobeta.android.dslv.DragSortListView;

import hk.lanberel.ketradepro.config.CenterTab;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceApiLoader;
import hk.com.lanberel.price.PriceFeedManager;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.ResultHandler;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.adapter.WatchlistAdapter;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.ThemeResources;
import hk.com.lanberel.util.WatchlistManager;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as host listener for visibility changes, as result handler for quote tables and as
 * tree-item callback for adapter events, so the singletons it registers with call back into the
 * same instance.
 */
public class WatchListFragment extends  ExtendedFragment 
	implements
		FragmentHost.FragmentHostListener,
		ConnectionListener,
		ResultHandler,TreeItemClickListener.TreeItemCallback
{
	/**
	 * Product-entry child used when useNewLayout is false; the go-back receiver and
	 * onReturnFromProduct remove it from the fragment manager.
	 */
	QuickOrderInputSimpleFragment productFragment;
	/**
	 * Product-entry child used with the new layout; onReturnFromProduct sets it back to null after
	 * removing it, so a second return call finds nothing to remove.
	 */
	QuickOrderInputFragment2 pricingFragment;
	private ImageButton editButton;
	/**
	 * True while rows are being reordered or deleted; onResults returns early and the new-layout
	 * path of reloadWatchlist skips regrouping, so changes in progress are not overwritten.
	 */
	protected boolean editing = false; 
	/**
	 * Index into exchangeCodes of the group on screen; getDataAndGroupData resets it to 0 when out
	 * of range, e.g. index 3 with only two exchanges.
	 */
	protected int selectedIndex = 0; 
	/**
	 * Always the opposite of editing, set together in setEditMode.
	 */
	boolean updatesEnabled =true;
	
	/**
	 * Switching group reloads entries for the new exchange and redraws; ignored in edit mode so
	 * the list being edited is not replaced.
	 */
	public void selectGroup(int index) {
		if(this.updatesEnabled) {
			this.selectedIndex = index;
			this.getDataAndGroupData();
			this.adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void notifyAllChildWillAppear() {
		// The feed flag is cleared before reloading, and entries are reloaded before refreshQuotes
		// so the subscriptions cover the current list.
		PriceStreamingManager.getInstance().setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed(false);
		
		this.reloadWatchlist();
		this.refreshQuotes();
	}
	
	@Override
	public void notifyAllChildWillHidden() {
		// Detaches from both price sources and drops the client's subscriptions, so a hidden
		// watchlist receives no further onResults calls from them.
		PriceStreamingManager.getInstance().setCallback(null);
		PriceApiLoader.getInstance().setCallback(null);
		ApiClient.getInstance().unsubscribeAll();
	}
	
	
	/**
	 * Returns the selected exchange code, or null when exchangeCodes is still null or
	 * selectedIndex is out of range; the exception is printed and swallowed.
	 */
	public String getCurrentExchagne() {
		String curExchangeCode = null;
		try {
			curExchangeCode = exchangeCodes.get(selectedIndex);	
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return curExchangeCode;
	}

	/**
	 * Rows currently bound to the adapter: the selected exchange's entries, or the whole watchlist
	 * on some reloadWatchlist paths; null when the watchlist has no exchanges.
	 */
	protected ArrayList<WatchlistEntryModel> watchlistEntries = null;
	/**
	 * Holds 0..n-1, one per exchange, e.g. [0, 1, 2] for three exchanges.
	 */
	protected ArrayList<Integer> groupIndices = null;
	protected ArrayList<String> exchangeCodes = null;
	/**
	 * Needs a non-null adapter and an ExtendedActivity host, since it binds the data and then
	 * writes the footer text.
	 */
	public void getDataAndGroupData() {
		// group header cnt = no. of exchanges
		this.exchangeCodes = WatchlistManager.getInstance()
				.getExchangeInWatchlist();

		this.groupIndices = new ArrayList<Integer>();
		for (int exchangIdx = 0; exchangIdx < this.exchangeCodes.size(); exchangIdx++) {
			this.groupIndices.add(Integer.valueOf(exchangIdx));
		}
		StringBuilder builder = new StringBuilder("getDataAndGroupData()");
		builder.append(this.exchangeCodes);
		// With no exchanges the entries become null, which refreshQuotes and onResults treat as
		// nothing to show or subscribe.
		if (this.exchangeCodes.size() == 0) 
			this.watchlistEntries =null;
		else 
		{
			if (selectedIndex >= this.exchangeCodes.size()) {
				selectedIndex = 0;
			}
			String exchCode = (String) this.exchangeCodes.get(selectedIndex);
			// The cast assumes the manager's item field holds an ArrayList of entries.
			this.watchlistEntries = (ArrayList<WatchlistEntryModel>) (WatchlistManager.getInstance().getWatchlistByExchange(exchCode).item);
		}
		
		this.adapter.setDataObject(watchlistEntries);
		// An empty notice means no provider to name: securities mode leaves the footer blank,
		// other modes show the default disclaimer; a non-empty notice is filled into the formatted
		// provider string.
		String providerNoticeString = AppRefresher.getOrderTypeRegistry().getProviderNotice(this.watchlistEntries);
		if (providerNoticeString.equals("")) {
			if(SessionManager.getInstance().getUserSetting().isSecuritiesMode()){
				((ExtendedActivity)getActivity()).getFooterBarFragment().setText("");
			}else{
				((ExtendedActivity)getActivity()).getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
				
			}
		} else {
			String format =this.getActivity().getString(R.string.stock_quotes_info_is_provided);
			String notice = String.format(format, providerNoticeString);
			((ExtendedActivity)getActivity()).getFooterBarFragment().setText(notice);
		}
		
	}
	
	public void refreshSecurities(){
		
	}

	/**
	 * Securities mode always regroups by exchange; the new layout loads the full watchlist on the
	 * first call and regroups on later calls unless editing; otherwise the full unfiltered
	 * watchlist is used. A failure is printed and leaves the fields as the failing step left them.
	 */
	public void reloadWatchlist(){
		try {
			if(SessionManager.getInstance().getUserSetting().isSecuritiesMode()){
				this.getDataAndGroupData();
				 
			}else if(ExtendedApplication.useNewLayout){
				if(this.watchlistEntries == null){
					this.watchlistEntries = (ArrayList<WatchlistEntryModel>) (WatchlistManager.getInstance().getWatchList().item);
				}else if (!this.editing){
					this.getDataAndGroupData();
				}
			}
			else {
				this.watchlistEntries = (ArrayList<WatchlistEntryModel>) (WatchlistManager.getInstance().getWatchList().item);
			}
			
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}

	public WatchlistAdapter createAdapter() {     
		return new WatchlistAdapter();
	}

	/**
	 * Binds the adapter lazily, so the list is attached on the first refresh after the view
	 * exists.
	 */
	public void refreshQuotes() {

		if (this.listView != null && this.adapter != null) {
 
			this.adapter.setDataObject(watchlistEntries);
			if (this.listView.getAdapter() == null) {
				this.listView.setAdapter(this.adapter);
			}
			this.adapter.notifyDataSetChanged();
		}
		if (watchlistEntries != null) {
			PriceStreamingManager.getInstance().setCallback(this);
			PriceApiLoader.getInstance().setCallback(this);

			ArrayList<ApiClient.QuoteSubscription> itemsToSubscribe = new ArrayList<ApiClient.QuoteSubscription>();

			for (int idx = 0; idx < watchlistEntries.size(); idx++) {
				WatchlistEntryModel entry = watchlistEntries.get(idx);
				HashMap<Integer, String> quoteItemValue = PriceStreamingManager
						.getInstance().getCachedTable(entry.exchange_code,
								entry.product_code);
				// Cached tables are replayed through onResults so rows show last known prices
				// before fresh data arrives.
				if (quoteItemValue != null) {
					onResults(quoteItemValue);
				}
				
				new StringBuilder("≈ 1 : ").append(getClass()).append(entry.exchange_code).append(" ")
						.append(entry.product_code).toString();
				ExtendedApplication.getInstance();
				// With PMP topics each entry is subscribed one at a time by topic; otherwise codes
				// are collected and subscribed in one call after the loop.
				if (ExtendedApplication.usePmpTopic) {
					new StringBuilder("messageReceviedForResponse_watchlist : 11 phillip_logic ")
							.append(entry.exchange_code).append(" ").append(entry.pmp_topic).toString();
					ApiClient.getInstance().subscribe(entry.exchange_code,entry.pmp_topic, true);
				} else {
					itemsToSubscribe.add(new ApiClient.QuoteSubscription(entry.exchange_code,entry.product_code));
				}
				
				new StringBuilder("keep_alive WatchListFragment_willAppear 2 : ").append(getClass())
						.append(entry.exchange_code).append(" ").append(entry.product_code).toString();
			}
			ExtendedApplication.getInstance();
			if (!ExtendedApplication.usePmpTopic) {
				if (ExtendedApplication.useBatchSubscribe) {
					ApiClient.getInstance().subscribeAllWithOptions(itemsToSubscribe, true, false,
							true);
				} else {
					ApiClient.getInstance().subscribeAll(itemsToSubscribe, true);
				}
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Registered here and unregistered in onDestroyView; the two calls must stay paired or
		// unregisterReceiver throws IllegalArgumentException.
		IntentFilter intent = new IntentFilter("goBackToWatchList");
		this.getActivity().registerReceiver(this.returnReceiver, intent);
		
		String message = "onActivityCreated" + getClass().getSimpleName();
		setEditMode(false);
		try
		{
			final ImageButton refreshImageButton = (ImageButton) getView().findViewById(R.id.refreshImageButton);
			if(refreshImageButton != null){
	
				// The refresh button is shown only when HKEX is allowed; a press resubscribes
				// every entry without replaying caches, and unlike refreshQuotes it sends PMP
				// topics as one list too.
				if(SessionManager.getInstance().isExchangeAllowed("HKEX"))
				{
					refreshImageButton.setVisibility(View.VISIBLE);
					refreshImageButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							new StringBuilder("Watchlist : refreshImageButton").append(getClass().getSimpleName()).toString();
							if (watchlistEntries != null) {
								ArrayList<ApiClient.QuoteSubscription> itemsToSubscribe = new ArrayList<ApiClient.QuoteSubscription>();
								for (int idx = 0; idx < watchlistEntries.size(); idx++) {
									WatchlistEntryModel entry = watchlistEntries.get(idx);
									
									ExtendedApplication.getInstance();
									if (ExtendedApplication.usePmpTopic) {
										new StringBuilder("messageReceviedForResponse_watchlist : 1 phillip_logic ")
												.append(entry.exchange_code).append(" ").append(entry.pmp_topic).toString();
										itemsToSubscribe.add(new ApiClient.QuoteSubscription(entry.exchange_code,
												entry.pmp_topic));
									} else {
										itemsToSubscribe.add(new ApiClient.QuoteSubscription(entry.exchange_code,
												entry.product_code));
									}
								}
							
								if (ExtendedApplication.useBatchSubscribe) {
									ApiClient.getInstance().subscribeAllWithOptions(itemsToSubscribe, true, false,
											true);
								} else {
									ApiClient.getInstance().subscribeAll(itemsToSubscribe, true);
								}
							 
							}
							new StringBuilder("Watchlist : refreshImageButton end").append(getClass().getSimpleName()).toString();
						}
						  
					});
				}else{
					refreshImageButton.setVisibility(View.GONE);
				}
			}
			
			// only some layouts contain their own edit button
			if(ExtendedApplication.getAppContext().getResources().getIdentifier("watchlistEditButton","id", ExtendedApplication.getAppContext().getPackageName())!=0)
				editButton = (ImageButton) getView()
						.findViewById(R.id.watchlistEditButton);
			
			// Falls back to the action bar's edit button when the layout has none of its own.
			if(editButton ==null && ((ExtendedActivity) getActivity()).getActionBarFragment()!=null){
				editButton = ((ExtendedActivity) getActivity()).getActionBarFragment().getWatchlistEditButton();
			}
			if (editButton != null) {
				editButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The mode is read from the icon the button shows: a matching
						// ConstantState means the edit icon, so the first press enters edit mode
						// (only when rows exist) and the next press leaves it and saves the
						// adapter's order.
						if (editButton.getDrawable().getConstantState() == getResources()
								.getDrawable(R.drawable.watchlist_edit).getConstantState()) {

							editButton.setImageResource(R.drawable.watchlist_done);
							String message = "Watchlist : " + getClass().getSimpleName();
							if (adapter.getCount() > 0)
								setEditMode(true);

						} else {
							editButton.setImageResource(R.drawable.watchlist_edit);
							String message = "Watchlist : " + getClass().getSimpleName();
							setEditMode(false);
							WatchlistManager.getInstance().saveWatchlistItems(adapter.getDataObject());
						}
					}
				});
			}
			
			// This pair of buttons is swapped visible and invisible by setEditMode, so only one of
			// them shows at a time.
			getView().findViewById(R.id.editWatchlistImageButton).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					new StringBuilder("Watchlist : ").append(getClass().getSimpleName()).toString();
					if (adapter.getCount() > 0)
						setEditMode(true);
				}
			});

			getView().findViewById(R.id.doneEditWatchlistButton).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					new StringBuilder("Watchlist : ").append(getClass().getSimpleName()).toString();
					setEditMode(false);
					WatchlistManager.getInstance().saveWatchlistItems(adapter.getDataObject());
				}
			});
			
			getView().findViewById(R.id.toProductImageButton).setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View arg0) {
					// The new layout hides the header and tab bar by broadcast, then pushes the
					// product-entry child on the back stack; without it the host activity jumps to
					// its login page.
					if(ExtendedApplication.useNewLayout) {
						Intent hideHeader = new Intent();
						hideHeader.setAction("hideFragmentHeaderTextView");
						hideHeader.putExtra("hideFragmentHeaderTextView", "hideFragmentHeaderTextView");
						
						if(ExtendedApplication.useNewLayout){
							hideHeader.putExtra("hideTabbar", "hide");
						}
						
						getActivity().sendBroadcast(hideHeader);
						if(ExtendedApplication.useNewLayout){
						
							pricingFragment = new QuickOrderInputFragment2();
							pricingFragment.setCallback(WatchListFragment.this);
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							transaction.replace(R.id.priceFragmentContainerLayout, pricingFragment, "lavasvas");
							transaction.addToBackStack("lavasvas");
							transaction.commit();
						}else{
							productFragment = new QuickOrderInputSimpleFragment();
							productFragment.setCallback(WatchListFragment.this);
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							transaction.replace(R.id.priceFragmentContainerLayout, productFragment, "lavasvas");
							transaction.addToBackStack("lavasvas");
							transaction.commit();
						}
					} else {
						((BeforeLoginMainActivity) getActivity()).showPage(ExtendedApplication.getInstance().loginPageIndex); 
					}
				}
			});
		}catch (Exception e) {
			// the buttons are optional in some layouts
		}
		// The cast to DragSortListView is what lets reordering reach dropListener; a plain
		// ListView throws ClassCastException, which is printed. The adapter is created once and
		// reused if the view is rebuilt.
		this.listView = (ListView) getView().findViewById(
				R.id.watchlistListView);

		if (this.listView != null) {
			try  {
				((DragSortListView) this.listView).setDropListener(this.dropListener);
			} catch(Exception e) {
				e.printStackTrace();
			}
			new StringBuilder("onActivityCreated __listView").append(getClass().getSimpleName()).toString();
			if (this.adapter == null) {
				this.adapter = this.createAdapter();
			}
			this.adapter.setCallback(this);
		} 
	}

	@Override
	public void onDestroyView() {
		this.getActivity().unregisterReceiver(this.returnReceiver);
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.view_watchlist, container, false);
		return view;
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	} 

	@Override
	public void onStart() {
		super.onStart();
		Bundle args = this.getArguments();
	}

	/**
	 * The flags are assigned before any view lookup, so editing and updatesEnabled change even
	 * when a missing view or adapter makes the rest fail and the exception is printed.
	 */
	protected void setEditMode(boolean editing) {
		try {
			this.editing= editing;
			if(editing) {
				this.updatesEnabled = false;
				getView().findViewById(R.id.editWatchlistImageButton).setVisibility(View.INVISIBLE);
				getView().findViewById(R.id.doneEditWatchlistButton).setVisibility(View.VISIBLE);
			} else {
				this.updatesEnabled = true;
				getView().findViewById(R.id.editWatchlistImageButton).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.doneEditWatchlistButton).setVisibility(View.INVISIBLE);
			}
			this.adapter.setEditing(editing);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		// Replaces a plain color header background with a BorderDrawable filled with the theme's
		// main color; other background types are left alone.
		TextView _headerTextView = (TextView) this.getView().findViewById(
				R.id.watchlistHeaderTextView);
		if (_headerTextView != null) {
			Drawable bg = _headerTextView.getBackground();
			if (bg instanceof ColorDrawable) {
				ColorDrawable cd = (ColorDrawable) bg;
				int color = cd.getColor();
				int alpha = Color.alpha(color);
				int red = Color.red(color);
				int green = Color.green(color);
				int blue = Color.blue(color);
				new StringBuilder("LoginFragment _headerTextView argb").append(alpha).append(" ")
						.append(red).append(" ").append(green).append(" ").append(blue).toString();
				BorderDrawable newBd = new BorderDrawable();
				newBd.setFillColor(ThemeResources.getInstance().getMainColor());
				newBd.setBorders(true, true, false, false);
				_headerTextView.setBackgroundDrawable(newBd);
			}
		}
		
	}

	
	@Override
	public void onFragmentAttached(Fragment fragment) {
		
	}

	@Override
	public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage theResponse, int responseCode) {
	
		if (theResponse != null) {
			if (theResponse instanceof portfolio_response) {
				
				Activity parent = this.getActivity();
				
			}
		}
		
	}

	@Override
	public void onMessageProgress(PriceMessage message, int sequence,
			int total) {
		 	
	}

	@Override
	public void onUpdate(PriceMessage message, int sequence, int total) {
		
	}
	
 
	/**
	 * Marks the table "N", copies quote fields into the first entry with the same product and
	 * marks it "Y", so a caller can read updatedKey to learn whether any row took the table. In
	 * edit mode the table stays "N" and no row changes.
	 */
	@Override
	public void onResults(HashMap<Integer, String> table) {
		final String key_exchangeCode = table.get(PriceStreamingManager.exchangeCodeKey);	
		final String key_productCode = table.get(PriceStreamingManager.productCodeKey);
		final String key_counterId = table.get(PriceStreamingManager.counterIdKey);	
		table.put(PriceStreamingManager.updatedKey,"N");
		if (this.watchlistEntries != null) {
			if(editing) {
				return;
			}
			for (int j = 0; j < this.watchlistEntries.size(); j++) {
				WatchlistEntryModel model = (WatchlistEntryModel) this.watchlistEntries.get(j);
				if (model.isSameProduct(key_exchangeCode, key_productCode, key_counterId)) {
					
					// In batch mode the localized name is used when the app language is not 1,
					// with the plain name as fallback; when the language is 1 the existing name is
					// kept.
					if (ExtendedApplication.useBatchSubscribe) {
						if (AppLanguage.getInstance().getCurrentAppLangauge() != 1)
						{
							model.product_name = PriceStreamingManager.getInstance().resolveProductName(table,PriceFeedManager.localNameTag);
							if (model.product_name == null) {
								model.product_name = table.get(PriceStreamingManager.productNameKey);
							}
						}
					} else {
						model.product_name = table.get(PriceStreamingManager.productNameKey);
					}
					model.nominal = table.get(PriceStreamingManager.nominalKey);
					model.prev_close = (String) table.get(PriceStreamingManager.prevCloseKey);
					model.volume = table.get(PriceStreamingManager.volumeKey);
					model.turnover = (String) table.get(PriceStreamingManager.turnoverKey);
					model.calcuate();

					// Only a visible row is rebound; its child index is j minus the first visible
					// position, e.g. row 7 with row 5 first visible is child 2. Passing that child
					// as convertView lets the adapter update the existing row view.
					if (this.listView.getFirstVisiblePosition() <= j && this.listView.getLastVisiblePosition() >= j) {
						this.listView.getAdapter().getView(j, this.listView.getChildAt(j - this.listView.getFirstVisiblePosition()), this.listView);
					}
					table.put(PriceStreamingManager.updatedKey, "Y");
					break;
				}
			}

			// Runs even when no entry matched, so the list redraws on every table received outside
			// edit mode.
			adapter.notifyDataSetChanged();
		}
		
	}
	@Override
	public boolean handleEvent(int eventCode, int position, Object data) {
		
		// Event 1 opens a quote: after 150 ms the Quote tab is selected and after 300 ms a reload
		// is broadcast, so the tab switch is sent before the reload; the stock code is the counter
		// id under PMP topics and the product code otherwise.
		if (eventCode == 1) {
			
			((BeforeLoginMainActivity) WatchListFragment.this.getActivity()).showPage(ExtendedApplication.getInstance().loginPageIndex); 
			WatchlistEntryModel model = (WatchlistEntryModel)data;
			final String productCode = model.product_code;
			final String exchangeCode = model.exchange_code; 
			final String counterId = model.counter_id;
			
			hk.lanberel.ketradepro.config.util.AppUtils.runDelayed(new Runnable() {
				@Override
				public void run() {
					hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(
							hk.lanberel.ketradepro.config.util.AppUtils.createBroadcastIntent("CenterTabAction", "TabItemKey", CenterTab.Quote)
							);
				}
			}, 150L);

			if (ExtendedApplication.usePmpTopic) {
				
				hk.lanberel.ketradepro.config.util.AppUtils.runDelayed(new Runnable() {
					
					@Override
					public void run() {
						hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(
								hk.lanberel.ketradepro.config.util.AppUtils.createBroadcastIntent("AYQuoteReload", "AYStockCode", counterId, "AYExchangeCode", exchangeCode)
								);
					}
				}, 300L);
			}else{
				
				hk.lanberel.ketradepro.config.util.AppUtils.runDelayed(new Runnable() {
					
					@Override
					public void run() {
						hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(
								hk.lanberel.ketradepro.config.util.AppUtils.createBroadcastIntent("AYQuoteReload", "AYStockCode", productCode, "AYExchangeCode", exchangeCode)
								);
					}
				}, 300L);
			}
	

		}else if (eventCode == 2) {
			// Event 2 deletes a row; the method returns true for every event code.
			new StringBuilder("watchlist ACTION_WATCHLIST_DELETE ").append(position).toString();
			WatchlistEntryModel model = (WatchlistEntryModel)data;
			if(watchlistEntries!=null){
				// position indexes watchlistEntries directly, so it must match the adapter's row
				// order.
				watchlistEntries.remove(position);
				WatchlistManager.getInstance().removeProductFromWatchlist(model.exchange_code, model.product_code);
	 			adapter.notifyDataSetChanged();
	 			// Securities mode regroups afterward, which also refreshes the footer for the
	 			// remaining entries.
	 			if(SessionManager.getInstance().getUserSetting().isSecuritiesMode()){
	 				this.getDataAndGroupData();
	 				refreshSecurities();
				}
	 			String mgsString = String.format(ExtendedApplication.getAppContext().getString(R.string.alert_watchlist_delete_product_success), model.product_code);
	 			AppUtils.getInstance().showAlert(ExtendedApplication.activityOf(this), mgsString);
			}
		}
		return true;
	}
	@Override 
	public void onReady() {
		  
	} 
	
	protected WatchlistAdapter adapter = null;

	/**
	 * On "goBackToWatchList" it takes back the SessionManager callback and removes the open
	 * product-entry child before popping the back stack; errors are printed and ignored.
	 */
	private class GoBackReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent==null)
				return;
			
			try{
				
				if(intent.getAction().equals("goBackToWatchList"))
				{
					
					// Broadcasts arrive later on the main thread, and onReturnFromProduct nulls
					// pricingFragment right after sending this action, so this null check skips a
					// second removal in the new layout.
					if(ExtendedApplication.useNewLayout){
						 if (pricingFragment!= null) {
							 SessionManager.getInstance().setCallback(WatchListFragment.this);
							 getFragmentManager().beginTransaction().remove(pricingFragment).commit();
							 getFragmentManager().popBackStack();
						 }
					}else{
						SessionManager.getInstance().setCallback(WatchListFragment.this);
						getFragmentManager().beginTransaction().remove(productFragment).commit();
						getFragmentManager().popBackStack();
					}
				}
			}catch(Throwable t){
				t.printStackTrace();
			}
			
		}
	}
	
	private BroadcastReceiver returnReceiver = new GoBackReceiver();
	
	@Override
	public void onReturnFromProduct(String exchange_code, String product_code,String counterId) {
		if(ExtendedApplication.useNewLayout){
			 if (pricingFragment!= null) {
				 Intent goHome = new Intent();
				 goHome.setAction("goBackToWatchList");
				 goHome.putExtra("goBackToWatchList",
				 "goBackToWatchList");
				 // The "show" value undoes the "hide" extra sent when the child was opened.
				 goHome.putExtra("hideTabbar", "show");
				 getActivity().sendBroadcast(goHome);
				 SessionManager.getInstance().setCallback(WatchListFragment.this);
				 SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
				 PriceStreamingManager.getInstance().setCallback(this);
					PriceApiLoader.getInstance().setCallback(this);
				 getFragmentManager().beginTransaction().remove(pricingFragment).commit();
				 getFragmentManager().popBackStack();
				 pricingFragment = null;
				 WatchlistManager.getInstance().addProductToDefaultWatchlist(exchange_code, product_code);
				 getDataAndGroupData();
				 refreshQuotes();
			 }
		}else{
			if (productFragment != null) {
				SessionManager.getInstance().setCallback(this);
				SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
				PriceStreamingManager.getInstance().setCallback(this);
				PriceApiLoader.getInstance().setCallback(this);
				getFragmentManager().beginTransaction().remove(productFragment).commit();
				getFragmentManager().popBackStack();
				WatchlistManager.getInstance().addProductToDefaultWatchlist(exchange_code, product_code);
				getDataAndGroupData();
				refreshQuotes();
			}
		}
	}
	
	protected ListView listView = null;
		/**
		 * Moves the dragged item by removing it at from and inserting it at to; a drop on its own
		 * position does nothing. The new order is stored in WatchlistManager only when edit mode
		 * is left through one of the done controls.
		 */
		private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			
			if (from != to) {
	            WatchlistEntryModel item = (WatchlistEntryModel) adapter.getItem(from);
	            adapter.removeItem(from);
	            adapter.insertItem(item, to);
			}
		}
	};
}
