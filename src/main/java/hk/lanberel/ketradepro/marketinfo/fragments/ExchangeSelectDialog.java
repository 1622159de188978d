/*
 * Searches products in a full-screen translucent dialog and returns the chosen one. Each change in
 * the search box cancels and reposts searchRunnable on the main handler, so a search runs once
 * typing stops for the auto-complete waiting time. search sends StockSearchRequest through the
 * dialog's own spice manager, started in onStart and stopped in onStop, and lastQuery lets only
 * the reply to the latest query fill the results. A tap builds a product from the result, closes
 * the dialog and hands the product to deliver.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.xml.model.product_lite_response_product;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.marketinfo.models.SearchItems;
import hk.lanberel.ketradepro.marketinfo.network.MarketInfoService;
import hk.lanberel.ketradepro.marketinfo.network.StockSearchRequest;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceManager;

import java.util.ArrayList;

/**
 * Full-screen product search on one exchange ("" searches every exchange). The market-info server
 * is asked once the typing has paused for the auto-complete waiting time; tapping a result hands
 * the product to the callback and closes the dialog.
 */
public class ExchangeSelectDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Receives the product picked from the results.
     */
    public interface ExchangeSelectListener {
        void goToSearchResult(product_lite_response_product product);
    }

    private ExchangeSelectListener callback;
    /**
     * A spice manager of the dialog's own, bound to the market-info service; it runs between
     * onStart and onStop.
     */
    private final BaseSpiceManager spiceManager = new BaseSpiceManager(MarketInfoService.class);
    /**
     * A main-looper handler, so the delayed search and the view updates it causes run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<SearchItem> results = new ArrayList<SearchItem>();
    private MarketItemAdapter adapter;
    private View dialogView;
    /**
     * The latest query sent; replies are compared with it so one for an older query is ignored.
     */
    private String lastQuery = "";

    /**
     * Reads the box when it runs, so the search uses the trimmed text as it is when the wait ends.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            search(((EditText) dialogView.findViewById(R.id.serachBox)).getText().toString().trim());
        }
    };

    /**
     * A null exchange code is stored as "", which getSearchMarket turns into null for every
     * exchange.
     */
    public static ExchangeSelectDialog newInstance(String exchangeCode) {
        ExchangeSelectDialog dialog = new ExchangeSelectDialog();
        Bundle args = new Bundle();
        args.putString("exchangeCode", exchangeCode == null ? "" : exchangeCode);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(ExchangeSelectListener callback) {
        this.callback = callback;
    }

    /**
     * Exchange the search is limited to, null for every exchange.
     */
    protected String getSearchMarket() {
        String exchangeCode = getArguments().getString("exchangeCode", "");
        return exchangeCode.length() == 0 ? null : exchangeCode;
    }

    /**
     * Hands the chosen product on; StockSearchDialogFragment passes it to its own listener.
     */
    protected void deliver(product_lite_response_product product) {
        if (callback != null) {
            callback.goToSearchResult(product);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        // dialogView is kept because searchRunnable and showStatus look up their views in it.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.search_dialog_fragment, null);
        ColorDrawable background = new ColorDrawable(0x00ffffff);
        background.setAlpha(130);
        dialog.getWindow().setBackgroundDrawable(background);
        dialog.getWindow().setContentView(dialogView);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wlp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.TOP;
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);

        // results is the adapter's list, so notifyDataSetChanged is enough after changing it.
        adapter = new MarketItemAdapter(getActivity(), results);
        ListView listView = (ListView) dialogView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        EditText searchBox = (EditText) dialogView.findViewById(R.id.serachBox);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "7", "70", "700" within the wait sends a single search for "700", since
                // each change removes the pending run before posting a new one.
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, AppSettings.getInstance().getAutoCompleteWaitingTime());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialogView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Starts with no spinner and the no-result text, as results is empty.
        showStatus(false);
        return dialog;
    }

    @Override
    public void onStart() {
        // The isStarted check keeps the manager from being started twice when the dialog starts
        // again.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // A pending search is dropped when the dialog stops, so none runs while it is not shown.
        handler.removeCallbacks(searchRunnable);
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    /**
     * An empty box clears the list without asking the server.
     */
    void search(final String query) {
        // Set before sending, so a request for an earlier query still running becomes stale.
        lastQuery = query;
        // An empty query also makes replies to earlier queries stale, as none of them equals "".
        if (query.length() == 0) {
            results.clear();
            adapter.notifyDataSetChanged();
            showStatus(false);
            return;
        }
        showStatus(true);
        spiceManager.execute(new StockSearchRequest(query, getSearchMarket()), new RequestListener<SearchItems>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failure keeps the current results; only the spinner stops, and only for the
                // latest query.
                if (query.equals(lastQuery)) {
                    showStatus(false);
                }
            }

            @Override
            public void onRequestSuccess(SearchItems items) {
                // A reply to an older query is dropped.
                if (!query.equals(lastQuery) || dialogView == null) {
                    return;
                }
                results.clear();
                if (items != null) {
                    results.addAll(items);
                }
                adapter.notifyDataSetChanged();
                showStatus(false);
            }
        });
    }

    private void showStatus(boolean loading) {
        ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressSearchBar);
        TextView status = (TextView) dialogView.findViewById(R.id.statusTextView);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The status reads loading while a request runs, otherwise no-result or has-result by
        // whether results is empty.
        status.setText(loading ? R.string.searchdialogfragment_loading
                : results.isEmpty() ? R.string.searchdialogfragment_no_result : R.string.searchdialogfragment_hv_result);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used as an index into results, the adapter's list.
        SearchItem item = results.get(position);
        product_lite_response_product product = new product_lite_response_product();
        product.product_code = item.code;
        product.exchange_code = item.market;
        product.name = item.name;
        // The dialog is dismissed before the product is handed on.
        dismiss();
        deliver(product);
    }
}
