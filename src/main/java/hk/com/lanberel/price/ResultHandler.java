/*
 * Callback interface for a price-message update and integer-keyed result data.
 */
package hk.com.lanberel.price;

import java.util.HashMap;

public interface ResultHandler {

    void onUpdate(PriceMessage priceMessage, int wait, int timeout);
    void onResults(HashMap<Integer, String> data);
}
