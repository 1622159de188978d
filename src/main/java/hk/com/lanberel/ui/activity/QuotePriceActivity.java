/*
 * Shows one product's quote screen: summary prices, ten bid and ten ask levels, an embedded order
 * entry fragment and an order history fragment. openQuote packs an AYQuote into the launch intent,
 * onCreate binds the views and wires the buttons, and refreshQuoteViews paints the quote. onResume
 * registers this activity as the callback for SessionManager, PriceStreamingManager and
 * PriceApiLoader and then subscribes the quote; onPause clears those callbacks and calls
 * unsubscribeAll. Streamed ticks reach onResults, which filters by product code, updates
 * currentQuote and repaints. XML replies reach onResponse2 and push session and product master
 * data into the order entry fragment, and tapping a bid or ask level copies its raw price into the
 * order model.
 */
package hk.com.lanberel.ui.activity;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceApiLoader;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.ResultHandler;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.OrderHistoryFragment;
import hk.com.lanberel.ui.fragment.OrderHistoryFragment2;
import hk.com.lanberel.ui.fragment.OrderEntryFragment;
import hk.com.lanberel.ui.adapter.LeftDrawerAdapter;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.ThemeResources;
import hk.com.lanberel.util.WatchlistManager;
import hk.com.lanberel.xml.model.AYQuote;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.hkf_t1_session_enq_response;
import hk.com.lanberel.xml.model.product_master_response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class QuotePriceActivity 
	extends ExtendedActivity 
	implements FragmentHost.FragmentHostListener, ResultHandler, ConnectionListener
	, View.OnClickListener {
	
	/**
	 * Built once through the constructor when the class loads, not by the system launch path, so
	 * getInstance returns this object rather than whichever instance onCreate runs on.
	 */
	private static QuotePriceActivity instance = new QuotePriceActivity();
	public static QuotePriceActivity getInstance(){
		return instance;
	}
	
	/**
	 * Summary text views, bound in onCreate and rewritten on every refreshQuoteViews call.
	 */
	TextView productCodeTextView;
	TextView nominalTextView;
	TextView productIdTextView;
	TextView changeTextView;
	TextView openTextView;
	TextView highTextView;
	TextView prevCloseTextView;
	TextView lowTextView;
	TextView volumeTextView;
	TextView contractSizeTextView;
	
	/**
	 * bidAskExtendLayout is the bid/ask header whose height toggleBidAskExtend switches; rows 06
	 * to 10 are visible only in the extended state.
	 */
	LinearLayout bidAskExtendLayout;
	LinearLayout currPricePanelLayout;
	LinearLayout bid06Layout;
	LinearLayout bid07Layout;
	LinearLayout bid08Layout;
	LinearLayout bid09Layout;
	LinearLayout bid10Layout;
	
	ImageView bidHeaderImageView;
	ImageView askHeaderImageView;
	TextView headerTextView;
	
	/**
	 * Index i holds price level i+1. refreshQuoteViews and clearBidAskViews loop to
	 * bidButtons.size() and index askButtons with the same i, so both lists must stay the same
	 * length.
	 */
	ArrayList<Button> bidButtons = new ArrayList<Button>();
	ArrayList<Button> askButtons = new ArrayList<Button>();
	
	/**
	 * Set from the latest product_master_response in onResponse2; stays null until one arrives.
	 */
	protected product_master_response productMaster = null;
	
	/**
	 * Empty until a product master reply with at least one product arrives; contractSize is shown
	 * on screen only under isUobo.
	 */
	private String contractSize = "";
	private String productName = "";
	private String psCode = "";
	
	Button outstandingOrderHeaderButton;
	
	
	Button backActionButton;
	


	/**
	 * Taken from the PRICE_QUOTE intent extra in onCreate and updated in place by onResults, so
	 * every repaint reads the newest streamed values.
	 */
	private AYQuote currentQuote = null;

	/**
	 * Looked up in onCreate; onResults, onResponse2 and onClick all push prices, lot size,
	 * contract size and session flags into it and then ask it to redraw.
	 */
	private OrderEntryFragment orderInputFragment;

	private Handler handler = new Handler();
	
	
	/**
	 * True while the order history panel is anchored below the order entry panel;
	 * toggleOutstandingOrder reads it to pick the new anchor and then flips it.
	 */
	boolean outstandingOrderExpanded = true;

	/**
	 * Builds the drawer adapter with the quote-price cell layout. Only under isKimeng are items
	 * added (fourteen, in this order); otherwise the adapter comes back with no items.
	 */
	public LeftDrawerAdapter getLeftDrawerListViewAdapter() {
		LeftDrawerAdapter leftDrawerListViewAdapter = new LeftDrawerAdapter(R.layout.cell_kimeng_left_drawer_cssf_quoteprice);

		if (ExtendedApplication.isKimeng) {
			leftDrawerListViewAdapter.addResIconItem(getString(R.string.leftdrawer_productselect_title_text), R.drawable.leftdrawer_home).
					addResIconItem(getString(R.string.leftdrawer_market_info_title_text), R.drawable.leftdrawer_market_info)
					.addResIconItem(getString(R.string.leftdrawer_watchlist_title_text), R.drawable.leftdrawer_watchlist)
					.addResIconItem(getString(R.string.leftdrawer_stock_option_title_text), R.drawable.leftdrawer_option_master)
					.addResIconItem(getString(R.string.leftdrawer_quickenterorder_title_text), R.drawable.leftdrawer_market)
					.addResIconItem(getString(R.string.leftdrawer_orderjournal_title_text), R.drawable.leftdrawer_orderjournal)
					.addResIconItem(getString(R.string.leftdrawer_pendingorder_title_text), R.drawable.leftdrawer_pendingorder)
					.addResIconItem(getString(R.string.leftdrawer_accountsummary_title_text), R.drawable.leftdrawer_accountsummary)
					.addResIconItem(getString(R.string.leftdrawer_accountprofolio_title_text), R.drawable.leftdrawer_accountprofolio)
					.addResIconItem(getString(R.string.leftdrawer_estatement_title_text), R.drawable.leftdrawer_dailystatement)
					.addResIconItem(getString(R.string.leftdrawer_cashinout_title_text), R.drawable.leftdrawer_cashinout)
					.addResIconItem(getString(R.string.leftdrawer_cashinout_info_title_text), R.drawable.leftdrawer_cashinout_info)
					.addResIconItem(getString(R.string.leftdrawer_personal_information_title_text), R.drawable.leftdrawer_personal_information)
					.addResIconItem(getString(R.string.leftdrawer_setting_title_text), R.drawable.leftdrawer_setting);
		}
		return leftDrawerListViewAdapter;
	}

	
	/**
	 * The visibility of currPricePanelLayout is the only state read. If it is visible, the price
	 * panel is hidden, the header shrinks to smallHeader, levels 6 to 10 appear and both arrows
	 * point down; otherwise every step is reversed. The height is changed on the existing
	 * LayoutParams object, and the visibility changes in the same call request a new layout that
	 * picks it up.
	 */
	public void toggleBidAskExtend(){
		
		if(currPricePanelLayout.getVisibility() == View.VISIBLE){
			
			currPricePanelLayout.setVisibility(View.GONE);
			
			bidAskExtendLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.smallHeader) ;
			
			bid06Layout.setVisibility(View.VISIBLE);
			bid07Layout.setVisibility(View.VISIBLE);
			bid08Layout.setVisibility(View.VISIBLE);
			bid09Layout.setVisibility(View.VISIBLE);
			bid10Layout.setVisibility(View.VISIBLE);
			
			bidHeaderImageView.setImageDrawable(getResources().getDrawable(R.drawable.triangle_down));
			askHeaderImageView.setImageDrawable(getResources().getDrawable(R.drawable.triangle_down));
			
			
		}else{
			
			currPricePanelLayout.setVisibility(View.VISIBLE);
			
			bidAskExtendLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.bigHeader) ;
			
			bid06Layout.setVisibility(View.GONE);
			bid07Layout.setVisibility(View.GONE);
			bid08Layout.setVisibility(View.GONE);
			bid09Layout.setVisibility(View.GONE);
			bid10Layout.setVisibility(View.GONE);
			
			bidHeaderImageView.setImageDrawable(getResources().getDrawable(R.drawable.triangle_up));
			askHeaderImageView.setImageDrawable(getResources().getDrawable(R.drawable.triangle_up));
			
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The findViewById calls below find views only once a content view exists; this class sets
		// none itself and only exposes activity_quote_and_order through getLayoutResourceId.
		super.onCreate(savedInstanceState);
		
		// The first row of cells shows product code and nominal, the second shows product id and
		// change.
		productCodeTextView = (TextView) findViewById(R.id.cellTextView1_1);
		nominalTextView = (TextView) findViewById(R.id.cellTextView1_2);
		productIdTextView = (TextView) findViewById(R.id.cellTextView2_1);
		changeTextView = (TextView) findViewById(R.id.cellTextView2_2);
		
		// The currPrice grid pairs label and value cells; the even-numbered cells hold the values.
		openTextView = (TextView) findViewById(R.id.currPrice1_2);
		highTextView = (TextView) findViewById(R.id.currPrice1_4);
		prevCloseTextView = (TextView) findViewById(R.id.currPrice2_2);
		lowTextView = (TextView) findViewById(R.id.currPrice2_4);
		volumeTextView = (TextView) findViewById(R.id.currPrice3_2);
		contractSizeTextView = (TextView) findViewById(R.id.currPrice3_4);
		
		bidAskExtendLayout = (LinearLayout) findViewById(R.id.bidAskExtendLayout);
		currPricePanelLayout = (LinearLayout) findViewById(R.id.currPricePanelView);
		bid06Layout = (LinearLayout) findViewById(R.id.bid06Layout);
		bid07Layout = (LinearLayout) findViewById(R.id.bid07Layout);
		bid08Layout = (LinearLayout) findViewById(R.id.bid08Layout);
		bid09Layout = (LinearLayout) findViewById(R.id.bid09Layout);
		bid10Layout = (LinearLayout) findViewById(R.id.bid10Layout);
		
		bidHeaderImageView = (ImageView) findViewById(R.id.bidHeaderImageView);
		askHeaderImageView = (ImageView) findViewById(R.id.askHeaderImageView);
		
		headerTextView = (TextView) findViewById(R.id.headerTextView);
		
		// The order of these adds fixes which button shows which level: bid01 gets index 0,
		// matching bidPricesString[0].
		bidButtons.add((Button) findViewById(R.id.bid01Button));
		bidButtons.add((Button) findViewById(R.id.bid02Button));
		bidButtons.add((Button) findViewById(R.id.bid03Button));
		bidButtons.add((Button) findViewById(R.id.bid04Button));
		bidButtons.add((Button) findViewById(R.id.bid05Button));
		bidButtons.add((Button) findViewById(R.id.bid06Button));
		bidButtons.add((Button) findViewById(R.id.bid07Button));
		bidButtons.add((Button) findViewById(R.id.bid08Button));
		bidButtons.add((Button) findViewById(R.id.bid09Button));
		bidButtons.add((Button) findViewById(R.id.bid10Button));
		
		
		askButtons.add((Button) findViewById(R.id.ask01Button));
		askButtons.add((Button) findViewById(R.id.ask02Button));
		askButtons.add((Button) findViewById(R.id.ask03Button));
		askButtons.add((Button) findViewById(R.id.ask04Button));
		askButtons.add((Button) findViewById(R.id.ask05Button));
		askButtons.add((Button) findViewById(R.id.ask06Button));
		askButtons.add((Button) findViewById(R.id.ask07Button));
		askButtons.add((Button) findViewById(R.id.ask08Button));
		askButtons.add((Button) findViewById(R.id.ask09Button));
		askButtons.add((Button) findViewById(R.id.ask10Button));
		
		Intent intent = getIntent();
		// The screen needs this extra, as set by openQuote. Without it currentQuote is null and
		// the exchange_code check below throws.
		this.currentQuote = (AYQuote) intent.getExtras().get("PRICE_QUOTE");
				
		//view item
		this.productCodeTextView.setText("");
		this.nominalTextView.setText("");
		this.productIdTextView.setText("");
		this.changeTextView.setText("");
		
		this.openTextView.setText("");
		this.highTextView.setText("");
		this.prevCloseTextView.setText("");
		this.lowTextView.setText("");
		this.volumeTextView.setText("");
		this.contractSizeTextView.setText("");
		
		clearBidAskViews();

		
		TextView orderHistoryHeaderTextView = (TextView) findViewById(R.id.headerTextView);
		this.outstandingOrderHeaderButton = (Button) findViewById(R.id.outstandingOrderHeaderButton);
		TextView orderHistoryPaddingTextView = (TextView) findViewById(R.id.outstandingOrderHeaderTextView);
		
		backActionButton = (Button) findViewById(R.id.quote_and_order_backActionButton);
		
		ImageButton toggleChartButton = (ImageButton) findViewById(R.id.toggleChartButton);
		ImageButton addtoWatchlistButton = (ImageButton) findViewById(R.id.addToWatchlistButton);
		ImageButton goToPortfolioButton = (ImageButton) findViewById(R.id.goToPortfolioButton);
			
		// The watchlist and chart actions both use exchange_code, so an empty exchange code hides
		// both; isUobo then hides the chart button whatever the exchange code.
		if (this.currentQuote.exchange_code.isEmpty()) {
			addtoWatchlistButton.setVisibility(View.GONE);
			toggleChartButton.setVisibility(View.GONE);
		} else {
			addtoWatchlistButton.setVisibility(View.VISIBLE);
			toggleChartButton.setVisibility(View.VISIBLE);
		}
		if(ExtendedApplication.isUobo){
			toggleChartButton.setVisibility(View.GONE);
		}
		outstandingOrderHeaderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleOutstandingOrder();
			}
		});
		toggleChartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.placeOrderPanelLayoutWrapper);
				openChart();
			}

		});
		addtoWatchlistButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adds the current exchange and product code pair to the default watchlist; no
				// confirmation is shown from here.
				WatchlistManager.getInstance().addProductToDefaultWatchlist(currentQuote.exchange_code, currentQuote.product_code);
			}

		});
		
		goToPortfolioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				// The flag is reset to false in onResume, so it stays true only if this screen
				// does not come back to the foreground.
				ExtendedApplication.getInstance().navigatingToPortfolio = true;
					
				
				
				
				// Only with a product code is the key rebuilt as exchange#code#name#nominal; for
				// example "X", "700", "ABC", "1.5" gives "X#700#ABC#1.5". Otherwise the previous
				// key is left as it was.
				if(!currentQuote.product_code.isEmpty()){
					ExtendedApplication.getInstance().portfolioProductKey = "";
					
					ExtendedApplication.getInstance().portfolioProductKey = 
							ExtendedApplication.getInstance().portfolioProductKey + currentQuote.exchange_code + "#";
					
					ExtendedApplication.getInstance().portfolioProductKey = 
							ExtendedApplication.getInstance().portfolioProductKey + currentQuote.product_code + "#";
					
					ExtendedApplication.getInstance().portfolioProductKey = 
							ExtendedApplication.getInstance().portfolioProductKey + currentQuote.product_name + "#";
					
					ExtendedApplication.getInstance().portfolioProductKey = 
							ExtendedApplication.getInstance().portfolioProductKey + currentQuote.nominal;
					
					
				}
				
				// finish runs first and the broadcast is scheduled 300 ms later, so it goes out
				// after this screen has started to close; sendBroadcast still works on the
				// finished context.
				finish();
				
				hk.lanberel.ketradepro.config.util.AppUtils.runDelayed(new Runnable(){
				
					@Override
					public void run() {
						
						
						Intent broadcast = new Intent();
						broadcast.setAction("fromQuoteToPortfolio");
						
						if (ExtendedApplication.isKimeng) {
							
							// Under isKimeng the broadcast also carries portfolioPage with the
							// value "8".
							broadcast.putExtra("portfolioPage", "8");
						}
					

						sendBroadcast(broadcast);
					}
				}, 300L);
				
				
			}
			
		});
		// Tapping the title follows the same steps as the portfolio button, but fills
		// productPageKey and sends fromQuoteToProduct; under isKimeng it adds an extra with that
		// same name and the value "0".
		headerTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				ExtendedApplication.getInstance().navigatingToProduct = true;
			
				
				if(!currentQuote.product_code.isEmpty()){
					
					ExtendedApplication.getInstance().productPageKey = "";
					
					ExtendedApplication.getInstance().productPageKey = 
							ExtendedApplication.getInstance().productPageKey + currentQuote.exchange_code + "#";
					
					ExtendedApplication.getInstance().productPageKey = 
							ExtendedApplication.getInstance().productPageKey + currentQuote.product_code + "#";
										
					ExtendedApplication.getInstance().productPageKey = 
							ExtendedApplication.getInstance().productPageKey + currentQuote.product_name + "#";
					
					ExtendedApplication.getInstance().productPageKey = 
							ExtendedApplication.getInstance().productPageKey + currentQuote.nominal;
					
				}
				
				finish();
				
				hk.lanberel.ketradepro.config.util.AppUtils.runDelayed(new Runnable(){
					
					@Override
					public void run() {
						
						
						Intent broadcast = new Intent();
						broadcast.setAction("fromQuoteToProduct");
						
						if (ExtendedApplication.isKimeng) {
							
							broadcast.putExtra("fromQuoteToProduct", "0");
						}
						

						sendBroadcast(broadcast);
					}
				}, 300L);
				
				
			}
			
		});
		
		// The back button is shown only when the package name contains this string; in every other
		// build it is hidden. The null checks cover layouts without the button.
		if(getPackageName().toString().contains("hk.com.lanberel.kdf.trade.de"))
		{
			if(backActionButton!=null){
	
				backActionButton.setVisibility(View.VISIBLE);
				backActionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
		
				});
			}
		}
		else
		{
			if(backActionButton!=null){
		
				backActionButton.setVisibility(View.GONE);
			}
		}
		
		//set title style
		Drawable drawable = headerTextView.getBackground();
		if(drawable instanceof ColorDrawable) {
			ColorDrawable colorDrawable = (ColorDrawable) drawable;
			@SuppressWarnings("unused")
			int color = colorDrawable.getColor();
			
			BorderDrawable borderDrawable = new BorderDrawable();
			borderDrawable.setFillColor(ThemeResources.getInstance().getMainColor());
			
			if (ExtendedApplication.isUobo) {
				borderDrawable.setBorderSides(false, true, false, false);
			} else {
				borderDrawable.setBorderSides(true, true, false, false);
			}
		
			headerTextView.setBackgroundDrawable(borderDrawable);
		}
		
		if (ExtendedApplication.isKimeng) {
			// setPaddingRelative takes pixels, so 90 px is added on both the start and end sides,
			// whatever the screen density.
			int padding = 90;
			headerTextView.setPaddingRelative(padding, 0, padding, 0);
		}		
		
		// The cast assumes the layout hosts an OrderHistoryFragment2 under this id. Registering it
		// as SessionManager's second callback lets it receive session replies alongside this
		// activity, which onResume registers as the third.
		OrderHistoryFragment2 orderHistoryFragment = (OrderHistoryFragment2) getFragmentManager().findFragmentById(R.id.orderHistoryFragment);
		orderHistoryFragment.hideHeader();
		SessionManager.getInstance().setSecondCallback(orderHistoryFragment);

		this.orderInputFragment = (OrderEntryFragment) getFragmentManager().findFragmentById(R.id.orderInputFragment);
		
		RelativeLayout outstandingOrderPanelLayout = (RelativeLayout) findViewById(R.id.outstandingOrderPanelLayout);
		outstandingOrderPanelLayout.setBackgroundColor(getResources().getColor(R.color.theme1_de_order_input_order_history_area_background_color));
				
		// The bid/ask expand toggle is wired only when outstandingOrderToggleEnabled is set; under
		// isUobo the ask header arrow triggers it, otherwise the whole header strip does.
		if(ExtendedApplication.isUobo){
			if(ExtendedApplication.getInstance().outstandingOrderToggleEnabled){
				askHeaderImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleBidAskExtend();
					}
				});
			}
		}else{
			if(ExtendedApplication.getInstance().outstandingOrderToggleEnabled){
				bidAskExtendLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleBidAskExtend();
					}
				});
				
			}
		}
		
		this.refreshQuoteViews();
		
	}
	
	/**
	 * Repaints every quote field from currentQuote; it is called on create, on each matching
	 * streamed tick and after product master data arrives.
	 */
	private void refreshQuoteViews() {
		this.clearBidAskViews();
		
		// Both the code and id cells show getProductID.
		this.productIdTextView.setText(this.currentQuote.getProductID());
		this.productCodeTextView.setText(this.currentQuote.getProductID());
		this.nominalTextView.setText(NumberFormatter.formatPrice(this.currentQuote.nominalString));
		
		Quote quote = this.currentQuote;
		double change = quote.change;
		double changePer = quote.changePer;

		// Builds "change(percent%)" from the formatter outputs. The reset to "0(0%)" applies only
		// when formatChange gives "+0" for both change and changePer; note that changePer is
		// checked through formatChange here, not formatChangePercent.
		String changeText = String.format(Locale.US, "%s(%s%%)", NumberFormatter.formatChange(change), NumberFormatter.formatChangePercent(changePer));
		if (NumberFormatter.formatChange(change).equals("+0") &&
				NumberFormatter.formatChange(changePer).equals("+0")) {
			changeText = "0(0%)";
		}
		// nominalTextView was filled above, so an empty formatted nominal also blanks the change
		// text, as does an empty product code.
		if ((currentQuote.product_code.isEmpty()) || (nominalTextView.getText().length() == 0)) {
			changeText = "";	
		}
		
		this.changeTextView.setText(changeText);
		
		// Under isUobo a nominal string of exactly "0" blanks both nominal and change, overriding
		// the text set above.
		if(ExtendedApplication.isUobo){
			if(currentQuote.nominalString.equals("0"))
			{
				this.nominalTextView.setText("");
				this.changeTextView.setText("");	
			}
		}
		int color;
			// The ±1e-12 band keeps floating rounding noise from colouring a flat price; for
			// example, a change of 5e-13 takes the neutral colour copied from productCodeTextView,
			// while 0.01 takes the up colour.
			if (change > 0.000000000001)
				color = ThemeResources.getInstance().getUpTextColour();
			else if (change < -0.000000000001)
				color = ThemeResources.getInstance().getDownTextColour();
			else
				color = productCodeTextView.getCurrentTextColor();
			changeTextView.setTextColor(color);
			nominalTextView.setTextColor(color);

		this.openTextView.setText(NumberFormatter.formatPrice(this.currentQuote.openString));
		this.highTextView.setText(NumberFormatter.formatPrice(this.currentQuote.highString));
		this.prevCloseTextView.setText(NumberFormatter.formatPrice(this.currentQuote.prevString));
		this.lowTextView.setText(NumberFormatter.formatPrice(this.currentQuote.lowString));
		this.volumeTextView.setText(NumberFormatter.formatPrice(this.currentQuote.volumeString));
				// Outside isUobo the contract size cell is made INVISIBLE rather than GONE, so it
				// keeps its space in the grid.
				if (ExtendedApplication.isUobo)
			this.contractSizeTextView.setText(NumberFormatter.formatPrice(contractSize));
		 else 
			this.contractSizeTextView.setVisibility(View.INVISIBLE);
		
		for(int j = 0; j < this.bidButtons.size(); j++){
			this.bidButtons.get(j).setText("");
			this.askButtons.get(j).setText("");
		}
		
		// If a quote array is null or holds fewer than ten entries, the exception is caught and
		// printed; levels already written keep their text and the rest stay blank from the
		// clearing loop above.
		try {
			for (int i = 0; i < this.bidButtons.size(); i++) {
				String bidDesc = String.format(Locale.US, "%s(%s)", NumberFormatter.formatPrice(this.currentQuote.bidPricesString[i]), NumberFormatter.formatPrice(this.currentQuote.bidVolumesString[i]));
				String askDesc = String.format(Locale.US, "%s(%s)", NumberFormatter.formatPrice(this.currentQuote.askPricesString[i]), NumberFormatter.formatPrice(this.currentQuote.askVolumesString[i]));
				this.bidButtons.get(i).setText(bidDesc);
				this.askButtons.get(i).setText(askDesc);
				// The tag keeps the raw, unformatted price string, which onClick copies into the
				// order model.
				this.bidButtons.get(i).setTag(this.currentQuote.bidPricesString[i]);
				this.askButtons.get(i).setTag(this.currentQuote.askPricesString[i]);
	
				// The listener is set again on each refresh; setting the same listener replaces
				// it, so nothing piles up.
				bidButtons.get(i).setOnClickListener(this);
				askButtons.get(i).setOnClickListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Blanks the text of every bid and ask button; the tags from the last refresh are not cleared.
	 */
	private void clearBidAskViews() {
		for(int j = 0; j < this.bidButtons.size(); j++){
			this.bidButtons.get(j).setText("");
			this.askButtons.get(j).setText("");
		}
	}

	/**
	 * When expanded, the panel is anchored below the action bar, covering the order entry area,
	 * and the button shows ▼; otherwise it is anchored below placeOrderPanelLayoutWrapper and
	 * shows ▲. Both cases stay above the footer and fill the parent. New LayoutParams replace all
	 * earlier rules.
	 */
	@SuppressLint("NewApi")
	public void toggleOutstandingOrder() {
		RelativeLayout quoteAndOrderTopLevelLayout = (RelativeLayout) findViewById(R.id.quoteAndOrderTopLevelLayout);
		RelativeLayout outstandingOrderPanelLayout = (RelativeLayout) findViewById(R.id.outstandingOrderPanelLayout);		
		RelativeLayout.LayoutParams layoutParams;
		
		if (this.outstandingOrderExpanded) {
			this.outstandingOrderHeaderButton.setText("▼");

			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ABOVE, R.id.footbarFragment);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.actionbarFragment);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			this.outstandingOrderHeaderButton.setText("▲");

			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ABOVE, R.id.footbarFragment);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.placeOrderPanelLayoutWrapper);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
			
			// LayoutTransition.CHANGING and enableTransitionType need API 16; catching Throwable
			// lets older platforms skip the animation and still apply the new layout below.
			try{
				LayoutTransition aTrans = new LayoutTransition();
				aTrans.enableTransitionType(LayoutTransition.CHANGING);
				outstandingOrderPanelLayout.setLayoutTransition(aTrans);
			}catch(Throwable e){
				e.printStackTrace();
			}
		
		outstandingOrderPanelLayout.setLayoutParams(layoutParams);
		// The flag is flipped only after the new params are applied, so it always describes the
		// layout now on screen.
		this.outstandingOrderExpanded = !this.outstandingOrderExpanded;
	}
	
	/**
	 * Hands the exchange and product codes to AppUtils to open the chart.
	 */
	public void openChart() {
		AppUtils au = AppUtils.getInstance();
		au.openChartForProduct(this.currentQuote.exchange_code, this.currentQuote.product_code);
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_quote_and_order;
	}

	/**
	 * The FragmentHostListener and ExtendedActivity hooks are left empty; setup happens in
	 * onCreate and onResume.
	 */
	@Override
	public void onFragmentAttached(Fragment fragment) {

	}
	@Override
	public void initContent(Bundle savedInstanceState) {

	}

	@Override
	public void onReady() {

	}

	/**
	 * Clearing the callbacks stops replies that arrive while paused from reaching this activity;
	 * unsubscribeAll pairs with the subscribeQuote call in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SessionManager.getInstance().setUIContext(null);
		SessionManager.getInstance().setThirdCallback(null);
		PriceStreamingManager.getInstance().setCallback(null);
		PriceApiLoader.getInstance().setCallback(null);
		
		ApiClient.getInstance().unsubscribeAll();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flags set by the portfolio and title click handlers.
		ExtendedApplication.getInstance().navigatingToPortfolio = false;
		ExtendedApplication.getInstance().navigatingToProduct = false;

		String mobileDisclaimerURL = SessionManager.getInstance().getUserSetting().getMobileDisclaimerURL();
		// The disclaimer link is the user's URL with the XML message language key appended
		// directly.
		getFooterBarFragment().setDisclaimerURL(mobileDisclaimerURL + AppLanguage.getInstance().getXMLMessageLanguageKey());

		// Orders are reloaded only for an authenticated user; any Throwable, including a missing
		// auth response, is swallowed.
		try {
			if (SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
				((OrderHistoryFragment2) getFragmentManager().findFragmentById(R.id.orderHistoryFragment)).loadOrders();
			}
		} catch (Throwable e) {
			// order history refresh is optional here
		}

		// Callbacks are registered before any request below is sent, so early replies find this
		// activity in place.
		SessionManager.getInstance().setUIContext(this);
		SessionManager.getInstance().setThirdCallback(this);
		PriceStreamingManager.getInstance().setCallback(this);
		PriceApiLoader.getInstance().setCallback(this);

		if (ExtendedApplication.isKimeng) {
			// Under isKimeng, a reply that arrives as hkf_t1_session_enq_response sets the order
			// entry's T1 checkbox in onResponse2.
			ApiClient.getInstance().requestSessionInfo(this.currentQuote.exchange_code);
		}
		ApiClient.getInstance().subscribeQuote(this.currentQuote.exchange_code, this.currentQuote.product_code, false);

		if (ExtendedApplication.isUobo) {
			// onResponse2 lifts the lock for any product_master_response, even one with no
			// products. Note that the showBackButton block below sets the back button visibility
			// again right after this.
			ApiClient.getInstance().requestProductMaster(this.currentQuote.exchange_code, this.currentQuote.product_code, 1);
			// navigation stays locked until the product master arrives
			if (getActionBarFragment() != null) {
				getActionBarFragment().setbackButtonVisible(false);
			}
			if (getUOBOBottomNavigationBarFragment() != null) {
				getUOBOBottomNavigationBarFragment().setTradeButtonClickable(false);
			}
		}

		// showBackButton is a one-shot request: it is read here and reset at the end, so only the
		// first resume after it is set shows the back button instead of the drawer.
		if (ExtendedApplication.getInstance().showBackButton) {
			getActionBarFragment().setbackButtonVisible(true);
			getActionBarFragment().setLeftDrawerVisible(false);
		} else {
			getActionBarFragment().setbackButtonVisible(false);
			getActionBarFragment().setLeftDrawerVisible(true);
		}
		ExtendedApplication.getInstance().showBackButton = false;
	}

	/**
	 * Under isKimeng the action bar shows a header with no back button or drawer; other builds get
	 * back button and drawer without the header. The order history header is hidden in all cases.
	 */
	public static void openQuote(Activity activity, String exchangeCode, String productCode, String productDescription,String nominal) {
		Intent intent = new Intent(activity, QuotePriceActivity.class);
		
		if (ExtendedApplication.isKimeng) {
			
			intent.putExtra(ActionBarFragment.EXTRA_BACK_BUTTON, false);
			intent.putExtra(ActionBarFragment.EXTRA_LEFT_DRAWER, false);
			intent.putExtra(ActionBarFragment.EXTRA_HEADER, true);
		} else {
			
			intent.putExtra(ActionBarFragment.EXTRA_BACK_BUTTON, true);
			intent.putExtra(ActionBarFragment.EXTRA_LEFT_DRAWER, true);
			intent.putExtra(ActionBarFragment.EXTRA_HEADER, false);
		}
		intent.putExtra(OrderHistoryFragment.headerVisibleKey, false);
		
		intent.putExtra("PRICE_QUOTE", AYQuote.quoteWith(exchangeCode, productCode, productDescription,nominal));
		activity.startActivity(intent);
	}

	/**
	 * Drops ticks for other products. When the tick has no product code entry, get returns null
	 * and the tick is dropped too, as long as currentQuote has a product code.
	 */
	@Override
	public void onResults(HashMap<Integer, String> result) {
		
		if (this.currentQuote != null) {
			String productCode = this.currentQuote.product_code;
			if (productCode != null) {
				String eventProductCode = result.get(PriceStreamingManager.PRODUCT_CODE_KEY);
				if (!productCode.equals(eventProductCode)) {
					return;
				}
			}
		}

		this.currentQuote.updateQuote(result);
		boolean needToUpdateInputView = false;
		needToUpdateInputView = this.orderInputFragment.updatePriceIfEmpty(result.get(PriceStreamingManager.PRICE_KEY));
		// updateLotSize sits on the left of the || so it always runs; the order view is redrawn if
		// either the price or the lot size changed.
		needToUpdateInputView = this.orderInputFragment.updateLotSize(result.get(PriceStreamingManager.LOT_SIZE_KEY)) || needToUpdateInputView;
		
		// Repaint errors are swallowed so one bad tick does not break the stream callback.
		try {

			refreshQuoteViews();
			if (needToUpdateInputView) {
				this.orderInputFragment.refreshOrderView();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Only two reply types are handled; any other reply, or a null one, is ignored.
	 */
	@Override
	public void onResponse2(XmlRequestMessage xmlSendingMessage, XMLApiResponseMessage xmlResponseMessage, int result) {

		if (xmlResponseMessage != null && xmlResponseMessage instanceof hkf_t1_session_enq_response) {
			hkf_t1_session_enq_response msg = (hkf_t1_session_enq_response) xmlResponseMessage;
			this.orderInputFragment.setT1EnableCheckBoxFromQuotePrice(msg.t1_session);
			this.orderInputFragment.refreshOrderView();
		}
		if (xmlResponseMessage != null && xmlResponseMessage instanceof product_master_response) {
			this.productMaster = (product_master_response) xmlResponseMessage;

			// Only the first product is read; an empty or null list leaves the earlier contract
			// size, name and ps code in place.
			if(productMaster.products != null && productMaster.products.size() > 0){
				contractSize = productMaster.products.get(0).contract_size;
				productName = productMaster.products.get(0).name;
				psCode = productMaster.products.get(0).ps_code;
				
				this.orderInputFragment.setContractSizeFromQuotePrice(contractSize);
				this.orderInputFragment.setPsCodeFromQuotePrice(psCode);
				
				this.orderInputFragment.refreshOrderView();
				this.refreshQuoteViews();
			}

			// Under isUobo, navigation is unlocked for any product master reply, whatever it
			// contains.
			if(ExtendedApplication.isUobo){
				if(getActionBarFragment()!=null){
					getActionBarFragment().setbackButtonVisible(true);
				}
				if(getUOBOBottomNavigationBarFragment()!=null){
					getUOBOBottomNavigationBarFragment().setTradeButtonClickable(true);
				}
			}
		}
	}

	/**
	 * Returning false reports every event as not handled.
	 */
	@Override
	public boolean handleEvent(int event, int sourceId, Object parameter) {
		return false;
	}

	@Override
	public void onUpdate(PriceMessage message, int status, int type) {
	}

	@Override
	public void onMessageProgress(PriceMessage priceMessage, int percentage, int status) {

	}
	
	
	/**
	 * Only the bid and ask buttons use this listener. It sets the global priceEdited flag and
	 * copies the tapped level's raw price; a tag of "12.34" puts "12.34" into the order model
	 * before the redraw.
	 */
	@Override
	public void onClick(View view) {
		//set priceEdited
		ExtendedApplication.priceEdited = true;
				
		this.orderInputFragment.getOrderInputModel().price = (String) view.getTag();
		
		this.orderInputFragment.refreshOrderView();
	}
}
