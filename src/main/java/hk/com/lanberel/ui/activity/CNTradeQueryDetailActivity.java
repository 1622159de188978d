/*
 * Shows one trade query, picked by the "content" extra ("Deal", "Entrust", "Cash" or "Stock") and
 * titled from the "title" resource extra. createPageFragment reads the extras, themes and shows or
 * hides the condition button, then builds the matching fragment and swaps it into
 * fragment_container through showFragment. For Cash and Stock, tapping the condition button offers
 * 10, 30 or 60 days and replaces the fragment with one built for that range.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.fragment.CashQueryFragment;
import hk.com.lanberel.ui.fragment.StockQueryFragment;
import hk.com.lanberel.ui.fragment.TradeDetailFragment;
import hk.com.lanberel.ui.fragment.TradeEntrustFragment;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.AppUtils;

public class CNTradeQueryDetailActivity extends BeforeLoginMainActivity {

	private String contentType;
	private String market;
	private int titleResId;
	private Button conditionButton;

	@Override
	public int getLayoutResourceId() {
		return R.layout.view_cn_trade_query_detail;
	}

	@Override
	protected Fragment createPageFragment(int page) {
		// The extras come from the starting intent; "title" must be a string resource id because
		// it is resolved through getResources() for the header text.
		titleResId = getIntent().getExtras().getInt("title");
		contentType = getIntent().getExtras().getString("content");

		getCNActionBarFragment().setheaderLogoTextViewStr(
				getResources().getString(titleResId));

		conditionButton = (Button) findViewById(R.id.conditionSelectButton);
		// Theme 100 gets the dark pulldown and 101 the light one; any other theme value keeps the
		// button's layout background.
		if (AppSettings.getInstance().getThemeSetting() == 100) {
			conditionButton.setBackgroundResource(R.drawable.cn_pulldown);
		} else if (AppSettings.getInstance().getThemeSetting() == 101) {
			conditionButton.setBackgroundResource(R.drawable.cn_pulldown_light);
		}
		Fragment f = null;

		market = getIntent().getExtras().getString("market");

		// Deal and Entrust lists take no date condition, so the button is hidden; Cash and Stock
		// start at 30 days and show the button so the range can be changed.
		if (contentType.equals("Deal")) {
			conditionButton.setVisibility(View.GONE);
			String kindType = getIntent().getExtras().getString("kind");
			String market = this.market;
			f = new TradeDetailFragment();
			Bundle args = new Bundle();
			// The kind extra goes in as "dataKind" here but as "orderKind" for Entrust.
			args.putString("dataKind", kindType);
			args.putString("currentMarket", market);
			f.setArguments(args);
		} else if (contentType.equals("Entrust")) {
			conditionButton.setVisibility(View.GONE);
			try {
				String kindType = getIntent().getExtras().getString("kind");
				String market = this.market;
				f = new TradeEntrustFragment();
				Bundle args = new Bundle();
				args.putString("orderKind", kindType);
				args.putString("currentMarket", market);
				f.setArguments(args);
			} catch (Exception e) {
				e.printStackTrace();
				f = null;
			}
		} else if (contentType.equals("Cash")) {
			conditionButton.setVisibility(View.VISIBLE);
			int days = 30;
			f = CashQueryFragment.newInstance(days);
		} else if (contentType.equals("Stock")) {
			conditionButton.setVisibility(View.VISIBLE);
			int days = 30;
			String market = this.market;
			f = StockQueryFragment.newInstance(days, market);
		}
		// The fragment is shown here directly, so the method hands back null rather than the
		// fragment.
		showFragment(f);
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener re-reads the "content" extra on each tap and only acts for Cash and Stock.
		conditionButton = (Button) findViewById(R.id.conditionSelectButton);
		conditionButton.setOnClickListener(conditionClickListener);
	}

	public View.OnClickListener conditionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog position indexes this array, so it gives both the row picked and the day
			// count: which 2 is "60", parsed to 60 days. Label title2 goes with 10 days, title1
			// with 30 and title3 with 60.
			final String[] buttonList = { "10", "30", "60" };

			if (getIntent().getExtras().getString("content").equals("Cash")) {
				AppUtils.getInstance().showListDialog(
						CNTradeQueryDetailActivity.this, buttonList,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										conditionButton
												.setText(R.string.CN_trade_query_conditon_title2);
										break;
									case 1:
										conditionButton
												.setText(R.string.CN_trade_query_conditon_title1);
										break;
									case 2:
										conditionButton
												.setText(R.string.CN_trade_query_conditon_title3);
										break;
									default:
										conditionButton
												.setText(R.string.CN_trade_query_conditon_title1);
								}
								int days = Integer
										.valueOf(buttonList[which]);
								// A fresh fragment replaces the shown one, carrying the chosen
								// days under "cashdays".
								CashQueryFragment f = new CashQueryFragment();
								Bundle args = new Bundle();
								args.putInt("cashdays", days);
								f.setArguments(args);
								showFragment(f);
							}
						});
			} else if (getIntent().getExtras().getString("content")
					.equals("Stock")) {
				AppUtils.getInstance().showListDialog(
						CNTradeQueryDetailActivity.this, buttonList,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										conditionButton
												.setText(R.string.CN_trade_query_conditon_title2);
										break;
									case 1:
										conditionButton
												.setText(R.string.CN_trade_query_conditon_title1);
										break;
									case 2:
										conditionButton
												.setText(R.string.CN_trade_query_conditon_title3);
										break;
									default:
										conditionButton
												.setText(R.string.CN_trade_query_conditon_title1);
								}
								int days = Integer
										.valueOf(buttonList[which]);
								// The Stock query keeps the market read in createPageFragment and
								// stores it alongside the new day count.
								String market = CNTradeQueryDetailActivity.this.market;
								StockQueryFragment f = new StockQueryFragment();
								Bundle args = new Bundle();
								args.putInt("stockdays", days);
								args.putString("currentMarket", market);
								f.setArguments(args);
								showFragment(f);
							}
						});

			}
		}
	};

	/**
	 * Every fragment passed in must be an ExtendedFragment, because it is cast to one to set its
	 * lifecycle flag before the replace, which drops whatever fragment_container held.
	 */
	private void showFragment(Fragment fragment) {
		ExtendedFragment f;
		f = (ExtendedFragment) fragment;
		f.setFragmentLiveCycle(true);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_container, fragment);
		ft.commit();
	}

	@Override
	protected void onBeforePageChange(int newPageId) {
		super.onBeforePageChange(newPageId);
	}

	@Override
	protected void onAfterPageChange(int newPageId) {
		super.onAfterPageChange(newPageId);
	}
}
