/*
 * Shows one stock quote on Android: a header with code, name, nominal price and change, a bid/ask
 * depth board, a two-column property list, a chart area, a lot-cost calculator and buy, sell,
 * watchlist and options actions. onCreateView inflates the layout. onViewCreated finds the views,
 * installs the listeners, builds the list adapter over the shared quote and propertyPairs fields
 * and sizes the board and chart. It then calls updateLayoutForStockType, which picks the rows and
 * the chart offset from the stock type and realtime flag and ends in reloadData. reloadData copies
 * the Quote into the views, the broker queue and the adapter. Zoom runs toggleZoom, then
 * applyZoom, then updateViewSizes, so every view must already be found before any of these run.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.ApiWrapper;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.CenterTab;
import hk.lanberel.ketradepro.config.CoInfoTab;
import hk.lanberel.ketradepro.config.MarketCategory;
import hk.lanberel.ketradepro.config.QuoteColorScheme;
import hk.lanberel.ketradepro.config.QuoteProperty;
import hk.lanberel.ketradepro.config.adapter.QuoteListAdapter;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.com.lanberel.NumberFormatter;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.models.Quote.PropertyPair;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.views.ChartView;
import hk.lanberel.ketradepro.marketinfo.views.ListViewInScrollView;
import hk.lanberel.ketradepro.ui.AYPressedEffectImageView;
import hk.com.lanberel.leegos.trade.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Extends BaseMarketFragment and overrides its reloadData and onHidden hooks. Subclasses reach the
 * views through the protected getters and can override onSearch, onChartLayoutChanged and
 * onChartContainerLayoutChanged, which are empty here.
 */
public class QuoteFragment2 extends BaseMarketFragment {
    /**
     * Share-class icon. reloadData sets it from QuoteColorScheme.getShareClassIcon, and a click
     * goes to onShareToggleClick.
     */
    private ImageView ahImageView;
	/**
	 * Returns null until onViewCreated has found the layout; onViewCreated also sets it to GONE.
	 */
	public LinearLayout getBidaskexpandlayout() {
        return bidAskExpandLayout;
    }

    /**
     * Only swaps the stored reference. It neither changes the visibility nor attaches the view
     * anywhere.
     */
    public void setBidaskexpandlayout(LinearLayout bidaskexpandlayout) {
        this.bidAskExpandLayout = bidaskexpandlayout;
    }

    /**
     * Subclasses read the typed text from here inside their onSearch override.
     */
    protected EditText getSearchEditText() {
        return searchEditText;
    }

    /**
     * The depth board itself. onViewCreated sets its height to 6 rows, and updateViewSizes sets it
     * to 6 or 11 rows.
     */
    public View getBidAskBoard() {
        return bidAskBoard;
    }

    /**
     * Container of the board. updateLayoutForStockType shows it for realtime quotes and makes it
     * INVISIBLE otherwise.
     */
    public View getBidAskBoardLayout() {
        return bidAskBoardLayout;
    }

    /**
     * Its top margin is set to 5 or 6 rows so the chart sits below the board or the list header.
     */
    protected View getChartViewLayout() {
        return chartViewLayout;
    }

    /**
     * Found in onCreateView, earlier than the other views; updateViewSizes resizes it to 5 rows
     * when visible.
     */
    protected FrameLayout getChartContainer() {
		return chartContainer;
	}

	/**
	 * Casts the stored View, so it throws ClassCastException if the layout's chartview is not a
	 * ChartView, and returns null before onViewCreated.
	 */
	protected ChartView getChartView() {
		return (ChartView)chartView;
	}

	private TextView nameView;
    private ImageView stockTypeView;
    private AYPressedEffectImageView brokerToggleView;
    private TextView nominalView;
    private View changeLayout;
    private TextView changeView;
    private TextView changePercentView;
    /**
     * Both lot views stay null until onViewCreated, so updateLotCost must not run before then.
     */
    private EditText lotEditText = null;
    private TextView lotTextView = null;
    private TextView dateView;
    private EditText searchEditText;
    private ImageView actionImageView = null;
    /**
     * Holds -1 until onViewCreated stores R.id.orderinput_layout; buy and sell pass this id to
     * ApiWrapper.
     */
    private int orderInputLayoutId = -1;

    protected int getOrderInputLayoutId() {
        return orderInputLayoutId;
    }

    /**
     * Non-null from construction because the field starts as an empty Quote; setQuote2 replaces
     * it.
     */
    protected Quote getQuote() {
        return quote;
    }

    /**
     * Assigned near the end of onViewCreated, after the click listener is attached through
     * findViewById.
     */
    public ImageView getActionImageview()
    {
        return actionImageView;
    }

    /**
     * Row list for propertyPairs; updateLayoutForStockType sets the adapter again after each
     * rebuild.
     */
    private ListViewInScrollView listView;
    public ListViewInScrollView getListView() {
        return listView;
    }

    public QuoteListAdapter getListViewAdapter() {
        return listViewAdapter;
    }

    public View getLotEditText() {
        return lotEditText;
    }

    public View getLotTextView() {
        return lotTextView;
    }

    /**
     * Created in onViewCreated from the quote and propertyPairs references of that moment;
     * reloadData binds it again to the current ones.
     */
    private QuoteListAdapter listViewAdapter;
    private View bidAskBoardLayout;
    private View bidAskBoard;
    private View chartViewLayout;
    private View chartView;
	private FrameLayout chartContainer;
    /**
     * Created in the constructor so it exists before the views. onViewCreated binds it, reloadData
     * feeds it header, change and broker data, and toggleBrokerPlate shows or hides it.
     */
    private BrokerQueue brokerQueue;
    private TextView bidNameView;
    private TextView askNameView;
    private LinearLayout bidBoard;
    private LinearLayout askBoard;
    private LinearLayout bidAskExpandLayout;
    /**
     * Starts as a new Quote rather than null, so the first reloadData after onViewCreated can read
     * getStock() before any setQuote2.
     */
    private Quote quote = new Quote();
    /**
     * Each pair is one list row with a left and a right property, and Unknown fills a column with
     * no property. The list is cleared and refilled in place, so the same object is passed to the
     * adapter every time.
     */
    private ArrayList<Quote.PropertyPair> propertyPairs = new ArrayList<Quote.PropertyPair>();
    private boolean isZoom = false;
    /**
     * Row height in pixels: 28 dp scaled by screen density and rounded by adding 0.5 before
     * truncation, e.g. density 2.0 gives 56.5, stored as 56.
     */
    private int listItemHeight = (int) (AppUtils.getGloableMetrics()
            .density * 28 + 0.5f);

    /**
     * Only stores the flag. onViewCreated applies it when true; later changes need applyZoom.
     */
    public void setIsZoom(boolean isZoom){
        this.isZoom = isZoom;
    }

    public int getListItemHeight() {
        return listItemHeight;
    }

    /**
     * Picks 56 dp when zoomed and 28 dp otherwise, then resizes every view. It must run after
     * onViewCreated because updateViewSizes uses the board and the list adapter.
     */
    public void applyZoom()
    {
        if(isZoom)
        {
            this.setListItemHeight(56);
        }
        else
        {
            this.setListItemHeight(28);
        }
        updateViewSizes();
    }

    /**
     * Empty hook, called by updateViewSizes after it resizes the chart layout and chart view.
     */
    public void onChartLayoutChanged()
    {

    }
	
	/**
	 * Empty hook, called by updateViewSizes after it resizes the chart container.
	 */
	public void onChartContainerLayoutChanged()
	{
		
	}
    /**
     * Takes a height in dp and stores pixels, e.g. 56 dp at density 1.5 gives 84.5, truncated to
     * 84.
     */
    public void setListItemHeight(int listItemHeight) {
        this.listItemHeight = (int) (AppUtils.getGloableMetrics().density
                * listItemHeight + 0.5f);
    }


    /**
     * Both are copied from the quote in reloadData and reset to 0 when the quote has no code,
     * which makes updateLotCost show the plain label.
     */
    private int lotSize = 1;
    private double nominalPrice = 0;
    /**
     * Cost is lotSize times the typed lot count times the nominal price, with two decimals. For
     * example 2 lots of 500 shares at 12.34 gives 12340.00. If any factor is not positive, the
     * plain lot label is shown. Runs after each edit of the lot field and on every reloadData.
     */
    private void updateLotCost() {
        int lot = NumberFormatter.toInt(lotEditText.getText().toString());
        if (lot > 0 && lotSize > 0 && nominalPrice > 0) {
            lotTextView.setText(getActivity().getString(R.string.quote_lot_tip,
                    NumberFormatter.formatDecimal(lotSize * lot * nominalPrice, 2)));
        }
        else{
            lotTextView.setText(R.string.quote_lot);
        }
    }

    /**
     * Creates the broker queue here so BrokerQueue.bind in onViewCreated and the calls in
     * reloadData always have an instance.
     */
    public QuoteFragment2() {
        super();
        brokerQueue = new BrokerQueue();
    }

    /**
     * Empty hook. It runs when a search action arrives with non-empty text, and once at startup
     * for one package name.
     */
    protected void onSearch() {
    }

	/**
	 * With no available exchange (getAvailExchange() == 0) it shows an OK-only dialog; otherwise
	 * it asks the wrapper to open order input for the quote's exchange and code inside the order
	 * input layout id.
	 */
	public void onBuyClick() {
		new StringBuilder().append("QuoteFragmentbuybuybuy : ").append(getOrderInputLayoutId()).toString();
		if(AppSettings.getInstance().getAvailExchange() == 0)
		{
			// Built with the platform Holo dialog theme; the button listener only lets the dialog
			// close.
			final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog);
			dialog.setMessage(R.string.no_avail_exchange);
			dialog.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // the button only closes the dialog
                }
            });
			// Showing through runOnUiThread runs the dialog at once on the UI thread and posts it
			// there from any other thread.
			getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
					dialog.create().show();
                }
            });
		}
		else
		{
			ApiWrapper.getWrapperInstance().openOrderInputAction(this, getQuote().getExchangeCode(),
				getQuote().getCode(), getOrderInputLayoutId());
		}
    }

    /**
     * Mirrors onBuyClick with the same exchange check and dialog, but calls openOrderAction
     * instead of openOrderInputAction.
     */
    public void onSellClick() {
		new StringBuilder().append("QuoteFragmentsellsellsell: ").append(getOrderInputLayoutId()).toString();
		if(AppSettings.getInstance().getAvailExchange() == 0) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog);
			dialog.setMessage(R.string.no_avail_exchange);
			dialog.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            // the button only closes the dialog
		        }
		    });
			getActivity().runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
					dialog.create().show();
		        }
		    });
		}
		else {
			ApiWrapper.getWrapperInstance().openOrderAction(this, getQuote().getExchangeCode(),
					getQuote().getCode(), getOrderInputLayoutId());
		}
    }

	
	/**
	 * Sets the broker toggle, then picks the chart offset and the list rows from the stock type,
	 * the realtime flag, the orderCheckEnabled setting and exchange support. Realtime quotes show
	 * the board and push the chart down 6 rows; delayed ones hide the board and use 5 rows. Type 1
	 * changes neither list nor margins. Every path ends in reloadData.
	 */
	public void updateLayoutForStockType(){
		
		// The toggle is visible only when the quote is realtime, the broker plate setting is on
		// and the exchange code equals HKEX; all other cases use GONE.
		if(quote.isRealTime && AppSettings.getInstance().isHKEXShowBrokerPlate()){
			if (quote.getExchangeCode()!=null && "HKEX".equals(quote.getExchangeCode())) {
				brokerToggleView.setVisibility(View.VISIBLE);
			} else {
				brokerToggleView.setVisibility(View.GONE);
			}
		}
		else{
			brokerToggleView.setVisibility(View.GONE);
		}
		// Each branch casts getStock() to Stock to read type, so a stock of another class throws
		// ClassCastException here.
		if (((Stock) quote.getStock()).type == 1) {
			// type 1 keeps the current layout
        } else if (((Stock) quote.getStock()).type == 3) {
			if(quote.isRealTime){
				bidAskBoardLayout.setVisibility(View.VISIBLE);
				// A 6-row margin matches the 6-row board height from onViewCreated; with 56 px
				// rows the chart starts 336 px down.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)chartViewLayout.getLayoutParams();
				lp.setMargins(0, listItemHeight * 6, 0, 0);
				chartViewLayout.setLayoutParams(lp);
				
				// Clear and addAll keep the same list instance, so the adapter already holding it
				// sees the new rows.
				propertyPairs.clear();
				propertyPairs.addAll(Arrays.asList(new PropertyPair[]{
						new PropertyPair(QuoteProperty.Low_High,  QuoteProperty.Unknown),
						new PropertyPair(QuoteProperty.Close_Open,  QuoteProperty.Unknown),
						new PropertyPair(QuoteProperty.Volume, QuoteProperty.Unknown),
						new PropertyPair(QuoteProperty.Turnover, QuoteProperty.Unknown),
						new PropertyPair(QuoteProperty.Spread, QuoteProperty.Unknown),
						new PropertyPair(QuoteProperty.Lot, QuoteProperty.Unknown),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.I_V),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.E_Price),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.DaystoExp),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.EGRatio),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Week52Low),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Week52High),
					}));
				// Setting the same adapter again makes the list rebuild its rows from the refilled
				// pairs.
				listView.setAdapter(listViewAdapter);
			}
			else{
				// INVISIBLE hides the board but keeps it in the layout; the chart margin drops to
				// 5 rows.
				bidAskBoardLayout.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)chartViewLayout.getLayoutParams();
				lp.setMargins(0, listItemHeight * 5, 0, 0);
				chartViewLayout.setLayoutParams(lp);
				// With order checking off the list has 11 rows; with it on, only the first 4 rows
				// of bid/ask, range, volume/turnover and spread/lot.
				if(!AppSettings.getInstance().orderCheckEnabled){
					propertyPairs.clear();
					propertyPairs.addAll(Arrays.asList(new PropertyPair[]{
						new PropertyPair(QuoteProperty.Bid1Price, QuoteProperty.Ask1Price),
						new PropertyPair(QuoteProperty.Low_High, QuoteProperty.Close_Open),
						new PropertyPair(QuoteProperty.Volume, QuoteProperty.Turnover),
						new PropertyPair(QuoteProperty.Spread, QuoteProperty.Lot),
						new PropertyPair(QuoteProperty.P_E, QuoteProperty.Yield),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.I_V),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.E_Price),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.DaystoExp),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.EGRatio),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Week52Low),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Week52High)
					}));
				}
				else{
					propertyPairs.clear();
					propertyPairs.addAll(Arrays.asList(new PropertyPair[]{
						new PropertyPair(QuoteProperty.Bid1Price, QuoteProperty.Ask1Price),
						new PropertyPair(QuoteProperty.Low_High, QuoteProperty.Close_Open),
						new PropertyPair(QuoteProperty.Volume, QuoteProperty.Turnover),
						new PropertyPair(QuoteProperty.Spread, QuoteProperty.Lot)
					}));
				}
				listView.setAdapter(listViewAdapter);
			}
        } else if (((Stock) quote.getStock()).type == 4) {
			if(quote.isRealTime){
				bidAskBoardLayout.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)chartViewLayout.getLayoutParams();
				lp.setMargins(0, listItemHeight * 6, 0, 0);
				chartViewLayout.setLayoutParams(lp);
				propertyPairs.clear();
				propertyPairs.addAll(Arrays.asList(new PropertyPair[]{
					new PropertyPair(QuoteProperty.Low_High,  QuoteProperty.Unknown),
					new PropertyPair(QuoteProperty.Close_Open,  QuoteProperty.Unknown),
					new PropertyPair(QuoteProperty.Volume, QuoteProperty.Unknown),
					new PropertyPair(QuoteProperty.Turnover, QuoteProperty.Unknown),
					new PropertyPair(QuoteProperty.Spread, QuoteProperty.Unknown),
					new PropertyPair(QuoteProperty.Lot, QuoteProperty.Unknown),
					new PropertyPair(QuoteProperty.Unknown, QuoteProperty.CallPrice),
					new PropertyPair(QuoteProperty.Unknown, QuoteProperty.E_Price),
					new PropertyPair(QuoteProperty.Unknown, QuoteProperty.DaystoExp),
					new PropertyPair(QuoteProperty.Unknown, QuoteProperty.EGRatio),
					new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Week52Low),
					new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Week52High)
				}));
				listView.setAdapter(listViewAdapter);
			}
			else{
				bidAskBoardLayout.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)chartViewLayout.getLayoutParams();
				lp.setMargins(0, listItemHeight * 5, 0, 0);
				chartViewLayout.setLayoutParams(lp);
				if(!AppSettings.getInstance().orderCheckEnabled){
					propertyPairs.clear();
					propertyPairs.addAll(Arrays.asList(new PropertyPair[]{
						new PropertyPair(QuoteProperty.Bid1Price, QuoteProperty.Ask1Price),
						new PropertyPair(QuoteProperty.Low_High, QuoteProperty.Close_Open),
						new PropertyPair(QuoteProperty.Volume, QuoteProperty.Turnover),
						new PropertyPair(QuoteProperty.Spread, QuoteProperty.Lot),
						new PropertyPair(QuoteProperty.P_E, QuoteProperty.Yield),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.CallPrice),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.E_Price),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.DaystoExp),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.EGRatio),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Week52Low),
						new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Week52High)
					}));
				}
				else{
					propertyPairs.clear();
					propertyPairs.addAll(Arrays.asList(new PropertyPair[]{
						new PropertyPair(QuoteProperty.Bid1Price, QuoteProperty.Ask1Price),
						new PropertyPair(QuoteProperty.Low_High, QuoteProperty.Close_Open),
						new PropertyPair(QuoteProperty.Volume, QuoteProperty.Turnover),
						new PropertyPair(QuoteProperty.Spread, QuoteProperty.Lot)
					}));
				}
				listView.setAdapter(listViewAdapter);
			}
        } else {

			// Taken when the settings flag is off and the wrapper is missing or does not support
			// the stock's exchange; otherwise the realtime and delayed branches further down
			// apply.
			if (!AppSettings.getInstance().isPhillip_logic() &&
					(ApiWrapper.getWrapperInstance() == null
                        || !ApiWrapper.getWrapperInstance().isExchangeSupported(quote.getStock().getExchangeCode()))) {
               if (quote.isRealTime) {
					bidAskBoardLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) chartViewLayout.getLayoutParams();
					lp.setMargins(0, listItemHeight * 6, 0, 0);
					chartViewLayout.setLayoutParams(lp);

					propertyPairs.clear();
                    // Here the right column lists P_E, Yield, the one-month and 52-week ranges and
                    // MarketCap, against the 6 left-column items.
                    propertyPairs.addAll(Arrays.asList(new PropertyPair[]{
							new PropertyPair(QuoteProperty.Low_High, QuoteProperty.Unknown),
							new PropertyPair(QuoteProperty.Close_Open, QuoteProperty.Unknown),
							new PropertyPair(QuoteProperty.Volume, QuoteProperty.Unknown),
							new PropertyPair(QuoteProperty.Turnover, QuoteProperty.Unknown),
							new PropertyPair(QuoteProperty.Spread, QuoteProperty.Unknown),
							new PropertyPair(QuoteProperty.Lot, QuoteProperty.Unknown),
							new PropertyPair(QuoteProperty.Unknown, QuoteProperty.P_E),
							new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Yield),
							new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Month1Low_High),
							new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Week52Low_High),
							new PropertyPair(QuoteProperty.Unknown, QuoteProperty.MarketCap),
					}));
					listView.setAdapter(listViewAdapter);
				}
				else{
					bidAskBoardLayout.setVisibility(View.INVISIBLE);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)chartViewLayout.getLayoutParams();
					lp.setMargins(0, listItemHeight * 5, 0, 0);
					chartViewLayout.setLayoutParams(lp);
					if(!AppSettings.getInstance().orderCheckEnabled){
						propertyPairs.clear();
					// The delayed version splits the month and 52-week ranges into separate low
					// and high rows.
					propertyPairs.addAll(Arrays.asList(new PropertyPair[]{
							new PropertyPair(QuoteProperty.Bid1Price, QuoteProperty.Ask1Price),
							new PropertyPair(QuoteProperty.Low_High, QuoteProperty.Close_Open),
							new PropertyPair(QuoteProperty.Volume, QuoteProperty.Turnover),
							new PropertyPair(QuoteProperty.Spread, QuoteProperty.Lot),
							new PropertyPair(QuoteProperty.P_E, QuoteProperty.Yield),
							new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Month1Low),
							new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Month1High),
							new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Week52Low),
							new PropertyPair(QuoteProperty.Unknown, QuoteProperty.Week52High),
							new PropertyPair(QuoteProperty.Unknown, QuoteProperty.MarketCap),
						}));
					}
					else{
						propertyPairs.clear();
						propertyPairs.addAll(Arrays.asList(new PropertyPair[]{
							new PropertyPair(QuoteProperty.Bid1Price, QuoteProperty.Ask1Price),
							new PropertyPair(QuoteProperty.Low_High, QuoteProperty.Close_Open),
							new PropertyPair(QuoteProperty.Volume, QuoteProperty.Turnover),
							new PropertyPair(QuoteProperty.Spread, QuoteProperty.Lot)
						}));
					}
					listView.setAdapter(listViewAdapter);
                }
			} else if (quote.isRealTime) {
				bidAskBoardLayout.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)chartViewLayout.getLayoutParams();
				lp.setMargins(0,  listItemHeight * 6, 0, 0);
				chartViewLayout.setLayoutParams(lp);
				propertyPairs.clear();
				propertyPairs.addAll(Arrays.asList(new PropertyPair[]{
									new PropertyPair(QuoteProperty.Low_High, QuoteProperty.Unknown),
									new PropertyPair(QuoteProperty.Close_Open, QuoteProperty.Unknown),
									new PropertyPair(QuoteProperty.Turnover, QuoteProperty.Unknown),
									new PropertyPair(QuoteProperty.Spread, QuoteProperty.Unknown),
									new PropertyPair(QuoteProperty.Lot, QuoteProperty.Unknown),
									new PropertyPair(QuoteProperty.Week52Low, QuoteProperty.Unknown),
									new PropertyPair(QuoteProperty.Week52High, QuoteProperty.P_E),
									new PropertyPair(QuoteProperty.MarketCap, QuoteProperty.Yield),
									new PropertyPair(QuoteProperty.CCY, QuoteProperty.Unknown),
								}));
				listView.setAdapter(listViewAdapter);
			} else {
				bidAskBoardLayout.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)chartViewLayout.getLayoutParams();
				lp.setMargins(0, listItemHeight * 5, 0, 0);
				chartViewLayout.setLayoutParams(lp);
				// Delayed, order checking off: 7 rows that pair Spread with Turnover and P_E with
				// Lot, unlike the other branches.
				if(!AppSettings.getInstance().orderCheckEnabled) {
					propertyPairs.clear();
					propertyPairs.addAll(Arrays.asList(new PropertyPair[]{
							new PropertyPair(QuoteProperty.Bid1Price, QuoteProperty.Ask1Price),
							new PropertyPair(QuoteProperty.Low_High, QuoteProperty.Close_Open),
							new PropertyPair(QuoteProperty.Spread, QuoteProperty.Turnover),
							new PropertyPair(QuoteProperty.P_E, QuoteProperty.Lot),
							new PropertyPair(QuoteProperty.MarketCap, QuoteProperty.Yield),
							new PropertyPair(QuoteProperty.Week52Low, QuoteProperty.Week52High),
							new PropertyPair(QuoteProperty.CCY, QuoteProperty.Unknown),
					}));
				}
				else{
					// With order checking on, the 4-row list is the same as in every other branch.
					propertyPairs.clear();
					propertyPairs.addAll(Arrays.asList(new PropertyPair[]{
							new PropertyPair(QuoteProperty.Bid1Price, QuoteProperty.Ask1Price),
							new PropertyPair(QuoteProperty.Low_High, QuoteProperty.Close_Open),
							new PropertyPair(QuoteProperty.Volume, QuoteProperty.Turnover),
							new PropertyPair(QuoteProperty.Spread, QuoteProperty.Lot)
					}));
				}
				listView.setAdapter(listViewAdapter);
			}
        }
		// Runs last, after the row set is chosen, so the header, board and rebuilt list all show
		// the current quote.
		reloadData();
    }

    /**
     * A suspended quote replaces the nominal text with the red status string and removes the
     * change block. Because reloadData calls this last, its visibility choice for the change
     * layout is the one that stays.
     */
    public void updateSuspendedStatus() {
        if (quote.isSuspended()) {
            nominalView.setTextColor(Color.RED);
            nominalView.setText(getString(R.string.product_status_s));
            changeLayout.setVisibility(View.GONE);
        } else {
            changeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only defers to the base class; all views are built in onCreateView and onViewCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
    }

    /**
     * Inflates the layout and wires the share-class icon; every other view is looked up in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // parent itself.
        View layout = inflater.inflate(R.layout.fragment_quote_with_orderinput, parent, false);

        ahImageView = (ImageView) layout.findViewById(R.id.ah_imageview);
        chartContainer = (FrameLayout)layout.findViewById(R.id.newChartView);
        ahImageView.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				onShareToggleClick(v);
			}
		});
        return layout;
    }

    /**
     * The order of steps matters. The order layout id is registered first, then the views and
     * listeners, the adapter, the initial board and chart sizes and the order-check hiding. Only
     * then do updateLayoutForStockType and the zoom run, since both touch the list, board and
     * chart views found here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        new StringBuilder().append("setNameValueWithProperty 1 : ").append(AppSettings.getInstance().getquoteTitlefontSize()).append(" ").append(AppSettings.getInstance().getquoteValuefontSize()).toString();

        orderInputLayoutId = R.id.orderinput_layout;
        // Passes the container id to the wrapper singleton, which receives it again on each buy
        // and sell.
        ApiWrapper.getWrapperInstance().setOrderInputLayoutID(orderInputLayoutId);
        nameView = (TextView) view.findViewById(R.id.name_textview);
        stockTypeView = (ImageView) view.findViewById(R.id.stocktype_imageview);
        nominalView = (TextView) view.findViewById(R.id.nominal_textview);
        changeLayout = (View) view.findViewById(R.id.change_layout);
        changeView = (TextView) view.findViewById(R.id.change_textview);
        changePercentView = (TextView) view.findViewById(R.id.changeper_textview);
        lotEditText = (EditText) view.findViewById(R.id.lot_edittext);
        lotTextView = (TextView) view.findViewById(R.id.lot_textview);
        dateView = (TextView) view.findViewById(R.id.date_textview);
        searchEditText = (EditText) view.findViewById(R.id.search_edittext);

        brokerToggleView = (AYPressedEffectImageView) view.findViewById(R.id.rt_broker_toggle_imageview);
        searchEditText.setText("");
        lotTextView.setText("");
        // Links the broker queue to this fragment before reloadData starts sending it data.
        BrokerQueue.bind(this, brokerQueue);
        // Only afterTextChanged does work, so each edit recomputes the cost tip from the current
        // text.
        lotEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLotCost();
            }
        });
        // Gaining focus empties the lot field, which fires the watcher and resets the cost tip.
        lotEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lotEditText.setText("");
                }

            }
        });
        // Same clearing on focus for the search field, so each search starts from empty text.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchEditText.setText("");
                }

            }
        });
        // For IME_ACTION_SEARCH, or an Enter key event (event is null for plain IME actions), it
        // hides the keyboard. Only non-empty text runs onSearch, clears focus and returns true to
        // consume the action; otherwise false lets default handling continue.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    AppUtils.hideKeyboard(searchEditText);
                    if (!StringUtils.isEmpty(searchEditText.getText().toString())) {
                        onSearch();
                        searchEditText.clearFocus();
                        return true;
                    }
                }
                return false; // pass on to other listeners.
            }
        });

        view.findViewById(R.id.action_imageview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picks the menu items. The basic array is the default; with price streaming it
                // uses the full array, or the array without the industry item when V2 is forced.
                Resources res = getActivity().getResources();
                String[] type_name_array = res.getStringArray(R.array.quote_options);
                if (AppSettings.getInstance().isPriceStreaming()){
                	if(AppSettings.getInstance().isForcePriceStreamingV2()){
            			type_name_array = res.getStringArray(R.array.quote_options_full_version_no_industry);
            		}
            		else{
            			type_name_array = res.getStringArray(R.array.quote_options_full_version);
            		}
                }

                // With price streaming a list dialog chooses the target; without it the button
                // goes straight to company news.
                if (AppSettings.getInstance().isPriceStreaming()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.quote_options_title)
                            .setItems(type_name_array,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Both guards leave the tap without effect when there
                                            // is no quote or its stock code is empty.
                                            if (quote == null) {
                                                return;
                                            }
                                            if(StringUtils.isEmpty(quote.getStock().getCode())){
                                                return;
                                            }
                                            final   String code = quote.getStock().getCode();
                                            // without the industry item the later items move up by one
                                            int v2 = AppSettings.getInstance().isForcePriceStreamingV2() ? 1 : 0;

                                            // Each target switches the center tab first, then
                                            // posts a second broadcast with the sub-tab and stock
                                            // code 100 ms later, so it is sent after the
                                            // tab-switch broadcast.
                                            if (which == 0) {                          // coInfo
                                                AppUtils.getGlobalContext()
                                                        .sendBroadcast(
                                                                AppUtils.buildIntent(
                                                                        "CenterTabAction",
                                                                        "TabItemKey",
                                                                        CenterTab.CoInfo));
                                                AppUtils.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        AppUtils.getGlobalContext()
                                                                .sendBroadcast(
                                                                        AppUtils.buildIntent(
                                                                                "CoInfoTabAction",
                                                                                "TabItemKey",
                                                                                CoInfoTab.Profile,
                                                                                "StockCodeKey",
                                                                                code));
                                                    }
                                                }, 100);
                                            } else if (which == 1) {    // news
                                                AppUtils.getGlobalContext()
                                                        .sendBroadcast(
                                                                AppUtils.buildIntent(
                                                                        "CenterTabAction",
                                                                        "TabItemKey",
                                                                        CenterTab.News));
                                                AppUtils.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        AppUtils.getGlobalContext()
                                                                .sendBroadcast(
                                                                        AppUtils.buildIntent(
                                                                                "NewsTabAction",
                                                                                "TabItemKey",
                                                                                MarketCategory.Company,
                                                                                "StockCodeKey",
                                                                                code));
                                                    }
                                                }, 100);
                                            } else if (which == 3-v2) { // Dividend
                                                AppUtils.getGlobalContext()
                                                        .sendBroadcast(
                                                                AppUtils.buildIntent(
                                                                        "CenterTabAction",
                                                                        "TabItemKey",
                                                                        CenterTab.CoInfo));
                                                AppUtils.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        AppUtils.getGlobalContext()
                                                                .sendBroadcast(
                                                                        AppUtils.buildIntent(
                                                                                "CoInfoTabAction",
                                                                                "TabItemKey",
                                                                                CoInfoTab.Dividend,
                                                                                "StockCodeKey",
                                                                                code));
                                                    }
                                                }, 100);
                                            }
                                            else if(which == 2){ // industry
												// Industry only switches the center tab; no stock
												// code is sent.
												AppUtils.getGlobalContext()
														.sendBroadcast(
																AppUtils.buildIntent(
																		"CenterTabAction",
																		"TabItemKey",
																		CenterTab.Industry));
                                            }
                                            else if (which == 4-v2) { // Related Warrants
                                                AppUtils.getGlobalContext()
                                                        .sendBroadcast(
                                                                AppUtils.buildIntent(
                                                                        "CenterTabAction",
                                                                        "TabItemKey",
                                                                        CenterTab.CoInfo));
                                                AppUtils.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        AppUtils.getGlobalContext()
                                                                .sendBroadcast(
                                                                        AppUtils.buildIntent(
                                                                                "CoInfoTabAction",
                                                                                "TabItemKey",
                                                                                CoInfoTab.RelatedWarrants,
                                                                                "StockCodeKey",
                                                                                code));
                                                    }
                                                }, 100);
                                            } else if (which == 5 -v2) { // Related CBBCs
                                                AppUtils.getGlobalContext()
                                                        .sendBroadcast(
                                                                AppUtils.buildIntent(
                                                                        "CenterTabAction",
                                                                        "TabItemKey",
                                                                        CenterTab.CoInfo));
                                                AppUtils.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        AppUtils.getGlobalContext()
                                                                .sendBroadcast(
                                                                        AppUtils.buildIntent(
                                                                                "CoInfoTabAction",
                                                                                "TabItemKey",
                                                                                CoInfoTab.RelatedCBBCs,
                                                                                "StockCodeKey",
                                                                                code));
                                                    }
                                                }, 100);
                                            }
                                        }
                                    }).create().show();
                } else {
                    // Same guards as the dialog path, then the same two-step broadcast to company
                    // news.
                    if (quote == null) {
                        return;
                    }
                    if(StringUtils.isEmpty(quote.getStock().getCode())){
                        return;
                    }
                    final   String code = quote.getStock().getCode();
                    AppUtils.getGlobalContext()
                            .sendBroadcast(
                                    AppUtils.buildIntent(
                                            "CenterTabAction",
                                            "TabItemKey",
                                            CenterTab.News));
                    AppUtils.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            AppUtils.getGlobalContext()
                                    .sendBroadcast(
                                            AppUtils.buildIntent(
                                                    "NewsTabAction",
                                                    "TabItemKey",
                                                    MarketCategory.Company,
                                                    "StockCodeKey",
                                                    code));
                        }
                    }, 100);
                }
            }
        });
        // Passes the quote's exchange code, code, PMP topic and counter id to the wrapper for the
        // watchlist.
        view.findViewById(R.id.add_imageview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApiWrapper.getWrapperInstance().addToWatchlist(
                        QuoteFragment2.this, getQuote().getExchangeCode(),
                        getQuote().getCode(),
						getQuote().getPmpTopic(),
                        getQuote().getCounterId()
                );
            }
        });
        // Shows or hides the broker queue through toggleBrokerPlate.
        brokerToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBrokerPlate();
            }
        });
        // For one specific package name the buy tap does nothing; all others go to onBuyClick.
        view.findViewById(R.id.buy_imageview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(getActivity().getPackageName().toString().equals("hk.com.example.alpha.trade")){
					// ordering is disabled for this app
				}
				else{
					onBuyClick();
				}


            }
        });
        // The same package check blocks sell taps.
        view.findViewById(R.id.sell_imageview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(getActivity().getPackageName().toString().equals("hk.com.example.alpha.trade")){
					// ordering is disabled for this app
				}
				else{
					onSellClick();
				}

            }
        });

        // The zoom button is optional in the layout, so it is null-checked and any Throwable from
        // wiring it is swallowed.
        try {
            if (view.findViewById(R.id.actionZoom_imageview) != null) {
                view.findViewById(R.id.actionZoom_imageview).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggleZoom();
                    }
                });
            }
        } catch (Throwable t) {
        }

        // initial the action bar
        this.actionImageView = (ImageView) view.findViewById(R.id.action_imageview);
        ImageView addImageView = (ImageView) view.findViewById(R.id.add_imageview);

        // initial the listview
        listView = (ListViewInScrollView) view.findViewById(R.id.listview);
        // The adapter starts with the current quote and the still-empty list;
        // updateLayoutForStockType fills the list and reloadData binds the quote.
        listViewAdapter = new QuoteListAdapter(quote, propertyPairs);
        listView.setAdapter(listViewAdapter);

        bidAskBoardLayout = view.findViewById(R.id.bid_ask_board_layout);
        bidAskBoard = view.findViewById(R.id.bid_ask_board);
        getActivity().getLayoutInflater();
        getOrderInputLayoutId();

        chartViewLayout = view.findViewById(R.id.chartview_layout);
        chartView = view.findViewById(R.id.chartview);
		// When the settings flag is on, chart and chart layout are GONE, and updateViewSizes then
		// skips their resizing. Errors here are swallowed.
		try {
			if(AppSettings.getInstance().isPhillip_logic()){
				chartView.setVisibility(View.GONE);
				chartViewLayout.setVisibility(View.GONE);
			}

		}
		catch(Throwable e){

		}
        bidNameView = (TextView) view.findViewById(R.id.bid_name_textview);
        askNameView = (TextView) view.findViewById(R.id.ask_name_textview);
        bidAskExpandLayout = (LinearLayout) view.findViewById(R.id.bid_ask_expand_layout);
        new StringBuilder().append("setNameValueWithProperty : ").append(AppSettings.getInstance().getquoteTitlefontSize()).append(" ").append(AppSettings.getInstance().getquoteValuefontSize()).toString();
		// Both board headers start at the configured title size; updateViewSizes scales them by
		// 1.2 when zoomed.
		bidNameView.setTextSize(AppSettings.getInstance().getquoteTitlefontSize());
		askNameView.setTextSize(AppSettings.getInstance().getquoteTitlefontSize());
        bidBoard = (LinearLayout) view.findViewById(R.id.bid_board);
        askBoard = (LinearLayout) view.findViewById(R.id.ask_board);

        // Initial sizes: board 6 rows and chart 5 rows high, e.g. 336 px and 280 px with 56 px
        // rows.
        ViewGroup.LayoutParams lp = bidAskBoard.getLayoutParams();
        lp.height = listItemHeight * 6;
        bidAskBoard.setLayoutParams(lp);

        lp = chartView.getLayoutParams();
        lp.height = listItemHeight * 5;
        chartView.setLayoutParams(lp);

        // The expand layout starts hidden; nothing in this class shows it again.
        bidAskExpandLayout.setVisibility(View.GONE);

        // with order checking on, the action, watchlist and chart views are hidden
        if(AppSettings.getInstance().orderCheckEnabled){
            if (actionImageView != null ) {
                actionImageView.setVisibility(View.GONE);
            }
            if (addImageView != null ) {
                addImageView.setVisibility(View.GONE);
            }
            if (chartViewLayout != null) {
                chartViewLayout.setVisibility(View.GONE);
            }
        }
        // Runs only after every view and the adapter exist, because it sets margins, adapters and
        // data.
        updateLayoutForStockType();
		// Applies a zoom flag set through setIsZoom before the views existed.
		if(isZoom)
			applyZoom();
		// For one package name the fragment searches "1" at once on startup.
		if(getActivity().getPackageName().toString().equals("hk.com.example.bravo.trade")){
			searchEditText.setText("1");
			onSearch();
			searchEditText.clearFocus();
		}
		// For another package name both text fields are dimmed, unfocusable, disabled and given no
		// key listener, so they cannot be edited.
		if(getActivity().getPackageName().toString().equals("hk.com.example.alpha.trade")){
			searchEditText.setAlpha(0.5f);
			searchEditText.setFocusable(false);
			searchEditText.setEnabled(false);
			searchEditText.setCursorVisible(false);
			searchEditText.setKeyListener(null);
			lotEditText.setAlpha(0.5f);
			lotEditText.setFocusable(false);
			lotEditText.setEnabled(false);
			lotEditText.setCursorVisible(false);
			lotEditText.setKeyListener(null);
		}

	}
	
	/**
	 * Re-applies row height and font size to the depth board, the property list and the chart.
	 * Call it after the row height or the zoom flag changes. The board is 11 rows tall (header and
	 * ten levels) when the sixth bid price row is visible, and 6 rows otherwise.
	 */
	public void updateViewSizes(){
		// Reads the pixel height that setListItemHeight last stored.
		int itemHeight = getListItemHeight();

		// The sixth bid price view is looked up from the root view; its visibility decides the
		// board height. With 56 px rows that is 616 px for 11 rows and 336 px for 6.
		TextView textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price6_textview);
		if(textView != null  && bidAskBoard != null){
			if(textView.getVisibility() == View.VISIBLE){
				ViewGroup.LayoutParams lp = bidAskBoard.getLayoutParams();
					lp.height = itemHeight * 11;
					bidAskBoard.setLayoutParams(lp);
			}else{
				ViewGroup.LayoutParams lp = bidAskBoard.getLayoutParams();
				lp.height = itemHeight * 6;
				bidAskBoard.setLayoutParams(lp);	
			}
		}
			// Zoom scales the configured title size by 1.2, e.g. 14 becomes 16.8.
			float size = AppSettings.getInstance().getquoteTitlefontSize();
			if(this.isZoom)
				size = AppSettings.getInstance().getquoteTitlefontSize() * 1.2f;
		
		// Applies the size to both headers and all ten bid and ask price views; any missing id
		// would throw NullPointerException at setTextSize.
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.bid_name_textview);
		textView.setTextSize(size);
	
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price1_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price2_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price3_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price4_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price5_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price6_textview);		
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price7_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price8_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price9_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.bid_price10_textview);	
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.ask_name_textview);
		textView.setTextSize(size);
		
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price1_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price2_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price3_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price4_textview);	
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price5_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price6_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price7_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price8_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price9_textview);
		textView.setTextSize(size);
		textView = (TextView)bidAskBoard.getRootView().findViewById(R.id.ask_price10_textview);
		textView.setTextSize(size);
		
		// The adapter receives the pixel height and the large-font flag so its rows match the
		// board.
		if(this.listViewAdapter != null){
			this.listViewAdapter.setListItemHeight(listItemHeight);
			this.listViewAdapter.setIsLargeFont(this.isZoom);
		}
		
		
		
		// The chart margin follows the same rule as updateLayoutForStockType: 6 rows for realtime
		// quotes and 5 otherwise. The chart stays 5 rows high, then the subclass hook runs.
		if(chartViewLayout != null && chartViewLayout.getVisibility() == View.VISIBLE)
        {
            RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams) chartViewLayout.getLayoutParams();
			if(getQuote()!= null && getQuote().isRealTime){
				 lp.setMargins(0, listItemHeight * 6, 0, 0);
			}else{
				lp.setMargins(0, listItemHeight * 5, 0, 0);
			}	
			
            chartViewLayout.setLayoutParams(lp);
            if (chartView != null) {
                ViewGroup.LayoutParams chartLp = chartView.getLayoutParams();
                chartLp.height = listItemHeight * 5;
                chartView.setLayoutParams(chartLp);
            }
            onChartLayoutChanged();
        }
		
		 // The container is resized separately, and only while visible, before its own hook.
		 if(chartContainer != null && chartContainer.getVisibility() == View.VISIBLE)
	        {
			 ViewGroup.LayoutParams lp = chartContainer.getLayoutParams();
             lp.height = listItemHeight * 5;
             chartContainer.setLayoutParams(lp);
             	onChartContainerLayoutChanged();
	        }
	}

    /**
     * Flips the flag and re-applies all sizes at once.
     */
    public void toggleZoom() {
        isZoom = !isZoom;
        applyZoom();      
    }

    /**
     * Starts each refresh by resetting the nominal color and building fresh bid and ask header
     * labels. An empty stock code clears every field. Otherwise it fills the header, change, lot
     * cost, realtime label, board volumes and broker queue. Both paths end by setting the headers,
     * binding the adapter and checking suspension.
     */
    @Override
    public void reloadData() {
        nominalView.setTextColor(getResources().getColor(R.color.theme1_qoute_nominalTextView_text_color));
        SpannableStringBuilder bidBrokerName = new SpannableStringBuilder(
                getActivity().getString(R.string.bid_ask_boader_bid_name));
        SpannableStringBuilder askBrokerName = new SpannableStringBuilder(
                getActivity().getString(R.string.bid_ask_boader_ask_name));
        // Empty code branch: every text is cleared and lotSize and nominalPrice go to 0, so a
        // later lot edit shows only the plain label.
        if (StringUtils.isEmpty(quote.getStock().getCode())) {
            nameView.setText("");
			brokerQueue.clear();
            stockTypeView.setImageDrawable(null);
            nominalView.setText("");
            changeLayout.setBackground(null);
            changeView.setText("");
            changePercentView.setText("");
            lotEditText.setText("");
            lotTextView.setText("");
            dateView.setText("");
			lotSize = 0;
			nominalPrice = 0;

            // Each child of both boards is cast to TextView and emptied.
            for (int i = 0; i < bidBoard.getChildCount(); i++) {
                TextView textView = (TextView) bidBoard.getChildAt(i);
                textView.setText("");
            }
            for (int i = 0; i < askBoard.getChildCount(); i++) {
                TextView textView = (TextView) askBoard.getChildAt(i);
                textView.setText("");
            }
        } else {
            // Code and name are joined with two spaces, and the broker queue header gets the same
            // text plus the nominal price.
            nameView.setText(String.format("%s  %s", quote.getStock().getCode(), quote.getStock().getName()));
			brokerQueue.setHeader(String.format("%s  %s", quote.getStock().getCode(), quote.getStock().getName()),
					quote.nominal);
            stockTypeView.setImageDrawable(QuoteColorScheme.getInstance().getStockIcon(quote.getStock()));
			// For one package name a different stock icon replaces the default one set just
			// before.
			if(AppUtils.getGlobalContext().getPackageName().contains("hk.com.example.charlie.trade")){
				stockTypeView.setImageDrawable(QuoteColorScheme.getInstance().getStockZcaiIcon(quote.getStock()));
			}
            ahImageView.setImageDrawable(QuoteColorScheme.getInstance().getShareClassIcon(quote.getStock()));
            // Price and change are shown only for a positive nominal; otherwise the header is
            // emptied and the broker header cleared.
            if (quote.nominal > 0) {
            	String nominal = NumberFormatter.formatPrice(quote.nominal);
                nominalView.setText(nominal);
				// Change needs a positive close. The formats give e.g. change 0.25 as "+0.250" and
				// 1.5 percent as "(+1.50%)"; otherwise the block is INVISIBLE and empty.
				if(quote.close > 0){
					changeView.setText(String.format("%+.3f", quote.change));
                	changePercentView.setText(String.format("(%+.2f%%)", quote.changePer));
                	changeLayout.setVisibility(View.VISIBLE);
                	changeLayout.setBackgroundResource(QuoteColorScheme.getInstance().getRiseFallBackground(quote.change));
				}
				else{
					changeLayout.setVisibility(View.INVISIBLE);
					changeView.setText("");
                	changePercentView.setText("");
				}

                int color = QuoteColorScheme.getInstance().getRiseFallColor(quote.change);
                // The nominal takes the rise or fall color only when the static realTimeEnabled is
                // false; otherwise it keeps the theme color set at the top.
                AppSettings.getInstance();
                if(!AppSettings.realTimeEnabled)
                	nominalView.setTextColor(color);

                // Change texts default to black on the rise or fall background; one package name
                // uses white instead.
                changeView.setTextColor(Color.BLACK);
                changePercentView.setTextColor(Color.BLACK);

				brokerQueue.setChange(quote.change, quote.changePer, QuoteColorScheme.getInstance().getRiseFallBackground(quote.change));

                if(getActivity().getPackageName().contains("hk.com.example.delta.trade"))
                {
                    changeView.setTextColor(Color.WHITE);
                    changePercentView.setTextColor(Color.WHITE);
                }

            } else {
                nominalView.setText("");
                changeView.setText("");
                changePercentView.setText("");
                changeLayout.setBackground(null);
				brokerQueue.clearHeader();
            }

            new StringBuilder().append("AYQuoteFragment-isRealTime").append(quote.getCode()).toString();
            String exchangeCodeText = "AYQuoteFragment-isRealTime" + quote.getExchangeCode();
            String realTimeText = "AYQuoteFragment-isRealTime" + quote.isRealTime;
            String entitlementText = "AYQuoteFragment-isRealTimeEntitlement" + quote.isRealTimeEntitlement;

			// Copying lot size and price, then recomputing, keeps the cost tip in step with every
			// quote refresh.
			lotSize = quote.lot;
			nominalPrice = quote.nominal;
			updateLotCost();

            String is_realtime_description;
            // The label first follows isRealTime. When the settings flag is on or the exchange is
            // supported, isRealTimeEntitlement decides it instead.
            if (quote.isRealTime) {
                is_realtime_description = getActivity().getString(R.string.quote_realtime);
            } else {
                is_realtime_description = getActivity().getString(R.string.quote_delayed);
            }
            new StringBuilder().append("quote_enq_response is called 2 delay_indicator : ")
                    .append(quote.isRealTimeEntitlement).append(" ").append(quote.isRealTime).toString();

            if(AppSettings.getInstance().isPhillip_logic()||(ApiWrapper.getWrapperInstance() != null
                    && ApiWrapper.getWrapperInstance().isExchangeSupported(quote.getStock().getExchangeCode())))
            {
                if (quote.isRealTimeEntitlement) {                      //check delay_indicator
                    is_realtime_description = getActivity().getString(R.string.quote_realtime);
                } else {
                  is_realtime_description = getActivity().getString(R.string.quote_delayed);
                }
            }

            new StringBuilder().append("LicenseTypeRealtimeSnapshot 11 : ").append(AppSettings.getInstance().getLicenseType()).toString();
            // The quote date is added on a second line only when the wrapper reports a date for
            // the exchange and the date is not null.
            if (ApiWrapper.getWrapperInstance().hasDate(quote.getExchangeCode()) && quote.date != null) {
                new StringBuilder().append("LicenseTypeRealtimeSnapshot 12 : ").append(AppSettings.getInstance().getLicenseType()).toString();
                is_realtime_description += "\n" + quote.date;
            }
            // For one package name and the SHA or SZA exchange codes, the label is forced to the
            // realtime text plus the date.
            if (getActivity().getPackageName().equals("hk.com.example.echo.trade") && (quote.getExchangeCode().equals("SHA") || quote.getExchangeCode().equals("SZA"))) {
            	  new StringBuilder().append("LicenseTypeRealtimeSnapshot 2-1 : ").append(is_realtime_description).append(" ").append(quote.getExchangeCode()).toString();
            	  is_realtime_description = new StringBuilder().append(getActivity().getString(R.string.quote_realtime)).append("\n").append(quote.date).toString();
            }
            if (quote.isQuoteLocal)
                dateView.setText("");
            new StringBuilder().append("LicenseTypeRealtimeSnapshot 1-1 : ").append(is_realtime_description).append(" ").append(quote.getExchangeCode()).toString();
            dateView.setText(is_realtime_description);

            // The top bid price is appended after a space and only the price is colored. For "Bid"
            // plus " 12.34" the span runs from length minus 5 to the end, skipping the space.
            String bidPrice = NumberFormatter.formatPrice(quote.bidPrices[0]);
            bidBrokerName.append(" " + bidPrice);
            bidBrokerName.setSpan(
                    new ForegroundColorSpan(QuoteColorScheme.getInstance().valueTextColor),
                    bidBrokerName.length() - bidPrice.length(),
                    bidBrokerName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            String askPrice = NumberFormatter.formatPrice(quote.askPrices[0]);
            askBrokerName.append(" " + askPrice);
            askBrokerName.setSpan(
                    new ForegroundColorSpan(QuoteColorScheme.getInstance
                            ().valueTextColor),
                    askBrokerName.length() - askPrice.length(),
                    askBrokerName.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // Same 1.2 zoom scaling as updateViewSizes, used for the board cells below.
            float size = AppSettings.getInstance().getquoteTitlefontSize() ;
            if (isZoom)
            {
                size = AppSettings.getInstance().getquoteTitlefontSize()  * 1.2f ;
            }            
            // Trade times and broker id lists go to the broker queue on every refresh with a code.
            brokerQueue.setTransTimes(quote.transTimes);
            brokerQueue.setBidBrokerIDs(quote.bidBrokerIDs);
            brokerQueue.setAskBrokerIDs(quote.askBrokerIDs);

            String txt ;
			// Child i shows level i's volume, with the broker count in brackets when it is
			// nonzero, e.g. "5000(3)". Text and size are set only when the text differs, so a zoom
			// change reaches a cell on its next new value.
			for (int i = 0; i < bidBoard.getChildCount(); i++) {
                TextView textView = (TextView) bidBoard.getChildAt(i);
                if (quote.bidBrokers[i] == 0) {
                    txt = String.format("%s",
                            quote.bidVolumeAt(i));
                } else {
                    txt = String.format("%s(%d)",
                            quote.bidVolumeAt(i),
                            quote.bidBrokers[i]);
                }

                if (!textView.getText().equals(txt)) {
                    textView.setText(txt);
                    textView.setTextSize(size);
                }
            }
            // The ask side uses the same format and the same update-on-change rule.
            for (int i = 0; i < askBoard.getChildCount(); i++) {
                TextView textView = (TextView) askBoard.getChildAt(i);
                if (quote.askBrokers[i] == 0) {
                    txt = String.format("%s",
                            quote.askVolumeAt(i));
                } else {
                    txt = String.format("%s(%d)",
                            quote.askVolumeAt(i),
                            quote.askBrokers[i]);
                }
                
                if (!textView.getText().equals(txt)) {
                    textView.setText(txt);
                    textView.setTextSize(size);
                }
            }

        }

        // Set in both branches; with no code they hold only the plain labels without prices.
        bidNameView.setText(bidBrokerName);
        askNameView.setText(askBrokerName);
        // Rebinding hands the adapter the current quote, which may be a newer object than the one
        // it was built with.
        listViewAdapter.bind(this.quote, this.propertyPairs);
        updateSuspendedStatus(); // runs last so a suspended quote keeps its red status text

    }
    
    
    /**
     * The broker queue decides whether to show or hide itself for this fragment.
     */
    public void toggleBrokerPlate() {
        brokerQueue.toggle(this);
    }

    /**
     * Hiding the fragment resets the wrapper singleton.
     */
    @Override
    public void onHidden() {
        ApiWrapper.getWrapperInstance().reset();
    }

    /**
     * Only swaps the reference; the views and adapter change on the next updateLayoutForStockType
     * or reloadData.
     */
    protected void setQuote2(final Quote quote) {
        this.quote = quote;
    }

	public void onShareToggleClick(View v){
		new StringBuilder().append("ahShareToggleImageView : ").append(getQuote().getStock().getCode()).toString();
	}



}
