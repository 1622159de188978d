package hk.com.lanberel.ui.fragment;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.activity.SecWebViewPPSActivity;

/**
 * Deposit page: tells the broker of a deposit made from the client's bank account (currency,
 * amount, bank code and account), or with a PPS merchant opens the PPS payment for it.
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
        // With a PPS merchant the deposit is paid on the PPS site, for the amount in the currency.
        if (ExtendedApplication.ppsMerchantId.length() > 0) {
            startActivity(new Intent(getActivity(), SecWebViewPPSActivity.class)
                    .putExtra(SecWebViewPPSActivity.ppsUrlKey, ExtendedApplication.ppsUrl)
                    .putExtra(SecWebViewPPSActivity.ppsCcyKey, ccy)
                    .putExtra(SecWebViewPPSActivity.ppsAmountKey, amount));
            return;
        }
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
