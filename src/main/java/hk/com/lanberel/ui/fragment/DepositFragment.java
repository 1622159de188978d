package hk.com.lanberel.ui.fragment;

import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.SessionManager;

/**
 * Deposit page: tells the broker of a deposit made from the client's bank account (currency,
 * amount, bank code and account).
 */
public class DepositFragment extends CashRequestFragment {

    protected EditText bankCodeEdit;
    protected EditText bankAccountEdit;

    @Override
    protected void addFields(LinearLayout form) {
        bankCodeEdit = addEdit(R.string.cashio_bank_code_caption, InputType.TYPE_CLASS_TEXT);
        bankAccountEdit = addEdit(R.string.cashio_bank_account_caption, InputType.TYPE_CLASS_TEXT);
    }

    @Override
    protected void submit(String amount, String ccy) {
        ApiClient.getInstance().requestDeposit(amount, ccy, bankCodeEdit.getText().toString().trim(),
                bankAccountEdit.getText().toString().trim());
    }

    @Override
    protected String requestType() {
        return "cash_in";
    }

    @Override
    protected void registerCallback() {
        SessionManager.getInstance().setCallback(this);
    }
}
