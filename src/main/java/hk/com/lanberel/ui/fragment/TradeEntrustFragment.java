/*
 * Shows the entrusted orders of one market in a four-column list with a last-updated footer. When
 * the fragment becomes visible, it registers as the session callback, sets up the footer, and then
 * asks the API client for orders with a null argument. An order response delivered to onResponse2
 * is stored and filtered by refreshListFromModel, first by the currentMarket argument and then, in
 * addEntrustRow, by the orderKind argument, which can limit rows to orders created today.
 * onActivityCreated sets the market code, views and adapter and starts with an empty list. Hiding
 * the fragment clears the callback.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.EntrustAdapter;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.CNTradeQueryEntrustModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.order_response;
import hk.com.lanberel.xml.model.order_response_order;

import java.util.ArrayList;
import java.util.Date;

public class TradeEntrustFragment extends ExtendedFragment implements ConnectionListener {
	
	/**
	 * Rows shown in the list. The list is replaced by a new one on every clear and every refresh,
	 * and the adapter is pointed at the new list each time.
	 */
	protected ArrayList<CNTradeQueryEntrustModel> entrustModels = null;

	protected order_response orderResponse = null;
	protected ArrayList<order_response_order> orders = null;
	protected EntrustAdapter adapter = null;
	protected ListView listView;
	protected TextView titleView1, titleView2, titleView3, titleView4;
	private TextView updateTimeView;
	private String marketCode;
	
	@Override
	public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage apiResponse, int total_item_count) {
		// Only order responses are handled; other response types leave the list unchanged.
		if (apiResponse != null) {
			if (apiResponse instanceof order_response) {
				String orderLog = "@#@#@#: " + ((order_response)apiResponse).order;
				orderResponse = (order_response)apiResponse;
				refreshListFromModel();
			}
		}
	}

	@Override
	public void notifyAllChildWillAppear() {
		SessionManager.getInstance().setCallback(this);
		
		((TextView) getView()
				.findViewById(R.id.footbarFragment)
				.findViewById(R.id.rightFooterBarTimeTextView))
				.setText(R.string.disclaimer_providedby_lanberel);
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
		
		// The request is sent last, after the fragment has been set as the session callback at the
		// start of this method.
		ApiClient.getInstance().requestEntrusts(null);
	}
	
	@Override
	public void notifyAllChildWillHidden() {
		SessionManager.getInstance().setCallback(null);
	}

	/**
	 * Shows no rows by handing the adapter a fresh empty list. Any Throwable is caught and
	 * printed, so clearing does not pass an error to the caller.
	 */
	public void clearList() {
		try {
			entrustModels = new ArrayList<CNTradeQueryEntrustModel>();
			adapter.setDataObject(entrustModels);
			adapter.notifyDataSetChanged();
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	public EntrustAdapter createAdapter() {
		return new EntrustAdapter();
	}
	
	public void refreshListFromModel() {
		if (orderResponse == null) {
			return;
		}
		if (orderResponse.order == null) {
			return;
		}
		// The cast requires the response to hold an ArrayList.
		orders = (ArrayList<order_response_order>)orderResponse.order;
		entrustModels = new ArrayList<CNTradeQueryEntrustModel>();
		for (int i=0; i<orders.size(); i++) {
			order_response_order order = orders.get(i);
			// The market rule matches the trade list: an exact exchange code match, or, for market
			// OTHER, a code accepted by SessionManager.isExchangeMatch. Matching orders still go
			// through the orderKind check in addEntrustRow.
			if(order.exchange_code.equals(marketCode)) {
				addEntrustRow(order);
			} else if (marketCode.equals("OTHER") 
					&& SessionManager.getInstance().isExchangeMatch(marketCode, order.exchange_code)) {
				addEntrustRow(order);
			}
		}
		
		adapter.setDataObject(entrustModels);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// The footer reads as the localized last-updated label, a space, then the response's
		// __lastUpdated value.
		String footer_lastupdated_text = String.format("%s %s", AppLanguage.getInstance()
				.getStringResource(R.string.footer_lastupdated_text), orderResponse.__lastUpdated);
		updateTimeView.setText(footer_lastupdated_text);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An absent currentMarket gives an empty market code, which matches only orders whose
		// exchange code is empty.
		marketCode = getArguments().getString("currentMarket","");
		updateTimeView = (TextView) getView().findViewById(R.id.timeUpdateTextView);
		listView = (ListView) getView().findViewById(R.id.infoListView);
		titleView1 = (TextView)getView().findViewById(R.id.infoTextView1);
		titleView2 = (TextView)getView().findViewById(R.id.infoTextView2);
		titleView3 = (TextView)getView().findViewById(R.id.infoTextView3);
		titleView4 = (TextView)getView().findViewById(R.id.infoTextView4);
		ImageView tag = (ImageView)getView().findViewById(R.id.tagImage);
		titleView1.setText(R.string.CN_trade_query_entrust_title1);
		titleView2.setText(R.string.CN_trade_query_entrust_title2);
		titleView3.setText(R.string.CN_trade_query_entrust_title3);
		titleView4.setText(R.string.CN_trade_query_entrust_title4);

		if(this.adapter==null){
			this.adapter = createAdapter();
		}
		listView.setAdapter(adapter);
		// Starts with an empty list, so no rows show until an order response arrives.
		clearList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_cn_trade_query_entrust,container,false);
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
	public void onMessageProgress(PriceMessage pm, int q1, int q2) {
	}

	@Override
	public void onFragmentAttached(Fragment sender) {
	}

	@Override
	public void onReady() {
	}
	
	private void addEntrustRow(order_response_order order) {
		// orderKind must be present. With today, an order is kept only when the first 10
		// characters of its create_time equal today's date from NumberFormatter. For example, a
		// create_time that starts with that same 10-character date followed by a time is kept. A
		// create_time that is null or shorter than 10 characters throws; the throwable is
		// swallowed, isToday stays false and the row is dropped.
		if (getArguments().getString("orderKind").equals("today")) {
			String createTime = order.create_time;
			boolean isToday = false;
			try {
				String today = NumberFormatter.formatDate(new Date());
				isToday = createTime.substring(0, 10).equals(today);
			} catch (Throwable t) {

			}
			if (isToday)
				entrustModels.add(new CNTradeQueryEntrustModel(order.product_name,
						order.create_time, order.price, order.exec_price,
						order.qty, order.exec_qty, "", order.order_status, order.bs_flag, order.order_no));
		} else {
			// Any other orderKind keeps every order that passed the market filter.
			entrustModels.add(new CNTradeQueryEntrustModel(order.product_name,
					order.create_time, order.price, order.exec_price,
					order.qty, order.exec_qty, "", order.order_status, order.bs_flag, order.order_no));
		}
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		
	}

}
