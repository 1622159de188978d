/*
 * Click handler that empties both password fields, regPwTF1 and regPwTF2, looking them up under
 * the registration form's root view on each click.
 */
package hk.com.lanberel.ui.fragment;

import android.view.View;
import android.widget.EditText;

import hk.com.lanberel.leegos.trade.R;

class ClearPasswordClickListener implements View.OnClickListener {

	final RegistrationFragment.RegistrationFormHolder viewholder;
	
	ClearPasswordClickListener(final RegistrationFragment.RegistrationFormHolder viewholder) {
		this.viewholder = viewholder;
	}
	
	@Override
	public void onClick(final View v) {
    	final EditText tf1 = (EditText) viewholder.rootView.findViewById(R.id.regPwTF1);
    	final EditText tf2 = (EditText) viewholder.rootView.findViewById(R.id.regPwTF2);
    	tf1.setText("");
    	tf2.setText("");
	}
}
