/*
 * Shows one market's trade orders as a list of active orders followed by inactive ones, fed by
 * server responses that arrive through onResponse2. When the tab appears it registers itself with
 * SessionManager and asks ApiClient to refresh and request data; each order_response rebuilds
 * every list through loadOrders, and pushed order_trade_notification_response messages then patch
 * those lists through onTradeNotification. activeModels and activeResponseOrders are kept
 * index-aligned, so one position names the same order in both, and after each change allModels is
 * rebuilt as active then inactive and handed to the adapter. loadOrders also restarts a countdown
 * that updates the footer and asks for a refresh when it runs out.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.util.ModelDumper;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.CancelOrderAdapter;
import hk.com.lanberel.ui.fragment.order.OrderActionDialog;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.xml.model.CNTradeCancelOrderModel;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.order_response;
import hk.com.lanberel.xml.model.order_response_order;
import hk.com.lanberel.xml.model.order_trade_notification_response;
import hk.com.lanberel.xml.model.portfolio_response;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Cancel Order Tab
 */
public class CancelOrderFragment extends ExtendedFragment
implements ConnectionListener {
	
	/**
	 * Read from the "currentMarket" argument. loadOrders gives "SHA" and "OTHER" their own
	 * matching rules; any other value must equal an order's exchange_code exactly.
	 */
	protected String marketCode;
	protected TextView title1Text;
	protected TextView title2Text;
	protected TextView title3Text;
	protected TextView title4Text;
	protected TextView title5Text;
	protected TextView footerText;
	
	/**
	 * Last order_response received; loadOrders reads its order list.
	 */
	protected order_response orderResponse;
	protected ArrayList<order_response_order> responseOrders;//all orders
	/**
	 * Same length and order as activeModels, so an index found in one is valid in the other.
	 */
	protected ArrayList<order_response_order> activeResponseOrders;//active orders
	
	protected RecyclerView orderListView;
	/**
	 * Every assignment rebuilds this as activeModels followed by inactiveModels, so adapter
	 * positions below activeModels.size() are active orders.
	 */
	protected ArrayList<CNTradeCancelOrderModel> allModels = null;
	protected ArrayList<CNTradeCancelOrderModel> activeModels;
	protected ArrayList<CNTradeCancelOrderModel> inactiveModels;
	protected CancelOrderAdapter orderAdapter = null;
	private LinearLayoutManager layoutManager;

	/**
	 * Taken from the latest portfolio_response and shown in the footer the next time loadOrders
	 * runs.
	 */
	protected String lastUpdated;
	/**
	 * Cancelled before a new one is started and when the tab is hidden, so at most one countdown
	 * is kept here.
	 */
	private CountDownTimer refreshTimer;

	/**
	 * Stores the market under "currentMarket", the key onActivityCreated reads, so the fragment
	 * should be created here rather than through the bare constructor.
	 */
	public static CancelOrderFragment newInstance(String currentMarket) {
		CancelOrderFragment f = new CancelOrderFragment();
		Bundle header = new Bundle();
		header.putString("currentMarket", currentMarket);
		f.setArguments(header);
		return f;
	}

	//move to InactiveOrder
	public void moveToInactive(int position, order_trade_notification_response order){
		// position must index the active lists; onTradeNotification gets it from
		// activeResponseOrders. Both lists lose the entry together so they stay aligned.
		activeModels.remove(position);
		activeResponseOrders.remove(position);

		// The inactive row is built from the notification, not from the removed model, so it shows
		// the newest fields and status.
		inactiveModels.add(new CNTradeCancelOrderModel(order.bs_flag, order.exchange_code,  order.product_code, order.updated_time, order.qty, order.price, order.exec_qty, order.order_status));

		allModels = new ArrayList<CNTradeCancelOrderModel>();
		allModels.addAll(activeModels);
		allModels.addAll(inactiveModels);

		orderAdapter.setDataObject(allModels);
		orderAdapter.setOrderObject(activeResponseOrders);

		// Setting the adapter again makes the RecyclerView rebind its rows from the new lists.
		orderListView.setAdapter(orderAdapter);
	}


	//add order
	public void addNewOrder(order_trade_notification_response order){
		// Both active lists are appended together, keeping them index-aligned; the adapter gets
		// the response objects through setOrderObject.
		order_response_order responseOrder = new order_response_order();
		activeModels.add(new CNTradeCancelOrderModel( order.bs_flag, order.exchange_code, order.product_code, order.updated_time, order.qty, order.price, order.exec_qty, order.order_status));
		responseOrder.addNew(order);
		activeResponseOrders.add(responseOrder);

		allModels = new ArrayList<CNTradeCancelOrderModel>();
		allModels.addAll(activeModels);
		allModels.addAll(inactiveModels);

		orderAdapter.setDataObject(allModels);
		orderAdapter.setOrderObject(activeResponseOrders);
		orderListView.setAdapter(orderAdapter);
	}

	@Override
	public void notifyAllChildWillAppear() {
		// Registered before the request is made, so the reply reaches onResponse2 on this
		// fragment.
		SessionManager.getInstance().setCallback(this);
		ApiClient.getInstance().refresh();
		ApiClient.getInstance().requestData(null);
		
	}
	
	@Override
	public void notifyAllChildWillHidden() {
		// Unregistering and cancelling the timer stops both pushed updates and automatic refreshes
		// while the tab is hidden.
		SessionManager.getInstance().setCallback(null);
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}
	
	public void startRefreshCountdown() {
		// The footer text is captured once, so each tick appends the countdown to the same base
		// instead of stacking onto the last tick's text.
		final String tmpFooterText = footerText.getText().toString();
		// A zero or negative interval starts no countdown, so the list then refreshes only when
		// asked.
		if(SessionManager.getInstance().getUserSetting().getPortfolioAutoRefreshTimeInterval() > 0) {
			// The setting is used as milliseconds. The extra 100 ms keeps the first tick on the
			// full count: with 30000 the timer runs 30100 ms, and 30100 / 1000 shows 30.
			refreshTimer = new CountDownTimer(SessionManager.getInstance().getUserSetting().getPortfolioAutoRefreshTimeInterval()+100, 1000) {
		        @Override
		        public void onTick(long millisUntilFinished) {
		        		AppSettings.getInstance();
		        		if(ExtendedApplication.getInstance().foreground == true) {
						if (getActivity() != null) {
							footerText.setText(tmpFooterText
									+ getActivity().getResources().getString(R.string.footer_reloadin_text)
									+ " " + millisUntilFinished / 1000);
						}
		        		}else{
		        			// In the background the countdown keeps running, but the footer drops
		        			// back to the base text.
		        			footerText.setText(tmpFooterText);
		        		}
		        }
	
		        @Override
		        public void onFinish() {
		        		if(ExtendedApplication.getInstance().foreground == true) {
		            			if (getActivity() != null) {
							footerText.setText(tmpFooterText
									+ getActivity().getResources().getString(R.string.footer_reloading_text));
		            			}
		            		}
		        	// The refresh runs even in the background; a new countdown starts only when
		        	// loadOrders runs again.
		        	ApiClient.getInstance().refresh();
		        }
		     };
		     refreshTimer.start();
		}
	}

	public CancelOrderFragment() {
		super();
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without the argument the market is "", which in loadOrders matches only orders whose
		// exchange_code is "".
		marketCode = this.getArguments().getString("currentMarket", "");

		title1Text = (TextView)this.getView().findViewById(R.id.infoTextView1);
		title2Text = (TextView)this.getView().findViewById(R.id.infoTextView2);
		title3Text = (TextView)this.getView().findViewById(R.id.infoTextView3);
		title4Text = (TextView)this.getView().findViewById(R.id.infoTextView4);
		title5Text = (TextView)this.getView().findViewById(R.id.infoTextView5);
		
		footerText = (TextView)this.getView().findViewById(R.id.footerTextView);
		TextView entitleText = (TextView)this.getView().findViewById(R.id.footerEntitleView);
		
		orderListView = (RecyclerView)this.getView().findViewById(R.id.infoListView);
		

		
		title1Text.setText(R.string.CN_trade_cancelorder_title1);
		title2Text.setText(R.string.CN_trade_cancelorder_title2);
		title3Text.setText(R.string.CN_trade_cancelorder_title3);
		title4Text.setText(R.string.CN_trade_cancelorder_title4);
		title5Text.setText(R.string.CN_trade_cancelorder_title5);
		title5Text.setVisibility(View.VISIBLE);
		
		// The adapter is created once and kept if the view is rebuilt, with this fragment set as
		// its callback.
		if(orderAdapter == null) {
			orderAdapter = new CancelOrderAdapter();
			orderAdapter.setCallback(this);
		}

		layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
		orderListView.setLayoutManager(layoutManager);
		orderListView.setItemAnimator(new DefaultItemAnimator());

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_cn_trade_cancel, container, false);
	}
	
	@Override
	public void initContent(Bundle savedInstanceState) {
	}

	@Override
	public void onFragmentAttached(Fragment fragment) {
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
	public void onResponse2(XmlRequestMessage p0, XMLApiResponseMessage p1, int p2) {
		// A portfolio response only updates the timestamp; the footer shows it the next time
		// loadOrders runs.
		if (p1 != null && p1 instanceof portfolio_response) {
			lastUpdated = ((portfolio_response) p1).__lastUpdated;
		}

		if (p1 != null && p1 instanceof order_response) {
			String debugText = "@@@@@@@: " + marketCode;
			// Each order_response replaces the stored one, and loadOrders rebuilds the lists from
			// it, dropping any changes made by notifications.
			orderResponse = (order_response) p1;
			loadOrders(marketCode);
		}

		//order_trade_notification_response
		if (p1 != null && p1 instanceof order_trade_notification_response) {
			String debugText = "@@@@@##@: " + ModelDumper.dump(p1);
			order_trade_notification_response ordernotification = (order_trade_notification_response) p1;

			onTradeNotification(ordernotification);
		}
	}



	/**
	 * Applies a pushed order update. It is ignored until loadOrders has built the lists, and order
	 * numbers are matched against active orders only. An unknown order with status "CAN" goes
	 * straight to the inactive list. Any other status, including "FEX" or "REJ", is added as a new
	 * active order.
	 */
	public void onTradeNotification(order_trade_notification_response stxn){

		// The lists stay null until loadOrders has run with a non-null order list; notifications
		// that arrive earlier are dropped, not queued.
		if (activeResponseOrders == null) {
			return;
		}

		//get the order numbers of the active orders
		String arr[] = new String[activeResponseOrders.size()];

		for (int i = 0; i < activeResponseOrders.size(); i++){
			// The array keeps the indexes of activeResponseOrders, so indexOf below gives a
			// position valid for both active lists. If an order number appears twice, the first
			// match is used.
			arr[i] = activeResponseOrders.get(i).order_no;
		}

		//not found
		if( !Arrays.asList(arr).contains(stxn.order_no) ){
			//Check for inactive Orders , order add
			if(stxn.order_status.equals("CAN") && !stxn.order_status.equals("FEX")){
				// Only the display list changes here; the active lists are untouched, so
				// setOrderObject is not called.
				inactiveModels.add(new CNTradeCancelOrderModel( stxn.bs_flag, stxn.exchange_code,  stxn.product_code, stxn.updated_time, stxn.qty, stxn.price, stxn.exec_qty, stxn.order_status));
				allModels = new ArrayList<CNTradeCancelOrderModel>();

				allModels.addAll(activeModels);
				allModels.addAll(inactiveModels);

				orderAdapter.setDataObject(allModels);
				orderListView.setAdapter(orderAdapter);

				return;
			}else{
				//active orders, add new order
				addNewOrder(stxn);
				return;
			}
		}

		//Search the index location
		int index = Arrays.asList(arr).indexOf(stxn.order_no);

		//cancelled or fully executed orders move to inactive, others are updated in place
		if(!stxn.order_status.equals("CAN") && !stxn.order_status.equals("FEX")){
			// A known order with status "REJ" or any status other than CAN or FEX stays active and
			// is updated in place.
			updateActiveOrder(index, stxn);
		}else{
			// moveToInactive adds any status it is given, so an FEX order stays in the inactive
			// section until the next loadOrders, which lists FEX orders in neither section.
			moveToInactive(index, stxn);
		}

	}


	//update an active order in place
	public void updateActiveOrder(int index,order_trade_notification_response stxn){
		// The model object is changed in place, so the rebuilt allModels holds the same instance
		// at the same position.
		CNTradeCancelOrderModel orderModified = activeModels.get(index);
		orderModified.setAll(stxn.bs_flag, stxn.exchange_code, stxn.product_code, stxn.updated_time, stxn.qty, stxn.price, stxn.exec_qty, stxn.order_status);



		//Add fields to order
		order_response_order orderItem = activeResponseOrders.get(index);
		// Updates the response object the adapter holds for this row, so later row actions read
		// the new fields.
		orderItem.merge(stxn);

		allModels = new ArrayList<CNTradeCancelOrderModel>();
		allModels.addAll(activeModels);
		allModels.addAll(inactiveModels);

		orderAdapter.setDataObject(allModels);
		orderAdapter.setOrderObject(activeResponseOrders);

		orderListView.setAdapter(orderAdapter);

	}

	
	/**
	 * Builds fresh lists every time. Matching orders with any status other than CAN, FEX or REJ
	 * become active; CAN and REJ become inactive; FEX appears in neither. For example, four
	 * matching orders with statuses CAN, FEX, REJ and one other give one active row and two
	 * inactive rows. The footer and countdown are reset even when there is no order list.
	 */
	public void loadOrders(String marketCode) {
			
			if (orderResponse != null && orderResponse.order != null) {
				
				// Active orders put into activeResponseOrders are the same objects as in the
				// response, not copies.
				responseOrders = orderResponse.order;
				activeResponseOrders = new ArrayList<order_response_order>();

				activeModels = new ArrayList<CNTradeCancelOrderModel>();
				
				inactiveModels = new ArrayList<CNTradeCancelOrderModel>();
								
				allModels = new ArrayList<CNTradeCancelOrderModel>();

				for (int i = 0; i < responseOrders.size(); i++) {
					order_response_order orderItem = responseOrders.get(i);
					
					// "SHA" accepts both SHA and SZA exchange codes; "OTHER" uses
					// SessionManager.matchesExchange; any other market needs an exact match.
					if (marketCode.equals("SHA")) {
						if (orderItem.exchange_code.equals("SHA") || orderItem.exchange_code.equals("SZA")) {
							if(orderItem.order_status.equals("CAN") || orderItem.order_status.equals("FEX") || orderItem.order_status.equals("REJ")) {}
							else{
								activeModels.add(new CNTradeCancelOrderModel(orderItem.bs_flag, orderItem.exchange_code,  orderItem.product_code, orderItem.updated_time, orderItem.qty, orderItem.price, orderItem.exec_qty, orderItem.order_status));
								activeResponseOrders.add(orderItem);
							}
							
							if(orderItem.order_status.equals("CAN") || orderItem.order_status.equals("REJ")) {
								inactiveModels.add(new CNTradeCancelOrderModel(orderItem.bs_flag, orderItem.exchange_code,  orderItem.product_code, orderItem.updated_time, orderItem.qty, orderItem.price, orderItem.exec_qty, orderItem.order_status));
							}
						}
					} else if (marketCode.equals("OTHER")) {
						//check exchange identity
						if (SessionManager.getInstance().matchesExchange(marketCode, orderItem.exchange_code)) {
							//check if the orderItem is active or not
							if(orderItem.order_status.equals("CAN") || orderItem.order_status.equals("FEX") || orderItem.order_status.equals("REJ")) {}
							else {
								activeModels.add(new CNTradeCancelOrderModel(orderItem.bs_flag, orderItem.exchange_code,  orderItem.product_code, orderItem.updated_time, orderItem.qty, orderItem.price, orderItem.exec_qty, orderItem.order_status));
								activeResponseOrders.add(orderItem);

								String debugText = "reloadUIFromModel:check1  " + ModelDumper.dump(orderItem);
							}

							
							if(orderItem.order_status.equals("CAN") || orderItem.order_status.equals("REJ")) {
								String debugText = "reloadUIFromModel:check2  " + ModelDumper.dump(new CNTradeCancelOrderModel(orderItem.bs_flag, orderItem.exchange_code,  orderItem.product_code, orderItem.updated_time, orderItem.qty, orderItem.price, orderItem.exec_qty, orderItem.order_status));

								inactiveModels.add(new CNTradeCancelOrderModel(orderItem.bs_flag, orderItem.exchange_code,  orderItem.product_code, orderItem.updated_time, orderItem.qty, orderItem.price, orderItem.exec_qty, orderItem.order_status));
							}
						}
					} else {
						if (orderItem.exchange_code.equals(marketCode)) {
							String debugText = "reloadUIFromModel:gogogo1 "+orderItem.exchange_code+" "+orderItem.order_status + " "+ orderItem.bs_flag + " " + orderItem.product_code;

							if(orderItem.order_status.equals("CAN") || orderItem.order_status.equals("FEX") || orderItem.order_status.equals("REJ") ) {}
							else {
								activeModels.add(new CNTradeCancelOrderModel(orderItem.bs_flag, orderItem.exchange_code,  orderItem.product_code, orderItem.updated_time, orderItem.qty, orderItem.price, orderItem.exec_qty, orderItem.order_status));
								activeResponseOrders.add(orderItem);
							}

							if(orderItem.order_status.equals("CAN") || orderItem.order_status.equals("REJ")) {
								inactiveModels.add(new CNTradeCancelOrderModel(orderItem.bs_flag, orderItem.exchange_code,  orderItem.product_code, orderItem.updated_time, orderItem.qty, orderItem.price, orderItem.exec_qty, orderItem.order_status));
							}
						}
					}
				}
				
				allModels.addAll(activeModels);
				allModels.addAll(inactiveModels);
				
				String debugText = "reloadUIFromModel:gogogo2 "+activeModels.size()+" " + allModels;

				orderAdapter.setDataObject(allModels);
				orderAdapter.setOrderObject(activeResponseOrders);

				orderListView.setAdapter(orderAdapter);


			}
			
			// Built even when no order list arrived, so the footer still shows the last known
			// update time.
			final String tmpFooterText = String.format("%s %s", AppLanguage.getInstance().getStringResource(R.string.footer_lastupdated_text), lastUpdated);
			// footerText is null until onActivityCreated has run, and the countdown starts only
			// when the view exists.
			if(footerText != null) {
				footerText.setText(tmpFooterText);
				if(refreshTimer != null) {
					refreshTimer.cancel();
				}
				startRefreshCountdown();
			}
			
			return;
	}

	/**
	 * Opens the order action dialog for the clicked order:
	 * event 6 opens it with action "1", event 7 with action "2".
	 */
	@Override
	public boolean handleEvent(int event_id, int position, Object object) {
		// object must be an order_response_order, or the cast throws ClassCastException. The
		// dialog gets its own OrderInputOrderModel built from it.
		order_response_order responseOrder = (order_response_order)object;
		OrderInputOrderModel order;
		
		order = new OrderInputOrderModel();
		order.copyFrom(responseOrder);

		if(event_id == 6) {
			OrderActionDialog.newInstance(order, "1").show(getFragmentManager(), "");
		} else if(event_id == 7) {
			OrderActionDialog.newInstance(order, "2").show(getFragmentManager(), "");
		}
		// Returns true for every event_id, including ids that open no dialog.
		return true;
	}

	@Override
	public void onMessageProgress(PriceMessage paramPriceMessage,
			int paramInt1, int paramInt2) {
	}
}
