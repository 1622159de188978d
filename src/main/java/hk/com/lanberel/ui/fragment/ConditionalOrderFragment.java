/*
 * Panel for choosing a conditional order type and typing trigger and stop-limit prices. The
 * condition button opens a five-item list dialog, and each choice sets the orderCondition code and
 * which price inputs are enabled. Confirm broadcasts "CNhideConditionalOrder" and writes the
 * condition and both price texts into the shared OrderInfo; cancel clears the inputs and sends the
 * same broadcast without touching OrderInfo. setPrices and clearInputs use views found in
 * onActivityCreated, so they need that to have run first.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.ui.quote.OrderInfo;
import hk.com.lanberel.uiview.PressedEffectButton;

public class ConditionalOrderFragment extends ExtendedFragment {
    protected TextView bidPriceText;
    protected TextView askPriceText;
    protected EditText triggerPriceInput;
    protected EditText stopLimitPriceInput;
    protected PressedEffectButton conditionSelectButton;
    protected ImageButton helpButton;
    protected PressedEffectButton cancelButton;
    protected PressedEffectButton confirmButton;
    /**
     * Holds "", "SL", "UT", "DT" or "OCO" after a choice is made; it is null until then, and
     * confirming without choosing stores null.
     */
    protected String orderCondition;
    
    /**
     * Each price is parsed as a double and shown with three decimals, so "12.5" becomes "12.500".
     * Text that is not a number throws NumberFormatException, and null throws
     * NullPointerException.
     */
    public void setPrices(String askPrice, String bidPrice) {
    	askPriceText.setText(String.format("%.3f", Double.parseDouble(askPrice)));
    	bidPriceText.setText(String.format("%.3f", Double.parseDouble(bidPrice)));
    }
    
    /**
     * Only the text is cleared; the chosen condition and which inputs are enabled stay as they
     * were.
     */
    public void clearInputs() {
    	
    	triggerPriceInput.setText("");
    	stopLimitPriceInput.setText("");
    	
    }
    
	@Override
	public void notifyAllChildWillAppear() {
		
	}
	
	@Override
	public void notifyAllChildWillHidden() {
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		askPriceText = (TextView)this.getView().findViewById(R.id.askPriceText);
		bidPriceText = (TextView)this.getView().findViewById(R.id.bidPriceText);
		triggerPriceInput = (EditText)this.getView().findViewById(R.id.triggerPriceEditText);
		stopLimitPriceInput = (EditText)this.getView().findViewById(R.id.stopLimitPriceEditText);
		conditionSelectButton = (PressedEffectButton)this.getView().findViewById(R.id.conditionSelectButton);
		
		helpButton = (ImageButton)this.getView().findViewById(R.id.helpImage);
		cancelButton = (PressedEffectButton)this.getView().findViewById(R.id.cancelButton);
		confirmButton = (PressedEffectButton)this.getView().findViewById(R.id.confirmButton);
		

		// Both inputs start disabled until a condition that needs them is chosen.
		triggerPriceInput.setEnabled(false);
		stopLimitPriceInput.setEnabled(false);

		conditionSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order of these names must match the switch cases 0 to 4 below.
				String[] conditionName = new String[] { getString(R.string.orderhistory_type_now), getString(R.string.orderhistory_type_sl), getString(R.string.orderhistory_type_ut), getString(R.string.orderhistory_type_dt), getString(R.string.orderhistory_type_oco) };
	    		hk.com.lanberel.util.AppUtils.getInstance().showListDialog(getActivity(),
	    				conditionName,
	    	   			new DialogInterface.OnClickListener() {
	    	   				@Override
	    	   				public void onClick(DialogInterface dialog, int which) {
	    	   					switch(which) {
	    	   					// The immediate order clears and disables both prices.
	    	   					case 0:
	    	   						conditionSelectButton.setText(R.string.orderhistory_type_now);
	    	   						orderCondition = "";
	    	       	    			triggerPriceInput.setText("");
	    	       	    			stopLimitPriceInput.setText("");
	    	       	    			
	    	       	    			triggerPriceInput.setEnabled(false);
	    	       	    			stopLimitPriceInput.setEnabled(false);
	    	   						break;
	    	   					// Cases 1 to 3 keep the typed trigger price but clear the
	    	   					// stop-limit price and enable only the trigger input.
	    	   					case 1:
	    	   						conditionSelectButton.setText(R.string.orderhistory_type_sl);
	    	   						orderCondition = "SL";
	    	       	    			stopLimitPriceInput.setText("");
	    	       	    			
	    	       	    			triggerPriceInput.setEnabled(true);
	    	       	    			stopLimitPriceInput.setEnabled(false);
	    	   						break;
	    	   					case 2:
	    	   						conditionSelectButton.setText(R.string.orderhistory_type_ut);
	    	   						orderCondition = "UT";
	    	       	    			stopLimitPriceInput.setText("");
	    	       	    			
	    	       	    			triggerPriceInput.setEnabled(true);
	    	       	    			stopLimitPriceInput.setEnabled(false);
	    	   						break;
	    	   					case 3:
	    	   						conditionSelectButton.setText(R.string.orderhistory_type_dt);
	    	   						orderCondition = "DT";
	    	       	    			stopLimitPriceInput.setText("");
	    	       	    			
	    	    	    			triggerPriceInput.setEnabled(true);
	    	    	    			stopLimitPriceInput.setEnabled(false);
	    	   						break;
	    	   					// OCO enables both inputs and keeps whatever text they already
	    	   					// hold.
	    	   					case 4:
	    	   						conditionSelectButton.setText(R.string.orderhistory_type_oco);
	    	   						orderCondition = "OCO";
	    	    	    			
	    	    	    			triggerPriceInput.setEnabled(true);
	    	    	    			stopLimitPriceInput.setEnabled(true);
	    	   						break;
	    	   					// Any other index gets the same state as case 0.
	    	   					default:
	    	   						conditionSelectButton.setText(R.string.orderhistory_type_now);
	    	   						orderCondition = "";
	    	       	    			triggerPriceInput.setText("");
	    	       	    			stopLimitPriceInput.setText("");
	    	       	    			
	    	       	    			triggerPriceInput.setEnabled(false);
	    	       	    			stopLimitPriceInput.setEnabled(false);
	    	   						break;
	    	   					}
	    	   					
	    	   				}
	    	   			});
				
				
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearInputs();
				// Cancel clears the inputs but leaves orderCondition and OrderInfo as they are.
				AppUtils.getGlobalContext().sendBroadcast(AppUtils.createIntent("CNhideConditionalOrder","",""));
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.getGlobalContext().sendBroadcast(AppUtils.createIntent("CNhideConditionalOrder","",""));
				
				// Previous conditions are cleared before the new ones are set.
				OrderInfo.getInstance().clearConditions();
				
				OrderInfo.getInstance().setOrder_condition(orderCondition);
				OrderInfo.getInstance().setTriger_price(triggerPriceInput.getText().toString());
				// Prices are stored as raw text, so for SL, UT and DT the stop-limit price is the
				// empty text left by the dialog choice.
				OrderInfo.getInstance().setStoplimit_price(stopLimitPriceInput.getText().toString());
				
			}
		});
		
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Help opens SecWebViewActivity at ExtendedApplication.webUrl with the back button
				// and title shown and the right button hidden.
				Intent intent = new Intent(getActivity(), SecWebViewActivity.class);
				intent.putExtra(ActionBarFragment.showBackButton, true);
				intent.putExtra(ActionBarFragment.showTitle, true);
				intent.putExtra(ActionBarFragment.showRightButton, false);
				intent.putExtra(SecWebViewActivity.contentUrlKey, ExtendedApplication.webUrl);

				getActivity().startActivity(intent);

			}
		});
	}



	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		return inflater.inflate(R.layout.view_cn_trade_condition, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onFragmentAttached(Fragment fragment) {
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
	}
	
	

}
