/*
 * Shows a stock's related codes in two side-by-side columns, three codes per column per row, under
 * labels chosen by relatedType (3 or 4). setStockCode and onVisible drive refreshMarketInfo. When
 * price streaming v2 is forced, it sends a JSON product request over HttpClient; otherwise it runs
 * a CoInfoRelatesRequest through the spice manager. Both paths fill the shared relatedItems list,
 * which the adapter created in onViewCreated displays, and reloadData passes that list to the
 * adapter again. The streaming path uses loading and loadingCode to drop a duplicate request, and
 * it discards results whose code no longer matches stockCode.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.ApiWrapper;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.com.lanberel.ui.adapter.CoInfoRelatedAdapter;
import hk.com.lanberel.util.HttpClient;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelatedItem;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelates;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoRelatesRequest;
import hk.com.lanberel.leegos.trade.R;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoInfoRelatedFragment extends BaseMarketFragment implements MarketInfoFragment.StockCodeListener {

    /**
     * The arguments bundle is empty; the related type and the code are supplied afterwards through
     * setRelatedType and setStockCode.
     */
    public static CoInfoRelatedFragment newInstance() {
        CoInfoRelatedFragment fragment = new CoInfoRelatedFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextView titleTextView, leftTextView, rightTextView;
    private ListView listView;

    private String stockCode;
    /**
     * The values 3 and 4 select the label set in onViewCreated and the JSON field read by the
     * streaming path. Any other value leaves the layout's default labels, and the streaming path
     * then builds no rows.
     */
    private int relatedType;
    /**
     * Holds the last result of the spice request; it is set to null when there is no code.
     */
    private CoInfoRelates relates;

    /**
     * The adapter receives this same list instance, so rows are replaced by clearing and refilling
     * it, never by assigning a new list.
     */
    private ArrayList<CoInfoRelatedItem> relatedItems = new ArrayList<>();
    private CoInfoRelatedAdapter adapter;


    public int getRelatedType() {
        return relatedType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_co_info_related, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextView = (TextView) view.findViewById(R.id.title_textview);
        leftTextView = (TextView) view.findViewById(R.id.left_textview);
        rightTextView = (TextView) view.findViewById(R.id.right_textview);

        titleTextView.setTextColor(getResources().getColor(R.color.TopToolbarTitleColor));

        // relatedType must be set before the view is created; a later setRelatedType does not
        // relabel the headers.
        if (relatedType == 3) {
            titleTextView.setText(R.string.coinfo_related_warrants);
            leftTextView.setText(R.string.coinfo_related_call);
            rightTextView.setText(R.string.coinfo_related_put);
        } else if (relatedType == 4) {
            titleTextView.setText(R.string.coinfo_related_cbbcs);
            leftTextView.setText(R.string.coinfo_related_bull);
            rightTextView.setText(R.string.coinfo_related_bear);
        }

        listView = (ListView) view.findViewById(R.id.listview);

        // The adapter exists only from here on, and reloadData dereferences it, so a refresh needs
        // the view to have been created.
        adapter = new CoInfoRelatedAdapter(relatedItems);
        listView.setAdapter(adapter);
    }

    @Override
    public void refreshMarketInfo() {
        new StringBuilder("refreshMarketInfoCoInfoRelatedFragmen : CoInfoRelatedFragment ").append(relatedType).append(" ").append(stockCode).toString();

        if (StringUtils.isNotEmpty(stockCode)) {
            if (AppSettings.getInstance().isForcePriceStreamingV2() == true) {
                try {
                    // Numeric codes are zero-padded to five digits, e.g. "700" becomes "00700".
                    // The padded value replaces the field, so the UI-thread check and later
                    // setStockCode comparisons see the padded form.
                    stockCode = String.format("%05d", Integer.parseInt(stockCode));
                } catch (Throwable t) {
                    // non-numeric codes are used as they are
                }

                final String finalPID = stockCode;
                // Asks for fields 204 and 205 in JSON for the HKEX-prefixed code. The user id and
                // token are read from AppSettings at call time.
                String urlPriceData = String.format("%s%s", ApiWrapper.getWrapperInstance().getWebApiServerDomain(), "/api/MarketData/Product?uid=" + AppSettings.getInstance().userId + "&P=HKEX" + ":" + finalPID + "&k=" + AppSettings.getInstance().getFd2Token() + "&fmt=j" + "&f=204,205");
                try {
                    // Only one streaming request per code runs at a time. A refresh for the same
                    // code that arrives while one is in flight is dropped, not queued.
                    if (loading && finalPID.equals(loadingCode)) {
                        return;
                    }
                    loading = true;
                    loadingCode = finalPID;

                    HttpClient.getInstance().get(urlPriceData, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failed call only clears the flag, and the current rows stay on
                            // screen.
                            loading = false;
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The flag is cleared before the body is read, so a new refresh for
                            // the same code can start while this response is still being parsed. A
                            // non-successful response closes the body and leaves the rows as they
                            // are.
                            loading = false;
                            if (!response.isSuccessful()) {
                                response.close();
                                return;
                            }
                            try {
                                // This runs on OkHttp's background thread. The rows are built
                                // here, but the list and adapter are only touched through runOnUiThread.
                                JSONObject object_io = new JSONObject(new String(response.body().bytes(), "UTF-8"));
                                // The rows are collected in a new list. If the field is missing,
                                // no rows are built and the list is emptied.
                                final ArrayList<CoInfoRelatedItem> newItems = new ArrayList<>();

                                // Type 3 reads field 204 and type 4 reads field 205; apart from
                                // that, the two branches are the same.
                                if (relatedType == 3) {
                                    String stringTag = extractTag(object_io, "204");

                                    // A missing field (extractTag returned null) becomes "". That
                                    // splits into one empty entry with neither 'c' nor 'p', so no
                                    // rows are built and the list is emptied.
                                    if (stringTag == null) {
                                        stringTag = "";
                                    }
                                    ArrayList<String> l_call_array = new ArrayList<>();
                                    ArrayList<String> l_put_array = new ArrayList<>();

                                    // Each comma-separated entry goes to the left list if it
                                    // contains 'c', otherwise to the right list if it contains
                                    // 'p', keeping the text before that letter. Entries with
                                    // neither letter are dropped. For "11111c,22222p,33333c" the
                                    // left list is [11111, 33333] and the right list is [22222].
                                    String[] l_array = stringTag.split(",");
                                    for (int i = 0; i < l_array.length; i++) {
                                        String stringSubContnet = l_array[i];
                                        if (stringSubContnet.indexOf('c') != -1) {
                                            stringSubContnet = stringSubContnet.substring(0, stringSubContnet.indexOf('c'));
                                            l_call_array.add(stringSubContnet);
                                        } else if (stringSubContnet.indexOf('p') != -1) {
                                            stringSubContnet = stringSubContnet.substring(0, stringSubContnet.indexOf('p'));
                                            l_put_array.add(stringSubContnet);
                                        }
                                    }
                                    String logT = "---- l_call_array l_put_array : " + l_call_array.size() + " " + l_put_array.size();

                                    final int stepper = 3;
                                    int index = 0;
                                    // Each row takes the next three codes of each list and pads
                                    // with "" once a list runs out; the loop ends when both lists
                                    // are exhausted. With four left and two right codes, index
                                    // runs 0 and 3. The first row holds left 0 to 2 and right 0, 1
                                    // and "". The second holds left 3, "", "" and three empty
                                    // right cells.
                                    for (; index < l_call_array.size() || index < l_put_array.size(); index += stepper) {
                                        CoInfoRelatedItem item = new CoInfoRelatedItem(
                                                index < l_call_array.size() ? l_call_array.get(index) : "",
                                                index + 1 < l_call_array.size() ? l_call_array.get(index + 1) : "",
                                                index + 2 < l_call_array.size() ? l_call_array.get(index + 2) : "",
                                                index < l_put_array.size() ? l_put_array.get(index) : "",
                                                index + 1 < l_put_array.size() ? l_put_array.get(index + 1) : "",
                                                index + 2 < l_put_array.size() ? l_put_array.get(index + 2) : ""

                                        );
                                        newItems.add(item);
                                    }
                                    String logT1 = "---- l_call_array l_put_array relatedItems : " + newItems.size();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Rows for a code the user has already moved away from
                                            // are discarded, so they do not overwrite the newer
                                            // code's list.
                                            if (finalPID.equals(stockCode)) {
                                                relatedItems.clear();
                                                relatedItems.addAll(newItems);
                                                reloadData();
                                            }
                                        }
                                    });

                                } else if (relatedType == 4) {
                                    // Same parsing and three-per-row grouping as type 3, applied
                                    // to field 205.
                                    String stringTag = extractTag(object_io, "205");
                                    if (stringTag == null) {
                                        stringTag = "";
                                    }
                                    ArrayList<String> l_call_array = new ArrayList<>();
                                    ArrayList<String> l_put_array = new ArrayList<>();

                                    String[] l_array = stringTag.split(",");
                                    for (int i = 0; i < l_array.length; i++) {
                                        String stringSubContnet = l_array[i];
                                        if (stringSubContnet.indexOf('c') != -1) {
                                            stringSubContnet = stringSubContnet.substring(0, stringSubContnet.indexOf('c'));
                                            l_call_array.add(stringSubContnet);
                                        } else if (stringSubContnet.indexOf('p') != -1) {
                                            stringSubContnet = stringSubContnet.substring(0, stringSubContnet.indexOf('p'));
                                            l_put_array.add(stringSubContnet);
                                        }
                                    }
                                    String logT = "---- l_call_array l_put_array : " + l_call_array.size() + " " + l_put_array.size();

                                    final int stepper = 3;
                                    int index = 0;
                                    for (; index < l_call_array.size() || index < l_put_array.size(); index += stepper) {
                                        CoInfoRelatedItem item = new CoInfoRelatedItem(
                                                index < l_call_array.size() ? l_call_array.get(index) : "",
                                                index + 1 < l_call_array.size() ? l_call_array.get(index + 1) : "",
                                                index + 2 < l_call_array.size() ? l_call_array.get(index + 2) : "",
                                                index < l_put_array.size() ? l_put_array.get(index) : "",
                                                index + 1 < l_put_array.size() ? l_put_array.get(index + 1) : "",
                                                index + 2 < l_put_array.size() ? l_put_array.get(index + 2) : ""

                                        );
                                        newItems.add(item);
                                    }

                                    String logT1 = "---- l_call_array l_put_array relatedItems : " + newItems.size();

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (finalPID.equals(stockCode)) {
                                                relatedItems.clear();
                                                relatedItems.addAll(newItems);
                                                reloadData();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                // Parse errors are printed, and the current rows are left
                                // unchanged.
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            } else {
                // On the non-streaming path, the request carries the related type and the code,
                // and its result is grouped three per row like the streaming path.
                getSpiceManager().execute(new CoInfoRelatesRequest(relatedType, stockCode), new RequestListener() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // A failed request empties the list rather than keeping the previous
                        // code's rows.
                        relatedItems.clear();
                        reloadData();
                    }

                    @Override
                    public void onRequestSuccess(Object o) {
                        CoInfoRelates relates = (CoInfoRelates) o;
                        CoInfoRelatedFragment.this.relates = relates;
                        relatedItems.clear();
                        final int stepper = 3;
                        int index = 0;
                        // Each row takes three codes per column, from arr0 via getLeft and from
                        // arr1 via getRight. The loop runs until both arrays are exhausted, so the
                        // last row asks for indexes past the end of the shorter array.
                        for (; index < CoInfoRelatedFragment.this.relates.arr0.size() || index < CoInfoRelatedFragment.this.relates.arr1.size(); index += stepper) {
                            CoInfoRelatedItem item = new CoInfoRelatedItem(
                                    CoInfoRelatedFragment.this.relates.getLeft(index),
                                    CoInfoRelatedFragment.this.relates.getLeft(index + 1),
                                    CoInfoRelatedFragment.this.relates.getLeft(index + 2),
                                    CoInfoRelatedFragment.this.relates.getRight(index),
                                    CoInfoRelatedFragment.this.relates.getRight(index + 1),
                                    CoInfoRelatedFragment.this.relates.getRight(index + 2)

                            );
                            relatedItems.add(item);
                        }
                        // This path applies its result directly, with no comparison against the
                        // current stockCode.
                        reloadData();
                    }
                });
            }

        } else {
            // Without a code, both the spice result and the rows are cleared.
            relates = null;
            relatedItems.clear();
            reloadData();
        }
    }

    /**
     * Written from OkHttp callback threads and read on the caller's thread. Together with
     * loadingCode, it identifies the streaming request currently in flight.
     */
    volatile boolean loading = false;
    private String loadingCode;

    @Override
    public void reloadData() {
        // Passes the adapter the same relatedItems list it already holds, after that list has been
        // changed in place.
        adapter.setItems(relatedItems);
    }

    public void setRelatedType(int type) {
        this.relatedType = type;
    }

    @Override
    public void setStockCode(String code) {
        // Refreshes only when the code actually changes. A null on either side always refreshes,
        // so repeated null codes refresh every time.
        if (stockCode == null || code == null || (stockCode.equals(code) == false)) {
            this.stockCode = code;
            refreshMarketInfo();
        }
    }

    @Override
    public void onVisible() {
        // Each time the fragment becomes visible the list is fetched again, even if the code is
        // unchanged. The loading guard only drops the call while a streaming request for that code
        // is still running.
        refreshMarketInfo();
    }

    /**
     * Returns the string under specificTag in the "d" object of the first entry of the "p" array;
     * e.g. {"p":[{"pid":"HKEX:00700","d":{"204":"..."}}]} gives the "204" value. A missing key, an
     * empty array or a type mismatch ends in the catch and returns null.
     */
    private String extractTag(JSONObject object, String specificTag) {
        try {
            JSONArray ary = object.getJSONArray("p");
            if (ary != null && ary.length() > 0) {

                String pid = ary.getJSONObject(0).getString("pid");

                String stndCntCode = "";
                String stndPidCode = "";
                if (pid.contains(":")) {
                    String[] ary_pid_string = pid.split(":");
                    stndCntCode = ary_pid_string[0];
                    stndPidCode = ary_pid_string[1];
                }

                String returnTag = ary.getJSONObject(0).getJSONObject("d").getString(specificTag);
                return returnTag;
            }

        } catch (Throwable e) {
        }
        return null;
    }
}
