/*
 * Full-screen search dialog that sends the typed text as a search request and lists the matching
 * items that come back. Typing updates the status line and restarts a one-shot Timer, so the
 * request goes out only after input has paused for the configured waiting time. The fragment
 * registers itself with SessionManager as the second callback. Results arrive through onResponse2,
 * which stores them in tableData and rebuilds the list via setTableView. Picking a row passes its
 * item to SearchCallback.onItemSelected and the back button calls onSearchCancelled; both
 * unregister from SessionManager before dismissing.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.id_value_response;
import hk.com.lanberel.xml.model.id_value_response_item;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SearchDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, ConnectionListener {


    /**
     * Supplied through setCallback before the dialog is shown; the back button calls
     * onSearchCancelled without a null check.
     */
    public static interface SearchCallback {
        public void onSearchCancelled();

        public void onItemSelected(id_value_response_item item);
    }

    /**
     * The values 0, 1 and 2 select what updateStatus shows: the no-result text, the loading text
     * with the progress bar, and the has-result text.
     */
    int statusId;
    View dialogView;
    EditText searchBox;
    String exchangeCode;
    private long lastInputTime;
    private SearchCallback callback;
    /**
     * Raw list of id_value_response_item; row positions in the list view index into it directly.
     */
    private ArrayList tableData;

    private Timer autoCompleteTimer = null;
    public void scheduleSearch() {
        // The Handler is created on the calling thread, which is the UI thread when reached from
        // onTextChanged. The posted runnable therefore runs there and can touch views, although
        // the Timer fires on its own thread.
        final Handler handler = new Handler();

        // Cancelling the previous timer drops its pending task, so each keystroke pushes the
        // search back; typing three characters quickly sends one request for the full text.
        if (this.autoCompleteTimer != null) {
            this.autoCompleteTimer.cancel();
            this.autoCompleteTimer.purge();
            this.autoCompleteTimer = null;
        }
        this.autoCompleteTimer = new Timer();

        // the search is sent only after the input has been idle for the waiting time
        TimerTask task = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run()
                    {
                        try
                        {
                            String selectedExchangeString = exchangeCode.equals("") ? null : exchangeCode;
                            lastInputTime = System.currentTimeMillis();
                            EditText queryText = dialogView.findViewById(R.id.serachBox);
                            String inText = queryText.getText().toString();
                            // The text is read from the box at send time, not captured when the
                            // task was scheduled.
                            ApiClient.getInstance().sendSearchRequest(inText);
                        }catch (Exception ex) {
                            // If sending fails, the status falls back to no result.
                            statusId = 0;
                            updateStatus();
                        }
                    }
                });
            }
        };
        this.autoCompleteTimer.schedule(task, AppSettings.getInstance().getAutoCompleteWaitingTime());
    }

    public void bindSearchBox() {
        EditText sb = (EditText) dialogView.findViewById(R.id.serachBox);
        sb.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (callback != null) {
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // count is the number of characters just inserted, so a deletion counts as 0 and
                // shows no result even though a new search is still scheduled.
                if (count > 0) {
                    statusId = 1;
                } else {
                    statusId = 0;
                }
                lastInputTime = System.currentTimeMillis();
                updateStatus();
                scheduleSearch();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Resets to the no-result text with the progress bar hidden, then overrides for statuses 1 and
     * 2; any other value shows no result.
     */
    public void updateStatus() {
        ProgressBar pb = (ProgressBar) dialogView.findViewById(R.id.progressSearchBar);
        TextView tv = (TextView) dialogView.findViewById(R.id.statusTextView);
        tv.setText(R.string.searchdialogfragment_no_result);
        pb.setVisibility(View.GONE);

        if (statusId == 1) {
            pb.setVisibility(View.VISIBLE);
            tv.setText(R.string.searchdialogfragment_loading);
        } else if (statusId == 2) {
            tv.setText(R.string.searchdialogfragment_hv_result);
        }
    }

    public SearchCallback getCallback() {
        return callback;
    }

    public ArrayList getTableDataResult() {
        return tableData;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.search_dialog_fragment, null);

        // getArguments must be non-null; a missing key gives "".
        exchangeCode = getArguments().getString("selectedExchangeString", "");
        // Gives a translucent white background at alpha 130 of 255 behind the full-screen,
        // top-aligned window.
        ColorDrawable cd = new ColorDrawable(0x00ffffff);
        cd.setAlpha(130);
        dialog.getWindow().setBackgroundDrawable(cd);

        dialog.getWindow().setContentView(dialogView);

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wlp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.TOP;

        dialog.setCanceledOnTouchOutside(false);

        // setTableView must run before searchBox is used below, because setTableView is what
        // assigns searchBox.
        bindSearchBox();
        setTableView("");
        // From here on onResponse2 receives responses; the back button and a row click clear both
        // registrations again.
        SessionManager.getInstance().setSecondCallback(this);
        SessionManager.getInstance().setUIContext( (ExtendedActivity)getActivity());

        searchBox.setFocusableInTouchMode(true);
        updateStatus();

        final Button buttonBack = dialogView.findViewById(R.id.backButton);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SessionManager.getInstance().setSecondCallback(null);
                SessionManager.getInstance().setUIContext(null);
                callback.onSearchCancelled();
                SearchDialogFragment.this.dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onReady()
    {
    }

    @Override
    public void onMessageProgress(PriceMessage message, int messageReceived, int totalMessage) {

    }

    @Override
    public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage message, int requestId) {

        String logT1 = "SearchClientAccFragment : onClick messageReceviedForRequest : " + message;
        if (message != null) {

            String logT2 = "response not nil1" + message;
            if (message instanceof id_value_response) {

                id_value_response response = (id_value_response) message;
                // Only this response type is handled; any other message is ignored and leaves the
                // list as it is.
                if (response.type.equals("managed_client_acc_enq_response")) {
                    if (response.items != null && response.items.size() > 0) {
                        tableData = response.items;
                        statusId = 2;
                        updateStatus();
                        setTableView(response.type);
                    } else {
                        // An empty or missing item list clears the stored results, so the rebuilt
                        // list is empty.
                        tableData = null;
                        statusId = 0;
                        updateStatus();
                        setTableView(response.type);
                    }
                }
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (callback != null) {
            // position indexes tableData because setTableView adds rows in tableData order.
            id_value_response_item h = (id_value_response_item) tableData.get(position);
            String i = h.id;
            String t = h.title;
            String v = h.value;
            callback.onItemSelected(h);
        }
        SessionManager.getInstance().setSecondCallback(null);
        SessionManager.getInstance().setUIContext(null);
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops a pending search so it cannot fire after the dialog is gone.
        if (autoCompleteTimer != null) {
            autoCompleteTimer.cancel();
            autoCompleteTimer = null;
        }
        super.onDismiss(dialog);
    }


    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public void setTableDataResult(ArrayList result) {
        this.tableData = result;
    }

    /**
     * Builds a fresh adapter on each call, so the rows come only from the current tableData. Any
     * typeResult other than the enquiry response type, such as the "" passed at creation, yields
     * an empty list.
     */
    public void setTableView(String typeResult) {

        ArrayList<SearchItem> items = new ArrayList<SearchItem>();
        ArrayAdapter adapter = new MarketItemAdapter(getActivity(), items);

        searchBox = (EditText) dialogView.findViewById(R.id.serachBox);
        AppUtils.setEditTextFilterDigitAndLetter(searchBox);

        ListView listView = (ListView) (dialogView.findViewById(R.id.listView));

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        if (typeResult.equals("managed_client_acc_enq_response")) {
            for (int i = 0; tableData != null && i < tableData.size(); i++) {
                id_value_response_item h = (id_value_response_item) tableData.get(i);
                String id = h.id;
                String t = h.title;
                String v = h.value;
                adapter.add(new SearchItem(id, t, v));
            }
        }
        adapter.notifyDataSetChanged();

    }

}
