/*
 * Builds a grid of eight image-and-label cells and wires each cell, plus the activity's login and
 * settings buttons, to BeforeLoginMainActivity.showPage with a page index. The inflated view is
 * kept in a field and reused each time the fragment's view is recreated. A version label is filled
 * from DeviceInfo. The FragmentHost listener callbacks are all empty.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.LEEGOSApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.ui.adapter.ImageTextAdapter;
import hk.com.lanberel.ui.adapter.ImageTextItem;
import hk.com.lanberel.util.DeviceInfo;

import java.util.ArrayList;

public class KimengHomeFragment extends ExtendedFragment implements FragmentHost.FragmentHostListener{

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Activity activity = getActivity();
		// The adapter is built on this list before it is filled; the cells are in place by the
		// time setAdapter runs.
		ArrayList<ImageTextItem> items = new ArrayList<ImageTextItem>();

		
		
			GridView gridView = (GridView)getView().findViewById(R.id.kimengHomeGridView);
			ImageTextAdapter adapter = new ImageTextAdapter(activity, R.layout.cell_kimeng_custom_grid_after_login, items);
			items.add(new ImageTextItem(LEEGOSApplication.appsLanding2Image2, getString(R.string.leftdrawer_watchlist_title_text)));
			items.add(new ImageTextItem(LEEGOSApplication.appsLanding2Image3, getString(R.string.leftdrawer_bs_title_text)));
			items.add(new ImageTextItem(LEEGOSApplication.appsLanding2Image4, getString(R.string.leftdrawer_quote_title_text)));
			items.add(new ImageTextItem(LEEGOSApplication.appsLanding2Image5, getString(R.string.leftdrawer_accountprofolio_title_text)));
			items.add(new ImageTextItem(LEEGOSApplication.appsLanding2Image6, getString(R.string.leftdrawer_orderjournal_title_text)));
			items.add(new ImageTextItem(LEEGOSApplication.appsLanding2Image7, getString(R.string.leftdrawer_pendingorder_title_text)));
			items.add(new ImageTextItem(LEEGOSApplication.appsLanding2Image11, getString(R.string.leftdrawer_estatement_title_text)));
			items.add(new ImageTextItem(LEEGOSApplication.appsLanding2Image10, getString(R.string.leftdrawer_setting_title_text)));
			gridView.setAdapter(adapter);
			// The page index is the cell position plus one. The first cell (position 0) opens page
			// 1, and the eighth cell, the settings cell, opens page 8, the same page as the
			// settings button.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int pos, long arg3) {
					Intent webViewIntent = new Intent(getActivity(), SecWebViewActivity.class);
					webViewIntent.putExtra(ActionBarFragment.s, true);
					webViewIntent.putExtra(ActionBarFragment.u, true);
					webViewIntent.putExtra(ActionBarFragment.m, false);
					((BeforeLoginMainActivity)getActivity()).showPage(pos + 1);
				}
			});
		
		
		// Both buttons are looked up in the activity's layout, not this fragment's view, so either
		// may be absent. The null checks then skip wiring it.
		Button loginButton = (Button)activity.findViewById(R.id.loginButton);
		 Button settingButton = (Button) activity.findViewById(R.id.settingButton);
		if (loginButton != null) {
			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					((BeforeLoginMainActivity)getActivity()).showPage(0);
				}
			});
		}
		if (settingButton != null) {
			settingButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					((BeforeLoginMainActivity)getActivity()).showPage(8);
				}
			});
		}
		
		TextView versionNumberTextView = (TextView)getView().findViewById(R.id.versionNumberTextView);
		versionNumberTextView.setText(DeviceInfo.getVersionName());

	}
	
	/**
	 * Cached across onCreateView calls, so the same inflated view and its state are returned when
	 * the fragment's view is recreated.
	 */
	private View homeView;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused view must first leave its old parent, because a view can have only one parent
		// and adding it to the new container would throw IllegalStateException.
		if(homeView != null){
		    ViewGroup parent = (ViewGroup) homeView.getParent();
		    if(parent != null)
		    	parent.removeView(homeView);
		} else {
			homeView = inflater.inflate(R.layout.view_kimeng_home_after_login, container, false);
		}
		return homeView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();

		Bundle extra = getArguments();
	}


	/**
	 * The FragmentHost callbacks are empty, so no host events change this screen.
	 */
	@Override
	public void onFragmentAttached(Fragment fragment) {
		
	}

	@Override
	public void initContent(Bundle bundle) {
		
	}
	
	@Override
	public void notifyAllChildWillAppear() {
		
	}
	@Override
	public void notifyAllChildWillHidden() {
		
	}

}
