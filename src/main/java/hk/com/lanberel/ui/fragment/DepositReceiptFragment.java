package hk.com.lanberel.ui.fragment;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;

/**
 * Deposit page that shows a receipt of each accepted deposit: currency, amount, bank account,
 * the time of the reply and the server's reference.
 */
public class DepositReceiptFragment extends DepositFragment {

    @Override
    protected void onRequestAccepted(XMLApiResponseMessage response) {
        String receipt = String.format(getString(R.string.cashio_deposit_receipt_text), currency,
                amountEdit.getText().toString().trim(), bankAccountEdit.getText().toString().trim(),
                response.getLastUpdated(), response.information == null ? "" : response.information);
        super.onRequestAccepted(response);
        AppUtils.getInstance().showAlert(getActivity(), receipt);
    }
}
