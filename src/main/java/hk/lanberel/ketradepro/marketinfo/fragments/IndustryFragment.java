/*
 * Lets the user pick an industry from a spinner and passes the chosen industry's code to a child
 * stock table fragment. refreshMarketInfo fetches the industry list through the spice manager,
 * refills the spinner adapter on success and then calls reloadData. reloadData selects the first
 * entry while no real industry has been chosen, and that selection fires the spinner listener,
 * which forwards the code to the child. The child table is looked up in the child fragment manager
 * and cached in a field, and becoming visible triggers a refresh.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.marketinfo.models.Industries;
import hk.lanberel.ketradepro.marketinfo.models.Industry;
import hk.lanberel.ketradepro.marketinfo.network.IndustriesRequest;
import hk.com.lanberel.ui.marketinfo.StockTableFragment2;
import hk.com.lanberel.leegos.trade.R;

/**
 * Industry fragment.
 */
public class IndustryFragment extends BaseMarketFragment {

    private Spinner industrySpinner;
    private ArrayAdapter<Industry> industryAdapter;
    /**
     * Starts as a blank Industry so its code can be read before any list arrives; reloadData
     * checks the code's length to tell whether a real entry has been picked.
     */
    private Industry selectedIndustry = new Industry();
    private StockTableFragment2 marketStockFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_industry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        industrySpinner = (Spinner) view.findViewById(R.id.spinner);

        // The adapter starts empty and is filled only by a successful IndustriesRequest in
        // refreshMarketInfo.
        industryAdapter = new ArrayAdapter<Industry>(getActivity(), R.layout.spinner_item);
        industrySpinner.setAdapter(industryAdapter);
        industrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIndustry = industryAdapter.getItem(position);

                // The child may not be findable yet, so the lookup is retried on each selection
                // until it succeeds and is then cached.
                if (marketStockFragment == null) {
                    marketStockFragment =
                            (StockTableFragment2) getChildFragmentManager()
                                    .findFragmentById(R.id.fragment_industry_market_stock);
                }
                if (marketStockFragment != null) {
                    marketStockFragment.setIndustryCode(selectedIndustry.getCode());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Pushes the current code to the child table as soon as the view exists; this is the blank
        // default's code unless a selection has already happened.
        if(marketStockFragment == null) {
            marketStockFragment =
                    (StockTableFragment2) getChildFragmentManager()
                            .findFragmentById(R.id.fragment_industry_market_stock);
            marketStockFragment.setIndustryCode(selectedIndustry.getCode());
        }
    }

    @Override
    public void refreshMarketInfo() {
        // Failures are ignored, so the spinner keeps its previous items.
        getSpiceManager().execute(new IndustriesRequest(), new RequestListener() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(Object result) {
                Industries industries = (Industries) result;
                // A null list leaves the adapter untouched; otherwise the items are replaced as a
                // whole and reloadData then picks a default selection.
                if (industries.getIndustries() != null) {
                    industryAdapter.clear();
                    industryAdapter.addAll(industries.getIndustries());
                    industryAdapter.notifyDataSetChanged();
                    reloadData();
                }
            }
        });
        // The child table refreshes at once, without waiting for the industry request, using
        // whatever code it already holds.
        if(marketStockFragment != null) marketStockFragment.refreshMarketInfo();
    }

    @Override
    public void reloadData() {
        // Example: after the first fetch the code is still empty and the adapter holds, say, 20
        // items, so item 0 is chosen and setSelection fires onItemSelected, which sends its code
        // to the child. Later refreshes keep the user's choice because the code is no longer
        // empty.
        if(selectedIndustry.getCode().length() == 0 && industryAdapter.getCount() > 0)
        {
            selectedIndustry = industryAdapter.getItem(0);
            industrySpinner.setSelection(0);
        }
    }
    
    @Override
    public void onVisible() {
        this.refreshMarketInfo();
    }
}
