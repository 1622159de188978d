/*
 * Shows a portfolio summary list and keeps it refreshed. reloadSummary disables the refresh
 * button, reattaches the last built adapter and asks ApiClient for the portfolio. When a
 * portfolio_response reaches onResponse2, the button is re-enabled, the response is cached and the
 * list is rebuilt for baseCurrency. If the response carries a last-updated value, a countdown
 * restarts that ends by clicking the refresh button. Tapping the first row picks another currency
 * and rebuilds the list from the cached portfolio without a new request, and the host's appear and
 * hide callbacks register or clear the SessionManager hooks and stop the timer.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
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
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.AccountSummaryAdapter;
import hk.com.lanberel.util.ThemeResources;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;

import java.util.HashMap;

public class AccountSummaryFragment extends ExtendedFragment implements FragmentHost.FragmentHostListener, ConnectionListener, ResultHandler {
	/**
	 * Display currency for the list; the default is replaced from SessionManager in
	 * onActivityCreated and by the currency dialog.
	 */
	private String baseCurrency = "HKD";
	/**
	 * Last portfolio_response received, null until the first arrives; showSummaryList returns
	 * without change while it is null.
	 */
	private portfolio_response portfolio = null;
	/**
	 * Last adapter built by showSummaryList, reattached by reloadSummary so the old rows stay
	 * visible while a new request is pending.
	 */
	private BaseAdapter summaryAdapter = null;
	private ImageButton refreshButton;
	private CountDownTimer autoRefreshTimer;
	private TextView footerTimeView;
	/**
	 * Footer text captured when a countdown starts; each tick appends the remaining seconds to it
	 * instead of to the previous tick's text.
	 */
	private String footerTimeText = "";
	private FooterBarFragment footerBar;
	/**
	 * True between the appear and hide callbacks; the delayed runnable in notifyAllChildWillAppear
	 * checks it so a hide within 100 ms skips the reload.
	 */
	private boolean childShown = false;
	
	public AccountSummaryFragment() {
	}

	/**
	 * The button stays disabled until onResponse2 gets a portfolio_response or onMessageProgress
	 * runs, which blocks repeated requests.
	 */
	private void reloadSummary() {
		hk.com.lanberel.util.AppUtils.getInstance().setViewEnabled(this.refreshButton, false);
		ListView listView = null;
		
		// A missing activity or view is swallowed here, leaving listView null; the reattach is
		// then skipped but the portfolio request is still sent.
		try {
			listView = (ListView)this.getActivity().findViewById(R.id.accountSummaryListView);
		} catch (Throwable t) {}
		
		if (summaryAdapter != null && listView != null) {
			listView.setAdapter(summaryAdapter);
			summaryAdapter.notifyDataSetChanged();
		}

		ApiClient.getInstance().requestPortfolio();
	}
	
	/**
	 * Builds a new AccountSummaryAdapter from the cached portfolio converted for baseCurrency; any
	 * failure, such as the list view not being found, is swallowed and the list keeps its old
	 * adapter.
	 */
	private void showSummaryList() {
		try {
			if (portfolio == null) {
				return;
			}
			
			portfolio_response portfolioResponse = portfolio;
			 
			ListView listView = (ListView)this.getActivity().findViewById(R.id.accountSummaryListView);
			AccountSummaryAdapter listAdapter = new AccountSummaryAdapter();
			listAdapter.appendDataObject(portfolioResponse.toAccountSummaryListEntryArray(baseCurrency));
			summaryAdapter = listAdapter;
			
			listView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		} catch (Throwable t) {
			
		}
	}
	
	public void startAutoRefresh(){
		// footerTimeView must already be set by onActivityCreated, as this read sits outside the
		// try block.
		footerTimeText = footerTimeView.getText().toString();
		try {
			// An interval of zero or less starts no timer, so auto refresh is off.
			if(SessionManager.getInstance().getUserSetting().getPortfolioAutoRefreshTimeInterval() > 0){
				// The extra 100 ms makes the first tick show whole seconds: with an interval of
				// 30000, the total is 30100 and the first tick shows 30100/1000 = 30, then about
				// one less each second.
				autoRefreshTimer = new CountDownTimer(SessionManager.getInstance().getUserSetting().getPortfolioAutoRefreshTimeInterval()+100, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						if(ExtendedApplication.getInstance().showFooterReloadStatus){
							footerTimeView.setText(footerTimeText + getActivity().getResources().getString(R.string.footer_reloadin_text) + " " + (millisUntilFinished/1000));
						}
					}
					@Override
					public void onFinish() {
						if(ExtendedApplication.getInstance().showFooterReloadStatus){
							footerTimeView.setText(footerTimeText+getActivity().getResources().getString(R.string.footer_reloading_text));
						}
						// Runs the same listener as a manual tap: reloading text, reloadSummary,
						// then cancelling this timer; the next countdown starts only when the
						// response arrives.
						refreshButton.callOnClick();
					}
				}.start();  
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try {
			baseCurrency = SessionManager.getInstance().getBaseCCY();
			portfolio = null;
			
			if(((ExtendedActivity)this.getActivity()).getMenuBarFragment()!=null){
				((ExtendedActivity)this.getActivity()).getMenuBarFragment().setVisible(false);
			}
		} catch (Throwable t) {
				
			
		}
		
		// Both views are looked up unguarded, so the view and the footer bar fragment must exist
		// by this point.
		refreshButton = (ImageButton) this.getView().findViewById(R.id.refreshImageButton);
	    footerTimeView = ((ExtendedActivity)this.getActivity()).getFooterBarFragment().getRightFooterBarTimeTextView();
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ExtendedApplication.getInstance().showFooterReloadStatus){
					footerTimeView.setText(footerTimeText+getActivity().getResources().getString(R.string.footer_reloading_text));
				}
				reloadSummary();
				
				// Cancelling after a manual reload stops a running countdown from sending a second
				// request.
				if(autoRefreshTimer != null){
					autoRefreshTimer.cancel();
				}
				
			};
		});
		
		try {
			ListView listView = (ListView)this.getActivity().findViewById(R.id.accountSummaryListView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
					new StringBuilder().append("--------------------- AccountSummary 1 : ").append(position).toString();
					// the first row lets the user pick the display currency
					if (position == 0) {
						// The index chosen in the dialog indexes this same array, so the chosen
						// title becomes baseCurrency directly.
						final String[] currencyArray = SessionManager.getInstance().getCurrencyTitleArray();
						hk.com.lanberel.util.AppUtils.getInstance().showListDialog(AccountSummaryFragment.this.getActivity(), currencyArray, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								baseCurrency = currencyArray[which];
								// Only the cached portfolio is reconverted; no request is sent.
								showSummaryList();
							}
						});
					}
					
				}
	
			});


		} catch (Throwable t) {	}
	
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_account_summary, container, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		this.getArguments();
	}
	
	@Override
	public void onReady() {
	}
	
	@Override
	public void onFragmentAttached(Fragment added) {
	}
	
	@Override
	public void notifyAllChildWillAppear() {
		childShown = true;
		if(ExtendedApplication.getInstance().showFooterBar){
			footerBar = ((ExtendedActivity)this.getActivity()).getFooterBarFragment();
			footerBar.setVisible(true);
			if(((ExtendedActivity)this.getActivity()).getMenuBarFragment()!=null){
				((ExtendedActivity)this.getActivity()).getMenuBarFragment().setVisible(false);
			}
		}
		// With the delay flag, registration and reload run 100 ms later and only if the fragment
		// was not hidden in between.
		if (ExtendedApplication.delayChildAppear) {
			AppUtils.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!childShown) {
						return;
					}
					SessionManager.getInstance().setCallback(AccountSummaryFragment.this);
					SessionManager.getInstance().setUIContext((ExtendedActivity)AccountSummaryFragment.this.getActivity());
					
					PriceStreamingManager.getInstance().setCallback(null);
					PriceApiLoader.getInstance().setCallback(null);
					
					AccountSummaryFragment.this.reloadSummary();
				}
			},100L);
		} else {
			SessionManager.getInstance().setCallback(this);
			SessionManager.getInstance().setUIContext((ExtendedActivity)AccountSummaryFragment.this.getActivity());
			PriceStreamingManager.getInstance().setCallback(null);
			PriceApiLoader.getInstance().setCallback(null);
			
			AccountSummaryFragment.this.reloadSummary();
		}

	}

	
	@Override
	public void notifyAllChildWillHidden() {
		// Cancelling the timer here keeps onFinish from clicking refresh and sending requests
		// while the fragment is hidden.
		childShown = false;
		SessionManager.getInstance().setCallback(null);
		SessionManager.getInstance().setUIContext(null);
		PriceStreamingManager.getInstance().setCallback(null);
		PriceApiLoader.getInstance().setCallback(null);
		if(autoRefreshTimer != null){
			autoRefreshTimer.cancel();
		}
		
	}
	@Override
	public void initContent(Bundle savedInstanceState) {
		ThemeResources.applyBorderStyle((TextView) this.getView().findViewById(R.id.headerTextView), true, true, false, false, -1);
	}
	
	@Override
	public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage response, int responseStatus) {
		// Only portfolio responses are handled; any other type leaves the refresh button disabled.
		if (response != null && response instanceof portfolio_response) {
			hk.com.lanberel.util.AppUtils.getInstance().setViewEnabled(this.refreshButton, true);

			this.getActivity();
			
			portfolio_response portfolioResponse = (portfolio_response)response;
			
			portfolio = portfolioResponse;
			
			showSummaryList();
			
			if (response.getLastUpdated() != null) {
				((ExtendedActivity)getActivity()).getFooterBarFragment().setLastUpdated(response.getLastUpdated());
				
				// The old countdown is cancelled before a new one starts so only one timer runs;
				// with no last-updated value no timer is restarted.
				if(autoRefreshTimer != null){
					autoRefreshTimer.cancel();			
				}
				startAutoRefresh();
				
				}
		}
	}

	@Override
	public void onMessageProgress(PriceMessage arg0, int arg1, int arg2) {
		// Any progress message re-enables the refresh button, even without a portfolio response.
		hk.com.lanberel.util.AppUtils.getInstance().setViewEnabled(this.refreshButton, true);
		
	}

	@Override
	public void onResults(HashMap<Integer, String> results) {
		
		ListView listView = (ListView)this.getActivity().findViewById(R.id.accountSummaryListView);
		AccountSummaryAdapter listAdapter = new AccountSummaryAdapter();
		new StringBuilder().append("---------------- messageReceviedForResponse : ").append(results.get(PriceStreamingManager.RESULT_KEY_FIRST))
				.append(" ").append(results.get(PriceStreamingManager.RESULT_KEY_SECOND))
				.append(" ").append(results.get(PriceStreamingManager.RESULT_KEY_THIRD))
				.append("-- messageReceviedForResponse : ").append(results.get(PriceStreamingManager.RESULT_KEY_FOURTH))
				.append("-- messageReceviedForResponse : ").append(results.get(PriceStreamingManager.RESULT_KEY_FIFTH))
				.append("-- messageReceviedForResponse : ").append(results.get(PriceStreamingManager.RESULT_KEY_SIXTH))
				.append("-- messageReceviedForResponse : ").append(results.get(PriceStreamingManager.RESULT_KEY_SEVENTH))
				.append("-- messageReceviedForResponse : ").append(results.get(PriceStreamingManager.RESULT_KEY_EIGHTH))
				.append("-- messageReceviedForResponse : ").append(results.get(PriceStreamingManager.RESULT_KEY_NINTH))
				.append("-- messageReceviedForResponse : ").append(results.get(PriceStreamingManager.RESULT_KEY_TENTH))
				.toString();
			
	}

	@Override
	public void onUpdate(PriceMessage arg0, int arg1, int arg2) {
	}

	
}
