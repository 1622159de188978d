/*
 * A button that fades while pressed and, when clicked, opens a SearchDialogFragment through the
 * FragmentManager given by setFm. It then shows the chosen client account's title as its text. The
 * selection is kept in a static ClientAccData, so every instance of this button shares and
 * overwrites the same id, title and value. If setFm was never called, clicks do nothing.
 */
package hk.com.lanberel.ui.view;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import hk.lanberel.ketradepro.marketinfo.fragments.SearchDialogFragment;
import hk.com.lanberel.xml.model.id_value_response_item;

public class PressedClientAccEffectButton extends Button implements View.OnClickListener , SearchDialogFragment.SearchCallback {
	private FragmentManager 	fragmentManager ;
	/**
	 * Created once when the class loads and never reset by this code.
	 */
	private static ClientAccData 	clientAccData = new ClientAccData() ;
	
	public PressedClientAccEffectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TouchEffects.applyPressEffect(this);
		setOnClickListener(this);
	}

	public PressedClientAccEffectButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TouchEffects.applyPressEffect(this);
		setOnClickListener(this);
	}
	public FragmentManager getFm() {
		return fragmentManager;
	}
	public void setFm(FragmentManager fm) {
		this.fragmentManager = fm;
	}

	@Override
	public void onClick(View v) {
		if(fragmentManager != null){
			SearchDialogFragment dialog = new SearchDialogFragment();
			Bundle bundle = new Bundle();
			// The dialog receives an empty exchange string under this key.
			bundle.putString("selectedExchangeString", "");
			dialog.setArguments(bundle);
			dialog.show(fragmentManager, "target");
			// The callback is attached right after show(), which only schedules the dialog, so it
			// is in place before any item can be picked.
			dialog.setCallback(this);
		}
	}
	@Override
	public void onItemSelected(id_value_response_item item) {
		try{
			String clientAccID = item.id;
			String clientAccTitle = item.title;
			String clientAccValue = item.value;
			// An item without an id is ignored and the stored account stays as it was; the title
			// and value may be null.
			if(clientAccID == null)
				return;
			clientAccData.setClient_acc_id(clientAccID);
			clientAccData.setClient_acc_title(clientAccTitle);
			clientAccData.setClient_acc_value(clientAccValue);
			// The text is read back from the shared data just written, so it is the item's title.
			setText(clientAccData.getClient_acc_title());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onSearchCancelled() {
	}
	/**
	 * Plain holder for the selected account; its getters return null until a selection with an id
	 * is made.
	 */
	public static class ClientAccData{
		String	clientAccId;
		String clientAccTitle;
		String clientAccValue;
		
		public String getClient_acc_id() {
			return clientAccId;
		}
		public String getClient_acc_title() {
			return clientAccTitle;
		}
		public void setClient_acc_id(String client_acc_id){
			this.clientAccId = client_acc_id;
		}
		public void setClient_acc_title(String client_acc_title) {
			this.clientAccTitle = client_acc_title;
		}
		public String getClient_acc_value() {
			return clientAccValue;
		}
		public void setClient_acc_value(String client_acc_value) {
			this.clientAccValue = client_acc_value;
		}
	}
}
