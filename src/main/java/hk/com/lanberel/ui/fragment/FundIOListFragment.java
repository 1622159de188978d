package hk.com.lanberel.ui.fragment;

import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.SessionManager;

/**
 * The cash in/out list of the fund in/out screen: the client's cash movements over the cash
 * query period, reloaded by the host screen each time it returns.
 */
public class FundIOListFragment extends CashQueryFragment {

    public FundIOListFragment() {
        setFragmentLiveCycle(true);
    }

    public void reloadList() {
        SessionManager.getInstance().setCallback(this);
        ApiClient.getInstance().requestCashHistory(days);
    }
}
