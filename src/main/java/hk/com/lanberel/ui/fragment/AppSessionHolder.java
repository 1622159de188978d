/*
 * Shows a plain list of query rows for one market and, on a tap, starts the query detail screen
 * with that row's title, content and kind. The market comes from the arguments set by newInstance.
 * The three static arrays are read in parallel by row index.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.CNTradeQueryDetailActivity;

/**
 * Query tab of the CN trade screen for one market: today's and past deals, today's and past
 * entrusts, the cash and the stock queries, each opened in CNTradeQueryDetailActivity.
 */
public class AppSessionHolder extends ExtendedFragment {

    /** Row title, "content" and "kind" extras of CNTradeQueryDetailActivity. */
    static final int[] TITLES = new int[]{R.string.CN_trade_query_menu_today_deal, R.string.CN_trade_query_menu_history_deal,
            R.string.CN_trade_query_menu_today_entrust, R.string.CN_trade_query_menu_history_entrust,
            R.string.CN_trade_query_menu_cash, R.string.CN_trade_query_menu_stock};
    /**
     * Parallel to TITLES: index i of TITLES, CONTENTS and KINDS describes one row, so all three
     * must keep the same length and order. For example, row 1 sends the history-deal title, "Deal"
     * and "all".
     */
    static final String[] CONTENTS = new String[]{"Deal", "Deal", "Entrust", "Entrust", "Cash", "Stock"};
    static final String[] KINDS = new String[]{"today", "all", "today", "all", "all", "all"};

    private String market;

    public static AppSessionHolder newInstance(String market) {
        AppSessionHolder fragment = new AppSessionHolder();
        Bundle args = new Bundle();
        // onCreateView reads this key back. Arguments let the market survive the system recreating
        // the fragment.
        args.putString("currentMarket", market);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing bundle or key yields an empty market, which is passed on to the detail screen
        // as is.
        market = getArguments() == null ? "" : getArguments().getString("currentMarket", "");
        ListView list = new ListView(getActivity());
        String[] labels = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            labels[i] = getString(TITLES[i]);
        }
        // Labels follow TITLES order, so the clicked position is the same index openQuery uses in
        // all three arrays.
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openQuery(position);
            }
        });
        return list;
    }

    void openQuery(int row) {
        Intent intent = new Intent(getActivity(), CNTradeQueryDetailActivity.class);
        // The title goes out as a string resource id (an int), not as text.
        intent.putExtra("title", TITLES[row]);
        intent.putExtra("content", CONTENTS[row]);
        intent.putExtra("kind", KINDS[row]);
        intent.putExtra("market", market);
        intent.putExtra(CNActionBarFragment.EXTRA_SHOW_BACK, true);
        startActivity(intent);
    }

    /**
     * Nothing to set up here: the list is fully built in onCreateView.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }
}
