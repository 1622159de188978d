/*
 * Shows a watchlist with a strip of tab buttons, one per inherited exchange code, and a label
 * stating whether quotes are realtime or delayed. layoutTabs rebuilds the tabs from exchangeCodes
 * and selectedIndex, refreshes the label and refresh button, and then asks the parent to refresh
 * quotes. It runs from onCreateView in securities mode, on appear, from refreshSecurities and
 * after each tab click. Streamed results go to the parent first, and the label changes only when a
 * message sets the update-time flag to "Y".
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.activity.ResultListener;
import hk.com.lanberel.ui.adapter.StripedAdapter;
import hk.com.lanberel.ui.adapter.WatchlistAdapter;
import hk.com.lanberel.util.DzhiEntitlementManager;

import java.util.ArrayList;
import java.util.HashMap;

public class WatchListTabFragment extends WatchListFragment implements ResultListener {
	
	/**
	 * Rebuilt on every layoutTabs call and holds the buttons in exchange order.
	 */
	ArrayList<Button> tabButtons;
	
	/**
	 * Set in onCreateView; every view lookup in this class goes through it.
	 */
	View rootView;
	
	/**
	 * Checks run in order: no exchange or no label does nothing; HKEX during an entitlement check,
	 * or a market whose price filter applies after search, gives a blank; a realtime market gives
	 * the realtime string. Otherwise a payload of type "QUOTE_DLY" gives the delayed string, any
	 * other type gives the realtime string followed by the quote time, and a null payload gives a
	 * blank. Any exception leaves the label unchanged.
	 */
	void updateTimeLabel(HashMap<Integer, String> payload) {
		try {
			String curExchange = getCurrentExchagne();
			if (curExchange == null) {
				return;
			}
			TextView timeLabel = (TextView) rootView.findViewById(R.id.timeUpdateTextView);
			if (timeLabel == null) {
				return;
			}
			
			if (DzhiEntitlementManager.getInstance().isChecking() && curExchange.equals("HKEX")) {
				timeLabel.setText("");
				return;
			}
			
			if (SessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(curExchange)) {
				timeLabel.setText("");
				return;
			}
			
			if (SessionManager.getInstance().isRealtimeMarket(curExchange)) {
				timeLabel.setText(getString(R.string.quote_realtime));
			}
			else {
				if (payload != null) {
					if (payload.get(PriceStreamingManager.TAG_QUOTE_TYPE).equals("QUOTE_DLY")) {
						timeLabel.setText(getString(R.string.quote_delayed));
					}
					else {
						timeLabel.setText(String.format("%s %s", getString(R.string.quote_realtime), payload.get(PriceStreamingManager.TAG_QUOTE_TIME)));
					}
				}
				else {
					timeLabel.setText("");
				}
			}
		} catch (Throwable th) {
		}
	}
	
	@Override
	public void onResults(final HashMap<Integer, String> payload) {
		super.onResults(payload);
		
		// Comparing from the literal side means a message without the flag simply skips the label.
		if ("Y".equals(payload.get(PriceStreamingManager.TAG_UPDATE_TIME_FLAG))) {
			updateTimeLabel(payload);
		}
	}
	

    @Override
    public void notifyAllChildWillAppear() {
        // The watchlist is reloaded first because layoutTabs ends by refreshing quotes.
        super.reloadWatchlist();
        layoutTabs();

	}

	@Override
	public void refreshSecurities() {
		refreshTabs();
	}

	@Override
	public String getCurrentExchagne() {
		String currentExchagne;
		try {
			// A null list or an index out of range ends in the catch and returns null, which
			// callers treat as having no exchange.
			currentExchagne = exchangeCodes.get(selectedIndex);
			return currentExchagne;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
		
	}
	@Override
	public WatchlistAdapter createAdapter() {
		WatchlistAdapter adapter = new StripedAdapter();
		adapter.setCellLayoutResourceId(R.layout.cell_sec_watchlist);
		return adapter;
	}
	
	public void refreshTabs() {
		layoutTabs();
	}
	
	public void layoutTabs() {
		LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearTabWatchListLayout);
		ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
		
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		
		
		// Layout params are in pixels, so the strip is a fixed 80 px high.
		int height = (int) 80;
		
		params.height = height;
		
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		params.width = size.x;
		linearLayout.setLayoutParams(params);
		// Each button has weight 1 and the sum equals the tab count, so tabs share the width
		// equally; the explicit width matches, e.g. 1080 px with 3 exchanges gives 360 px each.
		linearLayout.setWeightSum(exchangeCodes.size());
		
		// Clears the old buttons so repeated calls do not pile up tabs.
		while (linearLayout.getChildCount() > 0) {
			linearLayout.removeView(linearLayout.getChildAt(0));
		}
		
		
		tabButtons = new ArrayList<Button>(); 
		// Resets a selection left past the end of a shrunken list, e.g. index 3 with two codes
		// becomes 0.
		if (selectedIndex >= exchangeCodes.size()) {
			selectedIndex = 0;
		}
		TextView timeLabel = (TextView) rootView.findViewById(R.id.timeUpdateTextView);
		// The label is hidden here and shown inside the loop, so it is visible only when at least
		// one tab exists.
		timeLabel.setVisibility(View.GONE);
		// one equally wide tab button per exchange
		for (int i = 0; i < exchangeCodes.size(); i++) {
			timeLabel.setVisibility(View.VISIBLE);
			Button btn = new Button(rootView.getContext());
			btn.setLayoutParams(new LinearLayout.LayoutParams((int)screenWidth / exchangeCodes.size(), params.height, 1f));
			btn.setText(exchangeCodes.get(i));
			btn.setBackgroundResource(R.drawable.tab_buttonstyle);
			
			if (i == selectedIndex) {
				btn.setTextColor(getResources().getColor(R.color.theme1_watchlist_market_selected_text_colour));
			} else {
				btn.setTextColor(getResources().getColor(R.color.theme1_watchlist_market_no_selected_text_colour));
			}
			
			
			// The id is the tab position, which onTabClicked passes to selectGroup.
			btn.setId(i);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClicked(v);
				}
			});
			
			tabButtons.add(btn);
			linearLayout.addView(btn);
		}
		
		// With a null payload the label shows the realtime string for realtime markets and is
		// blank otherwise.
		updateTimeLabel(null);
		
		ImageButton b = (ImageButton) rootView.findViewById(R.id.refreshImageButton);
		if (b != null) {
			// The button is made invisible when shouldShowRefresh returns true and visible only
			// when the market needs a manual refresh.
			if (shouldShowRefresh()) {
				b.setVisibility(View.INVISIBLE);
			}
			else {
				b.setVisibility(View.VISIBLE);
			}
		}
		super.refreshQuotes();
	}

	/**
	 * Returns false only when the session reports that the current exchange needs a manual
	 * refresh; a missing exchange or any exception returns true.
	 */
	boolean shouldShowRefresh() {
		try {
			String curExchange = getCurrentExchagne();
			if (curExchange == null) {
				return true;
			}
			else {
				return !SessionManager.getInstance().needsManualRefresh(curExchange);
			}
		} catch (Throwable th) {
			return true;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
                R.layout.view_sec_watchlist, container, false);


        String debugText = "testing 0" + exchangeCodes;

		// Tabs are built only in securities mode with codes present; otherwise the strip is
		// collapsed to zero height.
		if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
			if (exchangeCodes != null) {
				layoutTabs();
			}
		}
		else {
			LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearTabWatchListLayout);
			ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
			params.height = 0;
			linearLayout.setLayoutParams(params);
		}

		return rootView;
	}
	
	
	public void onTabClicked(View v) {
		// The tabs are rebuilt after selecting so that the text colours follow the new selection.
		selectGroup(v.getId());
		layoutTabs();
	}



	@Override
	public void initContent(Bundle savedInstanceState) {
	}

}
