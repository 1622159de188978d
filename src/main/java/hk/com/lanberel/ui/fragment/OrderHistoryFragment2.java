/*
 * Shows a list of trade orders for one of three modes (MODE_OS, MODE_CLIENT, MODE_CLIENT_OTHER)
 * and keeps it current from server messages. notifyAllChildWillAppear registers the fragment with
 * SessionManager and calls loadOrders, which sends the ApiClient request that matches the mode.
 * Replies come back through onResponse2, which replaces the whole order_history held in orders or
 * merges a single trade notification into it. After each change, applySortingAndFiltering derives
 * filteredOrders and hands it to the OrderCellBinder adapter. The sort and filter buttons wired in
 * onActivityCreated only change the shared sort and filter fields and then re-run that same step.
 * Call setFilter, setHeaderText and setOrderStatusFilter before onActivityCreated, because that
 * method reads the mode, header text and filter once when it builds the controls.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost.FragmentHostListener;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.ResultHandler;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.OrderCellBinder;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.ThemeResources;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.order_history;
import hk.com.lanberel.xml.model.order_response;
import hk.com.lanberel.xml.model.order_response_order;
import hk.com.lanberel.xml.model.order_trade_notification_response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Of the listener callbacks, onFragmentAttached, onReady, onUpdate, onMessageProgress and
 * onResults have empty bodies, so those events are ignored here; the working entry points are
 * notifyAllChildWillAppear, notifyAllChildWillHidden and onResponse2.
 */
public class OrderHistoryFragment2 extends ExtendedFragment implements FragmentHostListener, ConnectionListener, ResultHandler   {
	
	/**
	 * Set only in notifyAllChildWillAppear, and only when the application's showFooterBar flag is
	 * on; otherwise it stays null.
	 */
	private TextView rightFooterTimeTextView;
	private FooterBarFragment footerBarFragment;
	
	/**
	 * These four buttons are looked up in onActivityCreated and stay null before that, or when the
	 * layout lacks them; updateOrderStatusFilterButton checks for null before touching its button.
	 */
	private Button orderStatusFilterButton = null;
	private Button sortByTimeButton = null;
	private Button sortByOrderStatusButton = null;
	private Button sortByBuySellButton = null;
	
	/**
	 * The click handlers cycle timeSorting through 0, 1 and 2 (modulo 3) and write a literal 0 to
	 * reset it; setOrderStatusFilter resets it to the None constant instead.
	 */
	private int timeSorting = order_history.OrderTimeSorting.None;
	/**
	 * statusSorting cycles between 0 and 1 only (modulo 2).
	 */
	private int statusSorting = order_history.OrderStatusSorting.None;
	/**
	 * buySellSorting cycles through 0, 1 and 2, like timeSorting.
	 */
	private int buySellSorting = order_history.OrderBuySellSorting.None;
	/**
	 * Holds a filterType string from FilterOptionList; it is passed to
	 * order_history.setOrderStatusFilter on every applySortingAndFiltering call.
	 */
	private String statusFilter = order_history.OrderFilterType.ALL;
	
	/**
	 * Derived from orders by applySortingAndFiltering and bound to the adapter; it is never edited
	 * directly, so any change to orders must be followed by applySortingAndFiltering to reach the
	 * screen.
	 */
	protected order_history filteredOrders = null;
	/**
	 * Full order list for the current mode. It is null until the first order_response or trade
	 * notification arrives. It is replaced wholesale by an order_response and edited in place by
	 * notifications.
	 */
	protected order_history orders = null;
	
	/**
	 * Pairs a display label with the filterType value given to order_history; the list dialog
	 * shows the labels and the chosen index is mapped back to the filterType.
	 */
	public static class FilterOption {
		
		public String label;
		public String filterType;
		FilterOption(String tlabel, String typeValue) {
			this.label = tlabel;
			this.filterType = typeValue;
		}
	}
	/**
	 * Position in the list matters: the list dialog reports the picked index, and the caller reads
	 * the option at that same index.
	 */
	public static class FilterOptionList extends ArrayList<FilterOption> {
		/**
		 * Copies labels in list order, so index i of the returned array matches get(i) on the same
		 * list; an empty list gives an empty array.
		 */
		public static String [] getLabels(FilterOptionList filterOptionlist) {

			ArrayList<String> sList = new ArrayList<String>();
			for(int i = 0;i<filterOptionlist.size();i++) {
				sList.add(filterOptionlist.get(i).label);
			}
			String[] ret = sList.toArray(new String[sList.size()]);
			return ret;
		}
		/**
		 * Linear search that returns the label of the first option whose filterType equals the
		 * argument. It returns "" when nothing matches, including a null argument, because
		 * equals(null) is false.
		 */
		public static String getLabelFor(FilterOptionList list, String filterType) {

			for(int i = 0;i<list.size();i++) {
				FilterOption fo = list.get(i);
				
				if (fo.filterType.equals(filterType))
				{
					return fo.label;
				}
			}
			return "";
		}
		/**
		 * Builds a new list on each call, with nine options in a fixed order: ALL, NEW, WA, PRO,
		 * Q, PEX, FEX, CAN, REJ. ALL sits at index 0, so picking the first dialog entry clears the
		 * filter type back to ALL; labels come from string resources.
		 */
		public static FilterOptionList getDefault() {

			FilterOptionList list = new FilterOptionList();
            FilterOption all = new FilterOption(ExtendedApplication.n().getString(R.string.orderhistory_filter_all), order_history.OrderFilterType.ALL);
            list.add(all);

            FilterOption New = new FilterOption(ExtendedApplication.n().getString(R.string.orderhistory_filter_new), order_history.OrderFilterType.NEW);
            list.add(New);

            FilterOption wa = new FilterOption(ExtendedApplication.n().getString(R.string.orderhistory_filter_wa),  order_history.OrderFilterType.WA);
			list.add(wa);

            FilterOption pro = new FilterOption(ExtendedApplication.n().getString(R.string.orderhistory_filter_pro),  order_history.OrderFilterType.PRO);
			list.add(pro);

            FilterOption q = new FilterOption(ExtendedApplication.n().getString(R.string.orderhistory_filter_q), order_history.OrderFilterType.Q);
			list.add(q);

            FilterOption pex = new FilterOption(ExtendedApplication.n().getString(R.string.orderhistory_filter_pex),
                    order_history.OrderFilterType.PEX);
			list.add(pex);
            FilterOption fex = new FilterOption(ExtendedApplication.n().getString(R.string.orderhistory_filter_fex),
                    order_history.OrderFilterType.FEX);
			list.add(fex);
            FilterOption can = new FilterOption(ExtendedApplication.n().getString(R.string.orderhistory_filter_can),
                    order_history.OrderFilterType.CAN);
			list.add(can);
            FilterOption rej = new FilterOption(ExtendedApplication.n().getString(R.string.orderhistory_filter_rej),
                    order_history.OrderFilterType.REJ);
			list.add(rej);
			
			return list;
		}
	}
	
	/**
	 * Refreshes the filter button's label from statusFilter and then re-runs
	 * applySortingAndFiltering, so it also serves as the refresh step for the sort handlers. When
	 * the button is null nothing happens, including no re-sort; for example, statusFilter ALL
	 * gives the orderhistory_filter_all label, prefixed with the orderhistory_arrow_down string
	 * unless ExtendedApplication.i1 is set.
	 */
	private void updateOrderStatusFilterButton() {
		
		if (this.orderStatusFilterButton != null) {
			String label = FilterOptionList.getLabelFor(this.getFilterOptions(), this.statusFilter);
			if (ExtendedApplication.i1) {
				this.orderStatusFilterButton.setText(label);
			} else {
				this.orderStatusFilterButton.setText(getResources().getString(R.string.orderhistory_arrow_down)+label);
			}
			this.applySortingAndFiltering();
		}
	}
	/**
	 * Runs when the fragment is about to appear. It shows the footer with the disclaimer text,
	 * hides the menu bar, registers this fragment as SessionManager's second callback and UI
	 * context, and only then requests orders, so the handler is in place before the request goes
	 * out.
	 */
	@Override
	public void notifyAllChildWillAppear() {
		if (ExtendedApplication.getInstance().showFooterBar)
        {
        	footerBarFragment = ((ExtendedActivity) this.getActivity()).getFooterBarFragment();
        	footerBarFragment.setVisible(true);
        	rightFooterTimeTextView = footerBarFragment.getRightFooterBarTimeTextView();
        	rightFooterTimeTextView.setText(R.string.disclaimer_providedby_lanberel);
        	ExtendedActivity fh = (ExtendedActivity) this.getActivity();
        	if (fh.getMenuBarFragment()!=null) {
        		fh.getMenuBarFragment().setVisible(false);
        	}
        }
		SessionManager.getInstance().setSecondCallback(this);

		SessionManager.getInstance().setUIContext((ExtendedActivity) this.getActivity());

		this.loadOrders();
	}
	/**
	 * Undoes both registrations made in notifyAllChildWillAppear so SessionManager no longer holds
	 * this fragment or its activity.
	 */
	@Override
	public void notifyAllChildWillHidden() {
		SessionManager.getInstance().setSecondCallback(null);
		SessionManager.getInstance().setUIContext(null);
		
	}
    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

	/**
	 * Pushes the current filter and three sort states into orders, takes the list that
	 * order_history returns as filteredOrders, and rebinds the adapter. Any Throwable is caught
	 * and dropped, so a call made before orders or the adapter exists, which throws on the null
	 * reference, leaves the visible list unchanged.
	 */
	protected void applySortingAndFiltering() {
		try {
			
		
		String test = "------------------------applySortingAndFiltering started : "+this.orders;
		String test2 = "------------------------applySortingAndFiltering started : "+this.filteredOrders;
		
		// All four setters run before order_history.applySortingAndFiltering so that call sees the
		// current state rather than the previous one.
		this.orders.setOrderStatusFilter(this.statusFilter);
		this.orders.setOrderTimeSorting(this.timeSorting);
		this.orders.setOrderStatusSorting(this.statusSorting);
		this.orders.setOrderBuySellSorting(this.buySellSorting);
		
		String test3 = "------------------------applySortingAndFiltering 1 : "+this.orders.size();
		this.filteredOrders = this.orders.applySortingAndFiltering();
		String test4 = "------------------------applySortingAndFiltering 3 : "+this.orders.size();
		
		String test5 = "------------------------applySortingAndFiltering 4 : "+this.filteredOrders.size();
		// The adapter is given the derived list, not orders, so rows follow the filter and sort
		// order.
		this.orderHistoryAdapter.setDataObject(this.filteredOrders);
		this.orderHistoryAdapter.notifyDataSetChanged();

		String test7 = "------------------------applySortingAndFiltering 6 : "+this.orders.size()+" ended ";
		} catch (Throwable t) {
			
		}
	}

	public String getOrderStatusFilter() {

		return this.statusFilter;
	}
	
	/**
	 * Intent extra key read in onActivityCreated; when the extra is absent the header stays
	 * visible, since defaultHeaderVisible is true.
	 */
	public static String headerVisibleKey = ".HEADER_VISIBLE";

	private static boolean defaultHeaderVisible = true;

	protected ListView orderHistoryListView = null;
	
	/**
	 * Mode values compared by ==; they choose the request in loadOrders, the order_response type
	 * accepted in onResponse2, and which buttons onActivityCreated shows.
	 */
	public static int MODE_OS = 10000;
	public static int MODE_CLIENT = 10001;
	public static int MODE_CLIENT_OTHER = 10002;
	public static int defaultMode = MODE_OS;
	/**
	 * Copied from the static defaultMode when the instance is constructed, so changing defaultMode
	 * later affects only fragments created afterwards; setFilter overrides it per instance.
	 */
	private int filterMode = defaultMode;
	/**
	 * Set before the view lookup in hideHeader, so a call made before the view exists still
	 * records the request; onActivityCreated checks the flag and hides the header once the view is
	 * there.
	 */
	protected boolean headerHidden = false;

	/**
	 * Before onCreateView, getView() is null and the lookup throws; the catch swallows that, and
	 * the flag set first still takes effect later in onActivityCreated.
	 */
	public void hideHeader() {
		try {
			this.headerHidden = true;
			View headerLayout = this.getView().findViewById(R.id.headerLayout);
			if (headerLayout!=null) {
				headerLayout.setVisibility(View.GONE);
			}
		} catch (Throwable ex) {
			
		}
	}
	/**
	 * Created in onActivityCreated through createAdapter; null before then, so loadOrders skips
	 * rebinding and applySortingAndFiltering fails quietly.
	 */
	protected OrderCellBinder orderHistoryAdapter = null;
	
	/**
	 * Protected so a subclass can supply a different OrderCellBinder; it is called once per
	 * onActivityCreated.
	 */
	protected OrderCellBinder createAdapter() {
		
		return new OrderCellBinder();
	}
	/**
	 * Called separately for the dialog labels and for the picked index. The two calls stay
	 * consistent only because getDefault builds the options in the same order each time; an
	 * override must keep that.
	 */
	protected FilterOptionList getFilterOptions() {
		
		return FilterOptionList.getDefault();
	}
	
	/**
	 * Defaults to empty and is shown only when updateHeaderText runs, which onActivityCreated does
	 * once.
	 */
	private String headerText = "";
	/**
	 * When the layout has the header text view it writes headerText into it; when the view is
	 * missing, the activity's footer bar, if any, is hidden instead.
	 */
	public void updateHeaderText()
	{
        ExtendedActivity activity = (ExtendedActivity) getActivity();

        TextView tv = (TextView)getView().findViewById(R.id.orderHistoryHeaderTextView);
		if (tv!=null && !tv.equals(""))
		{
			tv.setText(this.headerText);
		} else {
			if (tv!=null) {
				tv.setVisibility(View.GONE);
			}
            if (activity.getFooterBarFragment()!=null) {
                activity.getFooterBarFragment().setVisible(false);
            }
		}
	}
	/**
	 * Does nothing until onActivityCreated has found the list view, so a call from
	 * notifyAllChildWillAppear that comes earlier sends no request. Otherwise it rebinds the
	 * adapter and asks ApiClient for the mode's orders, and the reply later arrives in
	 * onResponse2. A filterMode other than the three constants sends no request.
	 */
	public void loadOrders() {
		
		if (this.orderHistoryListView!=null) {
			if (this.orderHistoryAdapter!=null) {
				this.orderHistoryListView.setAdapter(this.orderHistoryAdapter);
                this.orderHistoryAdapter.notifyDataSetChanged();

			}
	
		// With ExtendedApplication.d1 set, the requests carry the login and session ids from
		// SessionManager; otherwise the no-argument request of the same kind is used.
		if (ExtendedApplication.d1 == true) {
			if (this.filterMode == MODE_OS) {
                ApiClient.getInstance()
                        .requestOsOrders(SessionManager.getInstance()
                                        .get__phillip_login_id(),
                                SessionManager.getInstance()
                                        .get__phillip_session_id());
            } else if (this.filterMode == MODE_CLIENT) {
                ApiClient.getInstance()
                        .requestClientOrders(
                                SessionManager.getInstance()
                                        .get__phillip_login_id(),
                                SessionManager.getInstance()
                                        .get__phillip_session_id());
            } else if (this.filterMode == MODE_CLIENT_OTHER) {
                ApiClient.getInstance()
                        .requestClientOtherOrders(
                                SessionManager.getInstance()
                                        .get__phillip_login_id(),
                                SessionManager.getInstance()
                                        .get__phillip_session_id());
			}
		} else {
			if (this.filterMode == MODE_OS) {
				 ApiClient.getInstance().requestOsOrders();
			} else if (this.filterMode == MODE_CLIENT) {
				 ApiClient.getInstance().requestClientOrders();
			} else if (this.filterMode == MODE_CLIENT_OTHER) {
				 ApiClient.getInstance().requestClientOtherOrders();
			}
		}
		}
	}
	/**
	 * Wires all controls once the fragment view exists, in this order: menu bar, header
	 * visibility, cancel-all buttons, the three sort buttons, the status filter button, header
	 * text, and then adapter and list. A d1 override at the end can hide buttons shown earlier.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activity fa = getActivity();

		if (((ExtendedActivity) this.getActivity()).getMenuBarFragment()!=null) {
			((ExtendedActivity) this.getActivity()).getMenuBarFragment().setVisible(false);
		}
		// The header is hidden either by an earlier hideHeader call or by the intent extra;
		// hideHeader takes priority and also hides the whole header layout.
		boolean _header_visible = fa.getIntent().getBooleanExtra(headerVisibleKey, defaultHeaderVisible);

		TextView _headerTextView = (TextView)getView().findViewById(R.id.orderHistoryHeaderTextView);
		if (this.headerHidden) {
			this.hideHeader();
		} else {
			if (_headerTextView!=null) {
				if (_header_visible==false) {
					_headerTextView.setVisibility(View.GONE);
				}
			}
		}

		final ImageButton cancelAllOrderImageButton = (ImageButton) getView().findViewById(R.id.cancelAllOrderImageButton);
		final Button cancelAllOrderButton = (Button) getView().findViewById(R.id.cancelAllOrderButton);

		// For this one package name, a text button replaces the image button for cancel-all. In
		// MODE_OS it opens a confirm dialog and calls cancelAllOrders on confirmation; in the two
		// client modes both buttons are hidden.
		if (this.getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
			cancelAllOrderImageButton.setVisibility(View.GONE);
			cancelAllOrderButton.setVisibility(View.VISIBLE);

			if (this.filterMode == MODE_OS) {
				cancelAllOrderButton.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						String confirmText = OrderHistoryFragment2.this.getActivity().getString(R.string.alert_cancel_all_orders);

						AppUtils.getInstance().showConfirmDialog(OrderHistoryFragment2.this.getActivity(), confirmText, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								ApiClient.getInstance().cancelAllOrders();
							}
						});
					}
				});
			} else if (this.filterMode == MODE_CLIENT || this.filterMode == MODE_CLIENT_OTHER) {
				cancelAllOrderImageButton.setVisibility(View.GONE);
				cancelAllOrderButton.setVisibility(View.GONE);
			}
		} else {
			// For other packages the image button is used; only MODE_OS gets a cancel-all action,
			// and the client modes hide both buttons.
			if (cancelAllOrderImageButton != null) {
				if (this.filterMode == MODE_OS) {
					cancelAllOrderImageButton.setOnClickListener(new ImageButton.OnClickListener() {
						@Override
						public void onClick(View v) {

							String confirmText = OrderHistoryFragment2.this.getActivity().getString(R.string.alert_cancel_all_orders);

							AppUtils.getInstance().showConfirmDialog(OrderHistoryFragment2.this.getActivity(), confirmText, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									ApiClient.getInstance().cancelAllOrders();
								}
							});
						}
					});
				} else if (this.filterMode == MODE_CLIENT) {
					cancelAllOrderImageButton.setVisibility(View.GONE);
					if (cancelAllOrderButton != null) {
						cancelAllOrderButton.setVisibility(View.GONE);
					}
				} else if (this.filterMode == MODE_CLIENT_OTHER) {
					cancelAllOrderImageButton.setVisibility(View.GONE);
					if (cancelAllOrderButton != null) {
						cancelAllOrderButton.setVisibility(View.GONE);
					}
				}
			}
		}
		

		// Each sort button click advances its own state, restyles itself, resets the other two
		// sorts to 0 with unselected styling, and re-sorts, so only one column sort is active at a
		// time.
		this.sortByTimeButton = (Button) getView().findViewById(R.id.sortByTimeButton);
		if (this.sortByTimeButton != null) 
		{
			this.sortByTimeButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cycles 0, 1, 2, 0. State 0 uses unselected colours with a down arrow, 1 uses
					// selected colours with a down arrow, and 2 uses selected colours with an up
					// arrow; for example, from 2, (2+1)%3 gives 0.
					OrderHistoryFragment2.this.timeSorting = (OrderHistoryFragment2.this.timeSorting + 1) % 3;
					//sort time
					
						if (OrderHistoryFragment2.this.timeSorting == 0) {
							
							OrderHistoryFragment2.this.sortByTimeButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_background_colour));
							OrderHistoryFragment2.this.sortByTimeButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_text_colour));
							OrderHistoryFragment2.this.sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
							
						} else if (OrderHistoryFragment2.this.timeSorting == 1) {
							
							OrderHistoryFragment2.this.sortByTimeButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByTimeButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
						} else {
							
							OrderHistoryFragment2.this.sortByTimeButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByTimeButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
						}
					
						// This call and the next re-sort still run while the other two sorts hold
						// their old values; only the final applySortingAndFiltering at the end of
						// the handler sees all three values settled.
						updateOrderStatusFilterButton();
					
					
					//reset others
					
						OrderHistoryFragment2.this.statusSorting = 0;
						// statusSorting was just set to 0, so the unselected styling branch is the
						// one taken.
						if (OrderHistoryFragment2.this.statusSorting == 0) {
							
							OrderHistoryFragment2.this.sortByOrderStatusButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_background_colour));
							OrderHistoryFragment2.this.sortByOrderStatusButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_text_colour));
							OrderHistoryFragment2.this.sortByOrderStatusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
							
						} else {
							
							OrderHistoryFragment2.this.sortByOrderStatusButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByOrderStatusButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByOrderStatusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
						}
						
						updateOrderStatusFilterButton();
					
						
						// Reset to 0 for the same reason, so the buy/sell button always returns to
						// unselected styling here.
						OrderHistoryFragment2.this.buySellSorting = 0;
						if (OrderHistoryFragment2.this.buySellSorting == 0) {
							
							OrderHistoryFragment2.this.sortByBuySellButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_background_colour));
							OrderHistoryFragment2.this.sortByBuySellButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_text_colour));
							OrderHistoryFragment2.this.sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
							
						} else if (OrderHistoryFragment2.this.buySellSorting == 1) {
							
							OrderHistoryFragment2.this.sortByBuySellButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByBuySellButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
						} else {
							
							OrderHistoryFragment2.this.sortByBuySellButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByBuySellButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
						}
						
						updateOrderStatusFilterButton();
					
					
					
					// Runs even when the filter button is absent, which would otherwise stop
					// updateOrderStatusFilterButton from re-sorting.
					OrderHistoryFragment2.this.applySortingAndFiltering();
				}
			});
            }

			this.sortByOrderStatusButton = (Button) getView().findViewById(R.id.sortByOrderStatusButton);
			if (this.sortByOrderStatusButton != null) {
				this.sortByOrderStatusButton.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only two states: 0 is unselected and 1 is selected; both keep the down
						// arrow, so colour alone marks the active status sort.
						OrderHistoryFragment2.this.statusSorting = (OrderHistoryFragment2.this.statusSorting + 1) % 2;

						//sort status
						if (OrderHistoryFragment2.this.statusSorting == 0) {
							
							OrderHistoryFragment2.this.sortByOrderStatusButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_background_colour));
							OrderHistoryFragment2.this.sortByOrderStatusButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_text_colour));
							OrderHistoryFragment2.this.sortByOrderStatusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
							
						} else {
							
							OrderHistoryFragment2.this.sortByOrderStatusButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByOrderStatusButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByOrderStatusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
						} 
						// As in the time handler, the interim re-sorts use stale values for the
						// other columns until the final call below.
						updateOrderStatusFilterButton();
						
						//reset others
						
						OrderHistoryFragment2.this.timeSorting = 0;
						// timeSorting was just reset to 0, so the unselected branch runs.
						if (OrderHistoryFragment2.this.timeSorting == 0) {
							
							OrderHistoryFragment2.this.sortByTimeButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_background_colour));
							OrderHistoryFragment2.this.sortByTimeButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_text_colour));
							OrderHistoryFragment2.this.sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
							
						} else if (OrderHistoryFragment2.this.timeSorting == 1) {
							
							OrderHistoryFragment2.this.sortByTimeButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByTimeButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
						} else {
							
							OrderHistoryFragment2.this.sortByTimeButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByTimeButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
						}
						
						updateOrderStatusFilterButton();
					
						
						// The buy/sell sort is also cleared so that status is the only active
						// sort.
						OrderHistoryFragment2.this.buySellSorting = 0;
						if (OrderHistoryFragment2.this.buySellSorting == 0) {
							
							OrderHistoryFragment2.this.sortByBuySellButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_background_colour));
							OrderHistoryFragment2.this.sortByBuySellButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_text_colour));
							OrderHistoryFragment2.this.sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
							
						} else if (OrderHistoryFragment2.this.buySellSorting == 1) {
							
							OrderHistoryFragment2.this.sortByBuySellButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByBuySellButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
						} else {
							
							OrderHistoryFragment2.this.sortByBuySellButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByBuySellButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
						}
						
						updateOrderStatusFilterButton();
					
						
						OrderHistoryFragment2.this.applySortingAndFiltering();
					}
				});
			}
			
			
			this.sortByBuySellButton = (Button) getView().findViewById(R.id.sortByBSButton);
			if (this.sortByBuySellButton != null) {
				this.sortByBuySellButton.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same three-state cycle and styling as the time button: 0 unselected, 1
						// selected with a down arrow, 2 selected with an up arrow.
						OrderHistoryFragment2.this.buySellSorting = (OrderHistoryFragment2.this.buySellSorting + 1) % 3;
						//sort BuySell
					
						if (OrderHistoryFragment2.this.buySellSorting == 0) {
							
							OrderHistoryFragment2.this.sortByBuySellButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_background_colour));
							OrderHistoryFragment2.this.sortByBuySellButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_text_colour));
							OrderHistoryFragment2.this.sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
							
						} else if (OrderHistoryFragment2.this.buySellSorting == 1) {
							
							OrderHistoryFragment2.this.sortByBuySellButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByBuySellButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
						} else {
							
							OrderHistoryFragment2.this.sortByBuySellButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByBuySellButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByBuySellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
						} 
						updateOrderStatusFilterButton();
						
						//reset others
						
						OrderHistoryFragment2.this.statusSorting = 0;
						// statusSorting was just reset to 0, so the unselected branch runs.
						if (OrderHistoryFragment2.this.statusSorting == 0) {
							
							OrderHistoryFragment2.this.sortByOrderStatusButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_background_colour));
							OrderHistoryFragment2.this.sortByOrderStatusButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_text_colour));
							OrderHistoryFragment2.this.sortByOrderStatusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
							
						} else {
							
							OrderHistoryFragment2.this.sortByOrderStatusButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByOrderStatusButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByOrderStatusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
						} 
						updateOrderStatusFilterButton();
					

						
						// Clearing the time sort leaves buy/sell as the only active sort.
						OrderHistoryFragment2.this.timeSorting = 0;
						if (OrderHistoryFragment2.this.timeSorting == 0) {
							
							OrderHistoryFragment2.this.sortByTimeButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_background_colour));
							OrderHistoryFragment2.this.sortByTimeButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_text_colour));
							OrderHistoryFragment2.this.sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
							
						} else if (OrderHistoryFragment2.this.timeSorting == 1) {
							
							OrderHistoryFragment2.this.sortByTimeButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByTimeButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
						} else {
							
							OrderHistoryFragment2.this.sortByTimeButton.setBackgroundColor(getResources().getColor(R.color.theme1_general_table_tab_select_background_color));
							OrderHistoryFragment2.this.sortByTimeButton.setTextColor(getResources().getColor(R.color.theme1_general_table_tab_select_text_color));
							OrderHistoryFragment2.this.sortByTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
						}
						
						updateOrderStatusFilterButton();
					
					
						// Final re-sort with all three sort fields settled.
						OrderHistoryFragment2.this.applySortingAndFiltering();
					}
				});
			}
			
			
			// The status filter is offered only in the two client modes; in MODE_OS the button is
			// hidden, so the default or preset statusFilter stays in force.
			this.orderStatusFilterButton = (Button) getView().findViewById(R.id.orderStatusFilterButton);
			if (this.orderStatusFilterButton != null) {
				if (this.filterMode == MODE_CLIENT) {
					this.orderStatusFilterButton.setVisibility(View.VISIBLE);
					this.orderStatusFilterButton.setOnClickListener(new Button.OnClickListener() {

						@Override
						public void onClick(View v) {
							String options[] = FilterOptionList.getLabels(OrderHistoryFragment2.this.getFilterOptions());
							
							AppUtils.getInstance().showListDialog(OrderHistoryFragment2.this.getActivity(), options, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Maps the dialog index back to a filterType through a fresh
									// option list. updateOrderStatusFilterButton then relabels the
									// button and re-runs filtering; the sort states are kept.
									OrderHistoryFragment2.this.statusFilter = OrderHistoryFragment2.this.getFilterOptions().get(which).filterType;
								
									updateOrderStatusFilterButton();
									
								}
							});
						}
						
					});
					// Sets the initial label from statusFilter, which may have been preset by
					// setOrderStatusFilter; it also attempts a re-sort, which fails quietly
					// because the adapter does not exist yet.
					updateOrderStatusFilterButton();
				} else if (this.filterMode == MODE_CLIENT_OTHER) {
					this.orderStatusFilterButton.setVisibility(View.VISIBLE);
					this.orderStatusFilterButton.setOnClickListener(new Button.OnClickListener() {

						@Override
						public void onClick(View v) {
							String options[] = FilterOptionList.getLabels(OrderHistoryFragment2.this.getFilterOptions());

							AppUtils.getInstance().showListDialog(OrderHistoryFragment2.this.getActivity(), options, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									OrderHistoryFragment2.this.statusFilter = OrderHistoryFragment2.this.getFilterOptions().get(which).filterType;

									updateOrderStatusFilterButton();

								}
							});
						}

					});
					// Same initial label step for MODE_CLIENT_OTHER.
					updateOrderStatusFilterButton();
                }
                else if (this.filterMode == MODE_OS) {
					this.orderStatusFilterButton.setVisibility(View.GONE);
				}
			}
		updateHeaderText();

		// The adapter and list view are created only after the buttons, so the re-sort attempts
		// made above run without an adapter.
		this.orderHistoryAdapter = this.createAdapter();
		this.orderHistoryListView = (ListView) getView().findViewById(R.id.orderHistoryListView);
		
		if (this.orderHistoryListView != null) {
			this.orderHistoryListView.setAdapter(this.orderHistoryAdapter);
			
			// Item clicks read the row's order_response_order and build a string from its exchange
			// and product codes; no other action follows, and exceptions are printed.
			this.orderHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						order_response_order oro = (order_response_order) parent.getAdapter().getItem(position);
						String test = "order_response_order : "+oro.exchange_code+":"+oro.product_code;
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		
		}
		// With ExtendedApplication.d1 set, the cancel-all and filter buttons are hidden in every
		// mode, overriding the per-mode visibility chosen above.
		if (ExtendedApplication.d1==true) {
			cancelAllOrderImageButton.setVisibility(View.GONE);
			cancelAllOrderButton.setVisibility(View.GONE);
			orderStatusFilterButton.setVisibility(View.GONE);
		}
	}


	/**
	 * Always inflates view_order_history; attachToRoot is false because the fragment framework
	 * adds the returned view to the container itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int resource;
        resource = R.layout.view_order_history;

		View result  =inflater.inflate(resource, container, false);
		return result;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);

    }
	/**
	 * Looks the header up through the activity rather than the fragment view. Only when its
	 * background is a plain ColorDrawable is that background replaced by a BorderDrawable filled
	 * with the theme's main colour and given setBorders(true, true, false, false); any other
	 * background is left as is.
	 */
	@Override
	public void initContent(Bundle b) {
		Activity fa = this.getActivity();
		
		TextView _headerTextView = (TextView)fa.findViewById(R.id.orderHistoryHeaderTextView);
		
		if (_headerTextView!=null) {
			Drawable drawable = _headerTextView.getBackground();
			 if (drawable instanceof ColorDrawable) {
				 ColorDrawable ColorDrawable = (ColorDrawable)(drawable);

				int color = ColorDrawable.getColor();

				 String msg = "LoginFragment _headerTextView argb"+Color.alpha(color)+" "+Color.red(color)+" "+Color.green(color)+" "+Color.blue(color);
				 
				 BorderDrawable bd = new BorderDrawable();
				 bd.setFillColor(ThemeResources.getInstance().getMainColor());
				 bd.setBorders(true, true, false, false);

				 _headerTextView.setBackgroundDrawable(bd);
				 
			 }
		}
	}


	@Override
	public void onStart() {
        super.onStart();
        this.getArguments();
    }
	
	
	/**
	 * Must be called before onActivityCreated, since that method decides button visibility and
	 * listeners from filterMode. The value also picks the request in loadOrders and the accepted
	 * response type in onResponse2.
	 */
	public void setFilter(int modeOs) {
		
		this.filterMode = modeOs;
		if (this.filterMode != MODE_OS && this.filterMode != MODE_CLIENT) {
			int otherMode = MODE_CLIENT_OTHER;
		}

	}
	/**
	 * Only stores the text; it reaches the screen when updateHeaderText runs, which happens in
	 * onActivityCreated.
	 */
	public void setHeaderText(String string) {
		
		this.headerText = string;
	}
	/**
	 * Clears all three sorts to their None constants and presets the filter. It neither re-sorts
	 * nor restyles buttons, so the change shows at the next applySortingAndFiltering, for example
	 * when orders arrive.
	 */
	public void setOrderStatusFilter(String _orderStatusFilter) {
		this.timeSorting = order_history.OrderTimeSorting.None;
		this.statusSorting = order_history.OrderStatusSorting.None;
		this.buySellSorting = order_history.OrderBuySellSorting.None;
		
		this.statusFilter = _orderStatusFilter;
		
	}
	
	@Override
	public void onReady() {
	}


	@Override
	public void onUpdate(PriceMessage result, int total, int progress) {
	}
	
	

	@Override
	public void onMessageProgress(PriceMessage result, int total, int progress) 
	{
	}


	/**
	 * Handles three cases. A trade notification is merged into the current list; an order_response
	 * of the type that matches the mode replaces the list; and, when ExtendedApplication.d1 is
	 * set, any other message, null included, triggers a fresh loadOrders. errorCode is not
	 * examined.
	 */
	@Override
	public void onResponse2(XmlRequestMessage orm,
			XMLApiResponseMessage messageReceviedForRequest, int errorCode) 
	{
		String test = "------------------------ OrderHistoryFragment applySortingAndFiltering started messageReceviedForRequest : "+messageReceviedForRequest ;

		
		if (messageReceviedForRequest!=null &&
				messageReceviedForRequest instanceof order_trade_notification_response )
	
		{
		
			// With ExtendedApplication.N1 set, only notifications whose input_channel is "I" are
			// applied; others return without changing the list.
			if (ExtendedApplication.N1 && "I".equals(((order_trade_notification_response)messageReceviedForRequest).input_channel)==false)
			{
				String test2 = "------------------------ 11 OrderHistoryFragment applySortingAndFiltering started messageReceviedForRequest : "+messageReceviedForRequest ;
				return;
			}
			// Starting an empty list lets notifications accumulate even before the first full
			// order_response arrives; that later response replaces this list entirely.
			if (this.orders == null)
			{
				this.orders = new order_history();
			}
			String test1 = "------------------------ 1 OrderHistoryFragment applySortingAndFiltering started messageReceviedForRequest : "+messageReceviedForRequest ;
			if (this.orders != null) {
				String test2 = "------------------------ 2 OrderHistoryFragment applySortingAndFiltering started messageReceviedForRequest : "+messageReceviedForRequest ;
				
				// found is set only by a successful merge; a removal leaves it false, and the add
				// check below handles that case.
				boolean found = false;
				// For each order, the MODE_OS cancel check comes before merge, so in outstanding
				// mode a "CAN" notification for a listed order_no removes that order instead of
				// updating it. The loop breaks right after remove, so the shifted indexes are
				// never read.
				for (int i=0; i<this.orders.size(); i++)
				{
					//remove cancelled orders from the outstanding list
					if (this.filterMode == MODE_OS && this.orders.get(i).order_no.equals(((order_trade_notification_response)messageReceviedForRequest).order_no)
							&& "CAN".equals(((order_trade_notification_response)messageReceviedForRequest).order_status)) {
						this.orders.remove(i);

						break;
					}
					// merge decides for itself whether the notification belongs to this order; the
					// first order that accepts it ends the search.
					if (this.orders.get(i).merge(((order_trade_notification_response)messageReceviedForRequest)))
					{
						found = true;
						break;
					}
				}
				
				// A notification that matched nothing is added, except a "CAN" one in MODE_OS. For
				// example, in MODE_OS a "CAN" for an order not in the list adds nothing, while in
				// MODE_CLIENT an unmatched "CAN" is added at the top.
				if (found==false 
						&& !(this.filterMode == MODE_OS && "CAN".equals(((order_trade_notification_response)messageReceviedForRequest).order_status))) 
				{
					// Inserted at index 0, so unmatched notifications appear first in orders; the
					// displayed position still depends on the active sort.
					this.orders.add(0, order_response_order.initWithNotificationData(((order_trade_notification_response)messageReceviedForRequest)));
				} 
				// Re-derives the shown list after any change, and also when nothing changed.
				this.applySortingAndFiltering();
				// The footer's last-updated time is taken from the message only when it carries
				// one.
				if (messageReceviedForRequest.getLastUpdated()!=null)
				{
					FooterBarFragment foot = ((ExtendedActivity) this.getActivity()).getFooterBarFragment();
					foot.setLastUpdated(messageReceviedForRequest.getLastUpdated());
				}
			}
		}
		else if (messageReceviedForRequest!=null && messageReceviedForRequest instanceof order_response )
		{
			// A response is accepted only when its type string matches the mode: os_order_response
			// for MODE_OS, client_order_response for MODE_CLIENT and client_order_other_response
			// for MODE_CLIENT_OTHER. Replies meant for another mode are dropped.
			if (this.filterMode == MODE_OS && ((order_response)messageReceviedForRequest).type.equals("os_order_response")==false)
			{
				return;
			}
			if (this.filterMode == MODE_CLIENT && ((order_response)messageReceviedForRequest).type.equals("client_order_response")==false)
			{
				return;
			}
            if (this.filterMode == MODE_CLIENT_OTHER && ((order_response)messageReceviedForRequest).type.equals("client_order_other_response")==false)
            {
                return;
            }
			order_response or = (order_response)messageReceviedForRequest;
			
			if (or.order!=null)
			{
				String msg = "XMLApiResponseMessage order_response_order : " + or.order;
			}

			// Replaces orders wholesale from the response's order data, discarding entries that
			// earlier notifications added or merged.
			this.orders = order_history.orderHistoryFrom_order_response_order(((order_response)messageReceviedForRequest).order);
			
			// Re-applies the current filter and sorts to the new list so the user's choices
			// survive a reload.
			this.applySortingAndFiltering();
			if (messageReceviedForRequest.getLastUpdated()!=null)
			{
				FooterBarFragment foot = ((ExtendedActivity) this.getActivity()).getFooterBarFragment();
				foot.setLastUpdated(messageReceviedForRequest.getLastUpdated());
			}
		} else if (ExtendedApplication.d1) {
            // Requests the mode's orders again; with the list view present, this sends a new
            // ApiClient request whose reply arrives back here.
            this.loadOrders();
        }
	}


	/**
	 * Results in this form are not used by this fragment.
	 */
	@Override
	public void onResults(HashMap<Integer, String> results) {


		
	}


}
