/*
 * Hosts a two-tab cash screen in which buttons switch between a deposit child fragment and a
 * withdrawal child fragment. onCreateView inflates the layout, wires the buttons and creates both
 * children. onActivityCreated adds the children to the container, or reuses ones the fragment
 * manager restored, and then applies the tab style. Each tab click sets currentTab and calls one
 * of two style updaters: the CN-version one or the standard one. Each updater hides both children,
 * shows the current one and recolours the buttons in a single transaction.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import common.util.debug.log.DebugLog;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;

public class CashioFragment extends ExtendedFragment implements ConnectionListener{

	/**
	 * Names the visible tab; currentTab holds it, starting on DEPOSIT, and both style updaters
	 * switch on it.
	 */
	public enum CashioTab {
		DEPOSIT, WITHDRAWAL
	}

	private CashioTab currentTab = CashioTab.DEPOSIT;

	private Button depositButton;
	private Button withdrawalButton;
	private View depositHintView;
	private View withdrawalHintView;
	private Fragment depositFragment;
	private Fragment withdrawalFragment;
	/**
	 * Read only in onCreateView to pick the deposit child: true gives DepositReceiptFragment and
	 * false gives DepositFragment, so a change through sethvReceipt matters only before the view
	 * is created.
	 */
	Boolean hvReceipt=true;

	/**
	 * Connection responses are accepted and ignored here.
	 */
	@Override
	public void onResponse2(XmlRequestMessage request,
			XMLApiResponseMessage response, int error) {
	}

	/**
	 * Starts by painting both buttons in the unselected colours, so that the switch below only has
	 * to override the colours that differ for the current tab.
	 */
	private void updateTabStyle(){
		depositButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_no_selected_background_color));
		withdrawalButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_no_selected_background_color));

		depositButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_no_selected_text_color));
		withdrawalButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_no_selected_text_color));

		// Both children are hidden before the current one is shown, so exactly one is visible
		// after the commit, whichever one was shown before.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(depositFragment);
		ft.hide(withdrawalFragment);
		switch (currentTab)
		{
		case DEPOSIT:{
			ft.show(depositFragment);
			// With per-tab theme colours, the deposit tab has its own selected and unselected
			// colour pairs, so both buttons are recoloured; otherwise only the selected button
			// changes away from the defaults.
			if(ExtendedApplication.cashioTabThemeColors){
				depositButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_deposit_selected_background_color));
				depositButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_deposit_selected_text_color));

				withdrawalButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_deposit_no_selected_background_color));
				withdrawalButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_deposit_no_selected_text_color));
			}else{
				depositButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_selected_background_color));
				depositButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_selected_text_color));
			}
			
		}
		break;
		case WITHDRAWAL:{
			ft.show(withdrawalFragment);
			if(ExtendedApplication.cashioTabThemeColors){
				depositButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_withdrawal_no_selected_background_color));
				depositButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_withdrawal_no_selected_text_color));

				withdrawalButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_withdrawal_selected_background_color));
				withdrawalButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_withdrawal_selected_text_color));

			}else{
				withdrawalButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_selected_background_color));
				withdrawalButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_selected_text_color));
			}
		}
		break;
		}
		ft.commit();
	}

	/**
	 * Only used in the CN version, because the hint views are looked up only from the CN layout
	 * and stay null otherwise. Both buttons keep the same background; the selected tab is marked
	 * by keeping its hint visible and making the other tab's hint invisible.
	 */
	private void updateCnTabStyle() {
		depositHintView.setVisibility(View.VISIBLE);
		withdrawalHintView.setVisibility(View.VISIBLE);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(depositFragment);
		ft.hide(withdrawalFragment);
		switch (currentTab) {
			case DEPOSIT: {
				ft.show(depositFragment);
				depositButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_deposit_withdrawal_main_background_color));
				withdrawalButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_deposit_withdrawal_main_background_color));
				withdrawalHintView.setVisibility(View.INVISIBLE);
			}
			break;
			case WITHDRAWAL: {
				ft.show(withdrawalFragment);
				depositButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_deposit_withdrawal_main_background_color));
				withdrawalButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getAppContext(), R.attr.cn_deposit_withdrawal_main_background_color));
				depositHintView.setVisibility(View.INVISIBLE);
			}
			break;
		}
		ft.commit();
	}

	/**
	 * Reports every event as handled without acting on it.
	 */
	@Override
	public boolean handleEvent(int what, int arg, Object obj) {
		return true;
	}

	@Override
	public void onFragmentAttached(Fragment activityContext) {
	}

	/**
	 * Each time the screen appears, a broadcast asks listeners to call the maximum-withdrawal API,
	 * so the withdrawal figures are requested again even when the withdrawal tab is not selected.
	 */
	@Override
	public void notifyAllChildWillAppear() {

		Context context = getActivity();

		Intent intent = new Intent();
		intent.setAction("callMaximumWithdrawalAPI");
		intent.putExtra("callMaximumWithdrawalAPI", "callMaximumWithdrawalAPI");
		getActivity().sendBroadcast(intent);

		// In the CN version, the footer's time text is replaced by the provider disclaimer, and
		// the left footer button opens the disclaimer page in a web view.
		if (ExtendedApplication.isCNVersion) {

			TextView disclaimer = (TextView)getView().findViewById(R.id.footbarFragment).findViewById(R.id.rightFooterBarTimeTextView);
			disclaimer.setText(R.string.disclaimer_providedby_lanberel);

			View footButton = getView().findViewById(R.id.footbarFragment).findViewById(R.id.leftFooterBarDisclaimerButton);
			footButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.openSecWebView(getActivity(), ExtendedApplication.getDisclaimerUrl());

				}
			});
		}
	}

	@Override
	public void notifyAllChildWillHidden() {
	}

	/**
	 * Relies on onCreateView having already created the buttons and both children. The add
	 * transaction is committed before the style update, so the update's hide and show calls act on
	 * fragments that have been added.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugLog.begin("onActivityCreated")
				.append(CashioFragment.class.getSimpleName()).toString();

		Context context = getActivity();
		Drawable d = depositButton.getBackground().getConstantState().newDrawable();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();


		// The fragments created in onCreateView are added here, unless the fragment manager restored
		// earlier ones, which are reused. The tab style update after the commit then hides one of them.
		Fragment restoredDeposit = savedInstanceState != null ? fm.findFragmentByTag("cashioDeposit") : null;
		Fragment restoredWithdrawal = savedInstanceState != null ? fm.findFragmentByTag("cashioWithdrawal") : null;
		if (restoredDeposit != null) {
			depositFragment = restoredDeposit;
		} else {
			ft.add(R.id.cashioContainerLayout,  depositFragment, "cashioDeposit");
		}
		if (restoredWithdrawal != null) {
			withdrawalFragment = restoredWithdrawal;
		} else {
			ft.add(R.id.cashioContainerLayout,  withdrawalFragment, "cashioWithdrawal");
		}

		ft.commit();
		if (ExtendedApplication.isCNVersion) {
			updateCnTabStyle();
		} else {
			updateTabStyle();
		}
	}


	/**
	 * Builds the view and creates the children, but the children are not attached here;
	 * onActivityCreated adds them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cashio, container, false);
		// The CN layout replaces the default one, and only this layout supplies the hint views
		// used by updateCnTabStyle.
		if (ExtendedApplication.isCNVersion) {
			view = inflater.inflate(R.layout.view_cn_cashio, container, false);

			depositHintView = view.findViewById(R.id.depositHint);
			withdrawalHintView = view.findViewById(R.id.withdrawalHint);
		}

		depositButton = (Button)view.findViewById(R.id.depositButton);
		withdrawalButton = (Button)view.findViewById(R.id.withdrawalButton);
		
		// The buttons are null-checked because a layout may lack them; a missing button simply
		// gets no listener.
		if(depositButton != null) {
			depositButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentTab = CashioTab.DEPOSIT;
					if (ExtendedApplication.isCNVersion) {
						updateCnTabStyle();
					} else {
						updateTabStyle();
					}
				}

			});
		}

		if(withdrawalButton != null) {

			// Besides switching tabs, a withdrawal click broadcasts the maximum-withdrawal request
			// again, matching the broadcast sent when the screen appears.
			withdrawalButton.findViewById(R.id.withdrawalButton).setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentTab = CashioTab.WITHDRAWAL;
					if (ExtendedApplication.isCNVersion) {
						updateCnTabStyle();
					} else {
						updateTabStyle();
					}

					Intent intent = DebugLog.createIntent("callMaximumWithdrawalAPI", "callMaximumWithdrawalAPI", "callMaximumWithdrawalAPI");
					getActivity().sendBroadcast(intent);

				}
			});
		}

		if(hvReceipt){
			depositFragment =  new DepositReceiptFragment();
		}else {
			depositFragment =  new DepositFragment();
		}

		withdrawalFragment = new WithdrawalFragment();

		// Runs after both children exist, so the click's style update has fragments to hide and
		// show, and currentTab becomes WITHDRAWAL before onActivityCreated applies the style
		// again.
		if (withdrawalButton != null && ExtendedApplication.getAppSettings().openWithdrawalTab)
			withdrawalButton.performClick();

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {

		super.onStart();
		Bundle args = getArguments();
	}


	@Override
	public void initContent(Bundle args) {
	}

	/******************* ConnectionListener *************/

	@Override
	public void onMessageProgress(PriceMessage result, int count, int type) {
	}

	@Override
	public void onReady(){
	}

	/**
	 * Only effective before onCreateView; see hvReceipt.
	 */
	public void sethvReceipt(Boolean receipt){
		hvReceipt = receipt;
	}
}
