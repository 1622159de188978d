/*
 * Shows the trades of one market in a four-column list with a last-updated footer. When the
 * fragment becomes visible, it registers itself as the session callback and asks the API client
 * for trades, either today's or unfiltered, depending on the dataKind argument. A trade enquiry
 * response delivered to onResponse2 is stored and turned into rows by refreshListFromModel, which
 * keeps only trades of the market named in the currentMarket argument. onActivityCreated must run
 * before a response is handled, because it sets the market code, adapter, list and footer views
 * that the refresh uses. Hiding the fragment clears the callback.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hk.lanberel.ketradepro.config.util.ModelDumper;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.TradeDetailAdapter;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.CNTradeDetailModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_trades_enq_response;
import hk.com.lanberel.xml.model.client_trades_enq_response_trade;

import java.util.ArrayList;
import java.util.Date;

public class TradeDetailFragment extends ExtendedFragment implements ConnectionListener {
	
	/**
	 * Latest trade enquiry response. It is null until one arrives, and refreshListFromModel
	 * returns early while it is null.
	 */
	protected client_trades_enq_response tradeResponse = null;
	protected ArrayList<client_trades_enq_response_trade> trades = null;
	protected ArrayList<CNTradeDetailModel> tradeDetails = null;
	protected TradeDetailAdapter adapter = null;
	protected ListView listView;
	protected TextView titleView1, titleView2, titleView3, titleView4;
	private TextView updateTimeView;
	/**
	 * Exchange code that rows are filtered by, read from the currentMarket argument; it is empty
	 * when the argument is absent.
	 */
	private String marketCode;
	
	@Override
	public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage apiResponse, int total_item_count) {

		if (apiResponse != null) {
			// Responses of any other type are ignored, so only trade enquiry responses change the
			// list.
			if (apiResponse instanceof client_trades_enq_response) {
				tradeResponse = (client_trades_enq_response)apiResponse;
				refreshListFromModel();
			}
		}

	}

	@Override
	public void notifyAllChildWillAppear() {
		SessionManager.getInstance().setCallback(this);
		
		// The dataKind argument must be present. The value today sends today's date formatted by
		// NumberFormatter; any other value sends null.
		boolean isToday = getArguments().getString("dataKind").equals("today");
		if (isToday) {
			String today = NumberFormatter.formatDate(new Date());
			ApiClient.getInstance().requestTrades(today);
		} else {
			ApiClient.getInstance().requestTrades(null);
		}
		
		((TextView) getView()
				.findViewById(R.id.footbarFragment)
				.findViewById(R.id.rightFooterBarTimeTextView))
				.setText(R.string.disclaimer_providedby_lanberel);
		// The disclaimer button may be absent from the footer layout, so its listener is attached
		// only when the view is found.
		if (getView().findViewById(R.id.footbarFragment).findViewById(R.id.leftFooterBarDisclaimerButton) != null) {
			((Button) getView().findViewById(R.id.footbarFragment)
					.findViewById(R.id.leftFooterBarDisclaimerButton))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AppUtils.openDisclaimer(getActivity(),
									ExtendedApplication.disclaimerUrl);
						}
					});
		}
	}
	
	@Override
	public void notifyAllChildWillHidden() {
		SessionManager.getInstance().setCallback(null);
	}

	/**
	 * Called from onActivityCreated only while no adapter exists, so it runs once per fragment
	 * instance.
	 */
	public TradeDetailAdapter createAdapter() {
		return new TradeDetailAdapter();
	}
	
	public void refreshListFromModel() {
		
		String dumpText = "@@@reloadUIFromModel: " + ModelDumper.dump(this.tradeResponse);
		if (tradeResponse == null) {
			return;
		}
		if (tradeResponse.trades == null) {
			return;
		}
		// The cast requires the response to hold an ArrayList. The row list is rebuilt from
		// scratch on every refresh.
		trades = (ArrayList<client_trades_enq_response_trade>)tradeResponse.trades;
		
		tradeDetails = new ArrayList<CNTradeDetailModel>();
		for (int i=0; i<trades.size(); i++) {
			client_trades_enq_response_trade e = trades.get(i);
			// A trade is kept when its exchange code equals the market code exactly. When the
			// market is OTHER, trades with other codes are also kept if
			// SessionManager.isExchangeMatch accepts them. For example, with an empty market code
			// only trades whose exchange code is empty are shown.
			if(e.exchange_code.equals(marketCode)) {
				tradeDetails.add(new CNTradeDetailModel(e.bs_flag, e.product_code, e.create_time, e.price, e.qty, e.calculateDeal(), e.order_no));
			} else if (marketCode.equals("OTHER") 
					&& SessionManager.getInstance().isExchangeMatch(marketCode, e.exchange_code)) {
				tradeDetails.add(new CNTradeDetailModel(e.bs_flag, e.product_code, e.create_time, e.price, e.qty, e.calculateDeal(), e.order_no));
			}
		}
		
		adapter.setDataObject(tradeDetails);
		// Setting the adapter again and notifying it makes the list redraw with the new rows.
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// The footer reads as the localized last-updated label, a space, then the response's
		// __lastUpdated value.
		String footer_lastupdated_text = String.format("%s %s", AppLanguage.getInstance()
				.getStringResource(R.string.footer_lastupdated_text), tradeResponse.__lastUpdated);
		updateTimeView.setText(footer_lastupdated_text);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.marketCode = getArguments().getString("currentMarket", "");
		updateTimeView = (TextView) getView().findViewById(R.id.timeUpdateTextView);
		listView = (ListView) getView().findViewById(R.id.infoListView);
		titleView1 = (TextView)getView().findViewById(R.id.infoTextView1);
		titleView2 = (TextView)getView().findViewById(R.id.infoTextView2);
		titleView3 = (TextView)getView().findViewById(R.id.infoTextView3);
		titleView4 = (TextView)getView().findViewById(R.id.infoTextView4);
		titleView1.setText(R.string.CN_trade_query_deal_title1);
		titleView2.setText(R.string.CN_trade_query_deal_title2);
		titleView3.setText(R.string.CN_trade_query_deal_title3);
		titleView4.setText(R.string.CN_trade_query_deal_title4);
		// An existing adapter is reused when the view is recreated for the same fragment instance.
		if(this.adapter == null) {
			this.adapter = createAdapter();
		}
		listView.setAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_cn_trade_info_detail,container,false);
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	

	@Override
	public void onReady() {
	}
	

	@Override
	public void onMessageProgress(PriceMessage pm, int q1, int q2) {
	}

	@Override
	public void onFragmentAttached(Fragment sender) {
	}


	@Override
	public void initContent(Bundle savedInstanceState) {
		
	}

}
