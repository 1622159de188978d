/*
 * Company-information screen built as a tab bar of child fragments for one stock. onCreate picks
 * one of two tab lists from AppSettings and builds one child fragment per tab. The view holds a
 * stock header, a search box and buy, sell and watchlist buttons. The stock code arrives from the
 * search box, from setStockCode, or from a "CoInfoTabAction" broadcast that can also switch tabs.
 * Each code change clears the header and is pushed to whichever child tab implements
 * StockCodeListener, and again whenever a tab is selected.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import hk.lanberel.ketradepro.ApiWrapper;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.CoInfoTab;
import hk.lanberel.ketradepro.config.QuoteColorScheme;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBar;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.ui.fragment.CoInfoBalanceFragment;
import hk.com.lanberel.ui.fragment.CoInfoDividendsFragment;
import hk.com.lanberel.ui.fragment.CoInfoRelatedFragment;
import hk.com.lanberel.ui.fragment.StockCashFlowFragment;
import hk.com.lanberel.leegos.trade.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarketInfoFragment extends TabBarFragment implements View.OnClickListener {
	/**
	 * Child tabs that implement this receive the current code when they are selected or when the
	 * code changes while they are selected.
	 */
	public interface StockCodeListener {
		public void setStockCode(String code);
	}

 
	/**
	 * Attaches an empty Bundle so getArguments is not null in onCreate.
	 */
	public static MarketInfoFragment newInstance() {
		MarketInfoFragment fragment = new MarketInfoFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	/**
	 * Can become null through setStockCode(null); getStockCode maps that to "".
	 */
	private String stockCode = "";
	/**
	 * setStockCode sets this to null, which makes updateStockHeader clear the header until
	 * setStock supplies a new object.
	 */
	private Stock stock = new Stock();
	private List<CoInfoTab> tabItems;

	private TextView nameTextView;
	private EditText searchEditText;
	private ImageView stockTypeImageView;
	private TabActionReceiver tabActionReceiver;
 
	/**
	 * Does nothing before onViewCreated has bound the views. With a non-empty code it shows "code
	 * name" and a stock icon. Otherwise it blanks the icon and, outside Phillip logic, the name as
	 * well.
	 */
	private void updateStockHeader() {
		if (nameTextView == null) {
			return;
		}
		if (stock != null) {
			String code = stock.getCode();
			if (code.length() != 0) {
				nameTextView.setText(String.format("%s  %s", getStock().getCode(), getStock().getName()));
				stockTypeImageView.setImageDrawable(QuoteColorScheme.getInstance().getStockIcon(getStock()));
				// When the package name matches, this icon replaces the one set on the line above.
				if(AppUtils.getGlobalContext().getPackageName().contains("hk.com.lanberel.zcai.trade")){
					stockTypeImageView.setImageDrawable(QuoteColorScheme.getInstance().getStockZcaiIcon(getStock()));
				}

				return;
			}
		}
		if (!AppSettings.getInstance().isPhillip_logic()){
			nameTextView.setText("");
		}
		stockTypeImageView.setImageDrawable(null);
	}

	@Override
	public void onShown() {
		super.onShown();
		if (StringUtils.isNotEmpty(stockCode)) {
			refreshMarketInfo();
		}

	}

	public CoInfoTab getCurrentTabItem() {
		// An index past the end gives None; for example, with seven tabs, index 7 returns None.
		if (getSelectedIndex() < tabItems.size()) {
			return tabItems.get(getSelectedIndex());
		}
		return CoInfoTab.None;
	}

	public TextView getNameTextView() {
		return nameTextView;
	}

	public EditText getSearchEditText() {
		return searchEditText;
	}

	public Stock getStock() {
		return stock;
	}

	public String getStockCode() {
		return stockCode == null ? "" : stockCode;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		// With no code, all three buttons are ignored.
		if (StringUtils.isEmpty(stockCode))
			return;
		if (id == R.id.add_imageview) {
			ApiWrapper.getWrapperInstance().addToWatchlist(this, null, stockCode, null, null);
		} else if (id == R.id.buy_imageview) {
			ApiWrapper.getWrapperInstance().openOrderInputAction(null, null, stockCode, -1);
		} else if (id == R.id.sell_imageview) {
			ApiWrapper.getWrapperInstance().openOrderAction(null, null, stockCode, -1);
		}
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// The order of this list defines the tab indices that getCurrentTabItem and
		// setCurrentTabItem map to and from.
		if (AppSettings.getInstance().isPhillip_logic()) {
			tabItems = new ArrayList<CoInfoTab>(Arrays.asList(CoInfoTab.Summary,
				CoInfoTab.Earnings,
				CoInfoTab.Statistics,
				CoInfoTab.FinancialStrength,
				CoInfoTab.AnnualStmt,
				CoInfoTab.QuarterStmt,
				CoInfoTab.PeerComparsion));

		} else {
			tabItems = new ArrayList<CoInfoTab>(Arrays.asList(CoInfoTab.Profile,
				CoInfoTab.PL,
				CoInfoTab.Balance,
				CoInfoTab.Cashflow,
				CoInfoTab.Dividend,
				CoInfoTab.RelatedWarrants,
				CoInfoTab.RelatedCBBCs));

		}

		// Every tab in both lists has a case below, so fragments stays aligned index-for-index
		// with tabItems. A tab that falls to the default case would be dropped, shifting every
		// later fragment against tabItems.
		final ArrayList<BaseMarketFragment> fragments = new ArrayList<BaseMarketFragment>();
		BaseMarketFragment fragment = null;
		for (CoInfoTab item : tabItems) {
			// A fresh Bundle per tab; only the CoInfoIndexFragment cases use it.
			final Bundle b = new Bundle();
			switch (item) {

			case Profile:
				fragment = new CoInfoProfileFragment();
				fragment.setArguments(new Bundle());
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_profile)));
				break;
			case Summary:
				fragment = new CoInfoSummaryFragment();
				fragment.setArguments(new Bundle());
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_summary)));
				break;
				
			case PL:
				fragment = new CoInfoPLFragment();
				fragment.setArguments(new Bundle());
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_pl)));
				break;
			case Balance:
				fragment = new CoInfoBalanceFragment();
				fragment.setArguments(new Bundle());
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_balance)));
				break;
			case Cashflow:
				fragment = new StockCashFlowFragment();
				fragment.setArguments(new Bundle());
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_cashflow)));
				break;
			case Dividend:
				fragment = new CoInfoDividendsFragment();
				fragment.setArguments(new Bundle());
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_dividend)));
				break;
			case RelatedWarrants:
				// Both related tabs use the same class and differ only by the int passed to
				// setRelatedType.
				fragment = CoInfoRelatedFragment.newInstance();
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_related_warrants)));
				((CoInfoRelatedFragment) fragment).setRelatedType(3);
				break;
			case RelatedCBBCs:
				fragment = CoInfoRelatedFragment.newInstance();
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_related_cbbcs)));
				((CoInfoRelatedFragment) fragment).setRelatedType(4);
				break;
			case Earnings:
				fragment = CoInfoIndexFragment.newInstance();
				// The six CoInfoIndexFragment tabs differ only by this "CoInfoIndex" argument, 1
				// through 6.
				b.putInt("CoInfoIndex", 1);
				fragment.setArguments(b);
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_earnings)));
				break;
			case Statistics:
				fragment = CoInfoIndexFragment.newInstance();
				b.putInt("CoInfoIndex", 2);
				fragment.setArguments(b);
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_statistics)));
				break;
			case FinancialStrength:
				fragment = CoInfoIndexFragment.newInstance();
				b.putInt("CoInfoIndex", 3);
				fragment.setArguments(b);
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_financial_strength)));
				break;
			case AnnualStmt:
				fragment = CoInfoIndexFragment.newInstance();
				b.putInt("CoInfoIndex", 4);
				fragment.setArguments(b);
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_annual_stmt)));
				break;
			case QuarterStmt:
				fragment = CoInfoIndexFragment.newInstance();
				b.putInt("CoInfoIndex", 5);
				fragment.setArguments(b);
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_quarter_stmt)));
				break;
			case PeerComparsion:
				fragment = CoInfoIndexFragment.newInstance();
				b.putInt("CoInfoIndex", 6);
				fragment.setArguments(b);
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.coinfo_peer_comparsion)));
				break;
			
			default:
				fragment = null;

			}

			if (fragment != null) {
				fragments.add(fragment);
			}

		}

		// The children are handed to the tab bar here, before any view exists.
		setTabFragments(fragments);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_co_info, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getTabBar().setBackgroundColor(Color.TRANSPARENT);
		nameTextView = (TextView) view.findViewById(R.id.name_textview);
		stockTypeImageView = (ImageView) view.findViewById(R.id.stocktype_imageview);
		searchEditText = (EditText) view.findViewById(R.id.search_edittext);
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME actions usually arrive with a null event, so the Enter key check guards
				// against null.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ) {
					AppUtils.hideKeyboard(searchEditText);
					// The text is read now, and setStockCode runs one second later with that
					// snapshot, so typing during the delay does not change it.
					final String text = searchEditText.getText().toString();
					AppUtils.runDelayed(new Runnable() {
						@Override
						public void run() {
							setStockCode(text);
							searchEditText.clearFocus();

						}
					}, 1000);
					return true;
				}
				return false;
			}
		});
		view.findViewById(R.id.buy_imageview).setOnClickListener(this);
		view.findViewById(R.id.sell_imageview).setOnClickListener(this);
		view.findViewById(R.id.add_imageview).setOnClickListener(this);
		updateStockHeader();

		// The receiver is registered on the application context each time the view is created and
		// removed in onDestroyView. On API 33 and later, RECEIVER_NOT_EXPORTED limits it to
		// broadcasts from this app.
		IntentFilter intentFilter = new IntentFilter("CoInfoTabAction");
		tabActionReceiver = new TabActionReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			AppUtils.getGlobalContext().registerReceiver(tabActionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			AppUtils.getGlobalContext().registerReceiver(tabActionReceiver, intentFilter);
		}

		if (AppSettings.getInstance().isPhillip_logic()) {
			view.findViewById(R.id.add_imageview).setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onDestroyView() {
		// The null check and reset stop a second unregister, which would throw
		// IllegalArgumentException.
		if (tabActionReceiver != null) {
			AppUtils.getGlobalContext().unregisterReceiver(tabActionReceiver);
			tabActionReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void refreshMarketInfo() {
		super.refreshMarketInfo();
		reloadData();
	}

	@Override
	public void reloadData() {
		super.reloadData();
		updateStockHeader();

	}

	public void setCurrentTabItem(CoInfoTab tabItem) {
		final int index = tabItems.indexOf(tabItem);
		// No-op for a tab not in this layout (indexOf gives -1, as it does for null) or for the
		// tab already shown.
		if (index == -1 || index == getSelectedIndex())
			return;
		selectTab(index);
	}

	public void setNameTextView(TextView newNameTextView) {
		nameTextView = newNameTextView;
	}

	public void setSearchEditText(EditText newSearchEditText) {
		searchEditText = newSearchEditText;
	}

	public void setStock(Stock newStock) {
		// This is a reference comparison, so passing the same object again does not redraw the
		// header.
		if (stock != newStock) {
			this.stock = newStock;
			updateStockHeader();
		}
	}

	/**
	 * Set Stock by code
	 * 
	 * @param newStockCode
	 *            the stockCode to set
	 */
	public void setStockCode(String newStockCode) {
		// A null on either side always counts as a change; "700" to "700" is a no-op. Only the
		// selected tab is told now, and the others get the code from onTabSelected.
		if (stockCode == null || newStockCode == null || !stockCode.equals(newStockCode)) {
			stockCode = newStockCode;
			stock = null;
			updateStockHeader();

			BaseMarketFragment selectedFragment = getSelectedFragment();
			if (selectedFragment != null && selectedFragment instanceof StockCodeListener) {
				((StockCodeListener) selectedFragment).setStockCode(stockCode);
			}
		}
	}

	@Override
	public void onTabSelected(TabBar tabBar, TabBarItem item) {
		super.onTabSelected(tabBar, item);
		BaseMarketFragment fragment = getSelectedFragment();
		if (fragment != null && fragment instanceof StockCodeListener) {
			((StockCodeListener) fragment).setStockCode(stockCode);
		}
	}

	/**
	 * Tab Action Receiver Class
	 */
	private class TabActionReceiver extends BroadcastReceiver {

		TabActionReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			final String action = intent.getAction();

			switch (action) {
			case "CoInfoTabAction":
				// A missing TabItemKey yields null, which setCurrentTabItem ignores; the tab
				// switch happens before any code change.
				setCurrentTabItem((CoInfoTab) intent.getSerializableExtra("TabItemKey"));
				final String stockCode = intent.getStringExtra("StockCodeKey");
				// An empty or missing code keeps the current stock, so a broadcast can switch tabs
				// alone.
				if (StringUtils.isNotEmpty(stockCode)) {
					setStockCode(stockCode);
				}
				break;
			}
		}

	}

}
