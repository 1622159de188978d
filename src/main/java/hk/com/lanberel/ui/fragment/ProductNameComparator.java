/*
 * Sorts product master entries by the localized product group name that the current session's
 * product group table gives for each entry's exchange code and product group, comparing the names
 * without regard to case.
 */
package hk.com.lanberel.ui.fragment;

import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.xml.model.product_master_response_product;

import java.util.Comparator;

/**
 * Orders products by their localized product group name, ignoring case.
 */
class ProductNameComparator implements Comparator {
    /**
     * Name style passed to every localized name lookup, so one comparator always sorts by a single
     * naming variant.
     */
    final int nameStyle;

    ProductNameComparator(ProductTreeFragment fragment, int nameStyle) {
        this.nameStyle = nameStyle;
    }

    @Override
    public int compare(Object first, Object second) {
        product_master_response_product firstProduct = (product_master_response_product)first;
        product_master_response_product secondProduct = (product_master_response_product)second;
        // Both names are looked up again on every comparison, from whatever product group table
        // the session holds at that moment.
        String firstName = SessionManager.getInstance().getProductGroup().getLocalizedProductGroupName(firstProduct.exchange_code, firstProduct.product_group, this.nameStyle);
        String secondName = SessionManager.getInstance().getProductGroup().getLocalizedProductGroupName(secondProduct.exchange_code, secondProduct.product_group, this.nameStyle);
        return firstName.compareToIgnoreCase(secondName);
    }
}
