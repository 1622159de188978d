/*
 * One book level with a long price and a long quantity, both read-only.
 */
package app.quote.snapshot;

public class PriceLevel {

    private long price;

    private long qty;

    public long getPrice() {
        return price;
    }

    public long getQty() {
        return qty;
    }

}
