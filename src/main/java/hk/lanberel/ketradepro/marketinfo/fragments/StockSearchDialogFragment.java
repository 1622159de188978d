package hk.lanberel.ketradepro.marketinfo.fragments;

import hk.com.lanberel.xml.model.product_lite_response_product;

/**
 * Product search of the CN trade screens, limited to one market ("SZ" for Shenzhen, "SHA" for
 * Shanghai, ...) for the given client account.
 */
public class StockSearchDialogFragment extends ExchangeSelectDialog {

    public interface ProductSelectListener {
        void onProductSelected(product_lite_response_product product);
    }

    private ProductSelectListener listener;

    public static StockSearchDialogFragment newInstance(String market, String clientAccCode) {
        StockSearchDialogFragment dialog = new StockSearchDialogFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("exchangeCode", market == null ? "" : market);
        args.putString("clientAccCode", clientAccCode);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(ProductSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void deliver(product_lite_response_product product) {
        if (listener != null) {
            listener.onProductSelected(product);
        }
    }
}
