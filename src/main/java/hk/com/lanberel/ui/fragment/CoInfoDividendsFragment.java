/*
 * Shows the dividend history of one stock inside the market info screen. The stock code comes in
 * through setStockCode, either from the parent through StockCodeListener or from a "stockcode"
 * argument that onVisible reads. When the code changes, a spice request is sent; its result
 * replaces the list adapter, and its stock is pushed up to a parent MarketInfoFragment. A failed
 * request, a blank code or an empty result all show an empty list.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.BaseMarketFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoDividends;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoDividendsRequest;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.adapter.DividendAdapter;

import java.util.ArrayList;

public class CoInfoDividendsFragment extends BaseMarketFragment implements MarketInfoFragment.StockCodeListener {
    private ListView listView;
    private DividendAdapter adapter;

    private String stockCode;
    private CoInfoDividends dividends;

    /**
     * An empty arguments Bundle is set here, so getArguments() in onVisible is not null for
     * instances built this way.
     */
    public static CoInfoDividendsFragment newInstance() {
        CoInfoDividendsFragment fragment = new CoInfoDividendsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onVisible() {
        // Fetch new data from server
        refreshMarketInfo();
        // The refresh above runs with the current code first. setStockCode then refreshes again
        // only if the argument differs from that code.
        if( getArguments().getString("stockcode")!=null){
            setStockCode(getArguments().getString("stockcode"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_co_info_dividend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.listview);

        // An empty adapter is installed so the list exists before the first response. It uses the
        // same three flags that reloadData uses.
        adapter = new DividendAdapter(new ArrayList<>(), false, true, false);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.getItemViewType(position);
            }
        });

        // Calling onVisible here starts the first load as soon as the view exists.
        onVisible();
    }

    @Override
    public void refreshMarketInfo() {
        // A blank or null code sends no request and clears the list instead.
        if (StringUtils.isNotBlank(stockCode)) {
            getSpiceManager().execute(new CoInfoDividendsRequest(stockCode), new RequestListener() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // On failure, the old data is dropped, so the list shows empty rather than the
                    // stock shown before.
                    dividends = null;
                    reloadData();
                }

                @Override
                public void onRequestSuccess(Object o) {
                    CoInfoDividends coInfoDividends = (CoInfoDividends) o;
                    dividends = coInfoDividends;
                    reloadData();
                    // The parent receives the stock only on success, after the list has been
                    // rebuilt.
                    pushStockToParent(coInfoDividends.getStock());

                }
            });
        } else {
            dividends = null;
            reloadData();
        }
    }

    @Override
    public void reloadData() {
        // A new adapter is built and set every time instead of updating the old one. A null
        // response, a null list or an empty list all give an empty adapter.
        if (dividends == null || dividends.getList() == null || dividends.getList().size() == 0) {
            adapter = new DividendAdapter(new ArrayList<>(), false, true, false);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            return;
        }

        adapter = new DividendAdapter(dividends.getList(), false, true, false);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setStockCode(String str) {
        // A refresh runs when the new code differs from the stored one, or when either is null.
        // Setting the same non-null code twice refreshes once, but passing null refreshes every
        // time.
        if (this.stockCode == null || str == null || !this.stockCode.equals(str)) {
            this.stockCode = str;
            refreshMarketInfo();
        }
    }

    public void pushStockToParent(Stock stock) {
        // The stock is passed up only when the parent is a MarketInfoFragment; otherwise it is
        // dropped.
        if (getParentFragment() instanceof MarketInfoFragment) {
            MarketInfoFragment marketInfoFragment = (MarketInfoFragment) getParentFragment();
            marketInfoFragment.setStock(stock);
        }
    }
}
