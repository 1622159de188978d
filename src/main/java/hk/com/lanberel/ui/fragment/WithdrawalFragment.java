/*
 * Lets the client ask to withdraw cash and checks the amount against what the portfolio allows. A
 * receiver, registered from onCreate to onDestroy, calls requestMaximum, which makes this fragment
 * the session's second callback and asks ApiClient for the portfolio. The reply reaches
 * onResponse2, is kept in portfolio, and showMaximum turns it into the maximum that submit checks.
 * A currency change reuses the kept portfolio without a new request. An accepted request fetches
 * the portfolio again, so the shown maximum follows the new balance.
 */
package hk.com.lanberel.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.portfolio_response_cash;

/**
 * Withdrawal page: amount in a currency to the client's bank account, at most the portfolio's
 * available cash in that currency. The maximum is asked again on each "callMaximumWithdrawalAPI"
 * broadcast (the deposit/withdrawal screen sends it when it shows and when this tab is chosen).
 */
public class WithdrawalFragment extends CashRequestFragment {

    private EditText bankAccountEdit;
    private TextView maximumView;
    /**
     * -1 means no maximum is known yet; submit only compares when maximum is 0 or more, so until a
     * portfolio arrives any amount is sent.
     */
    private double maximum = -1;
    /**
     * The last portfolio reply, kept so a currency change can recompute the maximum without asking
     * the server again.
     */
    private portfolio_response portfolio;

    /**
     * Held in a field so the same instance can be unregistered in onDestroy.
     */
    private final BroadcastReceiver maximumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "callMaximumWithdrawalAPI".equals(intent.getAction())) {
                requestMaximum();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("callMaximumWithdrawalAPI");
        // From Android 13 the registration takes an export flag; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(maximumReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(maximumReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws when the receiver is not registered; catching it lets
        // super.onDestroy still run.
        try {
            getActivity().unregisterReceiver(maximumReceiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void addFields(LinearLayout form) {
        // The returned caption view is where showMaximum later writes the maximum.
        maximumView = addCaption(R.string.cashio_max_withdrawal_caption);
        bankAccountEdit = addEdit(R.string.cashio_bank_account_caption, InputType.TYPE_CLASS_TEXT);
    }

    void requestMaximum() {
        // Registering before sending makes sure the portfolio reply is routed to onResponse2 here.
        registerCallback();
        ApiClient.getInstance().requestPortfolio();
    }

    @Override
    protected void submit(String amount, String ccy) {
        // Example: with maximum 500, an amount of "600" shows the over-maximum alert and nothing
        // is sent; with maximum -1 the check is skipped.
        if (maximum >= 0 && Double.parseDouble(amount) > maximum) {
            AppUtils.getInstance().showAlertResId(getActivity(), R.string.cashio_withdrawal_over_maximum);
            return;
        }
        ApiClient.getInstance().requestWithdrawal(amount, ccy, bankAccountEdit.getText().toString().trim());
    }

    @Override
    protected void onCurrencyChanged() {
        showMaximum();
    }

    /** The available cash of the chosen currency in the last portfolio (none held: 0). */
    void showMaximum() {
        // With no portfolio yet, the old maximum and caption text are left as they are.
        if (portfolio == null || portfolio.cash_pos == null) {
            return;
        }
        // Reset to 0 so a currency missing from cash_pos gives 0 and not the previous currency's
        // value; if several entries share the currency, the last one wins.
        maximum = 0;
        for (portfolio_response_cash cash : portfolio.cash_pos) {
            if (currency.equals(cash.ccy)) {
                maximum = NumberFormatter.parseDouble(cash.avail_amt);
            }
        }
        maximumView.setText(String.format(getString(R.string.cashio_max_withdrawal_text),
                currency + " " + NumberFormatter.formatAmount(String.valueOf(maximum))));
    }

    @Override
    protected String requestType() {
        return "cash_out";
    }

    @Override
    protected void registerCallback() {
        SessionManager.getInstance().setSecondCallback(this);
    }

    @Override
    protected void onRequestAccepted(XMLApiResponseMessage response) {
        super.onRequestAccepted(response);
        // Asks for the portfolio again because the accepted request has changed the available
        // cash.
        requestMaximum();
    }

    @Override
    public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage response, int tag) {
        // Portfolio replies stop here and are not passed on; every other reply goes to
        // CashRequestFragment's handling.
        if (response instanceof portfolio_response) {
            portfolio = (portfolio_response) response;
            showMaximum();
            return;
        }
        super.onResponse2(request, response, tag);
    }
}
