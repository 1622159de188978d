/*
 * Supplies the tab fragments for a market-info screen, one per StockType, and opens a stock's
 * detail screen when a "CNGotoQuote" broadcast arrives. createFragmentForType picks and labels a
 * fragment for each type. A QuoteReceiver is registered on the global context in onViewCreated and
 * removed in onDestroyView, so the two calls must stay paired. A received broadcast resolves
 * product and exchange codes through the order-type registry, then openStockDetail stores them in
 * the shared OrderInfo singleton and starts the detail activity.
 */
package hk.com.lanberel.ui.marketinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import common.util.debug.log.DebugLog;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.StockType;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.BaseMarketFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketIndexesTabFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketMoversFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.CNMarketDetailActivity;
import hk.com.lanberel.ui.fragment.CNActionBarFragment;
import hk.com.lanberel.ui.quote.OrderInfo;

public class FragmentSecond extends MarketDataFragment {

	/**
	 * Holds a registered receiver only between onViewCreated and onDestroyView; null outside that
	 * window.
	 */
	private QuoteReceiver quoteReceiver;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		IntentFilter filter = DebugLog.createIntentFilter("CNGotoQuote");
		quoteReceiver = new QuoteReceiver();
		// From Android 13 the three-argument overload with RECEIVER_NOT_EXPORTED keeps other apps'
		// broadcasts out; older versions lack that overload and use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			AppUtils.getGlobalContext().registerReceiver(quoteReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			AppUtils.getGlobalContext().registerReceiver(quoteReceiver, filter);
		}
	}

	@Override
	public void onDestroyView() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the null check plus resetting the field stops a second onDestroyView from
		// unregistering twice.
		if (quoteReceiver != null) {
			AppUtils.getGlobalContext().unregisterReceiver(quoteReceiver);
			quoteReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public BaseMarketFragment createFragmentForType(StockType type) {
		BaseMarketFragment fragment = null;
		// Only the three market-mover cases fill this bundle; each fills it before passing it as
		// arguments.
		Bundle p = new Bundle();
		
		// For most table tabs useV2Ranking chooses StockTableFragment with a ranking code,
		// otherwise StockTableFragment2. The cast inside each if is valid only because the same
		// flag chose StockTableFragment.
		switch (type) {		
			case Top20Warrant:
				fragment = ExtendedApplication.useV2Ranking ? StockTableFragment.newInstance() : StockTableFragment2.newInstance();
				if (ExtendedApplication.useV2Ranking){
					((StockTableFragment)fragment).setV2RankingCode("HKEX:WRCB-GP");
				}
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_top20warrant)));
				break;
			case Top20CBBC:
				fragment = ExtendedApplication.useV2Ranking ? StockTableFragment.newInstance() : StockTableFragment2.newInstance();
				if (ExtendedApplication.useV2Ranking){
					((StockTableFragment)fragment).setV2RankingCode("HKEX:WRCB-GP");
				}
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_top20cbbc)));
				break;
				
			case RedChips:
				fragment = ExtendedApplication.useV2Ranking ? StockTableFragment.newInstance() : StockTableFragment2.newInstance();
				if (ExtendedApplication.useV2Ranking){
					((StockTableFragment)fragment).setV2RankingCode("HKEX:HSCC");
				}
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_redchips)));
				break;
				
			case BlueChips:
				fragment = ExtendedApplication.useV2Ranking ? StockTableFragment.newInstance() : StockTableFragment2.newInstance();
				if (ExtendedApplication.useV2Ranking){
					((StockTableFragment)fragment).setV2RankingCode("HKEX:HSI");
				}
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_bluechips)));
				break;
			case HShares:
				fragment = ExtendedApplication.useV2Ranking ? StockTableFragment.newInstance() : StockTableFragment2.newInstance();
				if (ExtendedApplication.useV2Ranking){
					((StockTableFragment)fragment).setV2RankingCode("HKEX:HSCE");
				}
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_hshares)));
				break;
			// AH shares ignore useV2Ranking and always get StockTableFragment2 with no ranking
			// code.
			case AHShares:
				fragment = StockTableFragment2.newInstance();
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_ahshares)));
				break;
			case Top20Stock:
				fragment = ExtendedApplication.useV2Ranking ? StockTableFragment.newInstance() : StockTableFragment2.newInstance();
				// The tab label follows the flag: the V2 ranking is labelled as a top-50 list, the
				// older table as top 20.
				if (ExtendedApplication.useV2Ranking){
					((StockTableFragment)fragment).setV2RankingCode("HKEX:ALL-GP");
					fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_top50stock)));
				} else {
					fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_top20stock)));
				}
				break;
			case TopGainers:
				fragment = MarketMoversFragment.newInstance();
				AppSettings.getInstance();
				// MarketIndex selects the mover list: 2 for gainers here, 3 for losers and 1 for
				// volume below.
				p.putInt("MarketIndex", 2);
				fragment.setArguments(p);
				
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_topgainers)));
				break;
				
			case TopLosers:
				fragment = MarketMoversFragment.newInstance();
				AppSettings.getInstance();
				p.putInt("MarketIndex", 3);
				fragment.setArguments(p);
				
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_toplosers)));
				break;
				
			case TopVolume:
				fragment = MarketMoversFragment.newInstance();
				AppSettings.getInstance();
				p.putInt("MarketIndex", 1);
				fragment.setArguments(p);
				
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_stock_topvolume)));
				break;
			case Indexes:
				fragment = MarketIndexesTabFragment.newInstance();
				fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.market_table_indexes)));
				break;
			// Types without a case yield null instead of a fragment, so callers must handle null.
			default:
				return null;
		}
		
		// Either table class may have been created, so both are checked; mover and index fragments
		// are not table fragments and get no stock type.
		if (fragment instanceof StockTableFragment2) {
			((StockTableFragment2)fragment).setStockType(type);
		}
		if (fragment instanceof StockTableFragment) {
			((StockTableFragment)fragment).setStockType(type);
		}
		
		return fragment;
	}
	
	private class QuoteReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is ignored; any other failure in the block below is caught and
			// printed, dropping that broadcast.
			if(intent == null) return;
			try{
				if(intent.getAction().equals("CNGotoQuote")){
					String code = (String) intent.getSerializableExtra("AYStockCode");
					
					// Without a stock code there is nothing to resolve, so the broadcast is
					// ignored.
					if(code == null) return ;

					String productCodeResolved = null;
					String exchangeCodeResolved = (String) intent.getSerializableExtra("AYExchangeCode");
					// Without an exchange extra, the product code is resolved from the stock code
					// alone and the exchange is then derived from that product; with one, the
					// exchange is used as given and helps resolve the product.
					if(exchangeCodeResolved == null){
						productCodeResolved = AppRefresher.getOrderTypeRegistry().resolveProductCode(code);
						exchangeCodeResolved = AppRefresher.getOrderTypeRegistry().resolveExchangeCode(productCodeResolved);
					} else{
						productCodeResolved = AppRefresher.getOrderTypeRegistry().resolveProductCode(code, exchangeCodeResolved);
					}
					String productName =(String) intent.getSerializableExtra("AYProductName");
			
					FragmentSecond.this.openStockDetail(exchangeCodeResolved, productCodeResolved);
					
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Builds the detail intent with back and detail enabled and the menu off. The product and
	 * exchange travel through the OrderInfo singleton, not as extras.
	 */
	private void openStockDetail(String exchangeCode, String productCode){
		Intent eventDetailIntent = new Intent(ExtendedApplication.getAppContext(), CNMarketDetailActivity.class);
		eventDetailIntent.putExtra(CNActionBarFragment.EXTRA_BACK_ENABLED, true);
		eventDetailIntent.putExtra(CNActionBarFragment.EXTRA_DETAIL_ENABLED, true);
		eventDetailIntent.putExtra(CNActionBarFragment.EXTRA_MENU_ENABLED, false);
		// Cleared before the new codes are set, so fields left over from an earlier product are
		// not carried into this one.
		OrderInfo.getInstance().clearProduct();
		OrderInfo.getInstance().setProduct_code(productCode);
		OrderInfo.getInstance().setExchange_code(exchangeCode);
		// Marks the detail screen as opened from search.
		eventDetailIntent.putExtra("fromSearch", true);
		
		startActivity(eventDetailIntent);
		
		
	}
	
}
