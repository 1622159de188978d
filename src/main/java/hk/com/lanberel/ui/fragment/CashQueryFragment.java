/*
 * Shows the account's cash movement history for a window of days, taken from the fragment
 * arguments. onActivityCreated reads the day count and binds the header texts, list and timestamp
 * view. notifyAllChildWillAppear registers the fragment as the session callback and requests the
 * history. The reply arrives in onResponse2, which stores it and calls loadCashRecords to turn
 * each cash entry into a list row and show the last-updated time. notifyAllChildWillHidden removes
 * the callback so replies stop arriving while the fragment is hidden.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.CNTradeQueryCashAdapter;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.CNTradeQueryCashModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.cash_io_enq_response;
import hk.com.lanberel.xml.model.cash_io_enq_response_cash;

import java.util.ArrayList;

public class CashQueryFragment extends ExtendedFragment implements ConnectionListener {
    protected ArrayList<CNTradeQueryCashModel> models = null;
    /**
     * Latest cash enquiry reply; onResponse2 writes it and loadCashRecords reads it.
     */
    protected cash_io_enq_response response = null ;
    /**
     * Length of the history window sent to requestCashHistory; onActivityCreated fills it from the
     * "cashdays" argument, or uses 30 when there are no arguments.
     */
    protected int days;
    protected ArrayList<cash_io_enq_response_cash> cashList = null;
    protected CNTradeQueryCashAdapter adapter = null;
    protected ListView listView;

    protected TextView header1View;
    protected TextView header2View;
    protected TextView header3View;
    protected TextView header4View;

    private TextView updatedTextView;

    /**
     * The day count travels in the argument bundle under "cashdays", the same key
     * onActivityCreated reads back.
     */
    public static CashQueryFragment newInstance(int days) {
        CashQueryFragment fragment = new CashQueryFragment();
        Bundle args = new Bundle();
        args.putInt("cashdays", days);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {

    }

    @Override
    public void notifyAllChildWillAppear() {
        // Being the session callback routes the server reply to onResponse2;
        // notifyAllChildWillHidden clears it again.
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.setCallback(this);
        ApiClient apiClient = ApiClient.getInstance();
        int i = days;
        // Sends whatever value onActivityCreated stored in days.
        apiClient.requestCashHistory(i);
        ((TextView) getView().findViewById(R.id.footbarFragment)
                .findViewById(R.id.rightFooterBarTimeTextView))
                .setText(R.string.disclaimer_providedby_lanberel);

        View findViewById = getView().findViewById(R.id.footbarFragment);

        int i2 = R.id.leftFooterBarDisclaimerButton;

        // The disclaimer button is optional in the footer layout; a click handler is attached only
        // when it exists, and it opens ExtendedApplication.disclaimerUrl in the in-app web view.
        if (findViewById.findViewById(i2) != null) {
            ((Button) getView().findViewById(R.id.footbarFragment)
                    .findViewById(i2))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.openSecWebView((Context) CashQueryFragment.this.getActivity(), ExtendedApplication.disclaimerUrl);
                        }
                    });
        }
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage response, int tag) {
        // Replies of any other type are ignored, so only cash enquiry results change this screen.
        if (response != null && response instanceof cash_io_enq_response) {
            this.response = ((cash_io_enq_response) response);
            loadCashRecords();
        }

    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    @Override
    public void notifyAllChildWillHidden() {
        SessionManager.getInstance().setCallback(null);
    }

    public CNTradeQueryCashAdapter createAdapter() {
        return new CNTradeQueryCashAdapter();
    }

    public void loadCashRecords() {
        // With no reply or no cash list nothing changes, and the previous rows and timestamp stay
        // on screen.
        if (response != null && response.cash != null) {
            cashList = (ArrayList<cash_io_enq_response_cash>) response.cash;

            models = new ArrayList<>();

            // Produces the footer label, a space, then the server's __lastUpdated value.
            String lastUpdated = String.format("%s %s", AppLanguage.getInstance().getStringResource(R.string.footer_lastupdated_text), response.__lastUpdated);

            for (int i = 0; i < cashList.size(); i++) {
                cash_io_enq_response_cash cash = cashList.get(i);
                // Each cash entry becomes one row in server order: transaction type, creation
                // time, a fixed text literal, amount and status.
                CNTradeQueryCashModel model = new CNTradeQueryCashModel(
                        cash.tran_type,
                        cash.create_time,
                        "支票",
                        cash.amount,
                        cash.status
                );
                models.add(model);
            }

            // The new rows replace the adapter data, and notifyDataSetChanged redraws the list.
            adapter.setDataObject(models);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            String lastUpdatedFinal = lastUpdated;
            updatedTextView.setText(lastUpdatedFinal);
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            days = getArguments().getInt("cashdays");
        } else {
            days = 30;
        }

        // The views exist only after onCreateView has inflated the layout; loadCashRecords uses
        // listView, adapter and updatedTextView, so it relies on this method having run first.
        updatedTextView = (TextView) getView().findViewById(R.id.timeUpdateTextView);
        listView = (ListView) getView().findViewById(R.id.infoListView);

        header1View = (TextView) getView().findViewById(R.id.infoTextView1);
        header2View = (TextView) getView().findViewById(R.id.infoTextView2);
        header3View = (TextView) getView().findViewById(R.id.infoTextView3);
        header4View = (TextView) getView().findViewById(R.id.infoTextView4);

        header1View.setText(R.string.CN_trade_query_cash_title1);
        header2View.setText(R.string.CN_trade_query_cash_title2);
        header3View.setText(R.string.CN_trade_query_cash_title3);
        header4View.setText(R.string.CN_trade_query_cash_title4);

        // An existing adapter is reused. createAdapter is public and not final, so a subclass can
        // override it to supply another adapter.
        if (adapter == null) {
            adapter = createAdapter();
        }
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_cn_trade_query_cash, container, false);
    }

    @Override
    public void onMessageProgress(PriceMessage msg, int msgprogress, int msgTotal) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
