/*
 * Shows two stacked lists, the IPOs open for application and the client's applications, each drawn
 * by its own adapter. Each time the page appears it registers for replies and requests both lists;
 * hiding it clears the callback. onResponse2 feeds master and application replies to the adapters
 * and reloads the applications after a successful apply or cancel. Taps reported by the adapters
 * come back through handleEvent, which opens the apply dialog, an alert with an application's
 * details, or a cancel confirmation; the requests these send answer through onResponse2.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import hk.com.lanberel.ui.adapter.IpoApplicationAdapter;
import hk.com.lanberel.ui.adapter.IpoListAdapter;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_ipo_enq_response;
import hk.com.lanberel.xml.model.client_ipo_enq_response_application;
import hk.com.lanberel.xml.model.ipo_master_enq_response;
import hk.com.lanberel.xml.model.ipo_master_enq_response_ipo;

/**
 * IPO page: the IPOs open for application and the client's applications. Tapping an IPO applies
 * for a quantity (a multiple of its lot, at least its minimum); an application shows its details
 * and can be cancelled where the server allows it.
 */
public class SecIPOAppListFragment extends ExtendedFragment implements ConnectionListener {

    /** Events of the two adapters. */
    static final int EVENT_IPO_CLICK = 4;
    static final int EVENT_APPLICATION_CLICK = 9;
    static final int EVENT_APPLICATION_CANCEL = 10;

    /**
     * Created once with the fragment and kept across view recreation; onCreateView attaches them
     * to the new lists.
     */
    private final IpoListAdapter ipoAdapter = new IpoListAdapter();
    private final IpoApplicationAdapter applicationAdapter = new IpoApplicationAdapter();

    public SecIPOAppListFragment() {
        setFragmentLiveCycle(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView ipoList = addSection(layout, R.string.ipo_list_header_text);
        ListView applicationList = addSection(layout, R.string.ipo_application_header_text);
        // The adapters report taps back to this fragment, which handleEvent receives.
        ipoAdapter.setCallback(this);
        applicationAdapter.setCallback(this);
        ipoList.setAdapter(ipoAdapter);
        applicationList.setAdapter(applicationAdapter);
        return layout;
    }

    private ListView addSection(LinearLayout layout, int headerResId) {
        TextView header = new TextView(getActivity());
        header.setText(headerResId);
        // Eight density-independent pixels in pixels: at density 2 the header gets 16 px padding
        // on each side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        layout.addView(header);
        ListView list = new ListView(getActivity());
        // Zero height with weight 1 on both lists splits the space below the headers equally
        // between them.
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return list;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    @Override
    public void notifyAllChildWillAppear() {
        // Both lists are reloaded on every appearance, so the page shows the server's current
        // state.
        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext(getActivity());
        ApiClient.getInstance().requestIpoMaster();
        ApiClient.getInstance().requestIpoApplications();
    }

    @Override
    public void notifyAllChildWillHidden() {
        // Clearing the callback ends reply delivery to this page while it is hidden.
        SessionManager.getInstance().setCallback(null);
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onMessageProgress(PriceMessage message, int current, int total) {
    }

    @Override
    public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage response, int tag) {
        if (response instanceof ipo_master_enq_response) {
            ipoAdapter.setDataObject(((ipo_master_enq_response) response).ipo);
            ipoAdapter.notifyDataSetChanged();
        } else if (response instanceof client_ipo_enq_response) {
            applicationAdapter.setDataObject(((client_ipo_enq_response) response).application);
            applicationAdapter.notifyDataSetChanged();
        } else if (response != null && request != null && response.isSuccess()) {
            String type = request.getRequestMessage().a_type;
            if ("ipo_apply".equals(type) || "ipo_cancel".equals(type)) {
                ApiClient.getInstance().requestIpoApplications();
            }
        }
    }

    @Override
    public boolean handleEvent(int event, int position, Object item) {
        if (event == EVENT_IPO_CLICK) {
            showApplyDialog((ipo_master_enq_response_ipo) item);
        } else if (event == EVENT_APPLICATION_CLICK) {
            showApplicationDetails((client_ipo_enq_response_application) item);
        } else if (event == EVENT_APPLICATION_CANCEL) {
            confirmCancel((client_ipo_enq_response_application) item);
        }
        // Every event counts as handled, including codes not matched above.
        return true;
    }

    /**
     * Thousands separators are stripped first, so "1,000 " gives 1000; a null or non-numeric value
     * throws and the fallback is returned.
     */
    private static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value.replace(",", "").trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    void showApplyDialog(final ipo_master_enq_response_ipo ipo) {
        final Activity activity = getActivity();
        // The lot is at least 1, so the modulo check in the dialog never divides by zero; a lot
        // size of "0" becomes 1.
        final long lot = Math.max(1, parseLong(ipo.lot_size, 1));
        // The minimum is at least one lot: lot "500" and minimum "1,000" give 1000, and a missing
        // minimum gives 500.
        final long minQty = Math.max(lot, parseLong(ipo.min_qty, lot));
        final EditText qtyEdit = new EditText(activity);
        qtyEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The field starts at the smallest quantity allowed.
        qtyEdit.setText(String.valueOf(minQty));
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(activity);
        info.setText(ipo.product_code + " " + (ipo.name == null ? "" : ipo.name) + "\n"
                + (ipo.ccy == null ? "" : ipo.ccy + " ") + (ipo.price == null ? "" : ipo.price)
                + "\n" + getString(R.string.ipoapp_applyqty_caption_text));
        form.addView(info);
        form.addView(qtyEdit);
        new AlertDialog.Builder(activity, ExtendedApplication.getInstance().getDialogTheme())
                .setView(form)
                .setNegativeButton(R.string.alert_cancel_title, null)
                .setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty or unparsable entry becomes 0, which always fails the minimum
                        // check since the minimum is at least 1.
                        long qty = parseLong(qtyEdit.getText().toString(), 0);
                        // With lot 500 and minimum 1000, 1500 is accepted while 1200 (remainder
                        // 200) and 500 (below the minimum) are refused.
                        if (qty < minQty || qty % lot != 0) {
                            // The message format receives the minimum first and then the lot, both
                            // as long values.
                            AppUtils.getInstance().showAlert(activity,
                                    String.format(getString(R.string.ipo_apply_invalid_qty), minQty, lot));
                        } else {
                            // The quantity is sent as a decimal string; a successful reply makes
                            // onResponse2 reload the applications.
                            ApiClient.getInstance().requestIpoApply(ipo.product_code, String.valueOf(qty));
                        }
                    }
                })
                .create().show();
    }

    void showApplicationDetails(client_ipo_enq_response_application app) {
        StringBuilder text = new StringBuilder();
        text.append(app.product_code).append(' ').append(app.name == null ? "" : app.name).append('\n');
        text.append(getString(R.string.orderinput_qty)).append(": ").append(app.qty).append('\n');
        text.append(getString(R.string.ipo_application_amount_text)).append(": ").append(app.amount).append('\n');
        text.append(getString(R.string.ipo_application_status_text)).append(": ").append(app.status).append('\n');
        // A missing creation time leaves the last line empty.
        text.append(app.create_time == null ? "" : app.create_time);
        AppUtils.getInstance().showAlert(getActivity(), text.toString());
    }

    void confirmCancel(final client_ipo_enq_response_application app) {
        // Only a web_cancel of exactly "Y" allows cancelling; any other value, including null,
        // shows the cannot-cancel message.
        if (!"Y".equals(app.web_cancel)) {
            AppUtils.getInstance().showAlertResId(getActivity(), R.string.ipo_application_cannot_cancel);
            return;
        }
        AppUtils.getInstance().showConfirmDialog(getActivity(), getString(R.string.ipo_application_cancel_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A successful reply makes onResponse2 reload the applications list.
                        ApiClient.getInstance().requestIpoCancel(app.app_id);
                    }
                });
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }
}
