/*
 * Lets the user reorder, delete and add stocks in the watchlist of the market passed as the
 * "marketNow" extra. onResume splits the stored watchlist into this market's entries (SHA also
 * pulls in SZA) and the rest, turns the first group into edit rows and subscribes them to quotes.
 * onResults then refreshes row names as quotes arrive. Dragging a row broadcasts
 * "CNReloadWatchList", which the inner receiver answers by rewriting the whole stored watchlist
 * from the edit rows followed by the other entries. Quote callbacks are attached in onResume and
 * detached in onPause.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.lanberel.ketradepro.marketinfo.fragments.StockSearchDialogFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.PriceApiLoader;
import hk.com.lanberel.price.PriceFeedManager;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.ResultHandler;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.adapter.EditWatchlistAdapter;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.quote.OrderInfo;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.WatchlistManager;
import hk.com.lanberel.xml.model.CNEditWatchlistEntryModel;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import hk.com.lanberel.xml.model.product_lite_response_product;

import java.util.ArrayList;
import java.util.HashMap;

public class CNeditWatchlistActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener,
        StockSearchDialogFragment.ProductSelectListener, ResultHandler {

	protected ListView watchlistListView = null;
	protected ImageButton backButton;
	protected Button addStockButton = null;
	protected CheckBox selectAllCheckBox;
	protected Button deleteButton;
	protected String market;

	/**
	 * Position of the market in exchangeCodes, or -1 when the market is not HKEX, SHA or US or is
	 * missing from the exchanges getExchangeInWatchlist returns; with -1, onResume loads nothing.
	 */
	protected int exchangeIndex = 0;
	/**
	 * Rows shown by the adapter, one per entry of this market, in display order; the receiver
	 * writes them back to the watchlist in this order.
	 */
	protected ArrayList<CNEditWatchlistEntryModel> editEntries = null;
	/**
	 * This market's stored entries, plus SZA when the market is SHA; onResults matches incoming
	 * quotes against them.
	 */
	protected ArrayList<WatchlistEntryModel> watchlistEntries = null;
	/**
	 * The rest of the stored watchlist, re-added after the edit rows when the watchlist is
	 * rewritten.
	 */
	protected ArrayList<WatchlistEntryModel> otherEntries = null;
	protected ArrayList<WatchlistEntryModel> szaEntries = null;

	protected EditWatchlistAdapter adapter = null;
	protected ArrayList<String> exchangeCodes = null;

	private BroadcastReceiver reloadReceiver = new ReloadReceiver();
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Dropping a row where it started changes nothing, so there is no reorder or rewrite.
			if (from == to) return;

			CNEditWatchlistEntryModel item = (CNEditWatchlistEntryModel) adapter.getItem(from);
			adapter.removeEntryAt(from);
			adapter.insertEntry(item, to);
			// The broadcast reaches this activity's own ReloadReceiver, which saves the new row
			// order into the watchlist.
			hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(new Intent("CNReloadWatchList"));
		}
	};

	public EditWatchlistAdapter createAdapter() {
		return new EditWatchlistAdapter();
	}

	void showSearchDialog() {
		// The search is scoped to the current market and client account; the chosen product comes
		// back through onProductSelected.
		searchDialog = StockSearchDialogFragment.newInstance(market,
		        SessionManager.getInstance().getClientAccCode());
		searchDialog.show(getFragmentManager(), "target");
		searchDialog.setCallback(this);
	};

	StockSearchDialogFragment searchDialog;

	@Override
	public void onFragmentAttached(Fragment fragment) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		watchlistListView = (ListView) findViewById(R.id.watchlistListView);
		market = this.getIntent().getStringExtra("marketNow");
		if (watchlistListView != null) {
			try {
				// Drag reordering needs the layout's list to be a DragSortListView; if the cast
				// fails the error is printed and no drop listener is set.
				DragSortListView listView = (DragSortListView) watchlistListView;
				listView.setDropListener(dropListener);

			} catch (Exception e) {
				e.printStackTrace();
			}
			new StringBuilder("onActivityCreated __listView").append(
					CNeditWatchlistActivity.class.getSimpleName()).toString();
			if (adapter == null) adapter = createAdapter();
			adapter.setCallback(this);
		}

		backButton = (ImageButton) findViewById(R.id.backActionButton);
		addStockButton = (Button) findViewById(R.id.addStockButton);
		selectAllCheckBox = (CheckBox) findViewById(R.id.checkBoxButton);
		deleteButton = (Button) findViewById(R.id.deleteButton);

		if (AppSettings.getInstance().getThemeSetting() == 100) {
			selectAllCheckBox.setButtonDrawable(R.drawable.check_box_style);
			backButton.setImageResource(R.drawable.back);
		} else {
			selectAllCheckBox.setButtonDrawable(R.drawable.check_box_black_style);
			backButton.setImageResource(R.drawable.back_button);
		}
		// Covers a layout without the list view, where the block above never created the adapter.
		if (adapter == null) adapter = createAdapter();
		IntentFilter fl = new IntentFilter();
		fl.addAction("CNReloadWatchList");
		fl.addAction("reloadFromSearch");
		// The receiver is registered on the global context, unregistered in onStop and
		// registered again in onRestart.
		hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().registerReceiver(reloadReceiver, fl);

		watchlistListView.setAdapter(adapter);
		// Starts empty; onResume fills in the rows.
		editEntries = new ArrayList<CNEditWatchlistEntryModel>();


		adapter.setDataObject(editEntries);

		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The select-all box switches the adapter's edit mode on or off rather than
				// checking rows itself.
				if (isChecked) {
					adapter.setEditMode(true);
				} else {
					adapter.setEditMode(false);
				}
			}

		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter.getCount() > 0) {
					SparseBooleanArray selectedIds = adapter.getSelectedIds();
					// Selected positions are walked from the highest key down, since
					// SparseBooleanArray keys are sorted; removing a later row first keeps the
					// lower positions pointing at their rows. Each removed row is also taken out
					// of the stored watchlist.
					for (int i = (selectedIds.size() - 1); i >= 0; i--) {
						if (selectedIds.valueAt(i)) {
							int position = selectedIds.keyAt(i);
							CNEditWatchlistEntryModel toRemove = (CNEditWatchlistEntryModel) adapter
							        .getItem(position);
							adapter.removeEntry(toRemove);
							WatchlistManager.getInstance().removeProductFromWatchlist(
							        toRemove.exchange_code, toRemove.product_code);
						}
					}

					adapter.clearSelection();

				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		addStockButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchDialog();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaching both callbacks and dropping all subscriptions stops quotes arriving while the
		// screen is not in front; onResume restores them.
		PriceStreamingManager.getInstance().setCallback(null);
		PriceApiLoader.getInstance().setCallback(null);
		ApiClient.getInstance().unsubscribeAll();
	}

	@Override
	public void onResume() {
		super.onResume();
		PriceStreamingManager.getInstance().setCallback(this);
		PriceApiLoader.getInstance().setCallback(this);

		exchangeCodes = WatchlistManager.getInstance().getExchangeInWatchlist();
		// Only these three markets map to a watchlist exchange; indexOf also gives -1 when the
		// market has no entry in exchangeCodes.
		if (market.equals("HKEX")) {
			exchangeIndex = exchangeCodes.indexOf("HKEX");
		} else if (market.equals("SHA")) {
			exchangeIndex = exchangeCodes.indexOf("SHA");
		} else if (market.equals("US")) {
			exchangeIndex = exchangeCodes.indexOf("US");
		} else {
			exchangeIndex = -1;
		}

		if (exchangeIndex != -1) {
			try {
				if (exchangeCodes.size() == 0)
					watchlistEntries = null;
				else if (exchangeIndex >= exchangeCodes.size())
					watchlistEntries = null;
				else {
					watchlistEntries = (ArrayList<WatchlistEntryModel>) WatchlistManager.getInstance()
					        .getWatchlistByExchange(exchangeCodes.get(exchangeIndex)).item;
					szaEntries = (ArrayList<WatchlistEntryModel>) WatchlistManager.getInstance()
					        .getWatchlistByExchange("SZA").item;
					otherEntries = (ArrayList<WatchlistEntryModel>) WatchlistManager.getInstance()
					        .getWatchList().item;
					// SHA screens also edit SZA entries, so both exchanges appear as one list.
					if (market.equals("SHA")) {
						watchlistEntries.addAll(szaEntries);
					}
					// What remains is every stored entry outside this screen, kept aside so the
					// rewrite in the receiver does not lose it.
					otherEntries.removeAll(watchlistEntries);

				}
				editEntries = new ArrayList<CNEditWatchlistEntryModel>();
				// Each row gets a quote subscription so that onResults can fill in its name; the
				// call with options is used when the price API flag is on.
				ArrayList<ApiClient.QuoteSubscription> subs = new ArrayList<ApiClient.QuoteSubscription>();
				if (watchlistEntries != null) {
					for (int i = 0; i < watchlistEntries.size(); i++) {
						WatchlistEntryModel temp = watchlistEntries.get(i);
						new StringBuilder("reloadDataEdit: ").append(temp.product_code).toString();
						subs.add(new ApiClient.QuoteSubscription(temp.exchange_code, temp.product_code));
						editEntries.add(new CNEditWatchlistEntryModel(temp.product_name,
						        temp.product_code, temp.exchange_code));
					}

					if (ExtendedApplication.isPriceApiEnabled) {
						ApiClient.getInstance().subscribeWithOptions(subs, true, true, false);
					} else {
						ApiClient.getInstance().subscribe(subs, true);
					}
				}
				adapter.setDataObject(editEntries);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void initContent(Bundle bundle) {

	}

	@Override
	public boolean handleEvent(int messageId, int fromWhere, Object message) {
		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		IntentFilter fl = new IntentFilter();
		fl.addAction("CNReloadWatchList");
		fl.addAction("reloadFromSearch");
		hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().registerReceiver(reloadReceiver, fl);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().unregisterReceiver(reloadReceiver);
		} catch (Exception e) {
			// the receiver may already have been unregistered
		}
	}

	@Override
	public void onResults(HashMap<Integer, String> results) {
		// Quotes are matched by product, exchange and market code against watchlistEntries; the
		// row with the same product code in editEntries is then rebuilt with the updated name.
		String code = results.get(PriceStreamingManager.productCodeTag);
		String exCode = results.get(PriceStreamingManager.exchangeCodeTag);
		String marketCode = results.get(PriceStreamingManager.marketCodeTag);

		if (watchlistEntries != null) {
			for (int i = 0; i < watchlistEntries.size(); i++) {
				WatchlistEntryModel model = watchlistEntries.get(i);
				if (model.isSameProduct(code, exCode, marketCode)) {
					if (ExtendedApplication.isPriceApiEnabled) {
						// With the price API on, languages other than 1 use the localized name and
						// fall back to the plain product name when none is given; language 1 keeps
						// the existing name.
						if (AppLanguage.getInstance().getCurrentAppLangauge() != 1) {
							model.product_name = PriceStreamingManager.getInstance().getLocalizedValue(
							        results, PriceFeedManager.localNameTag);
							if (model.product_name == null) {
								model.product_name = results.get(PriceStreamingManager.productNameTag);
							}
						}
					} else {
						model.product_name = results.get(PriceStreamingManager.productNameTag);
					}

					model.calcuate();

					String productCode = model.product_code;
					// a product no longer in the edit list (deleted) leaves the rows as they are
					int size = -1;
					for (int j = 0; j < editEntries.size(); j++) {
						if (editEntries.get(j).product_code.equals(productCode)) {
							size = j;
							break;
						}
					}

					if (size >= 0) editEntries.set(size, new CNEditWatchlistEntryModel(model.product_name,
					        model.product_code, model.exchange_code));
				}
			}
			// The adapter is refreshed after every result, whether or not any row matched.
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onProductSelected(product_lite_response_product product) {
		// Picking a search result opens the market detail screen for it; the product travels
		// through the shared OrderInfo rather than the intent, so OrderInfo is cleared and set
		// first.
		Intent mIntent = new Intent(ExtendedApplication.getAppContext(), CNMarketDetailActivity.class);
		mIntent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK_BUTTON, true);
		mIntent.putExtra(ActionBarFragment.EXTRA_SHOW_SEARCH_BUTTON, true);
		mIntent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU_BUTTON, false);

		OrderInfo.getInstance().clearProduct();
		OrderInfo.getInstance().setProduct_code(product.product_code);
		OrderInfo.getInstance().setExchange_code(product.exchange_code);
		mIntent.putExtra("fromSearch", true);
		startActivity(mIntent);

	}

	@Override
	public void onUpdate(PriceMessage message, int requestId, int tagId) {

	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_cn_edit_watchlist;
	}

	private class ReloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;

			try {
				// The stored watchlist is rebuilt from scratch: cleared, then this market's rows
				// in their current display order, then the other entries. Example: rows [B, A]
				// with other entries [C] are added in the order B, A, C.
				if (intent.getAction().equals("CNReloadWatchList")) {
					WatchlistManager.getInstance().clearWatchlist();

					for (int i = 0; i < editEntries.size(); i++) {
						CNEditWatchlistEntryModel temp = editEntries.get(i);
						new StringBuilder("addbackEdit: ").append(temp.product_code).toString();
						WatchlistManager.getInstance().addProductToWatchlist(temp.exchange_code,
						        temp.product_code);

					}

					for (int i = 0; i < otherEntries.size(); i++) {
						WatchlistEntryModel temp = otherEntries.get(i);
						WatchlistManager.getInstance().addProductToWatchlist(temp.exchange_code,
						        temp.product_code);

					}
				} else if (intent.getAction().equals("reloadFromSearch")) {
					// A reload after a search reruns onResume to re-read the watchlist and
					// resubscribe the rows.
					onResume();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
